package com.telmerex.locker.api.dtd.diy;

/**
 * Plain bean for a widget record. Every field starts as null or zero until its setter runs, and no
 * setter checks its value.
 */
public class WidgetData {
	private String binFile;

	/**
	 * createTime and resSize are long, while minKernel, resVersion and widgetType are int. Keep
	 * these types when mapping data into this class, or values may be narrowed.
	 */
	private long createTime;

	private int minKernel;

	private long resSize;

	private String resUrl;

	private int resVersion;

	private String widgetCode;

	private String widgetName;

	private String widgetPicture;

	/**
	 * No constants for widgetType are defined here, so any int is accepted.
	 */
	private int widgetType;

	/**
	 * @return the binFile
	 */
	public String getBinFile() {
		return binFile;
	}

	/**
	 * @return the createTime
	 */
	public long getCreateTime() {
		return createTime;
	}

	/**
	 * @return the minKernel
	 */
	public int getMinKernel() {
		return minKernel;
	}

	/**
	 * @return the resSize
	 */
	public long getResSize() {
		return resSize;
	}

	/**
	 * @return the resUrl
	 */
	public String getResUrl() {
		return resUrl;
	}

	/**
	 * @return the resVersion
	 */
	public int getResVersion() {
		return resVersion;
	}

	/**
	 * @return the widgetCode
	 */
	public String getWidgetCode() {
		return widgetCode;
	}

	/**
	 * @return the widgetName
	 */
	public String getWidgetName() {
		return widgetName;
	}

	/**
	 * @return the widgetPicture
	 */
	public String getWidgetPicture() {
		return widgetPicture;
	}

	/**
	 * @return the widgetType
	 */
	public int getWidgetType() {
		return widgetType;
	}

	/**
	 * @param binFile
	 *            the binFile to set
	 */
	public void setBinFile(String binFile) {
		this.binFile = binFile;
	}

	/**
	 * @param createTime
	 *            the createTime to set
	 */
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	/**
	 * @param minKernel
	 *            the minKernel to set
	 */
	public void setMinKernel(int minKernel) {
		this.minKernel = minKernel;
	}

	/**
	 * @param resSize
	 *            the resSize to set
	 */
	public void setResSize(long resSize) {
		this.resSize = resSize;
	}

	/**
	 * @param resUrl
	 *            the resUrl to set
	 */
	public void setResUrl(String resUrl) {
		this.resUrl = resUrl;
	}

	/**
	 * @param resVersion
	 *            the resVersion to set
	 */
	public void setResVersion(int resVersion) {
		this.resVersion = resVersion;
	}

	/**
	 * @param widgetCode
	 *            the widgetCode to set
	 */
	public void setWidgetCode(String widgetCode) {
		this.widgetCode = widgetCode;
	}

	/**
	 * @param widgetName
	 *            the widgetName to set
	 */
	public void setWidgetName(String widgetName) {
		this.widgetName = widgetName;
	}

	/**
	 * @param widgetPicture
	 *            the widgetPicture to set
	 */
	public void setWidgetPicture(String widgetPicture) {
		this.widgetPicture = widgetPicture;
	}

	/**
	 * @param widgetType
	 *            the widgetType to set
	 */
	public void setWidgetType(int widgetType) {
		this.widgetType = widgetType;
	}

}
