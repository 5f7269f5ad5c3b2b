/*
 * Robolectric tests for Main's side features: reward and interstitial time gifts, the ad screens
 * around connect and disconnect, the rate and update dialogs, push notifications, the home key,
 * network-based server choice and the drawer menu. Each test first sets VpnSettings or shared
 * preferences. It then drives Main by clicking views and dialog buttons, and moves time forward by
 * idling the main looper. Robolectric only records the activities Main starts, so the tests build
 * AfterConnect or BeforeConnect from the recorded intent and hand the result back with
 * receiveResult. Service requests are carried out by calling Connect.servicesRun, and the app
 * context comes from the superclass.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import androidx.drawerlayout.widget.DrawerLayout;

import app.prinera.RateDialog;
import app.prinera.UpdateDialog;
import app.service.MyFirebaseMessagingService;
import app.settings.VpnSettings;
import app.settings.VpnSettings.SettingKey;

import com.google.firebase.messaging.RemoteMessage;
import com.v2ray.ang.service.V2RayVpnService;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExtrasTest extends WithServers {

    /**
     * Advances the main looper's clock by the given seconds and runs every task that falls due,
     * which is how the timers and delayed ad steps in these tests move forward.
     */
    private static void idleSeconds(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Turns ads on with no start delay; with these two settings a newly built Main shows the
     * reward and interstitial entries at once, as MainTest also checks.
     */
    private void adsOn() {
        VpnSettings.putBoolean(SettingKey.ACTIVE_ADMOB, true);
        VpnSettings.putInt(SettingKey.DELAY_TIME_START_ADMOB, 0);
    }

    /**
     * Reads the counter that, in these tests, rises by one with each completed connect, from the
     * my_app_vpn_conf preferences; 0 if it was never written.
     */
    private int rateCount() {
        return app.getSharedPreferences("my_app_vpn_conf", Context.MODE_PRIVATE).getInt("rate_int_", 0);
    }

    @Test
    public void rewardVideoWhileConnectedAddsTimeAndUsesOneVideo() {
        Main main = Connect.connectedMain(app);
        // The timer text is turned into seconds so that the gift can be measured as a difference.
        int before = MainTest.seconds(text(main, R.id.detail_text));

        main.findViewById(R.id.reward_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layoutYes).performClick();
        idleSeconds(1);

        // One of the three reward videos is used, leaving 2.
        assertEquals(2, VpnSettings.getInt(SettingKey.number_of_video_reward));
        // The label shows the 0.25 gift and the two videos left.
        assertEquals(String.format(app.getString(R.string.remain_reward), 0.25, 2), text(main, R.id.reward_text));
        idleSeconds(1);
        int after = MainTest.seconds(text(main, R.id.detail_text));
        // A reward adds 15 minutes, which is 900 seconds; 5 seconds of slack cover the two seconds
        // the timer counted down meanwhile.
        assertTrue("timer " + before + " -> " + after, after > before + 15 * 60 - 5);
    }

    @Test
    public void rewardIsRefusedWhenNotConnectedOrNoVideoIsLeft() {
        VpnSettings.putBoolean(SettingKey.ACTIVE_TIME_ZONE, false);
        // Main is opened without a connection.
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.findViewById(R.id.reward_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layoutYes).performClick();
        // Without a connection, Yes only shows a toast and the video count stays at 3.
        assertEquals(app.getString(R.string.you_must_be_vpn_connect), ShadowToast.getTextOfLatestToast());
        assertEquals(3, VpnSettings.getInt(SettingKey.number_of_video_reward));

        // With no videos left, the click is refused before any dialog appears: the latest dialog
        // is still the one from the first click, checked by identity.
        VpnSettings.putInt(SettingKey.number_of_video_reward, 0);
        Dialog shown = ShadowDialog.getLatestDialog();
        main.findViewById(R.id.reward_layout).performClick();
        assertEquals(app.getString(R.string.no_video_left), ShadowToast.getTextOfLatestToast());
        assertTrue(shown == ShadowDialog.getLatestDialog());
    }

    @Test
    public void interstitialGiftAddsItsMinutesAndUsesItsOwnCounter() {
        Main main = Connect.connectedMain(app);
        int before = MainTest.seconds(text(main, R.id.detail_text));

        main.findViewById(R.id.interstitial_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layoutYes).performClick();
        idleSeconds(1);

        // The interstitial gift draws on its own counter, and the reward count stays at 3.
        assertEquals(2, VpnSettings.getInt(SettingKey.number_of_video_interstitial));
        assertEquals(3, VpnSettings.getInt(SettingKey.number_of_video_reward));
        assertEquals(String.format(app.getString(R.string.remain_reward_1), 20, 2), text(main, R.id.interstitial_text));
        idleSeconds(1);
        // 20 minutes is 1200 seconds, less the same 5 seconds of slack.
        assertTrue(MainTest.seconds(text(main, R.id.detail_text)) > before + 20 * 60 - 5);
    }

    @Test
    public void withAdsOffTheConnectCompletesAtOnceAndWithForcedAdsAfterTheAdScreen() {
        // With ads off, connectedMain alone completes the connect, and the counter reads 1.
        Connect.connectedMain(app);
        assertEquals(1, rateCount());
        // Stopping the service and running the requests leaves the VPN off before the second
        // connect.
        app.stopService(new Intent(app, V2RayVpnService.class));
        Connect.servicesRun(app);

        adsOn();
        VpnSettings.putBoolean(SettingKey.ADMOB_AFTER_CONNECT_FORCE, true);
        Main main = Connect.connectedMain(app);
        // Even after 3 seconds the counter stays at 1: with the forced ad, the connect waits for
        // the AfterConnect screen.
        idleSeconds(3);
        assertEquals(1, rateCount());
        Intent adScreen = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(AfterConnect.class.getName(), adScreen.getComponent().getClassName());
        // AfterConnect is built from the recorded intent and given a second to finish; its result
        // is then handed back to Main.
        AfterConnect after = Robolectric.buildActivity(AfterConnect.class, adScreen).setup().get();
        idleSeconds(1);
        shadowOf(main).receiveResult(adScreen, shadowOf(after).getResultCode(), shadowOf(after).getResultIntent());
        // Only once that result arrives does the connect complete, and the counter rises to 2.
        assertEquals(2, rateCount());
    }

    @Test
    public void withAdsOnDisconnectingGoesThroughTheAdScreenAndStops() {
        adsOn();
        Main main = Connect.connectedMain(app);
        // Disconnect asks first; with ads on, Yes opens BeforeConnect instead of stopping at once.
        main.findViewById(R.id.toggle_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layoutYes).performClick();

        Intent adScreen = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(BeforeConnect.class.getName(), adScreen.getComponent().getClassName());
        BeforeConnect before = Robolectric.buildActivity(BeforeConnect.class, adScreen).setup().get();
        idleSeconds(1);
        shadowOf(main).receiveResult(adScreen, shadowOf(before).getResultCode(), shadowOf(before).getResultIntent());
        // The stop request is carried out only when the services are run.
        Connect.servicesRun(app);

        // After the ad screen's result, the VPN is off, network_stop is set and the status reads
        // stopped.
        assertFalse(vpnRunning());
        assertTrue(VpnSettings.getBoolean(SettingKey.network_stop));
        assertEquals(app.getString(R.string.stopped), text(main, R.id.status_text));
    }

    @Test
    public void rateDialogComesAtTheSetNumberOfConnectsAndRatingIsRecorded() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // The first check shows no rate dialog; the second one does.
        main.controller.checkRateOnConnect();
        assertFalse(ShadowDialog.getLatestDialog() instanceof RateDialog);
        main.controller.checkRateOnConnect();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate instanceof RateDialog);

        // Rating records complete_rate_by_user2 and opens this package's store page through a
        // market URI.
        rate.findViewById(R.id.btn_rate).performClick();
        assertTrue(VpnSettings.getBoolean(SettingKey.complete_rate_by_user2));
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void aNewerVersionShowsTheLocalUpdateDialog() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // At first no update dialog appears.
        assertFalse(ShadowDialog.getLatestDialog() instanceof UpdateDialog);

        // With the latest version code raised to 2, a newly built Main shows the UpdateDialog with
        // the local update title.
        VpnSettings.putInt(SettingKey.LATEST_VERSION_CODE, 2);
        Robolectric.buildActivity(Main.class).setup();
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update instanceof UpdateDialog);
        assertEquals(app.getString(R.string.local_update_title), text(update, R.id.update_message));
    }

    /**
     * Reads the text of a TextView inside a dialog, found by view id.
     */
    private static String text(Dialog dialog, int id) {
        return ((android.widget.TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void openAppPushShowsANotificationThatOpensTheApp() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).get();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // A message whose subject is not open_app posts no notification.
        service.onMessageReceived(new RemoteMessage.Builder("main").addData("subject", "news").build());
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

        service.onMessageReceived(new RemoteMessage.Builder("main").addData("subject", "open_app")
                .addData("title", "New servers").addData("body", "Open the app").build());
        // An open_app message posts a notification that carries its title field, and tapping it
        // starts Index.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("New servers", shadowOf(notification).getContentTitle().toString());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Index.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void homeKeyFinishesTheScreenAndRecentAppsDoesNot() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // watchHomeKey is called before the broadcasts that it is meant to react to.
        main.controller.watchHomeKey();
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        // Idling the looper delivers the broadcast; the recentapps reason leaves Main running,
        // while homekey finishes it.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.isFinishing());
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void theDetectedNetworkChoosesAServerOfItsProfiles() {
        // The network-based server choice is switched on and the phone reports an operator name.
        // prefer_network starts as Unknown so that the test can see it replaced.
        VpnSettings.putBoolean(SettingKey.ACTIVE_SELECT_MAGIC, true);
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkOperatorName("mci");
        VpnSettings.putString(SettingKey.prefer_network, "Unknown");
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // Detection finishes off the main thread, so the loop waits until prefer_network holds the
        // operator name.
        Loop.until(() -> VpnSettings.getString(SettingKey.prefer_network).equals("mci"));

        main.findViewById(R.id.toggle_button).performClick();
        Connect.servicesRun(app);
        // The connect then uses fr-1, a server from that network's profiles.
        assertEquals(String.format(app.getString(R.string.connected_server), "fr-1"), text(main, R.id.server_name_text));
    }

    @Test
    public void theMenuOpensTheDrawerAndItsEntriesOpenLanguageAndAbout() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // The menu button starts the drawer slide, and a second of looper time lets it run.
        main.findViewById(R.id.menu_button).performClick();
        idleSeconds(1);
        // Robolectric draws no frames: this stands for the frame that ends the drawer's slide.
        drawer.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(drawer.isOpen());

        // Each menu entry starts its own screen: Language, then About.
        main.findViewById(R.id.menu_language).performClick();
        assertEquals(Language.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.menu_about).performClick();
        assertEquals(About.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
