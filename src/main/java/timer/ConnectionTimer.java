package timer;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.v2ray.ang.util.ServiceControl;

/**
 * Counts down the user's connection time: each second it broadcasts the time left
 * (UPDATE_TIME_ACTION, extra timeInMillis) to this app, and when none is left it stops the VPN
 * service.
 */
public enum ConnectionTimer {
    INSTANCE;

    public static final String UPDATE_TIME_ACTION = "com.v2ray.ang.service.UPDATE_TIME_ACTION";

    private Handler handler;
    private Runnable tick;

    public synchronized void start(Context context, long millis) {
        // A second start cancels the running countdown, so only one countdown broadcasts at a
        // time.
        stop();
        Context app = context.getApplicationContext();
        // elapsedRealtime keeps counting during sleep and ignores clock changes. A millis of zero
        // or less broadcasts 0 and stops at once.
        long end = SystemClock.elapsedRealtime() + millis;
        handler = new Handler(Looper.getMainLooper());
        tick = new Runnable() {
            @Override
            public void run() {
                // Clamped at zero, so the last broadcast says 0 and the service is stopped once.
                long left = Math.max(0, end - SystemClock.elapsedRealtime());
                app.sendBroadcast(new Intent(UPDATE_TIME_ACTION).setPackage(app.getPackageName()).putExtra("timeInMillis", left));
                if (left > 0) {
                    // Never waits past the end: with 300 ms left, the next tick comes after 300
                    // ms.
                    handler.postDelayed(this, Math.min(1000, left));
                } else {
                    ServiceControl.stopVpnService(app);
                }
            }
        };
        handler.post(tick);
    }

    public synchronized void stop() {
        if (tick != null) {
            handler.removeCallbacks(tick);
            tick = null;
        }
    }
}
