package com.valsato.tubeandbus.utils;

import java.util.HashMap;
import java.util.Map;

public class JourneyPlannerUtils {

	/**
	 * Codes are the type attribute of the response's itdMeansOfTransport, which the route adapters
	 * compare against; several share a value, so a code alone cannot tell tube from DLR.
	 */
	public static final String TUBE_TRANSPORT_TYPE = "1";
	public static final String OVERGROUND_TRANSPORT_TYPE = "6";
	public static final String DLR_TRANSPORT_TYPE = "1";
	public static final String TRAM_TRANSPORT_TYPE = "4";
	public static final String BUS_TRANSPORT_TYPE = "3";
	public static final String NATIONAL_RAIL_TRANSPORT_TYPE = "0";
	public static final String WALK_TRANSPORT_TYPE = "100";
	public static final String ALTERNATIVE_WALK_TRANSPORT_TYPE = "99";
	public static final String RIVER_TRANSPORT_TYPE = "9";

	public static final Map<String, String> locationTypeMap;
	static
	{
	  // Static initialisers run in text order, but the key constants below are compile-time
	  // constants inlined here, so the map is filled with their values and not with null.
	  locationTypeMap = new HashMap<String, String>();
	  locationTypeMap.put(JourneyPlannerUtils.POST_CODE, "locator");
	  locationTypeMap.put(JourneyPlannerUtils.STOP, "stop");
	  locationTypeMap.put(JourneyPlannerUtils.ADDRESS, "address");
	  locationTypeMap.put(JourneyPlannerUtils.POI, "poi");
	  locationTypeMap.put(JourneyPlannerUtils.CURRENT_LOCATION, "coord");
	}
	
	public static final String CURRENT_LOCATION ="Current Location";
	public static final String POST_CODE="Post Code";
	public static final String STOP="Station / Stop";
	public static final String ADDRESS="Address";
	public static final String POI="Place of Interest";

}
