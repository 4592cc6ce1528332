/*
 * Home screen activity. On creation it opens the database and the location provider, records the
 * installed version, counts a launch, fetches a remote notification feed in the background, loads
 * a banner ad and wires the menu buttons. Slow work runs in three AsyncTasks whose references are
 * kept in fields, so onDestroy can cancel each one after closing the database and removing
 * location updates. A version code higher than the stored one opens the welcome screen with the
 * what's-new flag. The notification task carries its findings in its own fields from the
 * background work to the dialog it shows on the UI thread.
 */
package com.valsato.tubeandbus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.Toast;

import com.valsato.tubeandbus.custom.CustomAdListener;
import com.valsato.tubeandbus.database.DataBaseHelperWrapper;
import com.valsato.tubeandbus.location.LocationManagerProvider;
import com.valsato.tubeandbus.parsers.JsonParser;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends Activity 
{
	/**
	 * Task references kept so onDestroy can cancel them; each is set back to null once cancelled.
	 */
	private StartInitDatabaseTask startInitDatabaseTask;
	private StartLocationManagerTask startLocationManagerTask;
	private CheckForNotificationsTask checkForNotificationsTask;

	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);	   
	    setContentView(R.layout.main_layout);	
	    
	    // The database is first initialised on the UI thread, where a failure shows as a long
	    // toast; the background task below calls init again and drops its IOException silently.
	    try {DataBaseHelperWrapper.getInstance().init(this);} catch(IOException io) {Toast.makeText(this, io.getMessage(), Toast.LENGTH_LONG).show();}
	    
	    startInitDatabaseTask = new StartInitDatabaseTask();
	    startInitDatabaseTask.execute((Void) null);
	    
	    startLocationManagerTask = new StartLocationManagerTask();
	    startLocationManagerTask.execute((Void) null);
	    
	    try
	    {
	    	// Any failure here is swallowed, so onCreate carries on and no version name is stored.
	    	PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);	       
	        String latestVersionName = pInfo.versionName;
	        PersistentPreferences.storeLastVersionName(this, latestVersionName);
	    }
	    catch(Exception e){}
	    
	    PersistentPreferences.appLaunched(this);
	    
	    checkForNotificationsTask = new CheckForNotificationsTask();
	    checkForNotificationsTask.execute((Void) null);

	    createAdView();
	    
	    // checkForUpdatedBuild stores the new code itself, so the welcome screen opens once per
	    // upgrade: with 4 stored and 5 installed it opens and stores 5, and on the next launch 5 >
	    // 5 is false.
	    if(checkForUpdatedBuild())
	    	startActivity(new Intent(this, WelcomeActivity.class).putExtra("showWhatsNew", true));
	    
	    addButtonListeners();
	}
	
	public void onDestroy()
	{
		// The database and location updates are released first; cancel(true) then interrupts any
		// background work still running.
		DataBaseHelperWrapper.getInstance().close();
		LocationManagerProvider.getInstance().removeUpdates();
		
		destroyStartInitDatabaseTask();
		destroyStartLocationManagerTask();
		destroyCheckForNotificationsTask();
		super.onDestroy();
	}
	
	public void onPause()
	{
		super.onPause();
	}

	/**
	 * Passing true interrupts the worker thread if it is running, and nulling the field makes a
	 * second call do nothing.
	 */
	private void destroyStartInitDatabaseTask()
	{
		if(startInitDatabaseTask != null)
		{
			startInitDatabaseTask.cancel(true);
			startInitDatabaseTask = null;
		}
	}
	
	private void destroyStartLocationManagerTask()
	{
		if(startLocationManagerTask != null)
		{
			startLocationManagerTask.cancel(true);
			startLocationManagerTask = null;
		}
	}
	
	private void destroyCheckForNotificationsTask()
	{
		if(checkForNotificationsTask != null)
		{
			checkForNotificationsTask.cancel(true);
			checkForNotificationsTask = null;
		}
	}
	
	private void createAdView()
    {
    	// The layout set in onCreate must contain this view, or findViewById returns null and the
    	// cast view cannot be used.
    	AdView adView = (AdView) this.findViewById( R.id.mainAdView );
    	AdRequest request = new AdRequest();    	
    	adView.setAdListener(new CustomAdListener(adView, this));
    	adView.loadAd(request);
    }
    
    private void addButtonListeners()
    {
    	Button favouriteButton = (Button) findViewById(R.id.favouriteButtonMain);
        favouriteButton.setOnClickListener(buttonListener);
        
        Button journeyPlannerButton = (Button) findViewById(R.id.journeyPlannerButtonMain);
        journeyPlannerButton.setOnClickListener(buttonListener);
        
        Button tubeButton = (Button)findViewById(R.id.tubeButtonMain);
        tubeButton.setOnClickListener(buttonListener);
        
        Button busButton = (Button) findViewById(R.id.busButtonMain);
        busButton.setOnClickListener(buttonListener);
        
        Button mapButton = (Button) findViewById(R.id.mapButtonMain);
        mapButton.setOnClickListener(buttonListener);
        
        Button aboutButton = (Button) findViewById(R.id.aboutButtonMain);
        aboutButton.setOnClickListener(buttonListener);
    }
	
	/**
	 * One listener serves all six buttons; an id outside the switch leaves intent null, so nothing
	 * starts.
	 */
	OnClickListener buttonListener = new OnClickListener()
	{
        public void onClick(View view) 
        {
            Intent intent = null;
            
            switch (view.getId()) {
            case R.id.favouriteButtonMain:
                intent = new Intent(MainActivity.this, FavouritesActivity.class);
               break;
            case R.id.journeyPlannerButtonMain:
            	intent = new Intent(MainActivity.this, JourneyPlannerActivity.class);
            	break;
            case R.id.tubeButtonMain:
                intent = new Intent(MainActivity.this, TubeActivity.class);
            	break;
            case R.id.busButtonMain:
                intent = new Intent(MainActivity.this, BusActivity.class);
            	break;
            case R.id.mapButtonMain:
                intent = new Intent(MainActivity.this, MapsActivity.class);
            	break;
            case R.id.aboutButtonMain:
            	// The about button reuses the welcome screen, without the showWhatsNew extra that
            	// onCreate adds after an upgrade.
            	intent = new Intent(MainActivity.this, WelcomeActivity.class);
            	break;
            default:
                break;
            }
            
            if(intent != null)
            	startActivity(intent); 
        }
	};
	
	private boolean checkForUpdatedBuild()
	{
		boolean updated = false;
		// Integer.MIN_VALUE marks an unknown version code: if the lookup fails, the stored value
		// is neither compared nor changed and false is returned.
		int latestVersionNumber = Integer.MIN_VALUE;		
		
		//check for updated version number
		try
	    {
	    	PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);	       
	    	latestVersionNumber = pInfo.versionCode;
	    }
	    catch(Exception e){}
		
		if(latestVersionNumber != Integer.MIN_VALUE)
		{
			int lastStoredVersion = PersistentPreferences.getLastVersionNumber(this);
			// Strictly greater, so reinstalling the same or an older version does not count as an
			// update.
			if(latestVersionNumber > lastStoredVersion)
			{
				updated = true;
				PersistentPreferences.storeLastVersionNumber(this, latestVersionNumber);
			}
		}
		
		return updated;
	}

	private class StartInitDatabaseTask extends AsyncTask<Void, Void, Void>
	{    
		protected Void doInBackground(Void... msg) 
		{
			try {DataBaseHelperWrapper.getInstance().init(MainActivity.this);} catch(IOException io){}
			
			return null;
		}

		protected void onPostExecute(Void message) 
		{
			
		}
	}
	
	private class StartLocationManagerTask extends AsyncTask<Void, Void, Void>
	{    
		/**
		 * init runs off the UI thread, and requestUpdates waits for onPostExecute so that it
		 * always follows init.
		 */
		protected Void doInBackground(Void... msg) 
		{
			LocationManagerProvider.getInstance().init(MainActivity.this);
			return null;
		}

		protected void onPostExecute(Void message) 
		{
			// Runs on the UI thread and not at all once onDestroy has cancelled the task, so no
			// updates are requested after onDestroy removed them.
			LocationManagerProvider.getInstance().requestUpdates(0, 0);
		}
	}
	
	private class CheckForNotificationsTask extends AsyncTask<Void, Void, Void>
	{   
		/**
		 * Written in doInBackground and read in onPostExecute; messageText ends up holding only
		 * the last new entry accepted.
		 */
		private String messageText = "";
		private String createdText = "";
		private boolean notification = false;
		
		protected Void doInBackground(Void... msg) 
		{
			final String NOTIFICATIONS_URL = "https://api.twitter.com/1/statuses/user_timeline.json?screen_name=example_feed&trim_user=true&include_entities=false&exclude_replies=true&contributor_details=false&include_rts=false&since_id=1297677600000&count=5";
			JsonParser jsonParser = new JsonParser();
									
			try 
	        {
				// The fetched data is cast to String, so any other result type throws a
				// ClassCastException, which is caught and logged below.
				jsonParser.parse(NOTIFICATIONS_URL);
					
				JSONArray jsonArray = new JSONArray((String)jsonParser.getData());
				// The stored "time" is in fact the highest entry id seen so far; each entry's id,
				// read as a string and parsed to long, is compared with it.
				long lastTime = PersistentPreferences.getLastNotificationTime(MainActivity.this);
				
				for(int i=0; i<jsonArray.length(); i++)
				{
					// Each entry whose id is above the highest id seen so far overwrites the message,
					// date, type and stored id, so of several new entries the newest is kept in
					// whatever order the feed lists them.
					long id = Long.parseLong(((JSONObject)jsonArray.get(i)).getString("id"));
					
					if(id > lastTime)
					{
						messageText = ((JSONObject)jsonArray.get(i)).getString("text");
						createdText = ((JSONObject)jsonArray.get(i)).getString("created_at");
						notification = true;
						
						// Any text containing "#tfl" is stored with type "#tfl"; all other text is
						// stored as "#app".
						int tflError = messageText.indexOf("#tfl");
						if(tflError != -1)
						{
							PersistentPreferences.storeLastNotificationType(MainActivity.this, "#tfl");
						}
						else
						{
							PersistentPreferences.storeLastNotificationType(MainActivity.this, "#app");
						}
						
						PersistentPreferences.storeLastNotificationTime(MainActivity.this, id);
						lastTime = id;
						PersistentPreferences.storeLastNotificationCreatedAtString(MainActivity.this, createdText);
						PersistentPreferences.storeLastNotificationMessage(MainActivity.this, messageText);
					}
				}
				
				// This runs even when no new entry arrived, so a "#tfl" entry stored earlier today
				// still sets the flag on later launches.
				Date today = new Date();				
				String lastCreateDate = PersistentPreferences.getLastNotificationCreatedAtString(MainActivity.this);				
				// Matches text such as "Wed Aug 27 13:08:45 +0000 2008". Locale.ENGLISH lets day
				// and month names parse whatever the device language; text that does not match
				// makes parse throw, leaving the flag unchanged.
				DateFormat df = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
				Date lastDate = df.parse(lastCreateDate);				
				// The calendar date (local time) of now and of the stored entry is compared.
				DateFormat dayFormat = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
				String day1 = dayFormat.format(today);
				String day2 = dayFormat.format(lastDate);				
				String type = PersistentPreferences.getLastNotificationType(MainActivity.this);
				
				// The flag is only ever set to true here; nothing in this class resets it.
				if(day1.equals(day2) && type.equals("#tfl"))
				{
					PersistentPreferences.tflSystemProblems = true;
				}				
			} 
	        catch (Exception e) 
	        {
	            // A network, JSON, number or date failure ends the work early. Entries stored
	            // before the failure stay stored, and notification may already be true, so the
	            // dialog can still appear.
	            Log.d("LiveBusTracker","There was an error: " + e.getMessage());
	        }
			
			return null;
		}

		/**
		 * Not called once onDestroy has cancelled the task, so no dialog is built for a destroyed
		 * activity. The title reads TFL Notification whatever type was stored.
		 */
		protected void onPostExecute(Void message) 
		{
			//display dialog if we're notifying the user
			if(notification)
			{				
				final AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();
				alertDialog.setTitle("TFL Notification");
				alertDialog.setMessage(messageText);		
				alertDialog.setButton("OK", new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						alertDialog.dismiss();
					}
				});
				alertDialog.show();
			}
		}
	}
}
