/*
 * Shows live arrivals for one bus stop, whose number comes from the launching intent, by fetching
 * the countdown feed and listing the results. onCreate loads the stop, builds the feed URL and
 * loads any saved route filter, then shows the progress dialog; onPrepareDialog starts a
 * ParseURLRequest. That task fills the shared parser on a worker thread, retries failures up to 20
 * times, then hands the outcome to handleMessage on the UI thread. A success rebuilds the list and
 * schedules a one-shot 30 second timer whose fetch does the same, so each success schedules the
 * next refresh, while errors from those timer fetches are not shown. The filter dialog narrows the
 * list by route and can store the choice for the stop.
 */
package com.valsato.tubeandbus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valsato.tubeandbus.adapters.BusStopAdapter;
import com.valsato.tubeandbus.custom.CustomAdListener;
import com.valsato.tubeandbus.custom.CustomAlertDialog;
import com.valsato.tubeandbus.database.DataBaseHelperWrapper;
import com.valsato.tubeandbus.parsers.ParseBusStopArrivals;
import com.valsato.tubeandbus.vo.BusArrivalVO;
import com.valsato.tubeandbus.vo.BusStopVO;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;

public class LiveCountDownActivity extends Activity {

	/**
	 * Count of extra attempts after a failed fetch, so one failure chain makes up to 21 requests
	 * before the error is reported.
	 */
	private static final int MAX_NUMBER_RETRIES = 20;

	/**
	 * Managed dialog id; showing it is also what starts a fetch, through onPrepareDialog.
	 */
	static final int PROGRESS_DIALOG = 0;

	/**
	 * Result codes that doInBackground returns and handleMessage branches on.
	 */
	static final int PARSING_FINISHED = 0;
	static final int PARSING_ERROR = 1;

	/**
	 * Comes from the database, or is an empty BusStopVO; doInBackground replaces it with the
	 * feed's stop when its name is empty.
	 */
	private BusStopVO currentBusStop;
	/**
	 * Shared by the worker thread, which resets and refills it on each fetch, and by the UI
	 * thread, which reads busArrivalList and messages.
	 */
	private ParseBusStopArrivals parser;

	private BusStopAdapter busStopAdapter;
	/**
	 * Replaced in onCreate by the "STOP_NUMBER" extra, which getStringExtra returns as null when
	 * absent.
	 */
	private String selectedBusStopNumber = NOT_SET;
	private boolean isFavourite;
	private ProgressDialog progressDialog;
	static final String NOT_SET = "NOT_SET";
	/**
	 * Built once in onCreate; every fetch, retries included, reads this field rather than the
	 * task's argument.
	 */
	private String stopBoardUrl;
	/**
	 * One-shot refresh timer; it is cancelled and nulled before being replaced, on back and on
	 * destroy.
	 */
	private Timer timer;
	/**
	 * The one task tracked at a time; each new fetch cancels the previous one through
	 * destroyParseURLRequest first.
	 */
	private ParseURLRequest parseURLRequest;
	/**
	 * True only while a timer-started fetch runs; it keeps handleMessage from showing the error
	 * screen and is cleared there for both outcomes.
	 */
	private boolean refreshing;
	/**
	 * Message of the last failure, set to "" when null so handleMessage can call equals on it.
	 */
	private String errorMessage = "";
	/**
	 * Retries made in the current failure chain; reset to 0 whenever a result reaches
	 * handleMessage.
	 */
	private int parsingTryCount = 0;
	/**
	 * Saved route filter for this stop; when non-empty, notifyAdapterOfUpdate applies it on every
	 * fetch.
	 */
	private  ArrayList<String> savedFiltersList;
	/**
	 * Distinct route names from the last successful fetch, offered as the filter dialog's choices.
	 */
	private  ArrayList<String> potentialBusRoutesToFilter;
	/**
	 * Routes ticked at the last Filter press, cleared and refilled in place; after
	 * filterCountDownByBus, savedFiltersList refers to this same list object.
	 */
	private ArrayList<String> filteredBusRoutes = new ArrayList<String>();
	/**
	 * Set by the Yes or No answer just before filterCountDownByBus reads it to decide whether to
	 * store the filter.
	 */
	private boolean saveFilter;
	/**
	 * Set by getFilteredBusList; notifyAdapterOfUpdate reads it only when there is no saved
	 * filter.
	 */
	private boolean listFiltered;
	
