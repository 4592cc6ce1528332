/*
 * Bus menu screen that loads an ad banner from its layout. One shared click listener sends its two
 * buttons to either the stop search screen or the nearby bus stops screen.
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

public class BusActivity extends Activity {
	@Override
	public void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.bus_section_layout);

		createAdView();

		addButtonListeners();
	}

	/**
	 * The banner view is declared in bus_section_layout; this method only attaches a listener and
	 * asks it to load.
	 */
	private void createAdView() {
		AdView adView = (AdView) this.findViewById(R.id.busActivityAdView);
		AdRequest request = new AdRequest();
		adView.setAdListener(new CustomAdListener(adView, this));
		adView.loadAd(request);
	}

	/**
	 * Both buttons share this listener, and the clicked view's id picks the target screen. Any
	 * other id leaves i null, so nothing is started.
	 */
	View.OnClickListener buttonListener = new View.OnClickListener() {
		public void onClick(final View v) {

			Intent i = null;
			switch (v.getId()) {
			case R.id.busSearchButton:
				i = new Intent(BusActivity.this, SearchActivity.class);
				break;
			case R.id.busNearbyButton:
				i = new Intent(BusActivity.this,
						NearbyBusStopsActivity.class);
				break;
			}
			if (i != null) {
				startActivity(i);
			}
		}
	};

	/**
	 * Both button ids must match the cases in buttonListener, or the taps do nothing.
	 */
	private void addButtonListeners() {
		final Button searchButton = (Button) findViewById(R.id.busSearchButton);
		searchButton.setOnClickListener(buttonListener);

		final Button nearbyStopsButton = (Button) findViewById(R.id.busNearbyButton);
		nearbyStopsButton.setOnClickListener(buttonListener);
	}
}
