/*
 * Moves a set of scene objects away from their resting positions in proportion to the device tilt,
 * then glides them there over a few frames. loadElements looks up each object by the type and id
 * arrays set earlier. It records each object's starting coordinates in lists index-aligned with
 * two element lists: one for objects with type code 9603, held as AnimatedObject, and one for all
 * others. computeTargets turns the owner's tiltX and tiltY into a target per object and restarts a
 * seven-frame countdown. animate then steps each object toward its target once per call, while
 * applyTargets and resetToOrigin move them at once. The owner's settling flag is cleared once the
 * countdown has run out.
 */
package com.brilezo.lock.object.element;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:重力对象辅助类</br>
 *
 */
final class GravitationGroup {

    /**
     * @Fields owner : GravitationObject
     */
    final GravitationObject owner;
    /**
     * @Fields elements : 重力对象链
     */
    private List<LockObject> elements; // 重力对象链
    /**
     * @Fields otherElements : 非图片，视频对象 链
     */
    private List<AnimatedObject> otherElements;
    /**
     * @Fields originX : 重力摇摆前图片坐标x
     */
    private List<Float> originX;
    /**
     * @Fields originY : 重力摇摆前图片坐标y
     */
    private List<Float> originY;
    /**
     * @Fields otherOriginX : 动画、视频对象原始X
     */
    private List<Float> otherOriginX;
    /**
     * @Fields otherOriginY : 动画、视频对象原始Y
     */
    private List<Float> otherOriginY;
    /**
     * @Fields targetX : 基本对象x轴目标
     */
    private float[] targetX;
    /**
     * @Fields targetY : 基本对象y轴目标
     */
    private float[] targetY;
    /**
     * @Fields nextX : 动画、视频对象x轴目标
     */
    private float[] nextX;
    /**
     * @Fields nextY : 动画、视频对象y轴目标
     */
    private float[] nextY;
    /**
     * @Fields flagX : 向右为0，向左为1。
     */
    private int flagX;
    /**
     * @Fields flagY : 向上为0，向下为1
     */
    private int flagY;
    /**
     * @Fields remainingFrames : 剩余移动次数
     */
    private int remainingFrames;
    /**
     * @Fields radiusX : 半径x轴
     */
    float radiusX;
    /**
     * @Fields radiusY : 半径Y轴
     */
    float radiusY;
    /**
     * @Fields dirX : 摇晃方向X
     */
    int dirX;
    /**
     * @Fields dirY : 摇晃方向Y
     */
    int dirY;
    /**
     * @Fields types : 物理点上的类型数组
     */
    private Integer[] types;
    /**
     * @Fields ids : id数组
     */
    private Integer[] ids;

    /**
     * 重力对象辅助类构造函数
     *
     * @param gravitationObject    GravitationObject
     */
    public GravitationGroup(GravitationObject gravitationObject) {
        // Every list starts empty, so resetToOrigin, computeTargets and animate do nothing until
        // loadElements fills them; types and ids stay null until their setters run.
        owner = gravitationObject;
        elements = new ArrayList<>();
        otherElements = new ArrayList<>();
        originX = new ArrayList<>();
        originY = new ArrayList<>();
        otherOriginX = new ArrayList<>();
        otherOriginY = new ArrayList<>();
    }

    /**
     * 加载所有对象
     */
    public final void loadElements() {
        if (elements == null) {
            elements = new ArrayList<>();
        }
        if (otherElements == null) {
            otherElements = new ArrayList<>();
        }
        // Clearing first makes a repeated call, such as a second setScene, rebuild the lists
        // rather than append duplicates.
        elements.clear();
        otherElements.clear();
        // The origins are index-aligned with the element lists, so they start afresh with them.
        originX.clear();
        originY.clear();
        otherOriginX.clear();
        otherOriginY.clear();
        LockObject lockObject;
        AnimatedObject animatedObject;
        // types must have been set, and ids must be at least as long as types, since both are read
        // at the same index; entries with no matching scene object are skipped, so list positions
        // need not match array positions.
        int length = types.length;
        float ox = 0;
        float oy = 0;
        // Without a scene the lists stay empty and every later movement call has nothing to move.
        if (owner.scene != null) {
            for (int i = 0; i < length; i++) {
                //如果是哪个子类型，需要转换,否则强制转换会出错
                if (types[i] == 9603) {
                    // Objects with type code 9603 are kept apart because applyTargets and animate
                    // also call applyTilt on them.
                    animatedObject = (AnimatedObject) owner.scene.findObject(types[i], ids[i]);
                    if (animatedObject != null) {
                        ox = animatedObject.getX();
                        oy = animatedObject.getY();
                        otherOriginX.add(ox);
                        otherOriginY.add(oy);
                        otherElements.add(animatedObject);
                    }
                } else {
                    // Every other type is kept as a plain LockObject; its origin is added together
                    // with it, so originX.get(i) belongs to elements.get(i).
                    lockObject = owner.scene.findObject(types[i], ids[i]);
                    if (lockObject != null) {
                        ox = lockObject.getX();
                        oy = lockObject.getY();
                        originX.add(ox);
                        originY.add(oy);
                        elements.add(lockObject);
                    }
                }
            }
        }
    }

