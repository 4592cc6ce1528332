/*
 * Checks the about screen opened from the main menu. The tests find the tab host's two tabs, check
 * that each tab's label and hosted screen load the expected asset page, and then press the rate
 * and feedback buttons. One test checks the intents these buttons start. The other turns on
 * Robolectric's activity check so that no intent resolves, and expects a toast for each tap. The
 * page helper is shared by both tests and returns the hosted screen so its buttons can be pressed.
 */
package com.valsato.tubeandbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AboutScreenTest {

	@Test
	public void aboutOpensOnAboutAndEachTabShowsItsPageRateAndFeedback() throws Exception {
		// Both tests start from the launched main screen and tap its about button to reach the
		// tabbed WelcomeActivity.
		MainActivity main = UserSteps.launch(true);
		WelcomeActivity welcome = UserSteps.tap(main, R.id.aboutButtonMain, WelcomeActivity.class);
		assertEquals(0, welcome.getTabHost().getCurrentTab());
		assertEquals("tab1", welcome.getTabHost().getCurrentTabTag());
		AboutActivity about = page(welcome, "tab1", "About", AboutActivity.class, "about.html");
		// The tab is switched the way a user would, before the second page is read.
		welcome.getTabHost().setCurrentTabByTag("tab2");
		WhatsNewActivity news = page(welcome, "tab2", "Whats new", WhatsNewActivity.class, "whatsNew.html");

		about.findViewById(R.id.rate).performClick();
		// The two pages' rate buttons start view intents with different store addresses, so each
		// one is checked on its own.
		assertEquals("market://details?id=com.valsato.tubeandbus", shadowOf(about).getNextStartedActivity().getDataString());
		news.findViewById(R.id.rate).performClick();
		assertEquals("http://market.android.com/details?id=com.valsato.tubeandbus",
				shadowOf(news).getNextStartedActivity().getDataString());
		about.findViewById(R.id.feedbackButton).performClick();
		// Feedback goes through a chooser that wraps the actual send intent, which is taken from
		// the chooser's EXTRA_INTENT.
		Intent chooser = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Send Feedback", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// The title is read by reflection, so the expected subject follows whatever the app
		// defines.
		assertEquals("Feedback for " + ReflectionHelpers.getStaticField(PersistentPreferences.class, "APP_TITLE") + " 1.0",
				mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("feedback@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	@Test
	public void whenNothingHandlesRateOrFeedbackTheUserIsTold() throws Exception {
		MainActivity main = UserSteps.launch(true);
		WelcomeActivity welcome = UserSteps.tap(main, R.id.aboutButtonMain, WelcomeActivity.class);
		AboutActivity about = page(welcome, "tab1", "About", AboutActivity.class, "about.html");
		WhatsNewActivity news = page(welcome, "tab2", "Whats new", WhatsNewActivity.class, "whatsNew.html");
		// With this on, Robolectric fails startActivity for any intent no activity resolves, which
		// sends each tap down the app's failure path.
		shadowOf(main.getApplication()).checkActivities(true);
		Object[][] taps = { { about, R.id.rate }, { about, R.id.feedbackButton }, { news, R.id.rate } };
		for (Object[] tap : taps) {
			// The toast state is cleared before each tap, so a toast from the previous tap cannot
			// pass the check.
			ShadowToast.reset();
			((Activity) tap[0]).findViewById((Integer) tap[1]).performClick();
			// Running the main looper shows any toast that was posted rather than shown at once.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("Could not launch activity", ShadowToast.getTextOfLatestToast());
		}
	}

	/** The tab's label, then the screen it hosts, which shows the given page of the app's assets. */
	private static <T extends Activity> T page(WelcomeActivity welcome, String tag, String label, Class<T> type,
			String asset) throws Exception {
		// The tab is found by its tag, so the screen can be checked whichever tab is current.
		TabHost.TabSpec spec = shadowOf(welcome.getTabHost()).getSpecByTag(tag);
		assertEquals(label, ((TextView) shadowOf(spec).getIndicatorAsView()).getText().toString());
		// The screen is started from the intent the tab hosts, not from the tab host itself.
		T screen = type.cast(UserSteps.start(shadowOf(spec).getContentAsIntent()));
		WebView body = screen.findViewById(R.id.body);
		assertEquals("file:///android_asset/" + asset, shadowOf(body).getLastLoadedUrl());
		try (InputStream in = screen.getAssets().open(asset)) {
			// The asset must exist and contain an h2 heading, so an empty or missing page fails.
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h2>"));
		}
		return screen;
	}
}
