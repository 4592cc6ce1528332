/*
 * Robolectric tests of the launcher screen and the start-up work behind it. They cover the six
 * section buttons and the banner, the intents those buttons start, and the database and location
 * singletons that start-up leaves ready. They also check that location listening stops when the
 * screen closes early. Each test opens the app through UserSteps.launch, then reads the shared
 * DataBaseHelperWrapper and LocationManagerProvider instances, or Robolectric's shadows of the
 * location service, toasts and started intents. One test swaps AsyncTask's executor for a queue,
 * so it can run the background starts by hand in a fixed order.
 */
package com.valsato.tubeandbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.google.ads.AdView;
import com.valsato.tubeandbus.database.DataBaseHelperWrapper;
import com.valsato.tubeandbus.location.LocationManagerProvider;
import com.valsato.tubeandbus.vo.BusStopVO;
import com.valsato.tubeandbus.vo.StationVO;

import java.util.ArrayDeque;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Test
	public void theLauncherShowsTheSixSectionsAndTheBanner() throws Exception {
		MainActivity main = UserSteps.launch(true);
		assertEquals(main.getString(R.string.main_btn_favourite), UserSteps.text(main, R.id.favouriteButtonMain));
		assertEquals(main.getString(R.string.main_btn_planner), UserSteps.text(main, R.id.journeyPlannerButtonMain));
		assertEquals(main.getString(R.string.main_btn_tube), UserSteps.text(main, R.id.tubeButtonMain));
		assertEquals(main.getString(R.string.main_btn_bus), UserSteps.text(main, R.id.busButtonMain));
		assertEquals(main.getString(R.string.main_btn_map), UserSteps.text(main, R.id.mapButtonMain));
		assertEquals(main.getString(R.string.main_btn_about), UserSteps.text(main, R.id.aboutButtonMain));
		assertTrue(main.findViewById(R.id.mainAdView) instanceof AdView);
	}

	@Test
	public void eachButtonStartsItsSection() throws Exception {
		MainActivity main = UserSteps.launch(true);
		// Each row pairs a button id with the activity class its click must start; the array is
		// Object[], so both are cast back when read.
		Object[][] buttons = { { R.id.favouriteButtonMain, FavouritesActivity.class },
				{ R.id.journeyPlannerButtonMain, JourneyPlannerActivity.class }, { R.id.tubeButtonMain, TubeActivity.class },
				{ R.id.busButtonMain, BusActivity.class }, { R.id.mapButtonMain, MapsActivity.class },
				{ R.id.aboutButtonMain, WelcomeActivity.class } };
		for (Object[] button : buttons) {
			main.findViewById((Integer) button[0]).performClick();
			// getNextStartedActivity takes the intent off Robolectric's queue, so each pass sees
			// only the intent from its own click; a click that starts nothing yields null and
			// fails the test on the next line.
			Intent started = shadowOf(main).getNextStartedActivity();
			assertEquals(((Class<?>) button[1]).getName(), started.getComponent().getClassName());
		}
	}

	@Test
	public void startUpOpensTheDatabaseAndFollowsTheLocation() throws Exception {
		UserSteps.launch(true);
		List<StationVO> stations = DataBaseHelperWrapper.getInstance().getStationList();
		assertTrue(stations.size() > 10);
		StationVO first = stations.get(0);
		// Looking a station up again by its code must give back the same name, so the list and the
		// single lookup read the same rows.
		assertEquals(first.stationName, DataBaseHelperWrapper.getInstance().getStation(first.stationCode).stationName);
		BusStopVO stop = DataBaseHelperWrapper.getInstance().getBusStop("47001");
		assertFalse(stop.name.isEmpty());
		UserSteps.moveTo(51.5152, -0.1418);
		// The location provider must report the fix that moveTo just fed in, compared to within
		// 1e-9 degrees.
		assertEquals(51.5152, LocationManagerProvider.getInstance().getCurrentLocation().getLatitude(), 1e-9);
	}

	@Test
	public void aCachedFixCountsUntilALiveOneArrives() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Location cached = new Location(LocationManager.NETWORK_PROVIDER);
		cached.setLatitude(51.5);
		cached.setLongitude(-0.12);
		// A last known network fix is planted before launch, so start-up can only have taken it
		// from the location manager and not from any live update.
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, cached);
		UserSteps.launch(true);
		assertEquals(51.5, LocationManagerProvider.getInstance().getCurrentLocation().getLatitude(), 1e-9);
		// A live fix at 51.51 must then replace the cached 51.5.
		UserSteps.moveTo(51.51, -0.13);
		assertEquals(51.51, LocationManagerProvider.getInstance().getCurrentLocation().getLatitude(), 1e-9);
	}

	@Test
	public void stationAndRouteLookupsLeaveNoDatabaseOpen() throws Exception {
		UserSteps.launch(true);
		// Counted after launch, so databases that start-up opened on purpose are not held against
		// the lookups that follow.
		long open = openDatabases();
		DataBaseHelperWrapper.getInstance().getStationList();
		DataBaseHelperWrapper.getInstance().getStation("OXC");
		DataBaseHelperWrapper.getInstance().getBusRouteExist("25");
		assertTrue(openDatabases() <= open);
	}

	@Test
	public void leavingBeforeTheLocationStartHasRunLeavesNoUpdates() throws Exception {
		// Clears the singleton so this test's activity builds a fresh provider, rather than
		// reusing one left registered by an earlier test.
		ReflectionHelpers.setStaticField(LocationManagerProvider.class, "locationManagerProvider", null);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		ArrayDeque<Runnable> held = new ArrayDeque<>();
		// Background AsyncTask work is queued instead of run; poll() returns the queued runnables
		// in the order they were submitted, and returns null if fewer than two were queued, which
		// fails the test.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		try {
			ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
			held.poll().run(); // the database start
			held.poll().run(); // the location start, whose result the main thread has yet to take
			// Destroyed while the location start's result still waits on the main looper, so that
			// result lands on a screen that has already gone.
			main.destroy();
		} finally {
			// Restored in finally, so a failure here cannot leave later tests with a queue that
			// never runs.
			ShadowPausedAsyncTask.overrideExecutor(null);
		}
		// Delivers the pending result only now, after destroy; no listener may remain registered
		// afterwards.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void withNoLocationServiceTheUserIsTold() throws Exception {
		UserSteps.launch(false);
		// The toast appears only after asynchronous start-up work, so it is polled for rather than
		// read at once.
		UserSteps.waitUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals("You don't appear to have any location services enabled.  Can not find any stops on map",
				ShadowToast.getTextOfLatestToast());
		// With launch(false) no fix ever arrives, so the provider's current location stays null.
		assertNull(LocationManagerProvider.getInstance().getCurrentLocation());
	}

	private static long openDatabases() {
		// getActiveDatabases is a hidden static method of SQLiteDatabase, so it is reached by
		// reflection; it can also list closed databases, which the filter leaves out.
		List<SQLiteDatabase> active = ReflectionHelpers.callStaticMethod(SQLiteDatabase.class, "getActiveDatabases");
		return active.stream().filter(SQLiteDatabase::isOpen).count();
	}
}
