/*
 * A short scene record: code, Chinese name, smallest icon, scene type, update time and function
 * type, named as in SceneData, with getters only.
 */
package com.telmerex.locker.api.dtd;

import java.io.Serializable;

/**
 * A scene as the paged list calls give it.
 */
public class SceneV2Data implements Serializable {
    private static final long serialVersionUID = 1L;

    private long sceneCode;
    private String zhName;
    private String iconMicro;
    private int sceneType;
    private long updateTime;
    private int funcType;

    public long getSceneCode() {
        return sceneCode;
    }

    public String getZhName() {
        return zhName;
    }

    public String getIconMicro() {
        return iconMicro;
    }

    public int getSceneType() {
        return sceneType;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public int getFuncType() {
        return funcType;
    }
}
