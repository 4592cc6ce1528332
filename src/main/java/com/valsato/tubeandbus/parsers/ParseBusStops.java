/*
 * Turns a JSON response holding a markers array into BusStopVO objects collected in busStopList.
 * parseResult rejects responses whose text reports too many results or no stops before parsing any
 * JSON, throws if markers is empty, and hands each marker to createBusStop, keeping only the stops
 * it returns non-null.
 */
package com.valsato.tubeandbus.parsers;

import android.util.Log;

import com.valsato.tubeandbus.vo.BusStopVO;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseBusStops extends JsonParser{

	
	public static final String ERROR_NO_STOPS_FOUND = "No Stops found";
	public static final String ERROR_TOO_MANY_RESULTS = "Too many results";
	public static final String ERROR_NO_STOPS_FOUND_MESSAGE = "No stops found that match your query.";
	public static final String ERROR_TOO_MANY_RESULTS_MESSAGE = "Too many results.  Please be a bit more specific";
	
	/**
	 * Not cleared by parse, so stops from repeated calls are appended to the same list.
	 */
	private ArrayList<BusStopVO> busStopList = new ArrayList<BusStopVO>();
	

	
	public ArrayList<BusStopVO> getBusStopList() {
		return busStopList;
	}

	public void parse(String urlToParse) throws Exception{
		super.parse(urlToParse);
	}
	
	
	protected void parseResult() throws Exception {
		
		Log.d("MapsActivity", "Inside parseResult");
		
		// These are substring checks on the raw text, run before it is parsed as a JSON object.
		if(jString.contains(ERROR_TOO_MANY_RESULTS)){
			throw new Exception(ERROR_TOO_MANY_RESULTS_MESSAGE);
		}
		
		if(jString.contains("No stops")){
			throw new Exception(ERROR_NO_STOPS_FOUND_MESSAGE);
		}
		
		jObject = new JSONObject(jString);
		
		JSONArray markers = jObject.getJSONArray("markers");
		Log.d("MapsActivity", "after get markers");
		
		// An empty markers array is an error, while markers that all fail to convert leave the
		// list empty with no error.
		if(markers.length()==0) throw new Exception("No data returned from tfl server.  Please try again");
		
		for(int index=0;index<markers.length();index++){
			JSONObject busStopObj = markers.getJSONObject(index);
			BusStopVO busStopVO = createBusStop(busStopObj);	
			if(busStopVO != null) busStopList.add(busStopVO);
		}
	}
	
	
	private BusStopVO createBusStop(JSONObject busStopObj){
		BusStopVO busStopVO = new BusStopVO();
		// If any field is missing, the JSONException is swallowed and null is returned, so the
		// stop is left out of the list.
		try {
			busStopVO.stopCode = busStopObj.getString("id");
			busStopVO.name = busStopObj.getString("name");
			busStopVO.indicator = busStopObj.getString("stopIndicator");
				// A missing towards value throws and drops the stop; an empty string or the text
				// "null" becomes an empty string.
				if(busStopObj.getString("towards")!=null&&!busStopObj.getString("towards").equals("")
						&& !busStopObj.getString("towards").equals("null")){
						busStopVO.towards = busStopObj.getString("towards");
				}else{
					busStopVO.towards = "";
				}
			busStopVO.direction = busStopObj.getString("direction");
			busStopVO.latitude = busStopObj.getDouble("lat");
			busStopVO.longitude = busStopObj.getDouble("lng");
			
			
			JSONArray routesArray = busStopObj.getJSONArray("routes");
			String routes = "";
			// Joins route ids with single spaces and no trailing space: ids 12, 88 and 159 give
			// "12 88 159", and no routes give an empty string.
			for(int i=0;i<routesArray.length();i++){
				JSONObject routeObj = routesArray.getJSONObject(i);
				String affix = "";
				if(i != routesArray.length()-1) affix = " ";
				String routeId = routeObj.getString("id");
				routes += routeId + affix;
			}
			busStopVO.routes = routes;
		}catch(JSONException e){
			//forget about this one for now
			return null;
		}
		return busStopVO;
	}
}
