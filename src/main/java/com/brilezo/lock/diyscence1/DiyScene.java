package com.brilezo.lock.diyscence1;

import android.graphics.Color;

import com.brilezo.lock.config.AppConfig;
import com.brilezo.lock.control.SceneController;
import com.brilezo.lock.event.Event;
import com.brilezo.lock.event.EventListener;
import com.brilezo.lock.event.TaskPool;
import com.brilezo.lock.event.UnlockEvent;
import com.brilezo.lock.object.element.LockObject;
import com.brilezo.lock.prefs.DiyRms;
import com.brilezo.lock.scene.Scene;
import com.gl.draw.GLSurfaceConfig;
import com.gl.draw.TextLabel;
import com.gl.screen.GlScreen;
import com.gl.view.TouchTracker;
import com.telmerex.flocker.R;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * The DIY scene, scene 1: its objects (those of /DockLock_Full/Scene1/ and of the two widgets
 * chosen in DiyRms, the clock's second code and the unlock's first code, each a folder there) in
 * the editor, the widget lists and the settings, one at a time, chosen on the bottom bar. The
 * settings' done title (DONE) ends the editing: the objects then take touches as a lock scene's,
 * and the unlock widget's unlock tells the listener.
 */
public final class DiyScene extends SceneController {
    static final byte ITEMS = 1;
    static final byte SETTINGS = 2;
    static final byte LIST = 3;
    static final byte DONE = 5;
    private static final String ROOT = "/DockLock_Full/Scene1/";

    private DiyItemScene itemScene;
    private DiySceneListPanel listPanel;
    private List<Scene> parts = new ArrayList<Scene>();
    private boolean reloadPending;
    private boolean reloading;
    private TextLabel[] tabs;
    private EventListener<? super UnlockEvent> listener;
    private boolean done;

    /** Who hears of the unlock; each part read from then on tells it. */
    public void setListener(EventListener<? super UnlockEvent> listener) {
        this.listener = listener;
    }

    @Override
    public void load() {
        itemScene = new DiyItemScene(this, ITEMS);
        listPanel = new DiySceneListPanel(this, LIST);
        addPanel(ITEMS, itemScene);
        addPanel(LIST, listPanel);
        addPanel(SETTINGS, new DiySceneSettingsPanel(this, SETTINGS));
        setFirst(ITEMS);
        done = false;
        String[] names = AppConfig.appContext.getResources().getStringArray(R.array.diyed_tabs);
        tabs = new TextLabel[names.length];
        for (int i = 0; i < names.length; i++) {
            tabs[i] = new TextLabel();
            tabs[i].setTextWithPaint(names[i], itemScene.createTextPaint(Color.WHITE, 22));
        }
        reload();
    }

    /** Reads the objects of the scene and of its two widgets again and hands them to the editor. */
    private void reload() {
        DiyRms rms = new DiyRms();
        String[] folders = {ROOT, ROOT + rms.getSecondCode() + "/", ROOT + rms.getFirstCode() + "/"};
        rms.release();
        List<Scene> loaded = new ArrayList<Scene>();
        List<LockObject> objects = new ArrayList<LockObject>();
        for (String folder : folders) {
            Scene part = new Scene(1, folder);
            part.load();
            part.start();
            part.setListener(listener);
            loaded.add(part);
            objects.addAll(part.getObjects());
        }
        List<Scene> old;
        synchronized (this) {
            itemScene.setItems(objects);
            old = parts;
            parts = loaded;
            reloading = false;
        }
        for (Scene part : old) {
            part.dispose();
        }
    }

    static void reloadParts(DiyScene scene) {
        scene.reload();
    }

    @Override
    public synchronized void prepareSwitch() {
        reloadPending = true;
    }

    /** False while the editor's objects are being read again. */
    @Override
    public synchronized boolean tryPrepareSwitch() {
        if (reloading) {
            return false;
        }
        reloadPending = true;
        return true;
    }

    /** Switching to the editor after prepareSwitch reads its objects again, on a pool thread. */
    @Override
    public synchronized void switchTo(byte id) {
        super.switchTo(id);
        done = id == DONE;
        if (done) {
            // The editor lets its objects out of edit mode and empties; it reads them again when
            // it shows next.
            itemScene.release();
            reloadPending = true;
        }
        if (id == ITEMS && reloadPending) {
            reloadPending = false;
            reloading = true;
            if (AppConfig.mainExecutor == null) {
                AppConfig.mainExecutor = new TaskPool(2, 128);
            }
            AppConfig.mainExecutor.submit(new Event(), null, new SceneReloadListener(this));
        }
    }

    private float tabTop() {
        return GlScreen.height - 80 * AppConfig.scaleY;
    }

    @Override
    public synchronized void draw(GL10 gl, GLSurfaceConfig config) {
        config.fillRect(gl, 0, GlScreen.width, 0, GlScreen.height, 0xFF101820);
        if (done) {
            for (Scene part : parts) {
                part.draw(gl, config);
            }
        } else {
            super.draw(gl, config);
        }
        float top = tabTop();
        float w = (float) GlScreen.width / tabs.length;
        config.fillRect(gl, 0, GlScreen.width, top, GlScreen.height, 0xFF2E3A59);
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].drawAnchored(gl, config, w * i + w / 2, (top + GlScreen.height) / 2, 3);
        }
    }

    /** A tap on the bottom bar shows the editor, a widget list (clocks, unlocks) or the settings. */
    @Override
    public synchronized void onTouch(TouchTracker touch) {
        if (touch.getStartPos().y < tabTop()) {
            if (done) {
                for (Scene part : parts) {
                    part.onTouch(touch);
                }
            } else {
                super.onTouch(touch);
            }
        } else if (touch.getReleased() && !touch.getDragging()) {
            int tab = (int) (touch.getStartPos().x * tabs.length / GlScreen.width);
            if (tab == 1 || tab == 2) {
                listPanel.applyTarget = tab;
                switchTo(LIST);
            } else {
                switchTo(tab == 0 ? ITEMS : SETTINGS);
            }
        }
    }

    @Override
    public synchronized void dispose() {
        super.dispose();
        for (TextLabel tab : tabs) {
            tab.reset();
        }
        for (Scene part : parts) {
            part.dispose();
        }
        parts.clear();
    }
}
