package com.cw.platform.open;

/**
 * SDK错误码
 */
public class CwErrorCode {

	/** 网络不通畅 */
	public final static int CW_NETWORK_ERROR = 100;

	/**
	 * 初始化成功回调
	 */
	public static final int CW_SUCCESS = 200;

	/**
	 * 服务器忙
	 */
	public static final int CW_SERVER_BUSY = 101;

	/** 返回默认错误信息 */
	private final static int CW_DEFAULT_ERROR = 100;

	/** 登陆失败 */
	public final static int CW_OAUTH_FAIL = 102;

	/**
	 * 取消登陆
	 */
	public final static int CW_CANCEL_LOGIN = 103;

	/** 登出 */
	public final static int CW_LOGOUT = 104;

}
