/*
 * Holds one predicted bus arrival, with equality over every field and a natural order that puts
 * the shortest estimated wait first. Ties on wait are broken by destination and then by route
 * name, so a sorted list shows the soonest arrivals first.
 */
package com.valsato.tubeandbus.vo;

public class BusArrivalVO implements Comparable<BusArrivalVO>{

	private String routeName;
	private String routeId;
	private String destination;	
	private long estimatedWait;
	private Boolean isCancelled;
	private Boolean isRealTime;
	private String lastUpdated;
	private String registrationNumber;
	private long scheduledTime;
	
	public BusArrivalVO() {}
	
	public String getLastUpdated(){ return lastUpdated;};
	public void setLastUpdated(String value){this.lastUpdated = value;}
	
	public String getDestination() {	return destination;	}
	public void setRegistrationNumber(String value) {registrationNumber = value;}
	public String getRegistrationNumber() {	return registrationNumber;}
	public long getEstimatedWait() {	return estimatedWait;}	
	public Boolean getIsCancelled() {return isCancelled;}
	public Boolean getIsRealTime() {return isRealTime;}
	public String getRouteId() {return routeId;}
	public String getRouteName() {return routeName;}
	public long getScheduledTime() {return scheduledTime;}
	
	public void setDestination(String value){ destination = value; }
	public void setEstimatedWait(long value){ estimatedWait = value; }
	public void setIsCancelled(Boolean value){ isCancelled = value; }
	public void setIsRealTime(Boolean value){ isRealTime = value; }
	public void setRouteId(String value){ routeId = value; }
	public void setRouteName(String value){ routeName = value; }
	public void setScheduledTime(long value){ scheduledTime = value; }

	/**
	 * All five string fields on both objects must be non-null, or the first equals call on a null
	 * one throws NullPointerException.
	 */
	@Override
	public  boolean equals(Object other)
	{
		if (other instanceof BusArrivalVO == false )
			return false;
		else
		{
			BusArrivalVO vo = (BusArrivalVO) other;			
			return vo.destination.equals(destination) 
			&& vo.registrationNumber.equals(registrationNumber)
			&& vo.estimatedWait == estimatedWait
			&& vo.routeId.equals(routeId)
			&& vo.routeName.equals(routeName)
			&& vo.scheduledTime == scheduledTime
			&& vo.lastUpdated.equals(lastUpdated)
			&& vo.isCancelled == isCancelled
			&& vo.isRealTime == isRealTime
			;
		}
	}

	/**
	 * Combines the destination hash times 31 with the sum of the other object fields' hashes. The
	 * two long fields are left out, which still keeps equal objects hashing equal. Every object
	 * field must be non-null here.
	 */
	@Override
	public  int hashCode()
	{
		return (destination.hashCode() * 31) + registrationNumber.hashCode() + routeId.hashCode()
		+ routeName.hashCode() + lastUpdated.hashCode() + isCancelled.hashCode() + isRealTime.hashCode()
		;
	}

	/**
	 * Example: waits of 120 and 300 give -1. Equal waits of 120 fall through to destination, so
	 * "Barking" sorts before "Ilford". If the destinations are also equal, routeName decides, as
	 * in "25" before "86".
	 */
	@Override
	public int compareTo(BusArrivalVO another) {
		int result = 0;
		
		// Identity is checked first, so comparing an object with itself reads no fields.
		if (this == another)
			result = 0;
		else if (this.estimatedWait < another.getEstimatedWait())
			result = -1;
		else if (this.estimatedWait > another.getEstimatedWait())
			result = 1;
		else 
		{
			result = this.destination.compareTo(another.getDestination());
			if (result == 0)
				result = this.routeName.compareTo(another.getRouteName());
		}
		
		return result;
	}
}
