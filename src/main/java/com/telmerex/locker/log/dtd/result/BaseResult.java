package com.telmerex.locker.log.dtd.result;

import java.io.Serializable;

/**
 * Common part of the log server's replies: a result code, ResultCode.SUCCESS when it worked.
 */
public class BaseResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private int code;

	public boolean isSuccess() {
		return code == ResultCode.SUCCESS;
	}
}
