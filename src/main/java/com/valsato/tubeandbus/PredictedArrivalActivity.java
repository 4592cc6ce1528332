/*
 * Fetches the predicted arrival times for one vehicle registration number and lists them, and each
 * row can open the live countdown for its stop. Showing the progress dialog starts the fetch
 * through onPrepareDialog. A failed fetch retries up to MAX_NUMBER_RETRIES times, and
 * parseURLRequest keeps the current task so it can be cancelled. The task's 0 or 1 result reaches
 * handleMessage, which either fills the list or hides it and shows the last error.
 */
package com.valsato.tubeandbus;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valsato.tubeandbus.adapters.PredictionsAdapter;
import com.valsato.tubeandbus.custom.CustomAdListener;
import com.valsato.tubeandbus.parsers.ParsePredictedBusTimes;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class PredictedArrivalActivity extends Activity {

	private static final int PROGRESS_DIALOG = 0;
	/**
	 * Counts retries after the first attempt, so up to 21 fetches run in all.
	 */
	private static final int MAX_NUMBER_RETRIES = 20;
	
	private String url;
	private ParsePredictedBusTimes parser;
	private int parsingTryCount = 0;
	private String errorMessage;
	private String registrationNumber;
	private PredictionsAdapter predictionsAdapter;
	private ProgressDialog progressDialog;
	/**
	 * The task now running, if any; destroyParseURLRequest cancels it before a new one replaces it
	 * or the activity is destroyed.
	 */
	private ParseURLRequest parseURLRequest;
	
	/**
	 * Given to each new adapter so that row taps open the countdown for that stop code.
	 */
	private PredictionsAdapter.OnBusStopClicked busStopClickedListener = new PredictionsAdapter.OnBusStopClicked() {
		public void onBusStopClicked(String stopCode) {
			Intent liveCountDownIntent = new Intent(PredictedArrivalActivity.this, LiveCountDownActivity.class);
			liveCountDownIntent.putExtra("STOP_NUMBER", stopCode);
			PredictedArrivalActivity.this.startActivity(liveCountDownIntent);
		}
	};
	
	//Called when the activity is first created.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.predicted_arrival_activity_layout);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        Intent passedIntent = this.getIntent();	
        // Taken from the REGISTRATION extra and used in both the query and the title text.
        this.registrationNumber = passedIntent.getStringExtra("REGISTRATION");	
        
        this.url = "http://countdown.api.tfl.gov.uk/interfaces/ura/instant_V1?RegistrationNumber="+this.registrationNumber+"&ReturnList=StopCode1,EstimatedTime,ExpireTime,RegistrationNumber";
        
        // Showing the dialog starts the fetch through onPrepareDialog.
        showDialog(PROGRESS_DIALOG);
        
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	setupAdMobView();
    }
    
    @Override
    protected void onDestroy() {
    	try {
    		dismissDialog(PROGRESS_DIALOG);
    	} catch (IllegalArgumentException e) {
    		  // Do nothing.  This is okay.  The dialog simply did not exist.
    	}
    	// Cancelling a running task means its onPostExecute is not called once the activity is
    	// destroyed.
    	destroyParseURLRequest();
    	super.onDestroy();
    }
    
    private void destroyParseURLRequest() {
    	if (parseURLRequest != null) {
    		parseURLRequest.cancel(true);
    		parseURLRequest = null;
    	}
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
    		
    	if (id == PROGRESS_DIALOG) {
    		progressDialog = new ProgressDialog(this);
    		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    		progressDialog.setMessage("Retrieving predicted times");
    	}
        
    	// For any other id this returns whatever progressDialog holds, which may be null.
    	return progressDialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
    	if (id == PROGRESS_DIALOG) {
    		// onPrepareDialog runs on each show, so an older request is cancelled before the new
    		// one starts.
    		destroyParseURLRequest();
    		parseURLRequest = new ParseURLRequest();
            parseURLRequest.execute(this.url);
    	}
    }
    
    private void handleMessage(int msg) {
    	
    	// 0 means success, which shows the list. 1 means failure after the retries, which hides
    	// the list and shows the last error.
    	if (msg == 0) {
    		try {
    			dismissDialog(PROGRESS_DIALOG);
    		} catch (IllegalArgumentException e) {

    		}
    			
    		 ListView busListView = (ListView)findViewById(R.id.listPredictedArrivals);
             busListView.setVisibility(ListView.VISIBLE);
     	
    		this.layoutPredictions();
    	} else if (msg == 1) {
    		try {
    			dismissDialog(PROGRESS_DIALOG);
    		} catch (IllegalArgumentException e) {

    		}
    		ListView busListView = (ListView)findViewById(R.id.listPredictedArrivals);
            // Hides the list rather than finishing, so the activity stays open with only the error
            // toast.
            busListView.setVisibility(ListView.GONE);
            Toast.makeText(this, this.errorMessage, Toast.LENGTH_SHORT).show();
    	}
    }
    
    private void layoutPredictions() {
    	 TextView titleText = (TextView)findViewById(R.id.textViewPredictionTitle);
    	 titleText.setText("Predicted times for registration: "+this.registrationNumber);
    	 this.notifyAdapterOfUpdate();	
    }
   
    private void notifyAdapterOfUpdate() {
    	ListView predictionsListView = (ListView)findViewById(R.id.listPredictedArrivals);
    	
    	// No parser, or an empty prediction list, gives a toast and finishes the activity.
    	if (this.parser == null || this.parser.predictedTimesList.size() < 1) {
    		Toast.makeText(this, "No predictions found.  Please try again", Toast.LENGTH_SHORT).show();
    		this.finish();
    	}
    	
    	if (this.predictionsAdapter != null) {
    		this.predictionsAdapter = null;
    	}
    	// A new adapter wraps the parser's latest list on each update.
    	this.predictionsAdapter = new PredictionsAdapter(this, this.parser.predictedTimesList);
        predictionsListView.setAdapter(this.predictionsAdapter);
        this.predictionsAdapter.setClickedListener(busStopClickedListener);
        this.predictionsAdapter.notifyDataSetChanged();
    }
    
    
    /**
     * Adverts etc.
     */
    private void setupAdMobView() {
    	//Setup admob ad view
        AdView adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");

        // Initiate a generic request to load it with an ad
        AdRequest request = new AdRequest();
        CustomAdListener listener = new CustomAdListener(adView, this);
        adView.setAdListener(listener);
        adView.loadAd(request);
      
        //Add the ad view to screen
        LinearLayout adLayout = (LinearLayout)findViewById(R.id.advertLayout);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        
        adLayout.removeAllViews();
        adLayout.addView(adView, lp);
    }
    
    private class ParseURLRequest extends AsyncTask<String, Void, Integer> {
     
           protected Integer doInBackground(String... urls)  {
        	   int has_error;
        	   
               try{
            	    // A new parser per attempt, so a retry starts from empty results.
            	    PredictedArrivalActivity.this.parser = new ParsePredictedBusTimes(); 
            	    PredictedArrivalActivity.this.parser.parse(PredictedArrivalActivity.this.url);
            	    has_error = 0;
               } catch(Exception e) {
            	   Log.d("LiveCountDownActivity", "There was a Exception: "+e.getMessage());
            	   PredictedArrivalActivity.this.errorMessage = e.getMessage();
            	   has_error = 1;
               }
               
               	// Keeps errorMessage non-null so the error toast has text to show.
               	if (PredictedArrivalActivity.this.errorMessage == null) {
            	   PredictedArrivalActivity.this.errorMessage = "";
               	} 
            
               return has_error;
           }
           
           
        protected void onPostExecute(Integer error) {
        	  if (error == 1 && PredictedArrivalActivity.this.parsingTryCount < MAX_NUMBER_RETRIES) {
         	   PredictedArrivalActivity.this.parsingTryCount++;
         	   // Clears the field, which here still holds this finishing task, before a new
         	   // request takes its place; the null argument is unused because doInBackground reads
         	   // the url field.
         	   PredictedArrivalActivity.this.destroyParseURLRequest();
         	   PredictedArrivalActivity.this.parseURLRequest = new ParseURLRequest();
         	   PredictedArrivalActivity.this.parseURLRequest.execute((String) null);
            }  else {
       	   		PredictedArrivalActivity.this.parsingTryCount = 0;
       	   		PredictedArrivalActivity.this.handleMessage(error);
            	}
        
       
       }
   }

}
