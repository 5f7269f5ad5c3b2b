/*
 * Stand-in for V2Ray's VPN service (com.v2ray.ang.service.V2RayVpnService): a VpnService that is
 * started and stopped like the real one but opens no tunnel.
 */
package com.v2ray.ang.service;

import android.content.Intent;
import android.net.VpnService;

public class V2RayVpnService extends VpnService {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }
}
