/*
 * A named place with its latitude and longitude kept as strings. All fields start null.
 */
package com.valsato.tubeandbus.vo;

public class PlaceVO {

	public String place;
	public String name;
	public String lat;
	public String lng;
	
	public PlaceVO() {}
}
