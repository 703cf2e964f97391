/*
 * Lists the comments of one feed item, whose id comes from the activity intent, and lets the user
 * add, edit and delete comments. Comments are fetched in pages by GET requests carrying offset and
 * limit. Add, edit and delete are POST requests. Each request carries a tag, and onStart,
 * onFailure and onSuccess dispatch on that tag to the matching handler. The handlers share the
 * item list, mOffset (how many items the list holds in step with the server) and the
 * mIsLoading/mCanLoading paging flags. mLoadingOffset lets a page that arrives after a
 * pull-to-refresh be dropped. The Facebook access token is needed for writes: without it, add
 * shows an alert, while edit and delete send nothing.
 */
package com.brirovel.otunz.ui.fragment;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.Session;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.brirovel.otunz.OtunzConfig;
import com.brirovel.otunz.R;
import com.brirovel.otunz.bean.OtunzAddComment;
import com.brirovel.otunz.bean.OtunzComment;
import com.brirovel.otunz.bean.OtunzCommentItem;
import com.brirovel.otunz.bean.OtunzDeleteComment;
import com.brirovel.otunz.bean.OtunzEditComment;
import com.brirovel.otunz.network.LoadingCallBack;
import com.brirovel.otunz.network.OtunzTextHttpResponseHandler;
import com.brirovel.otunz.network.ResponseHandlerFactory;
import com.brirovel.otunz.ui.adapter.CommentAdapter;
import com.brirovel.otunz.ui.callback.OnCommentActionCallBack;
import com.brirovel.otunz.ui.callback.OnEditCommentCallback;
import com.brirovel.otunz.ui.dialog.EditCommentDialog;
import com.brirovel.otunz.ui.view.SendCommentButton;
import com.brirovel.otunz.ui.widget.OtunzRecyclerView;
import com.brirovel.otunz.util.FacebookUtils;
import com.brirovel.otunz.util.NetworkUtil;

import java.util.ArrayList;

import org.apache.http.Header;

