/*
 * Downloads one DIY scene's resources, by resId, on a background thread and keeps its
 * JsonDiyConfig up to date. run() takes one of three paths: a single full download from
 * getDownUrl() (code 1) while data has not been got, resuming part downloads already listed in the
 * config, or asking SceneApi for the part list, whose reply reaches onSuccess and then
 * startPartDownloads (code 2). onDownloadEnd unzips each finished file, advances downIdx and saves
 * sizes and versions. finish() notifies the SceneDownCallback registered in DiyTaskQueue, saves
 * the config and starts the queue's next task. Progress shown to listeners is downedSize (finished
 * parts) plus downingSize (bytes of the current part).
 */
package com.brilezo.lock.diyscence1;

import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.brilezo.lock.config.AppConfig;
import com.brilezo.lock.device.ErrorReporter;
import com.brilezo.lock.device.ZipUtils;
import com.brilezo.lock.download.CompletionListener;
import com.brilezo.lock.download.DownloadRequest;
import com.brilezo.lock.download.DownloadState;
import com.brilezo.lock.download.FileNames;
import com.brilezo.lock.download.NetUtil;
import com.brilezo.lock.download.ProgressCallback;
import com.brilezo.lock.object.json.JsonDiyConfig;
import com.brilezo.lock.scene.ApiCallback;
import com.brilezo.lock.scene.SceneApi;
import com.telmerex.flocker.R;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.AppUtils;
import com.telmerex.flocker.common.data.DiyConfigDao;
import com.telmerex.flocker.settings.function.DialogUtils;
import com.telmerex.locker.api.dtd.diy.GetWidgetResourceResult;
import com.telmerex.locker.api.dtd.diy.WidgetResourceData;

import java.io.File;
import java.util.List;

final class DiySceneEleDown implements ApiCallback, CompletionListener, ProgressCallback, Runnable {
    /**
     * Created in run() and set to null by release(); startPartDownloads needs it to be non-null.
     */
    NetUtil downloader;
    /**
     * Bytes of parts already finished, including parts before downIdx when resuming.
     */
    long downedSize;
    /**
     * Bytes read so far of the part now downloading; folded into downedSize when that part unzips.
     */
    long downingSize;
    long totalSize;
    String resId;

    public DiySceneEleDown(String resId) {
        this.resId = resId;
    }

    /**
     * Queues every part from downIdx onward as sequential code-2 requests and counts earlier parts
     * as already downloaded. It then saves the sizes, starts the downloader and notifies the
     * start. Example: sizes {100, 200, 300} with downIdx 1 give totalSize 600 and downedSize 100,
     * and parts 1 and 2 are queued. If downIdx is not below the list length, nothing is started
     * and finish is not called. urlsize must be at least as long as urlList.
     */
    private void startPartDownloads(JsonDiyConfig config) {
        int downIdx = config.getDownIdx();
        String[] urlList = config.getUrlList();
        long[] urlsize = config.getUrlsize();
        this.downingSize = 0L;
        this.downedSize = 0L;
        this.totalSize = 0L;
        if (downIdx < urlList.length) {
            for (int i = 0; i < urlList.length; i++) {
                this.totalSize += urlsize[i];
                if (i < downIdx) {
                    this.downedSize += urlsize[i];
                } else {
                    DownloadRequest downloadRequest = new DownloadRequest();
                    downloadRequest.url = urlList[i];
                    // The file name is the text after the last slash, or the whole URL when there
                    // is no slash.
                    String fileName = downloadRequest.url;
                    int lastIndexOf = fileName.lastIndexOf("/");
                    if (lastIndexOf >= 0) {
                        lastIndexOf++;
                        fileName = fileName.substring(lastIndexOf);
                    }
                    String sceneDir = "/DockLock_Full/Scene1/" + this.resId;
                    // Parts are saved under the scene folder name plus "Temp/", which
                    // onDownloadEnd strips to find where to unpack.
                    File dir = AppUtils.getExternalDir(sceneDir + "Temp/");
                    downloadRequest.filePath = new File(dir, fileName).getAbsolutePath();
                    downloadRequest.saveMode = 2;
                    // Code 2 tells onDownloadEnd this is one part of a list, so it advances
                    // downIdx instead of finishing at once.
                    downloadRequest.code = 2;
                    downloadRequest.key = fileName;
                    downloadRequest.progressCallback = this;
                    this.downloader.setSequential(true);
                    this.downloader.addTask(downloadRequest, false, false);
                }
            }
            config.setDownedsize(this.downedSize);
            config.setDownsize(this.totalSize);
            config.setDowningsize(this.downingSize);
            DiyConfigDao.updateConfig(AppConfig.appContext, config);
            this.downloader.setCompletionListener(this);
            this.downloader.start();
            notifyStart();
        }
    }

