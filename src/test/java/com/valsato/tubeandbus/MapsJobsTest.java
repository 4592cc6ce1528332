/*
 * Robolectric tests that drive the map screens as a user would: live fixes, menu items, drags,
 * zooms, long presses and taps on markers. Each test then checks which markers are drawn, where
 * the map is centred and at what zoom, which dialogs appear, and which countdown or departures
 * screen is started. Markers are read from the map's overlay list by reflection, and pixel
 * positions come from the map projection. With native graphics the map can be drawn into a bitmap
 * and searched for blue or red pixels. Touch helpers share one downTime, so that the down, move
 * and up events of a gesture form a single stream. Several helpers are static and are reused by
 * the other map test classes.
 */
package com.valsato.tubeandbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Address;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.Overlay;
import com.valsato.tubeandbus.stubs.ShadowDeviceGeocoder;
import com.valsato.tubeandbus.overlays.BusStopItemizedOverlay;
import com.valsato.tubeandbus.overlays.MapRouteOverlay;
import com.valsato.tubeandbus.overlays.StationItemizedOverlay;
import com.valsato.tubeandbus.vo.BusStopVO;
import com.valsato.tubeandbus.vo.StationVO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The map screens, each as a user runs it. Markers are read as "stop code", "station code" or "me". */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapsJobsTest {

	/**
	 * Latitude then longitude in degrees, the order pixel() and assertCentre() expect.
	 */
	static final double[] OXFORD_CIRCUS = { 51.51522, -0.14190 };
	static final double[] LIVERPOOL_STREET = { 51.51779, -0.08232 };

	@Test
	public void aFixShowsTheStopsAndStationsAroundIt() throws Exception {
		MainActivity main = UserSteps.launch(true);
		MapsActivity map = UserSteps.tap(main, R.id.mapButtonMain, MapsActivity.class);
		// The latest dialog right after opening the map is the progress dialog, and the test keeps
		// this handle to see it close and reopen.
		ProgressDialog finding = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(finding.isShowing());
		assertEquals("Finding nearby stops", shadowOf(finding).getMessage());

		UserSteps.moveTo(OXFORD_CIRCUS[0], OXFORD_CIRCUS[1]);
		// Waits until the overlays list exactly these markers in this order, with "me" last.
		waitFor(map, "47001", "47002", "47003", "47004", "OXC", "me");
		assertFalse(finding.isShowing());
		assertCentre(map, OXFORD_CIRCUS, 18);
		// A point just south-east of the Oxford Circus centre; the 120 by 80 pixel box above it
		// must hold more than 20 pure blue pixels.
		Point r = pixel(map, 51.51495, -0.14175);
		assertTrue("stop R's indicator", bluePixels(render(map), new Rect(r.x - 60, r.y - 80, r.x + 60, r.y)) > 20);

		// Refresh reopens the same progress dialog; idling lets the refresh's posted work run
		// before the new fix arrives.
		shadowOf(map).clickMenuItem(R.id.mapRefresh);
		assertTrue(finding.isShowing());
		shadowOf(Looper.getMainLooper()).idle();
		UserSteps.moveTo(LIVERPOOL_STREET[0], LIVERPOOL_STREET[1]);
		waitFor(map, "47020", "47021", "LST", "me");
		assertCentre(map, LIVERPOOL_STREET, 18);

		// A drag of 150 by 200 pixels with no hold; afterwards the centre latitude must differ
		// from Liverpool Street's by more than 1E-4 degrees.
		drag(map, 100, 100, 250, 300, false);
		UserSteps.waitUntil(() -> !markers(map).isEmpty());
		assertNotEquals(LIVERPOOL_STREET[0], map.mapView.getMapCenter().getLatitudeE6() / 1E6, 1E-4);
		shadowOf(map).clickMenuItem(R.id.mapMyLocation);
		// My Location brings the centre back to the last fix, but at zoom 16 rather than the 18
		// used on a fresh fix.
		assertCentre(map, LIVERPOOL_STREET, 16);
	}

	@Test
	public void draggingOrZoomingShowsTheStopsOfTheNewView() throws Exception {
		MapsActivity map = openMapAt(OXFORD_CIRCUS);
		// A 300 pixel sideways drag, held past the long-press time before lifting, must pan the
		// map and must not raise the "Find Stops?" prompt.
		drag(map, 10, 200, 310, 200, true);
		assertFalse("a drag is no long press", "Find Stops?".equals(latestAlertTitle()));
		waitFor(map, "47011", "me");

		// At zoom 17 the map must draw no markers and show the "zoom in" banner; a draw pass is
		// run before they are read.
		map.mapView.getController().setZoom(17);
		render(map);
		assertTrue(markers(map).isEmpty());
		assertEquals(View.VISIBLE, map.findViewById(R.id.zoomLayout).getVisibility());
		assertEquals("Zoom in to see stops", UserSteps.text(map, R.id.textViewZoomIn));

		// Back at zoom 18 the banner hides and the markers for the same view return.
		map.mapView.getController().setZoom(18);
		render(map);
		waitFor(map, "47011", "me");
		assertEquals(View.GONE, map.findViewById(R.id.zoomLayout).getVisibility());
	}

	@Test
	@Config(shadows = ShadowDeviceGeocoder.class)
	public void aLongPressFindsTheStopsThere() throws Exception {
		// The geocoder shadow is given this one address through setFromLocation, and the
		// long-press dialog's first item must name it.
		Address address = new Address(Locale.UK);
		address.setAddressLine(0, "Argyll Street, London W1F 7TF");
		ShadowDeviceGeocoder.setFromLocation(List.of(address));
		MapsActivity map = openMapAt(OXFORD_CIRCUS);

		// Pressed 10 pixels from the left edge, so the map centre must move west of Oxford Circus:
		// -0.14271 against -0.14190.
		AlertDialog ask = longPress(map, 10, 197);
		assertEquals("Do you want to find stops near: \nArgyll Street, London W1F 7TF\n", shadowOf(ask).getItems()[0]);
		shadowOf(ask).clickOnItem(0);
		waitFor(map, "47003", "OXC", "me");
		assertEquals(-0.14271, map.mapView.getMapCenter().getLongitudeE6() / 1E6, 1E-4);
	}

	@Test
	public void tappingAStopOpensItsCountdown() throws Exception {
		MapsActivity map = openMapAt(OXFORD_CIRCUS);
		Point stop = pixel(map, 51.51495, -0.14175);
		// Tapped 4 pixels above the stop's point, inside the marker drawn above it.
		tap(map, stop.x, stop.y - 4);
		assertCountdownOf(map, "47004");
	}

	@Test
	public void tappingAStationAsksForTheLineAndOpensItsDepartures() throws Exception {
		MapsActivity map = openMapAt(OXFORD_CIRCUS);
		Point station = pixel(map, OXFORD_CIRCUS[0], OXFORD_CIRCUS[1]);
		tap(map, station.x, station.y - 4);
		AlertDialog lines = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Oxford Circus Which line?", shadowOf(lines).getTitle());
		assertEquals(Arrays.asList("Bakerloo", "Central", "Victoria"), Arrays.asList(shadowOf(lines).getItems()));
		// Item 1 is "Central", and that choice must reach the departures intent along with the
		// station code.
		shadowOf(lines).clickOnItem(1);
		Intent departures = shadowOf(map).getNextStartedActivity();
		assertEquals(TubeCountdownActivity.class.getName(), departures.getComponent().getClassName());
		assertEquals("Central", departures.getStringExtra("line"));
		assertEquals("OXC", departures.getStringExtra("stationCode"));
	}

	@After
	public void tearDown() {
		// Closes the countdown screens that BusJobsTest's helpers opened, so they do not leak into
		// the next test.
		BusJobsTest.closeCountdowns();
	}

	/** The route number of a 25 on stop 47012's countdown opens the route near that stop; View map shows it. */
	@Test
	public void aRouteShowsAsARedLineWithItsStops() throws Exception {
		LiveCountDownActivity countdown = BusJobsTest.countdown(BusJobsTest.searchScreen(), "47012");
		int row = 0;
		// Walks the arrivals until the first row with route 25; with no such row, get() throws and
		// the test fails.
		while (!BusJobsTest.arrivals(countdown).get(row).getRouteId().equals("25")) {
			row++;
		}
		BusJobsTest.row(countdown, R.id.listBuses, row).findViewById(R.id.textViewRoute).performClick();
		BusRouteActivity route = UserSteps.next(countdown, BusRouteActivity.class);
		shadowOf(BusJobsTest.dialog("Choose direction")).clickOnItem(1);
		BusRouteMapActivity map = UserSteps.tap(route, R.id.viewMapButton, BusRouteMapActivity.class);

		assertCentre(map, new double[] { 51.5163, -0.1296 }, 18);
		assertEquals(View.GONE, map.findViewById(R.id.zoomLayout).getVisibility());
		// Only the stop markers of the chosen direction appear, in drawing order, and there is no
		// "me" pin.
		assertEquals(Arrays.asList("47001", "47006", "47012", "47014", "47016", "47018"), markers(map));
		// Counts the overlays that are route line segments; ten are expected.
		int lines = 0;
		for (Overlay overlay : map.mapView.getOverlays()) {
			lines += overlay instanceof MapRouteOverlay ? 1 : 0;
		}
		assertEquals(10, lines);
		Point a = pixel(map, 51.5164, -0.1305), b = pixel(map, 51.5163, -0.1296);
		// Moves 100 pixels from b toward a along the straight line between them. For example, with
		// a at (400,300) and b at (600,290), x = 500 and y = 290 + 10*100/200 = 295, using integer
		// division.
		int x = b.x - 100;
		int y = b.y + (a.y - b.y) * 100 / (b.x - a.x);
		assertTrue("red line at " + x + "," + y, redNear(render(map), x, y));

		// b is stop 47012's position, so the tap must open that stop's countdown.
		tap(map, b.x, b.y - 4);
		assertCountdownOf(map, "47012");
	}

	/** View map before a place is chosen says there are no stops; once its stops are listed it shows them. */
	@Test
	public void aPlaceShowsItsStopsAndAPin() throws Exception {
		PlaceAreaSearchActivity place = BusJobsTest.search(BusJobsTest.searchScreen(), "Trafalgar", PlaceAreaSearchActivity.class);
		AlertDialog locations = BusJobsTest.dialog("Choose Location");
		// Pressed before any location is chosen, it may only show the toast and must start no
		// activity.
		place.findViewById(R.id.viewMapButton).performClick();
		assertEquals("No bus stops retrieved.  Can't view map", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(place).getNextStartedActivity());
		shadowOf(locations).clickOnItem(0);
		ListView list = place.findViewById(R.id.placeSearchListView);
		// The list's adapter is set only once the stops for the chosen location have loaded.
		UserSteps.waitUntil(() -> list.getAdapter() != null);
		PlaceSearchMapActivity map = UserSteps.tap(place, R.id.viewMapButton, PlaceSearchMapActivity.class);

		assertCentre(map, new double[] { 51.5080, -0.1281 }, 18);
		List<String> listed = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			listed.add(((BusStopVO) list.getAdapter().getItem(i)).stopCode);
		}
		// The map shows every listed stop in list order, followed by the "me" pin.
		listed.add("me");
		assertEquals(listed, markers(map));
		Point stop = pixel(map, 51.5079, -0.1281);
		tap(map, stop.x, stop.y - 4);
		assertCountdownOf(map, "47847");
	}

	static MapsActivity openMapAt(double[] place) throws Exception {
		MainActivity main = UserSteps.launch(true);
		MapsActivity map = UserSteps.tap(main, R.id.mapButtonMain, MapsActivity.class);
		// The map must already be laid out, because the pixel and touch helpers work in its view
		// coordinates.
		assertTrue(map.mapView.getWidth() > 0 && map.mapView.getHeight() > 0);
		UserSteps.moveTo(place[0], place[1]);
		UserSteps.waitUntil(() -> !markers(map).isEmpty());
		return map;
	}

	/** What the map shows, in drawing order: stop codes, station codes, and "me" for a pin that is no stop. */
	static List<String> markers(MapsActivity map) {
		List<String> shown = new ArrayList<String>();
		// Iterates over a copy of the overlay list. Overlays other than station or bus stop
		// overlays, such as route lines, are skipped.
		for (Overlay overlay : new ArrayList<Overlay>(map.mapView.getOverlays())) {
			if (overlay instanceof StationItemizedOverlay) {
				shown.add(((StationVO) ReflectionHelpers.getField(overlay, "station")).stationCode);
			} else if (overlay instanceof BusStopItemizedOverlay) {
				BusStopVO stop = ReflectionHelpers.getField(overlay, "busStop");
				// A bus stop overlay with a null busStop field is the user's own pin, reported as
				// "me".
				shown.add(stop == null ? "me" : stop.stopCode);
			}
		}
		return shown;
	}

	static void waitFor(MapsActivity map, String... shown) throws InterruptedException {
		// Matches on equality, so an extra marker, a missing one or a different order keeps it
		// waiting.
		UserSteps.waitUntil(() -> markers(map).equals(Arrays.asList(shown)));
	}

	static void assertCentre(MapsActivity map, double[] place, int zoom) {
		GeoPoint centre = map.mapView.getMapCenter();
		// A tolerance of 2E-6 degrees allows for the truncation to whole microdegrees in GeoPoint.
		assertEquals(place[0], centre.getLatitudeE6() / 1E6, 2E-6);
		assertEquals(place[1], centre.getLongitudeE6() / 1E6, 2E-6);
		assertEquals(zoom, map.mapView.getZoomLevel());
	}

	static Point pixel(MapsActivity map, double lat, double lng) {
		// Truncates degrees to microdegrees, so 51.51495 becomes 51514950.
		return map.mapView.getProjection().toPixels(new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6)), null);
	}

	/** When the finger now on the map went down, as the device's clock told it. */
	private static long downTime;

	static void touch(MapsActivity map, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Only ACTION_DOWN sets downTime; move and up events reuse it so they belong to the same
		// gesture.
		downTime = action == MotionEvent.ACTION_DOWN ? now : downTime;
		map.mapView.dispatchTouchEvent(MotionEvent.obtain(downTime, now, action, x, y, 0));
		// Idling after each event runs handlers the event posted, such as long-press timers or
		// redraws, before the next event.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void tap(MapsActivity map, float x, float y) {
		touch(map, MotionEvent.ACTION_DOWN, x, y);
		touch(map, MotionEvent.ACTION_UP, x, y);
	}

	/** A finger drag; held still for longer than a long press before it lifts when asked. */
	static void drag(MapsActivity map, float x1, float y1, float x2, float y2, boolean hold) throws Exception {
		touch(map, MotionEvent.ACTION_DOWN, x1, y1);
		touch(map, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2);
		touch(map, MotionEvent.ACTION_MOVE, x2, y2);
		if (hold) {
			// Wall-clock sleep followed by an idle; the later assertion checks that this hold
			// after movement raises no prompt.
			Thread.sleep(1800);
			shadowOf(Looper.getMainLooper()).idle();
		}
		touch(map, MotionEvent.ACTION_UP, x2, y2);
	}

	/** Holds a finger still on the map until it asks to find stops there, then lifts it. */
	static AlertDialog longPress(MapsActivity map, float x, float y) throws Exception {
		// The wall-clock start of the hold, used below to advance the device clock by the same
		// span.
		long held = System.currentTimeMillis();
		touch(map, MotionEvent.ACTION_DOWN, x, y);
		// Polls until the "Find Stops?" dialog is showing, which happens while the finger is still
		// down.
		UserSteps.waitUntil(() -> "Find Stops?".equals(latestAlertTitle()));
		SystemClock.sleep(System.currentTimeMillis() - held); // the device's clock runs on while the finger is held
		touch(map, MotionEvent.ACTION_UP, x, y);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String latestAlertTitle() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Null when no alert was made or the latest one is closed; a null title would come back as
		// the string "null".
		return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getTitle());
	}

	static void assertCountdownOf(MapsActivity map, String stopCode) {
		Intent countdown = shadowOf(map).getNextStartedActivity();
		assertEquals(LiveCountDownActivity.class.getName(), countdown.getComponent().getClassName());
		// The stop code travels in the "STOP_NUMBER" extra.
		assertEquals(stopCode, countdown.getStringExtra("STOP_NUMBER"));
	}

	static Bitmap render(MapsActivity map) {
		Bitmap bitmap = Bitmap.createBitmap(map.mapView.getWidth(), map.mapView.getHeight(), Bitmap.Config.ARGB_8888);
		// Draws the whole map view, overlays included, into the bitmap at its current size.
		map.mapView.draw(new Canvas(bitmap));
		return bitmap;
	}

	static int bluePixels(Bitmap bitmap, Rect area) {
		int count = 0;
		// The rectangle is clipped to the bitmap's bounds, so a box near an edge counts only the
		// pixels inside.
		for (int x = Math.max(0, area.left); x < Math.min(bitmap.getWidth(), area.right); x++) {
			for (int y = Math.max(0, area.top); y < Math.min(bitmap.getHeight(), area.bottom); y++) {
				// Only exact Color.BLUE counts; blended edge pixels of another shade do not.
				count += bitmap.getPixel(x, y) == Color.BLUE ? 1 : 0;
			}
		}
		return count;
	}

	static boolean redNear(Bitmap bitmap, int x, int y) {
		// Looks at five pixels in a column, y-2 to y+2; every one must lie inside the bitmap, or
		// getPixel throws.
		for (int dy = -2; dy <= 2; dy++) {
			int c = bitmap.getPixel(x, y + dy);
			// A pixel counts as red if its red channel is above 200 and its green and blue
			// channels are both below 60.
			if (Color.red(c) > 200 && Color.green(c) < 60 && Color.blue(c) < 60) {
				return true;
			}
		}
		return false;
	}
}
