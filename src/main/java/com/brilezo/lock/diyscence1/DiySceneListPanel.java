/*
 * Lists the DIY widgets of one kind as a three-column grid of tiles and lets the user download or
 * apply them. On resume the tiles are rebuilt: the config loader delivers the provider's widgets
 * through onLoaded, and onLoadFinished sets nextPage to 1. update then fetches the server's pages
 * one at a time, and onPageLoaded queues each next page until totalPage is reached. The elements
 * list is read and changed under its own lock, because loader callbacks and the draw, update and
 * touch methods all go through it. A tap either enqueues a download in DiyTaskQueue or opens the
 * apply band, which hands the chosen tile to a DiySceneActionListener on AppConfig.mainExecutor.
 */
package com.brilezo.lock.diyscence1;

import android.graphics.Color;

import com.brilezo.lock.config.AppConfig;
import com.brilezo.lock.core.SceneHost;
import com.brilezo.lock.event.Event;
import com.brilezo.lock.event.TaskPool;
import com.brilezo.lock.object.json.JsonDiyConfig;
import com.brilezo.lock.prefs.DiyRms;
import com.gl.draw.GLSurfaceConfig;
import com.gl.draw.TextLabel;
import com.gl.view.TouchTracker;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.data.DiyConfigDao;
import com.telmerex.locker.api.dtd.diy.WidgetData;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * The DIY widgets of one kind (applyTarget: 1 clocks, 2 unlocks) in a grid of three columns: those
 * the provider holds, then the server's pages. A tap downloads a widget, or offers to use a
 * downloaded one; the one in use is framed.
 */
final class DiySceneListPanel extends BaseScene implements DiyLoadListener, WidgetPageCallback {
    /**
     * Code of the widget in use, read from DiyRms on each resume.
     */
    String selectedResId = "";
    /**
     * A third of the screen's short side, so that three tiles fill a row.
     */
    float itemWidth;
    float itemHeight;
    /** The grid's scroll, zero or negative. */
    float itemOffsetY;
    /**
     * While true, taps neither open, close nor confirm the apply band; drags still scroll.
     */
    boolean applying;
    int applyTarget = 1;
    private final List<DiySceneElement> elements = new ArrayList<DiySceneElement>();
    private final DiyConfigLoader configLoader = new DiyConfigLoader();
    private final WidgetListLoader widgetLoader = new WidgetListLoader();
    /**
     * The page being fetched; onPageLoaded compares it with totalPage to decide whether another
     * page follows.
     */
    private int page;
    /**
     * The page that update should request next; 0 means none is pending.
     */
    private int nextPage;
    /**
     * Tile whose apply band is shown; null when the band is closed.
     */
    private DiySceneElement dialogElement;
    private TextLabel applyLabel;

    DiySceneListPanel(SceneHost host, byte id) {
        super(host, id);
        itemWidth = AppConfig.screenShortSide / 3f;
        itemHeight = itemWidth;
    }

    @Override
    public void onResume() {
        super.onResume();
        DiyRms rms = new DiyRms();
        // Clocks (applyTarget 1) read the second code and every other kind reads the first code.
        selectedResId = applyTarget == 1 ? rms.getSecondCode() : rms.getFirstCode();
        rms.release();
        synchronized (elements) {
            // Icons are released before the list is cleared, because the tiles are rebuilt from
            // the loaders.
            for (DiySceneElement e : elements) {
                e.releaseIcon();
            }
            elements.clear();
        }
        itemOffsetY = 0;
        dialogElement = null;
        configLoader.setListener(this);
        configLoader.start(true, applyTarget);
        // Downloads held back while offline (or off Wi-Fi) are tried again.
        DiyTaskQueue.resume();
        DiySceneIconLoader.resetState();
    }

    @Override
    public void onPause() {
        super.onPause();
        configLoader.cancel();
        widgetLoader.cancel();
        // Zeroing nextPage stops update from starting another page while the panel is paused.
        nextPage = 0;
    }

    @Override
    public void onLoaded(List<JsonDiyConfig> configs) {
        for (JsonDiyConfig config : configs) {
            add(config);
        }
    }

    @Override
    public void onMoreLoaded(List<JsonDiyConfig> configs) {
        onLoaded(configs);
    }

