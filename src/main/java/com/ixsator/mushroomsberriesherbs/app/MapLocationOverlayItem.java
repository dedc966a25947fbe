/*
 * OverlayItem that also carries a point id and its MapPoint record. The overlay's tap handler
 * reads the coordinates and the linked item id from getMapPoint, so the point must be set before a
 * tap.
 */
package com.ixsator.mushroomsberriesherbs.app;

import com.ixsator.mushroomsberriesherbs.database.MapPoint;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

public class MapLocationOverlayItem extends OverlayItem {
 
	private int mPointId;
	private MapPoint mPoint;
	
	public MapLocationOverlayItem(GeoPoint geoPoint, String title, String snippet) {
		super(geoPoint, title, snippet);
	}
	
	public void setMapPointId(int pointId){
		this.mPointId = pointId;
	}
	
	public int getMapPointId(){
		return this.mPointId;
	}
	
	public void setMapPoint(MapPoint point){
		this.mPoint = point;
	}
	
	public MapPoint getMapPoint(){
		return mPoint;
	}

	
}
