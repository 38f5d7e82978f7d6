package com.telmerex.flocker.common.model;

/**
 * One banner of the catalogue: its image (a path under the storage root, and the address it is
 * fetched from) and the action a click runs.
 */
public class BannerItem {
    private int actionType;
    private String actionValue;
    private String imageName;
    private String imageUrl;

    public int getActionType() {
        return actionType;
    }

    public String getActionValue() {
        return actionValue;
    }

    public String getImageName() {
        return imageName;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
