package com.ixsator.mushroomsberriesherbs;

import static org.junit.Assert.assertEquals;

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
}
