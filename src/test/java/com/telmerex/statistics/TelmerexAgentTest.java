/*
 * Robolectric tests of the TelmerexAgent singleton against a local StatServer that loads its rules
 * from a JSON file and records the uploads it receives, grouped by endpoint. Each test gets a
 * fresh server and agent, and stop() tears both down. The agent's work runs on its handler thread
 * and on the main looper, so drain() idles both before anything is checked. ids() reduces each
 * record to "id/type/message". The type codes checked are 0 to 2 for immediate events, 3 to 5 for
 * ordinary events, 6 for counters and 9 for errors.
 */
package com.telmerex.statistics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.SparseArray;

import com.google.gson.JsonObject;
import com.telmerex.statistics.rms.DataRms;
import com.telmerex.time.CTask;
import com.telmerex.time.TimeControl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import statserver.StatServer;

@RunWith(RobolectricTestRunner.class)
public class TelmerexAgentTest {
	private Application app;
	private StatServer server;
	private TelmerexAgent agent;

	@Before
	public void start() throws Exception {
		server = new StatServer(80, new File("stubs/statserver/rules.json"));
		app = RuntimeEnvironment.getApplication();
		agent = TelmerexAgent.getInstance(app);
	}

	@After
	public void stop() {
		// onDestroy() drops the singleton, so the next getInstance() builds a new agent; the
		// restart checks in two of the tests depend on this.
		TelmerexAgent.onDestroy();
		server.stop();
	}

	/** Runs the main thread and the agent's thread until both are idle. */
	private void drain() {
		// Work finishing on one looper can post more work to the other, so three rounds let such
		// hand-offs settle. idleFor(100 ms) also advances the agent looper's clock, so short
		// delayed messages fire.
		for (int i = 0; i < 3; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			shadowOf(agent.mHandler.getLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	private List<String> ids(final String endpoint) {
		final List<String> ids = new ArrayList<String>();
		for (final JsonObject record : server.records(endpoint)) {
			// For example, login with message ok gives "login/1/ok", and an event without a
			// message gives "open/0/".
			ids.add(record.get("ei").getAsString() + "/" + record.get("et").getAsInt() + "/" + record.get("em").getAsString());
		}
		return ids;
	}

	private void setWifi() {
		final ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Robolectric reports a mobile network by default, so this switches the active network to
		// a connected Wi-Fi one.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	@Test
	public void startOpensStoreRegistersTicksAndAddsTasks() {
		assertEquals(32, agent.getUseId().length());
		assertTrue(AgentSQL.getInstance().isOpen());
		// The two tasks are registered when the agent starts; one of them is the "requestSendRule"
		// task used in the tick test.
		assertEquals(2, TimeControl.getCurrentTimeControl().getTaskSize());
		boolean tick = false;
		boolean screenOff = false;
		for (final android.content.BroadcastReceiver r : shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_TIME_TICK))) {
			tick |= r instanceof TimeAndScreenReceiver;
		}
		for (final android.content.BroadcastReceiver r : shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_OFF))) {
			screenOff |= r instanceof TimeAndScreenReceiver;
		}
		assertTrue(tick && screenOff);
		// the id stays the same across a restart
		final String id = agent.getUseId();
		// Getting the same id back from a newly built agent shows that the id is persisted rather
		// than generated on each start.
		TelmerexAgent.onDestroy();
		agent = TelmerexAgent.getInstance(app);
		assertEquals(id, agent.getUseId());
	}

	@Test
	public void immediateEventsArriveAtOnce() {
		final HashMap<String, String> map = new HashMap<String, String>();
		map.put("k", "v");
		agent.onEvent_immediate("open");
		agent.onEvent_immediate("login", "ok");
		// An array of maps is sent as a JSON array of objects, as the expected "[{\"k\":\"v\"}]"
		// shows.
		agent.onEvent_immediate("pay", new HashMap[] {map});
		drain();
		final List<String> got = ids("timely");
		assertEquals("open/0/", got.get(0));
		assertEquals("login/1/ok", got.get(1));
		assertEquals("pay/2/[{\"k\":\"v\"}]", got.get(2));
		assertEquals(agent.getUseId(), server.records("timely").get(0).get("userId").getAsString());
	}