public class CommentFragment extends OtunzBaseFragment implements
		SendCommentButton.OnSendClickListener, LoadingCallBack, OnCommentActionCallBack,
		OnEditCommentCallback {
	private String mFeedId;
	private EditText mCommentText;
	protected OtunzRecyclerView mRecyclerView;
	private SendCommentButton mBtnSend;
	private ProgressBar mLoadingComment;
	private Activity mActivity;
	private CommentAdapter mCommentAdapter;
	private ArrayList<OtunzCommentItem> mOtunzCommentItems;
	private AsyncHttpClient mClient;
	private CoordinatorLayout mRootLayout;
	private String mURL;
	/**
	 * Page size sent as "limit" with every comment request.
	 */
	private int mLimit = 50;
	/**
	 * Advanced by one for every loaded or newly added comment, reduced by one on delete, and reset
	 * to 0 by clearList. It is sent as the next page's "offset".
	 */
	private int mOffset = 0;
	/**
	 * True while a comment GET is in flight. It blocks overlapping page requests.
	 */
	private boolean mIsLoading = false;
	/**
	 * Set false when a page comes back empty, which stops load-more until clearList sets it true
	 * again.
	 */
	private boolean mCanLoading = true;
	/**
	 * The offset the comment request in flight was sent with.
	 */
	private int mLoadingOffset = 0;
	/**
	 * List index saved when a delete is sent, so the success handler knows which item to remove.
	 */
	private int mDeletePosition = 0;
	/**
	 * Id and new text of the edit in flight. They are applied to the list on success and then
	 * cleared.
	 */
	private String mEditCommentId = "";
	private String mEditCommentMessage = "";

	protected String mToken;
	protected LinearLayoutManager mLayoutManager;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The shared HTTP client from NetworkUtil, used for every request this fragment sends.
		mClient = NetworkUtil.getInstance();
		mURL = OtunzConfig.API.GET_COMMENTS;
		mActivity = getActivity();
	}


	@Override
	protected void onCreatingView(LayoutInflater inflater, View rootView,
			Bundle savedInstanceState) {
		setUpRecyclerView();
		setHasOptionsMenu(true);

		// Posting to a Handler defers the first load until after view creation. With a Facebook
		// login the session's token is kept for later requests and sent with the load. Without
		// one, comments load anonymously.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				if (FacebookUtils.isFacebookLoggedIn()) {
					mSession = Session.getActiveSession();
					mToken = mSession.getAccessToken();
					loadComment(mToken);
					mIsLoginFacebook = true;
				} else {
					loadComment(null);
				}
			}
		});
	}
	
	@Override
	protected int getRootViewLayoutId() {
		return R.layout.fragment_comment;
	}

	@Override
	protected void setWidgetListener() {
		mBtnSend.setOnSendClickListener(this);
		// Pull-to-refresh resets paging and loads from offset 0. Reaching the end of the list asks
		// for the next page with the same token.
		mRecyclerView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				onRefreshComment();
			}
		}); 
		
		mRecyclerView.setOnLoadMoreListener(new OtunzRecyclerView.OnLoadMoreListener() {
			@Override
			public void loadMore() {
				loadComment(mToken);
			}
		});
	}

	@Override
	protected void initWidget(View rootView) {
		mCommentText = (EditText) rootView.findViewById(R.id.comment_text);
		mRecyclerView = (OtunzRecyclerView) rootView
				.findViewById(R.id.comment_list);
		mBtnSend = (SendCommentButton) rootView
				.findViewById(R.id.comment_btn_send);
		mLoadingComment = (ProgressBar) rootView
				.findViewById(R.id.comment_loading);
		// The feed id comes from the "feed_id" extra on the hosting activity's intent.
		mFeedId = mActivity.getIntent().getStringExtra("feed_id");
		
	}

	protected void setUpRecyclerView() {
		mLayoutManager = new LinearLayoutManager(getActivity());
		mRecyclerView.setLayoutManager(mLayoutManager);
		// mOtunzCommentItems is still null here. It is created on the first successful offset-0
		// load and handed over through reload.
		mCommentAdapter = new CommentAdapter(getActivity(), this,
				mOtunzCommentItems, this);
		mRecyclerView.setAdapter(mCommentAdapter);
		mRecyclerView.enableLoadmore(true);
	}

	@Override
	public void onSendClickListener(View v) {
		String comment = mCommentText.getText().toString();
		// An empty field shakes the send button and sends nothing. Whitespace-only text is not
		// empty and is sent.
		if (comment.length() == 0) {
			Animation shake = AnimationUtils.loadAnimation(mActivity,
					R.anim.shake_error);
			mBtnSend.startAnimation(shake);
		} else {
			if (mToken == null) {
				new MaterialDialog.Builder(mActivity)
						.title(R.string.android_alert_oops)
						.content(R.string.android_alert_oops_comment)
						.positiveText(R.string.ok).cancelable(true).show();
			} else {
				mCommentAdapter.setAnimationsLocked(false);
				mCommentAdapter.setDelayEnterAnimation(false);
				// Scrolls by the first child's height times the item count, enough to reach the
				// end. For example, 60-pixel rows with 10 items scroll by 600 pixels.
				mRecyclerView.getRealRecyclerView().smoothScrollBy(0, 
	                    mRecyclerView.getChildAt(0).getHeight() * mCommentAdapter.getItemCount());
				OtunzTextHttpResponseHandler handler = (OtunzTextHttpResponseHandler) ResponseHandlerFactory
						.createResponseHandler(OtunzTextHttpResponseHandler.class,
								getActivity(),
								OtunzConfig.API.ADD_COMMENT,
								null, ResponseHandlerFactory.POST, "add_comment", this);
				handler.setParams("feed_id", mFeedId);
				handler.setParams("message", comment);
				handler.setParams("fb_token", mToken);
				handler.startPOSTRequest(mClient);
			}

		}

	}

	private void loadComment(String accessToken) {
		// A second call while a page is in flight, or after the last page, does nothing.
		if (!mCanLoading || mIsLoading) {
			return;
		}
		mIsLoading = true;
		// Records which offset this request used, so reloadIfReset can tell whether a refresh
		// happened meanwhile. For example, with 50 items loaded, the request sends offset=50 and
		// limit=50.
		mLoadingOffset = mOffset;
		OtunzTextHttpResponseHandler handler = (OtunzTextHttpResponseHandler) ResponseHandlerFactory
				.createResponseHandler(OtunzTextHttpResponseHandler.class,
						getActivity(), mURL, null, ResponseHandlerFactory.GET, "get_comments", this);
		handler.setParams("feed_id", mFeedId);
		handler.setParams("offset", mOffset);
		handler.setParams("limit", mLimit);
		// The token is added only when non-empty, so anonymous loads omit it.
		if (!TextUtils.isEmpty(accessToken)) {
			handler.setParams("fb_token", accessToken);
		}
		handler.startGETRequest(mClient);
	}

	@Override
	public void onStart(String tag) {
		if (tag.equals("get_comments")) {
			mLoadingComment.setVisibility(View.VISIBLE);
		} else if (tag.equals("add_comment")) {
			// progress state
			mBtnSend.setCurrentState(1);
		}
	}

	@Override
	public void onProgress(String tag, int percent) {
	}

	@Override
	public void onFailure(String tag, int statusCode, Header[] headers,
			Throwable throwable) {
		// A failed page clears the loading state and shows an alert. If a refresh came in
		// meanwhile, the first page is then requested.
		if (tag.equals("get_comments")) {
			mLoadingComment.setVisibility(View.GONE);
			mRecyclerView.setRefreshing(false);
			mIsLoading = false;
			onLoadCommentFailed();
			reloadIfReset();
		} else if (tag.equals("add_comment")) {
			onCommentFailed();
		}
		else if (tag.equals("del_comment")) { 
			onDeleteCommentFailed();
		} else if (tag.equals("edit_comment")) {
			onEditCommentFailed();
		}
	}

	@Override
	public void onSuccess(String tag, int statusCode, Header[] headers,
			String responseString) {
		// Every tag set in this class has a handler here; any other tag is ignored.
		if (tag.equals("get_comments")) {
			onLoadCommentSuccess(responseString);
		} else if (tag.equals("add_comment")) {
			onAddCommentSuccess(responseString);
		} else if (tag.equals("del_comment")) {
			onDeleteCommentSuccess(responseString);
		} else if (tag.equals("edit_comment")) {
			onEditCommentSuccess(responseString);
		}
	}

	// Refresh Comment
	private void onRefreshComment() {
		// If a page is still in flight, loadComment returns at once, and the first page is sent
		// later by reloadIfReset.
		clearList();
		loadComment(mToken);
	}

	/**
	 * A refresh that came while a later page was in flight reset the offset to zero, and its own
	 * request was dropped: that page is stale, and the first page is sent now.
	 */
	private boolean reloadIfReset() {
		// For example, a page at offset 50 is in flight and a refresh resets mOffset to 0, giving
		// mLoadingOffset 50 and a reload. If the in-flight page was itself at offset 0, its result
		// is simply used as the first page.
		if (mOffset == 0 && mLoadingOffset > 0) {
			loadComment(mToken);
			return true;
		}
		return false;
	}

	// Load Comment Success
	private void onLoadCommentSuccess(String responseString) {
		// mIsLoading must be cleared before reloadIfReset, or the reload's loadComment call would
		// return without sending.
		mIsLoading = false;
		mLoadingComment.setVisibility(View.GONE);
		mRecyclerView.setRefreshing(false);
		if (reloadIfReset()) {
			return;
		}
		// At offset 0 a new list is started, so a refresh replaces the items instead of adding to
		// them.
		if (mOffset == 0) {
			mOtunzCommentItems = new ArrayList<OtunzCommentItem>();
		}
		Gson gson = new Gson();
		OtunzComment comment = gson
				.fromJson(responseString, OtunzComment.class);
		// Any status other than "success" shows the load-failed alert and leaves the adapter as it
		// was.
		if (!comment.status.equals("success")) {
			onLoadCommentFailed();
		} else {
			int commentSize = comment.data.length;
			if (commentSize == 0) {
				// no more comment to load
				mCanLoading = false;
				mCommentAdapter.reload(mOtunzCommentItems);
			} else {
				// Each item moves mOffset on by one. A full page of 50 loaded from offset 50
				// leaves it at 100.
				for (int i = 0; i < commentSize; i++) {
					mOtunzCommentItems.add(comment.data[i]);
					mOffset++;
				}
				mCommentAdapter.reload(mOtunzCommentItems);

			}
		}
	}

	// Load Comment Fail
	private void onLoadCommentFailed() {
		new MaterialDialog.Builder(mActivity)
				.title(R.string.android_alert_oops)
				.content(R.string.android_alert_oops_load_comment_failed)
				.positiveText(R.string.ok).cancelable(true).show();
	}

	// Add Comment Success
	private void onAddCommentSuccess(String responseString) {
		Gson gson = new Gson();
		OtunzAddComment comment = gson.fromJson(responseString,
				OtunzAddComment.class);
		// A status other than "success" resets the send button and shows the comment-failed alert.
		if (!comment.status.equals("success")) {
			// Add Comment Fail
			onCommentFailed();
		} else {
			mCommentText.setText(null);
			// complete state
			mBtnSend.setCurrentState(2);
			// The new comment goes to the end of the local list. The offset is bumped below so the
			// next page does not fetch it again.
			mOtunzCommentItems.add(comment.data);
			mCommentAdapter.reload(mOtunzCommentItems);
			mRecyclerView.getRealRecyclerView().smoothScrollBy(0, 
                    mRecyclerView.getChildAt(0).getHeight() * mCommentAdapter.getItemCount());
			mOffset++;
		}
	}

	private void onCommentFailed() {
		// normal state
		mBtnSend.setCurrentState(0);
		new MaterialDialog.Builder(mActivity)
				.title(R.string.android_alert_oops)
				.content(R.string.android_alert_oops_comment_failed)
				.positiveText(R.string.ok).cancelable(true).show();
	}

	/**
	 * Both return a constant false.
	 */
	public boolean isHeaderEnabled() {
		return false;
	}

	public boolean isFooterEnabled() {
		return false;
	}

	/**
	 * Shows the progress bar and hides the list, or the other way round.
	 */
	private void showLoading(boolean isShow) {
		mLoadingComment.setVisibility(isShow ? View.VISIBLE : View.GONE);
		mRecyclerView.setVisibility(isShow ? View.GONE : View.VISIBLE);
	}

	/**
	 * Resets the paging flags and attaches a fresh adapter over the current list. The list itself
	 * is replaced on the next successful offset-0 load. A request still in flight keeps mIsLoading
	 * set, so the first page is sent when it ends.
	 */
	protected void clearList() {
		 mOffset = 0;
		 mCanLoading = true;
		 mCommentAdapter = new CommentAdapter(getActivity(), this,
		 mOtunzCommentItems, this);
		 mRecyclerView.setAdapter(mCommentAdapter);
		 mRecyclerView.enableLoadmore(true);
	}

	// OnCommentActionCallBack
	@Override
	public void onMenuCommentEdit(int position) {
		// Passes the item's id and current text to the edit dialog, which answers through
		// onEditComment.
		OtunzCommentItem item = mOtunzCommentItems.get(position);
		String commentId = item.comment_id;
		String commentMessage = item.message;

		Bundle args = new Bundle();
		args.putString("message", commentMessage);
		args.putString("comment_id", commentId);
		FragmentManager fm = mActivity.getFragmentManager();
		EditCommentDialog editCommentDialog = new EditCommentDialog();
		editCommentDialog.setOnEditCommentCallback(this);
		editCommentDialog.setArguments(args);
		editCommentDialog.show(fm, "fragment_edit_name");
	}

	@Override
	public void onMenuCommentDelete(final int position) {
		// Asks for confirmation first. The delete request is sent only when the positive button is
		// pressed.
		new MaterialDialog.Builder(mActivity)
				.title(R.string.comment_alert_delete_title)
				.content(R.string.comment_alert_delete_desc)
				.positiveText(R.string.ok).negativeText(R.string.cancel)
				.cancelable(true)
				.callback(new MaterialDialog.ButtonCallback() {

					@Override
					public void onPositive(MaterialDialog dialog) {
						super.onPositive(dialog);
						deleteComment(position);

					}

				}).show();

	}

	// Delete Comment
	private void deleteComment(int position) {
		OtunzCommentItem item = mOtunzCommentItems.get(position);
		String commentId = item.comment_id;
		// Without a token, nothing is sent and the list is left unchanged.
		if (mToken != null) {
			mDeletePosition = position;
			OtunzTextHttpResponseHandler handler = (OtunzTextHttpResponseHandler) ResponseHandlerFactory
					.createResponseHandler(OtunzTextHttpResponseHandler.class, 
							getActivity(),
							OtunzConfig.API.DELETE_COMMENT,
							null,
							ResponseHandlerFactory.POST,
							"del_comment",
							this);
			handler.setParams("comment_id", commentId);
			handler.setParams("fb_token", mToken);
			handler.startPOSTRequest(mClient);
		}
	}

	private void onDeleteCommentFailed() {
		new MaterialDialog.Builder(mActivity)
				.title(R.string.android_alert_oops)
				.content(R.string.comment_alert_delete_failed_desc)
				.positiveText(R.string.ok).cancelable(true).show();
	}

	private void onDeleteCommentSuccess(String responseString) {
		Gson gson = new Gson();
		OtunzDeleteComment delComment = gson.fromJson(responseString,
				OtunzDeleteComment.class);
		if (!delComment.status.equals("success")) {
			onDeleteCommentFailed();
		} else {
			// Removes the item at the index stored when the delete request was sent. It was counted
			// in mOffset, so the next page starts one earlier.
			mOtunzCommentItems.remove(mDeletePosition);
			mCommentAdapter.reload(mOtunzCommentItems);
			mOffset--;
		}

	}

	// Edit Comment
	@Override
	public void onEditComment(String commentId, String newMessage) {
		// An empty or null new text shows an alert and sends nothing.
		if (TextUtils.isEmpty(newMessage)) {
			new MaterialDialog.Builder(mActivity)
					.title(R.string.android_alert_oops)
					.content(R.string.comment_alert_edit_failed_insert_text)
					.positiveText(R.string.ok).cancelable(true).show();
			return;
		}
		if (mToken != null) {
			// Kept for onEditCommentSuccess, which receives only the response text.
			mEditCommentId = commentId;
			mEditCommentMessage = newMessage;
			OtunzTextHttpResponseHandler handler = (OtunzTextHttpResponseHandler) ResponseHandlerFactory
					.createResponseHandler(OtunzTextHttpResponseHandler.class, 
							getActivity(),
							OtunzConfig.API.EDIT_COMMENT,
							null, ResponseHandlerFactory.POST,
							"edit_comment", this);
			handler.setParams("comment_id", commentId);
			handler.setParams("message", newMessage);
			handler.setParams("fb_token", mToken);
			handler.startPOSTRequest(mClient);
		}

	}

	// Edit Comment
	private void onEditCommentFailed() {
		new MaterialDialog.Builder(mActivity)
				.title(R.string.android_alert_oops)
				.content(R.string.comment_alert_edit_failed_desc)
				.positiveText(R.string.ok).cancelable(true).show();
	}

	private void onEditCommentSuccess(String responseString) {
		Gson gson = new Gson();
		OtunzEditComment editComment = gson.fromJson(responseString,
				OtunzEditComment.class);
		// The item is found by comment id, not by index, so a delete or refresh after the request
		// was sent does not change which item is updated. Only the first match is changed. If none
		// matches, the pending id and text stay set.
		if (editComment.status.equals("success")) {
			int size = mOtunzCommentItems.size();
			for (int i = 0; i < size; i++) {
				String commentId = mOtunzCommentItems.get(i).comment_id;
				if (commentId.equals(mEditCommentId)) {
					mOtunzCommentItems.get(i).message = mEditCommentMessage;
					mEditCommentId = "";
					mEditCommentMessage = "";
					mCommentAdapter.reload(mOtunzCommentItems);
					break;
				}
			}
		} else {
			onEditCommentFailed();
		}
	}
}
