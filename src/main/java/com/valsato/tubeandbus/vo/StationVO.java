/*
 * Station details held entirely as strings, including counts and coordinates. Equality and hashing
 * cover all seventeen fields. The natural order sorts by station name, then by station code. The
 * class is Serializable with a fixed serialVersionUID, so saved instances can be read back while
 * the class stays compatible.
 */
package com.valsato.tubeandbus.vo;

import java.io.Serializable;

public class StationVO implements Comparable<StationVO>, Serializable{

	public String stationCode;
	public String stationName;
	public String stationAddress;
	public String stationPhone;
	public String servingLines;
	public String stationZone;
	public String numberOfLifts;
	public String numberOfEscalators;
	public String numberOfToilets;
	public String numberOfPhotobooths;
	public String numberOfCashMachines;
	public String numberOfPayphones;
	public String carpark;
	public String bridge;
	public String waitingRoom;
	public String coord_lat;
	public String coord_lng;
	
	
	/**
	 * Keeping this value fixed lets previously serialized stations load. Changing it makes them
	 * fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 3701839966524866646L;

	/**
	 * Every field starts as an empty string so that equals, hashCode and compareTo can call
	 * methods on them. Setting any field to null makes those calls throw NullPointerException.
	 */
	public StationVO() 
	{
		stationCode = "";
		stationName = "";
		stationAddress = "";
		stationPhone = "";
		servingLines = "";
		stationZone = "";
		numberOfLifts = "";
		numberOfEscalators = "";
		numberOfToilets = "";
		numberOfPhotobooths = "";
		numberOfCashMachines = "";
		numberOfPayphones = "";
		carpark = "";
		bridge = "";
		waitingRoom = "";
		coord_lat = "";
		coord_lng = "";
	}
	
	/**
	 * Compares all seventeen strings with String.equals. The other object's fields must be
	 * non-null.
	 */
	@Override
	public  boolean equals(Object other)
	{
		if (other instanceof StationVO == false )
			return false;
		else
		{
			StationVO vo = (StationVO) other;			
			return vo.stationCode.equals(stationCode) && 
			  vo.stationName.equals(stationName) &&
			  vo.stationAddress.equals(stationAddress) &&
			  vo.stationPhone.equals(stationPhone) &&
			  vo.servingLines.equals(servingLines) &&
			  vo.stationZone.equals(stationZone) &&
			  vo.numberOfLifts.equals(numberOfLifts) &&
			  vo.numberOfEscalators.equals(numberOfEscalators) &&
			  vo.numberOfToilets.equals(numberOfToilets) &&
			  vo.numberOfPhotobooths.equals(numberOfPhotobooths) &&
			  vo.numberOfCashMachines.equals(numberOfCashMachines) &&
			  vo.numberOfPayphones.equals(numberOfPayphones) &&
			  vo.carpark.equals(carpark) && 
			  vo.bridge.equals(bridge) && 
			  vo.waitingRoom.equals(waitingRoom) && 
			  vo.coord_lat.equals(coord_lat) && 
			  vo.coord_lng.equals(coord_lng);
		}
	}
	
	/**
	 * Multiplies the station code hash by 31 and adds the plain hashes of the other sixteen
	 * fields, with int overflow wrapping. Equal objects get equal hashes because the same fields
	 * as in equals are used.
	 */
	@Override
	public  int hashCode()
	{
		return (stationCode.hashCode() * 31) + 
				(stationName.hashCode()) + 
				(stationAddress.hashCode()) + 
				(stationPhone.hashCode()) +
				(servingLines.hashCode()) + 
				(stationZone.hashCode()) +
				(numberOfLifts.hashCode()) + 
				(numberOfEscalators.hashCode()) + 
				(numberOfToilets.hashCode()) + 
				(numberOfPhotobooths.hashCode()) + 
				(numberOfCashMachines.hashCode()) + 
				(numberOfPayphones.hashCode()) + 
				(carpark.hashCode()) + 
				(bridge.hashCode()) + 
				(waitingRoom.hashCode()) + 
				(coord_lat.hashCode()) + 
				(coord_lng.hashCode());
	}
	
	
	
	 /**
	  * Joins the fields into one line of text in declaration order.
	  */
	 public String toString()
	 {
		 return stationCode + " " + 
		  stationName + " " +
		  stationAddress + " " +
		  stationPhone + " " +
		  servingLines + " " +
		  stationZone + " " +
		  numberOfLifts + numberOfEscalators + " " +
		  numberOfToilets + " " +
		  numberOfPhotobooths + " " +
		  numberOfCashMachines + numberOfPayphones + " " +
		  carpark + " " + 
		  bridge + " " + 
		  waitingRoom + coord_lat + " " + 
		  coord_lng;
	 }
	 

	/**
	 * Example: "Bank" against "Angel" gives a positive result, so Angel sorts first. Two stations
	 * named "Bank" are then ordered by stationCode. The comparison is case-sensitive, so lowercase
	 * names sort after every uppercase one.
	 */
	@Override
	public int compareTo(StationVO another) {
		int result = 0;
		result = this.stationName.compareTo(another.stationName);
		if (result == 0)
			result = this.stationCode.compareTo(another.stationCode);
		
		return result;
	}

}
