/*
 * Builds the start screen. It sets the layout, applies the fade animation and applies the stored
 * settings. It then binds each of six buttons to an intent built in advance, which opens one of
 * three category lists, the memo, the navigator or the links. The options menu is inflated from
 * options_main.
 */
package com.ixsator.mushroomsberriesherbs;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import com.ixsator.mushroomsberriesherbs.app.Helper;
import com.ixsator.mushroomsberriesherbs.database.Item;

/**
 * Main menu: the three catalogue categories, the memo, the navigator and the links.
 */
public class MainActivity extends AbstractActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// Called right after the layout is set, so the fade applies to the change that brought
		// this screen up.
		Helper.overridePendingTransition(this, R.anim.fadein, R.anim.fadeout);

		PreferencesActivity.applySettings(this);

		// Category lists take the category id as their type
		openOnClick(R.id.Button1, new Intent(this, ListActivity.class).putExtra("type", Item.CATEGORY_MUSHROOMS));
		openOnClick(R.id.Button2, new Intent(this, ListActivity.class).putExtra("type", Item.CATEGORY_BERRIES));
		openOnClick(R.id.Button3, new Intent(this, ListActivity.class).putExtra("type", Item.CATEGORY_HERBS));
		openOnClick(R.id.Button4, new Intent(this, ListXMLActivity.class).putExtra("type", ListXMLActivity.TYPE_MEMO));
		openOnClick(R.id.Button5, new Intent(this, LocationActivity.class));
		openOnClick(R.id.Button6, new Intent(this, ListXMLActivity.class).putExtra("type", ListXMLActivity.TYPE_LINKS));
	}

	/**
	 * Each intent is built once in onCreate and reused on every click, so repeated taps start the
	 * same screen with the same extras.
	 */
	private void openOnClick(int buttonR, final Intent intent) {
		findViewById(buttonR).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				startActivity(intent);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.options_main, menu);
		return true;
	}
}
