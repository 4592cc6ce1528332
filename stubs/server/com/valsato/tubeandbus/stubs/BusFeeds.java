package com.valsato.tubeandbus.stubs;

import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for TfL's bus countdown: countdown.api.tfl.gov.uk /interfaces/ura/instant_V1 (stop info, arrivals,
 * vehicle predictions; one JSON array per line) and countdown.tfl.gov.uk /search and /markers (JSON).
 * Buses of each route direction leave its first stop every HEADWAY (the route's own offset added) and reach each
 * later stop HOP after the one before; a bus of a route with no stop list in StubData serves just the stop that
 * names it. A registration is the route, the direction key (O, B, or S and the stop code) and the trip number
 * modulo 1000, so a vehicle's times at later stops follow from the same clock.
 */
final class BusFeeds {

	private static final long HEADWAY = 600000, HOP = 120000, WINDOW = 1800000;
	private static final Pattern REGISTRATION = Pattern.compile("(.+?)(O|B|S\\w{5})(\\d{3})");

	private static final Map<String, List<String>> ALERTS = Map.of("47012",
			List.of("Stop TA is closed from 22:00 on Saturday for roadworks", "Route 98 is not stopping here until further notice"));

	/** Postcode districts with their centres. */
	private static final Map<String, double[]> DISTRICTS = Map.of(
			"W1", new double[] { 51.5145, -0.1420 }, "WC1", new double[] { 51.5220, -0.1200 },
			"WC2", new double[] { 51.5120, -0.1230 }, "EC2", new double[] { 51.5180, -0.0860 },
			"EC4", new double[] { 51.5135, -0.1000 }, "SW1", new double[] { 51.4975, -0.1357 },
			"N8", new double[] { 51.5826, -0.1196 }, "SE10", new double[] { 51.4826, -0.0077 });

	/** Places: name, area, latitude, longitude. */
	private static final String[][] PLACES = {
			{ "Oxford Circus", "Westminster", "51.5152", "-0.1418" },
			{ "Oxford Street", "Westminster", "51.5158", "-0.1360" },
			{ "Trafalgar Square", "Westminster", "51.5080", "-0.1281" },
			{ "Piccadilly Circus", "Westminster", "51.5099", "-0.1342" },
			{ "Hyde Park Corner", "Westminster", "51.5027", "-0.1527" },
			{ "Holborn", "Camden", "51.5174", "-0.1200" },
			{ "St Paul's Cathedral", "City of London", "51.5138", "-0.0984" },
			{ "Liverpool Street", "City of London", "51.5178", "-0.0823" },
			{ "Greenwich Park", "Greenwich", "51.4769", "-0.0005" },
			{ "Elephant & Castle", "Southwark", "51.4946", "-0.1003" },
			{ "Elephant Road", "Southwark", "51.4952", "-0.0985" } };

	private record Run(String route, String key, List<String> stops, String destination) {
		long time(long trip, int index) {
			return trip * HEADWAY + Math.floorMod((route + key).hashCode(), 600) * 1000L + index * HOP;
		}

		String registration(long trip) {
			return route + key + String.format("%03d", Math.floorMod(trip, 1000));
		}
	}

	static String instant(URI uri) throws Exception {
		Map<String, String> query = query(uri);
		long now = System.currentTimeMillis();
		StringBuilder out = new StringBuilder("[4,\"1.0\"," + now + "]\n");
		Matcher reg = REGISTRATION.matcher(query.getOrDefault("RegistrationNumber", ""));
		StubData.Stop stop = StubData.stop(query.getOrDefault("StopCode1", ""));
		if (reg.matches()) {
			for (Run run : runs(reg.group(1))) {
				if (run.key().equals(reg.group(2))) {
					// the trip is the latest one with these last digits that an arrivals list can have named
					long last = Math.floorDiv(now + WINDOW, HEADWAY);
					long trip = last - Math.floorMod(last - Long.parseLong(reg.group(3)), 1000);
					for (int i = 0; i < run.stops().size(); i++) {
						long time = run.time(trip, i);
						if (time >= now) {
							out.append("[1,").append(quoted(run.stops().get(i))).append(',').append(quoted(reg.group()))
									.append(',').append(time).append(',').append(time + 60000).append("]\n");
						}
					}
				}
			}
		} else if (stop != null && query.getOrDefault("ReturnList", "").contains("Towards")) {
			// ReturnList is only searched for "Towards", and each row has fixed fields; TfL's
			// interface returns just the fields ReturnList names.
			out.append("[0,").append(quoted(stop.name())).append(',').append(quoted(stop.towards())).append(',')
					.append(quoted(stop.indicator())).append(',').append(stop.lat()).append(',').append(stop.lng()).append("]\n");
		} else if (stop != null) {
			for (String route : stop.routes()) {
				for (Run run : runs(route)) {
					int i = run.stops().indexOf(stop.code());
					for (long trip = Math.floorDiv(now - run.time(0, i), HEADWAY) + 1; i >= 0 && run.time(trip, i) < now + WINDOW; trip++) {
						out.append("[1,").append(quoted(stop.name())).append(',').append(quoted(route)).append(',')
								.append(quoted(run.destination())).append(',').append(quoted(run.registration(trip))).append(',')
								.append(run.time(trip, i)).append("]\n");
					}
				}
			}
			for (String alert : ALERTS.getOrDefault(stop.code(), List.of())) {
				out.append("[2,").append(quoted(stop.name())).append(',').append(quoted(alert)).append("]\n");
			}
		}
		return out.toString();
	}

	static String countdown(URI uri) throws Exception {
		String[] path = uri.getPath().split("/");
		if (uri.getPath().equals("/search")) {
			String term = query(uri).getOrDefault("searchTerm", "").trim();
			double[] centre = DISTRICTS.get(term.toUpperCase());
			if (centre != null) {
				return "{\"results\":{\"lat\":" + centre[0] + ",\"lng\":" + centre[1] + "}}";
			}
			List<String> places = new ArrayList<>();
			for (String[] place : PLACES) {
				if (!term.isEmpty() && place[0].toLowerCase().contains(term.toLowerCase())) {
					places.add("{\"name\":" + quoted(place[0]) + ",\"place\":" + quoted(place[1]) + ",\"lat\":" + place[2]
							+ ",\"lng\":" + place[3] + "}");
				}
			}
			return places.isEmpty() ? "{}" : "{\"results\":{\"placeResults\":[" + String.join(",", places) + "]}}";
		}
		if (path.length == 10 && path[1].equals("markers")) {
			double swLat = Double.parseDouble(path[3]), swLng = Double.parseDouble(path[5]);
			double neLat = Double.parseDouble(path[7]), neLng = Double.parseDouble(path[9]);
			List<String> markers = new ArrayList<>();
			for (StubData.Stop s : StubData.stops()) {
				if (s.lat() >= swLat && s.lat() <= neLat && s.lng() >= swLng && s.lng() <= neLng) {
					List<String> routes = new ArrayList<>();
					s.routes().forEach(r -> routes.add("{\"id\":" + quoted(r) + "}"));
					markers.add("{\"id\":" + quoted(s.code()) + ",\"name\":" + quoted(s.name()) + ",\"stopIndicator\":"
							+ quoted(s.indicator()) + ",\"towards\":" + quoted(s.towards()) + ",\"direction\":\"\",\"lat\":" + s.lat()
							+ ",\"lng\":" + s.lng() + ",\"routes\":[" + String.join(",", routes) + "]}");
				}
			}
			return "{\"markers\":[" + String.join(",", markers) + "]}";
		}
		return null;
	}

	/** The route's directions with stop lists, or a single stop-bound run (key "S") when StubData has none. */
	private static List<Run> runs(String number) throws Exception {
		List<Run> runs = new ArrayList<>();
		for (StubData.Route r : StubData.routes()) {
			if (r.number().equals(number)) {
				runs.add(new Run(number, "O", r.outboundStops(), r.outboundDirection()));
				runs.add(new Run(number, "B", r.backStops(), r.backDirection()));
			}
		}
		if (runs.isEmpty()) {
			for (StubData.Stop s : StubData.stops()) {
				if (s.routes().contains(number)) {
					runs.add(new Run(number, "S" + s.code(), List.of(s.code()), s.towards().isEmpty() ? s.name() : s.towards()));
				}
			}
		}
		return runs;
	}

	private static Map<String, String> query(URI uri) {
		Map<String, String> query = new HashMap<>();
		for (String pair : (uri.getRawQuery() == null ? "" : uri.getRawQuery()).split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		return query;
	}

	private static String quoted(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
