/*
 * Builds one row per saved journey, showing its name and its start and end points, and optionally
 * a delete button in place of the arrow icon. The showDeleteButton flag is read inside getView, so
 * it shapes only rows built after it changes. Pressing delete opens a confirmation dialog. On Yes,
 * the journey is removed from PersistentPreferences by name and a SAVED_JOURNEY_REMOVED message is
 * posted to the handler given at construction, while the adapter's own list is left as it was.
 */
package com.valsato.tubeandbus.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsato.tubeandbus.PersistentPreferences;
import com.valsato.tubeandbus.R;
import com.valsato.tubeandbus.constants.Constants;
import com.valsato.tubeandbus.vo.JourneyPlannerSavedJourneyVO;

import java.util.ArrayList;

public class JourneyPlannerSavedJourneysAdapter extends ArrayAdapter<JourneyPlannerSavedJourneyVO> {

	private boolean showDeleteButton;
	private Context context;
	private ArrayList<JourneyPlannerSavedJourneyVO> list;
	/**
	 * Handler that receives removal notices through sendMessage; the dialog's Yes button is what
	 * triggers them.
	 */
	private Handler handler;

	public JourneyPlannerSavedJourneysAdapter(Context context, ArrayList<JourneyPlannerSavedJourneyVO> list, Handler mainHandler) {
		super(context, R.layout.journey_planner_route_results, list);
		this.context = context;
		this.list = list;
		this.handler = mainHandler;
	}

	public void showDeleteButton(boolean value) {
		this.showDeleteButton = value;
	}

	public boolean isDeleteButtonShowing() {
		return showDeleteButton;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call, so views set up for one journey never carry over
		// to another.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View myView = inflater.inflate(R.layout.journey_planner_saved_journeys_info, null);

		JourneyPlannerSavedJourneyVO journeyVO = list.get(position);

		TextView textViewName = (TextView) myView.findViewById(R.id.savedJourneyNameTextview);
		TextView textViewOrigin = (TextView) myView.findViewById(R.id.savedJourneyOriginTextview);
		TextView textViewDestination = (TextView) myView.findViewById(R.id.savedJourneyDestinationTextview);

		textViewName.setText(journeyVO.name);

		// An origin containing WGS84 is taken as raw co-ordinates and replaced by fixed text
		// rather than shown as is; the destination below follows the same rule.
		if (journeyVO.origin.contains("WGS84")) {
			textViewOrigin.setText("From User specified co-ordinates");
		} else {
			textViewOrigin.setText("From " + journeyVO.origin);
		}

		if (journeyVO.destination.contains("WGS84")) {
			textViewDestination.setText("To User specified co-ordinates");
		} else {
			textViewDestination.setText("To " + journeyVO.destination);
		}

		// When the flag is off, the button and the arrow keep whatever visibility the layout gives
		// them.
		if (showDeleteButton) {
			Button buttontoDelete = (Button) myView.findViewById(R.id.savedJourneyDeleteButton);
			// The listener keeps the journey's name, not its position, so the removal targets that
			// name even if the list order shifts.
			buttontoDelete.setOnClickListener(new RemoveButtonClickListener(journeyVO.name));
			buttontoDelete.setVisibility(View.VISIBLE);

			ImageView arrowImage = (ImageView) myView.findViewById(R.id.adapterIcon);
			arrowImage.setVisibility(View.GONE);

		}

		return myView;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public JourneyPlannerSavedJourneyVO getItem(int position) {
		return list.get(position);
	}

	public ArrayList<JourneyPlannerSavedJourneyVO> getSavedJourneys() {
		return list;
	}

	private void removeJourney(String name) {
		PersistentPreferences.removeJourney(context, name);
	}

	/**
	 * arg1 carries the message type and arg2 an id; removal passes -1 because it has no id to
	 * send.
	 */
	private void sendMessage(int messageType, int id) {
		Message msg = handler.obtainMessage();
		msg.arg1 = messageType;
		msg.arg2 = id;
		handler.sendMessage(msg);
	}

	private class RemoveButtonClickListener implements android.view.View.OnClickListener {

		private String name;

		public RemoveButtonClickListener(String name) {
			this.name = name;
		}

		@Override
		public void onClick(View v) {
			showAreYouSurePrompt();
		}

		private void showAreYouSurePrompt() {

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			// setCancelable(false) stops the back key from closing the prompt, so the user must
			// pick Yes or No.
			builder.setMessage("Are you sure you wish to delete this route?").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Storage is updated before the message goes out, so whatever handles the
					// message finds the journey already removed.
					removeJourney(name);
					sendMessage(Constants.SAVED_JOURNEY_REMOVED, -1);
					dialog.cancel();
				}
			}).setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});

			AlertDialog alert = builder.create();
			alert.show();

		}

	}

}
