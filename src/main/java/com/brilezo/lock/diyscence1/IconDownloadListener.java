/*
 * Handles the end of each icon download. On success it marks the scene's iconstate as 1, renames
 * the downloaded ".tmp" file to ".pic", stores that name in the config, and removes temp files. It
 * then calls finishIcon with the new name, or null when the download failed or no file was found,
 * so the loader can move to the next icon.
 */
package com.brilezo.lock.diyscence1;

import com.brilezo.lock.config.AppConfig;
import com.brilezo.lock.download.CompletionListener;
import com.brilezo.lock.download.DownloadRequest;
import com.brilezo.lock.download.DownloadState;
import com.brilezo.lock.object.json.JsonDiyConfig;
import com.telmerex.flocker.common.data.DiyConfigDao;

import java.io.File;

final class IconDownloadListener implements CompletionListener {
    IconDownloadListener() {
    }

    @Override
    public final void onDownloadEnd(DownloadRequest downloadRequest, boolean success, boolean refused) {
        String iconName = null;
        try {
            if (success) {
                // The key holds the resId that DiySceneIconLoader put on the request.
                JsonDiyConfig config = DiyConfigDao.getConfig(AppConfig.appContext, (String) downloadRequest.key);
                if (config != null) {
                    config.setIconstate(1);
                    File tempFile = new File(downloadRequest.filePath);
                    if (tempFile.exists()) {
                        String tempPath = downloadRequest.filePath;
                        // Example: ".../Icons/a.tmp" becomes ".../Icons/a.pic".
                        File renamed = new File(tempPath.substring(0, tempPath.length() - 3) + "pic");
                        tempFile.renameTo(renamed);
                        iconName = renamed.getName();
                        config.setIconName(iconName);
                        DiyConfigDao.updateConfig(AppConfig.appContext, config);
                    }
                }
                new File(downloadRequest.filePath + System.currentTimeMillis()).delete();
                DownloadState.deleteTempFile(downloadRequest);
            }
            // Also reached after a failed download. If an exception is thrown before this line, it
            // is skipped and the id stays in the active set.
            DiySceneIconLoader.finishIcon(iconName, (String) downloadRequest.key);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