    /**
     * 设置物理点类型
     *
     * @param types Integer[]
     */
    public final void setTypes(Integer[] types) {
        this.types = types;
    }

    /**
     * 回复原点
     */
    public final void resetToOrigin() {
        int size;
        LockObject lockObject;
        AnimatedObject animatedObject;
        // Each object goes back to the coordinates recorded by loadElements, and updateTransform
        // makes the new position take effect; this relies on the origin lists matching the element
        // lists in length, which loadElements keeps.
        if (elements != null && elements.size() > 0) {
            size = elements.size();
            for (int i = 0; i < size; i++) {
                lockObject = elements.get(i);
                lockObject.setX(originX.get(i));
                lockObject.setY(originY.get(i));
                lockObject.updateTransform();
            }
        }
        if (otherElements != null && otherElements.size() > 0) {
            size = otherElements.size();
            for (int i = 0; i < size; i++) {
                animatedObject = otherElements.get(i);
                animatedObject.setX(otherOriginX.get(i));
                animatedObject.setY(otherOriginY.get(i));
                animatedObject.updateTransform();
            }
        }
    }

    /**
     * 设置物理点id
     *
     * @param ids Integer[]
     */
    public final void setIds(Integer[] ids) {
        this.ids = ids;
    }

    /**
     * 计算目标
     */
    public final void computeTargets() {
        int size;
        LockObject partitionElement;
        // Seven is the length of the glide that animate counts down; resetting it here restarts
        // the glide from wherever the objects are now, even mid-motion.
        remainingFrames = 7;
        if (elements != null && elements.size() > 0) {
            size = elements.size();
            // The arrays are sized once, on first use, from the list size at that moment.
            if (targetX == null) {
                targetX = new float[size];
            }
            if (targetY == null) {
                targetY = new float[size];
            }
            for (int i = 0; i < size; i++) {
                partitionElement = elements.get(i);
                // Each target is the origin plus tilt/10 times the radius: dirX 0 keeps the tilt's
                // sign and any other value reverses it, while Y uses the opposite sign. Example:
                // origin 100, tiltX 5, radiusX 20 and dirX 0 give 100 + 0.5 * 20 = 110; the same
                // numbers on Y with dirY 0 give 90.
                targetX[i] = originX.get(i) + owner.tiltX / 10 * radiusX
                        * (dirX == 0 ? 1 : -1);
                targetY[i] = originY.get(i) + owner.tiltY / 10 * radiusY
                        * (dirY == 0 ? -1 : 1);
                // flagX and flagY record whether the target lies at or past the current position
                // (0) or before it (1), so animate knows which side to clamp on; they are single
                // fields shared by all objects in the group.
                flagX = targetX[i] >= partitionElement.getX() ? 0 : 1;
                flagY = targetY[i] >= partitionElement.getY() ? 0 : 1;
            }
        }
        AnimatedObject otherElement;
        if (otherElements != null && otherElements.size() > 0) {
            size = otherElements.size();
            if (nextX == null) {
                nextX = new float[size];
            }
            if (nextY == null) {
                nextY = new float[size];
            }
            for (int i = 0; i < size; i++) {
                otherElement = otherElements.get(i);
                // Animated and video objects get targets by the same formula from their own
                // origins.
                nextX[i] = otherOriginX.get(i) + owner.tiltX / 10 * radiusX * (dirX == 0 ? 1 : -1);
                nextY[i] = otherOriginY.get(i) + owner.tiltY / 10 * radiusY * (dirY == 0 ? -1 : 1);
                flagX = nextX[i] >= otherElement.getX() ? 0 : 1;
                flagY = nextY[i] >= otherElement.getY() ? 0 : 1;
            }
        }
    }

