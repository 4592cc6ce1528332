/*
 * Shows stations filtered by a search text. It keeps a full copy and a filtered copy of the
 * station list. updateAdapter rebuilds the filtered copy with a case-insensitive substring match
 * and then notifies the list. getView, getCount and getItem all read the filtered copy, so
 * positions always refer to the current filter result.
 */
package com.valsato.tubeandbus.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsato.tubeandbus.R;
import com.valsato.tubeandbus.vo.StationVO;

import java.util.ArrayList;

/**
 * Adapter for the station search, showing name and serving lines of the stations whose name
 * contains the typed text.
 */
public class TubeStationSearchAdapter extends ArrayAdapter<StationVO> {

	private Context context;
	/**
	 * The full set that every search is run against, and it never changes after construction.
	 */
	private ArrayList<StationVO> allStations;
	/**
	 * What the list currently shows, and it is replaced by each updateAdapter call.
	 */
	private ArrayList<StationVO> filteredStations;

	/**
	 * The adapter keeps its own copies, so filtering never changes the caller's list.
	 */
	public TubeStationSearchAdapter(Context context, ArrayList<StationVO> stations) {
		// The superclass gets the caller's list, but the overridden getCount and getItem make the
		// list show filteredStations instead.
		super(context, R.layout.tube_station_name, stations);

		this.context = context;
		this.allStations = new ArrayList<StationVO>(stations);
		this.filteredStations = new ArrayList<StationVO>(stations);
	}

	public void updateAdapter(String text) {
		// Trimming and lowercasing make "  oxford " match "Oxford Circus". An empty or all-space
		// text matches every station, because every name contains "".
		String searchText = text.trim().toLowerCase();

		// A new list is built rather than clearing the old one, so the previous result is not
		// changed while the new one is filled.
		filteredStations = new ArrayList<StationVO>();
		for (StationVO station : allStations) {
			if (station.stationName.toLowerCase().contains(searchText)) {
				filteredStations.add(station);
			}
		}

		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View stationView = inflater.inflate(R.layout.tube_station_name, null);

		StationVO stationVO = filteredStations.get(position);

		LinearLayout allLayout = (LinearLayout) stationView.findViewById(R.id.tubeStationSearchLinearLayout);
		TextView stationName = (TextView) stationView.findViewById(R.id.tubeStationNameTextView);
		TextView stationRoutes = (TextView) stationView.findViewById(R.id.tubeStationRoutesTextView);

		if (position % 2 == 0) {
			allLayout.setBackgroundResource(R.drawable.odd_list_view_selector);
		}

		stationName.setText(stationVO.stationName);
		// The serving lines are stored separated by "|", so "Central|Victoria" is shown as
		// "Central, Victoria".
		stationRoutes.setText(stationVO.servingLines.replace("|", ", "));

		return stationView;
	}

	@Override
	public int getCount() {
		return filteredStations.size();
	}

	@Override
	public StationVO getItem(int position) {
		return filteredStations.get(position);
	}

}
