package com.solmetor.eyu.solmetor.core.ptsdk.base.bean;

/**
 * 所有请求bean实现的接口
 */
public interface BeanType {
}
