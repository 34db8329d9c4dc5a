/*
 * Callback interface whose single method receives a BaseEntity result.
 */
package com.zalrorix.framework.net;

import com.zalrorix.framework.entity.BaseEntity;

/**
 * 请求网络通知接口
 */
public interface NetTaskResultInterface {

	public void netTaskResultInterface(BaseEntity baseEntity);
}
