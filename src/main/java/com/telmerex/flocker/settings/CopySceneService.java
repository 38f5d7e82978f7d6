/*
 * Installs and repairs two lock-screen scenes under DockLock_Full on external storage: scene 1,
 * and scene 179, the default scene. onHandleIntent picks the work from the sceneType extra. Type 1
 * only checks scene 179, and type 2 reinstalls scene 1. Type 3 reads scene1.ini, the resource
 * folders and the res.ini versions to decide whether scene 1 needs reinstalling, then checks scene
 * 179. Each scene's ini holds sceneLocked, sceneState, packageName, startLockTime and sceneReady;
 * installScene1 marks the ini locked before copying and clears the mark afterwards, so an
 * interrupted install can be seen later. checkScene179 rebuilds scene 179 through
 * notifySceneChanged, which broadcasts the change and then runs setupDefaultScene.
 */
package com.telmerex.flocker.settings;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.brilezo.lock.config.AppConfig;
import com.brilezo.lock.device.AppUtils;
import com.brilezo.lock.device.WeatherCodes;
import com.brilezo.lock.ini.ResIni;
import com.brilezo.lock.ini.SceneIni;
import com.brilezo.lock.object.json.JsonDiyConfig;
import com.telmerex.flocker.common.Config;
import com.telmerex.flocker.common.StorageUtils;
import com.telmerex.flocker.common.data.DiyConfigDao;
import com.telmerex.flocker.common.provider.NewSceneContract;
import com.telmerex.flocker.settings.scene.SceneSettings;

import java.io.File;
import java.io.IOException;

public class CopySceneService extends IntentService {
	/**
	 * Used both to build the scene179.ini file name and as the sceneId extra of the change
	 * broadcast.
	 */
	private final static int SCENE_ID = 179;
	
    public CopySceneService() {
        super(CopySceneService.class.getSimpleName());
    }
    
    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing extra gives 1, so the service then only checks scene 179; values other than 1,
        // 2 and 3 match no case and do nothing.
        int sceneType = intent.getIntExtra("sceneType", 1);
        boolean firstRun = intent.getBooleanExtra("firstrun", false);
        switch (sceneType) {
        case 1:
        	checkScene179();
        	break;
        	
        case 2:
        	installScene1();
        	break;
        
        case 3:
        	// Without external storage, scene 1 is left as it is and only scene 179 is checked.
        	if (!StorageUtils.isExternalReady()) {
        		checkScene179();
        		break;
        	}
        	try {
        		File resFolder = StorageUtils.resolveFile("/DockLock_Full/Scene1/");
        		boolean res100000 = new File(resFolder, "100000/").exists();
        		boolean res200000 = new File(resFolder, "200000/").exists();
        		// A first run, or either of the 100000 and 200000 resource folders missing, forces
        		// a full reinstall before any ini is read.
        		if (firstRun || !res100000 || !res200000) {
        			installScene1();
        			checkScene179();
        			break;
        		}
        		String sceneEnvPath = Config.rootDir + "/DockLock_Full/SceneData/";
        		String iniFileName = String.format("scene%1$s.ini", 1);
        		File sceneIniFile = new File(sceneEnvPath + iniFileName);
        		File scene1Dir = new File(Config.rootDir + "/DockLock_Full/Scene1/");
        		if (!sceneIniFile.exists() || !scene1Dir.exists()) {
            		installScene1();
            		checkScene179();
            		break;
        		}
				SceneIni scene = SceneIni.loadFromFile(sceneEnvPath + iniFileName);
				// A locked ini in state 4 is an install that has not finished. If our own package
				// holds it, it is reinstalled at once; if another package holds it, the reinstall
				// waits until the lock is over 15 minutes old. Any locked state other than 4 is
				// left alone.
				if (scene.getStringOrDefault("sceneLocked", "0").equals("1")) {//状态为被锁的
					if (scene.getStringOrDefault("sceneState", "0").equals("4")) {
						if (scene.getStringOrDefault("packageName", "").equals(getPackageName())) {//该解锁时未解锁时重装
							installScene1();
						} else {
							String lockTime = scene.getStringOrDefault("startLockTime", "0");
							// A startLockTime that is not a number throws here; the outer catch
							// prints it, and scene 179 is still checked after the catch.
							long lastTime = Long.parseLong(lockTime);
							// 15*60*1000 is 900000 ms, so with startLockTime 1000 a reinstall
							// happens once currentTimeMillis exceeds 901000.
							if (System.currentTimeMillis() - lastTime > 15*60*1000) { //设置15分钟的更新处理时间
								installScene1();
							}
						}
					}
				} else {
					if (!scene.getString("sceneReady").equals("1") || "3".equals(scene.getString("sceneState"))) {	//未初始化完成或者异常时直接更新
						installScene1();
					} else {	//比较目录中的res.ini和资源中的res.ini版本，资源版本较新则更新
						File localResFile = new File(scene1Dir, "res.ini");
						if (!localResFile.exists()) {
							installScene1();
						} else {
							ResIni localResini = ResIni.loadFromFile(localResFile.getAbsolutePath());
							ResIni newResini = ResIni.loadFromAssets("Scene1/res.ini", AppConfig.appContext);
							String resVersion = localResini.getStringOrDefault("resVersion", "0");
							String incomingResVersion = newResini.getStringOrDefault("resVersion", "0");
							// Both version strings go through WeatherCodes.parseVersion and are
							// compared as ints; an absent key on either side counts as "0".
							int localVersion = WeatherCodes.parseVersion(resVersion);
							int incomingVersion = WeatherCodes.parseVersion(incomingResVersion);
							// The two versions are already held in locals, so the ini objects can
							// be cleared before the comparison.
							localResini.clear();
							newResini.clear();
							// Only a strictly newer asset version reinstalls; an equal or older
							// one keeps the installed files.
							if (incomingVersion > localVersion) {
								installScene1();
							}
						}
					}
				}
				scene.release();
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        	checkScene179();
        	break;
        }
    }
    
