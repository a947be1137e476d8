/*
 * Shared string constants: names of flow actions for Dubbo calls, Hystrix-wrapped Dubbo calls and
 * the message gateway, three BLEC codes, and keys for the password keyboard's array, array key and
 * random number.
 */
package com.tellelio.hdyh.common;

/**
 * 常量相关的类
 *
 */
public class Constance {

	public static final String DUBBO_ACTION = "dubboFlowAction";

	public static final String HYSTRIX_DUBBO_ACTION = "hystrixDubboFlowAction";
	
	public static final String BLEC0003 = "BLEC0003";
	
	public static final String BLEC0004 = "BLEC0004";
	
	public static final String BLEC0005 = "BLEC0005";
	
	public static final String GATEWAY_ACTION = "messageCommAction";
	
	/**
	 * 密码键盘数组
	 */
	public static final String PWDARRAY = "pwdArray";
	
	/**
	 * 密码键盘数组key
	 */
	public static final String PWDARRAY_KEY = "pwdArrayKey";
	
	/**
	 * 密码键盘随机数
	 */
	public static final String PWDRANDOMNUM = "pwdRandomNum";

}
