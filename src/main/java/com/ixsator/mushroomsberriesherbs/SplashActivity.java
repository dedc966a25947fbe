/*
 * Shows a splash screen while a background task opens the database once, so that it gets created
 * or migrated before the main screen appears. onCreate loads the settings, applies the saved
 * orientation and starts the loader only when none exists yet. While the task runs, migration
 * messages reach mHandler, which shows or hides a warning line on whichever instance is in
 * current. When the task ends, startMain clears both statics, finishes the splash and opens
 * MainActivity.
 */
package com.ixsator.mushroomsberriesherbs;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ixsator.mushroomsberriesherbs.database.EntityManagerActivity;

public class SplashActivity extends EntityManagerActivity {
	
	/**
	 * Static so that an instance recreated during loading finds the existing task and does not
	 * start a second load. The task reports to current, the instance on screen.
	 */
	static LoaderAsyncTask loader = null;
	static SplashActivity current = null;

    private TextView statusView;
	
    /**
     * Created on the main thread, so it updates views there even though the migration code posts
     * from the loader's worker thread. msg.obj must be non-null and print as an integer, or
     * parseInt throws.
     */
    Handler mHandler = new Handler() {        
    	@Override
    	public void handleMessage(Message msg) {            
    		// A positive value, such as 1, shows the initialization warning. Zero or a negative
    		// value hides it again.
    		if (Integer.parseInt(  msg.obj.toString() ) > 0) {
            	current.statusView.setVisibility(View.VISIBLE);
            } else {
            	current.statusView.setVisibility(View.GONE);
            }

    	}
	};
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
	    super.onCreate(savedInstanceState);
	    
	    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    
	    setContentView(R.layout.splash);
	    
	    
		
		PreferencesActivity.loadSettings(this);
		
		
		
		// Orientation 1 forces portrait, any other positive value forces landscape,
		// and 0 or below keeps the system default.
		if(PreferencesActivity.preferencesSet.get(PreferencesActivity.PREF_ORIENTATION_ID) > 0){
			this.setRequestedOrientation(PreferencesActivity.preferencesSet.get(PreferencesActivity.PREF_ORIENTATION_ID) == 1 ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		
		
        // current must be set before the loader can finish, because onPostExecute and mHandler
        // both reach the screen through it.
        statusView = (TextView) findViewById(R.id.init_warning);
        current = this;
        
        if(loader == null){
        	loader = new LoaderAsyncTask(mHandler);
            loader.execute();
        }
	}
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		
		// A recreated instance takes the running task over, so only leaving the screen stops it.
		if(!isFinishing()){
			return;
		}
		
		if(loader != null){
			if (loader.getStatus() == AsyncTask.Status.RUNNING) {
				loader.cancel(true);
			} 			
		}
	
		// Cleared so that the next launch of this screen starts a new load instead of finding a
		// cancelled task.
		loader = null;
		
	}
	

	/**
	 * Clears loader and current before leaving, so a later splash starts a fresh load. The
	 * argument is not read.
	 */
	void startMain(Bundle savedInstanceState){

		if(this != null){
			finish();
		}

		loader = null;
		current = null;
		startActivity(new Intent(this, MainActivity.class));
		
	}

	/**
	 * Returns the versionName from the package manager, or "?" when the package info cannot be
	 * found.
	 */
	public static String getVersionApp(Context context){
		
    	
        String sVersion = "?";
        
        try {
            sVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionName;
		} catch (NameNotFoundException e) {
		}
              
        return sVersion;
		
	}

	public class LoaderAsyncTask extends AsyncTask<Void, Void, Void> {
    	
    	private Handler mHandler;
    	
        public LoaderAsyncTask(Handler handler){
        	mHandler = handler;
        }

		@Override
		protected Void doInBackground(Void... params) {

			// Both settings are made before getWritableDatabase, because that first open is where
			// creation or migration runs and reports to the handler.
			em.sleepOnFirstOpen = true;
			
			em.setMigrationHandler(mHandler);
			
			// Open the database once so it gets created or migrated
			SQLiteDatabase db = em.getWritableDatabase();
			db.close();

			// Set only after the database is ready.
			LocationActivity.LOCATION_NOTIFICATION = true;
			
			return null;
		}
		
        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
        
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);            
            // Runs on the main thread. It goes through current rather than the enclosing instance,
            // so a screen recreated during loading is the one that finishes.
            current.startMain(null);
        }		
		
        
    }
	
}
