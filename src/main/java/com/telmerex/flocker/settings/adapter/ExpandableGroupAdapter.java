/*
 * Backs an expandable list from parallel arrays. groupIcons and groupTitles are indexed by group,
 * and childImages and childTitles are indexed by group and then child. The group count comes from
 * groupIcons, and each group's child count comes from its childImages row. Group rows show an
 * icon, a title and an arrow for the expanded state. Child rows show an image parsed from a URI
 * string and an optional title. Views are recycled through holders stored in their tags.
 */
package com.telmerex.flocker.settings.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmerex.flocker.R;

/**
 * 可扩展列表适配器
 */
public final class ExpandableGroupAdapter extends BaseExpandableListAdapter {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Its length is the group count, so groupTitles must be at least this long.
	 */
	private int[] groupIcons;
	private CharSequence[] groupTitles;
	/**
	 * Each entry is parsed as a URI; the length of a group's row sets that group's child count.
	 */
	private CharSequence[][] childImages;
	/**
	 * May be null or shorter than childImages; missing titles are skipped.
	 */
	private CharSequence[][] childTitles;

	public ExpandableGroupAdapter(Context ctx, int[] icons,
			CharSequence[] titles, CharSequence[][] images, CharSequence[][] names) {
		context = ctx;
		groupIcons = icons;
		groupTitles = titles;
		childImages = images;
		childTitles = names;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Builds a new child view with no view to reuse and returns its icon's Bitmap. The
		// drawable set from the URI must be a BitmapDrawable.
		ImageView iconView = (ImageView) getChildView(groupPosition, childPosition, false, null, null).findViewById(R.id.eli_icon);
		BitmapDrawable bd = (BitmapDrawable) iconView.getDrawable();
		return bd.getBitmap();
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ExpandableItemHolder item;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.expandablelist_item_layout, null);
            item = new ExpandableItemHolder();
            item.iconView = (ImageView) convertView.findViewById(R.id.eli_icon);
            item.titleView = (TextView) convertView.findViewById(R.id.eli_title);
            convertView.setTag(item);
        } else {
            item = (ExpandableItemHolder) convertView.getTag();
        }
		// A null entry inside a group's row fails here, because toString is called on it.
		String imageUrl = childImages[groupPosition][childPosition].toString();
		Uri imgUri = Uri.parse(imageUrl);
		item.iconView.setImageURI(imgUri);
		item.iconView.setVisibility(View.VISIBLE);
		// The title is set only when both indexes are within childTitles, so a reused row
		// otherwise keeps its old title text.
		if (childTitles != null && groupPosition < childTitles.length) {
			CharSequence[] snames = childTitles[groupPosition];
			if (childPosition < snames.length) {
				item.titleView.setText(childTitles[groupPosition][childPosition]);
				item.titleView.setVisibility(View.VISIBLE);
			}
		}
		
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A null array or a null group row gives 0 children. groupPosition must still be within
		// childImages.
		return (childImages != null && childImages[groupPosition] != null) ? childImages[groupPosition].length
				: 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupTitles[groupPosition];
	}

	@Override
	public int getGroupCount() {
		return groupIcons != null ? groupIcons.length : 0;
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids equal positions, which is what hasStableIds reports as stable.
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ExpandableItemHolder item;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.expandable_group_item_layout, null);
            item = new ExpandableItemHolder();
            item.iconView = (ImageView) convertView.findViewById(R.id.eli_icon);
            item.titleView = (TextView) convertView.findViewById(R.id.eli_title);
            item.arrowView = (ImageView) convertView.findViewById(R.id.eli_arrow);
            convertView.setTag(item);
        } else {
            item = (ExpandableItemHolder) convertView.getTag();
        }
		item.iconView.setImageResource(groupIcons[groupPosition]);
		item.titleView.setText(groupTitles[groupPosition]);
		
		// The arrow is reset on every bind, so reused group rows reflect the current expanded
		// state.
		if (isExpanded) {
			item.arrowView.setImageResource(R.drawable.arrow_open);
		} else {
			item.arrowView.setImageResource(R.drawable.arrow_close);
		}
		convertView.setTag(item);
		
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition
			, int childPosition) {
		return true;
	}

}
