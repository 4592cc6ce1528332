/*
 * Lists the stops of one bus route, named by the BUS_NUMBER extra. The route is loaded from the
 * database on an AsyncTask. A one-way route shows its outbound stops straight away; a two-way
 * route first asks for a direction in a dialog. Optional LAT/LNG extras scroll the list to the
 * nearest stop and are forwarded to the map screen along with the chosen direction's geometry and
 * stops. Tapping a stop opens its live countdown, and leaving the screen cancels any running load.
 */
package com.valsato.tubeandbus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valsato.tubeandbus.adapters.BusRouteAdapter;
import com.valsato.tubeandbus.custom.CustomAdListener;
import com.valsato.tubeandbus.database.DataBaseHelperWrapper;
import com.valsato.tubeandbus.utils.StringUtils;
import com.valsato.tubeandbus.vo.BusRouteVO;
import com.valsato.tubeandbus.vo.BusStopVO;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;

public class BusRouteActivity extends Activity {
	/**
	 * PROGRESS_DIALOG and PARSING_FINISHED share the value 0, but one is a dialog id and the other
	 * a handleMessage code.
	 */
	final static int PROGRESS_DIALOG = 0;
	final static int PARSING_FINISHED = 0;
	final static int PARSING_ERROR = 1;
	final static String BACK = "back";
	final static String OUTBOUND = "outbound";
	final static String NOT_CHOSEN = "notChosen";
	final static String ALL_STOPS = "allStops";
	/**
	 * The direction stays NOT_CHOSEN until the load finishes; layoutBusStops builds an adapter
	 * only for BACK, OUTBOUND or ALL_STOPS.
	 */
	private String busDirection = NOT_CHOSEN;
	private BusRouteVO busRouteVO;
	private String errorMessage = "";
	private String busRouteNumber;
	private BusRouteAdapter busRouteAdapter;
	private RetrieveBusRouteFromDB retrieveBusRouteFromDB;
	private String selectedBusRouteDestination = "";
	/**
	 * A latitude and longitude of both 0 mean that no location was passed in.
	 */
	private double passedInLat = 0;
	private double passedInLng = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bus_route_layout);

		// The screen is locked to portrait orientation.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		busRouteNumber = getIntent().getStringExtra("BUS_NUMBER");

		// When the extras are absent they default to 0, which turns off the nearest-stop lookup.
		passedInLat = getIntent().getDoubleExtra("LAT", 0);
		passedInLng = getIntent().getDoubleExtra("LNG", 0);
		
		
		parseBus();
		addButtonListeners();
	}

	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// The back key cancels the load before the activity finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			destroyRetrieveBusRouteTask();
			finish();
		}
		// Every key, back included, returns false.
		return false;
	}

	/**
	 * A new banner is made on each resume and takes the place of the last one.
	 */
	public void onResume() {
		super.onResume();
		setupAdMobView();
	}

	private void setupAdMobView() {
		// The banner is built in code and placed inside advertLayout, instead of being declared in
		// the layout.
		AdView adView = new AdView(this, AdSize.BANNER,
				"YOUR_ADMOB_PUBLISHER_ID");
		AdRequest request = new AdRequest();
		adView.setAdListener(new CustomAdListener(adView, this));
		adView.loadAd(request);
		LinearLayout layout = (LinearLayout) findViewById(R.id.advertLayout);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		layout.removeAllViews();
		layout.addView(adView, params);

	}

	@Override
	protected void onDestroy() {
		// The catch covers the case where no progress dialog with this id is showing.
		try {
			dismissDialog(PROGRESS_DIALOG);
		} catch (IllegalArgumentException illegal) {

		}

		destroyRetrieveBusRouteTask();
		super.onDestroy();
	}

	private void destroyRetrieveBusRouteTask() {
		if (retrieveBusRouteFromDB != null) {
			// Calling cancel(true) may interrupt the background work. Clearing the field lets
			// parseBus start a fresh task.
			retrieveBusRouteFromDB.cancel(true);
			retrieveBusRouteFromDB = null;
		}
	}

	/**
	 * This runs on the UI thread, called either from onPostExecute or from the direction dialog.
	 */
	private void handleMessage(final int which) {
		switch (which) {
		case PARSING_FINISHED: {
			try {
				dismissDialog(PROGRESS_DIALOG);
			} catch (IllegalArgumentException illegal) {

			}
			layoutBusStops();
			break;
		}
		case PARSING_ERROR: {

			try {
				dismissDialog(PROGRESS_DIALOG);
			} catch (IllegalArgumentException illegal) {

			}
			Toast errorToast = Toast.makeText(this,
					"Error retrieving Bus Stops: " + errorMessage,
					Toast.LENGTH_LONG);
			// The error toast is shown centred on the screen.
			errorToast.setGravity(Gravity.CENTER, 0, 0);
			errorToast.show();
			break;
		}
		}
	}

	private void addButtonListeners() {
		Button viewMapButton = (Button) findViewById(R.id.viewMapButton);
		viewMapButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Before the route is loaded there is nothing to draw.
				if (busRouteVO == null) {
					return;
				}
				Intent intent = new Intent(BusRouteActivity.this,
						BusRouteMapActivity.class);
				Bundle createBundle = new Bundle();

				// Any direction other than BACK sends the outbound lists, and that includes
				// one-way routes.
				if (busDirection.equals(BACK)) {

					createBundle.putParcelableArrayList("GEO_POINTS",
							busRouteVO.backGeometryList);

					createBundle.putParcelableArrayList("BUS_STOPS",
							busRouteVO.backBusStopList);
				} else {

					createBundle.putParcelableArrayList("GEO_POINTS",
							busRouteVO.outboundGeometryList);

					createBundle.putParcelableArrayList("BUS_STOPS",
							busRouteVO.outboundBusStopList);
				}
				intent.putExtras(createBundle);
				// The passed-in location is forwarded unchanged to the map screen.
				intent.putExtra("LAT", passedInLat);
				intent.putExtra("LNG", passedInLng);
				startActivity(intent);
			}
		});

	}

	private void layoutBusStops() {
		TextView tv = (TextView) findViewById(R.id.textViewBusRouteName);
		// One-way routes never set a destination, so they get the "All stops of N" heading. A
		// chosen direction gives a heading such as "73 Towards X".
		if (selectedBusRouteDestination == null
				|| selectedBusRouteDestination.equals("")) {
			tv.setText("All stops of " + busRouteNumber);
		} else {
			tv.setText(busRouteNumber + " Towards "
					+ selectedBusRouteDestination);
		}
		tv.setTextColor(Color.WHITE);
		ListView lv = (ListView) findViewById(R.id.busRouteListview);
		if (busRouteAdapter != null) {
			busRouteAdapter = null;
		}
		if (busDirection.equals(BACK)) {
			busRouteAdapter = new BusRouteAdapter(this,
					busRouteVO.backBusStopList);
		} else if (busDirection.equals(OUTBOUND)) {
			busRouteAdapter = new BusRouteAdapter(this,
					busRouteVO.outboundBusStopList);
		} else if (busDirection.equals(ALL_STOPS)) {
			busRouteAdapter = new BusRouteAdapter(this,
					busRouteVO.allBusStopsList);
		}
		// A new adapter and click listener are attached on every layout pass.
		lv.setAdapter(busRouteAdapter);
		lv.setOnItemClickListener(new ItemClickListener());
		// The list scrolls to the row nearest the passed-in location, or to row 0 when none was
		// given.
		lv.setSelection(getCurrentStopPosition());
	}

	private int getCurrentStopPosition() {
		int stopPosition = 0;
		// The search runs only when a location was supplied; a point of exactly 0,0 is treated as
		// no location.
		if (passedInLat != 0 || passedInLng != 0) {

			// distanceBetween writes the distance in metres to results[0]. The three-slot array
			// leaves room for the bearings it can also fill.
			float[] results = new float[3];
			float lowestDistance = Float.MAX_VALUE;
			for (int index = 0; index < busRouteAdapter.getBusStopList().size(); index++) {
				BusStopVO busStopVO = busRouteAdapter
						.getBusStopList().get(index);
				Location.distanceBetween(passedInLat, passedInLng,
						busStopVO.latitude, busStopVO.longitude, results);
				// The comparison is strict, so ties keep the earlier stop. For example, distances
				// of 300, 120 and 120 select index 1.
				if (results[0] < lowestDistance) {
					lowestDistance = results[0];
					stopPosition = index;
				}
			}
		}
		
		return stopPosition;
	}

	private class ItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			ListView lv = (ListView) parent;
			// The adapter is read back from the list, so the tapped stop always comes from the
			// direction currently shown.
			BusRouteAdapter busRouteAdapter = (BusRouteAdapter) lv.getAdapter();
			ArrayList<BusStopVO> busStops = busRouteAdapter.getBusStopList();
			BusStopVO selectedStop = busStops.get(position);
			Intent intent = new Intent(BusRouteActivity.this,
					LiveCountDownActivity.class);
			// The countdown screen receives the stop's name, code and towards text as extras.
			intent.putExtra("STOP_NAME", selectedStop.name);
			intent.putExtra("STOP_NUMBER", selectedStop.stopCode);
			intent.putExtra("TOWARDS", selectedStop.towards);
			startActivity(intent);
		}

	}

	private void parseBus() {
		// The route number is upper-cased before the lookup and before it is used in headings and
		// toasts.
		busRouteNumber = StringUtils.convertTextToUpperCase(busRouteNumber);

		// Any earlier task is cancelled first, so only one load runs at a time.
		destroyRetrieveBusRouteTask();
		retrieveBusRouteFromDB = new RetrieveBusRouteFromDB();
		// The string argument is not read by doInBackground.
		retrieveBusRouteFromDB.execute("");

	}

	private class RetrieveBusRouteFromDB extends
			AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			// The string "0" marks success; otherwise the result is the exception's message. A
			// null message makes the result null, which onPostExecute also treats as failure.
			String flag = "0";

			try {

				// busRouteVO is assigned here on the background thread and read in onPostExecute
				// on the UI thread.
				busRouteVO = DataBaseHelperWrapper.getInstance().getBusRouteVO(
						busRouteNumber);

			} catch (Exception e) {

				flag = e.getMessage();

			}
			return flag;
		}

		@Override
		protected void onPostExecute(String result) {
			// Any result other than "0" is a failed lookup, which shows the error toast and
			// closes the screen.
			if ((result != null) && (result.equals("0"))) {
				// Everything is ok, field are populated
				if (busRouteVO != null) {// bus was returned.
					// One-way routes skip the direction dialog entirely.
					if (busRouteVO.isOneWay) {// only outbound direction
						busDirection = OUTBOUND;
						handleMessage(PARSING_FINISHED);
					} else {// two directions, 1 outbound one back
						showDirectionChoice(busRouteVO);
					}
				} else {
					Toast toast = Toast.makeText(BusRouteActivity.this,
							"There was an error retrieving bus route "
									+ busRouteNumber
									+ " Please report this bus route as missing.",
							Toast.LENGTH_LONG);
					toast.show();
					finish();
				}

			} else {
				Toast toast = Toast.makeText(BusRouteActivity.this,
						"There was an error retrieving bus route "
								+ busRouteNumber
								+ " Please report this bus route as missing.",
						Toast.LENGTH_LONG);
				toast.show();
				finish();
			}
		}
	}

	private void showDirectionChoice(BusRouteVO busRouteVO) {

		// Index 0 is the back direction and index 1 the outbound one; the click handler relies on
		// this order.
		final CharSequence[] items = { busRouteVO.backDirection,
				busRouteVO.outboundDirection };

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Choose direction");
		// Passing -1 leaves nothing preselected. Tapping an item closes the dialog and lays out
		// the stops at once.
		builder.setSingleChoiceItems(items, -1,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						if (item == 0) {
							busDirection = BACK;
						} else {
							busDirection = OUTBOUND;
						}
						// The chosen direction's text becomes the destination shown in the
						// heading.
						selectedBusRouteDestination = items[item].toString();
						dialog.dismiss();
						handleMessage(PARSING_FINISHED);
					}
				});
		AlertDialog alert = builder.create();
		alert.show();

	}
}
