/*
 * Tests the splash (Index) and privacy screens: where the splash hands off after its time-out,
 * what the launch counters hold in preferences, that a refused signing certificate or leaving the
 * splash early starts nothing, and that accepting privacy stores the acceptance and opens Main.
 * splashHandsOffTo() is the shared step for the splash cases.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.util.Base64;
import android.widget.TextView;

import app.settings.VpnSettings;
import app.settings.VpnSettings.SettingKey;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {
    /** A self-signed certificate whose hash the stand-in native library does not accept. */
    private static final String UNKNOWN_CERTIFICATE = "MIIBNDCB3KADAgECAgkA0cBvO6i4FtwwCgYIKoZIzj0EAwIwDzENMAsGA1UEAxMEVGVzdDAeFw0yNjEyMTIxOTA3MTFaFw0zNjEyMDkxOTA3MTFaMA8xDTALBgNVBAMTBFRlc3QwWTATBgcqhkjOPQIBBggqhkjOPQMBBwNCAASZHDmOQiFR6SSDZtSTbaKYiS7JB8B/Z+QAYu865N+xMFUqOajkPjRtMl9RhOCBJjKrAN0I4f1ztn0qmyh2/PP5oyEwHzAdBgNVHQ4EFgQUN1iha/Ov/U3BJ7t3q19tXTJQH9YwCgYIKoZIzj0EAwIDRwAwRAIgQCS4YOXypcpevSdxkrDOV1qkDXcVomkIgmDSq2iECAICICsxxZpLLPwaFqbppxULwhFTrsUToEpaQmyxNsas/Y5N";

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Each call builds a fresh splash, checks its version line, idles for the time-out and returns
     * the started intent, or null if none was started; preferences persist between calls within a
     * test.
     */
    private Intent splashHandsOffTo() {
        Index index = Robolectric.buildActivity(Index.class).setup().get();
        assertTrue(((TextView) index.findViewById(R.id.version_text)).getText().toString().startsWith("Version : "));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(VpnSettings.getInt(SettingKey.SPLASH_TIME_OUT)));
        return shadowOf(index).getNextStartedActivity();
    }

    @Test
    public void splashOpensPrivacyFirstThenMainAndCountsLaunches() {
        // A first launch goes to Privacy; once do_not_accepted_privacy is false, the next splash
        // goes straight to Main.
        assertEquals(Privacy.class.getName(), splashHandsOffTo().getComponent().getClassName());
        VpnSettings.putBoolean(SettingKey.do_not_accepted_privacy, false);
        assertEquals(Main.class.getName(), splashHandsOffTo().getComponent().getClassName());

        // This third splash of the test runs with the threshold set to 3; the assertions expect
        // profile_int to reach 3 and setting_int to reach 1.
        VpnSettings.putInt(SettingKey.NUMBER_TO_OPEN_APP_GET_SETTING, 3);
        splashHandsOffTo();
        assertEquals(3, app.getSharedPreferences("my_app_vpn_conf", Context.MODE_PRIVATE).getInt("profile_int", 0));
        assertEquals(1, app.getSharedPreferences("my_app_vpn_conf", Context.MODE_PRIVATE).getInt("setting_int", 0));
    }

    @Test
    public void splashStaysWhenTheSigningCertificateIsRefused() {
        // Swaps the package's recorded signatures for a single certificate the splash refuses, so
        // it hands off to nothing and the returned intent is null.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signatures = new Signature[] {new Signature(Base64.decode(UNKNOWN_CERTIFICATE, Base64.DEFAULT))};
        assertNull(splashHandsOffTo());
    }

    @Test
    public void splashLeftBeforeItsTimeOpensNothing() {
        ActivityController<Index> splash = Robolectric.buildActivity(Index.class).setup();
        // Back is pressed and the splash is destroyed before the time-out; idling for the full
        // time-out afterwards must still start nothing.
        splash.get().getOnBackPressedDispatcher().onBackPressed();
        splash.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(VpnSettings.getInt(SettingKey.SPLASH_TIME_OUT)));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void privacyShowsItsTextAndAcceptingOpensMain() {
        Privacy privacy = Robolectric.buildActivity(Privacy.class).setup().get();
        // The shown privacy text must equal the PRIVACY_TXT setting exactly.
        assertEquals(VpnSettings.getString(SettingKey.PRIVACY_TXT), ((TextView) privacy.findViewById(R.id.privacy_text)).getText().toString());

        privacy.findViewById(R.id.accept_layout).performClick();
        assertFalse(VpnSettings.getBoolean(SettingKey.do_not_accepted_privacy));
        assertEquals(Main.class.getName(), shadowOf(privacy).getNextStartedActivity().getComponent().getClassName());
        assertTrue(privacy.isFinishing());
    }
}
