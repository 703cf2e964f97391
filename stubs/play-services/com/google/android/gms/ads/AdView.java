// Stand-in for Google Mobile Ads' AdView: ad service, not rebuilt; a banner-sized FrameLayout that
// shows a plain grey "Ad" placeholder and loads nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {

    private final TextView mPlaceholder;

    public AdView(Context context) {
        this(context, null);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.LTGRAY);
        mPlaceholder = new TextView(context);
        mPlaceholder.setText("Ad");
        mPlaceholder.setTextColor(Color.DKGRAY);
        mPlaceholder.setGravity(Gravity.CENTER);
        int minHeight = Math.round(50 * getResources().getDisplayMetrics().density);
        mPlaceholder.setMinHeight(minHeight);
        addView(mPlaceholder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
    }

    public void loadAd(AdRequest request) {
        // Nothing to fetch: the placeholder is the ad.
        mPlaceholder.setText("Ad");
        setVisibility(VISIBLE);
    }
}
