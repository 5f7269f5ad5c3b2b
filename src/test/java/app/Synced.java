package app;

import android.content.Context;
import android.provider.Settings;

import app.settings.AppSettings;

import com.v2ray.ang.util.ServerStorage;

import profileserver.ProfileServer;

/** Starts the stand-in profile server with three servers in two countries and syncs the app with it. */
final class Synced {
    private Synced() {
    }

    /** The device has an id, as a phone does; the server offers de-1 and de-2 (germany) and fr-1 (france). */
    static ProfileServer server(Context context) throws Exception {
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        ProfileServer server = new ProfileServer();
        // The three booleans are the wifi, irancell and mci flags; each server has just one of
        // them set.
        server.addProfile("de-1", "germany", true, false, false);
        server.addProfile("de-2", "germany", false, true, false);
        server.addProfile("fr-1", "france", false, false, true);
        return server;
    }

    /**
     * This also syncs the app; the caller owns the server and must close it.
     */
    static ProfileServer servers(Context context) throws Exception {
        ProfileServer server = server(context);
        AppSettings.saveToPreferences(context, server.settings());
        // The failure is held in an array because the lambda cannot assign a local variable.
        String[] failure = {null};
        AppSettings.syncServers(context, (ok, message) -> failure[0] = ok ? null : message);
        Loop.until(() -> failure[0] != null || ServerStorage.serverIds().size() == 3);
        if (failure[0] != null) throw new AssertionError("sync failed: " + failure[0]);
        return server;
    }
}
