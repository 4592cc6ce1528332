/*
 * Keeps bus favourites in the private "bus_favourites" preferences. Records sit under numbered
 * keys favourite0, favourite1 and so on, each holding a pipe-joined record of stop code, name,
 * indicator, routes, towards and edited name. The key favouritesCount says how many slots exist.
 * The display position of each stop code is kept separately in FavouriteControllerHelper and spans
 * both bus and tube favourites, so adding and removing a stop adjusts positions across both lists.
 * Reading walks slots 0 to count-1, while removal rewrites the whole store from the parsed list.
 */
package com.valsato.tubeandbus;

import android.content.Context;
import android.content.SharedPreferences;

import com.valsato.tubeandbus.constants.Constants;
import com.valsato.tubeandbus.vo.FavouriteVO;

import java.util.ArrayList;

public class BusFavouritesController {

	/**
	 * This wipes every bus record and the count together. Positions held by
	 * FavouriteControllerHelper are not touched here.
	 */
	public static void clearAllFAvourites(final Context context) {
		final SharedPreferences settings = context.getSharedPreferences(
				"bus_favourites", Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = settings.edit();
		editor.clear();
		editor.commit();
	}

	public static void storeFavourite(final Context context,
			final String favourite, final Boolean moveToBottom) {
		// The new stop is placed after every existing bus and tube favourite. For example, with 2
		// bus and 3 tube favourites it gets position 5. The count is read before the record below
		// raises it.
		if (moveToBottom) {
			FavouriteControllerHelper.storeFavouritePosition(context,
					getStopCodeFromFavourite(favourite),
					getFavouriteCount(context)
							+ TubeFavouritesController.getFavouriteCount(context));
		}
		storeFavouriteIntoPreferences(context, favourite);
	}

	private static void storeFavouriteIntoPreferences(final Context context,
			final String favourite) {
		final SharedPreferences settings = context.getSharedPreferences(
				"bus_favourites", Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = settings.edit();
		// New records go into the slot numbered by the current count. For example, with a count of
		// 3 the record is written to favourite3 and the count becomes 4.
		final int favouriteCount = getFavouriteCount(context);
		final String favouriteString = "favourite" + favouriteCount;
		editor.putString(favouriteString, favourite);
		// increase favouritecount
		final int newCount = favouriteCount + 1;
		// The count is committed through its own editor before this editor commits the record
		// itself.
		updateFavouriteCount(context, newCount);
		editor.commit();
	}

	public static void removeFavourite(final Context context,
			final String stopCode, final Boolean rearrangePositions) {

		// The removed stop's position is read before any position is shifted.
		int favouritePosition = FavouriteControllerHelper
				.getFavouritePosition(context, stopCode);

		// This list merges tube favourites with the bus list passed in, so the shift below covers
		// both kinds.
		ArrayList<FavouriteVO> tempList = TubeFavouritesController.getAllFavourites(context, getAllFavourites(context));
		// Every favourite, bus or tube, placed after the removed one moves up by one, e.g. positions 4 and 5
		// become 3 and 4 when 3 is removed.
		if (rearrangePositions) {
			for (int index = 0; index < tempList.size(); index++) {
				FavouriteVO favouriteVO = tempList.get(index);
				if (favouriteVO.position > favouritePosition) {
					favouriteVO.position = favouriteVO.position - 1;
					FavouriteControllerHelper.storeFavouritePosition(context,
							favouriteVO.stopCode, favouriteVO.position);
				}
			}

			// The removed stop's own position entry is dropped only when positions are being
			// rearranged.
			FavouriteControllerHelper.removeFavouritePosition(context, stopCode);
		}

		// This list is read before the slot is deleted, so it still contains the stop being
		// removed, in slot order.
		ArrayList<FavouriteVO> favouriteVOs = getAllFavourites(context);

		int removedFavouritePosition = 0;
		// find the element in the bus favourites
		final SharedPreferences settings = context.getSharedPreferences(
				"bus_favourites", Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = settings.edit();
		final int favouriteCount = getFavouriteCount(context);
		// The scan stops at the first slot whose stop code matches; blank slots are skipped.
		for (int i = 0; i <= favouriteCount; i++) {
			final String currentFavouriteId = "favourite" + i;
			final String favourite = settings.getString(currentFavouriteId, "");
			if (!favourite.equals("")) {
				final String code = getStopCodeFromFavourite(favourite);
				if (code.equals(stopCode)) {
					removedFavouritePosition = i;
					// remove this element
					editor.remove(currentFavouriteId);
					editor.commit();
					break;
				}
			}
		}

		// Because the list was built in slot order, the matching slot index also serves as the
		// list index.
		favouriteVOs.remove(removedFavouritePosition);

		// Clearing also resets favouritesCount, so the loop below rewrites the survivors into
		// slots favourite0 upward. For example, with slots 0, 1 and 2 where slot 1 is removed, the
		// old slot 2 becomes favourite1 and the count becomes 2.
		editor.clear();
		editor.commit();

		for (int i = 0; i < favouriteVOs.size(); i++) {
			FavouriteVO favouriteVO = favouriteVOs.get(i);

			StringBuilder favouriteBuffer = new StringBuilder();
			favouriteBuffer.append(favouriteVO.stopCode);
			favouriteBuffer.append("|");
			favouriteBuffer.append(favouriteVO.name);
			favouriteBuffer.append("|");
			favouriteBuffer.append(favouriteVO.indicator);
			favouriteBuffer.append("|");
			favouriteBuffer.append(favouriteVO.routes);
			favouriteBuffer.append("|");
			favouriteBuffer.append(favouriteVO.towards);
			favouriteBuffer.append("|");
			// Fields are joined in the same order that getFavouriteVOFromFavourite splits them
			// back apart.
			favouriteBuffer.append(favouriteVO.editedName);

			String favourite = favouriteBuffer.toString();

			storeFavouriteIntoPreferences(context, favourite);

		}

	}

	// Get Favourite Details
	public static ArrayList<FavouriteVO> getAllFavourites(final Context context) {
		final ArrayList<FavouriteVO> favouriteVOs = new ArrayList<FavouriteVO>();
		final SharedPreferences settings = context.getSharedPreferences(
				"bus_favourites", Context.MODE_PRIVATE);
		final int favouriteCount = getFavouriteCount(context);

		// Every slot below the count is parsed, so each one must hold a record with all six
		// fields.
		for (int i = 0; i < favouriteCount; i++) {
			final String currentFavouriteId = "favourite" + i;
			final String favourite = settings.getString(currentFavouriteId, "");
			final FavouriteVO favouriteVO = getFavouriteVOFromFavourite(
					context, favourite);
			favouriteVOs.add(favouriteVO);
		}

		return favouriteVOs;
	}

	public static boolean isStopFavourite(final Context context,
			final String stopCodeToFind) {
		final ArrayList<FavouriteVO> favouriteVOs = getAllFavourites(context);
		for (int i = 0; i < favouriteVOs.size(); i++) {
			final FavouriteVO favouriteVO = favouriteVOs.get(i);
			// Matching is an exact string comparison on the stop code.
			if (favouriteVO.stopCode.equals(stopCodeToFind)) {
				return true;
			}
		}
		return false;
	}

	public static int getFavouriteCount(final Context context) {
		final SharedPreferences settings = context.getSharedPreferences(
				"bus_favourites", Context.MODE_PRIVATE);
		// Returns 0 when nothing has been stored yet.
		return settings.getInt("favouritesCount", 0);
	}

	private static void updateFavouriteCount(final Context context,
			final int newCount) {
		final SharedPreferences settings = context.getSharedPreferences(
				"bus_favourites", Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = settings.edit();
		editor.putInt("favouritesCount", newCount);
		editor.commit();
	}

	private static String getStopCodeFromFavourite(final String favourite) {
		// String.split takes a regex, so the pipe has to be escaped.
		final String[] baseArray = favourite.split("\\|");
		return baseArray[0];
	}

	private static FavouriteVO getFavouriteVOFromFavourite(
			final Context context, final String favourite) {
		final FavouriteVO favouriteVO = new FavouriteVO();
		final String[] baseArray = favourite.split("\\|");
		favouriteVO.stopCode = baseArray[0];
		favouriteVO.name = baseArray[1];
		favouriteVO.indicator = baseArray[2];
		favouriteVO.routes = baseArray[3];
		favouriteVO.towards = baseArray[4];
		favouriteVO.editedName = baseArray[5];
		favouriteVO.favouriteType = Constants.BUS_FAVOURITE_TYPE;

		// The position comes from the shared position store keyed by stop code, not from the slot
		// number.
		favouriteVO.position = FavouriteControllerHelper.getFavouritePosition(
				context, favouriteVO.stopCode);

		return favouriteVO;
	}
}
