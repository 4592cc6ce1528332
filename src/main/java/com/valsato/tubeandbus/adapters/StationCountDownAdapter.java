/*
 * Serves an expandable list where each group is a PlatformVO and its children are the
 * PlatformArrivalVO items in its stationArrivalList. The counts, items and views are all read
 * straight from the platforms list passed in. Group views show the platform name, and child views
 * show the due time, destination and current location of one arrival.
 */
package com.valsato.tubeandbus.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.valsato.tubeandbus.R;
import com.valsato.tubeandbus.vo.PlatformArrivalVO;
import com.valsato.tubeandbus.vo.PlatformVO;

import java.util.ArrayList;

/**
 * Adapter for a station's departures: one group per platform, one child per arrival on it.
 */
public class StationCountDownAdapter extends BaseExpandableListAdapter {

	private Context context;
	/**
	 * The caller's list is stored as given, so any change to it shows after the list view is next
	 * refreshed.
	 */
	private ArrayList<PlatformVO> platforms;

	public StationCountDownAdapter(Context context, ArrayList<PlatformVO> platforms) {
		this.context = context;
		this.platforms = platforms;
	}

	@Override
	public int getGroupCount() {
		return platforms.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each platform's stationArrivalList must be non-null, or counting its children fails.
		return platforms.get(groupPosition).stationArrivalList.size();
	}

	@Override
	public PlatformVO getGroup(int groupPosition) {
		return platforms.get(groupPosition);
	}

	@Override
	public PlatformArrivalVO getChild(int groupPosition, int childPosition) {
		return platforms.get(groupPosition).stationArrivalList.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, and with hasStableIds false the list view does not use them to
		// keep track of rows across data changes.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// A child id equals its position within its own group, so children of different groups
		// share ids.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new view is inflated for every group row, so convertView is never reused.
		View groupView = inflater.inflate(R.layout.platform_group_layout, null);

		TextView platformName = (TextView) groupView.findViewById(R.id.platformGroup);
		platformName.setText(getGroup(groupPosition).name);

		return groupView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View arrivalView = inflater.inflate(R.layout.tube_platform_arrival_info_layout, null);

		PlatformArrivalVO arrival = getChild(groupPosition, childPosition);

		TextView due = (TextView) arrivalView.findViewById(R.id.tubeArrivalsDueTextView);
		TextView destination = (TextView) arrivalView.findViewById(R.id.tubeArrivalsDestinationTextView);
		TextView location = (TextView) arrivalView.findViewById(R.id.tubeArrivalsLocationTextView);

		// The three arrival strings are shown as stored, with no formatting or null fallback.
		due.setText(arrival.arrivalTime);
		destination.setText(arrival.destination);
		location.setText(arrival.currentLocation);

		return arrivalView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Arrival rows cannot be selected, so tapping an arrival does nothing.
		return false;
	}

}
