/*
 * Displays one entry from a raw XML resource. The "type" extra picks the file, and the "id" extra
 * picks the first <item> element whose <id> matches. Up to five HTML text blocks and four images
 * are shown, and any part that is empty is hidden. If no element matches, the activity finishes. A
 * swipe GestureDetector gets both id and type so it can move between entries. apply() sets all
 * five text views to the scaled medium size.
 */
package com.ixsator.mushroomsberriesherbs;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixsator.mushroomsberriesherbs.app.Common;
import com.ixsator.mushroomsberriesherbs.app.Helper;
import com.ixsator.mushroomsberriesherbs.app.SwipeGestureListener;
import com.ixsator.mushroomsberriesherbs.app.XMLfunctions;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ItemXMLActivity extends AbstractActivity {
	
	/**
	 * The only type value mapped to a file, R.raw.memo.
	 */
	public static final int TYPE_MEMO = 4;
	
	private int id = 0;	
	/**
	 * Defaults to 0 when the intent carries no "type" extra.
	 */
	private int type = 0;
	
    private GestureDetector gestureDetector;
    View.OnTouchListener gestureListener;
    
    private TextView itemText1, itemText2, itemText3, itemText4, itemText5;     
    private ImageView itemImg1, itemImg2, itemImg3, itemImg4;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_xml);
		
		Helper.overridePendingTransition(this, R.anim.fadein, R.anim.fadeout);
		
		Intent intent = getIntent();
		id = intent.getIntExtra("id", 0);	
		type = intent.getIntExtra("type", 0);
		
		// The resource id stays 0 for any type other than TYPE_MEMO.
		int file = 0;
		
		switch (type) {
			case TYPE_MEMO:
				file = R.raw.memo;
				break;
		}
		
        String xml = Common.readRawTextFile(this, file);
        Document doc = XMLfunctions.XMLfromString(xml);
		
		// getElementsByTagName collects <item> elements at any depth, in document order.
		NodeList nodes = doc.getElementsByTagName("item");
		boolean found = false;

		// The views are kept in fields because apply() reads them, so they must be assigned before
		// apply() runs.
		itemText1 = (TextView)findViewById(R.id.text_1);
		itemText2 = (TextView)findViewById(R.id.text_2);
		itemText3 = (TextView)findViewById(R.id.text_3);
		itemText4 = (TextView)findViewById(R.id.text_4);
		itemText5 = (TextView)findViewById(R.id.text_5);
		
		itemImg1 = (ImageView)findViewById(R.id.img_1);
		itemImg2 = (ImageView)findViewById(R.id.img_2);
		itemImg3 = (ImageView)findViewById(R.id.img_3);
		itemImg4 = (ImageView)findViewById(R.id.img_4);
		
		PreferencesActivity.applySettings(this);
		
		for (int i = 0; i < nodes.getLength(); i++) {
			Element e = (Element) nodes.item(i);
			
			String itemIdString = XMLfunctions.getValue(e, "id");
			// The <id> value must be a decimal integer; otherwise parseInt throws and onCreate
			// ends here.
			int itemId = Integer.parseInt(itemIdString);
			if (itemId != id) continue;
						
			TextView tv = (TextView) findViewById(R.id.title);
			tv.setText(XMLfunctions.getValue(e, "title_advanced"));
			
			// PART_1
			String htmlText = XMLfunctions.getValue(e, "text_1");
			CharSequence styledHtmlText = Html.fromHtml(htmlText);
			// Emptiness is tested on the rendered text, not the raw markup. For example, "<br/>"
			// renders only a line break, trims to empty, and hides the view.
			if (styledHtmlText.toString().trim().length() == 0) {
				itemText1.setVisibility(View.GONE);
			} else {
				itemText1.setText(styledHtmlText);
			}
			
			// The element holds a bare drawable name. When the value is empty, the image view is
			// hidden rather than left with its layout image.
			if (XMLfunctions.getValue(e, "img_1").length() == 0) {
				itemImg1.setVisibility(View.GONE);
			} else {
				int imgId = getResources().getIdentifier("drawable/" + XMLfunctions.getValue(e, "img_1"), "drawable", getPackageName());
				itemImg1.setImageResource(imgId);
			}
		
			// PART_2
			htmlText = XMLfunctions.getValue(e, "text_2");
			styledHtmlText = Html.fromHtml(htmlText);
			if (styledHtmlText.toString().trim().length() == 0) {
				itemText2.setVisibility(View.GONE);
			} else {
				itemText2.setText(styledHtmlText);
			}

			if (XMLfunctions.getValue(e, "img_2").length() == 0) {
				itemImg2.setVisibility(View.GONE);
			} else {
				int imgId = getResources().getIdentifier("drawable/" + XMLfunctions.getValue(e, "img_2"), "drawable", getPackageName());
				itemImg2.setImageResource(imgId);
			}

			// PART_3
			htmlText = XMLfunctions.getValue(e, "text_3");
			styledHtmlText = Html.fromHtml(htmlText);
			if (styledHtmlText.toString().trim().length() == 0) {
				itemText3.setVisibility(View.GONE);
			} else {
				itemText3.setText(styledHtmlText);
			}
			
			if (XMLfunctions.getValue(e, "img_3").length() == 0) {
				itemImg3.setVisibility(View.GONE);
			} else {
				int imgId = getResources().getIdentifier("drawable/" + XMLfunctions.getValue(e, "img_3"), "drawable", getPackageName());
				itemImg3.setImageResource(imgId);
			}

			// PART_4
			htmlText = XMLfunctions.getValue(e, "text_4");
			styledHtmlText = Html.fromHtml(htmlText);
			if (styledHtmlText.toString().trim().length() == 0) {
				itemText4.setVisibility(View.GONE);
			} else {
				itemText4.setText(styledHtmlText);
			}

			if (XMLfunctions.getValue(e, "img_4").length() == 0) {
				itemImg4.setVisibility(View.GONE);
			} else {
				int imgId = getResources().getIdentifier("drawable/" + XMLfunctions.getValue(e, "img_4"), "drawable", getPackageName());
				itemImg4.setImageResource(imgId);
			}

			// PART_5
			htmlText = XMLfunctions.getValue(e, "text_5");
			// Part 5 is text only; there is no fifth image view.
			styledHtmlText = Html.fromHtml(htmlText);
			if (styledHtmlText.toString().trim().length() == 0) {
				itemText5.setVisibility(View.GONE);
			} else {
				itemText5.setText(styledHtmlText);
			}
			
			found = true;
			// The break makes the first matching element win; later duplicates with the same id
			// are ignored.
			break;
		}
		
		if (!found) {
			// As with any finish() call, onCreate continues, so the gesture setup below still
			// runs.
			finish();
		}
		
		// swipe function
		gestureDetector = new GestureDetector(
				new SwipeGestureListener(this, id, type));

		// attach gesture listener to scroller
		gestureListener = new View.OnTouchListener() {
			// Returning the detector's result keeps consumed swipe events from also scrolling the
			// view.
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		};
		
		ScrollView sv = (ScrollView) findViewById(R.id.scroll);			
		sv.setOnTouchListener(gestureListener);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		// Uses the options_inner menu; menu handling is inherited from AbstractActivity.
		inflater.inflate(R.menu.options_inner, menu);
		return true;
	}
	
	@Override
	public void apply() {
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
		
		// Hidden views are resized as well, so their size is already set if they are ever shown.
		itemText1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (mediumTextSize*textSizeRatio));
		itemText2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (mediumTextSize*textSizeRatio));
		itemText3.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (mediumTextSize*textSizeRatio));
		itemText4.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (mediumTextSize*textSizeRatio));
		itemText5.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (mediumTextSize*textSizeRatio));
	}
}
