/*
 * Journeys are computed from the fixed places and StubData stations, timing each walk at 80 metres
 * a minute and each ride at two minutes plus 500 metres a minute of straight-line distance, unlike
 * the real planner, which works from timetables.
 */
package com.valsato.tubeandbus.stubs;

import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.Year;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for TfL's journey planner (journeyplanner.tfl.gov.uk /user/XML_TRIP_REQUEST2). Resolves origin and
 * destination by their type (locator: postcode districts; stop: stations and bus stops; address, poi: the places
 * below; coord: "lon:lat:WGS84[DD.ddddd]"; nameState=list: a candidate's value) and answers "notidentified", the
 * candidate lists, or routes: walk to a station, ride a line both stations share (or change once), walk on.
 */
final class PlannerFeed {

	private record Place(String name, String value, double lat, double lng) {
	}

	private record Leg(String type, String name, Place from, Place to, int minutes) {
	}

	/** Postcode districts by their centres. */
	private static final List<Place> DISTRICTS = List.of(new Place("W1B Regent Street", "W1B", 51.5138, -0.1412),
			new Place("W1D Soho", "W1D", 51.5136, -0.1318), new Place("W1J Mayfair", "W1J", 51.5072, -0.1446),
			new Place("WC1V Holborn", "WC1V", 51.5178, -0.1167), new Place("WC2N Strand", "WC2N", 51.5091, -0.1247),
			new Place("EC2R Bank", "EC2R", 51.5142, -0.0900), new Place("EC2M Liverpool Street", "EC2M", 51.5173, -0.0815),
			new Place("SW1A Westminster", "SW1A", 51.5020, -0.1300), new Place("SE1 Waterloo", "SE1", 51.5023, -0.1120));

	private static final List<Place> ADDRESSES = List.of(new Place("10 Downing Street", "a1", 51.5034, -0.1276),
			new Place("221B Baker Street", "a2", 51.5238, -0.1586), new Place("1 Poultry", "a3", 51.5134, -0.0905),
			new Place("200 Oxford Street", "a4", 51.5157, -0.1384));

	private static final List<Place> POIS = List.of(new Place("British Museum", "p1", 51.5194, -0.1270),
			new Place("National Gallery", "p2", 51.5089, -0.1283), new Place("National Portrait Gallery", "p3", 51.5094, -0.1281),
			new Place("Buckingham Palace", "p4", 51.5014, -0.1419), new Place("St Paul's Cathedral", "p5", 51.5138, -0.0984),
			new Place("Tower of London", "p6", 51.5081, -0.0759), new Place("Victoria & Albert Museum", "p7", 51.4966, -0.1722),
			new Place("Victoria Embankment Gardens", "p8", 51.5085, -0.1224));

	/** Metres a minute. */
	private static final double WALK = 80, RIDE = 500;

	private PlannerFeed() {
	}

	static String trip(URI uri) throws Exception {
		if (!uri.getPath().equals("/user/XML_TRIP_REQUEST2") || uri.getRawQuery() == null || down()) {
			return null;
		}
		Map<String, List<String>> query = new HashMap<>();
		for (String pair : uri.getRawQuery().split("&")) {
			String[] kv = pair.split("=", 2);
			query.computeIfAbsent(kv[0], k -> new ArrayList<>())
					.add(kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
		}
		List<Place> from = resolve(query, "origin"), to = resolve(query, "destination");
		String session = get(query, "sessionID");
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><itdRequest sessionID=\"")
				.append(session.isEmpty() || session.equals("0") ? "S" + System.currentTimeMillis() : esc(session))
				.append("\"><itdTripRequest requestID=\"").append(get(query, "requestID").isEmpty() ? 1
						: Integer.parseInt(get(query, "requestID")) + 1).append("\">");
		odv(xml, "origin", from);
		odv(xml, "destination", to);
		if (from.size() == 1 && to.size() == 1) {
			LocalDateTime start = LocalDateTime.of(Year.now().getValue(), Integer.parseInt(get(query, "itdDateMonth")),
					Integer.parseInt(get(query, "itdDateDay")), Integer.parseInt(get(query, "itdTimeHour")),
					Integer.parseInt(get(query, "itdTimeMinute")));
			xml.append("<itdItinerary><itdRouteList>");
			for (List<Leg> legs : routes(from.get(0), to.get(0), query.getOrDefault("excludedMeans", List.of()))) {
				route(xml, legs, start);
			}
			xml.append("</itdRouteList></itdItinerary>");
		}
		return xml.append("</itdTripRequest></itdRequest>").toString();
	}

	/**
	 * Whether this request fails, as while the planner is down: a test sets the system property
	 * stub.planner.failures (seen by every class loader) to how many requests in a row fail.
	 */
	private static synchronized boolean down() {
		int failures = Integer.getInteger("stub.planner.failures", 0);
		System.setProperty("stub.planner.failures", String.valueOf(Math.max(0, failures - 1)));
		return failures > 0;
	}

	/** The places the side's name may mean; an exact name among several is the one meant. */
	private static List<Place> resolve(Map<String, List<String>> query, String side) throws Exception {
		String type = get(query, "type_" + side), name = get(query, "name_" + side).trim();
		if (type.equals("coord")) {
			String[] lonLat = name.split(":");
			return List.of(new Place("Current location", name, Double.parseDouble(lonLat[1]), Double.parseDouble(lonLat[0])));
		}
		List<Place> places = switch (type) {
		case "locator" -> DISTRICTS;
		// Bus stops can be named as an end, but routes() rides only on station lines, so no bus
		// leg is ever planned, unlike the real planner.
		case "stop" -> stops();
		case "address" -> ADDRESSES;
		case "poi" -> POIS;
		default -> List.of();
		};
		boolean listed = query.containsKey("nameState_" + side), locator = type.equals("locator");
		String key = (locator ? name.split(" ")[0] : name).toLowerCase();
		List<Place> found = new ArrayList<>();
		for (Place place : places) {
			String text = (locator ? place.value() : place.name()).toLowerCase();
			if (listed ? place.value().equals(name) : text.equals(key)) {
				return List.of(place);
			}
			if (!listed && !key.isEmpty() && (locator ? text.startsWith(key) : text.contains(key))) {
				found.add(place);
			}
		}
		return found;
	}

	/** Stations, then bus stops under a name no station has (the stops of one name are one place). */
	private static List<Place> stops() throws Exception {
		Map<String, Place> byName = new LinkedHashMap<>();
		for (StubData.Station s : StubData.stations()) {
			byName.putIfAbsent(s.name(), place(s));
		}
		for (StubData.Stop s : StubData.stops()) {
			byName.putIfAbsent(s.name(), new Place(s.name(), s.code(), s.lat(), s.lng()));
		}
		return new ArrayList<>(byName.values());
	}

	private static void odv(StringBuilder xml, String usage, List<Place> places) {
		xml.append("<itdOdv usage=\"").append(usage).append("\"><itdOdvName state=\"")
				.append(places.isEmpty() ? "notidentified" : places.size() == 1 ? "identified" : "list").append("\">");
		for (int i = 0; places.size() > 1 && i < places.size(); i++) {
			xml.append("<odvNameElem value=\"").append(esc(places.get(i).value())).append("\">")
					.append(esc(places.get(i).name())).append("</odvNameElem>");
		}
		xml.append("</itdOdvName></itdOdv>");
	}

	/**
	 * The three quickest rides between the stations nearest each end (on a shared line, else with one change) that
	 * beat walking, then the walk all the way.
	 */
	private static List<List<Leg>> routes(Place from, Place to, List<String> excluded) throws Exception {
		// Each end is tied to its single nearest station, unlike the real planner, which weighs
		// several stations and more changes.
		StubData.Station a = nearest(from, excluded), b = nearest(to, excluded);
		List<List<Leg>> direct = new ArrayList<>(), changing = new ArrayList<>();
		for (String first : a == null || a == b ? List.<String>of() : lines(a, excluded)) {
			for (String last : lines(b, excluded)) {
				if (first.equals(last)) {
					direct.add(legs(from, to, List.of(a, b), List.of(first)));
					continue;
				}
				for (StubData.Station c : StubData.stations()) {
					if (c != a && c != b && c.lines().contains(first) && c.lines().contains(last)) {
						changing.add(legs(from, to, List.of(a, c, b), List.of(first, last)));
					}
				}
			}
		}
		List<List<Leg>> rides = direct.isEmpty() ? changing : direct;
		rides.removeIf(legs -> minutes(legs) >= walk(from, to));
		rides.sort(Comparator.comparingInt(PlannerFeed::minutes));
		List<List<Leg>> routes = new ArrayList<>(rides.subList(0, Math.min(3, rides.size())));
		routes.add(List.of(new Leg("100", "", from, to, walk(from, to))));
		return routes;
	}

	private static List<Leg> legs(Place from, Place to, List<StubData.Station> stations, List<String> lines) {
		List<Leg> legs = new ArrayList<>();
		Place at = from;
		for (int i = 0; i < lines.size(); i++) {
			Place on = place(stations.get(i)), off = place(stations.get(i + 1));
			if (walk(at, on) > 0) {
				legs.add(new Leg("100", "", at, on, walk(at, on)));
			}
			String line = lines.get(i);
			legs.add(new Leg(means(line)[0], line.equals("DLR") ? "DLR" : line.equals("Overground") ? "London Overground"
					: line + " line", on, off, 2 + (int) Math.ceil(metres(on, off) / RIDE)));
			at = off;
		}
		if (walk(at, to) > 0) {
			legs.add(new Leg("100", "", at, to, walk(at, to)));
		}
		return legs;
	}

	private static void route(StringBuilder xml, List<Leg> legs, LocalDateTime start) {
		int total = minutes(legs);
		xml.append("<itdRoute publicDuration=\"").append(String.format("%02d:%02d", total / 60, total % 60))
				.append("\"><itdPartialRouteList>");
		LocalDateTime time = start;
		for (Leg leg : legs) {
			xml.append("<itdPartialRoute timeMinute=\"").append(leg.minutes()).append("\">");
			point(xml, "departure", leg.from(), time);
			time = time.plusMinutes(leg.minutes());
			point(xml, "arrival", leg.to(), time);
			xml.append("<itdMeansOfTransport type=\"").append(leg.type()).append("\" name=\"").append(esc(leg.name()))
					.append("\" destination=\"\"/></itdPartialRoute>");
		}
		xml.append("</itdPartialRouteList></itdRoute>");
	}

	private static void point(StringBuilder xml, String usage, Place place, LocalDateTime time) {
		xml.append("<itdPoint usage=\"").append(usage).append("\" name=\"").append(esc(place.name()))
				.append("\"><itdDateTime><itdDate year=\"").append(time.getYear()).append("\" month=\"")
				.append(time.getMonthValue()).append("\" day=\"").append(time.getDayOfMonth())
				.append("\"/><itdTime hour=\"").append(time.getHour()).append("\" minute=\"").append(time.getMinute())
				.append("\"/></itdDateTime></itdPoint>");
	}

	/** The station nearest the place with a line not left out. */
	private static StubData.Station nearest(Place place, List<String> excluded) throws Exception {
		return StubData.stations().stream().filter(s -> !lines(s, excluded).isEmpty())
				.min(Comparator.comparingDouble(s -> metres(place, place(s)))).orElse(null);
	}

	private static List<String> lines(StubData.Station station, List<String> excluded) {
		return station.lines().stream().filter(line -> !excluded.contains(means(line)[1])).toList();
	}

	/** A line's leg type as the app shows it, and the excludedMeans id that leaves it out. */
	private static String[] means(String line) {
		return switch (line) {
		case "DLR" -> new String[] { "1", "1" };
		case "Overground" -> new String[] { "6", "6" };
		default -> new String[] { "1", "2" };
		};
	}

	private static Place place(StubData.Station s) {
		return new Place(s.name(), s.code(), s.lat(), s.lng());
	}

	private static int minutes(List<Leg> legs) {
		return legs.stream().mapToInt(Leg::minutes).sum();
	}

	private static int walk(Place from, Place to) {
		return (int) Math.round(metres(from, to) / WALK);
	}

	private static double metres(Place from, Place to) {
		return StubData.metres(from.lat(), from.lng(), to.lat(), to.lng());
	}

	private static String get(Map<String, List<String>> query, String name) {
		return query.getOrDefault(name, List.of("")).get(0);
	}

	private static String esc(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}
}
