package com.valsato.tubeandbus;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

/**
 * Settings screen; its one setting is how much larger the countdown text is drawn.
 */
public class Preferences extends PreferenceActivity {

	private static final String FONT_SIZE_MULTIPLIER_KEY = "fontSizeMultiplier";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
	}

	/**
	 * The chosen increase in percent, stored by the list as a String; 0 before any choice or if
	 * the stored value cannot be read, since this runs for every row drawn.
	 */
	public static int getFontSizeMultiplier(Context context) {
		try {
			// Read as a String and parsed, because the list keeps its chosen value as text; the
			// default "0" lets an unset key parse as no increase.
			String value = PreferenceManager.getDefaultSharedPreferences(context).getString(FONT_SIZE_MULTIPLIER_KEY, "0");
			return Integer.parseInt(value);
		} catch (Exception e) {
			return 0;
		}
	}

}
