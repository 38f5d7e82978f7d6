/*
 * Outcome codes scene tasks hand to TaskListener; only SUCCESS means loaded.
 */
package com.brilezo.lock.scene;

public enum ResultCode {
    SUCCESS, ERROR_NET_NOT_CON, ERROR_CON_TIMEOUT, ERROR_DATA_CONVERSION, ERROR_DATA, ERROR_UNKNOWN, ERROR_FAILURE_RESULT, ERROR_NO_DATA;
}
