package com.valsato.tubeandbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Point;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
		int toasts = ShadowToast.shownToastCount();
		shadowOf(map).clickMenuItem(R.id.mapRefresh);
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals(hint, ShadowToast.getTextOfLatestToast());

		AlertDialog ask = MapsJobsTest.longPress(map, 160, 197);
		assertEquals("Do you want to find stops near: \n", shadowOf(ask).getItems()[0]);
		shadowOf(ask).clickOnItem(0);
		MapsJobsTest.waitFor(map, "me");
		assertEquals(18, map.mapView.getZoomLevel());
		Point me = map.mapView.getProjection().toPixels(map.mapView.getMapCenter(), null);
		MapsJobsTest.tap(map, me.x, me.y - 4);
		assertNull("the user's pin is no stop", shadowOf(map).getNextStartedActivity());
	}

	@Test
	public void aStationShowsWhereNoStopIsNear() throws Exception {
		MapsActivity map = MapsJobsTest.openMapAt(new double[] { 51.51135, -0.12826 });
		MapsJobsTest.waitFor(map, "LSQ", "me");
	}

	/** A route searched by its number came from no stop: its map centres on the first stop of the chosen direction. */
	@Test
	public void aRouteSearchedByNumberCentresOnTheFirstStopOfTheChosenDirection() throws Exception {
		BusRouteActivity route = BusJobsTest.search(BusJobsTest.searchScreen(), "25", BusRouteActivity.class);
		shadowOf(BusJobsTest.dialog("Choose direction")).clickOnItem(0);
		BusRouteMapActivity map = UserSteps.tap(route, R.id.viewMapButton, BusRouteMapActivity.class);
		MapsJobsTest.assertCentre(map, new double[] { 51.5137, -0.0901 }, 18);
		assertEquals(List.of("47019", "47017", "47015", "47013", "47007", "47002"), MapsJobsTest.markers(map));
	}
}
