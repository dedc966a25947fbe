/*
 * Wraps Activity.overridePendingTransition so screens set their enter and exit animations through
 * one static call.
 */
package com.ixsator.mushroomsberriesherbs.app;

import android.app.Activity;

public class Helper {

	/**
	 * Sets the animations of the screen change that has just been started or finished.
	 */
	public static void overridePendingTransition(Activity activity, int enterAnim, int exitAnim) {
		activity.overridePendingTransition(enterAnim, exitAnim);
	}
}
