/*
 * Bus stop data that Android can pass between components through a Parcel. The Parcel constructor
 * and writeToParcel must handle the same eight fields in the same order, six strings and then two
 * doubles. Otherwise values land in the wrong fields.
 */
package com.valsato.tubeandbus.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class BusStopVO implements Parcelable{


	public String stopCode;
	public String name;
	public String indicator;
	public String towards;
	public String direction;
	public String routes;
	public double latitude;
	public double longitude;
	
	/**
	 * The strings default to empty and the coordinates to 0, so a new stop never holds a null
	 * string.
	 */
	public BusStopVO()
	{
		stopCode = "";		
		name = "";
		indicator = "";
		towards = "";
		direction = "";
		routes = "";
		latitude = 0;
		longitude = 0;
	}

    /**
     * The read order must match writeToParcel exactly, because a Parcel stores values by position,
     * not by name.
     */
    public BusStopVO(Parcel in)
    {
        stopCode = in.readString();
        name = in.readString();
        indicator = in.readString();
        towards = in.readString();
        direction = in.readString();
        routes = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
    }
    
    /**
     * Returning 0 declares that the contents hold no file descriptors.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }
    
    /**
     * The write order here defines the layout that the Parcel constructor reads back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {    	
    	dest.writeString(stopCode);
    	 dest.writeString(name);
         dest.writeString(indicator);
         dest.writeString(towards);
         dest.writeString(direction);
         dest.writeString(routes);
         dest.writeDouble(latitude);
         dest.writeDouble(longitude);    	
    }

    /**
     * Android finds this static CREATOR field to rebuild stops from a Parcel and to allocate typed
     * arrays of them.
     */
    public static final Parcelable.Creator<BusStopVO> CREATOR = new Parcelable.Creator<BusStopVO>()
    {
        @Override
        public BusStopVO createFromParcel(Parcel source)
        {
            return new BusStopVO(source);
        }

        @Override
        public BusStopVO[] newArray(int size)
        {
            return new BusStopVO[size];
        }
    };
}
