/*
 * Records statistics events and uploads them to the server through HttpSender.
 * getInstance(context) sets up the config file, the SQL store, a handler thread and two
 * TimeControl tasks; TickCallback turns message 200 into a CheckTimeTask that runs
 * TimeControl.checkTime on that thread. Immediate events are sent from tasks on the handler thread
 * and fall back to DataRms slots 0 to 2 when a send fails. SendImmediateDataTask sends SQL and
 * DataRms backlogs in batches, then hands on to sendFileData. The tasks share mRmsSend,
 * mShortTime, mSend and mCanSend; rows are marked as being sent while they are gathered, then set
 * to success or back to none after the reply.
 */
package com.telmerex.statistics;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.telmerex.locker.log.dtd.data.EventCollectRuleData;
import com.telmerex.locker.log.dtd.result.EventCollectRuleResult;
import com.telmerex.statistics.rms.DataRms;
import com.telmerex.time.CTask;
import com.telmerex.time.TimeControl;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Front of the statistics SDK. An app calls getInstance(context) once, then records events:
 * immediate ones (types 0 to 2) go to the server at once, ordinary ones (3 to 5), daily counters
 * (6) and errors (9) wait in DataRms and AgentSQL for the uploads that the minute ticks start.
 * The settings live in the key=value file config under mSavePath (useId, productId, supplierId,
 * versionCode, debug, onlyWifi, dataState, sendRule).
 */
public class TelmerexAgent {
	/**
	 * 60 × 60 × 1000 = 3,600,000 ms, the period of the requestSendRule task.
	 */
	private static final long RULE_PERIOD = 60 * 60 * 1000L;
	/**
	 * 5 × 60 × 1000 = 300,000 ms, the period of the sendImmediateData task.
	 */
	private static final long SEND_PERIOD = 5 * 60 * 1000L;
	/** Immediate records sent in one request; SendImmediateDataTask sends up to four batches in a row. */
	private static final int IMMEDIATE_BATCH = 100;

	/**
	 * The single agent; onDestroy sets it to null so the next getInstance builds a new one.
	 */
	private static TelmerexAgent sInstance;

	/**
	 * The application context, or null until init has run; getInstance(context) uses null here as
	 * the sign that init is still needed.
	 */
	Context mContext;
	/**
	 * 32 hex characters (a random UUID without its dashes), kept in config so it survives
	 * restarts. SendStatisticsDataTask takes its first 2 and last 4 characters for file names.
	 */
	String mUseId;
	/** Server clock minus local clock, in ms. */
	long mShortTime;
	/** Slot i of DataRms is in the batch being sent. */
	boolean[] mRmsSend = new boolean[6];
	boolean mSQLOpenFlag;
	String mSavePath;
	Handler mHandler;
	/**
	 * True while a RequestSendRuleTask runs, so requestSendRule does not queue a second one.
	 */
	boolean mRequestRule;
	/** Network type to {start hour, end hour} of the collection rules. */
	SparseArray<int[]> mCanSend = new SparseArray<int[]>();
	/**
	 * True when the SQL backlog of immediate rows was larger than one batch, so another batch
	 * should follow.
	 */
	boolean mSendImmediate;
	/**
	 * Number of follow-up batches in the current chain; reset to 0 whenever the chain ends.
	 */
	int mSendImmediateCount;
	boolean mSaveSQL;
	/**
	 * True only when the dataState setting is the text "0".
	 */
	boolean mUnenable;
	/**
	 * True while a statistics upload is in progress, so SendStatisticsDataTask does not start a
	 * second one.
	 */
	private boolean mSend;
	private ConfigData mConfig;
	/**
	 * Kept so that onDestroy can unregister it.
	 */
	private TimeAndScreenReceiver mReceiver;

	/**
	 * Creates the agent without starting it. Until init runs, mHandler is null and post runs tasks
	 * on the caller's thread.
	 */
	public static synchronized TelmerexAgent getInstance() {
		if (sInstance == null) {
			sInstance = new TelmerexAgent();
		}
		return sInstance;
	}

	/**
	 * Starts the agent on its first call: the store, the settings, the minute ticks and the
	 * rule and upload tasks.
	 */
	public static synchronized TelmerexAgent getInstance(final Context context) {
		final TelmerexAgent agent = getInstance();
		if (agent.mContext == null) {
			// The agent keeps the application context and not the caller's, because the singleton
			// outlives any one screen.
			agent.init(context.getApplicationContext());
		}
		return agent;
	}

