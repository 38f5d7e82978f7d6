package com.telmerex.flocker.settings.widget;

/**
 * What an empty list shows: a spinner, or the image for no data, no network or a server error.
 */
public enum EmptyState {
    LOADING, NO_DATA, NETWORK_ERROR, SERVER_ERROR
}
