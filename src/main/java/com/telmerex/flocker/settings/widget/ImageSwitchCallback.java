package com.telmerex.flocker.settings.widget;

/**
 * Implementers get one call per switch with the new index and url, then one finish call.
 */
public interface ImageSwitchCallback {

    /**
     * callback when switch to new Resource.
     *
     * @param index
     *      index of image switch to.
     * @param url
     *      url of image.
     */
    void onImageSwitched(int index, String url);

    void onSwitchFinished();

}
