package com.telmerex.locker.api.dtd;

import java.io.Serializable;

/**
 * Common base of the server's JSON answers, which Gson fills field by field.
 */
public class BaseResult implements Serializable {
    private static final long serialVersionUID = 1L;
}
