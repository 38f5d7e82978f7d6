/*
 * Represents one entry in a DiySceneListPanel. It holds a scene's id, name, icon and states copied
 * from its JsonDiyConfig, its position for hit testing, and a progress angle. As a
 * SceneDownCallback it sets state 3 on start, updates the angle on progress and sets dirty on
 * success. As an IconLoadCallback it reloads its icon from the Icons folder.
 */
package com.brilezo.lock.diyscence1;

import com.gl.util.BitmapDecoder;
import com.gl.ninepatch.BitmapSprite;
import com.brilezo.lock.object.json.JsonDiyConfig;

final class DiySceneElement implements SceneDownCallback, IconLoadCallback {
    String resId;
    String iconName;
    String name;
    BitmapSprite icon;
    int state;
    int iconState;
    float x;
    float y;
    float lastAngle;
    float angleStep;
    float angle;
    boolean visible;
    boolean selected;
    boolean loading;
    boolean dirty;
    boolean pendingReset;
    final DiySceneListPanel owner;
    String pendingResId = null;

    private DiySceneElement(DiySceneListPanel panel) {
        this.owner = panel;
    }

    /**
     * The byte argument is ignored; this only passes the panel to the private constructor.
     */
    DiySceneElement(DiySceneListPanel panel, byte unused) {
        this(panel);
    }

    /**
     * If decoding returns null, the current icon is kept; the old sprite is released only when it
     * is replaced.
     */
    final void loadIcon() {
        BitmapSprite sprite = BitmapDecoder.loadSprite("/DockLock_Full/Scene1/Icons/" + this.iconName);
        if (sprite != null) {
            if (this.icon != null) {
                this.icon.release();
            }
            this.icon = sprite;
        }
    }

    @Override
    public final void onDownloadStart() {
        this.loading = true;
        this.state = 3;
    }

    @Override
    public final void onDownloadProgress(long done, long total) {
        // Example: 150 of 600 bytes gives 90 degrees. angleStep is a tenth of the change since
        // lastAngle.
        this.angle = done * 360.0f / total;
        this.angleStep = (this.angle - this.lastAngle) / 10.0f;
    }

    final void bindConfig(JsonDiyConfig jsonDiyConfig) {
        this.resId = jsonDiyConfig.getResid();
        this.iconName = jsonDiyConfig.getIconName();
        this.name = jsonDiyConfig.getName();
        this.state = jsonDiyConfig.getState();
        this.iconState = jsonDiyConfig.getIconstate();
        refreshSelection();
    }

    @Override
    public final void onIconLoaded(String iconName) {
        this.iconName = iconName;
        this.iconState = 1;
        DiySceneIconLoader.removeCallback(this.resId);
        loadIcon();
    }

    @Override
    public final void onDownloadFinish(boolean success) {
        this.loading = false;
        if (success) {
            // A pending reset clears the panel's selection only once the download has succeeded.
            if (this.pendingReset) {
                this.pendingReset = false;
                this.owner.selectedResId = "";
            }
            this.dirty = true;
        }
    }

    final boolean hitTest(float touchX, float touchY) {
        // The bounds are strict, so a touch exactly on an edge does not count as a hit.
        return touchX > this.x && touchX < this.x + this.owner.itemWidth && touchY > this.y + this.owner.itemOffsetY && touchY < this.y + this.owner.itemOffsetY + this.owner.itemHeight;
    }

    final void refreshSelection() {
        // resId must be set, by bindConfig, before this is called.
        this.selected = this.resId.equals(this.owner.selectedResId);
    }

    final void releaseIcon() {
        if (this.icon != null) {
            this.icon.release();
            this.icon = null;
        }
    }
}
