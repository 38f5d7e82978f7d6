/*
 * Runs one cache command for an image loader as a background task. The first param chooses the
 * command: 0 clears the memory cache, 1 flushes, 2 resumes and 3 closes. Any other number does
 * nothing.
 */
package com.telmerex.flocker.common;

public final class LoaderControlTask extends BackgroundTask {
    final ImageLoader loader;

    protected LoaderControlTask(ImageLoader loader) {
        this.loader = loader;
    }
    @Override
    protected final Void doInBackground(Object[] params) {
        switch ((Integer) params[0]) {
            case 0:
                loader.clearMemoryCache();
                break;
            case 1:
                loader.flushCache();
                break;
            case 2:
                loader.resumeCache();
                break;
            case 3:
                loader.closeCache();
                break;
            default:
                break;
        }
        return null;
    }
    
}
