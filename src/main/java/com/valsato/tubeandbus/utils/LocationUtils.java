/*
 * Geographic helpers used alongside maps and location fixes. One projects a point a given distance
 * and bearing from an origin and returns it as a GeoPoint in microdegrees. Others convert between
 * degrees and radians, test for an active network, and decide whether a new fix should replace the
 * current best one.
 */
package com.valsato.tubeandbus.utils;

import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.maps.GeoPoint;

public class LocationUtils {

	private static final int TWO_MINUTES = 1000 * 60 * 2;

	/**
	 * Accuracy radius, in metres, below which a gps fix is accepted without the age check.
	 */
	private static final float MINIMUM_GPS_ACCURACY = 50.0F;

	/**
	 * Follows a constant-bearing (rhumb line) path, with distance in km because R is in km; for
	 * example, bearing 0 and 111.19 km from (0,0) give d = π/180, a lat2 of 1°, dLon 0, and lon2 =
	 * (3π % 2π) − π = 0, so about GeoPoint(1000000, 0).
	 */
	public static GeoPoint getPointFromBearing(final double bearingInDegrees,
			final double distance, final double originLat,
			final double originLong) {
		final double R = 6371; // earth’s mean radius in km
		final double d = distance / R; // angular distance covered on earth’s surface
		final double bearing = radiansFromDegrees(bearingInDegrees); // bearing in radians
		final double lat1 = radiansFromDegrees(originLat); // the initial latitude in radians
		final double lon1 = radiansFromDegrees(originLong); // the initial longitude in radians
		double lat2 = lat1 + d * Math.cos(bearing);
		double dLat = lat2 - lat1; // difference in latitudinal coordinates
		double dPhi = Math.log(Math.tan(lat2 / 2 + Math.PI / 4)
				/ Math.tan(lat1 / 2 + Math.PI / 4));
		// E-W course becomes ill-conditioned with 0/0
		double q = !Double.isNaN(dLat / dPhi) ? dLat / dPhi : Math.cos(lat1);
		double dLon = d * Math.sin(bearing) / q; // difference in longitudinal coordinates
		// normalise latitude if going past or wrapping a pole
		if (Math.abs(lat2) > Math.PI / 2)
			lat2 = lat2 > 0 ? Math.PI - lat2 : -Math.PI - lat2;
		// normalise longitude if wrapping the dateline
		double lon2 = (lon1 + dLon + 3 * Math.PI) % (2 * Math.PI) - Math.PI;
		// The cast truncates toward zero rather than rounding.
		int resultGeolat = (int) (degreesFromRadians(lat2) * 1E6);
		int resultGeolon = (int) (degreesFromRadians(lon2) * 1E6);
		return new GeoPoint(resultGeolat, resultGeolon);
	}

	public static double radiansFromDegrees(double degrees) {
		return degrees * (Math.PI / 180);
	}

	public static double degreesFromRadians(double radians) {
		return radians * (180 / Math.PI);
	}

	/**
	 * Returns true whenever any active NetworkInfo is reported; its connected state is not
	 * checked.
	 */
	public static boolean isNetworkAvailable(Context context) {

		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = null;
		if (cm != null) {
			networkInfo = cm.getActiveNetworkInfo();
		}
		return networkInfo != null;
	}

	/**
	 * Returns true when there is no current best fix, when the new fix is more accurate, or when
	 * it is gps under 50 m; otherwise it returns true only if the new fix is more than two minutes
	 * newer.
	 */
	public static boolean isBetterLocation(Location location,
			Location currentBestLocation) {

		if (currentBestLocation != null) {

			// Truncation to int hides sub-metre gains: 10.4 against 10.9 gives −0.5, which becomes
			// 0 and counts as not more accurate.
			int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation
					.getAccuracy());
			boolean isMoreAccurate = accuracyDelta < 0;
			boolean isFromGPS = location.getProvider().equals("gps")
					&& location.getAccuracy() < MINIMUM_GPS_ACCURACY;

			if (!isMoreAccurate && !isFromGPS) {
				long timeDelta = location.getTime() - currentBestLocation.getTime();
				boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
				boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;

				if (isSignificantlyNewer) {
					return true;
				} else if (isSignificantlyOlder) {
					return false;
				} else {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Null-safe equality: two nulls match, and one null matches nothing.
	 */
	public static boolean isSameProvider(String provider1, String provider2) {
		if (provider1 == null) {
			return provider2 == null;
		} else {
			return provider1.equals(provider2);
		}
	}

}
