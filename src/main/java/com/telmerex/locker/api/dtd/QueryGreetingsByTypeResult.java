package com.telmerex.locker.api.dtd;

public class QueryGreetingsByTypeResult extends BaseResult {
    private static final long serialVersionUID = 1L;
}
