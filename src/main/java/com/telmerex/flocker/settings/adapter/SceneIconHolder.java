/*
 * Caches one scene icon cell's three image views and the icon path it shows, with the adapter that
 * built it.
 */
package com.telmerex.flocker.settings.adapter;

import android.widget.ImageView;

public final class SceneIconHolder {
	public String path;
	public ImageView imageView;
	public ImageView iconView;
	public ImageView statusView;

	final SceneIconAdapter adapter;
	public SceneIconHolder(SceneIconAdapter adapter) {
		super();
		this.adapter = adapter;
	}

}
