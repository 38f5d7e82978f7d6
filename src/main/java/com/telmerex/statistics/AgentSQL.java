/*
 * Keeps one SQLite table, TabAgent2, of event rows identified by date, eventId, eventType and
 * eventMessage, each with a count and a sendState, behind a lazily created singleton. Callers get
 * the instance with getInstance and open the database through getDatabase or open with a Context.
 * They then insert or tally rows, read them back by eventType, move them between sendState values
 * and delete them. Nearly every method works on the shared mDatabase field, so it must be opened
 * first. Most write methods catch any exception and, if the database is closed and TelmerexAgent's
 * mSQLOpenFlag is false, reopen it with TelmerexAgent's stored context and set the flag. close
 * clears the singleton, so the next getInstance builds a new object.
 */
package com.telmerex.statistics;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Every synchronized method locks this object, and close drops the static reference to it, so a
 * reference kept from before close and the instance built after it lock on different objects.
 */
public class AgentSQL implements SQLConfig{

	/**
	 * Created on the first getInstance call and set back to null by close.
	 */
	private static AgentSQL sInstance;
	private static final String TAG = "SQL";

	/**
	 * Built once per instance inside open; close sets it back to null.
	 */
	private SQLiteOpenHelper mOpenHelper;
	/**
	 * Shared writable handle; null until open succeeds and again after close or a failed open.
	 */
	private SQLiteDatabase mDatabase;

	/**
	 * Creating the instance does not open anything; the database stays closed until getDatabase or
	 * open is called with a Context.
	 */
	public static AgentSQL getInstance() {
		if(sInstance == null) {
			sInstance = new AgentSQL();
		}
		return sInstance;
	}

	/**
	 * Opens only when the field is null; a non-null handle is returned as it is, without the
	 * isOpen check that open performs.
	 */
	public SQLiteDatabase getDatabase(Context context) {
		if(mDatabase == null) {
			mDatabase = open(context);
		}
		return mDatabase;
	}

