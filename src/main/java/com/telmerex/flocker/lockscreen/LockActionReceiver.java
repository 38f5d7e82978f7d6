/*
 * Receiver owned by CoreService for the two actions listed by createIntentFilter. The start-lock
 * action stops and closes the shared AppConfig.lockController, then opens LockscreenActivity in a
 * new task. The scene-reload action stops that controller and switches it to the scene id carried
 * in the intent.
 */
package com.telmerex.flocker.lockscreen;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.brilezo.lock.config.AppConfig;
import com.brilezo.lock.device.ErrorReporter;

final class LockActionReceiver extends LockReceiverBase {

    private final CoreService service;

    LockActionReceiver(CoreService service) {
        super(service);
        this.service = service;
    }

    @Override
    public final IntentFilter createIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.telmerex.flocker.start.lock.screen");
        filter.addAction("com.brilezo.lock.scence.reload");
        return filter;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        try {
            if ("com.telmerex.flocker.start.lock.screen".equals(intent.getAction())) {
                if (AppConfig.lockController != null) {
                    AppConfig.lockController.stop();
                    AppConfig.lockController.close();
                }

                Intent startIntent = new Intent(service.getApplicationContext(),
                        LockscreenActivity.class);
                // NEW_TASK is required because the activity is started from a Service context
                // rather than an Activity.
                startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                service.startActivity(startIntent);
            } else if ("com.brilezo.lock.scence.reload".equals(intent.getAction())) {
                // A reload is ignored when no controller exists.
                if (AppConfig.lockController == null) {
                    return;
                }

                int sceneid = intent.getIntExtra("scenceid", 0);
                // A missing extra reads as 0, so only positive ids change the scene; 0 or negative
                // values leave the current scene running.
                if (sceneid > 0) {
                    AppConfig.lockController.stop();
                    AppConfig.lockController.setSceneId(sceneid);
                }
            }
        } catch (Exception e) {
            // The action is reported first, so the error report shows which branch failed.
            ErrorReporter.report("MyBroadcastReceiver action:" + intent.getAction());
            ErrorReporter.report(e);
        }
    }
}
