/*
 * Shows the notification screen with a toolbar and a banner ad, and while setting up its widgets
 * stores false under the "start_notification" preference.
 */
package com.brirovel.otunz.ui.activity;

import android.support.v7.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.brirovel.otunz.BaseOtunzActivity;
import com.brirovel.otunz.R;
import com.brirovel.otunz.util.SharePreferenceUtils;

public class NotificationActivity extends BaseOtunzActivity {

    private Toolbar mToolbar;
	private AdView mAdView;
	
	@Override
	public int getContentViewId() {
		return R.layout.activity_notification;
	}

	@Override
	protected void setWidgetListener() {
	}

	@Override
	protected void initWidget() {
        mToolbar = (Toolbar) findViewById(R.id.activity_notification_toolbar);
        setSupportActionBar(mToolbar);
        
        mAdView = (AdView) findViewById(R.id.adView);

        // Initiate a generic request to load it with an ad
        AdRequest adRequest = new AdRequest.Builder().build();

        mAdView.loadAd(adRequest);
		
		// Uses the inherited mContext, so that field must already be set when initWidget runs.
		SharePreferenceUtils.setPreferencesValue(mContext, "start_notification", false);

	}

}
