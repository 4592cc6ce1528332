/*
 * Robolectric tests of the journey planner as a user drives it. Each end is set through its
 * location dialog, and the date, time and transport modes are picked in their own dialogs. The
 * user then searches, picks among ambiguous candidates and opens a route's detail. Journeys are
 * saved, listed, reopened and deleted with confirmation, and missing places, a missing fix and
 * repeated failed searches are each reported. The helpers open dialogs and rows and press them,
 * idling the main looper after each press so posted work has run. The "Please select ..." dialogs
 * are found by the title in their heading, because candidate and route lists share one dialog
 * layout.
 */
package com.valsato.tubeandbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlannerTest {

	/**
	 * The two location fields and the "Station / Stop" type that most tests pick.
	 */
	private static final int ORIGIN = R.id.journeyPlannerOriginEditText, DESTINATION = R.id.journeyPlannerDestinationEditText,
			STOP = R.id.journeyPlannerStopRadioButton;

	@Test
	public void planAJourneyFromWhereIAmAndOpenARoute() throws Exception {
		JourneyPlannerActivity planner = planner();
		UserSteps.moveTo(51.5160, -0.1440);
		place(planner, ORIGIN, "", R.id.journeyPlannerLocationRadioButton);
		place(planner, DESTINATION, "Bank", STOP);
		planner.findViewById(R.id.journeyPlannerDepartAtDateEditText).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so (2030, 2, 7) is 7 March; the field later shows
		// day/month/year as "7/3/2030".
		date.updateDate(2030, 2, 7);
		press(date.getButton(DialogInterface.BUTTON_POSITIVE));
		planner.findViewById(R.id.journeyPlannerDepartAtTimeEditText).performClick();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// The time field pads hour and minute to two digits, so (9, 5) shows as "09:05".
		time.updateTime(9, 5);
		press(time.getButton(DialogInterface.BUTTON_POSITIVE));
		planner.findViewById(R.id.journeyPlannerTransportModeEditText).performClick();
		Dialog modes = ShadowDialog.getLatestDialog();
		// The expected mode list lacks Bus, so this one press turned the bus box off.
		press(modes.findViewById(R.id.journeyPlannerBusCheckBox));
		press(modes.findViewById(R.id.journeyPlannerConfirmTransportButton));
		assertFalse(modes.isShowing());
		assertEquals("Users current location", UserSteps.text(planner, ORIGIN));
		assertEquals("7/3/2030", UserSteps.text(planner, R.id.journeyPlannerDepartAtDateEditText));
		assertEquals("09:05", UserSteps.text(planner, R.id.journeyPlannerDepartAtTimeEditText));
		assertEquals("Tube, National Rail, Overground, DLR, Tram, River",
				UserSteps.text(planner, R.id.journeyPlannerTransportModeEditText));

		// Two routes are expected; the first leaves at the chosen 09:05 and takes 12 minutes.
		ListView routes = find(planner, "Please select a route");
		assertEquals(2, routes.getAdapter().getCount());
		View first = row(routes, 0);
		assertEquals("Leave at: 09:05", text(first, R.id.journeyPlannerRouteDepartTextView));
		assertEquals("Arrive at: 09:17", text(first, R.id.journeyPlannerRouteArriveTextView));
		assertEquals("Duration: 00:12", text(first, R.id.journeyPlannerRouteTimeTextView));
		assertEquals(List.of(R.drawable.jp_walk, R.drawable.jp_tube), icons(first));

		// The detail names the origin as the Current Location text, and its second leg spans the
		// first route's 09:07 to 09:17.
		press(first);
		Dialog detail = ShadowDialog.getLatestDialog();
		assertEquals("From Users current location to Bank", text(detail, R.id.journeyPlannerRouteInfoTextView));
		assertEquals("Depart at: 09:05  Arrive at: 09:17", text(detail, R.id.journeyPlannerDepartAndArrivalTextView));
		ListView legs = detail.findViewById(R.id.selectedRouteListview);
		assertEquals(2, legs.getAdapter().getCount());
		assertEquals("Walk", text(row(legs, 0), R.id.routeNameTextView));
		assertEquals("2 mins", text(row(legs, 0), R.id.routeDurationTextView));
		assertEquals("Central line", text(row(legs, 1), R.id.routeNameTextView));
		assertEquals("09:07 Oxford Circus to 09:17 Bank", text(row(legs, 1), R.id.routeDescriptionTextView));
	}

	@Test
	public void pickBothAmbiguousEndsAndSeeTheRoutes() throws Exception {
		JourneyPlannerActivity planner = planner();
		place(planner, ORIGIN, "Oxford", STOP);
		place(planner, DESTINATION, "EC2", R.id.journeyPlannerPostCodeRadioButton);
		ListView destinations = find(planner, "Please select the destination");
		// The origin candidates are already showing under the destination dialog, so they are read
		// without waiting.
		ListView origins = shown("Please select the origin");
		assertEquals(List.of("Oxford Circus", "Oxford Circus Station", "Oxford Street / Soho Street",
				"Oxford Street / Holles Street"), names(origins));
		assertEquals(List.of("EC2R Bank", "EC2M Liverpool Street"), names(destinations));
		// The destination is picked before the origin; the route search must wait for both.
		press(row(destinations, 1));
		press(row(origins, 0));
		ListView routes = waitFor("Please select a route");
		press(row(routes, 0));
		assertEquals("Oxford Circus to EC2M Liverpool Street",
				text(ShadowDialog.getLatestDialog(), R.id.journeyPlannerRouteInfoTextView));
	}

	@Test
	public void saveAJourneyAndPlanItAgainFromTheList() throws Exception {
		JourneyPlannerActivity planner = planner();
		place(planner, ORIGIN, "Holborn", STOP);
		place(planner, DESTINATION, "Bank", STOP);
		planner.findViewById(R.id.journeyPlannerTransportModeEditText).performClick();
		Dialog modes = ShadowDialog.getLatestDialog();
		// every mode off: the saved journey ends in an empty field
		for (int box : new int[] { R.id.journeyPlannerBusCheckBox, R.id.journeyPlannerTubeCheckBox, R.id.journeyPlannerRailCheckBox,
				R.id.journeyPlannerOvergroundCheckBox, R.id.journeyPlannerDLRCheckBox, R.id.journeyPlannerTramCheckBox,
				R.id.journeyPlannerRiverCheckBox }) {
			press(modes.findViewById(box));
		}
		press(modes.findViewById(R.id.journeyPlannerConfirmTransportButton));
		planner.findViewById(R.id.journeyPlannerSaveButton).performClick();
		Dialog name = ShadowDialog.getLatestDialog();
		assertEquals("Please give this journey a name:", text(name, R.id.edit_textView));
		((EditText) name.findViewById(R.id.editEditText)).setText("Work");
		// Saves the journey under the name "Work".
		press(name.findViewById(R.id.commit_button));

		JourneyPlannerSavedRoutesActivity saved = UserSteps.tap(planner, R.id.journeyPlannerRetrieveButton,
				JourneyPlannerSavedRoutesActivity.class);
		ListView list = saved.findViewById(R.id.savedJourneysListview);
		View work = row(list, 0);
		assertEquals(List.of("Work", "From Holborn", "To Bank"), List.of(text(work, R.id.savedJourneyNameTextview),
				text(work, R.id.savedJourneyOriginTextview), text(work, R.id.savedJourneyDestinationTextview)));
		// Reopening the saved row starts a new planner, which searches at once for a route that is
		// walk only.
		list.performItemClick(work, 0, 0);
		JourneyPlannerActivity again = UserSteps.next(saved, JourneyPlannerActivity.class);
		ListView routes = waitFor("Please select a route");
		assertEquals(1, routes.getAdapter().getCount());
		assertEquals(List.of(R.drawable.jp_walk), icons(row(routes, 0)));
		// the reopened planner shows the saved modes: none named, no box ticked
		assertEquals("", UserSteps.text(again, R.id.journeyPlannerTransportModeEditText));
		again.findViewById(R.id.journeyPlannerTransportModeEditText).performClick();
		assertFalse(((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.journeyPlannerBusCheckBox)).isChecked());
	}

	@Test
	public void savedJourneysAreListedAndDeletedAfterConfirmation() throws Exception {
		// Saved journeys are pipe-separated: name, origin, origin type, destination, destination
		// type and modes.
		PersistentPreferences.saveJourney(RuntimeEnvironment.getApplication(),
				"Home|Oxford Circus|Station / Stop|Bank|Station / Stop|Bus, Tube, National Rail, Overground, DLR, Tram, River");
		PersistentPreferences.saveJourney(RuntimeEnvironment.getApplication(),
				"Gym|SW1A 1AA|Post Code|-0.14:51.51:WGS84[DD.ddddd]|Current Location|Bus, Tube, ");
		JourneyPlannerSavedRoutesActivity saved = UserSteps.tap(planner(), R.id.journeyPlannerRetrieveButton,
				JourneyPlannerSavedRoutesActivity.class);
		ListView list = saved.findViewById(R.id.savedJourneysListview);
		// A destination of type "Current Location" saved with coordinates is listed as "User
		// specified co-ordinates".
		assertEquals("To User specified co-ordinates", text(row(list, 1), R.id.savedJourneyDestinationTextview));
		// The show-delete button reveals each row's delete button; a delete asks first, and only
		// the positive button removes the row.
		press(saved.findViewById(R.id.savedJourneysShowDeleteButton));
		press(row(list, 0).findViewById(R.id.savedJourneyDeleteButton));
		assertEquals("Are you sure you wish to delete this route?",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		press(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Gym", text(row(list, 0), R.id.savedJourneyNameTextview));
		// After a delete, the remaining row's delete button is hidden again, so each delete needs
		// the show-delete button first.
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.savedJourneyDeleteButton).getVisibility());
		press(saved.findViewById(R.id.savedJourneysShowDeleteButton));
		press(row(list, 0).findViewById(R.id.savedJourneyDeleteButton));
		press(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		// With no journeys left, the list is hidden and the add hint is shown.
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(View.VISIBLE, saved.findViewById(R.id.savedJourneysLinearLayoutAddText).getVisibility());
	}

	/** Set on the destination closes its dialog though the origin dialog was never opened. */
	@Test
	public void settingTheDestinationFirstClosesItsDialog() throws Exception {
		JourneyPlannerActivity planner = planner();
		place(planner, DESTINATION, "Bank", STOP);
		// The latest dialog is the destination's own, and Set must close it.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Bank", UserSteps.text(planner, DESTINATION));
	}

	@Test
	public void returningToSavedJourneysKeepsOneBanner() throws Exception {
		UserSteps.launch(true);
		assertEquals(1, UserSteps.bannersAfterReturn(Robolectric.buildActivity(JourneyPlannerSavedRoutesActivity.class).setup().get()));
	}

	/** Cancel on a first dialog closes it; each dialog's Set sets its own end. */
	@Test
	public void eachLocationDialogSetsItsOwnEnd() throws Exception {
		JourneyPlannerActivity planner = planner();
		planner.findViewById(DESTINATION).performClick();
		Dialog destination = ShadowDialog.getLatestDialog();
		// A dialog cancelled first must not stop later Set presses from filling their own ends.
		press(destination.findViewById(R.id.journeyPlannerCancelLocationButton));
		assertFalse(destination.isShowing());
		place(planner, ORIGIN, "Bank", STOP);
		place(planner, DESTINATION, "Holborn", STOP);
		// Setting the origin a second time replaces its text and leaves the destination as it was.
		place(planner, ORIGIN, "Waterloo", STOP);
		assertEquals("Waterloo", UserSteps.text(planner, ORIGIN));
		assertEquals("Holborn", UserSteps.text(planner, DESTINATION));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** With no fix at all, Current Location is reported as not found and leaves the end empty. */
	@Test
	public void currentLocationWithoutAFixIsNotFound() throws Exception {
		// launch(false) leaves no fix, so the Current Location type finds nothing.
		JourneyPlannerActivity planner = UserSteps.tap(UserSteps.launch(false), R.id.journeyPlannerButtonMain, JourneyPlannerActivity.class);
		place(planner, DESTINATION, "", R.id.journeyPlannerLocationRadioButton);
		assertEquals("Location not found", ShadowToast.getTextOfLatestToast());
		assertEquals("", UserSteps.text(planner, DESTINATION));
	}

	@Test
	public void missingOrUnknownPlacesAreReported() throws Exception {
		JourneyPlannerActivity planner = planner();
		// Pressed with both ends empty, the search only raises a toast.
		press(planner.findViewById(R.id.journeyPlannerFindJourneyButton));
		assertEquals("Please enter an origin and destination", ShadowToast.getTextOfLatestToast());
		place(planner, ORIGIN, "12 Nowhere Lane", R.id.journeyPlannerAddressRadioButton);
		place(planner, DESTINATION, "Bank", STOP);
		press(planner.findViewById(R.id.journeyPlannerFindJourneyButton));
		// The address lookup answers asynchronously, so its toast is polled for.
		UserSteps.waitUntil(() -> "Location not found".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** A second ambiguous search lists its own candidates. */
	@Test
	public void aLaterAmbiguousSearchListsItsOwnCandidates() throws Exception {
		JourneyPlannerActivity planner = planner();
		place(planner, ORIGIN, "Oxford", STOP);
		place(planner, DESTINATION, "Bank", STOP);
		// Candidate row 2 is "Oxford Street / Soho Street", and the route detail must name it.
		press(row(find(planner, "Please select the origin"), 2));
		press(row(waitFor("Please select a route"), 0));
		assertEquals("Oxford Street / Soho Street to Bank",
				text(ShadowDialog.getLatestDialog(), R.id.journeyPlannerRouteInfoTextView));
		// The second search's dialog must list the new candidates, not the ones kept from the
		// first search.
		place(planner, ORIGIN, "National", R.id.journeyPlannerPOIRadioButton);
		assertEquals(List.of("National Gallery", "National Portrait Gallery"),
				names(find(planner, "Please select the origin")));
	}

	/** A typed name with an ampersand reaches the planner whole, so it is not taken for the places named "Victoria". */
	@Test
	public void aNameWithAnAmpersandIsSearchedWhole() throws Exception {
		JourneyPlannerActivity planner = planner();
		place(planner, ORIGIN, "Victoria & Albert Museum", R.id.journeyPlannerPOIRadioButton);
		place(planner, DESTINATION, "Bank", STOP);
		press(row(find(planner, "Please select a route"), 0));
		ListView legs = ShadowDialog.getLatestDialog().findViewById(R.id.selectedRouteListview);
		// The first leg's description must carry the whole name, ampersand and all.
		assertTrue(text(row(legs, 0), R.id.routeDescriptionTextView).contains(" Victoria & Albert Museum to "));
	}

	/** After a search that used up its retries while the planner was down, the next search is retried again. */
	@Test
	public void aSearchAfterOneThatRanOutOfRetriesIsRetriedToo() throws Exception {
		JourneyPlannerActivity planner = planner();
		place(planner, ORIGIN, "Holborn", STOP);
		place(planner, DESTINATION, "Bank", STOP);
		// This property is set to 21 before a search that must end in "Parsing error".
		System.setProperty("stub.planner.failures", "21");
		press(planner.findViewById(R.id.journeyPlannerFindJourneyButton));
		UserSteps.waitUntil(() -> "Parsing error".equals(ShadowToast.getTextOfLatestToast()));
		// Set to 1, the next search must still reach the route list.
		System.setProperty("stub.planner.failures", "1");
		assertNotNull(find(planner, "Please select a route"));
	}

	private static JourneyPlannerActivity planner() throws Exception {
		return UserSteps.tap(UserSteps.launch(true), R.id.journeyPlannerButtonMain, JourneyPlannerActivity.class);
	}

	/** Opens an end's location dialog, types the text, picks the type and presses Set. */
	private static void place(Activity planner, int field, String text, int type) {
		// Each end field opens its own location dialog; the latest dialog is taken to be that one.
		planner.findViewById(field).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.journeyPlannerLocationEditText)).setText(text);
		// The type button is pressed after the text is typed and before Set.
		press(dialog.findViewById(type));
		press(dialog.findViewById(R.id.journeyPlannerSetLocationButton));
	}

	private static ListView find(Activity planner, String title) throws Exception {
		// Presses Find Journey, then waits for the dialog that carries this title.
		press(planner.findViewById(R.id.journeyPlannerFindJourneyButton));
		return waitFor(title);
	}

	private static ListView waitFor(String title) throws Exception {
		// Polls until a showing dialog has this heading, then looks it up again to return its
		// list.
		UserSteps.waitUntil(() -> shown(title) != null);
		return shown(title);
	}

	/** The list of the showing dialog with this title (candidates or routes). */
	private static ListView shown(String title) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// Closed dialogs stay in the shown-dialogs record, so only those still showing are
			// matched; the first match is returned.
			TextView heading = dialog.isShowing() ? dialog.findViewById(R.id.locationFoundTextView) : null;
			if (heading != null && heading.getText().toString().equals(title)) {
				return dialog.findViewById(R.id.locationFoundListView);
			}
		}
		return null;
	}

	private static View row(ListView list, int position) {
		// Asks the adapter for a fresh row with no recycled view; it is not the row on screen, so
		// pressing it runs only the listeners the adapter sets.
		return list.getAdapter().getView(position, null, list);
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Candidate rows reuse the locationFoundTextView id for their name.
			names.add(text(row(list, i), R.id.locationFoundTextView));
		}
		return names;
	}

	private static List<Integer> icons(View route) {
		ViewGroup images = route.findViewById(R.id.journeyPlannerRouteTypesImagesLayout);
		List<Integer> icons = new ArrayList<>();
		for (int i = 0; i < images.getChildCount(); i++) {
			// Each icon is recorded as the drawable resource id it was created from, in the order
			// the images appear.
			icons.add(shadowOf(((ImageView) images.getChildAt(i)).getDrawable()).getCreatedFromResId());
		}
		return icons;
	}

	private static String text(View parent, int id) {
		TextView view = parent.findViewById(id);
		// Fails with a clear assertion when the row has no such view; the dialog version below has
		// no such check.
		assertNotNull(view);
		return view.getText().toString();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private static void press(View view) {
		view.performClick();
		// Idles the main looper so dialogs, toasts and list updates posted by the click have run
		// before the next step.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}
}
