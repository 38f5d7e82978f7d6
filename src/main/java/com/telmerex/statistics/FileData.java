/*
 * Holds string key/value pairs parsed from a UTF-8 file or an Android asset, one key=value per
 * line, and writes them back in the same form. The constructors load at once and set isready.
 * updateData reloads from fileName, put changes only the in-memory map, and saveToFile or
 * saveAsFile persists it. Most access locks on the map object, while saving and reloading also
 * lock the instance.
 */
package com.telmerex.statistics;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Map;

public class FileData {
	private static final String LINE_SPLIT = "=";
	/**
	 * Used only for writing; readLine accepts \n, \r or \r\n on reload.
	 */
	private static final String LINE_SEPARATOR = System.getProperty("line.separator");;
	/**
	 * Parsed entries; also the lock object for most reads and writes.
	 */
	private HashMap<String, String> mDataMap = new HashMap<String, String>();
	/**
	 * True after a successful load or save; a failed load or onDestroy sets it to false.
	 */
	public boolean isready;
	public String fileName;

	public FileData(String filepath) {
		try {
			isready = false;
			fileName = filepath;
			// A missing file returns false without an exception, and the finally block then
			// empties the map.
			isready = openFile(fileName);
		} catch (IOException e) {
			e.printStackTrace();
			if (Log.sLOG) {
				Log.w(e);
			}
		} finally {
			if (!isready) {
				mDataMap.clear();
			}
		}
	}

	public FileData(String filepath, Context context) {
		try {
			isready = false;
			fileName = filepath;
			openAssetsFile(fileName, context);
			// Set to true after any read that does not throw, even when no line matched.
			isready = true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (!isready) {
				mDataMap.clear();
			}
		}
	}

	/**
	 * 初始化文件内容
	 * 
	 * @param filepath
	 */
	private void openAssetsFile(String filepath, Context context)
			throws IOException {
		synchronized (mDataMap) {
			mDataMap = new HashMap<String, String>();
			InputStream in = context.getAssets().open(filepath);
			InputStreamReader isr = new InputStreamReader(in);
			BufferedReader br = new BufferedReader(isr);
			// Uses the same line rules as openFile below.
			while (true) {
				String line = br.readLine();
				if (!TextUtils.isEmpty(line)) {
					String splitStr[] = line.split(LINE_SPLIT);
					if (splitStr != null && splitStr.length == 2) {
						mDataMap.put(splitStr[0], splitStr[1]);
					}
				} else {
					break;
				}
			}
			br.close();
			isr.close();
			in.close();
		}
	}

	/**
	 * 初始化文件内容
	 * 
	 * @param filepath
	 * @throws IOException
	 */
	private boolean openFile(String filepath) throws IOException {
		synchronized (mDataMap) {
			mDataMap.clear();
			File file = new File(filepath);
			if (file.exists()) {
				FileInputStream fis = new FileInputStream(file);
				DataInputStream dis = new DataInputStream(fis);
				BufferedReader br = new BufferedReader(new InputStreamReader(
						dis, "utf-8"));
				// Reading stops at the first empty line or end of stream, so lines after a blank
				// line are lost. Lines that do not split into exactly two parts are skipped, for
				// example "a=b=c" or "a=", because split drops the trailing empty part.
				while (true) {
					String line = br.readLine();
					if (!TextUtils.isEmpty(line)) {
						String splitStr[] = line.split(LINE_SPLIT);
						if (splitStr != null && splitStr.length == 2) {
							mDataMap.put(splitStr[0], splitStr[1]);
						}
					} else {
						break;
					}
				}
				br.close();
				dis.close();
				fis.close();
				return true;
			}
		}
		return false;
	}

	public int dataMapSize() {
		return mDataMap.size();
	}

	/**
	 * An absent key gives "" here.
	 */
	public synchronized String get(String key) {
		return get(key, "");
	}

