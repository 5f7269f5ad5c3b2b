/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which cannot be had here.
 * A load fills for a non-empty ad unit id and fails with a LoadAdError for an empty one; a shown
 * ad draws nothing: an interstitial reports its dismissal, a rewarded ad its reward. Callbacks
 * come on the main thread; a load answers a second after the call.
 */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {
    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback loadCallback) {
        MobileAds.load(adUnitId, new RewardedAd(), loadCallback::onAdLoaded, loadCallback::onAdFailedToLoad);
    }

    /** Reports the reward. */
    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        // This rewards at once; the SDK rewards only after the ad is watched.
        listener.onUserEarnedReward(new RewardItem());
    }
}
