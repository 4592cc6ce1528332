// Stand-in for com.google.android.maps.OverlayItem from Google's Maps v1 jar; not the real library class.
package com.google.android.maps;

public class OverlayItem {

	private final GeoPoint point;

	/**
	 * Title and snippet are dropped here; the library returns them from getTitle and getSnippet.
	 */
	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
	}

	public GeoPoint getPoint() {
		return point;
	}
}
