package com.zalrorix.rdbase.net.entity;

/**
 * 图片下载实体: uuid tells the callback which request it is, tag is the request itself.
 */
public class BitmapEntity extends BaseEntity {

	/**
	 * If this is never set, every request carries 0 and the callback cannot tell them apart.
	 */
	private int uuid = 0;
	private Object tag = null;

	public int getUuid() {
		return uuid;
	}

	public void setUuid(int uuid) {
		this.uuid = uuid;
	}

	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

}
