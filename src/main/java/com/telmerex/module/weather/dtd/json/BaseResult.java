package com.telmerex.module.weather.dtd.json;

/**
 * Base of the weather server's answers, which Gson fills from their JSON.
 */
public class BaseResult {
}
