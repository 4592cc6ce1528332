/*
 * Builds list rows for nearby stations, each showing the station name, its distance in kilometres
 * and the lines it serves. getView reads the station at the given position from the list and its
 * distance from a map keyed by station. Each listed station must therefore have a map entry, or
 * unboxing the missing Float throws NullPointerException.
 */
package com.valsato.tubeandbus.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valsato.tubeandbus.R;
import com.valsato.tubeandbus.vo.StationVO;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class NearbyStationsAdapter extends ArrayAdapter<StationVO> {

	private HashMap<StationVO, Float> stationsHashMap;
	private ArrayList<StationVO> stationVOList;
	private Context context;

	public NearbyStationsAdapter(Context context, ArrayList<StationVO> stationsList, HashMap<StationVO, Float> stationsHashMap) {
		super(context, R.layout.nearby_stations_adapter_layout, stationsList);

		this.context = context;
		this.stationVOList = stationsList;
		this.stationsHashMap = stationsHashMap;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View tubeStationInfoView = inflater.inflate(R.layout.nearby_stations_adapter_layout, null);

		StationVO stationVO = stationVOList.get(position);

		FrameLayout allLayout = (FrameLayout) tubeStationInfoView.findViewById(R.id.frameMain);
		TextView stationName = (TextView) tubeStationInfoView.findViewById(R.id.stationNameTextView);
		TextView stationDistance = (TextView) tubeStationInfoView.findViewById(R.id.stationDistanceTextView);
		TextView stationLines = (TextView) tubeStationInfoView.findViewById(R.id.stationLinesTextView);

		// Even positions get the alternate background; odd ones keep the layout default.
		if (position % 2 == 0) {
			allLayout.setBackgroundResource(R.drawable.odd_list_view_selector);
		}

		stationName.setText(stationVO.stationName);

		DecimalFormat df = new DecimalFormat("#0.000");
		float originalDistance = stationsHashMap.get(stationVO);
		// Metres are divided by 1000 and formatted to three decimals, so 1500 metres shows as
		// 1.500 Km.
		float distanceInKM = originalDistance / 1000;
		String distanceToStation = df.format(distanceInKM);
		stationDistance.setText("Distance to Station: " + distanceToStation + " Km");

		// servingLines is separated by vertical bars, and the bar is escaped because split takes a
		// regex. For example, "Jubilee|Northern" becomes "Jubilee, Northern", with no comma after
		// the last line.
		String[] lines = stationVO.servingLines.split("\\|");
		String allLines = "";
		for (int i = 0; i < lines.length; i++) {
			String comma = i == lines.length - 1 ? "" : ", ";
			allLines = allLines + lines[i] + comma;
		}

		stationLines.setText("Lines: " + allLines);

		return tubeStationInfoView;
	}

	public ArrayList<StationVO> getStationList() {
		return stationVOList;
	}

	@Override
	public int getCount() {
		return stationVOList.size();
	}

	@Override
	public StationVO getItem(int position) {
		return stationVOList.get(position);
	}

}