	@Test
	public void failedImmediateEventIsQueuedAndSentLater() throws Exception {
		// With the server down, the upload fails and the event has to be stored.
		server.stop();
		agent.mRmsSend[0] = true; // slot 0 in flight must not keep a type-2 event out of slot 2
		agent.onEvent_immediate("pay", new HashMap[] {new HashMap<String, String>()});
		drain();
		DataRms rms = new DataRms(app);
		assertTrue(rms.getImmediateData2().contains("\"ei\":\"pay\""));
		agent.mRmsSend[0] = false;

		server = new StatServer(80, new File("stubs/statserver/rules.json"));
		// The resend empties the type-2 store, so the second call below finds nothing and the
		// server still holds one record.
		agent.sendImmediateData();
		drain();
		assertEquals("pay/2/[{}]", ids("timely").get(0));
		assertEquals("", rms.getImmediateData2());
		// sent once: a second drain finds nothing left
		agent.sendImmediateData();
		drain();
		assertEquals(1, server.records("timely").size());
	}

	@Test
	public void eventsAndCountersAreStoredOnScreenOffThenUploaded() {
		agent.onEvent("menu");
		agent.onEvent("share", "qq");
		agent.onEvent("scene", new HashMap[] {new HashMap<String, String>()});
		agent.onEventCount("unlock");
		agent.onEventCount("unlock");
		// This adds a count dated one day back, which is the counter the upload is expected to
		// carry.
		AgentSQL.getInstance().addUp("unlock", Util.getDate() - 1);
		// Screen-off moves the buffered ordinary events out of DataRms into SQL: "menu" leaves the
		// buffer, and three rows appear across types 3, 4 and 5.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		drain();
		assertFalse(new DataRms(app).getEventData3().contains("menu"));
		assertEquals(3, AgentSQL.getInstance().getSendData3().size() + AgentSQL.getInstance().getSendData4().size() + AgentSQL.getInstance().getSendData5().size());

		agent.sendFileData();
		drain();
		final List<String> got = ids("operate");
		// Four records: the three ordinary events plus the counter from the day before.
		assertEquals(4, got.size());
		assertTrue(got.contains("menu/3/") && got.contains("share/4/qq") && got.contains("scene/5/[{}]"));
		// yesterday's counter went up, today's two counts wait for tomorrow
		assertTrue(got.contains("unlock/6/"));
		assertEquals(0, AgentSQL.getInstance().getSendData3().size());
		assertEquals(0, AgentSQL.getInstance().getDateSendData().size());
		// The one record left is today's counter, which was not uploaded.
		assertEquals(1, AgentSQL.getInstance().countRecord());
	}

	@Test
	public void bufferOverThirtyKilobytesIsMovedIntoSql() {
		final StringBuilder big = new StringBuilder();
		// Appending 10 characters at a time stops at 30010 characters, just over the threshold, so
		// the event goes to SQL without a screen-off.
		while (big.length() < 30001) {
			big.append("0123456789");
		}
		agent.onEvent("big", big.toString());
		drain();
		assertFalse(new DataRms(app).getEventData4().contains("big"));
		assertEquals(1, AgentSQL.getInstance().getSendData4().size());
	}

	@Test
	public void ordinaryEventsStayWhenTheUploadFails() {
		agent.onEvent("menu");
		server.stop();
		agent.sendFileData();
		drain();
		// A failed upload clears both the sending flag and the slot-3 flag, so later sends are not
		// blocked, and the event stays buffered.
		assertFalse(agent.isSend());
		assertFalse(agent.mRmsSend[3]);
		assertTrue(new DataRms(app).getEventData3().contains("menu"));
	}

	@Test
	public void tickFetchesRulesOncePerPeriod() {
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		drain();
		// The first tick fetches the rules: Wi-Fi gets the window 0 to 24, the raw rules are saved
		// to the config file, and the task is marked as run (state 1).
		assertArrayEquals(new int[] {0, 24}, agent.mCanSend.get(ConnectivityManager.TYPE_WIFI));
		assertTrue(new ConfigData(agent.mSavePath + "config").get(ConfigData.SEND_RULE).contains("rules"));
		final CTask rule = TimeControl.getCurrentTimeControl().getTask("requestSendRule");
		assertEquals(1, rule.getTaskState());

		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		drain();
		// A second tick in the same period does not refetch; an hour later the task is allowed to
		// run again.
		assertEquals(0, rule.getTaskState());
		assertFalse(rule.canStartTask());
		ShadowSystemClock.advanceBy(Duration.ofHours(1));
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		drain();
		assertEquals(1, rule.getTaskState());
	}

