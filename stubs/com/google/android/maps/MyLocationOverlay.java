/*
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps), which no registry serves.
 * It holds only what this project calls and draws no map tiles.
 */
package com.google.android.maps;

import android.content.Context;

/**
 * The layer of the device's own position; it only keeps whether it is on.
 */
public class MyLocationOverlay extends Overlay {
	private boolean enabled = false;

	public MyLocationOverlay(Context context, MapView mapView) {
	}

	/**
	 * Unlike the library, this always reports success and reads no location.
	 */
	public boolean enableMyLocation() {
		enabled = true;
		return true;
	}

	public void disableMyLocation() {
		enabled = false;
	}

	public boolean isMyLocationEnabled() {
		return enabled;
	}
}
