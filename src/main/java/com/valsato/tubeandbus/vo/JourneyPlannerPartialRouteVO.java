/*
 * One leg of a planned journey. It links a start point and an end point with the transport's name,
 * destination, type and duration as text. All fields start null.
 */
package com.valsato.tubeandbus.vo;

public class JourneyPlannerPartialRouteVO {

	public JourneyPlannerPartialRoutePointVO startPoint;
	public JourneyPlannerPartialRoutePointVO endPoint;
	public String meansOfTransportName;
	public String meansOfTransportDestination;
	public String meansOfTransportType;
	public String partialRouteDuration;
	
	public JourneyPlannerPartialRouteVO() {}
}
