/*
 * Checks the server sync against a local ProfileServer made fresh before each test and closed
 * after it. Most tests save that server's settings with AppSettings.saveToPreferences, run a sync
 * and then read the results back from ServerStorage, the ProfileStore table, AppSettings.profiles
 * and ExpandableListModel.getData. Results arrive through callbacks or later, so the checks wait
 * with Loop.until instead of asserting right after a call.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import app.model.ConfigModel;
import app.model.ExpandableListModel;
import app.model.ProfileModel;
import app.prinera.ProfileImporter;
import app.settings.AppSettings;
import app.settings.VpnSettings;

import com.v2ray.ang.util.ServerStorage;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import profileserver.ProfileServer;
import storage.ProfileStore;

@RunWith(RobolectricTestRunner.class)
public class DataSyncTest extends AppTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private ProfileServer server;

    @Before
    public void startServer() throws Exception {
        server = Synced.server(context);
    }

    @After
    public void stopServer() {
        server.close();
    }

    /**
     * Runs syncServers and returns its ok flag, ignoring the message; the reference starts null,
     * so Loop.until waits until the callback has fired, whatever its answer.
     */
    private Boolean sync() {
        AtomicReference<Boolean> result = new AtomicReference<>();
        AppSettings.syncServers(context, (ok, message) -> result.set(ok));
        Loop.until(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void syncReplacesOldServersAndTheListGroupsThemByCountry() throws Exception {
        // An old server and profile stored before the sync let the test show that the sync
        // replaces them rather than adding to them.
        ServerStorage.addServer("old", "japan", "old config");
        AppSettings.profiles.add(new ProfileModel("old", "vless", "japan", "", "x", true, true, true));
        AppSettings.saveToPreferences(context, server.settings());

        assertTrue(sync());
        // The storage is not read right after the callback; the test waits until exactly three ids
        // are there.
        Loop.until(() -> ServerStorage.serverIds().size() == 3);

        List<String> names = new ArrayList<>();
        for (String id : ServerStorage.serverIds()) names.add(ServerStorage.getServer(id).getName_config());
        // Only the three synced names, in this order, so the old entry is gone.
        assertEquals(List.of("de-1", "de-2", "fr-1"), names);
        assertEquals(3, new ProfileStore(context).getAllProfiles().size());
        // The static list, too, now starts with a synced profile and not the old one.
        assertEquals("de-1", AppSettings.profiles.get(0).getName());

        // Two country groups: germany holds two servers and the other group one, and each group's
        // first server carries a decrypted vless config, not a token.
        HashMap<ConfigModel, List<ConfigModel>> groups = ExpandableListModel.getData(context);
        assertEquals(2, groups.size());
        for (ConfigModel group : groups.keySet()) {
            List<ConfigModel> servers = groups.get(group);
            assertEquals(group.getCountry().equals("germany") ? 2 : 1, servers.size());
            assertTrue(servers.get(0).getConfig().startsWith("vless://"));
        }
    }

    @Test
    public void syncIsRefusedWithoutTheServersKeyAndKeepsTheStoredServers() throws Exception {
        AppSettings.saveToPreferences(context, server.settings());
        assertTrue(sync());
        Loop.until(() -> ServerStorage.serverIds().size() == 3);
        // After a good sync, MMD_API_KEY_M is replaced with the encryption of another text, so the
        // next sync must fail and leave the three stored servers and rows untouched.
        JSONObject settings = server.settings().put("MMD_API_KEY_M", server.encrypt("wrong key"));
        AppSettings.saveToPreferences(context, settings);

        assertFalse(sync());
        assertEquals(3, ServerStorage.serverIds().size());
        assertEquals(3, new ProfileStore(context).getAllProfiles().size());
    }

    @Test
    public void aFailedSyncFromTheServerDialogRegistersTheDeviceAndReportsNoSuccess() throws Exception {
        // The profile URL points at a path of the local server named /none; the wait ends once the
        // server has a registered device, and then the dialog must be closed and the latest toast
        // must not be the synced_severs text.
        AppSettings.saveToPreferences(context, server.settings().put("MMD_URL_PROFILE", server.encrypt(server.url("/none"))));
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.controller.showSyncServersDialog();
        Loop.until(() -> !server.registeredDevices.isEmpty());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNotEquals(context.getString(R.string.synced_severs), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hiddenDefaultsAndAppKeyDoNotDecryptSoEveryFetchFails() {
        // No settings are saved in this test, so each fetch works from the app's own defaults, and
        // every one of them fails.
        assertFalse(sync());

        AtomicReference<String> settingsError = new AtomicReference<>();
        // The assertions follow these calls with no wait, so both callbacks must have fired before
        // fetchSettings and fetchProfiles return; the error type handed on is the text
        // GeneralSecurityException.
        AppSettings.fetchSettings(context, new AppSettings.SettingsCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                settingsError.set("success");
            }

            @Override
            public void onError(String errorType) {
                settingsError.set(errorType);
            }
        });
        assertEquals("GeneralSecurityException", settingsError.get());

        AtomicReference<Boolean> profilesFailed = new AtomicReference<>();
        AppSettings.fetchProfiles(context, new AppSettings.ProfilesCallback() {
            @Override
            public void onSuccess() {
                profilesFailed.set(false);
            }

            @Override
            public void onFailure() {
                profilesFailed.set(true);
            }
        });
        assertTrue(profilesFailed.get());
    }

    @Test
    public void registeringTheDeviceSetsTheFlagAndSyncsTwoSecondsLater() {
        AppSettings.saveToPreferences(context, server.settings());

        AppSettings.registerDevice(context);
        // Registering sets register_client and records device-1 on the server, but ServerStorage
        // is still empty here, so the sync does not run at once.
        Loop.until(() -> VpnSettings.getBoolean(VpnSettings.SettingKey.register_client));
        assertEquals(List.of("device-1"), server.registeredDevices);
        assertTrue(ServerStorage.serverIds().isEmpty());

        // Moving the main looper's clock two seconds ahead is what lets the delayed sync run and
        // fill the storage with three servers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Loop.until(() -> ServerStorage.serverIds().size() == 3);
    }

    @Test
    public void importSkipsATokenThatDoesNotDecryptAndAnEmptyListAddsNothing() throws Exception {
        // An empty array adds nothing to the static list.
        new ProfileImporter(context, new JSONArray()).run();
        assertTrue(AppSettings.profiles.isEmpty());

        // The first token is Base64 but was not made by server.encrypt, so decrypting it throws
        // and the importer skips it; only the second profile lands in the list, the table and
        // ServerStorage.
        JSONArray list = new JSONArray()
                .put(new JSONObject().put("name", "bad").put("country", "italy").put("token", "bm90IGVuY3J5cHRlZA=="))
                .put(new JSONObject().put("name", "good").put("country", "italy").put("token", server.encrypt("vless://good")));
        new ProfileImporter(context, list).run();

        assertEquals(1, AppSettings.profiles.size());
        assertEquals("good", new ProfileStore(context).getAllProfiles().get(0).getName());
        assertEquals("good", ServerStorage.getServer(ServerStorage.serverIds().get(0)).getName_config());
    }
}
