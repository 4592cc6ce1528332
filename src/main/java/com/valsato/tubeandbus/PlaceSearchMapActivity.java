/*
 * Shows on a map the bus stops and the searched place that arrive as extras, centred on the place
 * at zoom 18. Each stop gets its own overlay, with a marker carrying its indicator text, and the
 * place gets one more marker. A tapped stop reaches the handler, which opens the live countdown
 * for that stop number. Long presses do nothing here; addLongPressListener only calls
 * showZoomInMessage(false).
 */
package com.valsato.tubeandbus;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.valsato.tubeandbus.constants.Constants;
import com.valsato.tubeandbus.overlays.BusStopItemizedOverlay;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

public class PlaceSearchMapActivity extends MapsActivity {
	
	
	private double placeLat;
	private double placeLng;
	
	/**
	 * Overlays post messages here with the kind in arg1 and the stop number in the data bundle.
	 */
	final Handler handler = new Handler() {
	
	@Override
	public void handleMessage(Message msg) {
		int message = msg.arg1;
		switch (message) {
			// A bus stop overlay was tapped
			case Constants.BUS_STOP_OVERLAY_TAPPED:
				String busStopNumber = msg.getData().getString(Constants.BUS_STOP_NUMBER);
				
				Intent liveCountDownIntent = new Intent(PlaceSearchMapActivity.this, LiveCountDownActivity.class);
				liveCountDownIntent.putExtra("STOP_NUMBER", busStopNumber);
				// Only the stop number is passed, unlike the list screen, which also sends name
				// and direction.
				PlaceSearchMapActivity.this.startActivity(liveCountDownIntent);
				
				break;
		}
	}
		
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {	
		Intent passedIntent = this.getIntent();
		Bundle bundle = passedIntent.getExtras();
		
		// The fields are filled before super.onCreate is called, so they are set by the time it
		// runs.
		busStopVOList = bundle.getParcelableArrayList("BUS_STOPS");
		this.placeLat = bundle.getDouble("PLACE_LAT");
		this.placeLng = bundle.getDouble("PLACE_LNG");
		
		
		//If no bus stops were passed then finish Activity
		if ( busStopVOList.size() == 0) {
			this.finish();
		} 
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void initialSetup() {
		// Clearing first keeps a repeat call from duplicating markers; the place marker is added
		// after the stops.
		this.mapView.getOverlays().clear();
		drawBusStops();
		drawPlacePosition();
		this.mapView.invalidate();
	}
	
	@Override
	protected void addLongPressListener() {
		this.showZoomInMessage(false);
	}
	
	@Override
	protected void setInitialPosition() {
		// Degrees times 1E6 are cut to an int, so 51.5074 becomes 51507400.
		GeoPoint p  = new GeoPoint((int)(this.placeLat *1E6), (int)(this.placeLng *1E6));
		this.mapController.animateTo(p);
		this.mapController.setZoom(18);
	}
			
	@Override
	protected void handleLongPress(GeoPoint p) {
	}
	
	private void drawBusStops() {
		for (int i = 0; i < busStopVOList.size(); i++) {
			double lat = busStopVOList.get(i).latitude;
			double lng = busStopVOList.get(i).longitude;
			GeoPoint loc = new GeoPoint((int)(lat*1e6),(int)(lng*1e6));
			String indicator = busStopVOList.get(i).indicator;
			// A missing indicator may arrive as the text null, so both forms become an empty
			// label.
			if (indicator == null || indicator.equals("null")) {
				indicator = "";
			}
			Drawable drawable = this.writeOnDrawable(R.drawable.bus_stop_marker_3_small, indicator);
			BusStopItemizedOverlay itemizedoverlay = new BusStopItemizedOverlay(this.handler, drawable, busStopVOList.get(i));
			OverlayItem overlayitem = new OverlayItem(loc, "Hello London bus tracker", "This is a bus stop");
			itemizedoverlay.addOverlay(overlayitem);
			this.mapView.getOverlays().add(itemizedoverlay);
		}
	}
	
	private void drawPlacePosition() {
		GeoPoint loc = new GeoPoint((int)(this.placeLat*1e6),(int)(this.placeLng*1e6));
		
		Drawable drawable = this.getResources().getDrawable(R.drawable.marker);
		// The place marker has no stop object.
		BusStopItemizedOverlay itemizedoverlay = new BusStopItemizedOverlay(this.handler, drawable, null);
		OverlayItem overlayitem = new OverlayItem(loc, "Hello London bus tracker", "This is a bus stop");
		itemizedoverlay.addOverlay(overlayitem);
		this.mapView.getOverlays().add(itemizedoverlay);
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
}