    /**
     * 直接移动到计算出的目标位置
     */
    public final void applyTargets() {
        int size;
        //图片
        LockObject partitionElement;
        // Zeroing the countdown makes the next animate call clear the owner's settling flag
        // instead of stepping.
        remainingFrames = 0;
        if (elements != null && elements.size() > 0) {
            size = elements.size();
            for (int i = 0; i < size; i++) {
                partitionElement = elements.get(i);
                // Reads the arrays filled by computeTargets, so that must have run first.
                partitionElement.setX(targetX[i]);
                partitionElement.setY(targetY[i]);
                partitionElement.updateTransform();
            }
        }
        //视频 和 动画
        AnimatedObject otherElement;
        if (otherElements != null && otherElements.size() > 0) {
            size = otherElements.size();
            for (int i = 0; i < size; i++) {
                otherElement = otherElements.get(i);
                otherElement.setX(nextX[i]);
                otherElement.setY(nextY[i]);
                otherElement.updateTransform();
                // After moving, these objects also receive the raw tilt values through applyTilt.
                otherElement.applyTilt(owner.tiltX, owner.tiltY);
            }
        }
    }

    /**
     * 开始摇摆
     */
    public final void animate() {
        int size;
        LockObject partitionElement;
        // Each call is one frame: while frames remain, every object covers a share of its
        // remaining gap, and once the count is zero the owner stops settling.
        if (remainingFrames > 0) {
            if (elements != null && elements.size() > 0) {
                // The length check skips the pass when the target arrays were sized for a
                // different element count.
                if (targetX != null && targetX.length == elements.size()) {
                    size = elements.size();
                    for (int i = 0; i < size; i++) {
                        partitionElement = elements.get(i);
                        // Each step is the gap times 2 over the frames left. Example: x 0 and
                        // target 70 from seven frames give 20, 36.7, 50, 60, 66.7, then 70 on the
                        // frame with two left, since 2/2 closes the whole gap. With one frame left
                        // the step would be twice the gap, which the clamp below cuts back to the
                        // target.
                        partitionElement.setX(partitionElement.getX() + (targetX[i] - partitionElement.getX()) * 2 / remainingFrames);
                        // The clamp stops an object from passing its target in the direction flagX
                        // recorded.
                        if (flagX == 0) {
                            if (partitionElement.getX() > targetX[i]) {
                                partitionElement.setX(targetX[i]);
                            }
                        } else {
                            if (partitionElement.getX() < targetX[i]) {
                                partitionElement.setX(targetX[i]);
                            }
                        }
                        partitionElement.setY(partitionElement.getY() + (targetY[i] - partitionElement.getY()) * 2 / remainingFrames);
                        if (flagY == 0) {
                            if (partitionElement.getY() > targetY[i]) {
                                partitionElement.setY(targetY[i]);
                            }
                        } else {
                            if (partitionElement.getY() < targetY[i]) {
                                partitionElement.setY(targetY[i]);
                            }
                        }
                        partitionElement.updateTransform();
                    }
                }
            }
            AnimatedObject otherElement;
            if (otherElements != null && otherElements.size() > 0) {
                if (nextX != null && nextX.length == otherElements.size()) {
                    size = otherElements.size();
                    for (int i = 0; i < size; i++) {
                        otherElement = otherElements.get(i);
                        // Same easing and clamping for the animated objects, using nextX and
                        // nextY.
                        otherElement.setX(otherElement.getX() + (nextX[i] - otherElement.getX()) * 2 / remainingFrames);
                        if (flagX == 0) {
                            if (otherElement.getX() > nextX[i]) {
                                otherElement.setX(nextX[i]);
                            }
                        } else {
                            if (otherElement.getX() < nextX[i]) {
                                otherElement.setX(nextX[i]);
                            }
                        }
                        otherElement.setY(otherElement.getY() + (nextY[i] - otherElement.getY()) * 2 / remainingFrames);
                        if (flagY == 0) {
                            if (otherElement.getY() > nextY[i]) {
                                otherElement.setY(nextY[i]);
                            }
                        } else {
                            if (otherElement.getY() < nextY[i]) {
                                otherElement.setY(nextY[i]);
                            }
                        }
                        otherElement.updateTransform();
                        otherElement.applyTilt(owner.tiltX, owner.tiltY);
                    }
                }
            }
            // Counting down once after both lists have moved keeps both on the same seven-step
            // schedule.
            remainingFrames--;
        } else {
            // settling belongs to the owner, so this group clears it for the whole object once its
            // own count runs out.
            owner.settling = false;
        }
    }

    /**
     * 释放资源，
     */
    public final void release() {
        // Each list is cleared and set to null; the target arrays, types and ids are left as they
        // are.
        if (elements != null) {
            elements.clear();
            elements = null;
        }
        if (otherElements != null) {
            otherElements.clear();
            otherElements = null;
        }
        if (originX != null) {
            originX.clear();
            originX = null;
        }
        if (originY != null) {
            originY.clear();
            originY = null;
        }
        if (otherOriginX != null) {
            otherOriginX.clear();
            otherOriginX = null;
        }
        if (otherOriginY != null) {
            otherOriginY.clear();
            otherOriginY = null;
        }
    }

}
