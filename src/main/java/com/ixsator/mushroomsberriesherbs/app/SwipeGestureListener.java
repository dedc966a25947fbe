/*
 * Turns a horizontal fling into moving to the neighbouring record. It starts a fresh instance of
 * the same activity class with the id one higher or one lower and finishes the current one. The
 * type extra is added only when it is non-zero. onFling returns false on every path, whether or
 * not it navigated.
 */
package com.ixsator.mushroomsberriesherbs.app;

import android.app.Activity;
import android.content.Intent;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
	
	private Activity mActivity;
	private int mId;
	private int mType;
	
	private static final int SWIPE_MIN_DISTANCE = 110;
	private static final int SWIPE_MAX_OFF_PATH = 200;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	
	public SwipeGestureListener(Activity activity, int id, int type){
		mActivity = activity;
		mId = id;
		mType = type;
	}
	
	 @Override
	 public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
	    try {
	         // Flings that drift more than 200 px vertically are ignored, so vertical scrolling
	         // does not change records.
	         if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
	             return false;

	         // right to left swipe 	             
             if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
         			   
            	 // Right-to-left swipe, e.g. from x 400 to x 250: the 150 px move exceeds 110, and
            	 // with horizontal speed above 200 this opens id + 1.
            	 Intent itemIntent = new Intent(mActivity, mActivity.getClass());
            	 itemIntent.putExtra("id", mId + 1);

            	 if(mType != 0){
            		 itemIntent.putExtra("type", mType);  
            	 }
            	 mActivity.startActivity(itemIntent);
            	 mActivity.finish();
             }
             // left to right swipe
             else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

            	 // Left-to-right swipe opens id - 1 under the same distance and speed limits.
            	 Intent itemIntent = new Intent(mActivity, mActivity.getClass());
            	 itemIntent.putExtra("id", mId - 1);
            	 
            	 if(mType != 0){
            		 itemIntent.putExtra("type", mType);
            	 }            	 
            	 mActivity.startActivity(itemIntent);
            	 mActivity.finish();
             }
	     } catch (Exception e) {
	    	 
	     }
	     // The catch above sends any exception here too, so a failed navigation also returns
	     // false.
	     return false;
	 }
}
