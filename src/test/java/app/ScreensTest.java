/*
 * Robolectric tests for the Language, ListServer, AfterConnect and BeforeConnect screens, each
 * built on its own. They check what each screen shows and what it stores in VpnSettings or through
 * LocaleManager. They also check the result code it finishes with: RESULT_OK on the normal paths
 * and RESULT_CANCELED when the user leaves early. Work that finishes off the main thread is
 * awaited with Loop.until, and timed steps are advanced by idling the main looper.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import app.model.ConfigModel;
import app.prinera.ConnectingDialog;
import app.settings.VpnSettings;
import app.settings.VpnSettings.SettingKey;

import com.v2ray.ang.service.V2RayVpnService;
import com.v2ray.ang.util.ServerStorage;

import java.time.Duration;

import locale.LocaleManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import profileserver.ProfileServer;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends AppTest {
    /**
     * Every screen here is built on the Robolectric application, held in this field.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void languageRowOfTheStoredCodeIsCheckedAndATapStoresRestartsAndApplies() {
        // With fa stored, the Persian row is the checked one.
        LocaleManager.setLanguage(app, "fa");
        Language language = Robolectric.buildActivity(Language.class).setup().get();
        assertTrue(((RadioButton) language.findViewById(R.id.checkbox_selected_language_persian)).isChecked());
        assertFalse(((RadioButton) language.findViewById(R.id.checkbox_selected_language_english)).isChecked());

        // Tapping Russian stores ru, sets force_change_language, restarts through app.Index and
        // finishes the screen.
        language.findViewById(R.id.layout_language_russian).performClick();
        assertEquals("ru", VpnSettings.getString(SettingKey.language_code));
        assertTrue(VpnSettings.getBoolean(SettingKey.force_change_language));
        assertEquals("app.Index", shadowOf(language).getNextStartedActivity().getComponent().getClassName());
        assertTrue(language.isFinishing());

        // A screen built afterwards has ru applied.
        BeforeConnect next = Robolectric.buildActivity(BeforeConnect.class).setup().get();
        assertEquals("ru", LocaleManager.getAppliedLanguage(next));
    }

    @Test
    public void serverListGroupsByCountryExpandsAndPicksAServer() throws Exception {
        // The profile server from Synced.servers is closed when the block ends.
        try (ProfileServer server = Synced.servers(app)) {
            ActivityController<ListServer> controller = Robolectric.buildActivity(ListServer.class).setup();
            ListServer list = controller.get();
            ExpandableListView view = list.findViewById(R.id.list_servers_expandable);
            // Two synced countries give two groups; group order is not fixed, so Germany's index
            // is looked up.
            assertEquals(2, view.getExpandableListAdapter().getGroupCount());
            int germany = ((ConfigModel) list.adapter.getGroup(0)).getCountry().equals("germany") ? 0 : 1;

            android.view.View group = list.adapter.getGroupView(germany, false, null, view);
            assertEquals("germany", ((TextView) group.findViewById(R.id.group_name)).getText().toString());
            // Tapping the group row expands that group.
            group.findViewById(R.id.row_layout).performClick();
            assertTrue(view.isGroupExpanded(germany));

            // The second German child is de-2, shown with the German flag.
            android.view.View child = list.adapter.getChildView(germany, 1, true, null, view);
            ImageView flag = child.findViewById(R.id.child_flag);
            assertEquals(R.drawable.flag_germany, shadowOf(flag.getDrawable()).getCreatedFromResId());
            assertEquals("de-2", ((TextView) child.findViewById(R.id.child_name)).getText().toString());

            // Picking it shows ConnectingDialog. The list then finishes off the main thread with
            // RESULT_OK and de-2 in vpn_name and name_org, plus a config_main key that
            // ServerStorage resolves to de-2.
            child.performClick();
            assertTrue(ShadowDialog.getLatestDialog() instanceof ConnectingDialog);
            Loop.until(list::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
            Intent data = shadowOf(list).getResultIntent();
            assertEquals("de-2", data.getStringExtra("vpn_name"));
            assertEquals("de-2", data.getStringExtra("name_org"));
            assertEquals("de-2", ServerStorage.getServer(data.getStringExtra("config_main")).getName_config());

            // A reopened list shows de-2 checked and the other German server unchecked.
            ListServer again = Robolectric.buildActivity(ListServer.class).setup().get();
            germany = ((ConfigModel) again.adapter.getGroup(0)).getCountry().equals("germany") ? 0 : 1;
            android.view.View picked = again.adapter.getChildView(germany, 1, true, null, view);
            assertTrue(((RadioButton) picked.findViewById(R.id.child_radio)).isChecked());
            android.view.View other = again.adapter.getChildView(germany, 0, false, null, view);
            assertFalse(((RadioButton) other.findViewById(R.id.child_radio)).isChecked());

            // With the MMKV store cleared, the other pick does not finish the list: its dialog
            // closes and the list stays open.
            com.tencent.mmkv.MMKV.mmkvWithID("MAIN", 2).clear();
            other.performClick();
            Loop.until(() -> !ShadowDialog.getLatestDialog().isShowing());
            assertFalse(again.isFinishing());
        }
    }

    @Test
    public void afterConnectShowsTheCountdownAndFinishesOkWhenTheAdIsShown() {
        // 3725 seconds is 1*3600 + 2*60 + 5, shown as 01:02:05, or as 01:02:04 if a second has
        // already counted down.
        VpnSettings.putInt(SettingKey.TIME_TO_WAITE_LOAD_ADMOB, 3725);
        AfterConnect screen = Robolectric.buildActivity(AfterConnect.class).setup().get();
        assertTrue(((TextView) screen.findViewById(R.id.ad_timer)).getText().toString().matches("01:02:0[45]"));

        // Within a second the ad is shown, and the screen finishes with RESULT_OK.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void afterConnectFinishesOkWhenTheAdFailsOrTheCountdownEnds() {
        VpnSettings.putString(SettingKey.TOKEN_INTERSTITIAL_CONNECT, "");
        // After the token change, the screen still finishes with RESULT_OK within a second.
        AfterConnect failed = Robolectric.buildActivity(AfterConnect.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(failed.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(failed).getResultCode());

        // A wait of 0 ends the countdown during setup: the timer reads 00:00:00, the screen
        // finishes OK and network_stop stays false.
        VpnSettings.putInt(SettingKey.TIME_TO_WAITE_LOAD_ADMOB, 0);
        AfterConnect timedOut = Robolectric.buildActivity(AfterConnect.class).setup().get();
        assertEquals("00:00:00", ((TextView) timedOut.findViewById(R.id.ad_timer)).getText().toString());
        assertTrue(timedOut.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(timedOut).getResultCode());
        assertFalse(VpnSettings.getBoolean(SettingKey.network_stop));
    }

    @Test
    public void leavingAfterConnectBeforeAResultStopsTheVpn() {
        ActivityController<AfterConnect> controller = Robolectric.buildActivity(AfterConnect.class).setup();
        // Closing and pausing before any result sets network_stop and records a stop request for
        // V2RayVpnService; the result code is then RESULT_CANCELED.
        controller.get().findViewById(R.id.ad_close).performClick();
        controller.pause();

        assertTrue(VpnSettings.getBoolean(SettingKey.network_stop));
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertNotNull(stopped);
        assertEquals(V2RayVpnService.class.getName(), stopped.getComponent().getClassName());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(controller.get()).getResultCode());
    }

    @Test
    public void beforeDisconnectShowsTheDisconnectTextsAndFinishesOk() {
        // This screen shows the disconnect title and message, and it finishes OK after a second.
        BeforeConnect screen = Robolectric.buildActivity(BeforeConnect.class).setup().get();
        assertEquals(app.getString(R.string.disconnect_title), ((TextView) screen.findViewById(R.id.ad_title)).getText().toString());
        assertEquals(app.getString(R.string.disconnect_message), ((TextView) screen.findViewById(R.id.ad_message)).getText().toString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        BeforeConnect left = Robolectric.buildActivity(BeforeConnect.class).setup().get();
        // Leaving with back gives RESULT_CANCELED.
        left.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(left).getResultCode());
    }
}
