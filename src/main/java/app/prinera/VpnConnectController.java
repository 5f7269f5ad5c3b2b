/*
 * Drives a VPN screen. It checks VPN permission and the network, may show an interstitial first,
 * and picks a server at random, by a profile matched to the carrier, or from an intent. It then
 * pings that server, starts the countdown timer and reports each step through connectionState.
 * Disconnect, server sync, reward ads that extend the timer, rate and update prompts, and a
 * signing-certificate check use the same Activity. Shared state is remainingMillis (fed by
 * timeReceiver, raised by rewards), the static AppSettings.profiles list, the private preference
 * file and VpnSettings flags. initOnCreate must run before timer broadcasts reach the screen, and
 * bindViews before a drawer entry is tapped.
 */
package app.prinera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.VpnService;
import android.opengl.GLException;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import app.R;
import app.About;
import app.AfterConnect;
import app.BeforeConnect;
import app.Language;
import app.model.ProfileModel;
import app.settings.AppSettings;
import app.settings.VpnSettings;
import app.settings.VpnSettings.SettingKey;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.installations.InstallationTokenResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.v2ray.ang.dto.ServerConfig;
import com.v2ray.ang.service.V2RayVpnService;
import com.v2ray.ang.util.ServerStorage;
import com.v2ray.ang.util.ServiceControl;

import storage.ProfileStore;
import locale.LocaleManager;
import nativead.NativeAdBuilder;
import nativead.NativeAdHelper;
import timer.ConnectionTimer;
import util.CarrierUtil;
import util.ServiceUtil;
import util.ToastUtil;

import java.io.ByteArrayInputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * Orchestrates VPN connection lifecycle, ad flows, server selection and UI
 * callbacks.
 */
