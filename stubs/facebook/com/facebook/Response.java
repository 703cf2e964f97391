// Stand-in for the Facebook SDK's Response: sign-in service, not rebuilt; the answer of a
// stand-in Request, carrying an error message when the session was not open.
package com.facebook;

public class Response {

    private final String mError;

    Response(String error) {
        mError = error;
    }

    @Override
    public String toString() {
        return mError == null ? "Response{ok}" : "Response{error=" + mError + "}";
    }
}
