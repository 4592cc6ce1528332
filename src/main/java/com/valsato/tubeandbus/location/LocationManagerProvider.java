package com.valsato.tubeandbus.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.valsato.tubeandbus.constants.Constants;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Process-wide singleton that owns both location listeners and relays fixes and provider changes
 * to one Handler as messages with arg1 RECEIVED_NEW_LOCATION, GPS_PROVIDER_ENABLED or
 * NETWORK_PROVIDER_ENABLED.
 */
public class LocationManagerProvider {

	private static LocationManagerProvider locationManagerProvider = null;
	
	private GPSLocationListener gpsLocationListener;
	private NetworkLocationListener networkLocationListener;
	private LocationManager locationManager;
	
	private Location lastKnownLocation;
	private Location currentLocation;
	private Context context;
	
	private Handler handler;
	
	private boolean isGPSEnabled;
	private boolean isNetworkEnabled;
	
	private Timer updateGPSTimer;
	private GPSTimerTask gpsTimerTask;
	
	/**
	 * Lazy and unsynchronized, so the first call should come from one thread.
	 */
	public static LocationManagerProvider getInstance() {
		
		if(locationManagerProvider == null) {
			locationManagerProvider = new LocationManagerProvider();
		}
		return locationManagerProvider;
	}
	
	/**
	 * Must run before requestUpdates, removeUpdates or getProviderEnabled, which all use the
	 * LocationManager and listeners set here.
	 */
	public void init(Context context) {
		
		this.context = context;
		
		locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		// Falls back to the network provider only when GPS has no cached fix, so lastKnownLocation
		// may still be null.
		lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if(lastKnownLocation == null) {
			lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		
		isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		
		if(!isGPSEnabled && !isNetworkEnabled) {
			
			// The toast is posted to the main looper so init can be called from a thread without a
			// looper.
			Handler handler = new Handler(Looper.getMainLooper());
	           
           handler.post(new Runnable() {
               public void run() 
               {
                    Toast.makeText(context, "You don't appear to have any location services enabled.  Can not find any stops on map", Toast.LENGTH_LONG).show();
               }
           });			
		}
		
		// set up to listen for location changes
		this.gpsLocationListener = new GPSLocationListener();
		this.networkLocationListener = new NetworkLocationListener(); 
	}
	
	// when user moves pass the new location on to the handler (message arg1 = RECEIVED_NEW_LOCATION)
	public void locationChanged(String provider, Location location) {
		this.currentLocation = location;
		// With no handler yet, the fix is only stored; setHandler replays it later.
		if(handler != null) {
			Message msg = handler.obtainMessage();
			msg.arg1 = Constants.RECEIVED_NEW_LOCATION;
			msg.obj = this.currentLocation;
			this.handler.sendMessage(msg);
		}
	}
	
	public Location getCurrentLocation() {
		// A cached fix counts until a live one arrives.
		return currentLocation != null ? currentLocation : lastKnownLocation;
	}
	
	/**
	 * Registration runs on the main looper, so the listener callbacks arrive on the main thread
	 * even when called from a background thread.
	 */
	public void requestUpdates(final long minTime, final float minDistance) {

		Handler handler = new Handler(Looper.getMainLooper());
		  handler.post(new Runnable() {
		       public void run() {

		        // Only providers enabled at init or by later callbacks are registered.
		        if(isGPSEnabled) {
		        	locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, gpsLocationListener);
		        }
		      	if(isNetworkEnabled) {
		      		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, minDistance, networkLocationListener);
		        }
		      	
		      	// Any earlier timer is cancelled first so repeated calls leave one pending GPS
		      	// shutoff, not several.
		      	if(gpsTimerTask != null) {
		      		gpsTimerTask.cancel();
		      		gpsTimerTask = null;
		      	}
		      	if(updateGPSTimer != null) {
		      		updateGPSTimer.cancel();
		      		updateGPSTimer = null;
		      	}
		      	
					gpsTimerTask = new GPSTimerTask();
					updateGPSTimer = new Timer();
		      	// 120*1000 ms = 120 s; only GPS is stopped, network updates keep running.
		      	updateGPSTimer.schedule(gpsTimerTask, 120*1000l); // turn gps off after 2 minutes
	      }
	  });
		
	}
	
	public void removeUpdates() {
		
		// Both listeners are removed whatever the flags say now, so a provider turned off since
		// registration is unregistered too; before init there are none.
		if(gpsLocationListener != null) {
			locationManager.removeUpdates(gpsLocationListener);
		}
		if(networkLocationListener != null) {
			locationManager.removeUpdates(networkLocationListener);
		}
		
		if(gpsTimerTask != null) {
      		gpsTimerTask.cancel();
      		gpsTimerTask = null;
      	}
		if(updateGPSTimer != null) {
			updateGPSTimer.cancel();
			updateGPSTimer = null;
		}
	}
	
	/**
	 * Any name other than "gps" or "network" changes no flag but is still forwarded, and reported
	 * as network (NETWORK_PROVIDER_ENABLED).
	 */
	public void providerEnabled(boolean value, String provider) {
		
		if(provider.equals("gps")) {
			isGPSEnabled = value;
		} else if(provider.equals("network")) {
			isNetworkEnabled = value;
		}
		// pass the status change on to the handler
		sendProviderEnabledNotification(value,provider);
	}
	
	/**
	 * Re-reads the system state and refreshes the cached flag; any name other than "gps" is
	 * treated as network.
	 */
	public boolean getProviderEnabled(String provider) {
		
		boolean result = false;
		if(provider.equals("gps")) {
			isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			result = isGPSEnabled;
		} else {
			isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			result = isNetworkEnabled;
		}
		
		return result;
	}
	
	public void setHandler(Handler handler) {
		this.handler = handler;
		
		// Replays the last fix at once so a newly attached handler need not wait for the next
		// update.
		if(currentLocation != null) {
			Message msg = handler.obtainMessage();
			msg.arg1 = Constants.RECEIVED_NEW_LOCATION;
			msg.obj = this.currentLocation;
			this.handler.sendMessage(msg);
		}
		
	}
	
	/**
	 * Lets go of the handler if it is still the one set, so a destroyed screen is neither kept nor
	 * sent later fixes.
	 */
	public void removeHandler(Handler handler) {
		if(this.handler == handler) {
			this.handler = null;
		}
	}
	
	private void sendProviderEnabledNotification(boolean value, String provider) {
		
		if(handler != null) {
			Message msg = handler.obtainMessage();
			if(provider.equals("gps")) {
				msg.arg1 = Constants.GPS_PROVIDER_ENABLED;
			} else {
				msg.arg1 = Constants.NETWORK_PROVIDER_ENABLED;
			}
			// arg2 is 1 for enabled, 0 for disabled.
			msg.arg2 = value == false ? 0 : 1;
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * Runs on the Timer thread, not the main thread, and only removes the GPS listener, even when
	 * GPS was turned off since registration.
	 */
	private class GPSTimerTask extends TimerTask {
        public void run() {
                locationManager.removeUpdates(LocationManagerProvider.this.gpsLocationListener);
        }
	};
	
}