    /**
     * The listener is fetched before removeListener, so it still hears the outcome. On success the
     * part list is cleared, so a later run requests it afresh. A null config is not saved. The
     * resId is then dropped from DiyTaskQueue and the next queued task starts, whether or not this
     * one succeeded.
     */
    private void finish(boolean success, JsonDiyConfig jsonDiyConfig) {
        SceneDownCallback callback = DiyTaskQueue.getListener(this.resId);
        if (callback != null) {
            callback.onDownloadFinish(success);
        }
        if (jsonDiyConfig != null) {
            if (success) {
                resetUrls(jsonDiyConfig);
            }
            DiyConfigDao.updateConfig(AppConfig.appContext, jsonDiyConfig);
        }
        DiyTaskQueue.removeListener(this.resId);
        DiyTaskQueue.removeRunning(this.resId);
        DiyTaskQueue.startNext();
    }

    /**
     * With urlgot false and no list, the next run() takes the branch that asks SceneApi for a new
     * part list.
     */
    private static void resetUrls(JsonDiyConfig jsonDiyConfig) {
        jsonDiyConfig.setDownIdx(0);
        jsonDiyConfig.setUrlgot(false);
        jsonDiyConfig.setUrlList(null);
        jsonDiyConfig.setUrlsize(null);
        jsonDiyConfig.setUrlVer(null);
    }

    private void notifyStart() {
        SceneDownCallback callback = DiyTaskQueue.getListener(this.resId);
        if (callback != null) {
            callback.onDownloadStart();
        }
    }

    // true unless the external storage has 5 MB or less available
    private static boolean hasEnoughSpace() {
        boolean enough = true;
        try {
            StatFs fs = new StatFs(Environment.getExternalStorageDirectory().getPath());
            long blockSize = fs.getBlockSize();
            if (fs.getAvailableBlocks() * blockSize <= 5242880L) {
                enough = false;
            }
        } catch (Exception e) {}
        return enough;
    }

    /**
     * Each call starts a new thread running run(); nothing here stops a second start.
     */
    final void start() {
        new Thread(this).start();
    }

    @Override
    public final void onProgress(DownloadRequest downloadRequest, long bytesRead, long totalBytes) {
        // bytesRead counts bytes of the current part only; completed parts come from downedSize. With 100
        // done and 50 of the next part, listeners see 150 of the total.
        this.downingSize = bytesRead;
        SceneDownCallback callback = DiyTaskQueue.getListener(this.resId);
        if (callback != null) {
            callback.onDownloadProgress(this.downingSize + this.downedSize, this.totalSize);
        }
    }

