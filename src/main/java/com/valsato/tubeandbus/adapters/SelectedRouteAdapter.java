/*
 * Builds one list row per leg of a journey from a JourneyPlannerPartialRouteVO, inflating a fresh
 * row view on every call. The transport type code decides two things: the icon, through
 * getImageFromTransportType, and whether an empty name becomes "Walk". The start and end points go
 * through describePoint, and the description and optional destination are joined into one line of
 * text, for example "09:05 Oxford Circus to 09:12 Holborn towards Ilford". The duration is shown
 * in minutes only when the leg has one.
 */
package com.valsato.tubeandbus.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsato.tubeandbus.R;
import com.valsato.tubeandbus.utils.JourneyPlannerUtils;
import com.valsato.tubeandbus.vo.JourneyPlannerPartialRoutePointVO;
import com.valsato.tubeandbus.vo.JourneyPlannerPartialRouteVO;

import java.util.ArrayList;

/**
 * Adapter for the legs of one chosen route: an icon for the means of transport, its name, from
 * where to where, and the duration.
 */
public class SelectedRouteAdapter extends ArrayAdapter<JourneyPlannerPartialRouteVO> {

	/**
	 * The context is kept for the layout inflater in getView.
	 */
	private Context context;
	/**
	 * This is the same list handed to the superclass, so positions here match the superclass's
	 * item positions.
	 */
	private ArrayList<JourneyPlannerPartialRouteVO> list;

	public SelectedRouteAdapter(Context context, ArrayList<JourneyPlannerPartialRouteVO> partialRoutes) {
		super(context, R.layout.journey_planner_route_description_layout, partialRoutes);

		this.context = context;
		this.list = partialRoutes;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View myView = inflater.inflate(R.layout.journey_planner_route_description_layout, null);

		JourneyPlannerPartialRouteVO partialRoute = list.get(position);

		ImageView typeImage = (ImageView) myView.findViewById(R.id.routeTypeImageView);
		TextView nameText = (TextView) myView.findViewById(R.id.routeNameTextView);
		TextView descriptionText = (TextView) myView.findViewById(R.id.routeDescriptionTextView);
		TextView durationText = (TextView) myView.findViewById(R.id.routeDurationTextView);

		// Rows 0, 2, 4 and so on get the alternate selector background, and the other rows keep
		// the layout's own.
		if (position % 2 == 0) {
			myView.setBackgroundResource(R.drawable.odd_list_view_selector);
		}

		// Type, name and destination stay null for a leg without a means of transport.
		String type = partialRoute.meansOfTransportType;
		// Both walking codes count as a walk, and a null type is not a walk because equals is
		// called on the constant.
		boolean walk = JourneyPlannerUtils.WALK_TRANSPORT_TYPE.equals(type)
				|| JourneyPlannerUtils.ALTERNATIVE_WALK_TRANSPORT_TYPE.equals(type);

		int image = getImageFromTransportType(type);
		// A result of 0 means the code had no icon, so the image view keeps whatever the layout
		// gives it.
		if (image != 0) {
			typeImage.setImageResource(image);
		}

		String name = partialRoute.meansOfTransportName;
		// Only walking legs get the fallback name, so a non-walking leg with no name shows an
		// empty name.
		if (walk && (name == null || name.length() == 0)) {
			name = "Walk";
		}
		nameText.setText(name);

		// A leg with fewer than two points has no end point, or no points at all.
		String description = "";
		// With no start point but an end point, the text begins with " to ".
		if (partialRoute.startPoint != null) {
			description = describePoint(partialRoute.startPoint);
		}
		if (partialRoute.endPoint != null) {
			description = description + " to " + describePoint(partialRoute.endPoint);
		}
		String destination = partialRoute.meansOfTransportDestination;
		// The " towards " part is added only for a non-empty destination, so a leg without one
		// ends at its end point.
		if (destination != null && destination.length() > 0) {
			description = description + " towards " + destination;
		}
		descriptionText.setText(description);

		// With no duration the text view keeps the layout's text, and no " mins" is shown.
		if (partialRoute.partialRouteDuration != null && partialRoute.partialRouteDuration.length() > 0) {
			durationText.setText(partialRoute.partialRouteDuration + " mins");
		}

		return myView;
	}

	/**
	 * The same icons as RouteResultAdapter gives the route's legs; other codes give none.
	 */
	private int getImageFromTransportType(String transportType) {
		if (JourneyPlannerUtils.WALK_TRANSPORT_TYPE.equals(transportType)
				|| JourneyPlannerUtils.ALTERNATIVE_WALK_TRANSPORT_TYPE.equals(transportType)) {
			return R.drawable.jp_walk;
		} else if (JourneyPlannerUtils.BUS_TRANSPORT_TYPE.equals(transportType)) {
			return R.drawable.jp_bus;
		} else if (JourneyPlannerUtils.TUBE_TRANSPORT_TYPE.equals(transportType)) {
			return R.drawable.jp_tube;
		} else if (JourneyPlannerUtils.NATIONAL_RAIL_TRANSPORT_TYPE.equals(transportType)) {
			return R.drawable.jp_rail;
		} else if (JourneyPlannerUtils.OVERGROUND_TRANSPORT_TYPE.equals(transportType)) {
			return R.drawable.jp_overground;
		} else if (JourneyPlannerUtils.TRAM_TRANSPORT_TYPE.equals(transportType)) {
			return R.drawable.jp_tram;
		} else if (JourneyPlannerUtils.RIVER_TRANSPORT_TYPE.equals(transportType)) {
			return R.drawable.jp_river;
		}
		// A null or unknown code falls through to 0, which getView reads as "no icon".
		return 0;
	}

	/**
	 * "09:05 Oxford Circus"; the parser gives point times unpadded, as "9:5".
	 */
	private String describePoint(JourneyPlannerPartialRoutePointVO point) {
		String time = "";
		if (point.departureTime != null) {
			// Each part of the split time is padded to two digits only when it is one character
			// long, so "9:5" gives "09:05" and "12:30" stays "12:30". A point with no departure
			// time shows just its name.
			String[] parts = point.departureTime.split(":");
			for (int i = 0; i < parts.length; i++) {
				String part = parts[i].length() == 1 ? "0" + parts[i] : parts[i];
				time = time + (i == 0 ? "" : ":") + part;
			}
			// The trailing space separates the time from the point name.
			time = time + " ";
		}
		return time + point.name;
	}

}
