// Stand-in for com.google.ads.AdSize from Google's AdMob SDK jar; not the real library class.
package com.google.ads;

public class AdSize {

	/**
	 * The SDK defines more sizes than BANNER.
	 */
	public static final AdSize BANNER = new AdSize();

	private AdSize() {
	}
}