    /**
     * On success the downloaded file is unzipped into the scene folder. For a part (code 2), the
     * method records that part's version, advances downIdx, and finishes only after the last part.
     * For the full package (code 1), the current version becomes sVer and it finishes at once. A
     * failed unzip, a missing file or a failed download finishes with false. Any exception is
     * logged and finishes without saving the config.
     */
    @Override
    public final void onDownloadEnd(DownloadRequest downloadRequest, boolean success, boolean refused) {
        try {
            int unzipped = 1;
            JsonDiyConfig config = DiyConfigDao.getConfig(AppConfig.appContext, this.resId);
            if (success) {
                File file = new File(downloadRequest.filePath);
                file.getAbsolutePath();
                file.getName();
                if (file.exists()) {
                    // The file is handled as a zip. path becomes its folder, with the trailing
                    // separator kept once the file name is cut off.
                    File zipFile = FileNames.changeExtension(file, "zip");
                    String name = zipFile.getName();
                    String path = zipFile.getAbsolutePath();
                    if (path.endsWith(name)) {
                        path = path.substring(0, path.length() - zipFile.getName().length());
                    }
                    // unpack beside the download folder, without its "Temp" suffix
                    String targetPath;
                    // Example: ".../Scene1/abcTemp/" loses its last 5 characters "Temp/" and gains
                    // "/", giving ".../Scene1/abc/".
                    if (path.endsWith("Temp/")) {
                        targetPath = path.substring(0, path.length() - 5) + "/";
                    } else {
                        targetPath = path;
                    }
                    File targetDir = new File(targetPath);
                    if (!targetDir.exists()) {
                        targetDir.mkdirs();
                    }
                    // up to three attempts; 1 means unpacked, 2 gives up at once
                    int tries = 0;
                    while (true) {
                        tries++;
                        tries = (byte) tries;
                        // On the fourth pass this check fails, so control falls through and marks
                        // the unzip as failed.
                        if (tries <= 3) {
                            int result = ZipUtils.unzip(path + name, targetPath);
                            if (1 == result) {
                                break;
                            }
                            if (2 != result) {
                                continue;
                            }
                        }
                        unzipped = 0;
                        break;
                    }
                    if (unzipped != 0) {
                        // Adding the finished part here makes later progress reports start from
                        // the right base.
                        this.downedSize += this.downingSize;
                        this.downingSize = 0L;
                        if (!config.isDatagot()) {
                            config.setDatagot(true);
                        }
                        config.setDownedsize(this.downedSize);
                        config.setDownsize(this.totalSize);
                        config.setDowningsize(this.downingSize);
                        config.setUpdatetime(System.currentTimeMillis());
                        config.setState(1);
                        // Example: with 3 parts and downIdx 2, the increment gives 3, which equals
                        // the length, so the scene finishes. Otherwise the config is only saved
                        // while the downloader moves on to its next queued part.
                        if (2 == downloadRequest.code) {
                            config.setcVer(config.getUrlVer()[config.getDownIdx()]);
                            config.setDownIdx(config.getDownIdx() + 1);
                            if (config.getDownIdx() == config.getUrlList().length) {
                                finish(true, config);
                                release();
                            } else {
                                DiyConfigDao.updateConfig(AppConfig.appContext, config);
                            }
                        } else {
                            // The full package brings the scene to the server version in one step.
                            config.setcVer(config.getsVer());
                            finish(true, config);
                            release();
                        }
                        // The zip is renamed to a timestamped name before it is deleted. Deleting
                        // path removes the Temp folder only if it is empty.
                        DownloadState.deleteTempFile(downloadRequest);
                        File renamedZip = new File(zipFile.getAbsolutePath() + System.currentTimeMillis());
                        zipFile.renameTo(renamedZip);
                        renamedZip.delete();
                        new File(path).delete();
                    } else {
                        DownloadState.deleteTempFile(downloadRequest);
                        File renamedZip = new File(zipFile.getAbsolutePath() + System.currentTimeMillis());
                        zipFile.renameTo(renamedZip);
                        renamedZip.delete();
                        release();
                        // finish saves the config first. If data was not yet marked as got, it is
                        // then marked and saved again, so the next run() goes to the part-list
                        // path instead of retrying the full download.
                        finish(false, config);
                        if (!config.isDatagot()) {
                            config.setDatagot(true);
                            DiyConfigDao.updateConfig(AppConfig.appContext, config);
                        }
                    }
                    // Checked after either unzip outcome, so the low-storage message can follow a
                    // success too.
                    if (!hasEnoughSpace()) {
                        DialogUtils.showMessage(FLockerApp.appContext, R.string.diyed_low_storage);
                    }
                    return;
                }
                // Reached when the download reported success but no file exists at its path.
                DownloadState.deleteTempFile(downloadRequest);
                release();
                finish(false, config);
            } else {
                // A refused download resets the version to 0 and clears the part list, so the next
                // run() requests every part. A refused full download also marks data as got, so it
                // is not tried again. A download that is not refused leaves the config as read,
                // though finish still saves it.
                if (refused) {
                    if (2 == downloadRequest.code) {
                        config.setcVer(0);
                        resetUrls(config);
                    } else {
                        config.setcVer(0);
                        resetUrls(config);
                        config.setDatagot(true);
                    }
                    DiyConfigDao.updateConfig(AppConfig.appContext, config);
                }
                finish(false, config);
                release();
            }
        } catch (Exception e) {
            ErrorReporter.logMessage("DiySceneEleDown onDownTaskEnd error:" + this.resId);
            ErrorReporter.logException(e);
            finish(false, null);
            release();
            e.printStackTrace();
        }
    }

    /**
     * Logs the error and finishes without saving the config, then cancels the downloader.
     */
    @Override
    public final void onError(Exception exc) {
        ErrorReporter.logMessage("DiySceneEleDown receiveException:" + this.resId);
        ErrorReporter.logException(exc);
        finish(false, null);
        release();
    }

    /**
     * Receives the reply to requestWidgetResource. It builds parallel URL, size and version arrays
     * from the resource list and starts the part downloads. A reply of another type, a missing
     * config or an empty list finishes with false and saves nothing.
     */
    @Override
    public final void onSuccess(Object result) {
        if (result != null && result instanceof GetWidgetResourceResult) {
            List<WidgetResourceData> list = ((GetWidgetResourceResult) result).getResList();
            JsonDiyConfig config = DiyConfigDao.getConfig(AppConfig.appContext, this.resId);
            if (config == null) {
                finish(false, null);
            } else {
                config.setUrlgot(true);
                int size = list == null ? 0 : list.size();
                if (size > 0) {
                    String[] urls = new String[size];
                    long[] sizes = new long[size];
                    int[] versions = new int[size];
                    for (int i = 0; i < size; i++) {
                        WidgetResourceData widgetResourceData = list.get(i);
                        urls[i] = widgetResourceData.getWidgetRes();
                        sizes[i] = widgetResourceData.getResSize();
                        versions[i] = widgetResourceData.getResVersion();
                    }
                    config.setUrlList(urls);
                    config.setUrlsize(sizes);
                    config.setUrlVer(versions);
                    startPartDownloads(config);
                } else {
                    finish(false, null);
                }
            }
        } else {
            finish(false, null);
        }
    }

