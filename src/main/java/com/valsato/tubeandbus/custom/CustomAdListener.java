/*
 * Ad callback that only acts when an ad arrives, by keeping it and logging; the other callbacks do
 * nothing.
 */
package com.valsato.tubeandbus.custom;

import android.app.Activity;
import android.util.Log;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

public class CustomAdListener implements AdListener {

	private AdView adView;
	public CustomAdListener(AdView adView, Activity activity) {
		this.adView = adView;
		
	}

	@Override
	public void onDismissScreen(Ad ad) {
		
	}

	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
		
		
	}

	@Override
	public void onLeaveApplication(Ad ad) {
		
	}

	@Override
	public void onPresentScreen(Ad ad) {
		
	}

	@Override
	public void onReceiveAd(Ad ad) {
		// Replaces the stored view with the delivered ad, and the cast assumes it is an AdView.
		adView = (AdView) ad;
		Log.d("CustomAdListener", "Ad received");
	}

}
