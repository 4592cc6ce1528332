/*
 * Turns one typed query into a search and opens the matching screen. Enter on the input or the
 * search button runs searchInstigated, which hides the keyboard and lets chooseSearchType sort the
 * text into a bus stop number, a bus route or a place or area search. createIntent then starts
 * that screen. When the text is both a route and a post code, a dialog asks the user and starts
 * the screen itself. searchType and searchQuery carry the choice between these steps and are reset
 * once a screen is started.
 */
package com.valsato.tubeandbus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.valsato.tubeandbus.custom.CustomAdListener;
import com.valsato.tubeandbus.database.DataBaseHelperWrapper;
import com.valsato.tubeandbus.utils.PostCodeList;
import com.valsato.tubeandbus.utils.StringUtils;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

public class SearchActivity extends Activity {

	/**
	 * The three values are the cases createIntent switches on; -1 in searchType matches none of
	 * them.
	 */
	private static final int BUS_STOP_SEARCH_TYPE = 0;
	private static final int BUS_ROUTE_SEARCH_TYPE = 1;
	private static final int PLACE_OR_AREA_SEARCH_TYPE = 2;
	
	static final String NOT_CHOSEN = "notChosen";
	
	private int searchType = -1;
	/**
	 * Holds the raw input text from chooseSearchType until createIntent puts it into the Intent
	 * extra.
	 */
	private String searchQuery = NOT_CHOSEN;
	private EditText busNumberEditText;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity_layout);
        // The screen is locked to portrait, so the 300 dp width set in onResume is only laid out
        // for that orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
	
        setupAdMobView();
	}

	public void onResume() {
		super.onResume();
		
		// Views and listeners are bound on every resume, and the setters replace the listeners
		// from the last resume; chooseSearchType reads this field, so it needs onResume to have
		// run first.
		busNumberEditText = (EditText)findViewById(R.id.busNumberInput);
      
        Button button = (Button)findViewById(R.id.searchButton);
		
		DisplayMetrics dm = getResources().getDisplayMetrics();
		float pixelDensity = dm.density;
		
		// Converts 300 dp to pixels, for example density 2.0 gives 600 px for both the width and
		// the maximum width.
		int inputWidth = (int)(300 * pixelDensity);
		busNumberEditText.setWidth(inputWidth);
		busNumberEditText.setMaxWidth(inputWidth);
        
       	busNumberEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
                	// Only a key-down Enter is consumed by returning true, so the search runs once
                	// and no newline is typed.
                	switch(keyCode) {
                		case KeyEvent.KEYCODE_ENTER:
                			searchInstigated();
                			return true;
                	}
                }
                // Every other key is passed on, so normal typing still reaches the text field.
                return false;
            }
        });
       	
       	
       	
		button.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) { 
				searchInstigated();
			}
		}); 
	}

	private void setupAdMobView() {
		AdView adView = (AdView)this.findViewById(R.id.adView);
		AdRequest request = new AdRequest();

		
		adView.setAdListener(new CustomAdListener(adView, this));
		adView.loadAd(request);
	}

	private void searchInstigated() {
		closeKeyboard();
		
		// An empty query gives false and shows the toast; any non-empty text counts as valid, even
		// when the post code dialog is left to decide.
		boolean validQuery = chooseSearchType();
		if(validQuery) {
			createIntent();
		} else {
			Toast toast = Toast.makeText(this, "Please enter a valid search query", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	private void createIntent() {
		// When searchType is still -1 no case matches and nothing is started.
		switch(searchType) {
		case BUS_STOP_SEARCH_TYPE: 
			Intent intent = new Intent(this, LiveCountDownActivity.class);
			intent.putExtra("STOP_NUMBER", searchQuery);
			startActivity(intent);
			// After a screen is started the query and type are cleared, so a later call does not
			// reuse the old choice.
			searchQuery = "";
			searchType = -1;
			break;
		case BUS_ROUTE_SEARCH_TYPE:
			intent = new Intent(this, BusRouteActivity.class);
			intent.putExtra("BUS_NUMBER", searchQuery);
			startActivity(intent);
			searchQuery = "";
			searchType = -1;
			break;
		case PLACE_OR_AREA_SEARCH_TYPE:
			intent = new Intent(this, PlaceAreaSearchActivity.class);
			intent.putExtra("SEARCH_QUERY", searchQuery);
			startActivity(intent);
			searchQuery = "";
			searchType = -1;
			break;
		}	
	}
	
	private String getBusStopNumber(String busStopText) {
		
		int numberStart = busStopText.indexOf("(");
		int numberEnd = busStopText.indexOf(")");
		
		String number = busStopText.substring((numberStart + 1), numberEnd);
		
		return number;
	}
	
	/**
	 * Hides the soft keyboard by using the input field's window token, so the toast or the dialog
	 * is not hidden behind it.
	 */
	private void closeKeyboard() {
		EditText editText = (EditText)findViewById(R.id.busNumberInput);
		
		InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}
	
	private boolean chooseSearchType() {
	
		boolean validQuery = true;
		
		Editable edit = busNumberEditText.getText();
		String inputText =  edit.toString();
		
		// add the input to the instance
		searchQuery = inputText;
		
		// First does it equal an empty string, if yes return false
		if(inputText.equals("")) { validQuery = false; } 
		else if(inputTextIsBusStopNumber(inputText)) { 
			// The bus stop test runs first, so any five-character text without letters counts as a
			// stop. The route lookup only sees inputs of four or fewer characters.
			searchType = BUS_STOP_SEARCH_TYPE; 
		} else if(inputTextIsBusNumber(inputText)) {  
			// it is a valid bus number, but it could also be a post code
			if(isPostCode(inputText)) {
				// Ask the user what they want
				showPostCodeBusChoice();
			} else {
				// We know it is a valid bus route number
				searchType = BUS_ROUTE_SEARCH_TYPE;
			}	
		} else if(isPostCode(inputText)) {
			// it could be a post code so do a place or area search
			searchType = PLACE_OR_AREA_SEARCH_TYPE;
		} else {
			// Text that is no stop, route or post code still falls back to a place or area search.
			searchType = PLACE_OR_AREA_SEARCH_TYPE;
		}
		
		return validQuery;
	}
	
	/**
	 * Gives true only for exactly five characters with no letter. For example "12345" is true and
	 * "1234a" is false. Digits are not required, so "12-45" is also true.
	 */
	private boolean inputTextIsBusStopNumber(String inputText) {
		boolean isNumber = true;

		// a bus stop number has exactly 5 chars
		if(inputText.length() == 5) {
			
			// Then we need to check if every char is a number or not
			for(int i = 0; i < inputText.length();i++) {
				char c = inputText.charAt(i);
				if(Character.isLetter(c)) {
					// as soon as we find a letter we know its not a number
					isNumber = false;
					break;
				} else {
					isNumber = true;
				}
			}
		} else {
			isNumber = false;
		}
		
		return isNumber;
	}
	
	
	private boolean inputTextIsBusNumber(String inputText) {
		
		boolean exists = false;
		
		// Longer inputs skip the database. The text is upper-cased before the lookup, so "n1" and
		// "N1" are looked up alike.
		if(inputText.length() <= 4) { 	
			
			inputText = StringUtils.convertTextToUpperCase(inputText);
			
			try {
				exists = DataBaseHelperWrapper.getInstance().getBusRouteExist(inputText);
			} catch(Exception e) { 
				 // A failed lookup shows the exception message and leaves exists false, so the
				 // query falls through to the post code and place checks.
				 Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			}
		} else {
			exists = false;
		}
		
		return exists;
	}
	
	/**
	 * A linear, case-insensitive scan of PostCodeList.POST_CODE_LIST that stops at the first
	 * match.
	 */
	private boolean isPostCode(String inputText) {
		
		// Loop though the post code list and check if the postcode is correct
		String[] postCodes = PostCodeList.POST_CODE_LIST;
		for(int i = 0; i < postCodes.length; i++) {
			String code = postCodes[i];
			if(inputText.equalsIgnoreCase(code)) {
				return true;
			}
		}
		
		return false;
	}
	

	private void showPostCodeBusChoice() {
		final CharSequence[] choices ={ "Bus Number", "Post Code" };
		
		AlertDialog.Builder builder =  new AlertDialog.Builder(this);
		builder.setTitle("What are you searching for?");
		// No item starts selected (-1). Tapping one picks the type, closes the dialog and starts
		// the screen right away, because chooseSearchType has already returned by then.
		builder.setSingleChoiceItems(choices, -1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which)
			{
				if(which == 0) { searchType = BUS_ROUTE_SEARCH_TYPE; }
				else { searchType = PLACE_OR_AREA_SEARCH_TYPE; }
				
				dialog.dismiss();
				
				createIntent();
			}
		});
			
		AlertDialog alert = builder.create();
		alert.show();
		
	}
}
