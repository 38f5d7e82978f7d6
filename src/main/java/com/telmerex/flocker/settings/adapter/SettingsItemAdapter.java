/*
 * Shows settings rows with a title and a subtitle, plus a detail and a value that appear only when
 * the detail is non-empty. Rows are recycled through a SettingsItemHolder stored in each view's
 * tag. getCount and getItem require a non-null list.
 */
package com.telmerex.flocker.settings.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telmerex.flocker.R;
import com.telmerex.flocker.settings.model.SuggestionViewItem;

import java.util.List;

public final class SettingsItemAdapter extends BaseAdapter {
	private Activity activity;
    private List<SuggestionViewItem> items;
    
	public SettingsItemAdapter(Activity context, List<SuggestionViewItem> list) {
		activity = context;
        items = list;
	}

	public final int getCount() {
		return items.size();
	}

	public final Object getItem(int position) {
		return items.get(position);
	}

	public final long getItemId(int position) {
		return position;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		if (items != null) {
			// A null list or an out-of-range position returns convertView as it is, which may be
			// null.
			if (position < items.size()) {
			    SuggestionViewItem si = items.get(position);
				SettingsItemHolder item = null;
				if (convertView == null) {
					convertView = activity.getLayoutInflater().inflate(R.layout.settings_item_layout, null);
					item = new SettingsItemHolder(this);
					item.titleView = (TextView) convertView.findViewById(R.id.si_title);
					item.subtitleView = (TextView) convertView.findViewById(R.id.si_subtitle);
		            item.detailView = (TextView) convertView.findViewById(R.id.si_detail);
		            item.valueView = (TextView) convertView.findViewById(R.id.si_value);
					convertView.setTag(item);
				} else {
					item = (SettingsItemHolder) convertView.getTag();
				}
				item.titleView.setText(si.getTitle());
				item.subtitleView.setText(si.getSubtitle());
				// An empty detail hides the value as well, whatever the value holds.
				if (TextUtils.isEmpty(si.getDetail())) {
					item.detailView.setVisibility(View.GONE);
					item.valueView.setVisibility(View.GONE);
				} else {
					item.detailView.setVisibility(View.VISIBLE);
					item.valueView.setVisibility(View.VISIBLE);
					item.detailView.setText(si.getDetail());
					item.valueView.setText(si.getValue());
				}
			}
		}
		return convertView;
	}
}
