/*
 * Key names and send-state values for a configuration file that FileData parses as key=value
 * lines.
 */
package com.telmerex.statistics;

public class ConfigData extends FileData {
	// 数据上报（事件）规则
	public static final String SEND_RULE = "sendRule";
	/** send state none */
	public static final String STATE_NONE = "0";
	/** send state send */
	public static final String STATE_SEND = "1";
	// 业务状态开关
	public static final String DATASTATE = "dataState";

	public static final String PRODUCTID = "productId";
	public static final String USEID = "useId";
	public static final String CHANNELID = "channelId";
	public static final String SUPPLIERID = "supplierId";
	public static final String WOEID = "woeId";
	public static final String DEBUG = "debug";
	public static final String VERSIONCODE = "versionCode";
	public static final String ONLYWIFI = "onlyWifi";

	/**
	 * Loads the file at once through FileData(String), so isready is true only if the file existed
	 * and was read.
	 */
	public ConfigData(String filepath) {
		super(filepath);
	}

}
