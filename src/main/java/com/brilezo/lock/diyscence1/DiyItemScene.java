/*
 * Preview scene that draws a list of lock objects and routes touches to them for editing. setItems
 * stores the objects, puts controls into edit mode or enables touch, drag and scale, and builds
 * hit areas sorted smallest first. onTouchEvent refreshes those areas from each target's current
 * position and hands the touch sequence to the first area that contains the press point; that
 * object stays active until the finger is lifted. release undoes the edit settings and empties the
 * item list, and onResume rebuilds the hit areas from whatever items remain.
 */
package com.brilezo.lock.diyscence1;

import android.annotation.SuppressLint;
import android.graphics.RectF;

import com.gl.draw.GLSurfaceConfig;
import com.gl.view.TouchTracker;
import com.brilezo.lock.core.SceneHost;
import com.brilezo.lock.object.element.LockObject;
import com.brilezo.lock.object.base.ObjectGroup;
import com.brilezo.lock.object.control.ActionObject;
import com.brilezo.lock.object.control.ButtonObject;
import com.brilezo.lock.object.control.CheckObject;
import com.brilezo.lock.object.control.ToggleObject;
import com.brilezo.lock.object.swipe.SwipeObject;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * 预览场景，渲染场景元素到屏幕上
 */
@SuppressLint("WrongCall")
public final class DiyItemScene extends BaseScene {

    /**
     * Objects drawn in list order; setItems stores the caller's list itself, and release clears
     * that same list.
     */
    private List<LockObject> items;

    /**
     * Touchable regions ordered by ascending area; null after release until setItems runs again.
     */
    private List<DiySceneEleBounds> hitAreas;

    /**
     * Object receiving the current touch sequence; cleared when the finger is lifted, on release
     * and on resume.
     */
    private LockObject activeItem;
    public DiyItemScene(SceneHost host, byte id) {
        super(host, id);
    }

    /**
     * 加入一个场景元素到 点中区域 集合中
     */
    private void addHitArea(LockObject obj) {

        // The bounds start at the object's current rectangle, and weight is its area, used for
        // sorting: a 100x40 object weighs 4000.
        DiySceneEleBounds hitArea = new DiySceneEleBounds();
        hitArea.bounds = new RectF(0, 0, obj.getWidth(), obj.getHeight());
        hitArea.bounds.offsetTo(obj.getLeft(), obj.getTop());
        hitArea.weight = obj.getWidth() * obj.getHeight();
        hitArea.target = obj;
        hitArea.enabled = true;

        hitAreas.add(hitArea);
    }

