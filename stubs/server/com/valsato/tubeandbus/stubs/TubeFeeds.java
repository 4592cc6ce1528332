package com.valsato.tubeandbus.stubs;

import com.valsato.tubeandbus.parsers.TubeThisWeekendHandler;

import java.net.URI;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for TfL's TrackerNet (trains per platform, line status), the DLR departures pages and TfL's weekend works
 * feed. Trains run along the line's stations in StubData, at a headway and offset worked out from line, station,
 * direction and the clock; statuses and works come from the small tables below. An unknown station is a 404.
 */
final class TubeFeeds {

	private static final ZoneId LONDON = ZoneId.of("Europe/London");
	private static final int HOP = 120;

	/** TrackerNet line codes and the lines (as the stations data names them) each one covers. */
	private static final String[][] CODES = { { "B", "Bakerloo" }, { "C", "Central" }, { "D", "District" },
			{ "H", "Circle", "Hammersmith & City" }, { "J", "Jubilee" }, { "M", "Metropolitan" }, { "N", "Northern" },
			{ "P", "Piccadilly" }, { "V", "Victoria" }, { "W", "Waterloo and City" }, { "O", "Overground" } };

	private static final String[] LINE_NAMES = { "Bakerloo", "Central", "Circle", "District", "Hammersmith and City",
			"Jubilee", "Metropolitan", "Northern", "Piccadilly", "Victoria", "Waterloo and City", "Overground", "DLR" };

	/** Lines not running a good service now: name, status, details. */
	private static final String[][] DISRUPTIONS = {
			{ "Central", "Minor Delays", "Minor delays due to an earlier signal failure at Holborn." },
			{ "Hammersmith and City", "Part Closure", "No service between Baker Street and Liverpool Street." } };

	/** Planned works this weekend: line, status; the message names the line's end stations and the dates. */
	private static final String[][] WORKS = { { "Circle", "Part closure" }, { "Hammersmith & City", "Part closure" },
			{ "Jubilee", "Planned closure" } };

