/*
 * Reports whether the app has been upgraded by comparing the installed package's version code with
 * the last one saved in PersistentPreferences. It saves the version name after each successful
 * lookup, but saves the code only when it has grown.
 */
package com.valsato.tubeandbus.utils;

import android.content.Context;

import com.valsato.tubeandbus.PersistentPreferences;

public class ApplicationUtils {

	public static boolean checkForUpdatedBuild(Context context) {
		boolean wasUpdated = false;

		// MIN_VALUE marks a failed package lookup, in which case the comparison is skipped and
		// false is returned.
		int latestVersionNumber = Integer.MIN_VALUE;
		
		try {
			latestVersionNumber = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionCode;
			String latestVersionName = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionName;

			PersistentPreferences.storeLastVersionName(context,
					latestVersionName);
		} catch (Exception e) {

		}

		if (latestVersionNumber != Integer.MIN_VALUE) {
			int lastRecordedVersion = PersistentPreferences
					.getLastVersionNumber(context);
			if (latestVersionNumber > lastRecordedVersion) {
				wasUpdated = true;
				PersistentPreferences.storeLastVersionNumber(context,
						latestVersionNumber);
			}
		}
 
		return wasUpdated;
	}

}
