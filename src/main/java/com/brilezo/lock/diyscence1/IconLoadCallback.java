/*
 * Called by DiySceneIconLoader when a registered resId's icon finishes; the name may be null.
 */
package com.brilezo.lock.diyscence1;

public interface IconLoadCallback {
    void onIconLoaded(String iconName);
}
