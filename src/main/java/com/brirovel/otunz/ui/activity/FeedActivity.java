/*
 * Main screen: a tab pager with two pages, a navigation drawer, a banner ad, and a floating button
 * that opens MainActivity. onCreate starts RegistrationIntentService only when Google Play
 * services pass the check, while the widgets are wired in initWidget and setWidgetListener.
 * mCurrentPage is set as pages change and tells onResume and the tab-click handler which page
 * fragment to act on. onResume also consumes the FLAG_START_NOTIFICATION_KEY preference written by
 * OtunzGcmListenerService and, if it was set, opens the notification screen after a short delay.
 */
package com.brirovel.otunz.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.kobakei.ratethisapp.RateThisApp;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.brirovel.otunz.BaseOtunzActivity;
import com.brirovel.otunz.R;
import com.brirovel.otunz.service.RegistrationIntentService;
import com.brirovel.otunz.ui.adapter.OtunzMainAdapter;
import com.brirovel.otunz.ui.fragment.FeedFragment;
import com.brirovel.otunz.ui.fragment.ProfileFeedFragment;
import com.brirovel.otunz.util.FacebookUtils;
import com.brirovel.otunz.util.SharePreferenceUtils;

import junit.framework.Assert;

public class FeedActivity extends BaseOtunzActivity{
    private AdView mAdView;
    private ViewPager mViewPager;
    private SmartTabLayout mViewPagerTab;
    private FloatingActionButton addFloatingActionButton;
    private OtunzMainAdapter mAdapter;

    /**
     * Request code handed to the Play services error dialog.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Index of the selected tab; it stays 0 until a page change is reported.
     */
    private int mCurrentPage;

    /**
     * Elevation the show animations apply when verticalOffset is nonzero.
     */
    private static int TOOLBAR_ELEVATION = 0;
    private LinearLayout mTopSectionLayout;

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private NavigationView mNavigationView;
    private Toolbar mToolbar;

    /**
     * Key used both as an Intent extra and as a SharedPreferences flag; OtunzGcmListenerService
     * sets the flag and onResume reads and clears it.
     */
    public static final String FLAG_START_NOTIFICATION_KEY = "start_notification";

    @Override
    protected void onStart() {
        super.onStart();
        // RateThisApp.onStart records this start before showRateDialogIfNeeded decides whether to
        // prompt.
        RateThisApp.onStart(this);
        RateThisApp.showRateDialogIfNeeded(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the check fails, the activity has already shown a fix-it dialog or finished itself,
        // and registration is skipped.
        if(checkPlayServices()){
            Intent intent = new Intent(this, RegistrationIntentService.class);
            startService(intent);
        }

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // drawerToggle is created in initWidget, which must have run by now or this throws
        // NullPointerException; syncState aligns the home icon with the drawer's open state.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarded so the toggle can refresh its icon after rotation or another configuration
        // change.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.d(TAG,"onResume");
        // Refreshes whichever page was last selected; the cast assumes it is a FeedFragment, and a
        // null result is skipped.
        FeedFragment fragment = (FeedFragment) mAdapter.getPage(mCurrentPage);
        if(fragment != null){
            fragment.checkFeedContent();
        }

        boolean isOpenNotificationActivity = SharePreferenceUtils.getBooleanValue(mContext,FLAG_START_NOTIFICATION_KEY);
        // Cleared before acting, so one posted notification opens the screen at most once even if
        // onResume runs again.
        SharePreferenceUtils.setPreferencesValue(mContext,FLAG_START_NOTIFICATION_KEY,false);
        if(isOpenNotificationActivity){
            // The 600 ms delay is posted on a Handler bound to the main thread; when it fires, the
            // notification with id 0 is removed and the notification screen, or a login prompt, is
            // opened.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    NotificationManager manager =
                            (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                    manager.cancel(0);
                    startActivityNotification();
                }
            }, 600);
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Lets the drawer toggle claim the home button first, opening or closing the drawer.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        int id = item.getItemId();
        Log.d(TAG,"menu id : " + id);
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void initWidget() {
        mNavigationView = (NavigationView) findViewById(R.id.navigation);
        mToolbar = (Toolbar) findViewById(R.id.activity_feed_toolbar);
        setSupportActionBar(mToolbar);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);

        // The two strings are the accessibility descriptions for drawer open and close.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
                R.string.hello_world, R.string.hello_world);

        // Registering the toggle as the drawer listener keeps its icon in step as the drawer
        // slides.
        drawerLayout.setDrawerListener(drawerToggle);


        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mAdView = (AdView)findViewById(R.id.adView);
        mViewPager = (ViewPager)findViewById(R.id.activity_feed_pager);
        mViewPagerTab = (SmartTabLayout)findViewById(R.id.activity_feed_title_strip);
        addFloatingActionButton = (FloatingActionButton)findViewById(R.id.activity_feed_fab);

        // Each assertion throws AssertionFailedError if the layout lacks that view, so a layout
        // mismatch fails here instead of later.
        Assert.assertNotNull(mAdView);
        Assert.assertNotNull(mViewPager);
        Assert.assertNotNull(mViewPagerTab);
        Assert.assertNotNull(addFloatingActionButton);
        Assert.assertNotNull(mToolbar);

        setSupportActionBar(mToolbar);

