package app;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * Runs the services that the app starts and stops them when it stops them, and reports the
 * running ones to ActivityManager, as a device does; Robolectric only records the requests.
 */
final class Services {
    private Services() {
    }

    /** Carries out the recorded start and stop requests; true if there were any. */
    @SuppressWarnings("unchecked")
    static boolean sync(Application app) throws ClassNotFoundException {
        ActivityManager manager = app.getSystemService(ActivityManager.class);
        // A modifiable copy of what ActivityManager reports as running now.
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>(manager.getRunningServices(Integer.MAX_VALUE));
        boolean changed = false;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            // Each start request creates the service and delivers one start command, with flags 0
            // and startId 1.
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = intent.getComponent();
            // Starting an already running service replaces its entry, so no service is listed
            // twice.
            running.removeIf(other -> other.service.equals(info.service));
            running.add(info);
            changed = true;
        }
        // Stops are handled after starts, so a start and a stop recorded in the same batch leave
        // the service not running.
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            String name = intent.getComponent().getClassName();
            // A stop counts as a change only when it removed a running entry.
            changed |= running.removeIf(info -> info.service.getClassName().equals(name));
        }
        // Publishes the list, so getRunningServices reports exactly these services.
        shadowOf(manager).setServices(running);
        return changed;
    }
}
