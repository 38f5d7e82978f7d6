package com.telmerex.statistics;

/** Contains common dimension resource definitions. */
public final class R$dimen {
    /**
     * These ids are fixed constants, and each one selects a specific resource.
     */
    public static final int activity_horizontal_margin=0x7f040000;

    public static final int activity_vertical_margin=0x7f040001;
}
