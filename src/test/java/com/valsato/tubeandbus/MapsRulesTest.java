package com.valsato.tubeandbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;

import com.valsato.tubeandbus.database.DataBaseHelperWrapper;
import com.valsato.tubeandbus.vo.BusRouteVO;
import com.valsato.tubeandbus.vo.BusStopVO;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The rules and error paths the map jobs rest on. Helpers are MapsJobsTest's. */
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

	@Test
	public void aMapWithNothingToShowCloses() throws Exception {
		UserSteps.launch(true);
		BusRouteVO oneWay = DataBaseHelperWrapper.getInstance().getBusRouteVO("453");
		Bundle back = new Bundle();
		back.putParcelableArrayList("GEO_POINTS", oneWay.backGeometryList);
		back.putParcelableArrayList("BUS_STOPS", oneWay.backBusStopList);
		Intent route = new Intent(RuntimeEnvironment.getApplication(), BusRouteMapActivity.class).putExtras(back);
		assertTrue(UserSteps.start(route).isFinishing());

		Bundle none = new Bundle();
		none.putParcelableArrayList("BUS_STOPS", new ArrayList<BusStopVO>());
		none.putDouble("PLACE_LAT", 51.5080);
		none.putDouble("PLACE_LNG", -0.1281);
		Intent place = new Intent(RuntimeEnvironment.getApplication(), PlaceSearchMapActivity.class).putExtras(none);
		assertTrue(UserSteps.start(place).isFinishing());
	}
}
