/*
 * Shows a map of the user's position and of saved map points, and lets the user add, share and
 * delete points. onCreate registers a close-all receiver and builds the map. It then calls
 * updateLocation to pick a provider and request updates. Finally it loads every stored MapPoint
 * into one of six pin overlays chosen by its icon. Each fix goes through onLocationChanged into
 * the static latitude and longitude, which the save dialog and the share item read. resetOverlays
 * keeps only non-empty pin overlays attached to the map, and deletePin removes a point from the
 * database, the overlays and the mapPoints cache.
 */
package com.ixsator.mushroomsberriesherbs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ixsator.mushroomsberriesherbs.app.Common;
import com.ixsator.mushroomsberriesherbs.app.Helper;
import com.ixsator.mushroomsberriesherbs.app.MapLocationItemizedOverlay;
import com.ixsator.mushroomsberriesherbs.app.MapLocationOverlayItem;
import com.ixsator.mushroomsberriesherbs.database.Entity;
import com.ixsator.mushroomsberriesherbs.database.EntityManager;
import com.ixsator.mushroomsberriesherbs.database.EntityManagerActivity;
import com.ixsator.mushroomsberriesherbs.database.Harvest;
import com.ixsator.mushroomsberriesherbs.database.Item;
import com.ixsator.mushroomsberriesherbs.database.ItemRepository;
import com.ixsator.mushroomsberriesherbs.database.MapPoint;
import com.ixsator.mushroomsberriesherbs.database.MapPointRepository;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class LocationActivity extends MapActivity implements LocationListener{
	
	/**
	 * Obtained in onCreate; updateLocation registers this activity as its listener, and onPause,
	 * onDestroy and the compass item remove it.
	 */
	private LocationManager locationManager;
	/**
	 * Name of the provider chosen by getBestProvider; updateLocation compares the old and new
	 * value to notice a provider switch.
	 */
	private String provider;
	MapController mc;
	GeoPoint currentPoint;
	MapView mapView;
	MyLocationOverlay myLocation;
	List<Overlay> mapOverlays;
	/**
	 * Latitude and longitude are static, so the last coordinates survive when the activity is
	 * recreated; both at 0 is treated by the save dialog as no position yet.
	 */
	private static double latitude = 0;
	private static double longitude = 0;
	/**
	 * Static switch set by the compass menu item; onCreate and onResume read it, so turning
	 * location off lasts across recreation.
	 */
	private static boolean isLocationEnabled = true;
	/**
	 * Becomes true after the first onLocationChanged and stays true for the process; it gates the
	 * compass toggle and saving a point.
	 */
	private static boolean mapWasUpdated = false;
	/**
	 * Static, so the zoom of 12 is applied only in the first onCreate of the process; later
	 * instances keep the map view's own zoom.
	 */
	private static boolean isFirstRun = true;
	public static boolean LOCATION_NOTIFICATION = true;//should user be notified to turn on GPS/WiFi 
	/**
	 * Registered in onCreate and unregistered in onDestroy; it finishes this activity when the
	 * close-all broadcast arrives.
	 */
	protected BroadcastReceiver currentFinisher;
	private Location location;
	/**
	 * Both flags are refreshed by every updateLocation call and read by showAlert to decide what
	 * to show.
	 */
	private boolean isGPSEnabled = false;
	private boolean isWiFiConnected = false;	
	/**
	 * The default pin must match the default drawable pin3 on the next line.
	 */
	private int pinSelected = MapPoint.ICON_PIN3;
	private int pinDrawableSelected = R.drawable.pin3;
	/**
	 * Views of the create-point dialog, looked up again each time that dialog opens; the pin and
	 * item pickers write into them.
	 */
	private ImageButton pinButton;
	private EditText nameText;
	private EditText descriptionText;	
	private TextView itemText;
	/**
	 * Database id of the item linked to the next saved point; 0 means no item, and the value
	 * carries over between dialogs.
	 */
	private int itemSelected = 0;
	private AlertDialog itemSelectorDialog;
	private ListView listView;
    private List<Entity> items;
    private ArrayList<HashMap<String, String>> listItem;
    /**
     * Filters that choose which query prepareItems runs: a positive type wins over searchResults,
     * and an empty list means no id filter.
     */
    private int type = 0;
    private ArrayList<Integer> searchResults = new ArrayList<Integer>();
	/**
	 * One overlay per pin icon; every point is placed in the overlay whose icon matches its own.
	 */
	MapLocationItemizedOverlay pin1Overlay;
	MapLocationItemizedOverlay pin2Overlay;
	MapLocationItemizedOverlay pin3Overlay;
	MapLocationItemizedOverlay pin4Overlay;
	MapLocationItemizedOverlay pin5Overlay;
	MapLocationItemizedOverlay pin6Overlay;
    /**
     * Saved points keyed by their database id, filled by initOverlays and kept in step by the save
     * dialog and deletePin.
     */
    private HashMap<Integer, MapPoint> mapPoints;	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Counter read by onKeyDown: when it is 1 or less, Back opens the exit dialog instead of
        // closing the screen.
        Common.OPEN_ACTIVITIES_COUNT++;
        
		final Activity activity = this;        
        // Any activity that broadcasts the package's close-all action (the home menu item below
        // does) makes this instance finish.
        currentFinisher = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				activity.finish();
			}
	  	};
        IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(getPackageName() + ".ACTION_CLOSE_ALL");
		registerReceiver(currentFinisher, intentFilter);
		        
        setContentView(R.layout.location);
        Helper.overridePendingTransition(this,R.anim.fadein,R.anim.fadeout);
        // Applied before the map is set up so the requested orientation matches the stored
        // preference from the start.
        fixOrientation();
                
		mapView = (MapView) findViewById(R.id.mapView);
		mapView.setBuiltInZoomControls(true);
      	mc = mapView.getController();
      	if(isFirstRun){//set the initial zoom on the first run
      		mc.setZoom(12);			
      	}
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Must run before showAlert, because it fills isGPSEnabled and isWiFiConnected, which
		// showAlert reads.
		updateLocation();
		showAlert();		
        if(mapPoints==null){
        	initOverlays();
        }
        isFirstRun = false;
        
        // myLocation is still null during the updateLocation call above, so the overlay re-enable
        // step inside it is skipped on that first call.
        myLocation = new MyLocationOverlay(this, mapView);
        mapView.getOverlays().add(myLocation);
		// When location was switched off earlier, the updates that updateLocation just requested
		// are removed again here.
		if(isLocationEnabled){//user location
			myLocation.enableMyLocation();
		}else{
			myLocation.disableMyLocation();
			locationManager.removeUpdates(this);
		}
        
        // The item list data is built once per activity; createList binds this same listItem to
        // each selector dialog it opens.
        prepareItems();
        listItem = new ArrayList<HashMap<String, String>>();
        addElements();        
    }
    
    
    /**
     * The orientation preference: 1 is portrait, any other positive value is landscape,
     * and 0 or less follows the device.
     */
    private void fixOrientation(){
    	if(PreferencesActivity.preferencesSet.get(PreferencesActivity.PREF_ORIENTATION_ID)>0)
    		setRequestedOrientation(PreferencesActivity.preferencesSet.get(PreferencesActivity.PREF_ORIENTATION_ID)==1?ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    	else
    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}
    
  
	@Override
	protected void onResume() {
		super.onResume();
        // Orientation is reapplied on return so a change made in the settings screen takes effect
        // without recreating the activity.
        Helper.overridePendingTransition(this,R.anim.fadein,R.anim.fadeout);
        fixOrientation();
        // Location stays off while the user has turned it off with the compass item.
        if(isLocationEnabled){
        	updateLocation();
        	myLocation.enableMyLocation();
        }
	}


	@Override
	protected void onPause() {
		super.onPause();
		// Updates and the location layer are dropped while paused; onResume turns them on again.
		locationManager.removeUpdates(this);
		myLocation.disableMyLocation();
	}

	
	@Override
	public void onLocationChanged(Location location) {
		// The passed Location is not used; updateLocation reads the provider's last known location
		// instead and also re-registers for updates.
		updateLocation();	
		updateMap();
		mapWasUpdated = true;
	}
	
	
	//pick the best provider, request location updates and read the last known location
	public void updateLocation(){
		// Refreshed on every call, so showAlert and the settings intent see the current GPS and
		// Wi-Fi state.
		isGPSEnabled  = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		isWiFiConnected = mWifi.isConnected();

		// Kept before getBestProvider overwrites the field, so the check at the end can tell
		// whether the provider changed.
		String previousProvider = provider;	
		
	    int navType = PreferencesActivity.preferencesSet.get(PreferencesActivity.PREF_NAVIGATOR_ID);
	    
		Criteria criteria = new Criteria();
	    // The navigator preference selects accuracy: 2 asks for fine accuracy, every other value
	    // asks for medium.
	    criteria.setAccuracy(navType==2?Criteria.ACCURACY_FINE:(navType==1?Criteria.ACCURACY_MEDIUM:Criteria.ACCURACY_MEDIUM));
	    criteria.setAltitudeRequired(false);
	    criteria.setBearingRequired(false);
	    criteria.setCostAllowed(true);
	    criteria.setPowerRequirement(Criteria.POWER_LOW);
	    
	    // With enabledOnly set to false, the best match may be a provider that is currently
	    // disabled.
	    provider = locationManager.getBestProvider(criteria, false);
	            
	    
	    // Intervals follow the navigator preference: 0 waits 60 s and 60 m, 1 waits 25 s and 25 m,
	    // any other value 5 s and 5 m; for example 1 gives updates at most every 25 seconds and
	    // after 25 metres.
	    int updateMinTime = 5000;
	    int updateMinDistance = 5;//update after x meters
	    if(navType==1){
	    	updateMinTime = 25000;
	    	updateMinDistance = 25;
	    }else if(navType==0){
	    	updateMinTime = 60000;
	    	updateMinDistance = 60;
	    }
	    
	    // Requesting again with the same listener replaces its previous registration, so repeated
	    // calls do not pile up listeners.
	    locationManager.requestLocationUpdates(provider, updateMinTime, updateMinDistance, this);
	    
	      
		// Null when the provider has no fix yet; the static coordinates then keep their previous
		// values.
		location = locationManager.getLastKnownLocation(provider);		
		if (location != null) {
			latitude  = location.getLatitude();
		    longitude = location.getLongitude();
		}
		
		// The location overlay is re-enabled only when the provider changes after a fix has been
		// seen, while the user has location turned on, and once the overlay exists.
		if(mapWasUpdated && isLocationEnabled && !provider.equals(previousProvider) && myLocation!=null){//provider was updated
			myLocation.enableMyLocation();			
		}
	}
	
	public Location getLocation(){
		return location;
	}
	
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	
	}

	@Override
	public void onProviderDisabled(String provider) {

	}
	
	// Required by MapActivity
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Ids not handled by the switch leave result false and are not passed to the superclass.
		boolean result = false;
        switch (item.getItemId()) {     	        	
	        case R.id.ic_menu_settings:
	        	startActivity(new Intent(this,PreferencesActivity.class));
	            result = true;
	        	break;
	        case R.id.ic_menu_help:
	        	startActivity(new Intent(this,HelpActivity.class));
	        	result = true;
	        	break;	        
	        case R.id.ic_menu_home:
        		//send broadcast to close all activities
        		Intent broadcastIntent = new Intent();
		        broadcastIntent.setAction(getPackageName() + ".ACTION_CLOSE_ALL");
		        sendBroadcast(broadcastIntent);
		        startActivity(new Intent(this,MainActivity.class));
	        	result = true;
	        	break;	
	        case R.id.ic_menu_location:
	        	openCreatePointDialog();
	        	result = true;
	        	break;
	        case R.id.ic_menu_compass:
	        	// The compass item does nothing until a first fix has arrived; afterwards it flips
	        	// between removing updates and requesting them again.
	        	if(mapWasUpdated){
		        	if(isLocationEnabled){//allow the user to enable/disable "location now" 
		        		myLocation.disableMyLocation();
		        		locationManager.removeUpdates(this);
		        		mapView.invalidate();
		        		isLocationEnabled = false;
		        	}else{//enable
		        		// updateLocation runs before the flag is set back to true, so its overlay
		        		// re-enable check still sees location as off here.
		        		updateLocation();
		        		myLocation.enableMyLocation();
		        		updateMap();		        		
		        		isLocationEnabled = true;		        		
		        	}
	        	}
	        	result = true;	
	        	break;
	        case R.id.ic_menu_twitter:
				// The share link template has MESSAGE, LATITUDE, LONGITUDE and APP replaced; the
				// coordinates are the static last-known values, 0 and 0 before any fix.
				String url = getString(R.string.link_twitter_share).replace("MESSAGE", getString(R.string.twitter_share_message)).replace("LATITUDE", String.valueOf(latitude)).replace("LONGITUDE", String.valueOf(longitude)).replace("APP", getString(R.string.app_name));
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(browserIntent);
	        	result = true;
				break;
        }
        return result;
	}
	
	
	//open dialog with point details
	private void openCreatePointDialog(){    	
    	LayoutInflater inflater = (LayoutInflater) getApplicationContext()
	      .getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.map_point_dialog, (ViewGroup) findViewById(R.id.dialog_root));
		
		pinButton = (ImageButton) layout.findViewById(R.id.pin);
		// The button starts with the last pin chosen, pin3 when none has been picked yet.
		pinButton.setImageResource(pinDrawableSelected);
		pinButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                    openPinSelectorDialog();
            }
		});
		
		itemText = (TextView) layout.findViewById(R.id.item);
		// When an item is already linked, its title is shown and colored by edibility: 1 and 2 use
		// edibility1, 3 and 4 use edibility2, 5 and 6 use edibility6.
		if(itemSelected!=0){
	    	Item sItem = (Item) getEntityManager().find(ItemRepository.getInstance() , itemSelected);
			itemText.setText(sItem.getTitle());
	    	switch(sItem.getEdibilityId()){
	    		case Item.EDIBILITY_1:
	    			itemText.setTextColor(getResources().getColor(R.color.edibility1));
	    			break;
	    		case Item.EDIBILITY_2:
	    			itemText.setTextColor(getResources().getColor(R.color.edibility1));
	    			break;	    		
	    		case Item.EDIBILITY_3:
	    			itemText.setTextColor(getResources().getColor(R.color.edibility2));
	    			break;
	    		case Item.EDIBILITY_4:
	    			itemText.setTextColor(getResources().getColor(R.color.edibility2));
	    			break;
	    		case Item.EDIBILITY_5:
	    			itemText.setTextColor(getResources().getColor(R.color.edibility6));
	    			break;
	    		case Item.EDIBILITY_6:
	    			itemText.setTextColor(getResources().getColor(R.color.edibility6));
	    			break;
	    	}	    	
		}
		itemText.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                    openSelectItemDialog();
            }
        });			
		
		nameText = (EditText) layout.findViewById(R.id.name);
		descriptionText = (EditText) layout.findViewById(R.id.description);
		
		AlertDialog.Builder adb = new AlertDialog.Builder(this);	    
	    adb.setView(layout);  
	    adb.setTitle(R.string.navigator_point_title);
	    
	    adb.setPositiveButton(R.string.save, new DialogInterface.OnClickListener(){
	        public void onClick(DialogInterface dialog, int id){
	        	// Saving is refused with an info dialog until a fix has arrived and the
	        	// coordinates are not both zero.
	        	if(mapWasUpdated && (latitude!=0 || longitude!=0)){//don't allow adding the point without previous found location
	        		String name = nameText.getText().toString().trim();
	        		MapPoint mPoint = new MapPoint();
	        		mPoint.setIcon(pinSelected);
	        		mPoint.setItemId(itemSelected);
	        		// An empty name falls back to the linked item's title; with no item the point
	        		// is saved with an empty name.
	        		if(name.isEmpty() && itemSelected>0){
	        			name = itemText.getText().toString().trim();
	        		}
	        		mPoint.setName(name);
	        		mPoint.setDescription(descriptionText.getText().toString().trim());
	        		mPoint.setLatitude(latitude);
	        		mPoint.setLongitude(longitude);
	        		
	        		// persist returns the new row id, which becomes the mapPoints key and is
	        		// stored on the overlay item so deletePin can find the row later.
	        		int mPointId = getEntityManager().persist(mPoint); 
	        		mapPoints.put(mPointId, mPoint);
	        		
	        		// GeoPoint takes microdegrees as ints: a latitude of 54.6872 becomes 54687200.
	        		GeoPoint point = new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
	        		MapLocationOverlayItem overlayItem = new MapLocationOverlayItem(point, mPoint.getName(), mPoint.getDescription()); //second argument is the title
	        		overlayItem.setMapPointId(mPointId);
	        		overlayItem.setMapPoint(mPoint);
	        		// An icon outside the six pin values is still stored and cached, but the point
	        		// is added to no overlay.
	        		switch(mPoint.getIcon()){
	        			case MapPoint.ICON_PIN1:
	        				pin1Overlay.addOverlay(overlayItem);
	        				break;
	        			case MapPoint.ICON_PIN2:
	        				pin2Overlay.addOverlay(overlayItem);
	        				break;
	        			case MapPoint.ICON_PIN3:
	        				pin3Overlay.addOverlay(overlayItem);
	        				break;
	        			case MapPoint.ICON_PIN4:
	        				pin4Overlay.addOverlay(overlayItem);
	        				break;
	        			case MapPoint.ICON_PIN5:
	        				pin5Overlay.addOverlay(overlayItem);
	        				break;
	        			case MapPoint.ICON_PIN6:
	        				pin6Overlay.addOverlay(overlayItem);
	        				break;
	        		}
	        		// Attaches the target overlay to the map if this is its first point.
	        		resetOverlays();
	        		mapView.invalidate();
	        		dialog.dismiss();	        		
	        	}else{
	        		Common.openInfoDialog(LocationActivity.this, R.string.error_title, R.string.navigator_point_alert_text);
	        	}
	        	
	        }});
	    
	    adb.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){
	        public void onClick(DialogInterface dialog, int id){
	                dialog.cancel();
	        }});
	    AlertDialog alertDialog = adb.create();	    
	    alertDialog.show();        	    
	}
	
	private void openPinSelectorDialog(){
		// The list order lines up with the pin constants, because onPinSelectorDialogClicked takes
		// the clicked index plus one as the icon value.
		final CharSequence[] items = {getString(R.string.navigator_pin1),
								 getString(R.string.navigator_pin2),
						  	  	 getString(R.string.navigator_pin3),
								 getString(R.string.navigator_pin4),
						  	  	 getString(R.string.navigator_pin5),
						  	  	 getString(R.string.navigator_pin6)};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.navigator_pin_title);
		builder.setItems(items, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		        onPinSelectorDialogClicked(item);
		    }
		});
		AlertDialog alert = builder.create();
		alert.show();		
	}

	private void onPinSelectorDialogClicked(int item){
		// For example, the third row has index 2 and becomes pinSelected 3, which then selects the
		// matching drawable.
		pinSelected = item+1;
		switch(pinSelected){
			case MapPoint.ICON_PIN1:
				pinDrawableSelected = R.drawable.pin1;
				break;
			case MapPoint.ICON_PIN2:
				pinDrawableSelected = R.drawable.pin2;
				break;    				
			case MapPoint.ICON_PIN3:
				pinDrawableSelected = R.drawable.pin3;
				break;
 			case MapPoint.ICON_PIN4:
 				pinDrawableSelected = R.drawable.pin4;
 				break;    				    			
 			case MapPoint.ICON_PIN5:
 				pinDrawableSelected = R.drawable.pin5;
 				break;
 			case MapPoint.ICON_PIN6:
 				pinDrawableSelected = R.drawable.pin6;
 				break;
		}
		// pinButton belongs to the open create-point dialog that launched this picker, so the new
		// pin shows there at once.
		pinButton.setImageResource(pinDrawableSelected);		
	}
	
	//update the point of current location
	protected void updateMap(){
		// Coordinates are converted to microdegrees; the map pans only when the location layer is
		// on, but it is redrawn either way.
		currentPoint = new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
		if(myLocation.isMyLocationEnabled() || isFirstRun){//we don't want to update the map if user has disabled data
			mc.animateTo(currentPoint);			
		}
		mapView.invalidate();
	}	
	
	//show alert dialog that suggests user to turn on GPS/WIFI
	private void showAlert(){
		// Shown only when GPS is off and the user has not answered before; LOCATION_NOTIFICATION
		// is static, so skip or set stops the alert for the rest of the process.
		if(LOCATION_NOTIFICATION && !isGPSEnabled){
			LayoutInflater inflater = (LayoutInflater) getApplicationContext()
		      .getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.navigator_alert_dialog, (ViewGroup) findViewById(R.id.dialog_root));
			
			if(!isGPSEnabled){
				TextView gps = (TextView) layout.findViewById(R.id.gps);
				gps.setVisibility(View.VISIBLE);
			}
			// The Wi-Fi line is made visible only when Wi-Fi is not connected.
			if(!isWiFiConnected){
				TextView wifi = (TextView) layout.findViewById(R.id.wifi);
				wifi.setVisibility(View.VISIBLE);
			}
			
			AlertDialog.Builder adb = new AlertDialog.Builder(this);	    
		    adb.setView(layout);  
		    adb.setTitle(R.string.navigator_alert_title);
		    
		    adb.setNeutralButton(R.string.skip, new DialogInterface.OnClickListener(){
		        public void onClick(DialogInterface dialog, int id){
		        	LOCATION_NOTIFICATION = false;
		        	dialog.cancel();
		        }});
		    
		    adb.setPositiveButton(R.string.set, new DialogInterface.OnClickListener(){
		        public void onClick(DialogInterface dialog, int id){
		        	LOCATION_NOTIFICATION = false;
		        	// Opens location source settings when GPS is off and wireless settings
		        	// otherwise.
		        	Intent intent = new Intent(!isGPSEnabled ? Settings.ACTION_LOCATION_SOURCE_SETTINGS:Settings.ACTION_WIRELESS_SETTINGS);
		        	startActivity(intent);		            
		            dialog.dismiss();		            
		        }});
		    AlertDialog alertDialog = adb.create();	    
		    alertDialog.show();	
			
		}
	}
	
	
	//prepare all pin overlays
	private void initOverlays(){
        // mapOverlays is the map view's own overlay list, so adding to or removing from it changes
        // what the map draws.
        mapOverlays = mapView.getOverlays();
        pin1Overlay = new MapLocationItemizedOverlay(getResources().getDrawable(R.drawable.pin1), this);
        pin2Overlay = new MapLocationItemizedOverlay(getResources().getDrawable(R.drawable.pin2), this);
        pin3Overlay = new MapLocationItemizedOverlay(getResources().getDrawable(R.drawable.pin3), this);
        pin4Overlay = new MapLocationItemizedOverlay(getResources().getDrawable(R.drawable.pin4), this);
        pin5Overlay = new MapLocationItemizedOverlay(getResources().getDrawable(R.drawable.pin5), this);
        pin6Overlay = new MapLocationItemizedOverlay(getResources().getDrawable(R.drawable.pin6), this);
        
		// Every stored point is loaded and cached by id before it is sorted into its pin overlay.
		List<Entity> entities = getEntityManager().findAll(MapPointRepository.getInstance());
		mapPoints = new HashMap<Integer, MapPoint>();
        
		for(Entity entity:entities){
			MapPoint mPoint = (MapPoint) entity;
			mapPoints.put(mPoint.getId(), mPoint);			
			
			GeoPoint point = new GeoPoint((int) (mPoint.getLatitude() * 1E6), (int) (mPoint.getLongitude() * 1E6));
    		MapLocationOverlayItem overlayItem = new MapLocationOverlayItem(point, mPoint.getName(), mPoint.getDescription()); //second argument is the title
    		overlayItem.setMapPointId(mPoint.getId());

    		overlayItem.setMapPoint(mPoint);
    		switch(mPoint.getIcon()){
    			case MapPoint.ICON_PIN1:
    				pin1Overlay.addOverlay(overlayItem);
    				break;
    			case MapPoint.ICON_PIN2:
    				pin2Overlay.addOverlay(overlayItem);
    				break;
    			case MapPoint.ICON_PIN3:
    				pin3Overlay.addOverlay(overlayItem);
    				break;
    			case MapPoint.ICON_PIN4:
    				pin4Overlay.addOverlay(overlayItem);
    				break;
    			case MapPoint.ICON_PIN5:
    				pin5Overlay.addOverlay(overlayItem);
    				break;
    			case MapPoint.ICON_PIN6:
    				pin6Overlay.addOverlay(overlayItem);
    				break;
    		}
		}
        resetOverlays();
	}
	
	/**
	 * Each pin overlay is attached only while it holds items and detached when empty; the contains
	 * check keeps an overlay from being added twice.
	 */
	private void resetOverlays(){
        if(pin1Overlay.size()>0 && !mapOverlays.contains(pin1Overlay)){
        	mapOverlays.add(pin1Overlay);
        }else if(pin1Overlay.size()==0 && mapOverlays.contains(pin1Overlay)){
        	mapOverlays.remove(pin1Overlay);
        }
        
        if(pin2Overlay.size()>0 && !mapOverlays.contains(pin2Overlay)){
        	mapOverlays.add(pin2Overlay);
        }else if(pin2Overlay.size()==0 && mapOverlays.contains(pin2Overlay)){
        	mapOverlays.remove(pin2Overlay);
        }

        if(pin3Overlay.size()>0 && !mapOverlays.contains(pin3Overlay)){
        	mapOverlays.add(pin3Overlay);
        }else if(pin3Overlay.size()==0 && mapOverlays.contains(pin3Overlay)){
        	mapOverlays.remove(pin3Overlay);
        }

        if(pin4Overlay.size()>0 && !mapOverlays.contains(pin4Overlay)){
        	mapOverlays.add(pin4Overlay);
        }else if(pin4Overlay.size()==0 && mapOverlays.contains(pin4Overlay)){
        	mapOverlays.remove(pin4Overlay);
        }
        
        if(pin5Overlay.size()>0 && !mapOverlays.contains(pin5Overlay)){
        	mapOverlays.add(pin5Overlay);
        }else if(pin5Overlay.size()==0 && mapOverlays.contains(pin5Overlay)){
        	mapOverlays.remove(pin5Overlay);
        }
        
        if(pin6Overlay.size()>0 && !mapOverlays.contains(pin6Overlay)){
        	mapOverlays.add(pin6Overlay);
        }else if(pin6Overlay.size()==0 && mapOverlays.contains(pin6Overlay)){
        	mapOverlays.remove(pin6Overlay);
        }        
	}
		
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.options_location, menu);	    
	    return true;
	}

	@Override
	protected void onDestroy() {
	    // Updates are removed and the receiver unregistered here, matching the registrations made
	    // in onCreate.
	    locationManager.removeUpdates(this);
		Common.OPEN_ACTIVITIES_COUNT--;
		unregisterReceiver(currentFinisher);
		// Releases drawables of the whole view tree under the root before the activity is
		// destroyed.
		unbindDrawables(findViewById(R.id.root));
	    super.onDestroy();
	}
	
	/**
	 * Walks the view tree recursively, detaching background drawable callbacks and then removing
	 * child views; AdapterView is skipped because it does not support removeAllViews.
	 */
	protected void unbindDrawables(View v) {
		if (v.getBackground() != null) {
			v.getBackground().setCallback(null);
		}
		if (v instanceof ViewGroup && !(v instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) v).getChildAt(i));
			}
			((ViewGroup) v).removeAllViews();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
	    // Only the first Back press counts; when this is the last open activity, the exit dialog
	    // opens and the key is consumed.
	    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if(Common.OPEN_ACTIVITIES_COUNT <= 1){
				Common.openExitDialog(this);
			}else{
				result = super.onKeyDown(keyCode, event);
			}	
	        return result;
	    }else{
	    	result = super.onKeyDown(keyCode, event);

	    }
	    return result;
	}
	
	public EntityManager getEntityManager(){
		return EntityManagerActivity.getEntityManagerStatic(this);
	}
	
	//delete pin from map and database
	public void deletePin(MapLocationItemizedOverlay overlay, int index){
		MapLocationOverlayItem item = (MapLocationOverlayItem) overlay.getItem(index);
		// Deletes the row by the id stored on the overlay item; that item is read before
		// removeOverlay, because removal shifts the indexes.
		getEntityManager().write("DELETE FROM " + MapPointRepository.getInstance().getTableName() + " WHERE " + MapPointRepository.getInstance().getIdFieldName() + " = " + item.getMapPointId());
		mapPoints.remove(item.getMapPointId());
		overlay.removeOverlay(index);
		resetOverlays();
		mapView.invalidate();
	}
	
	
	//start dialog with list of all items
    private void openSelectItemDialog(){
    	LayoutInflater inflater = (LayoutInflater) getApplicationContext()
  	      .getSystemService(LAYOUT_INFLATER_SERVICE);
  	View layout = inflater.inflate(R.layout.list_dialog, (ViewGroup) findViewById(R.id.dialog_root)); 	
  	
          AlertDialog.Builder builder = new AlertDialog.Builder(this);
          builder.setView(layout);
          builder.setTitle(R.string.selector_item_title);
          
  		// Reset unlinks the item: the label goes back to the "other" text in black and
  		// itemSelected returns to 0.
  		builder.setNeutralButton(R.string.reset, new DialogInterface.OnClickListener() {
  		  public void onClick(DialogInterface dialogInterface, int i) {
  			itemText.setText(R.string.navigator_point_other);
  			itemText.setTextColor(getResources().getColor(R.color.black1));
  			itemSelected = 0;
  		  }
  		});	
  		
  		builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
  		  public void onClick(DialogInterface dialog, int id) {
  		    	dialog.cancel();
  		  }
  		});	
  		
          // listView must be assigned before createList, which sets the adapter and click listener
          // on this field.
          listView = (ListView) layout.findViewById(R.id.listview);
    	  createList(layout.getContext());
          itemSelectorDialog = builder.create();
          itemSelectorDialog.show();  
    }
    
    //create the list with all the items
	protected void createList(Context context){
        // Keys are bound to view ids by position: img, title, title_advanced, edibility and
        // harvest_type fill img, title, title_advanced, edibility and mtype.
        SimpleAdapter adapter = new SimpleAdapter(context,
        		listItem,
                R.layout.list_item,
                new String[] {"img", "title", "title_advanced", "edibility", "harvest_type"}, //string array
                new int[] {R.id.img, R.id.title, R.id.title_advanced, R.id.edibility, R.id.mtype})
                {
	                @Override
	                public View getView(int position, View convertView, ViewGroup parent) {
	                        View view = super.getView(position, convertView, parent);
	                        
	                        double ratio = 1;
	                        double smallTextSize = getResources().getDimensionPixelSize(R.dimen.text_small_size);
	                        double mediumTextSize = getResources().getDimensionPixelSize(R.dimen.text_medium_size);
	                        
	            			// The font size scales list text: 0 gives 0.8, 2 gives 1.2, any other
	            			// value gives 1. For example, a 20 px medium size becomes 16 px.
	            			switch(PreferencesActivity.preferencesSet.get(PreferencesActivity.PREF_FONT_SIZE_ID)){
	            				case 0:
	            					ratio = 0.8;
	            					break;
	            				case 2:
	            					ratio = 1.2;
	            					break;
	            			}     			   
	                        	                        
	                        ImageView img = (ImageView) view.findViewById(R.id.img);
	                        TextView edibility = (TextView) view.findViewById(R.id.edibility);
	                        // The hidden edibility text holds the edibility number, which picks
	                        // the drawable named edibility_img_ plus that number.
	                        img.setBackgroundResource(getResources().getIdentifier("drawable/edibility_img_" + edibility.getText(), "drawable", getPackageName()));
	                        
	                        //mushroom harvesting status
	                        if(PreferencesActivity.preferencesSet.get(PreferencesActivity.PREF_CALENDAR_ID)==1){
		                        TextView mType = (TextView) view.findViewById(R.id.mtype);
		                        ImageView mImg = (ImageView) view.findViewById(R.id.mstatus);
		                        String mTypeText = mType.getText().toString();
		                        if(mTypeText.equals(String.valueOf(Harvest.TYPE_START))){
		                        	mImg.setBackgroundResource(R.drawable.mstart);
		                        }else if(mTypeText.equals(String.valueOf(Harvest.TYPE_POOR))){
		                        	mImg.setBackgroundResource(R.drawable.mpoor);
		                        }else if(mTypeText.equals(String.valueOf(Harvest.TYPE_MASS))){
		                        	mImg.setBackgroundResource(R.drawable.mmass);
		                        }else if(mTypeText.equals(String.valueOf(Harvest.TYPE_END))){
		                        	mImg.setBackgroundResource(R.drawable.mend);
		                        }else{
		                        	mImg.setBackgroundResource(R.drawable.mno);	                        	
		                        }	                        
	                        }
	                        TextView title = (TextView) view.findViewById(R.id.title);                        
	                        // Sizes come from getDimensionPixelSize, so they are set in pixel
	                        // units after scaling by the font ratio.
	                        title.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float)(ratio * mediumTextSize));
	                        
	                        TextView titleAdvanced = (TextView) view.findViewById(R.id.title_advanced);
	                        titleAdvanced.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float)(ratio * smallTextSize));
	                        
	                        return view;
	                }
                };
                
        	listView.setAdapter(adapter);
        	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@SuppressWarnings("unchecked")
				@Override
			    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The row item is the HashMap that addElements put into listItem at this
					// position.
					HashMap<String, String> map = (HashMap<String, String>) listView.getItemAtPosition(position);
					itemText.setText(map.get("title"));
					
					switch(Integer.parseInt(map.get("edibility"))){
					case Item.EDIBILITY_1:
		    			itemText.setTextColor(getResources().getColor(R.color.edibility1));
		    			break;
					case Item.EDIBILITY_2:
		    			itemText.setTextColor(getResources().getColor(R.color.edibility1));
		    			break;	    		
					case Item.EDIBILITY_3:
		    			itemText.setTextColor(getResources().getColor(R.color.edibility2));
		    			break;
					case Item.EDIBILITY_4:
		    			itemText.setTextColor(getResources().getColor(R.color.edibility2));
		    			break;
					case Item.EDIBILITY_5:
		    			itemText.setTextColor(getResources().getColor(R.color.edibility6));
		    			break;
					case Item.EDIBILITY_6:
		    			itemText.setTextColor(getResources().getColor(R.color.edibility6));
		    			break;
					}	    		
					// The chosen item's id is kept for the next save, and the selector closes,
					// leaving the create-point dialog open.
					itemSelected = Integer.parseInt(map.get("id"));			
					itemSelectorDialog.dismiss();	
				}
		      });
    }

    
    protected void prepareItems(){
	    // All three queries sort by title; a positive type filters by harvest type, otherwise a
	    // non-empty searchResults limits the ids, otherwise every item is returned.
	    if(type>0){
	    	items = ItemRepository.getInstance().findWithHarvestType(getEntityManager(), type, null, false, "i.title ASC");
	    }else if(!searchResults.isEmpty()){
	    	items = ItemRepository.getInstance().findWithHarvestType(getEntityManager(), 0, searchResults, false, "i.title ASC");
	    }else{
	    	items = ItemRepository.getInstance().findWithHarvestType(getEntityManager(), 0, null, false, "i.title ASC");
	    }
    }
        
    //add items to the list
	protected void addElements(){
		// Each item becomes one HashMap whose keys match the from-keys used by createList.
		for(Iterator<Entity> i = items.iterator(); i.hasNext();){
			Item item = (Item)i.next();
			HashMap<String, String> map = new HashMap<String, String>();
			
			map.put("id",  String.valueOf(item.getId()));
			map.put("edibility",  String.valueOf(item.getEdibilityId()));
			map.put("title",  item.getTitle());
			map.put("title_advanced",  item.getTitleAdvanced());
			map.put("harvest_type",  String.valueOf(item.getHarvestType()));
			try{
				// The thumbnail is looked up by the name item_ plus category, item id and _thumb;
				// getIdentifier returns 0 when no such drawable exists.
				map.put("img", String.valueOf(getResources().getIdentifier("drawable/item_" + item.getCategoryId() + "_" + item.getItemId() + "_thumb", "drawable", getPackageName())));
			}catch(Exception e){
				
			}			
			// A map is added even when the lookup threw, in which case it has no img entry.
			listItem.add(map);
		}
	}
}
