/*
 * Wraps one SharedPreferences file as a record store keyed by int ids, each stored under its
 * decimal string. The two-argument constructor opens the file. Until a file is open, and after
 * closeRMS(), writes return without effect and typed reads yield their defaults. Every write
 * commits at once, and typed reads check isExistsRecordID() first. They catch exceptions, so a
 * missing key or a value of another type yields the default.
 */
package com.telmerex.statistics.rms;

import java.util.Map;

import android.content.Context;
import android.content.SharedPreferences;

import com.telmerex.statistics.Log;

/**
 * 对数据进行持久化。
 * 
 */
public final class RMS {
	/**
	 * Used only by openRMS; closeRMS nulls it, so openRMS on a closed instance does nothing.
	 */
	private Context m_RMS_context = null;
	/**
	 * 是否打开了 RMS
	 */
	private SharedPreferences m_RMS_savedDB = null;

	/**
	 * Leaves the store closed; openRMS must be called before anything is kept.
	 */
	public RMS(Context context) {
		this.m_RMS_context = context;
	}

	public RMS(Context context, String name) {
		this(context);
		openRMS(name);
	}

	public final void addRecord(int id, float value) {
		// A null m_RMS_savedDB means no file is open, and every add returns here without storing.
		if (null == m_RMS_savedDB) {
			return;
		}
		SharedPreferences.Editor editor = m_RMS_savedDB.edit();
		editor.putFloat("" + id, value);
		// commit() writes synchronously and returns a success flag, which is ignored here.
		editor.commit();
	}

	public final void addRecord(int id, int value) {
		if (null == m_RMS_savedDB) {
			return;
		}
		SharedPreferences.Editor editor = m_RMS_savedDB.edit();
		// Keys are shared across types, so an int written over a String id replaces it. A later
		// getStringofRMS on that id then hits a ClassCastException, which is caught and gives the
		// default.
		editor.putInt("" + id, value);
		editor.commit();
	}

	public final void addRecord(int id, long value) {
		if (null == m_RMS_savedDB) {
			return;
		}
		SharedPreferences.Editor editor = m_RMS_savedDB.edit();
		editor.putLong("" + id, value);
		editor.commit();
	}

	public final void addRecord(int id, String data) {
		if (null == m_RMS_savedDB) {
			return;
		}
		SharedPreferences.Editor editor = m_RMS_savedDB.edit();
		editor.putString("" + id, data);
		editor.commit();
	}

	public final void addRecord(int id, boolean value) {
		if (null == m_RMS_savedDB) {
			return;
		}
		SharedPreferences.Editor editor = m_RMS_savedDB.edit();
		editor.putBoolean("" + id, value);
		editor.commit();
	}

	/**
	 * Removes every key in the file, including all slots and timestamps kept by any user of it.
	 */
	public final void clearRms() {
		if (null == m_RMS_savedDB) {
			return;
		}
		SharedPreferences.Editor editor = m_RMS_savedDB.edit();
		editor.clear().commit();
		if (Log.sLOG) Log.i("http", "BROAD_ACTION_CITY_CHANGE clearRms ....");
	}

	/**
	 * Only drops references; later adds are no-ops and reads give defaults until a new instance
	 * opens the file.
	 */
	public final void closeRMS() {
		try {
			m_RMS_context = null;
			m_RMS_savedDB = null;
		} catch (Exception e) {
		}
	}
	
	/**
	 * Ignores rmsName and clears the keys of the currently open file. It returns true even when no
	 * file was open or the clear threw.
	 */
	public final boolean deleteRMS(String rmsName) {
		try {
			if (m_RMS_savedDB != null) {
				SharedPreferences.Editor editor = m_RMS_savedDB.edit();
				editor.clear();
				editor.commit();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Boxes the primitive result, so it is never null.
	 */
	public final Boolean getBooleanofRMS(int id) {
		return getBooleanofRMS(id, false);
	}

	public final boolean getBooleanofRMS(int id, boolean defaultValue) {
		boolean result = defaultValue;
		try {
			boolean recordExists = isExistsRecordID(id);
			if (recordExists && null != m_RMS_savedDB) {
				try {
					result = m_RMS_savedDB.getBoolean("" + id, defaultValue);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Changes made on the returned editor only land once the caller commits or applies them.
	 * Returns null when no file is open.
	 */
	public final SharedPreferences.Editor getEidtor() {
		if (m_RMS_savedDB != null) {
			SharedPreferences.Editor editor = m_RMS_savedDB.edit();
			return editor;
		} else {
			return null;
		}
	}

	public final int getIntofRMS(int id) {
		return getIntofRMS(id, 0);
	}

	public final int getIntofRMS(int id, int defaultValue) {
		int result = defaultValue;
		try {
			boolean recordExists = isExistsRecordID(id);
			if (recordExists) {
				// Falls back to 0 rather than defaultValue, but the key is known to exist here. If
				// it holds another type, getInt throws, and the catch leaves defaultValue.
				result = m_RMS_savedDB.getInt("" + id, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public final long getLongofRMS(int id) {
		return getLongofRMS(id, 0);
	}

	public final long getLongofRMS(int id, long defaultValue) {
		long result = defaultValue;
		try {
			boolean recordExists = isExistsRecordID(id);
			if (recordExists) {
				result = m_RMS_savedDB.getLong("" + id, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Counts every key of any type, including slots cleared to "".
	 */
	public final int getRecordCount() {
		int recordCount = 0;
		if (null == m_RMS_savedDB) {
			return recordCount;
		}

		Map<String, ?> map = m_RMS_savedDB.getAll();
		recordCount = map.size();
		return recordCount;
	}

	/**
	 * Unlike DataRms's calls, this overload returns null for an absent id.
	 */
	public final String getStringofRMS(int id) {
		return getStringofRMS(id, null);
	}

	public final String getStringofRMS(int id, String defaultValue) {
		String result = null;
		try {
			boolean recordExists = isExistsRecordID(id);
			result = defaultValue;
			if (recordExists) {
				result = m_RMS_savedDB.getString("" + id, defaultValue);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * False when no file is open; any exception from contains() is also treated as false.
	 */
	public final boolean isExistsRecordID(int id) {
		boolean exists = false;
		if (null != m_RMS_savedDB) {
			try {
				exists = m_RMS_savedDB.contains("" + id);
			} catch (Exception e) {

			}

		}
		return exists;
	}

	public final void openRMS(String rmsName) {
		try {
			if (null != m_RMS_context) {
				// MODE_MULTI_PROCESS makes the platform re-check the file on disk for changes by
				// other processes on each getSharedPreferences call. If the context is null or the
				// call throws, m_RMS_savedDB keeps its previous value.
				m_RMS_savedDB = m_RMS_context.getSharedPreferences(rmsName,
						Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);

			}
		} catch (Exception exception) {
		}
	}
}
