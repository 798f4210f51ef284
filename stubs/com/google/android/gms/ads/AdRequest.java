/*
 * Stand-in for the ad service MainActivity uses, which is not served here and is not rebuilt:
 * there is no ad network, so nothing is drawn; it only reports its events. See README.md.
 */
package com.google.android.gms.ads;

public class AdRequest {
    public static final String DEVICE_ID_EMULATOR = "emulator";

    public static class Builder {
        /**
         * This stub ignores the device ID, unlike the real builder, which records it.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
