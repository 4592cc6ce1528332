// Stand-in for com.google.android.maps.Overlay from Google's Maps v1 jar; not the real library class.
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {

	public Overlay() {
	}

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}
}
