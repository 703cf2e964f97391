// Stand-in for Google Mobile Ads' AdListener: ad service, not rebuilt; the events the stand-in
// InterstitialAd reports, each a no-op unless overridden.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