	private void init(final Context context) {
		mContext = context;
		mSavePath = context.getFilesDir().getAbsolutePath() + "/telmerexAgent/";
		new File(mSavePath).mkdirs();
		mConfig = new ConfigData(mSavePath + "config");
		mUseId = mConfig.get(ConfigData.USEID);
		// First run only: a new id is made and saved at once, so later runs reuse it.
		if (TextUtils.isEmpty(mUseId)) {
			mUseId = UUID.randomUUID().toString().replace("-", "");
			mConfig.put(ConfigData.USEID, mUseId);
			mConfig.saveToFile();
		}
		mUnenable = "0".equals(mConfig.get(ConfigData.DATASTATE));
		// The store is opened before any task can run, since every upload path reads and updates
		// AgentSQL.
		AgentSQL.getInstance().open(context);

		// One HandlerThread runs all posted tasks in order, so two upload tasks never run at the
		// same time on it.
		final HandlerThread thread = new HandlerThread("TelmerexAgent");
		thread.start();
		mHandler = new Handler(thread.getLooper(), new TickCallback(this));
		mReceiver = new TimeAndScreenReceiver(this);
		// Listens for the once-a-minute time tick and for screen off.
		final IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		context.registerReceiver(mReceiver, filter);

		TimeControl.getCurrentTimeControl().addTask(new CTask("requestSendRule", RULE_PERIOD), new RequestRuleCallback(this));
		TimeControl.getCurrentTimeControl().addTask(new CTask("sendImmediateData", SEND_PERIOD), new SendImmediateDataCallback(this));
	}

	/** Stops the ticks and the tasks and closes the store; getInstance(context) starts anew. */
	public static synchronized void onDestroy() {
		// sInstance is cleared before the cleanup, so a getInstance call made after this builds a
		// fresh agent.
		final TelmerexAgent agent = sInstance;
		sInstance = null;
		if (agent != null && agent.mContext != null) {
			agent.mContext.unregisterReceiver(agent.mReceiver);
			// quitSafely lets messages that are already due finish, then stops the thread.
			agent.mHandler.getLooper().quitSafely();
			TimeControl.getCurrentTimeControl().onDestroy();
			AgentSQL.getInstance().close();
		}
	}

	/**
	 * The three immediate variants post their work, so the network call runs on the handler thread
	 * and not on the caller's.
	 */
	public void onEvent_immediate(final String eventId) {
		post(new ImmediateEventTask(this, eventId));
	}

	public void onEvent_immediate(final String eventId, final String message) {
		post(new ImmediateMessageEventTask(this, eventId, message));
	}

	public void onEvent_immediate(final String eventId, final HashMap[] maps) {
		post(new ImmediateMapsEventTask(this, maps, eventId));
	}

	/**
	 * Type codes: 3 is an event alone, 4 an event with a message, 5 an event with flattened maps.
	 */
	public void onEvent(final String eventId) {
		addEvent(3, eventId, "");
	}

	public void onEvent(final String eventId, final String message) {
		addEvent(4, eventId, message);
	}

	public void onEvent(final String eventId, final HashMap[] maps) {
		addEvent(5, eventId, Util.getStringByMaps(maps));
	}

	/** Counts eventId once for today; the day's count goes up the day after. */
	public void onEventCount(final String eventId) {
		addEvent(6, eventId, "");
	}

	public void onError(final String key, final String message) {
		addEvent(9, key, message);
	}

	/** Uploads the error log (Wi-Fi only); callback gets the codes of SendErrorDataTask. */
	public void sendErrorData(final ICallBack callback) {
		post(new SendErrorDataTask(this, callback));
	}

	/**
	 * Runs on the caller's thread and writes straight to DataRms. Any type other than 3 to 6 goes
	 * to slot 9. Each call opens its own DataRms and releases it with onDestroy.
	 */
	private void addEvent(final int type, final String eventId, final String message) {
		final String data = Util.getDataFormat(type, 0, eventId, message);
		final DataRms rms = new DataRms(mContext);
		switch (type) {
		case 3:
			rms.addEventData3(data);
			break;
		case 4:
			rms.addEventData4(data);
			break;
		case 5:
			rms.addEventData5(data);
			break;
		case 6:
			rms.addEventData6(data);
			break;
		default:
			rms.addEventData9(data);
			break;
		}
		rms.onDestroy();
	}

