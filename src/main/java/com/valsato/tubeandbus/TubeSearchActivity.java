/*
 * Lets the user find a station and pick one of its lines to view arrivals. onCreate loads every
 * station from the database, sorts them and binds them to a list, and the adapter is updated with
 * the search text after each edit. Tapping a row hides the keyboard and shows a single-choice
 * dialog of that station's lines; choosing one starts TubeCountdownActivity with the line name and
 * station.
 */
package com.valsato.tubeandbus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.valsato.tubeandbus.adapters.TubeStationSearchAdapter;
import com.valsato.tubeandbus.custom.CustomAdListener;
import com.valsato.tubeandbus.database.DataBaseHelperWrapper;
import com.valsato.tubeandbus.vo.StationVO;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.Collections;

public class TubeSearchActivity extends Activity{

	private TubeStationSearchAdapter adapter;
	/**
	 * Starts empty, so a failed database load still leaves a list that can be sorted and bound.
	 */
	private ArrayList<StationVO> list = new ArrayList<StationVO>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tube_search_activity_layout);
		
		createAdView();
		
		try {
			list = DataBaseHelperWrapper.getInstance().getStationList();
		} catch(Exception e) {
			Log.d("TubeSearchActivity", "Error: " + e.getMessage());
		}
		
		// Sorts by StationVO's natural order.
		Collections.sort(list);
				
		adapter = new TubeStationSearchAdapter(this, list);
		ListView listView = (ListView) findViewById(R.id.stationSearchListView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ItemClickListener());
		
		EditText editText = (EditText) findViewById(R.id.searchStationsEditText);
		editText.addTextChangedListener(new TextWatcher() {
		    public void afterTextChanged(Editable s) {
		    	// Passes the whole current text to the adapter after every edit.
		    	adapter.updateAdapter(s.toString());
		    }

		    public void beforeTextChanged(CharSequence s, int start, 
		            int count, int after) {
		    }

		    public void onTextChanged(CharSequence s, int start, 
		            int before, int count) {
		    }
		});
	}
	
	private void createAdView() {
		final AdView adView = (AdView) findViewById(R.id.tubeSearchAdView);
		final AdRequest request = new AdRequest();
		adView.setAdListener(new CustomAdListener(adView, this));
		adView.loadAd(request);
	}
	
	private class ItemClickListener implements AdapterView.OnItemClickListener {
			
		@Override
		public void onItemClick(AdapterView<?> parent, View view, 
				int position, long id) {
			// Takes the station from the adapter at the tapped position.
			final StationVO station = adapter.getItem(position);
			closeKeyboard();			
			showLineOptions(station);
		}
	}
	
	private void closeKeyboard() {
		EditText searchBox = (EditText) findViewById(R.id.searchStationsEditText);
	    InputMethodManager mgr = (InputMethodManager)    
	                                getSystemService(Activity.INPUT_METHOD_SERVICE);
	    mgr.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
	}
	
	private void showLineOptions(final StationVO station) {
		
		final CharSequence[] lines = parseLines(station.servingLines);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle(station.stationName + " Which line?");
	    
	    // Passing -1 leaves nothing checked at first. lines is final so that the listener can map
	    // the chosen index back to its line name.
	    builder.setSingleChoiceItems(lines, -1, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int item) {
	        	dialog.dismiss();
	        	createIntent(lines[item].toString(), station);
	        }
	    });
	    
	    AlertDialog alert = builder.create();
	    alert.show();
	}
	
	private void createIntent(String line, StationVO station) {	
		Intent intent = new Intent(this, TubeCountdownActivity.class);
		intent.putExtra("line", line);
		// These extra keys are the ones TubeCountdownActivity reads, and it expects the station as
		// a Serializable.
		intent.putExtra("StationVO", station);
		startActivity(intent);
	}
	
	/**
	 * Splits the "|"-separated lines and drops empty entries.
	 */
	private CharSequence[] parseLines(String servingLines) {
    	// For example, "Central||Jubilee" splits into "Central", "" and "Jubilee". The count is 2,
    	// and the result is {"Central", "Jubilee"}.
    	String[] servingLinesArray = servingLines.split("\\|");
    	int numItems = 0;
    	for(int i = 0; i < servingLinesArray.length; i++) {
    		if(!servingLinesArray[i].equals("")) {
    			numItems++;
    		}
    	}
    	
    	CharSequence[] lines = new CharSequence[numItems];
    	int fillIndex = 0;
    	for(int i = 0; i < servingLinesArray.length; i++) {
    		if(!servingLinesArray[i].equals("")) {
    			lines[fillIndex++] = servingLinesArray[i];
    		}
    	}
    	return lines;
    }
}
