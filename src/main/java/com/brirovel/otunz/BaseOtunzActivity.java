/*
 * Gives every subclass screen one shared OtunzBean, an exit interstitial ad and common share and
 * link actions. onCreate restores the bean from the saved state or, on a fresh start, from
 * preferences. It then inflates the subclass layout and calls the subclass hooks initWidget and
 * setWidgetListener last. Fragments read and replace the bean through the DataConnector methods,
 * and onSaveInstanceState writes it back into the bundle. Pressing back may show the loaded
 * interstitial instead of leaving, and closing that ad then finishes the activity.
 */
package com.brirovel.otunz;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.loopj.android.http.AsyncHttpClient;
import com.brirovel.otunz.bean.OtunzBean;
import com.brirovel.otunz.ui.fragment.OtunzBaseFragment;
import com.brirovel.otunz.util.NetworkUtil;
import com.brirovel.otunz.util.SharePreferenceUtils;

import java.util.Random;

public abstract class BaseOtunzActivity extends AppCompatActivity implements OtunzBaseFragment.DataConnector {

    /**
     * Simple name of the runtime subclass, so each screen logs under its own tag.
     */
    public final String TAG = getClass().getSimpleName();
    protected Context mContext;
    protected Activity mActivity;
    protected OtunzBean mOtunzBean;

    private static final String CONTENT = "OtunzBean";
    private static final String OTUNZ_BEAN = "OTUNZ_BEAN";

    protected AsyncHttpClient mClient;
    private String mTrackerClassName = null;

    protected InterstitialAd mInterstitial;
    /**
     * Starts false, so an ad still loading is not treated as failed; the listener below sets it
     * each time a load ends.
     */
    protected boolean adsLoadFailed;

    protected boolean shouldShowAds() {
        Random random = new Random();
        // nextInt(9) yields 0 to 8, so only the single value 5 returns true: about one back press
        // in nine (11%), drawn fresh on each call.
        return random.nextInt(9) == 5;
    }

    @Override
    public void onBackPressed() {

        // If any check fails, the normal back behaviour runs, so a missing, unloaded or failed ad
        // does not stop the user from leaving.
        if (mInterstitial != null && mInterstitial.isLoaded() && !adsLoadFailed && shouldShowAds()) {
            mInterstitial.show();
        } else {
            super.onBackPressed();
        }
    }

    protected void createOnExitAds() {
        mInterstitial = new InterstitialAd(this);
        mInterstitial.setAdUnitId(getString(R.string.admob_on_exit));
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitial.loadAd(adRequest);
        mInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adsLoadFailed = false;
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // The ad took the place of the back press, so closing it finishes the activity to
                // complete that exit.
                finish();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                adsLoadFailed = true;
            }
        });
    }

    public abstract int getContentViewId();

    protected abstract void initWidget();

    protected abstract void setWidgetListener();

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {

            // A saved state without this key gives null and falls to the fresh bean below;
            // preferences are read only when there is no saved state at all.
            mOtunzBean = savedInstanceState.getParcelable(CONTENT);

        } else {
            mOtunzBean = SharePreferenceUtils.getPersistenceObject(OTUNZ_BEAN, OtunzBean.class, this);

        }

        // Nothing saved or persisted: start from a fresh bean.
        if (mOtunzBean == null) {
            mOtunzBean = new OtunzBean();
            mOtunzBean.textColor = 0;
        }

        // After the bean: restored fragments take it in onAttach, during super.onCreate.
        super.onCreate(savedInstanceState);

        // The layout is set before initWidget so the subclass hook runs against inflated views.
        setContentView(getContentViewId());

        mClient = NetworkUtil.getInstance();
        // mContext is the application context, not this activity; mActivity holds the activity
        // itself.
        mContext = getApplicationContext();
        mActivity = this;

        createOnExitAds();
        // The tracker name is set before any listener is attached, so events sent from listeners
        // carry the prefix.
        initAnalytics();
        initWidget();
        setWidgetListener();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves whichever bean a fragment last set, under the same key that onCreate reads back.
        outState.putParcelable(CONTENT, mOtunzBean);
    }

    public void initAnalytics() {
        if (mTrackerClassName == null) {
            // replace drops every "Activity" in the simple name, so MainActivity becomes Main; the
            // null check means this is computed once per instance.
            mTrackerClassName = getClass().getSimpleName().replace("Activity", "");
        }
        Log.d("Analytic", "mTrackerClassName : " + mTrackerClassName);
    }

    public void sendAnalyticsEvent(String label) {
        Log.d("Analytics", "Action : " + label);
        // Builds the action by joining the tracker name and the label: tracker Main with label
        // share gives Main_share. Before initAnalytics runs, the prefix is the text null, which
        // gives null_share.
        sendAnalyticsEvent("ui_action", mTrackerClassName + "_" + label, label);
    }

    public void sendAnalyticsEvent(String category, String action, String label) {
    }

    @Override
    public void setOtunzBean(OtunzBean otunzBean) {
        // Swaps the shared reference, so later getOtunzBean calls and the saved state use the new
        // bean.
        mOtunzBean = otunzBean;
    }

    @Override
    public OtunzBean getOtunzBean() {
        return mOtunzBean;
    }

    public void shareAppToFriends() {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.android_menu_shareapp));
        sharingIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.ads) + "\n https://play.google.com/store/apps/details?id=com.brirovel.otunz");
        // A chooser wraps the plain-text send, so the user picks the target app each time.
        startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.android_menu_shareapp)));
    }

    public void likeFacebookFanpage() {
        // Opens the configured fan page address in whichever app handles ACTION_VIEW for it.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(OtunzConfig.FACEBOOK_FANPAGE));
        startActivity(browserIntent);
    }
}
