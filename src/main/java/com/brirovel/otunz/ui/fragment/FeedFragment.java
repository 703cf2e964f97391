/*
 * Shows a paged feed of image items in a list and keeps it in step with the Facebook login state,
 * starting again from the first page whenever that state flips. Every request is built by
 * ResponseHandlerFactory with this fragment as the callback and a string tag, and onStart,
 * onSuccess and onFailure route each reply by that tag. Paging state lives in mOffset,
 * mOtunzFeedItems and mIsLoading, and mToken is the token sent with feed, like, delete, push and
 * notification calls. Subclasses change the endpoint and list decoration through getUrlAPI,
 * isHeaderEnabled, isFooterEnabled, isWithTabHeight and onGotFeedCount.
 */
package com.brirovel.otunz.ui.fragment;

import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.Session;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.brirovel.otunz.OtunzConfig;
import com.brirovel.otunz.R;
import com.brirovel.otunz.bean.OtunzDeleteFeed;
import com.brirovel.otunz.bean.OtunzFeed;
import com.brirovel.otunz.bean.OtunzFeedItem;
import com.brirovel.otunz.bean.OtunzNotificationCount;
import com.brirovel.otunz.bean.OtunzRegisterPush;
import com.brirovel.otunz.bean.PushNotification;
import com.brirovel.otunz.network.LoadingCallBack;
import com.brirovel.otunz.network.OtunzFileAsyncHttpResponseHandler;
import com.brirovel.otunz.network.OtunzTextHttpResponseHandler;
import com.brirovel.otunz.network.ResponseHandlerFactory;
import com.brirovel.otunz.ui.activity.ImageActivity;
import com.brirovel.otunz.ui.activity.NotificationActivity;
import com.brirovel.otunz.ui.activity.SettingActivity;
import com.brirovel.otunz.ui.adapter.FeedAdapter;
import com.brirovel.otunz.ui.callback.OnFeedActionCallBack;
import com.brirovel.otunz.ui.widget.OtunzRecyclerView;
import com.brirovel.otunz.util.FacebookUtils;
import com.brirovel.otunz.util.FileUtils;
import com.brirovel.otunz.util.HashUtil;
import com.brirovel.otunz.util.NetworkUtil;
import com.brirovel.otunz.util.ScreenUtils;
import com.brirovel.otunz.util.SharePreferenceUtils;
import com.brirovel.otunz.util.UtilNotification;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.Header;

public class FeedFragment extends OtunzBaseFragment implements OnFeedActionCallBack, LoadingCallBack {

    /**
     * Request code used to open ImageActivity; onActivityResult only reacts when this code comes
     * back.
     */
    protected static final int REQUEST_IMAGE = 1337;

    /**
     * Values for the "type" argument of newInstance: TYPE_PUBLIC builds this class, and any other
     * value builds ProfileFeedFragment.
     */
    protected static final int TYPE_PUBLIC = 0;
    protected static final int TYPE_PROFILE = 1;

    protected OtunzRecyclerView mRecyclerView;
    protected FeedAdapter mFeedAdapter;
    protected LinearLayoutManager mLayoutManager;
    /**
     * Items held so far, in the order pages arrived. It is null until the first page and is set
     * back to null on a login change. The adapter is given this list, and ImageActivity receives
     * it as the "images" extra.
     */
    protected ArrayList<OtunzFeedItem> mOtunzFeedItems;
    protected AsyncHttpClient mClient;
    protected boolean mIsFirstTimeAttached;

    /**
     * Set when share or save is picked and read when the download ends, to choose between sharing
     * the file and showing a toast.
     */
    protected boolean mIsShareImage;
    protected ProgressBar mLoading;

    /**
     * Target file of the latest save; onFailure deletes it, and onFileRequestSuccess scans or
     * shares it.
     */
    protected String mSavePath;
    /**
     * Facebook access token, or null while logged out.
     */
    protected String mToken;

