/*
 * One step of the photo-creation flow, where the user picks the credit image shown on the photo:
 * either their Facebook profile picture or a drawable icon. Facebook session events arrive through
 * the Session.StatusCallback held by a UiLifecycleHelper, and every lifecycle method forwards to
 * that helper. An opened session starts an asynchronous /me request, whose result fills the shared
 * OtunzBean and may select the profile picture through onIconSelected. onIconSelected updates the
 * bean, redraws the preview, pushes the bean to mDataConnector and enables the next button once
 * creditType is non-zero.
 */
package com.brirovel.otunz.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.nineoldandroids.view.ViewHelper;
import com.squareup.picasso.Picasso;
import com.brirovel.otunz.R;
import com.brirovel.otunz.bean.OtunzBean;
import com.brirovel.otunz.bean.SelectIcon;
import com.brirovel.otunz.ui.fragment.dialogfragment.IconSelectorFragment;
import com.brirovel.otunz.util.FacebookUtils;
import com.brirovel.otunz.util.UriUtil;

import java.util.Arrays;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;
import jp.wasabeef.picasso.transformations.GrayscaleTransformation;

public class AddIconFragment extends BaseCreatePhotoFlowFragment {

	private LoginButton mBtnFacebookLogin;
	private Button mSelectIconButton;
	private View mAddcreditLayout;
	/**
	 * Last session seen by onSessionStateChange; makeFBUserInfoRequest reads it, so it is null
	 * until the first state change.
	 */
	private Session mSession;
	private UiLifecycleHelper mUiHelper;
	private String mFacebookUserID;
	/**
	 * Set when a login arrives through the session callback, so the next profile lookup selects
	 * the Facebook picture even if an icon was chosen before; cleared once used or on logout.
	 */
	private boolean mIsLoginByFacebookButton = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// callback is a field initializer, so it already exists here; the helper has to be created
		// in onCreate because every later lifecycle method forwards to it.
		mUiHelper = new UiLifecycleHelper(getActivity(), callback);
		mUiHelper.onCreate(savedInstanceState);
	}
	
	@Override
	public void updateContent() {
		super.updateContent();
		// Runs each time the page content is refreshed, so an already open Facebook session
		// refills the profile fields without a new login.
		getFacebookUserInfo();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		mUiHelper.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarding lets the Facebook login result reach the session and, through it, the status
		// callback.
		mUiHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPause() {
		super.onPause();
		mUiHelper.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mUiHelper.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mUiHelper.onSaveInstanceState(outState);
	}
	
	@Override
	public boolean isDataValid() {
		// A creditType of zero counts as no credit chosen yet, which keeps the next button
		// disabled.
		return (mOtunzBean.creditType != 0 );
	}

	@Override
	public int getRootViewLayoutId() {
		return R.layout.fragment_add_credit;
	}

	@Override
	protected void initWidget(View root) {
		super.initWidget(root);

		mAddcreditLayout = root.findViewById(R.id.add_fredit_frame);
		mBtnFacebookLogin = (LoginButton) root.findViewById(R.id.authButton);
		// Only the public profile is requested; the user id and name are all that later code
		// reads.
		mBtnFacebookLogin.setReadPermissions(Arrays.asList("public_profile"));

		// Binding the button to this fragment routes the login result to this fragment's
		// onActivityResult, and from there into mUiHelper.
		mBtnFacebookLogin.setFragment(this);

		mSelectIconButton = (Button) root.findViewById(R.id.select_icon_button);
		mSelectIconButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				IconSelectorFragment iconSelectorFragment = new IconSelectorFragment();
				
				if(mOtunzBean.isLoginFacebook) {
					
				}
				
				iconSelectorFragment.show(getActivity()
						.getSupportFragmentManager(), IconSelectorFragment.class
						.getName());
			}
		});

		mAddcreditLayout.setVisibility(View.VISIBLE);
		// This page shows the credit frame in place of the text preview.
		mTextPreview.setVisibility(View.GONE);
	}
	
	@Override
	protected void setWidgetListener() {

	}


	@Override
	protected void onCreatingView(LayoutInflater inflater, View root,
			Bundle savedInstanceState) {
        super.onCreatingView(inflater, root, savedInstanceState);
	}

	private void getFacebookUserInfo() {
		Session session = Session.getActiveSession();
		// With no open session nothing is requested, and the bean keeps its current credit.
		if (session != null && session.isOpened()) {
			mOtunzBean.facebookToken = session.getAccessToken();
			
			Request.GraphUserCallback callback = new Request.GraphUserCallback() {
				// Runs later, when the request completes; a null user leaves the bean unchanged.
				public void onCompleted(GraphUser user, Response response) {
					if (user != null) {

						Log.d(TAG, "facebook_id : " + user.getId());

						mFacebookUserID = user.getId();
						mOtunzBean.profileName = user.getName();
						onCompleteFacebookUserInfo();
					}
				}
			};

			Request request = Request.newMeRequest(session, callback); 
			request.executeAsync();
		}

		
	}

	/**
	 * Performs the same lookup as getFacebookUserInfo but uses mSession, so onSessionStateChange
	 * must have run first.
	 */
	private void makeFBUserInfoRequest() {
		// make request to the /me API
		Request request = Request.newMeRequest(mSession,
				new Request.GraphUserCallback() {

					// callback after Graph API response with user object
					@Override
					public void onCompleted(GraphUser user, Response response) {
						if (user != null) {
							mFacebookUserID = user.getId();
							mOtunzBean.profileName = user.getName();
							onCompleteFacebookUserInfo();
						}
					}
				});
		request.executeAsync();

	}

	private void onCompleteFacebookUserInfo() {
		Log.d(TAG, "onCompleteFacebookUserInfo");
		// Both the default-size and the 200-size profile URLs are derived from the user id
		// returned by /me.
		mOtunzBean.creditProfileUrl = FacebookUtils.getFacebookProfileURL(mFacebookUserID);
		mOtunzBean.creditProfileUrl200 = FacebookUtils.getFacebookProfileURL(mFacebookUserID, 200);
		mOtunzBean.isLoginFacebook = true;
		mDataConnector.setOtunzBean(mOtunzBean);

		// The profile picture replaces the credit only after a button login or when creditType is
		// 0 or 112; otherwise a chosen icon is kept. Clearing the flag makes a later plain refresh
		// keep the user's choice.
		if(mIsLoginByFacebookButton || mOtunzBean.creditType == 0 || mOtunzBean.creditType == 112) {
			onIconSelected(SelectIcon.TYPE_FACEBOOK, -1, mOtunzBean.creditProfileUrl);
			mIsLoginByFacebookButton = false;
		}

	}

	/**
	 * A whichCredit of SelectIcon.TYPE_FACEBOOK takes the profile photo path and uses url. Any
	 * other value, such as SelectIcon.TYPE_DRAWABLE, takes the icon path and uses icon_id.
	 */
	public void onIconSelected(int whichCredit, int icon_id, String url) {
		Uri imageUri;

		if (whichCredit == SelectIcon.TYPE_FACEBOOK) {
			imageUri = Uri.parse(url);
			mOtunzBean.creditType = OtunzBean.CREDIT_TYPE_FB_PROFILE;
			mOtunzBean.creditProfileUrl = url;
			// Profile pictures show at 0.7 alpha, while icons in the else branch show fully
			// opaque.
			ViewHelper.setAlpha(mIconPreview, 0.7f);
		} else {
			imageUri = UriUtil.ResourceToUri(mContext, icon_id);
			mOtunzBean.creditType = OtunzBean.CREDIT_TYPE_ICON;
			mOtunzBean.creditIcon = icon_id;
			ViewHelper.setAlpha(mIconPreview, 1f);
		}
		
		// Crops to a circle first, then applies grayscale, and skips the fade so the preview
		// changes at once.
		Picasso.with(mContext)
				.load(imageUri)
				.transform(new CropCircleTransformation())
				.transform(new GrayscaleTransformation())
				.noFade().into(mIconPreview);
		// The bean is pushed back after every change so other flow pages read the new credit; the
		// next button then follows isDataValid.
		mDataConnector.setOtunzBean(mOtunzBean);
		
		mButtonStateCallBack.setNextEnabledButton(isDataValid());
	}

	@Override
	public void onSessionStateChange(Session session, SessionState state,
			Exception exception) {
		Log.d(TAG, "onSessionStateChange");
		mSession = session;

		// Opening stores the token at once, but the name and picture arrive only after the
		// asynchronous /me request completes.
		if (state.isOpened()) {
			Log.i(TAG, "Logged in...");
			mOtunzBean.isLoginFacebook = true;
			mOtunzBean.facebookToken = session.getAccessToken();
			mIsLoginByFacebookButton = true;
			// make request to the /me API to get Facebook User ID
			getFacebookUserInfo();
		} else if (state.isClosed()) {
			Log.i(TAG, "Logged out...");
			mIsLoginByFacebookButton = false;

			// Logout resets the credit to an icon and clears every Facebook field before saving
			// the bean.
			mOtunzBean.creditType = OtunzBean.CREDIT_TYPE_ICON;
			mOtunzBean.isLoginFacebook = false;
			mOtunzBean.facebookToken = null;

			mOtunzBean.creditProfileUrl = null;
			mOtunzBean.creditProfileUrl200 = null;
			mDataConnector.setOtunzBean(mOtunzBean);

			FacebookUtils.doFacebookLogout(getActivity());

			// Falls back to the launcher icon when no icon was chosen before, then reuses
			// onIconSelected so the preview and next button update as they would for a manual
			// pick.
			int resId = R.drawable.ic_launcher;
			if (mOtunzBean.creditIcon != 0) {
				resId = mOtunzBean.creditIcon;
			}
			onIconSelected(SelectIcon.TYPE_DRAWABLE, resId, null);

		}
	}

	// facebook login state change
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state,
				Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};
}
