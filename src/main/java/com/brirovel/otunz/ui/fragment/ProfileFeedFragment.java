/*
 * Shows the signed-in user's own feed and keeps it in step with the Facebook session. Session
 * changes arrive through the callback in onSessionStateChange. An opened session stores the token
 * and calls getFacebookUserInfo, whose asynchronous "me" request records the user id and name. It
 * then calls onCompleteFacebookUserInfo, which builds the profile image URLs, pushes mOtunzBean to
 * the data connector and adapter, and reloads the feed with the token. A closed session or the
 * logout menu item calls logout() and resets the bean's Facebook fields, so mOtunzBean is the
 * state these paths share.
 */
package com.brirovel.otunz.ui.fragment;

import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.brirovel.otunz.OtunzConfig;
import com.brirovel.otunz.R;
import com.brirovel.otunz.bean.OtunzBean;
import com.brirovel.otunz.bean.PushNotification;
import com.brirovel.otunz.network.OtunzTextHttpResponseHandler;
import com.brirovel.otunz.network.ResponseHandlerFactory;
import com.brirovel.otunz.util.FacebookUtils;
import com.brirovel.otunz.util.NetworkUtil;
import com.brirovel.otunz.util.SharePreferenceUtils;
import com.brirovel.otunz.util.UtilNotification;

import java.util.ArrayList;

import org.apache.http.Header;

