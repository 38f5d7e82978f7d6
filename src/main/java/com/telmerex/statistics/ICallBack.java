/*
 * Single-method callback that receives an int result code.
 */
package com.telmerex.statistics;

/**
 * 回调接口
 */
public interface ICallBack {
	void callBack(final int code);
}
