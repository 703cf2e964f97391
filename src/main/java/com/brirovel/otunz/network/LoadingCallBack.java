/*
 * Callbacks a request handler reports to, each call carrying the tag given when the handler was
 * built.
 */
package com.brirovel.otunz.network;

import org.apache.http.Header;

public interface LoadingCallBack {
	public void onStart(String tag);
	public void onProgress(String tag,int progress);
	public void onFailure(String tag, int statusCode, Header[] headers, Throwable throwable);
	public void onSuccess(String tag, int statusCode, Header[] headers, String response);
}
