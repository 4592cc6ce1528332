// Stand-in for com.google.android.maps.MapView from Google's Maps v1 jar; not the real library class.
// It draws no map tiles: only the overlays, placed by a Web Mercator projection with 256-px tiles.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {

	private static final int TILE_SIZE = 256;
	private static final int MIN_ZOOM = 1;
	private static final int MAX_ZOOM = 21;

	private GeoPoint centre = new GeoPoint(0, 0);
	private int zoom = MIN_ZOOM;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private final Projection projection = new MercatorProjection();

	private float downX;
	private float downY;
	private float lastX;
	private float lastY;
	private boolean dragging;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The API key is ignored here, unlike the real MapView, which needs it to load tiles.
	 */
	public MapView(Context context, String apiKey) {
		super(context);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public Projection getProjection() {
		return projection;
	}

	public int getZoomLevel() {
		return zoom;
	}

	public GeoPoint getMapCenter() {
		return centre;
	}

	/**
	 * This and displayZoomControls do nothing here, unlike the real MapView, which shows its zoom
	 * controls.
	 */
	public void setBuiltInZoomControls(boolean on) {
	}

	public void displayZoomControls(boolean takeFocus) {
	}

	void setCentre(GeoPoint point) {
		centre = point;
		invalidate();
	}

	int setZoom(int zoomLevel) {
		zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoomLevel));
		invalidate();
		return zoom;
	}

	/**
	 * Child views are never placed here, unlike the real MapView, which lays them out by their map
	 * positions.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		for (Overlay overlay : overlays) {
			overlay.draw(canvas, this, false);
		}
	}

	/** A drag pans the map; a tap (a lift before the long-press timeout) goes to the overlays, last first, until one takes it. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = x;
			downY = y;
			lastX = x;
			lastY = y;
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (!dragging && Math.hypot(x - downX, y - downY) > slop) {
				dragging = true;
			}
			if (dragging) {
				setCentre(toGeoPoint(worldX(centre) - (x - lastX), worldY(centre) - (y - lastY)));
				lastX = x;
				lastY = y;
			}
			break;
		case MotionEvent.ACTION_UP:
			// Only ItemizedOverlay items are offered a tap here; unlike the real MapView, other
			// overlays never get a tap or any touch event.
			if (!dragging && event.getEventTime() - event.getDownTime() < ViewConfiguration.getLongPressTimeout()) {
				for (int i = overlays.size() - 1; i >= 0; i--) {
					Overlay overlay = overlays.get(i);
					if (overlay instanceof ItemizedOverlay
							&& ((ItemizedOverlay<?>) overlay).tap((int) x, (int) y, this)) {
						break;
					}
				}
			}
			dragging = false;
			break;
		}
		return true;
	}

	private double worldSize() {
		return TILE_SIZE * Math.pow(2, zoom);
	}

	private double worldX(GeoPoint point) {
		return (point.getLongitudeE6() / 1E6 + 180) / 360 * worldSize();
	}

	private double worldY(GeoPoint point) {
		double sinLat = Math.sin(Math.toRadians(point.getLatitudeE6() / 1E6));
		return (0.5 - Math.log((1 + sinLat) / (1 - sinLat)) / (4 * Math.PI)) * worldSize();
	}

	private GeoPoint toGeoPoint(double worldX, double worldY) {
		double lon = worldX / worldSize() * 360 - 180;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY / worldSize()))));
		return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lon * 1E6));
	}

	/** Pixel (0, 0) is the view's top-left corner; the centre of the map is at the view's centre. */
	private class MercatorProjection implements Projection {

		public GeoPoint fromPixels(int x, int y) {
			return toGeoPoint(worldX(centre) + x - getWidth() / 2.0, worldY(centre) + y - getHeight() / 2.0);
		}

		public Point toPixels(GeoPoint in, Point out) {
			if (out == null) {
				out = new Point();
			}
			out.x = (int) Math.round(worldX(in) - worldX(centre) + getWidth() / 2.0);
			out.y = (int) Math.round(worldY(in) - worldY(centre) + getHeight() / 2.0);
			return out;
		}
	}
}
