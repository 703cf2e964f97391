package com.brirovel.otunz.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.brirovel.otunz.bean.OtunzBean;

/**
 * Base of the app's fragments: inflates getRootViewLayoutId(), then runs initWidget,
 * setWidgetListener and onCreatingView. The editor bean is shared with the host activity through
 * DataConnector.
 *
 * mUiHelper is created in onCreate and gets onCreate, onPause, onDestroy and onSaveInstanceState
 * here. onResume and onActivityResult are left to the subclasses that need session callbacks
 * (FeedFragment, ProfileFeedFragment), so they are not forwarded twice.
 */
public abstract class OtunzBaseFragment extends Fragment {

    public interface DataConnector {
        OtunzBean getOtunzBean();

        void setOtunzBean(OtunzBean otunzBean);
    }

    protected final String TAG = getClass().getSimpleName();
    protected Context mContext;
    protected Activity mActivity;
    protected OtunzBean mOtunzBean;
    protected DataConnector mDataConnector;
    protected Session mSession;
    protected UiLifecycleHelper mUiHelper;
    /**
     * The login state the content was last loaded for; subclasses compare it with the session.
     */
    protected boolean mIsLoginFacebook;

    private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };

    protected abstract int getRootViewLayoutId();

    protected abstract void initWidget(View rootView);

    protected abstract void setWidgetListener();

    protected abstract void onCreatingView(LayoutInflater inflater, View rootView, Bundle savedInstanceState);

    /**
     * Called when the fragment's page is shown again; refreshes what it displays.
     */
    public void updateContent() {
    }

    /**
     * Called with the access token when the Facebook session opens.
     */
    protected void onFacebookSessionChange(String token) {
    }

    protected void onSessionStateChange(Session session, SessionState state, Exception exception) {
        mSession = session;
        if (state.isOpened()) {
            onFacebookSessionChange(session.getAccessToken());
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        mContext = activity.getApplicationContext();
        if (activity instanceof DataConnector) {
            mDataConnector = (DataConnector) activity;
            mOtunzBean = mDataConnector.getOtunzBean();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUiHelper = new UiLifecycleHelper(getActivity(), callback);
        mUiHelper.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(getRootViewLayoutId(), container, false);
        initWidget(rootView);
        setWidgetListener();
        onCreatingView(inflater, rootView, savedInstanceState);
        return rootView;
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
}
