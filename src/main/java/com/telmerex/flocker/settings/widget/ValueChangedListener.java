/*
 * Callback taking one int position when a value changes.
 */
package com.telmerex.flocker.settings.widget;

public interface ValueChangedListener {
	public void onValueChanged(int position);
}
