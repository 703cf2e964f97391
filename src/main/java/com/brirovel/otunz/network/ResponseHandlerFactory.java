/*
 * Builds a text or file response handler, chosen by comparing class names, and fails through JUnit
 * Assert for any other class or for a file handler without a file.
 */
package com.brirovel.otunz.network;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;

import junit.framework.Assert;

public class ResponseHandlerFactory {
	/**
	 * Request-type codes; OtunzTextHttpResponseHandler appends a query string only for GET.
	 */
	public static final int GET=0;
	public static final int POST=1;
	public static AsyncHttpResponseHandler createResponseHandler(Class<?> clazz,Context con,String url, File file,int reqType,String tag,LoadingCallBack loadingCallBack){
		AsyncHttpResponseHandler asyncHttpResponseHandler = null;
		if(clazz.getName().equals(OtunzTextHttpResponseHandler.class.getName())){
			asyncHttpResponseHandler = new OtunzTextHttpResponseHandler(url, loadingCallBack,reqType,tag);
		}else if(clazz.getName().equals(OtunzFileAsyncHttpResponseHandler.class.getName())){
			if(file == null){
				// Assert.fail throws AssertionFailedError, so no handler is built without a target
				// file.
				Assert.fail();
			}
			asyncHttpResponseHandler = new OtunzFileAsyncHttpResponseHandler(con, url, file, loadingCallBack,tag);
		}else{
			Assert.fail();
		}
		return asyncHttpResponseHandler;

	}

}
