package com.brirovel.otunz.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.brirovel.otunz.ui.fragment.TopFeedFragment;

/**
 * Four-tab pager for top feeds. Each tab's fragment is cached once it is created.
 */
public class OtunzTopFeedAdapter extends FragmentPagerItemAdapter {

    private TopFeedFragment mTodayFeedFragment;
    private TopFeedFragment mYesterdayFeedFragment;
    private TopFeedFragment mLastweekFeedFragment;
    private TopFeedFragment mLastMonthFeedFragment;

    public OtunzTopFeedAdapter(FragmentManager fm, FragmentPagerItems smartFragmentStatePagerItems) {
        super(fm, smartFragmentStatePagerItems);
    }

    /**
     * Each position maps to a newInstance argument one higher than itself. For example, position 0
     * gives 1 and position 3 gives 4.
     */
    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        if (position == 0) {
            if (mTodayFeedFragment == null) {
                mTodayFeedFragment = TopFeedFragment.newInstance(1);
            }

            fragment = mTodayFeedFragment;

        } else if (position == 1) {
            if (mYesterdayFeedFragment == null) {
                mYesterdayFeedFragment = TopFeedFragment.newInstance(2);
            }
            fragment = mYesterdayFeedFragment;
        } else if (position == 2) {
            if (mLastweekFeedFragment == null) {
                mLastweekFeedFragment = TopFeedFragment.newInstance(3);
            }
            fragment = mLastweekFeedFragment;
        } else if (position == 3) {
            if (mLastMonthFeedFragment == null) {
                mLastMonthFeedFragment = TopFeedFragment.newInstance(4);
            }
            fragment = mLastMonthFeedFragment;
        } else {
            fragment = TopFeedFragment.newInstance(1);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return 4;
    }
}
