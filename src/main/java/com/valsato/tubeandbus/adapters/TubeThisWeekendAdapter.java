/*
 * Shows one row per TubeServiceVO with the line name drawn in colours looked up by that name
 * through ColourUtils, the status text, and the message only when there is one. Each row view is
 * inflated fresh from the list the adapter was given.
 */
package com.valsato.tubeandbus.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valsato.tubeandbus.R;
import com.valsato.tubeandbus.utils.ColourUtils;
import com.valsato.tubeandbus.vo.TubeServiceVO;

import java.util.ArrayList;

/**
 * Adapter for line statuses, current or this weekend: the line name in its colours, the status
 * and any message.
 */
public class TubeThisWeekendAdapter extends ArrayAdapter<TubeServiceVO> {

	private Context context;
	private ArrayList<TubeServiceVO> services;

	public TubeThisWeekendAdapter(Context context, ArrayList<TubeServiceVO> services) {
		super(context, R.layout.tube_service_layout, services);

		this.context = context;
		// This is the same list given to the superclass, so getView's positions match the
		// superclass's items.
		this.services = services;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View serviceView = inflater.inflate(R.layout.tube_service_layout, null);

		TubeServiceVO service = services.get(position);

		TextView lineName = (TextView) serviceView.findViewById(R.id.tubeLineTextView);
		TextView lineStatus = (TextView) serviceView.findViewById(R.id.tubeLineStatusTextView);
		TextView lineMessage = (TextView) serviceView.findViewById(R.id.tubeLineMessageTextView);

		lineName.setText(service.name);
		// The background and text colours are both looked up by the line name, so a name
		// ColourUtils does not know gets whatever colours it returns for that case.
		lineName.setBackgroundColor(ColourUtils.getTubeLineColor(context, service.name));
		lineName.setTextColor(ColourUtils.getTubeLineTextColor(context, service.name));

		lineStatus.setText(service.statusText);

		// Status fields are read from feed attributes, so a missing one is null.
		if (service.messageText == null || service.messageText.length() == 0) {
			// Hiding the message removes its space from the row. Because each row is newly
			// inflated, a row that has a message never starts out hidden.
			lineMessage.setVisibility(View.GONE);
		} else {
			lineMessage.setText(service.messageText);
		}

		return serviceView;
	}

}
