/*
 * One row of an ItemListScene: a text label, a check icon that shows checked or unchecked, and
 * optionally a close icon to its left. The constructors scale fixed sizes by the owner's scale and
 * load the sprites; text wider than the maximum is cut and ends with "...". draw positions
 * everything from the owner's contentTop and itemHeight, the row index and the scroll offset.
 * containsPoint tests the close-icon area in unscrolled coordinates, and release frees the sprites
 * and the label.
 */
package com.brilezo.lock.diyscence1;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;

import com.gl.util.BitmapDecoder;
import com.gl.ninepatch.BitmapSprite;
import com.gl.draw.GLSurfaceConfig;
import com.gl.draw.TextLabel;
import com.brilezo.lock.config.AppConfig;
import com.brilezo.lock.device.AppUtils;
import com.brilezo.lock.device.ErrorReporter;

import javax.microedition.khronos.opengles.GL10;

public class ListItem {

    private TextLabel label;
    private boolean hasIcons;
    BitmapSprite uncheckedIcon;
    BitmapSprite selectedIcon;
    private boolean highlighted;
    private boolean checked;
    final ItemListScene owner;

    BitmapSprite closeIcon;
    boolean hasCloseButton;
    /**
     * Sizes in unscaled units until loadResources multiplies them by the owner's scale.
     */
    private float iconWidth;
    private float iconHeight;
    private float maxTextWidth;
    private float gap;
    private float margin;
    private float textX;

    /**
     * The sizes have to be assigned before loadResources, which scales them in place.
     */
    public ListItem(ItemListScene scene, String text) {
        owner = scene;
        iconWidth = 24;
        iconHeight = 24;
        maxTextWidth = 300;
        gap = 44;
        margin = 5;

        loadResources(text, null, null);
    }

    public ListItem(ItemListScene scene, String text, boolean hasCloseIcon, String closeFile) {
        owner = scene;
        iconWidth = 24;
        iconHeight = 24;
        maxTextWidth = 300;
        gap = 44;
        margin = 5;

        loadResources(text, null, null);

        this.hasCloseButton = hasCloseIcon;
        if (hasCloseIcon) {
            this.closeIcon = BitmapDecoder.loadSprite("IMAGES/" + (TextUtils.isEmpty(closeFile) ? "ui_item_close.png" : closeFile));
        }
    }

    private void loadResources(String text, String selectedIcon, String uncheckedIcon) {
        try {
            // Because scaling is in place, this may run only once per item; a second call would
            // scale again.
            iconWidth *= owner.getScale();
            iconHeight *= owner.getScale();
            maxTextWidth *= owner.getScale();
            gap *= owner.getScale();
            margin *= owner.getScale();

            // White text at size 20; textX places it 35 scaled units from the left edge.
            final Paint textPaint = owner.createTextPaint(Color.WHITE, 20);
            textX = 35 * owner.getScale();

            // Text wider than maxTextWidth is cut so that the first piece returned by splitText
            // plus "..." fits within that width.
            if (text != null && (textPaint.measureText(text) > maxTextWidth)) {
                final float postfixLength = textPaint.measureText("...");
                final String[] subTexts = AppUtils.splitText(text, maxTextWidth - postfixLength, textPaint);
                if (subTexts != null && subTexts.length != 0) {
                    text = subTexts[0] + "...";
                }
            }
            label = new TextLabel();
            label.setTextWithPaint(text, textPaint);

            hasIcons = true;
            if (hasIcons) {
                selectedIcon = (TextUtils.isEmpty(null) ? "ui_item_select.png" : selectedIcon);
                uncheckedIcon = (TextUtils.isEmpty(null) ? "ui_item_unchecked.png" : uncheckedIcon);
                this.selectedIcon = BitmapDecoder.loadSprite("IMAGES/" + selectedIcon);
                this.uncheckedIcon = BitmapDecoder.loadSprite("IMAGES/" + uncheckedIcon);
            }
        } catch (Exception e) {
            // Errors are logged and reported instead of thrown, so the item is still constructed.
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }

    /**
     * Each resource is set to null after release, so a second call does nothing.
     */
    public final void release() {
        if (closeIcon != null) {
            closeIcon.release();
            closeIcon = null;
        }

        if (label != null) {
            label.reset();
            label = null;
        }

        if (selectedIcon != null) {
            selectedIcon.release();
            selectedIcon = null;
        }

        if (uncheckedIcon != null) {
            uncheckedIcon.release();
            uncheckedIcon = null;
        }
    }

    public final void draw(GL10 gl, GLSurfaceConfig glSurfaceConfig, int index, float scrollOffset) {
        // alignY is the row's vertical centre before scrolling: contentTop 100, itemHeight 80 and
        // index 2 give 100 + 40 + 160 = 300.
        float alignY = owner.contentTop + owner.itemHeight / 2 + owner.itemHeight * index;

        if (highlighted) {
            // A highlighted row gets a translucent white band across the full short-side width.
            glSurfaceConfig.fillRect(gl, 0, AppConfig.screenShortSide, owner.contentTop + owner.itemHeight * index + scrollOffset,
                    owner.contentTop + owner.itemHeight * (index + 1) + scrollOffset, 0x4CFFFFFF);
        }

        label.drawAnchored(gl, glSurfaceConfig, textX, alignY + scrollOffset, 6);

        // The check icon sits at the right edge, less the owner's right padding and its own width.
        float left = AppConfig.screenShortSide - owner.getRightPadding() - iconWidth;

        if (hasIcons) {
            // This scale draws the icon iconWidth wide, whatever the bitmap size.
            float iconScale = iconWidth / selectedIcon.getBitmapWidth();
            glSurfaceConfig.drawSprite(gl, checked ? selectedIcon : uncheckedIcon, left, alignY + scrollOffset, 6,
                    iconScale, 0f, 1f);

            if (hasCloseButton) {
                // The close icon sits one icon width plus gap to the left of the check icon.
                float closeLeft = left - (iconWidth + gap);
                iconScale = iconWidth / closeIcon.getBitmapWidth();
                glSurfaceConfig.drawSprite(gl, closeIcon, closeLeft, alignY + scrollOffset, 6, iconScale, 0f, 1f);
            }
        }

        // Separator line along the bottom edge of the row.
        glSurfaceConfig.drawLine(gl, 0, owner.contentTop + owner.itemHeight * (index + 1) + scrollOffset,
                AppConfig.screenShortSide, owner.contentTop + owner.itemHeight * (index + 1) + scrollOffset, 1f, 0x4CFFFFFF);
    }

    public final void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public final boolean containsPoint(float x, float y, int position) {
        // Tests the band from closeLeft minus margin to closeLeft plus iconWidth plus margin,
        // inset by one pixel at the row's top and bottom. y must be in list coordinates, with
        // -scrollOffset already added, as ItemListScene does.
        final float left = AppConfig.screenShortSide - owner.getRightPadding() - iconWidth;
        RectF clip = new RectF(left - iconWidth - gap - margin, owner.contentTop + owner.itemHeight * position + 1,
                left - gap + margin, owner.itemHeight + (owner.contentTop + owner.itemHeight * position + 1) - 2);
        return clip.contains(x, y);
    }

    public final void setChecked(boolean selected) {
        checked = selected;
    }

    public final boolean isChecked() {
        return checked;
    }
}
