/*
 * Fills the notification-app screen on the UI thread from what its owning loader left in the
 * activity. It adds one 4-column grid per page of appItems and sets the summary with the selected
 * count, the page indicator, and either the all-selected or the selected label. Errors are printed
 * and swallowed.
 */
package com.telmerex.flocker.settings;

import android.widget.GridView;

import com.telmerex.flocker.R;
import com.telmerex.flocker.settings.adapter.PagedListAdapter;

final class NotificationAppUiRunnable implements Runnable {

    final NotificationAppLoadRunnable owner;

    NotificationAppUiRunnable(NotificationAppLoadRunnable owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        try {
            for (int i = 0; i < owner.activity.pageCount; i++) {
                GridView gridView = new GridView(owner.activity);
                // Every grid shares the whole appItems list and gets its own page index i.
                gridView.setAdapter(new PagedListAdapter(owner.activity, owner.activity.appItems, i));
                gridView.setNumColumns(4);
                gridView.setOnItemClickListener(owner.activity);
                gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
                owner.activity.pageContainer.addView(gridView);
            }
            String labelCount = owner.activity.getString(R.string.function_notification_summary);
            // Every '0' character in the summary resource is replaced by the count, so the
            // resource text must hold no other 0.
            owner.activity.summaryText.setText(labelCount.replace("0", "" + owner.activity.selectedCount));
            // Shown as currentPage/pageCount, e.g. 1/3.
            owner.activity.pageIndicatorText.setText(owner.activity.currentPage + "/" + owner.activity.pageCount);
            // Shows the all-selected text only when every listed app is selected, e.g. 5 of 5; an
            // empty list with 0 selected also counts.
            owner.activity.selectionText.setText(owner.activity
                    .getString(owner.activity.selectedCount == owner.activity.appItems.size() ?
                            R.string.function_notification_all_selected :
                            R.string.function_notification_selected));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
