/*
 * Base for cursor-backed adapters that inflate one layout per item and load images at a fixed
 * size. A subclass sets layoutResId, the sizes and the placeholder, and then calls
 * initImageLoader, which reads them when it builds the loader. newView inflates the layout and
 * hands it to setupItemView for one-time setup. bindView hands each view and the cursor to
 * fillItemView.
 */
package com.telmerex.flocker.settings.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.BitmapImageLoader;
import com.telmerex.flocker.common.ImageLoader;

public abstract class ImageCursorAdapter extends CursorAdapter {
    protected final LayoutInflater inflater;
    /**
     * Must be set by the subclass before the first newView call.
     */
    protected int layoutResId;
    
    // 图片宽高
    protected int imageWidth;
    protected int imageHeight;
    /**
     * Cell sizes, which GridRowAdapter applies to every cell it creates.
     */
    protected int itemWidth;
    protected int itemHeight;
    protected int placeholderResId;
    protected ImageLoader imageLoader;
    
    public ImageCursorAdapter(Activity activity) {
        super(activity,null, false);
        inflater = LayoutInflater.from(activity);
    }
    
    public final ImageLoader getImageLoader() {
        return imageLoader;
    }
    
    public final void initImageLoader(Context context) {
        // The loader takes the image size when it is built, so later changes to imageWidth or
        // imageHeight do not reach it.
        imageLoader = new BitmapImageLoader(context, imageWidth, imageHeight);
        imageLoader.setPlaceholder(placeholderResId);
        // The application object must be an FLockerApp, and its bitmap cache is shared with the
        // loader.
        FLockerApp app = (FLockerApp) context.getApplicationContext();
        imageLoader.setBitmapCache(app.getBitmapCache());
    }
    
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The view is inflated with no parent, so the root layout parameters from XML are not
        // applied; subclasses and callers set the sizes.
        View item = inflater.inflate(layoutResId, null);
        setupItemView(item);
        return item;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        fillItemView(view, cursor);
    }

    protected abstract void setupItemView(View view);
    
    protected abstract void fillItemView(View view, Cursor cursor);
}
