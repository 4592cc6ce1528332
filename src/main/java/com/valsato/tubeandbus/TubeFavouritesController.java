/*
 * Keeps tube favourites in the "tube_favourites" SharedPreferences as strings under keys
 * favourite0 to favourite(N-1), with N stored under "favouritesCount". Each string has five
 * "|"-separated fields, starting with the stop code. When read, each string is parsed into a
 * FavouriteVO, and a display position from FavouriteControllerHelper is attached; that position is
 * numbered across bus and tube favourites together. Adding appends at index N and increments the
 * count. Removing shifts later positions down, then clears the file and re-appends the remaining
 * entries so the keys are renumbered from favourite0.
 */
package com.valsato.tubeandbus;

import android.content.Context;
import android.content.SharedPreferences;

import com.valsato.tubeandbus.constants.Constants;
import com.valsato.tubeandbus.vo.FavouriteVO;

import java.util.ArrayList;

public class TubeFavouritesController {
	
	/**
	 * Wipes every key, including the count. Positions held by FavouriteControllerHelper are not
	 * changed here.
	 */
	public static void clearAllFAvourites(Context context) {
		SharedPreferences settings = context.getSharedPreferences("tube_favourites", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = settings.edit();
    	editor.clear();
    	editor.commit();
	}

	/**
	 * The new position is the tube count plus the bus count before insertion; for example, 2 tube
	 * and 3 bus favourites give position 5.
	 */
	public static void storeFavourite(Context context, String favourite, Boolean storePosition) {
		if(storePosition) {
			// set the position (up to and inc total number of current favourites (both bus and tube)
			FavouriteControllerHelper.storeFavouritePosition(context, getStopCodeFromFavourite(favourite), 
					getFavouriteCount(context) + BusFavouritesController.getFavouriteCount(context));
		}
		storeFavouriteIntoPreferences(context, favourite);
	}
	
	/**
	 * With a count of 2, the string goes under favourite2 and the count becomes 3. The count is
	 * committed through its own editor before this editor commits the string.
	 */
	private static void storeFavouriteIntoPreferences(Context context, String favourite) {
		SharedPreferences settings = context.getSharedPreferences("tube_favourites", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = settings.edit();
    	
    	int favouriteCount = TubeFavouritesController.getFavouriteCount(context);
    	String favouriteString = "favourite" + String.valueOf(favouriteCount);
    	editor.putString(favouriteString, favourite);
    	
    	favouriteCount++;
    	updateFavouriteCount(context, favouriteCount);
    	
    	editor.commit();
	}
	
	public static void removeFavourite(Context context, String stopCode, Boolean removePosition) {
		int favouritePosition = FavouriteControllerHelper.getFavouritePosition(context, stopCode);
		// Holds bus favourites followed by tube ones, each with its current position.
		ArrayList<FavouriteVO> tempList = getAllFavourites(context, BusFavouritesController.getAllFavourites(context));
		
		if(removePosition) {
			// update the positions of all the favourites, bus and tube, after this one
			for(int i = 0; i < tempList.size(); i++) {
				FavouriteVO favouriteVO = tempList.get(i);
				// For example, removing position 2 when positions run 0 to 4 turns 3 and 4 into 2
				// and 3.
				if(favouriteVO.position > favouritePosition) {
					// decrement
					favouriteVO.position--;
					FavouriteControllerHelper.storeFavouritePosition(context, favouriteVO.stopCode, 
							favouriteVO.position);
				}
			}
			
			// now delete the stop's position
			FavouriteControllerHelper.removeFavouritePosition(context, stopCode);
		}
		
		// Read before any removal, so its indices match the stored "favouriteN" keys.
		ArrayList<FavouriteVO> beforeList = getAllFavourites(context);
		int removedFavouritePosition = 0;
		SharedPreferences settings = context.getSharedPreferences("tube_favourites", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = settings.edit();
    	int favouriteCount = TubeFavouritesController.getFavouriteCount(context);
		// Scans keys 0 through the count inclusive and stops at the first entry with a matching
		// stop code.
		for(int i = 0; i <= favouriteCount; i++) {
			String currentFavouriteId = "favourite" + i;
			String favourite = settings.getString(currentFavouriteId, ""); 
	    	if(!favourite.equals("")) {
	    		String code = getStopCodeFromFavourite(favourite);
	    		if(code.equals(stopCode)) {
	    			removedFavouritePosition = i;
	    			editor.remove(currentFavouriteId);
	    			editor.commit();
	    			break;
	    		}
	    	}
		}
		
		beforeList.remove(removedFavouritePosition);
    	
		// Clearing also resets the count to 0, so the re-stores below renumber the keys from
		// favourite0.
		editor.clear();
    	editor.commit();
    	
    	for(int i = 0; i < beforeList.size(); i++) {
    		FavouriteVO favouriteVO = beforeList.get(i);
    		// stationCode|name|stationZone|servingLines|editedName
    		String favouriteString = favouriteVO.stopCode + "|" + favouriteVO.name + "|" + 
    			favouriteVO.indicator + "|" + favouriteVO.routes + "|" + favouriteVO.editedName;
    		storeFavouriteIntoPreferences(context, favouriteString);
    	}
	}
	
	/**
	 * Reads keys in index order and attaches each entry's shared position.
	 */
	public static ArrayList<FavouriteVO> getAllFavourites(Context context) {
    	ArrayList<FavouriteVO> list = new ArrayList<FavouriteVO>();
		SharedPreferences settings = context.getSharedPreferences("tube_favourites", Context.MODE_PRIVATE);
    	int favouriteCount = TubeFavouritesController.getFavouriteCount(context);
    	
    	for(int i = 0; i < favouriteCount; i++) {
    		String currentFavouriteId = "favourite" + i;
    		String favourite = settings.getString(currentFavouriteId, "");
    		FavouriteVO favouriteVO = getFavouriteVOFromFavourite(context, favourite);
	    	list.add(favouriteVO);
		}
    	
    	return list;
    }
	
	/**
	 * Appends the tube favourites to the given list and returns that same list.
	 */
	public static ArrayList<FavouriteVO> getAllFavourites(Context context, ArrayList<FavouriteVO> favouritesList) {
		SharedPreferences settings = context.getSharedPreferences("tube_favourites", Context.MODE_PRIVATE);
    	int favouriteCount = TubeFavouritesController.getFavouriteCount(context);
    	
    	for(int i = 0; i < favouriteCount; i++) {
    		String currentFavouriteId = "favourite" + i;
    		String favourite = settings.getString(currentFavouriteId, "");
    		FavouriteVO favouriteVO = getFavouriteVOFromFavourite(context, favourite);
    		favouritesList.add(favouriteVO);
		}
    	
    	return favouritesList;
    }
	
	/**
	 * Linear scan comparing stop codes exactly, returning at the first match.
	 */
	public static boolean isStopFavourite(Context context, String stopCode) {
		boolean isFavourite = false;
		ArrayList<FavouriteVO> list = getAllFavourites(context);
		for(int i = 0; i < list.size(); i++) {
			FavouriteVO favouriteVO = list.get(i);
    		if(favouriteVO.stopCode.equals(stopCode)) {
    			isFavourite = true;
    			return isFavourite;
    		}
		}
		
		return isFavourite;
	}
	
	public static int getFavouriteCount(Context context) {
    	SharedPreferences settings = context.getSharedPreferences("tube_favourites", Context.MODE_PRIVATE);
		return settings.getInt("favouritesCount", 0);
	}
	
	private static void updateFavouriteCount(Context context, int favouritesCount) {
    	SharedPreferences settings = context.getSharedPreferences("tube_favourites", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = settings.edit();
    	editor.putInt("favouritesCount", favouritesCount);
    	editor.commit();
	}
	
	/**
	 * Returns field 0. A string with no "|" comes back whole.
	 */
	private static String getStopCodeFromFavourite(String favourite) {
		// stationCode|name|stationZone|servingLines|editedName
		String[] fields = favourite.split("\\|");
		return fields[0];
	}
	
	/**
	 * Expects at least five "|" fields and tags the result as a tube favourite.
	 */
	private static FavouriteVO getFavouriteVOFromFavourite(Context context, String favourite) {
		FavouriteVO favouriteVO = new FavouriteVO();
		
		String[] fields = favourite.split("\\|");
		favouriteVO.stopCode = fields[0];
		favouriteVO.name = fields[1];
		favouriteVO.indicator = fields[2];
		favouriteVO.routes = fields[3];
		favouriteVO.editedName = fields[4];
		favouriteVO.favouriteType = Constants.TUBE_FAVOURITE_TYPE;
		
		favouriteVO.position = FavouriteControllerHelper.getFavouritePosition(context, favouriteVO.stopCode);
		
		return favouriteVO;
	}
}
