/*
 * Presents a string array as gallery pages: the first entry is text shown in a scroll view, and
 * each later entry is an image URL loaded into an image view. Each page's height is the screen
 * height minus the top_height dimension, and its width is 0.6 of that height. The same size is
 * given to a BitmapImageLoader that shares the application's bitmap cache. Cells are recycled
 * through a ThumbnailHolder in the view tag, and the visibility of the scroll and image views is
 * switched on each bind.
 */
package com.telmerex.flocker.settings.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.AppUtils;
import com.telmerex.flocker.common.BitmapImageLoader;
import com.telmerex.flocker.common.Config;
import com.telmerex.flocker.common.ImageLoader;

public final class ThumbnailListAdapter extends BaseAdapter {

	private String[] items;

	private LayoutInflater inflater;
	private int itemHeight, itemWidth;
	private ImageLoader imageLoader;
	

	public ThumbnailListAdapter(Context context, String[] items) {
		super();
		this.items = items;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Example: a 1920 px screen with a 120 px top_height gives pages 1800 px high and 1080 px
		// wide.
		itemHeight = AppUtils.getScreenHeight(context)
				- (int) context.getResources().getDimension(R.dimen.top_height);
		itemWidth = (int) (itemHeight * 0.6f);
		imageLoader = new BitmapImageLoader(context, itemWidth, itemHeight);
		imageLoader.setPlaceholder(R.drawable.default_scape_icon);
		imageLoader.setBitmapCache(((FLockerApp) context.getApplicationContext()).getBitmapCache());
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.length;
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions or a null array yield null, so getView's isEmpty check skips
		// loading for them.
		return items == null || position < 0 || position >= items.length ? null: items[position];
	}

	@Override
	public long getItemId(int position) {
		// Every page reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		ThumbnailHolder holder;
		if (convertView == null) {
			holder = new ThumbnailHolder();
			v = inflater.inflate(R.layout.gallery_item_thumbnail, null);
			holder.image = (ImageView) v.findViewById(R.id.image);
			FrameLayout item = (FrameLayout) v.findViewById(R.id.item);
			holder.label = (TextView)v.findViewById(R.id.label);
			holder.scroll = (ScrollView) v.findViewById(R.id.scroll);
			
			// The size goes on the inner FrameLayout, not on the row's root view.
			ViewGroup.LayoutParams lp = item.getLayoutParams();
			lp.width = itemWidth;
			lp.height = itemHeight;
			item.setLayoutParams(lp);
			v.setTag(holder);
		} else {
			v = convertView;
			holder = (ThumbnailHolder) convertView.getTag();
		}
		
		// Position 0 shows the scroll view and hides the image; later positions do the reverse. The
		// check skips the change when it already holds.
		if (position == 0) {
			if (holder.scroll.getVisibility() != View.VISIBLE) {
				holder.scroll.setVisibility(View.VISIBLE);
				holder.image.setVisibility(View.GONE);
			}
			
			String content = (String) getItem(position);
			holder.label.setText(content);
		} else {
			if (holder.scroll.getVisibility() != View.GONE) {
				holder.scroll.setVisibility(View.GONE);
				holder.image.setVisibility(View.VISIBLE);
			}
			
			String url = (String) getItem(position);
			if (!TextUtils.isEmpty(url)) {
				try {
					// The local file is named by the URL's last path segment under popAppImageDir,
					// the same scheme AppListAdapter uses for app icons.
					String path = Config.popAppImageDir
							+ url.substring(
									url.lastIndexOf('/') + 1, url.length());
					imageLoader.loadUrl(url, holder.image,
							path);
				} catch (Exception e) {
					// A failure is only logged, and the image view stays as it was.
					Log.d("FLocker.App", "Failed to get icon", e);
				}
			}
		}
		

		return v;
	}

}
