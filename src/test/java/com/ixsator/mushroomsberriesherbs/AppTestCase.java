/*
 * Base of the Robolectric tests. Before each test it sets every static the app keeps back to its
 * start value and reloads the settings, so no test sees another's state. Its helpers start screens
 * directly or by following the intent another screen fired, read views and list rows, send touch
 * gestures and wait on background work. launch runs the app from its launcher entry.
 */
package com.ixsator.mushroomsberriesherbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsator.mushroomsberriesherbs.app.Common;
import com.ixsator.mushroomsberriesherbs.database.Databases;
import com.ixsator.mushroomsberriesherbs.database.EntityManager;
import com.ixsator.mushroomsberriesherbs.database.EntityManagerActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Resets the app's static state, which Robolectric keeps between tests, and starts screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected Application app;

	@Before
	public void resetApp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The database is reset first, so the first em() call in a test imports afresh and rows
		// written by an earlier test are gone.
		Databases.reset();
		Common.OPEN_ACTIVITIES_COUNT = 0;
		SplashActivity.loader = null;
		SearchActivity.mSearchThread = null;
		AbstractActivity.asortAsc = true;
		LocationActivity.LOCATION_NOTIFICATION = true;
		setStatic(LocationActivity.class, "latitude", 0d);
		setStatic(LocationActivity.class, "longitude", 0d);
		setStatic(LocationActivity.class, "isLocationEnabled", true);
		setStatic(LocationActivity.class, "mapWasUpdated", false);
		setStatic(LocationActivity.class, "isFirstRun", true);
		// buildActivity without setup gives a bare Activity that has had no lifecycle calls, a
		// context for loadSettings that starts no app screen.
		PreferencesActivity.loadSettings(Robolectric.buildActivity(Activity.class).get());
	}

	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		// Reflection reaches the field whatever its access; set(null, value) works only on a
		// static field, and a boxed value such as 0d is unboxed into a primitive field.
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/**
	 * The database as the app opens it, imported on first use.
	 */
	protected EntityManager em() {
		return EntityManagerActivity.getEntityManagerStatic(app);
	}

	protected static void idle() {
		// Runs every task queued on the paused main looper, such as posted work and delivered
		// broadcasts, before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup runs create, start and resume and makes the screen visible, so views are laid out
		// and the options menu exists.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Starts the screen that from has just started, after checking its class.
	 */
	protected static <T extends Activity> T follow(Activity from, Class<T> type) {
		// getNextStartedActivity removes the intent it returns, so each started screen can be
		// followed only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return start(type, intent);
	}

	/**
	 * The drawable resource a drawable was made from.
	 */
	protected static int resourceOf(Drawable drawable) {
		return shadowOf(drawable).getCreatedFromResId();
	}

	protected static String text(Activity activity, int viewR) {
		return ((TextView) activity.findViewById(viewR)).getText().toString();
	}

	/**
	 * The titles of a list's rows, as its adapter gives them.
	 */
	@SuppressWarnings("unchecked")
	protected static List<String> titles(ListView listView) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < listView.getAdapter().getCount(); i++) {
			// Each row must be a map holding its title under the key title; any other row type
			// fails the cast.
			titles.add(((Map<String, String>) listView.getItemAtPosition(i)).get("title"));
		}
		return titles;
	}

	/**
	 * A quick horizontal swipe over view from fromX to toX.
	 */
	protected static void fling(View view, float fromX, float toX) {
		long time = SystemClock.uptimeMillis();
		// All three events share the y of 100 and are 10 ms apart, so a swipe from 300 to 20
		// covers 280 pixels in 20 ms, about 14,000 pixels a second.
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, toX, 100, 0));
	}

	/**
	 * Lets background threads and the main looper run until condition holds.
	 */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// 600 rounds with a 50 ms sleep give up after about 30 seconds plus looper time; the
		// condition is checked right after each idle.
		for (int i = 0; i < 600; i++) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	/**
	 * Runs the launcher's intent and waits until the splash screen, done importing, starts the
	 * next screen; returns that screen's intent.
	 */
	protected Intent launch() throws InterruptedException {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		final Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
		// peek leaves the intent queued, so the get below still returns it.
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		return shadowOf(splash).getNextStartedActivity();
	}
}
