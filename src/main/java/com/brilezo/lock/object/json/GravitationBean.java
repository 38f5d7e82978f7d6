package com.brilezo.lock.object.json;

import java.util.List;

/**
 * The JSON of a tilt (gravitation) object's file: per group of scene objects that move together,
 * its layer, the objects' types and ids, the radius of the shift and the direction (0 or 1) on each
 * axis; and the object's own place.
 */
public final class GravitationBean {
    private int[] mLayer;
    private List<Integer[]> mTypeList;
    private List<Integer[]> mIdList;
    private float[] mRadiusX;
    private float[] mRadiusY;
    private int[] mDirX;
    private int[] mDirY;
    private float mX;
    private float mY;

    public int[] getmLayer() {
        return mLayer;
    }

    public List<Integer[]> getmTypeList() {
        return mTypeList;
    }

    public List<Integer[]> getmIdList() {
        return mIdList;
    }

    public float[] getmRadiusX() {
        return mRadiusX;
    }

    public float[] getmRadiusY() {
        return mRadiusY;
    }

    public int[] getmDirX() {
        return mDirX;
    }

    public int[] getmDirY() {
        return mDirY;
    }

    public float getmX() {
        return mX;
    }

    public float getmY() {
        return mY;
    }
}
