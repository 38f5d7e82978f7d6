/*
 * Fills ChooseCitySettingActivity.cityList, starting with an entry for the GPS-located city and
 * then adding one entry per name in cityNames, each looked up in the city database for its sort
 * key and ids. It then sends message 1 to the activity's handler so CityUpdateHandler can show the
 * list. Because it writes straight into the activity's list, the handler should not read the list
 * until that message arrives. An exception before the send prints its trace and skips the message.
 */
package com.telmerex.flocker.settings;

import android.text.TextUtils;

import com.telmerex.flocker.R;
import com.telmerex.flocker.common.CachedPreferences;
import com.telmerex.flocker.common.data.CityDatabase;
import com.telmerex.flocker.common.data.CityInfo;
import com.telmerex.flocker.settings.model.CityItem;

final class CityLoadRunnable implements Runnable
{

    final ChooseCitySettingActivity activity;

    CityLoadRunnable(ChooseCitySettingActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        try
        {
            new CityDatabase();
            CityItem gpsItem = new CityItem();
            // An empty saved GPS name falls back to the localized unknown-city string, and that
            // string is also what gets looked up in the city table.
            String savedName = CachedPreferences.getSystemPreferences(activity).getString("prefs_city_gpsname", "");
            String cityName;
            CityInfo cityInfo;
            if (TextUtils.isEmpty(savedName))
            {
                cityName = activity.getString(R.string.city_gps_unknown);
            } else
            {
                cityName = savedName;
            }
            // The GPS entry is added first and carries the first section header, so
            // CityUpdateHandler finds it at index 0 when renaming it.
            gpsItem.setSection(activity.getString(R.string.city_gps_section));
            gpsItem.setName(cityName);
            cityInfo = CityDatabase.findCity(activity, cityName);
            // A GPS name not in the city table (none located yet) keeps id 0.
            if (cityInfo != null)
            {
                gpsItem.setId(cityInfo.getId());
                gpsItem.setParentId(cityInfo.getParentId());
            }
            activity.cityList.add(gpsItem);
            for (int i = 0; i < activity.cityNames.length; i++)
            {
                CityItem item = new CityItem();
                item.setName(activity.cityNames[i]);
                CityInfo info = CityDatabase.findCity(activity, item.getName());
                item.setSortKey(info.getSortKey());
                item.setId(info.getId());
                item.setParentId(info.getParentId());
                // Only the first configured city carries the list section header; later items are
                // added without one.
                if (i == 0)
                {
                    item.setSection(activity.getString(R.string.city_list_section));
                    activity.cityList.add(item);
                } else
                {
                    activity.cityList.add(item);
                }
            }
            if (activity.handler != null)
            {
                activity.handler.sendEmptyMessage(1);
            }
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }
}
