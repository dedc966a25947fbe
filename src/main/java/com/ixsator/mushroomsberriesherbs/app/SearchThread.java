/*
 * Runs a keyword search over several text columns of the item table on a worker thread and writes
 * the matching ids into the activity's public searchResults list. When the search finishes, it
 * sends an empty message to the handler. That handler runs on the main thread, reads the list and
 * dismisses the progress dialog. setKeywords must be called before start, or the search uses the
 * empty default.
 */
package com.ixsator.mushroomsberriesherbs.app;

import android.os.Handler;
import android.os.Message;

import com.ixsator.mushroomsberriesherbs.SearchActivity;
import com.ixsator.mushroomsberriesherbs.database.Entity;
import com.ixsator.mushroomsberriesherbs.database.EntityManager;
import com.ixsator.mushroomsberriesherbs.database.ItemRepository;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class SearchThread extends Thread{
	
	   static final int STATE_DONE = 0;
	   static final int STATE_RUNNING = 1;
	   
	   int mState;
	   int mTotal;
	   
	   
	   Handler mHandler;
	   SearchActivity mActivity;
	   String mKeywords = "";
	   
	   EntityManager em;
	   
		public SearchThread(Handler handler, SearchActivity activity, EntityManager entityManager){
			mHandler = handler;
			mActivity = activity;
			em = entityManager;
		}
		
		@Override
		public void run() {
	    	searchResults();
			   
	    	// Hide progress dialog
	    	Message msg = mHandler.obtainMessage();
			mHandler.sendMessage(msg);
			
		}
		
		/**
		 * Clears the shared list first, so ids from an earlier search do not mix with this one.
		 * The list is written from this thread and read by the handler only after the message
		 * arrives.
		 */
		protected void searchResults(){
			
			// Clear array
			mActivity.searchResults.clear();
			
			// Search in particular columns of the item table
			List<String> keys = new ArrayList<String>();
			keys.add("title");
			keys.add("title_advanced");
			keys.add("additional");
			keys.add("prologue");
			keys.add("text");
			keys.add("notes");
			
			// Every listed column is handed to searchBy together with the whole keyword string.
			List<Entity> items = em.searchBy(ItemRepository.getInstance(), keys, mKeywords);

			for (Entity item: items) {
				mActivity.searchResults.add(item.getId());
			}		

		}
		
		/**
		 * If encoding throws, mKeywords keeps its earlier value, which is empty by default.
		 */
		public void setKeywords(String keywords){
			
			try {
				mKeywords = new String(keywords.getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e) {
				
			}


		}


}
