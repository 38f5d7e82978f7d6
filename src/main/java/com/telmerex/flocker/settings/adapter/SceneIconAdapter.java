/*
 * Shows DiySceneItem entries as scene icon cells. Each cell has a thumbnail loaded from the item's
 * icon file, plus a chosen marker and a status marker whose visibility depends on an icon mode
 * read once from SceneSettings. Items of type 1 show a fixed image with both markers hidden. The
 * constructor sizes thumbnails for three columns and hands that size to one BitmapImageLoader
 * sharing the application's bitmap cache. getView recycles cells through a SceneIconHolder and
 * applies size and padding only when a cell is first inflated.
 */
package com.telmerex.flocker.settings.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.BitmapImageLoader;
import com.telmerex.flocker.common.ImageLoader;
import com.telmerex.flocker.settings.model.DiySceneItem;
import com.telmerex.flocker.settings.scene.SceneSettings;

import java.io.File;
import java.util.List;

public final class SceneIconAdapter extends BaseAdapter {
	LayoutInflater inflater;
	private Activity activity;
	private int itemWidth;
	private int itemHeight;
	private int baseWidth;

	private int baseHeight;
	/**
	 * Read once in the constructor, so a later settings change takes effect only when a new
	 * adapter is built.
	 */
	private int iconMode;
	private final float ratio = 1.625f;

	private List<DiySceneItem> items;

	protected ImageLoader imageLoader;

	public SceneIconAdapter(Activity activity, List<DiySceneItem> items) {
		super();
		this.activity = activity;
		this.items = items;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Resources res = activity.getResources();
		final int width = res.getDisplayMetrics().widthPixels;
		// Uses the same three-column formula as CursorItemAdapter: three margins and six border
		// widths are removed, the rest is divided by three, and the height is 1.625 times the
		// width.
		itemWidth = (int) (width - res.getDimension(R.dimen.marginH)
				- res.getDimension(R.dimen.marginL)
				- res.getDimension(R.dimen.marginR) - res
				.getDimension(R.dimen.borderH) * 6)
				/ 3;
		itemHeight = (int) (itemWidth * ratio);
		baseWidth = (int) (width - res.getDimension(R.dimen.marginH) - res
				.getDimension(R.dimen.marginL)
				- res.getDimension(R.dimen.marginR))
				/ 3;
		baseHeight = (int) (res.getDimension(R.dimen.textbox_height)
				+ baseWidth * ratio);

		imageLoader = new BitmapImageLoader(activity, itemWidth, itemHeight);
		imageLoader.setPlaceholder(R.drawable.placeholder);
		FLockerApp app = (FLockerApp) activity.getApplicationContext();
		imageLoader.setImageCache(app.getBitmapCache());
		iconMode = SceneSettings.getIconMode(activity);
	}

	public List<DiySceneItem> getItems() {
		return items;
	}

	public int getCount() {
		return items == null ? 0 : items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		SceneIconHolder holder;
		if (convertView == null) {
			holder = new SceneIconHolder(this);
			convertView = inflater.inflate(R.layout.list_item_icon, null);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.scene_chosen);
			holder.iconView = (ImageView) convertView.findViewById(R.id.scene_icon);
			holder.statusView = (ImageView) convertView
					.findViewById(R.id.status);
			convertView.setTag(holder);

			int borderH = (int) activity.getResources().getDimension(
					R.dimen.borderH);
			int borderV = (int) activity.getResources().getDimension(
					R.dimen.borderV);
			// Padding of borderH on the left and right of each of three cells accounts for the six
			// borderH in the width formula.
			holder.iconView.setPadding(borderH, 0, borderH, borderV);
			ViewGroup.LayoutParams lp = holder.iconView.getLayoutParams();
			lp.width = itemWidth;
			lp.height = itemHeight;
			holder.iconView.setLayoutParams(lp);

		} else {
			holder = (SceneIconHolder) convertView.getTag();
		}
		// An out-of-range position returns the cell unfilled instead of throwing.
		if (items != null && items.size() > 0 && position < items.size()) {
			DiySceneItem item = items.get(position);
			// The holder records the icon path the cell currently represents.
			holder.path = item.iconPath;
			try {
				// Type 1 cells show the fixed scape_more image with both markers hidden.
				if (item.type == 1) {
					holder.iconView.setImageResource(R.drawable.scape_more);
					holder.statusView.setVisibility(View.GONE);
					holder.imageView.setVisibility(View.GONE);
				} else if (item != null) {
					// A missing or nonexistent icon file shows the placeholder instead of the reused
					// view's earlier image.
					if (!TextUtils.isEmpty(item.iconPath)) {
						File file = new File(item.iconPath);
						if (imageLoader != null && file.exists()) {
							imageLoader.loadUri(Uri.parse("file://" + item.iconPath),
									holder.iconView);
						} else {
							holder.iconView.setImageResource(R.drawable.placeholder);
						}
					} else {
						holder.iconView.setImageResource(R.drawable.placeholder);
					}
					// In icon mode 1, the current item shows the status marker in place of the
					// chosen marker; in any other mode, every cell not of type 1 shows only the
					// chosen marker.
					if (iconMode == 1) {
						holder.statusView.setVisibility(item.current ? View.VISIBLE : View.GONE);
						holder.imageView.setVisibility(item.current ? View.GONE : View.VISIBLE);
					} else {
						holder.statusView.setVisibility(View.GONE);
						holder.imageView.setVisibility(View.VISIBLE);
					}
				}
			} catch (Exception e) {
				// Any failure is only logged, and the cell stays as last set.
				Log.d("FLocker.App", "Failed to get scene icon", e);
			}
		}
		return convertView;
	}

}
