package com.telmerex.statistics;

/**
 * Marks the SQL store of the statistics SDK.
 */
public interface SQLConfig {
}
