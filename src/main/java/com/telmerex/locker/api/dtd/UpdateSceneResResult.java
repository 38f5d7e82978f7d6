package com.telmerex.locker.api.dtd;

/**
 * The files a scene is made of, by kind (script, image, sprite, media): for each file a row of its
 * address and its path inside the scene's folder, and its version, in the same order.
 */
public class UpdateSceneResResult extends BaseResult {
    private static final long serialVersionUID = 1L;
    private String[][] scriptAddress;
    private String[] scriptVersionList;
    private String[][] imageAddress;
    private String[] imageVersionList;
    private String[][] spriteAddress;
    private String[] spriteVersionList;
    private String[][] mediaAddress;
    private String[] mediaVersionList;

    public String[][] getScriptAddress() {
        return scriptAddress;
    }

    public String[] getScriptVersionList() {
        return scriptVersionList;
    }

    public String[][] getImageAddress() {
        return imageAddress;
    }

    public String[] getImageVersionList() {
        return imageVersionList;
    }

    public String[][] getSpriteAddress() {
        return spriteAddress;
    }

    public String[] getSpriteVersionList() {
        return spriteVersionList;
    }

    public String[][] getMediaAddress() {
        return mediaAddress;
    }

    public String[] getMediaVersionList() {
        return mediaVersionList;
    }
}
