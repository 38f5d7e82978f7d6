/*
 * Checks the boot receiver and the hand-over service that decide whether this locker runs. Boot
 * and user-present broadcasts start the proxy and then the core service. Another enabled locker
 * suppresses the boot start. Every test first enables this locker through CachedPreferences, while
 * the other locker's flag is set through LockerController. The hand-over test drives
 * StartLockService directly with an open request that names this package.
 */
package com.telmerex.flocker.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.brilezo.lock.config.AppConfig;
import com.brilezo.lock.prefs.LockerController;
import com.telmerex.flocker.common.CachedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class LockscreenReceiverTest {
    private Application app;
    private ShadowApplication shadowApp;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowApp = shadowOf(app);
        // Every test starts with this locker enabled; the hand-over test turns it off itself.
        CachedPreferences.setFlockerEnabled(app, true);
    }

    private void setOtherLockerEnabled(boolean enabled) {
        // The flag is set through the static setter while a controller instance is open, and that
        // instance is closed afterwards.
        LockerController controller = new LockerController(app);
        LockerController.setLockerEnabled(enabled);
        controller.close();
    }

    private String nextService() {
        Intent intent = shadowApp.getNextStartedService();
        // Returns null once no started service is left, so repeated calls walk through the started
        // services in order.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void bootStartsTheServiceAndOpensTheLockscreen() throws Exception {
        // Boot starts the proxy first and the core service second, and nextService reads them in
        // that order.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CoreServiceProxy.class.getName(), nextService());
        assertEquals(CoreService.class.getName(), nextService());

        // The activity start appears only after the looper idle, so the loop polls up to 50 times
        // at 100 ms each.
        Intent activity = null;
        for (int i = 0; i < 50 && activity == null; i++) {
            Thread.sleep(100);
            activity = shadowApp.getNextStartedActivity();
        }
        assertEquals(LockscreenActivity.class.getName(), activity.getComponent().getClassName());
        assertFalse(AppConfig.keyguardVisible);
    }

    @Test
    public void bootWithAnotherLockerOnStartsNothing() {
        setOtherLockerEnabled(true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // With the other locker enabled, not even the proxy is started.
        assertNull(nextService());
    }

    @Test
    public void userPresentWithTheServiceStoppedStartsIt() {
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CoreServiceProxy.class.getName(), nextService());
        // The proxy's intent is already consumed; the next started service carries the broadcast
        // action as its reason extra.
        Intent service = shadowApp.getNextStartedService();
        assertEquals(Intent.ACTION_USER_PRESENT, service.getStringExtra("reason"));
    }

    @Test
    public void handOverEnablesThisLockerAndStartsTheService() {
        setOtherLockerEnabled(true);
        CachedPreferences.setFlockerEnabled(app, false);
        // An open request naming this package as the receiver asks this locker to take over from
        // the other one.
        Intent request = new Intent(app, StartLockService.class)
                .putExtra("action", "com.brilezo.lock.open")
                .putExtra("pack_receiver", app.getPackageName());
        StartLockService service = Robolectric.buildService(StartLockService.class, request)
                .create().startCommand(0, 1).get();

        assertTrue(CachedPreferences.isFlockerEnabled());
        // A controller is opened here, as in setOtherLockerEnabled, before the other locker's
        // static flag is read.
        new LockerController(app);
        assertFalse(LockerController.isLockerEnabled());
        // Taking over disables this app's own boot receiver component.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                app.getPackageManager().getComponentEnabledSetting(
                        new ComponentName(app, LockscreenReceiver.class)));
        assertEquals(CoreServiceProxy.class.getName(), nextService());
        assertEquals(CoreService.class.getName(), nextService());
        // Once it has started both services, the hand-over service stops itself.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
