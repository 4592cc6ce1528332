/*
 * Menu screen for the tube section. Four buttons share one listener, which picks the target screen
 * from the button's view id. Both status buttons open ServiceStatusActivity and differ only in the
 * "type" extra.
 */
package com.valsato.tubeandbus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.valsato.tubeandbus.custom.CustomAdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

public class TubeActivity extends Activity {

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tube_section_layout);
        
        
        createAdView();
        addButtonListeners();
	}
	
	private void createAdView() {
		AdView adView = (AdView)this.findViewById(R.id.tubeActivityAdView);
		AdRequest request = new AdRequest();

		
		adView.setAdListener(new CustomAdListener(adView, this));
		adView.loadAd(request);
	}
	
	private void addButtonListeners() {
		Button searchButton = (Button)findViewById(R.id.tubeSearchButton);
		searchButton.setOnClickListener(buttonListener);
		
		Button tubeStatusButton = (Button)findViewById(R.id.tubeStausButton);
		tubeStatusButton.setOnClickListener(buttonListener);
		
		Button nearbyStopsButton = (Button)findViewById(R.id.tubeNearbyButton);
		nearbyStopsButton.setOnClickListener(buttonListener);
		
		Button thisWeekendButton = (Button)findViewById(R.id.tubeThisWeekend);
		thisWeekendButton.setOnClickListener(buttonListener);
	}
	
	/**
	 * This field initialiser runs when the activity object is built, so the listener already
	 * exists when onCreate calls addButtonListeners.
	 */
	View.OnClickListener buttonListener = new View.OnClickListener() {
		public void onClick(View view) {
			
			Intent intent = null;
			
			switch (view.getId()) {
				case R.id.tubeSearchButton:
					intent = new Intent(TubeActivity.this, TubeSearchActivity.class);
					break;
					
				case R.id.tubeNearbyButton:
					intent = new Intent(TubeActivity.this, NearbyStationsActivity.class);
					break;
					
				case R.id.tubeThisWeekend: 
					intent = new Intent(TubeActivity.this, ServiceStatusActivity.class);
					// ServiceStatusActivity checks only for "current", so "weekend" or any other
					// value loads the weekend feed.
					intent.putExtra("type", "weekend");
					
					break;
					
				case R.id.tubeStausButton:
					intent = new Intent(TubeActivity.this, ServiceStatusActivity.class);
					intent.putExtra("type", "current");
					break;
			}
			
			// An id that matches no case leaves intent null, so nothing is started.
			if(intent != null) {
				startActivity(intent);
			}
		}
	};
	
}
