/*
 * Shows a list of database items, either one category (type above 0) or a set of search-result ids
 * (type 0). Each row has a thumbnail, two titles and an edibility image, plus a harvest-status
 * image when the calendar preference is on. Data goes from prepareItems (query into items) to
 * addElements (each Item into a string map in listItem) to createList (adapter and click listener
 * on listView). The bag menu action and the sort selector change the query state and then rerun
 * those three steps in that order. onResume rebuilds only the adapter, and only when preferences
 * were saved after this screen's timestamp.
 */
package com.ixsator.mushroomsberriesherbs;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsator.mushroomsberriesherbs.app.Helper;
import com.ixsator.mushroomsberriesherbs.database.Entity;
import com.ixsator.mushroomsberriesherbs.database.Harvest;
import com.ixsator.mushroomsberriesherbs.database.Item;
import com.ixsator.mushroomsberriesherbs.database.ItemRepository;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ListActivity extends AbstractActivity {
	
	// Data
	private int 					type = 0;
	private List<Entity>			items;
	/**
	 * Passed to the repository query and flipped by the bag menu action.
	 */
	private boolean					isStrict = false;
	/**
	 * Starts as an empty list so that prepareItems can call isEmpty in category mode. In search
	 * mode onCreate replaces it with the list from the intent.
	 */
	private ArrayList<Integer>		searchResults = new ArrayList<Integer>();
	
	// UI
	private ListView 				listView;
	/**
	 * One map per row, with keys id, edibility, title, title_advanced, harvest_type and img.
	 * addElements only appends, so callers replace this list before each refill.
	 */
	private ArrayList<HashMap<String, String>> listItem;
	
	@Override
	public void onCreate(Bundle savedInstanceState) { 
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.list);
	    
	    Helper.overridePendingTransition(this, R.anim.fadein, R.anim.fadeout);
	    
	    PreferencesActivity.applySettings(this);
	    
	    Intent intent = getIntent();
	    // With no extra, the default 0 selects search-result mode.
	    this.type = intent.getIntExtra("type", 0);
	    if (this.type == 0) {
	    	this.searchResults = intent.getIntegerArrayListExtra("search_results");
	    }
	    
	    // Title
	    TextView title = (TextView) findViewById(R.id.list_name);
	    if (this.type > 0) { //category
	    	// The string name is built from the type, so type 3 looks up the string named menu_3.
	    	title.setText(getResources().getString(getResources().getIdentifier("string/menu_"+this.type, "string", getPackageName())));
	    } else { //search result
	    	title.setText(getResources().getString(getResources().getIdentifier("string/name_searchresults", "string", getPackageName())));
	    }
	    
	    listView = (ListView) findViewById(R.id.listview);
	    
	    // The order matters because each step reads what the previous one filled.
	    this.prepareItems();
		listItem = new ArrayList<HashMap<String, String>>();
		this.addElements();
		this.createList();
	}
	
	/**
	 * Callback, when activity restoring
	 */
	@Override
	public void onResume() {
		super.onResume();
		// activityTimestamp is compared with the stamp PreferencesActivity sets on each save. Only
		// the adapter is rebuilt, because the settings change how getView draws rows, not which
		// rows exist.
		if (activityTimestamp < PreferencesActivity.currentTimestamp) {
			createList();
			activityTimestamp = new Date().getTime();
		}
	}
	
	/**
	 * Options creation
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.options_list, menu);
	    return true;
	}
	
	/**
	 * Options selection
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
		    case R.id.ic_menu_bag:
                // The flag is flipped before querying. If the flipped query finds nothing, a toast
                // is shown, the flag is reset to false and the items are requeried. listItem is
                // not rebuilt in that case, so the visible rows stay as they were.
                this.isStrict = !this.isStrict;
				prepareItems();
				if (items.isEmpty()) {
					Toast.makeText(this, R.string.toast_notfound, Toast.LENGTH_SHORT).show();
	                this.isStrict = false;
					prepareItems();
					return false;
	            } else {
					listItem = new ArrayList<HashMap<String, String>>();
					addElements();
					createList();
				}
	            return super.onOptionsItemSelected(item);
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	
	/**
	 * Generate small image/title list
	 */
	protected void createList() {
	    // Keys map to view ids in the same order, so harvest_type lands in R.id.mtype. The img
	    // value is a drawable id held as text. The edibility and mtype text views receive values
	    // that getView reads back.
	    SimpleAdapter adapter = new SimpleAdapter(this.getBaseContext(), listItem, R.layout.list_item, new String[] {"img", "title", "title_advanced", "edibility", "harvest_type"}, new int[] {R.id.img, R.id.title, R.id.title_advanced, R.id.edibility, R.id.mtype})
	    {
	    	@Override
	    	public View getView(int position, View convertView, ViewGroup parent) {
	    		View view = super.getView(position, convertView, parent);
	    		// Any font preference other than 0 or 2 keeps 1. For example, preference 2 with a
	    		// 20px medium dimension gives a 24px title.
	    		double ratio = 1; //medium
	    		double smallTextSize = ListActivity.this.getResources().getDimensionPixelSize(R.dimen.text_small_size);
	    		double mediumTextSize = ListActivity.this.getResources().getDimensionPixelSize(R.dimen.text_medium_size);
	    		switch(PreferencesActivity.preferencesSet.get(PreferencesActivity.PREF_FONT_SIZE_ID)) {
		    		case 0: //small
		    			ratio = 0.8;
		    			break;
		    		case 1: //medium
		    			break;
		    		case 2: //large
		    			ratio = 1.2;
		    			break;
	    		}
	    		
	            // Info img
                ImageView img = (ImageView) view.findViewById(R.id.img);
                TextView edibility = (TextView) view.findViewById(R.id.edibility);
			    // This reads the text that super.getView has just bound. For example, edibility 2
			    // selects the drawable named edibility_img_2.
			    img.setBackgroundResource(getResources().getIdentifier("drawable/edibility_img_"+edibility.getText(), "drawable", getPackageName()));
                
                // M-status img
                if (PreferencesActivity.preferencesSet.get(PreferencesActivity.PREF_CALENDAR_ID) == 1) { //ON
                    // Harvest types were stored with String.valueOf, so they are compared as
                    // strings against the Harvest constants. Any unmatched value shows the mno
                    // image.
                    TextView mType = (TextView) view.findViewById(R.id.mtype);
                    ImageView mImg = (ImageView) view.findViewById(R.id.mstatus);
                    String mTypeText = mType.getText().toString();
	                if (mTypeText.equals(String.valueOf(Harvest.TYPE_START))) { //Start
	                	mImg.setBackgroundResource(R.drawable.mstart);
	                } else if (mTypeText.equals(String.valueOf(Harvest.TYPE_POOR))) {
	                	mImg.setBackgroundResource(R.drawable.mpoor);
	                } else if (mTypeText.equals(String.valueOf(Harvest.TYPE_MASS))) { //Mass
	                	mImg.setBackgroundResource(R.drawable.mmass);
	                } else if (mTypeText.equals(String.valueOf(Harvest.TYPE_END))) { //End
	                	mImg.setBackgroundResource(R.drawable.mend);
	                } else { //no
	                	mImg.setBackgroundResource(R.drawable.mno); 
	                }
                }

                // Font size
                TextView title = (TextView) view.findViewById(R.id.title);
		        // The sizes came from getDimensionPixelSize, so they are already pixels and are
		        // set with COMPLEX_UNIT_PX.
		        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (ratio*mediumTextSize));
		        TextView title_advanced = (TextView) view.findViewById(R.id.title_advanced);
		        title_advanced.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (ratio*smallTextSize));
		        
			    return view;
	    	}
	    }; 
	    // Each call builds a new adapter and resets the click listener.
	    listView.setAdapter(adapter);
		
		// Selection
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {
				@SuppressWarnings("unchecked")
				HashMap<String, String> map = (HashMap<String, String>) listView.getItemAtPosition(position);
				Intent itemIntent = new Intent(ListActivity.this, ItemActivity.class);
				// The map holds the id as text; it is parsed back to an int for ItemActivity.
				itemIntent.putExtra("id", Integer.parseInt(map.get("id")));
				startActivity(itemIntent);
			}
		});
	}
    
	/**
	 * Prepare items
	 */
	protected void prepareItems()
	{
		// The three queries differ only in the category and the id list. The order clause is
		// i.title ASC or DESC, taken from asortAsc. Search mode with an empty id list passes null
		// ids.
		if (this.type > 0) {
			items = ItemRepository.getInstance().findWithHarvestType(em, this.type, null, this.isStrict, "i.title" + (this.asortAsc == true ? " ASC" : " DESC"));
		} else if (!this.searchResults.isEmpty()) {
			items = ItemRepository.getInstance().findWithHarvestType(em, 0, this.searchResults, this.isStrict, "i.title" + (this.asortAsc == true ? " ASC" : " DESC"));
		} else {
			items = ItemRepository.getInstance().findWithHarvestType(em, 0, null, this.isStrict, "i.title" + (this.asortAsc == true ? " ASC" : " DESC"));
		}
	}
	
	/**
	 * Fill items to list
	 */
	protected void addElements() {
    	Iterator<Entity> it = items.iterator();
    	while (it.hasNext()) {
    		// The cast requires the repository to return Item entities.
    		Item item = (Item) it.next();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("id", String.valueOf(item.getId()));
			map.put("edibility", String.valueOf(item.getEdibilityId()));
			map.put("title", item.getTitle());
			map.put("title_advanced", item.getTitleAdvanced());
			map.put("harvest_type", String.valueOf(item.getHarvestType()));
			try {
				// Category 2, item 15 gives the name item_2_15_thumb. When the lookup throws, the
				// img key is simply left out of the map.
				map.put("img", String.valueOf(getResources().getIdentifier("drawable/item_"+item.getCategoryId()+"_"+item.getItemId()+"_thumb", "drawable", getPackageName())));
			} catch(Exception e) { }
			
			listItem.add(map);
		}
	}
	
	@Override
	public void onSelectorDialogClicked(int titleR, int selectedItem) {
		// Only the sort selector changes state, but any selector result still reloads the list.
		if (titleR == R.string.selector_asort) {
			this.asortAsc = (selectedItem == 0) ? true : false;
		}
		
		this.prepareItems();
		listItem = new ArrayList<HashMap<String, String>>();
		this.addElements();
		this.createList();
	}
}
