/*
 * Dialog screen for app updates, driven by an integer action extra. Actions 1 and 5 check the
 * network, show a loading dialog and register with ObserverManager, and onResult then receives the
 * update-check outcome. Action 2 offers a retry after a failed update, 3 installs the downloaded
 * package, and 4 shows release notes. DownloadRecord entries keyed by notifyId hold the download's
 * URL, status, version name and notes; status 4 leads to the install path. Most paths end in
 * finish().
 */
package com.telmerex.flocker.settings;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo.appstore.updatelib.AppInfo;
import com.qihoo.appstore.updatelib.UpdateManager;
import com.telmerex.flocker.R;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.AppUtils;
import com.telmerex.flocker.common.CachedPreferences;
import com.telmerex.flocker.settings.function.DialogUtils;
import com.telmerex.flocker.settings.widget.LoadingDialog;
import com.brilezo.lock.prefs.DownloadRecord;
import com.brilezo.lock.scene.ConnectivityUtils;
import com.brilezo.lock.scene.DownloadStateCallback;
import com.brilezo.lock.scene.ObserverManager;

import java.io.File;
import java.util.Set;

/**
 * 处理Notification消息和DialogView
 *
 */
public class VersionDownloadActivity extends BaseActivity implements
        DialogInterface.OnCancelListener, DownloadStateCallback,
        UpdateManager.CheckUpdateListener {

    /**
     * Dismissed and set back to null by dismissLoadingDialog, so a non-null value means the loading dialog
     * is still showing.
     */
    LoadingDialog loadingDialog;
    /**
     * Update info read from the UpdateInfo key of the bundle in onResult. It may be null.
     */
    AppInfo updateInfo;
    /**
     * Key into DownloadRecord, and the notification id cancelled on install. It holds 100
     * throughout the code.
     */
    int notifyId = 100;
    /**
     * Set by onCreate for actions 1 and 5; showReleaseNotes uses it to pick the confirm label.
     */
    public boolean isAutoUpdate = false;
    /**
     * The action extra read in onCreate. It stays 0 until then, and onResult checks it for 1.
     */
    private int action = 0;

    private void showUpdateDialog(AppInfo appInfo) {
        if (appInfo == null || !appInfo.isNewVersion) {
            finish();
            return;
        }
        // The body lists what is new and the full size, then either the patch download size, when
        // isPatchUpdate is set, or a full-package note. The confirm label follows the same choice.
        String title = getString(R.string.update_new_version_title)
                + appInfo.versioName;
        StringBuilder sb = new StringBuilder();
        sb.append(getString(R.string.update_whats_new)
                + appInfo.updateComment + "\n");

        String stringSize = com.brilezo.lock.device.AppUtils
                .formatSize(appInfo.size);
        sb.append(getString(R.string.update_size) + stringSize + "\n\n");
        if (appInfo.isPatchUpdate) {
            stringSize = com.brilezo.lock.device.AppUtils
                    .formatSize(appInfo.patchUpdateSize);
            sb.append(String
                    .format(getString(R.string.update_patch_size), stringSize));
        } else {
            sb.append(getString(R.string.update_full_package));
        }

        String ok = appInfo.isPatchUpdate ? getString(R.string.update_patch_button)
                : getString(R.string.update_now);
        // The three buttons are confirm, cancel and remind-later, and one UpdateDialogListener
        // handles their clicks.
        DialogUtils.showDialog(this, title, sb.toString(), ok,
                getString(R.string.update_cancel),
                getString(R.string.update_remind_later), null,
                new UpdateDialogListener(this), false);
    }

    /**
     * Nulls the field after dismissing, so a second call does nothing.
     */
    static void dismissLoadingDialog(VersionDownloadActivity activity) {
        if (activity.loadingDialog != null) {
            activity.loadingDialog.dismiss();
            activity.loadingDialog = null;
        }
    }

    /**
     * Lets other classes in this package reach the private showUpdateDialog.
     */
    static void showUpdateDialog(VersionDownloadActivity activity, AppInfo appInfo) {
        activity.showUpdateDialog(appInfo);
    }

    /**
     * 显示无网络、手机网络或wifi提醒，如果不需要显示则返回false
     */
    private boolean checkDownloadPrerequisites(Activity activity) {
        // The checks run in order, and the first one that matches shows its dialog and returns
        // true: no network; mobile network with the close-net preference on; no wifi with the
        // wifi-only preference on. Only when none match does onCreate go on to show the loading
        // dialog.
        if (!ConnectivityUtils.isNetworkAvailable(activity)) {
            String content = activity.getResources().getString(R.string.no_network_content);
            String net = activity.getString(R.string.update_no_network_title);
            DialogUtils.showDialog(this, net, content,
                    activity.getString(R.string.update_network_settings),
                    activity.getString(R.string.update_network_cancel), null, null,
                    new NoNetworkDialogListener(this, activity), false);
            return true;
        } else if (AppUtils.isMobileNetwork()
                && CachedPreferences
                        .isCloseNetEnabled(FLockerApp.appContext)) {
            // 使用手机网络时的提醒
            String title = activity.getString(R.string.update_mobile_title);
            // The template is filled with the number 15 and a % sign. The sign is passed as an
            // argument, so the template itself holds no literal percent.
            String msg = String.format(
                    activity.getString(R.string.update_mobile_message), 15, "%");
            DialogUtils.showDialog(this, title, msg,
                    activity.getString(R.string.update_mobile_continue),
                    activity.getString(R.string.update_mobile_cancel), null, null,
                    new MobileNetworkDialogListener(this, activity), false);
            return true;
        } else if (!ConnectivityUtils.isWifiConnected(activity)
                && CachedPreferences.isConnByWifiEnabled(activity)) {
            // 未连接wifi时的提醒
            String title = activity.getString(R.string.update_wifi_only_title);
            String msg = activity.getString(R.string.update_wifi_only_message);
            // This dialog is shown on the activity argument while the other two use this. From
            // onCreate both are the same object.
            DialogUtils.showDialog(activity, title, msg,
                    activity.getString(R.string.update_wifi_settings),
                    activity.getString(R.string.update_cancel), null, null,
                    new WifiOnlyDialogListener(this, activity), false);
            return true;
        }
        return false;
    }

    /**
     * Cancelling the loading dialog finishes the activity through onCancel.
     */
    private void showLoadingDialog() {
        loadingDialog = DialogUtils.showProgressDialog(this,
                getString(R.string.update_checking), getString(R.string.please_wait),
                true);
        loadingDialog.setOnCancelListener(this);
    }

    /**
     * 显示已下载版本的更新说明
     */
    final void showReleaseNotes() {
        StringBuffer sb = new StringBuffer();
        DownloadRecord dr = new DownloadRecord(this);
        String content = dr.getContent(notifyId);
        String ver = getString(R.string.update_version_label) + dr.getVersionName(notifyId);
        // Empty stored notes finish the activity without showing a dialog.
        if (TextUtils.isEmpty(content)) {
            finish();
            return;
        }
        // Carriage returns are removed, leaving only newlines as line breaks.
        content = content.replace("\r", "");
        sb.append(ver).append("\n");
        sb.append(content);
        String title = getString(R.string.app_name);
        title += getString(R.string.update_notes_title);
        content = sb.toString();

        // The confirm label depends on auto versus manual update. Status 4 overrides both; it is
        // the same status that followDownloadStatus sends straight to install.
        int stringId = isAutoUpdate ? R.string.update_download_now : R.string.update_download;
        if (dr.getStatus(notifyId) == 4) {
            stringId = R.string.update_install;
        }

        String ok = getString(stringId);
        String reInstall = getString(R.string.update_later);
        // The record is released after its last read and before the dialog is shown.
        dr.release();
        DialogUtils.showDialog(this, title, content, ok, reInstall,
                null, null, new ReleaseNotesDialogListener(this), false);
    }

    /**
     * Chooses the next step from the stored status. Status 4 installs. Status 2, when
     * VersionDownService.downloadTasks holds an entry under the notifyId as a string, e.g. "100",
     * shows a download-in-progress toast and finishes. Anything else, including status 2 with no
     * task entry, shows the release notes.
     */
    static void followDownloadStatus(VersionDownloadActivity activity) {
        DownloadRecord dr = new DownloadRecord(activity);
        if (dr.getStatus(activity.notifyId) == 4) {
            activity.installOrOpenApk();
        } else if (dr.getStatus(activity.notifyId) == 2 && VersionDownService.downloadTasks != null
                && VersionDownService.downloadTasks.get("" + activity.notifyId) != null) {
            DialogUtils.showToast(activity, R.string.download_in_progress);
            activity.finish();
        } else {
            activity.showReleaseNotes();
        }
        dr.release();
    }

    public final void installOrOpenApk() {
        // Without external storage only a toast is shown. Every path finishes the activity at the
        // end.
        if (AppUtils.isExternalStorageAvailable()) {
            DownloadRecord dr = new DownloadRecord(VersionDownloadActivity.this);
            // The APK name is the text after the URL's last slash, e.g. a URL ending in
            // /pkg/app.apk gives app.apk. It is looked up in the DockLock_Full/Down external
            // folder.
            String apkName = dr.getUrl(notifyId).substring(
                    dr.getUrl(notifyId).lastIndexOf("/") + 1,
                    dr.getUrl(notifyId).length());
            File dir = AppUtils.getExternalDir("/DockLock_Full/Down/");
            File file = new File(dir, apkName);
            if (!file.exists()) {
                // 安装包不存在，重置下载状态
                dr.setStatus(notifyId, 0);
                DialogUtils.showToast(VersionDownloadActivity.this,
                        R.string.update_package_missing);
            } else {
                // 取消下载通知
                NotificationManager notificationManager = (NotificationManager) VersionDownloadActivity.this
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(notifyId);
                // 弹出安装界面
                Intent installIntent = new Intent();
                // NEW_TASK starts the installer outside this activity's task, and this activity
                // finishes right afterwards.
                installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                installIntent.setAction(android.content.Intent.ACTION_VIEW);
                installIntent.setDataAndType(Uri.fromFile(file),
                        "application/vnd.android.package-archive");
                VersionDownloadActivity.this.startActivity(installIntent);
            }
            dr.release();
        } else {
            DialogUtils.showToast(VersionDownloadActivity.this,
                    R.string.update_no_sd_card);
        }
        finish();
    }

    @Override
    public final void onDownloadStatus(boolean status) {
        // The callback's work is posted to the UI thread through DownloadStatusRunnable.
        this.runOnUiThread(new DownloadStatusRunnable(this, status));
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling a dialog that uses this listener, such as the loading dialog, closes the
        // activity.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // An intent with no extras at all finishes immediately.
        if (intent.getExtras() != null) {
            // A missing key gives 0, which falls through to finish(). Codes 1 and 5 both check
            // prerequisites, then show loading and register with ObserverManager. They differ in
            // isAutoUpdate. Codes 2, 3 and 4 open the fail dialog, the install and the release
            // notes.
            action = intent.getExtras().getInt("action");
            if (1 == action) {
                if (!checkDownloadPrerequisites(this)) {
                    // Action 1 sets isAutoUpdate only after the prerequisites pass, while action 5
                    // sets it before checking them.
                    isAutoUpdate = false;
                    showLoadingDialog();
                    ObserverManager.getInstance().register(VersionDownloadActivity.this);
                }
            } else if (5 == action) {
                isAutoUpdate = true;
                if (!checkDownloadPrerequisites(this)) {
                    showLoadingDialog();
                    ObserverManager.getInstance().register(VersionDownloadActivity.this);
                }
            } else if ( 2 == action) {
                String appName = getString(R.string.app_name);
                // The failure message embeds the app name, and UpdateFailDialogListener handles
                // retry and cancel.
                String content = String.format(getString(R.string.update_failed_message), appName);
                DialogUtils.showDialog(this, appName, content, getString(R.string.update_retry), getString(R.string.update_fail_cancel), null,
                        null, new UpdateFailDialogListener(this), false);
            } else if ( 3 == action ) {
                installOrOpenApk();
            } else if ( 4 == action ) {
                showReleaseNotes();
            } else {
                finish();
            }
        } else {
            finish();
        }

    }

    @Override
    public void onResult(boolean isSuccess, Bundle result) {
        StringBuilder sb = new StringBuilder();
        Set<String> keys = result.keySet();
        for (String key : keys) {
            sb.append(key).append("=").append(result.get(key)).append("\n");
        }
        updateInfo = result.getParcelable("UpdateInfo");

        // For action 1 the result only unregisters this observer and shows no dialog here. Any
        // other action, 5 included, shows the update dialog when a new version is reported.
        if (1 == action) {
            ObserverManager.getInstance().unregister(VersionDownloadActivity.this);
        } else if (updateInfo != null && updateInfo.isNewVersion) {
           showUpdateDialog(updateInfo);
        }
    }
}
