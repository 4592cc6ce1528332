/*
 * Holds a fixed table from tube line names to short line codes, looked up by exact, case-sensitive
 * key.
 */
package com.valsato.tubeandbus.utils;

import java.util.HashMap;
import java.util.Map;

public class TubeLineLookup {

	public static final Map<String, String> tubeLineAndCodeMap;
	
	static
	{
	  tubeLineAndCodeMap = new HashMap<String, String>();
	  tubeLineAndCodeMap.put("Bakerloo", "B");
	  tubeLineAndCodeMap.put("Central", "C");
	  // Circle and Hammersmith & City share "H", so a code cannot be mapped back to a single line.
	  tubeLineAndCodeMap.put("Circle", "H");
	  tubeLineAndCodeMap.put("District", "D");
	  tubeLineAndCodeMap.put("Hammersmith & City", "H");
	  tubeLineAndCodeMap.put("Jubilee", "J");
	  tubeLineAndCodeMap.put("Metropolitan", "M");
	  tubeLineAndCodeMap.put("Northern", "N");
	  tubeLineAndCodeMap.put("Piccadilly", "P");
	  tubeLineAndCodeMap.put("Victoria", "V");
	  tubeLineAndCodeMap.put("Waterloo and City", "W");
	  tubeLineAndCodeMap.put("Overground", "O");
	  tubeLineAndCodeMap.put("DLR", "DLR");
	}

}
