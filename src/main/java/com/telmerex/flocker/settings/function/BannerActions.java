package com.telmerex.flocker.settings.function;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.telmerex.flocker.settings.SceneDetailActivity;
import com.telmerex.flocker.settings.ScenesPerCategoryActivity;

/**
 * Runs a banner's action: 1 opens a scene's detail (value: scene code), 2 a category's scenes
 * (value: label code), 3 a web page (value: its address).
 */
public final class BannerActions {
    public static void open(Context context, int type, String value) {
        Intent intent;
        switch (type) {
            case 1:
                intent = new Intent(context, SceneDetailActivity.class).putExtra("cursorType", 0)
                        .putExtra("sceneId", Integer.parseInt(value));
                break;
            case 2:
                intent = new Intent(context, ScenesPerCategoryActivity.class)
                        .putExtra("labelCode", Integer.parseInt(value));
                break;
            case 3:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(value));
                break;
            default:
                return;
        }
        context.startActivity(intent);
    }
}
