/*
 * Offers a single call, reset, which sets the static field EntityManagerActivity.em to null.
 */
package com.ixsator.mushroomsberriesherbs.database;

/**
 * Lets tests drop the process-wide EntityManager, which Robolectric keeps between tests.
 */
public class Databases {

	public static void reset() {
		EntityManagerActivity.em = null;
	}
}
