/*
 * Holds the content URI for the "new_scene" path; CONTENT_URI is the same Uri object under an
 * upper-case name.
 */
package com.telmerex.flocker.common.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public final class NewSceneContract implements BaseColumns {
    public static final Uri contentUri = Uri.withAppendedPath(
            ProviderContract.authorityUri, "new_scene");
    public static final Uri CONTENT_URI = contentUri;
}
