/*
 * Robolectric tests of Main's core flow: the stopped and connected states, the traffic totals kept
 * in the my_app_vpn_conf preferences, the VPN permission request, connect errors, the disconnect
 * prompt, picking a server in ListServer and the user's time running out. Tests drive Main through
 * clicks and move time by idling the main looper. They call Services.sync or Connect.servicesRun
 * so that recorded service requests actually run. The seconds helper turns the countdown text into
 * seconds and is shared with ExtrasTest.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.model.ConfigModel;
import app.settings.VpnSettings;
import app.settings.VpnSettings.SettingKey;

import com.v2ray.ang.service.V2RayVpnService;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.ShadowVpnService;


@RunWith(RobolectricTestRunner.class)
public class MainTest extends WithServers {
    /** The timer text "hh  :  mm  :  ss" in seconds. */
    static int seconds(String timer) {
        // Splits on the colons padded with two spaces; "01  :  02  :  05" gives 1*3600 + 2*60 + 5
        // = 3725. Text in any other layout makes this throw.
        String[] parts = timer.split("  :  ");
        return Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60 + Integer.parseInt(parts[2]);
    }

    @Test
    public void opensStoppedAndShowsAdEntriesOnlyWhenAdsAreOnAndDue() {
        // Without a connection, Main opens stopped with zero speed and hides both ad entries.
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        assertEquals(app.getString(R.string.stopped), text(main, R.id.status_text));
        assertEquals(app.getString(R.string.stopped_title), text(main, R.id.server_name_text));
        assertEquals("00.00 Mb/s", text(main, R.id.download_text));
        assertEquals(View.GONE, main.findViewById(R.id.reward_layout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.interstitial_layout).getVisibility());

        // Ads on with no start delay make a newly built Main show both entries.
        VpnSettings.putBoolean(SettingKey.ACTIVE_ADMOB, true);
        VpnSettings.putInt(SettingKey.DELAY_TIME_START_ADMOB, 0);
        main = Robolectric.buildActivity(Main.class).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.reward_layout).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.interstitial_layout).getVisibility());
    }

    @Test
    public void aRunningServiceOpensConnectedWithTheStoredTrafficAndCountsNewBytesOnce() throws Exception {
        // The stored totals are 1048576 bytes up and 2097152 bytes down, shown as 01.00 MB and
        // 02.00 MB, so 1048576 bytes count as one MB here.
        app.getSharedPreferences("my_app_vpn_conf", Context.MODE_PRIVATE).edit()
                .putLong("totalTxBytes", 1048576).putLong("totalRxBytes", 2097152).apply();
        // Starting the service and syncing makes it run and appear among the running services, so
        // Main opens connected.
        app.startService(new Intent(app, V2RayVpnService.class));
        Services.sync(app);

        ActivityController<Main> screen = Robolectric.buildActivity(Main.class).setup();
        Main main = screen.get();
        assertEquals("↓ 02.00 MB", text(main, R.id.download_text));
        assertEquals("↑ 01.00 MB", text(main, R.id.upload_text));
        assertEquals(View.VISIBLE, main.findViewById(R.id.status_layout).getVisibility());

        // One more MB of received traffic.
        ShadowTrafficStats.setTotalRxBytes((int) TrafficStats.getTotalRxBytes() + 1048576);
        // Both wall time and the looper clock pass a second before the display is read.
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("↓ 03.00 MB", text(main, R.id.download_text));
        // The new MB is added once: 2097152 + 1048576 = 3145728 stored.
        assertEquals(3145728, storedRxBytes());

        // After Main is destroyed, further traffic is no longer added to the store.
        screen.pause().stop().destroy();
        ShadowTrafficStats.setTotalRxBytes((int) TrafficStats.getTotalRxBytes() + 1048576);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(3145728, storedRxBytes());
    }

    private long storedRxBytes() {
        return app.getSharedPreferences("my_app_vpn_conf", Context.MODE_PRIVATE).getLong("totalRxBytes", 0);
    }

    @Test
    public void connectAsksForVpnPermissionThenConnectsToASyncedServer() {
        Intent permission = new Intent("android.net.VpnService.prepare");
        // A non-null prepare result makes the app ask for VPN permission through that intent.
        ShadowVpnService.setPrepareResult(permission);
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.findViewById(R.id.toggle_button).performClick();
        Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(permission.getAction(), asked.getAction());

        // The prepare result is cleared before the grant, so the connect goes ahead after
        // RESULT_OK.
        ShadowVpnService.setPrepareResult(null);
        shadowOf(main).receiveResult(asked, Activity.RESULT_OK, null);
        // Running the started services makes the VPN actually come up.
        Connect.servicesRun(app);

        assertTrue(vpnRunning());
        // The server name is read from what the app stored, because either synced server may be
        // chosen; its prefix decides the expected flag.
        String name = app.getSharedPreferences("my_app_vpn_conf", Context.MODE_PRIVATE).getString("set_main_vpn_name", "");
        assertEquals(String.format(app.getString(R.string.connected_server), name), text(main, R.id.server_name_text));
        int flag = name.startsWith("de") ? R.drawable.flag_germany : R.drawable.flag_france;
        assertEquals(flag, shadowOf(((ImageView) main.findViewById(R.id.flag_image)).getDrawable()).getCreatedFromResId());

        int shown = seconds(text(main, R.id.detail_text));
        // The one-hour timer may already have ticked once, hence 3600 or 3599; one looper second
        // later it shows one less.
        assertTrue(shown == 3600 || shown == 3599);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(shown - 1, seconds(text(main, R.id.detail_text)));
    }

    @Test
    public void connectWithoutServersOrNetworkShowsItsError() {
        // After the MMKV store with ID MAIN is cleared, connect answers with the sync toast, which
        // comes from off the main thread.
        com.tencent.mmkv.MMKV.mmkvWithID("MAIN", 2).clear();
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.findViewById(R.id.toggle_button).performClick();
        Loop.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.diagnosis_service_message_sync_message), ShadowToast.getTextOfLatestToast());

        // With no active network, the error toast appears at once.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        main.findViewById(R.id.toggle_button).performClick();
        assertEquals(app.getString(R.string.diagnosis_network_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void disconnectAsksFirstAndYesStopsTheService() throws Exception {
        Main main = Connect.connectedMain(app);
        main.findViewById(R.id.toggle_button).performClick();
        // No keeps the service running; Yes then stops it and hides the status layout.
        ShadowDialog.getLatestDialog().findViewById(R.id.layoutNo).performClick();
        Services.sync(app);
        assertTrue(vpnRunning());

        main.findViewById(R.id.toggle_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layoutYes).performClick();
        Services.sync(app);
        assertFalse(vpnRunning());
        assertEquals(app.getString(R.string.not_connected), text(main, R.id.status_text));
        assertEquals(View.GONE, main.findViewById(R.id.status_layout).getVisibility());

        // Traffic after the stop is not counted, and the store stays at 0.
        ShadowTrafficStats.setTotalRxBytes((int) TrafficStats.getTotalRxBytes() + 1048576);
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, storedRxBytes());
    }

    @Test
    public void aServerPickedInTheListIsTheOneConnected() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.findViewById(R.id.server_select_layout).performClick();
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        ListServer list = Robolectric.buildActivity(ListServer.class, open).setup().get();
        // Group order is not fixed, so France's index is looked up before its first child is
        // tapped.
        int france = ((ConfigModel) list.adapter.getGroup(0)).getCountry().equals("france") ? 0 : 1;
        list.adapter.getChildView(france, 0, true, null, list.listView).performClick();
        // The pick completes off the main thread, so the test waits until the list finishes and
        // then feeds its result to Main.
        Loop.until(list::isFinishing);

        shadowOf(main).receiveResult(open, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        Connect.servicesRun(app);
        assertEquals(String.format(app.getString(R.string.connected_server), "fr-1"), text(main, R.id.server_name_text));
        assertEquals(R.drawable.flag_france, shadowOf(((ImageView) main.findViewById(R.id.flag_image)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void whenTheUsersTimeRunsOutTheVpnStops() throws Exception {
        // With the user's time setting at 2000, two seconds of looper time end the connection,
        // which shows once the stop request is carried out.
        VpnSettings.putInt(SettingKey.TIME_USER_USER_CONNECT, 2000);
        Connect.connectedMain(app);
        assertTrue(vpnRunning());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Services.sync(app);
        assertFalse(vpnRunning());
    }
}
