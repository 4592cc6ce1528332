/*
 * Robolectric tests that drive the bus screens through the shared helpers in BusJobsTest and
 * UserSteps and check the branch each stop, route or place search lands on. Each test opens the
 * search screen and enters a code or place, which opens a live countdown, a route screen or a
 * place list; the tests then read that screen's views, dialogs and toasts. Some tests swap the
 * AsyncTask executor through ShadowPausedAsyncTask.overrideExecutor to hold or drop background
 * work, and they set it back to null so later work runs as usual. The After hook hands clean-up of
 * opened countdowns to BusJobsTest.closeCountdowns.
 */
package com.valsato.tubeandbus;

import static com.valsato.tubeandbus.BusJobsTest.arrivals;
import static com.valsato.tubeandbus.BusJobsTest.countdown;
import static com.valsato.tubeandbus.BusJobsTest.filter;
import static com.valsato.tubeandbus.BusJobsTest.open;
import static com.valsato.tubeandbus.BusJobsTest.routesShown;
import static com.valsato.tubeandbus.BusJobsTest.search;
import static com.valsato.tubeandbus.BusJobsTest.searchScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valsato.tubeandbus.custom.CustomAlertDialog;
import com.valsato.tubeandbus.vo.BusArrivalVO;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The rules, branches and error paths the bus jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class BusRulesTest {

	/**
	 * Runs after every test, failed ones included, so countdowns a test leaves open are passed to
	 * the shared clean-up before the next test starts.
	 */
	@After
	public void tearDown() {
		BusJobsTest.closeCountdowns();
	}

	/**
	 * Returns the route text view of the row for the first arrival whose route id equals route,
	 * since clicking that view opens the route's screen. The index into the arrivals list is used
	 * as the list row position for BusJobsTest.row.
	 */
	private static View routeOf(LiveCountDownActivity countdown, String route) {
		List<BusArrivalVO> arrivals = arrivals(countdown);
		for (int i = 0; i < arrivals.size(); i++) {
			// The match is exact and case-sensitive, and the first arrival found wins if a route
			// has several arrivals.
			if (arrivals.get(i).getRouteId().equals(route)) {
				return BusJobsTest.row(countdown, R.id.listBuses, i).findViewById(R.id.textViewRoute);
			}
		}
		// Failing with the route named gives a clearer message than a null view failing later on
		// performClick.
		throw new AssertionError("no arrival of " + route);
	}

	@Test
	public void anUnknownStopEndsOnTheErrorScreenAfterTheRetries() throws Exception {
		// Stop 99999 is expected to be unknown, so after the retries the arrivals list is hidden
		// and the error layout shows in its place.
		LiveCountDownActivity countdown = countdown(searchScreen(), "99999");
		assertEquals(View.GONE, countdown.findViewById(R.id.listBuses).getVisibility());
		assertEquals(View.VISIBLE, countdown.findViewById(R.id.errorLayout).getVisibility());
		assertEquals("The tfl countdown system is currently not supplying any data for this stop.",
				UserSteps.text(countdown, R.id.textViewErrorInfo));
		assertEquals("Bus stop not found", UserSteps.text(countdown, R.id.textViewBusStopName));
	}

	@Test
	public void stopAlertsAreListedOnceAfterARefresh() throws Exception {
		LiveCountDownActivity countdown = countdown(searchScreen(), "47012");
		assertEquals(View.VISIBLE, countdown.findViewById(R.id.errorLayout).getVisibility());
		assertEquals("There are alerts available for this stop. Please click to view them",
				UserSteps.text(countdown, R.id.textViewErrorInfo));
		// The refresh loads the stop a second time; waiting for the Last Updated text ensures that
		// load is done before the alerts are opened, so the two expected messages show that a
		// refresh does not add them again.
		shadowOf(countdown).clickMenuItem(R.id.countdownRefresh);
		UserSteps.waitUntil(() -> UserSteps.text(countdown, R.id.textViewLastUpdated).startsWith("Last Updated: "));
		countdown.findViewById(R.id.errorLayout).performClick();
		CustomAlertDialog warnings = (CustomAlertDialog) ShadowDialog.getLatestDialog();
		// The dialog's content root holds one child layout whose first child is the title view.
		ViewGroup content = (ViewGroup) ((ViewGroup) warnings.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("Bus Stop Warnings", ((TextView) content.getChildAt(0)).getText().toString());
		List<String> messages = new ArrayList<>();
		// Reads the messages straight from the dialog's adapter list rather than from rendered
		// rows.
		warnings.adapter.list.forEach(n -> messages.add(n.message));
		assertEquals(List.of("Stop TA is closed from 22:00 on Saturday for roadworks",
				"Route 98 is not stopping here until further notice"), messages);
	}

	@Test
	public void filtersSavedForSeveralStopsStayEachStopsOwn() throws Exception {
		SearchActivity search = searchScreen();
		filter(countdown(search, "47006")); // nothing ticked on a stop with no filter: nothing to remove
		filter(countdown(search, "47001"), "25");
		// Reopening 47001 loads its saved filter, so only route 25 is shown.
		assertEquals(Set.of("25"), routesShown(countdown(search, "47001")));
		// A second stop gets a filter of its own, saved next to the filter for 47001.
		filter(countdown(search, "47002"), "8");
		filter(countdown(search, "47001"), "25", "N8"); // 25 was ticked by the saved filter: now N8 alone
		// Changing the filter for 47001 later leaves the filter for 47002 as it was.
		assertEquals(Set.of("8"), routesShown(countdown(search, "47002")));
		assertEquals(Set.of("N8"), routesShown(countdown(search, "47001")));
	}

	@Test
	public void aRefreshAfterAnEmptyFilterLeavesTheShownArrivalsUntilItsResultComes() throws Exception {
		LiveCountDownActivity countdown = countdown(searchScreen(), "47001");
		filter(countdown); // nothing ticked
		List<BusArrivalVO> shown = arrivals(countdown);
		List<Runnable> fetch = new ArrayList<>();
		// The refresh's background task is collected into fetch instead of being run, so the test
		// decides when the fetch happens.
		ShadowPausedAsyncTask.overrideExecutor(fetch::add);
		shadowOf(countdown).clickMenuItem(R.id.countdownRefresh);
		// The default executor is restored before the held tasks run, so any work they start runs
		// normally.
		ShadowPausedAsyncTask.overrideExecutor(null);
		fetch.forEach(Runnable::run); // fetched and parsed; the result is not yet delivered
		List<BusArrivalVO> still = arrivals(countdown);
		// assertSame on each element checks that the list still holds the very same arrival
		// objects, so neither the empty filter nor the refresh has cleared or replaced it yet.
		assertEquals(shown.size(), still.size());
		for (int i = 0; i < shown.size(); i++) {
			assertSame(shown.get(i), still.get(i));
		}
	}

	@Test
	public void routeScreensForOneWayNearestStopAndMissingRoutes() throws Exception {
		SearchActivity search = searchScreen();
		BusRouteActivity oneWay = search(search, "453", BusRouteActivity.class);
		ListView stops = oneWay.findViewById(R.id.busRouteListview);
		// The route loads in the background, so the adapter is only set once that load is done.
		UserSteps.waitUntil(() -> stops.getAdapter() != null);
		assertEquals("All stops of 453", UserSteps.text(oneWay, R.id.textViewBusRouteName));
		// This one-way route lists five stops under a single title, with no prompt to choose a
		// direction.
		assertEquals(5, stops.getAdapter().getCount());
		LiveCountDownActivity countdown = countdown(search, "47012");
		routeOf(countdown, "25").performClick();
		BusRouteActivity route = open(countdown, BusRouteActivity.class);
		// For route 25 the direction dialog appears; picking its second entry selects row 2, which
		// the test takes as the row of this stop.
		shadowOf(BusJobsTest.dialog("Choose direction")).clickOnItem(1);
		assertEquals(2, ((ListView) route.findViewById(R.id.busRouteListview)).getSelectedItemPosition());
		routeOf(countdown, "98").performClick();
		BusRouteActivity missing = open(countdown, BusRouteActivity.class);
		// Route 98 cannot be loaded, so its screen finishes itself and leaves a toast.
		UserSteps.waitUntil(missing::isFinishing);
		assertEquals("There was an error retrieving bus route 98 Please report this bus route as missing.",
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theMapButtonDoesNothingBeforeTheRouteIsLoaded() throws Exception {
		SearchActivity search = searchScreen();
		// Tasks given to this executor are dropped, so the route lookup never finishes while the
		// test runs.
		ShadowPausedAsyncTask.overrideExecutor(task -> { }); // the route lookup has not finished yet
		try {
			BusRouteActivity route = search(search, "25", BusRouteActivity.class);
			route.findViewById(R.id.viewMapButton).performClick();
			// With no route loaded, the map button starts no activity.
			assertNull(shadowOf(route).getNextStartedActivity());
		} finally {
			// Restored in finally so that a failed assertion does not leave later tests with an
			// executor that drops their tasks.
			ShadowPausedAsyncTask.overrideExecutor(null);
		}
	}

	@Test
	public void placeSearchForADistrictNothingAndAnEmptyArea() throws Exception {
		SearchActivity search = searchScreen();
		PlaceAreaSearchActivity district = search(search, "W1", PlaceAreaSearchActivity.class);
		ListView list = district.findViewById(R.id.placeSearchListView);
		UserSteps.waitUntil(() -> list.getAdapter() != null);
		assertEquals("Stops near W1", UserSteps.text(district, R.id.textViewPlaceSearch));
		// A district search is expected to give more than one nearby stop.
		assertTrue(list.getAdapter().getCount() > 1);
		PlaceAreaSearchActivity nowhere = search(search, "Atlantis", PlaceAreaSearchActivity.class);
		UserSteps.waitUntil(nowhere::isFinishing);
		// A place with no match and an area with no stops end in two different toasts, and both
		// screens finish themselves.
		assertEquals("ERROR: There was no data found for your search query", ShadowToast.getTextOfLatestToast());
		PlaceAreaSearchActivity empty = search(search, "SE10", PlaceAreaSearchActivity.class);
		UserSteps.waitUntil(empty::isFinishing);
		assertEquals("Error retrieving Bus Stops: No data returned from tfl server.  Please try again",
				ShadowToast.getTextOfLatestToast());
	}
}
