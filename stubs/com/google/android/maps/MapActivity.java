/*
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps), which no registry serves.
 * It holds only what this project calls and draws no map tiles.
 */
package com.google.android.maps;

import android.app.Activity;

/**
 * A screen that shows a MapView.
 */
public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}
