package app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper until a condition holds, for work that other threads hand back to it. */
final class Loop {
    private Loop() {
    }

    static void until(BooleanSupplier condition) {
        // Ten seconds of wall-clock time at most, after which the test fails with "timed out".
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The short sleep gives other threads time to post their results between idles.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more idle runs the tasks posted together with the change that met the condition.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
