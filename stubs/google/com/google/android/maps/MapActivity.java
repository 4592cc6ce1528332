// Stand-in for com.google.android.maps.MapActivity from Google's Maps v1 jar; not the real library class.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}
