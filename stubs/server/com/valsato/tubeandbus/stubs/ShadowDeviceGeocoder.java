package com.valsato.tubeandbus.stubs;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the device's reverse geocoding service behind android.location.Geocoder. Robolectric's
 * ShadowGeocoder keeps its addresses per Geocoder, out of reach of one the app makes for a single call; here
 * the addresses given answer every Geocoder, as the device's service does. Applied with @Config(shadows=...).
 */
@Implements(Geocoder.class)
public class ShadowDeviceGeocoder {

	private static List<Address> addresses = new ArrayList<Address>();

	public static void setFromLocation(List<Address> known) {
		addresses = known;
	}

	/**
	 * Ignores the position, unlike Android's Geocoder, which rejects latitudes beyond ±90.
	 */
	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		return new ArrayList<Address>(addresses.subList(0, Math.min(maxResults, addresses.size())));
	}
}
