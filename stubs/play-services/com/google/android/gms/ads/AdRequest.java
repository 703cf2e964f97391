// Stand-in for Google Mobile Ads' AdRequest: ad service, not rebuilt; an empty request, since the
// stand-in loads nothing.
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
