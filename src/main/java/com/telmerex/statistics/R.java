package com.telmerex.statistics;

public final class R {
}
