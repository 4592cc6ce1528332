/*
 * Static helpers over several private SharedPreferences files, holding the last stored version
 * name and number, the last notification's time, creation text, type and message, an app-rating
 * prompt's state, and a list of saved journeys. Each store call opens its file, writes one value
 * and commits at once. Saved journeys live in the saved_journeys file as keys SavedJourney0,
 * SavedJourney1 and so on, plus a savedJourneysCount key. saveJourney appends at the current
 * count, getSavedJourneys reads the keys below it, and removeJourney rewrites the whole set.
 */
package com.valsato.tubeandbus;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsato.tubeandbus.vo.JourneyPlannerSavedJourneyVO;

import java.util.ArrayList;

public class PersistentPreferences {
	
	/**
	 * Neither this nor storingError is written to preferences; both are plain static state shared
	 * by callers and last only as long as the process.
	 */
	public static boolean tflSystemProblems;
	public static String storingError = "";
	/**
	 * Package name used to build the store address in showRateDialog.
	 */
	public static final String APP_PNAME = "com.valsato.tubeandbus";
	
	private static final String APP_TITLE = "London Tube and Bus";// App Name
	
	// Days after the first launch before prompting
	private static final int DAYS_UNTIL_PROMPT = 3;

	// Launches before prompting
	private static final int LAUNCHES_UNTIL_PROMPT = 6;

	/**
	 * Versioning
	 */
	
	public static String getLastVersionName(Context context) {
		// Returns an empty string until storeLastVersionName has run.
		SharedPreferences settings = context.getSharedPreferences("versioning", Activity.MODE_PRIVATE);
		return settings.getString("lastStoredVersionName","");
		
	}

