/*
 * A whole planned journey: its legs, kept in order in list, plus the overall duration and the
 * start and end times as text.
 */
package com.valsato.tubeandbus.vo;

import java.util.ArrayList;

public class JourneyPlannerRouteVO {

	public ArrayList<JourneyPlannerPartialRouteVO> list;
	public String routeDuration;
	public String startTime;
	public String endTime;
	
	public JourneyPlannerRouteVO() 
	{
		// Only the list is created here, so legs can be added at once. The three strings stay null
		// until set.
		list = new ArrayList<JourneyPlannerPartialRouteVO>();
	}
}
