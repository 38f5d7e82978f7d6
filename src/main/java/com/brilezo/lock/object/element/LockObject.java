package com.brilezo.lock.object.element;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.brilezo.lock.config.AppConfig;
import com.brilezo.lock.device.AppUtils;
import com.brilezo.lock.object.json.GravitationBean;
import com.brilezo.lock.resource.path.ResourceNotFoundException;
import com.brilezo.lock.resource.path.SdcardException;
import com.brilezo.lock.scene.LoadError;
import com.brilezo.lock.scene.Scene;
import com.gl.draw.GLSurfaceConfig;
import com.gl.ninepatch.BitmapSprite;
import com.gl.node.ResourceRegistry;
import com.gl.view.TouchTracker;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.khronos.opengles.GL10;

/**
 * One object of a scene, placed at x, y (its top left, in screen pixels) and drawn in layer
 * order. The base object shows the image that its file holds; subclasses read other data from it.
 */
public class LockObject {
    private final String name;
    private final int layer;
    private int type;
    private int id;
    private String resourcePath;
    private String binName;
    private Scene scene;
    protected float x;
    protected float y;
    protected float width;
    protected float height;
    protected BitmapSprite image;
    /** Size over the loaded size, changed by a pinch in the DIY editor. */
    protected float scale = 1f;
    private float pinchStart;
    private boolean touchEnabled;
    private boolean dragEnabled;
    private boolean scaleEnabled;

    public LockObject(String name, int layer) {
        this.name = name;
        this.layer = layer;
    }

    /** Places the object in its scene: what it is, where, and the file its data is in. */
    public final void attach(Scene scene, int type, int id, float x, float y, String resourcePath, String binName) {
        this.scene = scene;
        this.type = type;
        this.id = id;
        this.x = x;
        this.y = y;
        this.resourcePath = resourcePath;
        this.binName = binName;
    }

    /**
     * Opens a file of the scene: a path under /DockLock_Full/ lies on external storage, any other
     * in the assets.
     */
    protected final DataInputStream openInputStreamFromFile(Context context, String path, String file)
            throws ResourceNotFoundException, SdcardException {
        if (path.startsWith("/DockLock_Full/")
                && !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            throw new SdcardException(path + file);
        }
        DataInputStream in = AppUtils.openAssetStream(context, path + file);
        if (in == null) {
            throw new ResourceNotFoundException(path + file);
        }
        return in;
    }

    /** Reads the image of the object's file; the image gets its texture when first drawn. */
    public void load(GL10 gl) {
        DataInputStream in = null;
        try {
            in = openInputStreamFromFile(AppConfig.appContext, resourcePath, binName);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                scene.onLoadFailed(LoadError.unkownerror, this);
                return;
            }
            image = new BitmapSprite(resourcePath + binName);
            image.setBitmap(bitmap);
            image.markLoaded();
            // Filed by its path, so the registry loads it again after the GL context was lost.
            ResourceRegistry.put(image.getName(), image);
            // Images are made for the 480 pixel wide design and scaled to the screen like sprites.
            width = bitmap.getWidth() * AppConfig.scaleX;
            height = bitmap.getHeight() * AppConfig.scaleX;
        } catch (ResourceNotFoundException e) {
            scene.onLoadFailed(LoadError.filenotfound, this);
        } catch (SdcardException e) {
            scene.onLoadFailed(LoadError.sdcardisnotready, this);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /** Takes the object's own place from its JSON data. */
    protected final void findCaptureData(GravitationBean bean) {
        x = bean.getmX();
        y = bean.getmY();
    }

    public void draw(GL10 gl, GLSurfaceConfig config) {
        config.drawSprite(gl, image, x, y, 0, AppConfig.scaleX * scale, 0.0f, 1.0f);
    }

    /** Advances the object by one frame. */
    public void update() {
    }

    public void onSurfaceChanged(GL10 gl, GLSurfaceConfig config) {
    }

    /** True when the object took the touch, so objects below it do not get it. */
    public boolean handleEvent(TouchTracker touch) {
        return false;
    }

    /**
     * The DIY editor's touch: an object whose touch is enabled takes it, follows a drag when
     * dragging is enabled and a pinch when scaling is.
     */
    public boolean onTouchEvent(TouchTracker touch) {
        if (!touchEnabled) {
            return false;
        }
        if (touch.getPointerLocked()) {
            pinchStart = scale;
        } else if (touch.getMultiTouch()) {
            if (scaleEnabled && !touch.getReleased()) {
                float s = pinchStart * touch.getZoomScale();
                width = width / scale * s;
                height = height / scale * s;
                scale = s;
            }
        } else if (dragEnabled && !touch.getReleased()) {
            x += touch.getDeltaX();
            y += touch.getDeltaY();
            updateTransform();
        }
        return true;
    }

    public final void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public final void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public final void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    /** Applies a new x, y; the base object reads them when it draws. */
    public void updateTransform() {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void dispose() {
        if (image != null) {
            image.release();
            image = null;
        }
    }

    /** True when x, y lies on the object. */
    public final boolean contains(float px, float py) {
        return px >= x && px < x + width && py >= y && py < y + height;
    }

    public final Scene getLoadListener() {
        return scene;
    }

    public final String getName() {
        return name;
    }

    public final int getLayer() {
        return layer;
    }

    public final int getType() {
        return type;
    }

    public final int getId() {
        return id;
    }

    public final String getResourcePath() {
        return resourcePath;
    }

    public final String getBinName() {
        return binName;
    }

    public final float getX() {
        return x;
    }

    public final void setX(float x) {
        this.x = x;
    }

    public final float getY() {
        return y;
    }

    public final void setY(float y) {
        this.y = y;
    }

    public final float getWidth() {
        return width;
    }

    public final float getHeight() {
        return height;
    }

    public final float getLeft() {
        return x;
    }

    public final float getTop() {
        return y;
    }

    public final float getRight() {
        return x + width;
    }

    public final float getBottom() {
        return y + height;
    }
}
