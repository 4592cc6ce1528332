/*
 * Shared constants: integer codes that worker threads put in a Message's arg1 so a Handler can
 * tell what happened, type tags for bus and tube favourites, and string keys for Bundle extras.
 * The arg1 codes run from 0 to 14 without repeats, so a handler can switch on them.
 */
package com.valsato.tubeandbus.constants;

public class Constants {
	
	// Handler messages
	public static final int PARSE_BUS_STOP_SUCCESSFUL = 0;
	public static final int BUS_STOP_OVERLAY_TAPPED = 1;
	public static final int PARSING_ERROR = 2;
	
	public static final int BUS_ROUTE_DRAWN = 3;
	public static final int USING_LAST_KNOWN_NETWORK_LOCATION = 4;
	public static final int USING_LAST_KNOWN_GPS_LOCATION = 5;
	public static final int RECEIVED_NEW_LOCATION = 6;
	public static final int GPS_PROVIDER_ENABLED = 7;
	public static final int NETWORK_PROVIDER_ENABLED = 8;
	public static final int FAVOURITE_REMOVED = 9;
	public static final int FAVOURITE_EDITED = 10;
	public static final int FAVOURITE_MOVE_UP = 11;
	public static final int FAVOURITE_MOVE_DOWN = 12;
	public static final int TUBE_STOP_OVERLAY_TAPPED = 13;
	public static final int SAVED_JOURNEY_REMOVED = 14;
	
	
	/**
	 * Type tags that tell bus favourites apart from tube favourites.
	 */
	public static final String BUS_FAVOURITE_TYPE = "bus";
	public static final String TUBE_FAVOURITE_TYPE = "tube";
	
	/**
	 * Bundle key for the stop number that is sent along with PARSE_BUS_STOP_SUCCESSFUL.
	 */
	public static final String BUS_STOP_NUMBER = "BUS_STOP_NUMBER";
	public static final String TUBE_STOP_NUMBER = "TUBE_STOP_NUMBER";
	
	public static final String NO_EDITED_NAME = "NO_EDITED_NAME"; 
	
	/**
	 * Bundle key for the exception message that is sent with the PARSING_ERROR code.
	 */
	public static final String CUSTOM_PROGRESS_THREAD_PARSING_ERROR = "PARSING_ERROR";
	
	
	
}
