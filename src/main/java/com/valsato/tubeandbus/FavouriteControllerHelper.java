/*
 * Static helpers that keep each favourite's list position in the private SharedPreferences file
 * favouritesPositions, keyed by stop code, along with an initiallyStored flag recording that
 * positions have been written once. Every write opens the file, edits one key and commits before
 * returning.
 */
package com.valsato.tubeandbus;

import android.content.Context;
import android.content.SharedPreferences;

public class FavouriteControllerHelper {
	
	public static String NO_EDITED_NAME = "NO_EDITED_NAME";
	
	public static void storeFavouritePosition(Context context, String stopCode, int position) {
		SharedPreferences settings = context.getSharedPreferences("favouritesPositions", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(stopCode, position);
		editor.commit();
	}
	
	public static void removeFavouritePosition(Context context, String stopCode) {
		SharedPreferences settings = context.getSharedPreferences("favouritesPositions", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.remove(stopCode);
		editor.commit();
	}
	
	public static int getFavouritePosition(Context context, String stopCode) {
		SharedPreferences settings = context.getSharedPreferences("favouritesPositions", Context.MODE_PRIVATE);		
		// A stop with no stored position gives -1, which cannot be confused with the valid
		// position 0.
		return settings.getInt(stopCode, -1); // default return value -1
	}
	
	public static boolean getFavouritesPositioningInitiallyStored(Context context) {
		SharedPreferences settings = context.getSharedPreferences("favouritesPositions", Context.MODE_PRIVATE);
		// Stays false until setFavouritesPositioningInitiallyStored has committed true.
		return settings.getBoolean("initiallyStored", false);
	}
	
	public static void setFavouritesPositioningInitiallyStored(Context context) {
		SharedPreferences settings = context.getSharedPreferences("favouritesPositions", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("initiallyStored", true);
		editor.commit();
	}

}