    /**
     * Makes up to three attempts. A false result from copyAssetDir retries at once with no pause,
     * and an exception is logged before the next attempt. After a successful copy, the
     * scene179.ini from assets is marked unlocked and ready and saved into SceneData.
     */
    private void setupDefaultScene() {
        for (int i = 3; i > 0; i--) { 
            try {
                if (AppUtils.copyAssetDir("Scene",
                        "/DockLock_Full/Scene179", this)) {
                	// The counter is zeroed before the ini work, so an exception thrown later ends
                	// the loop instead of copying the assets again.
                	i = 0;
                	SceneIni scene = SceneIni.loadFromAssets("SceneData/scene179.ini", this.getApplicationContext());
                	scene.putString("sceneState", "0");
        	    	scene.putString("sceneLocked", "0");
        	    	scene.putString("packageName", "");
        	    	scene.putString("sceneReady", "1");
        	    	scene.putString("startLockTime", ""+System.currentTimeMillis());
                	// This overrides the empty packageName set a few lines above, so the saved ini
                	// names our package.
                	scene.putString("packageName", getPackageName());
                	// The ini's sceneId value is passed to AppUtils.deleteDir as it stands.
                	AppUtils.deleteDir(scene.getString("sceneId"));
                	String desDir = Config.rootDir + "/DockLock_Full/SceneData/scene179.ini";
                	try {
                		// Replaces any scene179.ini, so the scene is marked ready.
                		scene.saveTo(desDir);
                	} catch (Exception e) {
                		// The save is repeated once. A second failure reaches the outer catch,
                		// and because i is already 0 the loop then ends with no further attempt.
                		e.printStackTrace();
                		scene.saveTo(desDir);
                	}
                	scene.release(); 
                    break;
                }
            } catch (Exception e) {
                Log.d("FLocker.App", "Error running CopySceneService",
                        e);
            }
        }
    }
    
