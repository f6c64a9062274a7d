/* Stand-in for Google Mobile Ads' AdView, for this build: a loaded banner is a plain strip with
   the word "Ad"; without a connected network the load fails with code 2. */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    private AdSize adSize;
    private AdListener adListener = new AdListener() {
    };
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        // Placeholder banners come from no ad unit, so the id is not needed.
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        PlaceholderAd.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                LoadAdError error = PlaceholderAd.networkError(getContext());
                if (error != null) {
                    adListener.onAdFailedToLoad(error);
                    return;
                }
                TextView strip = new TextView(getContext());
                strip.setText("Ad");
                strip.setGravity(Gravity.CENTER);
                strip.setBackgroundColor(Color.LTGRAY);
                strip.setTextColor(Color.DKGRAY);
                float density = getResources().getDisplayMetrics().density;
                removeAllViews();
                addView(strip, new LayoutParams((int) (adSize.width * density), (int) (adSize.height * density),
                        Gravity.CENTER_HORIZONTAL));
            }
        });
    }

    /** Hides the strip while the activity is paused. */
    public void pause() {
        setVisibility(INVISIBLE);
    }

    public void resume() {
        setVisibility(VISIBLE);
    }

    /** Removes the strip; a load still under way is dropped. */
    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