    /**
     * Cancels and drops the downloader; a second call does nothing because the field is then null.
     */
    final void release() {
        if (this.downloader != null) {
            this.downloader.cancel();
            this.downloader = null;
        }
    }

    /**
     * Logs the failed reply and finishes without saving the config.
     */
    @Override
    public final void onFailure(Object result) {
        ErrorReporter.logMessage("DiySceneEleDown receiveFailResult:" + this.resId + ",json " + result);
        finish(false, null);
        release();
    }

    /**
     * Runs on the thread from start(). A missing config finishes at once with false.
     */
    @Override
    public final void run() {
        JsonDiyConfig config = null;
        try {
            config = DiyConfigDao.getConfig(AppConfig.appContext, this.resId);
            if (config == null) {
                finish(false, config);
            } else {
                // Made before the branch because both the full download and startPartDownloads use
                // it.
                this.downloader = new NetUtil();
                // Without a full-package URL there is nothing to fetch whole, so it goes straight
                // to the part path.
                if (!config.isDatagot() && TextUtils.isEmpty(config.getDownUrl())) {
                    config.setDatagot(true);
                }
                if (!config.isDatagot()) {
                    this.downingSize = 0L;
                    this.downedSize = 0L;
                    // The full download's total comes from the config's ressize, not from a part
                    // list.
                    this.totalSize = config.getRessize();
                    config.setDownsize(this.totalSize);
                    config.setDownedsize(this.downedSize);
                    config.setDowningsize(this.downingSize);
                    DiyConfigDao.updateConfig(AppConfig.appContext, config);
                    DownloadRequest downloadRequest = new DownloadRequest();
                    downloadRequest.url = config.getDownUrl();
                    String fileName = downloadRequest.url;
                    int lastIndexOf = fileName.lastIndexOf("/");
                    if (lastIndexOf >= 0) {
                        lastIndexOf++;
                        fileName = fileName.substring(lastIndexOf);
                    }
                    String sceneDir = "/DockLock_Full/Scene1/" + this.resId;
                    File dir = AppUtils.getExternalDir(sceneDir + "Temp/");
                    downloadRequest.filePath = new File(dir, fileName).getAbsolutePath();
                    downloadRequest.saveMode = 2;
                    downloadRequest.key = fileName;
                    downloadRequest.progressCallback = this;
                    downloadRequest.code = 1;
                    this.downloader.setSequential(true);
                    this.downloader.addTask(downloadRequest, false, false);
                    this.downloader.setCompletionListener(this);
                    this.downloader.start();
                    notifyStart();
                } else {
                    String[] urlList = config.getUrlList();
                    int downIdx = config.getDownIdx();
                    // Resumes only when a list was already fetched and parts remain past downIdx.
                    if (config.isUrlgot() && urlList != null && downIdx < urlList.length) {
                        startPartDownloads(config);
                    } else {
                        config.setDowningsize(0L);
                        config.setDownIdx(0);
                        config.setUrlgot(false);
                        config.setUrlList(null);
                        // Keeps the requested version below sVer whenever sVer is above 0.
                        // Example: cVer 5 and sVer 5 request version 4; cVer 7 and sVer 5 also
                        // request 4; sVer 0 leaves cVer at 0.
                        if (config.getcVer() >= config.getsVer()) {
                            int sVer = config.getsVer();
                            config.setcVer(sVer > 0 ? sVer - 1 : sVer);
                        }
                        DiyConfigDao.updateConfig(AppConfig.appContext, config);
                        // The reply comes back through this object's ApiCallback methods:
                        // onSuccess with the result, onFailure otherwise.
                        SceneApi.requestWidgetResource(this, config.getResid(), config.getcVer(), GetWidgetResourceResult.class);
                    }
                }
            }
        } catch (Exception e) {
            // The log records whether the config had been read when the exception was thrown.
            ErrorReporter.logMessage(new StringBuilder("DiySceneEleDown Exception: mConfigJson is null:").append(config == null).toString());
            ErrorReporter.logException(e);
            e.printStackTrace();
            finish(false, null);
            release();
        }
    }
}
