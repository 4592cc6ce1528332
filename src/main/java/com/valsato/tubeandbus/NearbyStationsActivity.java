/*
 * Lists tube stations by straight-line distance from the device, and for a tapped station asks
 * which line before opening a countdown for that station and line. The spinner dialog drives the
 * lookup: onPrepareDialog starts RetrieveAllStations only when a location is known and no list has
 * been built. With no fix at onCreate, the activity registers its handler with
 * LocationManagerProvider, and a RECEIVED_NEW_LOCATION message stores the location and shows the
 * dialog again, which starts the task. The task reads all stations off the UI thread, and
 * onPostExecute measures and sorts them before createView shows them and sets
 * nearbyStationsRetrieved, after which new fixes only update currentLocation.
 */
package com.valsato.tubeandbus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valsato.tubeandbus.adapters.NearbyStationsAdapter;
import com.valsato.tubeandbus.constants.Constants;
import com.valsato.tubeandbus.custom.CustomAdListener;
import com.valsato.tubeandbus.database.DataBaseHelperWrapper;
import com.valsato.tubeandbus.location.LocationManagerProvider;
import com.valsato.tubeandbus.vo.StationVO;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class NearbyStationsActivity extends Activity{
	private ArrayList<StationVO> stationsList;
	/**
	 * Set in onCreate and replaced by each RECEIVED_NEW_LOCATION message; onPostExecute measures
	 * from whatever it holds when it runs.
	 */
	private Location currentLocation;
	private HashMap<StationVO, Float> nearStationsHashMap = new HashMap<StationVO, Float>();
	private RetrieveAllStations retrieveAllStations;
	private ProgressDialog progressDialog;
	private NearbyStationsAdapter stationsAdapter;
	/**
	 * Set by createView when a lookup ends, with or without stations; from then on neither
	 * onPrepareDialog nor the handler starts another lookup.
	 */
	private boolean nearbyStationsRetrieved;
	
		/**
		 * Created while the activity is constructed on the UI thread, so its messages run there
		 * and may touch the dialog and the fields.
		 */
		final Handler handler = new Handler() {
	        public void handleMessage(Message msg) {
	        	// RECEIVED_NEW_LOCATION carries a new Location in msg.obj; until the list is built the
	        	// dialog is reshown so onPrepareDialog can start the lookup now a location exists.
	        	int eventId = msg.arg1;
	        	switch( eventId )
	            {
	                case Constants.RECEIVED_NEW_LOCATION:
	                	currentLocation = (Location) msg.obj;
	                	if(nearbyStationsRetrieved) {
	                		break;
	                	}
	                	try{
	      			        // dismissDialog throws IllegalArgumentException when the dialog was
	      			        // never shown, which is ignored.
	      			        dismissDialog(0);
	      				}catch(IllegalArgumentException e) {

	      				}
	      				// A second fix before the list is built also reaches here, so
	      				// onPrepareDialog cancels the running lookup and starts it again.
	      				showDialog(0);
	      				break;
	      			default:
	            }
	        }
	    };
	
	@Override
	public void onCreate( Bundle icicle )
    {
        super.onCreate( icicle );
        setContentView( R.layout.nearby_stations_layout );
        
        createAdView();
   
	    currentLocation = LocationManagerProvider.getInstance().getCurrentLocation();

        if(currentLocation == null) {
	    	// With no fix yet the spinner stays up until the location provider posts
	    	// RECEIVED_NEW_LOCATION to this handler.
	    	LocationManagerProvider.getInstance().setHandler(handler);
        } 
        // Shown in both cases: with a location, onPrepareDialog starts the lookup at once; without
        // one, only the spinner appears.
        showDialog(0);
     }
	
	   @Override
	    public void onDestroy() {
	    	// Cancels the background lookup so it cannot finish after the activity is gone, and lets
	    	// go of the handler so a later fix does not reach this activity.
	    	destroyRetrieveAllStations();
	    	LocationManagerProvider.getInstance().removeHandler(handler);
	    	super.onDestroy();
	    }
	
	 @Override 
		protected Dialog onCreateDialog(int id) {
		    if (id == 0) {
		        progressDialog = new ProgressDialog(this);
		        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		        progressDialog.setMessage("Getting nearest stations");
		    }
		    return progressDialog;
		}
	 
	 @Override 
		protected void onPrepareDialog(int id, Dialog dialog) {
		    // With no location there is nothing to measure from, and once the list is built a
		    // reshown dialog must not fetch again, so all three tests are needed.
		    if (id == 0  && currentLocation != null && !nearbyStationsRetrieved) {
		        destroyRetrieveAllStations();
		        retrieveAllStations = new RetrieveAllStations();
		        retrieveAllStations.execute((Void[]) null);
		    }
		}
	 
	 private void destroyRetrieveAllStations() {
		 if(retrieveAllStations != null ) {
	        	// cancel(true) keeps a cancelled task's onPostExecute from running, so an old
	        	// result cannot call createView.
	        	retrieveAllStations.cancel( true );
	        	retrieveAllStations = null;
	        }
	    }

	 private void createAdView()
		    {
		        // Needs the layout from setContentView, so onCreate calls this after setting it.
		        final AdView adView = ( AdView )findViewById( R.id.nearbyStationsAdView );
		        
		        AdRequest request = new AdRequest();    

			    adView.setAdListener(new CustomAdListener(adView, this));
			    adView.loadAd(request);
		    	
		    }
	 
	 private void createView() {
		 final ListView stationsListView = ( ListView )findViewById( R.id.stationsListview );
		 
		 // With no stations the list keeps its layout visibility and gets no click listener.
		 if(stationsList != null && stationsList.size() > 0) {
			    stationsListView.setVisibility(ListView.VISIBLE); 
		    	if(stationsAdapter != null){
		    		stationsAdapter = null;
		    	}
		    	stationsAdapter = new NearbyStationsAdapter(this, stationsList, nearStationsHashMap);
		    	stationsListView.setAdapter(stationsAdapter);
		    	
		    	stationsListView.setOnItemClickListener(new ItemClickListener());
		     }
		 try{
			 // An IllegalArgumentException means dialog 0 was never shown, and it is ignored.
			 dismissDialog(0);
		 }catch(IllegalArgumentException e) {
		 }
		 
		 // Set even when the list is empty or the read failed, so later fixes do not retry.
		 nearbyStationsRetrieved = true;
		 
		 
	 }
	 
	private class ItemClickListener implements AdapterView.OnItemClickListener {


		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position indexes the adapter built from stationsList, so this is the station in
			// distance order.
			StationVO station = stationsAdapter.getItem(position);
			
			showLineOptions(station);
		}
	}
	 
	 /**
	  * The picker lists the lines parsed from servingLines, with no item checked at first (-1). A
	  * tap closes it and passes the chosen line text and the station to createIntent.
	  */
	 private void showLineOptions(final StationVO station) {
		 final CharSequence[] lines = parseLines(station.servingLines);

		    AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    builder.setTitle(station.stationName + " Which line?");
		    builder.setSingleChoiceItems(lines, -1, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int item) {
		            dialog.dismiss();
		            
		            createIntent(lines[item].toString(), station);
		        }
		    });
		    AlertDialog alert = builder.create();
		    alert.show();
			  
		 
	 }
	 
	 
	 
	 /**
	  * Splits a "|"-separated list and drops empty pieces. Example: "|A||B|" splits to "", "A",
	  * "", "B" (split drops the trailing empty piece), the first pass counts 2, and the result is
	  * {"A", "B"}. The two passes size the array exactly; line must not be null.
	  */
	 private CharSequence[] parseLines (String line) {
				String[] tempLines = line.split("\\|");
				int linesLength = 0;
				for(int index = 0; index < tempLines.length; index++) {
					if(!tempLines[index].equals("")) {
						linesLength++;
					}
				}

				CharSequence[] tempCharSequence = new CharSequence[linesLength];
				int fillIndex = 0;
				for(int index = 0; index < tempLines.length; index++) {
					if(!tempLines[index].equals("")) {
						tempCharSequence[fillIndex++] = tempLines[index];
					}
				}
			return tempCharSequence;
		}

	 
	 /**
	  * putExtra accepts the whole StationVO only through its Serializable or Parcelable overload,
	  * so the station type must keep one of those.
	  */
	 private void createIntent(String line, StationVO station) {
		 Intent i = new Intent(this, TubeCountdownActivity.class);
		 i.putExtra("line", line);
		 i.putExtra("StationVO", station);
		 startActivity(i);
	 }

	    private class RetrieveAllStations extends AsyncTask<Void, Void, ArrayList<StationVO>>  {
			@Override
			protected ArrayList<StationVO> doInBackground(Void... urls) {
				ArrayList<StationVO> stationList = null;
				try{			
					// Reads every station; filtering by distance happens in onPostExecute, not in
					// the query.
					stationList = DataBaseHelperWrapper.getInstance().getStationList();
					 
				 }catch( Exception e ) {
		        	 
		         }	
				
				return stationList;
			}
			
			@SuppressWarnings("unchecked")
			@Override
		     protected void onPostExecute(ArrayList<StationVO> list) {
				// Runs on the UI thread after doInBackground; currentLocation is non-null here
				// because onPrepareDialog only starts the task once it is set.
				if(list != null && list.size() > 0) {
					DistanceComparator  dc =  new DistanceComparator( nearStationsHashMap );
					Map<StationVO, Float> sorted_map = new TreeMap<StationVO, Float>(dc);

					
					for(int index = 0; index < list.size(); index++) {
						StationVO stationVO = list.get(index);
						// Stations with no latitude are left out of both the map and the sorted
						// list. Coordinates are stored as text, and parseFloat throws
						// NumberFormatException on text that is not a number.
						if(stationVO.coord_lat != null && !stationVO.coord_lat.equals("")) {
							
							float[] distanceResults = new float[3];
							Location.distanceBetween(currentLocation.getLatitude(), currentLocation.getLongitude(), Float.parseFloat(stationVO.coord_lat), Float.parseFloat(stationVO.coord_lng), distanceResults);
							nearStationsHashMap.put(stationVO, distanceResults[0] );
						}
						
					}
					
					// Every key is in nearStationsHashMap before putAll, so the comparator finds a
					// distance for each one.
					sorted_map.putAll(nearStationsHashMap);
					
					stationsList = new ArrayList<StationVO>(sorted_map.keySet());
					
		         }
				// Also with no stations, or after a failed read, so the spinner is dismissed.
				createView();
				
			}

			
		}
	 
	 /**
	  * Orders stations by their distance in base, nearest first. Because compare never returns 0,
	  * two stations at the same distance are both kept, the later one placed after. A key missing
	  * from base throws NullPointerException when its Float is unboxed.
	  */
	 private class DistanceComparator implements Comparator
		{
			Map base;
		  public DistanceComparator(Map base) {
		      this.base = base;
		  }

		  // Note: this comparator imposes orderings that are inconsistent with equals.    
			public int compare(Object a, Object b) {

				if((Float)base.get(a) < (Float)base.get(b)) {
					return -1;
				} else {
					return 1;
				}
		}
		}	
}
