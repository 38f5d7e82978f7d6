package com.telmerex.statistics;

/** Contains common menu resource definitions. */
public final class R$menu {
    /**
     * The constant value identifies the menu, so keep it unchanged.
     */
    public static final int main=0x7f070000;
}
