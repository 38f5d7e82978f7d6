/*
 * On the first run, creates the app list adapter and the item click listener, then refreshes the
 * list. Later runs only call notifyDataSetChanged on the existing adapter.
 */
package com.telmerex.flocker.settings;

import com.telmerex.flocker.settings.adapter.AppListAdapter;

final class PopAppAdapterRunnable implements Runnable {
    final PopAppScreenActivity activity;

    PopAppAdapterRunnable(PopAppScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.adapter == null) {
            activity.adapter = new AppListAdapter(
                    activity, activity.apps);
            activity.listView.setAdapter(activity.adapter);
            activity.listView
                    .setOnItemClickListener(new PopAppItemClickListener(this));
        }
        activity.adapter.notifyDataSetChanged();
    }
}
