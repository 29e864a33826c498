/*
 * Shared static helpers for the Robolectric tests: they start the stub HTTP server once per JVM,
 * wait on the main looper for a started screen or a condition, drain started-service intents and
 * build fully set-up activities. Both wait loops run 100 ms of looper time and then sleep 30 ms of
 * real time, so that tasks posted to the main thread and results from background threads can both
 * advance.
 */
package com.calvilix.express;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Shared test plumbing: the stub server behind the proxy setting, and following started screens. */
public final class TestEnv {

	/**
	 * Lives for the whole JVM; it stays null until a start succeeds.
	 */
	private static StubServer server;

	private TestEnv() {
	}

	/** Starts the stub server on the proxy port once per JVM; a later sandbox finds the port taken and reuses it. */
	public static synchronized void server() {
		if (server != null) {
			return;
		}
		try {
			// The port comes from the http.proxyPort system property, so requests sent through
			// that proxy reach the stub. The data path is relative to the working directory.
			server = StubServer.start(Integer.getInteger("http.proxyPort", StubServer.DEFAULT_PORT), new File("stubs/server/data"));
		} catch (RuntimeException alreadyRunning) {
			// A start that throws leaves this null, so the next call tries again.
			server = null;
		}
	}

	/** Runs the main looper and waits for background work until a screen is started, or null after the time. */
	public static Intent nextStarted(long millis) {
		// The deadline is on wall-clock time, not Robolectric's clock, so background threads get
		// real time to reply.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// Reading the next started activity removes it from the queue, so each started screen
			// is returned only once.
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			sleep(30);
		}
		return null;
	}

	/** Runs the main looper and waits until the condition holds, up to the time. */
	public static boolean idleUntil(long millis, java.util.function.BooleanSupplier done) {
		// The condition is checked only after an idle round, so even a condition that already
		// holds costs one round. A condition that never holds turns this into a timed pause.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (done.getAsBoolean()) {
				return true;
			}
			sleep(30);
		}
		return false;
	}

	/** The class names of the services started since the last call, in order. */
	public static java.util.List<String> startedServices() {
		java.util.List<String> names = new java.util.ArrayList<String>();
		// Each read removes one intent, so a later call sees only later starts. Every started
		// service intent must name its component.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
			names.add(i.getComponent().getClassName());
		}
		return names;
	}

	/**
	 * setup drives the activity through create, start and resume and makes it visible.
	 */
	public static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Sets the interrupt flag again instead of dropping it.
			Thread.currentThread().interrupt();
		}
	}
}
