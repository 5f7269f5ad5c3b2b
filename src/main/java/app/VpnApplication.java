package app;

import android.app.Application;

import app.settings.VpnSettings;

import com.tencent.mmkv.MMKV;

/**
 * Every screen reads VpnSettings first, so its store is opened here, before any of them starts.
 */
public class VpnApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before any screen is created, so every screen finds its settings ready.
        VpnSettings.init(this);
        MMKV.initialize(this);
    }
}