    /** The provider's widgets are in: the server's list follows, from its first page. */
    @Override
    public void onLoadFinished() {
        widgetLoader.setCallback(this);
        // update picks this up on its next frame and requests page 1.
        nextPage = 1;
    }

    /** Widgets the provider does not hold yet are filed there, not downloaded, and shown. */
    @Override
    public void onPageLoaded(List<WidgetData> widgets, int totalPage) {
        for (WidgetData widget : widgets) {
            // Widgets already shown from the provider are skipped, so no tile is added twice.
            if (find(widget.getWidgetCode()) == null) {
                JsonDiyConfig config = new JsonDiyConfig();
                config.setResid(widget.getWidgetCode());
                config.setName(widget.getWidgetName());
                config.setIconUrl(widget.getWidgetPicture());
                config.setDownUrl(widget.getResUrl());
                config.setRessize(widget.getResSize());
                config.setsVer(widget.getResVersion());
                config.setResType(applyTarget);
                config.setCreatetime(widget.getCreateTime());
                config.setUpdatetime(widget.getCreateTime());
                DiyConfigDao.insertConfig(AppConfig.appContext, config);
                add(config);
            }
        }
        // For example, page 2 of 3 sets nextPage to 3, and page 3 of 3 sets it to 0, which ends
        // the fetching.
        nextPage = page < totalPage ? page + 1 : 0;
    }

    /**
     * Linear scan under the list lock; returns null when no tile has that code.
     */
    private DiySceneElement find(String resId) {
        synchronized (elements) {
            for (DiySceneElement e : elements) {
                if (e.resId.equals(resId)) {
                    return e;
                }
            }
        }
        return null;
    }

    /** A tile for the widget, at the next place of the grid, with its icon or its icon's download. */
    private void add(JsonDiyConfig config) {
        DiySceneElement e = new DiySceneElement(this, (byte) 0);
        e.bindConfig(config);
        synchronized (elements) {
            // The slot comes from the list size while the lock is held, so tiles added at the same
            // time get different slots; the fifth tile (size 4) lands in column 1 of row 1.
            e.x = elements.size() % 3 * itemWidth;
            e.y = contentTop + elements.size() / 3 * itemHeight;
            e.visible = true;
            elements.add(e);
        }
        // An iconState of 1 loads the icon at once; otherwise the tile waits for
        // DiySceneIconLoader's callback.
        if (e.iconState == 1) {
            e.loadIcon();
        } else {
            DiySceneIconLoader.putCallback(e.resId, e);
            DiySceneIconLoader.enqueueIcon(e.resId);
        }
    }

    @Override
    public void update() {
        super.update();
        // Only one page request runs at a time; a page queued while another is loading waits for a
        // later frame.
        if (nextPage > 0 && !widgetLoader.isLoading()) {
            page = nextPage;
            nextPage = 0;
            widgetLoader.start(page, applyTarget);
        }
        synchronized (elements) {
            for (DiySceneElement e : elements) {
                // A download that finished well leaves the widget downloaded (the provider is told
                // just after the element).
                if (e.dirty) {
                    e.dirty = false;
                    e.state = 1;
                }
                if (e.loading && e.lastAngle < e.angle) {
                    // The bar moves toward angle by at least one degree per frame, so it catches
                    // up even when angleStep is zero.
                    e.lastAngle = Math.min(e.angle, e.lastAngle + Math.max(e.angleStep, 1f));
                }
            }
        }
    }

