/*
 * Lists the user's bus and tube favourites in one sorted list and lets the user open, reorder or
 * delete them. On each resume it rebuilds the ad banner, loads bus favourites and then tube
 * favourites, sorts them and builds a fresh FavouriteAdapter that is given the handler field. The
 * Handler acts on delete, edit and up or down move messages. A move swaps the position of two
 * neighbouring favourites, stores both through FavouriteControllerHelper and re-sorts. Tapping a
 * row opens the tube countdown after a line is picked, or else the bus live countdown.
 */
package com.valsato.tubeandbus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.valsato.tubeandbus.adapters.FavouriteAdapter;
import com.valsato.tubeandbus.constants.Constants;
import com.valsato.tubeandbus.custom.CustomAdListener;
import com.valsato.tubeandbus.vo.FavouriteVO;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.Collections;

public class FavouritesActivity extends Activity {
	
	public static final float DEFAULT_STOP_NAME_TEXT_SIZE = 17;
	public static final float DEFAULT_STOP_ROUTES_TEXT_SIZE = 11;
	public static final float DEFAULT_STOP_TOWARDS_TEXT_SIZE = 11;	
	
	public static Boolean leadBoltAdLoaded = false;
	
	private ArrayList<FavouriteVO> favouritesList;
	private FavouriteAdapter favouriteAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		setContentView(R.layout.favourite_activity_layout);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		Button showDeleteButton = (Button)findViewById(R.id.favouriteShowDeleteButton);
        showDeleteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The adapter is null until a non-empty list has been shown once, so the button
				// does nothing before then.
				if (favouriteAdapter != null) {
					if (favouriteAdapter.isDeleteButtonShowing()) {
						favouriteAdapter.showDeleteButton(false);
					} else {
						favouriteAdapter.showDeleteButton(true);
					}
					// Redraws the rows so the changed delete-button state shows.
					favouriteAdapter.notifyDataSetChanged();
				}
			}	
		});
	}
	
	private void setupAdMobView() {
		AdView adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_UNIT_ID");
		
		AdRequest req = new AdRequest();
	
		adView.setAdListener(new CustomAdListener(adView, this));
	
		adView.loadAd(req);
		
		LinearLayout linLayout = (LinearLayout)this.findViewById(R.id.advertLayout);
		linLayout.removeAllViews();
		linLayout.addView(adView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
	}	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume; the banner of the last resume is replaced, so one banner shows.
		setupAdMobView();		
		getAllFavourites();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem item1 = menu.add(0, R.id.favouriteHelp, 0, "Help");
		item1.setIcon(android.R.drawable.ic_menu_help);
		MenuItem item2 = menu.add(0, R.id.applicationSettings, 0, R.string.settings_title);
		item2.setIcon(android.R.drawable.ic_menu_preferences);
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		
		if (item.getItemId() == R.id.favouriteHelp) {
			showHelp();
		} else if (item.getItemId() == R.id.applicationSettings) {
			Intent intent = new Intent(this, Preferences.class);
			startActivity(intent);
		} else {
		    result = super.onOptionsItemSelected(item);
		}
		
		return result;
	}
	
	private void showHelp() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		ImageView image = new ImageView(this);
		image.setImageResource(R.drawable.favourites_help);
		builder.setView(image);
		builder.show();
	}
	
	private void createView() {
		ListView favouriteListView = (ListView)findViewById(R.id.favouritesListview);
		
		// An empty list shows the "add favourites" hint instead.
		if (favouritesList != null && favouritesList.size() > 0) {
			favouriteListView.setVisibility(View.VISIBLE);
			LinearLayout addFavTextView = (LinearLayout)findViewById(R.id.favouriteLinearLayoutAddText);
			addFavTextView.setVisibility(View.GONE);
			
			if (favouriteAdapter != null) {
				favouriteAdapter = null;
			}
			// A new adapter is built on every reload and handed the handler field, whose messages
			// drive deletes, edits and moves.
			favouriteAdapter = new FavouriteAdapter(this, favouritesList, handler);
			favouriteListView.setAdapter(favouriteAdapter);
			favouriteListView.setOnItemClickListener(new ItemClickListener());
			
		} else {
			favouriteListView.setVisibility(View.GONE);
			LinearLayout addFavTextView = (LinearLayout)findViewById(R.id.favouriteLinearLayoutAddText);
			addFavTextView.setVisibility(View.VISIBLE);
		}
	}
	
	private void sortFavouriteList() {
		// Orders by FavouriteVO's own compareTo; the move methods expect neighbouring list indices
		// to hold neighbouring position values.
		Collections.sort(favouritesList);
		
		if (favouriteAdapter != null) {
			favouriteAdapter.notifyDataSetChanged();
		}		
	}
	
	/**
	 * Splits a comma list of lines, trims each, and skips empty entries, e.g. "Central,
	 * ,Hammersmith & City" gives ["Central", "Hammersmith & City"].
	 */
	private CharSequence[] parseLines(String lines) {
		// An empty string splits to one empty entry, which the counting pass drops, giving an
		// empty array.
		String[] split = lines.split(",");
		int numberOfLines = 0;
		
		for (int i=0; i < split.length; i++) {
			split[i] = split[i].trim();
			if (!split[i].equals("")) {
				numberOfLines++;
			}
		}
		
		// The first pass counts non-empty entries only to size this array exactly.
		CharSequence[] retSequence = new CharSequence[numberOfLines];
		
		int index = 0;
		for (int i=0; i < split.length; i++) {
			if (!split[i].equals("")) {
				retSequence[index++] = split[i];
			}
		}
		
		return retSequence;
	}
	
	private void moveFavouriteUp(int position) {
		// Position 0 is already first, so nothing moves.
		if (position != 0) {
			for (int i=0; i < favouritesList.size(); i++) {
				FavouriteVO vo = favouritesList.get(i);
				
				if (vo.position == position) {
					vo.position--;
					FavouriteControllerHelper.storeFavouritePosition(this, vo.stopCode, vo.position);
					
					// set the position of the FavouriteVO one previously as well
					FavouriteVO otherVo = favouritesList.get(i - 1);
					otherVo.position += 1;
					FavouriteControllerHelper.storeFavouritePosition(this, otherVo.stopCode, otherVo.position);					
					
					break;
				}
			}
			sortFavouriteList();
		}
	}
	
	private void moveFavouriteDown(int position) {
		// The last position cannot move further down; moving position 3 of 5 down sets it to 4 and
		// the item at index i+1 from 4 to 3, both stored before the re-sort.
		if (position != favouritesList.size() - 1) {
			for (int i=0; i < favouritesList.size(); i++) {
				FavouriteVO vo = favouritesList.get(i);
				
				if (vo.position == position) {
					vo.position++;
					FavouriteControllerHelper.storeFavouritePosition(this, vo.stopCode, vo.position);
					
					// set the position of the FavouriteVO one after as well
					FavouriteVO otherVo = favouritesList.get(i + 1);
					otherVo.position -= 1;
					FavouriteControllerHelper.storeFavouritePosition(this, otherVo.stopCode, otherVo.position);
					
					break;
				}
			}
			sortFavouriteList();
		}
	}
	
	private void getAllFavourites() {
		// The tube call receives the bus list, and its return value becomes the combined list.
		favouritesList = BusFavouritesController.getAllFavourites(this);
		favouritesList = TubeFavouritesController.getAllFavourites(this, favouritesList);
		sortFavouriteList();
		
		// Sorting happens before createView so the new adapter starts in order.
		createView();
	}
	
	private class ItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	        ListView listView = (ListView) parent;
	        final FavouriteAdapter adapter = (FavouriteAdapter)listView.getAdapter();
	        ArrayList<FavouriteVO> favouriteArrayList = adapter.getFavouriteList();
	        // position is the row index, read from the adapter's own list.
	        FavouriteVO favouriteVO = favouriteArrayList.get(position);

	        // a tube favourite asks for the line, otherwise open the bus stop live count down view
			if (favouriteVO.favouriteType.equals(Constants.TUBE_FAVOURITE_TYPE)) {
				showTubeLineChoice(favouriteVO);
			} else {
		        startBusStopCountdownIntent(favouriteVO);
			}
	    }
		
		private void showTubeLineChoice(final FavouriteVO favouriteVO) {
			// Each non-empty entry of the favourite's routes becomes one choice.
			final CharSequence[] items = parseLines(favouriteVO.routes);

			AlertDialog.Builder builder = new AlertDialog.Builder(FavouritesActivity.this);
			builder.setTitle(favouriteVO.name + " Which line?");
			// -1 leaves no line preselected; picking one closes the dialog and starts the
			// countdown for that line.
			builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int item) {
			        dialog.dismiss();
			        startTubeCountDownIntent(items[item].toString(), favouriteVO);
			    }
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
		
		private void startTubeCountDownIntent(String line, FavouriteVO favouriteVO) {
			Intent intent = new Intent(FavouritesActivity.this, TubeCountdownActivity.class);
			// Tube favourites send the line and the stop code under line and stationCode, unlike
			// STOP_NUMBER for bus stops.
			intent.putExtra("line", line);
			intent.putExtra("stationCode", favouriteVO.stopCode);
			startActivity(intent);
		}
		
		private void startBusStopCountdownIntent(FavouriteVO favouriteVO) {
			Intent intent = new Intent(FavouritesActivity.this, LiveCountDownActivity.class);
			intent.putExtra("STOP_NUMBER", favouriteVO.stopCode);
			startActivity(intent);
		}
	}
	
	/**
	 * FAVOURITE_REMOVED and FAVOURITE_EDITED reload everything and leave delete mode; the two move
	 * codes carry the list position in arg2.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int messageFrom = msg.arg1;
	        
			switch (messageFrom) {
			case Constants.FAVOURITE_REMOVED: // in edit mode, delete has been clicked on
				getAllFavourites();
				// getAllFavourites has already run createView, which replaces favouriteAdapter
				// when the reloaded list is non-empty, so delete mode is turned off on that new
				// adapter.
				favouriteAdapter.showDeleteButton(false);
				break;
			case Constants.FAVOURITE_EDITED: // in edit mode, list item name edited
				getAllFavourites();
				favouriteAdapter.showDeleteButton(false);
				break;
			case Constants.FAVOURITE_MOVE_UP: // list view item move up
				// arg2 is the favourite's position value, not a list index, and the move methods
				// search the list for it.
				moveFavouriteUp(msg.arg2);
				break;
			case Constants.FAVOURITE_MOVE_DOWN: // list view item move down
				moveFavouriteDown(msg.arg2);
				break;
	        }
		}
	};
}
