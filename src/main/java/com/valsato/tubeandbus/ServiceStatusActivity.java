package com.valsato.tubeandbus;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.valsato.tubeandbus.adapters.TubeThisWeekendAdapter;
import com.valsato.tubeandbus.custom.CustomAdListener;
import com.valsato.tubeandbus.parsers.CurrentServiceHandler;
import com.valsato.tubeandbus.parsers.IServiceHandler;
import com.valsato.tubeandbus.parsers.TubeThisWeekendHandler;
import com.valsato.tubeandbus.utils.TubeServiceVOList;
import com.valsato.tubeandbus.vo.TubeServiceVO;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Downloads an XML service feed, current or weekend depending on the "type" extra, and lists the
 * parsed tube services.
 */
public class ServiceStatusActivity extends Activity {

	private static final int PARSING_FINISHED = 0;
	private static final int PARSING_ERROR = 1;
	
	private ParseUrlRequest parseUrlRequest;
	private IServiceHandler handler;
	private String urlAddress;
	private int parsingTryCount = 0;
	
	// This is a list of the tube line service data and type
	private ArrayList<TubeServiceVO> tubeServiceList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_layout);
		
		// Get the type of data we require
		String type= getIntent().getStringExtra("type");
		
		TextView serviceTypeTextView = (TextView)findViewById(R.id.serviceStatusTextView);
		
		// We have either current or this week end data
		if(type.equals("current")) {
			handler = new CurrentServiceHandler();
			urlAddress = "http://cloud.tfl.gov.uk/TrackerNet/LineStatus";
			
			serviceTypeTextView.setText(R.string.current_service_text_view);
			
		} else {
			handler = new TubeThisWeekendHandler();
			urlAddress = "http://www.tfl.gov.uk/tfl/syndication/feeds/disruptions-track-offset-weekend.xml";
			
			serviceTypeTextView.setText(R.string.this_weekend_text_view);
		}
		
		// Put out the ad
		createAdView();
		
		// This just gets all the weekend info
		layoutThisWeekendInfo();
		
		// Now parse the data from the url
		parseUrlRequest = new ParseUrlRequest();
		parseUrlRequest.execute("");
	}
	

	public void onDestroy() {
		destroyParseUrlRequest();
		super.onDestroy();
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
  		MenuItem refresh = menu.add(0, R.id.countdownRefresh, 0, "Refresh");
  		refresh.setIcon(R.drawable.refresh);
  		
  		return true;
  	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
  		switch(item.getItemId()) {
  			case R.id.countdownRefresh:
  				manualRefresh();
  				handled = true;
  				break;
  			default:
  				handled = super.onOptionsItemSelected(item);
  		}
  		return handled;
  	}
	
	private void destroyParseUrlRequest() {
  		if(parseUrlRequest != null) {
  			parseUrlRequest.cancel(true);
  			parseUrlRequest = null;
  		}
  	}
	
	private void manualRefresh() {
		// Now update the last updated with the new update time
		TextView lastUpdated = (TextView)findViewById(R.id.serviceStatusLastUpdatedTextView);
		lastUpdated.setText("Retrieving latest data");
		
		// Now parse the data from the url
		destroyParseUrlRequest();
		parseUrlRequest = new ParseUrlRequest();
		parseUrlRequest.execute("");
	}
	
	private void createAdView() {
		AdView adView = (AdView)this.findViewById(R.id.serviceAdView);
		AdRequest request = new AdRequest();

		
		adView.setAdListener(new CustomAdListener(adView, this));
		adView.loadAd(request);
	}
	
	private void layoutThisWeekendInfo() {
		TubeThisWeekendAdapter adapter = new TubeThisWeekendAdapter(this, TubeServiceVOList.getTubeServiceVOList());
		
		ListView listView = (ListView)findViewById(R.id.stationSearchListView);
		listView.setAdapter(adapter);
	}
	
	
	/**
	 * Shows the parsed service list once parsing has finished
	 */
	private void handleMessage(int message) {
		
		// Dialog 0 may never have been shown, in which case dismissDialog throws
		// IllegalArgumentException, which is ignored.
		try {
			this.dismissDialog(0);
		} catch(IllegalArgumentException e) {
			// no dialog was shown
		}
		
		// On error the earlier list stays visible and the status line says the data could not be
		// retrieved.
		if(message == PARSING_FINISHED) {
			
			TubeThisWeekendAdapter adapter = new TubeThisWeekendAdapter(this, tubeServiceList);
			
        	ListView listView = (ListView)findViewById(R.id.stationSearchListView);
        	listView.setAdapter(adapter);
        	
    		Date date = new Date();
    
    		// Now update the last updated with the new update time
    		TextView lastUpdated = (TextView)findViewById(R.id.serviceStatusLastUpdatedTextView);
    		lastUpdated.setText("Last updated: " + date.toString());
		} else {
			TextView lastUpdated = (TextView)findViewById(R.id.serviceStatusLastUpdatedTextView);
			lastUpdated.setText("Not able to retrieve the latest data");
		}
	}
	
	
	/**
	 * Task that parses the data from the given URL
	 */
	private class ParseUrlRequest extends AsyncTask< String, Void, Integer > { 
	    	
		@Override	
		protected Integer doInBackground(String...params) { 
				
			// Any exception below leaves this as PARSING_ERROR, which drives the retry in
			// onPostExecute.
			int message = PARSING_ERROR;
	    	try {
	    		URL url = new URL(urlAddress); 
	    		SAXParserFactory spf = SAXParserFactory.newInstance();
		        SAXParser sp = spf.newSAXParser();
		        XMLReader xr = sp.getXMLReader();
		        // do not resolve external entities from the downloaded feed
		        xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
		        xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		       				
		        // The handler must be set before parse; the result list is read from it only after
		        // parse returns.
		        xr.setContentHandler(handler.getHandler());
				InputStream stream = url.openStream();
				try {
					xr.parse(new InputSource(stream));
				} finally {
					stream.close();
				}
				
				// Written on the background thread and read in handleMessage on the UI thread
				// after onPostExecute.
				tubeServiceList = handler.getTubeServiceList();
				
				message = PARSING_FINISHED;
	    	} catch(Exception e) {
	    	}
			
			return message; 
		}
	     
    	/**
    	 * Retries up to 20 more times on failure, then shows the result; the counter resets so a
    	 * manual refresh gets a fresh 20 tries.
    	 */
    	protected void onPostExecute(Integer message){
	    	// If a parsing error occurs then try to connect again
	    	if(message == PARSING_ERROR && parsingTryCount < 20) {
	    		parsingTryCount++;
	    		
	    		// Now parse the data from the url
	    		destroyParseUrlRequest();
	    		parseUrlRequest = new ParseUrlRequest();
	    		parseUrlRequest.execute("");
	    		
	    	} else {
	    		parsingTryCount = 0;
	    		
	    		// we finished if here so handle the message
	    		handleMessage(message);
	    	}
    	} 
	     
	    	
    } 

}
