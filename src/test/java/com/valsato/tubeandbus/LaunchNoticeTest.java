/*
 * Robolectric tests of what a launch of the main screen does: show a new notice from NoticeFeed
 * once, set PersistentPreferences.tflSystemProblems for a tfl notice from today, prompt for a
 * rating, and open the welcome screen after the version changes. launch waits on the activity's
 * notice-check AsyncTask, read by reflection, so the dialogs and flags are final before any
 * assertion. newDialogs skips the dialogs earlier steps already handled, using ShadowDialog's list
 * of every dialog shown. firstLaunchDaysAgo moves the stored first-launch time back so the rating
 * rules can be reached without waiting.
 */
package com.valsato.tubeandbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.valsato.tubeandbus.stubs.NoticeFeed;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LaunchNoticeTest {

	/**
	 * A day in milliseconds, 86,400,000; as a long it keeps products such as 7 * DAY and days *
	 * DAY in long arithmetic.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000L;

	/**
	 * Clearing before and after keeps notices posted by one test out of the others.
	 */
	@Before
	@After
	public void noNotices() {
		NoticeFeed.clear();
	}

	@Test
	public void aNewNoticeShowsOnceAndATflOneFromTodayShowsOnTheBusCountdownsErrorScreen() throws Exception {
		String text = "#tfl Severe delays on the Central line";
		NoticeFeed.post(text, new Date());
		launch();
		// The notice is the first dialog of this test; clicking the positive button and idling the
		// looper must close it.
		AlertDialog notice = (AlertDialog) newDialogs(0).get(0);
		assertEquals("TFL Notification", shadowOf(notice).getTitle());
		assertEquals(text, shadowOf(notice).getMessage());
		notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(notice.isShowing());

		MainActivity main = launch();
		// The second launch shows no dialog beyond the one already handled, so the notice shows
		// only once.
		assertEquals(0, newDialogs(1).size());
		// a stop the server doesn't know ends, after the retries, on the error screen
		BusActivity bus = UserSteps.tap(main, R.id.busButtonMain, BusActivity.class);
		SearchActivity search = UserSteps.tap(bus, R.id.busSearchButton, SearchActivity.class);
		LiveCountDownActivity countdown = BusJobsTest.countdown(search, "99999");
		// Because the tfl notice is from today, the error screen adds it to its text with a line
		// saying it is unrelated to the app.
		assertEquals(text + "\n\nPlease note, this is nothing to do with the app!", UserSteps.text(countdown, R.id.textViewErrorInfo));
		// Called here because this class has no After hook for countdowns.
		BusJobsTest.closeCountdowns();
	}

	@Test
	public void onlyNoticesNewerThanTheStoredOneShowAndOnlyATflOneFromTodayFlagsTheCountdown() throws Exception {
		NoticeFeed.post("#app Old news", new Date(1306930000000L));
		launch();
		// This notice shows no dialog on the first launch.
		assertEquals(0, newDialogs(0).size());
		NoticeFeed.post("#tfl Part closure on the District line", new Date(System.currentTimeMillis() - 2 * DAY));
		MainActivity main = launch();
		// A tfl notice two days old still shows, but it does not set the flag because it is not
		// from today.
		assertEquals("#tfl Part closure on the District line", shadowOf((AlertDialog) newDialogs(0).get(0)).getMessage());
		assertFalse(PersistentPreferences.tflSystemProblems);
		NoticeFeed.post("A new version is out", new Date());
		launch();
		assertEquals("A new version is out", shadowOf((AlertDialog) newDialogs(1).get(0)).getMessage());
		// After this untagged notice the stored type reads back as "#app", and the flag stays
		// false.
		assertEquals("#app", PersistentPreferences.getLastNotificationType(main));
		assertFalse(PersistentPreferences.tflSystemProblems);
	}

	@Test
	public void ofSeveralNewNoticesTheNewestShowsAndOnlyOnce() throws Exception {
		NoticeFeed.post("#app Older news", new Date(System.currentTimeMillis() - DAY));
		NoticeFeed.post("#app Latest news", new Date());
		launch();
		// Of two new notices only the newest shows, and the next launch adds no dialog, so one
		// dialog is shown in all.
		assertEquals("#app Latest news", shadowOf((AlertDialog) newDialogs(0).get(0)).getMessage());
		launch();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void aTflNoticeFromTheSameWeekdayLastWeekDoesNotFlagTheCountdown() throws Exception {
		// Exactly seven days back falls on the same weekday, so the check for a notice from today
		// must not rest on the weekday alone.
		NoticeFeed.post("#tfl Part closure on the Jubilee line", new Date(System.currentTimeMillis() - 7 * DAY));
		launch();
		assertFalse(PersistentPreferences.tflSystemProblems);
	}

	@Test
	public void theRatingPromptComesOnTheSixthLaunchThreeDaysOnUntilRated() throws Exception {
		MainActivity main = null;
		for (int i = 0; i < 5; i++) {
			main = launch();
		}
		// Five launches are not enough for the prompt; after the first launch is moved three days
		// back, the sixth launch shows it.
		assertEquals(0, newDialogs(0).size());
		firstLaunchDaysAgo(main, 3);
		launch();
		Dialog prompt = newDialogs(0).get(0);
		// The title is built from APP_TITLE, read by reflection.
		String rate = "Rate " + ReflectionHelpers.getStaticField(PersistentPreferences.class, "APP_TITLE");
		assertEquals(rate, shadowOf(prompt).getTitle());
		// button throws if no button has the label, so these bare calls check that all three
		// buttons exist.
		button(prompt, rate);
		button(prompt, "No, thanks");
		// Remind me later closes the prompt, and the next launch shows it again.
		button(prompt, "Remind me later").performClick();
		assertFalse(prompt.isShowing());
		main = launch();
		prompt = newDialogs(1).get(0);
		button(prompt, rate).performClick();
		assertEquals("market://details?id=com.valsato.tubeandbus", shadowOf(main).getNextStartedActivity().getDataString());
		launch();
		// After Rate opens the store page, no later launch prompts again.
		assertEquals(0, newDialogs(2).size());
	}

	@Test
	public void noPromptWithinThreeDaysOfTheFirstLaunchAndNoThanksStopsItForGood() throws Exception {
		MainActivity main = null;
		for (int i = 0; i < 6; i++) {
			main = launch();
		}
		// Six launches within the first three days bring no prompt, so both the launch count and
		// the elapsed days are needed.
		assertEquals(0, newDialogs(0).size());
		firstLaunchDaysAgo(main, 3);
		launch();
		// After No, thanks, the next two launches add no dialog, so the prompt remains the only
		// one shown.
		button(newDialogs(0).get(0), "No, thanks").performClick();
		launch();
		launch();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void afterAnUpdateTheAboutScreenOpensOnWhatsNew() throws Exception {
		launch(); // the first launch after install counts as an update from nothing
		MainActivity main = launch();
		// A second launch of the same version starts no other screen.
		assertNull(shadowOf(main).getNextStartedActivity());
		// Changing the versionCode in the package manager makes the next launch count as an
		// update.
		shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).versionCode = 2;
		main = launch();
		WelcomeActivity welcome = UserSteps.next(main, WelcomeActivity.class);
		assertEquals("tab2", welcome.getTabHost().getCurrentTabTag());
	}

	/** Launches the app and waits until its notice check is done. */
	private static MainActivity launch() throws Exception {
		MainActivity main = UserSteps.launch(true);
		// Waits until the private checkForNotificationsTask has finished, so assertions on dialogs
		// and flags see its result.
		AsyncTask<?, ?, ?> check = ReflectionHelpers.getField(main, "checkForNotificationsTask");
		UserSteps.waitUntil(() -> check.getStatus() == AsyncTask.Status.FINISHED);
		return main;
	}

	/** The dialogs still showing, after the first ones already dealt with. */
	private static List<Dialog> newDialogs(int dealtWith) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// A view onto the shown list from index dealtWith; after one handled dialog, newDialogs(1)
		// returns only the dialogs shown after it. dealtWith larger than the list size throws
		// IndexOutOfBoundsException.
		return shown.subList(dealtWith, shown.size());
	}

	private static Button button(Dialog dialog, String label) {
		ArrayList<View> found = new ArrayList<>();
		// findViewsWithText matches any view whose text contains the label, ignoring case, so the
		// rate title view matches too and the filter keeps only the Button; orElseThrow fails if
		// there is none.
		dialog.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		return (Button) found.stream().filter(v -> v instanceof Button).findFirst().orElseThrow();
	}

	private static void firstLaunchDaysAgo(MainActivity main, int days) {
		SharedPreferences rater = main.getSharedPreferences("apprater", 0);
		// Subtracts days * DAY from the stored time, so three days takes off 259,200,000 ms; a
		// missing key counts as 0, and commit writes the change straight away.
		rater.edit().putLong("dateFirstLaunch", rater.getLong("dateFirstLaunch", 0) - days * DAY).commit();
	}
}
