package com.brilezo.lock.diyscence1;

import com.brilezo.lock.config.AppConfig;
import com.brilezo.lock.download.CompletionListener;
import com.brilezo.lock.download.DownloadRequest;
import com.brilezo.lock.download.DownloadState;
import com.brilezo.lock.object.json.JsonDiyConfig;
import com.telmerex.flocker.common.data.DiyConfigDao;

import java.io.File;

/**
 * Shared completion handler for all icon downloads.
 */
final class IconDownloadListener implements CompletionListener {
    IconDownloadListener() {
    }

    @Override
    public final void onDownloadEnd(DownloadRequest downloadRequest, boolean success, boolean flag) {
        String str = null;
        try {
            // On success, ".../a.tmp" is renamed to ".../a.pic", and that name is stored with icon
            // state 1. finishIcon also runs on failure, with a null name, so the slot is freed
            // unless an exception is thrown first.
            if (success) {
                JsonDiyConfig config = DiyConfigDao.getConfig(AppConfig.appContext, (String) downloadRequest.key);
                if (config != null) {
                    config.setIconstate(1);
                    File tempFile = new File(downloadRequest.filePath);
                    if (tempFile.exists()) {
                        String str2 = downloadRequest.filePath;
                        String str3 = str2.substring(0, str2.length() - 3) + "pic";
                        File renamed = new File(str3);
                        tempFile.renameTo(renamed);
                        str = renamed.getName();
                        config.setIconName(str);
                        DiyConfigDao.updateConfig(AppConfig.appContext, config);
                    }
                }
                new File(downloadRequest.filePath + System.currentTimeMillis()).delete();
                DownloadState.deleteTempFile(downloadRequest);
            }
            DiySceneIconLoader.finishIcon(str, (String) downloadRequest.key);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
