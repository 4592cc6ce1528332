package com.valsato.tubeandbus.overlays;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

/**
 * Map overlay drawing one straight segment of a route between two points.
 */
public class MapRouteOverlay extends Overlay {

	private GeoPoint gp1;
	private GeoPoint gp2;
	private int mode;
	private int color;

	/**
	 * Callers only pass mode 2; every mode draws the same plain segment.
	 */
	public MapRouteOverlay(GeoPoint gp1, GeoPoint gp2, int mode, int color) {
		this.gp1 = gp1;
		this.gp2 = gp2;
		this.mode = mode;
		this.color = color;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// Draw is called once with shadow true and once with false; skipping the shadow pass draws
		// the line once.
		if (shadow) {
			return;
		}

		// Converted on every draw, since the pixel positions change as the map pans or zooms.
		Point point1 = mapView.getProjection().toPixels(gp1, new Point());
		Point point2 = mapView.getProjection().toPixels(gp2, new Point());

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(color);
		paint.setStyle(Paint.Style.STROKE);
		// The width is in pixels.
		paint.setStrokeWidth(4);

		canvas.drawLine(point1.x, point1.y, point2.x, point2.y, paint);
	}

}
