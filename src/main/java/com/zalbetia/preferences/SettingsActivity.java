/*
 * Shows the preference screen described in R.xml.preferences through the deprecated but still
 * working addPreferencesFromResource, whose changes are stored straight in the default shared
 * preferences.
 */
package com.zalbetia.preferences;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.zalbetia.laserlevelpro.R;

/**
 * Edits the default shared preferences that ActivityLaserLevel.getSystemSettings reads: image
 * resolution, chart type, antibanding, the white-balance and exposure locks, and how pictures
 * are named and saved.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
