/*
 * Turns a list of bus stops and a map of each stop's distance into list rows showing the name,
 * indicator, distance in kilometres and routes. getView takes the stop at the position from the
 * list and looks up its distance in the map, so every stop in the list needs a map entry.
 */
package com.valsato.tubeandbus.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsato.tubeandbus.R;
import com.valsato.tubeandbus.vo.BusStopVO;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class NearbyBusStopsAdapter extends ArrayAdapter<BusStopVO> {

	/**
	 * Distances in metres keyed by stop; a stop with no entry makes the Float unboxing at the
	 * lookup throw NullPointerException.
	 */
	private HashMap<BusStopVO, Float> stopsHashMap;
	private ArrayList<BusStopVO> myBusStopList;
	private Context context;

	public NearbyBusStopsAdapter(Context context, ArrayList<BusStopVO> busStopList, HashMap<BusStopVO, Float> stopsHashMap) {
		super(context, R.layout.nearby_stations_adapter_layout, busStopList);

		this.context = context;
		this.myBusStopList = busStopList;
		this.stopsHashMap = stopsHashMap;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View busStopInfoView = inflater.inflate(R.layout.nearby_stations_adapter_layout, null);

		BusStopVO busStopVO = myBusStopList.get(position);

		FrameLayout allLayout = (FrameLayout) busStopInfoView.findViewById(R.id.frameMain);
		ImageView platformIcon = (ImageView) busStopInfoView.findViewById(R.id.adapterIcon);
		TextView stationName = (TextView) busStopInfoView.findViewById(R.id.stationNameTextView);
		TextView stationDistance = (TextView) busStopInfoView.findViewById(R.id.stationDistanceTextView);
		TextView stationLines = (TextView) busStopInfoView.findViewById(R.id.stationLinesTextView);

		// Rows at even positions (0, 2, 4…) get the alternate background; odd rows keep the
		// layout's own.
		if (position % 2 == 0) {
			allLayout.setBackgroundResource(R.drawable.odd_list_view_selector);
		}

		platformIcon.setImageResource(R.drawable.bus_icon);

		String indicator = "";

		// The indicator is added only when it is neither empty nor the literal text "null"; for
		// example, name "High Street" with indicator "K" shows as "High Street (K)".
		if ((!busStopVO.indicator.equals("null")) && (!busStopVO.indicator.equals(""))) {
			indicator = " (" + busStopVO.indicator + ")";
		}

		stationName.setText(busStopVO.name + indicator);

		// "#0.000" keeps at least one whole digit and exactly three decimals, so 850 metres
		// becomes 0.85 km and shows as 0.850.
		DecimalFormat df = new DecimalFormat("#0.000");
		float originalDistance = stopsHashMap.get(busStopVO);
		float distanceInKM = originalDistance / 1000;
		String distanceToStop = df.format(distanceInKM);

		stationDistance.setText("Distance to Stop: " + distanceToStop + " Km");
		stationLines.setText("Routes: " + busStopVO.routes);

		return busStopInfoView;
	}

	public ArrayList<BusStopVO> getBusStopList() {
		return myBusStopList;
	}

	@Override
	public int getCount() {
		return myBusStopList.size();
	}

	@Override
	public BusStopVO getItem(int position) {
		return myBusStopList.get(position);
	}

}
