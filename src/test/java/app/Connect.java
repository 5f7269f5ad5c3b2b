package app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.time.Duration;

import org.robolectric.Robolectric;

/** The connect steps that the tests and the start share. */
final class Connect {
    private Connect() {
    }

    /** Waits for the services that the app starts or stops, runs them, and lets the app's check see them. */
    static void servicesRun(Application app) {
        // Repeats until Services.sync reports done. A service class that cannot be found fails the
        // test at once.
        Loop.until(() -> {
            try {
                return Services.sync(app);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        });
        // 300 ms more on the main looper lets the app's delayed check see the running services.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Opens Main and connects with its toggle (the VPN permission already granted). */
    static Main connectedMain(Application app) {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // Assumes the VPN permission was granted earlier; otherwise the click asks for it instead.
        main.findViewById(R.id.toggle_button).performClick();
        servicesRun(app);
        return main;
    }
}