	/**
	 * Before init there is no handler, so the task runs right away on the calling thread.
	 */
	private void post(final Runnable task) {
		if (mHandler != null) {
			mHandler.post(task);
		} else {
			task.run();
		}
	}

	public boolean ismSaveSQL() {
		return mSaveSQL;
	}

	public void saveSQLDataByRMS() {
		post(new SaveSqlDataTask(this));
	}

	String getUseId() {
		return mUseId;
	}

	boolean isSend() {
		return mSend;
	}

	void setSend(final boolean send) {
		mSend = send;
	}

	boolean ismDebug() {
		// Debug is on only when the stored value is exactly "true"; a missing key counts as off.
		return "true".equals(mConfig.get(ConfigData.DEBUG));
	}

	String getVersionCode() {
		return mConfig.get(ConfigData.VERSIONCODE);
	}

	String getSupplierId() {
		return mConfig.get(ConfigData.SUPPLIERID);
	}

	String getProductId() {
		return mConfig.get(ConfigData.PRODUCTID);
	}

	void setSendRule(final String rule) {
		mConfig.put(ConfigData.SEND_RULE, rule);
		mConfig.saveToFile();
	}

	/**
	 * False on a mobile network when onlyWifi is set. With rules, true only inside the window
	 * of the current network type (hours of the server clock).
	 */
	boolean canAskData(final Context context) {
		if ("true".equals(mConfig.get(ConfigData.ONLYWIFI)) && !Util.isWifi(context)) {
			return false;
		}
		// With no rules received, every network type is allowed.
		if (mCanSend.size() == 0) {
			return true;
		}
		final NetworkInfo info = Util.getActiveNetwork(context);
		// With no active network the key is -1, which matches no rule unless the server sent type
		// -1.
		final int[] window = mCanSend.get(info == null ? -1 : info.getType());
		if (window == null) {
			return false;
		}
		final Calendar now = Calendar.getInstance();
		// The hour is taken from the server clock. For example, with a local time of 10:30 and
		// mShortTime of +3,600,000 ms the hour is 11.
		now.setTimeInMillis(System.currentTimeMillis() + mShortTime);
		final int hour = now.get(Calendar.HOUR_OF_DAY);
		// Start is inclusive and end exclusive. For {8, 22}, hour 21 passes and hour 22 fails. A
		// window that wraps past midnight, such as {22, 6}, never passes.
		return hour >= window[0] && hour < window[1];
	}

	void requestSendRule() {
		if (!mRequestRule) {
			post(new RequestSendRuleTask(this));
		}
	}

	void sendImmediateData() {
		post(new SendImmediateDataTask(this));
	}

	void sendFileData() {
		post(new SendFileDataTask(this));
	}

	void sendFileStatisticsData() {
		post(new SendStatisticsDataTask(this));
	}

	/** Queued immediate records (SQL rows, then DataRms slots 0 to 2), joined by commas. */
	String getEventImmediateData() {
		final AgentSQL sql = AgentSQL.getInstance();
		// Rows of types 0, 1 and 2 are joined in that order before the cap is applied.
		List<TabObject> rows = new ArrayList<TabObject>(sql.getImmediate0());
		rows.addAll(sql.getImmediate1());
		rows.addAll(sql.getImmediate2());
		mSendImmediate = rows.size() > IMMEDIATE_BATCH;
		// Example: 250 queued rows give a batch of the first 100, and mSendImmediate becomes true.
		// Only those 100 rows reach format and are marked as being sent.
		if (mSendImmediate) {
			rows = rows.subList(0, IMMEDIATE_BATCH);
		}
		final StringBuilder sb = format(rows);
		final DataRms rms = new DataRms(mContext);
		// DataRms slots are added in full, whatever the cap. Each flag records whether its slot
		// added at least one record, so the send task clears only those slots after an ok reply.
		mRmsSend[0] = appendRecords(sb, rms.getImmediateData0());
		mRmsSend[1] = appendRecords(sb, rms.getImmediateData1());
		mRmsSend[2] = appendRecords(sb, rms.getImmediateData2());
		rms.onDestroy();
		return sb.toString();
	}

