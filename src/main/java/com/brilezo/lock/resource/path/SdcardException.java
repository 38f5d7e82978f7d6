package com.brilezo.lock.resource.path;

/**
 * External storage, which holds the downloaded scenes, is not mounted.
 */
public class SdcardException extends Exception {

    public SdcardException(String path) {
        super(path);
    }
}
