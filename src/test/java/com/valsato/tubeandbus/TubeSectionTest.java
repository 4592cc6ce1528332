/*
 * Drives the tube section the way a user would under Robolectric. Each test starts the app through
 * UserSteps, taps its way into a screen, and then polls the main looper until background loading
 * has shown a result. It then checks the text of the rendered rows. The private helpers at the end
 * build row views straight from the adapters, tap rows, pick a line from the latest alert dialog
 * and press back. Every screen test calls tube(true), which relaunches the app with its singletons
 * reset. This means the tests share no screen state, only the stored favourites preferences.
 */
package com.valsato.tubeandbus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.valsato.tubeandbus.parsers.DLRStationCountDownHandler;
import com.valsato.tubeandbus.vo.PlatformVO;
import com.valsato.tubeandbus.vo.StationVO;

import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.xml.sax.InputSource;

/** The tube section as a user runs it: menu, station search, nearest stations, departures, star, line status. */
@RunWith(RobolectricTestRunner.class)
public class TubeSectionTest {

	/**
	 * waitForTrains waits for this prefix. The refresh placeholder "Retrieving latest data" does
	 * not start with it, so a wait begun after a refresh ends only when new trains have been
	 * shown.
	 */
	private static final String LAST_UPDATED = "Last Updated: ";

	@Test
	public void theTubeMenuStartsItsFourScreens() throws Exception {
		TubeActivity tube = tube(true);
		Object[][] buttons = { { R.id.tubeSearchButton, TubeSearchActivity.class, null },
				{ R.id.tubeNearbyButton, NearbyStationsActivity.class, null },
				{ R.id.tubeStausButton, ServiceStatusActivity.class, "current" },
				{ R.id.tubeThisWeekend, ServiceStatusActivity.class, "weekend" } };
		// Each row holds a button id, the activity it must start, and the "type" extra that
		// activity must get (null when there is none). The started activity is never launched, so
		// the tube menu stays in front for the next tap.
		for (Object[] button : buttons) {
			tube.findViewById((Integer) button[0]).performClick();
			// getNextStartedActivity takes the intent off the queue, so each pass sees only the
			// intent started by its own click.
			Intent started = shadowOf(tube).getNextStartedActivity();
			assertEquals(((Class<?>) button[1]).getName(), started.getComponent().getClassName());
			assertEquals(button[2], started.getStringExtra("type"));
		}
	}

