/*
 * Holds the app-wide display preferences in a static list indexed by the PREF_*_ID constants,
 * shows them as five clickable fields, and stores them in a private file with Java serialization.
 * loadSettings must run before any screen reads preferencesSet. It starts from the defaults and
 * overwrites them from the file. A field click opens a selector dialog, and the choice comes back
 * through onSelectorDialogClicked, which updates the list, refreshes the labels and saves. A
 * successful save applies orientation and background to this screen and stamps currentTimestamp,
 * which list screens compare in onResume.
 */
package com.ixsator.mushroomsberriesherbs;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Html;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsator.mushroomsberriesherbs.app.Common;
import com.ixsator.mushroomsberriesherbs.app.Helper;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;

public class PreferencesActivity extends AbstractActivity {

	// Const
	public final static String PREFS_NAME = "preferences.conf";
	
	/**
	 * Each ID is a position in preferencesSet and in the serialized list.
	 */
	public final static int PREF_FONT_SIZE_ID = 0;
	public final static int PREF_BACKGROUND_ID = 1;
	public final static int PREF_CALENDAR_ID = 2;
	public final static int PREF_NAVIGATOR_ID = 3;
	public final static int PREF_ORIENTATION_ID = 4;
	
	/**
	 * Each default is an index into its options array, so font default 1 shows the medium label.
	 */
	public final static int PREF_FONT_SIZE_DEFAULT = 1; //Medium
	public final static int PREF_BACKGROUND_DEFAULT = 1; //On
	public final static int PREF_CALENDAR_DEFAULT = 1; //On
	public final static int PREF_NAVIGATOR_DEFAULT = 2; //High
	public final static int PREF_ORIENTATION_DEFAULT = 0; //Auto
	
	/**
	 * These arrays are filled only in onCreate. updateViews indexes them with stored values, so
	 * those values must stay below the array lengths of 3, 2, 2, 3 and 3.
	 */
	public static String[] PREF_FONT_SIZE_OPTIONS;
	public static String[] PREF_BACKGROUND_OPTIONS;
	public static String[] PREF_CALENDAR_OPTIONS;
	public static String[] PREF_NAVIGATOR_OPTIONS;
	public static String[] PREF_ORIENTATION_OPTIONS;
	
	// Data
	public static ArrayList<Integer> preferencesSet;
	/**
	 * This holds milliseconds and is set on load and on each successful save.
	 */
	public static long currentTimestamp;
	
