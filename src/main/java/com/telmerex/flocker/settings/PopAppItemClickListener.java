/*
 * Opens DetailPopAppScreenActivity with the appId of the tapped app in the list.
 */
package com.telmerex.flocker.settings;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;


final class PopAppItemClickListener implements AdapterView.OnItemClickListener {
    final PopAppAdapterRunnable outer;

    PopAppItemClickListener(PopAppAdapterRunnable outer) {
        this.outer = outer;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
        // List positions include header rows, so the header count is subtracted. With one header,
        // position 3 maps to apps index 2, and a tap on the header gives -1, which the check below
        // ignores.
        int appIndex = position
                - outer.activity.listView.getHeaderViewsCount();
        if (outer.activity.apps != null
                && appIndex < outer.activity.apps
                .size() && appIndex >= 0) {
            Intent i = new Intent(outer.activity,
                    DetailPopAppScreenActivity.class);
            i.putExtra("appId",
                    outer.activity.apps
                            .get(appIndex)
                            .getAppId());
            outer.activity.startActivity(i);
        }
    }
}
