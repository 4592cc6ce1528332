/*
 * Turns a typed search term into a list of nearby bus stops in two network steps, each run by a
 * background task that a progress dialog's preparation starts. The first step parses places or a
 * postcode for the query. A postcode goes straight on, while other results are offered in a choice
 * dialog. The chosen place's coordinates become a bounding-box URL in busStopNameQueryURL, and the
 * second step parses the stops inside that box into the list. List rows open a live countdown, the
 * map button opens a map, and failed fetches retry through the shared parsingTryCount before the
 * activity gives up and finishes.
 */
package com.valsato.tubeandbus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valsato.tubeandbus.adapters.BusRouteAdapter;
import com.valsato.tubeandbus.custom.CustomAdListener;
import com.valsato.tubeandbus.parsers.ParseBusStops;
import com.valsato.tubeandbus.parsers.ParseBusStopsFromPlace;
import com.valsato.tubeandbus.utils.LocationUtils;
import com.valsato.tubeandbus.vo.BusStopVO;
import com.valsato.tubeandbus.vo.PlaceVO;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.android.maps.GeoPoint;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;

public class PlaceAreaSearchActivity extends Activity {
	
	/**
	 * Base address for the place search; onCreate appends the encoded query to it.
	 */
	private static final String SEARCH_QUERY_URL = "http://countdown.tfl.gov.uk/search?searchTerm=";
	
	/**
	 * Assigned in onPrepareDialog when the stop fetch starts; the map button treats non-null as
	 * having stops to show.
	 */
	private ParseBusStops parseBusStops;
	private ParseBusStopsFromPlace parseBusStopsFromPlace;
	/**
	 * Raw text from the SEARCH_QUERY extra; it also names a postcode place and labels the retrieve
	 * dialog until a place is chosen.
	 */
	private String busStopNameQuery;
	/**
	 * Read by whichever background task runs next, so it must be set before the matching dialog is
	 * shown.
	 */
	private String busStopNameQueryURL;
	/**
	 * Shared by both tasks: each failure below 20 adds one and starts a new attempt, and any final
	 * outcome resets it to 0.
	 */
	private int parsingTryCount;
    /**
     * Holds lat and lng as strings, which are parsed to doubles wherever coordinates are needed.
     */
    private PlaceVO selectedPlaceVO;
    /**
     * Written on the background thread by a failed attempt and read by the error toast on the main
     * thread.
     */
    private String errorMessage;
    private BusRouteAdapter busRouteAdapter;
    
