package com.telmerex.locker.api.dtd.app;

import com.telmerex.locker.api.dtd.BaseResult;

/**
 * The server's app positions; cached whole as JSON.
 */
public class AppPositionResult extends BaseResult {
    private static final long serialVersionUID = 1L;
}
