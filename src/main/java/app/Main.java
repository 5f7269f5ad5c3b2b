/*
 * Drives the main VPN screen. It builds the views and click handlers, creates a
 * VpnConnectController that does the connecting, menu, ad and rating work, and turns
 * ConnectionState event codes into the connecting, connected, disconnected and stopped UI states.
 * onEvent maps each code to a Runnable run on the UI thread, and the post* methods likewise move
 * to the UI thread before their show* counterparts change views. While connected, a one-second
 * Handler loop adds TrafficStats byte deltas to running totals saved in the my_app_vpn_conf
 * preferences; loadTraffic reads them back on creation and resetTraffic zeroes them when stopped.
 * The rotateSet spinner is started in the idle and connecting states and cancelled in the
 * connected and stopped states.
 */
package app;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.TrafficStats;
import android.net.VpnService;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import app.settings.VpnSettings;
import app.prinera.AdHelper;
import app.prinera.AppInit;
import app.prinera.ConnectionState;
import app.prinera.VpnConnectController;

import com.v2ray.ang.dto.ServerConfig;
import com.v2ray.ang.service.V2RayVpnService;
import com.v2ray.ang.util.ServiceControl;

import util.ServiceUtil;
import util.ToastUtil;
import locale.LocaleManager;

import java.util.Locale;

/**
 * Activity for the main VPN screen. It receives ConnectionState events only while resumed, because it
 * registers in onResume and unregisters in onPause, and it routes every UI change to the main
 * thread.
 */
public class Main extends AppCompatActivity implements ConnectionState.Listener {
    /**
     * Main-looper handler used for the traffic loop. removeCallbacksAndMessages(null) on it, in
     * scheduleTrafficUpdate, showDisconnected, showStopped and onDestroy, drops any pending tick.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    TextView statusText, titleText, serverNameText, uploadText, downloadText, detailText;
    ImageView spinnerImage, shieldImage, flagImage;
    /**
     * Created in onCreate and handed to the VpnConnectController, so the activity and the
     * controller work with the same instance.
     */
    public ConnectionState connectionState;
    VpnConnectController controller;
    RelativeLayout serverSelectLayout, connectLayout;
    LinearLayout statusLayout, rewardLayout, interstitialLayout, actionLayout;
    ImageView menuButton, iconImage, toggleButton, statusIcon;
    TextView interstitialText;
    TextView rewardText;
    /**
     * startTime, rxStartBytes and txStartBytes are the baseline of the last tick. totalRxBytes and
     * totalTxBytes are running byte sums persisted under the keys totalRxBytes and totalTxBytes.
     */
    long startTime, rxStartBytes, txStartBytes, totalRxBytes, totalTxBytes;
    /**
     * Built in setupRotation, which initViews calls, so any show* method that starts or cancels it
     * needs initViews to have run first.
     */
    private AnimatorSet rotateSet;

