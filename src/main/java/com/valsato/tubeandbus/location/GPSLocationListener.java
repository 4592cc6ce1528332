/*
 * Passes GPS fixes and enable or disable events to the LocationManagerProvider singleton, which
 * relays them to its handler; null fixes are dropped and status changes are ignored.
 */
package com.valsato.tubeandbus.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

public class GPSLocationListener implements LocationListener {
	
	private final static String DEBUG = "MapsActivity";
	
	
	public void onLocationChanged(Location location) {
		if(location == null) {
			// no new location
			return;
		} else {
			LocationManagerProvider.getInstance().locationChanged("GPSProvider",location);
		}
	}

	/**
	 * The system's provider argument is ignored; the fixed "gps" name is what selects the GPS flag
	 * in the singleton.
	 */
	public void onProviderDisabled(String provider) {
		LocationManagerProvider.getInstance().providerEnabled(false,"gps");
		
	}

	public void onProviderEnabled(String provider) {
		LocationManagerProvider.getInstance().providerEnabled(true,"gps");
		
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}
	
	
	

}
