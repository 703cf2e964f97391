/*
 * Shows a single feed item. initWidget reads the item id from the launching intent and hands it to
 * the fragment declared in the layout, then sets up the toolbar and loads a banner ad.
 */
package com.brirovel.otunz.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.brirovel.otunz.BaseOtunzActivity;
import com.brirovel.otunz.R;
import com.brirovel.otunz.ui.fragment.SingleFeedFragment;

public class SingleFeedActivity extends BaseOtunzActivity {

	public final static String KEY_FEED_ID = "feed_id";
	
	private AdView mAdView;
	
	private Toolbar mToolbar;

	private SingleFeedFragment mSingleFeedFragment;
	private String mFeedId = "";
	
	
	@Override
	protected void setWidgetListener() {
	}

	@Override
	protected void initWidget() {
		
		// Without extras the id stays empty; with extras but no KEY_FEED_ID entry, getString
		// returns null and null is passed on.
		Bundle extras = getIntent().getExtras();
		if(extras != null)
			mFeedId = extras.getString(KEY_FEED_ID);
		
		Log.d(TAG, "my feed : " + mFeedId);
		
		// The fragment is found by id in the inflated layout, so the layout must declare it before
		// initWidget runs.
		mSingleFeedFragment = (SingleFeedFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_single_feed);
		mSingleFeedFragment.setFeedId(mFeedId);
		
		mToolbar = (Toolbar) findViewById(R.id.activity_feed_toolbar);
        setSupportActionBar(mToolbar);
        
        mAdView = (AdView) findViewById(R.id.adView);

        // Initiate a generic request to load it with an ad
        AdRequest adRequest = new AdRequest.Builder().build();

        // Load the adView.
        mAdView.loadAd(adRequest);
	}

	@Override
	public int getContentViewId() {
		return R.layout.activity_single_feed;
	}

}
