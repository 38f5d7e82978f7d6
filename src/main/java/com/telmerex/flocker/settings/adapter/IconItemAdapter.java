/*
 * Shows message rows with a title, a time and an icon whose visibility depends on the item's type.
 * Rows are recycled through an IconItemHolder stored in each view's tag. getCount and getItem
 * require a non-null list.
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
import com.telmerex.flocker.settings.model.SysMessageViewItem;

import java.util.List;

public final class IconItemAdapter extends BaseAdapter {
    private List<SysMessageViewItem> items;
    private Context context;
    private LayoutInflater inflater;
    
    public IconItemAdapter(Context ctx, List<SysMessageViewItem> itemList) {
        context = ctx;
        items = itemList;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        IconItemHolder item;
        if (convertView == null) {
            item = new IconItemHolder(this);
            convertView = inflater.inflate(R.layout.icon_item_layout, null);
            item.titleView = (TextView) convertView.findViewById(R.id.it_title);
            item.subtitleView = (TextView) convertView.findViewById(R.id.it_time);
            item.iconView = (ImageView) convertView.findViewById(R.id.icon);
            convertView.setTag(item);
        } else {
            item = (IconItemHolder) convertView.getTag();
        }
        // If the position is out of range, the view is returned without binding, so a reused view
        // keeps its previous content.
        if (items != null && items.size() > 0) {
            if (position < items.size()) {
                SysMessageViewItem icon = items.get(position);
                item.titleView.setText(icon.getTitle());
                item.subtitleView.setText(icon.getTime());
                // Only type 10000 hides the icon. Both branches set visibility, so reused rows are
                // always reset.
                if (icon.getType() != 10000) {
                    item.iconView.setVisibility(View.VISIBLE);
                } else {
                    item.iconView.setVisibility(View.GONE);
                }
            }
        }
        return convertView;
    }
}
