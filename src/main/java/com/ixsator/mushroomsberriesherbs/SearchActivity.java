package com.ixsator.mushroomsberriesherbs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixsator.mushroomsberriesherbs.app.Helper;
import com.ixsator.mushroomsberriesherbs.app.SearchThread;

import java.util.ArrayList;

public class SearchActivity extends AbstractActivity {
	EditText mKeywords;
	
	ProgressDialog mSearchProgressDialog;
	
	/**
	 * The running search, null when none runs. Static, like current, so that a screen recreated
	 * during a search gets the search's dialog back without starting a second one.
	 */
	static SearchThread mSearchThread;
	
	/**
	 * The screen on view; the running search reports to it.
	 */
	static SearchActivity current;
	
	public ArrayList<Integer> searchResults = new ArrayList<Integer>();
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       
       setContentView(R.layout.search);
       
       Helper.overridePendingTransition(this, R.anim.fadein, R.anim.fadeout);
       
       PreferencesActivity.applySettings(this);
       
       mKeywords = (EditText)findViewById(R.id.keywords);
       current = this;
       
       Button btnOK = (Button) findViewById(R.id.search);
       btnOK.setOnClickListener(new View.OnClickListener() {
   		
   				public void onClick(View v) {
   					// Whitespace-only input counts as empty, so no dialog is shown and no search
   					// thread is started.
   					if(mKeywords.getText().toString().trim().length() > 0){
   						showDialog(SearchActivity.PROGRESS_TYPE_SEARCH);
   					}
   					else{
   						Toast.makeText(SearchActivity.this, R.string.toast_emptykeywords, Toast.LENGTH_LONG).show();
   					}
   				}
   			});
       
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.options_simple, menu);
		return true;
	}
	
    /**
     * Runs on the main thread. The message carries no data; results are read from searchResults,
     * which SearchThread fills before it sends.
     */
    final Handler handler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	    	mSearchThread = null;
	    	
	    	if(searchResults.isEmpty()){
	    		Toast.makeText(current, R.string.toast_notfound, Toast.LENGTH_LONG).show();    		
	    	}
	    	else{
		    	Intent listIntent = new Intent(current, ListActivity.class);
				listIntent.putExtra("search_results", searchResults);
				current.startActivity(listIntent);  		
	    	}
	    	

			// removeDialog, not dismiss, so the next showDialog calls onCreateDialog again, and
			// that is where each new search thread is started.
			current.removeDialog(PROGRESS_TYPE_SEARCH);
	    }
	};
	
	
	public final static int PROGRESS_TYPE_SEARCH = 0;	 
	@Override 
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		 
		switch(id) {
			case PROGRESS_TYPE_SEARCH:
				mSearchProgressDialog = new ProgressDialog(this);
				mSearchProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mSearchProgressDialog.setMessage(getString(R.string.progressbar_searching));				
				dialog = mSearchProgressDialog;
				// One thread per search, none for a dialog restored while the search runs; the
				// keywords are read at this moment, not when the button was pressed.
				if(mSearchThread == null){
					mSearchThread = new SearchThread(handler, SearchActivity.this, em);
					mSearchThread.setKeywords(mKeywords.getText().toString());
					mSearchThread.start();
				}
		}
		return dialog;
	}
    


}