	@Test
	public void findAStationByNameAndOpenItsDepartures() throws Exception {
		TubeSearchActivity search = UserSteps.tap(tube(true), R.id.tubeSearchButton, TubeSearchActivity.class);
		ListView list = search.findViewById(R.id.stationSearchListView);
		List<String> names = rows(list, R.id.tubeStationNameTextView);
		assertEquals(19, names.size());
		List<String> sorted = new ArrayList<>(names);
		// Sorting a copy with null as the comparator uses natural String order. Comparing the copy
		// with the shown list checks that the stations appear alphabetically.
		sorted.sort(null);
		assertEquals(sorted, names);
		assertEquals("Baker Street", names.get(0));
		assertEquals("Bakerloo, Circle, Hammersmith & City, Jubilee, Metropolitan",
				rows(list, R.id.tubeStationRoutesTextView).get(0));

		((TextView) search.findViewById(R.id.searchStationsEditText)).setText("cross ");
		// The filter text "cross " has a lower-case letter and a trailing space, yet both "Cross"
		// stations must still match.
		assertEquals(List.of("Charing Cross", "King's Cross St. Pancras"), rows(list, R.id.tubeStationNameTextView));
		// Tapping row 1 (King's Cross St. Pancras) opens a "Which line?" chooser listing that
		// station's lines, not the departures directly.
		tapRow(list, 1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("King's Cross St. Pancras Which line?", shadowOf(dialog).getTitle().toString());
		assertArrayEquals(new CharSequence[] { "Circle", "Hammersmith & City", "Metropolitan", "Northern", "Piccadilly",
				"Victoria" }, shadowOf(dialog).getItems());
		// choose clicks "Victoria" in that chooser and launches the countdown screen that the
		// click started.
		TubeCountdownActivity departures = choose(search, "Victoria");
		waitForTrains(departures);
		assertEquals("Victoria Line", UserSteps.text(departures, R.id.tubeCountdownTitleTextView));
		assertEquals("King's Cross St. Pancras (Zone 1)",
				UserSteps.text(departures, R.id.tubeCountDownStationNameTextView));
		// Back goes through the activity's own key handling rather than just dropping the screen.
		pressBack(departures);
	}

	@Test
	public void theNearestStationsComeFirstWithDistanceAndLines() throws Exception {
		TubeActivity tube = tube(true);
		// The fix is set before the nearby screen opens, so the first list is built from this
		// point; Oxford Circus is 0.031 km away.
		UserSteps.moveTo(51.5150, -0.1416);
		NearbyStationsActivity nearby = UserSteps.tap(tube, R.id.tubeNearbyButton, NearbyStationsActivity.class);
		ListView list = nearby.findViewById(R.id.stationsListview);
		// The list stays hidden until the stations have been worked out, so the test polls the
		// looper until it becomes visible.
		UserSteps.waitUntil(() -> list.getVisibility() == View.VISIBLE);
		assertEquals("Oxford Circus", rows(list, R.id.stationNameTextView).get(0));
		assertEquals("Lines: Bakerloo, Central, Victoria", rows(list, R.id.stationLinesTextView).get(0));
		List<String> distances = rows(list, R.id.stationDistanceTextView);
		assertEquals(19, distances.size());
		assertEquals("Distance to Station: 0.031 Km", distances.get(0));
		for (int i = 1; i < distances.size(); i++) {
			// This compares strings, not numbers. That holds for distances with the same number of
			// digits before the point, for example "0.031 Km" before "0.4 Km".
			assertTrue(distances.get(i - 1).compareTo(distances.get(i)) <= 0);
		}
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		tapRow(list, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Oxford Circus Which line?", shadowOf(dialog).getTitle().toString());
		// Item 1 is the second line in the chooser, Central. The intent that follows carries the
		// line name and the station object with code OXC.
		shadowOf(dialog).clickOnItem(1);
		Intent started = shadowOf(nearby).getNextStartedActivity();
		assertEquals(TubeCountdownActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("Central", started.getStringExtra("line"));
		assertEquals("OXC", ((StationVO) started.getSerializableExtra("StationVO")).stationCode);
	}

	@Test
	public void aLateFixBuildsTheListAndLaterFixesLeaveItShown() throws Exception {
		// With no fix yet, opening the screen shows a progress dialog in place of the list.
		NearbyStationsActivity nearby = UserSteps.tap(tube(true), R.id.tubeNearbyButton, NearbyStationsActivity.class);
		Dialog spinner = ShadowDialog.getLatestDialog();
		assertTrue(spinner.isShowing());
		assertEquals("Getting nearest stations", shadowOf((ProgressDialog) spinner).getMessage().toString());

		// The first fix, near Bank, builds the list and dismisses the spinner.
		UserSteps.moveTo(51.5130, -0.0890);
		ListView list = nearby.findViewById(R.id.stationsListview);
		UserSteps.waitUntil(() -> list.getVisibility() == View.VISIBLE);
		assertFalse(spinner.isShowing());
		assertEquals("Bank", rows(list, R.id.stationNameTextView).get(0));

		// A second fix at a different point changes nothing: Bank stays first and the spinner does
		// not come back.
		UserSteps.moveTo(51.5230, -0.1570);
		assertFalse(spinner.isShowing());
		assertEquals("Bank", rows(list, R.id.stationNameTextView).get(0));
	}

	@Test
	public void liveDeparturesShowEachPlatformAndRefresh() throws Exception {
		TubeCountdownActivity departures = departures("Oxford", 0, "Central");
		assertEquals("Central Line", UserSteps.text(departures, R.id.tubeCountdownTitleTextView));
		// The header background takes the chosen line's colour resource.
		assertEquals(departures.getColor(R.color.central_line),
				((ColorDrawable) departures.findViewById(R.id.countdownLinearLayout).getBackground()).getColor());
		assertEquals("Oxford Circus (Zone 1)", UserSteps.text(departures, R.id.tubeCountDownStationNameTextView));
		// The eight characters after the prefix are digits and colons, that is hh:mm:ss.
		assertTrue(UserSteps.text(departures, R.id.tubeCountDownLastUpdated).matches(LAST_UPDATED + "[\\d:]{8}"));
		ExpandableListView platforms = departures.findViewById(R.id.listTubeArrivals);
		assertEquals(List.of("Westbound - Platform 1", "Eastbound - Platform 2"), groups(platforms));
		String[] ends = { "Bond Street", "Liverpool Street" };
		for (int g = 0; g < 2; g++) {
			List<String[]> trains = trains(platforms, g);
			assertTrue(trains.size() >= 3 && trains.size() <= 4);
			for (String[] train : trains) {
				// The due time is either "-" or minutes and seconds such as "2:30". The location
				// is "At Platform" or begins with At, Between or Approaching.
				assertTrue(train[0], train[0].matches("-|\\d+:\\d\\d"));
				assertEquals(ends[g], train[1]);
				assertTrue(train[2], train[2].matches("At Platform|(At|Between|Approaching) .+"));
			}
		}
		// The private timer field is read through reflection; a non-null value means a later
		// refresh has been scheduled.
		assertTrue("a refresh is scheduled", ReflectionHelpers.getField(departures, "timer") != null);

		departures.findViewById(R.id.tubeCountdownRefreshButton).performClick();
		// The click shows the placeholder at once, before any data comes back.
		assertEquals("Retrieving latest data", UserSteps.text(departures, R.id.tubeCountDownLastUpdated));
		waitForTrains(departures);
		pressBack(departures);
	}

	@Test
	public void aDlrStationShowsTheDlrPagesPlatforms() throws Exception {
		TubeCountdownActivity departures = departures("Tower", 0, "DLR");
		assertEquals("DLR Line", UserSteps.text(departures, R.id.tubeCountdownTitleTextView));
		// The DLR screen shows only hh:mm after the prefix, unlike the tube's hh:mm:ss.
		assertTrue(UserSteps.text(departures, R.id.tubeCountDownLastUpdated).matches(LAST_UPDATED + "\\d\\d:\\d\\d"));
		ExpandableListView platforms = departures.findViewById(R.id.listTubeArrivals);
		assertEquals(List.of("Platform 1", "Platform 2"), groups(platforms));
		String[] ends = { "Bank", "Shadwell" };
		for (int g = 0; g < 2; g++) {
			List<String[]> trains = trains(platforms, g);
			assertTrue(trains.size() >= 3);
			for (String[] train : trains) {
				// DLR due times are bare minute counts, and every train carries the same fixed
				// location text.
				assertTrue(train[0], train[0].matches("\\d+"));
				assertEquals(ends[g], train[1]);
				assertEquals("Current location not available", train[2]);
			}
		}
		pressBack(departures);
	}

	@Test
	public void aDlrPageWithNoticesAroundThePlatformsKeepsEachPlatformsTrains() throws Exception {
		// Notices sit outside the platform divs, and an empty paragraph sits inside the second
		// one. Each train line reads "index destination minutes", so "1 Bank 2 mins" becomes
		// destination Bank and time 2.
		String page = "<html><body><p>Lifts out of order</p><div id=\"platformmiddle\"><div id=\"line1\">1 Bank 2 mins</div>"
				+ "<p>2 Bank 7 mins</p></div><div id=\"platformmiddle\"><div id=\"line1\">1 Lewisham 3 mins</div><p></p></div>"
				+ "<p>Times are estimates</p></body></html>";
		DLRStationCountDownHandler handler = new DLRStationCountDownHandler();
		// The JDK SAX parser reads the page as XML, so the test page has to be well-formed.
		SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(page)), handler);
		List<String> platforms = new ArrayList<>();
		for (PlatformVO platform : handler.getPlatformsList()) {
			// Each platform's arrivals are flattened to "platform: destination time" so the whole
			// parse can be compared in one assertion.
			platform.stationArrivalList.forEach(a -> platforms.add(platform.name + ": " + a.destination + " " + a.arrivalTime));
		}
		// Both trains inside the first div stay under Platform 1. Neither the notices nor the
		// empty paragraph add an arrival.
		assertEquals(List.of("Platform 1: Bank 2", "Platform 1: Bank 7", "Platform 2: Lewisham 3"), platforms);
	}

	@Test
	public void theStarStoresAndRemovesTheFavourite() throws Exception {
		TubeCountdownActivity departures = departures("Oxford", 0, "Central");
		View star = departures.findViewById(R.id.tubeCountdownFavouriteButton);
		// getCreatedFromResId shows which drawable the button background was loaded from, so it
		// tells whether the star is off or on.
		assertEquals(android.R.drawable.btn_star_big_off, shadowOf(star.getBackground()).getCreatedFromResId());
		star.performClick();
		assertEquals(android.R.drawable.btn_star_big_on, shadowOf(star.getBackground()).getCreatedFromResId());
		SharedPreferences favourites = departures.getSharedPreferences("tube_favourites", 0);
		assertEquals(1, favourites.getInt("favouritesCount", 0));
		// A favourite is stored as pipe-separated station code, name, zone and lines, followed by
		// the NO_EDITED_NAME marker.
		assertEquals("OXC|Oxford Circus|1|Bakerloo, Central, Victoria|NO_EDITED_NAME",
				favourites.getString("favourite0", null));
		pressBack(departures);

		// The star belongs to the station, not the line: reopening Oxford Circus through Victoria
		// shows it already on. Turning it off brings the count back to 0.
		departures = departures("Oxford", 0, "Victoria");
		star = departures.findViewById(R.id.tubeCountdownFavouriteButton);
		assertEquals(android.R.drawable.btn_star_big_on, shadowOf(star.getBackground()).getCreatedFromResId());
		star.performClick();
		assertEquals(android.R.drawable.btn_star_big_off, shadowOf(star.getBackground()).getCreatedFromResId());
		assertEquals(0, favourites.getInt("favouritesCount", 0));
		pressBack(departures);
	}

	@Test
	public void lineStatusShowsGoodServiceAtOnceThenTheFeed() throws Exception {
		TubeActivity tube = tube(true);
		ArrayDeque<Runnable> held = new ArrayDeque<>();
		// Queued AsyncTask runnables are kept here instead of being run. This lets the test see
		// the screen as it is before any feed has loaded.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		ServiceStatusActivity status = UserSteps.tap(tube, R.id.tubeStausButton, ServiceStatusActivity.class);
		assertEquals("Current tube service", UserSteps.text(status, R.id.serviceStatusTextView));
		ListView list = status.findViewById(R.id.stationSearchListView);
		// Before the feed arrives, all 13 line rows read "Good service".
		assertEquals(13, rows(list, R.id.tubeLineStatusTextView).stream().filter("Good service"::equals).count());

		ShadowPausedAsyncTask.overrideExecutor(null);
		// The normal executor is restored first. The held tasks then run on the real thread pool
		// so that the feed load can finish.
		held.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
		waitForStatuses(status);
		List<String> lines = rows(list, R.id.tubeLineTextView);
		List<String> statuses = rows(list, R.id.tubeLineStatusTextView);
		List<String> messages = rows(list, R.id.tubeLineMessageTextView);
		assertEquals(13, lines.size());
		// Rows are found by line name through indexOf, so the test does not depend on the order of
		// the lines.
		assertEquals("Minor Delays", statuses.get(lines.indexOf("Central")));
		assertEquals("Minor delays due to an earlier signal failure at Holborn.",
				messages.get(lines.indexOf("Central")));
		assertEquals("Part Closure", statuses.get(lines.indexOf("Hammersmith and City")));
		assertEquals("Good Service", statuses.get(lines.indexOf("Bakerloo")));
		View bakerloo = row(list, lines.indexOf("Bakerloo"));
		// A line with good service has no message, and its message view is gone rather than left
		// empty.
		assertEquals(View.GONE, bakerloo.findViewById(R.id.tubeLineMessageTextView).getVisibility());
		TextView hammersmith = row(list, lines.indexOf("Hammersmith and City")).findViewById(R.id.tubeLineTextView);
		// The line name is drawn in that line's own text colour resource.
		assertEquals(status.getColor(R.color.hammersmith_line_text), hammersmith.getCurrentTextColor());

		shadowOf(status).clickMenuItem(R.id.countdownRefresh);
		// A menu refresh shows the placeholder at once, and waitForStatuses then waits for the new
		// timestamp.
		assertEquals("Retrieving latest data", UserSteps.text(status, R.id.serviceStatusLastUpdatedTextView));
		waitForStatuses(status);
	}

	@Test
	public void weekendWorksShowTheWeekendFeed() throws Exception {
		ServiceStatusActivity status = UserSteps.tap(tube(true), R.id.tubeThisWeekend, ServiceStatusActivity.class);
		assertEquals("Tube service this weekend", UserSteps.text(status, R.id.serviceStatusTextView));
		waitForStatuses(status);
		ListView list = status.findViewById(R.id.stationSearchListView);
		List<String> lines = rows(list, R.id.tubeLineTextView);
		List<String> statuses = rows(list, R.id.tubeLineStatusTextView);
		List<String> messages = rows(list, R.id.tubeLineMessageTextView);
		assertEquals(13, lines.size());
		assertEquals("Part closure", statuses.get(lines.indexOf("Circle")));
		assertEquals("Part closure", statuses.get(lines.indexOf("Hammersmith and City")));
		assertEquals("Planned closure", statuses.get(lines.indexOf("Jubilee")));
		String jubilee = messages.get(lines.indexOf("Jubilee"));
		// The day parts are matched loosely because they change with the data served.
		assertTrue(jubilee, jubilee.matches("No service between Baker Street and Waterloo on Saturday .* and Sunday .*\\."));
		assertEquals("Good service", statuses.get(lines.indexOf("Central")));
	}

	@Test
	public void lineChoicesSkipEmptyEntriesAndAnUnknownStationEndsInATellingToast() throws Exception {
		TubeSearchActivity search = UserSteps.tap(tube(true), R.id.tubeSearchButton, TubeSearchActivity.class);
		ListView list = search.findViewById(R.id.stationSearchListView);
		// The adapter's own row object is changed in place, so the tap below reads these values.
		StationVO row = (StationVO) list.getAdapter().getItem(0);
		// Leading and doubled separators leave empty pieces, and these must not appear as choices.
		row.servingLines = "|Central||Victoria";
		// A code the server does not know gives a countdown with no train times.
		row.stationCode = "ZZZ";
		tapRow(list, 0);
		assertArrayEquals(new CharSequence[] { "Central", "Victoria" },
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());

		TubeCountdownActivity departures = choose(search, "Victoria");
		// The countdown screen closes itself, so the test waits until it is finishing and then
		// reads the toast.
		UserSteps.waitUntil(departures::isFinishing);
		assertEquals("Not able to retreive train times", ShadowToast.getTextOfLatestToast());
	}

	private static TubeActivity tube(boolean locationOn) throws Exception {
		// Launches the app with location on and opens the tube menu from the main screen.
		return UserSteps.tap(UserSteps.launch(locationOn), R.id.tubeButtonMain, TubeActivity.class);
	}

	/** Searches for the text, taps the row and chooses the line; returns the departures once trains show. */
	private static TubeCountdownActivity departures(String text, int row, String line) throws Exception {
		// A fresh launch each time, so a departures screen is opened from a clean main screen.
		TubeSearchActivity search = UserSteps.tap(tube(true), R.id.tubeSearchButton, TubeSearchActivity.class);
		((TextView) search.findViewById(R.id.searchStationsEditText)).setText(text);
		tapRow(search.findViewById(R.id.stationSearchListView), row);
		TubeCountdownActivity departures = choose(search, line);
		waitForTrains(departures);
		return departures;
	}

	private static TubeCountdownActivity choose(Activity from, String line) throws Exception {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The line must be one of the dialog's items; its position in the item list is the index
		// clicked.
		shadowOf(dialog).clickOnItem(List.of(shadowOf(dialog).getItems()).indexOf(line));
		// next runs the looper, checks that the started intent names the countdown screen, and
		// starts that screen.
		return UserSteps.next(from, TubeCountdownActivity.class);
	}

	private static void waitForTrains(TubeCountdownActivity departures) throws InterruptedException {
		UserSteps.waitUntil(() -> UserSteps.text(departures, R.id.tubeCountDownLastUpdated).startsWith(LAST_UPDATED));
	}

	private static void waitForStatuses(ServiceStatusActivity status) throws InterruptedException {
		// The status screen uses a lower-case "updated", unlike the countdown's prefix.
		UserSteps.waitUntil(() -> UserSteps.text(status, R.id.serviceStatusLastUpdatedTextView).startsWith("Last updated: "));
	}

	private static void pressBack(Activity activity) {
		// Only a key-down event is sent; the activity handles back in onKeyDown.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private static void tapRow(ListView list, int position) {
		// A freshly built row view is passed, and the position is also used as the row id.
		list.performItemClick(row(list, position), position, position);
	}

	private static View row(ListView list, int position) {
		// With a null convertView, the adapter inflates a new row each call. Rows can therefore be
		// read without any layout pass.
		return list.getAdapter().getView(position, null, list);
	}

	private static List<String> rows(ListView list, int textId) {
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Every row must hold a TextView with this id; otherwise the cast fails.
			texts.add(((TextView) row(list, i).findViewById(textId)).getText().toString());
		}
		return texts;
	}

	/** The platforms, each of which must be expanded. */
	private static List<String> groups(ExpandableListView list) {
		List<String> names = new ArrayList<>();
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			// Every platform must start expanded, so the check is done for each group while its
			// name is read.
			assertTrue(list.isGroupExpanded(g));
			names.add(((TextView) adapter.getGroupView(g, true, null, list).findViewById(R.id.platformGroup)).getText()
					.toString());
		}
		return names;
	}

	/** Time, destination and location of each train shown on the platform. */
	private static List<String[]> trains(ExpandableListView list, int group) {
		List<String[]> trains = new ArrayList<>();
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		for (int c = 0; c < adapter.getChildrenCount(group); c++) {
			// Each child view is built fresh. The false isLastChild argument does not affect the
			// texts read.
			View view = adapter.getChildView(group, c, false, null, list);
			trains.add(new String[] { ((TextView) view.findViewById(R.id.tubeArrivalsDueTextView)).getText().toString(),
					((TextView) view.findViewById(R.id.tubeArrivalsDestinationTextView)).getText().toString(),
					((TextView) view.findViewById(R.id.tubeArrivalsLocationTextView)).getText().toString() });
		}
		return trains;
	}
}
