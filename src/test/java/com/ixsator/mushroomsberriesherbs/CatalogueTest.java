/*
 * Drives the catalogue screens against the bundled database. It covers the category list with its
 * icons and season marks, the in-season filter, the sort dialog, and the item page with its notes
 * and swipes. It also covers the keyword search, which runs on a background thread. Screens are
 * started with their intent extras or followed from the screen that opened them. Values that
 * change with the date or the data are worked out from the calendar or the database rather than
 * written in.
 */
package com.ixsator.mushroomsberriesherbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.ixsator.mushroomsberriesherbs.database.Entity;
import com.ixsator.mushroomsberriesherbs.database.Harvest;
import com.ixsator.mushroomsberriesherbs.database.HarvestRepository;
import com.ixsator.mushroomsberriesherbs.database.Item;
import com.ixsator.mushroomsberriesherbs.database.ItemRepository;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class CatalogueTest extends AppTestCase {

	@Test
	public void categoryListShowsItemsByTitleWithIconsAndOpensOne() {
		MainActivity main = start(MainActivity.class, new Intent());
		// Button1 carries the mushroom category, so the followed ListActivity must show the
		// mushroom list.
		main.findViewById(R.id.Button1).performClick();
		ListActivity list = follow(main, ListActivity.class);

		assertEquals("Mushrooms", text(list, R.id.list_name));
		ListView listView = (ListView) list.findViewById(R.id.listview);
		assertEquals(Arrays.asList("Chaga", "Chanterelle", "Death cap", "Fly agaric", "Penny bun"), titles(listView));
		// Chaga is gathered all year: mass from October to March, poor in the other months
		int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
		View chaga = listView.getAdapter().getView(0, null, listView);
		// Calendar.MONTH counts from 0, so one is added above: in July MONTH is 6, month is 7, and
		// Chaga must show the poor mark.
		assertEquals(month >= 4 && month <= 9 ? R.drawable.mpoor : R.drawable.mmass,
				resourceOf(((ImageView) chaga.findViewById(R.id.mstatus)).getBackground()));
		View deathCap = listView.getAdapter().getView(2, null, listView);
		ImageView thumb = (ImageView) deathCap.findViewById(R.id.img);
		assertEquals(R.drawable.item_1_5_thumb, resourceOf(thumb.getDrawable()));
		// The thumbnail is the ImageView's drawable and the edibility mark its background, so both
		// are read from the same view.
		assertEquals(R.drawable.edibility_img_6, resourceOf(thumb.getBackground()));

		// Position 2 is Death cap, and the page it opens must get that item's id, 5, as its id
		// extra.
		listView.performItemClick(deathCap, 2, 2);
		Intent page = shadowOf(list).getNextStartedActivity();
		assertEquals(ItemActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(5, page.getIntExtra("id", 0));
	}

	@Test
	public void inSeasonKeepsTheItemsHarvestedInTheCurrentTenDays() {
		Calendar now = Calendar.getInstance();
		int day = now.get(Calendar.DAY_OF_MONTH);
		Map<String, String> today = new HashMap<String, String>();
		// Unlike the season check above, the month goes in unchanged, so harvest rows are looked
		// up by the zero-based Calendar month.
		today.put(Harvest.FIELD_MONTH, String.valueOf(now.get(Calendar.MONTH)));
		// The month is split into thirds by day: days 1 to 10 give 1, 11 to 20 give 2 and the rest
		// 3, so the 15th gives 2 and the 31st gives 3.
		today.put(Harvest.FIELD_DECADE, day <= 10 ? "1" : day <= 20 ? "2" : "3");
		// A TreeSet drops duplicates, so an item with several harvest rows this period is expected
		// once, and it compares without regard to row order.
		TreeSet<String> expected = new TreeSet<String>();
		for (Entity harvest : em().findBy(HarvestRepository.getInstance(), today)) {
			Item item = (Item) em().find(ItemRepository.getInstance(), ((Harvest) harvest).getItemId());
			if (item.getCategoryId() == Item.CATEGORY_BERRIES) {
				expected.add(item.getTitle());
			}
		}

		ListActivity list = start(ListActivity.class, new Intent().putExtra("type", Item.CATEGORY_BERRIES));
		ListView listView = (ListView) list.findViewById(R.id.listview);
		assertEquals(4, listView.getAdapter().getCount());
		shadowOf(list).clickMenuItem(R.id.ic_menu_bag);

		// Stops a pass where both sides are empty; for the test to pass on any date, the data
		// needs a berry in season in every third of every month.
		assertFalse(expected.isEmpty());
		assertEquals(expected, new TreeSet<String>(titles(listView)));
		// a second tap shows every item again
		shadowOf(list).clickMenuItem(R.id.ic_menu_bag);
		assertEquals(4, listView.getAdapter().getCount());
	}

	@Test
	public void inSeasonWithNothingInSeasonToastsAndKeepsTheList() {
		// With every harvest row gone, nothing is in season whatever the date.
		em().write("DELETE FROM " + Harvest.TABLE_NAME);
		ListActivity list = start(ListActivity.class, new Intent().putExtra("type", Item.CATEGORY_HERBS));

		shadowOf(list).clickMenuItem(R.id.ic_menu_bag);

		assertEquals("Nothing found", ShadowToast.getTextOfLatestToast());
		assertEquals(4, ((ListView) list.findViewById(R.id.listview)).getAdapter().getCount());
	}

	@Test
	public void sortDialogOrdersTitlesDescendingAndBack() {
		ListActivity list = start(ListActivity.class, new Intent().putExtra("type", Item.CATEGORY_HERBS));
		ListView listView = (ListView) list.findViewById(R.id.listview);

		shadowOf(list).clickMenuItem(R.id.ic_menu_asort);
		// Item 1 of the sort dialog sorts descending and item 0 ascending.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(Arrays.asList("Stinging nettle", "St John's wort", "Lily of the valley", "Iceland moss"), titles(listView));

		shadowOf(list).clickMenuItem(R.id.ic_menu_asort);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(Arrays.asList("Iceland moss", "Lily of the valley", "St John's wort", "Stinging nettle"), titles(listView));
	}

	@Test
	public void itemPageShowsTheItemAndKeepsNotes() {
		ItemActivity page = start(ItemActivity.class, new Intent().putExtra("id", 2));

		assertEquals("Chanterelle", text(page, R.id.item_name));
		assertEquals("Cantharellus cibarius", text(page, R.id.item_title_advanced));
		assertTrue(text(page, R.id.item_text).contains("Smells of apricots."));
		assertEquals(R.drawable.item_1_2, resourceOf(((ImageView) page.findViewById(R.id.item_img)).getDrawable()));
		assertEquals(R.drawable.edibility2, resourceOf(((ImageView) page.findViewById(R.id.edibility_icon)).getDrawable()));
		assertEquals(View.GONE, page.findViewById(R.id.item_notes).getVisibility());
		// a percent sign keeps the HTML styled
		assertTrue(text(start(ItemActivity.class, new Intent().putExtra("id", 5)), R.id.item_text).startsWith("Cap olive-green"));

		shadowOf(page).clickMenuItem(R.id.ic_menu_notes);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.text)).setText("  Under the old pines ");
		// The notes are stored trimmed and shown after a prefix; idle runs what the OK click
		// posted before the view is checked.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(View.VISIBLE, page.findViewById(R.id.item_notes).getVisibility());
		assertEquals("My notes: Under the old pines", text(page, R.id.item_notes));

		// read back from the database
		ItemActivity again = start(ItemActivity.class, new Intent().putExtra("id", 2));
		assertEquals("My notes: Under the old pines", text(again, R.id.item_notes));
	}

	@Test
	public void flingOpensTheNextItemOrThePreviousOne() {
		ItemActivity page = start(ItemActivity.class, new Intent().putExtra("id", 3));
		// A leftward swipe finishes the page and opens the next id, a rightward one the previous
		// id: from 3 these are 4 and 2.
		fling(page.findViewById(R.id.scroll), 300, 20);
		assertTrue(page.isFinishing());
		assertEquals(4, shadowOf(page).getNextStartedActivity().getIntExtra("id", 0));

		page = start(ItemActivity.class, new Intent().putExtra("id", 3));
		fling(page.findViewById(R.id.scroll), 20, 300);
		assertEquals(2, shadowOf(page).getNextStartedActivity().getIntExtra("id", 0));
	}

	@Test
	public void itemPageOfAnUnknownIdCloses() {
		// An id with no row makes the page finish at once rather than show empty fields.
		assertTrue(start(ItemActivity.class, new Intent().putExtra("id", 99)).isFinishing());
	}

	@Test
	public void searchListsItemsMatchingAnyKeywordInAnyField() throws Exception {
		final SearchActivity search = start(SearchActivity.class, new Intent());
		((EditText) search.findViewById(R.id.keywords)).setText(" amanita  apricots");
		// Extra spaces around and between words are ignored, and each word matches on its own, so
		// the results are the union of both words' matches.
		search.findViewById(R.id.search).performClick();
		// The search runs off the main thread, so the test polls until the results screen has been
		// started.
		waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);

		ListActivity results = follow(search, ListActivity.class);
		assertEquals("Search results", text(results, R.id.list_name));
		assertEquals(Arrays.asList("Chanterelle", "Death cap", "Fly agaric"),
				titles((ListView) results.findViewById(R.id.listview)));
	}

	@Test
	public void aSearchScreenRecreatedWhileSearchingOpensTheResultsOnce() throws Exception {
		ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup();
		((EditText) controller.get().findViewById(R.id.keywords)).setText("apricots");
		Thread search;
		// the search waits for the database until the screen has been recreated
		synchronized (em()) {
			controller.get().findViewById(R.id.search).performClick();
			// The thread is read from the static field while the lock is still holding it back,
			// before the recreation can touch it.
			search = SearchActivity.mSearchThread;
			controller.recreate();
			// the framework shows the saved progress dialog again; Robolectric does not save it
			controller.get().showDialog(SearchActivity.PROGRESS_TYPE_SEARCH);
		}
		// The recreated screen must reuse the running thread rather than start a second search.
		assertSame(search, SearchActivity.mSearchThread);
		search.join();
		idle();

		assertEquals(ListActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
		// A second started screen would mean the old and the new screen both opened the results.
		assertNull(shadowOf(controller.get()).getNextStartedActivity());
	}

	@Test
	public void searchWithEmptyOrUnmatchedKeywordsToasts() throws Exception {
		SearchActivity search = start(SearchActivity.class, new Intent());
		EditText keywords = (EditText) search.findViewById(R.id.keywords);

		// Whitespace alone counts as empty: the toast comes at once and no search starts.
		keywords.setText("   ");
		search.findViewById(R.id.search).performClick();
		assertEquals("Enter the words to search for", ShadowToast.getTextOfLatestToast());

		keywords.setText("truffle");
		search.findViewById(R.id.search).performClick();
		// A word that matches nothing is still searched in the background, so the toast is waited
		// for, and no screen may start.
		waitFor(() -> "Nothing found".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, shadowOf(search).getNextStartedActivity());
	}
}
