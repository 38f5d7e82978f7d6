/*
 * Reads DIY media entries from the provider at DiyMediaSetContract.contentUri into JsonDiyMedia
 * objects, and checks whether a path is already stored. getAllMedia marks an entry as selected
 * when its path equals the label held by DiyRms.
 */
package com.telmerex.flocker.common.data;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.brilezo.lock.object.json.JsonDiyMedia;
import com.brilezo.lock.prefs.DiyRms;
import com.telmerex.flocker.common.provider.DiyMediaSetContract;

import java.util.ArrayList;
import java.util.List;

public final class MediaDao {
    /**
     * Entries come in createtime ascending order. Errors are printed, and the list read up to that
     * point is returned.
     */
    public static List<JsonDiyMedia> getAllMedia(Context ctx) {
    	Cursor cursor = null;
    	List<JsonDiyMedia> res = new ArrayList<JsonDiyMedia>();
		try {
			cursor = ctx.getContentResolver().query(DiyMediaSetContract.contentUri, null, null, null, "createtime ASC");
			if(cursor != null && !cursor.isAfterLast()) {
				String currentPath = new DiyRms().getLabel();
				while (cursor.moveToNext()) {
					JsonDiyMedia media = new JsonDiyMedia();
					media.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
					media.setFileName(cursor.getString(cursor.getColumnIndex("filename")));
					media.setPath(cursor.getString(cursor.getColumnIndex("path")));
					// When the stored label is empty, isselected is not set and keeps the object's
					// default value.
					if(!TextUtils.isEmpty(currentPath))
						media.setIsselected(currentPath.equals(media.getPath()));
					media.setCreatetime(cursor.getLong(cursor.getColumnIndex("createtime")));
					res.add(media);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if(cursor != null)
				cursor.close();
		}
		return res;
	}
	
   /**
    * Returns true when at least one row has exactly this path, and false on error or when nothing
    * matches.
    */
   public static boolean containsMediaPath(Context ctx,String path) {
		boolean flag = false;
		Cursor cursor = null;
		try {
			cursor = ctx.getContentResolver().query(DiyMediaSetContract.contentUri, null, "path =? ", new String[]{path},	null);
			if(cursor != null && !cursor.isAfterLast() && cursor.getCount() > 0) {
				flag = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if(cursor != null)
				cursor.close();
		}
		return flag;
	}
}
