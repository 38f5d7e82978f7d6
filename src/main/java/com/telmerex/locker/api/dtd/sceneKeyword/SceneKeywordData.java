package com.telmerex.locker.api.dtd.sceneKeyword;

import java.io.Serializable;

/**
 * Serializable with a fixed serialVersionUID. Changing the UID makes earlier serialized instances
 * fail to deserialize, while changing fields alters the stream without any such check.
 */
public class SceneKeywordData implements Serializable{
    private static final long serialVersionUID = -3932151980363594691L;

    private long currVersion;
    
    private long lowestKernel;
    
    private String sceneAuthor;
    
    private long sceneCode;
    
    /**
     * All keys are held in one String, and nothing here splits or parses it.
     */
    private String sceneKeys;
    
    private String sceneName;

    /**
     * @return the currVersion
     */
    public long getCurrVersion() {
        return currVersion;
    }

    /**
     * @return the lowestKernel
     */
    public long getLowestKernel() {
        return lowestKernel;
    }

    /**
     * @return the sceneAuthor
     */
    public String getSceneAuthor() {
        return sceneAuthor;
    }

    /**
     * @return the sceneCode
     */
    public long getSceneCode() {
        return sceneCode;
    }

    /**
     * @return the sceneKeys
     */
    public String getSceneKeys() {
        return sceneKeys;
    }

    /**
     * @return the sceneName
     */
    public String getSceneName() {
        return sceneName;
    }

    /**
     * @param currVersion the currVersion to set
     */
    public void setCurrVersion(long currVersion) {
        this.currVersion = currVersion;
    }

    /**
     * @param lowestKernel the lowestKernel to set
     */
    public void setLowestKernel(long lowestKernel) {
        this.lowestKernel = lowestKernel;
    }

    /**
     * @param sceneAuthor the sceneAuthor to set
     */
    public void setSceneAuthor(String sceneAuthor) {
        this.sceneAuthor = sceneAuthor;
    }

    /**
     * @param sceneCode the sceneCode to set
     */
    public void setSceneCode(long sceneCode) {
        this.sceneCode = sceneCode;
    }

    /**
     * @param sceneKeys the sceneKeys to set
     */
    public void setSceneKeys(String sceneKeys) {
        this.sceneKeys = sceneKeys;
    }

    /**
     * @param sceneName the sceneName to set
     */
    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }
    
    /**
     * Null string fields print as "null". The output is for logging only and is not parsed back.
     */
    @Override
    public String toString() {
        return "SceneKeywordData : [sceneCode = " + sceneCode + ", sceneName = " + sceneName
                + ", sceneAuthor = " + sceneAuthor + ", sceneKeys = " + sceneKeys + ", lowestKernel = " + lowestKernel
                + ", currVersion = " + currVersion +" ]";
    }
}