	/**
	 * Base text sizes for the header, each enlarged by the font size preference in
	 * setTextViewTextSizeFromPreferences.
	 */
	public static final float DEFAULT_STOP_NAME_TEXT_SIZE = 25.329987f;
	public static final float DEFAULT_STOP_TOWARDS_TEXT_SIZE = 15f;
	public static final float DEFAULT_STOP_ROUTES_TEXT_SIZE = 15f;
	
	/**
	 * The stop number is read first because the database lookup, the favourite star, the URL and
	 * the filters all depend on it. The parser must exist before parseBusStop, because showing the
	 * dialog starts the task that uses it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.live_countdown_layout);	
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.selectedBusStopNumber = this.getIntent().getStringExtra("STOP_NUMBER");

		// A failed lookup is only logged and leaves currentBusStop null; the empty object below
		// then gives later field reads something to work on.
		try {
			currentBusStop = DataBaseHelperWrapper.getInstance().getBusStop(selectedBusStopNumber);
		} catch (Exception e) {
			Log.d("d", "f");
		}
		
		if (currentBusStop == null) {
			currentBusStop = new BusStopVO();
		}
		
		determineFavourite();
		stopBoardUrl = "http://countdown.api.tfl.gov.uk/interfaces/ura/instant_V1?StopCode1=" + selectedBusStopNumber + "&ReturnList=StopPointName,LineName,DestinationText,EstimatedTime,RegistrationNumber,MessageText"; 
		checkForFilters();
		parser = new ParseBusStopArrivals();
		// Only shows the progress dialog; the request itself is started by onPrepareDialog.
		parseBusStop();
		setupButtonListeners();
	}		

	/**
	 * Builds a fresh ad on each resume. Once an adapter exists, the list is redrawn and font sizes
	 * are reapplied, so a change made in Preferences shows on return.
	 */
	public void onResume() {	
		super.onResume();
		setupAdMobView();
		if (parser != null && parser.busArrivalList != null && busStopAdapter != null) {
			busStopAdapter.notifyDataSetChanged();
			setTextViewTextSizeFromPreferences();
		}
	}

	/**
	 * Back stops the timer and any running fetch before finishing, so neither fires afterwards.
	 * Every key returns false without calling super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			destroyParseURLRequest();
			finish();
		}

		return false;
	}
	
	/**
	 * dismissDialog throws IllegalArgumentException when the dialog was never shown, so that case
	 * is ignored. Timer and task are stopped so neither calls back into a destroyed activity.
	 */
	@Override	
	protected void onDestroy() {
		try { dismissDialog(PROGRESS_DIALOG); } catch (IllegalArgumentException iae) {}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		destroyParseURLRequest();
		super.onDestroy();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    menu.add(0, R.id.countdownHelp, 0, "Help").setIcon(android.R.drawable.ic_menu_help);
	    menu.add(0, R.id.countdownRefresh, 0, "Refresh").setIcon(R.drawable.refresh);
	    menu.add(0, R.id.applicationSettings, 0, R.string.settings_title).setIcon(android.R.drawable.ic_menu_preferences);
	    
	    return true;
	}

	/**
	 * Refresh starts a fetch directly, Help shows an image dialog, and Settings opens Preferences;
	 * other ids fall through to super.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		
	    if (item.getItemId() == R.id.countdownRefresh) {
	    	manualRefresh();
	    } else if (item.getItemId() == R.id.countdownHelp) {
	    	showHelp();
		} else if (item.getItemId() == R.id.applicationSettings) {
			Intent intent = new Intent(LiveCountDownActivity.this, Preferences.class);
		    startActivity(intent);
		} else {
	    	result = super.onOptionsItemSelected(item);
	    }

	    return result;
	}
	
	/**
	 * Each call replaces whatever advertLayout holds, so repeated resumes leave a single banner in
	 * it.
	 */
	private void setupAdMobView() {
	    AdView adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
	    AdRequest request = new AdRequest();
		adView.setAdListener(new CustomAdListener(adView, this));
	    adView.loadAd(request);
	    
		LinearLayout layout = (LinearLayout)findViewById(R.id.advertLayout);
	    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
	    layout.removeAllViews();
	    layout.addView(adView, params);
	}

	/**
	 * A task cancelled through AsyncTask.cancel gets onCancelled rather than onPostExecute, so a
	 * stale fetch neither retries nor reaches handleMessage.
	 */
	private void destroyParseURLRequest() {
		if (parseURLRequest != null) {
			parseURLRequest.cancel(true);
			parseURLRequest = null;
		}
	}
	
	private void showHelp() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        ImageView image = new ImageView(this);
        image.setImageResource(R.drawable.countdown_help);

