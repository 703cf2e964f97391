/*
 * Downloads a URL into a file and relays the request's start, progress, failure and success to a
 * LoadingCallBack, tagged with mTag. When built with the dialog enabled, a loading dialog is shown
 * on start, its text is updated with the percentage, and it is dismissed on either outcome.
 * Callers build the handler, then call startGETRequest with a client, which then drives the
 * overridden callbacks.
 */
package com.brirovel.otunz.network;

import android.content.Context;
import android.text.TextUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.brirovel.otunz.R;
import com.brirovel.otunz.util.DialogUtils;

import java.io.File;

import org.apache.http.Header;

public class OtunzFileAsyncHttpResponseHandler extends FileAsyncHttpResponseHandler{
	private String mUrl;
	private File mFile;
	private Context mContext;
	private LoadingCallBack mLoadingCallBack;
	private MaterialDialog mLoadingDialog;
	private String mTag;

	/**
	 * Shows the loading dialog by default.
	 */
	public OtunzFileAsyncHttpResponseHandler(Context con, String url, File file, LoadingCallBack loadingCallBack,String tag){
		this(con,url,file,loadingCallBack,tag,true);
	}

	public OtunzFileAsyncHttpResponseHandler(Context con, String url, File file, LoadingCallBack loadingCallBack,String tag,boolean isShowDialog){
		super(file);
		mContext = con;
		mFile = file;
		mUrl = url;
		mLoadingCallBack = loadingCallBack;
		mTag = tag;
		if(isShowDialog){
			mLoadingDialog = DialogUtils.createLoadingDialog(mContext);
		}
	}

	/**
	 * mFile is read only by the null check in startGETRequest; the file given to the superclass at
	 * construction is not changed here.
	 */
	public void setFile(File file){
		mFile = file;
	}

	public void setUrl(String url){
		mUrl = url;
	}

	@Override
	public void onStart() {
		super.onStart();
		DialogUtils.showDialog(mLoadingDialog);
		if(mLoadingCallBack != null) mLoadingCallBack.onStart(mTag);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onProgress(int bytesWritten, int totalSize) {
		super.onProgress(bytesWritten, totalSize);
		// The division is done in long before widening to float, so the result is truncated, and
		// the product stays in range past 21 MB. For example, 512 of 2048 bytes gives 51200/2048 = 25.
		float progress = bytesWritten*100L/totalSize;
		// Percentages outside 0 to 100 are dropped, updating neither the callback nor the dialog.
		if(progress >= 0 && progress <= 100){
			if(mLoadingCallBack != null) mLoadingCallBack.onProgress(mTag, (int)progress);
			DialogUtils.setContent(mLoadingDialog, mContext.getString(R.string.feed_downloading)+(int)progress+"%");
		}
		
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			Throwable throwable, File file) {
		DialogUtils.dismiss(mLoadingDialog);
		if(mLoadingCallBack != null) mLoadingCallBack.onFailure(mTag,statusCode, headers, throwable);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, File file) {
		DialogUtils.dismiss(mLoadingDialog);
		// The response argument is null because the body was written to the file rather than kept
		// as text.
		if(mLoadingCallBack != null) mLoadingCallBack.onSuccess(mTag,statusCode, headers, null);
	}
	
	public void startGETRequest(AsyncHttpClient asyncHttpClient){
		// Does nothing unless the client, URL and file are all present, so no callback fires in
		// that case.
		if(asyncHttpClient != null && !TextUtils.isEmpty(mUrl) && mFile != null){
			asyncHttpClient.get(mUrl, this);
		}
	}

}
