/*
 * Does for the network provider what the GPS listener does for GPS: logs each fix's provider and
 * accuracy, then hands it to the LocationManagerProvider singleton, and reports enable or disable
 * events under the name "network".
 */
package com.valsato.tubeandbus.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;

public class NetworkLocationListener implements LocationListener {
	
	private final static String DEBUG = "MapsActivity";
	public void onLocationChanged(Location location) {
		if(location == null) {
			// no new location
			return;
		} else {
			
			Log.d(DEBUG, "Location changed. Provider: " + location.getProvider() + "  accuracy: " + location.getAccuracy());
			
			LocationManagerProvider.getInstance().locationChanged("NetworkProvider",location);
		}
	}

	public void onProviderDisabled(String provider) {
		// let the location manager provider know
		LocationManagerProvider.getInstance().providerEnabled(false,"network");
	}

	public void onProviderEnabled(String provider) {
		// let the location manager provider know
		LocationManagerProvider.getInstance().providerEnabled(true,"network");
		
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}
	
}
