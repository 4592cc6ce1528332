package com.valsato.tubeandbus.stubs;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Stand-in for the notice feed's user timeline (api.twitter.com/1/statuses/user_timeline.json): the stand-in's own
 * notices newer than since_id, at most count, newest first, as [{id, text, created_at}]. A notice's id grows with its
 * time, as the feed's ids did (milliseconds since the feed's epoch, shifted left 22 bits, plus a sequence).
 */
public final class NoticeFeed {

	private record Notice(long id, String text, Date createdAt) {
	}

	private static final long EPOCH = 1288834974657L;
	private static final List<Notice> NOTICES = new ArrayList<>();

	private NoticeFeed() {
	}

	/** Posts a notice made at the given time. */
	public static synchronized void post(String text, Date createdAt) {
		NOTICES.add(new Notice(((createdAt.getTime() - EPOCH) << 22) + NOTICES.size(), text, createdAt));
	}

	public static synchronized void clear() {
		NOTICES.clear();
	}

	static synchronized String timeline(URI uri) {
		// Any screen_name or user_id is ignored, since every posted notice belongs to the one
		// timeline.
		if (!uri.getPath().equals("/1/statuses/user_timeline.json")) {
			return null;
		}
		long sinceId = Long.parseLong(param(uri, "since_id", "0"));
		int count = Integer.parseInt(param(uri, "count", "20"));
		SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		List<String> items = new ArrayList<>();
		NOTICES.stream().filter(n -> n.id() > sinceId).sorted((a, b) -> Long.compare(b.id(), a.id())).limit(count)
				.forEach(n -> items.add("{\"id\":" + n.id() + ",\"text\":\"" + escape(n.text()) + "\",\"created_at\":\""
						+ format.format(n.createdAt()) + "\"}"));
		return "[" + String.join(",", items) + "]";
	}

	private static String escape(String text) {
		return text.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	private static String param(URI uri, String name, String fallback) {
		for (String pair : String.valueOf(uri.getQuery()).split("&")) {
			if (pair.startsWith(name + "=")) {
				return pair.substring(name.length() + 1);
			}
		}
		return fallback;
	}
}
