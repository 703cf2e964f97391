/*
 * Runs a step-by-step photo creation flow in a pager that the user moves through only with the
 * Prev and Next buttons, under a toolbar and a banner ad. Each page change stores its index in
 * mCurrentPage, rebuilds the options menu and refreshes the step now shown. The steps call back
 * through ButtonStateCallBack to enable or show the buttons, and Next moves on only when the
 * current step accepts its data. Icon picks, save and share are passed to the current step when it
 * is of the matching fragment type. Back must be pressed twice within two seconds to leave.
 */
package com.brirovel.otunz.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.brirovel.otunz.BaseOtunzActivity;
import com.brirovel.otunz.R;
import com.brirovel.otunz.ui.adapter.OtunzCreatePhotoAdapter;
import com.brirovel.otunz.ui.fragment.AddIconFragment;
import com.brirovel.otunz.ui.fragment.BaseCreatePhotoFlowFragment;
import com.brirovel.otunz.ui.fragment.PreviewFragment;
import com.brirovel.otunz.ui.fragment.dialogfragment.IconSelectorFragment;
import com.brirovel.otunz.ui.widget.NonSwipeableViewPager;
import com.brirovel.otunz.util.FragmentUtils;
import com.brirovel.otunz.util.BrirovelScreenUtil;

import junit.framework.Assert;

