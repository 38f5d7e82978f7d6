/*
 * Reads the group's member list from its file field and looks each member up in the scene. It can
 * then hand the members out as touch areas or put them back at rest. The list is parsed again on
 * every call and is never stored, so the group needs to be attached to a scene before either
 * public method runs.
 */
package com.brilezo.lock.object.base;

import android.graphics.RectF;

import com.brilezo.lock.diyscence1.DiySceneEleBounds;
import com.brilezo.lock.object.control.ActionObject;
import com.brilezo.lock.object.element.LockObject;
import com.brilezo.lock.object.swipe.SwipeObject;

import java.util.ArrayList;
import java.util.Collection;

import javax.microedition.khronos.opengles.GL10;

/**
 * Objects of the scene that belong together. Its file field names them, "type:id" separated by
 * commas; it draws nothing itself.
 */
public class ObjectGroup extends LockObject {

    public ObjectGroup(String name, int layer) {
        super(name, layer);
    }

    @Override
    public void load(GL10 gl) {
    }

    /**
     * The file field is split on commas, and each entry on its colon. For example "9603:2, 1:5"
     * looks up type 9603 id 2, then type 1 id 5, with both sides trimmed. Ids the scene does not
     * find are dropped. An entry without a colon, or with a non-number, throws.
     */
    private ArrayList<LockObject> members() {
        ArrayList<LockObject> list = new ArrayList<LockObject>();
        for (String member : getBinName().split(",")) {
            String[] typeId = member.split(":");
            LockObject object = getLoadListener().findObject(Integer.parseInt(typeId[0].trim()),
                    Integer.parseInt(typeId[1].trim()));
            if (object != null) {
                list.add(object);
            }
        }
        return list;
    }

    /** One touch area a member, each its own object's bounds. */
    public Collection<DiySceneEleBounds> getHitAreas() {
        ArrayList<DiySceneEleBounds> areas = new ArrayList<DiySceneEleBounds>();
        for (LockObject object : members()) {
            // Enabling touch here is a side effect that lasts beyond this call, so each member
            // then takes onTouchEvent.
            object.setTouchEnabled(true);
            DiySceneEleBounds area = new DiySceneEleBounds();
            area.bounds = new RectF(object.getLeft(), object.getTop(), object.getRight(), object.getBottom());
            // The weight is the member's area in pixels; a member 120 by 40 gives 4800.
            area.weight = object.getWidth() * object.getHeight();
            area.target = object;
            areas.add(area);
        }
        return areas;
    }

    /** Shows the members at rest. */
    public void showGroup() {
        // Only swipe and action members change; members of any other type are left as they are.
        for (LockObject object : members()) {
            if (object instanceof SwipeObject) {
                ((SwipeObject) object).resetSwipe();
            } else if (object instanceof ActionObject) {
                ((ActionObject) object).showAction();
            }
        }
    }
}
