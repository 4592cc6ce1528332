// Stand-in for com.google.ads.AdRequest from Google's AdMob SDK jar; not the real library class.
package com.google.ads;

public class AdRequest {

	public enum ErrorCode {
		/**
		 * The SDK's ErrorCode has more codes than NO_FILL.
		 */
		NO_FILL
	}

	public AdRequest() {
	}
}
