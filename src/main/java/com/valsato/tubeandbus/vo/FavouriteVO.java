/*
 * A saved favourite stop or item, with equality and hashing over all eight fields. Its natural
 * order is by position, then favourite type, then name. The constructor sets every string to empty
 * and position to -1, so equals, hashCode and compareTo run on a fresh object without a
 * NullPointerException.
 */
package com.valsato.tubeandbus.vo;

public class FavouriteVO implements Comparable<FavouriteVO>{

	public String name;
	public String stopCode;
	public String routes;
	public String towards;
	public String indicator;
	public String favouriteType;
	public String editedName;
	public int position;
	
	public FavouriteVO()
	{
		name = "";
		routes = "";
		towards = "";
		indicator = "";
		favouriteType = "";
		editedName = "";
		stopCode = "";
		// With -1 as the default, favourites without a position sort before any favourite at
		// position 0 or above.
		position = -1;
	}



/**
 * Every string field of the other object must be non-null. Position is compared as a plain int.
 */
@Override
public  boolean equals(Object other)
{
	if (other instanceof FavouriteVO == false )
		return false;
	else
	{
		FavouriteVO vo = (FavouriteVO) other;			
		
		return vo.name.equals(name) 
		           && vo.routes.equals(routes)
		           && vo.towards.equals(towards)
		           && vo.indicator.equals(indicator) 
		           && vo.favouriteType.equals(favouriteType) 
		           && vo.editedName.equals(editedName)
		           && vo.stopCode.equals(stopCode)
		           && vo.position  == position;
	}
}

/**
 * Adds position directly to the sum of the string hashes, and int overflow wraps silently. Equal
 * objects still get equal hashes because the same fields are used as in equals.
 */
@Override
public  int hashCode()
{
	return (name.hashCode() * 31) 
	           + routes.hashCode() 		        
		        + towards.hashCode() 
		        + indicator.hashCode() 
		        + favouriteType.hashCode()
		        + editedName.hashCode()
		        + stopCode.hashCode()
		        + position;
}



/**
 * Joins the string fields with single spaces. Position is not included.
 */
public  String toString()
{
return name + " " + routes + " " + towards + " " + indicator + " " + favouriteType + " " + editedName + " " + stopCode;
}



/**
 * Example: positions 2 and 5 give -1. Equal positions compare favouriteType with String.compareTo,
 * and if that ties, name decides, so "Angel" sorts before "Bank".
 */
@Override
public int compareTo(FavouriteVO another) {
	int result = 0;
	
	if (this == another)
		result = 0;
	else if (this.position < another.position)
		result = -1;
	else if (this.position > another.position)
		result = 1;
	else 
	{
		result = this.favouriteType.compareTo(another.favouriteType);
		if (result == 0)
			result = this.name.compareTo(another.name);
	}
	
	return result;
}
}
