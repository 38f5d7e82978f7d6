/*
 * On each event, rebuilds the lockscreen scene around LockscreenActivity. It detaches the lock
 * view's exit listener, sets up the scene, initializes the controller and reattaches the activity.
 * It then refreshes the mute state and the scene count in AppConfig.
 */
package com.telmerex.flocker.lockscreen;

import com.brilezo.lock.config.AppConfig;
import com.brilezo.lock.event.EventListener;
import com.brilezo.lock.event.UnlockEvent;
import com.telmerex.flocker.common.AppUtils;
import com.telmerex.flocker.settings.scene.SceneSettings;

import java.util.ArrayList;

final class SceneSetupHandler implements EventListener<UnlockEvent> {

    private final LockscreenActivity activity;

    SceneSetupHandler(LockscreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onEvent(UnlockEvent event) {
        try {
            // The exit listener is cleared before setup and restored after initialize, so the
            // activity is not registered as exit listener while the scene is rebuilt.
            activity.lockView.setExitListener(null);

            LockscreenActivity.setupScene(activity);

            activity.lockController.initialize();

            activity.lockView.setExitListener(activity);

            AppConfig.muteOnRing = AppUtils.getMuteState(activity.getApplicationContext());

            ArrayList<Integer> list = SceneSettings.getSceneIds(activity);

            // A null list counts as 0 scenes; a list of 3 ids gives dockBottom 3.
            AppConfig.dockBottom = list == null ? 0 : list.size();
        } catch (Exception e) {
        }
    }

}
