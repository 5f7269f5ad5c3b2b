/*
 * The receiver reads the intent's "reason" extra: "homekey" calls onHomeKey, "recentapps" calls
 * onRecentApps, and any other reason does nothing. Because the listener field is read at each
 * broadcast, setListener works before or after register, and a new listener takes effect from the
 * next broadcast.
 */
package app.prinera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

/**
 * Tells its listener when the user presses Home or opens the recent apps, from the system's
 * close-system-dialogs broadcast.
 */
public class HomeKeyWatcher {
    public interface HomeKeyListener {
        void onHomeKey();

        void onRecentApps();
    }

    private final Context context;
    /**
     * Not final: setListener may swap it, or clear it to null, which silences both callbacks.
     */
    private HomeKeyListener listener;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra("reason");
            // A broadcast that arrives with no listener set, or with no reason extra, is dropped.
            if (listener == null || reason == null) return;
            if (reason.equals("homekey")) {
                listener.onHomeKey();
            } else if (reason.equals("recentapps")) {
                listener.onRecentApps();
            }
        }
    };

    public HomeKeyWatcher(Context context) {
        this.context = context;
    }

    public void setListener(HomeKeyListener listener) {
        this.listener = listener;
    }

    public void register() {
        ContextCompat.registerReceiver(context, receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS),
                ContextCompat.RECEIVER_EXPORTED);
    }
}
