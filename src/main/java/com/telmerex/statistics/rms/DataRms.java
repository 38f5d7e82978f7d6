/*
 * Keeps pending statistics records as growing strings in one SharedPreferences file through RMS,
 * with one primary slot and one backup slot per event or immediate category, plus two int
 * timestamps. Each add call reads TelmerexAgent's ismSaveSQL() flag. While the flag is false, the
 * record is prepended to the primary slot, and saveSQLDataByRMS() is called once that slot passes
 * 30000 bytes. While it is true, the record goes to the backup slot. Getters return "" for an
 * absent slot, and clear methods overwrite a slot with "", so a cleared slot reads the same as one
 * never written. onDestroy() must come last, because every other method uses mRms without a null
 * check.
 */
package com.telmerex.statistics.rms;

import android.content.Context;

import com.telmerex.statistics.Log;
import com.telmerex.statistics.TelmerexAgent;

public class DataRms {
	
	/**
	 * Name of the preferences file; only this name is ever opened, so changing it starts from an
	 * empty store.
	 */
	private static final String RMS_DATA_NAME = "telmerexAgent@v2";

	/**
	 * 上一次执行规则的时间。
	 */
	private static final int RMS_DATA_REQUEST_RULE = 0x012D;
	/**
	 * RMS turns each id into its decimal string key, so this slot lives under "100". Each backup
	 * id is its primary id plus 100 (0x0064 = 100 gives 0x00C8 = 200). All ids in this class must
	 * stay distinct, or two slots would share one key.
	 */
	private static final int RMS_DATA_IMMEDIATE0 = 0x0064;

	private static final int RMS_DATA_IMMEDIATE1 = 0x0065;
	private static final int RMS_DATA_IMMEDIATE2 = 0x0066;

    /**
     * 备份db存储的id
     */
	private static final int RMS_DATA_IMMEDIATE0_BAK = 0x00C8;
	private static final int RMS_DATA_IMMEDIATE1_BAK = 0x00C9;
	private static final int RMS_DATA_IMMEDIATE2_BAK = 0x00Ca;
	
	/**
	 * 事件驱动类的存储数据
	 */
	private static final int RMS_DATA_EVENT3 = 0x0067;
	private static final int RMS_DATA_EVENT4 = 0x0068;
	private static final int RMS_DATA_EVENT5 = 0x0069;
	private static final int RMS_DATA_EVENT6 = 0x006A;
	private static final int RMS_DATA_EVENT9 = 0x006D;
	
	/**
	 * 备份数据库中的存储
	 */
	private static final int RMS_DATA_EVENT3_BAK = 0x00CB;
	private static final int RMS_DATA_EVENT4_BAK = 0x00CC;
	private static final int RMS_DATA_EVENT5_BAK = 0x00CD;
	private static final int RMS_DATA_EVENT6_BAK = 0x00CE;
	private static final int RMS_DATA_EVENT9_BAK = 0x00D1;
 
	/**
	 * 上一次启动任务执行的时间
	 */
	private static final int RMS_DATA_TIMETASK_TIME = 0x012C;
	
	/**
	 * Follows every record, so a slot reads "newest<>older<>" with a trailing mark. A record that
	 * itself contains "<>" would read as two records to anything that splits on the mark.
	 */
	public static final String SPLIT_MARK = "<>"; 
	
