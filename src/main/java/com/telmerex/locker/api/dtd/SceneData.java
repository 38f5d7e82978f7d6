/*
 * Carries Chinese and English names, the author's id and name, three icon sizes, two counters, the
 * resource version, total size, update time, scene and function types, an intro and a fairy flag.
 * Only getters exist, so the fields Gson fills cannot be changed by callers.
 */
package com.telmerex.locker.api.dtd;

import java.io.Serializable;

/**
 * A scene in full, as the scene-by-code and recommended calls give it.
 */
public class SceneData implements Serializable {
    private static final long serialVersionUID = 1L;

    private long sceneCode;
    private String zhName;
    private String enName;
    private long authorId;
    private String authorName;
    private String iconMicro;
    private String iconUrl;
    private String iconHd;
    private int funcType;
    private int nCount;
    private int uCount;
    private long resVersion;
    private long totalSize;
    private long updateTime;
    private int sceneType;
    private String intro;
    private boolean hasFairy;
    /**
     * Boxed, so it stays null when the JSON has no channel, unlike the int fields, which default
     * to 0.
     */
    private Integer channel;

    public long getSceneCode() {
        return sceneCode;
    }

    public String getZhName() {
        return zhName;
    }

    public String getEnName() {
        return enName;
    }

    public long getAuthorId() {
        return authorId;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getIconMicro() {
        return iconMicro;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getIconHd() {
        return iconHd;
    }

    public int getFuncType() {
        return funcType;
    }

    public int getnCount() {
        return nCount;
    }

    public int getuCount() {
        return uCount;
    }

    public long getResVersion() {
        return resVersion;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public int getSceneType() {
        return sceneType;
    }

    public String getIntro() {
        return intro;
    }

    public boolean isHasFairy() {
        return hasFairy;
    }

    public Integer getChannel() {
        return channel;
    }
}
