/*
 * One train arriving at a platform: destination, arrival time and current location as strings,
 * null until set.
 */
package com.valsato.tubeandbus.vo;

public class PlatformArrivalVO {

	public String destination;
	public String arrivalTime;

	public PlatformArrivalVO(){}
	public String currentLocation;
}
