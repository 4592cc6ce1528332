/*
 * Map point that can be sent through a Parcel: writeToParcel writes latitude then longitude in
 * microdegrees, and CREATOR rebuilds the point through the Parcel constructor, which reads them
 * back in that order.
 */
package com.valsato.tubeandbus.custom;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.maps.GeoPoint;

public class CustomGeoPoint extends GeoPoint implements Parcelable {

	public CustomGeoPoint(int latitudeE6, int longitudeE6) {
		super(latitudeE6, longitudeE6);
		
	}
	
	public CustomGeoPoint (Parcel in) {
		// Java evaluates arguments left to right, so the first int read becomes the latitude,
		// which matches the write order.
		super(in.readInt(), in.readInt());
}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		dest.writeInt(this.getLatitudeE6());
		dest.writeInt(this.getLongitudeE6());
		
	}

	
	public static final Parcelable.Creator<CustomGeoPoint> CREATOR = new Parcelable.Creator<CustomGeoPoint>() {
		
		public CustomGeoPoint createFromParcel(Parcel source) {
			return new CustomGeoPoint(source);
		}
		
		public CustomGeoPoint[] newArray(int size) {
			return new CustomGeoPoint[size];
		}
	};

}