public class ProfileFeedFragment extends FeedFragment{
    private Session mSession;
    private String mFacebookUserID;
    /**
     * Set to true when a session opens and on the logout menu item, and back to false once user
     * info completes or the session closes.
     */
    private boolean mIsLoginByFacebookButton = false;
    // Forwards Facebook session changes to onSessionStateChange
    private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };

    @Override
    public void updateContent() {
        super.updateContent();

        // The flag is cleared before loading so that later updateContent calls do not reload; this
        // first load passes null as the access token.
        if (mIsFirstTimeAttached){
            mIsFirstTimeAttached = false;
            loadFeed(null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mClient is the client that logout() later uses to send its POST request.
        mClient = NetworkUtil.getInstance();
    }

    @Override
    protected String getUrlAPI() {
        return OtunzConfig.API.MY_FEEDS;
    }

    @Override
    public void checkFeedContent(){
        super.checkFeedContent();
        // After the base check, user info is fetched again only while Facebook reports a login,
        // which in turn reloads the feed with the token.
        if (FacebookUtils.isFacebookLoggedIn()) {
            getFacebookUserInfo();
        }
    }
    @Override
    protected void onCreatingView(LayoutInflater inflater, View rootView,
                                  Bundle savedInstanceState) {
        setUpRecyclerView();
        setHasOptionsMenu(true);

        // A Handler created here uses the current thread's looper, so getFacebookUserInfo runs
        // after the current view-creation pass has finished instead of inside it.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                getFacebookUserInfo();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded to mUiHelper so that a Facebook login result can reach the session and,
        // through the callback, onSessionStateChange.
        mUiHelper.onActivityResult(requestCode, resultCode, data);
    }

    private void getFacebookUserInfo() {

        Session session = Session.getActiveSession();
        // Without an open session nothing happens, so onCompleteFacebookUserInfo is never reached
        // and no token-based reload occurs.
        if (session != null && session.isOpened()) {
            mOtunzBean.facebookToken = session.getAccessToken();

            // The request runs in the background; if it fails and user is null, the result is
            // dropped without updating anything.
            Request.newMeRequest(session, new Request.GraphUserCallback() {

                @Override
                public void onCompleted(GraphUser user, Response response) {
                    if (user != null) {
                        Log.d(TAG, "facebook_id : " + user.getId());
                        mFacebookUserID = user.getId();
                        mOtunzBean.profileName = user.getName();
                        onCompleteFacebookUserInfo();

                    }
                }
            }).executeAsync();
        }
    }

    @Override
    public void onSessionStateChange(Session session, SessionState state, Exception exception) {
        Log.d(TAG, "onSessionStateChange");

        mSession = session;
        if (state.isOpened()) {
            Log.i(TAG, "Logged in...");
            Log.d(TAG, "token received");
            // The token goes both into the bean and into mToken; logout() sends mToken as
            // fb_token.
            mOtunzBean.isLoginFacebook = true;
            mOtunzBean.facebookToken = session.getAccessToken();
            mToken = session.getAccessToken();
            mIsLoginByFacebookButton = true;
            getFacebookUserInfo();

        } else if (state.isClosed()) {
            Log.i(TAG, "Logged out...");
            // logout() must run before mToken is cleared, because it only posts the logout request
            // while mToken is non-null.
            logout();
            mToken = null;
            mIsLoginByFacebookButton = false;
            // Reverts the bean to the icon credit type with no profile URLs, then hands it to the
            // data connector so other screens see the logged-out state.
            mOtunzBean.creditType = OtunzBean.CREDIT_TYPE_ICON;
            mOtunzBean.isLoginFacebook = false;
            mOtunzBean.facebookToken = null;
            mOtunzBean.creditProfileUrl = null;
            mOtunzBean.creditProfileUrl200 = null;
            mDataConnector.setOtunzBean(mOtunzBean);
            FacebookUtils.doFacebookLogout(getActivity());
        }
    }

    private void onCompleteFacebookUserInfo() {
        Log.d(TAG, "onCompleteFacebookUserInfo");
        // Both URLs use the id captured in the "me" callback; the second asks for the 200 size.
        mOtunzBean.creditProfileUrl = FacebookUtils.getFacebookProfileURL(mFacebookUserID);
        mOtunzBean.creditProfileUrl200 = FacebookUtils.getFacebookProfileURL(mFacebookUserID, 200);

        // Login for feed
        mOtunzBean.isLoginFacebook = true;
        mOtunzBean.creditType = OtunzBean.CREDIT_TYPE_FB_PROFILE;
        mDataConnector.setOtunzBean(mOtunzBean);
        mFeedAdapter.setOtunzBean(mOtunzBean);
        mFeedAdapter.notifyDataSetChanged();
        mIsLoginByFacebookButton = false;

        mDataConnector.setOtunzBean(mOtunzBean);
        // Reloads the feed with the token stored by getFacebookUserInfo, so the feed is now
        // requested as the logged-in user.
        loadFeed(mOtunzBean.facebookToken);
    }

    @Override
    public void onGotFeedCount(int feedCount) {
        super.onGotFeedCount(feedCount);
        // The adapter is given the count and redrawn so the header can show the new number.
        mFeedAdapter.setFeedNumber(feedCount);
        mFeedAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_feed_logout, menu);
        MenuItem menuItem = menu.findItem(R.id.feed_action_notification);
        // The cast requires the menu icon to be a LayerDrawable, the form setBadgeCount draws the
        // notification count into.
        LayerDrawable icon = (LayerDrawable) menuItem.getIcon();
        UtilNotification.setBadgeCount(mActivity, icon, mNotificationCount);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.feed_action_refresh) {
            onRefreshFeed();
        } else if (item.getItemId() == R.id.feed_action_logout) {
            // logout() runs first while mToken is still set. The bean's token becomes an empty
            // string rather than null, and paging restarts from offset 0.
            logout();
            FacebookUtils.doFacebookLogout(getActivity());
            mIsLoginByFacebookButton = true;
            mOtunzBean.facebookToken = "";
            mOffset = 0;
            mOtunzFeedItems = new ArrayList<>();
            clearList();
            // This comes after clearList(), whose override reattaches mOtunzBean, so the adapter
            // ends with no bean and a feed number of -1.
            mFeedAdapter.setOtunzBean(null);
            mFeedAdapter.setFeedNumber(-1);
            mFeedAdapter.notifyDataSetChanged();
        } else if (item.getItemId() == R.id.feed_action_notification) {
            startActivityNotification();
        }
        // Returns true for every item, including ones not matched above.
        return true;
    }

    @Override
    public boolean isHeaderEnabled() {
        return true;
    }


    @Override
    protected void clearList() {
        super.clearList();
        // The base clear is followed by reattaching the current bean so the header keeps its
        // profile data.
        mFeedAdapter.setOtunzBean(mOtunzBean);

    }

    private void logout() {
        PushNotification pn = SharePreferenceUtils.getPersistenceObject(FeedFragment.PREF_PUSH_TOKEN, PushNotification.class, mContext);
        // Nothing is sent unless a push token is stored and a Facebook token is held. The stored
        // push token is marked unsent and saved before the POST, so the flag is reset even if the
        // request fails.
        if (pn != null && mToken != null) {
            pn.isSent = false;
            SharePreferenceUtils.setPersistenceObject(FeedFragment.PREF_PUSH_TOKEN, pn, mContext);
            OtunzTextHttpResponseHandler handler = (OtunzTextHttpResponseHandler) ResponseHandlerFactory.createResponseHandler(OtunzTextHttpResponseHandler.class, getActivity(), OtunzConfig.API.LOGOUT, null, ResponseHandlerFactory.POST, "logout", this);
            handler.setParams("push_token", pn.token);
            handler.setParams("fb_token", mToken);
            handler.setParams("type", "android");
            handler.startPOSTRequest(mClient);
        }
    }

    @Override
    public void onFailure(final String tag, int statusCode, Header[] headers, Throwable throwable) {
        super.onFailure(tag, statusCode, headers, throwable);
    }

    @Override
    public void onSuccess(String tag, int statusCode, Header[] headers, String responseString) {
        super.onSuccess(tag, statusCode, headers, responseString);
    }
}
