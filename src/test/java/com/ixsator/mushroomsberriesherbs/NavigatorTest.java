/*
 * Tests the map navigator. It covers following a simulated GPS fix, saving a spot with a pin and
 * an item, tapping a pin to see its distance and delete it, and refusing a spot before any fix. It
 * also covers the alert shown while GPS is off and the my-location overlay across pause, resume,
 * recreation and the compass entry. Fixes go through Robolectric's shadow LocationManager, and
 * taps are aimed at map pixels computed from coordinates.
 */
package com.ixsator.mushroomsberriesherbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.ixsator.mushroomsberriesherbs.database.MapPoint;
import com.ixsator.mushroomsberriesherbs.database.MapPointRepository;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class NavigatorTest extends AppTestCase {

	private LocationActivity open() {
		// The navigator is reached from Button5 of the main menu, as a user would reach it.
		MainActivity main = start(MainActivity.class, new Intent());
		main.findViewById(R.id.Button5).performClick();
		return follow(main, LocationActivity.class);
	}

	private LocationManager locationManager() {
		return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
	}

	private void fix(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		// The fix is stamped with the current time, and idle lets it reach the screen before the
		// test checks anything.
		location.setTime(System.currentTimeMillis());
		shadowOf(locationManager()).simulateLocation(location);
		idle();
	}

	/**
	 * Taps just above the point, where a pin standing on it is drawn; returns the dialog it opens.
	 */
	private static AlertDialog tap(MapView map, double latitude, double longitude) {
		// GeoPoint takes whole microdegrees, so each coordinate is multiplied by 1E6 and cut to an
		// int before toPixels maps it at the current zoom and centre.
		Point pixel = map.toPixels(new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6)));
		long time = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, pixel.x, pixel.y - 4, 0));
		// Down and up 50 ms apart at the same spot make a tap, not a drag.
		map.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, pixel.x, pixel.y - 4, 0));
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String text(AlertDialog dialog, int viewR) {
		return ((TextView) dialog.findViewById(viewR)).getText().toString();
	}

	@Test
	public void aSpotIsSavedWithAnItemThenTappedForItsDistanceAndDeleted() {
		LocationActivity navigator = open();
		// The map opens at zoom 12 and, after the fix, is centred on it: 53.9 degrees is 53900000
		// microdegrees.
		assertEquals(12, navigator.mapView.getZoomLevel());
		fix(53.9, 27.56);
		assertEquals(53900000, navigator.mapView.getMapCenter().getLatitudeE6());

		shadowOf(navigator).clickMenuItem(R.id.ic_menu_location);
		AlertDialog spot = ShadowAlertDialog.getLatestAlertDialog();
		spot.findViewById(R.id.pin).performClick();
		// Item 4 of the pin chooser is the fifth pin, ICON_PIN5.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
		spot.findViewById(R.id.item).performClick();
		ListView items = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listview);
		// The item row is found by its title, so the test does not depend on the order of the item
		// list.
		int chanterelle = titles(items).indexOf("Chanterelle");
		items.performItemClick(items.getAdapter().getView(chanterelle, null, items), chanterelle, chanterelle);
		assertEquals("Chanterelle", text(spot, R.id.item));
		((EditText) spot.findViewById(R.id.name)).setText("Birch grove");
		((EditText) spot.findViewById(R.id.description)).setText("Behind the old mill");
		spot.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();

		MapPoint saved = (MapPoint) em().findAll(MapPointRepository.getInstance()).get(0);
		assertEquals(2, saved.getItemId());
		assertEquals(MapPoint.ICON_PIN5, saved.getIcon());
		assertEquals("Birch grove", saved.getName());
		// Latitude is compared within 1E-9 because it is stored as a double.
		assertEquals(53.9, saved.getLatitude(), 1E-9);

		// Moving the fix 0.01 degrees north puts it about 1.11 km from the spot, one degree of
		// latitude being about 111 km, which the dialog rounds to 1.1 km.
		fix(53.91, 27.56);
		AlertDialog info = tap(navigator.mapView, 53.9, 27.56);
		assertEquals("Birch grove", shadowOf(info).getTitle());
		assertEquals("Chanterelle", text(info, R.id.title));
		assertEquals("Behind the old mill\n\nDistance: 1.1 km", text(info, R.id.text));

		// The negative button deletes the spot: its row and its pin overlay go, leaving one
		// overlay on the map.
		info.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(0, em().count(MapPointRepository.getInstance()));
		assertEquals(1, navigator.mapView.getOverlays().size());
	}

	@Test
	public void aSpotIsRefusedBeforeTheFirstFix() {
		LocationActivity navigator = open();

		shadowOf(navigator).clickMenuItem(R.id.ic_menu_location);
		// With no fix yet, OK is refused with an error dialog and nothing is stored.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();

		assertEquals("Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals(0, em().count(MapPointRepository.getInstance()));
	}

	@Test
	public void savedSpotsComeBackAsPinsWithTheirDistanceInMetres() {
		// The spot is written to the database before the screen opens, so its pin must be drawn
		// from stored rows.
		MapPoint point = new MapPoint().setIcon(MapPoint.ICON_PIN3).setName("").setDescription("")
				.setLatitude(53.9).setLongitude(27.56);
		em().persist(point);
		LocationActivity navigator = open();
		// 0.005 degrees north is about 556 m, under one kilometre, so the distance is shown in
		// metres with one decimal, which the pattern accepts from 500 to 599.9.
		fix(53.905, 27.56);

		AlertDialog info = tap(navigator.mapView, 53.9, 27.56);
		// An empty name gets a default title, and with no item the item row is hidden.
		assertEquals("Unnamed spot", shadowOf(info).getTitle());
		assertEquals(View.GONE, info.findViewById(R.id.container_list_item).getVisibility());
		assertTrue(text(info, R.id.text).matches("Distance: 5\\d\\d\\.\\d m"));
	}

	@Test
	public void whileGpsIsOffTheAlertOffersTheLocationSettings() {
		// The GPS provider is off before the screen opens, so the alert appears at start.
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		LocationActivity navigator = open();

		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(View.VISIBLE, alert.findViewById(R.id.gps).getVisibility());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();

		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(navigator).getNextStartedActivity().getAction());
		// The flag is static, and resetApp sets it back to true before each test.
		assertFalse(LocationActivity.LOCATION_NOTIFICATION);
	}

	@Test
	public void pausingDropsMyLocationAndResumingBringsItBackUnlessTurnedOff() {
		ActivityController<LocationActivity> controller = Robolectric.buildActivity(LocationActivity.class).setup();
		LocationActivity navigator = controller.get();
		controller.pause();
		assertFalse(navigator.myLocation.isMyLocationEnabled());
		controller.resume();
		assertTrue(navigator.myLocation.isMyLocationEnabled());

		fix(53.9, 27.56);
		shadowOf(navigator).clickMenuItem(R.id.ic_menu_compass);
		// Once the compass has turned my location off, a recreated screen keeps it off and
		// registers no location listener.
		controller.recreate();
		assertTrue(shadowOf(locationManager()).getLocationUpdateListeners().isEmpty());
		assertFalse(controller.get().myLocation.isMyLocationEnabled());
	}

	@Test
	public void compassTogglesMyLocationAndShareLinksThePosition() {
		LocationActivity navigator = open();
		fix(53.9, 27.56);

		// Each compass tap flips my location, off and then on again.
		shadowOf(navigator).clickMenuItem(R.id.ic_menu_compass);
		assertFalse(navigator.myLocation.isMyLocationEnabled());
		shadowOf(navigator).clickMenuItem(R.id.ic_menu_compass);
		assertTrue(navigator.myLocation.isMyLocationEnabled());

		shadowOf(navigator).clickMenuItem(R.id.ic_menu_twitter);
		Intent share = shadowOf(navigator).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, share.getAction());
		// The shared address holds the fix's coordinates as given, 53.9 and 27.56.
		assertEquals("https://twitter.com/intent/tweet?text=My spot:+https://maps.google.com/maps?q=53.9,27.56+(Mushrooms, Berries, Herbs)",
				share.getDataString());
	}
}
