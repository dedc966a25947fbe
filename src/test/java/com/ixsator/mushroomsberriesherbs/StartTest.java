package com.ixsator.mushroomsberriesherbs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ixsator.mushroomsberriesherbs.database.HarvestRepository;
import com.ixsator.mushroomsberriesherbs.database.ItemRepository;

import org.junit.Test;

public class StartTest extends AppTestCase {

	@Test
	public void splashImportsTheCatalogueAndOpensTheMainMenu() throws Exception {
		Intent next = launch();

		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(13, em().count(ItemRepository.getInstance()));
		// one row for each month-decade listed in raw/type_1 to type_3
		assertEquals(186, em().count(HarvestRepository.getInstance()));
	}

	@Test
	public void mainMenuButtonsOpenTheirScreens() {
		MainActivity main = start(MainActivity.class, new Intent());
		int[] buttons = { R.id.Button1, R.id.Button2, R.id.Button3, R.id.Button4, R.id.Button5, R.id.Button6 };
		Class<?>[] screens = { ListActivity.class, ListActivity.class, ListActivity.class,
				ListXMLActivity.class, LocationActivity.class, ListXMLActivity.class };
		int[] types = { 1, 2, 3, ListXMLActivity.TYPE_MEMO, 0, ListXMLActivity.TYPE_LINKS };

		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			Intent intent = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			assertEquals(types[i], intent.getIntExtra("type", 0));
		}
	}
}