	/**
	 * 存储通道操作
	 */
	private RMS mRms;
	/**
	 * Opens the file at once. With a null context RMS holds no preferences, so every add below is
	 * silently dropped and every get returns its default.
	 */
	public DataRms(Context context) {
		mRms = new RMS(context, RMS_DATA_NAME);
	}
	
	
	/**
	 * 添加数据，实际上是插入数据
	 * @param record
	 */
	public void addEventData3(String record) {
		// The new value is record + "<>" + the current slot, so the newest record comes first. An
		// empty slot plus "a" gives "a<>", and then adding "b" gives "b<>a<>". The flag is read
		// once per call, so each record lands in exactly one of the two slots.
		if (!TelmerexAgent.getInstance().ismSaveSQL()) {
    		mRms.addRecord(RMS_DATA_EVENT3, record + SPLIT_MARK +  getEventData3());
    		// The slot is read again after the write, so the size test includes the record just
    		// added. getBytes() counts encoded bytes rather than chars, so multi-byte text reaches
    		// the limit with fewer characters.
    		if (getEventData3().getBytes().length > 30000) { //超出30K，存入本地
    			TelmerexAgent.getInstance().saveSQLDataByRMS();
    		}
    	} else{
    		// While the flag is set, records collect in the backup slot, the primary slot is
    		// untouched, and no size test runs on this path.
    		mRms.addRecord(RMS_DATA_EVENT3_BAK, record + SPLIT_MARK +  getEventData3_Bak());
    	}
	}
	
	
	public void addEventData3_Bak(String record) {
		// Writes only while ismSaveSQL() is false; when the flag is true this call stores nothing
		// at all.
		if (!TelmerexAgent.getInstance().ismSaveSQL()) {
		 mRms.addRecord(RMS_DATA_EVENT3_BAK, record + SPLIT_MARK +  getEventData3_Bak());
		
    		if (getEventData3().getBytes().length > 30000) {
    			TelmerexAgent.getInstance().saveSQLDataByRMS();
    		}
    	}
	}
	
	/**
	 * 添加数据，实际上是插入数据
	 * @param record
	 */
	public void addEventData4(String record) {
		// Same routing and prepend order as addEventData3, applied to the event-4 slot pair.
		if (!TelmerexAgent.getInstance().ismSaveSQL()) {
    		mRms.addRecord(RMS_DATA_EVENT4, record + SPLIT_MARK +  getEventData4());
    		if (getEventData4().getBytes().length > 30000) { //超出30K，存入本地
    			TelmerexAgent.getInstance().saveSQLDataByRMS();
    		}
    	}  else {
    		mRms.addRecord(RMS_DATA_EVENT4_BAK, record + SPLIT_MARK +  getEventData4_Bak());
    	}
	}
	
	
	public void addEventData4_Bak(String record) {
		if (!TelmerexAgent.getInstance().ismSaveSQL()) {
		 mRms.addRecord(RMS_DATA_EVENT4_BAK, record + SPLIT_MARK +  getEventData4_Bak());
		
    		if (getEventData4().getBytes().length > 30000) {
    			TelmerexAgent.getInstance().saveSQLDataByRMS();
    		} 
    	}
	}
	
	
	/**
	 * Same routing and prepend order as addEventData3, applied to the event-5 slot pair.
	 */
	public void addEventData5(String record) {
		if (!TelmerexAgent.getInstance().ismSaveSQL()) {
    		mRms.addRecord(RMS_DATA_EVENT5, record + SPLIT_MARK +  getEventData5());
    		if (getEventData5().getBytes().length > 30000) { //超出30K，存入本地
    			TelmerexAgent.getInstance().saveSQLDataByRMS();
    		}
    	}  else {
    		mRms.addRecord(RMS_DATA_EVENT5_BAK, record + SPLIT_MARK +  getEventData5_Bak());
    	}
	}
	
