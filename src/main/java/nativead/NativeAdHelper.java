package nativead;

import android.app.Activity;
import android.os.Bundle;

/**
 * The main screen's native ad slot, as its builder set it up: it neither loads nor refreshes on
 * its own.
 */
public class NativeAdHelper {
    final Activity activity;
    final boolean autoLoad;
    final boolean autoRefresh;
    final Bundle savedState;
    final int layout;

    /**
     * Package-private, so only NativeAdBuilder creates it. All fields are fixed here.
     */
    NativeAdHelper(Activity activity, boolean autoLoad, boolean autoRefresh, Bundle savedState, int layout) {
        this.activity = activity;
        this.autoLoad = autoLoad;
        this.autoRefresh = autoRefresh;
        this.savedState = savedState;
        this.layout = layout;
    }
}
