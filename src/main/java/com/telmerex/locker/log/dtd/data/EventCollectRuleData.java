package com.telmerex.locker.log.dtd.data;

/**
 * One collection rule: uploads on network type {@code type} may go between hour {@code start}
 * and hour {@code end}.
 */
public class EventCollectRuleData {
	private int type;
	private int start;
	private int end;

	public int getType() {
		return type;
	}

	public int getStart() {
		return start;
	}

	public int getEnd() {
		return end;
	}
}