	/** Ordinary records (SQL rows, then DataRms slots 3 to 5), joined by commas. */
	String getSendFileData() {
		final AgentSQL sql = AgentSQL.getInstance();
		// Unlike the immediate rows, ordinary rows are not capped.
		final List<TabObject> rows = new ArrayList<TabObject>(sql.getSendData3());
		rows.addAll(sql.getSendData4());
		rows.addAll(sql.getSendData5());
		final StringBuilder sb = format(rows);
		final DataRms rms = new DataRms(mContext);
		mRmsSend[3] = appendRecords(sb, rms.getEventData3());
		mRmsSend[4] = appendRecords(sb, rms.getEventData4());
		mRmsSend[5] = appendRecords(sb, rms.getEventData5());
		rms.onDestroy();
		return sb.toString();
	}

	/** Daily counters of the days before today. */
	String getSendStatisticsFileData() {
		return format(AgentSQL.getInstance().getDateSendData()).toString();
	}

	/** Error records not sent yet; withRms first moves the buffered ones into SQL. */
	String getSendErrorFileData(final boolean withRms) {
		if (withRms) {
			// Buffered errors are moved into SQL and their slot is cleared, so after this call
			// they exist only as SQL rows.
			final DataRms rms = new DataRms(mContext);
			writeSQL_Err(rms.getEventData9());
			rms.clearEventData9();
			rms.onDestroy();
		}
		return format(AgentSQL.getInstance().getSendData9()).toString();
	}

