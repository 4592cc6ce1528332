package com.valsato.tubeandbus.stubs;

import java.net.URI;

/** Stand-in endpoints, filled by their area's issue: until then every request is unknown (404). */
final class TubeFeeds {

	static String trackerNet(URI uri) {
		return null;
	}

	static String dlr(URI uri) {
		return null;
	}

	static String weekend(URI uri) {
		return null;
	}
}
