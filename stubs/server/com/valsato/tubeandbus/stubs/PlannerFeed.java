package com.valsato.tubeandbus.stubs;

import java.net.URI;

/** Stand-in endpoints, filled by their area's issue: until then every request is unknown (404). */
final class PlannerFeed {

	static String trip(URI uri) {
		return null;
	}
}