	public void addEventData5_Bak(String record) {
		if (!TelmerexAgent.getInstance().ismSaveSQL()) {
		 mRms.addRecord(RMS_DATA_EVENT5_BAK, record + SPLIT_MARK +  getEventData5_Bak());
		
    		if (getEventData5().getBytes().length > 30000) {
    			TelmerexAgent.getInstance().saveSQLDataByRMS();
    		}
    	}
	}
	
	
	/**
	 * Same routing and prepend order as addEventData3, applied to the event-6 slot pair.
	 */
	public void addEventData6(String record) {
		if (!TelmerexAgent.getInstance().ismSaveSQL()) {
    		mRms.addRecord(RMS_DATA_EVENT6, record + SPLIT_MARK +  getEventData6());
    		if (getEventData6().getBytes().length > 30000) { //超出30K，存入本地
    			TelmerexAgent.getInstance().saveSQLDataByRMS();
    		}
    	}  else {
    		mRms.addRecord(RMS_DATA_EVENT6_BAK, record + SPLIT_MARK +  getEventData6_Bak());
    	}
	}
	
	
	public void addEventData6_Bak(String record) {
		if (!TelmerexAgent.getInstance().ismSaveSQL()) {
		 mRms.addRecord(RMS_DATA_EVENT6_BAK, record + SPLIT_MARK +  getEventData6_Bak());
		
    		if (getEventData6().getBytes().length > 30000) {
    			TelmerexAgent.getInstance().saveSQLDataByRMS();
    		}
    	}
	}
	
	
	public void addEventData9(String record) {
		// Logs the full record text before the flag decides where it is stored; the rest matches
		// addEventData3.
		if (Log.sLOG){
			Log.d("TelmerexAgent", "addEventData9:" + record);
		}
		if (!TelmerexAgent.getInstance().ismSaveSQL()) {
    		mRms.addRecord(RMS_DATA_EVENT9, record + SPLIT_MARK +  getEventData9());
    		if (getEventData9().getBytes().length > 30000) { //超出30K，存入本地
    			TelmerexAgent.getInstance().saveSQLDataByRMS();
    		}
    	}  else {
    		mRms.addRecord(RMS_DATA_EVENT9_BAK, record + SPLIT_MARK +  getEventData9_Bak());
    	}
	}
	
	
	public void addEventData9_Bak(String record) {
		// Like the other _Bak adds, this stores nothing while ismSaveSQL() is true.
		if (!TelmerexAgent.getInstance().ismSaveSQL()) {
		 mRms.addRecord(RMS_DATA_EVENT9_BAK, record + SPLIT_MARK +  getEventData9_Bak());
		
    		if (getEventData9().getBytes().length > 30000) {
    			TelmerexAgent.getInstance().saveSQLDataByRMS();
    		}
    	}
	}
	
	

	/**
	 * 添加数据，实际上是插入数据
	 * @param record
	 */
	public void addImmediateData0(String record) {
		// Immediate slots follow the same prepend-then-check-30000-bytes rule as the event slots.
		if (!TelmerexAgent.getInstance().ismSaveSQL()) {
    		mRms.addRecord(RMS_DATA_IMMEDIATE0, record + SPLIT_MARK +  getImmediateData0());
    		if (getImmediateData0().getBytes().length > 30000) { //超出30K，存入本地
    			TelmerexAgent.getInstance().saveSQLDataByRMS();
    		}
    	}  else {
    		mRms.addRecord(RMS_DATA_IMMEDIATE0_BAK, record + SPLIT_MARK +  getImmediateData0_Bak());
    	}
	}
	
	
	/**
	 * Writes to the backup slot only while the flag is false.
	 */
	public void addImmediateData0_Bak(String record) {
		if (!TelmerexAgent.getInstance().ismSaveSQL()) {
		 mRms.addRecord(RMS_DATA_IMMEDIATE0_BAK, record + SPLIT_MARK +  getImmediateData0_Bak());
		
    		if (getImmediateData0().getBytes().length > 30000) {
    			TelmerexAgent.getInstance().saveSQLDataByRMS();
    		}
    	}
	}
	
	
	/**
	 * 添加数据，实际上是插入数据
	 * @param record
	 */
	public void addImmediateData1(String record) {
		// Same routing as addImmediateData0, applied to the immediate-1 slot pair.
		if (!TelmerexAgent.getInstance().ismSaveSQL()) {
    		mRms.addRecord(RMS_DATA_IMMEDIATE1, record + SPLIT_MARK +  getImmediateData1());
    		if (getImmediateData1().getBytes().length > 30000) { //超出30K，存入本地
    			TelmerexAgent.getInstance().saveSQLDataByRMS();
    		}
    	}  else {
    		  mRms.addRecord(RMS_DATA_IMMEDIATE1_BAK, record + SPLIT_MARK +  getImmediateData1_Bak());
    	}
	}
	
	
	public void addImmediateData1_Bak(String record) {
		if (!TelmerexAgent.getInstance().ismSaveSQL()) {
		 mRms.addRecord(RMS_DATA_IMMEDIATE1_BAK, record + SPLIT_MARK +  getImmediateData1_Bak());
		
    		if (getImmediateData1().getBytes().length > 30000) {
    			TelmerexAgent.getInstance().saveSQLDataByRMS();
    		}
    	}
	}
	
