/*
 * Builds rows for journey-planner route results, each showing departure and arrival times, the
 * total duration and one icon per leg of the route in leg order. Each leg's meansOfTransportType
 * is matched case-insensitively against the JourneyPlannerUtils type names to pick a drawable.
 * Tapping a row hands that row's whole route object to the OnRouteClicked listener set through
 * setClickedListener; if none is set, the tap is ignored.
 */
package com.valsato.tubeandbus.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsato.tubeandbus.R;
import com.valsato.tubeandbus.utils.JourneyPlannerUtils;
import com.valsato.tubeandbus.vo.JourneyPlannerPartialRouteVO;
import com.valsato.tubeandbus.vo.JourneyPlannerRouteVO;

import java.util.ArrayList;

public class RouteResultAdapter extends ArrayAdapter<JourneyPlannerRouteVO> {

	private Context context;
	private ArrayList<JourneyPlannerRouteVO> list;
	private OnRouteClicked listener;

	public RouteResultAdapter(Context context, ArrayList<JourneyPlannerRouteVO> routes) {
		super(context, R.layout.journey_planner_route_results, routes);

		this.context = context;
		this.list = routes;
	}

	public void setClickedListener(OnRouteClicked listener) {
		this.listener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating afresh on each call means the icon strip starts empty, so icons from earlier
		// calls never pile up in a row.
		View myView = inflater.inflate(R.layout.journey_planner_route_results, null);

		JourneyPlannerRouteVO routeVO = list.get(position);

		LinearLayout allLayout = (LinearLayout) myView.findViewById(R.id.journeyPlannerRouteLinearLayout);
		LinearLayout imagesLayout = (LinearLayout) myView.findViewById(R.id.journeyPlannerRouteTypesImagesLayout);

		TextView textViewDepart = (TextView) myView.findViewById(R.id.journeyPlannerRouteDepartTextView);
		TextView textViewArrive = (TextView) myView.findViewById(R.id.journeyPlannerRouteArriveTextView);
		TextView textViewDuration = (TextView) myView.findViewById(R.id.journeyPlannerRouteTimeTextView);

		// Even positions get the alternate background, giving striped rows.
		if (position % 2 == 0) {
			allLayout.setBackgroundResource(R.drawable.odd_list_view_selector);
		}

		// The listener holds the route object itself, so the callback gets the route data without
		// needing the position.
		RouteOnClickListener routeListener = new RouteOnClickListener(routeVO);
		allLayout.setOnClickListener(routeListener);

		textViewDepart.setText("Leave at: " + routeVO.startTime);
		textViewArrive.setText("Arrive at: " + routeVO.endTime);
		textViewDuration.setText("Duration: " + routeVO.routeDuration);

		ArrayList<JourneyPlannerPartialRouteVO> partialList = routeVO.list;

		// Icons are appended in leg order; a route of walk, bus, walk gets three icons in that
		// same order.
		for (int i = 0; i < partialList.size(); i++) {
			String transportType = partialList.get(i).meansOfTransportType;

			ImageView image = getImageViewFromTransportType(transportType);

			imagesLayout.addView(image);
		}

		return myView;
	}

	public ArrayList<JourneyPlannerRouteVO> getRoutes() {
		return list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public JourneyPlannerRouteVO getItem(int position) {
		return list.get(position);
	}

	/**
	 * Creates a new ImageView for each leg. A type that matches none of the names gives an image
	 * with no drawable, which is still added to the strip.
	 */
	private ImageView getImageViewFromTransportType(String transportType) {
		ImageView image = new ImageView(context);

		// Both walk codes show the walking icon.
		if (transportType.equalsIgnoreCase(JourneyPlannerUtils.WALK_TRANSPORT_TYPE)) {
			image.setImageDrawable(context.getResources().getDrawable(R.drawable.jp_walk));
		} else if (transportType.equalsIgnoreCase(JourneyPlannerUtils.ALTERNATIVE_WALK_TRANSPORT_TYPE)) {
			image.setImageDrawable(context.getResources().getDrawable(R.drawable.jp_walk));
		} else if (transportType.equalsIgnoreCase(JourneyPlannerUtils.BUS_TRANSPORT_TYPE)) {
			image.setImageDrawable(context.getResources().getDrawable(R.drawable.jp_bus));
		} else if (transportType.equalsIgnoreCase(JourneyPlannerUtils.TUBE_TRANSPORT_TYPE)) {
			image.setImageDrawable(context.getResources().getDrawable(R.drawable.jp_tube));
		} else if (transportType.equalsIgnoreCase(JourneyPlannerUtils.NATIONAL_RAIL_TRANSPORT_TYPE)) {
			image.setImageDrawable(context.getResources().getDrawable(R.drawable.jp_rail));
		} else if (transportType.equalsIgnoreCase(JourneyPlannerUtils.OVERGROUND_TRANSPORT_TYPE)) {
			image.setImageDrawable(context.getResources().getDrawable(R.drawable.jp_overground));
		} else if (transportType.equalsIgnoreCase(JourneyPlannerUtils.DLR_TRANSPORT_TYPE)) {
			image.setImageDrawable(context.getResources().getDrawable(R.drawable.jp_dlr));
		} else if (transportType.equalsIgnoreCase(JourneyPlannerUtils.TRAM_TRANSPORT_TYPE)) {
			image.setImageDrawable(context.getResources().getDrawable(R.drawable.jp_tram));
		} else if (transportType.equalsIgnoreCase(JourneyPlannerUtils.RIVER_TRANSPORT_TYPE)) {
			image.setImageDrawable(context.getResources().getDrawable(R.drawable.jp_river));
		}

		return image;
	}

	/**
	 * Callback the host implements to receive the route of a tapped row.
	 */
	public interface OnRouteClicked {
		void onRouteClicked(JourneyPlannerRouteVO routeVO);
	}

	private class RouteOnClickListener implements View.OnClickListener {

		private JourneyPlannerRouteVO vo;

		public RouteOnClickListener(JourneyPlannerRouteVO vo) {
			this.vo = vo;
		}

		@Override
		public void onClick(View v) {
			// The field is read when the row is tapped, so a listener set after the rows were
			// built still takes effect.
			if (listener != null) {
				listener.onRouteClicked(vo);
			}

		}

	}

}
