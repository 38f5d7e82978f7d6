/*
 * Holds a LockObject with its weight, RectF bounds and an enabled flag, true by default.
 */
package com.brilezo.lock.diyscence1;

import android.graphics.RectF;

import com.brilezo.lock.object.element.LockObject;

public final class DiySceneEleBounds {
    public LockObject target;
    public float weight;
    public boolean enabled = true;
    public RectF bounds;
}
