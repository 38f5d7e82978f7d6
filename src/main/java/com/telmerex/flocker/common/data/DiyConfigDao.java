/*
 * Stores DIY resource configs as Gson JSON in the content column of the provider at
 * DiyResConfigContract.contentUri. State, icon state, times and type are also copied into their
 * own columns. Every method is static synchronized on the class, so calls from different threads
 * run one at a time. insertConfig and updateConfig pass the config to DiyConfigWriter.saveConfig
 * after the provider write, whether or not that write threw.
 */
package com.telmerex.flocker.common.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.google.gson.Gson;
import com.brilezo.lock.diyscence1.DiyConfigWriter;
import com.brilezo.lock.object.json.JsonDiyConfig;
import com.telmerex.flocker.common.provider.DiyResConfigContract;

public final class DiyConfigDao {

    public static synchronized void deleteAllConfigs(Context ctx) {
        ctx.getContentResolver().delete(DiyResConfigContract.contentUri, null, null);
    }

    /**
     * Returns null when no row matches resid, when the content column is absent, or when parsing
     * the JSON fails.
     */
    public static synchronized JsonDiyConfig getConfig(Context ctx, String resid) {
        Cursor cursor = null;
        JsonDiyConfig config = null;
        try {
            cursor = ctx.getContentResolver().query(DiyResConfigContract.contentUri, new String[]{"content"}, "resid =? ", new String[]{resid}, null);
            if (cursor != null && !cursor.isAfterLast() && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex("content");
                if (index >= 0) {
                    config = new Gson().fromJson(cursor.getString(index), JsonDiyConfig.class);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return config;
    }
    
	/**
	 * resid and restype are written only here, so updateConfig leaves them unchanged. The method
	 * returns true on every path that reaches its end.
	 */
	public static synchronized boolean insertConfig(Context context, JsonDiyConfig config) {
		try {
			ContentValues values = new ContentValues();
			values.put("content", (new Gson()).toJson(config));
			values.put("resstate", config.getState());
			values.put("resiconstate", config.getIconstate());
			values.put("updatetime", config.getUpdatetime());
			values.put("createtime", config.getCreatetime());
			values.put("resid", config.getResid());
			values.put("restype", config.getResType());
			context.getContentResolver().insert(DiyResConfigContract.contentUri,	 values);
		} catch (Exception e) {
			e.printStackTrace();
		}
		DiyConfigWriter.saveConfig(config.getResid(), config);
		return true;	
	}
	/**
	 * Returns true only when exactly one row with the config's resid was updated.
	 */
	public static synchronized boolean updateConfig(Context context, JsonDiyConfig config) {
		boolean flag = false;
		String resId = config.getResid();
		try {
			ContentValues values = new ContentValues();
			values.put("content", (new Gson()).toJson(config));
			values.put("resstate", config.getState());
			values.put("resiconstate", config.getIconstate());
			values.put("updatetime", config.getUpdatetime());
			values.put("createtime", config.getCreatetime());
			int result = context.getContentResolver().update(
					DiyResConfigContract.contentUri, values,
					"resid =? ", new String[] { resId });
			if (1 == result) {
				flag = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		DiyConfigWriter.saveConfig(resId, config);
		return flag;
	}
}
