package com.telmerex.statistics;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.SparseArray;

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
	private static final long RULE_PERIOD = 60 * 60 * 1000L;
	private static final long SEND_PERIOD = 5 * 60 * 1000L;
	/** Immediate records sent in one request; $13 sends up to four batches in a row. */
	private static final int IMMEDIATE_BATCH = 100;

	private static TelmerexAgent sInstance;

	Context mContext;
	String mUseId;
	/** Server clock minus local clock, in ms. */
	long mShortTime;
	/** Slot i of DataRms is in the batch being sent. */
	boolean[] mRmsSend = new boolean[6];
	boolean mSQLOpenFlag;
	String mSavePath;
	Handler mHandler;
	boolean mRequestRule;
	/** Network type to {start hour, end hour} of the collection rules. */
	SparseArray<int[]> mCanSend = new SparseArray<int[]>();
	boolean mSendImmediate;
	int mSendImmediateCount;
	boolean mSaveSQL;
	boolean mUnenable;
	private boolean mSend;
	private ConfigData mConfig;
	private TimeAndScreenReceiver mReceiver;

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
		if (TextUtils.isEmpty(mUseId)) {
			mUseId = UUID.randomUUID().toString().replace("-", "");
			mConfig.put(ConfigData.USEID, mUseId);
			mConfig.saveToFile();
		}
		mUnenable = "0".equals(mConfig.get(ConfigData.DATASTATE));
		AgentSQL.getInstance().open(context);

		final HandlerThread thread = new HandlerThread("TelmerexAgent");
		thread.start();
		mHandler = new Handler(thread.getLooper(), new TelmerexAgent$4(this));
		mReceiver = new TimeAndScreenReceiver(this);
		final IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		context.registerReceiver(mReceiver, filter);

		TimeControl.getCurrentTimeControl().addTask(new CTask("requestSendRule", RULE_PERIOD), new RequestRuleCallback(this));
		TimeControl.getCurrentTimeControl().addTask(new CTask("sendImmediateData", SEND_PERIOD), new SendImmediateDataCallback(this));
	}

	/** Stops the ticks and the tasks and closes the store; getInstance(context) starts anew. */
	public static synchronized void onDestroy() {
		final TelmerexAgent agent = sInstance;
		sInstance = null;
		if (agent != null && agent.mContext != null) {
			agent.mContext.unregisterReceiver(agent.mReceiver);
			agent.mHandler.getLooper().quitSafely();
			TimeControl.getCurrentTimeControl().onDestroy();
			AgentSQL.getInstance().close();
		}
	}

	public void onEvent_immediate(final String eventId) {
		post(new TelmerexAgent$1(this, eventId));
	}

	public void onEvent_immediate(final String eventId, final String message) {
		post(new TelmerexAgent$2(this, eventId, message));
	}

	public void onEvent_immediate(final String eventId, final HashMap[] maps) {
		post(new TelmerexAgent$3(this, maps, eventId));
	}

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
		if (mCanSend.size() == 0) {
			return true;
		}
		final NetworkInfo info = Util.getActiveNetwork(context);
		final int[] window = mCanSend.get(info == null ? -1 : info.getType());
		if (window == null) {
			return false;
		}
		final Calendar now = Calendar.getInstance();
		now.setTimeInMillis(System.currentTimeMillis() + mShortTime);
		final int hour = now.get(Calendar.HOUR_OF_DAY);
		return hour >= window[0] && hour < window[1];
	}

	void requestSendRule() {
		if (!mRequestRule) {
			post(new TelmerexAgent$12(this));
		}
	}

	void sendImmediateData() {
		post(new TelmerexAgent$13(this));
	}

	void sendFileData() {
		post(new TelmerexAgent$11(this));
	}

	void sendFileStatisticsData() {
		post(new TelmerexAgent$10(this));
	}

	/** Queued immediate records (SQL rows, then DataRms slots 0 to 2), joined by commas. */
	String getEventImmediateData() {
		final AgentSQL sql = AgentSQL.getInstance();
		List<TabObject> rows = new ArrayList<TabObject>(sql.getImmediate0());
		rows.addAll(sql.getImmediate1());
		rows.addAll(sql.getImmediate2());
		mSendImmediate = rows.size() > IMMEDIATE_BATCH;
		if (mSendImmediate) {
			rows = rows.subList(0, IMMEDIATE_BATCH);
		}
		final StringBuilder sb = format(rows);
		final DataRms rms = new DataRms(mContext);
		mRmsSend[0] = appendRecords(sb, rms.getImmediateData0());
		mRmsSend[1] = appendRecords(sb, rms.getImmediateData1());
		mRmsSend[2] = appendRecords(sb, rms.getImmediateData2());
		rms.onDestroy();
		return sb.toString();
	}

	/** Ordinary records (SQL rows, then DataRms slots 3 to 5), joined by commas. */
	String getSendFileData() {
		final AgentSQL sql = AgentSQL.getInstance();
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
			final DataRms rms = new DataRms(mContext);
			writeSQL_Err(rms.getEventData9());
			rms.clearEventData9();
			rms.onDestroy();
		}
		return format(AgentSQL.getInstance().getSendData9()).toString();
	}

	/** Marks the rows as being sent (state 1) and formats them. */
	private StringBuilder format(final List<TabObject> rows) {
		AgentSQL.getInstance().updateStateToSend(rows, 1);
		final StringBuilder sb = new StringBuilder();
		for (final TabObject row : rows) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(Util.completeFormat(row.getDt(), row.getEi(), row.getEt(), row.getEm(), row.getCt()));
		}
		return sb;
	}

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
		if (TextUtils.isEmpty(data)) {
			return false;
		}
		try {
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
}
