package com.valsato.tubeandbus.stubs;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The stand-in server's view of the stops, stations and routes: read once from the same SQLite file the build
 * packs into the app's database asset (-Dstub.database).
 */
public final class StubData {

	public record Station(String name, String code, List<String> lines, String zone, double lat, double lng) {
	}

	public record Stop(String code, String name, String indicator, String towards, List<String> routes, double lat,
			double lng) {
	}

	public record Route(String number, String backDirection, String outboundDirection, boolean oneWay,
			List<String> backStops, List<String> outboundStops) {
	}

	private static List<Station> stations;
	private static List<Stop> stops;
	private static List<Route> routes;

	private StubData() {
	}

	public static synchronized List<Station> stations() throws Exception {
		load();
		return stations;
	}

	public static synchronized List<Stop> stops() throws Exception {
		load();
		return stops;
	}

	public static synchronized List<Route> routes() throws Exception {
		load();
		return routes;
	}

	public static Station station(String code) throws Exception {
		return stations().stream().filter(s -> s.code().equals(code)).findFirst().orElse(null);
	}

	public static Stop stop(String code) throws Exception {
		return stops().stream().filter(s -> s.code().equals(code)).findFirst().orElse(null);
	}

	/** Great-circle distance in metres. */
	public static double metres(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371000 * 2 * Math.asin(Math.sqrt(a));
	}

	private static void load() throws Exception {
		if (stations != null) {
			return;
		}
		try (Connection db = DriverManager.getConnection("jdbc:sqlite:" + System.getProperty("stub.database"));
				Statement st = db.createStatement()) {
			List<Station> stationList = new ArrayList<>();
			try (ResultSet rs = st.executeQuery(
					"SELECT stop_name, stop_code, lines, zone, latitude, longitude FROM tube_stations")) {
				while (rs.next()) {
					stationList.add(new Station(rs.getString(1), rs.getString(2), split(rs.getString(3), "\\|"),
							rs.getString(4), rs.getDouble(5), rs.getDouble(6)));
				}
			}
			List<Stop> stopList = new ArrayList<>();
			try (ResultSet rs = st.executeQuery("SELECT stop_code, stop_name, stop_indicator, stop_towards, "
					+ "stop_routes, latitude, longitude FROM bus_stops")) {
				while (rs.next()) {
					stopList.add(new Stop(rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4),
							split(rs.getString(5), " "), rs.getDouble(6), rs.getDouble(7)));
				}
			}
			List<Route> routeList = new ArrayList<>();
			try (ResultSet rs = st.executeQuery("SELECT route_number, back_direction, outbound_direction, one_way, "
					+ "back_stops, outbound_stops FROM bus_routes")) {
				while (rs.next()) {
					routeList.add(new Route(rs.getString(1), rs.getString(2), rs.getString(3), rs.getInt(4) == 1,
							split(rs.getString(5), "\\|"), split(rs.getString(6), "\\|")));
				}
			}
			stations = stationList;
			stops = stopList;
			routes = routeList;
		}
	}

	private static List<String> split(String text, String separator) {
		return text.isEmpty() ? List.of() : Arrays.asList(text.split(separator));
	}
}
