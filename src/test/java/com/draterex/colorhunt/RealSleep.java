package com.draterex.colorhunt;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * Makes SystemClock.sleep block for real, as on a device, so that the game's threads keep their
 * pace instead of racing through a round while the main looper waits for a test to idle it.
 */
@Implements(SystemClock.class)
public class RealSleep extends ShadowPausedSystemClock {
	@Implementation
	protected static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
