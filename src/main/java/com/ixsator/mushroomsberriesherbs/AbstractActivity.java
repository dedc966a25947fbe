package com.ixsator.mushroomsberriesherbs;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.ixsator.mushroomsberriesherbs.app.Common;
import com.ixsator.mushroomsberriesherbs.app.Helper;
import com.ixsator.mushroomsberriesherbs.database.EntityManagerActivity;

import java.util.Date;

/**
 * Base for the app's screens. Each instance counts itself in Common.OPEN_ACTIVITIES_COUNT and
 * finishes itself when the ACTION_CLOSE_ALL broadcast arrives.
 */
public abstract class AbstractActivity extends EntityManagerActivity {
	protected BroadcastReceiver currentFinisher;
	protected long activityTimestamp;
	/**
	 * Static, so one sort direction is shared by every screen rather than kept per instance.
	 */
	protected static boolean asortAsc = true;

	private CharSequence[] asortOptions;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// count open activities
		Common.OPEN_ACTIVITIES_COUNT++;
		// set a timestamp for current activity
		activityTimestamp = (new Date()).getTime();
		// register close_all receiver
		final Activity activity = this;
		// Finishes this activity on the package-prefixed ACTION_CLOSE_ALL broadcast; it must be
		// unregistered in onDestroy.
		currentFinisher = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				activity.finish();
			}
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(getPackageName() + ".ACTION_CLOSE_ALL");
		registerReceiver(currentFinisher, intentFilter);

		// init selector dialog options
		asortOptions = new CharSequence[] {
				getString(R.string.selector_asort_option1),
				getString(R.string.selector_asort_option2) };

		// Orientation is applied here and again in onResume, so a changed preference takes effect
		// on return to the screen.
		fixOrientation();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			// Back on the last open screen shows the exit dialog instead of closing. This relies
			// on every onCreate increment being matched by the onDestroy decrement.
			if (Common.OPEN_ACTIVITIES_COUNT <= 1) {
				Common.openExitDialog(this);
			} else {
				handled = super.onKeyDown(keyCode, event);
			}
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return (handled);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.ic_menu_home:
			// Closes every open screen of the app through the broadcast, then starts MainActivity.
			Intent intent = new Intent();
			intent.setAction(getPackageName() + ".ACTION_CLOSE_ALL");
			sendBroadcast(intent);

			intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			return true;
		case R.id.ic_menu_search:
			intent = new Intent(this, SearchActivity.class);
			startActivity(intent);
			return true;
		case R.id.ic_menu_about:
			Common.openInfoDialog(this, R.string.about_title, R.string.about_text);
			return true;
		case R.id.ic_menu_help:
			intent = new Intent(this, HelpActivity.class);
			startActivity(intent);
			return true;
		case R.id.ic_menu_settings:
			intent = new Intent(this, PreferencesActivity.class);
			startActivity(intent);
			return true;
		case R.id.ic_menu_www:
			intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(getString(R.string.link_borovik_by)));
			startActivity(intent);
			return true;
		case R.id.ic_menu_asort:
			Common.openSelectorDialog(this, null, asortOptions,
					R.string.selector_asort, R.drawable.ic_menu_asort);
			return true;
		}

		return false;
	}

	private void fixOrientation() {
		// Zero or negative means the system decides the orientation.
		if (PreferencesActivity.preferencesSet.get(PreferencesActivity.PREF_ORIENTATION_ID) > 0) {
			// 1 is portrait, any other positive value is landscape
			setRequestedOrientation(PreferencesActivity.preferencesSet.get(PreferencesActivity.PREF_ORIENTATION_ID) == 1
					? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
					: ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			// Auto Orientation
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		Helper.overridePendingTransition(this, R.anim.fadein, R.anim.fadeout);

		fixOrientation();

		PreferencesActivity.applySettings(this);
	}

	@Override
	protected void onDestroy() {
		Common.OPEN_ACTIVITIES_COUNT--;
		unregisterReceiver(currentFinisher);
		// Every subclass layout needs a view with id root, since unbindDrawables dereferences it.
		unbindDrawables(findViewById(R.id.root));
		super.onDestroy();
	}

	/**
	 * Unbind drawables from memory.
	 * 
	 * @param view
	 *            the view to unbind.
	 */
	protected void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			// Clears the callback so the drawable no longer references the view.
			view.getBackground().setCallback(null);
		}
		// AdapterView is skipped because its removeAllViews throws UnsupportedOperationException.
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}

	/**
	 * Applies preference-dependent settings to the views.
	 */
	public void apply() {
		// override with actual code
	}

	/**
	 * Called when an item of a selector dialog is chosen.
	 * 
	 * @param titleR
	 *            title resource of the dialog.
	 * @param selectedItem
	 *            index of the selected item.
	 */
	public void onSelectorDialogClicked(int titleR, int selectedItem) {
		// override with actual code
	}

	/**
	 * Called when the text of a text dialog has been changed.
	 * 
	 * @param text
	 *            the entered text.
	 */
	public void onTextDialogChanged(String text) {
		// override with actual code
	}

}
