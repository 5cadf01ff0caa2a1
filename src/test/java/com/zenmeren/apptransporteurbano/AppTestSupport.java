package com.zenmeren.apptransporteurbano;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.backend.BackendServer;

/**
 * Test helpers: the backend stand-in on a free local port, pointed at by the app's settings
 * (set before Robolectric creates the application), and waiting for background work. One backend
 * serves every test class, because Parse keeps the server of its first initialisation.
 */
public final class AppTestSupport {

	private AppTestSupport() {
	}

	/**
	 * Created on the first call and reused by later calls.
	 */
	private static BackendServer s_backend;

	public static BackendServer startBackend() throws Exception {
		if (s_backend == null) {
			s_backend = new BackendServer();
			s_backend.start(0);
		}
		// Set on every call, not only the first, so a test class starting after one that pointed
		// the property elsewhere gets the live backend back.
		System.setProperty("atu.webservices_base_url", s_backend.getBaseUrl());
		return s_backend;
	}

	/** Runs the main looper until the condition holds (background threads post to it). */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Deadline of 20 seconds of real time. A condition that already holds returns at once,
		// without sleeping or idling.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// Sleeping gives background threads time to post; idling then runs those posts on the
			// main looper.
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Advances the main looper's clock, running what was posted with a delay. */
	public static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
