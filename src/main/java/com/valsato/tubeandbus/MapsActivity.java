/*
 * Shows bus stops and tube stations near a location on a map and opens live arrival screens when a
 * marker is tapped. Location fixes and provider changes arrive as messages on the handler. A fix
 * that beats the current best goes to parseLocation, which centres the map, zooms to 18 and starts
 * a background query for stops inside the visible corners. When the query ends, onPostExecute
 * swaps in the new stop and station lists and redrawMap rebuilds the overlays and dismisses
 * progress dialog 0. Long presses, pans and zooms on the map start the same query. Tapped overlays
 * post messages back to the same handler.
 */
package com.valsato.tubeandbus;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.valsato.tubeandbus.adapters.BusStopAdapter;
import com.valsato.tubeandbus.constants.Constants;
import com.valsato.tubeandbus.custom.CustomAdListener;
import com.valsato.tubeandbus.custom.CustomMapView;
import com.valsato.tubeandbus.database.DataBaseHelperWrapper;
import com.valsato.tubeandbus.location.LocationManagerProvider;
import com.valsato.tubeandbus.overlays.BusStopItemizedOverlay;
import com.valsato.tubeandbus.overlays.StationItemizedOverlay;
import com.valsato.tubeandbus.parsers.ParseBusStopArrivals;
import com.valsato.tubeandbus.utils.LocationUtils;
import com.valsato.tubeandbus.vo.BusStopVO;
import com.valsato.tubeandbus.vo.StationVO;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

/**
 * A MapActivity, so the map view in its layout can be used. isRouteDisplayed at the end is the
 * hook that base class requires.
 */
public class MapsActivity extends MapActivity {

	protected MapController mapController;
	protected CustomMapView mapView;
	private ParseBusStopArrivals parser;
	static final String DEBUG = "MapsActivity";
	private ProgressDialog progressDialog;
	/**
	 * Both lists are swapped for new objects in onPostExecute, never edited in place. drawStops
	 * draws from them and the tap lookups search them, so the markers and the lookups always use
	 * the same query result.
	 */
	protected ArrayList<BusStopVO> busStopVOList = new ArrayList<BusStopVO>();
	protected ArrayList<StationVO> stationVOList = new ArrayList<StationVO>();
	/**
	 * Set only in handleNewLocation. While it is null, centerOnLocation does nothing.
	 */
	private Location currentBestLocation;
	private String errorMessage;
	private RetrieveNearbyStopsTask retrieveNearbyStopsTask;
	private volatile boolean currentlyParsing;
	private boolean isGpsEnabled;
	private boolean isNetworkEnabled;
	private Location networkLocation;
	private Location gpsLocation;
	/**
	 * Centre of the last search, kept so drawUserLocation can put the marker there. Both are 0
	 * until parseLocation first runs.
	 */
	private double userLocationLatitude;
	private double userLocationLongitude;
	/**
	 * Makes the first onResume run initialSetup. Every later resume only asks for location updates
	 * again.
	 */
	private boolean setupComplete;
	protected Timer timer;
	private int parsingTryCount = 0;
	private String currentBusStopNumber;
	static final double DEFAULT_DISTANCE = 1.5;
	private Location lastKnownLocation;
	/**
	 * Counts only GPS fixes that beat the current best. handleNewLocation stops updates once it
	 * reaches 5.
	 */
	private int betterGPSLocationCount = 0;

	/**
	 * Opens BusRouteActivity for a clicked bus number, passing the number, the direction and the
	 * coordinates as extras.
	 */
	private BusStopAdapter.OnBusNumberClicked arrivalClicked = new BusStopAdapter.OnBusNumberClicked() {

		@Override
		public void onBusNumberClicked(String bus_number, String direction,
				double latitude, double longitude) {

			Intent busRouteIntent = new Intent(MapsActivity.this, BusRouteActivity.class);
			busRouteIntent.putExtra("BUS_NUMBER", bus_number);
			busRouteIntent.putExtra("DIRECTION", direction);
			busRouteIntent.putExtra("LAT", latitude);
			busRouteIntent.putExtra("LNG", longitude);

			startActivity(busRouteIntent);

		}
	};

