package start;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * Robolectric's SystemClock.sleep only moves the clock on, so a thread that ticks with it (the loading screen's) would
 * spin and flood the main looper. Here it moves the clock on and also waits, twenty times faster than a device.
 */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class ShadowSleepClock extends ShadowPausedSystemClock {
    @Implementation
    protected static void sleep(long millis) {
        ShadowPausedSystemClock.sleep(millis);
        try {
            Thread.sleep(Math.max(1, millis / 20));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
