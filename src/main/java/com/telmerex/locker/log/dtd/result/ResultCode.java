/*
 * Integer status codes: 200 for success, 10001 for a system error, and 2000x for parameter
 * problems.
 */
package com.telmerex.locker.log.dtd.result;

public class ResultCode {

	public static final int SUCCESS = 200;
	
	public static final int SYSTEM_ERROR = 10001;

	/**
	 * 必填参数未提供
	 */
	public static final int REQUIRED_PARAMETER_MISSING = 20001;

	/**
	 * 必填参数不匹配
	 */
	public static final int REQUIRED_PARAMETER_NOT_MATCH = 20002;

}