	/**
	 * Routes messages by arg1: RECEIVED_NEW_LOCATION carries a new Location in obj, the two
	 * PROVIDER_ENABLED codes carry the GPS and network enabled flags in arg2, the two
	 * USING_LAST_KNOWN codes fall back to the last known locations, and the two OVERLAY_TAPPED
	 * codes are stop and station taps from the overlays.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			// arg1 picks the case. The bundle is read only by the two overlay-tap cases.
			int messageId = msg.arg1;
			Bundle messageData = msg.getData();
			Location location;
			switch (messageId) {

			case Constants.RECEIVED_NEW_LOCATION:

				location = (Location) msg.obj;
				Log.d(DEBUG, "Received new location");
				handleNewLocation(location);

				break;
			case Constants.NETWORK_PROVIDER_ENABLED:

				// Any non-zero arg2 means the provider is enabled.
				isNetworkEnabled = msg.arg2 == 0 ? false : true;

				break;
			case Constants.GPS_PROVIDER_ENABLED:

				isGpsEnabled = msg.arg2 == 0 ? false : true;

				break;

			case Constants.USING_LAST_KNOWN_GPS_LOCATION:

				Log.d(DEBUG, "Using last known gps location");
				gpsLocation = ((LocationManager) getSystemService(LOCATION_SERVICE))
						.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				// The fallback fix runs the same search as a live fix but does not change
				// currentBestLocation, so the next live fix is still compared against the older
				// best.
				parseLocation(gpsLocation.getLatitude(),
						gpsLocation.getLongitude(), DEFAULT_DISTANCE);

				Toast.makeText(
						MapsActivity.this,
						"Can't get current location.  Using last known GPS location",
						Toast.LENGTH_LONG).show();

				break;
			case Constants.USING_LAST_KNOWN_NETWORK_LOCATION:

				Log.d(DEBUG, "Using last known network location");
				networkLocation = ((LocationManager) getSystemService(LOCATION_SERVICE))
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				parseLocation(networkLocation.getLatitude(),
						networkLocation.getLongitude(), DEFAULT_DISTANCE);

				Toast.makeText(
						MapsActivity.this,
						"Can't get current location.  Using last known Network location",
						Toast.LENGTH_LONG).show();
				break;
			case Constants.BUS_STOP_OVERLAY_TAPPED:

				// The tapped stop number is kept in a field and also sent to LiveCountDownActivity
				// as STOP_NUMBER.
				currentBusStopNumber = messageData.getString(Constants.BUS_STOP_NUMBER);
				
				Intent liveIntent = new Intent(MapsActivity.this, LiveCountDownActivity.class);
				liveIntent.putExtra("STOP_NUMBER", currentBusStopNumber);
				startActivity(liveIntent);
				
				break;

			case Constants.TUBE_STOP_OVERLAY_TAPPED:
				
				// The station code from the tap is resolved against stationVOList, the list that
				// produced the marker.
				showLineOptions(messageData.getString(Constants.TUBE_STOP_NUMBER));
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.google_maps_layout);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		parser = new ParseBusStopArrivals();

		// setupMapView runs first because setupMapController takes its controller from mapView.
		setupMapView();
		setupMapController();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// A cancelled AsyncTask does not reach onPostExecute, so no redraw can land on a destroyed
		// map.
		destroyRetrieveNearbyStopsTask();

		LocationManagerProvider.getInstance().removeUpdates();
		// Unregistering the handler stops the shared provider from posting more messages to this
		// activity.
		LocationManagerProvider.getInstance().removeHandler(handler);
	}

	/**
	 * Builds a banner ad, sets CustomAdListener on it, starts loading it and swaps it into
	 * advertLayout in place of any earlier view.
	 */
	private void setupAdMobView() {

		// Create an ad.
		AdView adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");

		// Create an ad request.
		AdRequest adRequest = new AdRequest();

		adView.setAdListener(new CustomAdListener(adView, this));

		// Start loading the ad in the background.
		adView.loadAd(adRequest);

		LinearLayout layout = (LinearLayout) findViewById(R.id.advertLayout);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		layout.removeAllViews();
		layout.addView(adView, params);
	}

