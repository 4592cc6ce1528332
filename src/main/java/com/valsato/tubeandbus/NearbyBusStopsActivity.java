/*
 * Shows bus stops near the device's current position as a list ordered by distance, and opens a
 * live countdown for a tapped stop. Showing dialog 0 starts everything: onPrepareDialog runs on
 * each showDialog, cancels any earlier RetrieveNearbyBusStops and starts a new one. The task
 * queries the database off the UI thread, and its onPostExecute, on the UI thread, measures each
 * stop, sorts the stops into stopsList and calls createView, which builds the adapter and
 * dismisses the spinner. onDestroy cancels a task still running, so no result arrives after the
 * activity is gone.
 */
package com.valsato.tubeandbus;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valsato.tubeandbus.adapters.NearbyBusStopsAdapter;
import com.valsato.tubeandbus.custom.CustomAdListener;
import com.valsato.tubeandbus.database.DataBaseHelperWrapper;
import com.valsato.tubeandbus.location.LocationManagerProvider;
import com.valsato.tubeandbus.utils.LocationUtils;
import com.valsato.tubeandbus.vo.BusStopVO;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.android.maps.GeoPoint;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class NearbyBusStopsActivity extends Activity {
	
	private ArrayList<BusStopVO> stopsList;
	/**
	 * Distance in metres from the device to each stop, filled in onPostExecute. It must hold every
	 * stop before the sort, because DistanceComparator reads it for each key, and it is also
	 * passed to the adapter.
	 */
	private HashMap<BusStopVO, Float> nearStopsHashMap = new HashMap<BusStopVO, Float>();
	private RetrieveNearbyBusStops retrieveNearbyBusStops;
	private ProgressDialog progressDialog;
	private NearbyBusStopsAdapter stopsAdapter;

	
	 @Override
		public void onCreate( Bundle icicle )
	    {
	        super.onCreate( icicle );
	        setContentView( R.layout.nearby_stations_layout );
	        createAdView();
	        // The lookup is started by onPrepareDialog, which this call triggers, not by onCreate
	        // itself.
	        showDialog(0);
	     }
	 
	 /**
	  * Activity keeps managed dialogs, so this builds the spinner once per id, while
	  * onPrepareDialog runs again on every showDialog.
	  */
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
		    if (id == 0) {
		        // Cancels a task from an earlier showing, so only the newest lookup can deliver a
		        // list.
		        destroyRetrieveNearbyBusStops();
		        retrieveNearbyBusStops = new RetrieveNearbyBusStops();
		        // The cast selects the varargs array form; doInBackground ignores its argument.
		        retrieveNearbyBusStops.execute((Void[]) null);
		    }
		}
	 
	 @Override
	 public void onDestroy() {
		 destroyRetrieveNearbyBusStops();
		 super.onDestroy();
	 }
	 
	 private void destroyRetrieveNearbyBusStops() {
		 if(retrieveNearbyBusStops != null ) {
	        	// cancel(true) may interrupt the background thread, and a cancelled AsyncTask
	        	// calls onCancelled instead of onPostExecute, so createView is not reached.
	        	retrieveNearbyBusStops.cancel( true );
	        	retrieveNearbyBusStops = null;
	        }
	    }

	 private void createAdView()
		    {
		        // The ad view comes from the layout set in onCreate, so this must run after
		        // setContentView.
		        final AdView adView = ( AdView )findViewById( R.id.nearbyStationsAdView );
		        
		        AdRequest request = new AdRequest();    

			    adView.setAdListener(new CustomAdListener(adView, this));
			    adView.loadAd(request);
		    	
		    }
	 
	 private void createView() {
		 final ListView stationsListView = ( ListView )findViewById( R.id.stationsListview );
		 
		 // With no stops the list keeps the visibility it has in the layout and gets no click
		 // listener.
		 if(stopsList != null && stopsList.size() > 0) {
			    stationsListView.setVisibility(ListView.VISIBLE); 
		    	if(stopsAdapter != null){
		    		stopsAdapter = null;
		    	}
		    	stopsAdapter = new NearbyBusStopsAdapter(this, stopsList, nearStopsHashMap);
		    	stationsListView.setAdapter(stopsAdapter);
		    	
		    	stationsListView.setOnItemClickListener(new ItemClickListener());
		     }
		 // dismissDialog throws IllegalArgumentException for a dialog never shown through
		 // showDialog; that case is ignored because the list is already in place.
		 try{
			 dismissDialog(0);
		 }catch(IllegalArgumentException e) {
		 }
		 
		 
	 }
	 
	private class ItemClickListener implements AdapterView.OnItemClickListener {


		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The adapter was built from stopsList, so position picks the stop in distance order.
			BusStopVO vo = stopsAdapter.getItem(position);
			
			createIntent(vo);
		}
	}

	 
	 /**
	  * The next activity gets only these three fields of the stop, not the BusStopVO itself.
	  */
	 private void createIntent(BusStopVO vo) {
		 Intent i = new Intent(this, LiveCountDownActivity.class);
		 i.putExtra("STOP_NAME", vo.name);
		 i.putExtra("STOP_NUMBER", vo.stopCode);
		 i.putExtra("TOWARDS", vo.towards);
		 startActivity(i);
	 }

	 private class RetrieveNearbyBusStops extends AsyncTask<Void, Void, ArrayList<BusStopVO>>  {

			@Override
			protected ArrayList<BusStopVO> doInBackground(Void... urls) {
				ArrayList<BusStopVO> stopList = null;
				try{
					
					GeoPoint pointA = null;
					GeoPoint pointB = null;
					
					Location currentLocation = LocationManagerProvider.getInstance().getCurrentLocation();
					// Bearings 315 and 135 point in opposite diagonal directions, so the two
					// points are the north-west and south-east corners of a box centred on the
					// device.
					pointA= LocationUtils.getPointFromBearing(315, 1,currentLocation.getLatitude() , currentLocation.getLongitude());
					pointB= LocationUtils.getPointFromBearing(135, 1,currentLocation.getLatitude() , currentLocation.getLongitude());
					
					
					// Any failure, including a null current location, leaves stopList null and
					// onPostExecute then shows no list.
					stopList = DataBaseHelperWrapper.getInstance().getAllBusStops(pointA, pointB);					
					
				 }catch( Exception e ) {
		        	 
		         }	
				
				return stopList;
			}
			
			@SuppressWarnings("unchecked")
			@Override
		     protected void onPostExecute(ArrayList<BusStopVO> list) {
				// Sorting runs in two steps: distances go into nearStopsHashMap first, then the
				// TreeMap, whose comparator looks each key up in that same map, receives them all,
				// and its key order becomes stopsList.
				if(list != null && list.size() > 0) {
					DistanceComparator  bvc =  new DistanceComparator( nearStopsHashMap );
					Map<BusStopVO, Float> sorted_map = new TreeMap<BusStopVO, Float>(bvc);
					
					// Read again here on the UI thread, so it may differ from the location used to
					// choose the box.
					Location currentLocation = LocationManagerProvider.getInstance().getCurrentLocation();
					
					for(int index = 0; index < list.size(); index++) {
						BusStopVO stopVO = list.get(index);
						Double latitude = stopVO.latitude;
						Double longitude = stopVO.longitude;
						float[] distanceResults = new float[3];
						// distanceBetween puts the distance in metres in results[0]; the array has
						// room for the two bearings it may also write.
						Location.distanceBetween(currentLocation.getLatitude(), currentLocation.getLongitude(), latitude.floatValue(), longitude.floatValue(), distanceResults);
						nearStopsHashMap.put(stopVO, distanceResults[0] );
						
					}
					
					sorted_map.putAll(nearStopsHashMap);
					
					stopsList = new ArrayList<BusStopVO>(sorted_map.keySet());
					
		         }
				// Also with no stops, or after a failed lookup, so the spinner is dismissed.
				createView();
				
			}

			
		}
	 
	 /**
	  * Orders stops by their distance in base, nearest first. compare never returns 0, so a stop
	  * with the same distance as one already in the TreeMap goes after it and both are kept. Every
	  * key must be in base before it is inserted, or unboxing the missing Float throws
	  * NullPointerException.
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