	/**
	 * 添加数据，实际上是插入数据
	 * @param record
	 */
	public void addImmediateData2(String record) {
		// Same routing as addImmediateData0, applied to the immediate-2 slot pair.
		if (!TelmerexAgent.getInstance().ismSaveSQL()) {
    		mRms.addRecord(RMS_DATA_IMMEDIATE2, record + SPLIT_MARK +  getImmediateData2());
    		if (getImmediateData2().getBytes().length > 30000) { //超出30K，存入本地
    			TelmerexAgent.getInstance().saveSQLDataByRMS();
    		}
    	}  else {
    		  mRms.addRecord(RMS_DATA_IMMEDIATE2_BAK, record + SPLIT_MARK +  getImmediateData2_Bak());
    	}
	}
	
	
	public void addImmediateData2_Bak(String record) {
		if (!TelmerexAgent.getInstance().ismSaveSQL()) {
		 mRms.addRecord(RMS_DATA_IMMEDIATE2_BAK, record + SPLIT_MARK +  getImmediateData2_Bak());
		
    		if (getImmediateData2().getBytes().length > 30000) {
    			TelmerexAgent.getInstance().saveSQLDataByRMS();
    		}
    	}
	}
	
	
	
	/**
	 * Passes "" as the default, so this returns "" both when nothing was stored and when the store
	 * is not open, never null.
	 */
	public String getEventData3() {
    	return mRms.getStringofRMS(RMS_DATA_EVENT3, "");
    }
	
	public String getEventData3_Bak() {
		return mRms.getStringofRMS(RMS_DATA_EVENT3_BAK, "");
	}
	
	public String getEventData4() {
		return mRms.getStringofRMS(RMS_DATA_EVENT4, "");
	}
	
	public String getEventData4_Bak() {
		return mRms.getStringofRMS(RMS_DATA_EVENT4_BAK, "");
	}
	
	public String getEventData5() {
		return mRms.getStringofRMS(RMS_DATA_EVENT5, "");
	}
	
	public String getEventData5_Bak() {
		return mRms.getStringofRMS(RMS_DATA_EVENT5_BAK, "");
	}
	
	public String getEventData6() {
		return mRms.getStringofRMS(RMS_DATA_EVENT6, "");
	}
	
	public String getEventData6_Bak() {
		return mRms.getStringofRMS(RMS_DATA_EVENT6_BAK, "");
	}
	
	public String getEventData9() {
		return mRms.getStringofRMS(RMS_DATA_EVENT9, "");
	}
	
	public String getEventData9_Bak() {
		return mRms.getStringofRMS(RMS_DATA_EVENT9_BAK, "");
	}
	
	
	/**
     * 获得文件中即时驱动的数据
     * @return
     */
    public String getImmediateData0() {
    	return mRms.getStringofRMS(RMS_DATA_IMMEDIATE0, "");
    }
    
    public String getImmediateData0_Bak() {
    	return mRms.getStringofRMS(RMS_DATA_IMMEDIATE0_BAK, "");
    }
    
    public String getImmediateData1() {
    	return mRms.getStringofRMS(RMS_DATA_IMMEDIATE1, "");
    }
    
