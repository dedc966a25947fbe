/*
 * Checks the two XML-backed lists opened from the main menu. In the memo, a row opens an article;
 * in the links, a row opens a web address. Each list is reached by clicking its main menu button
 * and following the screen that button starts.
 */
package com.ixsator.mushroomsberriesherbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;

public class MemoAndLinksTest extends AppTestCase {

	@Test
	public void memoListsArticlesAndAnArticleShowsItsPartsAndSwipes() {
		MainActivity main = start(MainActivity.class, new Intent());
		main.findViewById(R.id.Button4).performClick();
		ListXMLActivity memo = follow(main, ListXMLActivity.class);

		assertEquals("Memo", text(memo, R.id.list_name));
		ListView listView = (ListView) memo.findViewById(R.id.listview);
		// The titles must come in exactly this order.
		assertEquals(Arrays.asList("What to take", "In the forest", "Look-alikes", "First aid"), titles(listView));
		View row = listView.getAdapter().getView(2, null, listView);
		// The row's icon is identified by the drawable resource it was made from.
		assertEquals(R.drawable.info_icon_similar_mushrooms, resourceOf(((ImageView) row.findViewById(R.id.img)).getDrawable()));

		listView.performItemClick(row, 2, 2);
		ItemXMLActivity article = follow(memo, ItemXMLActivity.class);
		// The article opened is the third row's; its title, its first two text parts and two of
		// its images are checked.
		assertEquals("Good species and their dangerous doubles", text(article, R.id.title));
		assertTrue(text(article, R.id.text_1).startsWith("Learn each species by all its marks"));
		assertTrue(text(article, R.id.text_2).contains("about 90% of deaths"));
		assertEquals(R.drawable.item_1_1, resourceOf(((ImageView) article.findViewById(R.id.img_1)).getDrawable()));
		assertEquals(R.drawable.item_2_4, resourceOf(((ImageView) article.findViewById(R.id.img_3)).getDrawable()));
		// the article has four parts and three images: the rest is hidden
		assertEquals(View.VISIBLE, article.findViewById(R.id.text_4).getVisibility());
		assertEquals(View.GONE, article.findViewById(R.id.img_4).getVisibility());
		assertEquals(View.GONE, article.findViewById(R.id.text_5).getVisibility());

		// A leftward swipe opens id 4 and keeps the memo type, so the next article comes from the
		// same list.
		fling(article.findViewById(R.id.scroll), 300, 20);
		Intent next = shadowOf(article).getNextStartedActivity();
		assertEquals(4, next.getIntExtra("id", 0));
		assertEquals(ListXMLActivity.TYPE_MEMO, next.getIntExtra("type", 0));
	}

	@Test
	public void articleOfAnUnknownIdCloses() {
		Intent intent = new Intent().putExtra("id", 99).putExtra("type", ListXMLActivity.TYPE_MEMO);
		// An id the memo does not contain makes the article screen finish at once.
		assertTrue(start(ItemXMLActivity.class, intent).isFinishing());
	}

	@Test
	public void linksListEntriesAndATapOpensTheAddress() {
		MainActivity main = start(MainActivity.class, new Intent());
		main.findViewById(R.id.Button6).performClick();
		ListXMLActivity links = follow(main, ListXMLActivity.class);

		assertEquals("Links", text(links, R.id.list_name));
		ListView listView = (ListView) links.findViewById(R.id.listview);
		assertEquals(Arrays.asList("Mushroom hunting", "Mushroom poisoning", "Foraging"), titles(listView));
		View row = listView.getAdapter().getView(1, null, listView);
		assertEquals(R.drawable.mushroom_block, resourceOf(((ImageView) row.findViewById(R.id.img)).getDrawable()));

		// A tap hands the row's address to a view intent instead of opening a screen of the app.
		listView.performItemClick(row, 1, 1);
		Intent browser = shadowOf(links).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Uri.parse("https://en.wikipedia.org/wiki/Mushroom_poisoning"), browser.getData());
	}
}