public class MainActivity extends BaseOtunzActivity 
	implements BaseCreatePhotoFlowFragment.ButtonStateCallBack, IconSelectorFragment.SelectIconCallBack {

	private NonSwipeableViewPager mViewPager;
	private TextView            mPrevButton;
	private TextView            mNextButton;
	
	/**
	 * Index of the shown page, 0 at start and changed only in onPageSelected; used to look up the
	 * current step and to pick the menu.
	 */
	private int                     mCurrentPage;

	private AdView mAdView;

	@Override
	public void onBackPressed() {

		// A second press inside the two-second window exits: the inherited interstitial is shown
		// if it is loaded and ads are allowed, otherwise the activity finishes at once.
		if (doubleBackToExitPressedOnce) {
			if (mInterstitial != null && mInterstitial.isLoaded() && !adsLoadFailed && shouldShowAds()) {
				mInterstitial.show();
			} else {
				this.finish();
			}
			return;
		}

		this.doubleBackToExitPressedOnce = true;
		Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

		// Clears the flag 2000 ms later, so a press after that starts over with the toast.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				doubleBackToExitPressedOnce = false;
			}
		}, 2000);
	}

	private boolean doubleBackToExitPressedOnce = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// mViewPager must already be assigned by initWidget when super.onCreate returns, or this
		// line throws a NullPointerException.
		mViewPager.setAdapter(new OtunzCreatePhotoAdapter(getSupportFragmentManager()));
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void setWidgetListener() {
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

	        @Override
	        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

	        @Override
	        public void onPageSelected(int position) {
	        	mCurrentPage = position;
	        	// invalidateOptionsMenu makes onCreateOptionsMenu run again, so the menu matches
	        	// the new page.
	        	invalidateOptionsMenu();
	        	FragmentUtils.getCurrentFragment(MainActivity.this, position).updateContent();
	        }

	        @Override
	        public void onPageScrollStateChanged(int state) {}
	    });
		mPrevButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// On the first page this asks for index -1, which ViewPager clamps to 0.
				mViewPager.setCurrentItem(mCurrentPage - 1);
			}
		});
		mNextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Nothing happens when the current step rejects its data or cannot be found, since
				// isDataValid then returns false.
				if(isDataValid()) {
					
					// The keyboard is hidden before the page changes, so it does not stay open
					// over the next step.
					BrirovelScreenUtil.hideKeyBoard(mContext);
					
					mViewPager.setCurrentItem(mCurrentPage + 1);
				}
				
			}


		});
	}
	
	private boolean isDataValid() {
		BaseCreatePhotoFlowFragment f = getCurrentFragment();
		if(f != null)
			return f.isDataValid();
		return false;
	}
	
	private BaseCreatePhotoFlowFragment getCurrentFragment() {
		// The cast assumes every page the adapter supplies is a BaseCreatePhotoFlowFragment.
		return (BaseCreatePhotoFlowFragment)FragmentUtils.getCurrentFragment(this, mCurrentPage);
	}
	
	@Override
	protected void initWidget() {
		mAdView = (AdView) findViewById(R.id.adView);
		mViewPager = (NonSwipeableViewPager) findViewById(R.id.viewpager);
		mPrevButton = (TextView) findViewById(R.id.btn_Prev);
		mNextButton = (TextView) findViewById(R.id.btn_Next);


		Toolbar toolbar = (Toolbar) findViewById(R.id.activity_feed_toolbar);
		Assert.assertNotNull(toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setHomeButtonEnabled(true);

		// Each check throws junit's AssertionFailedError if the layout lacks that view, so a wrong
		// layout fails here rather than later.
		Assert.assertNotNull(mAdView);
		Assert.assertNotNull(mPrevButton);
		Assert.assertNotNull(mNextButton);
		Assert.assertNotNull(mViewPager);

		AdRequest adRequest = new AdRequest.Builder().build();

		// Start loading the ad in the background.
		mAdView.loadAd(adRequest);
	}

	@Override
	public int getContentViewId() {
		return R.layout.activity_main;
	}


	@Override
	public void setPreviousEnabledButton(boolean isEnable) {
		// Disabling greys the text and blocks clicks and focus but leaves visibility as it is;
		// enabling also makes the button visible.
		mPrevButton.setTextColor(isEnable ? Color.BLACK : 
			getResources().getColor(R.color.palette_grey));
		mPrevButton.setEnabled(isEnable);
		mPrevButton.setFocusable(isEnable);
		if(isEnable) 
			showPreviousButton(isEnable);
	}


	@Override
	public void setNextEnabledButton(boolean isEnable) {
		mNextButton.setTextColor(isEnable ? Color.BLACK : 
			getResources().getColor(R.color.palette_grey));
		mNextButton.setEnabled(isEnable);
		mNextButton.setFocusable(isEnable);
		if(isEnable)
			showNextButton(isEnable);
	}


	@Override
	public void showPreviousButton(boolean isShow) {
		// INVISIBLE keeps the button's space, so the bar does not shift when a button is hidden.
		mPrevButton.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
	}


	@Override
	public void showNextButton(boolean isShow) {
		mNextButton.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public void onIconSelected(int type, int resIcon, String url) {
		BaseCreatePhotoFlowFragment currentFragment = getCurrentFragment();
		// Icon picks from the selector dialog apply only while the current step is an
		// AddIconFragment; otherwise they are dropped.
		if(currentFragment instanceof AddIconFragment)
			((AddIconFragment)currentFragment).onIconSelected(type, resIcon, url);
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The page at index 5 gets the timeline menu and every other page gets the main menu; this
		// is chosen again on each page change.
		if(mCurrentPage == 5)
			getMenuInflater().inflate(R.menu.timeline, menu);
		else
			getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		boolean result = true;
		if (id == R.id.action_save) {
			BaseCreatePhotoFlowFragment currentFragment = getCurrentFragment();

			if(currentFragment instanceof PreviewFragment)
				((PreviewFragment)currentFragment).saveImage();

		}
		else if(id == R.id.action_share) {
			BaseCreatePhotoFlowFragment currentFragment = getCurrentFragment();
			// Share saves the image before sharing it; like save, it does nothing unless the
			// current step is a PreviewFragment.
			if(currentFragment instanceof PreviewFragment) {
				((PreviewFragment)currentFragment).saveImage();
				((PreviewFragment)currentFragment).shareImage();	
			}
			
		}
		else if (id == R.id.action_share_app) {
			shareAppToFriends();
		}
		else {
			// Any other item goes to the base class, and its return value is passed back.
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}
	
	private void startFeedActivity() {
		Intent intent = new Intent(this, FeedActivity.class);
		startActivity(intent);
	}
	
}
