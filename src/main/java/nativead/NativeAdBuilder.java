/*
 * Chained setters each store one option and return this, and build hands the current values to a
 * new NativeAdHelper. Options never set keep Java defaults: both flags false, saved state null,
 * layout 0.
 */
package nativead;

import android.app.Activity;
import android.os.Bundle;

public class NativeAdBuilder {
    private final Activity activity;
    private boolean autoLoad;
    private boolean autoRefresh;
    private Bundle savedState;
    private int layout;

    public NativeAdBuilder(Activity activity) {
        this.activity = activity;
    }

    public NativeAdBuilder setAutoLoad(boolean autoLoad) {
        this.autoLoad = autoLoad;
        return this;
    }

    public NativeAdBuilder setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
        return this;
    }

    public NativeAdBuilder setSavedState(Bundle savedState) {
        this.savedState = savedState;
        return this;
    }

    public NativeAdBuilder setLayout(int layout) {
        this.layout = layout;
        return this;
    }

    /**
     * Each call builds a fresh helper from the values at that moment, so one builder can make
     * several helpers.
     */
    public NativeAdHelper build() {
        return new NativeAdHelper(activity, autoLoad, autoRefresh, savedState, layout);
    }
}
