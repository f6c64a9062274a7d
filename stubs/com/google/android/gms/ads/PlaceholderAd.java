/* Not part of Google Mobile Ads: the shared part of this build's stand-in full-screen ads
   (InterstitialAd, RewardedAd, AppOpenAd). Loads answer on the main thread; showing opens a
   full-screen dialog with the word "Ad" and a close button, once per ad. */
package com.google.android.gms.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PlaceholderAd {
    private FullScreenContentCallback callback = new FullScreenContentCallback() {
    };
    private boolean shown;

    protected static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    /** Answers a load of ad on the main thread: code 2 (network error) when offline. */
    protected static <A extends PlaceholderAd> void answerLoad(final Context context, final A ad,
                                                               final AdLoadCallback<A> callback) {
        post(new Runnable() {
            @Override
            public void run() {
                LoadAdError error = networkError(context);
                if (error != null) {
                    callback.onAdFailedToLoad(error);
                } else {
                    callback.onAdLoaded(ad);
                }
            }
        });
    }

    /** The error of a load made now: code 2 (network error) when offline, null when online. */
    @SuppressWarnings("deprecation")
    protected static LoadAdError networkError(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager != null ? manager.getActiveNetworkInfo() : null;
        if (network == null || !network.isConnected()) {
            return new LoadAdError(2, "Network error.");
        }
        return null;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /** Shows the ad on the activity; beforeClose, if any, runs when the user closes it. */
    protected void showDialog(Activity activity, final Runnable beforeClose) {
        if (shown) {
            callback.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown."));
            return;
        }
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            callback.onAdFailedToShowFullScreenContent(new AdError(3, "No activity to show the ad on."));
            return;
        }
        shown = true;
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        TextView label = new TextView(activity);
        label.setText("Ad");
        label.setTextSize(48);
        layout.addView(label);
        Button close = new Button(activity);
        close.setText("Close");
        layout.addView(close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (beforeClose != null) {
                    beforeClose.run();
                }
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                callback.onAdDismissedFullScreenContent();
            }
        });
        dialog.setContentView(layout);
        dialog.setCancelable(false);
        dialog.show();
        callback.onAdShowedFullScreenContent();
    }
}
