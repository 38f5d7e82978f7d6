/*
 * Renders a list of DetailItem rows and caches each row's four text views in a holder. A row shows
 * its subtitle and detail when a detail is present. Otherwise it shows a single value view that
 * carries the subtitle text. The title is hidden when it is empty. A null or empty list counts as
 * zero rows.
 */
package com.telmerex.flocker.settings.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telmerex.flocker.R;
import com.telmerex.flocker.settings.model.DetailItem;

import java.util.ArrayList;

public final class DetailItemAdapter extends BaseAdapter {
	private ArrayList<DetailItem> items;
	private Context context;

	public DetailItemAdapter(Context ctx, ArrayList<DetailItem> itemList) {
		context = ctx;
		items = itemList;
	}

	public final int getCount() {
		// A null list and an empty list both report zero rows.
		return items != null && items.size() > 0 ? items.size() : 0;
	}

	public final Object getItem(int position) {
		// Returns null only when the list is null or empty; otherwise the position must be in
		// range.
		return (items != null && items.size() > 0 ? items
				.get(position) : null);
	}

	public final long getItemId(int position) {
		return position;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
        DetailItemHolder item;
        
        // Views are found once per inflated row and then reached through the tag when a row is
        // reused.
        if (convertView == null) {
            item = new DetailItemHolder(this);
            convertView = LayoutInflater.from(context).inflate(R.layout.detail_item_layout, null);
            item.titleView = (TextView) convertView.findViewById(R.id.dt_title);
            item.subtitleView = (TextView) convertView.findViewById(R.id.dt_subtitle);
            item.detailView = (TextView) convertView.findViewById(R.id.dt_detail);
            item.valueView = (TextView) convertView.findViewById(R.id.dt_value);
            convertView.setTag(item);
        } else {
            item = (DetailItemHolder) convertView.getTag();
        }
        
        if (items != null && items.size() > 0) {
            DetailItem di = items.get(position);
            if (di != null) {
                String sub = di.getSubtitle();
                String detail = di.getDetail();
                // A non-empty detail selects the three-line form. An empty or null detail selects
                // the value form, which puts the subtitle into valueView instead.
                if (!TextUtils.isEmpty(detail)) {
                    // Subtitle text is set only when it is non-empty, so in that case a reused row
                    // keeps the text it had before.
                    if (!TextUtils.isEmpty(sub)) {
                        item.subtitleView.setText(sub);
                    }
                    item.detailView.setText(detail);
                    item.valueView.setVisibility(View.GONE);
                    // Visibility is set in both branches, so a reused row always matches the
                    // current item's form.
                    item.detailView.setVisibility(View.VISIBLE);
                    item.subtitleView.setVisibility(View.VISIBLE);
                } else {
                    item.valueView.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(sub)) {
                        item.valueView.setText(sub);
                    }
                    item.subtitleView.setVisibility(View.GONE);
                    item.detailView.setVisibility(View.GONE);
                }
                String title = di.getTitle();
                if (!TextUtils.isEmpty(title)) {
                    item.titleView.setText(title);
                    item.titleView.setVisibility(View.VISIBLE);
                } else {
                    item.titleView.setVisibility(View.GONE);
                }
            }
        }
        
        return convertView;
	}
}
