package com.telmerex.statistics;

/** Contains common drawable resource definitions. */
public final class R$drawable {
	
	/**
	 * The constant value identifies the drawable, so keep it unchanged.
	 */
	public static final int ic_launcher = 0x7f020000;
	
}