	/**
	 * An absent key returns defaultVal, even if it is null, and a stored "null" returns "". For
	 * example, a line name=null read from disk comes back as "".
	 */
	public String get(String key, String defaultVal) {
		synchronized (mDataMap) {
			String val;
			if (mDataMap == null) {
				val = defaultVal == null ? "" : defaultVal;
			} else {
				val = mDataMap.get(key);
				if (val == null) {
					val = defaultVal;
				} else if (val.equals("null")) {
					val = "";
				}
			}
			return val;
		}
	}

	public boolean isDataMapNull() {
		return mDataMap == null;
	}

	/**
	 * Clearing happens only when the map has entries, so an already empty map leaves isready
	 * unchanged.
	 */
	public void onDestroy() {
		if (mDataMap != null && mDataMap.size() != 0) {
			synchronized (mDataMap) {
				mDataMap.clear();
				isready = false;
			}
		}
	}

	/**
	 * Both null and "null" are stored as "".
	 */
	public void put(String key, String value) {
		synchronized (mDataMap) {
			if ("null".equals(value)) {
				mDataMap.put(key, "");
			} else if (value == null) {
				mDataMap.put(key, "");
			} else {
				mDataMap.put(key, value);
			}
		}
	}

	/**
	 * Unlike openFile, a missing file throws here after the map has been cleared, and updateData
	 * catches that and reports false.
	 */
	protected synchronized void readFile(String path) throws IOException {
		synchronized (mDataMap) {
			mDataMap.clear();
			File file = new File(path);
			FileInputStream fis = new FileInputStream(file);
			DataInputStream dis = new DataInputStream(fis);
			BufferedReader br = new BufferedReader(new InputStreamReader(dis,
					"utf-8"));
			while (true) {
				String line = br.readLine();
				if (!TextUtils.isEmpty(line)) {
					String splitStr[] = line.split(LINE_SPLIT);
					if (splitStr != null && splitStr.length == 2) {
						mDataMap.put(splitStr[0], splitStr[1]);
					}
				} else {
					break;
				}
			}
			br.close();
			dis.close();
			fis.close();
		}
	}

	public synchronized void saveAsFile(String filepath) {
		try {
			do {
				File file = new File(filepath);
				File parentFile = file.getParentFile();
				if (parentFile != null) {
					try {
						// The loop allows up to six mkdirs calls with five 200 ms waits: i counts
						// from 4 down to 0, and the call made when i is -1 is the last one.
						if (!parentFile.exists()) {
							// retry mkdirs a few times, waiting about 200 ms between attempts
							for (byte i = 4; !parentFile.mkdirs() && i >= 0; i--) {
								try {
									long start = System.currentTimeMillis();
									while (System.currentTimeMillis() - start < 200) {
										Thread.yield();
									}
								} catch (Exception ex) {
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				StringBuffer buf = new StringBuffer();
				// The leading line holds a single space. On reload it is not empty, so parsing
				// goes on past it, and it is skipped because it has no "=".
				buf.append(" " + LINE_SEPARATOR);
				synchronized (mDataMap) {
					for (Map.Entry<String, String> entry : mDataMap.entrySet()) {
						buf.append(entry.getKey());
						buf.append(LINE_SPLIT).append(entry.getValue())
								.append(LINE_SEPARATOR);
					}
				}
				FileOutputStream out = new FileOutputStream(file);
				OutputStreamWriter writer = new OutputStreamWriter(out, "utf-8");
				writer.write(buf.toString());
				writer.close();
				out.close();
				// A successful save marks the data ready even if the first load failed.
				if (!isready) {
					isready = true;
				}
			} while (false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized void saveToFile() {
		saveAsFile(fileName);
	}

	/**
	 * Returns false on a read error, and the map may then be empty or only partly filled.
	 */
	public synchronized boolean updateData() {
		try {
			isready = false;
			readFile(fileName);
			isready = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return isready;
	}

}
