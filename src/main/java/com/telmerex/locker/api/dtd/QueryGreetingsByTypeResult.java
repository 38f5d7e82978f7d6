package com.telmerex.locker.api.dtd;

import java.util.List;

/**
 * One page of greetings of one type.
 */
public class QueryGreetingsByTypeResult extends BaseResult {
    private static final long serialVersionUID = 1L;

    private List<String> words;

    public List<String> getWords() {
        return words;
    }
}
