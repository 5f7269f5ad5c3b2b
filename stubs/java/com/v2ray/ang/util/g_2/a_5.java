/*
 * Stand-in for V2Ray's service control (com.v2ray.ang.util.g_2.a_5): u(context) stops the VPN
 * service.
 */
package com.v2ray.ang.util.g_2;

import android.content.Context;
import android.content.Intent;

import com.v2ray.ang.service.V2RayVpnService;

public final class a_5 {
    private a_5() {
    }

    public static void u(Context context) {
        context.stopService(new Intent(context, V2RayVpnService.class));
    }
}
