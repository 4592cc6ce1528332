package com.valsato.tubeandbus.stubs;

import java.net.URI;

/** Stand-in endpoints, filled by their area's issue: until then every request is unknown (404). */
final class BusFeeds {

	static String instant(URI uri) {
		return null;
	}

	static String countdown(URI uri) {
		return null;
	}
}
