package com.valsato.tubeandbus;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

/**
 * Stores per-stop route filters in the "filters" preferences as "filterN" keys holding
 * "stopCode|route,route", plus a "filterCount" next-index counter.
 */
public class StoreFilterHelper {

	public static void clearAllFilters(Context context) {
		SharedPreferences pref = context.getSharedPreferences("filters", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		
		editor.clear();
		editor.commit();
	}

	public static void storeFilter(Context context, String filter) {
	
		SharedPreferences pref = context.getSharedPreferences("filters", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		
		// check if a filter for the stop has already been added
		boolean filterExists = filterAlreadyExists(context, getStopCodeFromFilter(filter));
		if(filterExists) {
			removeFilter(context, getStopCodeFromFilter(filter));
		}
		
		// find out the next id number to be used and assign it
		int filterCount = getFilterCount(context);
		// The new entry takes the index equal to the current count, e.g. count 3 writes "filter3"
		// and the count becomes 4.
		String filterId = "filter" + String.valueOf(filterCount);
		
		editor.putString(filterId, filter);
		
		// now add 1 to the filter count
		filterCount++;
		updateFilterCount(context, filterCount);
		
		editor.commit();
	}
	
	
	public static void removeFilter(Context context,  String stopCode) {
		SharedPreferences pref = context.getSharedPreferences("filters", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		
		int filterCount = getFilterCount(context);
		boolean lastRemoved = false;
		
		// Scans 0..count inclusive because removed entries leave gaps; blank slots are skipped.
		for(int i = 0; i <= filterCount; i++) { 
			String currentFilterId = "filter" + i;
			
			String filter = pref.getString(currentFilterId, "");
			
			// if it hasn't found it continue from here
			if(!filter.equals("")) {
				String code = getStopCodeFromFilter(filter);
				
				// If the two stop codes match remove the filter
				if(code.equals(stopCode)) {
					editor.remove(currentFilterId);
					lastRemoved = i == filterCount - 1;
					editor.commit();
				}
			}
		}
		
		// Only a freed last slot lowers the count; a freed middle slot stays a gap that the scans skip.
		if (lastRemoved) {
			filterCount--;
			updateFilterCount(context, filterCount);
		}
				
	}
	
	
	public static ArrayList<String> getFiltersForStop(Context context, String stopCode) {
		
		SharedPreferences pref = context.getSharedPreferences("filters", Context.MODE_PRIVATE);
		ArrayList<String> list =  new ArrayList<String>();
		
		int filterCount = getFilterCount(context);
		
		for(int i = 0; i <= filterCount; i++) { 
			String currentFilterId = "filter" + i;
			
			String filter = pref.getString(currentFilterId, "");
			
			// if it hasn't found it continue from here
			if(!filter.equals("")) {
				String code = getStopCodeFromFilter(filter);
				
				// If the two stop codes match then we found the filters
				if(code.equals(stopCode)) {
					// If several entries share the stop code the last one scanned wins.
					list = parseRouteFiltersFromFilterString(filter);
				}
			}
		}
		
		
		return list;
	}
	
	
	private static boolean filterAlreadyExists(Context context,  String stopCode) {
		SharedPreferences pref = context.getSharedPreferences("filters", Context.MODE_PRIVATE);
		
		int filterCount = getFilterCount(context);
		
		for(int i = 0; i <= filterCount; i++) { 
			String currentFilterId = "filter" + i;
			
			String filter = pref.getString(currentFilterId, "");
			
			// if it hasn't found it continue from here
			if(!filter.equals("")) {
				String code = getStopCodeFromFilter(filter);
				
				// If the two stop codes match the filter exists
				if(code.equals(stopCode)) {
					return true;
				}
			}	
		}
		
		return false;
	}
	
	
	private static ArrayList<String> parseRouteFiltersFromFilterString(String filter) {
		ArrayList<String> list = new ArrayList<String>();
		
		String[] temp = filter.split("\\|");
		
		// Requires a "|" in the string; without it temp[1] throws ArrayIndexOutOfBoundsException.
		String[] splitRoutes = temp[1].split(",");
		
		for(int i = 0; i < splitRoutes.length; i++) {
			list.add(splitRoutes[i]);
		}
		
		return list;
	}
	
	private static String getStopCodeFromFilter(String filter) {
		String[] temp = filter.split("\\|");
		
		return temp[0];
	}
	
	private static int getFilterCount(Context context) {
		SharedPreferences pref = context.getSharedPreferences("filters", Context.MODE_PRIVATE);
		
		return pref.getInt("filterCount", 0);
	}
	
	private static void updateFilterCount(Context context, int count) {
		SharedPreferences pref = context.getSharedPreferences("filters", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		
		// store the new filter count
		editor.putInt("filterCount", count);
		
		editor.commit();
	}
	
}
