/*
 * Robolectric tests of the settings screen, covering how it is opened from the main menu, how each
 * field is chosen through its dialog, what each label and effect shows, and how the saved file is
 * read back by loadSettings. They also check how font size and harvest calendar reach the list
 * rows and the help screen. All tests share the static list PreferencesActivity.preferencesSet.
 * The first test refills it through loadSettings, and the later ones write into it directly before
 * starting a screen.
 */
package com.ixsator.mushroomsberriesherbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsator.mushroomsberriesherbs.database.Item;

import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class SettingsTest extends AppTestCase {

	/**
	 * Clicking the field opens an alert dialog, and clickOnItem then picks the zero-based option
	 * in the most recent dialog, so the field must open a list dialog.
	 */
	private static void choose(PreferencesActivity settings, int fieldR, int option) {
		settings.findViewById(fieldR).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
	}

	@Test
	public void eachSettingIsChosenShownSavedAndReadAtTheNextStart() {
		MainActivity main = start(MainActivity.class, new Intent());
		shadowOf(main).clickMenuItem(R.id.ic_menu_settings);
		PreferencesActivity settings = follow(main, PreferencesActivity.class);
		assertEquals("Font size : Medium", text(settings, R.id.field_font_size));

		// The saved list keeps its own order, not the order clicked here: the choices 2,0,1,0,0
		// come back below as 2,0,0,0,1.
		choose(settings, R.id.field_font_size, 2);
		choose(settings, R.id.field_background, 0);
		choose(settings, R.id.field_orientation, 1);
		choose(settings, R.id.field_calendar, 0);
		choose(settings, R.id.field_navigator, 0);

		assertEquals("Font size : Large", text(settings, R.id.field_font_size));
		assertEquals("Background : Off", text(settings, R.id.field_background));
		assertEquals("Orientation : Portrait", text(settings, R.id.field_orientation));
		assertEquals("Harvest calendar : Off", text(settings, R.id.field_calendar));
		assertEquals("Navigator accuracy : Low", text(settings, R.id.field_navigator));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, settings.getRequestedOrientation());
		assertEquals(R.drawable.no_back, resourceOf(settings.findViewById(R.id.root).getBackground()));

		// Clearing the static list first means the assert below can pass only if loadSettings
		// rebuilds it.
		PreferencesActivity.preferencesSet = null;
		// An activity that is built but never created is enough to hand to loadSettings.
		PreferencesActivity.loadSettings(Robolectric.buildActivity(SplashActivity.class).get());
		assertEquals(Arrays.asList(2, 0, 0, 0, 1), PreferencesActivity.preferencesSet);
	}

	@Test
	public void aDamagedSettingsFileLeavesTheDefaults() throws Exception {
		// Text that is not a saved list is written under the settings file name in private app
		// storage.
		FileOutputStream out = app.openFileOutput(PreferencesActivity.PREFS_NAME, Activity.MODE_PRIVATE);
		out.write("not a list".getBytes("UTF-8"));
		out.close();

		PreferencesActivity.loadSettings(Robolectric.buildActivity(SplashActivity.class).get());

		// The defaults are 1,1,1,2,0, and the first value, font size 1, is the Medium shown at the
		// start of the first test.
		assertEquals(Arrays.asList(1, 1, 1, 2, 0), PreferencesActivity.preferencesSet);
	}

	@Test
	public void fontSizeAndCalendarReachTheListRows() {
		// Calling set here throws if an earlier step left the shared list null.
		PreferencesActivity.preferencesSet.set(PreferencesActivity.PREF_FONT_SIZE_ID, 0);
		PreferencesActivity.preferencesSet.set(PreferencesActivity.PREF_CALENDAR_ID, 0);
		ListActivity list = start(ListActivity.class, new Intent().putExtra("type", Item.CATEGORY_BERRIES));
		ListView listView = (ListView) list.findViewById(R.id.listview);
		// The first row is built straight from the adapter, with no recycled view.
		View row = listView.getAdapter().getView(0, null, listView);

		float medium = list.getResources().getDimensionPixelSize(R.dimen.text_medium_size);
		// Small (0) gives 0.8 of the medium dimension, so a medium of 20 pixels gives 16.
		assertEquals(0.8f * medium, ((TextView) row.findViewById(R.id.title)).getTextSize(), 0.01f);
		// With the calendar off (0), the row's status view has no background.
		assertNull(row.findViewById(R.id.mstatus).getBackground());
	}

	@Test
	public void helpShowsItsTextsAndLegendsInTheChosenSize() {
		PreferencesActivity.preferencesSet.set(PreferencesActivity.PREF_FONT_SIZE_ID, 2);
		MainActivity main = start(MainActivity.class, new Intent());
		shadowOf(main).clickMenuItem(R.id.ic_menu_help);
		HelpActivity help = follow(main, HelpActivity.class);

		assertEquals("Edibility\nThe colour beside each species tells how safe it is:", text(help, R.id.help_body_part1));
		assertEquals("Deadly poisonous", text(help, R.id.help_body_edibility6));
		assertEquals("Mass harvest", text(help, R.id.help_body_mmass));
		float small = help.getResources().getDimensionPixelSize(R.dimen.text_small_size);
		// Large (2) scales the small dimension by 1.2, so 10 pixels become 12.
		assertEquals(1.2f * small, ((TextView) help.findViewById(R.id.help_body_part3)).getTextSize(), 0.01f);
	}
}
