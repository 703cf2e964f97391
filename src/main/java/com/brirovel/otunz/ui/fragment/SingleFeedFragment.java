/*
 * Shows one feed item by requesting the single-feed endpoint with the item id appended. setFeedId
 * must be called before the feed loads; with the default empty id, the URL ends in a bare "/".
 */
package com.brirovel.otunz.ui.fragment;

import android.view.Menu;
import android.view.MenuInflater;

import com.brirovel.otunz.OtunzConfig;
import com.brirovel.otunz.R;

public class SingleFeedFragment extends FeedFragment{
    private String mFeedId = "";
    protected boolean isWithTabHeight = false;

    @Override
    protected int getRootViewLayoutId() {
        return R.layout.fragment_single_feed;
    }

    public void setFeedId(String feedId){
        mFeedId = feedId;
    }

    @Override
    protected String getUrlAPI() {
        // For example, an id of "42" gives SINGLE_FEED + "/42".
        return OtunzConfig.API.SINGLE_FEED + "/" + mFeedId;
    }

    @Override
    protected boolean isWithTabHeight() {
        return false;
    }

    /**
     * Left empty without calling super, so this screen adds no options menu items.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

    }
}
