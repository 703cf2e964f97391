/*
 * Shows a ranked feed for one time period chosen through newInstance. The period is passed in the
 * fragment arguments and read in onCreateView before the base view is built. loadFeed sends a
 * paged GET to the top-feeds endpoint with the period string, offset, limit and last item id, plus
 * the Facebook token and a saved country when present.
 */
package com.brirovel.otunz.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brirovel.otunz.OtunzConfig;
import com.brirovel.otunz.network.OtunzTextHttpResponseHandler;
import com.brirovel.otunz.network.ResponseHandlerFactory;
import com.brirovel.otunz.util.SharePreferenceUtils;

public class TopFeedFragment extends FeedFragment{
    /**
     * Argument key under which newInstance stores the feed period.
     */
    public static final String BUNDLE_FEED_TYPE = "feed_type";
    public static final int FEED_TODAY = 1;
    public static final int FEED_YESTERDAY = 2;
    public static final int FEED_LAST_WEEK = 3;
    public static final int FEED_LAST_MONTH = 4;


    /**
     * Replaced in onCreateView by the value from the arguments.
     */
    private int mFeedType = FEED_TODAY;

    public static final TopFeedFragment newInstance(int feedType){
        TopFeedFragment fragment = new TopFeedFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(BUNDLE_FEED_TYPE, feedType);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Expects creation through newInstance; without arguments getArguments() returns null and
        // this line throws.
        mFeedType = getArguments().getInt(BUNDLE_FEED_TYPE);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected String getUrlAPI() {
        return OtunzConfig.API.TOP_FEEDS;
    }

    @Override
    protected void loadFeed(String accessToken) {
        // mIsLoading blocks a second request while one is in flight; mLoadingOffset records which
        // offset this request is for.
        if (!mIsLoading) {
            mIsLoading = true;
            mLoadingOffset = mOffset;

            String last_id ="";
            // On the first page the list is empty, so last_id is sent as an empty string;
            // otherwise it is the id of the last loaded item.
            if (mOtunzFeedItems != null && mOtunzFeedItems.size() > 0){
                last_id = mOtunzFeedItems.get(mOtunzFeedItems.size() - 1).id;
            }
            OtunzTextHttpResponseHandler handler = (OtunzTextHttpResponseHandler) ResponseHandlerFactory.createResponseHandler(OtunzTextHttpResponseHandler.class, getActivity(), getUrlAPI(), null, ResponseHandlerFactory.GET, "feed", this);
            handler.setParams("type", getFeedType());
            handler.setParams("offset", mOffset);
            handler.setParams("limit", mLimit);
            handler.setParams("last_id", last_id);

            // The token is only added when non-empty, so the null from a first load is omitted.
            if (!TextUtils.isEmpty(accessToken)) {
                handler.setParams("fb_token", accessToken);
            }

            // The country filter comes from preferences under "feed_country" and is omitted when
            // unset.
            String country = SharePreferenceUtils.getPersistenceObject("feed_country", String.class, mActivity);
            if (!TextUtils.isEmpty(country)) {
                handler.setParams("country", country);
            }

            handler.startGETRequest(mClient);
        }
    }

    /**
     * Maps the period constant to the API's type string; any other value falls back to "today",
     * while FEED_LAST_WEEK (3), for example, gives "week".
     */
    private String getFeedType(){
        String feedType = "today";

        switch(mFeedType){
            case FEED_TODAY:
                feedType = "today";
                break;
            case FEED_YESTERDAY:
                feedType = "yesterday";
                break;
            case FEED_LAST_WEEK:
                feedType = "week";
                break;
            case FEED_LAST_MONTH:
                feedType = "month";
                break;
            default:
                feedType = "today";
                break;
        }

        return feedType;
    }
}
