/*
 * Lists the journeys saved in PersistentPreferences and reopens a tapped one in
 * JourneyPlannerActivity. Each resume rebuilds the ad banner, reloads the saved journeys and, if
 * any exist, builds a new adapter that is given the handler field. When a SAVED_JOURNEY_REMOVED
 * message arrives, the handler reloads the list. A button toggles the rows' delete buttons on the
 * current adapter.
 */
package com.valsato.tubeandbus;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.valsato.tubeandbus.adapters.JourneyPlannerSavedJourneysAdapter;
import com.valsato.tubeandbus.constants.Constants;
import com.valsato.tubeandbus.custom.CustomAdListener;
import com.valsato.tubeandbus.vo.JourneyPlannerSavedJourneyVO;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;

public class JourneyPlannerSavedRoutesActivity extends Activity {

	/**
	 * Starts empty rather than null; each reload replaces it with the list read from
	 * PersistentPreferences.
	 */
	private ArrayList<JourneyPlannerSavedJourneyVO> savedJourneys = new ArrayList<JourneyPlannerSavedJourneyVO>();
	private JourneyPlannerSavedJourneysAdapter adapter;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.journey_planner_saved_journeys_layout);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		Button showDeleteButton = (Button)findViewById(R.id.savedJourneysShowDeleteButton);
        showDeleteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Before the first non-empty load there is no adapter, so the toggle does nothing.
				if (adapter != null) {
					if (adapter.isDeleteButtonShowing()) {
						adapter.showDeleteButton(false);
					} else {
						adapter.showDeleteButton(true);
					}
					// Needed so the rows redraw with the new delete-button state.
					adapter.notifyDataSetChanged();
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
		// Runs on every resume; the new banner replaces the one shown before.
		setupAdMobView();
		// Reloading here, not in onCreate, picks up journeys saved or deleted while another screen
		// was in front.
		getAllSavedRoutes();
	}
	
	private void createView() {
		ListView savedJourneysListView = (ListView)findViewById(R.id.savedJourneysListview);
		LinearLayout noSavedJourneysTextView = (LinearLayout)findViewById(R.id.savedJourneysLinearLayoutAddText);
		
		// With no saved journeys the hint text is shown instead.
		if (savedJourneys != null && savedJourneys.size() > 0) {
			savedJourneysListView.setVisibility(View.VISIBLE);
			noSavedJourneysTextView.setVisibility(View.GONE);
			
			if (adapter != null) {
				adapter = null;
			}
			// Each reload builds a fresh adapter; passing the handler lets it send deletion
			// messages back to this activity.
			adapter = new JourneyPlannerSavedJourneysAdapter(this, savedJourneys, handler);
			savedJourneysListView.setAdapter(adapter);
			savedJourneysListView.setOnItemClickListener(new ItemClickListener());
		} else {
			savedJourneysListView.setVisibility(View.GONE);
			noSavedJourneysTextView.setVisibility(View.VISIBLE);
		}
	}
	
	private class ItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ListView listView = (ListView) parent;
			final JourneyPlannerSavedJourneysAdapter adapter = (JourneyPlannerSavedJourneysAdapter)listView.getAdapter();
			// The row's journey is read from the adapter's list by the clicked index.
			ArrayList<JourneyPlannerSavedJourneyVO> journeys = adapter.getSavedJourneys();
			JourneyPlannerSavedJourneyVO savedRouteVO = journeys.get(position);
			
			startJourneyPlannerIntent(savedRouteVO);
		}
		
		private void startJourneyPlannerIntent(JourneyPlannerSavedJourneyVO savedRouteVO)  {
			Intent intent = new Intent(JourneyPlannerSavedRoutesActivity.this, JourneyPlannerActivity.class);
			// The whole saved journey is put in the Intent as the SAVED_ROUTE_VO extra rather than
			// an id.
			intent.putExtra("SAVED_ROUTE_VO", savedRouteVO);
			startActivity(intent);
		}
	}
	
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// arg1 names the message source; only SAVED_JOURNEY_REMOVED is handled and other
			// values are ignored.
			int messageFrom = msg.arg1;
	        
			switch (messageFrom) {
			// Reloads the list and then leaves delete mode on the newly created adapter.
			case Constants.SAVED_JOURNEY_REMOVED: // in edit mode, delete has been clicked on
				getAllSavedRoutes();
				adapter.showDeleteButton(false);
				break;
	        }
		}
	};
	
	private void getAllSavedRoutes() {
		// createView runs right after, so the list or the empty-state hint reflects the reloaded
		// data.
		savedJourneys = PersistentPreferences.getSavedJourneys(this);
		createView();
	}
}
