package com.belvirio.android.goithaca2;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Edits use_metric, default_search_distance and desired_search_accuracy in the default shared
 * preferences.
 */
public class SettingsActivity extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
