/*
 * canShowAds compares the milliseconds since the recorded first start with the
 * DELAY_TIME_START_ADMOB setting, read as milliseconds.
 */
package app.prinera;

import android.content.Context;

import app.settings.VpnSettings;

import com.google.android.gms.ads.MobileAds;

/**
 * Ads start DELAY_TIME_START_ADMOB after the app's first start, which AppInit.start records.
 */
public final class AdHelper {

    private AdHelper() {
    }

    public static void init(Context context) {
        MobileAds.initialize(context);
    }

    public static boolean canShowAds(Context context) {
        // Before AppInit.start has stored a time, this falls back to now, so the difference is
        // about zero and ads wait unless the delay is zero or less.
        long firstStart = AppInit.firstStartTime(context);
        return System.currentTimeMillis() - firstStart >= VpnSettings.getInt(VpnSettings.SettingKey.DELAY_TIME_START_ADMOB);
    }
}
