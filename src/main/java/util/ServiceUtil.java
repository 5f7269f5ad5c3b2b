/*
 * Scans the list from getRunningServices, asking for up to Integer.MAX_VALUE entries so that none
 * is cut off, and answers true at the first entry whose class name equals the given class's full
 * name. Only class names are compared, not the package of the app that owns the service.
 */
package util;

import android.app.ActivityManager;
import android.content.Context;

public final class ServiceUtil {

    private ServiceUtil() {
    }

    /** Whether a service of this class runs now in this app. */
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