public class VpnConnectController {
    /**
     * Host screen, used for dialogs, toasts, service-running checks, string lookups and posting
     * work to the UI thread.
     */
    Activity activity;
    /**
     * Receives each connection step: CONNECTING, CONNECTED, CONNECT_FAILED, NEED_PERMISSION,
     * DISCONNECTING, DISCONNECTED, SERVERS_SYNCED and POST_CONNECT. Some of these calls come from
     * worker threads or ping callbacks rather than from the UI thread.
     */
    ConnectionState connectionState;
    /**
     * Written only by timeReceiver, with the formatted countdown.
     */
    TextView timerText;
    /**
     * The private "my_app_vpn_conf" preferences, opened in the constructor. They hold the selected
     * server name, the rate counters, the one-shot Firebase flag, and the reward and
     * session-length values some methods read from here instead of from VpnSettings.
     */
    private SharedPreferences prefs;
    public NativeAdHelper adHelper;
    public DrawerLayout menu;
    /**
     * The last time value taken from a timer broadcast, truncated to whole seconds. The reward
     * flows add their bonus to it and restart the timer from the sum, so a reward earned before
     * any broadcast starts from 0 plus the bonus.
     */
    long remainingMillis;
    public BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.v2ray.ang.service.UPDATE_NETWORK".equals(intent.getAction())) {
            }
        }
    };

    /**
     * Turns each timer broadcast into the on-screen countdown and keeps the value in
     * remainingMillis. It is registered in initOnCreate without a Handler, so onReceive runs on
     * the main thread and can set timerText directly.
     */
    public BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (ConnectionTimer.UPDATE_TIME_ACTION.equals(intent.getAction())) {
                    // A missing extra reads as 0 and is shown as 00 : 00 : 00.
                    long timeInMillis = intent.getLongExtra("timeInMillis", 0L);
                    // Splits the value into units. For 3,723,456 ms, hours is 1, minutes is 62 -
                    // 60 = 2 and seconds is 3,723 - 3,600 - 120 = 3.
                    long hours = TimeUnit.MILLISECONDS.toHours(timeInMillis);
                    long minutes = TimeUnit.MILLISECONDS.toMinutes(timeInMillis) - TimeUnit.HOURS.toMinutes(hours);
                    long seconds = TimeUnit.MILLISECONDS.toSeconds(timeInMillis) - TimeUnit.HOURS.toSeconds(hours) - TimeUnit.MINUTES.toSeconds(minutes);
                    // A fixed en-US locale keeps the digits ASCII whatever the device language is,
                    // because %d formats with the locale's digits.
                    Locale locale = new Locale("en", "US");
                    // Rebuilding the value from its parts drops the sub-second remainder, so
                    // 3,723,456 ms is stored as 3,723,000.
                    long fixedTimeInMillis = TimeUnit.HOURS.toMillis(hours) + TimeUnit.MINUTES.toMillis(minutes) + TimeUnit.SECONDS.toMillis(seconds);
                    remainingMillis = fixedTimeInMillis;
                    // Hours are not capped at 24: 90,000,000 ms prints as "25  :  00  :  00", with
                    // the two spaces on each side of each colon.
                    String formattedTime = String.format(locale, "%02d  :  %02d  :  %02d", hours, minutes, seconds);
                    timerText.setText(formattedTime);
                }
            } catch (Exception ex) {
            }
        }
    };

    /**
     * Receives the storage id of the first stored server whose config name matches. It is never
     * called when nothing matches.
     */
    private interface ServerNameCallback {
        void onServerName(String serverName);
    }

    /**
     * Signals that an interstitial attempt has ended, whether the ad loaded or not. Every caller
     * in this class passes true.
     */
    interface AdFinishedCallback {
        void onAdFinished(boolean fromAd);
    }

    /**
     * Result of prepareVpn. onPrepareIntent gets the system consent intent when permission is
     * still needed; onPrepareGranted runs when VpnService.prepare returns null.
     */
    public interface VpnPrepareCallback {
        void onPrepareIntent(Intent intent);

        void onPrepareGranted();
    }

    /**
     * Connects with the server config and display name taken from the extras "config_main" and
     * "vpn_name". The new thread only posts back to the UI thread, so the connection itself starts
     * there. A null data intent throws inside the try and is dropped.
     */
    final void startVpnFromIntent(Intent data) {
        try {
            String name = data.getStringExtra("vpn_name");
            String server = data.getStringExtra("config_main");
            new Thread(() -> connectOnUi(server, name)).start();
        } catch (Exception ignored) {
        }
    }

    /**
     * Picks one id at random, selects it in ServerStorage, saves its name and country, then pings
     * it. A positive delay starts the timer, and 300 ms later CONNECTED or CONNECT_FAILED is set
     * depending on whether V2RayVpnService is running. Runs on the caller's worker thread. An
     * empty list makes nextInt(0) throw IllegalArgumentException, which the outer catch swallows.
     */
    private void connectRandomServer(List<String> servers) {
        try {
            // The one random index is reused for selecting, loading and pinging, so all three
            // refer to the same server.
            int ran = new Random().nextInt(servers.size());
            ServerStorage.selectServer(servers.get(ran));
            ServerConfig profile = ServerStorage.getServer(servers.get(ran));
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        connectionState.setState(ConnectionState.CONNECTING);
                    } catch (NullPointerException ignored) {
                    }
                }
            });
            // The display name goes to the private prefs and the country to VpnSettings. apply()
            // writes to disk asynchronously.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("set_main_vpn_name", profile.getName_config());
            VpnSettings.putString(SettingKey.country_name, profile.getCountry());
            editor.apply();
            // The session length comes from VpnSettings here, while connectToServer reads the
            // same-named key from prefs with a one-hour default.
            long userTime = VpnSettings.getInt(SettingKey.TIME_USER_USER_CONNECT);
            V2RayManager.getInstance().startPing(servers.get(ran), activity, new V2RayManager.PingCallback() {
                @Override
                public void onPing(long delay) {
                    // A delay of 0 or less counts as an unreachable server. It ends in
                    // CONNECT_FAILED without starting the timer.
                    if (delay > 0) {
                        ConnectionTimer.INSTANCE.start(activity, userTime);
                        // The service-running check is posted to the main looper 300 ms after the
                        // ping. The final state therefore reflects the service as seen at that
                        // moment, not the ping result alone.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (ServiceUtil.isServiceRunning(activity, V2RayVpnService.class)) {
                                        connectionState.setState(ConnectionState.CONNECTED);
                                    } else {
                                        connectionState.setState(ConnectionState.CONNECT_FAILED);
                                    }
                                } catch (NullPointerException ignored) {
                                }
                            }
                        }, 300L);
                    } else {
                        connectionState.setState(ConnectionState.CONNECT_FAILED);
                    }
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Builds a new list of the shared profiles flagged for the given key: "wifi", "irancell" or
     * "mci". Any other key gives an empty list. A null AppSettings.profiles throws
     * NullPointerException to the caller.
     */
    private java.util.List<ProfileModel> filterProfilesByNetwork(String network) {
        java.util.List<ProfileModel> list = new java.util.ArrayList<>();
        if (network.equals("wifi")) {
            for (ProfileModel item : AppSettings.profiles) {
                if (item.isWifi()) list.add(item);
            }
        } else if (network.equals("irancell")) {
            for (ProfileModel item : AppSettings.profiles) {
                if (item.isIrancell()) list.add(item);
            }
        } else if (network.equals("mci")) {
            for (ProfileModel item : AppSettings.profiles) {
                if (item.isMci()) list.add(item);
            }
        }
        return list;
    }

    /**
     * The market dialog is shown only when an update is available and a flexible update is allowed.
     */
    private void onUpdateCheckResult(AppUpdateInfo result) {
        if (result.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && result.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
            showMarketDialog();
        }
    }

    /**
     * Runs on the UI thread through connectOnUiThread. With no network it sets DISCONNECTED and
     * shows an error. Otherwise it clears network_stop, sets CONNECTING, and either shows the
     * connect interstitial first or goes straight to choosing a server. There is no permission
     * check here: connectRandomAnyServer and connectFromAllServers call VpnService.prepare
     * themselves, and connectRandomProfile does not.
     */
    private void connectAfterNetworkCheck() {
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            connectionState.setState(ConnectionState.DISCONNECTED);
            ToastUtil.showError(activity, activity.getString(R.string.diagnosis_network_message));
        } else {
            VpnSettings.putBoolean(SettingKey.network_stop, false);
            connectionState.setState(ConnectionState.CONNECTING);
            // The interstitial comes before connecting only when AdMob is active, AdHelper allows
            // ads, and ads are not set to show after connecting instead.
            if (VpnSettings.getBoolean(SettingKey.ACTIVE_ADMOB) && AdHelper.canShowAds(activity)
                    && !VpnSettings.getBoolean(SettingKey.ADMOB_AFTER_CONNECT)) {
                showConnectAdThenConnect();
            } else {
                connectWithOptionalAd();
            }
        }
    }

    /**
     * The config string is used as-is for selectServer and startPing, the same role the ids play
     * in connectRandomServer. The outcome is set the same way, through the ping and the 300 ms
     * service check. A null config does nothing, so any CONNECTING state set earlier stays in
     * place.
     */
    private void connectToServer(String config, final String vpnName) {
        if (config != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("set_main_vpn_name", vpnName);
            editor.apply();
            ServerStorage.selectServer(config);
            // Defaults to 3,600,000 ms, one hour, when the key is missing. The int is widened to
            // long for the timer.
            long userTime = prefs.getInt("TIME_USER_USER_CONNECT", 3600000);
            V2RayManager.getInstance().startPing(config, activity, new V2RayManager.PingCallback() {
                @Override
                public void onPing(long delay) {
                    if (delay > 0) {
                        ConnectionTimer.INSTANCE.start(activity, userTime);
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (ServiceUtil.isServiceRunning(activity, V2RayVpnService.class)) {
                                        connectionState.setState(ConnectionState.CONNECTED);
                                    } else {
                                        connectionState.setState(ConnectionState.CONNECT_FAILED);
                                    }
                                } catch (NullPointerException ignored) {
                                }
                            }
                        }, 300L);
                    } else {
                        connectionState.setState(ConnectionState.CONNECT_FAILED);
                    }
                }
            });
        }
    }

    /**
     * Always posts to the UI thread, so connectToServer and its ping start there whatever thread
     * calls this.
     */
    private void connectOnUi(final String config, final String vpnName) {
        activity.runOnUiThread(() -> connectToServer(config, vpnName));
    }

    /**
     * Subscribes to the "main" topic only when the token task succeeded.
     */
    private static void subscribeToMainTopic(Task<InstallationTokenResult> task) {
        if (task.isSuccessful()) {
            FirebaseMessaging.getInstance().subscribeToTopic("main");
        }
    }

    /**
     * Closes the progress dialog if it is still up. On failure it calls
     * AppSettings.registerDevice; on success it sets SERVERS_SYNCED and shows the synced toast.
     * Used directly for the ACTIVE_SU sync, and through handleSyncResult for the fallback sync.
     */
    private void handleSuResult(ConnectingDialog progressDialog, boolean success, String status) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (!success) {
            AppSettings.registerDevice(activity);
        } else {
            connectionState.setState(ConnectionState.SERVERS_SYNCED);
            ToastUtil.showSuccess(activity, activity.getString(R.string.synced_severs));
        }
    }

    /**
     * Scans the stored ids in order and reports only the first whose config name equals serverName
     * exactly, with case counted. Nothing is reported for a null or empty id list or when no name
     * matches. Any exception, such as a null name or a missing config, ends the scan early, also
     * without a callback.
     */
    private static void findServerByName(String serverName, ServerNameCallback callback) {
        try {
            java.util.List<String> servers = ServerStorage.serverIds();
            if (servers != null && !servers.isEmpty()) {
                for (Object configId : servers) {
                    if (ServerStorage.getServer(configId.toString()).getName_config().equals(serverName)) {
                        callback.onServerName(configId.toString());
                        break;
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Same as handleSuResult except that SERVERS_SYNCED is never set.
     */
    private void handleSuResultBasic(ConnectingDialog progressDialog, boolean success, String status) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (!success) {
            AppSettings.registerDevice(activity);
        } else {
            ToastUtil.showSuccess(activity, activity.getString(R.string.synced_severs));
        }
    }

    /**
     * Picks one profile at random and looks up the stored server with that profile's name on a
     * further thread. Only when a match is found is the server selected, recorded and pinged as in
     * connectRandomServer. No match leaves the earlier state untouched. An empty list makes
     * nextInt(0) throw, which the catch swallows. This path runs no VPN permission check.
     */
    private void connectRandomProfile(final java.util.List<ProfileModel> profiles) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    int ran = new Random().nextInt(profiles.size());
                    ProfileModel profile = profiles.get(ran);
                    findAndConnectServer(profile.getName(), new ServerNameCallback() {
                        @Override
                        public void onServerName(String serverName) {
                            // This callback runs on findAndConnectServer's thread. The CONNECTING
                            // update is posted to the UI thread, while the prefs writes and the
                            // ping start from this thread.
                            ServerStorage.selectServer(serverName);
                            ServerConfig config = ServerStorage.getServer(serverName);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        connectionState.setState(ConnectionState.CONNECTING);
                                    } catch (NullPointerException ignored) {
                                    }
                                }
                            });
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("set_main_vpn_name", config.getName_config());
                            VpnSettings.putString(SettingKey.country_name, config.getCountry());
                            editor.apply();
                            long userTime = VpnSettings.getInt(SettingKey.TIME_USER_USER_CONNECT);
                            V2RayManager.getInstance().startPing(serverName, activity, new V2RayManager.PingCallback() {
                                @Override
                                public void onPing(long delay) {
                                    if (delay > 0) {
                                        ConnectionTimer.INSTANCE.start(activity, userTime);
                                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    if (ServiceUtil.isServiceRunning(activity, V2RayVpnService.class)) {
                                                        connectionState.setState(ConnectionState.CONNECTED);
                                                    } else {
                                                        connectionState.setState(ConnectionState.CONNECT_FAILED);
                                                    }
                                                } catch (NullPointerException ignored) {
                                                }
                                            }
                                        }, 300L);
                                    } else {
                                        connectionState.setState(ConnectionState.CONNECT_FAILED);
                                    }
                                }
                            });
                        }
                    });
                } catch (Exception ignored) {
                }
            }
        }).start();
    }

    /**
     * Runs on a worker thread. With VPN consent already granted it connects to a random stored
     * server. With no stored servers it posts the sync-needed error. Without consent it sets
     * NEED_PERMISSION from this thread and launches no consent intent.
     */
    private void connectFromAllServers() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // VpnService.prepare returns null once the user has granted VPN consent to
                    // this app.
                    Intent intent = VpnService.prepare(activity);
                    if (intent == null) {
                        java.util.List<String> servers = ServerStorage.serverIds();
                        if (servers == null || servers.isEmpty()) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        ToastUtil.showError(activity, activity.getString(R.string.diagnosis_service_message_sync_message));
                                    } catch (NullPointerException ignored) {
                                    }
                                }
                            });
                            return;
                        }
                        // Continues on this same worker thread.
                        connectRandomServer(servers);
                    } else {
                        connectionState.setState(ConnectionState.NEED_PERMISSION);
                    }
                } catch (Exception ignored) {
                }
            }
        }).start();
    }

    /**
     * Runs the name lookup on its own thread. The callback fires there, if it fires at all.
     */
    private void findAndConnectServer(final String serverName, ServerNameCallback callback) {
        new Thread(() -> findServerByName(serverName, callback)).start();
    }

    /**
     * The same flow as connectFromAllServers followed by connectRandomServer, written inline. It
     * picks a random stored server, posts CONNECTING to the UI thread, saves the name and country,
     * then pings and runs the 300 ms service check.
     */
    private void connectRandomAnyServer() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent intent = VpnService.prepare(activity);
                    if (intent == null) {
                        java.util.List<String> servers = ServerStorage.serverIds();
                        if (servers == null || servers.isEmpty()) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        ToastUtil.showError(activity, activity.getString(R.string.diagnosis_service_message_sync_message));
                                    } catch (NullPointerException ignored) {
                                    }
                                }
                            });
                            return;
                        }
                        int ran = new Random().nextInt(servers.size());
                        ServerStorage.selectServer(servers.get(ran));
                        ServerConfig profile = ServerStorage.getServer(servers.get(ran));
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    connectionState.setState(ConnectionState.CONNECTING);
                                } catch (NullPointerException ignored) {
                                }
                            }
                        });
                        long userTime = VpnSettings.getInt(SettingKey.TIME_USER_USER_CONNECT);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("set_main_vpn_name", profile.getName_config());
                        VpnSettings.putString(SettingKey.country_name, profile.getCountry());
                        editor.apply();
                        V2RayManager.getInstance().startPing(servers.get(ran), activity, new V2RayManager.PingCallback() {
                            @Override
                            public void onPing(long delay) {
                                if (delay > 0) {
                                    ConnectionTimer.INSTANCE.start(activity, userTime);
                                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                if (ServiceUtil.isServiceRunning(activity, V2RayVpnService.class)) {
                                                    connectionState.setState(ConnectionState.CONNECTED);
                                                } else {
                                                    connectionState.setState(ConnectionState.CONNECT_FAILED);
                                                }
                                            } catch (NullPointerException ignored) {
                                            }
                                        }
                                    }, 300L);
                                } else {
                                    connectionState.setState(ConnectionState.CONNECT_FAILED);
                                }
                            }
                        });
                    } else {
                        connectionState.setState(ConnectionState.NEED_PERMISSION);
                    }
                } catch (Exception ignored) {
                }
            }
        }).start();
    }

    /**
     * With ADMOB_AFTER_DISCONNECT set it starts BeforeConnect for a result and stops nothing here.
     * Otherwise it shows the disconnect interstitial; when that attempt ends it sets network_stop,
     * stops the VPN service and sets DISCONNECTED.
     */
    private void showDisconnectAd() {
        try {
            if (VpnSettings.getBoolean(SettingKey.ADMOB_AFTER_DISCONNECT)) {
                Intent intent = new Intent(activity, BeforeConnect.class);
                activity.startActivityForResult(intent, BeforeConnect.requestCode);
            } else {
                showDisconnectInterstitial(new AdFinishedCallback() {
                    @Override
                    public void onAdFinished(boolean fromAd) {
                        VpnSettings.putBoolean(SettingKey.network_stop, true);
                        ServiceControl.stopVpnService(activity);
                        connectionState.setState(ConnectionState.DISCONNECTED);
                    }
                });
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Shows a non-cancelable loading dialog and loads the disconnect interstitial. Once the ad
     * loads, it shows the ad and credits the reward at once: the interstitial counter drops by
     * one, the label is refreshed and the timer restarts from remainingMillis plus the bonus. A
     * load failure only closes the dialog.
     */
    private void runInterstitialReward(TextView txtNumberOfVideo) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ConnectingDialog loadingDialog = new ConnectingDialog(activity, activity.getString(R.string.loading), true);
                    loadingDialog.setCancelable(false);
                    loadingDialog.show();
                    // This code is already on the UI thread, so runOnUiThread runs this Runnable
                    // at once instead of queueing it.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // With count 10 this is one unit of the prefs minute value. The
                                // default of 20 minutes gives 1,200,000 ms.
                                long rewardMillis = rewardMillisAfterInterstitial(10);
                                AdRequest adRequest1 = new AdRequest.Builder().build();
                                InterstitialAd.load(activity, VpnSettings.getString(SettingKey.TOKEN_INTERSTITIAL_DISCONNECT), adRequest1, new InterstitialAdLoadCallback() {
                                    @Override
                                    public void onAdFailedToLoad(LoadAdError error) {
                                        if (loadingDialog != null && loadingDialog.isShowing()) {
                                            loadingDialog.dismiss();
                                        }
                                    }

                                    @Override
                                    public void onAdLoaded(InterstitialAd loadedAd) {
                                        if (loadingDialog != null && loadingDialog.isShowing()) {
                                            loadingDialog.dismiss();
                                        }
                                        if (loadedAd != null) {
                                            loadedAd.show(activity);
                                            // Clamped at zero: a stored 0 becomes -1 and is
                                            // written back as 0.
                                            int currentCount = VpnSettings.getInt(SettingKey.number_of_video_interstitial) - 1;
                                            VpnSettings.putInt(SettingKey.number_of_video_interstitial, currentCount < 0 ? 0 : currentCount);
                                            int rewardMinutes = VpnSettings.getInt(SettingKey.NUMBER_MINUTE_GIFT_TO_USER_AFTER_INTERSTITIAL);
                                            int remaining = VpnSettings.getInt(SettingKey.number_of_video_interstitial);
                                            txtNumberOfVideo.setText(String.format(activity.getString(R.string.remain_reward_1), rewardMinutes, remaining));
                                            ToastUtil.showSuccess(activity, activity.getString(R.string.added_minute));
                                            // Example: 600,000 ms left plus a 1,200,000 ms bonus
                                            // restarts the timer at 1,800,000 ms. The credit
                                            // happens right after show() is called, not when the
                                            // ad is closed.
                                            remainingMillis += rewardMillis;
                                            ConnectionTimer.INSTANCE.stop();
                                            ConnectionTimer.INSTANCE.start(activity, remainingMillis);
                                        }
                                    }
                                });
                            } catch (NullPointerException ignored) {
                                // Each catch below does the same dismissal, so a failure while
                                // starting the load does not leave the non-cancelable dialog on
                                // screen.
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                            } catch (GLException ignored) {
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                            } catch (IllegalArgumentException ignored) {
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                            } catch (IllegalStateException ignored) {
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                            } catch (RuntimeException ignored) {
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                            } catch (Exception ignored) {
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                            }
                        }
                    });
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * Shows a loading dialog, then loads and shows the connect rewarded ad. The bonus is credited
     * only in onUserEarnedReward: the reward counter drops by one (not below 0), the label is
     * updated and the timer restarts from remainingMillis plus the bonus. A load failure closes
     * the dialog and shows an error toast.
     */
    private void runVideoReward(TextView txtNumberOfVideo) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ConnectingDialog loadingDialog = new ConnectingDialog(activity, activity.getString(R.string.loading), true);
                    loadingDialog.setCancelable(false);
                    loadingDialog.show();
                    AdRequest adRequest = new AdRequest.Builder().build();
                    // Count 10 gives one unit of the prefs value. With the default 15 minutes that
                    // is 900,000 ms, captured before the ad loads.
                    long rewardMillis = rewardMillisAfterVideo(10);
                    RewardedAd.load(activity, VpnSettings.getString(SettingKey.TOKEN_REWARD_CONNECT), adRequest, new RewardedAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError error) {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            ToastUtil.showError(activity, activity.getString(R.string.you_must_be_vpn_connect));
                        }

                        @Override
                        public void onAdLoaded(RewardedAd rewardedAd) {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            if (rewardedAd != null) {
                                ToastUtil.showInfo(activity, activity.getString(R.string.loading_after_video));
                                rewardedAd.show(activity, new OnUserEarnedRewardListener() {
                                    @Override
                                    public void onUserEarnedReward(RewardItem rewardItem) {
                                        int rewardCount = VpnSettings.getInt(SettingKey.number_of_video_reward) - 1;
                                        VpnSettings.putInt(SettingKey.number_of_video_reward, rewardCount < 0 ? 0 : rewardCount);
                                        // The setting is divided by 60 before formatting, so a
                                        // stored 15 is shown as 0.25 in remain_reward. The bonus
                                        // itself comes from rewardMillis, which reads the private
                                        // prefs instead.
                                        double rewardMinutes = VpnSettings.getInt(SettingKey.NUMBER_MINUTE_GIFT_TO_USER_AFTER_REWARD) * 1.0 / 60.0;
                                        int remaining = VpnSettings.getInt(SettingKey.number_of_video_reward);
                                        txtNumberOfVideo.setText(String.format(activity.getString(R.string.remain_reward), rewardMinutes, remaining));
                                        ToastUtil.showSuccess(activity, activity.getString(R.string.added_minute));
                                        remainingMillis += rewardMillis;
                                        ConnectionTimer.INSTANCE.stop();
                                        ConnectionTimer.INSTANCE.start(activity, remainingMillis);
                                    }
                                });
                            }
                        }
                    });
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * Chooses how to pick a server. When ACTIVE_SU is on or ACTIVE_SELECT_MAGIC is off, it takes
     * any stored server at random; otherwise it takes a server matched to the detected network. No
     * ad is shown here.
     */
    private void connectWithOptionalAd() {
        try {
            if (VpnSettings.getBoolean(SettingKey.ACTIVE_SU) || !VpnSettings.getBoolean(SettingKey.ACTIVE_SELECT_MAGIC)) {
                connectRandomAnyServer();
            } else {
                connectByPreferredNetwork();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Shows the disconnect confirmation. The yes area reports true; the no area and the close icon
     * report false. In each case the callback runs before the dialog is dismissed, and its boolean
     * return is ignored.
     */
    private void showDisconnectConfirm(final ConfirmCallback callback) {
        try {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity, R.style.RateDialogTheme);
            View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_disconnect, null);
            dialogBuilder.setView(dialogView);
            TextView titleDialog = dialogView.findViewById(R.id.title_dialog);
            TextView btnNo = dialogView.findViewById(R.id.btn_no);
            TextView btnYes = dialogView.findViewById(R.id.btn_yes);
            RelativeLayout layoutYes = dialogView.findViewById(R.id.layoutYes);
            RelativeLayout layoutNo = dialogView.findViewById(R.id.layoutNo);
            ImageView btnClose = dialogView.findViewById(R.id.btn_close);

            titleDialog.setText(activity.getString(R.string.do_you_want_to_disconnect));
            ToastUtil.applyFont(activity, btnYes);
            ToastUtil.applyFont(activity, btnNo);
            ToastUtil.applyFont(activity, titleDialog);
            AlertDialog alert = dialogBuilder.create();
            alert.show();
            layoutYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callback.onConfirm(true);
                    if (alert != null && alert.isShowing()) {
                        alert.dismiss();
                    }
                }
            });
            layoutNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callback.onConfirm(false);
                    if (alert != null && alert.isShowing()) {
                        alert.dismiss();
                    }
                }
            });
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callback.onConfirm(false);
                    if (alert != null && alert.isShowing()) {
                        alert.dismiss();
                    }
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Runs the callback synchronously on the calling thread. The callers in this class only set
     * NEED_PERMISSION from onPrepareIntent and never launch the returned intent.
     */
    public void prepareVpn(VpnPrepareCallback callback) {
        Intent intent = VpnService.prepare(activity);
        if (intent == null) {
            callback.onPrepareGranted();
        } else {
            callback.onPrepareIntent(intent);
        }
    }

    /**
     * showDisconnectConfirm does not read the return value, and the implementation in toggleVpn
     * returns false on every path.
     */
    public interface ConfirmCallback {
        boolean onConfirm(boolean confirmed);
    }

    /**
     * The check only runs when ACTIVE_MAIN_UPDATE is set and the installed versionCode is below
     * LATEST_VERSION_CODE. Whether the local dialog or the store check is used depends on
     * ACTIVE_LOCAL_UPDATE.
     */
    public void checkForAppUpdate() {
        if (VpnSettings.getBoolean(SettingKey.ACTIVE_MAIN_UPDATE)) {
            try {
                PackageManager pm = activity.getPackageManager();
                // Reads versionCode of the installed package. A NameNotFoundException skips the
                // whole check silently.
                int currentVersion = pm.getPackageInfo(activity.getPackageName(), 0).versionCode;
                int latestVersion = VpnSettings.getInt(SettingKey.LATEST_VERSION_CODE);
                if (currentVersion < latestVersion) {
                    if (VpnSettings.getBoolean(SettingKey.ACTIVE_LOCAL_UPDATE)) {
                        showLocalUpdateDialog();
                    } else {
                        // Asks the Play update service asynchronously, and onUpdateCheckResult
                        // decides whether to show the market dialog. Only a success listener is
                        // attached.
                        AppUpdateManagerFactory.create(activity).getAppUpdateInfo().addOnSuccessListener(info -> onUpdateCheckResult(info));
                    }
                }
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
    }

    /**
     * Main connect/disconnect action. Without VPN consent it sets NEED_PERMISSION. With the
     * service running it asks whether to disconnect. Otherwise it checks the network, clears
     * network_stop, sets CONNECTING and connects, showing the connect interstitial first when the
     * ad settings allow it.
     */
    public void toggleVpn() {
        try {
            prepareVpn(new VpnPrepareCallback() {
                @Override
                public void onPrepareIntent(Intent intent) {
                    connectionState.setState(ConnectionState.NEED_PERMISSION);
                }

                @Override
                public void onPrepareGranted() {
                    boolean isConnected = ServiceUtil.isServiceRunning(activity, V2RayVpnService.class);
                    if (isConnected) {
                        showDisconnectConfirm(new ConfirmCallback() {
                            @Override
                            public boolean onConfirm(boolean confirmed) {
                                if (confirmed) {
                                    // After the user confirms: with ads off or not allowed it sets
                                    // network_stop and DISCONNECTED directly. With
                                    // ADMOB_AFTER_DISCONNECT it defers to showDisconnectAd.
                                    // Otherwise it sets the flag and state first, then shows the
                                    // disconnect interstitial with an empty callback.
                                    connectionState.setState(ConnectionState.DISCONNECTING);
                                    if (!VpnSettings.getBoolean(SettingKey.ACTIVE_ADMOB)
                                            || !AdHelper.canShowAds(activity)) {
                                        VpnSettings.putBoolean(SettingKey.network_stop, true);
                                        connectionState.setState(ConnectionState.DISCONNECTED);
                                        return false;
                                    }
                                    if (VpnSettings.getBoolean(SettingKey.ADMOB_AFTER_DISCONNECT)) {
                                        showDisconnectAd();
                                    } else {
                                        VpnSettings.putBoolean(SettingKey.network_stop, true);
                                        connectionState.setState(ConnectionState.DISCONNECTED);
                                        showDisconnectInterstitial(new AdFinishedCallback() {
                                            @Override
                                            public void onAdFinished(boolean fromAd) {
                                            }
                                        });
                                    }
                                    return false;
                                }
                                return false;
                            }
                        });
                        // Returns so that a tap on a running connection never also starts a new
                        // one.
                        return;
                    }
                    // With no network this path only shows a toast, and the state stays as it was.
                    if (!NetworkUtil.isNetworkAvailable(activity)) {
                        ToastUtil.showError(activity, activity.getString(R.string.diagnosis_network_message));
                    } else {
                        VpnSettings.putBoolean(SettingKey.network_stop, false);
                        connectionState.setState(ConnectionState.CONNECTING);
                        if (VpnSettings.getBoolean(SettingKey.ACTIVE_ADMOB) && AdHelper.canShowAds(activity)
                                && !VpnSettings.getBoolean(SettingKey.ADMOB_AFTER_CONNECT)) {
                            showConnectAdThenConnect();
                            return;
                        }
                        connectWithOptionalAd();
                    }
                }
            });
        } catch (Exception exception) {
            return;
        }
    }

    /**
     * Uses the same ad gate as toggleVpn, but without the permission check, the network check or
     * the network_stop update.
     */
    public void connectWithAds() {
        try {
            if (VpnSettings.getBoolean(SettingKey.ACTIVE_ADMOB) && AdHelper.canShowAds(activity)
                    && !VpnSettings.getBoolean(SettingKey.ADMOB_AFTER_CONNECT)) {
                showConnectAdThenConnect();
            } else {
                connectWithOptionalAd();
            }
        } catch (Exception exception) {
            return;
        }
    }

    /**
     * Posts connectAfterNetworkCheck to the UI thread, so callers on worker threads can use it.
     */
    public void connectOnUiThread() {
        try {
            activity.runOnUiThread(()->connectAfterNetworkCheck());
        } catch (Exception ignored) {
        }
    }

    /**
     * Connects to the server carried by an incoming intent. After the permission and network
     * checks it sets CONNECTING. When a connect ad applies, it stops any running VPN service,
     * shows the connect interstitial and connects once that attempt ends; otherwise it connects at
     * once. network_stop is not cleared on this path.
     */
    public void onVpnIntent(Intent intent) {
        try {
            prepareVpn(new VpnPrepareCallback() {
                @Override
                public void onPrepareIntent(Intent intent) {
                    connectionState.setState(ConnectionState.NEED_PERMISSION);
                }

                @Override
                public void onPrepareGranted() {
                    if (!NetworkUtil.isNetworkAvailable(activity)) {
                        ToastUtil.showError(activity, activity.getString(R.string.diagnosis_network_message));
                    } else {
                        connectionState.setState(ConnectionState.CONNECTING);
                        if (VpnSettings.getBoolean(SettingKey.ACTIVE_ADMOB) && AdHelper.canShowAds(activity)
                                && !VpnSettings.getBoolean(SettingKey.ADMOB_AFTER_CONNECT)) {
                            ServiceControl.stopVpnService(activity);
                            showConnectInterstitial(new AdFinishedCallback() {
                                @Override
                                public void onAdFinished(boolean fromAd) {
                                    // This intent is the outer method parameter; onPrepareGranted
                                    // has no parameter that hides it.
                                    startVpnFromIntent(intent);
                                }
                            });
                            return;
                        }

                        startVpnFromIntent(intent);
                    }
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Runs on a worker thread, and only when ACTIVE_SELECT_MAGIC is on. It stores a network name
     * in prefer_network for connectByPreferredNetwork: the active network's extra info with spaces
     * removed, or failing that the carrier name with spaces removed. A disconnected network or a
     * null carrier name stores nothing. A carrier name that is empty after stripping stores
     * "Unknown", which matches no case there.
     */
    public void detectNetworkName() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (VpnSettings.getBoolean(SettingKey.ACTIVE_SELECT_MAGIC)) {
                        ConnectivityManager cm = (ConnectivityManager) activity
                                .getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo info = cm.getActiveNetworkInfo();
                        if (info != null && info.isConnected()) {
                            String networkName = null;
                            String rawName = info.getExtraInfo();
                            // Example: "Some Carrier" becomes "SomeCarrier". Matching in
                            // connectByPreferredNetwork is case-sensitive, so only the exact
                            // spellings listed there select a filtered list.
                            if (rawName != null) networkName = rawName.replace(" ", "");

                            if (networkName == null || networkName.length() <= 0) {
                                networkName = CarrierUtil.getOperatorName(activity);
                                if (networkName == null) return;
                                networkName = networkName.replace(" ", "");
                                if (networkName.length() <= 0) {
                                    VpnSettings.putString(SettingKey.prefer_network, "Unknown");
                                    return;
                                }
                            }

                            VpnSettings.putString(SettingKey.prefer_network, networkName);
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        }).start();
    }

    /**
     * The flag defaults to true, so the first call on fresh preferences proceeds. It is cleared
     * before the token request, so if the token task fails the topic subscription is not tried
     * again on later calls.
     */
    public void initFirebaseInstall() {
        try {
            boolean firebaseInstall = prefs.getBoolean("installFirebase", true);
            if (firebaseInstall) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("installFirebase", false);
                editor.apply();
                // The token call only serves as a trigger; subscribeToMainTopic looks at whether
                // the task succeeded, not at the token.
                FirebaseInstallations.getInstance()
                        .getToken(false).addOnCompleteListener(VpnConnectController::subscribeToMainTopic);
            }
        } catch (IllegalArgumentException ignored) {
        }
    }

    /**
     * Shows an update dialog whose button opens the store page through the market: scheme. If that
     * startActivity throws, for example ActivityNotFoundException when no app handles market:
     * links, it falls back to the https store link.
     */
    public void showMarketDialog() {
        UpdateDialog dialog = new UpdateDialog(activity, activity.getString(R.string.please_update_from_market));
        View btnUpdate = dialog.findViewById(R.id.btn_update);
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
                    Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    activity.startActivity(myAppLinkToMarket);
                } catch (Exception exception) {
                    Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName());
                    Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    activity.startActivity(myAppLinkToMarket);
                }
            }
        });
        dialog.show();
    }

    /**
     * Below API 34 a home-key watcher finishes the activity when Home is pressed. The rest runs on
     * a worker thread: it applies the saved language when forced, loads AppSettings.profiles from
     * the store when the list is null or empty, and registers the timer and network receivers.
     */
    public void initOnCreate() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            watchHomeKey();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (VpnSettings.getBoolean(SettingKey.force_change_language)) {
                        LocaleManager.setLocale(activity, LocaleManager.getLanguage(activity));
                    }
                    ProfileStore db = new ProfileStore(activity);
                    // A null list is loaded here, and a list that exists but is empty is read
                    // again from the store just below.
                    if (AppSettings.profiles == null) {
                        AppSettings.profiles = db.getAllProfiles();
                    }

                    if (AppSettings.profiles.size() == 0)
                        AppSettings.profiles = db.getAllProfiles();

                    IntentFilter timeFilter = new IntentFilter(ConnectionTimer.UPDATE_TIME_ACTION);
                    IntentFilter networkFilter = new IntentFilter("com.v2ray.ang.service.UPDATE_NETWORK");

                    // From API 26 the overload with flags is used so the receivers are not
                    // exported; older releases use the two-argument form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        activity.registerReceiver(timeReceiver, timeFilter, Context.RECEIVER_NOT_EXPORTED);
                        activity.registerReceiver(networkReceiver, networkFilter, Context.RECEIVER_NOT_EXPORTED);
                    } else {
                        activity.registerReceiver(timeReceiver, timeFilter);
                        activity.registerReceiver(networkReceiver, networkFilter);
                    }

                } catch (Exception ignored) {
                }
            }
        }).start();
    }

    /**
     * Opens the private preference file the methods here share, and builds the native-ad helper
     * from the saved instance state with auto-load and auto-refresh off. bindViews and
     * initOnCreate are separate calls made by the owner.
     */
    public VpnConnectController(Activity activity, ConnectionState connectionState, TextView timerTextView,Bundle bundle) {
        this.activity = activity;
        this.connectionState = connectionState;
        this.timerText = timerTextView;
        prefs = activity.getSharedPreferences("my_app_vpn_conf", Context.MODE_PRIVATE);
        adHelper = new NativeAdBuilder(this.activity)
                .setAutoLoad(false)
                .setAutoRefresh(false)
                .setSavedState(bundle).setLayout(R.layout.ad_native).build();
    }

    /**
     * The drawer of the main screen, with its two entries: Language and About.
     */
    public void bindViews() {
        menu = activity.findViewById(R.id.drawer_layout);
        activity.findViewById(R.id.menu_language).setOnClickListener(view -> openFromMenu(Language.class));
        activity.findViewById(R.id.menu_about).setOnClickListener(view -> openFromMenu(About.class));
    }

    /**
     * menu is set only by bindViews; calling this before it throws NullPointerException. The
     * drawer is closed before the new screen starts.
     */
    private void openFromMenu(Class<?> screen) {
        menu.close();
        activity.startActivity(new Intent(activity, screen));
    }

    /**
     * The service has stopped, so the user's time no longer counts down.
     */
    public void handleServiceStopped() {
        ConnectionTimer.INSTANCE.stop();
    }

    /**
     * Takes the freshly synced profiles from the store.
     */
    public void refreshUi() {
        // Reads the store on the calling thread and replaces the shared static list that
        // filterProfilesByNetwork and autoConnectOnLaunch read.
        AppSettings.profiles = new ProfileStore(activity).getAllProfiles();
    }

    /**
     * True only when the default time zone ID is exactly "Asia/Tehran". Aliases, and other zones
     * with the same offset, return false.
     */
    public  boolean isTehranTimeZone() {
        Calendar calendar = Calendar.getInstance();
        java.util.TimeZone timeZone = calendar.getTimeZone();
        String timeZoneId = timeZone.getID();

        if (timeZoneId.equals("Asia/Tehran"))
            return true;
        else
            return false;
    }

    /**
     * Needs a network; without one it shows an error and returns. With ACTIVE_SU it syncs servers
     * directly. Otherwise it fetches profiles first and falls back to syncServers only when the
     * fetch fails. The progress dialog can be cancelled by the user.
     */
    public void showSyncServersDialog() {
        try {
            boolean isNetwork = NetworkUtil.isNetworkAvailable(activity);
            if (!isNetwork) {
                ToastUtil.showError(activity, activity.getString(R.string.diagnosis_network_message));
                return;
            }
            ConnectingDialog progressDialog = new ConnectingDialog(activity, activity.getString(R.string.wait_dialog), false);
            progressDialog.setCancelable(true);
            progressDialog.show();
            if (VpnSettings.getBoolean(SettingKey.ACTIVE_SU)) {
                AppSettings.syncServers(activity, (success, status) -> handleSuResult(progressDialog, success, status));
            } else {
                AppSettings.fetchProfiles(activity, new AppSettings.ProfilesCallback() {
                    // The result is handled as in handleSuResult, but only while the dialog is
                    // still showing. After the user has cancelled it, this result is ignored.
                    private void handleSyncResult(ConnectingDialog progressDialog, boolean success, String status) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            handleSuResult(progressDialog, success, status);
                        }
                    }

                    @Override
                    public void onSuccess() {
                        // Sets SERVERS_SYNCED and shows the toast before checking the dialog, so
                        // both happen even after the user has cancelled it.
                        connectionState.setState(ConnectionState.SERVERS_SYNCED);
                        ToastUtil.showSuccess(activity, activity.getString(R.string.synced_severs));
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onFailure() {
                        // When the fetch fails, the code falls back to a full sync, and its result
                        // goes through handleSyncResult.
                        AppSettings.syncServers(activity, (success, status) -> handleSyncResult(progressDialog, success, status));
                    }
                });
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Shows the update dialog with the local-update title. Unlike showMarketDialog, it attaches no
     * button handler.
     */
    public void showLocalUpdateDialog() {
        UpdateDialog dialog = new UpdateDialog(activity, activity.getString(R.string.local_update_title));
        dialog.show();
    }

    /**
     * Picks the profiles for the network name stored by detectNetworkName and connects to a random
     * one. An unknown name (including "Unknown"), or a known name with no matching profiles, falls
     * back to any stored server through connectFromAllServers. A null stored name makes the switch
     * throw NullPointerException.
     */
    public void connectByPreferredNetwork() {
        String brandName = VpnSettings.getString(SettingKey.prefer_network);
        java.util.ArrayList<ProfileModel> filteredProfiles = new java.util.ArrayList<>();
        switch (brandName) {
            case "Wi-Fi":
                filteredProfiles.addAll(filterProfilesByNetwork("wifi"));
                break;
            case "irancell":
            case "Irancell":
            case "mtnirancell":
                filteredProfiles.addAll(filterProfilesByNetwork("irancell"));
                break;
            case "mcinet":
            case "Mci":
            case "mci":
                filteredProfiles.addAll(filterProfilesByNetwork("mci"));
                break;
            default:
                connectFromAllServers();
                return;
        }
        if (filteredProfiles.size() == 0)
            connectFromAllServers();
        else
            connectRandomProfile(filteredProfiles);
    }

    /**
     * Registers a watcher that finishes the activity when Home is pressed; the recent-apps event
     * does nothing.
     */
    public void watchHomeKey() {
        HomeKeyWatcher homeKeyWatcher = new HomeKeyWatcher(activity);
        homeKeyWatcher.setListener(new HomeKeyWatcher.HomeKeyListener() {
            @Override
            public void onHomeKey() {
                activity.finish();
            }

            @Override
            public void onRecentApps() {
            }
        });
        homeKeyWatcher.register();
    }

    /**
     * While rating is active and not yet done, counts connects in the prefs key "rate_int_" and
     * shows the rate dialog once the count reaches NUMBER_TO_RATE. The count is never reset here.
     * With NUMBER_TO_RATE 3, calls 1 and 2 show nothing and every call from the third on shows the
     * dialog.
     */
    public void checkRateOnConnect() {
        try {
            boolean active = VpnSettings.getBoolean(SettingKey.ACTIVE_RATE);
            if (active) {
                boolean complete_rate_by_user = VpnSettings.getBoolean(SettingKey.complete_rate_by_user2);
                if (!complete_rate_by_user) {
                    int rate_int = prefs.getInt("rate_int_", 0);
                    rate_int++;
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("rate_int_", rate_int);
                    editor.apply();
                    int numberToRate = VpnSettings.getInt(SettingKey.NUMBER_TO_RATE);
                    if (rate_int >= numberToRate) {
                        RateDialog rateDialog = new RateDialog(activity, activity.getString(R.string.alreay_rate));
                        rateDialog.show();
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Counts the same way as checkRateOnConnect, with its own key "rate_int_open" and threshold
     * NUMBER_TO_RATE_OPEN, but only while V2RayVpnService is running. When it is not, the counter
     * does not move.
     */
    public void checkRateOnOpen() {
        try {
            boolean isConnected = ServiceUtil.isServiceRunning(activity, V2RayVpnService.class);
            if (isConnected) {
                boolean active = VpnSettings.getBoolean(SettingKey.ACTIVE_RATE_IN_OPEN);
                if (active) {
                    boolean complete_rate_by_user = VpnSettings.getBoolean(SettingKey.complete_rate_by_user2);
                    if (!complete_rate_by_user) {
                        int rate_int = prefs.getInt("rate_int_open", 0);
                        rate_int++;
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("rate_int_open", rate_int);
                        editor.apply();
                        int numberToRate = VpnSettings.getInt(SettingKey.NUMBER_TO_RATE_OPEN);
                        if (rate_int >= numberToRate) {
                            RateDialog rateDialog = new RateDialog(activity, activity.getString(R.string.alreay_rate));
                            rateDialog.show();
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Same flow as showSyncServersDialog, but no SERVERS_SYNCED state is ever set.
     */
    public void showSyncServersDialogAlt() {
        try {
            boolean isNetwork = NetworkUtil.isNetworkAvailable(activity);
            if (!isNetwork) {
                ToastUtil.showError(activity, activity.getString(R.string.diagnosis_network_message));
                return;
            }
            ConnectingDialog progressDialog = new ConnectingDialog(activity, activity.getString(R.string.wait_dialog), false);
            progressDialog.setCancelable(true);
            progressDialog.show();
            if (VpnSettings.getBoolean(SettingKey.ACTIVE_SU)) {
                AppSettings.syncServers(activity, (success, status) -> handleSuResultBasic(progressDialog, success, status));
            } else {
                AppSettings.fetchProfiles(activity, new AppSettings.ProfilesCallback() {
                    private void handleSyncResult(ConnectingDialog progressDialog, boolean success, String status) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            handleSuResultBasic(progressDialog, success, status);
                        }
                    }

                    @Override
                    public void onSuccess() {
                        ToastUtil.showSuccess(activity, activity.getString(R.string.synced_severs));
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onFailure() {
                        AppSettings.syncServers(activity, (success, status) -> handleSyncResult(progressDialog, success, status));
                    }
                });
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Runs 3 seconds later on the main thread. When AdMob is active, allowed and set to show after
     * connecting, it either opens AfterConnect for a result (when forced) or shows the connect
     * interstitial.
     */
    public void showDelayedInterstitial() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (VpnSettings.getBoolean(SettingKey.ACTIVE_ADMOB)) {
                        if (AdHelper.canShowAds(activity)) {
                            boolean adConnect = VpnSettings.getBoolean(SettingKey.ADMOB_AFTER_CONNECT);
                            if (adConnect) {
                                boolean forceConnectAd = VpnSettings.getBoolean(SettingKey.ADMOB_AFTER_CONNECT_FORCE);
                                if (forceConnectAd) {
                                    Intent intent = new Intent(activity, AfterConnect.class);
                                    activity.startActivityForResult(intent, AfterConnect.requestCode);
                                } else {
                                    showConnectInterstitial(new AdFinishedCallback() {
                                        @Override
                                        public void onAdFinished(boolean fromAd) {
                                        }
                                    });
                                }
                            }
                        }
                    }

                    // Set right after the ad branch has only been started, so it does not wait for
                    // the ad to finish. It is skipped only if an exception is thrown first.
                    connectionState.setState(ConnectionState.POST_CONNECT);
                } catch (Exception ignored) {
                }
            }
        }, 3000L);
    }

    /**
     * If the service is not running, it returns when the profiles are null and opens the sync
     * dialog instead when the list is empty. It then calls toggleVpn; when the service is already
     * running, that shows the disconnect confirmation.
     */
    public void autoConnectOnLaunch() {
        try {
            boolean isConnected = ServiceUtil.isServiceRunning(activity, V2RayVpnService.class);
            if (!isConnected) {
                ArrayList<ProfileModel> profiles = AppSettings.profiles;
                if (profiles == null) return;

                if (profiles.size() <= 0) {
                    showSyncServersDialog();
                    return;
                }

                // Only with ACTIVE_TIME_ZONE on and outside Tehran time: both ad flags are written
                // as false, so they stay off for later connects too.
                if (VpnSettings.getBoolean(SettingKey.ACTIVE_TIME_ZONE)) {
                    boolean result = isTehranTimeZone();
                    if (!result) {
                        VpnSettings.putBoolean(SettingKey.ADMOB_AFTER_CONNECT, false);
                        VpnSettings.putBoolean(SettingKey.ADMOB_AFTER_DISCONNECT, false);
                    }
                }
            }
            toggleVpn();
        } catch (Exception ignored) {
        }
    }

    /**
     * Runs on the UI thread. The callback fires once loading ends, on failure as well as on
     * success, right after show(activity) is called for a loaded ad. fromAd is always true in the
     * code shown.
     */
    public void showConnectInterstitial(AdFinishedCallback callback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdRequest adRequest = new AdRequest.Builder().build();
                    InterstitialAd.load(activity, VpnSettings.getString(SettingKey.TOKEN_INTERSTITIAL_CONNECT), adRequest, new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError error) {
                            callback.onAdFinished(true);
                        }

                        @Override
                        public void onAdLoaded(InterstitialAd interstitialAd) {
                            if (interstitialAd != null) {
                                interstitialAd.show(activity);
                            }
                            callback.onAdFinished(true);
                        }
                    });
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * Stops any running VPN service before the interstitial, then picks a server once the ad
     * attempt ends, whether the ad loaded or not.
     */
    public void showConnectAdThenConnect() {
        ServiceControl.stopVpnService(activity);
        showConnectInterstitial(new AdFinishedCallback() {
            @Override
            public void onAdFinished(boolean fromAd) {
                connectWithOptionalAd();
            }
        });
    }

    /**
     * Same as showConnectInterstitial but with the disconnect ad unit. The callback fires after
     * show() is called or after a load failure, not when the ad is closed.
     */
    public void showDisconnectInterstitial(AdFinishedCallback callback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdRequest adRequest = new AdRequest.Builder().build();
                    InterstitialAd.load(activity, VpnSettings.getString(SettingKey.TOKEN_INTERSTITIAL_DISCONNECT), adRequest, new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError error) {
                            callback.onAdFinished(true);
                        }

                        @Override
                        public void onAdLoaded(InterstitialAd interstitialAd) {
                            if (interstitialAd != null) {
                                interstitialAd.show(activity);
                            }
                            callback.onAdFinished(true);
                        }
                    });
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * Offers a rewarded video for extra minutes. Yes runs runVideoReward when allowed and always
     * closes the dialog; no just closes it.
     */
    public void showRewardDialogConnect(TextView txtNumberOfVideo) {
        try {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity, R.style.RateDialogTheme);
            View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_reward, null);
            dialogBuilder.setView(dialogView);
            TextView rewardTitleText = dialogView.findViewById(R.id.textView5);
            TextView titleDialog = dialogView.findViewById(R.id.title_dialog);
            TextView btnYes = dialogView.findViewById(R.id.btn_yes);
            TextView btnNo = dialogView.findViewById(R.id.btn_no);
            // Same view id as titleDialog, so the for_add_minute text set below replaces whatever
            // that view held.
            TextView txtMinuteAfterReward = dialogView.findViewById(R.id.title_dialog);
            RelativeLayout layoutYes = dialogView.findViewById(R.id.layoutYes);
            RelativeLayout layoutNo = dialogView.findViewById(R.id.layoutNo);
            rewardTitleText.setText(activity.getString(R.string.rewardTitle));
            btnYes.setText(activity.getString(R.string.watch_ad_click));
            btnNo.setText(activity.getString(R.string.lets_do_it_nohup));
            ToastUtil.applyFont(activity, rewardTitleText);
            ToastUtil.applyFont(activity, titleDialog);
            ToastUtil.applyFont(activity, txtMinuteAfterReward);
            ToastUtil.applyFont(activity, btnYes);
            ToastUtil.applyFont(activity, btnNo);
            // The minute value is passed as a String, so the for_add_minute format needs a
            // string-compatible specifier for it.
            txtMinuteAfterReward.setText(String.format(activity.getString(R.string.for_add_minute), String.valueOf(VpnSettings.getInt(SettingKey.NUMBER_MINUTE_GIFT_TO_USER_AFTER_REWARD))));
            AlertDialog alert = dialogBuilder.create();
            alert.show();
            layoutYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean activeTimeZone = VpnSettings.getBoolean(SettingKey.ACTIVE_TIME_ZONE);
                    if (activeTimeZone) {
                        boolean result = isTehranTimeZone();
                        boolean isConnected = ServiceUtil.isServiceRunning(activity, V2RayVpnService.class);
                        // Outside the Tehran time zone the reward is always allowed
                        if (!result || isConnected)
                            runVideoReward(txtNumberOfVideo);
                        else
                            ToastUtil.showError(activity, activity.getString(R.string.you_must_be_vpn_connect));
                    } else {
                        // Without the time-zone setting, the reward requires a running VPN
                        // service.
                        boolean isConnected = ServiceUtil.isServiceRunning(activity, V2RayVpnService.class);
                        if (isConnected)
                            runVideoReward(txtNumberOfVideo);
                        else
                            ToastUtil.showError(activity, activity.getString(R.string.you_must_be_vpn_connect));
                    }
                    if (alert != null && alert.isShowing()) {
                        alert.dismiss();
                    }
                }
            });
            layoutNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (alert != null && alert.isShowing()) {
                        alert.dismiss();
                    }
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Same dialog as showRewardDialogConnect, but for the interstitial reward: the minute text
     * uses NUMBER_MINUTE_GIFT_TO_USER_AFTER_INTERSTITIAL and yes leads to runInterstitialReward.
     */
    public void showRewardDialogInterstitial(TextView txtNumberOfVideo) {
        try {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity, R.style.RateDialogTheme);
            View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_reward, null);
            dialogBuilder.setView(dialogView);
            TextView rewardTitleText = dialogView.findViewById(R.id.textView5);
            TextView titleDialog = dialogView.findViewById(R.id.title_dialog);
            TextView btnYes = dialogView.findViewById(R.id.btn_yes);
            TextView btnNo = dialogView.findViewById(R.id.btn_no);
            TextView txtMinuteAfterReward = dialogView.findViewById(R.id.title_dialog);
            RelativeLayout layoutYes = dialogView.findViewById(R.id.layoutYes);
            RelativeLayout layoutNo = dialogView.findViewById(R.id.layoutNo);
            rewardTitleText.setText(activity.getString(R.string.rewardTitle));
            txtMinuteAfterReward.setText(String.format(activity.getString(R.string.for_add_minute), String.valueOf(VpnSettings.getInt(SettingKey.NUMBER_MINUTE_GIFT_TO_USER_AFTER_INTERSTITIAL))));
            btnYes.setText(activity.getString(R.string.watch_ad_click));
            btnNo.setText(activity.getString(R.string.lets_do_it_nohup));
            ToastUtil.applyFont(activity, rewardTitleText);
            ToastUtil.applyFont(activity, titleDialog);
            ToastUtil.applyFont(activity, txtMinuteAfterReward);
            ToastUtil.applyFont(activity, btnYes);
            ToastUtil.applyFont(activity, btnNo);
            AlertDialog alert = dialogBuilder.create();
            alert.show();
            layoutYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean activeTimeZone = VpnSettings.getBoolean(SettingKey.ACTIVE_TIME_ZONE);
                    if (activeTimeZone) {
                        boolean result = isTehranTimeZone();
                        boolean isConnected = ServiceUtil.isServiceRunning(activity, V2RayVpnService.class);
                        // Outside the Tehran time zone the reward is always allowed
                        if (!result || isConnected)
                            runInterstitialReward(txtNumberOfVideo);
                        else
                            ToastUtil.showError(activity, activity.getString(R.string.you_must_be_vpn_connect));
                    } else {
                        boolean isConnected = ServiceUtil.isServiceRunning(activity, V2RayVpnService.class);
                        if (isConnected)
                            runInterstitialReward(txtNumberOfVideo);
                        else
                            ToastUtil.showError(activity, activity.getString(R.string.you_must_be_vpn_connect));
                    }
                    if (alert != null && alert.isShowing()) {
                        alert.dismiss();
                    }
                }
            });
            layoutNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (alert != null && alert.isShowing()) {
                        alert.dismiss();
                    }
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Whole tens of count, times the prefs minute value, in ms. Count 10 with the default 15 gives
     * 15 × 60,000 = 900,000; counts 0 to 9 give 0; count 25 gives 2 × 15 × 60,000 = 1,800,000. The
     * product is computed in int and widened to long only on return.
     */
    public long rewardMillisAfterVideo(int count) {
        int rewardTime = prefs.getInt("NUMBER_MINUTE_GIFT_TO_USER_AFTER_REWARD", 15);
        return (count / 10) * rewardTime * 60 * 1000;
    }

    /**
     * Same as rewardMillisAfterVideo, with its own key and a default of 20 minutes: count 10 gives
     * 1,200,000 ms.
     */
    public long rewardMillisAfterInterstitial(int count) {
        int rewardTime = prefs.getInt("NUMBER_MINUTE_GIFT_TO_USER_AFTER_INTERSTITIAL", 20);
        return (count / 10) * rewardTime * 60 * 1000;
    }

    /**
     * Saves the name under "country_selected_is", then maps its lower-cased form to a flag
     * drawable. Any unlisted name, including an empty one, gets the United States flag. A null
     * name is saved but then throws at toLowerCase, and the catch leaves the view unchanged.
     */
    public void setCountryFlag(String countryName, ImageView flagView) {
        try {
            int drawableId;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("country_selected_is", countryName);
            editor.apply();
            // Some multi-word names are listed with both underscore and space. "new_zealand" has
            // only the underscore form, so "new zealand" falls to the default.
            switch (countryName.toLowerCase()) {
                case "albania":
                    drawableId = R.drawable.flag_albania;
                    break;
                case "argentina":
                    drawableId = R.drawable.flag_argentina;
                    break;
                case "armenia":
                    drawableId = R.drawable.flag_armenia;
                    break;
                case "azerbaijan":
                    drawableId = R.drawable.flag_azerbaijan;
                    break;
                case "belarus":
                    drawableId = R.drawable.flag_belarus;
                    break;
                case "belgium":
                    drawableId = R.drawable.flag_belgium;
                    break;
                case "brazil":
                    drawableId = R.drawable.flag_brazil;
                    break;
                case "canada":
                    drawableId = R.drawable.flag_canada;
                    break;
                case "china":
                    drawableId = R.drawable.flag_china;
                    break;
                case "colombia":
                    drawableId = R.drawable.flag_colombia;
                    break;
                case "czechia":
                case "czech":
                    drawableId = R.drawable.flag_czechia;
                    break;
                case "denmark":
                    drawableId = R.drawable.flag_denmark;
                    break;
                case "egypt":
                    drawableId = R.drawable.flag_egypt;
                    break;
                case "finland":
                    drawableId = R.drawable.flag_finland;
                    break;
                case "france":
                    drawableId = R.drawable.flag_france;
                    break;
                case "germany":
                    drawableId = R.drawable.flag_germany;
                    break;
                case "greece":
                    drawableId = R.drawable.flag_greece;
                    break;
                case "iceland":
                    drawableId = R.drawable.flag_iceland;
                    break;
                case "india":
                    drawableId = R.drawable.flag_india;
                    break;
                case "indonesia":
                    drawableId = R.drawable.flag_indonesia;
                    break;
                case "ireland":
                    drawableId = R.drawable.flag_ireland;
                    break;
                case "italy":
                    drawableId = R.drawable.flag_italy;
                    break;
                case "japan":
                    drawableId = R.drawable.flag_japan;
                    break;
                case "kuwait":
                    drawableId = R.drawable.flag_kuwait;
                    break;
                case "malaysia":
                    drawableId = R.drawable.flag_malaysia;
                    break;
                case "mali":
                    drawableId = R.drawable.flag_mali;
                    break;
                case "mexico":
                    drawableId = R.drawable.flag_mexico;
                    break;
                case "netherlands":
                    drawableId = R.drawable.flag_netherlands;
                    break;
                case "nepal":
                    drawableId = R.drawable.flag_nepal;
                    break;
                case "new_zealand":
                    drawableId = R.drawable.flag_new_zealand;
                    break;
                case "pakistan":
                    drawableId = R.drawable.flag_pakistan;
                    break;
                case "philippines":
                    drawableId = R.drawable.flag_philippines;
                    break;
                case "portugal":
                    drawableId = R.drawable.flag_portugal;
                    break;
                case "qatar":
                    drawableId = R.drawable.flag_qatar;
                    break;
                case "romania":
                    drawableId = R.drawable.flag_romania;
                    break;
                case "russia":
                    drawableId = R.drawable.flag_russia;
                    break;
                case "spain":
                    drawableId = R.drawable.flag_spain;
                    break;
                case "sweden":
                    drawableId = R.drawable.flag_sweden;
                    break;
                case "taiwan":
                    drawableId = R.drawable.flag_taiwan;
                    break;
                case "tajikistan":
                    drawableId = R.drawable.flag_tajikistan;
                    break;
                case "tanzania":
                    drawableId = R.drawable.flag_tanzania;
                    break;
                case "thailand":
                    drawableId = R.drawable.flag_thailand;
                    break;
                case "turkey":
                    drawableId = R.drawable.flag_turkey;
                    break;
                case "ukraine":
                    drawableId = R.drawable.flag_ukraine;
                    break;
                case "united_kingdom":
                case "united kingdom":
                case "uk":
                    drawableId = R.drawable.flag_united_kingdom;
                    break;
                case "uzbekistan":
                    drawableId = R.drawable.flag_uzbekistan;
                    break;
                case "united_states":
                case "united states":
                default:
                    drawableId = R.drawable.flag_united_states;
                    break;
            }
            // Each flag is drawn slightly translucent, with 10 px padding on every side.
            flagView.setImageResource(drawableId);
            flagView.setAlpha(0.8F);
            flagView.setPadding(10, 10, 10, 10);
        } catch (Exception ignored) {
        }
    }

    /**
     * Takes the first signing certificate of the installed package, hashes its encoded form with
     * SHA-256 and compares the hex string with two expected values from AppSettings. A match with
     * either one returns normally, and so does any Throwable raised along the way.
     */
    public void verifySignature() {
        try {
            byte[] sigBytes = activity.getPackageManager().getPackageInfo(activity.getPackageName(),
                    PackageManager.GET_SIGNATURES).signatures[0].toByteArray();
            ByteArrayInputStream inputStream = new ByteArrayInputStream(sigBytes);
            Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X509")
                    .generateCertificate(inputStream);
            String realSignature = AppSettings.getSecureAppDeveloper();
            String realSignatureB = AppSettings.getSecureAppGooglePlay();
            // The comparison is exact string equality, so the hex from bytesToHex and the stored
            // values must use the same letter case.
            if (AppSettings.bytesToHex(AppSettings.sha256(certificate.getEncoded())).equals(realSignature))
                return;
            if (AppSettings.bytesToHex(AppSettings.sha256(certificate.getEncoded())).equals(realSignatureB))
                return;
        } catch (Throwable e) {
            return;
        }
        // Signature does not match any known certificate: fail hard
        new ArrayList<>().get(0);
        throw new SecurityException("362555");
    }
}
