/*
 * Runs the splash screen: it checks the signing certificate, counts launches, refreshes remote
 * settings and servers on some launches, and opens the next screen after a configured delay.
 * onCreate does all of this inside one try block whose RuntimeException catch ends the method
 * quietly. When setting_int reaches NUMBER_TO_OPEN_APP_GET_SETTING, fetchSettings runs, and its
 * result leads either to checkAndSync, which may fetch profiles, or straight to syncServers. A
 * failed sync then registers the device through onCheckResult. Navigation is a Runnable posted to
 * splashHandler, which onDestroy clears.
 */
package app;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.settings.AppSettings;
import app.settings.VpnSettings;
import app.prinera.Logger;
import locale.LocaleManager;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import org.json.JSONObject;
import util.ToastUtil;

public class Index extends AppCompatActivity  {
    static {
        // Loaded once when the class is initialised; if the library cannot be found, an
        // UnsatisfiedLinkError is thrown before the activity is created.
        System.loadLibrary("myVPN");
    }
    private final Handler splashHandler = new Handler();
    /**
     * With ACTIVE_SU on, servers are synced at once; otherwise profiles are fetched first, and
     * servers are synced only when that fetch fails.
     */
    private void checkAndSync(){
        if (VpnSettings.getBoolean(VpnSettings.SettingKey.ACTIVE_SU)) {
            AppSettings.syncServers(Index.this, (ok, message) -> onCheckResult(ok, message));
        } else {
            AppSettings.fetchProfiles(Index.this, new AppSettings.ProfilesCallback() {
                @Override
                public void onSuccess() {

                }


                @Override
                public void onFailure() {

                    AppSettings.syncServers(Index.this, (ok, message) -> onCheckResult(ok, message));
                }
            });

        }
    }

    /**
     * Registers the device only when the server sync reports failure.
     */
    private void onCheckResult(boolean ok, String message) {

        if (!ok){
            AppSettings.registerDevice(this);
        }

    }
    /**
     * A faster spinner than the ad screens: 500 ms per turn and 201 plays, about 100 seconds.
     */
    private void startRotation(final ImageView imageView) {

            final ObjectAnimator rotationAnimator = ObjectAnimator.ofFloat(imageView, "rotation" , 0f, 360f);
            rotationAnimator.setInterpolator(new LinearInterpolator());
            rotationAnimator.setDuration(500);
            rotationAnimator.setRepeatCount(200);
            rotationAnimator.setRepeatMode(ObjectAnimator.RESTART);

            final AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(rotationAnimator);
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    // The restart is posted to the view's queue rather than started inside the
                    // listener.
                    imageView.post(new Runnable() {
                        @Override
                        public void run() {
                            animatorSet.start();
                        }
                    });
                }
            });

            animatorSet.start();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();



    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (VpnSettings.getBoolean(VpnSettings.SettingKey.force_change_language)) {
            LocaleManager.setLocale(Index.this, LocaleManager.getLanguage(Index.this));
        }

        setContentView(R.layout.activity_index);
        try {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#FF9900"));
            window.setNavigationBarColor(Color.parseColor("#FF9900"));
        String versionName;
        TextView versionText = findViewById(R.id.version_text);
        // If the package lookup fails, the version line keeps its layout text.
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);


            versionName = packageInfo.versionName;


            versionText.setText("Version" + " : " + versionName);
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Startup is aborted when the APK is not signed with one of the known certificates
        boolean signatureMismatch = false;
        try{
            // Takes the first signing certificate, parses it as X.509, hashes its encoding with
            // SHA-256 and compares the hex form with two stored values; only a match with neither
            // counts as a mismatch.
            PackageInfo packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), PackageManager.GET_SIGNATURES);
            byte[] signatureBytes = packageInfo.signatures[0].toByteArray();
            InputStream input = new ByteArrayInputStream(signatureBytes);
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X509");

            X509Certificate cert = (X509Certificate) certificateFactory.generateCertificate(input);
            String local1 = AppSettings.getSecureAppDeveloper();
            String local2= AppSettings.getSecureAppGooglePlay();

            if (!AppSettings.bytesToHex(AppSettings.sha256(cert.getEncoded())).equals(local1))
            {
                if (!AppSettings.bytesToHex(AppSettings.sha256(cert.getEncoded())).equals(local2))
                {
                    signatureMismatch = true;
                }
            }

        }catch (Throwable e){


        }
        // Any Throwable during the check leaves the flag false, so only a completed comparison can
        // stop startup.
        if (signatureMismatch) {
            ArrayList<TextView> h = new ArrayList<>();
            // get(0) on the empty list throws IndexOutOfBoundsException; the outer
            // RuntimeException catch takes it, so the spinner, launch counters and delayed
            // navigation below are never set up.
            h.get(0);
            throw new SecurityException("9696966");
        }


        TextView titleText = findViewById(R.id.splash_title);
        ToastUtil.applyFont(Index.this, titleText);
        ImageView imgLoad = findViewById(R.id.loading_icon);
        startRotation(imgLoad);
        // Both counters live in the private "my_app_vpn_conf" preferences; profile_int counts
        // every launch, and setting_int counts launches since the last settings fetch.
        SharedPreferences sharedPreferences = getSharedPreferences("my_app_vpn_conf", MODE_PRIVATE);

        int launchCount = sharedPreferences.getInt("profile_int", 0);
        int launchesSinceSettings = sharedPreferences.getInt("setting_int", 0);
        launchesSinceSettings++;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("profile_int", launchCount + 1);
        editor.putInt("setting_int", launchesSinceSettings);
        editor.apply();
        // Example: with a threshold of 3 and a stored setting_int of 2, the value here is 3, so
        // settings are fetched and the counter is reset to 0; a threshold of 1 or less fetches on
        // every launch.
        if (launchesSinceSettings >= VpnSettings.getInt(VpnSettings.SettingKey.NUMBER_TO_OPEN_APP_GET_SETTING)) {
            AppSettings.fetchSettings(this, new AppSettings.SettingsCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    Logger.logError("Volley ki",response.toString());
                            // A successful settings fetch goes on to checkAndSync; an error falls
                            // back to syncing servers directly.
                            checkAndSync();

                }

                @Override
                public void onError(String error) {
                    Logger.logError("Volley ki",error);
                    AppSettings.syncServers(Index.this, (ok, message) -> onCheckResult(ok, message));
                }
            });
            // The reset is written right after the fetch starts, without waiting for its answer.
            editor.putInt("setting_int", 0);
            editor.apply();
        }
        // The Handler is bound to the main looper of this thread. The delay is SPLASH_TIME_OUT in
        // milliseconds; leaving the splash first drops the pending step in onDestroy.
        splashHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                Intent i = null;
                // When do_not_accepted_privacy is true the privacy screen opens; otherwise Main
                // opens.
                if (VpnSettings.getBoolean(VpnSettings.SettingKey.do_not_accepted_privacy)){
                    i = new Intent(Index.this, Privacy.class);
                }else{
                    i = new Intent(Index.this, Main.class);
                }

                startActivity(i);

                overridePendingTransition(0,0);

                // This later call sets the transition that is used, replacing the zero animations
                // set just above.
                overridePendingTransition(R.anim.activity_enter,R.anim.activity_exit);

                // The splash finishes after launching, so pressing back on the next screen does
                // not return to it.
                finish();

            }
        }, VpnSettings.getInt(VpnSettings.SettingKey.SPLASH_TIME_OUT));



        }catch (RuntimeException e){

        }



    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        splashHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
