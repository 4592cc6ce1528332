package com.valsato.tubeandbus.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A MapView that reports long presses, the end of a drag, and changes in zoom level.
 */
public class CustomMapView extends MapView {

	public interface OnLongpressListener {
		public void onLongpress(final MapView mapView, final GeoPoint longpressLocation);

		public void onPressUp();

		public void onZoomChanged();
	}
	
	private OnLongpressListener longpressListener;
	private GeoPoint lastMapCenter;
	private int lastAction;
	private Timer longpressTimer = new Timer();
	/**
	 * Time in milliseconds the finger must stay down with the map unmoved before a long press
	 * fires.
	 */
	static final int LONGPRESS_THRESHOLD = 1500;
	private int oldZoomLevel;
	
	public CustomMapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public CustomMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CustomMapView(Context context, String apiKey) {
		super(context, apiKey);
	}
	public void setOnLongpressListener(OnLongpressListener rl) {
		longpressListener = rl;
	}
	
	@Override
	public void dispatchDraw(final Canvas canvas) {
		super.dispatchDraw(canvas);

		// Zoom is checked on every draw, so zoom changes that come without a touch are still
		// reported.
		if (getZoomLevel() != this.oldZoomLevel) {
			oldZoomLevel = getZoomLevel();
			if (longpressListener != null)
				longpressListener.onZoomChanged();
		}
	}
	
	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		handleLongpress(event);

		// handle auto-zooms
		if (getZoomLevel() != this.oldZoomLevel) {
			oldZoomLevel = getZoomLevel();
			if (longpressListener != null)
				longpressListener.onZoomChanged();
		}

		return super.onTouchEvent(event);
	}
	
	private void handleLongpress(final MotionEvent event) {

		// down: reset timer and store center
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Each down creates a new Timer, because a cancelled Timer cannot schedule again. The
			// position is read now, since the framework recycles the event after dispatch.
			final int x = (int) event.getX();
			final int y = (int) event.getY();
			longpressTimer = new Timer();
			longpressTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					// Runs on the timer thread, not the UI thread, so the listener must not touch
					// views directly.
					final GeoPoint longpressLocation = getProjection().fromPixels(x, y);
					if (longpressListener != null)
						longpressListener.onLongpress(CustomMapView.this, longpressLocation);
				}
			}, LONGPRESS_THRESHOLD);
			lastMapCenter = getMapCenter();
			lastAction = MotionEvent.ACTION_DOWN;
		}

		// move: cancel if moved away from center
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// Movement is detected through the map centre rather than the finger position, so a
			// finger that moves without panning the map still counts as a long press.
			if (!getMapCenter().equals(lastMapCenter)) {
				longpressTimer.cancel();
				lastAction = MotionEvent.ACTION_MOVE;
			}
			lastMapCenter = getMapCenter();
		}

		// up: cancel timer, and notify the listener if the map was moved
		if (event.getAction() == MotionEvent.ACTION_UP) {
			longpressTimer.cancel();
			// onPressUp fires only when the gesture ended after the map was panned.
			if (lastAction == MotionEvent.ACTION_MOVE && longpressListener != null)
				longpressListener.onPressUp();
			lastAction = MotionEvent.ACTION_UP;
		}

		// cancel: the gesture ended without an up, so no long press may follow
		if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			longpressTimer.cancel();
		}
	}
}
