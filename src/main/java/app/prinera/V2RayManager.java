package app.prinera;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.v2ray.ang.service.V2RayVpnService;
import com.v2ray.ang.util.ServerStorage;

/**
 * Starts the VPN service for a stored server and reports how long the start took, in whole
 * milliseconds rounded up, or -1 when the server is unknown or the service does not start.
 */
public final class V2RayManager {
    private static final V2RayManager INSTANCE = new V2RayManager();

    public interface PingCallback {
        void onPing(long delay);
    }

    private V2RayManager() {
    }

    public static V2RayManager getInstance() {
        return INSTANCE;
    }

    public void startPing(String serverId, Activity activity, PingCallback callback) {
        long start = System.nanoTime();
        ComponentName started = null;
        if (ServerStorage.getServer(serverId) != null) {
            // startService returns null when the service cannot be found, which is reported as -1.
            started = activity.startService(new Intent(activity, V2RayVpnService.class));
        }
        // Rounds up to whole milliseconds: 1 ns gives 1 ms and 2_000_001 ns gives 3 ms. The
        // callback runs on the caller's thread.
        callback.onPing(started == null ? -1 : (System.nanoTime() - start + 999_999) / 1_000_000);
    }
}
