// Stand-in for Google Mobile Ads' InterstitialAd: ad service, not rebuilt; loadAd loads nothing but
// marks the ad loaded and reports onAdLoaded on a later main-looper pass (so a listener set right
// after loadAd hears it); show() opens a plain placeholder dialog whose closing reports onAdClosed.
package com.google.android.gms.ads;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    private final Context mContext;
    private String mAdUnitId;
    private AdListener mListener;
    private boolean mLoaded;

    public InterstitialAd(Context context) {
        mContext = context;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mLoaded = true;
                if (mListener != null) {
                    mListener.onAdLoaded();
                }
            }
        });
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void show() {
        if (!mLoaded) {
            return;
        }
        // An interstitial is shown once; another would need a new load.
        mLoaded = false;
        Dialog dialog = new AlertDialog.Builder(mContext)
                .setTitle("Ad")
                .setMessage(mAdUnitId == null ? "Advertisement" : "Advertisement (" + mAdUnitId + ")")
                .setPositiveButton("Close", null)
                .create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (mListener != null) {
                    mListener.onAdClosed();
                }
            }
        });
        dialog.show();
        if (mListener != null) {
            mListener.onAdOpened();
        }
    }
}
