/*
 * Reads the stored inner-file state and decides whether the current scene locks on screen-off. It
 * then launches LockscreenActivity and, a second later, refreshes OAuthManager. While the static
 * syncing flag is set, a run does nothing.
 */
package com.telmerex.flocker.lockscreen;

import android.content.Context;

import com.brilezo.lock.auth.OAuthManager;
import com.brilezo.lock.bean.InnerFileBean;
import com.brilezo.lock.config.AppConfig;
import com.brilezo.lock.service.InnerFileSynService;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.settings.scene.SceneSettings;

public final class InnerFileSyncTask implements Runnable {
    public static boolean syncing = false;
    private Context context;

    public InnerFileSyncTask(Context context) {
        this.context = context;
    }

    @Override
    public final void run() {
        try {
            if (!syncing) {
                syncing = true;
                InnerFileBean bean = InnerFileSynService.readInnerFile(AppConfig.appContext);
                int sceneId = SceneSettings.getCurrentSceneId(FLockerApp.appContext);
                // True only when the file's scene id equals the current scene and its status is 1.
                // For example, sceneid 3, status 1 and current scene 3 give true, while status 0
                // gives false.
                AppConfig.screenOffLock = bean.sceneid == sceneId && bean.status == 1;
                AppConfig.keyguardVisible = false;
                LockscreenActivity.launch(context);
                // The context reference is cleared after the launch, so the task stops holding it.
                context = null;
                // The flag is cleared before the one-second sleep, so the refresh phase does not
                // block another run.
                syncing = false;

                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                OAuthManager.getInstance().refresh();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failure, such as a null bean, resets the flag so later runs are not locked out.
            syncing = false;
        }
    }
}
