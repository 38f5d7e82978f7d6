/*
 * Declares no members, so it serves only as a marker type.
 */
package com.telmerex.flocker.settings.widget;

public interface SwitchItem {
}
