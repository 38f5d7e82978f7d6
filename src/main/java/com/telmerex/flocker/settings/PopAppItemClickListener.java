package com.telmerex.flocker.settings;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.telmerex.flocker.common.data.AppItem;

final class PopAppItemClickListener implements AdapterView.OnItemClickListener {
    final PopAppAdapterRunnable outer;

    PopAppItemClickListener(PopAppAdapterRunnable outer) {
        this.outer = outer;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1,
                            int arg2, long arg3) {
        // The position is shifted by the header count to index apps: with one header, position 3
        // maps to apps[2].
        int headerViewsCount = arg2
                - outer.activity.listView.getHeaderViewsCount();
        // Header clicks give a negative index and positions past the list are out of range; both
        // are ignored.
        if (outer.activity.apps != null
                && headerViewsCount < outer.activity.apps
                .size() && headerViewsCount >= 0) {
            Intent i = new Intent(outer.activity,
                    DetailPopAppScreenActivity.class);
            i.putExtra("appId",
                    ((AppItem) outer.activity.apps
                            .get(headerViewsCount))
                            .getAppId());
            outer.activity.startActivity(i);
        }
    }
}
