/*
 * Shows the app's settings screen, built entirely from the R.layout.prefs preference resource, and
 * declares string constants for preference keys along with starting theme and window size values.
 */
package com.jalvino.smsoneclickreply;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.view.Menu;

public class prefs extends PreferenceActivity {
	public final static String MyPREFERENCES = "MyPrefs";
	public final static String RECEIVER_ENABLED = "RecevierEnabled";
	public final static String COLOR_THEME = "ColorTheme";
	public final static String WINDOW_SIZE = "WindowSize";
	public boolean receiverEnabled;
	public String colorTheme = "Blue";
	public String windowSize = "Medium";
	private ListPreference themePref;
	private CheckBoxPreference enabledPref;
	private String BRIAN = "OneClick";
	private static final int REQUEST_CODE = 14;
	SharedPreferences sharedpreferences;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This call is deprecated, which is why onCreate carries the SuppressWarnings annotation.
		addPreferencesFromResource(R.layout.prefs);

	}

	/**
	 * Returning true lets the options menu show, but no items are added to it.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	  return true;
	}
	
}// finish prefs class
