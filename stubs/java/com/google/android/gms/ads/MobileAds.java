/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which cannot be had here.
 * A load fills for a non-empty ad unit id and fails with a LoadAdError for an empty one; a shown
 * ad draws nothing: an interstitial reports its dismissal, a rewarded ad its reward. Callbacks
 * come on the main thread; a load answers a second after the call.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class MobileAds {
    private MobileAds() {
    }

    /**
     * This does nothing, while the SDK's initialize starts the SDK.
     */
    public static void initialize(Context context) {
    }

    /**
     * Loads an ad: a non-empty unit id fills with the given ad, an empty one fails. The answer
     * comes a second later, as over the network.
     */
    public static <T> void load(String adUnitId, T ad, Loaded<T> loaded, Failed failed) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                failed.onAdFailedToLoad(new LoadAdError());
            } else {
                loaded.onAdLoaded(ad);
            }
        }, 1000);
    }

    /** Shows nothing; reports the dismissal. */
    public static void dismiss(FullScreenContentCallback callback) {
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(callback::onAdDismissedFullScreenContent);
        }
    }

    public interface Loaded<T> {
        void onAdLoaded(T ad);
    }

    public interface Failed {
        void onAdFailedToLoad(LoadAdError error);
    }
}
