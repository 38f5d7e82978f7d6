/*
 * Feeds accelerometer readings into a GravitationObject, storing the x and y tilt and calling
 * refresh only when a value has moved past a threshold.
 */
package com.brilezo.lock.object.element;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * 重力传感器事件类</br>
 *
 */
final class TiltSensorListener implements SensorEventListener {

    /**
     * @Fields owner : GravitationObject
     */
    final GravitationObject owner;

    TiltSensorListener(GravitationObject gravitationObject) {
        owner = gravitationObject;
    }

    /**
     * Accuracy changes are ignored.
     */
    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        // 加速度传感器有变化数据
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            boolean changed = false;
            float tX = event.values[0];
            // && binds tighter than ||, so a change counts when it exceeds 0.2, or 0.1 while
            // settling. Example: with tiltX at 1.0, a reading of 1.15 updates only while settling,
            // and 1.25 updates in either case.
            float tY = event.values[1];
            // 摇摆中时使用更小的阈值
            if (Math.abs(tX - owner.tiltX) > 0.2F
                    || owner.settling
                    && Math.abs(tX - owner.tiltX) > 0.1F
            ) {
                owner.tiltX = tX;
                changed = true;
            }
            if (Math.abs(tY - owner.tiltY) > 0.2F
                    || owner.settling &&
                    Math.abs(tY - owner.tiltY) > 0.1F) {
                owner.tiltY = tY;
                changed = true;
            }
            // refresh runs once even when both axes changed.
            if (changed) {
                owner.refresh();
            }
        }
    }
}
