/*
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps), which no registry serves.
 * It holds only what this project calls and draws no map tiles.
 */
package com.google.android.maps;

import android.graphics.Canvas;

/**
 * A layer of a MapView.
 */
public abstract class Overlay {

	/**
	 * The library's draw also takes a shadow flag.
	 */
	public void draw(Canvas canvas, MapView mapView) {
	}

	/**
	 * A tap at view position x, y; true when this layer took it.
	 */
	public boolean onTap(float x, float y, MapView mapView) {
		return false;
	}
}