    /**
     * 对点中区域进行排序，实现最小范围优先接收消息
     */
    private static void sortByArea(List<DiySceneEleBounds> areas) {
        // In-place exchange sort: after pass i, the lightest remaining area sits at index i, so
        // weights 4000, 900, 2500 become 900, 2500, 4000. This lets a small element lying over a
        // larger one win the hit test.
        try {
            if (areas != null && areas.size() != 0) {
                int count = areas.size();
                for (int i = 0; i < count - 1; i++) {
                    for (int j = i + 1; j < count; j++) {
                        DiySceneEleBounds temp1 = areas.get(j);
                        DiySceneEleBounds temp2 = areas.get(i);
                        if (temp1.weight < temp2.weight) {
                            areas.set(j, temp2);
                            areas.set(i, temp1);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Rebuilds the hit areas from scratch, so repeated calls, such as the one from onResume, do
     * not duplicate them. The first matching type test wins. Groups contribute their own hit areas
     * instead of one for the whole group. Swipe objects get touch only. Toggles, checks and
     * buttons get edit mode but no hit area of their own here. Action objects also become
     * draggable and scalable.
     */
    public final void setItems(List<LockObject> items) {
        this.items = items;

        if (hitAreas == null) {
            hitAreas = new ArrayList<DiySceneEleBounds>();
        } else {
            hitAreas.clear();
        }

        if (this.items != null) {
            for (LockObject obj : items) {
                if (obj instanceof ObjectGroup) {
                    obj.setTouchEnabled(true);
                    final ObjectGroup group = (ObjectGroup) obj;
                    hitAreas.addAll(group.getHitAreas());
                } else if (obj instanceof SwipeObject) {
                    obj.setTouchEnabled(true);
                    addHitArea(obj);
                } else if (obj instanceof ToggleObject) {
                    ((ToggleObject) obj).setEditMode(true);
                } else if (obj instanceof CheckObject) {
                    ((CheckObject) obj).setEditMode(true);
                } else if (obj instanceof ButtonObject) {
                    ((ButtonObject) obj).setEditMode(true);
                } else if (obj instanceof ActionObject) {
                    obj.setTouchEnabled(true);
                    obj.setDragEnabled(true);
                    obj.setScaleEnabled(true);
                    addHitArea(obj);
                }
            }
        }

        // Sorting happens after all areas, including group ones, are collected, so the
        // smallest-first order covers the whole scene.
        sortByArea(hitAreas);
    }

    @Override
    public final void draw(GL10 gl, GLSurfaceConfig glSurfaceConfig) {
        super.draw(gl, glSurfaceConfig);

        final List<LockObject> items = this.items;
        if (items != null) {

            // List order is paint order, so later items cover earlier ones; hit testing instead
            // follows area order.
            for (final LockObject obj : items) {
                obj.draw(gl, glSurfaceConfig);
            }
        }
    }

    /**
     * Returns true only while the active object consumes the event; the press that selects an
     * object, and any touch when nothing is active, return false.
     */
    @Override
    public final boolean onTouchEvent(TouchTracker touchTracker) {

        final List<LockObject> items = this.items;
        if (items != null) {
            if (activeItem != null) {
                if (activeItem.onTouchEvent(touchTracker)) {
                    // On finger release, the active object is dropped whether or not it consumed
                    // the event, so the next press starts a new hit test.
                    if (touchTracker.getReleased()) {
                        activeItem = null;
                    }
                    return true;
                } else {
                    if (touchTracker.getReleased()) {
                        activeItem = null;
                    }
                }
            } else if (touchTracker.getPointerLocked()) {
                // Hit testing uses where the press started, not the current pointer position.
                final float x = touchTracker.getStartPos().x, y = touchTracker.getStartPos().y;

                // 重新更新各区域位置并查找命中对象
                for (final DiySceneEleBounds hitArea : hitAreas) {
                    if (hitArea.enabled) {
                        // Bounds are refreshed from the target on every press because dragging or
                        // scaling moves objects after their area was built; disabled areas keep
                        // their old bounds but are still tested.
                        hitArea.bounds.left = hitArea.target.getLeft();
                        hitArea.bounds.top = hitArea.target.getTop();
                        hitArea.bounds.right = hitArea.target.getRight();
                        hitArea.bounds.bottom = hitArea.target.getBottom();
                    }

                    if (hitArea.bounds.contains(x, y)) {
                        activeItem = hitArea.target;
                        // 指派点中对象
                        activeItem.onTouchEvent(touchTracker);
                        // Stopping at the first match picks the smallest containing area, given
                        // the sort order.
                        break;
                    }
                }
            }
        }

        return false;
    }

    @Override
    public final void release() {
        // Reverses the edit mode and action-object flags set by setItems, then empties the items
        // list, which is the list originally passed to setItems.
        super.release();

        activeItem = null;

        if (hitAreas != null) {
            hitAreas.clear();
            hitAreas = null;
        }

        if (items != null) {
            for (LockObject obj : items) {
                if (obj instanceof CheckObject) {
                    ((CheckObject) obj).setEditMode(false);
                } else if (obj instanceof ButtonObject) {
                    ((ButtonObject) obj).setEditMode(false);
                } else if (obj instanceof ActionObject) {
                    obj.setTouchEnabled(false);
                    obj.setDragEnabled(false);
                    obj.setScaleEnabled(false);
                } else if (obj instanceof ToggleObject) {
                    ((ToggleObject) obj).setEditMode(false);
                }
            }
            items.clear();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        activeItem = null;
        if (items != null) {
            // Rebuilds the hit areas, which release sets to null, and reapplies the edit flags to
            // the current items.
            setItems(items);
        }
    }

    @Override
    public final void onShow() {
        super.onShow();

        // Groups are shown through showGroup and skip the other checks; action objects replay
        // their show action, and swipe objects are reset.
        if (items != null) {
            for (LockObject ele : items) {
                if (ele instanceof ObjectGroup) {
                    ((ObjectGroup) ele).showGroup();
                    continue;
                }
                if (ele instanceof ActionObject) {
                    ((ActionObject) ele).showAction();
                } else if (ele instanceof SwipeObject) {

                    ((SwipeObject) ele).resetSwipe();
                }
            }
        }
    }
}
