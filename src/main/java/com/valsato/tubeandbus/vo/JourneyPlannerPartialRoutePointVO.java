/*
 * One point of a journey leg, holding its usage, name and departure time as strings, null until
 * set.
 */
package com.valsato.tubeandbus.vo;

public class JourneyPlannerPartialRoutePointVO {

	public String usage;
	public String name;
	public String departureTime;
	
	public JourneyPlannerPartialRoutePointVO() {}
}
