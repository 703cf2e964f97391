/*
 * Shows the Facebook user's notifications as a list that loads page by page, and marks them read
 * on the server. The token comes from the active Facebook session. loadNotification sends a GET
 * tagged "notification" with the running offset, a page size of 40, the last loaded id and the
 * token. Its replies come back through the LoadingCallBack methods, which route each reply by its
 * tag. A good page is appended, the offset grows, and the first item's id is posted once as the
 * read marker. mIsLoading allows only one page request at a time. mLoadingOffset with
 * reloadIfReset sends the first page again when a refresh or a login change happens while a later
 * page is in flight.
 */
package com.brirovel.otunz.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.facebook.Session;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.brirovel.otunz.OtunzConfig;
import com.brirovel.otunz.R;
import com.brirovel.otunz.bean.OtunzNotification;
import com.brirovel.otunz.bean.OtunzNotificationItem;
import com.brirovel.otunz.network.LoadingCallBack;
import com.brirovel.otunz.network.OtunzTextHttpResponseHandler;
import com.brirovel.otunz.network.ResponseHandlerFactory;
import com.brirovel.otunz.ui.activity.SingleFeedActivity;
import com.brirovel.otunz.ui.adapter.NotificationAdapter;
import com.brirovel.otunz.ui.callback.OnNotificationCallback;
import com.brirovel.otunz.ui.widget.OtunzRecyclerView;
import com.brirovel.otunz.util.FacebookUtils;
import com.brirovel.otunz.util.NetworkUtil;

import java.util.ArrayList;

import org.apache.http.Header;

public class NotificationFragment extends OtunzBaseFragment implements LoadingCallBack, OnNotificationCallback {

    protected LinearLayoutManager mLayoutManager;

    protected OtunzRecyclerView mRecyclerView;

    protected AsyncHttpClient mClient;

    private NotificationAdapter mNotificationAdapter;

    private ArrayList<OtunzNotificationItem> mOtunzNotificationItems;
    /**
     * Count of items received since the last reset, sent as the offset of the next page. For
     * example, after pages of 40 and 25 items it is 65.
     */
    private int mOffset = 0;

    private boolean mIsLoading = false;
    private boolean mCanLoading = true;
    /**
     * The offset the notification request in flight was sent with.
     */
    private int mLoadingOffset = 0;


    private String mToken;

