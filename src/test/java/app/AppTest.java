package app;

import android.animation.ValueAnimator;

import app.settings.AppSettings;

import org.junit.Before;

/**
 * Animations are off, as with the device's developer setting, so that the long spinner animations
 * do not move the clock while the looper idles; the profile list, static in the app, starts empty.
 */
abstract class AppTest {
    @Before
    public void resetHost() {
        ValueAnimator.setDurationScale(0f);
        // The list is static and outlives each test, so it is cleared before every test.
        AppSettings.profiles.clear();
    }
}
