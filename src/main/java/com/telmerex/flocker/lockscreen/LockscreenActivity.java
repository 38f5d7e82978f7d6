package com.telmerex.flocker.lockscreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.brilezo.lock.config.AppConfig;
import com.brilezo.lock.controller.LockController;
import com.brilezo.lock.event.TaskPool;
import com.brilezo.lock.event.UnlockEvent;
import com.gl.view.ExitListener;
import com.gl.view.GameView;
import com.gl.view.GlRenderer;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.AppUtils;

/**
 * The lock screen: shows the current scene in a GameView and closes when the scene is unlocked.
 * Extras from the service's alarm: "delayed" with the screen-off "seq" it was set for, and
 * "checkPhoneRunning".
 */
public class LockscreenActivity extends Activity implements ExitListener, Handler.Callback {
    private static LockscreenActivity instance;

    TransparentDialog dialog;
    EditText passwordInput;
    /** Message 10000 opens the keyboard for the input box. */
    Handler handler;
    GameView lockView;
    LockController lockController;
    GlRenderer renderer;

    public static void launch(Context context) {
        context.startActivity(new Intent(context, LockscreenActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static LockscreenActivity getInstance() {
        return instance;
    }

    /** Hands the current scene and the unlock listener to the activity's renderer. */
    static void setupScene(LockscreenActivity activity) {
        if (AppConfig.lockController == null) {
            AppConfig.lockController = new LockController();
            AppConfig.lockController.start();
        }
        activity.lockController = AppConfig.lockController;
        activity.lockController.attach(activity.renderer, new LockscreenUnlockCallback(activity));
        HomeKeyHelper.toggleHomeKeyTest(true);
    }

    /** The scene was unlocked: the lock screen closes and the service hears of it. */
    static void finishUnlock(LockscreenActivity activity) {
        activity.lockView.markUnlocked();
        CoreService.setLockscreenOn(false);
        if (AppConfig.mainExecutor == null) {
            AppConfig.mainExecutor = new TaskPool(2, 128);
        }
        AppConfig.mainExecutor.submit(new UnlockEvent(), null, new UnlockAnalyticsCallback(activity));
        activity.handler.post(new FinishLockRunnable(activity));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // An alarm start is stale once the screen went off again; during a call none is shown.
        if (intent.getBooleanExtra("delayed", false) && intent.getIntExtra("seq", -1) != CoreService.getSeq()
                || intent.getBooleanExtra("checkPhoneRunning", false)
                && ((AudioManager) getSystemService(AUDIO_SERVICE)).getMode() != AudioManager.MODE_NORMAL) {
            finish();
            return;
        }
        instance = this;
        AppConfig.lockscreenActivity = this;
        AppUtils.refreshWindow(this);
        setContentView(R.layout.lockscreen);
        passwordInput = (EditText) findViewById(R.id.input_box);
        handler = new Handler(Looper.getMainLooper(), this);
        dialog = new TransparentDialog(this);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        renderer = new GlRenderer(dm.widthPixels, dm.heightPixels);
        lockView = new GameView(this);
        lockView.setRenderer(renderer);
        lockView.setRenderMode(0);
        renderer.setListener(lockView);
        ((ViewGroup) passwordInput.getParent()).addView(lockView, 0);
        CoreService.setLockscreenOn(true);
        CoreService.setSelfFinished(false);
        new SceneSetupHandler(this).onEvent(null);
        handler.post(new ShowHideRunnable(this, false));
        handler.post(new WaitForServiceRunnable(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (lockView != null) {
            lockView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (lockView != null) {
            lockView.onPause();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 10000) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(passwordInput, 0);
            return true;
        }
        return false;
    }

    /** The game view's session ended by itself: the lock screen closes. */
    @Override
    public void onExit() {
        handler.post(new FinishLockRunnable(this));
    }

    /** Stops the scene's rendering and lets go of the view, the dialog and the handler's work. */
    void releaseResources() {
        lockView.release();
        HomeKeyHelper.toggleHomeKeyTest(false);
        handler.removeCallbacksAndMessages(null);
        try {
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (instance == this) {
            instance = null;
            AppConfig.lockscreenActivity = null;
        }
    }
}