    public String getImmediateData1_Bak() {
    	return mRms.getStringofRMS(RMS_DATA_IMMEDIATE1_BAK, "");
    }
    
    public String getImmediateData2() {
    	return mRms.getStringofRMS(RMS_DATA_IMMEDIATE2, "");
    }
    
    public String getImmediateData2_Bak() {
    	return mRms.getStringofRMS(RMS_DATA_IMMEDIATE2_BAK, "");
    }


    /**
     * Writes "" instead of removing the key. The key still counts in RMS.getRecordCount(), and the
     * next add gives "record<>", just as for an absent slot.
     */
    public void clearEventData3() {
    	mRms.addRecord(RMS_DATA_EVENT3, "");
    }
   
    public void clearEventData3_Bak() {
    	mRms.addRecord(RMS_DATA_EVENT3_BAK, "");
    }

    public void clearEventData4() {
    	mRms.addRecord(RMS_DATA_EVENT4, "");
    }
    
    public void clearEventData4_Bak() {
    	mRms.addRecord(RMS_DATA_EVENT4_BAK, "");
    }
    
    public void clearEventData5() {
    	mRms.addRecord(RMS_DATA_EVENT5, "");
    }
    
    public void clearEventData5_Bak() {
    	mRms.addRecord(RMS_DATA_EVENT5_BAK, "");
    }
    
    public void clearEventData6() {
    	mRms.addRecord(RMS_DATA_EVENT6, "");
    }
    
    public void clearEventData6_Bak() {
    	mRms.addRecord(RMS_DATA_EVENT6_BAK, "");
    }
    
    public void clearEventData9() {
    	mRms.addRecord(RMS_DATA_EVENT9, "");
    }
    
    public void clearEventData9_Bak() {
    	mRms.addRecord(RMS_DATA_EVENT9_BAK, "");
    }
    
    
    /**
     * 清除Immediate的存储数据
     */
    public void clearImmediateData0() {
    	mRms.addRecord(RMS_DATA_IMMEDIATE0, "");
    }
    
    public void clearImmediateData0_Bak() {
    	mRms.addRecord(RMS_DATA_IMMEDIATE0_BAK, "");
    }

    public void clearImmediateData1() {
    	mRms.addRecord(RMS_DATA_IMMEDIATE1, "");
    }

    public void clearImmediateData1_Bak() {
    	mRms.addRecord(RMS_DATA_IMMEDIATE1_BAK, "");
    }
    
    public void clearImmediateData2() {
    	mRms.addRecord(RMS_DATA_IMMEDIATE2, "");
    }
    
    public void clearImmediateData2_Bak() {
    	mRms.addRecord(RMS_DATA_IMMEDIATE2_BAK, "");
    }
    
    /**
     * Stored as an int under the decimal key "300", overwriting any earlier value.
     */
    public void setLastTaskTime(int lastTime) {
    	mRms.addRecord(RMS_DATA_TIMETASK_TIME, lastTime);
    }
    
    public int getLastTaskTime() {
    	// Returns 0 when no time has been written or the store is closed.
    	return mRms.getIntofRMS(RMS_DATA_TIMETASK_TIME, 0);
    }
    
    public void setLastRuleTime(int lastTime) {
    	// Stored as an int under the decimal key "301".
    	mRms.addRecord(RMS_DATA_REQUEST_RULE, lastTime);
    }
    
    public int getLastRuleTime() {
    	// Returns 0 when no time has been written or the store is closed.
    	return mRms.getIntofRMS(RMS_DATA_REQUEST_RULE, 0);
    }
	
	public void onDestroy() {
		if (mRms != null) {
			// Closing only drops RMS's references; each add already committed its data, so nothing
			// is flushed here.
			mRms.closeRMS();
		}
		// After this, every method above throws NullPointerException, because none of them checks
		// mRms.
		mRms = null;
	}
}
