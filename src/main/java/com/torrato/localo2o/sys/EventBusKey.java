/*
 * Holds two string constants that serve as event-dispatch keys for reload requests.
 */
package com.torrato.localo2o.sys;

/**
 * 
 * 分发key集合
 *
 */
public class EventBusKey {
	public static final String reloadAddressList = "reloadaddresslist";// 重新请求地址列表
	public static final String reloadCartList = "reloadcartlist";// 重新请求购物车列表
}
