package com.brilezo.lock.scene;

import android.os.Environment;

import com.brilezo.lock.config.AppConfig;
import com.brilezo.lock.device.AppUtils;
import com.brilezo.lock.device.ErrorReporter;
import com.brilezo.lock.event.EventListener;
import com.brilezo.lock.event.UnlockEvent;
import com.brilezo.lock.object.control.ActionObject;
import com.brilezo.lock.object.base.ObjectGroup;
import com.brilezo.lock.object.control.ButtonObject;
import com.brilezo.lock.object.control.CheckObject;
import com.brilezo.lock.object.control.ToggleObject;
import com.brilezo.lock.object.element.AnimatedObject;
import com.brilezo.lock.object.element.GravitationObject;
import com.brilezo.lock.object.element.LockObject;
import com.brilezo.lock.object.swipe.SwipeObject;
import com.brilezo.lock.weather.particle.ParticleEmitter;
import com.brilezo.lock.weather.particle.RainEmitter;
import com.brilezo.lock.weather.particle.SnowEmitter;
import com.gl.draw.GLSurfaceConfig;
import com.gl.ninepatch.BitmapSprite;
import com.gl.node.ResourceRegistry;
import com.gl.screen.GlScreen;
import com.gl.util.BitmapDecoder;
import com.gl.view.GlRenderer;
import com.gl.view.SceneRenderer;
import com.gl.view.TouchTracker;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * A lock-screen scene: the objects listed in SCRIPT/objects.txt of its folder
 * (/DockLock_Full/Scene&lt;id&gt;/ on external storage, or the bundled default scene in the assets'
 * Scene/), one a line: type id layer x y file [more]. x, y are in the 480x800 design space. Types:
 * 9601 image, 9603 animated sprite, 9604 tilt group (its file JSON), 9605 button (more: its
 * action, "unlock"), 9606 action image, 9607 toggle, 9608 check box, 9609 swipe (more for
 * these: the action), 9612 group (file: its members, "type:id,..."), 9610 rain and 9611 snow
 * (file: the particle image; more: count, speed, acceleration, angle).
 */
public class Scene implements SceneRenderer {
    static final String OBJECT_LIST = "SCRIPT/objects.txt";
    /** Folder of the bundled default scene in the assets. */
    static final String DEFAULT_PATH = "Scene/";

    private final int sceneId;
    private final String resourcePath;
    private final ArrayList<LockObject> objects = new ArrayList<LockObject>();
    private final ArrayList<ParticleEmitter> effects = new ArrayList<ParticleEmitter>();
    private EventListener<? super UnlockEvent> listener;
    private boolean loaded;
    private boolean unlocked;

    public Scene(int sceneId) {
        this.sceneId = sceneId;
        String dir = "/DockLock_Full/Scene" + sceneId + "/";
        this.resourcePath = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && new File(Environment.getExternalStorageDirectory(), dir + OBJECT_LIST).exists()
                ? dir : DEFAULT_PATH;
    }

    /** A scene of scene sceneId whose objects are those of one folder, as a DIY resource's. */
    public Scene(int sceneId, String resourcePath) {
        this.sceneId = sceneId;
        this.resourcePath = resourcePath;
    }

    /** Told once when the scene is unlocked, until it starts again. */
    public final void setListener(EventListener<? super UnlockEvent> listener) {
        this.listener = listener;
    }

    /** Reads the object list and each object's file; a loaded scene is not read again. */
    @Override
    public final synchronized void load() {
        if (loaded) {
            return;
        }
        loaded = true;
        DataInputStream in = AppUtils.openAssetStream(AppConfig.appContext, resourcePath + OBJECT_LIST);
        if (in == null) {
            ErrorReporter.report("scene " + sceneId + ": no " + resourcePath + OBJECT_LIST);
            return;
        }
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            for (String line; (line = reader.readLine()) != null; ) {
                line = line.trim();
                if (line.length() > 0 && !line.startsWith("#")) {
                    addObject(line.split("\\s+"));
                }
            }
            reader.close();
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
        Collections.sort(objects, new Comparator<LockObject>() {
            @Override
            public int compare(LockObject a, LockObject b) {
                return a.getLayer() - b.getLayer();
            }
        });
        // Tilt groups find their objects once all are loaded.
        for (LockObject object : objects) {
            if (object instanceof GravitationObject) {
                ((GravitationObject) object).setScene(this);
            }
        }
    }

