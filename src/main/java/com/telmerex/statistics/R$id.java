package com.telmerex.statistics;

public final class R$id {

	/**
	 * The constant value identifies the view id, so keep it unchanged.
	 */
	public static final int action_settings = 0x7f080000;
	
}
