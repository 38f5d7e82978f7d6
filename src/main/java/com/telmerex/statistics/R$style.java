package com.telmerex.statistics;

/** Contains common theme resource definitions. */
public final class R$style {

    /**
     * The constant values identify the styles, so keep them unchanged.
     */
    public static final int AppBaseTheme=0x7f060000;

    public static final int AppTheme=0x7f060001;
}
