/*
 * Shows a list of ActivityItem entries as inflated rows whose icon and label are filled from each
 * item. A new row stores an ActivityItemHolder in its tag, and a recycled row reads that holder
 * back instead of looking up its child views again.
 */
package com.telmerex.flocker.settings.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmerex.flocker.R;
import com.telmerex.flocker.settings.model.ActivityItem;

import java.util.List;

public final class ActivityListAdapter extends BaseAdapter {
	private Activity activity;
	private List<ActivityItem> items;

	public ActivityListAdapter(Activity activity, List<ActivityItem> items) {
		super();
		this.activity = activity;
		this.items = items;
	}

	public int getCount() {
		return items == null ? 0 : items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order rather than the items.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ActivityItemHolder holder;
		// When the list is null or empty, the given convertView comes back untouched.
		if (items != null && items.size() > 0) {
			ActivityItem item = items.get(position);
			if (convertView == null) {
				view = activity.getLayoutInflater().inflate(R.layout.list_item_activity, null);
				holder = new ActivityItemHolder(this);
				holder.icon = (ImageView) view.findViewById(R.id.activity_icon);
				holder.label = (TextView) view.findViewById(R.id.activity_name);
				view.setTag(holder);
			} else {
				holder = (ActivityItemHolder) view.getTag();
			}
			
			// A null icon leaves whatever image a recycled row last showed.
			if (item.getIcon() != null) {
				holder.icon.setImageDrawable(item.getIcon());
			}
			holder.label.setText(item.getLabel());
		}
		return view;
	}

}
