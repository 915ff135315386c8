package com.android.fm.lock;

import static org.robolectric.Shadows.shadowOf;

import java.util.function.BooleanSupplier;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/**
 * What the tests and the start share: the stand-in backend (one per test JVM, on the port that
 * pom.xml points the app's hosts at), waiting on the main looper, and following started screens.
 */
public final class Harness {

	private static Backend backend;

	public static synchronized Backend backend() {
		if (backend == null) {
			try {
				backend = Backend.start();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return backend;
	}

	/** Runs the main looper until the condition holds; HTTP replies and timers arrive from other threads. */
	public static boolean idleUntil(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** The next screen the app started, or null within the time given. */
	public static Intent nextStarted(long millis) {
		Intent[] found = new Intent[1];
		idleUntil(() -> (found[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, millis);
		return found[0];
	}

	/** Creates, starts and shows the screen an intent names, as Android would on startActivity. */
	@SuppressWarnings("unchecked")
	public static Activity open(Intent intent) {
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
