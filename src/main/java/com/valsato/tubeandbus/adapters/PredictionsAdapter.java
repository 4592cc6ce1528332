/*
 * Builds rows of predicted bus arrivals, each with the stop name, the minutes to wait and the
 * clock time of arrival. Both figures come from the prediction's estimatedTime in epoch
 * milliseconds, compared with the device clock when the row is built, so a row shows the wait as
 * of its last redraw. Tapping a row passes its stop code to the OnBusStopClicked listener set
 * through setClickedListener; with no listener set, the tap does nothing.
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
import com.valsato.tubeandbus.parsers.ParsePredictedBusTimes.PredictedTimesVO;

import java.util.ArrayList;
import java.util.Date;

public class PredictionsAdapter extends ArrayAdapter<PredictedTimesVO> {

	private Context context;
	private ArrayList<PredictedTimesVO> predictedTimesList;
	private OnBusStopClicked onBusStopClickedListener;

	public PredictionsAdapter(Context context, ArrayList<PredictedTimesVO> predictedTimesList) {
		super(context, R.layout.predicted_arrival_info, predictedTimesList);

		this.context = context;
		this.predictedTimesList = predictedTimesList;

	}

	public void setClickedListener(OnBusStopClicked listener) {
		this.onBusStopClickedListener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View predictionsInfoView = inflater.inflate(R.layout.predicted_arrival_info, null);

		// With an empty list, the bare inflated layout is returned with no text and no click
		// handler.
		if (predictedTimesList.size() > 0) {
			PredictedTimesVO predictedTimesVO = predictedTimesList.get(position);

			LinearLayout allLayout = (LinearLayout) predictionsInfoView.findViewById(R.id.LinearLayout1);
			if (position % 2 == 0) {
				allLayout.setBackgroundResource(R.color.light_black);
			}

			TextView textViewDestination = (TextView) predictionsInfoView.findViewById(R.id.textViewDestination);
			TextView textViewPredictedMins = (TextView) predictionsInfoView.findViewById(R.id.textViewPredictedMins);
			TextView textViewPredictedTime = (TextView) predictionsInfoView.findViewById(R.id.textViewPredictedTime);

			textViewDestination.setText(predictedTimesVO.stopName);

			Date currentTime = new Date();
			long currentTimeMillis = currentTime.getTime();

			// The wait is counted in whole minutes from now, so a 65-minute wait shows 65 and a
			// past time gives a negative value, which is shown as overdue.
			int waitedMinutes = (int) ((predictedTimesVO.estimatedTime - currentTimeMillis) / 60000);

			// getHours and getMinutes below use the device's default time zone.
			Date estimatedArrivalTime = new Date(predictedTimesVO.estimatedTime);

			String actualWaitTime = String.valueOf(waitedMinutes) + " min";

			// Division truncates toward zero, so a time 30 seconds past gives 0 and shows "0 min";
			// only from a full minute late does the value turn negative and show as overdue.
			if (waitedMinutes < 0) {
				actualWaitTime = "Departed / Overdue";
			}

			textViewPredictedMins.setText(actualWaitTime);

			int hours = estimatedArrivalTime.getHours();
			int minutes = estimatedArrivalTime.getMinutes();

			// Single digits get a leading zero, so 9:05 shows as 09:05.
			String actualHours = hours >= 10 ? String.valueOf(hours) : "0" + String.valueOf(hours);
			String actualMins = minutes >= 10 ? String.valueOf(minutes) : "0" + String.valueOf(minutes);

			textViewPredictedTime.setText("Estimated arrival: " + actualHours + ":" + actualMins);

			// Each row gets its own listener holding that row's stop code.
			BusStopClickedListener listener = new BusStopClickedListener(predictedTimesVO.stopCode);
			allLayout.setOnClickListener(listener);

		}

		return predictionsInfoView;
	}

	@Override
	public int getCount() {
		return predictedTimesList.size();
	}

	@Override
	public PredictedTimesVO getItem(int position) {
		return predictedTimesList.get(position);
	}

	private class BusStopClickedListener implements View.OnClickListener {

		private String stopCode;

		public BusStopClickedListener(String stopCode) {
			super();
			this.stopCode = stopCode;
		}

		@Override
		public void onClick(View v) {

			// The outer field is read at tap time, so a listener set after the rows were built
			// still receives their clicks.
			if (onBusStopClickedListener != null) {
				onBusStopClickedListener.onBusStopClicked(stopCode);
			}
		}

	}

	/**
	 * Callback the host implements to learn which stop code a tapped row belongs to.
	 */
	public interface OnBusStopClicked {
		void onBusStopClicked(String stopCode);
	}

}
