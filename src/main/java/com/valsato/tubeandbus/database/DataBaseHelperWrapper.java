/*
 * Gives the app one shared access point to DataBaseHelper. The intended order is getInstance, then
 * init with a Context, then queries. Each query delegates to the helper and then calls close,
 * which empties the cache directory and closes the helper. The helper field is never reset to
 * null, so a later init call does not build a new helper.
 */
package com.valsato.tubeandbus.database;

import android.content.Context;

import com.valsato.tubeandbus.vo.BusRouteVO;
import com.valsato.tubeandbus.vo.BusStopVO;
import com.valsato.tubeandbus.vo.StationVO;
import com.google.android.maps.GeoPoint;

import java.io.IOException;
import java.util.ArrayList;

public class DataBaseHelperWrapper {
	/**
	 * Created lazily by getInstance and kept for the life of the process.
	 */
	private static DataBaseHelperWrapper wrapper = null;
	private DataBaseHelper dataBaseHelper;
	public static final String CREATE_DATABASE_ERROR = "Unable to create bus routes database.  Please contact appEffects for more information";
	public static final String OPEN_DATABASE_ERROR = "Unable to open bus routes database: ";
	
	/**
	 * The null check and the assignment are not synchronized.
	 */
	public static DataBaseHelperWrapper getInstance() {
		if (wrapper == null) {
			wrapper = new DataBaseHelperWrapper();
		}
		return wrapper;
	}
	
	/**
	 * Building the helper unpacks and opens the database, so this is slow on the first call and
	 * does nothing on later calls.
	 */
	public void init(Context context) throws IOException {
		if (dataBaseHelper == null) {
			dataBaseHelper = new DataBaseHelper(context);
		}
	}
	
	/**
	 * Clears the cache before closing, which deletes the unpacked database file while the helper
	 * object is kept.
	 */
	public void close(){
		if (dataBaseHelper != null) {
			dataBaseHelper.clearCache();
			dataBaseHelper.close();
		}
	}

	/**
	 * Every query closes the helper afterwards. When init was never called, each returns null,
	 * except getBusStopName ("") and getBusRouteExist (false).
	 */
	public ArrayList<BusStopVO> getAllBusStops(GeoPoint topLeft, GeoPoint bottomRight) throws Exception {
		ArrayList<BusStopVO> busStopArray = null;
		if (dataBaseHelper != null) {
			busStopArray = dataBaseHelper.getAllBusStops(topLeft, bottomRight);
			close();
		}
		return busStopArray;
	}
	
	public ArrayList<StationVO> getAllStations(GeoPoint topLeft, GeoPoint bottomRight) throws Exception {
		ArrayList<StationVO> stationArray = null;
		if (dataBaseHelper != null) {
			stationArray = dataBaseHelper.getAllStations(topLeft, bottomRight);
			close();
		}
		return stationArray;
	}
	
	public ArrayList<BusStopVO> getAllStopsWithinRadius(double radius, double latitude, double longitude) throws Exception {
		ArrayList<BusStopVO> busStopArray = null;
		if (dataBaseHelper != null) {
			busStopArray = dataBaseHelper.getAllStopsWithinRadius(radius, latitude, longitude);
			close();
		}
		return busStopArray;
	}
	
	public String getBusStopName(String stopCode) throws Exception {
		String busStopName = "";
		if (dataBaseHelper != null) {
			busStopName = dataBaseHelper.getBusStopName(stopCode);
			close();
		}
		return busStopName;
	}
	
	public BusStopVO getBusStop(String stopCode) throws Exception {
		BusStopVO busStopVO = null;
		if (dataBaseHelper != null) {
			busStopVO = dataBaseHelper.getBusStop(stopCode);
			close();
		}
		return busStopVO;
	}
	
	public boolean getBusRouteExist(String busRouteValue) throws Exception {
		// The boxed Boolean is unboxed on return; it is never null because it starts as false.
		Boolean busRouteExists = false;
		if (dataBaseHelper != null) {
			busRouteExists = dataBaseHelper.getBusRouteExist(busRouteValue);
			close();
		}
		return busRouteExists;
	}
	
	public BusRouteVO getBusRouteVO(String busRouteValue) throws Exception {
		BusRouteVO busRouteVO = null;
		if (dataBaseHelper != null) {
			busRouteVO = dataBaseHelper.getBusRouteVO(busRouteValue);
			close();
		}
		return busRouteVO;
	}
	
	public StationVO getStation(String stationCode) throws Exception {
		StationVO stationVO = null;
		if (dataBaseHelper != null) {
			stationVO = dataBaseHelper.getStation(stationCode);
			close();
		}
		return stationVO;
	}
	
	public ArrayList<StationVO> getStationList() throws Exception {
		ArrayList<StationVO> stationArry = null;
		if (dataBaseHelper != null) {
			stationArry = dataBaseHelper.getStationList();
			close();
		}
		return stationArry;
	}
	
	
}
