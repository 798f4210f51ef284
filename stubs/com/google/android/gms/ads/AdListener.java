/*
 * Stand-in for the ad service MainActivity uses, which is not served here and is not rebuilt:
 * there is no ad network, so nothing is drawn; it only reports its events. See README.md.
 */
package com.google.android.gms.ads;

/**
 * Unlike the real AdListener, this stub has no failure or opened events.
 */
public abstract class AdListener {
    public void onAdLoaded() {}

    public void onAdClosed() {}
}