    /**
     * Becomes true only when the read-marker POST succeeds, so at most one marker is sent per
     * refresh. onRefreshNotification clears it.
     */
    private boolean mIsSentReadNotification = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One client is taken here and used for every GET and POST this fragment sends.
        mClient = NetworkUtil.getInstance();
    }

    @Override
    protected int getRootViewLayoutId() {
        return R.layout.fragment_notification;
    }

    @Override
    protected void initWidget(View rootView) {
        mRecyclerView = (OtunzRecyclerView) rootView.findViewById(R.id.notifications);
    }

    @Override
    protected void setWidgetListener() {
        mRecyclerView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh resets paging and reloads from the first page; scrolling to the
                // end asks for the next page at mOffset.
                onRefreshNotification();
            }
        });
        mRecyclerView.setOnLoadMoreListener(new OtunzRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore() {
                loadNotification();
            }
        });
    }

    @Override
    protected void onCreatingView(LayoutInflater inflater, View rootView, Bundle savedInstanceState) {
        setUpRecyclerView();
        // Defers the login check and the first load to a later pass of this thread's message
        // queue. When no one is logged in, nothing loads here; checkNotificationContent picks up a
        // later login.
        final Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (FacebookUtils.isFacebookLoggedIn()) {
                    mSession = Session.getActiveSession();
                    mToken = mSession.getAccessToken();
                    loadNotification();
                    mIsLoginFacebook = true;
                }
            }
        });
    }

    @Override
    public void updateContent() {
        super.updateContent();
        checkNotificationContent();
    }

    private void onRefreshNotification() {
        clearList();
        loadNotification();
        // Clearing the flag lets the next successful page send the read marker again.
        mIsSentReadNotification = false;
    }

    /**
     * Resets paging to the first page. The adapter is rebuilt with the current list, which is
     * replaced when the offset-0 response arrives. A request still in flight keeps mIsLoading set,
     * so the first page is sent when it ends.
     */
    protected void clearList() {
        mOffset = 0;
        mCanLoading = true;
        mNotificationAdapter = new NotificationAdapter(getActivity(), this, mOtunzNotificationItems, this);
        mRecyclerView.setAdapter(mNotificationAdapter);
        mRecyclerView.enableLoadmore(true);
    }

    protected void setUpRecyclerView() {
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mNotificationAdapter = new NotificationAdapter(getActivity(), this, mOtunzNotificationItems, this);
        mRecyclerView.setAdapter(mNotificationAdapter);
        mRecyclerView.enableLoadmore(true);
    }

    /**
     * Acts only when the Facebook login state differs from mIsLoginFacebook, that is, on a login
     * or a logout since the last check. It flips the flag, empties the list and the offset, and
     * takes a token from the new session, or none on logout. With no token, the load at the end
     * returns without a request, so the list stays empty.
     */
    public void checkNotificationContent() {
        if ((FacebookUtils.isFacebookLoggedIn() && !mIsLoginFacebook) ||
                (!FacebookUtils.isFacebookLoggedIn() && mIsLoginFacebook)) {
            mIsLoginFacebook = !mIsLoginFacebook;
            mOffset = 0;
            mOtunzNotificationItems = null;
            mNotificationAdapter.reload(mOtunzNotificationItems);
            mToken = null;
            if (FacebookUtils.isFacebookLoggedIn()) {
                mSession = Session.getActiveSession();
                mToken = mSession.getAccessToken();
            }
            loadNotification();
        }
    }

    private void loadNotification() {
        Log.d(TAG, "loadNotification");
        // Cleared when the request in flight ends.
        if (mIsLoading) {
            return;
        }
        if (mToken == null) {
            Log.d(TAG, "token null");
            return;
        }
        mIsLoading = true;
        // Remembered so the completion handlers can tell that the offset was reset to zero while
        // this request was out.
        mLoadingOffset = mOffset;
        String lastNotificationId = "";
        // The id of the last item loaded goes with the request; with no items it is an empty
        // string.
        if (mOtunzNotificationItems != null && mOtunzNotificationItems.size() > 0) {
            lastNotificationId = mOtunzNotificationItems.get(mOtunzNotificationItems.size() - 1).id;
        }
        OtunzTextHttpResponseHandler handler = (OtunzTextHttpResponseHandler)
                ResponseHandlerFactory.createResponseHandler(
                        OtunzTextHttpResponseHandler.class,
                        getActivity(),
                        OtunzConfig.API.GET_NOTIFICATIONS,
                        null,
                        ResponseHandlerFactory.GET,
                        "notification",
                        this);
        handler.setParams("offset", mOffset);
        handler.setParams("limit", 40);
        handler.setParams("last_notifcation_id", lastNotificationId);
        handler.setParams("fb_token", mToken);
        handler.startGETRequest(mClient);
    }

    @Override
    public void onStart(String tag) {
        if ("notification".equals(tag)) {
            onStartNotification();
        }
    }

    @Override
    public void onProgress(String tag, int percent) {

    }

    @Override
    public void onFailure(String tag, int statusCode, Header[] headers, Throwable throwable) {
        if ("notification".equals(tag)) {
            onFailedNotification();
        }
    }

    @Override
    public void onSuccess(String tag, int statusCode, Header[] headers, String responseString) {
        if ("notification".equals(tag)) {
            onSuccessNotification(responseString);
        } else if ("read_notification".equals(tag)) {
            onSuccessReadNotification(responseString);
        }
    }

    private void onStartNotification() {
        Log.d(TAG, "onStartNotification");
    }

    private void onFailedNotification() {
        // A failure stops the refresh spinner and frees the loader. The offset is not advanced, so
        // the next load-more asks for the same page again.
        mRecyclerView.setRefreshing(false);
        mIsLoading = false;
        reloadIfReset();
    }

    /**
     * A refresh or a login change that came while a later page was in flight reset the offset to
     * zero, and its own request was dropped: that page is stale, and the first page is sent now.
     */
    private boolean reloadIfReset() {
        // Example: the page at offset 40 is in flight and the user refreshes. mOffset becomes 0,
        // and the refresh's own load is skipped because mIsLoading is set. When the reply arrives,
        // mLoadingOffset is 40, so that page is dropped and offset 0 is requested. If the request
        // in flight was already for offset 0, its reply is kept as the first page.
        if (mOffset == 0 && mLoadingOffset > 0) {
            loadNotification();
            return true;
        }
        return false;
    }

    private void onSuccessNotification(String responseString) {
        Log.d(TAG, "onSuccessNotification : " + responseString);
        Gson gson = new Gson();
        OtunzNotification otunzNotification = gson.fromJson(responseString, OtunzNotification.class);
        mRecyclerView.setRefreshing(false);
        mIsLoading = false;
        // A stale page from before a reset is discarded without touching the list.
        if (reloadIfReset()) {
            return;
        }
        // A reply whose status is not "success" leaves the list and the offset unchanged; only the
        // loading flags were reset above.
        if ("success".equals(otunzNotification.status)) {
            if (mOffset == 0) {
                // At offset 0 a new list replaces the old one, so a first page after a refresh or
                // a login change never adds to earlier items.
                mOtunzNotificationItems = new ArrayList<>();
            }
            int notificationLength = otunzNotification.data.length;
            Log.d(TAG, "notificationLength : " + notificationLength);
            if (notificationLength == 0) {
                // An empty page ends paging: load-more is turned off until clearList turns it on
                // again.
                mRecyclerView.enableLoadmore(false);
                Log.d(TAG, "mOtunzNotificationItems" + mOtunzNotificationItems.size());
                mNotificationAdapter.reload(mOtunzNotificationItems);
            } else {
                for (int i=0; i<notificationLength; i++) {
                    Log.d(TAG, "i : " + i);
                    mOtunzNotificationItems.add(otunzNotification.data[i]);
                }
                // The offset grows by the count actually returned, which can be less than the
                // limit of 40.
                mOffset += notificationLength;
                if (mNotificationAdapter != null && mRecyclerView.getAdapter() != null) {
                    mNotificationAdapter.reload(mOtunzNotificationItems);
                }
                sendReadNotification();
            }

        }
    }

    @Override
    public void onClickNotification(int position) {
        Log.d(TAG, "onClickNotification : " + position);
        // The position indexes the fragment's own list, which the adapter was last reloaded with.
        // The item's feed id is passed to SingleFeedActivity as the "feed_id" extra.
        OtunzNotificationItem otunzNotificationItem = mOtunzNotificationItems.get(position);
        String feedId = otunzNotificationItem.otunz_feed_id;
        Log.d(TAG, "feed_id : " + feedId);
        Intent intent = new Intent(mActivity, SingleFeedActivity.class);
        intent.putExtra("feed_id", feedId);
        mActivity.startActivity(intent);
    }

    private void sendReadNotification() {
        // Sends nothing when a marker already succeeded since the last refresh, when the list is
        // empty, when there is no token, or when the first item has no id.
        if (mIsSentReadNotification) {
            return;
        }
        if (mOtunzNotificationItems == null || mOtunzNotificationItems.size() == 0) {
            return;
        }
        if (mToken == null) {
            return;
        }
        // Only the id of the item at index 0 is posted as the read marker.
        OtunzNotificationItem otunzNotificationItem = mOtunzNotificationItems.get(0);
        String notificationId = otunzNotificationItem.id;
        if (TextUtils.isEmpty(notificationId)) {
            return;
        }
        OtunzTextHttpResponseHandler handler = (OtunzTextHttpResponseHandler)
                ResponseHandlerFactory.createResponseHandler(
                        OtunzTextHttpResponseHandler.class,
                        getActivity(),
                        OtunzConfig.API.READ_NOTIFICATION,
                        null,
                        ResponseHandlerFactory.POST,
                        "read_notification",
                        this);
        handler.setParams("notification_id", notificationId);
        handler.setParams("fb_token", mToken);
        handler.startPOSTRequest(mClient);
    }

    private void onSuccessReadNotification(String responseString) {
        mIsSentReadNotification = true;
    }
}
