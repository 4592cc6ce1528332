/*
 * Holds one bus route: its stops and map geometry kept separately for the outbound and back
 * directions, plus a combined stop list. All lists start empty, so callers can add to them without
 * a null check.
 */
package com.valsato.tubeandbus.vo;

import com.valsato.tubeandbus.custom.CustomGeoPoint;

import java.util.ArrayList;

public class BusRouteVO {
	public boolean isOneWay;
	public String busRouteNumber;
	public String outboundDirection;
	public String backDirection;
	public ArrayList<BusStopVO> outboundBusStopList = new ArrayList<BusStopVO>();
	public ArrayList<BusStopVO> backBusStopList = new ArrayList<BusStopVO>();
	public ArrayList<BusStopVO> allBusStopsList = new ArrayList<BusStopVO>();
	public ArrayList<CustomGeoPoint> outboundGeometryList = new ArrayList<CustomGeoPoint>();	
	public ArrayList<CustomGeoPoint> backGeometryList = new ArrayList<CustomGeoPoint>();	
}
