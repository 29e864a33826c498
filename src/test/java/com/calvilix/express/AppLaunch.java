/*
 * Walks the app screen by screen, for at most six screens. Each loop waits up to ten seconds for
 * the current screen to start another activity, then builds that activity with its intent and
 * prints it. waitForNext advances Robolectric's main looper in virtual time and sleeps in real
 * time between polls. print walks the view tree through collect. When nothing new opens and a
 * login is still pending on LoginActivity, the form is filled and submitted and the walk goes on.
 */
package com.calvilix.express;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: launches MainActivity under Robolectric against the running stub
 * server (each run is a first start), follows the screens it opens and prints each one with its texts. With
 * -Dlogin=PHONE:PASSWORD it logs in on LoginActivity. Left out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLaunch {

	@Test
	public void launch() throws Exception {
		String login = System.getProperty("login", "");
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		print(activity);
		// Six steps bound the walk, and the login step uses one of them.
		for (int step = 0; step < 6; step++) {
			Intent next = waitForNext(activity, 10000);
			if (next == null) {
				if (!login.isEmpty() && activity instanceof LoginActivity) {
					// Limit 2 keeps any colons inside the password; a value with no colon has no
					// parts[1], and the lookup throws.
					String[] parts = login.split(":", 2);
					((EditText) activity.findViewById(R.id.login_Name)).setText(parts[0]);
					((EditText) activity.findViewById(R.id.login_Pwd)).setText(parts[1]);
					activity.findViewById(R.id.btn_login).performClick();
					System.out.println("-- logged in as " + parts[0]);
					// Cleared so that a second stop on the login screen ends the walk.
					login = "";
					continue;
				}
				break;
			}
			// The class named in the intent must be an Activity, or asSubclass throws
			// ClassCastException.
			activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			print(activity);
		}
	}

	private static Intent waitForNext(Activity activity, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			// idleFor runs the messages due within 100 ms of virtual time, so delayed posts fire
			// without real waiting.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			// Intents without a component, such as implicit ones, are skipped and polling
			// continues.
			if (next != null && next.getComponent() != null) {
				return next;
			}
			// The real sleep lets work on other threads progress; the deadline is wall-clock time.
			Thread.sleep(50);
		}
		return null;
	}

	private static void print(Activity activity) {
		StringBuilder texts = new StringBuilder();
		collect(activity.getWindow().getDecorView(), texts);
		System.out.println("== screen: " + activity.getClass().getName());
		System.out.println(texts);
	}

	private static void collect(View view, StringBuilder texts) {
		// A GONE or INVISIBLE view is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons and EditTexts are TextViews too, so their texts are printed as well.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append("   ").append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}
}
