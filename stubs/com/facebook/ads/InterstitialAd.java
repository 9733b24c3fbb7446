package com.facebook.ads;

import android.content.Context;

/**
 * Stand-in for Audience Network's interstitial: no ad service is reached, so every load reports
 * "no fill" to the listener and nothing is ever shown.
 */
public class InterstitialAd implements Ad {
    public InterstitialAd(Context context, String placementId) {
    }

    public LoadAdConfig buildLoadAdConfig() {
        return new LoadAdConfig();
    }

    public void loadAd(LoadAdConfig config) {
        // The error reaches the listener before loadAd returns, unlike the real SDK, which calls
        // back later.
        config.listener.onError(this, AdError.NO_FILL);
    }

    public boolean show() {
        return false;
    }

    /** Builds itself: withAdListener(...).build(). */
    public static class LoadAdConfig {
        private InterstitialAdListener listener;

        public LoadAdConfig withAdListener(InterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        public LoadAdConfig build() {
            return this;
        }
    }
}