    @Override
    public void draw(GL10 gl, GLSurfaceConfig config) {
        super.draw(gl, config);
        float pad = 10 * getScale();
        synchronized (elements) {
            for (DiySceneElement e : elements) {
                float left = e.x + pad;
                float top = e.y + itemOffsetY + pad;
                float size = itemWidth - 2 * pad;
                // A tile whose whole icon area is scrolled above contentTop is skipped.
                if (top + size < contentTop) {
                    continue;
                }
                if (e.selected) {
                    // The frame is filled before the icon so that it shows around the padded icon.
                    config.fillRect(gl, e.x, e.x + itemWidth, e.y + itemOffsetY, e.y + itemOffsetY + itemHeight, 0xFFE0A030);
                }
                if (e.icon != null) {
                    config.drawSprite(gl, e.icon, left, top, 0, size / e.icon.getBitmapWidth(), 0f, e.state == 0 ? 0.5f : 1f);
                } else {
                    config.fillRect(gl, left, left + size, top, top + size, 0xFF505A70);
                }
                if (e.loading) {
                    // The bar's width is the share of 360 reached: a lastAngle of 180 fills half
                    // the icon's width.
                    config.fillRect(gl, left, left + size * e.lastAngle / 360f, top + size - pad, top + size, 0xFF40C060);
                }
            }
        }
        if (dialogElement != null) {
            // The label is built on first use and freed in release.
            if (applyLabel == null) {
                applyLabel = new TextLabel();
                applyLabel.setTextWithPaint(AppConfig.appContext.getString(R.string.diyed_apply),
                        createTextPaint(Color.WHITE, 24));
            }
            float top = dialogTop();
            config.fillRect(gl, 0, AppConfig.screenShortSide, top, top + 80 * getScale(), 0xE0306030);
            applyLabel.drawAnchored(gl, config, AppConfig.screenShortSide / 2f, top + 40 * getScale(), 3);
        }
    }

    /** The offer to use a widget shows under the eighth row of tiles' height. */
    private float dialogTop() {
        // At a scale of 1 the band spans contentTop+560 to contentTop+640.
        return contentTop + 640 * getScale() - 80 * getScale();
    }

    @Override
    public boolean onTouchEvent(TouchTracker touch) {
        float x = touch.getStartPos().x;
        float y = touch.getStartPos().y;
        // Touches that start above the grid go to the base scene.
        if (y < contentTop) {
            return super.onTouchEvent(touch);
        }
        if (touch.getDragging()) {
            if (!touch.getReleased()) {
                int rows;
                synchronized (elements) {
                    // The row count rounds up: seven tiles give three rows.
                    rows = (elements.size() + 2) / 3;
                }
                // With three rows 240 high at a scale of 1, max is 80, so itemOffsetY stays
                // between -80 and 0.
                float max = Math.max(0f, rows * itemHeight - 640 * getScale());
                itemOffsetY = Math.max(-max, Math.min(0f, itemOffsetY + touch.getDeltaY()));
            }
        } else if (touch.getReleased() && !applying) {
            if (dialogElement != null) {
                DiySceneElement chosen = dialogElement;
                // Only a tap inside the band applies the widget; a tap anywhere else closes the
                // band.
                if (y >= dialogTop() && y < dialogTop() + 80 * getScale()) {
                    if (AppConfig.mainExecutor == null) {
                        // The shared pool is created the first time it is needed.
                        AppConfig.mainExecutor = new TaskPool(2, 128);
                    }
                    AppConfig.mainExecutor.submit(new Event(), null, new DiySceneActionListener(chosen));
                } else {
                    closeDialog();
                }
                return true;
            }
            DiySceneElement hit = null;
            synchronized (elements) {
                for (DiySceneElement e : elements) {
                    // The loop does not break, so when tiles overlap the last one that matches
                    // wins.
                    if (e.hitTest(x, y)) {
                        hit = e;
                    }
                }
            }
            // Taps on a tile that is still downloading are ignored.
            if (hit != null && !hit.loading) {
                // States 1, 2 and 4 offer the apply band; any other state starts a download, and
                // the tile listens for its result.
                if (hit.state == 1 || hit.state == 2 || hit.state == 4) {
                    dialogElement = hit;
                } else {
                    DiyTaskQueue.addListener(hit.resId, hit);
                    DiyTaskQueue.enqueue(hit.resId);
                }
            }
        }
        return true;
    }

    final void closeDialog() {
        dialogElement = null;
    }

    final void refreshSelections() {
        synchronized (elements) {
            for (DiySceneElement e : elements) {
                e.refreshSelection();
            }
        }
    }

    /** Done with the list: the scene shows. */
    @Override
    public boolean isDone() {
        // Switches to the items scene and reports the list done.
        controller.switchTo(DiyScene.ITEMS);
        return true;
    }

    @Override
    public void release() {
        super.release();
        // Listeners are detached first so that a late loader callback does not add tiles during
        // the teardown.
        configLoader.clearListener();
        widgetLoader.clearCallback();
        synchronized (elements) {
            for (DiySceneElement e : elements) {
                e.releaseIcon();
            }
            elements.clear();
        }
        if (applyLabel != null) {
            applyLabel.reset();
            applyLabel = null;
        }
    }
}
