package com.telmerex.flocker.settings;

import com.telmerex.flocker.settings.model.ActivityItem;

/**
 * An installed app that the user can uninstall (not part of the system image).
 */
final class RemovableAppInfo extends ActivityItem {
}
