/*
 * Shows top feed rankings in four tabs, today, yesterday, last 7 days and last 30 days, each
 * backed by a TopFeedFragment, under a toolbar and a banner ad. All wiring happens in initWidget:
 * the pager gets the adapter, the tab strip is bound to the pager, and two listeners track the
 * selected tab. Selecting a page refreshes that tab's fragment, and tapping the tab that is
 * already selected scrolls its list back to the top.
 */
package com.brirovel.otunz.ui.activity;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.brirovel.otunz.BaseOtunzActivity;
import com.brirovel.otunz.R;
import com.brirovel.otunz.ui.adapter.OtunzTopFeedAdapter;
import com.brirovel.otunz.ui.fragment.TopFeedFragment;

public class TopFeedActivity extends BaseOtunzActivity {
		
	private Toolbar mToolbar;
	private SmartTabLayout mViewPagerTab;
	private ViewPager mViewPager;
	
	private OtunzTopFeedAdapter mAdapter;
	
	/**
	 * Index of the selected tab, 0 at start to match the pager's first page; compared with each
	 * tap to detect a reselection.
	 */
	private int mCurrentPage;
	
	private AdView mAdView;
	
	@Override
	public int getContentViewId() {
		return R.layout.activity_top_feed;
	}

	@Override
	protected void initWidget() {
		mToolbar = (Toolbar) findViewById(R.id.activity_feed_toolbar);
        setSupportActionBar(mToolbar);
        
        mAdView = (AdView) findViewById(R.id.adView);

        // Initiate a generic request to load it with an ad
        AdRequest adRequest = new AdRequest.Builder().build();

        // Load the adView.
        mAdView.loadAd(adRequest);
        
		mViewPager = (ViewPager) findViewById(R.id.activity_feed_pager);
		mViewPagerTab = (SmartTabLayout) findViewById(R.id.activity_feed_title_strip);
    	
		mAdapter = new OtunzTopFeedAdapter(getSupportFragmentManager(), FragmentPagerItems.with(this)
                .add(R.string.feed_today, TopFeedFragment.class)
                .add(R.string.feed_yesterday, TopFeedFragment.class)
                .add(R.string.feed_last_7_day, TopFeedFragment.class)
                .add(R.string.feed_last_30_day, TopFeedFragment.class)
                .create());
    	
    	mViewPager.setAdapter(mAdapter);
		mViewPagerTab.setViewPager(mViewPager);
		
		mViewPagerTab.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

	        @Override
	        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

	        @Override
	        public void onPageSelected(int position) {
	        	mCurrentPage = position;
	        	// The cast holds because all four pages use TopFeedFragment; a null result skips
	        	// the refresh.
	        	TopFeedFragment f = (TopFeedFragment) mAdapter.getItem(position);
	        	if(f != null)
	        		f.updateContent();
	        }

	        @Override
	        public void onPageScrollStateChanged(int state) {}
	    });
		
		mViewPagerTab.setOnTabClickListener(new SmartTabLayout.OnTabClickListener() {
			
			@Override
			public void onTabClicked(int position) {
				// A tap on another tab only switches pages, which the page listener handles; only
				// a tap on the tab already selected scrolls its list to the top.
				if(position == mCurrentPage) {
					TopFeedFragment f = (TopFeedFragment) mAdapter.getItem(position);
		        	if(f != null)
		        		f.toTheTop();
				}
			}
		});
	}

	@Override
	protected void setWidgetListener() {
	}


}