	static String trackerNet(URI uri) throws Exception {
		String[] path = uri.getPath().split("/");
		if (path.length == 3 && path[2].equals("LineStatus")) {
			return lineStatus();
		}
		if (path.length != 5 || !path[2].equals("PredictionDetailed")) {
			return null;
		}
		String[] lines = Arrays.stream(CODES).filter(c -> c[0].equals(path[3])).findFirst().orElse(new String[1]);
		List<String> names = Arrays.asList(lines).subList(1, lines.length);
		StubData.Station station = StubData.station(path[4]);
		if (station == null || station.lines().stream().noneMatch(names::contains)) {
			return null;
		}
		List<StubData.Station> onLine = on(names);
		List<String> route = along(onLine);
		String[] ways = eastWest(onLine) ? new String[] { "Westbound", "Eastbound" }
				: new String[] { "Northbound", "Southbound" };
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<ROOT>\n<S Code=\"")
				.append(station.code()).append("\" N=\"").append(esc(station.name())).append("\" CurTime=\"")
				.append(LocalTime.now(LONDON).format(DateTimeFormatter.ofPattern("HH:mm:ss"))).append("\">\n");
		for (int way = 0; way < 2; way++) {
			String destination = destination(route, station.name(), way);
			if (destination == null) {
				continue;
			}
			xml.append("<P N=\"").append(ways[way]).append(" - Platform ").append(way + 1).append("\">\n");
			for (int seconds : due(path[3], station.code(), way)) {
				String time = seconds < 30 ? "-" : String.format("%d:%02d", seconds / 60, seconds % 60);
				xml.append("<T TimeTo=\"").append(time).append("\" Location=\"")
						.append(esc(location(seconds, behind(route, station.name(), way))))
						.append("\" Destination=\"").append(esc(destination)).append("\"/>\n");
			}
			xml.append("</P>\n");
		}
		return xml.append("</S>\n</ROOT>\n").toString();
	}

	static String dlr(URI uri) throws Exception {
		String path = uri.getPath();
		StubData.Station station = path.startsWith("/xml/mobile/") && path.endsWith(".xml")
				? StubData.station(path.substring(12, path.length() - 4)) : null;
		if (station == null || !station.lines().contains("DLR")) {
			return null;
		}
		List<String> route = along(on(List.of("DLR")));
		StringBuilder html = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<html><body>\n<div id=\"time\">")
				.append(LocalTime.now(LONDON).format(DateTimeFormatter.ofPattern("HH:mm"))).append("</div>\n");
		for (int way = 0; way < 2; way++) {
			String destination = destination(route, station.name(), way);
			if (destination == null) {
				continue;
			}
			List<String> trains = new ArrayList<>();
			for (int seconds : due("DLR", station.code(), way)) {
				int minutes = (seconds + 59) / 60;
				trains.add((trains.size() + 1) + " " + esc(destination) + " " + minutes + (minutes == 1 ? " min" : " mins"));
			}
			html.append("<div id=\"platformmiddle\"><div id=\"line1\">").append(trains.get(0)).append("</div><p>")
					.append(String.join("<br/>", trains.subList(1, trains.size()))).append("</p></div>\n");
		}
		return html.append("</body></html>\n").toString();
	}

	static String weekend(URI uri) throws Exception {
		if (!uri.getPath().equals("/tfl/syndication/feeds/disruptions-track-offset-weekend.xml")) {
			return null;
		}
		LocalDate today = LocalDate.now(LONDON);
		LocalDate saturday = today.getDayOfWeek() == DayOfWeek.SUNDAY ? today.minusDays(1)
				: today.with(TemporalAdjusters.nextOrSame(DayOfWeek.SATURDAY));
		DateTimeFormatter day = DateTimeFormatter.ofPattern("EEEE d MMMM");
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<")
				.append(TubeThisWeekendHandler.LINES).append(">\n");
		// The same three lines are shown with works every weekend, whatever the live weekend feed
		// would list.
		for (String[] work : WORKS) {
			List<String> route = along(on(List.of(work[0])));
			String message = "No service between " + route.get(0) + " and " + route.get(route.size() - 1) + " on "
					+ saturday.format(day) + " and " + saturday.plusDays(1).format(day) + ".";
			xml.append('<').append(TubeThisWeekendHandler.LINE).append('>');
			element(xml, TubeThisWeekendHandler.NAME, work[0]);
			element(xml, TubeThisWeekendHandler.STATUS, work[1]);
			element(xml, TubeThisWeekendHandler.MESSAGE, message);
			xml.append("</").append(TubeThisWeekendHandler.LINE).append(">\n");
		}
		return xml.append("</").append(TubeThisWeekendHandler.LINES).append(">\n").toString();
	}

	private static String lineStatus() {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<ArrayOfLineStatus>\n");
		boolean sunday = LocalDate.now(LONDON).getDayOfWeek() == DayOfWeek.SUNDAY;
		// Statuses never change: Central and Hammersmith and City are always disrupted and the
		// rest always run a good service, where TrackerNet reports the live state.
		for (String name : LINE_NAMES) {
			String[] status = Arrays.stream(DISRUPTIONS).filter(d -> d[0].equals(name)).findFirst()
					.orElse(new String[] { name, "Good Service", "" });
			if (sunday && name.equals("Waterloo and City")) {
				status = new String[] { name, "Planned Closure", "The line is closed on Sundays." };
			}
			xml.append("<LineStatus StatusDetails=\"").append(esc(status[2])).append("\"><Line Name=\"").append(name)
					.append("\"/><Status Description=\"").append(status[1]).append("\"/></LineStatus>\n");
		}
		return xml.append("</ArrayOfLineStatus>\n").toString();
	}

	private static List<StubData.Station> on(List<String> lines) throws Exception {
		return StubData.stations().stream().filter(s -> s.lines().stream().anyMatch(lines::contains)).toList();
	}

	/** The stations' names west to east or north to south, whichever way they spread more. */
	private static List<String> along(List<StubData.Station> stations) {
		List<StubData.Station> sorted = new ArrayList<>(stations);
		sorted.sort(eastWest(stations) ? Comparator.comparingDouble(StubData.Station::lng)
				: Comparator.comparingDouble(StubData.Station::lat).reversed());
		return sorted.stream().map(StubData.Station::name).toList();
	}

	/** Whether the stations spread more east-west than north-south (here a degree east is 0.62 of one north). */
	private static boolean eastWest(List<StubData.Station> stations) {
		double lat = stations.stream().mapToDouble(StubData.Station::lat).max().orElse(0)
				- stations.stream().mapToDouble(StubData.Station::lat).min().orElse(0);
		double lng = stations.stream().mapToDouble(StubData.Station::lng).max().orElse(0)
				- stations.stream().mapToDouble(StubData.Station::lng).min().orElse(0);
		return lng * 0.62 >= lat;
	}

	/**
	 * Way 0 runs to the start of the route, way 1 to its end; null when trains this way end at the station (a route
	 * of one station in the data runs both ways, to somewhere beyond it).
	 */
	private static String destination(List<String> route, String station, int way) {
		String end = way == 0 ? route.get(0) : route.get(route.size() - 1);
		return !end.equals(station) ? end : route.size() == 1 ? "Check Front of Train" : null;
	}

	/** The station, then the stations a train heading this way passes before it, nearest first. */
	private static List<String> behind(List<String> route, String station, int way) {
		int at = route.indexOf(station);
		List<String> back = new ArrayList<>(way == 0 ? route.subList(at, route.size()) : route.subList(0, at + 1));
		if (way == 1) {
			Collections.reverse(back);
		}
		return back;
	}

	/** Seconds until each train due in the next quarter hour, one headway apart (2 to 4 minutes by line). */
	private static List<Integer> due(String line, String station, int way) {
		int headway = 120 + 30 * Math.floorMod(line.hashCode(), 5);
		long now = System.currentTimeMillis() / 1000;
		List<Integer> due = new ArrayList<>();
		// Times come only from the clock and hashes, not real trains. Trains at one station and
		// direction are always one headway apart, and none are listed beyond 900 seconds.
		for (int s = headway - Math.floorMod(now + (station + way).hashCode(), headway); s < 900; s += headway) {
			due.add(s);
		}
		return due;
	}

	/** Where a train this many seconds away is, trains taking two minutes between stations. */
	private static String location(int seconds, List<String> points) {
		int at = seconds / HOP;
		if (at >= points.size()) {
			return "Approaching " + points.get(points.size() - 1);
		}
		if (seconds % HOP < 30) {
			return at == 0 ? "At Platform" : "At " + points.get(at);
		}
		return at + 1 < points.size() ? "Between " + points.get(at + 1) + " and " + points.get(at)
				: "Approaching " + points.get(at);
	}

	private static void element(StringBuilder xml, String name, String text) {
		xml.append('<').append(name).append('>').append(esc(text)).append("</").append(name).append('>');
	}

	private static String esc(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}
}
