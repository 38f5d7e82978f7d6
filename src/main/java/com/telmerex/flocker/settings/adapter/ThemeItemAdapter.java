/*
 * Shows theme items as square cells in three columns, each with a name, a preview, a check mark
 * and a background that changes when the theme is selected. The cell size is computed once from
 * the screen width, and it is applied only when a cell is first inflated. Rows are recycled
 * through a ThemeItemHolder stored in each view's tag.
 */
package com.telmerex.flocker.settings.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmerex.flocker.R;
import com.telmerex.flocker.common.AppUtils;
import com.telmerex.flocker.settings.model.ThemeItem;

import java.util.List;

public final class ThemeItemAdapter extends BaseAdapter {
    private Activity activity;
    private List<ThemeItem> items;
    private int itemWidth;
    private int itemHeight;
    
    public ThemeItemAdapter(Activity context, List<ThemeItem> list) {
        activity = context;
        items = list;
        Resources resources = activity.getResources(); 
        float imgSpacing = resources.getDimension(R.dimen.sg_layout_item_padding);
        // Four gaps surround three columns. Example: width 1080 and spacing 12 give (1080 - 48) /
        // 3 = 344 pixels.
        int imgWidth = (int) ((AppUtils.getScreenWidth(activity) - imgSpacing * 4) / 3);
        itemWidth = imgWidth;
        itemHeight = imgWidth; // JUST SQUARE
    }
    
    public final int getCount() {
        return items == null ? 0 : items.size();
    }
    
    public final Object getItem(int position) {
        return items.get(position);
    }
    
    public final long getItemId(int position) {
        return position;
    }
    
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (items != null) {
            // With an empty list, the view is returned unbound, as it arrived.
            if (items.size() <= 0) {
                return convertView;
            }
            ThemeItem ti = items.get(position);
            ThemeItemHolder item = null;
            if(convertView == null) {
                convertView = activity.getLayoutInflater().inflate(R.layout.theme_item_layout, null);
                item = new ThemeItemHolder(this);
                item.container = (RelativeLayout) convertView.findViewById(R.id.item_container);
                item.nameView = (TextView) convertView.findViewById(R.id.ti_theme_name);
                item.previewView = (ImageView) convertView.findViewById(R.id.ti_theme_preview);
                item.checkView = (ImageView) convertView.findViewById(R.id.ti_check_flag);
                // The size is set only on first inflation, and reused views keep it.
                convertView.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemHeight));
                convertView.setTag(item);
            } else {
                item = (ThemeItemHolder) convertView.getTag();
            }
            // The preview is replaced when the item has one, and cleared when it has none.
            if (ti.getPreview() != null) {
                item.previewView.setImageDrawable(ti.getPreview());
            } else {
                item.previewView.setImageDrawable(null);
            }
            // INVISIBLE keeps the check mark's space, so the layout stays the same whether or not
            // a theme is selected.
            item.checkView.setVisibility(ti.isChecked() ? View.VISIBLE : View.INVISIBLE);
            // The background is chosen on every bind, so a reused cell never keeps an earlier
            // item's highlight.
            item.container.setBackgroundResource(ti.isChecked() ? R.drawable.theme_item_bg_highlight : R.drawable.theme_item_bg_normal);
            item.nameView.setText(ti.getName());
        }
        
        return convertView;
    }
}
