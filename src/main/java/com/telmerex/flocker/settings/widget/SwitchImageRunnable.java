/*
 * Advances a MyImageSwitcher to the next image and reposts itself on the switcher's handler, which
 * keeps a repeating slideshow going. It reads and writes the switcher's package-visible fields
 * directly.
 */
package com.telmerex.flocker.settings.widget;

import com.brilezo.lock.device.ErrorReporter;

final class SwitchImageRunnable implements Runnable {

    final MyImageSwitcher switcher;
    SwitchImageRunnable(MyImageSwitcher switcher) {
        this.switcher = switcher;
    }

    @Override
    public final void run() {
        try {
            // The cycle stops here with nothing rescheduled when there is no list or only one
            // image.
            if (null == switcher.imageList || switcher.imageList.size() == 1) {
                return;
            }
            // At the last index, resetImageIndex runs first, so the pre-increment below starts
            // from whatever index it restores.
            if (switcher.currentIndex >= switcher.imageList.size() - 1) {
                switcher.resetImageIndex();
            }
            switcher.setNewResource(++switcher.currentIndex);
            if (switcher.switchItem != null) {
                SwitchItem item = switcher.switchItem;
                int index = switcher.currentIndex;
            }
            // Each run schedules the next one, switchInterval milliseconds later.
            switcher.handler.postDelayed(switcher.switchImageRunnable, switcher.switchInterval);
        } catch (Exception e) {
            ErrorReporter.logMessage("MyImageSwitcher:mSwitchImageRunnable to run... ");
            ErrorReporter.logException(e);
        }
    }
}
