/*
 * Shows one page of up to 16 AppItem entries as rows with an icon, a label and a selection check
 * mark. The page is copied out of the full list when the adapter is built. Rows are recycled
 * through a PagedItemViewHolder stored in the view tag.
 */
package com.telmerex.flocker.settings.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmerex.flocker.R;
import com.telmerex.flocker.settings.model.AppItem;

import java.util.ArrayList;
import java.util.List;

public final class PagedListAdapter extends BaseAdapter {

	private List<AppItem> items;

	private Context context;

	public PagedListAdapter(Context context, List<AppItem> items, int pageIndex) {
		this.context = context;
		// A new list holds the page, so later additions to or removals from the source list are
		// not seen here; the AppItem objects themselves are shared, so selection changes made on
		// them are.
		this.items = new ArrayList<AppItem>();
		int pagesize = 16;
		// Page n covers indexes 16n to 16n+15, clipped to the list size: with 40 items, page 2
		// gets indexes 32 to 39 and page 3 is empty.
		for (int j = pagesize * pageIndex, to = j + pagesize; j < items.size()
				&& j < to; j++) {
			this.items.add(items.get(j));
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		if (convertView == null) {
			v = LayoutInflater.from(context).inflate(R.layout.list_item_info,
					null);
			PagedItemViewHolder holder = new PagedItemViewHolder(this);
			holder.icon = (ImageView) v.findViewById(R.id.icon);
			holder.label = (TextView) v.findViewById(R.id.name);
			holder.check = (ImageView) v.findViewById(R.id.check);
			v.setTag(holder);
		} else {
			v = convertView;
		}
		AppItem info = items.get(position);
		PagedItemViewHolder holder = (PagedItemViewHolder) v.getTag();
		// Falls back to the default icon so a recycled row never keeps another app's image.
		if (info.getIcon() == null) {
			holder.icon.setImageResource(R.drawable.default_app_icon);
		} else {
			holder.icon.setImageDrawable(info.getIcon());
		}
		holder.label.setText(info.getLabel());
		// The check image is reset on every bind from the item's selected flag.
		holder.check
				.setImageResource(info.isSelected() ? R.drawable.launch_icon_select_on
						: R.drawable.launch_icon_select_off);
		return v;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
}
