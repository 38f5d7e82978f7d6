/*
 * Drives the lock service through Robolectric and reads its reactions from the shadow application:
 * started activities, scheduled alarms, registered receivers and started services. Each test
 * begins with a freshly created and started service, then sends it broadcasts, binder calls or
 * content changes. The service keeps static state that outlives a single test: lockscreenOn,
 * selfFinished, the locked flag, a sequence number and the engine in AppConfig. For that reason
 * setUp resets the flags before creation, and tearDown destroys the service only while an instance
 * remains. Most checks advance the main looper before reading results.
 */
package com.telmerex.flocker.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;

import com.brilezo.lock.config.AppConfig;
import com.brilezo.lock.controller.LockController;
import com.telmerex.flocker.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CoreServiceTest {
    private Application app;
    private ShadowApplication shadowApp;
    private ServiceController<CoreService> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowApp = shadowOf(app);
        // With these static flags reset, the lock screen counts as closed, so a screen-off
        // broadcast may open it.
        CoreService.lockscreenOn = false;
        CoreService.selfFinished = true;
        // startCommand(0, 1) delivers the start with no flags and start id 1.
        controller = Robolectric.buildService(CoreService.class).create().startCommand(0, 1);
        // Forgets the services recorded during creation, so a test's checks see only what that
        // test starts.
        shadowApp.clearStartedServices();
    }

    @After
    public void tearDown() {
        // createRegistersReceiversAndGoesForeground destroys the service itself, and this null
        // check keeps tearDown from destroying it a second time.
        if (CoreService.getInstance() != null) {
            controller.destroy();
        }
    }

    private Intent nextActivity() {
        // Waits one second of looper time so that a start scheduled up to a second later is
        // included; returns null if no activity was started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shadowApp.getNextStartedActivity();
    }

    @Test
    public void createRegistersReceiversAndGoesForeground() {
        CoreService service = controller.get();
        assertEquals(1, shadowOf(service).getLastForegroundNotificationId());
        assertEquals(R.drawable.p_small_icon, shadowOf(service).getLastForegroundNotification().icon);
        // Receiver classes are gathered into a list because only the presence of each of the six
        // is asserted, not their order.
        List<Class<?>> registered = new ArrayList<Class<?>>();
        for (ShadowApplication.Wrapper w : shadowApp.getRegisteredReceivers()) {
            registered.add(w.broadcastReceiver.getClass());
        }
        assertTrue(registered.contains(ScreenOffReceiver.class));
        assertTrue(registered.contains(UnlockReceiver.class));
        assertTrue(registered.contains(UserPresentReceiver.class));
        assertTrue(registered.contains(CloseSystemDialogsReceiver.class));
        assertTrue(registered.contains(LockActionReceiver.class));
        assertTrue(registered.contains(ScreenOnReceiver.class));
        assertNotNull(AppConfig.lockController);

        // After destroy, only the screen-off receiver is checked for removal from the registered
        // list.
        controller.destroy();
        assertTrue(CoreService.isStopped());
        for (ShadowApplication.Wrapper w : shadowApp.getRegisteredReceivers()) {
            assertFalse(w.broadcastReceiver.getClass() == ScreenOffReceiver.class);
        }
    }

    @Test
    public void screenOffOpensTheLockscreen() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Intent started = nextActivity();
        assertEquals(LockscreenActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(CoreService.isLocked());
    }

    @Test
    public void screenOffDuringACallSetsThePhoneCheckAlarm() {
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setMode(AudioManager.MODE_IN_CALL);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertNull(nextActivity());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(LockscreenActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("delayed", false));
        assertTrue(intent.getBooleanExtra("checkPhoneRunning", false));
        assertEquals(CoreService.getSeq(), intent.getIntExtra("seq", -1));
    }

    @Test
    public void screenOffWhileTheLockscreenIsOnOpensNothing() {
        // When the lock screen is already on, a screen-off broadcast leads to no activity start.
        CoreService.lockscreenOn = true;
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertNull(nextActivity());
    }

    @Test
    public void startLockScreenActionOpensTheLockscreen() {
        app.sendBroadcast(new Intent("com.telmerex.flocker.start.lock.screen"));
        assertEquals(LockscreenActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void sceneReloadSwitchesTheEngineToTheScene() {
        final int[] scene = new int[1];
        // An engine that only records the scene id, so the reload broadcast's extra of 7 can be
        // read back after the looper idles.
        AppConfig.lockController = new LockController() {
            @Override
            public void setSceneId(int sceneId) {
                scene[0] = sceneId;
            }
        };
        app.sendBroadcast(new Intent("com.brilezo.lock.scence.reload").putExtra("scenceid", 7));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7, scene[0]);
    }

    @Test
    public void selfFinishedLockscreenUnlocks() {
        // A change of selfFinished from false to true while the service is locked clears the
        // locked flag once the looper runs.
        CoreService.setLocked(true);
        CoreService.setSelfFinished(false);
        CoreService.setSelfFinished(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(CoreService.isLocked());
    }

    @Test
    public void bindWithTheActionReturnsTheCityBinder() throws Exception {
        // Only the START_CORE_SERVICE action yields a binder; any other action gets null.
        IBinder other = controller.get().onBind(new Intent("other"));
        assertNull(other);
        CityProvider provider = CityProvider.asInterface(
                controller.get().onBind(new Intent("com.telmerex.flocker.START_CORE_SERVICE")));
        // The code is -1 until a city name is saved; after that the provider reports 101210101 for
        // this name.
        assertEquals(-1, provider.getCityCode());
        provider.saveCityName("杭州市");
        assertEquals(101210101, provider.getCityCode());

        final List<String> messages = new ArrayList<String>();
        CityListener listener = new RecordingListener(messages);
        provider.registerCallback(listener);
        // A change on the SMS content URI reaches registered listeners once the looper idles. Here
        // the listener receives the saved name without its last character.
        app.getContentResolver().notifyChange(Uri.parse("content://sms"), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("杭州", messages.get(0));
    }

    @Test
    public void homeCheckWithNoRunningTaskIsFalse() {
        // Robolectric reports no running task here, so the home check gives false.
        assertFalse(CoreService.isHomeForeground());
    }

    @Test
    public void callLogChangeOpensTheLockscreen() {
        // A call-log change also opens the lockscreen; the start shows within one second of looper
        // time.
        app.getContentResolver().notifyChange(Uri.parse("content://call_log/calls/"), null);
        assertEquals(LockscreenActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    /**
     * Extends Binder so that asBinder can return the listener itself and registerCallback accepts
     * it in-process. Each message is added to the shared list in the order it arrives.
     */
    static final class RecordingListener extends android.os.Binder implements CityListener {
        private final List<String> messages;

        RecordingListener(List<String> messages) {
            this.messages = messages;
        }

        @Override
        public void onMessage(String message) {
            messages.add(message);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
