package util;

import android.content.Context;
import android.telephony.TelephonyManager;

public final class CarrierUtil {

    private CarrierUtil() {
    }

    /** The name of the mobile network operator, or null without telephony. */
    public static String getOperatorName(Context context) {
        // getSystemService can return null where the telephony service is absent, hence the check.
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager == null ? null : manager.getNetworkOperatorName();
    }
}