    /**
     * The two dialog ids double as triggers, since onPrepareDialog starts the fetch that belongs
     * to each one; the values from PLACE_PARSING on are task results passed to handleMessage.
     */
    private static final int INITIAL_SEARCH_DIALOG = 0;
	private static final int RETRIEVE_PLACE_DIALOG = 1;
	private static final int PLACE_PARSING = 2;
	private static final int BUS_STOPS_PARSING = 3;
	private static final int PARSING_ERROR = 4;
	private static final int NOTHING_FOUND_ERROR = 5;
	
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.place_search_layout);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.busStopNameQuery = getIntent().getStringExtra("SEARCH_QUERY");
        
        // The query is URL encoded, so spaces and characters such as & reach the server as typed.
        // updateBusSearchUrl later replaces this field with the markers URL for the chosen place.
        this.busStopNameQueryURL = SEARCH_QUERY_URL+Uri.encode(this.busStopNameQuery);
    
        addButtonListeners();
        
        // Showing the dialog is what starts the place fetch, through onPrepareDialog, so the URL
        // above must already be built.
        showDialog(INITIAL_SEARCH_DIALOG);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // The banner is rebuilt on every resume.
        setupAdMobView();
    }
    
    @Override
    protected void onDestroy() {
    	// Either dialog may still be open while a fetch runs; dismissDialog throws
    	// IllegalArgumentException for an id that was never shown.
    	try {
    		dismissDialog(INITIAL_SEARCH_DIALOG);
    		dismissDialog(RETRIEVE_PLACE_DIALOG);
    	} catch (IllegalArgumentException e) {
    		  // Do nothing.  This is okay.  The dialog simply did not exist.
    	}
    	
    	super.onDestroy();
    }
    
    
    @Override
    protected Dialog onCreateDialog(int id) {
    	// Both known ids get a spinner; any other id gets a plain ProgressDialog with no message.
    	ProgressDialog dialog = new ProgressDialog(this);
    	if (id == INITIAL_SEARCH_DIALOG) {
    		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    		dialog.setMessage("Retrieving data");
    	} else if (id == RETRIEVE_PLACE_DIALOG) {
    		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    		// Falls back to the typed query when no place has been chosen yet.
    		dialog.setMessage("Retrieving stops near "+(this.selectedPlaceVO != null?this.selectedPlaceVO.name: this.busStopNameQuery));
    	}
    	return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
    	// Runs on each showDialog call, so each time a dialog appears a fresh parser and a fresh
    	// task start; the task's result later dismisses that dialog through handleMessage.
    	if (id == INITIAL_SEARCH_DIALOG) {
    		this.parseBusStopsFromPlace = new ParseBusStopsFromPlace();
    		ParseURLRequest parseURLTask = new ParseURLRequest();
            // The argument is ignored; the task reads busStopNameQueryURL directly.
            parseURLTask.execute("");
    	} else if (id == RETRIEVE_PLACE_DIALOG) {
    		this.parseBusStops = new ParseBusStops();
    		ParseBusStopsTask parseBusStopsTask = new ParseBusStopsTask();
            parseBusStopsTask.execute();
    	}
    }
    
    private void addButtonListeners() {
    	Button mapButton = (Button)this.findViewById(R.id.viewMapButton);
    	mapButton.setOnClickListener(
    			new android.view.View.OnClickListener() {

					public void onClick(View v) {
						Intent mapIntent = new Intent(PlaceAreaSearchActivity.this, PlaceSearchMapActivity.class);
						Bundle bundle = new Bundle();
						// parseBusStops is set once the stop fetch begins, and selectedPlaceVO is
						// set before that fetch's dialog is shown, so both can be read here.
						if (parseBusStops != null) {
							bundle.putParcelableArrayList("BUS_STOPS", parseBusStops.getBusStopList());
							bundle.putString("PLACE_NAME", selectedPlaceVO.name);
							bundle.putDouble("PLACE_LAT", Double.parseDouble(selectedPlaceVO.lat));
							bundle.putDouble("PLACE_LNG", Double.parseDouble(selectedPlaceVO.lng));
							
							mapIntent.putExtras(bundle);
							PlaceAreaSearchActivity.this.startActivity(mapIntent);
						} else {
							Toast.makeText(PlaceAreaSearchActivity.this, "No bus stops retrieved.  Can't view map", Toast.LENGTH_LONG).show();
						}
					}
    		
    			}
    	);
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
        
        // Clearing first keeps repeated resumes from stacking banners in the layout.
        adLayout.removeAllViews();
        adLayout.addView(adView, lp);
    }
    
    /**
     * Bearings 225 and 45 point south-west and north-east, so the two corners lie on opposite
     * diagonals of the point and span a box around it.
     */
    private void updateBusSearchUrl(double latitude, double longitude) {
    	//Get bounding box from points 0.7 away to the south-west and north-east
    	GeoPoint swPoint = LocationUtils.getPointFromBearing(225, 0.7, latitude, longitude);
    	GeoPoint nePoint = LocationUtils.getPointFromBearing(45, 0.7, latitude, longitude);
    	
    	// GeoPoint holds microdegrees; dividing by 1E6 gives degrees, so 51507400 becomes 51.5074.
    	double swLat = swPoint.getLatitudeE6() / 1E6;
    	double swLng = swPoint.getLongitudeE6() / 1E6;
    	double neLat = nePoint.getLatitudeE6() / 1E6;
    	double neLng = nePoint.getLongitudeE6() / 1E6;
    	
    	// Replaces the place search URL, so the next ParseBusStopsTask reads the stops in this
    	// box.
    	this.busStopNameQueryURL = "http://countdown.tfl.gov.uk/markers/swLat/"+swLat+"/swLng/"+swLng+"/neLat/"+neLat+"/neLng/"+neLng+"/";
    }
    
    private void showPlaceChoice() {
    	// Only called after a successful place parse, so this is the list just fetched.
    	final ArrayList<PlaceVO> placeList = this.parseBusStopsFromPlace.getPlaceList();
		 
		 CharSequence[] placeNames = new CharSequence[placeList.size()];
		 
		 for (int i = 0; i < placeList.size(); i++) {
			 PlaceVO place = placeList.get(i);
			 placeNames[i] = place.name;
		 }
		 
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
		   builder.setTitle("Choose Location");
		   // -1 leaves no item checked, so the first tap makes the choice.
		   builder.setSingleChoiceItems(placeNames, -1, new DialogInterface.OnClickListener() {

			
			public void onClick(DialogInterface dialog, int item) {
				// placeNames was filled in placeList order, so the tapped index picks the matching
				// place.
				PlaceAreaSearchActivity.this.selectedPlaceVO = placeList.get(item);
				PlaceAreaSearchActivity.this.updateBusSearchUrl(Double.parseDouble(PlaceAreaSearchActivity.this.selectedPlaceVO.lat),
						Double.parseDouble(PlaceAreaSearchActivity.this.selectedPlaceVO.lng));
				 dialog.dismiss();
				 // The URL is updated first because showing this dialog starts the stop fetch that
				 // reads it.
				 PlaceAreaSearchActivity.this.showDialog(PlaceAreaSearchActivity.RETRIEVE_PLACE_DIALOG);
			}
		    });
		   AlertDialog alert = builder.create();
		   alert.show();
    }
    
    
    private void layoutBusStops() {
    	//Instantiate custom list view
      	 ListView placeSearchListView = (ListView)findViewById(R.id.placeSearchListView);
      	 TextView searchNearTextView = (TextView)findViewById(R.id.textViewPlaceSearch);
      	 
      	 // Relies on selectedPlaceVO, which both the postcode path and the choice dialog set
      	 // before the stop fetch.
      	 searchNearTextView.setText("Stops near "+this.selectedPlaceVO.name);
      	 
      	 //Instantiate custom adapter and attach to view
      	 if (this.busRouteAdapter != null) {
      		this.busRouteAdapter = null;
      	 }
      	 // A new adapter is built over the latest parsed list each time stops are laid out.
      	 this.busRouteAdapter = new BusRouteAdapter(this, this.parseBusStops.getBusStopList());
      	 placeSearchListView.setAdapter(this.busRouteAdapter);
      	 
      	placeSearchListView.setOnItemClickListener(new ItemClickListener());	 
    }
	    
	   
	    /**
	     * Runs the place search off the main thread and maps the outcome to a result code; only
	     * onPostExecute touches the UI.
	     */
	    private class ParseURLRequest extends AsyncTask<String, Void, Integer> {
	    	
	          protected Integer doInBackground(String... urls)  {
	        	  int result;
	        	  // The specific catches must stay above IOException because they are its
	        	  // subclasses; they all give PARSING_ERROR and differ only in the logged text.
	        	  try {
	        		  // Fills parseBusStopsFromPlace, which handleMessage and showPlaceChoice read
	        		  // after this returns.
	        		  PlaceAreaSearchActivity.this.parseBusStopsFromPlace.parse(PlaceAreaSearchActivity.this.busStopNameQueryURL);
	        		  result = PLACE_PARSING;
	        	  } catch (ClientProtocolException cpe) {
	        		  Log.d("LiveCountDownActivity", "There was a ClientProtocolException: "+cpe.getMessage());
	        		  PlaceAreaSearchActivity.this.errorMessage = cpe.getMessage();
	        		  result = PARSING_ERROR;
	        	  } catch (SocketTimeoutException st) {
	        		  Log.d("LiveCountDownActivity", "There was a SocketTimeoutException: "+st.getMessage());
	        		  PlaceAreaSearchActivity.this.errorMessage = st.getMessage();
	        		  result = PARSING_ERROR;
	        	  } catch (ConnectTimeoutException ce) {
	        		  Log.d("LiveCountDownActivity", "There was a ConnectTimeoutException: "+ce.getMessage());
	        		  PlaceAreaSearchActivity.this.errorMessage = ce.getMessage();
	        		  result = PARSING_ERROR;
	        	  } catch (SocketException se) {
	        		  Log.d("LiveCountDownActivity", "There was a SocketException: "+se.getMessage());
	        		  PlaceAreaSearchActivity.this.errorMessage = se.getMessage();
	        		  result = PARSING_ERROR;
	        	  } catch (IOException ioe) {
	        		  Log.d("LiveCountDownActivity", "There was a IOException: "+ioe.getMessage());
	        		  PlaceAreaSearchActivity.this.errorMessage = ioe.getMessage();
	        		  result = PARSING_ERROR;
	        	  } catch (Exception e) {
	        		  Log.d("LiveCountDownActivity", "There was a Exception: "+e.getMessage());
	        		  PlaceAreaSearchActivity.this.errorMessage = e.getMessage();
	        		  // Two exact messages mean the search found nothing and become
	        		  // NOTHING_FOUND_ERROR, which is not retried; any other message, or none,
	        		  // counts as a retryable PARSING_ERROR.
	        		  if (PlaceAreaSearchActivity.this.errorMessage != null && 
	        				  (PlaceAreaSearchActivity.this.errorMessage.equals("No data found that match your query.") ||
	        						  PlaceAreaSearchActivity.this.errorMessage.equals("No places or stops found that match your search query"))) {
	        			  result = NOTHING_FOUND_ERROR;
	        		  } else {
	        			  result = PARSING_ERROR;
	        		  }
	        	  }
	              
	              return result;
	          }
	          
	       protected void onPostExecute(Integer result) {
	           // With the counter starting at 0, twenty retries are allowed, so up to 21 attempts
	           // run before the error reaches handleMessage, which shows a toast and finishes.
	           if (result == PARSING_ERROR && PlaceAreaSearchActivity.this.parsingTryCount < 20) {
	        	   PlaceAreaSearchActivity.this.parsingTryCount++;
	        	   ParseURLRequest parseURLTask = new ParseURLRequest();
	        	   parseURLTask.execute("");
	           } else if (result == NOTHING_FOUND_ERROR) {
	        	   Toast.makeText(PlaceAreaSearchActivity.this, "ERROR: There was no data found for your search query", Toast.LENGTH_LONG).show();
	        	   PlaceAreaSearchActivity.this.finish();
	           } else {
	        	   // Reset so that a stop fetch that follows starts its own count from 0.
	        	   PlaceAreaSearchActivity.this.parsingTryCount = 0;
	        	   PlaceAreaSearchActivity.this.handleMessage(result);
	           }
	         }
	     }
    
    /**
     * Called only on the main thread, from the tasks' onPostExecute.
     */
    private void handleMessage(int result) {
    	switch (result) {
    	//PLACE
    	case PLACE_PARSING:
    		try {
    			// dismissDialog throws IllegalArgumentException if the dialog was never shown;
    			// that is ignored here and below.
    			dismissDialog(INITIAL_SEARCH_DIALOG);
    		} catch (IllegalArgumentException e) {
    		}
    		// A postcode search yields one coordinate pair, so a PlaceVO named after the typed
    		// query is built from it, and the choice dialog is skipped before the stop fetch is
    		// shown.
    		if (this.parseBusStopsFromPlace.isPostCode()) {
    			this.selectedPlaceVO = new PlaceVO();
    			this.selectedPlaceVO.lat = this.parseBusStopsFromPlace.getLatitude();
    			this.selectedPlaceVO.lng = this.parseBusStopsFromPlace.getLongitude();
    			this.selectedPlaceVO.name = this.busStopNameQuery;
    			
    			this.updateBusSearchUrl(Double.parseDouble(this.parseBusStopsFromPlace.getLatitude()),
    					Double.parseDouble(this.parseBusStopsFromPlace.getLongitude()));
    			showDialog(PlaceAreaSearchActivity.RETRIEVE_PLACE_DIALOG);
    		} else {
    			showPlaceChoice();
    		}
    		
    		break;
    		//BUS STOPS
    	case BUS_STOPS_PARSING:
    		try {
    			dismissDialog(RETRIEVE_PLACE_DIALOG);
    		} catch (IllegalArgumentException e) {
    		}
    		layoutBusStops();
    		break;
    		
    	// Reached only once the retries are used up; the last saved message is appended and the
    	// activity closes.
    	case PARSING_ERROR:
    		Toast.makeText(this, "Error retrieving Bus Stops: "+this.errorMessage, Toast.LENGTH_LONG).show();
    	    this.finish();
    		break;
    	}
    }
	      	
    /**
     * Opens the live countdown for the tapped row, passing its name, stop code and direction.
     */
    private class ItemClickListener implements AdapterView.OnItemClickListener {
	    	
	    	public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
	    		ListView listView = (ListView) parent;

	    		BusRouteAdapter busRouteAdapter = (BusRouteAdapter) listView.getAdapter();
	    		ArrayList<BusStopVO> busStopList = busRouteAdapter.getBusStopList();
	    		
	    		// pos indexes the adapter's own list, the one handed to it in layoutBusStops.
	    		BusStopVO busStop = busStopList.get(pos);
	    		
	    		Intent liveCountDownIntent = new Intent(PlaceAreaSearchActivity.this, LiveCountDownActivity.class);

				liveCountDownIntent.putExtra("STOP_NAME", busStop.name);
				liveCountDownIntent.putExtra("STOP_NUMBER", busStop.stopCode);
				liveCountDownIntent.putExtra("TOWARDS", busStop.towards);
				PlaceAreaSearchActivity.this.startActivity(liveCountDownIntent);
	    		
	    	}
	    	
	 }
    
    /**
     * Second stage: fetches the stops inside the box built by updateBusSearchUrl.
     */
    private class ParseBusStopsTask extends AsyncTask<String, Void, Integer> {
    	
        protected Integer doInBackground(String... urls)  {
        	int result;
        	
        	try {
        		PlaceAreaSearchActivity.this.parseBusStops.parse(PlaceAreaSearchActivity.this.busStopNameQueryURL);
        		result = BUS_STOPS_PARSING;
        	} catch (Exception e) {
        		// All failures here give PARSING_ERROR; the message is kept for the final toast.
        		PlaceAreaSearchActivity.this.errorMessage = e.getMessage();
        		result = PARSING_ERROR;
        	}
            
           return result;
        }
        
     protected void onPostExecute(Integer result) {
         
         // Uses the same counter and limit as the place search; there is no nothing-found case
         // here, so a final failure reaches handleMessage as PARSING_ERROR.
         if (result == PARSING_ERROR && PlaceAreaSearchActivity.this.parsingTryCount < 20) {
      	   PlaceAreaSearchActivity.this.parsingTryCount++;
      	   ParseBusStopsTask parseBusStopsTask = new ParseBusStopsTask();
      	   parseBusStopsTask.execute("");
         }  else {
      	   PlaceAreaSearchActivity.this.parsingTryCount = 0;
      	   PlaceAreaSearchActivity.this.handleMessage(result);
         }
       }
   }

}
