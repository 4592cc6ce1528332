// Stand-in for com.google.android.maps.MapController from Google's Maps v1 jar; not the real library class.
// Moves happen at once, without animation.
package com.google.android.maps;

public class MapController {

	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void animateTo(GeoPoint point) {
		mapView.setCentre(point);
	}

	/** Runs the Runnable on the UI thread after the move, once the view has been laid out. */
	public void animateTo(GeoPoint point, Runnable runnable) {
		mapView.setCentre(point);
		mapView.post(runnable);
	}

	public int setZoom(int zoomLevel) {
		return mapView.setZoom(zoomLevel);
	}
}
