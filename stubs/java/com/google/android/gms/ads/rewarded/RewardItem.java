/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which cannot be had here.
 * A load fills for a non-empty ad unit id and fails with a LoadAdError for an empty one; a shown
 * ad draws nothing: an interstitial reports its dismissal, a rewarded ad its reward. Callbacks
 * come on the main thread; a load answers a second after the call.
 */
package com.google.android.gms.ads.rewarded;

/**
 * This has no amount or type, unlike the SDK's RewardItem.
 */
public class RewardItem {
}
