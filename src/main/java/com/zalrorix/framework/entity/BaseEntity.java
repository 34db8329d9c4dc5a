package com.zalrorix.framework.entity;

/**
 * 实体基类: every parser result and network task result is one of these.
 */
public class BaseEntity {
}
