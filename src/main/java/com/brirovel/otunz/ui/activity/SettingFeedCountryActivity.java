/*
 * Lets the user choose which countries the feed covers. The saved selection, a comma-separated
 * code string under the "feed_country" key, is split into a lookup map, the full list is parsed
 * from a bundled JSON asset, and matching entries start checked before the list goes to the
 * adapter. On finish the checked codes are joined again and written back, so closing the screen
 * saves whatever the list shows.
 */
package com.brirovel.otunz.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.brirovel.otunz.BaseOtunzActivity;
import com.brirovel.otunz.R;
import com.brirovel.otunz.bean.Country;
import com.brirovel.otunz.ui.adapter.CountryAdapter;
import com.brirovel.otunz.util.FileUtils;
import com.brirovel.otunz.util.SharePreferenceUtils;
import com.brirovel.otunz.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class SettingFeedCountryActivity extends BaseOtunzActivity {
    private final String PATH_COUNTRY = "json/country.json";

    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private CountryAdapter mAdapter;

    private Country []mCountries;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needs mRecyclerView from initWidget to be set before this runs, since the adapter is
        // attached to it.
        initFeedCountry();
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_setting_feed_country;
    }

    @Override
    protected void initWidget() {
        mRecyclerView = (RecyclerView) findViewById(R.id.list_country);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
    }

    @Override
    protected void setWidgetListener() {

    }

    private void initFeedCountry() {
        String country = SharePreferenceUtils.getPersistenceObject("feed_country", String.class, this);
        HashMap<String, Boolean> countryKeys = new HashMap<String, Boolean>();

        // A null or empty stored value leaves the map empty, so no country starts checked; for
        // example "US,JP" gives the keys US and JP.
        if (country != null && country.length() > 0) {
            String[] countries = StringUtil.explode(",", country);
            for (int i = 0, size = countries.length; i < size; i ++) {
                countryKeys.put(countries[i], true);
            }
        }

        String countryStr = FileUtils.readAssetFileAsString(this, PATH_COUNTRY);
        Gson gson = new Gson();
        try {
            mCountries = gson.fromJson(countryStr, Country[].class);
            // set checked
            for (int i = 0, size = mCountries.length; i < size; i ++) {
                if (countryKeys.containsKey(mCountries[i].code)) mCountries[i].isCheck = true;
            }

            mAdapter = new CountryAdapter(mCountries);
            mRecyclerView.setAdapter(mAdapter);
        } catch (Exception ex) {
            finish();
        }
    }

    @Override
    public void finish() {
        // The adapter is missing when the country list could not be loaded
        if (mAdapter != null) {
            Country [] countries = mAdapter.getCountries();
            int size = countries.length;
            ArrayList<String> selected = new ArrayList<String>();
            for (int i = 0; i < size; i ++) {
                Country c = countries[i];
                if (c.isCheck) selected.add(c.code);
            }
            // Checking only JP saves "JP"; checking none saves an empty string, which the loader
            // above treats as no selection.
            String country = TextUtils.join(",", selected);
            SharePreferenceUtils.setPersistenceObject("feed_country", country, this);
        }

        super.finish();
    }
}
