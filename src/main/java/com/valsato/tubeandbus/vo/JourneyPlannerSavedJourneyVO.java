/*
 * A saved journey with origin, destination, their types and travel modes, all as strings. It can
 * be passed through an Android Parcel. The constructor sets every field to empty, and the Parcel
 * constructor and writeToParcel must handle the same six strings in the same order.
 */
package com.valsato.tubeandbus.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class JourneyPlannerSavedJourneyVO implements Parcelable{

	public String name;

	public String origin;

	public String originType;

	public String destination;

	public String destinationType;

	public String modes;
	

	public JourneyPlannerSavedJourneyVO() 
	{
		name = "";
		origin = "";
		originType = "";
		destination = "";
		destinationType = "";
		modes = "";
	}

    /**
     * Reads the six strings in exactly the order writeToParcel writes them. Reordering either side
     * assigns values to the wrong fields.
     */
    public JourneyPlannerSavedJourneyVO(Parcel in)
    {
        name = in.readString();
        origin = in.readString();
        originType = in.readString();
        destination = in.readString();
        destinationType = in.readString();
        modes = in.readString();
    }
    
    @Override
    public int describeContents()
    {
        // Returning 0 declares that the contents hold no file descriptors.
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {    	
    	dest.writeString(name);
    	dest.writeString(origin);
    	dest.writeString(originType);
    	dest.writeString(destination);
    	dest.writeString(destinationType);
    	dest.writeString(modes);
    }

    /**
     * Android uses this static CREATOR to rebuild saved journeys from a Parcel and to allocate
     * typed arrays of them.
     */
    public static final Parcelable.Creator<JourneyPlannerSavedJourneyVO> CREATOR = new Parcelable.Creator<JourneyPlannerSavedJourneyVO>()
    {
        @Override
        public JourneyPlannerSavedJourneyVO createFromParcel(Parcel source)
        {
            return new JourneyPlannerSavedJourneyVO(source);
        }

        @Override
        public JourneyPlannerSavedJourneyVO[] newArray(int size)
        {
            return new JourneyPlannerSavedJourneyVO[size];
        }
    };

}
