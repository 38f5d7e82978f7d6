/*
 * Lets the user pick an audio file to use as DIY music. onCreate opens a chooser for audio
 * content, and the result is resolved to a file path and a title. The file is added to a
 * DiskCache, and on success the name and path are broadcast. Otherwise a failure message is shown.
 * Every result finishes the activity.
 */
package com.telmerex.flocker.settings;

import android.content.Intent;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;

import com.brilezo.lock.device.ErrorReporter;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.DiskCache;
import com.telmerex.flocker.settings.function.DialogUtils;

public class DiyLocalMusicActivity extends BaseActivity implements View.OnClickListener{

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
	        boolean result = false;
	        // Request code 4 matches the one passed to startActivityForResult in onCreate; a
	        // cancelled pick leaves result false and shows the failure message.
	        if (resultCode == RESULT_OK && requestCode == 4) {
	            Uri pickedUri = data.getData();
	            if (pickedUri != null) {
	            	String pickedLog = "pickedUri"+pickedUri.toString();
	            	ErrorReporter.trace();
	                String notificationStr;
	                // A content URI is resolved through its DATA column, and the last row read
	                // wins. Any other URI uses its path directly.
	                if(pickedUri.toString().startsWith("content:")){
	                	Cursor cursor = getContentResolver().query(pickedUri, null, null, null, null);     
	                	notificationStr = null;
		                while (cursor.moveToNext()) {     
		                    notificationStr = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
		                }
		                cursor.close();
	                }else{
	                	notificationStr = pickedUri.getPath();
	                }
	                
	                String notificationLog = "notificationStr"+notificationStr;
	                ErrorReporter.trace();
                	Ringtone rt = RingtoneManager.getRingtone(this, pickedUri);
                	// The title comes from the Ringtone for the picked URI, not from the resolved
                	// file path.
                	String shortName = rt.getTitle(this);
                	DiskCache mDiskCache = new DiskCache();
            		// The save broadcast is sent only when DiskCache.addFile returns true.
            		if (mDiskCache.addFile(notificationStr)) {
            			Intent mus = new Intent("com.brilezo.lock.diy.music.save");
            			Bundle bundle = new Bundle();
            			bundle.putString("name", shortName);
            			bundle.putString("path", notificationStr);
            			mus.putExtras(bundle);
            			sendBroadcast(mus);
            			result = true;
            		}
                	mDiskCache.close();
	            }
	        }
	        
	        if (!result) {
	        	DialogUtils.showMessage(this, R.string.select_fail);
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
	        // The finally block finishes the activity even when an exception was printed, for
	        // example when RESULT_OK arrives without data.
	        finish();
		}
        
	}
	@Override
	public void onClick(View v) {
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The last saved pref_sdcard_ringtone URI, or null if none is stored, is passed as the
		// existing URI extra.
		String pickedUriString = PreferenceManager.getDefaultSharedPreferences(this).getString("pref_sdcard_ringtone", null);
		Uri pickedUri = pickedUriString != null ? Uri.parse(pickedUriString) : null;
		Intent pickSoundIntent = new Intent(Intent.ACTION_GET_CONTENT);
	    pickSoundIntent.setType("audio/*");
	    pickSoundIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, pickedUri);
		
	    startActivityForResult(Intent.createChooser(pickSoundIntent, null), 4);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
