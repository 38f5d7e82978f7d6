package com.telmerex.statistics;

public final class R$layout {

	/**
	 * The constant value identifies the layout, so keep it unchanged.
	 */
	public static final int activity_main = 0x7f030000;
}
