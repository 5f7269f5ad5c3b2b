/*
 * Stand-in for V2Ray's service control: stopVpnService(context) stops the VPN service.
 */
package com.v2ray.ang.util;

import android.content.Context;
import android.content.Intent;

import com.v2ray.ang.service.V2RayVpnService;

public final class ServiceControl {
    private ServiceControl() {
    }

    public static void stopVpnService(Context context) {
        context.stopService(new Intent(context, V2RayVpnService.class));
    }
}
