package com.brilezo.lock.scene;

/**
 * Why a scene object could not load its data.
 */
public enum LoadError {
    filenotfound, sdcardisnotready, unkownerror
}
