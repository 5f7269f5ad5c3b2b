/*
 * Base for tests that need synced servers: before each test it starts the profile server with
 * three servers, waits for the sync and makes VPN preparation report consent as already given;
 * after each test it closes the server. vpnRunning and text are shared checks.
 */
package app;

import android.app.Activity;
import android.app.Application;
import android.widget.TextView;

import com.v2ray.ang.service.V2RayVpnService;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVpnService;

import profileserver.ProfileServer;
import util.ServiceUtil;

/** Tests on a device whose app has synced the stand-in server's three servers and may use the VPN. */
abstract class WithServers extends AppTest {
    final Application app = RuntimeEnvironment.getApplication();
    private ProfileServer server;

    @Before
    public void syncServersAndGrantVpn() throws Exception {
        server = Synced.servers(app);
        ShadowVpnService.setPrepareResult(null);
    }

    @After
    public void stopServer() {
        server.close();
    }

    boolean vpnRunning() {
        return ServiceUtil.isServiceRunning(app, V2RayVpnService.class);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
