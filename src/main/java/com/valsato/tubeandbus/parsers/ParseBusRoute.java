/*
 * Parses a bus route JSON response into a single BusRouteVO, splitting stops and path points into
 * back and outbound lists by each direction's name. Only the first routeResults entry is used.
 * Each direction's segments provide the stops, and its routeGeometry provides the map points.
 */
package com.valsato.tubeandbus.parsers;

import com.valsato.tubeandbus.custom.CustomGeoPoint;
import com.valsato.tubeandbus.vo.BusRouteVO;
import com.valsato.tubeandbus.vo.BusStopVO;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParseBusRoute extends JsonParser{
	
	private BusRouteVO busRouteVo;
	
	public ParseBusRoute(){
		busRouteVo = new BusRouteVO();
	}

	@Override
	protected void parseResult() throws Exception{
		// Missing keys or wrong types make org.json throw JSONException, which propagates out of
		// parse.
		jObject = new JSONObject(jString);
		JSONObject resultsObject;
		resultsObject = jObject.getJSONObject("results");
		JSONArray routeResult = resultsObject.getJSONArray("routeResults");
		JSONObject routeResultObject = routeResult.getJSONObject(0);
		
		JSONArray directions = routeResultObject.getJSONArray("directions");
		
		// An empty directions array throws an exception whose message asks the user to try again,
		// instead of returning an empty route.
		if(directions.length() == 0){
			throw new Exception("No data returned from tfl server.  Please try again");
		}
		
		for(int i = 0; i < directions.length(); i++){
			JSONObject object = directions.getJSONObject(i);
			BusStopVO vo = new BusStopVO();
			vo.direction = object.getString("direction");
			vo.indicator = object.getString("name");
			vo.towards = "towards"+i;
			// With a single direction, outboundDirection is always set. If that direction is also
			// named "Back", both backDirection and outboundDirection get its value.
			if(directions.length() == 1){
				busRouteVo.outboundDirection = object.getString("direction");
			}
			// Directions are told apart only by the name "Back", with case ignored. Any other name
			// counts as outbound, and a later outbound direction overwrites an earlier one.
			if(vo.indicator.equalsIgnoreCase("Back")){
				busRouteVo.backDirection = object.getString("direction");
			}else{
				busRouteVo.outboundDirection = object.getString("direction");
			}
			
			JSONArray segmentsArray = object.getJSONArray("segments");
			
			for(int j = 0; j < segmentsArray.length(); j++){
				// segments
				JSONObject segmentObject = segmentsArray.getJSONObject(j);
				// markers
				JSONArray busStopArray = segmentObject.getJSONArray("markers");
				for(int k = 0; k < busStopArray.length(); k++){
					JSONObject busStopObject = busStopArray.getJSONObject(k);
					BusStopVO busStop = new BusStopVO();
					busStop.stopCode = busStopObject.getString("id");
					busStop.name = busStopObject.getString("name");
					busStop.indicator = busStopObject.getString("stopIndicator");
					String towards = busStopObject.getString("towards");
					// A towards value that is empty or the literal text "null" is replaced by a
					// fixed placeholder phrase.
					if(towards == null || towards.equals("") || towards.equals("null")){
						busStop.towards = "Towards various destinations";
					}else{
						busStop.towards = busStopObject.getString("towards");
					}
					JSONArray routesArray = busStopObject.getJSONArray("routes");
					String routes = "";
					for(int l = 0; l < routesArray.length(); l++){
						JSONObject route = routesArray.getJSONObject(l);
						String separator = "";
						// Route IDs are joined with single spaces and no trailing space: IDs 24
						// and 29 give "24 29".
						if(l == (routesArray.length() - 1)){
							separator = "";
						}else{
							separator = " ";
						}
						
						routes += route.getString("id")+separator;
					}
					
					busStop.routes = routes;
					busStop.direction = busStopObject.getString("direction");
					busStop.latitude = busStopObject.getDouble("lat");
					busStop.longitude = busStopObject.getDouble("lng");
					
					if(vo.indicator.equalsIgnoreCase("Back")){
						busRouteVo.backBusStopList.add(busStop);
					}else{
						busRouteVo.outboundBusStopList.add(busStop);
					}
					// Every stop is also added to allBusStopsList, so that list holds the stops of
					// both directions in parse order.
					busRouteVo.allBusStopsList.add(busStop);
				}
			}
			JSONArray routeGeometryArray = object.getJSONArray("routeGeometry");
			// Only the first inner array of routeGeometry is read.
			JSONArray routeGeometryArrayTwo = routeGeometryArray.getJSONArray(0);
			for(int j = 0; j < routeGeometryArrayTwo.length(); j++){
				JSONObject routeGeometryObject = routeGeometryArrayTwo.getJSONObject(j);
				double lat = routeGeometryObject.getDouble("lat");
				double lng = routeGeometryObject.getDouble("lng");
				// Degrees become integer microdegrees. The cast truncates toward zero: 51.5 gives
				// 51500000 and -0.125 gives -125000.
				int latitude = (int)(lat * 1E6);
				int longitude = (int)(lng * 1E6);
				
				CustomGeoPoint point = new CustomGeoPoint(latitude, longitude);
				// Geometry is assigned by the "Back" name, as the stops are. With one direction each
				// point is added to both the back and outbound lists.
				if(vo.indicator.equalsIgnoreCase("Back") || directions.length() == 1){
					busRouteVo.backGeometryList.add(point);
				}else{
					busRouteVo.outboundGeometryList.add(point);
				}
				
				if(directions.length() == 1){
					busRouteVo.outboundGeometryList.add(point);
				}
			}
		}
	}
	
	@Override
	public Object getData(){
		// Returns the route object, which stays empty until parse succeeds.
		return busRouteVo;
	}
	
}
