/*
 * Configures a two-column grid cell for category images, with sizes derived from the screen width
 * and dimension resources. Each cell's icon is loaded from the URL in cursor column 3 and saved
 * under Config.labelDir. The constructor sets the layout, the sizes and the placeholder before
 * initImageLoader, because the loader reads them. setupItemView sizes each new cell once and
 * stores its holder as the tag, and fillItemView reads that tag back.
 */
package com.telmerex.flocker.settings.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.database.Cursor;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.brilezo.lock.device.ErrorReporter;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.Config;

public final class CategoryAdapter extends ImageCursorAdapter {
	/**
	 * Grid item padding in whole pixels, applied to the icon's left, right and bottom sides.
	 */
	private int padding;
	
	public CategoryAdapter(Activity activity) {
		super(activity);
		layoutResId = R.layout.category_row_item;
		Resources resources = activity.getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		float imageLeft = resources.getDimension(R.dimen.category_item_image_padding);
		
		int columnPadding = (int)resources.getDimension(R.dimen.layout_main_grid_item_padding);
		padding = columnPadding;
		float listPadding = resources.getDimension(R.dimen.gridrow_view_padding);
		float itemSpacing = resources.getDimension(R.dimen.category_item_spacing);
		// The cast binds before the division, so the halving is integer division. Example: width
		// 1080 with paddings 20, 10 and 10 gives 1040 / 2 = 520, and the height is 520 * 0.6103896
		// = 317.
		imageWidth = (int)((float)dm.widthPixels - listPadding - itemSpacing - imageLeft) / 2;
		imageHeight = (int)(((float)imageWidth) * 0.6103896F); // 图片宽高比
		itemWidth = (int)((float)dm.widthPixels - listPadding - itemSpacing) / 2;
		itemHeight = (int)(((float)itemWidth) * 0.6103896F); // 图片宽高比
		placeholderResId = R.drawable.label_placeholder;
		// This call must stay last, because the loader is built with imageWidth, imageHeight and
		// placeholderResId.
		initImageLoader(activity);
	}

	@Override
	protected void setupItemView(View view) {
		CategoryHolder holder = new CategoryHolder();
		holder.iconView = (ImageView) view.findViewById(R.id.label_row_icon);
		holder.iconView.setPadding(padding, 0, padding, padding);
		ViewGroup.LayoutParams pms = holder.iconView.getLayoutParams();
		pms.width = imageWidth;
		pms.height = imageHeight;
		holder.iconView.setLayoutParams(pms);
		
		view.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemHeight));
		view.setTag(holder);
	}

	@Override
	protected void fillItemView(View view, Cursor cursor) {
		CategoryHolder holder = (CategoryHolder) view.getTag();
		try {
			String imageUrl = cursor.getString(3);
			// With no '/' in the URL, lastIndexOf returns -1 and the whole string becomes the
			// name. For example, "a/b.png" gives "b.png".
			int suffixIdx = imageUrl.lastIndexOf('/');
	        String imageName = imageUrl.substring(suffixIdx + 1, imageUrl.length());
	        String savedPath = Config.labelDir + imageName;
	        imageLoader.loadImage(imageUrl, holder.iconView, savedPath);
		} catch (Exception e) {
		    String message = "Failed to get category icon:" + e.getMessage();
		    ErrorReporter.report();
		}
	}

}
