// Stand-in for com.google.ads.Ad from Google's AdMob SDK jar; not the real library class.
package com.google.ads;

public interface Ad {
}
