/*
 * Feeds four ranked-feed tabs of a SmartTabLayout pager, each a TopFeedFragment for one time
 * range. Each of positions 0 to 3 has its own field, filled on the first request and reused after
 * that. The pager therefore gets the same fragment instance every time it asks for that page.
 */
package com.brirovel.otunz.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.brirovel.otunz.ui.fragment.TopFeedFragment;

public class OtunzTopFeedAdapter extends FragmentPagerItemAdapter {

    /**
     * Cached per page; each of these stays null until getItem first asks for its position.
     */
    private TopFeedFragment mTodayFeedFragment;
    private TopFeedFragment mYesterdayFeedFragment;
    private TopFeedFragment mLastweekFeedFragment;
    private TopFeedFragment mLastMonthFeedFragment;

    public OtunzTopFeedAdapter(FragmentManager fm, FragmentPagerItems smartFragmentStatePagerItems) {
        super(fm, smartFragmentStatePagerItems);
    }

    /**
     * Each position maps to a TopFeedFragment type, from FEED_TODAY at position 0 to
     * FEED_LAST_MONTH at position 3.
     */
    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        if (position == 0) {
            if (mTodayFeedFragment == null) {
                mTodayFeedFragment = TopFeedFragment.newInstance(TopFeedFragment.FEED_TODAY);
            }

            fragment = mTodayFeedFragment;

        } else if (position == 1) {
            if (mYesterdayFeedFragment == null) {
                mYesterdayFeedFragment = TopFeedFragment.newInstance(TopFeedFragment.FEED_YESTERDAY);
            }
            fragment = mYesterdayFeedFragment;
        } else if (position == 2) {
            if (mLastweekFeedFragment == null) {
                mLastweekFeedFragment = TopFeedFragment.newInstance(TopFeedFragment.FEED_LAST_WEEK);
            }
            fragment = mLastweekFeedFragment;
        } else if (position == 3) {
            if (mLastMonthFeedFragment == null) {
                mLastMonthFeedFragment = TopFeedFragment.newInstance(TopFeedFragment.FEED_LAST_MONTH);
            }
            fragment = mLastMonthFeedFragment;
        } else {
            // Not reached while getCount returns 4; if it were, it would build a new today
            // fragment on every call without caching it.
            fragment = TopFeedFragment.newInstance(TopFeedFragment.FEED_TODAY);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // Must match the four cached positions in getItem; raising it sends the new positions to
        // the uncached fallback.
        return 4;
    }
}
