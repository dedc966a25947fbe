/*
 * Map layer that holds pins in its own list and serves them to ItemizedOverlay through createItem
 * and size. Each add or remove calls populate so that the base class re-reads the list. A tap
 * opens a dialog on LocationActivity with the pin's title, its distance from the device and, when
 * the pin's MapPoint names a catalogue item, a clickable row that opens that item. The dialog's
 * Delete button hands the tapped index back to the activity's deletePin.
 */
package com.ixsator.mushroomsberriesherbs.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsator.mushroomsberriesherbs.ItemActivity;
import com.ixsator.mushroomsberriesherbs.LocationActivity;
import com.ixsator.mushroomsberriesherbs.R;
import com.ixsator.mushroomsberriesherbs.database.Item;
import com.ixsator.mushroomsberriesherbs.database.ItemRepository;
import com.google.android.maps.ItemizedOverlay;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class MapLocationItemizedOverlay extends ItemizedOverlay {
 
    private List<MapLocationOverlayItem> mOverlays = new ArrayList<MapLocationOverlayItem>();
    private LocationActivity mActivity;
 
    /**
     * Leaves mActivity null, and onTap dereferences it, so only overlays built with the
     * two-argument constructor can handle taps.
     */
    public MapLocationItemizedOverlay(Drawable defaultMarker) {
          // boundCenterBottom anchors the marker's bottom centre on the geographic point, so the
          // pin's tip marks the spot.
          super(boundCenterBottom(defaultMarker));
          
    }
    
    public MapLocationItemizedOverlay(Drawable defaultMarker, LocationActivity activity) {
        super(boundCenterBottom(defaultMarker));
        this.mActivity = activity;
        
  }
    
    public void addOverlay(MapLocationOverlayItem overlay) {
       mOverlays.add(overlay);
       populate();
       
    }
 
    public void removeOverlay(MapLocationOverlayItem overlay) {
       mOverlays.remove(overlay);
       populate();
    }
    
    /**
     * Later pins shift down one index, so any index captured earlier for them no longer matches.
     */
    public void removeOverlay(int index) {
	       mOverlays.remove(index);
	       populate();
	}
    
    @Override
    protected MapLocationOverlayItem createItem(int i) {
      return mOverlays.get(i);
    }
 
 
    @Override
    public int size() {
      return mOverlays.size();
    }
    
    @Override
    protected boolean onTap(final int index) {
	      
	      MapLocationOverlayItem item = mOverlays.get(index);
	      AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
	      // Falls back to the unknown-pin string when the title is empty. getTitle must not return
	      // null.
	      dialog.setTitle(item.getTitle().isEmpty() ? mActivity.getString(R.string.navigator_unknown_pin) : item.getTitle());
	      
	      // Calculate distance from device to pin
	      Location pinLocation = new Location("pinLocation");
	        pinLocation.setLatitude(item.getMapPoint().getLatitude());
	        pinLocation.setLongitude(item.getMapPoint().getLongitude());
	      
	      String measure = "m";
	      double distance = 0;
	      
	      // Without a device location, the text shows a distance of 0 in metres. Above 1000 m the
	      // value is converted to kilometres: 2345 m becomes 2.345, rounded half up to one decimal
	      // as 2.3 km. Exactly 1000 stays in metres, and 850.46 m shows as 850.5 m.
	      if(mActivity.getLocation() != null){
	          distance = mActivity.getLocation().distanceTo(pinLocation);
    	      if(distance > 1000){
    	    	  distance = Common.round(distance/1000, 1, BigDecimal.ROUND_HALF_UP);
    	    	  measure = "km";
    	      }
    	      else{
    	    	  distance = Common.round(distance, 1, BigDecimal.ROUND_HALF_UP);
    	      }	      
	      } 
  
	      // Inflate view
	      Context mContext = mActivity.getApplicationContext();
	      LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	      View layout = inflater.inflate(R.layout.pin_info_dialog,(ViewGroup) mActivity.findViewById(R.id.dialog_root));
	      
	      dialog.setView(layout);
	      
	      // Assign link to item
	      LinearLayout list_item_layout = (LinearLayout)layout.findViewById(R.id.container_list_item);
	      
	      // An item id above zero links the pin to a catalogue entry. Otherwise the entry row is
	      // hidden and only the text and distance are shown.
	      if(item.getMapPoint().getItemId() > 0){
		      
	    	  final Item catalogueItem = (Item) mActivity.getEntityManager().find(ItemRepository.getInstance(), item.getMapPoint().getItemId());
	    	  
		      TextView txtTitle = (TextView)layout.findViewById(R.id.title);
		      txtTitle.setText(catalogueItem.getTitle());
		      txtTitle.setTextColor(mActivity.getResources().getColor(R.color.white2));
	
		      TextView txtTitleAdvanced = (TextView)layout.findViewById(R.id.title_advanced);
		      txtTitleAdvanced.setText(catalogueItem.getTitleAdvanced());
		      txtTitleAdvanced.setTextColor(mActivity.getResources().getColor(R.color.white2));
	
		      // Set item thumbnail and edibility background
		      ImageView img = (ImageView)layout.findViewById(R.id.img);
		      // Builds the resource name from the category and item ids, e.g. category 3 and item
		      // 12 give item_3_12_thumb. getIdentifier returns 0 when no such drawable exists.
		      img.setImageResource(mActivity.getResources().getIdentifier("drawable/item_" + catalogueItem.getCategoryId() + "_" + catalogueItem.getItemId() + "_thumb", "drawable", mActivity.getPackageName()));
	
		      img.setBackgroundResource(mActivity.getResources().getIdentifier("drawable/edibility_img_" + catalogueItem.getEdibilityId(), "drawable", mActivity.getPackageName()));
		      
		      
		      list_item_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent itemIntent = new Intent(mActivity, ItemActivity.class);
					// Passes the entity's getId, not getItemId, as the id extra.
					itemIntent.putExtra("id", catalogueItem.getId());
					mActivity.startActivity(itemIntent);
				}
		      });
		      
	      }
	      else{
	    	  // Hide layout item
	    	  list_item_layout.setVisibility(View.GONE);
	      }
	      
	      TextView txtText = (TextView)layout.findViewById(R.id.text);
	      // A non-empty snippet is wrapped in a paragraph ahead of the distance line, e.g. a
	      // snippet "Near the oak" with 2.3 km gives that paragraph followed by the distance
	      // label, ": 2.3 km".
	      txtText.setText(Html.fromHtml((item.getSnippet().isEmpty() ? "" : "<p>" + item.getSnippet() + "</p>") + mActivity.getString(R.string.navigator_distance) + ": " + distance + " " + measure));
	      
	      dialog.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
	    	   public void onClick(DialogInterface dialog, int id) {
	    		    dialog.cancel();
	    	   }
	      });

	      dialog.setNegativeButton(R.string.delete, new DialogInterface.OnClickListener() {
	    	   public void onClick(DialogInterface dialog, int id) {
	    		   // Passes the position captured at tap time, which indexes mOverlays. The
	    		   // activity does the removal.
	    		   mActivity.deletePin(MapLocationItemizedOverlay.this, index);
	    			dialog.dismiss();
	    	   }
	      });
	      
	      dialog.show();

	      return true;	      
    }
    
}
