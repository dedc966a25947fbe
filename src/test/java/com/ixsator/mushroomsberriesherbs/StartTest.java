/*
 * Robolectric tests of start-up. launch runs the splash screen until it starts the main menu, and
 * by then the catalogue and its harvest rows are in the database. Another test checks that a
 * splash recreated mid-load keeps the same static loader and still hands over. The remaining tests
 * cover the sort order of findAll, an upgrade by one version, and the type extra each main menu
 * button sends.
 */
package com.ixsator.mushroomsberriesherbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ixsator.mushroomsberriesherbs.database.EntityManager;
import com.ixsator.mushroomsberriesherbs.database.HarvestRepository;
import com.ixsator.mushroomsberriesherbs.database.Item;
import com.ixsator.mushroomsberriesherbs.database.ItemRepository;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class StartTest extends AppTestCase {

	@Test
	public void splashImportsTheCatalogueAndOpensTheMainMenu() throws Exception {
		Intent next = launch();

		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// 13 is the item count of the imported catalogue, and the upgrade test below expects the
		// same number.
		assertEquals(13, em().count(ItemRepository.getInstance()));
		// one row for each month-decade listed in raw/type_1 to type_3
		assertEquals(186, em().count(HarvestRepository.getInstance()));
	}

	@Test
	public void aSplashRecreatedWhileLoadingKeepsTheLoadAndOpensTheMainMenu() throws Exception {
		final ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		// The running load lives in the static field SplashActivity.loader, so it outlasts any one
		// activity instance.
		SplashActivity.LoaderAsyncTask load = SplashActivity.loader;
		// Recreating the activity destroys and rebuilds it, and the same loader object must
		// survive this.
		splash.recreate();

		assertSame(load, SplashActivity.loader);
		// The load finishes in the background, so the test waits until the new instance has
		// started an activity.
		waitFor(() -> shadowOf(splash.get()).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.get().isFinishing());
	}

	@Test
	public void findAllSortsInTheGivenOrder() {
		// Descending order by title must put Stinging nettle first among the imported items.
		assertEquals("Stinging nettle", ((Item) em().findAll(ItemRepository.getInstance(), "title DESC").get(0)).getTitle());
	}

	@Test
	public void anUpgradeRunsOnlyTheMigrationsAfterTheInstalledVersion() {
		EntityManager em = em();
		// Upgrading from the installed version to the one above must leave all 13 items in place.
		em.onUpgrade(em.getWritableDatabase(), EntityManager.DATABASE_VERSION, EntityManager.DATABASE_VERSION + 1);

		assertEquals(13, em.count(ItemRepository.getInstance()));
	}

	@Test
	public void mainMenuButtonsOpenTheirScreens() {
		MainActivity main = start(MainActivity.class, new Intent());
		int[] buttons = { R.id.Button1, R.id.Button2, R.id.Button3, R.id.Button4, R.id.Button5, R.id.Button6 };
		Class<?>[] screens = { ListActivity.class, ListActivity.class, ListActivity.class,
				ListXMLActivity.class, LocationActivity.class, ListXMLActivity.class };
		int[] types = { Item.CATEGORY_MUSHROOMS, Item.CATEGORY_BERRIES, Item.CATEGORY_HERBS,
				ListXMLActivity.TYPE_MEMO, 0, ListXMLActivity.TYPE_LINKS };

		// The three arrays run in parallel, so index i gives a button, its expected screen and its
		// expected type extra. LocationActivity gets 0, which matches the getIntExtra default when
		// no type is sent.
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			// getNextStartedActivity removes the intent it returns, so each pass reads only the
			// start made by its own button.
			Intent intent = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			assertEquals(types[i], intent.getIntExtra("type", 0));
		}
	}
}