    /**
     * Count of items loaded so far. It is sent as the next page's offset and advanced by each
     * non-empty page, and zero marks the next reply as a first page that replaces the list.
     */
    protected int mOffset = 0;
    /**
     * Page size sent as "limit"; replies are not trimmed to it on this side.
     */
    protected int mLimit = 20;
    protected boolean mIsLoading = false;
    /**
     * The offset the feed request in flight was sent with.
     */
    protected int mLoadingOffset = 0;
    /**
     * Keeps loadNotificationCount from overlapping; only the count request's success or failure
     * clears it.
     */
    protected boolean mIsLoadingNotificationCount = false;

    /**
     * Unread count painted on the notification menu icon each time onCreateOptionsMenu runs.
     */
    protected int mNotificationCount = 0;

    /**
     * Index to remove once the delete reply says success. It is kept in a field because the reply
     * reaches onSuccess without the position.
     */
    protected int mDeleteFeedPosition = 0;

    public static FeedFragment newInstance(int type) {
        FeedFragment fragment;
        if(type == TYPE_PUBLIC) {
            fragment = new FeedFragment();
        } else {
            fragment = new ProfileFeedFragment();
        }
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void updateContent() {
        super.updateContent();

        checkFeedContent();
    }

    /**
     * Acts only when the login state no longer matches mIsLoginFacebook: the flag flips, and the
     * offset, list and token are cleared before the first page is loaded. Example: logged out
     * before and logged in now, so the flag goes false to true, the token is read from the active
     * session and loadFeed(token) runs. When logged out, the notification call is skipped by
     * loadNotificationCount because the token is empty.
     */
    public void checkFeedContent() {
        if ((FacebookUtils.isFacebookLoggedIn() && !mIsLoginFacebook) ||
                (!FacebookUtils.isFacebookLoggedIn() && mIsLoginFacebook)) {
            mIsLoginFacebook = !mIsLoginFacebook;
            mOffset = 0;
            mOtunzFeedItems = null;
            mToken = null;
            if (FacebookUtils.isFacebookLoggedIn()) {
                mSession = Session.getActiveSession();
                mToken = mSession.getAccessToken();
            }

            loadFeed(FacebookUtils.isFacebookLoggedIn() ? mToken : null);
            loadNotificationCount();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mUiHelper.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Shared client from NetworkUtil; every request in this class is started on it.
        mClient = NetworkUtil.getInstance();
    }

    @Override
    protected int getRootViewLayoutId() {
        return R.layout.fragment_feed;
    }

    @Override
    protected void setWidgetListener() {
        // Reaching the end of the list asks for the next page with the current token; loadFeed
        // drops the call if a page is already in flight.
        mRecyclerView.setOnLoadMoreListener(new OtunzRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore() {
                loadFeed(mToken);
                loadNotificationCount();
            }
        });

        // Pull-to-refresh starts again from the first page.
        mRecyclerView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onRefreshFeed();
            }
        });
    }

    @Override
    protected void initWidget(View rootView) {
        mRecyclerView = (OtunzRecyclerView) rootView.findViewById(R.id.feed);
        mLoading = (ProgressBar) rootView.findViewById(R.id.feed_loading);
    }

    /**
     * Feed endpoint. A subclass can page a different feed with the same offset, limit and last_id
     * parameters.
     */
    protected String getUrlAPI() {
        return OtunzConfig.API.PUBLIC_FEEDS;
    }

    protected boolean isWithTabHeight() {
        return true;
    }

    @Override
    protected void onCreatingView(LayoutInflater inflater, View rootView, Bundle savedInstanceState) {
        setUpRecyclerView();
        setHasOptionsMenu(true);

        // Moves the refresh spinner's resting point down to twice the action bar height plus 100.
        // Example: a bar height of 56 gives 56 * 2 + 100 = 212.
        mRecyclerView.setProgressViewOffset(false, 0, ScreenUtils.getActionBarHeight(getActivity()) * 2 + 100);

        // Posts the first load to this thread's looper, so it runs after view creation has
        // returned rather than inside it.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // When logged in, this loads with the session token, fetches the unread count and
                // records the login so checkFeedContent does not reload. When logged out, only the
                // public feed is requested.
                if(FacebookUtils.isFacebookLoggedIn()) {
                    mSession = Session.getActiveSession();
                    mToken = mSession.getAccessToken();
                    loadFeed(mToken);
                    loadNotificationCount();
                    mIsLoginFacebook = true;
                } else {
                    loadFeed(null);
                }
            }
        });
    }

    /**
     * A new token restarts paging at offset 0. The list is not cleared here: because mOffset is 0,
     * the first reply replaces it.
     */
    @Override
    public void onFacebookSessionChange(String token) {
        super.onFacebookSessionChange(token);
        mToken = token;
        mIsLoginFacebook = true;
        mOffset = 0;
        loadFeed(mToken);
        loadNotificationCount();
    }

    /**
     * The adapter is given the current list, which may still be null here; later pages reach it
     * through reload.
     */
    protected void setUpRecyclerView() {
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        mFeedAdapter = new FeedAdapter(getActivity(), this, mOtunzFeedItems, this,
                isHeaderEnabled(), isFooterEnabled(), isWithTabHeight());
        mRecyclerView.setAdapter(mFeedAdapter);

        mRecyclerView.enableLoadmore(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only ImageActivity.RESULT_IMAGE for REQUEST_IMAGE scrolls the list, to the position
        // ImageActivity returned (0 if absent), a list index that a header row moves down by one.
        if (requestCode == REQUEST_IMAGE && resultCode == ImageActivity.RESULT_IMAGE) {
            int currentPosition = data.getIntExtra("current_position", 0);
            mLayoutManager.scrollToPosition(currentPosition + (isHeaderEnabled() ? 1 : 0));
        }
    }

    /**
     * Resets paging and binds a fresh adapter over the list held so far, so old items stay visible
     * until the first page's reply replaces them. Load more is enabled again because an empty page
     * switches it off.
     */
    protected void clearList() {
        mOffset = 0;
        mFeedAdapter = new FeedAdapter(getActivity(), this, mOtunzFeedItems, this,
                isHeaderEnabled(), isFooterEnabled(), isWithTabHeight());
        mRecyclerView.setAdapter(mFeedAdapter);
        mRecyclerView.enableLoadmore(true);
    }

    protected void onRefreshFeed() {
        clearList();
        // The toast is shown even when loadFeed drops the request because a page is in flight.
        Toast.makeText(mContext, R.string.action_refresh, Toast.LENGTH_SHORT).show();
        loadFeed(mToken);
        loadNotificationCount();
    }

    /**
     * Only one feed request runs at a time. mIsLoading is cleared only by the "feed" success or
     * failure callback, so a call made while a request is in flight is dropped, not queued; a
     * dropped first page is sent again when that request ends (see reloadIfReset). Each
     * page sends the running offset and the id of the last item held; with no items, last_id is
     * sent empty.
     */
    protected void loadFeed(String accessToken) {
        if (!mIsLoading) {
            mIsLoading = true;
            // Lets reloadIfReset tell, once the offset has been reset to 0, whether the page now
            // in flight was a later page.
            mLoadingOffset = mOffset;

            // Each feed load also tries push registration; sendPushToken only sends when logged in
            // and the stored token is not yet marked sent.
            sendPushToken();

            // Example: with items whose ids are a, b and c held, last_id is "c".
            String last_id = "";
            if(mOtunzFeedItems != null && mOtunzFeedItems.size() > 0 ) {
                last_id = mOtunzFeedItems.get(mOtunzFeedItems.size() - 1).id;
            }

            OtunzTextHttpResponseHandler handler = (OtunzTextHttpResponseHandler) ResponseHandlerFactory.createResponseHandler(
                    OtunzTextHttpResponseHandler.class, getActivity(), getUrlAPI(), null,
                    ResponseHandlerFactory.GET, "feed", this);
            handler.setParams("offset", mOffset);
            handler.setParams("limit", mLimit);
            handler.setParams("last_id", last_id);
            if(!TextUtils.isEmpty(accessToken)) {
                handler.setParams("fb_token", accessToken);
            }

            // Optional country filter stored under "feed_country"; it is left out when absent or
            // empty.
            String country = SharePreferenceUtils.getPersistenceObject("feed_country", String.class, mActivity);
            if(!TextUtils.isEmpty(country)) {
                handler.setParams("country", country);
            }

            handler.startGETRequest(mClient);
        }
    }

    /**
     * The full-screen spinner and the list swap places, so only one of them is visible at a time.
     */
    private void showLoading(boolean isLoading) {
        mLoading.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        mRecyclerView.setVisibility(isLoading ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onImageItemClicked(int position) {
        // Opens the full-screen viewer on the whole list at the tapped position; the viewer's
        // result scrolls the list back in onActivityResult.
        Intent intent = new Intent(getActivity(), ImageActivity.class);
        intent.putParcelableArrayListExtra("images", mOtunzFeedItems);
        intent.putExtra("position", position);
        startActivityForResult(intent, REQUEST_IMAGE);
    }

    @Override
    public void onImageItemMenuClicked(int pos, int menuId) {
        OtunzFeedItem oti = mOtunzFeedItems.get(pos);

        // Share and save both go through saveImage, which downloads once and reuses the file.
        // Delete asks for confirmation first, and other menu ids are ignored.
        if (menuId == R.id.feed_action_share || menuId == R.id.feed_action_save) {
            mIsShareImage = R.id.feed_action_share == menuId;
            saveImage(oti, mIsShareImage);
        } else if(menuId == R.id.feed_action_delete) {
            onSelectDeleteFeed(pos);
        }
    }

    @Override
    public boolean onImageItemLikeClicked(int position, boolean isliked) {
        // The return value tells the caller whether the like went ahead: false when logged out,
        // after a dialog. True only means the request was started; replies tagged "like" are never
        // examined.
        OtunzFeedItem oti = mOtunzFeedItems.get(position);
        boolean result = true;
        if(!TextUtils.isEmpty(mToken)) {
            likeImage(oti.id, mToken, isliked);
        } else {
            new MaterialDialog.Builder(mActivity)
                    .title(R.string.android_alert_oops)
                    .content(R.string.android_alert_oops_like)
                    .positiveText(R.string.ok)
                    .cancelable(true)
                    .show();
            result = false;
        }
        return result;
    }

    private void onSelectDeleteFeed(final int position) {
        // Deletion runs only from the positive button; cancel or dismiss leaves the list
        // unchanged.
        new MaterialDialog.Builder(mActivity)
                .title(R.string.feed_alert_delete_title)
                .content(R.string.feed_alert_delete_desc)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .cancelable(true)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        deleteFeed(position);
                    }
                }).show();
    }

    private void deleteFeed(final int position) {
        // Nothing is sent without a token. The position is stored so that onDeleteFeedSuccess can
        // remove the same index.
        String feed_id = mOtunzFeedItems.get(position).id;

        if(mToken != null) {
            mDeleteFeedPosition = position;
            OtunzTextHttpResponseHandler handler = (OtunzTextHttpResponseHandler) ResponseHandlerFactory.createResponseHandler(
                    OtunzTextHttpResponseHandler.class, getActivity(), OtunzConfig.API.DELETE_FEED, null,
                    ResponseHandlerFactory.POST, "delete_feed", this);
            handler.setParams("feed_id", feed_id);
            handler.setParams("fb_token", mToken);
            handler.startPOSTRequest(mClient);
        }
    }

    private void onDeleteFeedFailed() {
        new MaterialDialog.Builder(mActivity)
                .title(R.string.android_alert_oops)
                .content(R.string.feed_alert_delete_failed)
                .positiveText(R.string.ok)
                .cancelable(true)
                .show();
    }

    private void onDeleteFeedSuccess(String responseString) {
        Gson gson = new Gson();
        OtunzDeleteFeed feed = gson.fromJson(responseString, OtunzDeleteFeed.class);

        // A reply whose status is not "success" shows the same dialog as a network failure. On
        // success the item is removed locally and the whole list is redrawn, with no reload.
        if(!feed.status.equals("success")) {
            new MaterialDialog.Builder(mActivity)
                    .title(R.string.android_alert_oops)
                    .content(R.string.feed_alert_delete_failed)
                    .positiveText(R.string.ok)
                    .cancelable(true)
                    .show();
        } else {
            mOtunzFeedItems.remove(mDeleteFeedPosition);
            mFeedAdapter.notifyDataSetChanged();
        }
    }

    private void likeImage(String id, String facebookToken, boolean isliked) {
        // Sends the feed id and token. onSuccess has no "like" branch, so the reply is not
        // examined.
        OtunzTextHttpResponseHandler handler = (OtunzTextHttpResponseHandler) ResponseHandlerFactory.createResponseHandler(
                OtunzTextHttpResponseHandler.class, getActivity(), OtunzConfig.API.LIKE, null,
                ResponseHandlerFactory.GET, "like", this);
        handler.setParams("feed_id", id);
        handler.setParams("fb_token", facebookToken);

        handler.startPOSTRequest(mClient);
    }

    private void saveImage(OtunzFeedItem item, boolean isShareImage) {
        String url = item.url;
        File folder = new File(OtunzConfig.Storage.SAVE_PATH);
        if (!folder.exists()) {
            folder.mkdirs();
        }

        // The name comes from the SHA-256 of the url, so one image always maps to one file and an
        // existing file is reused without a download. Example: a url hashing to h is saved as
        // SAVE_PATH + "otunz_h.jpg".
        mSavePath = OtunzConfig.Storage.SAVE_PATH + "otunz_" + HashUtil.sha256(url) + ".jpg";
        File savePathFile = new File(mSavePath);
        if (savePathFile.exists()) {
            if (isShareImage) {
                shareImage(mSavePath);
            } else {
                Toast.makeText(mContext, R.string.feed_save_image_success, Toast.LENGTH_SHORT).show();
            }
        } else {
            OtunzFileAsyncHttpResponseHandler  handler = (OtunzFileAsyncHttpResponseHandler) ResponseHandlerFactory.createResponseHandler(
                    OtunzFileAsyncHttpResponseHandler.class, getActivity(), url, new File(mSavePath),
                    ResponseHandlerFactory.GET, "saveimage", this);
            handler.startGETRequest(mClient);
        }
    }

    private void shareImage(String filePath) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + filePath));
        shareIntent.setType("image/*");
        startActivity(Intent.createChooser(shareIntent, "Share"));
    }

    @Override
    public void onStart(String tag) {
        // Only the "feed" start is acted on, and onTextRequestStart shows the spinner for a first
        // page only; starts with any other tag do nothing.
        if(!OtunzFileAsyncHttpResponseHandler.class.getName().equals(tag)) {
            if("feed".equals(tag)) {
                onTextRequestStart();
            }
        }
    }

    @Override
    public void onProgress(String tag, int percent) {
    }

    @Override
    public void onFailure(String tag, int statusCode, Header[] headers, Throwable throwable) {
        if("saveimage".equals(tag)) {
            // the handler has written the failed answer's body into the file; a later save would
            // take it for the picture
            new File(mSavePath).delete();
            Toast.makeText(mContext, R.string.feed_save_image_failed, Toast.LENGTH_SHORT).show();
        } else if("feed".equals(tag)) {
            onTextRequestFailed();
        } else if("like".equals(tag)) {
            // a failed like is ignored
        } else if("register_push".equals(tag)) {
            onRegisterPushFailed();
        } else if("notification_count".equals(tag)) {
            onNotificationCountFailed();
        } else if("delete_feed".equals(tag)) {
            onDeleteFeedFailed();
        }
    }

    @Override
    public void onSuccess(String tag, int statusCode, Header[] headers, String responseString) {
        // Replies whose tag has no branch here, such as "like", are ignored.
        if("saveimage".equals(tag)) {
            onFileRequestSuccess(statusCode);
        } else if("feed".equals(tag)) {
            onTextRequestSuccess(responseString);
        } else if("register_push".equals(tag)) {
            onRegisterPushSuccess(responseString);
        } else if("notification_count".equals(tag)) {
            onNotificationCountSuccess(responseString);
        } else if("delete_feed".equals(tag)) {
            onDeleteFeedSuccess(responseString);
        }
    }

    private void onFileRequestSuccess(int statusCode) {
        // A finished download can report a status other than 200, and only 200 counts as saved. On
        // success the gallery is told about the file, and mIsShareImage then decides between
        // sharing it and a toast.
        if (statusCode != 200) {
            Toast.makeText(mContext, R.string.feed_save_image_failed, Toast.LENGTH_SHORT).show();
        } else {
            FileUtils.notifyDeviceGallery(mContext, mSavePath);
            if (mIsShareImage) {
                shareImage(mSavePath);
            } else {
                Toast.makeText(mContext, R.string.feed_save_image_success, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void onTextRequestStart() {
        // Only a first page hides the list behind the spinner; later pages leave the list in view.
        if(mOffset == 0) {
            showLoading(true);
        }
    }

    private void onTextRequestFailed() {
        // The busy flag is cleared before reloadIfReset so its loadFeed call is not dropped. A
        // failed page leaves mOffset as it was, so the next load more asks for the same offset.
        mIsLoading = false;
        mRecyclerView.setRefreshing(false);
        showLoading(false);
        reloadIfReset();
    }

    /**
     * A refresh or a login change that came while a later page was in flight reset the offset to
     * zero, and its own request was dropped: that page is stale, and the first page is sent now.
     */
    private boolean reloadIfReset() {
        if (mOffset == 0 && mLoadingOffset > 0) {
            loadFeed(mToken);
            return true;
        }
        return false;
    }

    private void onTextRequestSuccess(String responseString) {
        // The flag is cleared and the spinner hidden before reloadIfReset, which discards this
        // reply if paging was reset while it was in flight.
        mIsLoading = false;
        mRecyclerView.setRefreshing(false);
        showLoading(false);
        if (reloadIfReset()) {
            return;
        }

        // A first page replaces the list instead of appending to the old one.
        if(mOffset == 0) {
            mOtunzFeedItems = new ArrayList<OtunzFeedItem>();
        }

        Gson gson = new Gson();
        OtunzFeed feed = gson.fromJson(responseString, OtunzFeed.class);
        if(feed.status.equals("success")) {

            int feedLength = feed.data.length;
            // An empty page ends paging by switching load more off, and the adapter is shown
            // whatever is held.
            if(feedLength == 0) {
                mRecyclerView.enableLoadmore(false);
                mFeedAdapter.reload(mOtunzFeedItems);
            } else {
                for(int i = 0; i < feedLength; i++) {
                    mOtunzFeedItems.add(feed.data[i]);
                }

                // Example: with an offset of 20 and 20 new items, the next page asks for offset
                // 40.
                mOffset += feedLength;

                // The adapter is only reloaded while one is bound to the list.
                if (mFeedAdapter != null && mRecyclerView.getAdapter() != null) {
                    mFeedAdapter.reload(mOtunzFeedItems);
                }

                onGotFeedCount(feed.feed_count);
            }
        }
    }

    /**
     * Hook for subclasses, empty here; it is called only after a successful, non-empty page, with
     * the server's feed_count.
     */
    public void onGotFeedCount(int feedCount) {

    }

    /**
     * The badge is drawn from mNotificationCount each time the menu is built, and
     * updateNotificationsBadge invalidates the menu to rebuild it. The notification item's icon
     * must be a LayerDrawable for the cast to hold.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_feed, menu);

        MenuItem item = menu.findItem(R.id.feed_action_notification);
        LayerDrawable icon = (LayerDrawable) item.getIcon();
        UtilNotification.setBadgeCount(mActivity, icon, mNotificationCount);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // Refresh and settings are handled here and return true. Notification opens its screen but
        // still takes its return value from the superclass.
        if(item.getItemId() == R.id.feed_action_refresh) {
            onRefreshFeed();
        } else if(item.getItemId() == R.id.feed_action_setting) {
            startActivitySetting();
        } else if(item.getItemId() == R.id.feed_action_notification) {
            startActivityNotification();
            result = super.onOptionsItemSelected(item);
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void startActivitySetting() {
        Intent intent = new Intent(getActivity(), SettingActivity.class);
        startActivity(intent);
    }

    protected void startActivityNotification() {
        // Logged out: only a dialog is shown. Logged in: the badge is zeroed locally, with no
        // server call, before the screen opens.
        if(mToken == null) {
            new MaterialDialog.Builder(mActivity)
                    .title(R.string.android_alert_oops)
                    .content(R.string.notification_not_login)
                    .positiveText(R.string.ok)
                    .cancelable(true)
                    .show();
        } else {
            updateNotificationsBadge(0);
            Intent intent = new Intent(getActivity(), NotificationActivity.class);
            startActivity(intent);
        }
    }

    private void updateNotificationsBadge(int count) {
        mNotificationCount = count;
        mActivity.invalidateOptionsMenu();
    }

    public void toTheTop() {
        mRecyclerView.smoothScrollToPosition(0);
    }

    /**
     * Both are false here. FeedAdapter and the scroll offset in onActivityResult read them, and
     * subclasses may override them.
     */
    public boolean isHeaderEnabled() {
        return false;
    }

    public boolean isFooterEnabled() {
        return false;
    }

    /**
     * Preferences key for the stored PushNotification record, holding the push token and its
     * isSent flag.
     */
    public static String PREF_PUSH_TOKEN = "otunz_push_token";
    /**
     * Sends only while the stored record has isSent false. onRegisterPushFailed does nothing and
     * this runs on every loadFeed, so a failed registration is tried again on the next page load.
     * The language is the default locale's language code.
     */
    public void sendPushToken() {
        if(mToken != null) {
            PushNotification pn = SharePreferenceUtils.getPersistenceObject(PREF_PUSH_TOKEN, PushNotification.class, mContext);
            if(pn != null) {
                if(!pn.isSent) {
                    OtunzTextHttpResponseHandler handler = (OtunzTextHttpResponseHandler) ResponseHandlerFactory.createResponseHandler(
                            OtunzTextHttpResponseHandler.class, getActivity(), OtunzConfig.API.REGISTER_PUSH, null,
                            ResponseHandlerFactory.POST, "register_push", this);
                    String language = Locale.getDefault().getLanguage();
                    handler.setParams("push_token", pn.token);
                    handler.setParams("fb_token", mToken);
                    handler.setParams("type", "android");
                    handler.setParams("language", language);
                    handler.startPOSTRequest(mClient);
                }
            }
        }
    }

    public void onRegisterPushFailed() {

    }

    public void onRegisterPushSuccess(String responseString) {
        Gson gson = new Gson();
        OtunzRegisterPush push = gson.fromJson(responseString, OtunzRegisterPush.class);
        // Marks the stored token as sent so that later loads skip registration. The record is read
        // again from preferences rather than reused from the request.
        if(push.status.equals("success")) {
            PushNotification pn = SharePreferenceUtils.getPersistenceObject(PREF_PUSH_TOKEN, PushNotification.class, mContext);
            pn.isSent = true;
            SharePreferenceUtils.setPersistenceObject(PREF_PUSH_TOKEN, pn, mContext);
        }
    }

    private void loadNotificationCount() {
        // Skipped when logged out or when a count request is already in flight.
        if (!mIsLoadingNotificationCount && !TextUtils.isEmpty(mToken)) {
            mIsLoadingNotificationCount = true;
            OtunzTextHttpResponseHandler handler = (OtunzTextHttpResponseHandler) ResponseHandlerFactory.createResponseHandler(
                    OtunzTextHttpResponseHandler.class, getActivity(), OtunzConfig.API.NOTIFICATION_UNREAD_COUNT, null,
                    ResponseHandlerFactory.GET, "notification_count", this);
            handler.setParams("fb_token", mToken);
            handler.startGETRequest(mClient);
        }
    }

    private void onNotificationCountFailed() {
        mIsLoadingNotificationCount = false;
    }

    public void onNotificationCountSuccess(String responseString) {
        Gson gson = new Gson();
        OtunzNotificationCount notificationCount = gson.fromJson(responseString, OtunzNotificationCount.class);
        // The flag is cleared before the status is checked, so a reply that is not "success" still
        // allows the next request. On success the count is stored and the menu is rebuilt to show
        // it.
        mIsLoadingNotificationCount = false;
        if("success".equals(notificationCount.status)) {
            mNotificationCount = notificationCount.unread_count;
            updateNotificationsBadge(mNotificationCount);
        }
    }

}