	// UI
	private TextView fieldFontSize;
	private TextView fieldBackground;
	private TextView fieldOrientation;
	private TextView fieldCalendar;
	private TextView fieldNavigator;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preferences);
        
        Helper.overridePendingTransition(this, R.anim.fadein, R.anim.fadeout);
	
        fieldFontSize = (TextView) findViewById(R.id.field_font_size);
        fieldBackground = (TextView) findViewById(R.id.field_background);
        fieldOrientation = (TextView) findViewById(R.id.field_orientation);
        fieldCalendar = (TextView) findViewById(R.id.field_calendar);
        fieldNavigator = (TextView) findViewById(R.id.field_navigator);
        
        // Set options lists
        PreferencesActivity.PREF_FONT_SIZE_OPTIONS = new String[] {getString(R.string.pref_font_size_small), getString(R.string.pref_font_size_medium), getString(R.string.pref_font_size_large)};
        PreferencesActivity.PREF_BACKGROUND_OPTIONS = new String[] {getString(R.string.pref_background_off), getString(R.string.pref_background_on)};
        PreferencesActivity.PREF_CALENDAR_OPTIONS = new String[] {getString(R.string.pref_calendar_off), getString(R.string.pref_calendar_on)};
        PreferencesActivity.PREF_NAVIGATOR_OPTIONS = new String[] {getString(R.string.pref_navigator_low), getString(R.string.pref_navigator_medium), getString(R.string.pref_navigator_high)};
        PreferencesActivity.PREF_ORIENTATION_OPTIONS = new String[] {getString(R.string.pref_orientation_auto), getString(R.string.pref_orientation_portrait), getString(R.string.pref_orientation_landscape)};
        
        updateViews();
        applySettings(this);
        
        // Listeners
        fieldFontSize.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view) {
				// The dialog's answer arrives through onSelectorDialogClicked, matched by the
				// title resource passed here.
				Common.openSelectorDialog(PreferencesActivity.this, fieldFontSize, PreferencesActivity.PREF_FONT_SIZE_OPTIONS, R.string.pref_font_size, 0);
	        	saveSettings();
			}
		});
        fieldBackground.setOnClickListener(new View.OnClickListener()
        {
        	public void onClick(View view) {
        		Common.openSelectorDialog(PreferencesActivity.this, fieldBackground, PreferencesActivity.PREF_BACKGROUND_OPTIONS, R.string.pref_background, 0);
	        	saveSettings();
        	}
        });
        fieldOrientation.setOnClickListener(new View.OnClickListener()
        {
        	public void onClick(View view) {
        		Common.openSelectorDialog(PreferencesActivity.this, fieldOrientation, PreferencesActivity.PREF_ORIENTATION_OPTIONS, R.string.pref_orientation, 0);
	        	saveSettings();
        	}
        });
        fieldCalendar.setOnClickListener(new View.OnClickListener()
        {
        	public void onClick(View view) {
        		Common.openSelectorDialog(PreferencesActivity.this, fieldCalendar, PreferencesActivity.PREF_CALENDAR_OPTIONS, R.string.pref_calendar, 0);
	        	saveSettings();
        	}
        });
        fieldNavigator.setOnClickListener(new View.OnClickListener()
        {
        	public void onClick(View view) {
        		Common.openSelectorDialog(PreferencesActivity.this, fieldNavigator, PreferencesActivity.PREF_NAVIGATOR_OPTIONS, R.string.pref_navigator, 0);
        		saveSettings();
        	}
        });
    }
    
    /**
	 * Options creation
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.options_simple, menu);
	    return true;
	}
    
    @Override
    public void onSelectorDialogClicked(int titleR, int selectedItem) {
    	// The title resource identifies which field's dialog answered. An unknown title changes
    	// nothing, but the labels are still refreshed and the settings saved.
    	switch (titleR) {
    		case R.string.pref_font_size:
    			preferencesSet.set(PreferencesActivity.PREF_FONT_SIZE_ID, selectedItem);
    			break;
    		case R.string.pref_background:
    			preferencesSet.set(PreferencesActivity.PREF_BACKGROUND_ID, selectedItem);
    			break;
    		case R.string.pref_calendar:
    			preferencesSet.set(PreferencesActivity.PREF_CALENDAR_ID, selectedItem);
    			break;
    		case R.string.pref_navigator:
    			preferencesSet.set(PreferencesActivity.PREF_NAVIGATOR_ID, selectedItem);
    			break;
    		case R.string.pref_orientation:
    			preferencesSet.set(PreferencesActivity.PREF_ORIENTATION_ID, selectedItem);
    			break;
		}
		updateViews();
		saveSettings();
    }
    
    /**
     * Show current preferences
     */
    private void updateViews() {
    	// Each label is the field name plus the chosen option in bold. For example, font value 2
    	// shows the third font option.
    	this.fieldFontSize.setText(Html.fromHtml(String.format(getString(R.string.pref_font_size) + " : <b>"+PREF_FONT_SIZE_OPTIONS[preferencesSet.get(PREF_FONT_SIZE_ID)]+"</b>")));
    	this.fieldBackground.setText(Html.fromHtml(String.format(getString(R.string.pref_background) + " : <b>"+PREF_BACKGROUND_OPTIONS[preferencesSet.get(PREF_BACKGROUND_ID)]+"</b>")));
    	this.fieldOrientation.setText(Html.fromHtml(String.format(getString(R.string.pref_orientation) + " : <b>"+PREF_ORIENTATION_OPTIONS[preferencesSet.get(PREF_ORIENTATION_ID)]+"</b>")));
    	this.fieldCalendar.setText(Html.fromHtml(String.format(getString(R.string.pref_calendar) + " : <b>"+PREF_CALENDAR_OPTIONS[preferencesSet.get(PREF_CALENDAR_ID)]+"</b>")));
    	this.fieldNavigator.setText(Html.fromHtml(String.format(getString(R.string.pref_navigator) + " : <b>"+PREF_NAVIGATOR_OPTIONS[preferencesSet.get(PREF_NAVIGATOR_ID)]+"</b>")));
    }
    
    /**
     * Saving preferences
     */
    private boolean saveSettings() {
    	// Rewrites the whole private file on each save; the file is closed even when writing fails.
    	try (FileOutputStream fOut = openFileOutput(PreferencesActivity.PREFS_NAME, MODE_PRIVATE)) {
	        // The whole list is serialized, and loadSettings reads it back as an ArrayList of
	        // Integer.
	        ObjectOutputStream oos = new ObjectOutputStream(fOut);
	        
	        oos.writeObject(preferencesSet);
	
	        oos.flush();
	        oos.close();
	        
	        // Applying here makes orientation and background change on this screen at once.
	        applySettings(this);
	        // The stamp is set only after a successful write. List screens with an older
	        // activityTimestamp rebuild their rows on resume. If an IOException occurs, the method
	        // returns false and leaves the stamp unchanged.
	        currentTimestamp = new Date().getTime();
	        
	        return true;
    	} catch (IOException ioe) {
    		return false;
    	}
    }
    
    /**
     * Loading preferences
     */
    public static void loadSettings(Activity activity) {
    	// Loading also stamps the time, so screens created afterwards start up to date.
    	currentTimestamp = new Date().getTime();
		
    	// Defaults are added in ID order 0 to 4, so each add at an index acts as an append.
    	preferencesSet = new ArrayList<Integer>();
    	preferencesSet.add(PREF_FONT_SIZE_ID, PREF_FONT_SIZE_DEFAULT);
    	preferencesSet.add(PREF_BACKGROUND_ID, PREF_BACKGROUND_DEFAULT);
    	preferencesSet.add(PREF_CALENDAR_ID, PREF_CALENDAR_DEFAULT);
    	preferencesSet.add(PREF_NAVIGATOR_ID, PREF_NAVIGATOR_DEFAULT);
    	preferencesSet.add(PREF_ORIENTATION_ID, PREF_ORIENTATION_DEFAULT);
	    try (FileInputStream fIn = activity.openFileInput(PreferencesActivity.PREFS_NAME)) {
	        ObjectInputStream ois = new ObjectInputStream(fIn);
	 	    ArrayList<Integer> res = (ArrayList<Integer>) ois.readObject();
	        ois.close();
	        
	        // An empty saved list keeps the defaults. Any failure, such as a missing file on first
	        // run, a wrong stored type or a list shorter than five, is swallowed. In that case the
	        // defaults, or the values already copied before the failure, remain.
	        if (!res.isEmpty()) {
	    	    preferencesSet.set(PREF_FONT_SIZE_ID, res.get(PREF_FONT_SIZE_ID));
	    	    preferencesSet.set(PREF_BACKGROUND_ID, res.get(PREF_BACKGROUND_ID));
	    	    preferencesSet.set(PREF_CALENDAR_ID, res.get(PREF_CALENDAR_ID));
	    	    preferencesSet.set(PREF_NAVIGATOR_ID, res.get(PREF_NAVIGATOR_ID));
	    	    preferencesSet.set(PREF_ORIENTATION_ID, res.get(PREF_ORIENTATION_ID));
	        }
	    } catch (Exception e) {
			
	    }
    }
    
    /**
     * Apply settings that needs refresh
     */
    public static void applySettings(AbstractActivity activity) {
    	// Value 1 requests portrait, any other positive value requests landscape, and 0 leaves the
    	// choice to the system.
    	if (preferencesSet.get(PREF_ORIENTATION_ID) > 0) {
    		activity.setRequestedOrientation((preferencesSet.get(PREF_ORIENTATION_ID) == 1) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    	} else {
    		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    	}
    	activity.apply();

		// Background
    	RelativeLayout container = (RelativeLayout) activity.findViewById(R.id.root);
    	if (preferencesSet.get(PREF_BACKGROUND_ID) == 0) {
    		container.setBackgroundResource(R.drawable.no_back);
	    } else {
	    	// Resolution
	    	Display mDisplay = activity.getWindowManager().getDefaultDisplay(); 
	    	int width = mDisplay.getWidth();
	    	int height =  mDisplay.getHeight();
	    	// The display size is read at call time, and a square display gets the portrait
	    	// background.
	    	if (width > height) {
	    		container.setBackgroundResource(R.drawable.back_landscape);
	    	} else {
	    		container.setBackgroundResource(R.drawable.back_portrait);
	    	}
	    }
    }
}
