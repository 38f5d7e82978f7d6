/*
 * Defines the content URI for the provider's "user_data_service" path, appended to the shared
 * authority root.
 */
package com.telmerex.flocker.common.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public final class UserDataServiceContract implements BaseColumns {
    public static final Uri contentUri = Uri.withAppendedPath(
            ProviderContract.authorityUri, "user_data_service");
}
