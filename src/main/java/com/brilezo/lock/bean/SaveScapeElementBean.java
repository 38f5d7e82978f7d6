package com.brilezo.lock.bean;

/**
 * The files of a DIY scene: its lock image and its list icon.
 */
public class SaveScapeElementBean {
    private final String imageFileName;
    private final String iconFileName;

    public SaveScapeElementBean(String imageFileName, String iconFileName) {
        this.imageFileName = imageFileName;
        this.iconFileName = iconFileName;
    }

    public String getImageFileName() {
        return imageFileName;
    }

    public String getIconFileName() {
        return iconFileName;
    }
}
