package com.brilezo.lock.resource.path;

/**
 * A scene resource file that is not where its path points.
 */
public class ResourceNotFoundException extends Exception {

    public ResourceNotFoundException(String path) {
        super(path);
    }
}
