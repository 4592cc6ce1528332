// Stand-in for com.google.android.maps.Projection from Google's Maps v1 jar; not the real library class.
package com.google.android.maps;

import android.graphics.Point;

public interface Projection {

	GeoPoint fromPixels(int x, int y);

	Point toPixels(GeoPoint in, Point out);
}
