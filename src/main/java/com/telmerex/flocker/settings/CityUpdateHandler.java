/*
 * On message 1 it shows the filled cityList, creating a DetailItemAdapter on first use and
 * otherwise refreshing the existing one, then dismisses and clears the progress dialog. On message
 * 2 it re-reads the saved GPS city name into the first list item and refreshes the list.
 */
package com.telmerex.flocker.settings;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.telmerex.flocker.R;
import com.telmerex.flocker.common.CachedPreferences;
import com.telmerex.flocker.settings.adapter.DetailItemAdapter;
import com.telmerex.flocker.settings.model.CityItem;

/**
 * Handling updates of city selection.
 */
final class CityUpdateHandler extends Handler {
	final ChooseCitySettingActivity activity;

	CityUpdateHandler(ChooseCitySettingActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message message) {
		super.handleMessage(message);
		if (1 == message.what) {
			if (activity.cityAdapter != null) {
				activity.cityAdapter.notifyDataSetChanged();
			} else {
				activity.cityAdapter = new DetailItemAdapter(activity.getApplicationContext(),
						activity.cityList);
				activity.cityListView.setAdapter(activity.cityAdapter);
			}
			if (activity.progressDialog != null) {
				activity.progressDialog.dismiss();
				ChooseCitySettingActivity.clearProgressDialog(activity);
			}
		} else if (2 == message.what) {
			// This uses the same fallback as CityLoadRunnable, so an empty name shows the
			// unknown-city string on item 0, the GPS entry.
			String s = CachedPreferences.getSystemPreferences(activity).getString(
					"prefs_city_gpsname", "");
			if (TextUtils.isEmpty(s)) {
				s = activity.getString(R.string.city_gps_unknown);
			}
			((CityItem) activity.cityList.get(0)).setName(s);
			activity.cityAdapter.notifyDataSetChanged();
		}
	}
}
