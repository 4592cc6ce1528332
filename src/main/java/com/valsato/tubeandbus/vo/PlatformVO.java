/*
 * A named platform and its arrivals. The constructor creates the empty list, so arrivals can be
 * added without a null check.
 */
package com.valsato.tubeandbus.vo;

import java.util.ArrayList;

public class PlatformVO {

	public String name;
	public ArrayList<PlatformArrivalVO> stationArrivalList;
	
	public PlatformVO() 
	{ 
		stationArrivalList = new ArrayList<PlatformArrivalVO>();
	}
}