	public static void storeLastVersionName(Context context, String versionName) {
		SharedPreferences settings = context.getSharedPreferences("versioning", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("lastStoredVersionName", versionName);
		editor.commit();	
	}
	
	/**
	 * Returns 0 until storeLastVersionNumber has run.
	 */
	public static int getLastVersionNumber(Context context) {
		SharedPreferences settings = context.getSharedPreferences("versioning", Activity.MODE_PRIVATE);
		return settings.getInt("lastStoredVersion",0);
		
	}

	public static void storeLastVersionNumber(Context context, int versionNumber) {
		SharedPreferences settings = context.getSharedPreferences("versioning", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("lastStoredVersion", versionNumber);
		editor.commit();	
	}
	
	/**
	 * Notifications
	 */
	
	public static void storeLastNotificationCreatedAtString(Context context, String lastNotificationCreatedAtString) {
		// Each notification field has its own preferences file, so the four store methods commit
		// separately and are not written as one unit.
		SharedPreferences settings = context.getSharedPreferences("lastNotificationCreatedAt", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("lastUpdatedCreatedAt", lastNotificationCreatedAtString);
		editor.commit();	
	}
	
	public static void storeLastNotificationTime(Context context, long lastNotificationTime) {
		SharedPreferences settings = context.getSharedPreferences("lastNotificationTime", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong("lastUpdatedTime", lastNotificationTime);
		editor.commit();	
	}
	
	public static void storeLastNotificationType(Context context, String lastNotificationType) {
		SharedPreferences settings = context.getSharedPreferences("lastNotificationType", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("lastUpdatedType", lastNotificationType);
		editor.commit();	
	}
	
	public static void storeLastNotificationMessage(Context context, String lastNotificationMessage) {
		SharedPreferences settings = context.getSharedPreferences("lastNotificationMessage", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("lastUpdatedMessage", lastNotificationMessage);
		editor.commit();	
	}
	
	public static long getLastNotificationTime(Context context) {
		SharedPreferences settings = context.getSharedPreferences("lastNotificationTime", Activity.MODE_PRIVATE);
		// Until a time is stored, this returns a fixed default rather than 0.
		return settings.getLong("lastUpdatedTime",163296424073756675L);
		
	}
	
	public static String getLastNotificationCreatedAtString(Context context) {
		SharedPreferences settings = context.getSharedPreferences("lastNotificationCreatedAt", Activity.MODE_PRIVATE);
		// Until stored, this returns a fixed default string rather than an empty one.
		return settings.getString("lastUpdatedCreatedAt", "Fri Feb 17 16:24:36 +0000 2012");
	}
	
	public static String getLastNotificationType(Context context) {
		SharedPreferences settings = context.getSharedPreferences("lastNotificationType", Activity.MODE_PRIVATE);
		return settings.getString("lastUpdatedType", "");
		
	}
	
	public static String getLastNotificationMessage(Context context) {
		SharedPreferences settings = context.getSharedPreferences("lastNotificationMessage", Activity.MODE_PRIVATE);
		return settings.getString("lastUpdatedMessage", "");
		
	}
	/**
	 * App Rater
	 */
	
	public static void appLaunched(Context mContext) {
		// Counts launches in the apprater file and shows the rate dialog once launches reach
		// LAUNCHES_UNTIL_PROMPT and DAYS_UNTIL_PROMPT days have passed since the first launch.
		// Example: a sixth launch four days after the first passes both tests; a sixth launch two
		// days in does not, but each later launch checks again. Once dontShowAgain is set, nothing
		// is counted any more.
		SharedPreferences prefs = mContext.getSharedPreferences("apprater", Activity.MODE_PRIVATE);
		
		/*
		 * Update total launches
		 */
		if (prefs.getBoolean("dontShowAgain", false)) { return ; }
		
		SharedPreferences.Editor editor = prefs.edit();
		
		// Increment launch counter
		long launch_count = prefs.getLong("launchCount",0) + 1;
		editor.putLong("launchCount", launch_count);

		// Get date of first launch
		Long date_firstLaunch = prefs.getLong("dateFirstLaunch", 0);
		// 0 means no first launch is stored yet, so this launch records its own time.
		if (date_firstLaunch == 0) {
			date_firstLaunch = System.currentTimeMillis();
			editor.putLong("dateFirstLaunch", date_firstLaunch);
		}

		// Check to see if we should show the dialog again
		if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
			// DAYS_UNTIL_PROMPT in milliseconds: 3 * 24 * 60 * 60 * 1000 = 259,200,000, which
			// stays within int range, so the int product does not overflow before the long
			// addition.
			if (System.currentTimeMillis() >= date_firstLaunch + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
				// The editor is handed to the dialog so its buttons can set dontShowAgain later;
				// the dialog does not block, so the commit below still runs.
				showRateDialog(mContext, editor);
			}		
		}
		
		// Commits the new count and first-launch time whether or not the dialog was shown.
		editor.commit();	
	}

	@SuppressWarnings("deprecation")
	public static void showRateDialog(final Context context, final SharedPreferences.Editor editor) {
		// The dialog is built in code: a text and three buttons stacked vertically.
		final Dialog dialog = new Dialog(context);
		dialog.setTitle("Rate " + APP_TITLE);

		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);

		TextView tv = new TextView(context);
		tv.setText("If you have enjoyed using " + APP_TITLE + ", please take a moment to rate it.  Thanks for your support!");
		tv.setWidth(240);
		tv.setPadding(4, 0, 4, 10);
		ll.addView(tv);

		Button b1 = new Button(context);
		b1.setText("Rate " + APP_TITLE);
		b1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Opens the app's page in the store through a market-scheme URI built from
				// APP_PNAME.
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME)));				
				
				// Rating and "No, thanks" both set dontShowAgain, so appLaunched stops prompting;
				// "Remind me later" stores nothing, so the prompt returns on a later launch. With
				// a null editor no choice is kept.
				if (editor != null) {
					editor.putBoolean("dontShowAgain", true);
					editor.commit();
				}
				dialog.dismiss();
			}
		});		
		ll.addView(b1);

		Button b2 = new Button(context);
		b2.setText("Remind me later");
		b2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		ll.addView(b2);

		Button b3 = new Button(context);
		b3.setText("No, thanks");
		b3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (editor != null) {
					editor.putBoolean("dontShowAgain", true);
					editor.commit();
				}
				dialog.dismiss();
			}
		});
		ll.addView(b3);

		dialog.setContentView(ll);        
		dialog.show();        
	}
	
	/*
	 * Saved journeys
	 */
 
	public static void saveJourney(Context context, String savedJourneyString) {
		// Appends the journey under SavedJourney<count> and raises the count by one. Example: with
		// count 2 it is stored as SavedJourney2 and the count becomes 3. updateSavedJourneyCount
		// commits the count through its own editor before this editor commits the journey.
		SharedPreferences settings = context.getSharedPreferences("saved_journeys", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		int savedJourneysCount = getSavedJourneyCount(context);
		
		String savedJourneyId = "SavedJourney" + String.valueOf(savedJourneysCount);
		editor.putString(savedJourneyId, savedJourneyString);
		savedJourneysCount++;
		updateSavedJourneyCount(context, savedJourneysCount);
		editor.commit();	
	}
	
	public static void removeJourney(Context context, String name) {
		// Removes the journey whose first field equals name by rebuilding the whole store: the
		// list is read before any change, the match is dropped from it, the file is cleared, and
		// the remaining journeys are saved again in order.
		ArrayList<JourneyPlannerSavedJourneyVO> savedJourneysList = PersistentPreferences.getSavedJourneys(context);
		String savedJourneyId;
		int position = 0;

		SharedPreferences settings = context.getSharedPreferences("saved_journeys", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		int count = getSavedJourneyCount(context);
				
		for(int k = 0; k <= count; k++) {
			savedJourneyId = "SavedJourney" + k;
			String journeyString = settings.getString(savedJourneyId, "");
			if(!journeyString.equals("")) {
				String journeyName = getSavedJourneyNameFromJourney(journeyString);
				if(journeyName.equals(name)) {
					position = k;
					editor.remove(savedJourneyId);
					editor.commit();
					break;
				}
			}
		}
		
		// Keys SavedJourney0 to count-1 are read into the list in order, so key number k is used
		// as the list index.
		savedJourneysList.remove(position);
		
		// clear also removes savedJourneysCount, so the re-saves below start again at
		// SavedJourney0 with no gaps in the keys.
		editor.clear();
		editor.commit();
		
		for(int l = 0; l < savedJourneysList.size(); l++) {
			JourneyPlannerSavedJourneyVO journey = savedJourneysList.get(l);
			// Rebuilt in the same six-field order that getJourneyPlannerSavedJourneyVO reads back.
			String journeyString = (journey.name + "|" + journey.origin + "|" + journey.originType + "|" + journey.destination + "|" + journey.destinationType + "|" + journey.modes);
			saveJourney(context, journeyString);
		}	
	}
	
	/**
	 * Returns the text before the first "|"; a string with no "|" comes back whole.
	 */
	private static String getSavedJourneyNameFromJourney(String journey) {
		String delims = "\\|";
		String[] tokens = journey.split(delims);
		return tokens[0];
	}
	
	private static int getSavedJourneyCount(Context context) {
		SharedPreferences settings = context.getSharedPreferences("saved_journeys", Activity.MODE_PRIVATE);
		return settings.getInt("savedJourneysCount",0);
	}
	
	private static void updateSavedJourneyCount(Context context, int count) {
		SharedPreferences settings = context.getSharedPreferences("saved_journeys", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("savedJourneysCount", count);
		editor.commit();	
	}
	
	/**
	 * Reads keys SavedJourney0 up to count-1 in order. A missing key reads as empty text, which
	 * has fewer than six fields, so parsing it throws ArrayIndexOutOfBoundsException.
	 */
	public static ArrayList<JourneyPlannerSavedJourneyVO> getSavedJourneys(Context context) {
		ArrayList<JourneyPlannerSavedJourneyVO> savedJourneysList = new ArrayList<JourneyPlannerSavedJourneyVO>();
		String savedJourneyId;

		SharedPreferences settings = context.getSharedPreferences("saved_journeys", Activity.MODE_PRIVATE);
		int count = getSavedJourneyCount(context);
				
		for(int k = 0; k < count; k++) {
			savedJourneyId = "SavedJourney" + k;
			String journeyString = settings.getString(savedJourneyId, "");
			// Six "|"-separated fields, empty ones included.
			savedJourneysList.add(getJourneyPlannerSavedJourneyVO(journeyString));
		}
		
		return savedJourneysList;	
	}

	/**
	 * Example: "Home|A|stop|B|station|" splits into six tokens, the last one empty, so modes
	 * becomes an empty string.
	 */
	private static JourneyPlannerSavedJourneyVO getJourneyPlannerSavedJourneyVO(String journey) {
		JourneyPlannerSavedJourneyVO journeyVO = new JourneyPlannerSavedJourneyVO();
		
		String delims = "\\|";
		// The limit -1 keeps trailing empty fields, such as the modes of a journey saved with every mode off.
		String[] tokens = journey.split(delims, -1);
		journeyVO.name = tokens[0];
		journeyVO.origin = tokens[1];
		journeyVO.originType = tokens[2];
		journeyVO.destination = tokens[3];
		journeyVO.destinationType = tokens[4];
		journeyVO.modes = tokens[5];
		
		return journeyVO;
	}
}
