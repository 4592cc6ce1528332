/*
 * Robolectric tests of the edge cases the map screens rely on. These include having no location
 * provider, a long press that yields no address, a station with no stop nearby, and a route
 * searched by number. They also cover falling back to last known GPS or network fixes, stopping
 * listeners after GPS is switched off, a nearby-stations screen closed before its first fix, and a
 * single banner after returning to a screen. The tests reuse MapsJobsTest's marker, touch and
 * centre helpers and BusJobsTest's search helpers. They read results through Robolectric's toast,
 * dialog and location manager shadows.
 */
package com.valsato.tubeandbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.valsato.tubeandbus.constants.Constants;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/** The rules and error paths the map jobs rest on. Helpers are MapsJobsTest's and BusJobsTest's. */
@RunWith(RobolectricTestRunner.class)
public class MapsRulesTest {

	@Test
	public void withNoProviderTheMapSaysLongClickAndALongClickWithoutAddressStillFindsStops() throws Exception {
		MainActivity main = UserSteps.launch(false);
		MapsActivity map = UserSteps.tap(main, R.id.mapButtonMain, MapsActivity.class);
		String hint = "No location providers enabled.  Long click on map to find stops";
		assertEquals(hint, ShadowToast.getTextOfLatestToast());
		// The count taken before Refresh shows that Refresh raises exactly one more toast, with
		// the same hint.
		int toasts = ShadowToast.shownToastCount();
		shadowOf(map).clickMenuItem(R.id.mapRefresh);
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals(hint, ShadowToast.getTextOfLatestToast());

		AlertDialog ask = MapsJobsTest.longPress(map, 160, 197);
		// With no address for the point, the prompt's item keeps its lead-in text and its trailing
		// newline.
		assertEquals("Do you want to find stops near: \n", shadowOf(ask).getItems()[0]);
		shadowOf(ask).clickOnItem(0);
		MapsJobsTest.waitFor(map, "me");
		assertEquals(18, map.mapView.getZoomLevel());
		Point me = map.mapView.getProjection().toPixels(map.mapView.getMapCenter(), null);
		MapsJobsTest.tap(map, me.x, me.y - 4);
		// Tapping the user's own pin must start nothing.
		assertNull("the user's pin is no stop", shadowOf(map).getNextStartedActivity());
	}

	@Test
	public void aStationShowsWhereNoStopIsNear() throws Exception {
		MapsActivity map = MapsJobsTest.openMapAt(new double[] { 51.51135, -0.12826 });
		// Only a station marker and the user's pin appear near this point.
		MapsJobsTest.waitFor(map, "LSQ", "me");
	}

	/** A route searched by its number came from no stop: its map centres on the first stop of the chosen direction. */
	@Test
	public void aRouteSearchedByNumberCentresOnTheFirstStopOfTheChosenDirection() throws Exception {
		BusRouteActivity route = BusJobsTest.search(BusJobsTest.searchScreen(), "25", BusRouteActivity.class);
		shadowOf(BusJobsTest.dialog("Choose direction")).clickOnItem(0);
		BusRouteMapActivity map = UserSteps.tap(route, R.id.viewMapButton, BusRouteMapActivity.class);
		// Direction item 0 puts stop 47019 first, and the map centres there at zoom 18.
		MapsJobsTest.assertCentre(map, new double[] { 51.5137, -0.0901 }, 18);
		assertEquals(List.of("47019", "47017", "47015", "47013", "47007", "47002"), MapsJobsTest.markers(map));
	}

	private static LocationManager locationManager() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	/** The location provider falls back to the device's last known fix of one provider. */
	private static void fallBack(MapsActivity map, String provider, int message, double[] place) {
		Location fix = new Location(provider);
		fix.setLatitude(place[0]);
		fix.setLongitude(place[1]);
		// The planted fix becomes the location manager's last known fix for this provider.
		shadowOf(locationManager()).setLastKnownLocation(provider, fix);
		// Sends the map's handler a message with what 0 and the given constant as arg1.
		map.handler.sendMessage(map.handler.obtainMessage(0, message, 0));
	}

	@Test
	public void withNoCurrentFixTheMapUsesTheLastKnownGpsOrNetworkFix() throws Exception {
		MapsActivity map = UserSteps.tap(UserSteps.launch(true), R.id.mapButtonMain, MapsActivity.class);
		fallBack(map, LocationManager.GPS_PROVIDER, Constants.USING_LAST_KNOWN_GPS_LOCATION, MapsJobsTest.OXFORD_CIRCUS);
		MapsJobsTest.waitFor(map, "47001", "47002", "47003", "47004", "OXC", "me");
		assertEquals("Can't get current location.  Using last known GPS location", ShadowToast.getTextOfLatestToast());
		// A second fallback at a new place replaces the first set of markers and its toast.
		fallBack(map, LocationManager.NETWORK_PROVIDER, Constants.USING_LAST_KNOWN_NETWORK_LOCATION, MapsJobsTest.LIVERPOOL_STREET);
		MapsJobsTest.waitFor(map, "47020", "47021", "LST", "me");
		assertEquals("Can't get current location.  Using last known Network location", ShadowToast.getTextOfLatestToast());
	}

	/** GPS switched off while the map listens: leaving the map still stops both listeners. */
	@Test
	public void leavingTheMapAfterGpsWasSwitchedOffStopsListening() throws Exception {
		MapsActivity map = UserSteps.tap(UserSteps.launch(true), R.id.mapButtonMain, MapsActivity.class);
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		// Idling lets the provider change reach the map's listeners before the pause.
		shadowOf(Looper.getMainLooper()).idle();
		// Only onPause runs here; the activity is not stopped or destroyed.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(map);
		assertEquals(List.of(), shadowOf(locationManager()).getLocationUpdateListeners());
	}

	/** Nearby stations left before the first fix came: that fix shows nothing on the closed screen. */
	@Test
	public void aNearbyScreenLeftBeforeTheFirstFixIsLetGo() throws Exception {
		TubeActivity tube = UserSteps.tap(UserSteps.launch(true), R.id.tubeButtonMain, TubeActivity.class);
		tube.findViewById(R.id.tubeNearbyButton).performClick();
		// Built from the intent the tube screen started, then taken through pause, stop and
		// destroy before any fix arrives.
		Robolectric.buildActivity(NearbyStationsActivity.class, shadowOf(tube).getNextStartedActivity()).setup()
				.pause().stop().destroy();
		// The dialog count before the fix must stay the same after it, so the closed screen shows
		// no dialog.
		int shown = ShadowDialog.getShownDialogs().size();
		UserSteps.moveTo(51.5150, -0.1416);
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void theMapAndAPlaceSearchShowOneBannerWhenTheUserComesBack() throws Exception {
		// Both the map and a place search are expected to show one banner after the user comes
		// back.
		assertEquals(1, UserSteps.bannersAfterReturn(UserSteps.tap(UserSteps.launch(true), R.id.mapButtonMain, MapsActivity.class)));
		assertEquals(1, UserSteps.bannersAfterReturn(BusJobsTest.search(BusJobsTest.searchScreen(), "Oxford", PlaceAreaSearchActivity.class)));
	}
}