        builder.setView(image);
        builder.show();
	}

	/**
	 * Sets isFavourite from the stored favourites and shows the matching star.
	 */
	private void determineFavourite() {
		isFavourite = BusFavouritesController.isStopFavourite(this, selectedBusStopNumber);
		Button favButton = (Button)findViewById(R.id.favouritesButton);
		if(isFavourite) {
			favButton.setBackgroundResource(android.R.drawable.btn_star_big_on);
		} else {
			favButton.setBackgroundResource(android.R.drawable.btn_star_big_off);
		}
	}
	
	/**
	 * Unlike the timer path, this leaves refreshing false, so a failure that outlasts the retries
	 * shows the error screen. The label stays at "Retrieving latest data" until
	 * notifyAdapterOfUpdate writes the time.
	 */
	private void manualRefresh() {
		updateLastUpdated();
		destroyParseURLRequest();
		parseURLRequest = new ParseURLRequest();
		parseURLRequest.execute(stopBoardUrl); 
	}
	
	/**
	 * The Activity creates a managed dialog once per id and reuses it; for any other id this
	 * returns the field as it stands, null before the first call.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == PROGRESS_DIALOG) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage("Retrieving Bus Arrivals");
		} 

		return progressDialog;
	}

	/**
	 * Runs on every showDialog call, so each showing of the progress dialog starts a new fetch and
	 * cancels the old one.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		if (id == PROGRESS_DIALOG) {
			destroyParseURLRequest();
			parseURLRequest = new ParseURLRequest();
			parseURLRequest.execute(stopBoardUrl);
		}
	}

	/**
	 * A success hides the spinner, shows the list, rebuilds the route choices, lays out the stop
	 * and schedules the next refresh. An error is drawn only for fetches not started by the timer.
	 * Example: with tflSystemProblems set and notification "N", the panel reads "N" plus the note,
	 * unless errorMessage is the "No data returned" text, which replaces it with the generic line.
	 * With the flag clear, errorString stays "" and also gets the generic line.
	 */
	private void handleMessage(int message) {      
		if (message == PARSING_FINISHED) {
			try { dismissDialog(PROGRESS_DIALOG); } catch (IllegalArgumentException iae) {}
			ListView busListView = (ListView)findViewById(R.id.listBuses);			
			busListView.setVisibility(ListView.VISIBLE);
			
			setupFilteredBusRoutes();
			layoutBusStops();
			setupRefreshTimer();
			
		} else if (message == PARSING_ERROR && !refreshing) {	
			try { dismissDialog(PROGRESS_DIALOG); } catch (IllegalArgumentException iae) {}
			ListView busListView = (ListView)findViewById(R.id.listBuses);			
			busListView.setVisibility(ListView.GONE);
			LinearLayout errorLayout = (LinearLayout)findViewById(R.id.errorLayout);
			errorLayout.setVisibility(LinearLayout.VISIBLE);
			TextView titleText = (TextView)findViewById(R.id.textViewBusStopName);
			// Falls back to "Bus stop not found" when neither the database nor the feed supplied a
			// name.
			titleText.setText(!currentBusStop.name.equals("") ? currentBusStop.name : "Bus stop not found");
			String errorString = "";
			
			if (PersistentPreferences.tflSystemProblems) {
				errorString = PersistentPreferences.getLastNotificationMessage(this) + "\n\nPlease note, this is nothing to do with the app!";
			} 			
			
			if (errorString.equals("") || errorMessage.equals("No data returned from tfl server.  Please try again")) {
				errorString = "The tfl countdown system is currently not supplying any data for this stop.";
			}
			
			TextView errorText = (TextView)findViewById(R.id.textViewErrorInfo);
			errorText.setText(errorString);
		}
		
		// Cleared for both outcomes, so only the fetch that set it can hide an error.
		refreshing = false;
	}

	/**
	 * Cancelling first keeps a single pending timer. The task runs once, 30000 ms = 30 s later, on
	 * the Timer's own thread.
	 */
	private void setupRefreshTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		
		long refreshRate = 30000L;

		timer = new Timer();
		timer.schedule(new MyTimerTask(), refreshRate);		
	}
	
	/**
	 * The indicator suffix is left out when it is empty or the literal "null"; for example, name
	 * "High St" with indicator "K" gives "High St (K)". When the feed carried alert messages, the
	 * error panel is reused as a clickable alerts banner.
	 */
	private void layoutBusStops() {
		TextView titleText = (TextView)findViewById(R.id.textViewBusStopName);
		String indicator = !currentBusStop.indicator.equals("") && !currentBusStop.indicator.equals("null") ? " (" + currentBusStop.indicator + ")" : "";
		titleText.setText(currentBusStop.name + indicator);

		TextView towardsText = (TextView)findViewById(R.id.textViewBusStopTowards);
		towardsText.setText(!currentBusStop.towards.equals("") && !currentBusStop.towards.equals("null") ? "Towards " + currentBusStop.towards : "Towards various destinations");
		
		TextView routesText = (TextView)findViewById(R.id.textViewBusStopRoutes);
		routesText.setText("Routes " + currentBusStop.routes);
		// The parser's own list, which each refresh refills, so the click listener shows the latest
		// alerts.
		final ArrayList<String> messages = parser.messages;
		if (messages != null && messages.size() > 0) {
			LinearLayout errorLayout = (LinearLayout)findViewById(R.id.errorLayout);
			TextView tv = (TextView)findViewById(R.id.textViewErrorInfo);
			errorLayout.setVisibility(LinearLayout.VISIBLE);
			tv.setText("There are alerts available for this stop. Please click to view them");
			errorLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					    ArrayList<CustomAlertDialog.UserNotification> list = new ArrayList<CustomAlertDialog.UserNotification>();
					    for (int i = 0; i < messages.size(); i++) {
					    	CustomAlertDialog.UserNotification un = new CustomAlertDialog.UserNotification("", messages.get(i));
					    	list.add(un);
					    }
					    
					    CustomAlertDialog dialog = new CustomAlertDialog(LiveCountDownActivity.this, "Bus Stop Warnings", list);
					    dialog.show();
					}
				});
		}
		
		// Font sizes come before the adapter; notifyAdapterOfUpdate may finish the activity when
		// no arrivals came back.
		setTextViewTextSizeFromPreferences();
		
		notifyAdapterOfUpdate();

		// The star is only turned on here; turning it off is left to determineFavourite and the
		// favourites button.
		if (isFavourite) {
			Button favButton = (Button)findViewById(R.id.favouritesButton);
			favButton.setBackgroundResource(android.R.drawable.btn_star_big_on);
		}
	}

	/**
	 * Each size is default × (1 + multiplier/100). Example: multiplier 20 gives a title of 25.33 ×
	 * 1.2 ≈ 30.40 and 15 × 1.2 = 18 for the other two; multiplier 0 keeps the defaults.
	 */
	private void setTextViewTextSizeFromPreferences() {
		TextView titleText = (TextView)findViewById(R.id.textViewBusStopName);
		TextView towardsText = (TextView)findViewById(R.id.textViewBusStopTowards);
		TextView routesText = (TextView)findViewById(R.id.textViewBusStopRoutes);
		int preferencesMultiplier = Preferences.getFontSizeMultiplier(this);
		float scale;
		
		if (preferencesMultiplier == 0) {
			scale = 0f;
		} else {
			scale = ((float)preferencesMultiplier/(float)100);
		}
		
		float titleTarget = LiveCountDownActivity.DEFAULT_STOP_NAME_TEXT_SIZE * scale;
		titleTarget += LiveCountDownActivity.DEFAULT_STOP_NAME_TEXT_SIZE;
		titleText.setTextSize(titleTarget);
		float towardsTarget = LiveCountDownActivity.DEFAULT_STOP_TOWARDS_TEXT_SIZE * scale;
		float routesTarget = LiveCountDownActivity.DEFAULT_STOP_ROUTES_TEXT_SIZE * scale;
		towardsTarget += LiveCountDownActivity.DEFAULT_STOP_TOWARDS_TEXT_SIZE;
		routesTarget += LiveCountDownActivity.DEFAULT_STOP_ROUTES_TEXT_SIZE;
		towardsText.setTextSize(towardsTarget);
		routesText.setTextSize(routesTarget);
	}
	
	private void updateLastUpdated() {
		TextView lastUpdated = (TextView)findViewById(R.id.textViewLastUpdated);
		lastUpdated.setText("Retrieving latest data");
	}

	/**
	 * An empty arrival list shows a toast, finishes and returns before any index 0 read. A
	 * non-empty saved filter takes the filter path; otherwise a new adapter gets either the last
	 * dialog filter or a full copy.
	 */
	private void notifyAdapterOfUpdate() {
		ListView busListView = (ListView)findViewById(R.id.listBuses);			
		
		if (parser == null || parser.busArrivalList.size() < 1) {
			Toast.makeText(this, "No bus arrivals found.  Please try again", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		
		if (savedFiltersList != null && savedFiltersList.size() > 0) {
			filterCountdownResultsWithSavedFilter();
		} else {
			if (busStopAdapter != null) {
				busStopAdapter = null;
			}
			
			if (listFiltered) {
				busStopAdapter = new BusStopAdapter(this, getFilteredBusList(filteredBusRoutes), currentBusStop.latitude, currentBusStop.longitude);
			} else {
				busStopAdapter = new BusStopAdapter(this, getBusArrivalsList(), currentBusStop.latitude, currentBusStop.longitude);
			}
			
			// The two calls pass listeners of different types, one for route clicks and one for
			// predicted arrival clicks.
			busStopAdapter.setClickedListener(arrivalClicked);
			busStopAdapter.setClickedListener(predictedArrivalClicked);
			busListView.setAdapter(busStopAdapter);
			busStopAdapter.notifyDataSetChanged();
		}

		// The first arrival's timestamp is read as milliseconds since the epoch and shown in the
		// device's local time.
		long last = Long.parseLong(parser.busArrivalList.get(0).getLastUpdated());
		Date currentTime = new Date(last);
		int hours = currentTime.getHours();
		int minutes = currentTime.getMinutes();
		int seconds = currentTime.getSeconds();
		String hourText = "";
		String minuteText = "";
		String secondText = "";
		// Each part is zero-padded to two digits, so 9:05:07 is shown as "09:05:07".
		if (hours < 10) {
			hourText = "0" + String.valueOf(hours);
		} else {
			hourText = String.valueOf(hours);
		}

		if (minutes < 10) {
			minuteText = "0" + String.valueOf(minutes);
		} else {
			minuteText = String.valueOf(minutes);
		}

		if (seconds < 10) {
			secondText = "0" + String.valueOf(seconds);
		} else {
			secondText = String.valueOf(seconds);
		}

		TextView lastUpdated = (TextView)findViewById(R.id.textViewLastUpdated);
		lastUpdated.setText("Last Updated: " + hourText + ":" + minuteText + ":" + secondText);
	}
	
	/**
	 * Ticks each choice equal to a saved route; saved routes absent from the current choices are
	 * ignored.
	 */
	private void setSelectionsBasedOnStoredFilter(boolean[] selections, CharSequence[] numbers) {
		for (int i = 0; i < savedFiltersList.size(); i++) {
			for (int j = 0; j < numbers.length; j++) {
				if (numbers[j].toString().equals(savedFiltersList.get(i))) {
					selections[j] = true;
				}
			}
		}
	}
	
	/**
	 * Both buttons ignore clicks until a fetch has produced at least one arrival.
	 */
	private void setupButtonListeners() {
		Button favouriteButton = (Button)findViewById(R.id.favouritesButton);
		favouriteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (currentBusStop == null || parser == null || parser.busArrivalList == null || parser.busArrivalList.size() == 0) {
					return;
				}

				Button favButton = (Button)findViewById(R.id.favouritesButton);
				if(isFavourite) {
					removeStopFromFavourites();
					favButton.setBackgroundResource(android.R.drawable.btn_star_big_off);
				} else {
					addStopToFavourites();
					favButton.setBackgroundResource(android.R.drawable.btn_star_big_on);
				}
			}
		});

		Button filterButton = (Button)findViewById(R.id.filterButton);
		filterButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (currentBusStop == null || parser == null || parser.busArrivalList == null || parser.busArrivalList.size() == 0 || potentialBusRoutesToFilter == null) {
					return;
				}

				// Choices and ticks are parallel arrays, and index i of one matches index i of the
				// other.
				final CharSequence[] numbers = potentialBusRoutesToFilter.toArray(new CharSequence[potentialBusRoutesToFilter.size()]);
				final boolean[] selections = new boolean[numbers.length];
				
				setSelectionsBasedOnStoredFilter(selections, numbers);
				
				AlertDialog.Builder builder = new AlertDialog.Builder(LiveCountDownActivity.this);
				builder.setTitle("Filter bus");

				// Ticks are written into selections as the user toggles them and are read only
				// when Filter is pressed.
				builder.setMultiChoiceItems(numbers, selections, new DialogInterface.OnMultiChoiceClickListener() {
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						selections[which] = isChecked;
					}
				});

				builder.setPositiveButton("Filter", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, int which) {

						filteredBusRoutes.clear();
						for (int i = 0; i < selections.length; i++) {
							// A choice labelled "Save filter to favourite?" is skipped, so only
							// route entries reach the filter.
							if (selections[i] && !numbers[i].toString().equals("Save filter to favourite?")) {
								filteredBusRoutes.add(numbers[i].toString());
							}
						}
						
						// Both answers apply the same filter; they differ only in saveFilter,
						// which decides whether storeFilter runs.
						AlertDialog.Builder builder = new AlertDialog.Builder(LiveCountDownActivity.this);
						builder.setTitle("Save filter?");
						builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								saveFilter = true;
								filterCountDownByBus(filteredBusRoutes);
								dialog.dismiss();
							}
						}).setNegativeButton("No", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								saveFilter = false;
								filterCountDownByBus(filteredBusRoutes);
								dialog.dismiss();
							}
						});

						AlertDialog alert = builder.create();				
						alert.show();
					}
				});

				builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				AlertDialog alert = builder.create();
				alert.show();
			}
		});
	}

	/**
	 * Rebuilt on each success so the choices match the latest arrivals. finish does not return, so
	 * an empty list still runs the loop, which then adds nothing.
	 */
	private void setupFilteredBusRoutes() {
		potentialBusRoutesToFilter = new ArrayList<String>();
		
		if (parser != null && parser.busArrivalList.size() < 1) {
			Toast.makeText(this, "No bus arrivals found.  Please try again", Toast.LENGTH_SHORT).show();
			finish();
		}
		
		for (int i = 0; i < parser.busArrivalList.size(); i++) {
			BusArrivalVO arrivalVO = parser.busArrivalList.get(i); 
			addBusRouteToFilteredList(arrivalVO);
		}
	}
	
	/**
	 * Linear scan keeps the first occurrence; routes "25", "8", "25" become ["25", "8"].
	 */
	private void addBusRouteToFilteredList(BusArrivalVO busArrivalVO) {
		String routeName = busArrivalVO.getRouteName();
		boolean stringPresent = false;
		for (int i = 0; i < potentialBusRoutesToFilter.size(); i++) {
			String number = potentialBusRoutesToFilter.get(i);
			if (number.equals(routeName)) {
				stringPresent = true;
				break;
			}
		}
		
		if (!stringPresent) {
			potentialBusRoutesToFilter.add(routeName);
		}
	}

	/**
	 * savedFiltersList takes this same list, so later fetches keep applying the filter through
	 * notifyAdapterOfUpdate, stored or not.
	 */
	private void filterCountDownByBus(ArrayList<String> filteredBusList) {
		if (parser != null && parser.busArrivalList.size() >= 1) {
			ListView busListView = (ListView)findViewById(R.id.listBuses);			
			if (busStopAdapter != null) {
				busStopAdapter = null;
			}
			busStopAdapter = new BusStopAdapter(this, getFilteredBusList(filteredBusList), currentBusStop.latitude, currentBusStop.longitude);
			busStopAdapter.setClickedListener(arrivalClicked);
			busStopAdapter.setClickedListener(predictedArrivalClicked);
			busListView.setAdapter(busStopAdapter);
			busStopAdapter.notifyDataSetChanged();
			savedFiltersList = filteredBusList;
			if (saveFilter) {
				storeFilter();
			}
		}
	}

	/**
	 * Used on each fetch while a saved filter is non-empty, and restarts the "Filters On"
	 * animation.
	 */
	private void filterCountdownResultsWithSavedFilter() {
		if (parser != null && parser.busArrivalList.size() >= 1) {
			ListView busListView = (ListView)findViewById(R.id.listBuses);			
			if (busStopAdapter != null) {
				busStopAdapter = null;
			}
			busStopAdapter = new BusStopAdapter(this, getFilteredBusList(savedFiltersList), currentBusStop.latitude, currentBusStop.longitude);
			busStopAdapter.setClickedListener(arrivalClicked);
			busStopAdapter.setClickedListener(predictedArrivalClicked);
			busListView.setAdapter(busStopAdapter);
			busStopAdapter.notifyDataSetChanged();
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.text_scale_animation);
			animation.reset();
			TextView filterView = (TextView)findViewById(R.id.textViewFiltersOnOff);
			filterView.setText("Filters On");
			filterView.clearAnimation();
			filterView.startAnimation(animation);
		}
	}

	/**
	 * Stored as stop number, "|", then comma-separated routes; stop 12345 with routes 25 and 8
	 * gives "12345|25,8". An empty filter removes the stored one for the stop.
	 */
	private void storeFilter() {
		String filter = selectedBusStopNumber + "|";

		if (savedFiltersList.size() != 0) {
			for (int i = 0; i < savedFiltersList.size(); i++) {
				String s = ",";
				if (i == savedFiltersList.size() - 1) {
					s = "";
				}
				
				filter = filter + savedFiltersList.get(i) + s;
			}

			StoreFilterHelper.storeFilter(this, filter);
		} else {
			StoreFilterHelper.removeFilter(this, selectedBusStopNumber);
		}
	}
	
	/**
	 * An empty filter returns a copy of the parser's list, which the next fetch clears and refills,
	 * and turns the indicator off. An arrival is kept once for each filter entry equal to its route
	 * id.
	 */
	private ArrayList<BusArrivalVO> getFilteredBusList(ArrayList<String> filterRoutes) {
		ArrayList<BusArrivalVO> busArrivalsList;
		TextView filterView = (TextView)findViewById(R.id.textViewFiltersOnOff);
		
		if (filterRoutes.size() == 0) {
			filterView.setText("Filters Off");
			stopFilterTextAnimation();
			return new ArrayList<BusArrivalVO>(parser.busArrivalList);
		} else {
			busArrivalsList = new ArrayList<BusArrivalVO>();
		}

		for (int i = 0; i < parser.busArrivalList.size(); i++) {
			BusArrivalVO busArrialVO = parser.busArrivalList.get(i);
			
			for (int j = 0; j < filterRoutes.size(); j++) {
				if (busArrialVO.getRouteId().equals(filterRoutes.get(j))) {
					busArrivalsList.add(busArrialVO);
				}
			}
		}
		
		// Both branches show "Filters On" and animate; only listFiltered differs. Example: 5
		// arrivals with filter ["25"] matching 2 keeps 2, so 2 ≠ 5 and listFiltered becomes true.
		if (busArrivalsList.size() != parser.busArrivalList.size()) {
			listFiltered = true;
			filterView.setText("Filters On");
			startFilterTextAnimation();
		} else {
			listFiltered = false;
			filterView.setText("Filters On");
			startFilterTextAnimation();
		}		

		return busArrivalsList;
	}

	/**
	 * Clearing first makes the scale animation restart from the beginning.
	 */
	private void startFilterTextAnimation() {
		TextView filterView = (TextView)findViewById(R.id.textViewFiltersOnOff);
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.text_scale_animation);
		animation.reset();
		filterView.clearAnimation();
		filterView.startAnimation(animation);
	}
	
	/**
	 * Clears any running animation on the indicator.
	 */
	private void stopFilterTextAnimation() {
		TextView filterView = (TextView)findViewById(R.id.textViewFiltersOnOff);
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.text_scale_animation);
		animation.reset();
		animation.setRepeatCount(0);
		filterView.clearAnimation();
	}

	/**
	 * The adapter gets its own copy, so the parser refilling its list does not change the list on
	 * screen.
	 */
	private ArrayList<BusArrivalVO> getBusArrivalsList() {
		ArrayList<BusArrivalVO> busArrivalVOs = new ArrayList<BusArrivalVO>();

		for (int i = 0; i < parser.busArrivalList.size(); i++) {
			busArrivalVOs.add(parser.busArrivalList.get(i));
		}
		
		TextView filterView = (TextView)findViewById(R.id.textViewFiltersOnOff);
		filterView.setText("Filters Off");
		stopFilterTextAnimation();

		return busArrivalVOs; 
	}

	/**
	 * The stored entry is removed by stop number.
	 */
	private void removeStopFromFavourites() {
		BusFavouritesController.removeFavourite(this, selectedBusStopNumber, true);
		isFavourite = false;
	}

	/**
	 * The stored entry is the pipe-joined string built below.
	 */
	private void addStopToFavourites() {
		BusFavouritesController.storeFavourite(this, getFavouriteString(), true);
		isFavourite = true;
	}

	/**
	 * Six pipe-separated fields, in this order: number, name, indicator, routes, towards, then the
	 * no-edited-name marker.
	 */
	private String getFavouriteString() {
		return selectedBusStopNumber + "|" + currentBusStop.name + "|" + currentBusStop.indicator + "|" + currentBusStop.routes + "|" + currentBusStop.towards + "|" + FavouriteControllerHelper.NO_EDITED_NAME;
	}

	private void parseBusStop() {
		showDialog(PROGRESS_DIALOG);        			
	}

	/**
	 * Runs before the first fetch so notifyAdapterOfUpdate can apply the saved filter at once.
	 */
	private void checkForFilters() {
		savedFiltersList = StoreFilterHelper.getFiltersForStop(this, selectedBusStopNumber);
	}
	
	/**
	 * Fires on the Timer thread and hands the refresh to the UI thread, which marks the fetch as a
	 * background refresh before starting it.
	 */
	private class MyTimerTask extends TimerTask {

		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				public void run() {
					// Marked before launching, so a failed background refresh leaves the current
					// list on screen.
					refreshing = true;
					destroyParseURLRequest();
					parseURLRequest = new ParseURLRequest();
					parseURLRequest.execute(stopBoardUrl); 
				}
			});
		}

	}

	/**
	 * doInBackground runs on a worker thread and writes parser, currentBusStop and errorMessage;
	 * onPostExecute reads them on the UI thread.
	 */
	private class ParseURLRequest extends AsyncTask<String, Void, Integer> {

		@Override
		protected Integer doInBackground(String... urls) {
			int message;
			// The urls argument is ignored, which is why retries can pass null.
			parser.setSelectedBusStopNumber(selectedBusStopNumber);
			try {
				parser.reset();
				parser.parse(stopBoardUrl);
				// Fills in the stop details from the feed when the database supplied none.
				if (currentBusStop == null || currentBusStop.name.equals("")) {
					currentBusStop = parser.getCurrentBusStopVO();
				}
				message = PARSING_FINISHED;
			} catch (ClientProtocolException cpe) {
				Log.d("LiveCountDownActivity", "There was a ClientProtocolException: " + cpe.getMessage());
				errorMessage = cpe.getMessage();
				message = PARSING_ERROR; 			
			} catch (SocketTimeoutException st) {
				Log.d("LiveCountDownActivity", "There was a SocketTimeoutException: " + st.getMessage());
				errorMessage = st.getMessage();
				message = PARSING_ERROR; 			
			} catch (ConnectTimeoutException ce) {
				Log.d("LiveCountDownActivity", "There was a ConnectTimeoutException: " + ce.getMessage());
				errorMessage = ce.getMessage();
				message = PARSING_ERROR; 			
			} catch (SocketException se) {
				Log.d("LiveCountDownActivity", "There was a SocketException: " + se.getMessage());
				errorMessage = se.getMessage();
				message = PARSING_ERROR; 			
			} catch (IOException ioe) {
				Log.d("LiveCountDownActivity", "There was a IOException: " + ioe.getMessage());
				errorMessage = ioe.getMessage();
				message = PARSING_ERROR; 			
			} catch (Exception e) {
				Log.d("LiveCountDownActivity", "There was a Exception: " + e.getMessage());
				errorMessage = e.getMessage();
				message = PARSING_ERROR; 			
			}

			// getMessage may return null; the check keeps the equals call in handleMessage from
			// failing.
			if (errorMessage == null) {
				errorMessage = "";
			}

			return message;
		}

		/**
		 * Retries start at once, with no delay. The counter is shared across tasks; after 20
		 * retries the 21st failure reaches handleMessage and resets it.
		 */
		protected void onPostExecute(Integer message) {
			// Retry failed requests before reporting the error
			if (message == PARSING_ERROR && parsingTryCount < MAX_NUMBER_RETRIES) {
				parsingTryCount++;
				destroyParseURLRequest();
				parseURLRequest = new ParseURLRequest();
				parseURLRequest.execute((String[]) null);
			} else {
				parsingTryCount = 0;
				handleMessage(message);
			}
		}
	}

	/**
	 * Both listener fields are built with the activity, before any adapter is created. This one
	 * opens BusRouteActivity with the route, the next stop and coordinates.
	 */
	private BusStopAdapter.OnBusNumberClicked arrivalClicked = new BusStopAdapter.OnBusNumberClicked() {

		public void onBusNumberClicked(String busNumber, String nextStop, double latitude,
				double longitude) {
			Intent intent = new Intent(LiveCountDownActivity.this, BusRouteActivity.class);
			intent.putExtra("BUS_NUMBER", busNumber);
			intent.putExtra("DIRECTION", nextStop);
			intent.putExtra("LAT", latitude);
			intent.putExtra("LNG", longitude);
			startActivity(intent);
		}

	};
	
	/**
	 * Opens PredictedArrivalActivity for the clicked vehicle's registration.
	 */
	private BusStopAdapter.OnPredictedArrivalClicked predictedArrivalClicked = new BusStopAdapter.OnPredictedArrivalClicked() {
		
		public void onPredictedArrivalClicked(String vehicleRegistration) {
			Intent intent = new Intent(LiveCountDownActivity.this, PredictedArrivalActivity.class);
			intent.putExtra("REGISTRATION", vehicleRegistration);
			startActivity(intent);
		}
		
	};
	
}