    /**
     * Acts only when scene 179 needs rebuilding. This means an existing ini that is locked in
     * state 4 by our package, or one that is unlocked but not ready. An ini locked by another
     * package, or locked in any other state, is left untouched. A missing ini is rebuilt from
     * assets.
     */
    private void checkScene179() {
		String iniFileName = String.format("scene%1$s.ini", SCENE_ID);
		String sceneEnvPath = "/DockLock_Full/SceneData/" + iniFileName;
		File f = new File(Config.rootDir + sceneEnvPath);
		if (f.exists()) {
			SceneIni scene = SceneIni.loadFromFile(Config.rootDir + sceneEnvPath);
			if (scene.getStringOrDefault("sceneLocked", "0").equals("1")) {//状态为被锁的
				if (scene.getStringOrDefault("sceneState", "0").equals("4") && scene.getStringOrDefault("packageName", "").equals(getPackageName())) {//该解锁时未解锁时重装
					// The copy loaded here is written back first; setupDefaultScene then replaces
					// it with the ready one.
					try {
						scene.save();
					} catch (IOException e) {
						e.printStackTrace();
					}
					notifySceneChanged();
				} 
			} else {
				// An unlocked ini counts as ready only when sceneReady is exactly "1".
				if (!scene.getString("sceneReady").equals("1")) {	//未初始化完成时直接更新
					try {
						scene.save();
					} catch (IOException e) {
						e.printStackTrace();
					}
					notifySceneChanged();
				}
			}
			scene.release();
		} else {
			SceneIni scene = SceneIni.loadFromAssets("SceneData/scene179.ini", this);
			// notifySceneChanged runs setupDefaultScene first, which may already write
			// scene179.ini; the asset copy is saved only when the file still cannot be read
			// afterwards.
			notifySceneChanged();
			try {
				if(SceneIni.readFile(f.getAbsolutePath()) == null) {
					scene.saveTo(f.getAbsolutePath());
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			scene.release();
		}
	}
    
    /**
     * The broadcast goes out before setupDefaultScene rewrites the files, and any exception from
     * either step is printed and not rethrown.
     */
    private void notifySceneChanged() {
    	try {
    	    sendBroadcast(new Intent("com.brilezo.lock.sence_file_change").putExtra("sceneId", SCENE_ID));//发送该场景文件发生了改变
        	setupDefaultScene();
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
    
    /**
     * Makes up to three attempts. Each attempt marks scene1.ini as locked in state 4 by our
     * package, then copies IMAGE, SCRIPT, SPRITE, res.ini and SceneData1. It then reconciles the
     * DIY configs for resources 100000 and 200000 and saves the ini unlocked and ready. If every
     * attempt fails, the ini stays locked by our package, and the next type 3 run reinstalls it.
     */
    private void installScene1() {
    	for (int i = 3; i > 0; i--) { 
            try {
            	SceneIni scene = SceneIni.loadFromFile(Config.rootDir + "/DockLock_Full/SceneData/scene1.ini");
            	if (scene != null && !scene.loaded) {
            		scene.reload();
            	}
            	
                scene.putString("sceneState", "4");	//解锁
                scene.putString("sceneLocked", "1");	//正在锁
                scene.putString("packageName", AppConfig.appContext.getPackageName());
                scene.putString("startLockTime", ""+System.currentTimeMillis());
                // The locked state is saved before any copying, so a crash part-way leaves a
                // record that onHandleIntent detects as unfinished.
                scene.save();
                
                
                // A failed copy sleeps one second and restarts the whole attempt, including the
                // lock, the scene1.ini reload and every earlier copy.
                if (!AppUtils.copyAssetDir("Scene1/IMAGE/",
                        "/DockLock_Full/Scene1/IMAGE",this)) {
                    Thread.sleep(1000);
                    continue;
                }
                if (!AppUtils.copyAssetDir("Scene1/SCRIPT/",
                        "/DockLock_Full/Scene1/SCRIPT",this)) {
                    Thread.sleep(1000);
                    continue;
                }
                if (!AppUtils.copyAssetDir("Scene1/SPRITE/",
                        "/DockLock_Full/Scene1/SPRITE",this)) {
                    Thread.sleep(1000);
                    continue;
                }
                if (!AppUtils.copyAssetFile("Scene1/res.ini",
                        "/DockLock_Full/Scene1/res.ini",this)) {
                    Thread.sleep(1000);
                    continue;
                }
                
                if (!AppUtils.copyAssetDir("SceneData1/",
		    			"/DockLock_Full/SceneData/",this)) {
		            Thread.sleep(1000);
		            continue;
		        }
                
                File resFolder = StorageUtils.resolveFile("/DockLock_Full/Scene1/");
                boolean res100000Update = false;
        		boolean res100000Watched = false;
        		boolean res100000Folder = !(new File(resFolder, "100000/").exists());
                JsonDiyConfig config100000 = DiyConfigDao.getConfig(this, "100000");
                // The resource folder is copied again when there is no config, when its state is 4
                // or 0, or when the folder is missing. A config in any other state with its folder
                // present only gets an icon when it lacks one.
                if (config100000 == null || config100000.getState() == 4 || config100000.getState() == 0 || res100000Folder) {
                	if (!AppUtils.copyAssetDir("Scene1/100000/",
                			"/DockLock_Full/Scene1/100000/",this)) {
    		        	Thread.sleep(1000);
    		            continue;
    		        }
                    // A new config is always inserted, even if the icon copy fails. An existing
                    // config is always updated with state 1.
                    if(config100000 == null){
                    	res100000Update = false;
                    	res100000Watched = true;
                    	config100000 = new JsonDiyConfig();
                		config100000.setResType(1);
                		config100000.setResid("100000");
                		config100000.setState(1);
                		if (TextUtils.isEmpty(config100000.getIconName())) {
                        	String[] iconAssets = getResources().getAssets().list(
                            		"Scene1/ICON_TIME");
                        	// The icon is the first file listed under Scene1/ICON_TIME, copied to
                        	// Icons under a name made from the current time, such as
                        	// 123456789.pic.
                        	String iconFile = "" + System.currentTimeMillis() + ".pic";
                        	if (iconAssets != null && (iconAssets.length > 0)) {
                        		if (AppUtils.copyAssetFile("Scene1/ICON_TIME/"
                        				+ iconAssets[0], "/DockLock_Full/Scene1/Icons/" + iconFile, this)) {
                        			config100000.setIconName(iconFile);
                        			config100000.setIconstate(1);
                        			res100000Watched = true;
                        		}
                        	}
                    	}
                    } else {
                    	res100000Update = true;
                    	res100000Watched = true;
                    	config100000.setState(1);
                    	if (TextUtils.isEmpty(config100000.getIconName())) {
                        	String[] iconAssets = getResources().getAssets().list(
                            		"Scene1/ICON_TIME");
                        	String iconFile = "" + System.currentTimeMillis() + ".pic";
                        	if (iconAssets != null && (iconAssets.length > 0)) {
                        		if (AppUtils.copyAssetFile("Scene1/ICON_TIME/"
                        				+ iconAssets[0], "/DockLock_Full/Scene1/Icons/" + iconFile, this)) {
                        			config100000.setIconName(iconFile);
                        			config100000.setIconstate(1);
                        		}
                        	}
                    	}
                    }
                } else {
                	if (TextUtils.isEmpty(config100000.getIconName())) {
                    	String[] iconAssets = getResources().getAssets().list(
                        		"Scene1/ICON_TIME");
                    	String iconFile = "" + System.currentTimeMillis() + ".pic";
                    	if (iconAssets != null && (iconAssets.length > 0)) {
                    		if (AppUtils.copyAssetFile("Scene1/ICON_TIME/"
                    				+ iconAssets[0], "/DockLock_Full/Scene1/Icons/" + iconFile, this)) {
                    			config100000.setIconName(iconFile);
                    			config100000.setIconstate(1);
                    			res100000Update = true;
                    			res100000Watched = true;
                    		}
                    	}
                	}
                }
                // Watched decides whether anything is written, and Update chooses update over
                // insert. In the last branch, a write happens only when an icon was actually
                // copied.
                if (res100000Watched) {
                	if (res100000Update) {
                		DiyConfigDao.updateConfig(this, config100000);
                	} else {
                		DiyConfigDao.insertConfig(this, config100000);
                	}
                	
                }
               
                boolean res200000Update = false;
        		boolean res200000Watched = false;
        		boolean res200000Folder = !(new File(resFolder, "200000/").exists());
                JsonDiyConfig config200000 = DiyConfigDao.getConfig(this, "200000");
                // Follows the same rules as resource 100000, with resType 2 and icons from
                // Scene1/ICON_UNLOCK.
                if (config200000 == null || config200000.getState() == 4 || config200000.getState() == 0 || res200000Folder) {
                	if (!AppUtils.copyAssetDir("Scene1/200000/",
                			"/DockLock_Full/Scene1/200000/",this)) {
    		        	Thread.sleep(1000);
    		            continue;
    		        }
                    if(config200000 == null){
                    	res200000Update = false;
                    	res200000Watched = true;
                    	config200000 = new JsonDiyConfig();
                		config200000.setResType(2);
                		config200000.setResid("200000");
                		config200000.setState(1);
                		if (TextUtils.isEmpty(config200000.getIconName())) {
                        	String[] iconAssets = getResources().getAssets().list(
                            		"Scene1/ICON_UNLOCK");
                        	String iconFile = "" + System.currentTimeMillis() + ".pic";
                        	if (iconAssets != null && (iconAssets.length > 0)) {
                        		if (AppUtils.copyAssetFile("Scene1/ICON_UNLOCK/"
                        				+ iconAssets[0], "/DockLock_Full/Scene1/Icons/" + iconFile, this)) {
                        			config200000.setIconName(iconFile);
                        			config200000.setIconstate(1);
                        		}
                        	}
                    	}
                    } else {
                    	res200000Update = true;
                    	res200000Watched = true;
                    	config200000.setState(1);
                    	if (TextUtils.isEmpty(config200000.getIconName())) {
                        	String[] iconAssets = getResources().getAssets().list(
                            		"Scene1/ICON_UNLOCK");
                        	String iconFile = "" + System.currentTimeMillis() + ".pic";
                        	if (iconAssets != null && (iconAssets.length > 0)) {
                        		if (AppUtils.copyAssetFile("Scene1/ICON_UNLOCK/"
                        				+ iconAssets[0], "/DockLock_Full/Scene1/Icons/" + iconFile, this)) {
                        			config200000.setIconName(iconFile);
                        			config200000.setIconstate(1);
                        		}
                        	}
                    	}
                    }
                 
                } else {
                	if (TextUtils.isEmpty(config200000.getIconName())) {
                    	String[] iconAssets = getResources().getAssets().list(
                        		"Scene1/ICON_UNLOCK");
                    	String iconFile = "" + System.currentTimeMillis() + ".pic";
                    	if (iconAssets != null && (iconAssets.length > 0)) {
                    		if (AppUtils.copyAssetFile("Scene1/ICON_UNLOCK/"
                    				+ iconAssets[0], "/DockLock_Full/Scene1/Icons/" + iconFile, this)) {
                    			config200000.setIconName(iconFile);
                    			config200000.setIconstate(1);
                    			res200000Update = true;
                    			res200000Watched = true;
                    		}
                    	}
                	}
                }
                if (res200000Watched) {
                	if (res200000Update) {
                		DiyConfigDao.updateConfig(this, config200000);
                	} else {
                		DiyConfigDao.insertConfig(this, config200000);
                	}
                	
                }
                
                
            	// Clearing the lock and setting sceneReady to "1" is what later type 3 runs check
            	// to treat scene 1 as installed.
            	scene.putString("sceneState", "0");
    	    	scene.putString("sceneLocked", "0");
    	    	scene.putString("packageName", "");
    	    	scene.putString("sceneReady", "1");
    	    	
    	    	scene.save();
    	    	scene.release(); 
    	    	// Zeroing the counter here means a failure in the provider insert below is printed
    	    	// and ends the loop, instead of reinstalling.
    	    	i = 0;
    	    	
            	ContentValues[] valuess = new ContentValues[1];
    			SceneIni sceneConfig = SceneIni.loadFromAssets("SceneData1/" + String.format("scene%1$s.ini", 1), this);
    			valuess[0] = new ContentValues();
    			// A single row is built from the asset copy of scene1.ini and inserted only when
    			// SceneSettings.fillValues returns true.
    			if (SceneSettings.fillValues(sceneConfig, valuess[0])) {
    				this.getContentResolver().bulkInsert(NewSceneContract.contentUri, valuess);
    			}
    	    	
                break;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    
}
