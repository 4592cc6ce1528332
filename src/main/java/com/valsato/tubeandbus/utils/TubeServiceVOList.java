/*
 * Builds a fixed list of thirteen line-status objects, one per named line, each with the status
 * text "Good service". A new list and new objects are created on every call, so callers can change
 * what they get back without affecting later calls. The message and colour fields keep the empty
 * strings set by the TubeServiceVO constructor.
 */
package com.valsato.tubeandbus.utils;

import com.valsato.tubeandbus.vo.TubeServiceVO;

import java.util.ArrayList;

public class TubeServiceVOList {

	public static ArrayList<TubeServiceVO> getTubeServiceVOList()
	{
		ArrayList<TubeServiceVO>list = new ArrayList<TubeServiceVO>();
		
		// obj is reused as a variable, but a fresh TubeServiceVO is created before each add, so
		// every list entry is a distinct object.
		TubeServiceVO obj = new TubeServiceVO();
		obj.name = "Bakerloo";
		obj.statusText = "Good service";
		list.add(obj);
		
		obj = new TubeServiceVO();
		obj.name = "Central";
		obj.statusText = "Good service";
		list.add(obj);
	
		obj = new TubeServiceVO();
		obj.name = "Circle";
		obj.statusText = "Good service";
		list.add(obj);
		
		obj = new TubeServiceVO();
		obj.name = "District";
		obj.statusText = "Good service";
		list.add(obj);
	
		obj = new TubeServiceVO();
		obj.name = "Hammersmith and City";
		obj.statusText = "Good service";
		list.add(obj);
		
		obj = new TubeServiceVO();
		obj.name = "Jubilee";
		obj.statusText = "Good service";
		list.add(obj);
		
		obj = new TubeServiceVO();
		obj.name = "Metropolitan";
		obj.statusText = "Good service";
		list.add(obj);
		
		obj = new TubeServiceVO();
		obj.name = "Northern";
		obj.statusText = "Good service";
		list.add(obj);
		
		obj = new TubeServiceVO();
		obj.name = "Piccadilly";
		obj.statusText = "Good service";
		list.add(obj);
		
		obj = new TubeServiceVO();
		obj.name = "Victoria";
		obj.statusText = "Good service";
		list.add(obj);
		
		obj = new TubeServiceVO();
		obj.name = "Waterloo and City";
		obj.statusText = "Good service";
		list.add(obj);

		obj = new TubeServiceVO();
		obj.name = "Overground";
		obj.statusText = "Good service";
		list.add(obj);

		obj = new TubeServiceVO();
		obj.name = "DLR";
		obj.statusText = "Good service";
		list.add(obj);
		
		// Callers see the entries in the order they were added here, since nothing sorts the list.
		return list;
	}
}
