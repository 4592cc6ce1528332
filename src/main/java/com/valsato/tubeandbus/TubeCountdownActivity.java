/*
 * Shows live arrival predictions for one station on one line and refreshes them while the screen
 * is open. onCreate resolves the station from the intent extras or the database, builds the feed
 * address from the line code, and shows progress dialog 0. onPrepareDialog then starts a
 * ParseUrlRequest, which downloads and SAX-parses the XML off the UI thread and retries on error.
 * handleMessage fills the expandable list and header views on the UI thread and arms a one-shot
 * 30-second timer for the next fetch, so each success schedules the next one. The timer and the
 * pending request are shared fields that every stop path cancels.
 */
package com.valsato.tubeandbus;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valsato.tubeandbus.adapters.StationCountDownAdapter;
import com.valsato.tubeandbus.custom.CustomAdListener;
import com.valsato.tubeandbus.database.DataBaseHelperWrapper;
import com.valsato.tubeandbus.parsers.DLRStationCountDownHandler;
import com.valsato.tubeandbus.parsers.ICountDownHandler;
import com.valsato.tubeandbus.parsers.StationCountDownHandler;
import com.valsato.tubeandbus.utils.ColourUtils;
import com.valsato.tubeandbus.utils.TubeLineLookup;
import com.valsato.tubeandbus.vo.PlatformVO;
import com.valsato.tubeandbus.vo.StationVO;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class TubeCountdownActivity extends Activity {
	
	/**
	 * Platforms from the latest successful parse. The background thread writes them, and
	 * handleMessage reads them after onPostExecute.
	 */
	private ArrayList<PlatformVO> platformsList; 
	private ProgressDialog progressDialog;
	/**
	 * Parser of the latest request, kept so handleMessage can read its last-updated text.
	 */
	private ICountDownHandler handler;
	private String line;
	/**
	 * Looked up from the line name. The value "DLR" selects both the DLR-specific address and the
	 * DLR handler.
	 */
	private String lineCode;
	private String urlAddress;
	private StationVO station;
	
	private StationCountDownAdapter stationCountDownAdapter;
	
	/**
	 * Result codes returned by doInBackground and routed by onPostExecute.
	 */
	private static final int PARSING_FINISHED = 0;
	private static final int PARSING_ERROR = 1;
	private ParseUrlRequest parseUrlRequest;
	private Timer timer;
	/**
	 * Consecutive failed parses. It is reset to 0 once a request succeeds or the retry limit is
	 * reached.
	 */
	private int parsingTryCount = 0;
	/**
	 * Mirrors whether the station is stored as a tube favourite. The star click reads it to choose
	 * between add and remove.
	 */
	private boolean isFavourite;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tube_countdown_activity_layout);
		
		line = getIntent().getStringExtra("line");
		station = (StationVO) getIntent().getSerializableExtra("StationVO");
		// Any lookup failure leaves station null, which ends the screen with the error toast.
		if(station == null) {
			try {
				station = DataBaseHelperWrapper.getInstance().getStation(getIntent().getStringExtra("stationCode"));
			} catch(Exception e) {
				
			}
		}
		if(station == null) {
			Toast.makeText(this, "Not able to retreive train times", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// The line name must be a key in the lookup map, because the code it maps to drives both
		// the address and the parser choice.
		lineCode = TubeLineLookup.tubeLineAndCodeMap.get(line);
		
		// The DLR address is keyed by station code alone, while other lines put the line code
		// before the station code.
		if(lineCode.equals("DLR")) {
			urlAddress =  "http://www.dlrlondon.co.uk/xml/mobile/" + station.stationCode + ".xml";
		} else {
			urlAddress = "http://cloud.tfl.gov.uk/TrackerNet/PredictionDetailed/" + lineCode + "/" 
					+ station.stationCode;
		}
		
		determineFavourite();
		addButtonEventListeners();
		createAdView();
		// Showing dialog 0 runs onPrepareDialog, which starts the first fetch.
		showDialog(0);
	}
	
	/**
	 * Cancels the timer and any in-flight request so that neither calls back into the finished
	 * activity.
	 */
	protected void onDestroy() {
		try {
			dismissDialog(0);
		} catch(IllegalArgumentException e) {
			// do nothing, already destroyed
		}
		destroyRefreshTimer();
		destroyParseUrlRequest();
		super.onDestroy();
	}

	/**
	 * Back stops refreshes and finishes the activity. False is returned for every key, including
	 * back.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	        destroyRefreshTimer();
	        destroyParseUrlRequest();
	        finish();
	    }

	    return false;
	}

	public boolean onCreateOptionsMenu(Menu menu) {
	    return true;
	}
	
	/**
	 * A task cancelled this way does not reach onPostExecute, so a stale fetch cannot start
	 * retries or refill the list.
	 */
	private void destroyParseUrlRequest() {
		if(parseUrlRequest != null) {
			parseUrlRequest.cancel(true);
			parseUrlRequest = null;
		}
	}
	
	private void destroyRefreshTimer()  {
		if(timer != null) {
			timer.cancel();
			timer = null;
		}
	}
	
	/**
	 * Cancels pending work first so that only the new request is live. The timer is re-armed by
	 * handleMessage only on success.
	 */
	private void manualRefresh() {
		destroyParseUrlRequest();
		destroyRefreshTimer();
		
		TextView txt = (TextView)findViewById(R.id.tubeCountDownLastUpdated);
		txt.setText("Retrieving latest data");
		
		parseUrlRequest = new ParseUrlRequest();
		parseUrlRequest.execute("");
	}
	
	/**
	 * Only id 0 builds a dialog. For any other id the field is returned as it stands, which may be
	 * null.
	 */
	protected Dialog onCreateDialog(int id) {
        if(id == 0) {
            progressDialog = new ProgressDialog(this); 
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("Retrieving train times"); 
        }
        return progressDialog;
    }
	
	/**
	 * Each time dialog 0 is shown, any running request is cancelled and a fresh one started, so
	 * the spinner always covers a new fetch.
	 */
	protected void onPrepareDialog(int id, Dialog dialog) {
        if(id == 0) {
            destroyParseUrlRequest();
            parseUrlRequest = new ParseUrlRequest();
    		parseUrlRequest.execute("");
        }
    }
	
	/**
	 * The String passed to execute is ignored, because the address comes from urlAddress.
	 */
	private class ParseUrlRequest extends AsyncTask<String, Void, Integer> {
	
	    /**
	     * Any exception here, whether from the URL, the network, the handler cast or the parse, is
	     * mapped to PARSING_ERROR.
	     */
	    protected Integer doInBackground(String... params) {
	    	int message;
	    	try {
				URL url = new URL(urlAddress);
				SAXParserFactory spf = SAXParserFactory.newInstance();  
				SAXParser sp = spf.newSAXParser();  
				XMLReader xr = sp.getXMLReader();  
				if(lineCode.equals("DLR")) {
					handler = new DLRStationCountDownHandler();
				} else {
					handler = new StationCountDownHandler();
				}
				
				xr.setContentHandler((DefaultHandler)handler);  
				InputStream stream = url.openStream();
				try {
					xr.parse(new InputSource(stream));
				} finally {
					stream.close();
				}
				platformsList = handler.getPlatformsList();    
				
				message = PARSING_FINISHED;
			} catch(Exception e) {
				message = PARSING_ERROR;
			}    		
	        return message;
	    }
	    
	     /**
	      * Runs on the UI thread. The count starts at 0 and rises by one per retry, so the initial
	      * attempt plus 20 retries can fail (21 failures) before handleMessage receives
	      * PARSING_ERROR and the screen closes.
	      */
	     protected void onPostExecute(Integer message) {
	    	 if((message == PARSING_ERROR) && (parsingTryCount < 20)) {
	    		 parsingTryCount++;
	    		 // Drops the reference to this finished task before the retry replaces it.
	    		 destroyParseUrlRequest();
	    		 parseUrlRequest = new ParseUrlRequest();
	    		 parseUrlRequest.execute("");
	    	 }
	    	 else {
	    		 parsingTryCount = 0;
	    		 handleMessage(message);
	    	 }
	      }
	}
	
	private void createAdView() {
		final AdView adView = (AdView) findViewById(R.id.nearbyStationsAdView);
		final AdRequest request = new AdRequest();
		adView.setAdListener(new CustomAdListener(adView, this));
		adView.loadAd(request);
	}
	
	/**
	 * Reads the favourite state once at creation and sets the star image to match.
	 */
	private void determineFavourite() {
		isFavourite = TubeFavouritesController.isStopFavourite(this, station.stationCode);
		
		Button favButton = (Button) findViewById(R.id.tubeCountdownFavouriteButton);
		if(isFavourite) {
			favButton.setBackgroundResource(android.R.drawable.btn_star_big_on); 
		} else {
			favButton.setBackgroundResource(android.R.drawable.btn_star_big_off); 
		}
	}
	
	private void addButtonEventListeners() {
		Button favouriteButton = (Button)findViewById(R.id.tubeCountdownFavouriteButton);
		favouriteButton.setOnClickListener(new View.OnClickListener() {
		    // Toggles storage and the star image. The add and remove helpers keep isFavourite in
		    // step.
		    public void onClick(View v) {
		    	Button favButton = (Button)findViewById(R.id.tubeCountdownFavouriteButton);
		    	
		    	if(isFavourite) {
		    		removeStopFromFavourites();
		    		favButton.setBackgroundResource(android.R.drawable.btn_star_big_off); 
		    	} else {
		    		addStopToFavourites();
		    		favButton.setBackgroundResource(android.R.drawable.btn_star_big_on); 
		    	}
		    }
		});
		
		Button refreshButton = (Button)findViewById(R.id.tubeCountdownRefreshButton);
		refreshButton.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	manualRefresh();
		    }
		});
	}
	
	private void removeStopFromFavourites() {
		// Passing true also removes the stored position and shifts later positions down.
		TubeFavouritesController.removeFavourite(this, station.stationCode, true);
		isFavourite = false;
	}
	
	private void addStopToFavourites() {
		// Passing true also gives the stop a position numbered from the combined bus and tube
		// count.
		TubeFavouritesController.storeFavourite(this, getFavouriteString(), true);
		isFavourite = true;
	}
	
	/**
	 * The stored format matches what TubeFavouritesController splits on, with NO_EDITED_NAME as
	 * the edited-name field.
	 */
	private String getFavouriteString() {
		// stationCode|name|zone|servingLines|editedName
		String favourite = station.stationCode + "|" + station.stationName + "|" + station.stationZone + 
			"|" + formatServingLines(station.servingLines) + "|" + FavouriteControllerHelper.NO_EDITED_NAME;
		return favourite;
	}
	
	/**
	 * Joins "|"-separated lines with ", " so the stored favourite keeps exactly five "|" fields.
	 * For example, "Central|Jubilee" becomes "Central, Jubilee", and an empty string stays empty.
	 */
	private String formatServingLines(String servingLines) {
		String[] servingLinesArray = servingLines.split("\\|");
		String singleServingLine = "";
		for(int i = 0; i < servingLinesArray.length; i++) {
			String addComma = (i == servingLinesArray.length - 1) ? "" : ", ";
    		singleServingLine = singleServingLine + servingLinesArray[i] + addComma;
    	}
		return singleServingLine;
	}
	
	/**
	 * Dismisses the spinner for either outcome. Success rebuilds the adapter from platformsList
	 * and refreshes the header views, while failure shows a toast and finishes.
	 */
	private void handleMessage(int message) {
		try {
			dismissDialog(0);
		}
		catch(IllegalArgumentException e) {
			// do nothing, already destroyed
		}
		if(message == PARSING_FINISHED) {
			if (stationCountDownAdapter != null) {
				stationCountDownAdapter = null;
			}
			stationCountDownAdapter = new StationCountDownAdapter(this, this.platformsList);
		    ExpandableListView listView = (ExpandableListView) findViewById(R.id.listTubeArrivals);
		    listView.setAdapter(stationCountDownAdapter);
		    stationCountDownAdapter.notifyDataSetChanged();
		    
		    // Expanding groups of list view
		    for(int i=0; i < platformsList.size(); i++){
		    	listView.expandGroup(i);
		    }
		    
		    TextView lineName = (TextView)findViewById(R.id.tubeCountdownTitleTextView);
		    lineName.setText(line + " Line");
		    
		    LinearLayout layout = (LinearLayout)findViewById(R.id.countdownLinearLayout);
		    int backgroundColor = ColourUtils.getTubeLineColor(this, line);
		    layout.setBackgroundColor(backgroundColor);
		    
		    TextView stationNameTextView = (TextView)findViewById(R.id.tubeCountDownStationNameTextView);
		    stationNameTextView.setText(station.stationName + " (Zone " + station.stationZone + ")");
		    
		    TextView lastUpdatedTextView = (TextView)findViewById(R.id.tubeCountDownLastUpdated);
		    // The handler here is the one from the request that just succeeded.
		    lastUpdatedTextView.setText("Last Updated: " + handler.getLastUpdated());
		    
		    // The next refresh is scheduled only after a successful parse.
		    setupRefreshTimer();
		} else {
			Toast toast = Toast.makeText(this, "Not able to retreive train times", Toast.LENGTH_SHORT);
			toast.show();
			finish();
		}
	}
	
	/**
	 * schedule with a delay runs the task once, after 1000 * 30 = 30000 ms. Repetition comes from
	 * each successful fetch calling this method again.
	 */
	private void setupRefreshTimer() {
		destroyRefreshTimer();
		long refreshRate = 1000 * 30;
		timer = new Timer();
		timer.schedule(new MyTimerTask(), refreshRate);
	}
	
	private class MyTimerTask extends TimerTask {
		/**
		 * Runs on the timer thread and starts the fetch on the UI thread.
		 */
		public void run() {
			runOnUiThread(new Runnable() {
				public void run() {
					// Cancels any outstanding manual fetch before the scheduled one starts.
					destroyParseUrlRequest();
					parseUrlRequest = new ParseUrlRequest();
					parseUrlRequest.execute("");
				}
			});
		}
	}

}