	/** Marks the rows as being sent (state 1) and formats them. */
	private StringBuilder format(final List<TabObject> rows) {
		// The upload tasks later call updateSendToSuccess and deleteBySuccess after an ok reply,
		// or updateSendToNone otherwise, for the rows marked here.
		AgentSQL.getInstance().updateStateToSend(rows, 1);
		final StringBuilder sb = new StringBuilder();
		for (final TabObject row : rows) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			// The records are joined by commas, with no brackets around the list.
			sb.append(Util.completeFormat(row.getDt(), row.getEi(), row.getEt(), row.getEm(), row.getCt()));
		}
		return sb;
	}

	/**
	 * Returns true only if at least one non-empty record was added. For empty data, split gives
	 * one empty string, so nothing is added and the result is false.
	 */
	private static boolean appendRecords(final StringBuilder sb, final String data) {
		boolean added = false;
		for (final String record : data.split(DataRms.SPLIT_MARK)) {
			if (record.length() > 0) {
				if (sb.length() > 0) {
					sb.append(',');
				}
				sb.append(record);
				added = true;
			}
		}
		return added;
	}

	boolean saveSendData(final String data, final String fileName, final boolean isErr) {
		// Null or empty data writes no file and returns false. Callers treat false as a failed
		// save.
		if (TextUtils.isEmpty(data)) {
			return false;
		}
		try {
			// The file is overwritten if it exists. The stream is closed in finally even when the
			// write throws.
			final FileOutputStream out = new FileOutputStream(mSavePath + "/" + fileName);
			try {
				out.write(data.getBytes("UTF-8"));
			} finally {
				out.close();
			}
			return true;
		} catch (final Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * All three non-counter variants insert each record as its own row; only writeStatisticsSQL
	 * adds counts up.
	 */
	void writeSQL_Immediate(final String data) {
		writeRecords(data, false);
	}

	void writeSQL(final String data) {
		writeRecords(data, false);
	}

	void writeSQL_Err(final String data) {
		writeRecords(data, false);
	}

	void writeStatisticsSQL(final String data) {
		writeRecords(data, true);
	}

	/** Stores DataRms records ("<>" after each, empty ones skipped); counters add up per day. */
	private void writeRecords(final String data, final boolean addUp) {
		for (final String record : data.split(DataRms.SPLIT_MARK)) {
			if (record.length() == 0) {
				continue;
			}
			try {
				// Each record must be JSON with the keys dt, ei, et, em and ct (only ei and dt
				// when adding up). A record that fails to parse, or lacks a key, is skipped and
				// the rest are still stored.
				final JSONObject json = new JSONObject(record);
				if (addUp) {
					AgentSQL.getInstance().addUp(json.getString("ei"), json.getLong("dt"));
				} else {
					AgentSQL.getInstance().insertTab(json.getLong("dt"), json.getString("ei"), json.getInt("et"), json.getString("em"), json.getLong("ct"));
				}
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends one type-0 event with no message. On failure it queues the payload in DataRms slot 0,
	 * unless flag 0 of mRmsSend is set.
	 */
	static class ImmediateEventTask implements Runnable {
		final TelmerexAgent agent;
	
		private final String eventInfo;
	
		ImmediateEventTask(final TelmerexAgent agent, String infoStr) {
			this.agent = agent;
			this.eventInfo = infoStr;
		}

		public void run() {
			try {
				String useId = agent.getUseId();
	    		if(Log.sLOG){Log.i("TelmerexAgent", "onEvent_immediate id :" + agent.mUseId);}
	    		String data = Util.getDataFormat(0, 0, eventInfo);

	    		String value = HttpSender.sendImmediateData(useId, data);
	        	HashMap<String, String> result = Util.getResult(value);

		    	boolean isSend = false;
		    	// A send counts as done only for a non-empty reply whose content is "ok".
		    	if(result != null && result.size() != 0 && "ok".equals(result.get("content"))) {
		    		long time = Util.parseLong(result.get("date"));
		    		// The server's date sets the clock offset. For example, a server date of
		    		// 1,000,500 against a local 1,000,000 gives an offset of 500 ms. A date of 0
		    		// leaves the offset unchanged.
		    		if(time != 0) {
		    			agent.mShortTime = time - System.currentTimeMillis();
		    		}
					isSend = true;
		    	}
	    	
	        	if(!isSend) {
	        		if(Log.sLOG){Log.i("TelmerexAgent", "发送数据失败");}
	            	boolean isSendRms = false;
	            	if(agent.mRmsSend != null) {
	            		isSendRms = agent.mRmsSend[0];
	            	}
	        		// While slot 0 is part of a batch in flight, the record is dropped rather than
	        		// added, because a successful batch clears the whole slot.
	        		if(agent.mRmsSend != null && !isSendRms) {
	        			DataRms rms = new DataRms(agent.mContext);
	        			rms.addImmediateData0(data);
	            		rms.onDestroy();
	        		}
	        	}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The type-1 form of ImmediateEventTask: it carries a message and falls back to DataRms slot
	 * 1.
	 */
	static class ImmediateMessageEventTask implements Runnable {
		final TelmerexAgent agent;
	
		private final String eventInfo;
		private final String eventMessage;
	
		ImmediateMessageEventTask(final TelmerexAgent agent, String infoStr, String messageStr) {
			this.agent = agent;
			this.eventInfo = infoStr;
			this.eventMessage = messageStr;
		}

		public void run() {
			try {
				String useId = agent.getUseId();
	    		if(Log.sLOG){Log.i("TelmerexAgent", "onEvent_immediate id :" + agent.mUseId);}
	    		String data = Util.getDataFormat(1, 0, eventInfo, eventMessage);

	    		String value = HttpSender.sendImmediateData(useId, data);
	        	HashMap<String, String> result = Util.getResult(value);

		    	boolean isSend = false;
		    	if(result != null && result.size() != 0 && "ok".equals(result.get("content"))) {
		    		long time = Util.parseLong(result.get("date"));
		    		if(time != 0) {
		    			agent.mShortTime = time - System.currentTimeMillis();
		    		}
					isSend = true;
		    	}
	    	
	        	if(!isSend) {
	        		if(Log.sLOG){Log.i("TelmerexAgent", "发送数据失败");}
	            	boolean isSendRms = false;
	            	if(agent.mRmsSend != null) {
	            		isSendRms = agent.mRmsSend[1];
	            	}
	        		if(agent.mRmsSend != null && !isSendRms) {
	        			DataRms rms = new DataRms(agent.mContext);
	        			rms.addImmediateData1(data);
	            		rms.onDestroy();
	        		}
	        	}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends one type-2 event whose maps are flattened by Util.getStringByMaps. On failure it queues
	 * the payload through addImmediateData2 when flag 2 of mRmsSend is clear.
	 */
	static class ImmediateMapsEventTask implements Runnable {
		final TelmerexAgent agent;
	
		private final HashMap[] maps;
		private final String eventInfo;
	
		ImmediateMapsEventTask(final TelmerexAgent agent, HashMap[] maps, String infoStr) {
			this.agent = agent;
			this.maps = maps;
			this.eventInfo = infoStr;
		}

		public void run() {
			try {
				// The maps are flattened before the send; the same variable is then reused for the
				// reply.
				String value = Util.getStringByMaps(maps);
				String useId = agent.getUseId();
	    		if(Log.sLOG){Log.i("TelmerexAgent", "onEvent_immediate id :" + agent.mUseId);}
	    		String data = Util.getDataFormat(2, 0, eventInfo, value);

	    		value = HttpSender.sendImmediateData(useId, data);
	        	HashMap<String, String> result = Util.getResult(value);

		    	boolean isSend = false;
		    	if(result != null && result.size() != 0 && "ok".equals(result.get("content"))) {
		    		long time = Util.parseLong(result.get("date"));
		    		if(time != 0) {
		    			agent.mShortTime = time - System.currentTimeMillis();
		    		}
					isSend = true;
		    	}
	    	
	        	if(!isSend) {
	        		if(Log.sLOG){Log.i("TelmerexAgent", "发送数据失败");}
	            	boolean isSendRms = false;
	            	if(agent.mRmsSend != null) {
	            		isSendRms = agent.mRmsSend[2];
	            	}
	        		if(agent.mRmsSend != null && !isSendRms) {
	        			DataRms rms = new DataRms(agent.mContext);
	        			rms.addImmediateData2(data);
	            		rms.onDestroy();
	        		}
	        	}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Handles only message 200. Every message, known or not, returns true, so the Handler does not
	 * process it further.
	 */
	static class TickCallback implements Handler.Callback {
		final TelmerexAgent agent;
	
		TickCallback(final TelmerexAgent agent) {
			this.agent = agent;
		}
	
		public boolean handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 200:
					// The check is posted as its own runnable, so it runs after the tasks already
					// queued on this thread.
					agent.mHandler.post(new CheckTimeTask(this));
					break;
				}
			} catch (Exception e) {
				if(Log.sLOG){Log.w(e);}
				e.printStackTrace();
			}
			return true;
		}

		static class CheckTimeTask implements Runnable {
			final TickCallback callback;
	
			CheckTimeTask(final TickCallback callback) {
				this.callback = callback;
			}
	
			public void run() {
		    	try {
		    		if(Log.sLOG){Log.i("TelmerexAgent", "时间控制器检查================" + TimeControl.getCurrentTimeControl().getTaskSize());}
		    		// Lets TimeControl check its scheduled tasks, such as requestSendRule and
		    		// sendImmediateData.
		    		TimeControl.getCurrentTimeControl().checkTime();
				} catch (Exception e) {
					if(Log.sLOG){Log.w(e);}
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Uploads the daily counters as a zipped, Base64-encoded file. Every failure after rows may
	 * have been marked calls updateSendToNone so the rows can be sent again.
	 */
	static class SendStatisticsDataTask implements Runnable{
		final TelmerexAgent agent;
	
		SendStatisticsDataTask(final TelmerexAgent agent) {
			this.agent = agent;
		}
	
		public void run() {
			try {
				// When an upload is already running or the network or hour is not allowed, the SQL
				// send state is reset and nothing is sent.
				if(!agent.isSend() && agent.canAskData(agent.mContext)) {
					if(TextUtils.isEmpty(agent.getUseId())) {
						if(Log.sLOG){Log.i("TelmerexAgent", "发送日统计事件6 getUseId:" + agent.getUseId());}
						AgentSQL.getInstance().updateSendToNone();
						return;
					}
					if(Util.getActiveNetwork(agent.mContext) == null) {
						AgentSQL.getInstance().updateSendToNone();
						return;
					}
					agent.setSend(true);
					// Example: for an id starting "ab" and ending "cdef", the base name is
					// "abcdef", and the text file is "abcdef" + the send time in ms + ".txt".
					String fileName = agent.getUseId().substring(0, 2) + agent.getUseId().substring(agent.getUseId().length() - 4, agent.getUseId().length());
					long sendTime = System.currentTimeMillis();
					String txtFileName = fileName + sendTime + ".txt";
					String data = agent.getSendStatisticsFileData();
					if(Log.sLOG){Log.i("TelmerexAgent", "发送日统计事件6 data:" + data);}
				
					//判断data是否为空
					if(TextUtils.isEmpty(data)) {
						agent.setSend(false);
						return;
					}
					boolean isSaved = agent.saveSendData(data, txtFileName, false);
					if(!isSaved) {
						AgentSQL.getInstance().updateSendToNone();
						agent.setSend(false);
						return;
					}
					// The zip is written into mSavePath under the same base name as the text file,
					// with ".zip".
					Util.writeByApacheZipOutputStream(agent.mSavePath + "/" + txtFileName, agent.mSavePath + fileName + sendTime + ".zip", true, "java zip");
					File file = new File(agent.mSavePath + fileName + sendTime + ".zip");
					// A missing zip is treated as a failed upload.
					if(!file.exists()) {
						AgentSQL.getInstance().updateSendToNone();
						agent.setSend(false);
						return;
					}
					byte[] bytes = Util.getBytes(file);

					String dataZip = Php2EncryptOperate.encryptByteArr(bytes);
					String value = HttpSender.sendData(agent.getUseId(), dataZip);
					// The zip is deleted right after the request, whatever the reply.
					file.delete();
					HashMap<String, String> result = Util.getResult(value);
					if(result == null || result.size() <= 0 || !"ok".equals(result.get("content"))) {
						AgentSQL.getInstance().updateSendToNone();
						agent.setSend(false);
						return;
					}
				
					// Marked rows move to success and are then deleted, so each counter goes up
					// only once.
					AgentSQL.getInstance().updateSendToSuccess();
					AgentSQL.getInstance().deleteBySuccess();
					long time = Util.parseLong(result.get("date"));
					if(time != 0) {
						agent.mShortTime = time - System.currentTimeMillis();
					}
					agent.setSend(false);
				}else {
					if(Log.sLOG){Log.i("TelmerexAgent", "发送日统计事件6 isSend:" + agent.isSend());}
					AgentSQL.getInstance().updateSendToNone();
				}
			} catch (Exception e) {
				// Any exception resets the SQL send state and mSend, so the next run can try
				// again.
				e.printStackTrace();
				AgentSQL.getInstance().updateSendToNone();
				agent.setSend(false);
			}
		}
	}

	static class RequestSendRuleTask implements Runnable{
		final TelmerexAgent agent;
	
		RequestSendRuleTask(final TelmerexAgent agent) {
			this.agent = agent;
		}
	
		public void run() {
			try {
				// The flag is set first; every exit path below clears it again.
				agent.mRequestRule = true;
				String data = HttpSender.requestSendRule(agent.getUseId());
			
		    	if(!TextUtils.isEmpty(data)) {
				    // An HTML page in place of JSON is treated as an error, and the current rules
				    // are kept.
				    if(data.startsWith("<html>") || data.startsWith("<!DOCTYPE")) {
				    	if(Log.sLOG){Log.e("TelmerexAgent", "requestSendRule Err");}
				    	agent.mRequestRule = false;
					    return;
				    }
			    	Gson gson = new Gson();
			    	try {
				    	EventCollectRuleResult sendRuleResult = gson.fromJson(data, EventCollectRuleResult.class);
				    	if(sendRuleResult.isSuccess()) {
				    		// The parsed result is written back as JSON and stored in the sendRule
				    		// setting.
				    		data = gson.toJson(sendRuleResult);
				    		agent.setSendRule(data);
				    		List<EventCollectRuleData> rules = sendRuleResult.getRules();
				    		// The map is replaced whole, so rules from earlier replies do not
				    		// linger. A type listed twice keeps its last window. An empty list
				    		// leaves every network allowed.
				    		agent.mCanSend = new SparseArray<int[]>();
				    	    for(EventCollectRuleData rule : rules) {
				    	    	int type = rule.getType();
				    	    	int[] param = {rule.getStart(), rule.getEnd()};
				    	        agent.mCanSend.put(type, param);
				    	    }
						} else {
							if(Log.sLOG){Log.e("TelmerexAgent", "requestSendRule Failt");}
						}
			    	} catch(JsonSyntaxException ex) {
			    		ex.printStackTrace();
			    	} catch(Exception ex) {
			    		ex.printStackTrace();
			    	} finally {
			    		agent.mRequestRule = false;
			    	}
		    	} else {
		    		try {
		    			if(Log.sLOG){Log.e("TelmerexAgent", "requestSendRule return null");}
		    		} catch(Exception ex) {
			    		ex.printStackTrace();
			    	} finally {
			    		agent.mRequestRule = false;
			    	}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				agent.mRequestRule = false;
			}
		}
	}

	/**
	 * Sends queued immediate records in batches. Once nothing is left, or after the last batch, it
	 * hands on to sendFileData; after a failure the chain stops.
	 */
	static class SendImmediateDataTask implements Runnable{
		final TelmerexAgent agent;
	
		SendImmediateDataTask(final TelmerexAgent agent) {
			this.agent = agent;
		}
	
		public void run() {
			try {
				if(TextUtils.isEmpty(agent.getUseId())) {
					if(Log.sLOG){Log.i("TelmerexAgent", "发送普通事件0~2 getUseId:" + agent.getUseId());}
					return;
				}
			
				// Note that this path checks only for a network; it does not call canAskData.
				if(Util.getActiveNetwork(agent.mContext) == null) {
					if(Log.sLOG){Log.i("TelmerexAgent", "无网络..........");}
					return;
				}
				final String data = agent.getEventImmediateData();
			
				//判断data是否为空
				if(TextUtils.isEmpty(data)) {
					agent.mSendImmediate = false;
					agent.mSendImmediateCount = 0;
					//继续发送数据，直到数据发送完毕
					agent.sendFileData();
				
					return;
				}
			
				String value = HttpSender.sendImmediateData(agent.getUseId(), data);
	    		HashMap<String, String> result = Util.getResult(value);
    		
		    	boolean isSend = false;
		    	if(result != null && result.size() > 0 && "ok".equals(result.get("content"))) {
		    		isSend = true;
		    	}
		    	if(isSend) {
		    		DataRms rms = new DataRms(agent.mContext);
		    		// Only slots that went into this batch are cleared; the flags are cleared with
		    		// them.
		    		if(agent.mRmsSend != null && agent.mRmsSend[0]) {
		    			rms.clearImmediateData0();
		    			agent.mRmsSend[0] = false;
		    		}
		    		if(agent.mRmsSend != null && agent.mRmsSend[1]) {
		    			rms.clearImmediateData1();
		    			agent.mRmsSend[1] = false;
		    		}
		    		if(agent.mRmsSend != null && agent.mRmsSend[2]) {
		    			rms.clearImmediateData2();
		    			agent.mRmsSend[2] = false;
		    		}
		    		rms.onDestroy();
	    		
		    		AgentSQL.getInstance().updateSendToSuccess();
	    			AgentSQL.getInstance().deleteBySuccess();
	    			long time = Util.parseLong(result.get("date"));
	    			if(time != 0) {
	    				TelmerexAgent.getInstance().mShortTime = time - System.currentTimeMillis();
	    			}
    			
	    			// The count goes up only while a backlog remains. Example with 450 rows:
	    			// batches 1 to 3 bring the count to 1, 2 and 3. Batch 4 brings it to 4, which
	    			// is more than 3, so the chain ends with 50 rows left for the next 5-minute
	    			// run.
	    			if((agent.mSendImmediate == false) || ((agent.mSendImmediateCount = agent.mSendImmediateCount + 1) > 3)) {
	    				agent.mSendImmediate = false;
	    				agent.mSendImmediateCount = 0;
    				
	    				agent.sendFileData();
	    			} else {
	    				// Posted as a new task, so other queued work can run between batches.
	    				agent.sendImmediateData();
	    			}
		    	} else {
					// The flags are cleared but the slots are kept, so their records stay buffered
					// for the next try.
					if(agent.mRmsSend != null && agent.mRmsSend[0]) {//数据发送前，如果没有成功，把状态改回去
						agent.mRmsSend[0] = false;
					}
					if(agent.mRmsSend != null && agent.mRmsSend[1]) {
						agent.mRmsSend[1] = false;
					}
					if(agent.mRmsSend != null && agent.mRmsSend[2]) {
						agent.mRmsSend[2] = false;
					}
					// Rows marked as being sent go back to none, and ordinary records are not sent
					// in this round.
					AgentSQL.getInstance().updateSendToNone();
				
					long time = Util.parseLong(result.get("date"));
					if(time != 0) {
						agent.mShortTime = time - System.currentTimeMillis();
					}
				
					//发送失败
					agent.mSendImmediate = false;
					agent.mSendImmediateCount = 0;
				}
			} catch (Exception e) {
				if(Log.sLOG){Log.w(e);}
				e.printStackTrace();
			
				//发送失败
				agent.mSendImmediate = false;
				agent.mSendImmediateCount = 0;
			}
		}
	}
}
