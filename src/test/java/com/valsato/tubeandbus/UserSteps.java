package com.valsato.tubeandbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.valsato.tubeandbus.database.DataBaseHelperWrapper;
import com.valsato.tubeandbus.location.LocationManagerProvider;
import com.valsato.tubeandbus.stubs.StubServer;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

/** What a user does in the tests: start the app from its launcher, tap, wait, move. */
public final class UserSteps {

	private UserSteps() {
	}

	/**
	 * Starts the app as the launcher does, with fresh app singletons and the location providers as given, and
	 * waits for its start-up tasks.
	 */
	public static MainActivity launch(boolean locationOn) throws Exception {
		StubServer.start();
		// Static fields can outlive a test in the same JVM. Clearing these singletons keeps a
		// database or location manager from an earlier test out of this launch.
		ReflectionHelpers.setStaticField(DataBaseHelperWrapper.class, "wrapper", null);
		ReflectionHelpers.setStaticField(LocationManagerProvider.class, "locationManagerProvider", null);
		// Also static, so it is reset for the same reason.
		PersistentPreferences.tflSystemProblems = false;
		Context context = RuntimeEnvironment.getApplication();
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// GPS and network are always switched together.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, locationOn);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, locationOn);
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertNotNull("no launcher entry", launcher);
		// Read before the launch, so it shows whether this run is the first since install.
		boolean installed = PersistentPreferences.getLastVersionNumber(context) == 0;
		MainActivity main = (MainActivity) start(launcher);
		if (installed) {
			// the first launch after install opens What's new on top; the user goes back to the main screen
			assertEquals(WelcomeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		// With location on, waits until the app has registered a location listener. With it off,
		// the condition holds at once.
		waitUntil(() -> shadowOf(lm).getLocationUpdateListeners().size() > 0 || !locationOn);
		return main;
	}

	/** Builds, creates, starts and resumes the activity that the intent names. */
	public static Activity start(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() creates, starts and resumes. Idling then runs anything those steps posted to the
		// main looper.
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	/** Taps the view and opens the screen that the tap started, which must be of the given type. */
	public static <T extends Activity> T tap(Activity from, int viewId, Class<T> expected) throws Exception {
		from.findViewById(viewId).performClick();
		return next(from, expected);
	}

	/** Opens the screen that the activity started last, which must be of the given type. */
	public static <T extends Activity> T next(Activity from, Class<T> expected) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		// Consumes the intent, so each call needs a start of its own.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing was started", intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		// The new screen runs under its own controller. The screen it came from is neither paused
		// nor stopped.
		return expected.cast(start(intent));
	}

	public static String text(Activity activity, int viewId) {
		return ((TextView) activity.findViewById(viewId)).getText().toString();
	}

	/** Runs the main looper, with background tasks going on, until the condition holds (30 s at most). */
	public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// Wall-clock deadline: 30000 ms from now.
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			// The looper is idled before each check, so main-thread callbacks from background
			// tasks land first.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("waited 30 s in vain");
			}
			// A short sleep gives the background threads time to progress between passes.
			Thread.sleep(20);
		}
	}

	/** Paused and resumed, as when the user comes back to it: one banner, not one more each time. */
	public static int bannersAfterReturn(Activity screen) {
		// The result is the number of children in advertLayout after one pause and resume.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(screen);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(screen);
		return ((ViewGroup) screen.findViewById(R.id.advertLayout)).getChildCount();
	}

	/** The device reports a GPS fix at this point. */
	public static void moveTo(double lat, double lng) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		// Accuracy and both timestamps make the fix complete in Android's sense, since a bare
		// latitude and longitude can be ignored as incomplete.
		fix.setAccuracy(10);
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		Context context = RuntimeEnvironment.getApplication();
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// Runs the listeners' main-looper work, so the fix has been handled when this returns.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
