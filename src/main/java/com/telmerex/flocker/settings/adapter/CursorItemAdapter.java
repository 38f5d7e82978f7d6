/*
 * Binds cursor rows describing scenes to grid cells that show a title, a status line, a badge and
 * a thumbnail. The constructor sizes cells for three columns of the screen width and sets the
 * layout, placeholder and image size fields used by ImageCursorAdapter. setupItemView then builds
 * an ItemViewHolder for each new cell, and fillItemView refills it from the cursor's current row.
 * Status text, colour and the active marker come from SceneSettings. Thumbnails come from a DIY
 * icon file, a scene image file or a URL, depending on the scene type.
 */
package com.telmerex.flocker.settings.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilezo.lock.bean.SaveScapeElementBean;
import com.brilezo.lock.object.json.ScapeDiyController;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.Config;
import com.telmerex.flocker.settings.scene.SceneSettings;

import java.io.File;

public final class CursorItemAdapter extends ImageCursorAdapter {
	/**
	 * Loaded on first need and then shared by every active row, with its bounds set to its minimum
	 * size.
	 */
	private Drawable cachedIcon;
	private Context mContext;
	private boolean showCover;
	/**
	 * Absolute path of the last DIY icon loaded; when it changes, the thumbnail's tag is cleared
	 * before loading.
	 */
	private String lastIconPath;

	public CursorItemAdapter(Activity activity, boolean isSceneList) {
		super(activity);
		mContext = activity;
		// Passed to SceneSettings.getStatusText to choose the status text.
		showCover = isSceneList;
		Resources res = activity.getResources();
		final float ratio = 1.625f;
		final int width = res.getDisplayMetrics().widthPixels;
		layoutResId = R.layout.list_item_cursor;
		placeholderResId = R.drawable.placeholder;
		// Thumbnail width is the screen width minus three margins and six border widths, split
		// three ways. For example, a 1080 px screen with margins of 30, 20 and 20 px and a 5 px
		// borderH gives (1080-30-20-20-30)/3 = 326 px, and a height of 326*1.625 = 529 px.
		imageWidth = (int) (width - res.getDimension(R.dimen.marginH)
				- res.getDimension(R.dimen.marginL)
				- res.getDimension(R.dimen.marginR) - res
				.getDimension(R.dimen.borderH) * 6)
				/ 3;
		imageHeight = (int) (imageWidth * ratio);
		// Cell width leaves out marginR and the borders, and cell height adds the text box to the
		// scaled width.
		itemWidth = (int) (width - res.getDimension(R.dimen.marginH) - res
				.getDimension(R.dimen.marginL)) / 3;
		itemHeight = (int) (res.getDimension(R.dimen.textbox_height)
				+ itemWidth * ratio);
		initImageLoader(activity);
	}

	@Override
	protected final void setupItemView(View view) {
		ItemViewHolder holder = new ItemViewHolder();
		holder.title = (TextView) view.findViewById(R.id.title);
		holder.thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
		holder.subtitle = (TextView) view.findViewById(R.id.chosen);
		holder.badge = (ImageView) view.findViewById(R.id.badge);
		view.setTag(holder);
		int borderH = (int) mContext.getResources().getDimension(
				R.dimen.borderH);
		int borderV = (int) mContext.getResources().getDimension(
				R.dimen.borderV);
		// Left and right padding of borderH on each of three thumbnails accounts for the six
		// borderH subtracted in the width formula.
		holder.thumbnail.setPadding(borderH, 0, borderH, borderV);
		ViewGroup.LayoutParams lp = holder.thumbnail.getLayoutParams();
		lp.width = imageWidth;
		lp.height = imageHeight;
		holder.thumbnail.setLayoutParams(lp);
	}

	@Override
	protected final void fillItemView(View view, Cursor c) {
		if (c != null) {
			ItemViewHolder holder = (ItemViewHolder) view.getTag();
			// Columns are read by fixed index, so the query's column order must not change: 1 is
			// the type, 2 the title, 4 a URL, 27 an image file name and 29 the badge flag.
			int type = c.getInt(1);
			String title = c.getString(2);
			holder.title.setText(title);
			String subTitle = SceneSettings.getStatusText(c, showCover, false);
			// A null status hides the text but keeps its space, since it uses INVISIBLE rather
			// than GONE.
			if (subTitle == null) {
				holder.subtitle.setVisibility(View.INVISIBLE);
			} else {
				holder.subtitle.setVisibility(View.VISIBLE);
				holder.subtitle.setText(subTitle);
				holder.subtitle.setBackgroundColor(SceneSettings.getStatusColor(mContext, c));
				if (SceneSettings.isActive(mContext, c)) {
					if (cachedIcon == null) {
						cachedIcon = mContext.getResources().getDrawable(
								R.drawable.t6_active);
						cachedIcon.setBounds(0, 0, cachedIcon
								.getMinimumWidth(), cachedIcon
								.getMinimumHeight());
					}
					holder.subtitle.setCompoundDrawables(cachedIcon, null, null,
							null);
				} else {
					// Cleared explicitly because a recycled cell may still carry the active icon
					// from another row.
					holder.subtitle.setCompoundDrawables(null, null, null, null);
				}
			}
			// The badge shows only when column 29 equals 1, and visibility is changed only when it
			// differs.
			if (c.getInt(29) == 1) {
				if (holder.badge.getVisibility() == View.GONE) {
					holder.badge.setVisibility(View.VISIBLE);
				}
			} else {
				if (holder.badge.getVisibility() == View.VISIBLE) {
					holder.badge.setVisibility(View.GONE);
				}
			}
			try {
				if (imageLoader != null) {
					String diyIcon;
					String file;
					// Type 1 first tries the current DIY element's icon from ScapeDiyController.
					// If that file exists it is loaded and the method returns; otherwise the
					// column 27 image is used, as for other types.
					if (type == 1) {
						SaveScapeElementBean bean = ScapeDiyController
								.getCurPath(mContext, type);
						if (bean != null
								&& !TextUtils.isEmpty(bean.getIconFileName())) {
							File iconFile = new File(bean.getIconFileName());
							if (iconFile.exists()) {
								String path = iconFile.getAbsolutePath();
								if (!path.equals(lastIconPath)) {
									lastIconPath = path;
									holder.thumbnail.setTag(null);
								}
								imageLoader.loadUri(Uri.parse("file://"
										+ bean.getIconFileName()),
										holder.thumbnail);
								return;
							}
						}

						diyIcon = c.getString(27);
						if (!TextUtils.isEmpty(diyIcon)) {
							// Scene images live under sceneDir, then type, then IMAGE: type 3 with
							// name a.jpg gives sceneDir + "3/IMAGE/a.jpg".
							file = Config.sceneDir + type + "/IMAGE/" + diyIcon;
							imageLoader.loadUri(Uri.parse("file://" + file),
									holder.thumbnail);
						}
					} else {
						diyIcon = c.getString(27);
						if (!TextUtils.isEmpty(diyIcon)) {
							file = Config.sceneDir + type + "/IMAGE/" + diyIcon;
							String url = c.getString(4);
							// Without a URL the local file is shown; with one, the loader is given
							// both the URL and the local path.
							if (TextUtils.isEmpty(url)) {
								imageLoader.loadUri(Uri.parse("file://" + file),
										holder.thumbnail);
							} else {
								imageLoader.loadUrl(url, holder.thumbnail, file);
							}
						}
					}
				}
			} catch (Exception e) {
				// Any failure is only logged, and the thumbnail keeps what it had.
				Log.d("FLocker.App", "Failed to get scene thumbnail", e);
			}
		}
	}

}