	@Override
	public void onPause() {
		super.onPause();

		LocationManagerProvider.getInstance().removeUpdates();

	}

	@Override
	public void onResume() {
		super.onResume();

		// Every resume puts a new AdView in place of the last one.
		setupAdMobView();

		if (!setupComplete) {
			initialSetup();
		} else {
			// These are throttled values, unlike the 0, 0 request that a refresh makes.
			LocationManagerProvider.getInstance().requestUpdates(5000, 5);
		}
	}

	/**
	 * Does nothing when no task is held. cancel(true) also interrupts a query that is already
	 * running.
	 */
	private void destroyRetrieveNearbyStopsTask() {
		if (retrieveNearbyStopsTask != null) {
			retrieveNearbyStopsTask.cancel(true);
			retrieveNearbyStopsTask = null;
		}
	}

	/**
	 * Reads both provider states once. With no provider enabled it only shows a hint. Otherwise it
	 * shows progress dialog 0, which redrawMap later dismisses. The handler is registered in both
	 * cases, so later enable messages can still update the flags.
	 */
	protected void initialSetup() {

		isGpsEnabled = LocationManagerProvider.getInstance().getProviderEnabled(
				"gps");
		isNetworkEnabled = LocationManagerProvider.getInstance()
				.getProviderEnabled("network");

		Log.d(DEBUG, "GPS Enabled: " + isGpsEnabled + " Network Enabled: "
				+ isNetworkEnabled);

		if (!isGpsEnabled && !isNetworkEnabled) {
			Toast.makeText(
					this,
					"No location providers enabled.  Long click on map to find stops",
					Toast.LENGTH_LONG).show();
		} else {

			showDialog(0);
		}
		LocationManagerProvider.getInstance().setHandler(handler);

		setupComplete = true;
	}