	/**
	 * Does nothing but return the current handle when isOpen is already true. On any failure it
	 * calls close, which nulls mDatabase, so the method then returns null and leaves mSQLOpenFlag
	 * false.
	 */
	public SQLiteDatabase open(Context context) {
		try {
			if (!isOpen()){
				if (mOpenHelper == null){
					// getWritableDatabase runs onCreate for a new file and onUpgrade when the
					// stored schema version is below 3.
					mOpenHelper = new SQLiteOpenHelper(context, "telmerexAgent.db", null, 3) {
						@Override
						public void onCreate(SQLiteDatabase db) {
							// The UNIQUE clause makes an INSERT with the same date, eventId,
							// eventType and eventMessage as an existing row throw, whatever its
							// count or sendState; insertTab catches that exception.
							db.execSQL("CREATE TABLE IF NOT EXISTS TabAgent2( "
									+ "ID INTEGER PRIMARY KEY AUTOINCREMENT,"
									+ "date INTEGER,"
									+ "eventId VACHAR(255),"
									+ "eventType INTEGER,"
									+ "eventMessage VACHAR(1024),"
									+ "count INTEGER,"
									+ "sendState INTEGER,"
									+ "UNIQUE (date,eventId,eventType,eventMessage)"
							+ ")");
						}

						@Override
						public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
							// Because onCreate uses IF NOT EXISTS, an upgrade keeps an existing
							// TabAgent2 table as it is and only creates the table when it is
							// missing.
							onCreate(db);
						}
					};
				}
				mDatabase = mOpenHelper.getWritableDatabase();
				Log.d(TAG, "updateSendToNone mDatabase: "+(mDatabase==null));
			}
		}catch (Exception e){
			Log.e("system.err", "Exception:"+e, e);
			e.printStackTrace();
			close();
			// Clearing the flag lets the next failing write method try one reopen through
			// TelmerexAgent's context.
			TelmerexAgent.getInstance().mSQLOpenFlag = false;
		}
		return mDatabase;
	}
	
	/**
	 * A null handle counts as closed; otherwise SQLite's own open state is reported.
	 */
	public boolean isOpen(){
		if (mDatabase == null){
			return false;
		}else {
			Log.d(TAG, "isOpen:"+mDatabase.isOpen());
			return mDatabase.isOpen();
		}
	}

	/**
	 * The helper is closed in its own try so that a failure there still lets the database close
	 * run, and the finally block clears all three fields even if both fail.
	 */
	public void close() {
		try {
			Log.i(TAG, "close DBManager start.");
			try {
				if(mOpenHelper != null){
					mOpenHelper.close();
				}
			}catch (Exception e){
				e.printStackTrace();
			}
			if(mDatabase != null){
				mDatabase.close();
			}
			Log.i(TAG, "close DBManager ok.");
		}catch (Exception e){
			e.printStackTrace();
		}finally {
			mDatabase = null;
			mOpenHelper = null;
			// After this the next getInstance returns a new object with no helper and no database.
			sInstance = null;
		}
	}

	/**
	 * Needs an open database, because nothing here checks for null; each call must be paired with
	 * endTransaction on the same thread.
	 */
	public void beginTransaction(){
		mDatabase.beginTransaction();
	}

	/**
	 * The transaction is marked successful before it ends, so every change made since
	 * beginTransaction is committed.
	 */
	public void endTransaction(){
		mDatabase.setTransactionSuccessful();
		mDatabase.endTransaction();
	}

	/**
	 * Sets sendState 0 on every row whose sendState is 1; the values are written as quoted
	 * literals, which SQLite compares numerically against the INTEGER column.
	 */
	public synchronized void updateSendToNone(){
		try{
			String sql = String.format(Locale.US, "UPDATE TabAgent2 SET sendState = '%1$d' WHERE sendState= '%2$d'", 0 ,1);
			Log.i(TAG, sql);
			Log.d(TAG, "updateSendToNone mDatabase: "+(mDatabase==null));

			mDatabase.execSQL(sql);
		}catch (Exception e){
			e.printStackTrace();
			// The reopen is tried only while the flag is false and then sets it true, so later
			// failures skip the retry until a failed open clears it again.
			if (!isOpen() && !TelmerexAgent.getInstance().mSQLOpenFlag) {
				getInstance().open(TelmerexAgent.getInstance().mContext);
				TelmerexAgent.getInstance().mSQLOpenFlag = true;
			}
		}
	}

	/**
	 * Moves every row with sendState 1 to sendState 2, with the same reopen step on failure.
	 */
	public synchronized void updateSendToSuccess(){
		try{
			String sql = String.format(Locale.US, "UPDATE TabAgent2 SET sendState = '%1$d' WHERE sendState= '%2$d'", 2 ,1);
			Log.i(TAG, sql);
			mDatabase.execSQL(sql);
		}catch (Exception e){
			e.printStackTrace();
			if (!isOpen() && !TelmerexAgent.getInstance().mSQLOpenFlag) {
				getInstance().open(TelmerexAgent.getInstance().mContext);
				TelmerexAgent.getInstance().mSQLOpenFlag = true;
			}
		}
	}

	/**
	 * Moves every row with sendState 1 to sendState 4, with the same reopen step on failure.
	 */
	public synchronized void updateSendToSendOver(){
		try{
			String sql = String.format(Locale.US, "UPDATE TabAgent2 SET sendState = '%1$d' WHERE sendState= '%2$d'", 4 ,1);
			Log.i(TAG, sql);
			mDatabase.execSQL(sql);
		}catch (Exception e){
			e.printStackTrace();
			if (!isOpen() && !TelmerexAgent.getInstance().mSQLOpenFlag) {
				getInstance().open(TelmerexAgent.getInstance().mContext);
				TelmerexAgent.getInstance().mSQLOpenFlag = true;
			}
		}
	}

	/**
	 * Returns the count column of the row for this eventId and date, or 0 when there is none or
	 * the query throws. With two or more matches it calls deleteByEventId, which removes that
	 * eventId's rows on every date, not only this one.
	 */
	private synchronized int getEventCount(String eventId, long date) {
		Cursor cursor = null;
		int count = 0;
		try {
			// eventId is bound as a parameter, while date is written into the text as a quoted
			// number.
			String sql = String.format(Locale.US, "SELECT * FROM TabAgent2 WHERE eventId=? and date='%1$d'", date);
			cursor = mDatabase.rawQuery(sql, new String[]{String.valueOf(eventId)});
			int cursoreCount = 0;
			while (cursor.moveToNext()) {
				count = cursor.getInt(cursor.getColumnIndex("count"));
				cursoreCount ++;
			}
			// 同一天同一事件出现多条记录时全部删除并重新计数
			if (cursoreCount > 1){
				deleteByEventId(eventId);
				count = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (cursor != null){
				cursor.close();
			}
		}
		return count;
	}

	/**
	 * True when any row has this eventId on any date and with any type; a failed query also gives
	 * false.
	 */
	private synchronized boolean haveEventData(String eventId) {
		Cursor cursor = null;
		try {
			String sql = "SELECT * FROM TabAgent2 WHERE eventId=?";
			cursor = mDatabase.rawQuery(sql, new String[]{String.valueOf(eventId)});
			int cursoreCount = 0;
			while (cursor.moveToNext()){
				cursoreCount ++;
			}
			if (cursoreCount > 0){
				return true;
			}
			return false;
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if (cursor != null){
				cursor.close();
			}
		}
		return false;
	}
	
	/**
	 * Same test as above, limited to one date; insertTab uses it to skip repeats of types above 2.
	 */
	private synchronized boolean haveEventData(String eventId, long date) {
		Cursor cursor = null;
		try {
			String sql = String.format(Locale.US, "SELECT * FROM TabAgent2 WHERE eventId=? and date='%1$d'", date);
			Log.i(TAG, sql);
			cursor = mDatabase.rawQuery(sql, new String[]{String.valueOf(eventId)});
			int cursoreCount = 0;
			while (cursor.moveToNext()){
				cursoreCount ++;
			}
			if (cursoreCount > 0){
				return true;
			}
			return false;
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if (cursor != null){
				cursor.close();
			}
		}
		return false;
	}
	
	/**
	 * Matches eventId and eventMessage across all dates and types; insertTab uses it for eventType
	 * 9.
	 */
	private synchronized boolean haveEventData(String eventId, String eventMessage) {
		Cursor cursor = null;
		try {
			String sql = "SELECT * FROM TabAgent2 WHERE eventId=? and eventMessage=?";
			Log.i(TAG, sql);
			// String.valueOf turns a null argument into the text "null", so a null id or message
			// is matched against that text.
			cursor = mDatabase.rawQuery(sql, new String[]{String.valueOf(eventId), String.valueOf(eventMessage)});
			int cursoreCount = 0;
			while (cursor.moveToNext()){
				cursoreCount ++;
			}
			if (cursoreCount > 0){
				return true;
			}
			return false;
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if (cursor != null){
				cursor.close();
			}
		}
		return false;
	}

	/**
	 * Removes every row of the eventId on every date; it returns false only when execSQL throws.
	 */
	private synchronized boolean deleteByEventId(String eventId){
		try{
			String sql = "DELETE FROM TabAgent2 WHERE eventId=?";
			mDatabase.execSQL(sql, new Object[]{String.valueOf(eventId)});
		}catch (Exception e){
			e.printStackTrace();
			if (!isOpen() && !TelmerexAgent.getInstance().mSQLOpenFlag) {
				getInstance().open(TelmerexAgent.getInstance().mContext);
				TelmerexAgent.getInstance().mSQLOpenFlag = true;
			}
			return false;
		}
		return true;
	}

	/**
	 * Empties the whole table, returning false only on an exception.
	 */
	public synchronized boolean deleteAll(){
		try{
			String sql = String.format("DELETE FROM TabAgent2");
			mDatabase.execSQL(sql);
		}catch (Exception e){
			e.printStackTrace();
			if (!isOpen() && !TelmerexAgent.getInstance().mSQLOpenFlag) {
				getInstance().open(TelmerexAgent.getInstance().mContext);
				TelmerexAgent.getInstance().mSQLOpenFlag = true;
			}
			return false;
		}
		return true;
	}

	/**
	 * Removes the rows with sendState 2 and logs the statement only when Log.sLOG is set.
	 */
	public synchronized boolean deleteBySuccess(){
		try{
			String sql = "DELETE FROM TabAgent2 WHERE sendState='2'";
			if (Log.sLOG) {
				Log.i(TAG, sql);
			}
			mDatabase.execSQL(sql);
		}catch (Exception e){
			e.printStackTrace();
			if (!isOpen() && !TelmerexAgent.getInstance().mSQLOpenFlag) {
				getInstance().open(TelmerexAgent.getInstance().mContext);
				TelmerexAgent.getInstance().mSQLOpenFlag = true;
			}
			return false;
		}
		return true;
	}

	/**
	 * Removes eventType 9 rows whose message differs from errMessage; rows whose eventMessage is
	 * NULL stay, because <> with NULL is never true in SQL.
	 */
	public synchronized boolean deleOtherErr(String errMessage){
		try{
			String sql = "DELETE FROM TabAgent2 WHERE eventMessage<>? AND eventType='9'";
			if (Log.sLOG) {
				Log.i(TAG, sql);
			}
			mDatabase.execSQL(sql, new Object[]{String.valueOf(errMessage)});
		}catch (Exception e){
			e.printStackTrace();
			if (!isOpen() && !TelmerexAgent.getInstance().mSQLOpenFlag) {
				getInstance().open(TelmerexAgent.getInstance().mContext);
				TelmerexAgent.getInstance().mSQLOpenFlag = true;
			}
			return false;
		}
		return true;
	}

	/**
	 * 删除自定义事件
	 * @return
	 */
	public synchronized boolean deleteMoreEventData(){
		try{
			Log.i(TAG, "deleteMoreEventData ..............");
			// Removes every row of types 3, 4 and 5 regardless of date or sendState.
			String sql = String.format("DELETE FROM TabAgent2 WHERE eventType='3' or eventType='4' or eventType='5'");
			mDatabase.execSQL(sql);
		}catch (Exception e){
			e.printStackTrace();
			if (!isOpen() && !TelmerexAgent.getInstance().mSQLOpenFlag) {
				getInstance().open(TelmerexAgent.getInstance().mContext);
				TelmerexAgent.getInstance().mSQLOpenFlag = true;
			}
			return false;
		}
		return true;
	}

	/**
	 * Rows that share a date have no further order, so which of them fall inside the 4000 is left
	 * to SQLite.
	 */
	public synchronized boolean deleteMoreData(){
		try{
			Log.i(TAG, "deleteMoreData ..............");
			// limit 0,4000 means offset 0 with at most 4000 rows, ordered by date ascending. Stock
			// SQLite takes no ORDER BY or LIMIT on a DELETE, so the subquery picks those rows. It
			// returns false if the statement fails.
			String sql = String.format("DELETE FROM TabAgent2 WHERE ID IN (SELECT ID FROM TabAgent2 WHERE eventType='3' or eventType='4' or eventType='5' ORDER BY date ASC limit 0,4000)");
			mDatabase.execSQL(sql);
		}catch (Exception e){
			e.printStackTrace();
			if (!isOpen() && !TelmerexAgent.getInstance().mSQLOpenFlag) {
				getInstance().open(TelmerexAgent.getInstance().mContext);
				TelmerexAgent.getInstance().mSQLOpenFlag = true;
			}
			return false;
		}
		return true;
	}

	/**
	 * 获取所有消息,变成json字串用逗号连接起来
	 * @return
	 */
	public synchronized String getAll(){
		Cursor cursor = null;
		String str = "";
		// Set only after beginTransaction returns, so a failure in beginTransaction, such as a
		// null handle, skips endTransaction.
		boolean began = false;
		try{
			beginTransaction();
			began = true;
			// Reads every row whatever its type or sendState.
			cursor = mDatabase.rawQuery("SELECT * FROM TabAgent2", null);
			str = "";
			while (cursor.moveToNext() ) {
				// Each row is formatted by Util.completeFormat and followed by a comma; the "" +
				// prefix turns a NULL column into the text "null".
				str += Util.completeFormat(cursor.getLong(cursor.getColumnIndex("date")),
						"" + cursor.getString(cursor.getColumnIndex("eventId")),
						cursor.getInt(cursor.getColumnIndex("eventType")),
						"" + cursor.getString(cursor.getColumnIndex("eventMessage")),
						cursor.getLong(cursor.getColumnIndex("count")));
				str += ",";
			}

			// Strips the trailing comma: rows A and B build "A,B," and return "A,B", while an
			// empty table returns "". An exception inside the loop skips this step, so the partial
			// text keeps its final comma.
			if(str.length() > 1 ){
				str = str.substring(0,str.length() -1);
			}
			Log.i(TAG, "getAll:"+str);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null)
				cursor.close();
		}
		// This runs outside the finally block, so it also runs after a caught exception, but only
		// once beginTransaction() has succeeded. Because endTransaction() always marks success, the
		// transaction commits.
		if (began) {
			endTransaction();
		}
		return str;
	}

	/**
	 * Returns the eventType 0 rows, oldest date first, without their count; a failure returns the
	 * rows read so far, or an empty list.
	 */
	public synchronized List<TabObject> getImmediate0(){
		Cursor cursor = null;
		List<TabObject> tabs = new ArrayList<TabObject>();
		try{
			cursor = mDatabase.rawQuery("SELECT * FROM TabAgent2 WHERE eventType='0' ORDER BY date ASC", null);
			while (cursor.moveToNext() ) {
				long date = cursor.getLong(cursor.getColumnIndex("date"));
				// Appending "" turns a NULL column into the text "null" rather than a null field.
				String ei = cursor.getString(cursor.getColumnIndex("eventId"))+"";
				int et = cursor.getInt(cursor.getColumnIndex("eventType"));
				String em = cursor.getString(cursor.getColumnIndex("eventMessage"))+"";
				Log.i(TAG, "dt:"+date+",ei:"+ei+",et:"+et+",em:"+em);
				TabObject tabObject = new TabObject();
				tabObject.setDt(date);
				tabObject.setEi(ei);
				tabObject.setEm(em);
				tabObject.setEt(et);
				tabs.add(tabObject);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null)
				cursor.close();
		}
		return tabs;
	}

	/**
	 * Same as getImmediate0 for eventType 1.
	 */
	public synchronized List<TabObject> getImmediate1(){
		Cursor cursor = null;
		List<TabObject> tabs = new ArrayList<TabObject>();
		try{
			cursor = mDatabase.rawQuery("SELECT * FROM TabAgent2 WHERE eventType='1' ORDER BY date ASC", null);
			while (cursor.moveToNext() ) {
				long date = cursor.getLong(cursor.getColumnIndex("date"));
				String ei = cursor.getString(cursor.getColumnIndex("eventId"))+"";
				int et = cursor.getInt(cursor.getColumnIndex("eventType"));
				String em = cursor.getString(cursor.getColumnIndex("eventMessage"))+"";
				Log.i(TAG, "dt:"+date+",ei:"+ei+",et:"+et+",em:"+em);
				TabObject tabObject = new TabObject();
				tabObject.setDt(date);
				tabObject.setEi(ei);
				tabObject.setEm(em);
				tabObject.setEt(et);
				tabs.add(tabObject);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null)
				cursor.close();
		}
		return tabs;
	}

	/**
	 * Same as getImmediate0 for eventType 2.
	 */
	public synchronized List<TabObject> getImmediate2(){
		Cursor cursor = null;
		List<TabObject> tabs = new ArrayList<TabObject>();
		try{
			cursor = mDatabase.rawQuery("SELECT * FROM TabAgent2 WHERE eventType='2' ORDER BY date ASC", null);
			while (cursor.moveToNext() ) {
				long date = cursor.getLong(cursor.getColumnIndex("date"));
				String ei = cursor.getString(cursor.getColumnIndex("eventId"))+"";
				int et = cursor.getInt(cursor.getColumnIndex("eventType"));
				String em = cursor.getString(cursor.getColumnIndex("eventMessage"))+"";
				Log.i(TAG, "dt:"+date+",ei:"+ei+",et:"+et+",em:"+em);
				TabObject tabObject = new TabObject();
				tabObject.setDt(date);
				tabObject.setEi(ei);
				tabObject.setEm(em);
				tabObject.setEt(et);
				tabs.add(tabObject);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null)
				cursor.close();
		}
		return tabs;
	}

	/**
	 * Same as getImmediate0 for eventType 3, which deleteMoreEventData and deleteMoreData also
	 * remove.
	 */
	public synchronized List<TabObject> getSendData3(){
		Cursor cursor = null;
		List<TabObject> tabs = new ArrayList<TabObject>();
		try{
			cursor = mDatabase.rawQuery("SELECT * FROM TabAgent2 WHERE eventType='3' ORDER BY date ASC", null);
			while (cursor.moveToNext() ) {
				long date = cursor.getLong(cursor.getColumnIndex("date"));
				String ei = cursor.getString(cursor.getColumnIndex("eventId"))+"";
				int et = cursor.getInt(cursor.getColumnIndex("eventType"));
				String em = cursor.getString(cursor.getColumnIndex("eventMessage"))+"";
				Log.i(TAG, "dt:"+date+",ei:"+ei+",et:"+et+",em:"+em);
				TabObject tabObject = new TabObject();
				tabObject.setDt(date);
				tabObject.setEi(ei);
				tabObject.setEm(em);
				tabObject.setEt(et);
				tabs.add(tabObject);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null)
				cursor.close();
		}
		return tabs;
	}

	/**
	 * 获取还未发送给服务器的key error;
	 * @return
	 */
	public synchronized List<TabObject> getSendData9(){
		Cursor cursor = null;
		List<TabObject> tabs = new ArrayList<TabObject>();
		try{
			// Unlike the other readers, this one keeps only rows still at sendState 0.
			cursor = mDatabase.rawQuery("SELECT * FROM TabAgent2 WHERE eventType='9' AND sendState='0' ORDER BY date ASC", null);
			while (cursor.moveToNext() ) {
				long date = cursor.getLong(cursor.getColumnIndex("date"));
				String ei = cursor.getString(cursor.getColumnIndex("eventId"))+"";
				int et = cursor.getInt(cursor.getColumnIndex("eventType"));
				String em = cursor.getString(cursor.getColumnIndex("eventMessage"))+"";
				Log.i(TAG, "dt:"+date+",ei:"+ei+",et:"+et+",em:"+em);
				TabObject tabObject = new TabObject();
				tabObject.setDt(date);
				tabObject.setEi(ei);
				tabObject.setEm(em);
				tabObject.setEt(et);
				tabs.add(tabObject);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null)
				cursor.close();
		}
		return tabs;
	}

	/**
	 * Same as getImmediate0 for eventType 4.
	 */
	public synchronized List<TabObject> getSendData4(){
		Cursor cursor = null;
		List<TabObject> tabs = new ArrayList<TabObject>();
		try{
			cursor = mDatabase.rawQuery("SELECT * FROM TabAgent2 WHERE eventType='4' ORDER BY date ASC", null);
			while (cursor.moveToNext() ) {
				long date = cursor.getLong(cursor.getColumnIndex("date"));
				String ei = cursor.getString(cursor.getColumnIndex("eventId"))+"";
				int et = cursor.getInt(cursor.getColumnIndex("eventType"));
				String em = cursor.getString(cursor.getColumnIndex("eventMessage"))+"";
				Log.i(TAG, "dt:"+date+",ei:"+ei+",et:"+et+",em:"+em);
				TabObject tabObject = new TabObject();
				tabObject.setDt(date);
				tabObject.setEi(ei);
				tabObject.setEm(em);
				tabObject.setEt(et);
				tabs.add(tabObject);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null)
				cursor.close();
		}
		return tabs;
	}

	/**
	 * Same as getImmediate0 for eventType 5.
	 */
	public synchronized List<TabObject> getSendData5(){
		Cursor cursor = null;
		List<TabObject> tabs = new ArrayList<TabObject>();
		try{
			cursor = mDatabase.rawQuery("SELECT * FROM TabAgent2 WHERE eventType='5' ORDER BY date ASC", null);
			while (cursor.moveToNext() ) {
				long date = cursor.getLong(cursor.getColumnIndex("date"));
				String ei = cursor.getString(cursor.getColumnIndex("eventId"))+"";
				int et = cursor.getInt(cursor.getColumnIndex("eventType"));
				String em = cursor.getString(cursor.getColumnIndex("eventMessage"))+"";
				Log.i(TAG, "dt:"+date+",ei:"+ei+",et:"+et+",em:"+em);
				TabObject tabObject = new TabObject();
				tabObject.setDt(date);
				tabObject.setEi(ei);
				tabObject.setEm(em);
				tabObject.setEt(et);
				tabs.add(tabObject);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null)
				cursor.close();
		}
		return tabs;
	}

	/**
	 * Returns the eventType 6 rows dated strictly before Util.getDate(), oldest first, and is the
	 * only reader that also copies the count.
	 */
	public synchronized List<TabObject> getDateSendData(){
		Cursor cursor = null;
		List<TabObject> tabs = new ArrayList<TabObject>();
		try{
			long todayDate = Util.getDate();
			// With Util.getDate() returning 20, a row dated 19 is included and a row dated 20 is
			// left out.
			String sql = String.format(Locale.US, "SELECT * FROM TabAgent2 WHERE eventType='6' and date<'%1$d' ORDER BY date ASC", todayDate);
			Log.i(TAG, sql);
			cursor = mDatabase.rawQuery(sql, null);
			while (cursor.moveToNext() ) {
				long date = cursor.getLong(cursor.getColumnIndex("date"));
				String ei = cursor.getString(cursor.getColumnIndex("eventId"))+"";
				int et = cursor.getInt(cursor.getColumnIndex("eventType"));
				String em = cursor.getString(cursor.getColumnIndex("eventMessage"))+"";
				long ct = cursor.getLong(cursor.getColumnIndex("count"));
				Log.i(TAG, "getDateSendData dt:"+date+",ei:"+ei+",et:"+et+",em:"+em+",ct:"+ct);
				TabObject tabObject = new TabObject();
				tabObject.setDt(date);
				tabObject.setEi(ei);
				tabObject.setEm(em);
				tabObject.setEt(et);
				tabObject.setCt(ct);
				tabs.add(tabObject);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null)
				cursor.close();
		}
		return tabs;
	}

	/**
	 * Keeps one eventType 6 row per eventId and date. With no row it inserts count 1; with a
	 * stored count of 3 it writes 4. A stored count of 0 reaches insertTab, which finds the
	 * existing row and returns, so that count stays 0.
	 */
	public synchronized void addUp(String eventId, long date){
		try{
			int count = getEventCount(eventId, date);
			if (count == 0){
				insertTab(date, eventId, 6, "", 1);
			}else {
				String sql = String.format(Locale.US, "UPDATE TabAgent2 SET count = '%1$d' WHERE eventId=? and date='%2$d'", count+1, date);
				Log.i(TAG, sql);
				mDatabase.execSQL(sql, new Object[]{String.valueOf(eventId)});
			}
		}catch (Exception e){
			e.printStackTrace();
			if (!isOpen() && !TelmerexAgent.getInstance().mSQLOpenFlag) {
				getInstance().open(TelmerexAgent.getInstance().mContext);
				TelmerexAgent.getInstance().mSQLOpenFlag = true;
			}
		}
	}

	/**
	 * New rows always start at sendState 0. Types 0, 1 and 2 get no pre-check and rely on the
	 * UNIQUE constraint, whose exception is caught below.
	 */
	public synchronized void insertTab(long date, String eventId, int eventType, String eventMessage, long count){
		try{
			// Type 9 also passes this first test, so it is skipped when its id already has a row
			// on that date, and otherwise checked by message below.
			if (eventType > 2 && haveEventData(eventId, date)){
				return;
			}else if (eventType == 9 && haveEventData(eventId, eventMessage)){//错误key重复
				return;
			}
			String sql = String.format(Locale.US, "INSERT INTO TabAgent2 ( "+
			     "date,"+
			     "eventId,"+
				"eventType,"+
				"eventMessage,"+
				"count,"+
				"sendState ) values ('%1$d',?,'%2$d',?,'%3$d','%4$d')",date,eventType,count,0);
			Log.i(TAG, sql);
			// A null eventId or eventMessage is stored as the text "null" because of
			// String.valueOf.
			mDatabase.execSQL(sql, new Object[]{String.valueOf(eventId), String.valueOf(eventMessage)});
		}catch (Exception e){
			e.printStackTrace();
			if (!isOpen() && !TelmerexAgent.getInstance().mSQLOpenFlag){
				getInstance().open(TelmerexAgent.getInstance().mContext);
				TelmerexAgent.getInstance().mSQLOpenFlag = true;
			}
		}
	}

	public synchronized void updateStateToSend(TabObject tabObject, int sendState){
		try{
			// The WHERE clause names all four UNIQUE columns, so at most one row changes.
			String sql = String.format(Locale.US, "UPDATE TabAgent2 SET sendState = '%1$d' WHERE date='%2$d' AND eventId = ? AND eventType = '%3$d' AND eventMessage = ?", sendState ,tabObject.getDt(),tabObject.getEt());
			Log.i(TAG, sql);
			mDatabase.execSQL(sql, new Object[]{String.valueOf(tabObject.getEi()), String.valueOf(tabObject.getEm())});
		}catch (Exception e){
			e.printStackTrace();
			if (!isOpen() && !TelmerexAgent.getInstance().mSQLOpenFlag) {
				getInstance().open(TelmerexAgent.getInstance().mContext);
				TelmerexAgent.getInstance().mSQLOpenFlag = true;
			}
		}
	}

	public synchronized void updateStateToSend(List<TabObject> tabObjects, int sendState){
		try{
			// An empty list changes nothing. An exception stops the loop, leaving earlier rows
			// updated and later ones as they were, since no transaction wraps the loop.
			for (TabObject tabObject : tabObjects) {
				String sql = String.format(Locale.US, "UPDATE TabAgent2 SET sendState = '%1$d' WHERE date='%2$d' AND eventId = ? AND eventType = '%3$d' AND eventMessage = ?", sendState ,tabObject.getDt(),tabObject.getEt());
				Log.i(TAG, sql);
				mDatabase.execSQL(sql, new Object[]{String.valueOf(tabObject.getEi()), String.valueOf(tabObject.getEm())});
			}

		}catch (Exception e){
			e.printStackTrace();
			if (!isOpen() && !TelmerexAgent.getInstance().mSQLOpenFlag) {
				getInstance().open(TelmerexAgent.getInstance().mContext);
				TelmerexAgent.getInstance().mSQLOpenFlag = true;
			}
		}
	}

	/**
	 * Counts the rows of types 1 to 6, leaving out types 0 and 9. An aggregate always returns one
	 * row, so an empty table gives 0, and any failure also returns 0.
	 */
	public int countRecord() {
		int count = 0;
		String sql = "SELECT count(ID) as total FROM TabAgent2 WHERE "
				+ "eventType='1' or "
				+ "eventType='2' or "
				+ "eventType='3' or "
				+ "eventType='4' or "
				+ "eventType='5' or "
				+ "eventType='6'";
		Cursor cursor = null;
		try
		{
			cursor = mDatabase.rawQuery(sql, null);
			cursor.moveToFirst();
			count = cursor.getInt(cursor.getColumnIndex("total"));
			Log.e(TAG, "countRecord count:" + count);
		}
		catch(Exception e) {
			Log.e(TAG, "countRecord exception:"+e.getMessage());
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return count;
	}

}
