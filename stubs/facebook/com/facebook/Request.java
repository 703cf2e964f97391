// Stand-in for the Facebook SDK's Request: sign-in service, not rebuilt; the "me" request answers
// the signed-in account of its session (id and name) on the main looper, as an async call would;
// a session that is not open gets a null user.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    private final Session mSession;
    private final GraphUserCallback mCallback;

    private Request(Session session, GraphUserCallback callback) {
        mSession = session;
        mCallback = callback;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        return new Request(session, callback);
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GraphUser user = null;
                Response response;
                if (mSession != null && mSession.isOpened()) {
                    user = new GraphUser(mSession.getUserId(), mSession.getUserName());
                    response = new Response(null);
                } else {
                    response = new Response("session is not open");
                }
                if (mCallback != null) {
                    mCallback.onCompleted(user, response);
                }
            }
        });
    }
}
