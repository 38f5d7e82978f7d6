package com.telmerex.flocker.common.data;

import android.content.ContentValues;
import android.graphics.Bitmap;

/**
 * One recommended ("pop") app, a row of newpopapp. AppDao fills it under the column names; the
 * app screens read the same fields as title, summary, icon URL and so on.
 */
public final class AppItem {
    private int appId;
    private int appPos;
    private String appName;
    private String appDescription;
    private String appSize;
    private long appTime;
    private String appIconUrl;
    private String appUrl;
    private String appRemark;
    private String appScreenUrl;
    private String appPackage;
    private String appDetail;
    private String appReason;
    private String appVersionName;
    private int appVersionCode;
    private transient Bitmap icon;
    private boolean installed;

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public void setAppPos(int appPos) {
        this.appPos = appPos;
    }

    public String getTitle() {
        return appName;
    }

    public String getName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getSummary() {
        return appDescription;
    }

    public String getDescription() {
        return appDescription;
    }

    public void setAppDescription(String appDescription) {
        this.appDescription = appDescription;
    }

    public void setAppSize(String appSize) {
        this.appSize = appSize;
    }

    public void setAppTime(long appTime) {
        this.appTime = appTime;
    }

    public String getIconUrl() {
        return appIconUrl;
    }

    public void setAppIconUrl(String appIconUrl) {
        this.appIconUrl = appIconUrl;
    }

    public String getDownloadUrl() {
        return appUrl;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public void setAppRemark(String appRemark) {
        this.appRemark = appRemark;
    }

    public String getAppScreenUrl() {
        return appScreenUrl;
    }

    public String getExtraIcons() {
        return appScreenUrl;
    }

    public void setAppScreenUrl(String appScreenUrl) {
        this.appScreenUrl = appScreenUrl;
    }

    public String getPackageName() {
        return appPackage;
    }

    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    public void setAppDetail(String appDetail) {
        this.appDetail = appDetail;
    }

    public void setAppReason(String appReason) {
        this.appReason = appReason;
    }

    public String getVersion() {
        return appVersionName;
    }

    public void setAppVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
    }

    public void setAppVersionCode(int appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    /** Whether the app is on this device; the screens check it, it is not stored. */
    public boolean isInstalled() {
        return installed;
    }

    public void setInstalled(boolean installed) {
        this.installed = installed;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("app_id", appId);
        values.put("app_pos", appPos);
        values.put("app_name", appName);
        values.put("app_description", appDescription);
        values.put("app_size", appSize);
        values.put("app_time", appTime);
        values.put("appicon_url", appIconUrl);
        values.put("app_url", appUrl);
        values.put("app_remark", appRemark);
        values.put("appscreen_url", appScreenUrl);
        values.put("app_package", appPackage);
        values.put("app_detail", appDetail);
        values.put("app_reason", appReason);
        values.put("app_version_name", appVersionName);
        values.put("app_version_code", appVersionCode);
        return values;
    }
}
