/*
 * Runs a text request through AsyncHttpClient and forwards start, failure and success to a
 * LoadingCallBack with the handler's tag. Parameters collected with setParams either become the
 * POST body through getRequestParams or, for the GET type, a query string appended by
 * getRequestURL. Both of those paths add a "kuy" entry holding the current time in milliseconds.
 */
package com.brirovel.otunz.network;

import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.brirovel.otunz.util.NetworkUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public class OtunzTextHttpResponseHandler extends TextHttpResponseHandler {
	private HashMap<String, Object> paramMap = new HashMap<String, Object>();
	private String mUrl;
	private LoadingCallBack mLoadingCallBack;
	/**
	 * Compared with ResponseHandlerFactory.GET to decide whether getRequestURL appends a query
	 * string.
	 */
	private int mType;
	private String mTag;

	public OtunzTextHttpResponseHandler(String url,
			LoadingCallBack loadingCallBack, int type, String tag) {
		this.setUrl(url);
		this.mLoadingCallBack = loadingCallBack;
		mType = type;
		mTag = tag;
	}

	@Override
	public void onStart() {
		super.onStart();
		if (mLoadingCallBack != null)
			mLoadingCallBack.onStart(mTag);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			String responseString, Throwable throwable) {
		if (mLoadingCallBack != null)
			mLoadingCallBack
					.onFailure(mTag, statusCode, headers, throwable);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers,
			String responseString) {
		if (mLoadingCallBack != null)
			mLoadingCallBack.onSuccess(mTag, statusCode, headers,
					responseString);
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	public void startGETRequest(AsyncHttpClient asyncHttpClient) {
		if (asyncHttpClient != null && !TextUtils.isEmpty(mUrl)) {
			// getRequestURL adds the parameters to the URL only when mType is GET; with the POST
			// type the bare URL is fetched.
			asyncHttpClient.get(getRequestURL(), this);
		}
	}

	/**
	 * Sends the caller's params as given; setParams values and the "kuy" entry are not added on
	 * this path.
	 */
	public void startPOSTRequest(AsyncHttpClient asyncHttpClient,
			RequestParams requestParams) {
		if (asyncHttpClient != null && !TextUtils.isEmpty(mUrl)) {
			asyncHttpClient.post(mUrl, requestParams, this);
		}
	}

	public void startPOSTRequest(AsyncHttpClient asyncHttpClient) {
		if (asyncHttpClient != null && !TextUtils.isEmpty(mUrl)) {
			asyncHttpClient.post(mUrl, getRequestParams(), this);
		}
	}

	public void setParams(String key, Object value) {
		paramMap.put(key, value);
	}

	public RequestParams getRequestParams() {
		RequestParams requestParams = new RequestParams();
		if (paramMap != null) {
			for (Map.Entry<String, Object> entry : paramMap.entrySet()) {
				String key = entry.getKey();
				Object obj = entry.getValue();
				requestParams.put(key, obj);
			}
		}
		// Put after the loop, so this value replaces any "kuy" the caller set.
		requestParams.put("kuy", Calendar.getInstance().getTimeInMillis());
		return requestParams;
	}

	public String getRequestURL() {
		// The timestamp is stored in paramMap itself, so it stays there for later calls.
		paramMap.put("kuy", Calendar.getInstance().getTimeInMillis());
		String ext = NetworkUtil.serializeGetParams(paramMap);
		if (!TextUtils.isEmpty(ext)) {
			// The query is appended to the mUrl field, so the field holds the extended URL after
			// this call returns.
			mUrl += (mType == ResponseHandlerFactory.GET) ? "?" + ext : "";
		}
		return mUrl;
	}
}
