/*
 * Supplies three integer codes parsed from decimal strings; "05" parses to 5.
 */
package com.telmerex.flocker.common;

public abstract interface Constants {
    public static final int firstCode = Integer.parseInt("9");
    public static final int secondCode = Integer.parseInt("396");
    public static final int thirdCode = Integer.parseInt("05");
}
