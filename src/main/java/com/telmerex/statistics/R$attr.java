package com.telmerex.statistics;

/** Contains attrs definitions */
public final class R$attr{
	
}
