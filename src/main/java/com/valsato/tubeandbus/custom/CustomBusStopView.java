/*
 * Layout whose children come from the bus arrival info layout resource, and it can be built either
 * in code or from XML.
 */
package com.valsato.tubeandbus.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.valsato.tubeandbus.R;

public class CustomBusStopView extends LinearLayout {

	public CustomBusStopView(Context context) {
		super(context);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With this as the root, the inflated views are attached as children of this LinearLayout.
		inflater.inflate(R.layout.widget_bus_arrival_info_layout, this);
		
	}
	
	/**
	 * The layout inflater calls this constructor when the view is declared in XML.
	 */
	public CustomBusStopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.widget_bus_arrival_info_layout, this);
		
		
	}
	
	
	
	

}
