package app.prinera;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

/**
 * Start-up of the main screen: Firebase from the project values in the resources, and the time of
 * the app's first start, from which the ad delay counts.
 */
public final class AppInit {
    private static final String FIRST_START = "first_start_time";

    private AppInit() {
    }

    public static void setup(Context context) {
        // Skips initialization when an app already exists, because initializing the default
        // FirebaseApp twice throws.
        if (FirebaseApp.getApps(context).isEmpty()) {
            FirebaseApp.initializeApp(context, FirebaseOptions.fromResource(context));
        }
    }

    public static void start(Context context) {
        SharedPreferences prefs = prefs(context);
        // Written only once, so later starts keep the first time and the ad delay is never reset.
        if (!prefs.contains(FIRST_START)) {
            prefs.edit().putLong(FIRST_START, System.currentTimeMillis()).apply();
        }
    }

    static long firstStartTime(Context context) {
        // Before start has run, this returns the current time.
        return prefs(context).getLong(FIRST_START, System.currentTimeMillis());
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("my_app_vpn_conf", Context.MODE_PRIVATE);
    }
}