	/**
	 * Yes opens the location settings with request code 10. No goes straight to the progress
	 * dialog.
	 */
	private void launchNoGPSAlertMessage() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("GPS is disabled, do you want to enable it?")
				.setCancelable(false)
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								launchGPSOptions();
								dialog.cancel();
							}
						})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						showDialog(0);
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}

	private void launchGPSOptions() {

		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		// Request code 10 is the value onActivityResult checks for.
		startActivityForResult(intent, 10);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The settings screen returns RESULT_CANCELED on back, so the progress dialog is shown
		// again.
		if (requestCode == 10 && resultCode == RESULT_CANCELED) {
			showDialog(0);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		menu.add(0, R.id.mapRefresh, 0, "Refresh").setIcon(R.drawable.refresh);
		menu.add(0, R.id.mapMyLocation, 0, "My Location").setIcon(
				android.R.drawable.ic_menu_mylocation);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result = true;
		switch (item.getItemId()) {
		case R.id.mapRefresh:
			if (!isGpsEnabled && !isNetworkEnabled) {
				Toast.makeText(
						this,
						"No location providers enabled.  Long click on map to find stops",
						Toast.LENGTH_LONG).show();
			} else {
				// Clearing the best location lets the next fix always count as better, and the
				// count of better GPS fixes starts again. Requesting with 0, 0 asks for every update
				// without throttling.
				currentBestLocation = null;
				betterGPSLocationCount = 0;
				showDialog(0);
				// Removing updates first means the throttled request from onResume is replaced,
				// not doubled.
				LocationManagerProvider.getInstance().removeUpdates();
				LocationManagerProvider.getInstance().requestUpdates(0, 0);
			}

			break;
		case R.id.mapMyLocation:
			centerOnLocation();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == 0) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage("Finding nearby stops");
		}
		return progressDialog;
	}

	private void centerOnLocation() {

		if (null != currentBestLocation) {

			// GeoPoint takes microdegrees. For example, 51.5 × 1000000 gives 51500000, and the int
			// cast truncates toward zero.
			GeoPoint gp = new GeoPoint(
					(int) (currentBestLocation.getLatitude() * 1000000),
					(int) (currentBestLocation.getLongitude() * 1000000));
			mapController.animateTo(gp);
			mapController.setZoom(16);
		}
	}

	/**
	 * Looks up the tapped station, splits its serving lines into choices and shows them as a
	 * single-choice list. Picking a line opens TubeCountdownActivity with that line name and the
	 * station code.
	 */
	private void showLineOptions(String stationCode) {
		final StationVO vo = getStationFromList(stationCode);
		final CharSequence[] lines = parseLines(vo.servingLines);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(vo.stationName + " Which line?");
		// -1 leaves no item preselected, so a choice takes effect as soon as it is tapped.
		builder.setSingleChoiceItems(lines, -1,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						dialog.dismiss();

						Intent tubeIntent = new Intent(MapsActivity.this,
								TubeCountdownActivity.class);
						tubeIntent.putExtra("line", lines[item]
								.toString());
						tubeIntent.putExtra("stationCode", vo.stationCode);
						startActivity(tubeIntent);
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * A linear scan that ignores case. Returns null when no station matches.
	 */
	private StationVO getStationFromList(String stationCode) {

		for (int i = 0; i < stationVOList.size(); i++) {
			if (stationVOList.get(i).stationCode
					.equalsIgnoreCase(stationCode)) {
				return stationVOList.get(i);
			}

		}

		return null;
	}

	/**
	 * Splits on '|' and drops empty pieces, first counting them to size the array and then filling
	 * it. For example, "|Central||Jubilee|" splits into "", "Central", "", "Jubilee", because
	 * split drops trailing empties, and the result is Central, Jubilee.
	 */
	private CharSequence[] parseLines(String lines) {
		String[] split = lines.split("\\|");
		int arraySize = 0;

		for (int i = 0; i < split.length; i++) {
			if (!split[i].equals("")) {
				arraySize++;
			}
		}
		CharSequence[] return_lines = new CharSequence[arraySize];

		int index = 0;
		for (int i = 0; i < split.length; i++) {
			if (!split[i].equals("")) {

				return_lines[index++] = split[i];

			}
		}

		return return_lines;
	}

	private void handleNewLocation(Location location) {

		Log.d(DEBUG,
				"new location. lat: " + location.getLatitude() / 1E6 + " lng: "
						+ location.getLongitude() / 1E6);

		// After five better GPS fixes, updates stop until the next refresh or resume. Only a
		// refresh resets the counter, so after a resume the first better location removes updates
		// again.
		if (LocationUtils.isBetterLocation(location, currentBestLocation)) {

			// Network fixes can still become the best location, but only GPS fixes move the count
			// toward stopping.
			if (location.getProvider().equals("gps")) {
				betterGPSLocationCount++;
			}

			//If we get 5 better GPS locations, stop tracking
			if (betterGPSLocationCount >= 5) {
				LocationManagerProvider.getInstance().removeUpdates();
			}

			// The best location is stored before the search, so My Location centres on the fix
			// that was just used.
			currentBestLocation = location;
			float[] results = new float[3];
			Location.distanceBetween(currentBestLocation.getLatitude(),
					currentBestLocation.getLongitude(), location.getLatitude(),
					location.getLongitude(), results);
			parseLocation(currentBestLocation.getLatitude(),
					currentBestLocation.getLongitude(), DEFAULT_DISTANCE);

		}
	}

	private void setupMapView() {

		mapView = (CustomMapView) findViewById(R.id.mapView);
		// The long-press listener also receives press-up and zoom events, so all map-driven
		// queries are wired here.
		addLongPressListener();
		mapView.setBuiltInZoomControls(true);
		mapView.displayZoomControls(true);

	}

	protected void addLongPressListener() {
		mapView
				.setOnLongpressListener(new CustomMapView.OnLongpressListener() {

					public void onLongpress(final MapView view,
							final GeoPoint longpressLocation) {
						// handleLongPress builds and shows a dialog, so it is posted to the UI
						// thread.
						runOnUiThread(new Runnable() {

							public void run() {
								handleLongPress(longpressLocation);
							}
						});
					}

					public void onPressUp() {

						// Markers are cleared on every release. Below zoom 18 they stay cleared
						// and only the hint shows.
						mapView.getOverlays().clear();
						mapView.invalidate();

						if (mapView.getZoomLevel() < 18) {
							showZoomInMessage(true);

						} else {

							Projection proj = mapView.getProjection();
							// Pixel (0,0) and pixel (width-1, height-1) map to the top-left and
							// bottom-right corners of the visible area in geo coordinates.
							GeoPoint topLeft = proj.fromPixels(0, 0);
							GeoPoint bottomRight = proj.fromPixels(
									mapView.getWidth() - 1,
									mapView.getHeight() - 1);
							Log.d(DEBUG, "OnPressUp");

							retrieveNearbyStops(topLeft, bottomRight);
						}
					}

					@Override
					public void onZoomChanged() {

						int zoomLevel = mapView.getZoomLevel();
						if (zoomLevel >= 18) {
							showZoomInMessage(false);

							Projection proj = mapView.getProjection();
							GeoPoint topLeft = proj.fromPixels(0, 0);
							GeoPoint bottomRight = proj.fromPixels(mapView
									.getWidth() - 1, mapView.getHeight() - 1);

							Log.d(DEBUG, "OnZoomChanged");

							// A running query blocks a new query from a zoom change, while
							// onPressUp always restarts the query.
							if (!currentlyParsing) {
								retrieveNearbyStops(topLeft, bottomRight);
							}

						} else {
							showZoomInMessage(true);
							mapView.getOverlays().clear();
							mapView.invalidate();
						}
					}
				});
	}

	/**
	 * The pending task is cancelled first, so only the latest area's result is drawn. execute must
	 * be called on the UI thread.
	 */
	protected void retrieveNearbyStops(GeoPoint topLeft, GeoPoint bottomRight) {
		destroyRetrieveNearbyStopsTask();
		retrieveNearbyStopsTask = new RetrieveNearbyStopsTask();
		retrieveNearbyStopsTask.execute(topLeft, bottomRight);
	}

	protected void showZoomInMessage(boolean value) {
		// GONE hides the hint and also removes the space it takes up.
		int visibility = value ? View.VISIBLE : View.GONE;
		LinearLayout layout = (LinearLayout) findViewById(R.id.zoomLayout);
		layout.setVisibility(visibility);
	}

	private void setupMapController() {
		mapController = mapView.getController();
		setInitialPosition();
	}

	/**
	 * Uses lastKnownLocation if it is set, otherwise a fixed "lat,lng" string split on the comma.
	 * Zoom 5 gives a wide starting view.
	 */
	protected void setInitialPosition() {

		double latitude;
		double longitude;

		if (null != lastKnownLocation) {
			latitude = lastKnownLocation.getLatitude();
			longitude = lastKnownLocation.getLongitude();
		} else {
			String[] coordinates = "51.575495,-0.223326".split(",");
			latitude = Double.parseDouble(coordinates[0]);
			longitude = Double.parseDouble(coordinates[1]);
		}

		GeoPoint gp = new GeoPoint((int) (latitude * 1000000),
				(int) (longitude * 1000000));
		mapController.animateTo(gp);

		mapController.setZoom(5);

		mapView.invalidate();

	}

	/**
	 * Stores the point as the user location, animates the map there, and only when the animation
	 * finishes sets zoom 18 and queries the visible corners.
	 */
	private void parseLocation(double latitude, double longitude,
			double distance) {
		userLocationLatitude = latitude;
		userLocationLongitude = longitude;

		final GeoPoint gp = new GeoPoint(
				(int) (userLocationLatitude * 1000000),
				(int) (userLocationLongitude * 1000000));

		Log.d(DEBUG, "GeoPoint. lat: " + gp.getLatitudeE6() + " lng: "
				+ gp.getLongitudeE6());

		mapController.animateTo(gp, new Runnable() {

			public void run() {
				// Zoom is set before the corners are read, so the query covers the zoom-18 view,
				// the same level at which pans and zooms trigger queries.
				mapController.setZoom(18);

				mapView.invalidate();
				Projection proj = mapView.getProjection();
				GeoPoint topLeft = proj.fromPixels(0, 0);
				GeoPoint bottomRight = proj.fromPixels(mapView.getWidth() - 1,
						mapView.getHeight() - 1);

				retrieveNearbyStops(topLeft, bottomRight);
			}

		});

	}

	/**
	 * Reverse-geocodes at most one address for the pressed point and joins its lines with newlines
	 * to build the dialog text.
	 */
	protected void handleLongPress(final GeoPoint longpressLocation) {

		String locationString = "";
		Geocoder geoCoder = new Geocoder(this.getBaseContext(), Locale
				.getDefault());
		try {
			// Converts microdegrees back to degrees. For example, 51500000 / 1E6 = 51.5.
			List<Address> addresses = geoCoder.getFromLocation(
					longpressLocation.getLatitudeE6() / 1E6,
					longpressLocation.getLongitudeE6() / 1E6, 1);

			if (addresses.size() > 0) {
				// getMaxAddressLineIndex is the last valid index. No lines are added for an empty
				// list or an IOException, and the dialog still opens with an empty location.
				for (int i = 0; i <= addresses.get(0).getMaxAddressLineIndex(); i++) {
					locationString += addresses.get(0).getAddressLine(i)
							+ "\n";
				}

			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		showFindStopsFromClick(locationString,
				longpressLocation.getLatitudeE6() / 1E6,
				longpressLocation.getLongitudeE6() / 1E6);

	}

	/**
	 * Shows a single choice whose text includes the address. Tapping it searches around the
	 * pressed coordinates.
	 */
	private void showFindStopsFromClick(String locationString,
			final double latitude, final double longitude) {
		String title = "Do you want to find stops near: \n" + locationString;
		final CharSequence[] choices = { title };

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Find Stops?");
		builder.setSingleChoiceItems(choices, -1,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						parseLocation(latitude, longitude, DEFAULT_DISTANCE);
						dialog.dismiss();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Rebuilds all markers from the current lists, with the user marker added last. It then
	 * dismisses the spinner and clears currentlyParsing, so zoom changes can start queries again.
	 */
	protected void redrawMap() {

		mapView.getOverlays().clear();
		mapView.invalidate();

		drawStops();
		drawUserLocation();

		mapView.invalidate();

		try {
			// dismissDialog throws IllegalArgumentException if dialog 0 was never shown, for
			// example after a pan-triggered query. That exception is ignored.
			dismissDialog(0);
		} catch (IllegalArgumentException e) {

		}

		currentlyParsing = false;
	}

	/**
	 * Exact, case-sensitive match on stopCode. Returns null for an empty list or when no stop
	 * matches.
	 */
	private BusStopVO getBusStopFromNumber(String busStopNumber) {

		if (null == busStopVOList || busStopVOList.size() < 1) {
			return null;
		}

		for (int i = 0; i < busStopVOList.size(); i++) {

			BusStopVO busStopVO = busStopVOList.get(i);

			if (busStopVO.stopCode.equals(busStopNumber)) {
				return busStopVO;
			}

		}

		return null;
	}

	/**
	 * Each bus stop gets its own overlay, with its indicator text drawn on the marker. Each
	 * station gets the plain tube icon.
	 */
	protected void drawStops() {

		double latitude;
		double longitude;
		Drawable drawable;
		for (int i = 0; i < busStopVOList.size(); i++) {
			Log.d(DEBUG, "Drawing stop number: " + i + " name: "
					+ busStopVOList.get(i).name);
			latitude = busStopVOList.get(i).latitude;
			longitude = busStopVOList.get(i).longitude;

			Drawable d = writeOnDrawable(R.drawable.bus_stop_marker_3_small,
					busStopVOList.get(i).indicator);
			addBusStopOverlay(d, latitude, longitude, busStopVOList.get(i));
		}

		for (int i = 0; i < stationVOList.size(); i++) {

			// Station coordinates are stored as text and parsed here. Double.parseDouble throws on
			// non-numeric text.
			latitude = Double.parseDouble(stationVOList.get(i).coord_lat);
			longitude = Double.parseDouble(stationVOList.get(i).coord_lng);

			drawable = getResources().getDrawable(R.drawable.tube_icon);
			addStationOverlay(drawable, latitude, longitude,
					stationVOList.get(i));
		}

	}

	private void drawUserLocation() {
		Drawable drawable = getResources().getDrawable(R.drawable.marker);
		// Passing null attaches no stop to the user's own marker.
		addBusStopOverlay(drawable, userLocationLatitude, userLocationLongitude,
				null);

		try {
			dismissDialog(0);
		} catch (IllegalArgumentException e) {

		}

	}

	/**
	 * Wraps one item in its own overlay and gives it the handler, so taps come back as
	 * BUS_STOP_OVERLAY_TAPPED messages.
	 */
	private void addBusStopOverlay(Drawable drawable, double latitude,
			double longitude, BusStopVO busStopVO) {

		GeoPoint gp = new GeoPoint((int) (latitude * 1000000),
				(int) (longitude * 1000000));
		OverlayItem overlayitem = new OverlayItem(gp, "Hello London bus tracker",
				"This is a bus stop");
		// The stop object goes into the overlay, which is how the tapped stop's number can reach
		// the handler.
		BusStopItemizedOverlay itemizedOverlay = new BusStopItemizedOverlay(
				handler, drawable, busStopVO);

		itemizedOverlay.addOverlay(overlayitem);
		mapView.getOverlays().add(itemizedOverlay);

	}

	private void addStationOverlay(Drawable drawable, double latitude,
			double longitude, StationVO stationVO) {

		GeoPoint gp = new GeoPoint((int) (latitude * 1000000),
				(int) (longitude * 1000000));
		OverlayItem overlayitem = new OverlayItem(gp,
				"Hello London bus tracker", "This is a bus stop");
		// Same pattern as addBusStopOverlay. Station taps come back as TUBE_STOP_OVERLAY_TAPPED.
		StationItemizedOverlay itemizedOverlay = new StationItemizedOverlay(
				handler, drawable, stationVO);

		itemizedOverlay.addOverlay(overlayitem);
		mapView.getOverlays().add(itemizedOverlay);

	}

	/**
	 * Draws text onto a copy of a drawable resource and returns it as a new drawable.
	 */
	public BitmapDrawable writeOnDrawable(int drawableId, String text) {

		// Decoded resource bitmaps are immutable, so a mutable ARGB_8888 copy is needed before a
		// Canvas can draw on it.
		Bitmap bm = BitmapFactory.decodeResource(this.getResources(),
				drawableId).copy(Bitmap.Config.ARGB_8888, true);

		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.BLUE);
		paint.setTextSize(28);

		Canvas canvas = new Canvas(bm);
		int offset = 0;
		// The text's left edge starts right of the horizontal centre: 25 px for one character, 16
		// for two, 0 otherwise. For a 60 px wide bitmap with "A", x = 30 + 25 = 55. The baseline
		// is 16 px above the vertical centre.
		if (text.length() == 1) {
			offset = 25;
		} else if (text.length() == 2) {
			offset = 16;
		}
		canvas.drawText(text, bm.getWidth() / 2 + offset, bm.getHeight() / 2
				- 16, paint);

		return new BitmapDrawable(bm);
	}

	/**
	 * Takes the two corner GeoPoints and returns 0 on success or 1 on failure.
	 */
	private class RetrieveNearbyStopsTask extends
			AsyncTask<GeoPoint, Void, Integer> {
		private String url;
		private ArrayList<BusStopVO> busStops;
		private ArrayList<StationVO> stations;

		protected Integer doInBackground(GeoPoint... v) {
			int result = 0;
			// Set from the background thread and read by onZoomChanged on the UI thread, hence
			// volatile; while true, zoom changes do not start a new query.
			currentlyParsing = true;
			GeoPoint topLeft = v[0];
			GeoPoint bottomRight = v[1];

			try {
				// Both lists are replaced outright rather than appended to, so each query shows
				// only stops inside the given corners. They are handed over on the UI thread.
				busStops = DataBaseHelperWrapper.getInstance().getAllBusStops(
						topLeft, bottomRight);
				stations = DataBaseHelperWrapper.getInstance().getAllStations(
						topLeft, bottomRight);
			} catch (Exception e) {
				Log.d(DEBUG, "Exception: " + e.getMessage());
				result = 1;
			}

			return result;

		}

		protected void onPostExecute(Integer successful) {
			// On failure the previous lists are kept but still redrawn, so the spinner is
			// dismissed and currentlyParsing is cleared either way.
			if (successful == 0) {
				busStopVOList = busStops;
				stationVOList = stations;
			}
			redrawMap();
		}
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

}
