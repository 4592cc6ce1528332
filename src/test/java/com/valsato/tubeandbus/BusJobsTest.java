/*
 * Drives the bus screens through UserSteps, starting from the launcher, and checks what the user
 * sees. The static helpers chain together: searchScreen opens the search, enter types and submits,
 * open follows the intent that was started, and countdown also waits for the arrivals list. A
 * static list records every countdown screen that was opened, and tearDown closes them after each
 * test so their timers do not run into the next one. The row, text, dialog and items helpers read
 * lists and dialogs the way a user would see them.
 */
package com.valsato.tubeandbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valsato.tubeandbus.adapters.BusStopAdapter;
import com.valsato.tubeandbus.parsers.ParsePredictedBusTimes.PredictedTimesVO;
import com.valsato.tubeandbus.vo.BusArrivalVO;
import com.valsato.tubeandbus.vo.BusStopVO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The bus section's jobs, each as a user runs it from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class BusJobsTest {

	/**
	 * This is static so the static helpers can register countdowns when they are called from other
	 * test classes, which must call closeCountdowns themselves.
	 */
	private static final List<Activity> countdowns = new ArrayList<>();

	@After
	public void tearDown() {
		// This runs after every test, including failed ones, so no countdown stays open.
		closeCountdowns();
	}

	// ---- steps shared with BusRulesTest

	/** Presses Back on each countdown the test opened, which stops its refresh timer. */
	static void closeCountdowns() {
		for (Activity a : countdowns) {
			// Back is sent straight to the activity as a key-down event.
			a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		}
		// Clearing the list stops a later test from pressing Back again on screens that are
		// already closed.
		countdowns.clear();
	}

	static SearchActivity searchScreen() throws Exception {
		// The launcher's bus button leads to the bus menu, and its search button leads to the
		// search screen.
		BusActivity bus = UserSteps.tap(UserSteps.launch(true), R.id.busButtonMain, BusActivity.class);
		return UserSteps.tap(bus, R.id.busSearchButton, SearchActivity.class);
	}

	/** Types the text into the search box and taps Search. */
	static void enter(SearchActivity search, String text) {
		((EditText) search.findViewById(R.id.busNumberInput)).setText(text);
		// Depending on the text, the click shows a toast, starts a screen, or asks in a dialog,
		// and callers check for the one they expect.
		search.findViewById(R.id.searchButton).performClick();
	}

	static <T extends Activity> T search(SearchActivity search, String text, Class<T> type) throws Exception {
		enter(search, text);
		return open(search, type);
	}

	/** Opens the screen the activity started; a countdown is closed after the test. */
	static <T extends Activity> T open(Activity from, Class<T> type) throws Exception {
		T next = UserSteps.next(from, type);
		// Only countdowns are recorded, since they are the screens this class closes afterwards.
		if (next instanceof LiveCountDownActivity) {
			countdowns.add(next);
		}
		return next;
	}

	static LiveCountDownActivity countdown(SearchActivity search, String stop) throws Exception {
		LiveCountDownActivity countdown = search(search, stop, LiveCountDownActivity.class);
		ListView list = countdown.findViewById(R.id.listBuses);
		// This returns once arrivals are bound or the list has been hidden, so a caller must check
		// which one happened before reading the adapter.
		UserSteps.waitUntil(() -> list.getAdapter() != null || list.getVisibility() == View.GONE);
		return countdown;
	}

	static List<BusArrivalVO> arrivals(LiveCountDownActivity countdown) {
		ListView list = countdown.findViewById(R.id.listBuses);
		List<BusArrivalVO> arrivals = new ArrayList<>();
		// Items are read through the adapter in display order, so any saved route filter has
		// already been applied.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			arrivals.add((BusArrivalVO) list.getAdapter().getItem(i));
		}
		return arrivals;
	}

	static Set<String> routesShown(LiveCountDownActivity countdown) {
		// A LinkedHashSet drops repeated routes and keeps the order they were first seen in, so
		// arrivals 25, 8, 25 give {25, 8}.
		Set<String> routes = new LinkedHashSet<>();
		arrivals(countdown).forEach(a -> routes.add(a.getRouteId()));
		return routes;
	}

	static View row(Activity activity, int listId, int position) {
		ListView list = activity.findViewById(listId);
		// The row is asked for from the adapter with no view to reuse, so any position can be read
		// whether or not the list has drawn it.
		return list.getAdapter().getView(position, null, list);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static AlertDialog dialog(String title) throws InterruptedException {
		// The latest dialog is polled until it has the given title, because dialogs can appear
		// after background work. String.valueOf turns a null title into text that never matches.
		UserSteps.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static List<CharSequence> items(AlertDialog dialog) {
		return Arrays.asList(shadowOf(dialog).getItems());
	}

	/** Taps Filter, ticks (or unticks) the routes, taps "Filter", then answers Yes to "Save filter?". */
	static void filter(LiveCountDownActivity countdown, String... routes) throws Exception {
		countdown.findViewById(R.id.filterButton).performClick();
		AlertDialog choice = dialog("Filter bus");
		for (String route : routes) {
			// Each route is ticked by its position among the dialog's items, so the route label
			// must appear in the dialog.
			shadowOf(choice).clickOnItem(items(choice).indexOf(route));
		}
		choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The filter dialog's positive button leads to a second confirmation dialog, and both are
		// answered in order.
		dialog("Save filter?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		UserSteps.waitUntil(() -> true);
	}

	static String started(Activity from, Class<?> type, String extra) {
		// Taking the next started intent uses it up, so each call checks a different start.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent.getStringExtra(extra);
	}

	static String hhmm(long time) {
		// The time is formatted in the default time zone, so it matches the screens only when both
		// use the same zone.
		return new SimpleDateFormat("HH:mm").format(new Date(time));
	}

	static int drawableOf(View image) {
		// This gives the resource id the image's drawable was loaded from.
		return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
	}

	// ---- the jobs

	@Test
	public void busMenuStartsSearchAndNearby() throws Exception {
		BusActivity bus = UserSteps.tap(UserSteps.launch(true), R.id.busButtonMain, BusActivity.class);
		UserSteps.tap(bus, R.id.busSearchButton, SearchActivity.class);
		UserSteps.tap(bus, R.id.busNearbyButton, NearbyBusStopsActivity.class);
	}

	@Test
	public void searchBoxOpensWhatTheTextIs() throws Exception {
		SearchActivity search = searchScreen();
		// An empty query only shows a toast, and the null check proves that no screen was started.
		enter(search, "");
		assertEquals("Please enter a valid search query", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(search).getNextStartedActivity());
		enter(search, "47001");
		assertEquals("47001", started(search, LiveCountDownActivity.class, "STOP_NUMBER"));
		enter(search, "25");
		assertEquals("25", started(search, BusRouteActivity.class, "BUS_NUMBER"));
		enter(search, "Oxford Circus");
		assertEquals("Oxford Circus", started(search, PlaceAreaSearchActivity.class, "SEARCH_QUERY"));
		// The ambiguous "N8" is entered twice, once for each answer, so both branches of the
		// question dialog are covered.
		for (int choice = 0; choice < 2; choice++) {
			enter(search, "N8");
			AlertDialog ask = dialog("What are you searching for?");
			assertEquals(List.of("Bus Number", "Post Code"), items(ask));
			shadowOf(ask).clickOnItem(choice);
			assertEquals("N8", choice == 0 ? started(search, BusRouteActivity.class, "BUS_NUMBER")
					: started(search, PlaceAreaSearchActivity.class, "SEARCH_QUERY"));
		}
	}

	@Test
	public void liveCountdownShowsTheStopAndItsArrivalsSoonestFirst() throws Exception {
		LiveCountDownActivity countdown = countdown(searchScreen(), "47001");
		assertEquals("Oxford Circus (J)", UserSteps.text(countdown, R.id.textViewBusStopName));
		assertEquals("Towards Holborn", UserSteps.text(countdown, R.id.textViewBusStopTowards));
		assertEquals("Routes 25 8 55 73 98 N8", UserSteps.text(countdown, R.id.textViewBusStopRoutes));
		assertTrue(UserSteps.text(countdown, R.id.textViewLastUpdated).matches("Last Updated: \\d\\d:\\d\\d:\\d\\d"));
		// Set equality ignores order, so this checks only which routes appear.
		assertEquals(Set.of("25", "8", "55", "73", "98", "N8"), routesShown(countdown));
		List<BusArrivalVO> arrivals = arrivals(countdown);
		for (int i = 0; i < arrivals.size(); i++) {
			View row = row(countdown, R.id.listBuses, i);
			BusArrivalVO arrival = arrivals.get(i);
			// The rows must be in ascending order of estimated arrival, and the first row has
			// nothing to compare with.
			assertTrue(i == 0 || arrivals.get(i - 1).getEstimatedWait() <= arrival.getEstimatedWait());
			assertEquals(arrival.getRouteId(), text(row, R.id.textViewRoute));
			assertEquals(arrival.getRouteId().equals("25") ? "Ilford" : arrival.getRouteId().equals("8") ? "Bow Church"
					: arrival.getRouteId().equals("N8") ? "Hainault" : "Holborn", text(row, R.id.textViewDestination));
			// the soonest bus may have reached the stop since the list came
			String wait = i == 0 ? "Due|1 min|([2-9]|[12]\\d) mins|Departed / Overdue" : "Due|1 min|([2-9]|[12]\\d) mins";
			assertTrue(text(row, R.id.textViewInformation).matches(wait));
			// getEstimatedWait is an absolute time in milliseconds, since it is formatted here as
			// a clock time.
			assertEquals("Estimated arrival: " + hhmm(arrival.getEstimatedWait()), text(row, R.id.textViewScheduled));
		}
		RoboMenu menu = new RoboMenu(countdown);
		countdown.onCreateOptionsMenu(menu);
		// The menu order is fixed: Help, then Refresh, then Settings.
		assertEquals("Help", menu.getItem(0).getTitle());
		assertEquals("Refresh", menu.getItem(1).getTitle());
		assertEquals("Settings", menu.getItem(2).getTitle());
		shadowOf(countdown).clickMenuItem(R.id.countdownHelp);
		View help = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		// Help shows a dialog whose view is the countdown help image.
		assertEquals(R.drawable.countdown_help, drawableOf(help));
		shadowOf(countdown).clickMenuItem(R.id.countdownRefresh);
		// Right after Refresh the label shows the loading text, and it changes back to a timestamp
		// once the new data arrives.
		assertEquals("Retrieving latest data", UserSteps.text(countdown, R.id.textViewLastUpdated));
		UserSteps.waitUntil(() -> UserSteps.text(countdown, R.id.textViewLastUpdated).startsWith("Last Updated: "));
		shadowOf(countdown).clickMenuItem(R.id.applicationSettings);
		UserSteps.next(countdown, Preferences.class);
	}

	@Test
	public void theStarStoresAndRemovesTheFavourite() throws Exception {
		LiveCountDownActivity countdown = countdown(searchScreen(), "47001");
		View star = countdown.findViewById(R.id.favouritesButton);
		star.performClick();
		// A favourite is stored under "favourite0" as the stop code, name, letter, routes,
		// direction and the no-edited-name marker, joined by "|".
		assertEquals("47001|Oxford Circus|J|25 8 55 73 98 N8|Holborn|" + FavouriteControllerHelper.NO_EDITED_NAME,
				countdown.getSharedPreferences("bus_favourites", 0).getString("favourite0", ""));
		assertEquals(android.R.drawable.btn_star_big_on, shadowOf(star.getBackground()).getCreatedFromResId());
		star.performClick();
		assertFalse(BusFavouritesController.isStopFavourite(countdown, "47001"));
		// A second tap removes the favourite and switches the star back to the off image.
		assertEquals(android.R.drawable.btn_star_big_off, shadowOf(star.getBackground()).getCreatedFromResId());
	}

	@Test
	public void aSavedRouteFilterStaysWithItsStop() throws Exception {
		SearchActivity search = searchScreen();
		LiveCountDownActivity countdown = countdown(search, "47001");
		// The dialog is opened once only to check its choices. filter then opens it again to make
		// the selection.
		countdown.findViewById(R.id.filterButton).performClick();
		assertEquals(Set.of("25", "8", "55", "73", "98", "N8"), new LinkedHashSet<>(items(dialog("Filter bus"))));
		filter(countdown, "25");
		assertEquals("Filters On", UserSteps.text(countdown, R.id.textViewFiltersOnOff));
		assertEquals(Set.of("25"), routesShown(countdown));
		// Opening the same stop again still shows only route 25, which proves the filter was saved
		// for that stop.
		LiveCountDownActivity again = countdown(search, "47001");
		assertEquals("Filters On", UserSteps.text(again, R.id.textViewFiltersOnOff));
		assertEquals(Set.of("25"), routesShown(again));
		// A different stop is not filtered.
		LiveCountDownActivity other = countdown(search, "47002");
		assertEquals("Filters Off", UserSteps.text(other, R.id.textViewFiltersOnOff));
		assertTrue(routesShown(other).size() > 1);
	}

	@Test
	public void aChosenTextSizeGrowsTheCountdownTexts() throws Exception {
		LiveCountDownActivity countdown = countdown(searchScreen(), "47001");
		shadowOf(countdown).clickMenuItem(R.id.applicationSettings);
		Preferences settings = UserSteps.next(countdown, Preferences.class);
		ListView options = settings.getListView();
		// The first preference row is clicked, which opens the list of size choices.
		options.performItemClick(options.getAdapter().getView(0, null, options), 0, 0);
		AlertDialog sizes = ShadowAlertDialog.getLatestAlertDialog();
		int larger = items(sizes).indexOf("+50%");
		sizes.getListView().performItemClick(null, larger, larger);
		sizes.dismiss(); // the list dismisses its dialog through a view post that Robolectric does not run
		UserSteps.waitUntil(() -> !sizes.isShowing());
		settings.finish();
		assertEquals(1, UserSteps.bannersAfterReturn(countdown));
		// A choice of +50% multiplies each default size by 1.5, so a default of 20 px becomes 30
		// px.
		assertEquals(LiveCountDownActivity.DEFAULT_STOP_NAME_TEXT_SIZE * 1.5f,
				((TextView) countdown.findViewById(R.id.textViewBusStopName)).getTextSize(), 0.01);
		assertEquals(LiveCountDownActivity.DEFAULT_STOP_ROUTES_TEXT_SIZE * 1.5f,
				((TextView) countdown.findViewById(R.id.textViewBusStopRoutes)).getTextSize(), 0.01);
		TextView route = row(countdown, R.id.listBuses, 0).findViewById(R.id.textViewRoute);
		assertEquals(BusStopAdapter.DEFAULT_ROUTE_NUMBER_TEXT_SIZE * 1.5f, route.getTextSize(), 0.01);
	}

	@Test
	public void aRouteListsItsStopsInTheChosenDirection() throws Exception {
		BusRouteActivity route = search(searchScreen(), "25", BusRouteActivity.class);
		AlertDialog directions = dialog("Choose direction");
		// The dialog offers the two ends of the route, and choosing index 1 lists the stops
		// towards Ilford.
		assertEquals(List.of("Oxford Circus", "Ilford"), items(directions));
		shadowOf(directions).clickOnItem(1);
		assertEquals("25 Towards Ilford", UserSteps.text(route, R.id.textViewBusRouteName));
		List<String> names = new ArrayList<>();
		ListView list = route.findViewById(R.id.busRouteListview);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(text(row(route, R.id.busRouteListview, i), R.id.busRouteNameTextview));
		}
		assertEquals(List.of("Oxford Circus (J)", "Oxford Street / Soho Street (OA)", "Tottenham Court Road Station (TA)",
				"Holborn Station (HA)", "St Paul's Station (SA)", "Bank (BK)"), names);
		View first = row(route, R.id.busRouteListview, 0), last = row(route, R.id.busRouteListview, 5);
		// The first and last stops carry the route's start and end link images.
		assertEquals(R.drawable.route_link_start, drawableOf(first.findViewById(R.id.favouriteIcon)));
		assertEquals(R.drawable.route_link_end, drawableOf(last.findViewById(R.id.favouriteIcon)));
		// Tapping the third stop opens its countdown with that stop's code.
		list.performItemClick(row(route, R.id.busRouteListview, 2), 2, 2);
		assertEquals("47012", started(route, LiveCountDownActivity.class, "STOP_NUMBER"));
	}

	@Test
	public void aTappedArrivalTracksItsVehicleAlongTheRoute() throws Exception {
		LiveCountDownActivity countdown = countdown(searchScreen(), "47001");
		List<BusArrivalVO> arrivals = arrivals(countdown);
		int second = -1; // the second 25 of three in 30 min: 10 to 20 min away, so its last stop is under 30
		for (int i = 0, seen = 0; second < 0; i++) {
			// Short-circuit evaluation means seen only increases on a 25. For routes 8, 25, 55,
			// 25, seen becomes 1 at index 1, and at index 3 it becomes 2, so second becomes 3 and
			// the loop ends.
			second = arrivals.get(i).getRouteId().equals("25") && ++seen == 2 ? i : -1;
		}
		BusArrivalVO bus = arrivals.get(second);
		// The tap goes to the row's inner layout rather than through a list item click.
		row(countdown, R.id.listBuses, second).findViewById(R.id.LinearLayout1).performClick();
		PredictedArrivalActivity track = open(countdown, PredictedArrivalActivity.class);
		ListView list = track.findViewById(R.id.listPredictedArrivals);
		UserSteps.waitUntil(() -> list.getAdapter() != null);
		assertEquals("Predicted times for registration: " + bus.getRegistrationNumber(),
				UserSteps.text(track, R.id.textViewPredictionTitle));
		String[] stops = { "Oxford Circus", "Oxford Street / Soho Street", "Tottenham Court Road Station", "Holborn Station",
				"St Paul's Station", "Bank" };
		// The tracked vehicle lists one row for each of the six stops on the route.
		assertEquals(stops.length, list.getAdapter().getCount());
		for (int i = 0; i < stops.length; i++) {
			View row = row(track, R.id.listPredictedArrivals, i);
			assertEquals(stops[i], text(row, R.id.textViewDestination));
			// The unit is always "min", even for several minutes.
			assertTrue(text(row, R.id.textViewPredictedMins).matches("\\d+ min"));
		}
		// The first stop's time must match the arrival time the countdown showed for the same bus.
		assertEquals("Estimated arrival: " + hhmm(bus.getEstimatedWait()),
				text(row(track, R.id.listPredictedArrivals, 0), R.id.textViewPredictedTime));
		row(track, R.id.listPredictedArrivals, 1).findViewById(R.id.LinearLayout1).performClick();
		assertEquals("47006", started(track, LiveCountDownActivity.class, "STOP_NUMBER"));
		assertEquals(1, UserSteps.bannersAfterReturn(track)); // back from that countdown
	}

	@Test
	public void waitsAreTheWholeMinutesFromNowInAHalfHourTimeZone() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// Asia/Kolkata is UTC+5:30, so a wait worked out from clock fields in the wrong zone would
		// be off by a half hour. A wait worked out from elapsed milliseconds is not affected.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
		try {
			LiveCountDownActivity countdown = countdown(searchScreen(), "47001");
			List<BusArrivalVO> arrivals = arrivals(countdown);
			for (int i = 0; i < arrivals.size(); i++) {
				String wait = text(row(countdown, R.id.listBuses, i), R.id.textViewInformation);
				// "Due" counts as 0, and the " min" or " mins" suffix is removed, so "5 mins" is
				// compared as 5.
				assertWait(arrivals.get(i).getEstimatedWait(), wait.equals("Due") ? "0" : wait.replaceAll(" mins?", ""));
			}
			row(countdown, R.id.listBuses, 0).findViewById(R.id.LinearLayout1).performClick();
			PredictedArrivalActivity track = open(countdown, PredictedArrivalActivity.class);
			ListView list = track.findViewById(R.id.listPredictedArrivals);
			UserSteps.waitUntil(() -> list.getAdapter() != null);
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				String wait = text(row(track, R.id.listPredictedArrivals, i), R.id.textViewPredictedMins);
				assertWait(((PredictedTimesVO) list.getAdapter().getItem(i)).estimatedTime, wait.replace(" min", ""));
			}
		} finally {
			// The original zone is restored even after a failure, so later tests keep their zone.
			TimeZone.setDefault(zone);
		}
	}

	/** The minutes shown are those from now to the time, or one more if a minute ended since the row was made. */
	private static void assertWait(long time, String shown) {
		// Integer division rounds down, so a time 150 seconds ahead gives 2, and 2 or 3 are both
		// accepted.
		long minutes = (time - System.currentTimeMillis()) / 60000;
		assertTrue(shown + " for " + minutes, shown.equals("" + minutes) || shown.equals("" + (minutes + 1)));
	}

	@Test
	public void nearbyStopsAreListedNearestFirst() throws Exception {
		MainActivity main = UserSteps.launch(true);
		// The device is placed near Oxford Circus before the nearby screen is opened, so that stop
		// comes first.
		UserSteps.moveTo(51.5152, -0.1418);
		BusActivity bus = UserSteps.tap(main, R.id.busButtonMain, BusActivity.class);
		NearbyBusStopsActivity nearby = UserSteps.tap(bus, R.id.busNearbyButton, NearbyBusStopsActivity.class);
		ListView list = nearby.findViewById(R.id.stationsListview);
		UserSteps.waitUntil(() -> list.getVisibility() == View.VISIBLE);
		assertTrue(list.getAdapter().getCount() > 3);
		View first = row(nearby, R.id.stationsListview, 0);
		assertEquals("Oxford Circus (J)", text(first, R.id.stationNameTextView));
		// The distance is shown in kilometres with three decimals.
		assertEquals("Distance to Stop: 0.015 Km", text(first, R.id.stationDistanceTextView));
		assertEquals("Routes: 25 8 55 73 98 N8", text(first, R.id.stationLinesTextView));
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			// Distances are compared as text. This orders them by value while every distance has
			// the same number of digits before the point, so 0.015 comes before 0.120.
			assertTrue(text(row(nearby, R.id.stationsListview, i - 1), R.id.stationDistanceTextView)
					.compareTo(text(row(nearby, R.id.stationsListview, i), R.id.stationDistanceTextView)) <= 0);
		}
		list.performItemClick(first, 0, 0);
		assertEquals("47001", started(nearby, LiveCountDownActivity.class, "STOP_NUMBER"));
	}

	@Test
	public void aPlaceNameAsksForTheLocationThenListsItsStops() throws Exception {
		PlaceAreaSearchActivity place = search(searchScreen(), "Oxford", PlaceAreaSearchActivity.class);
		AlertDialog locations = dialog("Choose Location");
		// A partial name gives a list of matching places, and the first place is chosen.
		assertEquals(List.of("Oxford Circus", "Oxford Street"), items(locations));
		shadowOf(locations).clickOnItem(0);
		ListView list = place.findViewById(R.id.placeSearchListView);
		UserSteps.waitUntil(() -> list.getAdapter() != null);
		assertEquals("Stops near Oxford Circus", UserSteps.text(place, R.id.textViewPlaceSearch));
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(text(row(place, R.id.placeSearchListView, i), R.id.busRouteNameTextview));
		}
		assertTrue(names.toString(), names.containsAll(List.of("Oxford Circus (J)", "Oxford Circus Station (R)")));
		list.performItemClick(row(place, R.id.placeSearchListView, 0), 0, 0);
		// The stop started from the first row must be that item's code.
		String first = ((BusStopVO) list.getAdapter().getItem(0)).stopCode;
		assertEquals(first, started(place, LiveCountDownActivity.class, "STOP_NUMBER"));
	}

	// ---- nearby stops and place search: no stop near, a name with &

	@Test
	public void withNoStopNearbyTheSpinnerStillGoes() throws Exception {
		BusActivity bus = UserSteps.tap(UserSteps.launch(true), R.id.busButtonMain, BusActivity.class);
		UserSteps.moveTo(51.4769, -0.0005); // Greenwich Park, where the data has no stop
		NearbyBusStopsActivity nearby = UserSteps.tap(bus, R.id.busNearbyButton, NearbyBusStopsActivity.class);
		// The latest dialog after the tap is the progress spinner, and it must close even though
		// no stops are found.
		Dialog spinner = ShadowDialog.getLatestDialog();
		UserSteps.waitUntil(() -> !spinner.isShowing());
		// With no stop nearby, the list is hidden instead of being shown empty.
		assertEquals(View.GONE, nearby.findViewById(R.id.stationsListview).getVisibility());
	}

	@Test
	public void aPlaceNameWithAnAmpersandFindsThatPlace() throws Exception {
		search(searchScreen(), "Elephant & Castle", PlaceAreaSearchActivity.class);
		// The "&" stays in the place name, and exactly that one place is offered.
		assertEquals(List.of("Elephant & Castle"), items(dialog("Choose Location")));
	}
}
