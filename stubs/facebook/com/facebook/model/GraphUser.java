// Stand-in for the Facebook SDK's GraphUser: sign-in service, not rebuilt; the id and name of the
// signed-in account, as the stand-in "me" request answers them.
package com.facebook.model;

public class GraphUser {

    private final String mId;
    private final String mName;

    public GraphUser(String id, String name) {
        mId = id;
        mName = name;
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }
}
