/*
 * Shows the help screen. On creation it renders three HTML string resources into their text views,
 * and its apply() override sets every help text view to the same scaled small font size. Closing
 * on the shared close-all broadcast, orientation handling and menu actions come from
 * AbstractActivity.
 */
package com.ixsator.mushroomsberriesherbs;

import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.widget.TextView;

import com.ixsator.mushroomsberriesherbs.app.Helper;

public class HelpActivity extends AbstractActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);

		Helper.overridePendingTransition(this, R.anim.fadein, R.anim.fadeout);

		PreferencesActivity.applySettings(this);

		String htmlExp;
		CharSequence styledHtmlExp;

		// String.format runs even without arguments, so any percent sign in the resource text is
		// read as a format specifier and must be written as %% to appear literally.
		htmlExp = String.format(getString(R.string.help_body_part1));
		// Html.fromHtml turns the markup into styled spans, so tags in the resource show as
		// formatting rather than as text.
		styledHtmlExp = Html.fromHtml(htmlExp);
		TextView textview = (TextView) findViewById(R.id.help_body_part1);
		textview.setText(styledHtmlExp);

		htmlExp = String.format(getString(R.string.help_body_part2));
		styledHtmlExp = Html.fromHtml(htmlExp);
		textview = (TextView) findViewById(R.id.help_body_part2);
		textview.setText(styledHtmlExp);

		htmlExp = String.format(getString(R.string.help_body_part3));
		styledHtmlExp = Html.fromHtml(htmlExp);
		textview = (TextView) findViewById(R.id.help_body_part3);
		textview.setText(styledHtmlExp);

	}

	/**
	 * The options menu uses options_simple. No onOptionsItemSelected override exists here, so
	 * AbstractActivity handles the menu selections.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.options_simple, menu);
		return true;
	}

	@Override
	public void apply() {
		// getDimensionPixelSize gives whole pixels. The scaled product is cast to float and passed
		// with COMPLEX_UNIT_PX, so no further density scaling applies.
		double smallTextSize = getResources().getDimensionPixelSize(R.dimen.text_small_size);
		double textSizeRatio =  1;
		// The font size selects the ratio: 0 gives 0.8, 2 gives 1.2, and any other value keeps 1.
		// For example, a 15 px small size becomes 12 px at 0.8.
		switch (PreferencesActivity.preferencesSet.get(PreferencesActivity.PREF_FONT_SIZE_ID)) {
		case 0:
			textSizeRatio = 0.8;
			break;
		case 2:
			textSizeRatio = 1.2;
			break;
		}
		
		// Every help text view gets the scaled small size.
		TextView textView = (TextView) findViewById(R.id.help_body_part1);
		// The edibility, mstart, mpoor, mmass and mend views are not filled in onCreate, so they
		// keep their layout text and only get resized here.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (smallTextSize*textSizeRatio));
		
		textView = (TextView) findViewById(R.id.help_body_edibility6);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (smallTextSize*textSizeRatio));
		
		textView = (TextView) findViewById(R.id.help_body_edibility5);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (smallTextSize*textSizeRatio));
		
		textView = (TextView) findViewById(R.id.help_body_edibility4);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (smallTextSize*textSizeRatio));
		
		textView = (TextView) findViewById(R.id.help_body_edibility3);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (smallTextSize*textSizeRatio));
		
		textView = (TextView) findViewById(R.id.help_body_edibility2);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (smallTextSize*textSizeRatio));
		
		textView = (TextView) findViewById(R.id.help_body_edibility1);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (smallTextSize*textSizeRatio));
		
		textView = (TextView) findViewById(R.id.help_body_part2);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (smallTextSize*textSizeRatio));
		
		textView = (TextView) findViewById(R.id.help_body_mstart);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (smallTextSize*textSizeRatio));
		
		textView = (TextView) findViewById(R.id.help_body_mpoor);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (smallTextSize*textSizeRatio));
		
		textView = (TextView) findViewById(R.id.help_body_mmass);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (smallTextSize*textSizeRatio));
		
		textView = (TextView) findViewById(R.id.help_body_mend);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (smallTextSize*textSizeRatio));
		
		textView = (TextView) findViewById(R.id.help_body_part3);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (smallTextSize*textSizeRatio));
	}

}
