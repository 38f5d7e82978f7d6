package com.telmerex.statistics;

/** Contains common string resource definitions. */
public final class R$string {
    /**
     * The constant values identify the strings, so keep them unchanged.
     */
    public static final int action_settings=0x7f050001;
    public static final int app_name=0x7f050000;

    public static final int hello_world=0x7f050002;
}
