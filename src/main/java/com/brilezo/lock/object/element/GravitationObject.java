/*
 * Drives tilt-following motion for groups of scene objects from the device accelerometer. load
 * reads a JSON description from the object's binary resource and builds one GravitationGroup per
 * entry, with its radius, direction, types and ids. setScene then lets each group find its
 * objects. While registered, a TiltSensorListener updates tiltX and tiltY and calls refresh to
 * compute new targets, and update steps every group toward them once per call. onStart and
 * onResume snap the groups to the current tilt, and onPause stops the sensor.
 */
package com.brilezo.lock.object.element;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.google.gson.Gson;
import com.gl.draw.GLSurfaceConfig;
import com.gl.view.TouchTracker;
import com.brilezo.lock.config.AppConfig;
import com.brilezo.lock.device.ErrorReporter;
import com.brilezo.lock.resource.path.ResourceNotFoundException;
import com.brilezo.lock.resource.path.SdcardException;
import com.brilezo.lock.scene.LoadError;
import com.brilezo.lock.scene.Scene;
import com.brilezo.lock.object.json.GravitationBean;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public final class GravitationObject extends LockObject {

    /**
     * @Fields points : 物理线
     */
    private List<GravitationGroup> points;
    /**
     * @Fields sensorManager : 传感器管理器
     */
    private SensorManager sensorManager;
    /**
     * @Fields accelerometer : 重力传感器
     */
    private Sensor accelerometer;
    /**
     * One listener instance is kept, so the object registered in onStart or onResume is the same
     * one removed in onPause.
     */
    private SensorEventListener sensorListener = new TiltSensorListener(this); // 重力感应监听器
    /**
     * @Fields settling : 是否处于重力摇摆状态
     */
    boolean settling;
    /**
     * @Fields scene : 场景对象
     */
    Scene scene;
    /**
     * @Fields tiltX : 当前x轴倾斜值
     */
    float tiltX;
    /**
     * @Fields tiltY : 当前y轴倾斜值
     */
    float tiltY;

    /**
     * 重力对象默认构造函数
     *
     * @param name
     * @param layer
     */
    public GravitationObject(String name, int layer) {
        super(name, layer);
        // Without an application context there is no sensor manager and points stays null; loops
        // over points check for that, and the lifecycle methods skip the sensor calls.
        if (AppConfig.appContext != null) {
            sensorManager = (SensorManager) AppConfig.appContext
                    .getSystemService(Context.SENSOR_SERVICE);
            accelerometer = sensorManager
                    .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            points = new ArrayList<GravitationGroup>();
        }
    }

    @Override
    public final void load(GL10 gl) {
        // ---------读取物理线-----------------
        DataInputStream is = null;
        try {
            is = openInputStreamFromFile(AppConfig.appContext,
                    getResourcePath(), getBinName());
            // The resource holds one string written in the modified UTF-8 form that readUTF reads,
            // and that string is the JSON text.
            String json = is.readUTF();
            if (json != null) {
                GravitationBean bean = new Gson().fromJson(json,
                        GravitationBean.class);
                GravitationGroup gGroup;
                Integer[] types;
                Integer[] ids;
                // The group count comes from the layer array's length; every other per-group array
                // and list in the bean is read at the same index, so each must be at least that
                // long.
                int size = bean.getmLayer().length;
                for (int i = 0; i < size; i++) {
                    types = bean.getmTypeList().get(i);
                    ids = bean.getmIdList().get(i);
                    // Scene objects are not looked up here; that waits for setScene.
                    gGroup = new GravitationGroup(
                            GravitationObject.this);
                    gGroup.radiusX = bean.getmRadiusX()[i];
                    gGroup.radiusY = bean.getmRadiusY()[i];
                    gGroup.dirX = bean.getmDirX()[i];
                    gGroup.dirY = bean.getmDirY()[i];
                    gGroup.setTypes(types);
                    gGroup.setIds(ids);
                    points.add(gGroup);
                }
                //读取自身的数据
                findCaptureData(bean);
            }
        } catch (ResourceNotFoundException e) {
            e.printStackTrace();
            if (this.getLoadListener() != null) {
                this.getLoadListener().onLoadFailed(LoadError.filenotfound, this);
            }
        } catch (SdcardException e) {
            e.printStackTrace();
            if (this.getLoadListener() != null) {
                this.getLoadListener().onLoadFailed(LoadError.sdcardisnotready, this);
            }
        } catch (IOException e) {
            // An IOException is reported as an unknown load error without a stack trace.
            if (this.getLoadListener() != null) {
                this.getLoadListener().onLoadFailed(LoadError.unkownerror, this);
            }
        } catch (Exception e) {
            // Any other failure, such as malformed JSON or a short array, is logged with the
            // object's type, name and bin name instead of reaching the load listener.
            ErrorReporter.logMessage("loadRootBin failed,type:"
                    + getType());
            ErrorReporter.logMessage("loadRootBin failed,name:"
                    + getName());
            ErrorReporter.logMessage("loadRootBin failed, bin:" + getBinName());
            ErrorReporter.logMessage("loadRootBin failed to runLoad MGravitation");
            ErrorReporter.logError(e);
        } finally {
            // The stream is closed whether parsing succeeded or not.
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 刷新倾斜状态
     */
    final synchronized void refresh() {
        // Setting settling first lets the listener use its finer threshold while the groups move;
        // computeTargets restarts each group's seven-frame count from the current positions.
        settling = true; // 设置摇摆中
        if (points != null && points.size() > 0) {
            for (GravitationGroup gGroup : points) {
                gGroup.computeTargets();
            }
        }
    }

    /**
     * 重置倾斜状态
     */
    private void resetPositions() {
        try {
            // Snaps each group to where the current tilt puts it: back to the origin, new targets,
            // then straight there with no glide; applyTargets zeroes the count, so the next update
            // also leaves settling false.
            settling = false;
            if (points != null && points.size() > 0) {
                for (GravitationGroup gGroup : points) {
                    gGroup.resetToOrigin();
                    gGroup.computeTargets();
                    gGroup.applyTargets();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void update() {
        try {
            // One animate step per group per call; exceptions are printed and swallowed, so update
            // returns normally.
            if (points != null && points.size() > 0) {
                for (GravitationGroup gGroup : points) {
                    gGroup.animate();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onSurfaceChanged(GL10 gl, GLSurfaceConfig config) {
    }

    public final void setScene(Scene scene) {
        try {
            // Must follow load, which creates the groups that are asked to load elements here;
            // calling it again rebuilds each group's lists.
            this.scene = scene;
            if (points != null && points.size() > 0) {
                for (GravitationGroup gGroup : points) {
                    gGroup.loadElements();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final boolean handleEvent(TouchTracker currentEvent) {
        return super.handleEvent(currentEvent);
    }

    /**
     * Left empty, so transform updates on this object itself change nothing; the groups call
     * updateTransform on the objects they move.
     */
    @Override
    public final void updateTransform() {
    }

    @Override
    public final void onStart() {
        // SENSOR_DELAY_GAME asks for frequent readings, and the reset afterwards places the
        // objects for the current tilt at once.
        if (sensorManager != null) {
            sensorManager.registerListener(sensorListener, accelerometer,
                    SensorManager.SENSOR_DELAY_GAME);
        }
        resetPositions();
    }

    @Override
    public final void onResume() {
        if (sensorManager != null) {
            sensorManager.registerListener(sensorListener, accelerometer,
                    SensorManager.SENSOR_DELAY_GAME);
        }
        resetPositions();
    }

    @Override
    public final void onPause() {
        if (sensorManager != null) {
            // Unregistering stops tilt updates, so refresh is not called while paused.
            sensorManager.unregisterListener(sensorListener);
        }
    }

    @Override
    public final void dispose() {
        // Each group is released before the list itself is dropped.
        if (points != null && points.size() > 0) {
            for (GravitationGroup gGroup : points) {
                gGroup.release();
            }
            points.clear();
            points = null;
        }
    }

}