    private void addObject(String[] fields) {
        int type = Integer.parseInt(fields[0]);
        int layer = Integer.parseInt(fields[2]);
        float x = Float.parseFloat(fields[3]) * AppConfig.scaleX;
        float y = Float.parseFloat(fields[4]) * AppConfig.scaleY;
        if (type == 9610 || type == 9611) {
            BitmapSprite sprite = new BitmapSprite(resourcePath + fields[5]);
            sprite.setBitmap(BitmapDecoder.decode(resourcePath + fields[5]));
            ParticleEmitter emitter = type == 9610 ? new RainEmitter(sprite) : new SnowEmitter(sprite);
            // The emitter holds the image from here on; the registry loads it again after the GL
            // context was lost.
            sprite.release();
            ResourceRegistry.put(sprite.getName(), sprite);
            int count = Integer.parseInt(fields[6]);
            emitter.setBounds(y, GlScreen.width, (int) (GlScreen.height - y), count);
            emitter.setMotion(Float.parseFloat(fields[7]), Float.parseFloat(fields[8]), Float.parseFloat(fields[9]));
            if (type == 9610) {
                ((RainEmitter) emitter).spawnDrops();
            } else {
                ((SnowEmitter) emitter).spawnFlakes();
            }
            effects.add(emitter);
            return;
        }
        LockObject object;
        switch (type) {
            case 9603:
                object = new AnimatedObject(fields[5], layer);
                break;
            case 9604:
                object = new GravitationObject(fields[5], layer);
                break;
            case 9605:
                object = new ButtonObject(fields[5], layer);
                break;
            case 9606:
                object = new ActionObject(fields[5], layer);
                break;
            case 9607:
                object = new ToggleObject(fields[5], layer);
                break;
            case 9608:
                object = new CheckObject(fields[5], layer);
                break;
            case 9609:
                object = new SwipeObject(fields[5], layer);
                break;
            case 9612:
                object = new ObjectGroup(fields[5], layer);
                break;
            default:
                object = new LockObject(fields[5], layer);
                break;
        }
        object.attach(this, type, Integer.parseInt(fields[1]), x, y, resourcePath, fields[5]);
        if (object instanceof ActionObject && fields.length > 6) {
            ((ActionObject) object).setAction(fields[6]);
        }
        object.load(GlRenderer.currentGl);
        objects.add(object);
    }

    /** Called by an object whose file could not be read; the object stays, showing nothing. */
    public final void onLoadFailed(LoadError error, LockObject object) {
        ErrorReporter.report("scene " + sceneId + ": " + error + " " + object.getResourcePath() + object.getBinName());
    }

    @Override
    public final void start() {
        unlocked = false;
        for (LockObject object : objects) {
            object.onStart();
        }
    }

    /** Stops what runs on its own (the tilt sensor) until the scene starts again. */
    public final void pause() {
        for (LockObject object : objects) {
            object.onPause();
        }
    }

    /** The topmost object that takes the touch gets it. */
    @Override
    public final void onTouch(TouchTracker touch) {
        for (int i = objects.size() - 1; i >= 0; i--) {
            if (objects.get(i).handleEvent(touch)) {
                return;
            }
        }
    }

    @Override
    public final void draw(GL10 gl, GLSurfaceConfig config) {
        for (LockObject object : objects) {
            object.draw(gl, config);
        }
        for (ParticleEmitter effect : effects) {
            effect.draw(gl, config);
        }
    }

    @Override
    public final void update() {
        for (LockObject object : objects) {
            object.update();
        }
        for (ParticleEmitter effect : effects) {
            effect.reset();
        }
    }

    @Override
    public final synchronized void dispose() {
        for (LockObject object : objects) {
            object.dispose();
        }
        for (ParticleEmitter effect : effects) {
            effect.release();
        }
        objects.clear();
        effects.clear();
        loaded = false;
    }

    /** The objects in layer order. */
    public final List<LockObject> getObjects() {
        return objects;
    }

    /** The object of that type and id, or null. */
    public final LockObject findObject(int type, int id) {
        for (LockObject object : objects) {
            if (object.getType() == type && object.getId() == id) {
                return object;
            }
        }
        return null;
    }

    /** Tells the listener, once, that the scene was unlocked. */
    public final void unlock() {
        if (!unlocked) {
            unlocked = true;
            if (listener != null) {
                listener.onEvent(new UnlockEvent());
            }
        }
    }
}
