/*
 * Shows a bus route as red line segments joining consecutive points, with one marker per bus stop,
 * and opens the live countdown screen for a chosen stop. onCreate reads the point list, the stop
 * list and an optional centre from the Intent extras before calling super.onCreate. The overridden
 * hooks initialSetup and setInitialPosition then draw the overlays and pick the starting view from
 * those fields. The Handler is shared with every stop overlay and, on a BUS_STOP_OVERLAY_TAPPED
 * message, launches the countdown activity.
 */
package com.valsato.tubeandbus;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.valsato.tubeandbus.constants.Constants;
import com.valsato.tubeandbus.custom.CustomGeoPoint;
import com.valsato.tubeandbus.overlays.BusStopItemizedOverlay;
import com.valsato.tubeandbus.overlays.MapRouteOverlay;
import com.valsato.tubeandbus.vo.BusStopVO;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

public class BusRouteMapActivity extends MapsActivity {
	private ArrayList<CustomGeoPoint> geoPointsList;
	
	// lat lng for initial centring when bus stop is pressed
	private double centerOnLat;
	private double centerOnLng;
	
	// for calling live count down activity when info boxes are pressed
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// arg1 names the message source; any other value falls through the switch and is
			// ignored.
			int messageFrom = msg.arg1;
			
			switch (messageFrom) {
			// single stop clicked on
			case Constants.BUS_STOP_OVERLAY_TAPPED:
				// The stop number travels in the message's data Bundle and is passed on under the
				// STOP_NUMBER key.
				String busStopNumber = msg.getData().getString(Constants.BUS_STOP_NUMBER);
	    		Intent intent = new Intent(BusRouteMapActivity.this, LiveCountDownActivity.class);
				intent.putExtra("STOP_NUMBER", busStopNumber);
				startActivity(intent);
				break;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle bundle = getIntent().getExtras();
		geoPointsList = bundle.getParcelableArrayList("GEO_POINTS");
		busStopVOList = bundle.getParcelableArrayList("BUS_STOPS");
		centerOnLat = getIntent().getDoubleExtra("LAT", 0);
		centerOnLng = getIntent().getDoubleExtra("LNG", 0);
		
		// finish() only marks the activity to close; the method still goes on to super.onCreate,
		// which every Activity's onCreate must call.
		if (busStopVOList.size() == 0 || geoPointsList.size() == 0) {
			finish();
		}
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void initialSetup() {
		// An exception from either draw step is caught and dropped, so the map stays up with
		// whatever overlays were added before it.
		try {
			drawBusRoute();
			drawBusStops();
			mapView.invalidate();
		} catch (Exception e) {}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void addLongPressListener() {
		// do nothing
	}
	
	@Override
	protected void handleLongPress(GeoPoint p) {
		// do nothing
	}
	
	private void drawBusRoute() {
		// Clearing first means a redraw does not stack a second copy of the route and stops.
		mapView.getOverlays().clear();
		
		// Starting at 1 draws one segment per neighbouring pair, so n points give n-1 segments and
		// a single point draws none.
		for (int i = 1; i < geoPointsList.size(); i++) {
			GeoPoint gp1 = geoPointsList.get(i-1);
			GeoPoint gp2 = geoPointsList.get(i);
			
			mapView.getOverlays().add(new MapRouteOverlay(gp1, gp2, 2, Color.RED));
		}
		
		// hide the zoom controls
		LinearLayout zoomLayout = (LinearLayout)findViewById(R.id.zoomLayout);
		zoomLayout.setVisibility(View.GONE);
	}
	
	private void drawBusStops() {
		for (int i = 0; i < busStopVOList.size(); i++) {
			double latitude = busStopVOList.get(i).latitude;
			double longitude = busStopVOList.get(i).longitude;
			// GeoPoint takes integer microdegrees: a latitude of 51.5 becomes 51500000, and the
			// cast drops anything past six decimal places.
			GeoPoint point = new GeoPoint((int)(latitude * 1E6), (int)(longitude * 1E6));
			String indicator = busStopVOList.get(i).indicator;			
			// A missing indicator, or one held as the text "null", is drawn as a blank marker.
			if (indicator == null || indicator.equals("null")) indicator = "";			
			Drawable d = writeOnDrawable(R.drawable.bus_stop_marker_3_small, indicator);
    		// Each stop gets its own overlay holding the shared Handler and that stop's BusStopVO.
    		BusStopItemizedOverlay itemizedoverlay = new BusStopItemizedOverlay(handler, d, busStopVOList.get(i));
			OverlayItem overlayitem = new OverlayItem(point, "Hello London bus tracker", "This is a bus stop");
			itemizedoverlay.addOverlay(overlayitem);
			mapView.getOverlays().add(itemizedoverlay);
		}
	}
	
	@Override
	protected void setInitialPosition() {
		if (busStopVOList != null && busStopVOList.size() >= 1) {
			// A zero in either coordinate, as when LAT or LNG is missing and getDoubleExtra
			// returns its default 0, falls back to the first stop.
			if (centerOnLat != 0 && centerOnLng != 0) {
				GeoPoint p = new GeoPoint((int)(centerOnLat * 1e6), (int)(centerOnLng * 1e6));
				mapController.animateTo(p);
				mapController.setZoom(18);
			} else {
				BusStopVO busStopVO = busStopVOList.get(0);
				double lat = busStopVO.latitude;
				double lng = busStopVO.longitude;
				GeoPoint p = new GeoPoint((int)(lat * 1e6), (int)(lng * 1e6));
				mapController.animateTo(p);
				mapController.setZoom(18);
			}
		}
	}
	
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
}
