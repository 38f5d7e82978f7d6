/*
 * Holds download, install, update, popup and notice settings in one store, each under a fixed key
 * from 1001 upward. Many getters fall back to string resources loaded through
 * AppUtils.getStringRes, using either AppConfig.appContext or a passed context. Some keys also
 * have readers that take the fallback from the caller instead.
 */
package com.brilezo.lock.prefs;

import android.content.Context;

import com.brilezo.lock.config.AppConfig;
import com.brilezo.lock.device.AppUtils;
import com.telmerex.flocker.R;

public final class QQMusicRms {
    KeyValueStore store;
    
    public QQMusicRms(Context context) {
        store = null;
        store = new KeyValueStore(context, "qi@game_QQMUSIC_2.0");
    }
    
    public void release() {
        if (this.store != null) {
            this.store.close();
        }
        this.store = null;
    }
    
    public String getDownloadUrl() {
        // Java evaluates the default argument before the lookup, so the resource is fetched on
        // every call, even when a URL is already stored.
        return this.store.getString(1001, AppUtils.getStringRes(AppConfig.appContext, R.string.qqmusic_download_url));
    }
    
    public void setDownloadUrl(String url) {
        this.store.putString(1001, url);
    }
    
    public long getUpdateTime() {
        // Long.parseLong runs on every call, whether or not a value is stored, so resource text
        // that is not a plain number makes this throw NumberFormatException.
        return this.store.getLong(1004, Long.parseLong(AppUtils.getStringRes(AppConfig.appContext, R.string.qqmusic_update_time)));
    }
    
    public void setUpdateTime(long time) {
        this.store.putLong(1004, time);
    }
    
    public int getUpdateVersion() {
        return this.store.getInt(1006, 0);
    }
    
    public void setUpdateVersion(int version) {
        this.store.putInt(1006, version);
    }
    
    /**
     * Uses the same key as getInstallPathOrDefault, but resolves the resource default with the
     * caller's context instead of AppConfig.appContext.
     */
    public String getInstallPath(Context context) {
        return this.store.getString(1002, AppUtils.getStringRes(context, R.string.qqmusic_install_path));
    }
    
    public void setInstallPath(String path) {
        this.store.putString(1002, path);
    }
    
    public String getInstallPathOrDefault(String defaultValue) {
        return this.store.getString(1002, defaultValue);
    }
    
    public String getDownloadApkUrl() {
        return this.store.getString(1003, "https://dldir1.qq.com/music/clntupate/QQMusic75706.apk");
    }
    
    public void setDownloadApkUrl(String url) {
        this.store.putString(1003, url);
    }
    
    public void setUpdateTag(String tag) {
        this.store.putString(1010, tag);
    }
    
    public void setNoticeTitle(String title) {
        this.store.putString(1013, title);
    }
    
    public void setNoticeBody(String body) {
        this.store.putString(1012, body);
    }
    
    public void setNoticeFooter(String footer) {
        this.store.putString(1014, footer);
    }
    
    public String getPopupTitle() {
        return this.store.getString(1015, AppUtils.getStringRes(AppConfig.appContext, R.string.qqmusic_popup_title));
    }
    
    public void setPopupTitle(String title) {
        this.store.putString(1015, title);
    }
    
    /**
     * Three readers share key 1016 and differ only in where the default comes from:
     * AppConfig.appContext, the caller's string, or the caller's context.
     */
    public String getLatestVersion() {
        return this.store.getString(1016, AppUtils.getStringRes(AppConfig.appContext, R.string.qqmusic_latest_version));
    }
    
    public String getLatestVersionOrDefault(String defaultValue) {
        return this.store.getString(1016, defaultValue);
    }
    
    public String getLatestVersionText(Context context) {
        return this.store.getString(1016, AppUtils.getStringRes(context, R.string.qqmusic_latest_version));
    }
    
    public void setLatestVersion(String version) {
        this.store.putString(1016, version);
    }
    
    /**
     * The remind and skip times read as 0 when unset.
     */
    public long getRemindTime() {
        return this.store.getLong(1017, 0L);
    }
    
    public void setRemindTime(long time) {
        this.store.putLong(1017, time);
    }
    
    public long getSkipTime() {
        return this.store.getLong(1018, 0L);
    }
    
    public void setSkipTime(long time) {
        this.store.putLong(1018, time);
    }
}
