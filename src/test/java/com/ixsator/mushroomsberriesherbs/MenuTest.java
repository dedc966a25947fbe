/*
 * Exercises the options menu and the back key: the about dialog, the website and search entries,
 * and the home entry that closes every open screen. It also checks the question asked before
 * leaving the app.
 */
package com.ixsator.mushroomsberriesherbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.TextView;

import com.ixsator.mushroomsberriesherbs.database.Item;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class MenuTest extends AppTestCase {

	@Test
	public void aboutWebsiteAndSearchFromTheMenu() {
		MainActivity main = start(MainActivity.class, new Intent());

		shadowOf(main).clickMenuItem(R.id.ic_menu_about);
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("About", shadowOf(about).getTitle());
		assertTrue(((TextView) about.findViewById(R.id.text)).getText().toString().startsWith("Mushrooms, Berries, Herbs\nA field guide"));

		shadowOf(main).clickMenuItem(R.id.ic_menu_www);
		Intent www = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, www.getAction());
		// The address is read from the same string resource, so the test does not hard-code it.
		assertEquals(Uri.parse(main.getString(R.string.link_borovik_by)), www.getData());

		shadowOf(main).clickMenuItem(R.id.ic_menu_search);
		assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void homeClosesTheOpenScreensAndOpensTheMainMenu() {
		MainActivity main = start(MainActivity.class, new Intent());
		ListActivity list = start(ListActivity.class, new Intent().putExtra("type", Item.CATEGORY_MUSHROOMS));
		ItemActivity page = start(ItemActivity.class, new Intent().putExtra("id", 1));

		// Home is chosen on the topmost of three open screens: all three must finish and the main
		// menu must start anew.
		shadowOf(page).clickMenuItem(R.id.ic_menu_home);
		idle();

		assertTrue(main.isFinishing());
		assertTrue(list.isFinishing());
		assertTrue(page.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backOnTheLastScreenAsksBeforeLeaving() {
		MainActivity main = start(MainActivity.class, new Intent());

		// With only the main menu open, back asks first instead of closing.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Leave the app?", shadowOf(exit).getMessage());
		// No cancels the dialog and leaves the screen open.
		exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(main.isFinishing());

		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Yes broadcasts the close-all action, and once idle has delivered it the main menu is
		// finishing.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(main.isFinishing());
	}
}
