package com.telmerex.flocker.settings.share;

import android.app.Activity;
import android.content.Intent;

/**
 * One way of sharing: holds what is shared and sends it, after a sign-in when the way needs one.
 */
public abstract class ShareHelper {
    protected Activity activity;
    protected final ShareAuthListener listener;
    protected String content;
    protected String title;
    protected String linkUrl;
    protected String imagePath;
    protected int shareType;
    protected int sceneId;

    protected ShareHelper(Activity activity, ShareAuthListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public void setSceneId(int sceneId) {
        this.sceneId = sceneId;
    }

    /** The ways here need no sign-in of their own. */
    public boolean isAuthorized() {
        return true;
    }

    public void authorize() {
    }

    public abstract void share();

    /** The result of an activity that the way started for its sign-in. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
