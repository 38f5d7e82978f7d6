/*
 * Static entry points that start each scene task on a fresh instance, plus mappers that turn API
 * scene objects into provider rows. fillSceneValues writes the full column set and, when a channel
 * is present, also records it in SceneChannelStore; fillSceneV2Values writes the smaller set the
 * paged tasks use.
 */
package com.brilezo.lock.scene;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.brilezo.lock.prefs.SceneChannelStore;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.AppUtils;
import com.telmerex.locker.api.dtd.SceneData;
import com.telmerex.locker.api.dtd.SceneV2Data;

public final class SceneContentHelper {
    public static final void loadSceneListV2(Context ctx, int page, TaskListener listener) {
        // The same context is passed twice: once for the base class, which keeps its application
        // context, and once as the context SceneListPageTask writes preferences through.
        new SceneListPageTask(ctx, listener, page, ctx).execute(new Void[0]);
    }

    public static final void loadRecommended(Context ctx, TaskListener listener) {
        new RecommendedSceneTask(ctx, listener).execute(new Void[0]);
    }

    public static final void loadCategory(Context ctx, TaskListener listener, long categoryId, int page) {
        new CategorySceneTask(ctx, listener, categoryId, page).execute(new Void[0]);
    }

    public static final void loadSceneByCode(Context ctx, String sceneCode, TaskListener listener) {
        new SceneByCodeTask(ctx, listener, sceneCode).execute(new Void[0]);
    }

    public static final void fillSceneValues(SceneData data, ContentValues values) {
        values.put("scene_id", Long.valueOf(data.getSceneCode()));
        values.put("scene_name_cn", data.getZhName());
        values.put("scene_name_en", data.getEnName());
        values.put("scene_author_id", data.getAuthorId());
        values.put("scene_author_name", data.getAuthorName());
        values.put("scene_icon_micro", data.getIconMicro());
        values.put("scene_icon_normal_url", data.getIconUrl());
        values.put("scene_icon_hd_url", data.getIconHd());
        // File names are the text after the last slash: "icons/a/b.png" gives "b.png", and a path
        // with no slash keeps the whole string since lastIndexOf returns -1.
        String iconMicro = data.getIconMicro();
        if (!TextUtils.isEmpty(iconMicro)) {
            values.put("scene_small_icon_name", iconMicro.substring(iconMicro.lastIndexOf("/") + 1, iconMicro.length()));
        }
        // Screens wider than 480 take the HD icon for the big icon, others the normal one; the
        // chosen URL is reduced to a name the same way.
        String bigIcon = AppUtils.getScreenWidth(FLockerApp.appContext) > 480 ? data.getIconHd() : data.getIconUrl();
        if (!TextUtils.isEmpty(bigIcon)) {
            values.put("scene_big_icon_name", bigIcon.substring(bigIcon.lastIndexOf("/") + 1, bigIcon.length()));
        }
        values.put("scene_fun_type", Integer.valueOf(data.getFuncType()));
        values.put("scene_down_count", data.getnCount());
        values.put("scene_update_count", data.getuCount());
        values.put("scene_res_ver", Long.valueOf(data.getResVersion()));
        values.put("scene_size", data.getTotalSize());
        values.put("scene_update_time", data.getUpdateTime());
        values.put("scene_type", Integer.valueOf(data.getSceneType()));
        values.put("scene_intro", data.getIntro());
        // Stored as 1 or 0 rather than a boolean.
        values.put("scene_fairy", Integer.valueOf(data.isHasFairy() ? 1 : 0));
        // Stamped with the time of mapping, not a server value.
        values.put("scene_get_time", Long.valueOf(System.currentTimeMillis()));
        // A null channel leaves the column out and skips the store; otherwise the channel is saved
        // keyed by the scene code cast to int, and the store is released right after.
        if(data.getChannel() != null) {
            values.put("scene_channel", Integer.valueOf(data.getChannel().intValue()));
            SceneChannelStore store = new SceneChannelStore(FLockerApp.appContext);
            store.save(((int)data.getSceneCode()), data.getChannel().intValue());
            store.release();
        }
    }

    public static final void fillSceneV2Values(SceneV2Data data, ContentValues values) {
        values.put("scene_id", data.getSceneCode());
        values.put("scene_name_cn", data.getZhName());
        String iconMicro = data.getIconMicro();
        // Unlike fillSceneValues, the micro icon URL itself is only written when non-empty.
        if (!TextUtils.isEmpty(iconMicro)) {
            values.put("scene_icon_micro", iconMicro);
            values.put("scene_small_icon_name", iconMicro.substring(iconMicro.lastIndexOf("/") + 1, iconMicro.length()));
        }
        values.put("scene_type", data.getSceneType());
        values.put("scene_update_time", Long.valueOf(data.getUpdateTime()));
        values.put("scene_fun_type", data.getFuncType());
    }

    public static final void loadLabels(Context ctx, TaskListener listener) {
        new LabelListTask(ctx, listener).execute(new Void[0]);
    }
}
