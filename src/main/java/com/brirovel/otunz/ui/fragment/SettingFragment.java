package com.brirovel.otunz.ui.fragment;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.brirovel.otunz.R;

/**
 * The settings shown by SettingActivity's layout: the push notification switches, kept in the
 * default preferences, and the way to the feed countries.
 */
public class SettingFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_setting);
    }
}
