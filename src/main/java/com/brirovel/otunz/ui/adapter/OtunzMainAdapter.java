/*
 * Feeds the two main tabs of a SmartTabLayout pager. Each fragment is built on its first request
 * and the same instance is handed back afterwards. Position 0 is the feed and position 1 the
 * profile feed, both created through FeedFragment.newInstance with the position as argument.
 */
package com.brirovel.otunz.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.brirovel.otunz.ui.fragment.FeedFragment;
import com.brirovel.otunz.ui.fragment.ProfileFeedFragment;

public class OtunzMainAdapter extends FragmentPagerItemAdapter {

	private FeedFragment mFeedFragment;
	private ProfileFeedFragment mProfileFeedFragment;
	
	public OtunzMainAdapter(FragmentManager fm, FragmentPagerItems smartFragmentStatePagerItems) {
		super(fm, smartFragmentStatePagerItems);
	}

	@Override
	public Fragment getItem(int position) {
		// Only positions 0 and 1 occur while getCount returns 2; any other position would return
		// null.
		Fragment fragment = null;
		if (position == 0) {
			if (mFeedFragment == null) {
				mFeedFragment = FeedFragment.newInstance(position);
			}

			fragment = mFeedFragment;

		} else if (position == 1) {
			if (mProfileFeedFragment == null) {
				mProfileFeedFragment = (ProfileFeedFragment) FeedFragment.newInstance(position);
			}
			fragment = mProfileFeedFragment;
		}
		
		return fragment;
	}

	@Override
	public int getCount() {
		return 2;
	}

}
