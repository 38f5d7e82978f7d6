/*
 * Checks that MainActivity shows its layout text and its settings menu item, and that destroying
 * it closes the AgentSQL singleton opened beforehand.
 */
package com.telmerex.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

/** Runs in the surefire execution "statistics-screen", under the SDK's own resources. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void showsLayoutAndMenuAndClosesStoreOnDestroy() {
		final AgentSQL sql = AgentSQL.getInstance();
		// The store is opened first, so the final assertion shows that destroy() closed it rather
		// than that it was never open.
		sql.open(RuntimeEnvironment.getApplication());
		final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		final MainActivity activity = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
		// The child of the content frame is the layout root, and its first child holds the
		// greeting.
		final ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("Hello world!", ((TextView) root.getChildAt(0)).getText().toString());
		// RoboMenu gives onCreateOptionsMenu a menu to inflate into that can be read back by item
		// id.
		final RoboMenu menu = new RoboMenu(activity);
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertEquals("Settings", menu.findItem(R.id.action_settings).getTitle().toString());
		controller.destroy();
		assertFalse(sql.isOpen());
	}
}
