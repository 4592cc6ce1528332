package com.valsato.tubeandbus;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: launches the app from its launcher entry under Robolectric, with the stand-in server running, and
 * prints what the main screen shows. Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		MainActivity main = UserSteps.launch(true);
		System.out.println(main.getTitle());
		print(main.getWindow().getDecorView().findViewById(android.R.id.content), "");
	}

	/**
	 * Prints a view and, two spaces deeper per level, its children, adding quoted text for text
	 * views.
	 */
	private static void print(View view, String indent) {
		// A hidden or gone view ends this branch, so its children are skipped even when they are
		// visible themselves.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + text);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
