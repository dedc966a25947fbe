/*
 * Shows one database item selected by the "id" intent extra. The item is loaded through the
 * inherited entity manager, and its texts, category image, edibility icon and notes are put into
 * the layout. The notes menu entry opens a text dialog. Its result comes back through
 * onTextDialogChanged, which trims the text, saves it with em.update and redraws the notes.
 * Touches on the scroll view go to a GestureDetector built around SwipeGestureListener, which
 * receives this item's id and a type of 0. apply() sizes the title and prologue at the medium size
 * and the other texts at the small size.
 */
package com.ixsator.mushroomsberriesherbs;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixsator.mushroomsberriesherbs.app.Common;
import com.ixsator.mushroomsberriesherbs.app.Helper;
import com.ixsator.mushroomsberriesherbs.app.SwipeGestureListener;
import com.ixsator.mushroomsberriesherbs.database.Item;
import com.ixsator.mushroomsberriesherbs.database.ItemRepository;

public class ItemActivity extends AbstractActivity {
	
	/**
	 * Stays 0 when the intent carries no "id" extra.
	 */
	private int id = 0;	
    /**
     * Null when the lookup finds nothing; every later use of it assumes a loaded item.
     */
    Item item;
    
    private GestureDetector gestureDetector;
    View.OnTouchListener gestureListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item);
		
		Helper.overridePendingTransition(this, R.anim.fadein, R.anim.fadeout);
		
		PreferencesActivity.applySettings(this);

		Intent intent = getIntent();
		id = intent.getIntExtra("id", 0);

		// The entity manager returns a generic entity, which is cast to Item.
		item = (Item) em.find(ItemRepository.getInstance(), id);
		if (item != null) {
			TextView textView = (TextView) findViewById(R.id.item_name);
			textView.setText(item.getTitle());

			textView = (TextView) findViewById(R.id.item_title_advanced);
			textView.setText(item.getTitleAdvanced());
			
			textView = (TextView) findViewById(R.id.item_additional);
			textView.setText(item.getAdditional());

			try {
				ImageView imageView = (ImageView) findViewById(R.id.item_img);
				// The image name is built from category and item ids. For example, category 2 and
				// item 15 give "drawable/item_2_15". Any exception here is caught and ignored, so
				// the view keeps its layout image.
				int imageId = getResources().getIdentifier(
						"drawable/item_" + item.getCategoryId() + "_"
								+ item.getItemId(), "drawable",
						getPackageName());
				imageView.setImageResource(imageId);
			} catch (Exception e) {

			}

			ImageView imageViewEdibility = (ImageView) findViewById(R.id.edibility_icon);
			// This lookup sits outside a try block. For example, edibility id 3 resolves
			// "drawable/edibility3".
			int imageEdibilityId = getResources().getIdentifier(
					"drawable/edibility" + item.getEdibilityId(), "drawable",
					getPackageName());
			imageViewEdibility.setImageResource(imageEdibilityId);

			textView = (TextView) findViewById(R.id.item_prologue);
			textView.setText(item.getPrologue());

			textView = (TextView) findViewById(R.id.item_text);
			try {
				// If the HTML cannot be styled, the raw text is shown.
				CharSequence styledHtmlText = Html.fromHtml(item.getText());
				textView.setText(styledHtmlText);
			} catch (Exception e) {
				textView.setText(item.getText());
			}

			showNotes();
		} else {
			// finish() does not return from onCreate, so the swipe setup below still runs for a
			// missing item.
			finish();
		}
		
		// swipe function
		gestureDetector = new GestureDetector(
				new SwipeGestureListener(this, this.id, 0));

		// attach gesture listener to scroller
		gestureListener = new View.OnTouchListener() {
			// The result of the gesture detector is returned, so touches it consumes are not
			// passed on to the scroll view's own handling.
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		};
		
		ScrollView sv = (ScrollView) findViewById(R.id.scroll);			
		sv.setOnTouchListener(gestureListener);
	}

	/**
	 * Shows the item notes; the notes view is hidden when they are empty.
	 */
	private void showNotes() {
		TextView textView = (TextView) findViewById(R.id.item_notes);
		// getNotes() must not return null. With null, the text would read "null" and the length
		// check below would throw.
		String fullText = getString(R.string.notes_prefix) + " "
				+ item.getNotes();
		try {
			CharSequence styledHtmlText = Html.fromHtml(fullText);
			textView.setText(styledHtmlText);
		} catch (Exception e) {
			textView.setText(fullText);
		}
		// Visibility depends only on the notes, not on the prefix, so empty notes hide the whole
		// line.
		if (item.getNotes().length() > 0) {
			textView.setVisibility(View.VISIBLE);
		} else {
			textView.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.options_item, menu);
		return true;
	}

	@Override
	public void apply() {
		// The font-size preference uses the same ratios as the help screen. For example, a 20 px
		// medium size becomes 24 px when the preference is 2.
		double smallTextSize = getResources().getDimensionPixelSize(R.dimen.text_small_size);
		double mediumTextSize = getResources().getDimensionPixelSize(R.dimen.text_medium_size);
		double textSizeRatio =  1;
		switch (PreferencesActivity.preferencesSet.get(PreferencesActivity.PREF_FONT_SIZE_ID)) {
		case 0:
			textSizeRatio = 0.8;
			break;
		case 2:
			textSizeRatio = 1.2;
			break;
		}
		
		TextView textView = (TextView) findViewById(R.id.item_title_advanced);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (mediumTextSize*textSizeRatio));

		textView = (TextView) findViewById(R.id.item_additional);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (smallTextSize*textSizeRatio));

		textView = (TextView) findViewById(R.id.item_prologue);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (mediumTextSize*textSizeRatio));

		textView = (TextView) findViewById(R.id.item_text);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (smallTextSize*textSizeRatio));

		textView = (TextView) findViewById(R.id.item_notes);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (smallTextSize*textSizeRatio));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// After opening the dialog, control falls through to the superclass. Its switch has no
		// notes case, so the method returns false for this entry.
		case R.id.ic_menu_notes:
			Common.openTextDialog(this, this.item.getNotes(),
					R.string.notes_title);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onTextDialogChanged(String text) {
		// Trimming turns whitespace-only input into empty notes, so showNotes then hides the view.
		// The update writes the changed notes through the entity manager before the view is
		// redrawn.
		this.item.setNotes(text.trim());
		em.update(this.item);
		showNotes();
	}
}
