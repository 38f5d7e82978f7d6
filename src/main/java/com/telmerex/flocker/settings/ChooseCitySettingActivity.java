package com.telmerex.flocker.settings;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telmerex.flocker.R;
import com.telmerex.flocker.settings.adapter.DetailItemAdapter;
import com.telmerex.flocker.settings.model.CityItem;
import com.telmerex.flocker.settings.model.DetailItem;

import java.util.ArrayList;

/**
 * Lets the user choose the weather city: the located (GPS) city first, then the cities of the
 * list. A chosen city is saved through the lock service's city binder; choosing the GPS row
 * before a location is known asks for one.
 */
public class ChooseCitySettingActivity extends BaseSettingActivity implements AdapterView.OnItemClickListener {
    String[] cityNames;
    ArrayList<DetailItem> cityList = new ArrayList<DetailItem>();
    Handler handler;
    DetailItemAdapter cityAdapter;
    ListView cityListView;
    Dialog progressDialog;

    @Override
    protected void setupContentView() {
        setContentView(R.layout.choose_city_setting);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cityNames = getResources().getStringArray(R.array.choose_city_names);
        cityListView = (ListView) findViewById(R.id.city_list);
        cityListView.setOnItemClickListener(this);
        handler = new CityUpdateHandler(this);
        progressDialog = ProgressDialog.show(this, null, null, true);
        new Thread(new CityLoadRunnable(this)).start();
    }

    /** The service's city changed: once the list is shown, message 2 renames the GPS row. */
    @Override
    protected void handlePrefsMessage(String message) {
        if (cityAdapter != null) {
            handler.sendEmptyMessage(2);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CityItem item = (CityItem) cityList.get(position);
        if (prefsService == null) {
            return;
        }
        try {
            if (item.getId() == 0) {
                prefsService.getLocationCode(true);
            } else {
                prefsService.saveCityName(item.getName());
                finish();
            }
        } catch (RemoteException e) {
            Log.e("FLocker.App", "Failed to save the city", e);
        }
    }

    static void clearProgressDialog(ChooseCitySettingActivity activity) {
        activity.progressDialog = null;
    }
}
