/*
 * Mutable holder of five values with getters and setters and no checks; dt is a boxed Long, so
 * unlike the primitive ct it can be null.
 */
package com.telmerex.statistics;

public class TabObject{
	private long mCt;
	private Long mDt;
	private String mEi;
	private String mEm;
	private int mEt;
	public long getCt() {
		return mCt;
	}
	public Long getDt() {
		return mDt;
	}
	public String getEi() {
		return mEi;
	}
	public String getEm() {
		return mEm;
	}
	public int getEt() {
		return mEt;
	}
	public void setCt(long ct) {
		this.mCt = ct;
	}
	public void setDt(Long dt) {
		this.mDt = dt;
	}
	public void setEi(String ei) {
		this.mEi = ei;
	}
	public void setEm(String em) {
		this.mEm = em;
	}
	public void setEt(int et) {
		this.mEt = et;
	}
	
}