        // Requests a banner with a default request as soon as the views are found.
        mAdView.loadAd(new AdRequest.Builder().build());

        // Page 0 is FeedFragment and page 1 is ProfileFeedFragment, in the order they are added;
        // mCurrentPage indexes this list.
        mAdapter = new OtunzMainAdapter(getSupportFragmentManager(),
                FragmentPagerItems.with(this)
                        .add(R.string.android_title_otunzfeed, FeedFragment.class)
                        .add(R.string.android_title_myfeed, ProfileFeedFragment.class)
                        .create());

        mViewPager.setAdapter(mAdapter);

        mViewPagerTab.setViewPager(mViewPager);

        // The tab strip takes over the pager's page-change callbacks, so this listener is
        // registered on the strip, not the pager.
        mViewPagerTab.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Kept for onResume and the tab-click handler.
                mCurrentPage = position;
                FeedFragment fragment = (FeedFragment) mAdapter.getItem(position);
                if(fragment != null)fragment.updateContent();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        mViewPagerTab.setOnTabClickListener(new SmartTabLayout.OnTabClickListener() {
            @Override
            public void onTabClicked(int position) {
                // A click on the tab already shown scrolls that page to the top; clicks on other
                // tabs only switch pages.
                if(position == mCurrentPage){
                    FeedFragment fragment = (FeedFragment) mAdapter.getItem(position);
                    if(fragment != null)fragment.toTheTop();
                }

            }
        });

        mNavigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                if (menuItem.isChecked()) menuItem.setChecked(false);
                else menuItem.setChecked(true);
                drawerLayout.closeDrawers();

                int menuId = menuItem.getItemId();
                switch(menuId){
                    case R.id.main_menu_setting:
                        startActivitySetting();
                        break;
                    case R.id.main_menu_facebook:
                        likeFacebookFanpage();
                        break;
                    case R.id.main_menu_rate_this_app:
                        RateThisApp.showRateDialog(mActivity);
                        break;
                    case R.id.main_menu_share:
                        shareAppToFriends();
                        break;
                    case R.id.main_menu_notification:
                        startActivityNotification();
                        break;
                    case R.id.main_menu_top_feed:
                        startActivityTopFeed();
                        break;
                    default:
                        break;
                }

                // Returning false tells NavigationView not to mark the tapped item as selected.
                return false;
            }
        });
    }

    public View getFloatingViewButton(){
        return addFloatingActionButton;
    }
    @Override
    protected void setWidgetListener() {
        addFloatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The floating button opens MainActivity on top of this screen.
                Intent intent = new Intent(FeedActivity.this, MainActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_feed;
    }
    
    /**
     * Slides the toolbar back to its resting position over 180 ms; the elevation set on start is 0
     * when verticalOffset is 0 and TOOLBAR_ELEVATION otherwise.
     */
    private void toolbarAnimateShow(final int verticalOffset) {
        mToolbar.animate()
                .translationY(0)
                .setInterpolator(new LinearInterpolator())
                .setDuration(180)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        toolbarSetElevation(verticalOffset == 0 ? 0 : TOOLBAR_ELEVATION);
                    }
                });
    }

    /**
     * Slides the toolbar up by its own height so it is fully off screen, then clears the elevation
     * once the slide ends.
     */
    private void toolbarAnimateHide() {
        mToolbar.animate()
                .translationY(-mToolbar.getHeight())
                .setInterpolator(new LinearInterpolator())
                .setDuration(180)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        toolbarSetElevation(0);
                    }
                });
    }

    /**
     * Same as toolbarAnimateShow, applied to the tab strip.
     */
    private void tabStripAnimateShow(final int verticalOffset) {
        mViewPagerTab.animate()
                .translationY(0)
                .setInterpolator(new LinearInterpolator())
                .setDuration(180)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        toolbarSetElevation(verticalOffset == 0 ? 0 : TOOLBAR_ELEVATION);
                    }
                });
    }

    /**
     * Same as toolbarAnimateHide for the tab strip, moving it up by its own height.
     */
    private void tabStripAnimateHide() {
        mViewPagerTab.animate()
                .translationY(-mViewPagerTab.getHeight())
                .setInterpolator(new LinearInterpolator())
                .setDuration(180)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        toolbarSetElevation(0);
                    }
                });
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void toolbarSetElevation(float elevation) {
        // Does nothing below Lollipop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSupportActionBar().setElevation(0);
        }
    }

    private void startActivityTopFeed(){
        Intent intent = new Intent(this, TopFeedActivity.class);
        startActivity(intent);
    }

    private void startActivitySetting(){
        Intent intent = new Intent(this, SettingActivity.class);
        startActivity(intent);
    }

    private void startActivityNotification(){
        // Notifications need a Facebook session; without one, a cancelable dialog explains this
        // and nothing is opened.
        if(!FacebookUtils.isFacebookLoggedIn()){

            new MaterialDialog.Builder(mActivity)
                    .title(R.string.android_alert_oops)
                    .content(R.string.notification_not_login)
                    .positiveText(R.string.ok)
                    .cancelable(true)
                    .show();

        }else {
            Intent intent = new Intent(mActivity, NotificationActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    private boolean checkPlayServices() {
        // Any result other than SUCCESS returns false: a recoverable problem shows the Play
        // services dialog, while an unsupported device finishes this activity.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }
}
