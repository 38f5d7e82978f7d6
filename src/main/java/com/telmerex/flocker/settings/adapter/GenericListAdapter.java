/*
 * Lists arbitrary items in a two-line layout, choosing the text from the item's type. CharSequence
 * items are shown as they are, and IconTextItem items show their text and optional icon. Any other
 * item shows its toString value. It also tracks a selected position, updated by
 * setSelectedPosition or a click, and each change triggers a refresh.
 */
package com.telmerex.flocker.settings.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmerex.flocker.R;
import com.telmerex.flocker.settings.widget.IconTextItem;

import java.util.ArrayList;
import java.util.List;

public final class GenericListAdapter<T> extends BaseAdapter implements AdapterView.OnItemClickListener {
    /**
     * The empty default stays in place when the caller passes null, so getCount returns 0 instead
     * of failing.
     */
    private List<T> items = new ArrayList<T>();
    /**
     * The index of the selected row, starting at the first row.
     */
    private int selectedPosition = 0;
    private LayoutInflater inflater;
    
    public GenericListAdapter(Context ctx, List<T> itemList) {
        inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (itemList != null) {
            items = itemList;
        }
    }
    
    public final void setSelectedPosition(int pos) {
        selectedPosition = pos;
        // Always refreshes, even when the position is unchanged.
        notifyDataSetChanged();
    }

    public final int getCount() {
        return items.size();
    }

    public final T getItem(int position) {
        return items.get(position);
    }

    public final long getItemId(int position) {
        return position;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        GenericItemHolder item;
        if (convertView == null) {
        	convertView = inflater.inflate(R.layout.twoline_list_item_layout, null);
            item = new GenericItemHolder();
            item.titleView = (TextView) convertView.findViewById(R.id.eli_title);
            item.iconView = (ImageView) convertView.findViewById(R.id.eli_icon);
            convertView.setTag(item);
        } else {
            item = (GenericItemHolder) convertView.getTag();
        }
        
        T curItem = getItem(position);
        // The icon is hidden on every bind, so a reused row never keeps the icon of an earlier
        // item.
        item.iconView.setVisibility(View.GONE);
        if (curItem instanceof CharSequence) {
            item.titleView.setText((CharSequence)curItem);
        } else if (curItem instanceof IconTextItem) {
            IconTextItem msi = (IconTextItem)curItem;
            item.titleView.setText(msi.text);
            // The icon is only set and shown when the item has one; a reused row starts hidden.
            if (msi.icon != null) {
                item.iconView.setImageDrawable(msi.icon);
                item.iconView.setVisibility(View.VISIBLE);
            }
        } else {
            item.titleView.setText(curItem.toString());
        }
        
        return convertView;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicking the row that is already selected skips the refresh.
        if (position != selectedPosition) {
            selectedPosition = position;
            notifyDataSetChanged();
        }
    }
}
