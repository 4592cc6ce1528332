/*
 * Robolectric tests of the favourites screen, opened from the main screen after bus stops and tube
 * stations are stored directly through BusFavouritesController and TubeFavouritesController. The
 * star helper picks the controller by how many pipe-separated fields an entry has, so a test can
 * mix both kinds in any order it likes. Tests read the rows after rows has made the ListView build
 * its children, and they use edit mode to delete, rename and move rows. tapInRow idles the main
 * looper after each click so work the click posts is done before the next read. Reopening the
 * screen from main checks that order and names were stored rather than only shown.
 */
package com.valsato.tubeandbus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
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
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FavouritesScreenTest {

	// as the bus and tube countdowns' stars store them
	private static final String OXFORD_CIRCUS_J = "47001|Oxford Circus|J|25 8 55 73 98 N8|Holborn|NO_EDITED_NAME";
	/**
	 * Tube entries have five fields: code, name, zone, comma-separated lines and the edited-name
	 * marker; bus entries have six: code, name, stop letter, space-separated routes, towards and
	 * the marker.
	 */
	private static final String LIVERPOOL_STREET = "LST|Liverpool Street|1|Central, Circle, Hammersmith & City, Metropolitan|NO_EDITED_NAME";
	private static final String BANK_BK = "47018|Bank|BK|25 8 242 N8|Liverpool Street|NO_EDITED_NAME";
	private static final String WATERLOO = "WLO|Waterloo|1|Bakerloo, Jubilee, Northern, Waterloo and City|NO_EDITED_NAME";

	@Test
	public void starredStopsAndStationsAreListedAndOpenTheirCountdowns() throws Exception {
		MainActivity main = UserSteps.launch(true);
		FavouritesActivity favourites = UserSteps.tap(main, R.id.favouriteButtonMain, FavouritesActivity.class);
		// With nothing starred the list is hidden and the prompt to add favourites shows instead.
		assertEquals(View.GONE, favourites.findViewById(R.id.favouritesListview).getVisibility());
		assertEquals(View.VISIBLE, favourites.findViewById(R.id.favouriteLinearLayoutAddText).getVisibility());

		star(main, OXFORD_CIRCUS_J, LIVERPOOL_STREET);
		// The screen is opened again so that it reads the entries starred after the first opening.
		favourites = UserSteps.tap(main, R.id.favouriteButtonMain, FavouritesActivity.class);
		ListView list = rows(favourites);
		// A bus row shows the name with the stop letter in brackets, the towards field and the
		// routes; a tube row shows the zone and its lines, and rows follow the order of starring.
		assertRow(list.getChildAt(0), R.drawable.bus_icon, "Oxford Circus (J)", "Towards Holborn", "Routes 25 8 55 73 98 N8");
		assertRow(list.getChildAt(1), R.drawable.tube_icon, "Liverpool Street", "Zone 1",
				"Lines: Central, Circle, Hammersmith & City, Metropolitan");

		// A bus row opens its countdown straight away.
		shadowOf(list).performItemClick(0);
		LiveCountDownActivity countdown = UserSteps.next(favourites, LiveCountDownActivity.class);
		ListView buses = countdown.findViewById(R.id.listBuses);
		UserSteps.waitUntil(() -> buses.getAdapter() != null);
		assertEquals("Oxford Circus (J)", UserSteps.text(countdown, R.id.textViewBusStopName));
		back(countdown);

		// A tube row first asks which line, offering the comma-separated lines field split into
		// one item per line.
		shadowOf(list).performItemClick(1);
		AlertDialog lines = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Liverpool Street Which line?", shadowOf(lines).getTitle());
		assertEquals(List.of("Central", "Circle", "Hammersmith & City", "Metropolitan"), texts(shadowOf(lines).getItems()));
		// Item 2 is Hammersmith & City, which becomes the title of the departures screen.
		shadowOf(lines).clickOnItem(2);
		TubeCountdownActivity departures = UserSteps.next(favourites, TubeCountdownActivity.class);
		UserSteps.waitUntil(() -> UserSteps.text(departures, R.id.tubeCountDownLastUpdated).startsWith("Last Updated: "));
		assertEquals("Hammersmith & City Line", UserSteps.text(departures, R.id.tubeCountdownTitleTextView));
		assertEquals("Liverpool Street (Zone 1)", UserSteps.text(departures, R.id.tubeCountDownStationNameTextView));
		back(departures);
	}

	@Test
	public void editDeletesRenamesAndMovesMixedFavouritesAndTheOrderStays() throws Exception {
		MainActivity main = UserSteps.launch(true);
		star(main, OXFORD_CIRCUS_J, LIVERPOOL_STREET, BANK_BK, WATERLOO);
		FavouritesActivity favourites = UserSteps.tap(main, R.id.favouriteButtonMain, FavouritesActivity.class);
		ListView list = edit(favourites);
		// Edit mode shows all four controls on each of the four rows.
		for (int i = 0; i < 4; i++) {
			for (int control : new int[] { R.id.favouriteDeleteButton, R.id.favouriteEditButton, R.id.favouriteMoveUpButton,
					R.id.favouriteMoveDownButton }) {
				assertEquals(View.VISIBLE, list.getChildAt(i).findViewById(control).getVisibility());
			}
		}
		tapInRow(list, 0, R.id.favouriteDeleteButton);
		AlertDialog sure = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure you wish to delete this favourite?", shadowOf(sure).getMessage());
		// Only confirming removes the row; idling the looper lets the removal's posted work run
		// before the names are read.
		sure.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("Liverpool Street", "Bank (BK)", "Waterloo"), names(favourites));

		// The edit button is clicked again and fresh rows are taken, because the list was rebuilt
		// after the delete.
		list = edit(favourites);
		// Moving row 2 up swaps it with row 1: Liverpool Street, Bank, Waterloo becomes Liverpool
		// Street, Waterloo, Bank; moving row 0 down then puts Waterloo first.
		tapInRow(list, 2, R.id.favouriteMoveUpButton);
		assertEquals(List.of("Liverpool Street", "Waterloo", "Bank (BK)"), names(favourites));
		tapInRow(rows(favourites), 0, R.id.favouriteMoveDownButton);
		assertEquals(List.of("Waterloo", "Liverpool Street", "Bank (BK)"), names(favourites));

		tapInRow(rows(favourites), 1, R.id.favouriteEditButton);
		Dialog rename = ShadowDialog.getLatestDialog();
		// Committing with an empty name only toasts and keeps the old name.
		rename.findViewById(R.id.commit_button).performClick();
		assertEquals("Please enter a name", ShadowToast.getTextOfLatestToast());
		((EditText) rename.findViewById(R.id.editEditText)).setText("Work");
		rename.findViewById(R.id.commit_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("Waterloo", "Work", "Bank (BK)"), names(favourites));

		// A fresh screen shows the same order and the new name, so both were stored.
		favourites = UserSteps.tap(main, R.id.favouriteButtonMain, FavouritesActivity.class);
		assertEquals(List.of("Waterloo", "Work", "Bank (BK)"), names(favourites));
	}

	@Test
	public void unstarringElsewhereKeepsOneOrderForBothKindsAndTheEndsDoNotMove() throws Exception {
		MainActivity main = UserSteps.launch(true);
		star(main, LIVERPOOL_STREET, OXFORD_CIRCUS_J);
		// Liverpool Street is removed through the controller, not the screen, and the next entries
		// must still form one unbroken order.
		TubeFavouritesController.removeFavourite(main, "LST", true);
		star(main, WATERLOO);
		FavouritesActivity favourites = UserSteps.tap(main, R.id.favouriteButtonMain, FavouritesActivity.class);
		assertEquals(List.of("Oxford Circus (J)", "Waterloo"), names(favourites));
		// Moving the first row up and the last row down must both leave the order unchanged.
		tapInRow(edit(favourites), 0, R.id.favouriteMoveUpButton);
		tapInRow(rows(favourites), 1, R.id.favouriteMoveDownButton);
		assertEquals(List.of("Oxford Circus (J)", "Waterloo"), names(favourites));
		BusFavouritesController.removeFavourite(main, "47001", true);
		star(main, BANK_BK);
		favourites = UserSteps.tap(main, R.id.favouriteButtonMain, FavouritesActivity.class);
		// After a bus entry is removed and another is starred, moving row 1 up gives Bank,
		// Waterloo, so both kinds still share one order.
		tapInRow(edit(favourites), 1, R.id.favouriteMoveUpButton);
		assertEquals(List.of("Bank (BK)", "Waterloo"), names(favourites));
	}

	@Test
	public void returningToFavouritesKeepsOneBanner() throws Exception {
		UserSteps.launch(true);
		// The app is launched first, then a separately built favourites screen is handed to the
		// helper, which must report exactly one banner.
		assertEquals(1, UserSteps.bannersAfterReturn(Robolectric.buildActivity(FavouritesActivity.class).setup().get()));
	}

	@Test
	public void theMenuShowsHelpAndOpensSettings() throws Exception {
		MainActivity main = UserSteps.launch(true);
		FavouritesActivity favourites = UserSteps.tap(main, R.id.favouriteButtonMain, FavouritesActivity.class);
		// The menu callbacks are called directly on a RoboMenu, so no action bar is needed.
		RoboMenu menu = new RoboMenu(favourites);
		favourites.onCreateOptionsMenu(menu);
		assertEquals("Help", menu.findItem(R.id.favouriteHelp).getTitle().toString());
		favourites.onOptionsItemSelected(menu.findItem(R.id.favouriteHelp));
		// The help dialog's view is an image, checked by the resource it was made from.
		ImageView help = (ImageView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		assertEquals(R.drawable.favourites_help, shadowOf(help.getDrawable()).getCreatedFromResId());
		assertEquals("Settings", menu.findItem(R.id.applicationSettings).getTitle().toString());
		favourites.onOptionsItemSelected(menu.findItem(R.id.applicationSettings));
		assertEquals(Preferences.class.getName(), shadowOf(favourites).getNextStartedActivity().getComponent().getClassName());
	}

	/** Stars each one as the bus (six fields) or the tube (five fields) countdown does. */
	private static void star(Context context, String... favourites) {
		for (String favourite : favourites) {
			// split takes a regex, so the pipe is escaped; OXFORD_CIRCUS_J splits into 6 fields
			// and LIVERPOOL_STREET into 5.
			if (favourite.split("\\|").length == 6) {
				BusFavouritesController.storeFavourite(context, favourite, true);
			} else {
				TubeFavouritesController.storeFavourite(context, favourite, true);
			}
		}
	}

	/** Presses Back, which stops a countdown's refresh timer. */
	private static void back(Activity screen) {
		// onKeyDown is called directly with a key-down event rather than by dispatching the key
		// through the window.
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private static ListView rows(FavouritesActivity favourites) {
		ListView list = favourites.findViewById(R.id.favouritesListview);
		// Makes the ListView build its row views so that getChildAt and getChildCount return them.
		shadowOf(list).populateItems();
		return list;
	}

	private static ListView edit(FavouritesActivity favourites) {
		// Clicks the edit-mode button, then returns rows built after that click so the controls it
		// shows can be found.
		favourites.findViewById(R.id.favouriteShowDeleteButton).performClick();
		return rows(favourites);
	}

	private static void tapInRow(ListView list, int row, int control) {
		list.getChildAt(row).findViewById(control).performClick();
		// Runs the work the click posted to the main looper, so a later read sees the changed
		// list.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<String> names(FavouritesActivity favourites) {
		ListView list = rows(favourites);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			names.add(((TextView) list.getChildAt(i).findViewById(R.id.favouriteNameTextview)).getText().toString());
		}
		return names;
	}

	private static void assertRow(View row, int icon, String... texts) {
		// Compares the icon by the resource id its drawable was created from.
		assertEquals(icon, shadowOf(((ImageView) row.findViewById(R.id.adapterIcon)).getDrawable()).getCreatedFromResId());
		// The texts are matched by position: name, towards line, then routes or lines.
		int[] ids = { R.id.favouriteNameTextview, R.id.favouriteTowardsTextview, R.id.favouriteRoutesTextview };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(texts[i], ((TextView) row.findViewById(ids[i])).getText().toString());
		}
	}

	/**
	 * Turns the dialog items into strings so they can be compared with a List of String.
	 */
	private static List<String> texts(CharSequence[] items) {
		List<String> texts = new ArrayList<>();
		for (CharSequence item : items) {
			texts.add(item.toString());
		}
		return texts;
	}
}
