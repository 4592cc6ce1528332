package com.valsato.tubeandbus.stubs;

import java.net.URI;

/** Stand-in endpoints, filled by their area's issue: until then every request is unknown (404). */
final class NoticeFeed {

	static String timeline(URI uri) {
		return null;
	}
}