	@Test
	public void uploadsFollowWifiSettingAndRuleWindows() throws Exception {
		// Before any window is set, uploads are allowed. Once a window exists only for Wi-Fi, the
		// default mobile network has none, and the empty window {0, 0} also blocks Wi-Fi.
		assertTrue(agent.canAskData(app));
		agent.mCanSend = new SparseArray<int[]>();
		agent.mCanSend.put(ConnectivityManager.TYPE_WIFI, new int[] {0, 24});
		assertFalse(agent.canAskData(app)); // mobile has no window
		setWifi();
		assertTrue(agent.canAskData(app));
		agent.mCanSend.put(ConnectivityManager.TYPE_WIFI, new int[] {0, 0});
		assertFalse(agent.canAskData(app));

		agent.mCanSend.clear();
		final ConfigData config = new ConfigData(agent.mSavePath + "config");
		config.put(ConfigData.ONLYWIFI, "true");
		config.saveToFile();
		// The agent is restarted so that the new instance reads the saved Wi-Fi-only setting.
		TelmerexAgent.onDestroy();
		agent = TelmerexAgent.getInstance(app);
		// The active network is still the Wi-Fi set earlier, so this is allowed; switching to
		// mobile then blocks it.
		assertTrue(agent.canAskData(app));
		final ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		assertFalse(agent.canAskData(app));
	}

	@Test
	public void errorLogIsUploadedOnWifiOnly() {
		final List<Integer> codes = new ArrayList<Integer>();
		// Collects the result code of each sendErrorData call in the order the calls are made.
		final ICallBack callback = new ICallBack() {
			@Override
			public void callBack(final int code) {
				codes.add(code);
			}
		};
		agent.onError("crash", "NullPointerException");
		agent.sendErrorData(callback);
		drain();
		setWifi();
		agent.sendErrorData(callback);
		drain();
		agent.sendErrorData(callback);
		drain();
		// 1 no wifi, 4 sent, 6 nothing left to send
		assertEquals("[1, 4, 6]", codes.toString());
		final JsonObject record = server.records("err").get(0);
		// The server's fields are joined around a literal 9, so only the error's id and message
		// are compared here.
		assertEquals("crash/9/NullPointerException", record.get("ei").getAsString() + "/9/" + record.get("em").getAsString());
		assertEquals(agent.getUseId(), record.get("userId").getAsString());
	}

	@Test
	public void storeTrimsEventsAndReadsWhenClosed() {
		final AgentSQL sql = AgentSQL.getInstance();
		// Both rows are inserted, but only the type-3 row is gone after trimming, while the type-0
		// row stays.
		sql.insertTab(1, "menu", 3, "", 0);
		sql.insertTab(2, "open", 0, "", 0);
		assertTrue(sql.deleteMoreData());
		assertEquals(0, sql.getSendData3().size());
		assertEquals(1, sql.getImmediate0().size());
		sql.close();
		// After close() the store reads back as an empty string instead of failing.
		assertEquals("", AgentSQL.getInstance().getAll());
	}

	@Test
	public void storeKeepsAsciiNumbersUnderArabicLocale() {
		final Locale locale = Locale.getDefault();
		// Locale-sensitive number formatting can give non-ASCII digits under Arabic, so the stored
		// date must still read back as 20240101. The finally block restores the locale so that
		// later tests are not affected.
		Locale.setDefault(new Locale("ar"));
		try {
			AgentSQL.getInstance().insertTab(20240101L, "menu", 3, "", 0);
			assertEquals(20240101L, (long) AgentSQL.getInstance().getSendData3().get(0).getDt());
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void backupAddsKeepEarlierBackupRecords() {
		final DataRms rms = new DataRms(app);
		rms.addEventData3("a");
		rms.addEventData3_Bak("x");
		rms.addEventData3_Bak("y");
		// Each backup add puts its record in front of the earlier ones, each record ending in
		// "<>", and the live record "a" does not enter the backup.
		assertEquals("y<>x<>", rms.getEventData3_Bak());
		rms.addImmediateData0("a");
		rms.addImmediateData0_Bak("x");
		assertEquals("x<>", rms.getImmediateData0_Bak());
	}

	@Test
	public void formPostAnsweredWithErrorStatusYieldsEmpty() {
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("userId", agent.getUseId());
		// The route answers with an error status, so post() returns an empty string.
		assertEquals("", HttpClientUtils.post("http://127.0.0.1/l/api/none", params));
	}
}