    /**
     * Registered as a field initializer, so it exists before the activity starts, as the Activity
     * Result API requires. It receives the result of the VpnService.prepare consent intent
     * launched on the NEED_PERMISSION event.
     */
    private final ActivityResultLauncher<Intent> resultLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    result -> {
                        handleVpnPermission(result);
                    });

    /**
     * Every caller in this class passes null, so showConnected takes its saved-name branch.
     * runOnUiThread lets this be called from any thread.
     */
    private void updateServerUi(ServerConfig config) {
        runOnUiThread(() -> showConnected(config));
    }

    /**
     * Must run after setContentView, because each findViewById assumes the activity_main layout.
     * The click handlers use controller, which onCreate assigns right after this method returns.
     */
    private void initViews() {
        flagImage = findViewById(R.id.flag_image);
        statusIcon = findViewById(R.id.status_icon);
        serverSelectLayout = findViewById(R.id.server_select_layout);
        connectLayout = findViewById(R.id.connect_layout);
        spinnerImage = findViewById(R.id.spinner_image);
        shieldImage = findViewById(R.id.shield_image);
        statusLayout = findViewById(R.id.status_layout);
        actionLayout = findViewById(R.id.action_layout);
        rewardLayout = findViewById(R.id.reward_layout);
        interstitialLayout = findViewById(R.id.interstitial_layout);
        titleText = findViewById(R.id.title_text);
        rewardText = findViewById(R.id.reward_text);
        interstitialText = findViewById(R.id.interstitial_text);
        iconImage = findViewById(R.id.icon_image);
        menuButton = findViewById(R.id.menu_button);
        toggleButton = findViewById(R.id.toggle_button);
        serverNameText = findViewById(R.id.server_name_text);
        downloadText = findViewById(R.id.download_text);
        uploadText = findViewById(R.id.upload_text);
        detailText = findViewById(R.id.detail_text);
        statusText = findViewById(R.id.status_text);

        // Needs spinnerImage found above, since the animator targets that view.
        setupRotation();
        ToastUtil.applyFont(this, titleText);
        ToastUtil.applyFont(this, statusText);
        ToastUtil.applyFont(this, serverNameText);
        ToastUtil.applyFont(this, downloadText);
        ToastUtil.applyFont(this, uploadText);
        ToastUtil.applyFont(this, detailText);
        ToastUtil.applyFont(this, rewardText);
        ToastUtil.applyFont(this, interstitialText);

        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controller.menu.open();
            }
        });
        toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controller.toggleVpn();
            }
        });

        // Starts the server list for a result. onActivityResult handles ListServer.requestCode by
        // showing the chosen name and passing the intent on to the controller.
        serverSelectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Main.this, ListServer.class);
                startActivityForResult(intent, ListServer.requestCode);
                overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
            }
        });

        // The setting is divided by 60 as a double, so the reward text can get a fraction, for
        // example 90 gives 1.5, together with the remaining video count.
        double time = VpnSettings.getInt(VpnSettings.SettingKey.NUMBER_MINUTE_GIFT_TO_USER_AFTER_REWARD);
        double min = time / 60;
        int video = VpnSettings.getInt(VpnSettings.SettingKey.number_of_video_reward);
        rewardText.setText(String.format(getString(R.string.reward_info), min, video));
        rewardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The count is read again at click time, so the click is refused once the stored
                // value reaches 0 or less, even if the label still shows an older count.
                int check_number_video = VpnSettings.getInt(VpnSettings.SettingKey.number_of_video_reward);
                if (check_number_video <= 0) {
                    ToastUtil.showError(Main.this, getString(R.string.no_video_left));
                } else {
                    controller.showRewardDialogConnect(rewardText);
                }
            }
        });

        // The reward row is shown only when both the ACTIVE_ADMOB setting and AdHelper.canShowAds
        // allow it. The same test decides the interstitial row below.
        if (VpnSettings.getBoolean(VpnSettings.SettingKey.ACTIVE_ADMOB) && AdHelper.canShowAds(this)) {
            rewardLayout.setVisibility(View.VISIBLE);
        } else {
            rewardLayout.setVisibility(View.GONE);
        }

        // Unlike the reward text, the minutes here go into the format as an int without any
        // division.
        int interstitialMinutes = VpnSettings.getInt(VpnSettings.SettingKey.NUMBER_MINUTE_GIFT_TO_USER_AFTER_INTERSTITIAL);
        int interstitialCount = VpnSettings.getInt(VpnSettings.SettingKey.number_of_video_interstitial);
        interstitialText.setText(String.format(getString(R.string.interstitial_info), interstitialMinutes, interstitialCount));
        interstitialLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int check_number_video = VpnSettings.getInt(VpnSettings.SettingKey.number_of_video_interstitial);
                if (check_number_video <= 0) {
                    ToastUtil.showError(Main.this, getString(R.string.no_video_left));
                } else {
                    controller.showRewardDialogInterstitial(interstitialText);
                }
            }
        });
        if (VpnSettings.getBoolean(VpnSettings.SettingKey.ACTIVE_ADMOB) && AdHelper.canShowAds(this)) {
            interstitialLayout.setVisibility(View.VISIBLE);
        } else {
            interstitialLayout.setVisibility(View.GONE);
        }
        connectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.autoConnectOnLaunch();
            }
        });
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for setStatusBarColor and
        // setNavigationBarColor to take effect.
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.parseColor("#FF9900"));
        window.setNavigationBarColor(Color.parseColor("#FF9900"));
    }


    /**
     * Takes a fresh traffic baseline and starts the one-second loop without zeroing the totals, so
     * counts from loadTraffic or earlier ticks keep growing. The shown name comes from the config
     * when one is given, and otherwise from set_main_vpn_name with server1 as the default. A
     * non-null config also saves its name there, where showDisconnected reads it.
     */
    private void showConnected(ServerConfig serverConfig) {
        startTime = System.currentTimeMillis();
        rxStartBytes = TrafficStats.getTotalRxBytes();
        txStartBytes = TrafficStats.getTotalTxBytes();
        scheduleTrafficUpdate();
        flagImage.setVisibility(View.VISIBLE);
        // With no config the flag falls back to the saved country_name setting.
        controller.setCountryFlag(serverConfig == null ? VpnSettings.getString(VpnSettings.SettingKey.country_name) : serverConfig.getCountry(), flagImage);
        statusText.setVisibility(View.VISIBLE);
        statusLayout.setVisibility(View.VISIBLE);
        actionLayout.setVisibility(View.VISIBLE);
        // This later call wins, so the status line ends up hidden in the connected state.
        statusText.setVisibility(View.GONE);
        shieldImage.setImageResource(R.drawable.shield_connected);
        spinnerImage.setImageResource(R.drawable.spinner_connected);
        statusIcon.setImageTintList(ColorStateList.valueOf(Color.parseColor("#4CAF50")));
        // Cancelling here ends the spinner rotation started by showDisconnected or showConnecting.
        rotateSet.cancel();
        detailText.setVisibility(View.VISIBLE);
        Animation slideUpAnim = AnimationUtils.loadAnimation(this, R.anim.slide_up);
        long startOffset = 2000;
        slideUpAnim.setStartTime(startOffset);
        if (serverConfig == null) {
            serverNameText.setText(String.format(getString(R.string.connected_server), prefs.getString("set_main_vpn_name", "server1")));
        } else {
            serverNameText.setText(String.format(getString(R.string.connected_server), serverConfig.getName_config()));
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("set_main_vpn_name", serverConfig.getName_config());
            editor.apply();
        }
    }

    private void showStartedToast() {
        Toast.makeText(this, "دریافت شد: showToast", Toast.LENGTH_SHORT).show();
    }

    /**
     * Takes the intent from VpnService.prepare. The result returns to handleVpnPermission through
     * resultLauncher.
     */
    private void launchVpnPermission(Intent intent) {
        resultLauncher.launch(intent);
    }

    /**
     * Runs on the CONNECTED event. It shows the connected UI and then asks for a rating only when
     * ads are off; the AfterConnect branch of onActivityResult does the rating check in the
     * opposite case. The delayed interstitial is scheduled either way.
     */
    private void startVpnFlow() {
        updateServerUi(null);

        if (!(VpnSettings.getBoolean(VpnSettings.SettingKey.ACTIVE_ADMOB) && AdHelper.canShowAds(this))) {
            controller.checkRateOnConnect();
        }
        controller.showDelayedInterstitial();
    }

    /**
     * Uses a fresh Handler instead of the handler field, so clearing that field does not cancel
     * this 500 ms reconnect. DelayedTask then calls controller.autoConnectOnLaunch.
     */
    private void scheduleConnect() {
        new Handler(Looper.getMainLooper()).postDelayed(new DelayedTask(this), 500);
    }

    /**
     * Stops the V2Ray service only if it is running, but always notifies the controller, so its
     * stop handling runs even when the service was already down.
     */
    private void stopVpnService() {
        if (ServiceUtil.isServiceRunning(this, V2RayVpnService.class))
            ServiceControl.stopVpnService(this);
        controller.handleServiceStopped();
    }

    /**
     * Only a RESULT_OK consent goes on to connect. A refused or cancelled dialog leads to nothing
     * here.
     */
    private void handleVpnPermission(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            controller.connectOnUiThread();
        }
    }

    /**
     * Public entry points like this one may be called off the main thread. Each post* method
     * defers its show* counterpart to the UI thread.
     */
    public void postDisconnected() {
        runOnUiThread(this::showDisconnected);
    }

    public void postDisconnectedWithName(String serverName) {
        runOnUiThread(() -> showDisconnectedWithName(serverName));
    }

    /**
     * Clears the traffic loop before resetting the views, so no pending tick writes speeds onto
     * the disconnected screen. The name shown is the saved set_main_vpn_name.
     */
    private void showDisconnected() {
        handler.removeCallbacksAndMessages(null);
        flagImage.setImageResource(R.drawable.flag_default);
        spinnerImage.setImageResource(R.drawable.spinner_idle);
        statusLayout.setVisibility(View.GONE);
        actionLayout.setVisibility(View.GONE);
        serverNameText.setText(String.format(getString(R.string.selected_server), prefs.getString("set_main_vpn_name", "server1")));
        statusText.setText(getString(R.string.not_connected));
        statusIcon.setImageTintList(ColorStateList.valueOf(Color.parseColor("#DBD6CE")));
        rotateSet.start();
    }

    /**
     * Unlike showDisconnected, this does not clear the handler. A null name puts the not-connected
     * text in the server-name slot.
     */
    private void showDisconnectedWithName(String serverName) {
        flagImage.setImageResource(R.drawable.flag_default);
        spinnerImage.setImageResource(R.drawable.spinner_idle);
        statusLayout.setVisibility(View.GONE);
        actionLayout.setVisibility(View.GONE);
        if (serverName != null) {
            serverNameText.setText(String.format(getString(R.string.selected_server), serverName));
        } else {
            serverNameText.setText(getString(R.string.not_connected));
        }
        statusText.setText(getString(R.string.not_connected));

        statusIcon.setImageTintList(ColorStateList.valueOf(Color.parseColor("#DBD6CE")));
        rotateSet.start();
    }

    public void postConnecting() {
        runOnUiThread(this::showConnecting);
    }

    /**
     * Hides the speed and action rows and starts the spinner. detailText becomes INVISIBLE, so it
     * keeps its layout space.
     */
    private void showConnecting() {
        flagImage.setImageResource(R.drawable.flag_default);
        shieldImage.setImageResource(R.drawable.shield_disconnected);
        statusText.setVisibility(View.VISIBLE);
        statusLayout.setVisibility(View.GONE);
        actionLayout.setVisibility(View.GONE);
        spinnerImage.setImageResource(R.drawable.spinner_idle);
        statusText.setText(getString(R.string.connecting));
        serverNameText.setText(getString(R.string.connecting));
        statusIcon.setImageTintList(ColorStateList.valueOf(Color.parseColor("#DBD6CE")));
        rotateSet.start();
        detailText.setVisibility(View.INVISIBLE);
    }

    public void postStopped() {
        runOnUiThread(this::showStopped);
    }

    /**
     * Besides resetting the views, stops the VPN service if it is still running and zeroes and
     * saves the traffic totals through resetTraffic, so the next connection counts from 0.
     */
    private void showStopped() {
        handler.removeCallbacksAndMessages(null);
        if (ServiceUtil.isServiceRunning(this, V2RayVpnService.class))
            ServiceControl.stopVpnService(this);
        flagImage.setVisibility(View.VISIBLE);
        statusText.setVisibility(View.VISIBLE);
        statusText.setText(getString(R.string.stopped));
        spinnerImage.setImageResource(R.drawable.spinner_stopped);
        serverNameText.setText(getString(R.string.stopped_title));
        statusIcon.setImageTintList(ColorStateList.valueOf(Color.parseColor("#DBD6CE")));
        flagImage.setImageResource(R.drawable.flag_default);
        rotateSet.cancel();
        statusLayout.setVisibility(View.GONE);
        actionLayout.setVisibility(View.GONE);
        shieldImage.setImageResource(R.drawable.shield_disconnected);
        detailText.setVisibility(View.INVISIBLE);
        resetTraffic();
    }

    /**
     * Takes a fresh baseline and writes zero totals to preferences, so loadTraffic also starts
     * from 0 after recreation. The labels get fixed placeholder text instead of the formatted
     * strings.
     */
    private void resetTraffic() {
        startTime = System.currentTimeMillis();
        rxStartBytes = TrafficStats.getTotalRxBytes();
        txStartBytes = TrafficStats.getTotalTxBytes();
        totalRxBytes = 0;
        totalTxBytes = 0;
        downloadText.setText("00.00 Mb/s");
        uploadText.setText("00.00 Mb/s");
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("totalRxBytes", totalRxBytes);
        editor.putLong("totalTxBytes", totalTxBytes);
        editor.apply();
    }

    private void loadTraffic() {
        totalRxBytes = prefs.getLong("totalRxBytes", 0);
        totalTxBytes = prefs.getLong("totalTxBytes", 0);
        // The download label is formatted from the Rx total and the upload label from the Tx
        // total, as in scheduleTrafficUpdate. A fixed US locale keeps "." as the decimal
        // separator. Bytes are shown in MiB, for example 1048576 gives 1.00.
        String rxText = String.format(new Locale("en", "US"), getString(R.string.traffic_download), totalRxBytes / (1024.0 * 1024.0));
        String txText = String.format(new Locale("en", "US"), getString(R.string.traffic_upload), totalTxBytes / (1024.0 * 1024.0));
        downloadText.setText(rxText);
        uploadText.setText(txText);
    }

    private ObjectAnimator rotateAnimator;

    /**
     * Builds a linear 1200 ms full turn that repeats up to 1000 times. Each repeat posts a restart
     * of the whole set to spinnerImage, so the restart runs after the current animator callback
     * has returned.
     */
    private void setupRotation() {
        rotateAnimator = ObjectAnimator.ofFloat(spinnerImage, "rotation", 0f, 360f);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setDuration(1200);
        rotateAnimator.setRepeatCount(1000);
        rotateAnimator.setRepeatMode(ObjectAnimator.RESTART);
        rotateSet = new AnimatorSet();
        rotateSet.play(rotateAnimator);
        rotateSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {
                // restart the whole set on every repeat
                spinnerImage.post(new Runnable() {
                    @Override
                    public void run() {
                        rotateSet.start();
                    }
                });
            }
        });
    }

    /**
     * One-shot task that reposts itself each second only when elapsedTime is greater than 0. If
     * the first run comes less than a full second after startTime, the loop stops. A new call
     * replaces the pending task, so only one loop runs.
     */
    private void scheduleTrafficUpdate() {
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                long currentTime = System.currentTimeMillis();
                long elapsedTime = (currentTime - startTime) / 1000;
                if (elapsedTime > 0) {
                    // These TrafficStats counters cover all network interfaces of the device, so
                    // the deltas count all traffic in the interval.
                    long currentRxBytes = TrafficStats.getTotalRxBytes();
                    long currentTxBytes = TrafficStats.getTotalTxBytes();

                    // The bytes moved since the last tick, which then becomes the new baseline.
                    long rxDelta = currentRxBytes - rxStartBytes;
                    long txDelta = currentTxBytes - txStartBytes;
                    rxStartBytes = currentRxBytes;
                    txStartBytes = currentTxBytes;

                    // Example: a baseline of 5000000 and a current value of 6048576 give a delta
                    // of 1048576, which adds 1.00 to the MiB figure shown.
                    totalRxBytes += rxDelta;
                    totalTxBytes += txDelta;
                    Locale usLocale = new Locale("en", "US");
                    String rxText = String.format(usLocale, getString(R.string.traffic_download), totalRxBytes / (1024.0 * 1024.0));
                    String txText = String.format(usLocale, getString(R.string.traffic_upload), totalTxBytes / (1024.0 * 1024.0));

                    downloadText.setText(rxText);
                    uploadText.setText(txText);
                    // The loop stops when the VPN stops or disconnects and when the screen is
                    // destroyed.
                    scheduleTrafficUpdate();
                    // Totals are saved on every tick, so loadTraffic can show them after the
                    // activity is recreated.
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putLong("totalRxBytes", totalRxBytes);
                    editor.putLong("totalTxBytes", totalTxBytes);
                    editor.apply();
                }
            }
        }, 1000);
    }

    /**
     * Assigned in onCreate before initViews. The show* methods, resetTraffic and the traffic loop
     * all read it, so none of them may run before it is set.
     */
    SharedPreferences prefs;

    /**
     * The code alone picks the task, and bundle is unused. Each branch only chooses a Runnable,
     * and the single runOnUiThread at the end runs it, so ConnectionState may call this from any
     * thread.
     */
    @Override
    public void onEvent(int code, Object... bundle) {
        Runnable task = null;
        if (code == ConnectionState.SHOW_TOAST) {
            task = () -> showStartedToast();

        } else if (code == ConnectionState.DISCONNECTED) {
            task = this::postDisconnected;
        } else if (code == ConnectionState.STOPPED) {
            task = this::postStopped;
        } else if (code == ConnectionState.NEED_PERMISSION) {
            // prepare is called on the event's thread, before the move to the UI thread. The
            // returned consent intent is captured for the launcher.
            Intent intent = VpnService.prepare(this);
            task = () -> launchVpnPermission(intent);
        } else if (code == ConnectionState.CONNECTING) {
            task = this::postConnecting;
        } else {
            // CONNECT_FAILED shares the stopped handling with STOPPED.
            if (code == ConnectionState.SERVERS_SYNCED) {
                // Codes that need the controller return early while it is still null, before
                // onCreate has built it.
                if (controller == null) return;
                task = controller::refreshUi;
            } else if (code == ConnectionState.CONNECTED) {
                task = this::startVpnFlow;
            } else if (code == ConnectionState.CONNECT_FAILED) {
                task = this::postStopped;
            } else if (code == ConnectionState.RECONNECT) {
                if (controller == null) return;
                task = this::scheduleConnect;
            } else if (code == ConnectionState.DISCONNECTING) {
                if (controller == null) return;
                task = this::stopVpnService;
            } else {
                // Unknown codes are ignored and nothing is posted.
                return;
            }
        }
        runOnUiThread(task);
    }

    /**
     * Handles results for the ListServer, AfterConnect and BeforeConnect request codes. The VPN
     * consent result arrives through resultLauncher instead.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == ListServer.requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                // Shows the name_org extra as the selected server first, then hands the full
                // intent to the controller. On RESULT_OK, data is used without a null check.
                postDisconnectedWithName(data.getStringExtra("name_org"));
                controller.onVpnIntent(data);
            }
        } else if (requestCode == AfterConnect.requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                updateServerUi(null);
                if (VpnSettings.getBoolean(VpnSettings.SettingKey.ACTIVE_ADMOB) && AdHelper.canShowAds(this)) {
                    controller.checkRateOnConnect();
                }
            }
        } else if (requestCode == BeforeConnect.requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                // Setting network_stop makes onResume reapply the stopped state on every return to
                // this screen. Any running service is then stopped.
                VpnSettings.putBoolean(VpnSettings.SettingKey.network_stop, true);
                if (ServiceUtil.isServiceRunning(this, V2RayVpnService.class))
                    ServiceControl.stopVpnService(this);
                postStopped();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. The locale is set before setContentView, so the layout inflates with
        // it. prefs is set before initViews and the show* calls. connectionState is created before
        // the controller that receives it, and initViews runs before the controller because the
        // controller is given detailText.
        super.onCreate(savedInstanceState);

        if (VpnSettings.getBoolean(VpnSettings.SettingKey.force_change_language)) {
            String localString = LocaleManager.getLanguage(this);
            LocaleManager.setLocale(this, localString);
        }
        setContentView(R.layout.activity_main);

        prefs = getSharedPreferences("my_app_vpn_conf", MODE_PRIVATE);

        connectionState = new ConnectionState();
        initViews();
        controller = new VpnConnectController(this, connectionState, detailText,
                savedInstanceState);
        controller.initOnCreate();
        AdHelper.init(this);
        AppInit.setup(this);
        AppInit.start(this);

        // Shows the persisted totals before the first traffic tick.
        loadTraffic();

        controller.detectNetworkName();
        controller.showDelayedInterstitial();
        controller.bindViews();
        controller.initFirebaseInstall();
        controller.checkRateOnOpen();
        controller.checkForAppUpdate();

        // A running service means a connection outlived the previous activity, so the connected UI
        // is restored. Otherwise both ad video counters are reset to 3 and the stopped state is
        // shown.
        boolean service_is_active = ServiceUtil.isServiceRunning(this, V2RayVpnService.class);
        if (service_is_active) {
            updateServerUi(null);
        } else {
            VpnSettings.putInt(VpnSettings.SettingKey.number_of_video_reward, 3);
            VpnSettings.putInt(VpnSettings.SettingKey.number_of_video_interstitial, 3);
            postStopped();
        }
    }

    @Override
    protected void onDestroy() {
        if (controller != null) {
            // Receivers are assumed to have been registered by the controller's initOnCreate.
            // Unregistering a receiver that was never registered throws.
            unregisterReceiver(controller.networkReceiver);
            unregisterReceiver(controller.timeReceiver);
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        connectionState.unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        connectionState.register(this);
        // After registering again, a set network_stop flag forces the stopped state each time the
        // screen resumes.
        if (VpnSettings.getBoolean(VpnSettings.SettingKey.network_stop)) {
            postStopped();
        }
    }
}
