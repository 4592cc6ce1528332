/*
 * A name and value pair of strings, with no defaults, so both fields start null.
 */
package com.valsato.tubeandbus.vo;

public class JourneyPlannerMultipleAddressVO {

	public String name;


	public String value;
	

	public JourneyPlannerMultipleAddressVO() {}
}
