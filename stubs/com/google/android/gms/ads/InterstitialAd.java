/*
 * Stand-in for the ad service MainActivity uses, which is not served here and is not rebuilt:
 * there is no ad network, so nothing is drawn; it only reports its events. See README.md.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Reports onAdLoaded after loadAd and onAdClosed after show, each posted to the main thread as a
 * served ad arrives later too; the listener is read when the event runs.
 */
public class InterstitialAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener adListener;

    public InterstitialAd(Context context) {}

    public void setAdUnitId(String adUnitId) {}

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) adListener.onAdLoaded();
            }
        });
    }

    /**
     * Unlike the real ad, nothing is shown and onAdClosed follows at once.
     */
    public void show() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) adListener.onAdClosed();
            }
        });
    }
}
