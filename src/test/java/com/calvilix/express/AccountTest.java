package com.calvilix.express;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.calvilix.express.splash.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Before
	public void setUp() {
		TestEnv.server();
	}

	private LoginActivity firstStartToLogin() {
		TestEnv.open(MainActivity.class, new Intent());
		Intent splash = TestEnv.nextStarted(2000);
		assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
		TestEnv.open(SplashActivity.class, splash);
		Intent login = TestEnv.nextStarted(2000);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		return TestEnv.open(LoginActivity.class, login);
	}

	private void login(LoginActivity screen, String phone, String password) {
		((EditText) screen.findViewById(R.id.login_Name)).setText(phone);
		((EditText) screen.findViewById(R.id.login_Pwd)).setText(password);
		screen.findViewById(R.id.btn_login).performClick();
	}

	@Test
	public void firstStartLogsInToHome() {
		LoginActivity screen = firstStartToLogin();
		login(screen, "13800000001", "123456");
		Intent home = TestEnv.nextStarted(10000);
		assertNotNull(home);
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
	}

	@Test
	public void wrongPasswordShowsServerMessage() {
		LoginActivity screen = firstStartToLogin();
		login(screen, "13800000001", "654321");
		assertTrue(TestEnv.idleUntil(10000, () -> ShadowToast.getLatestToast() != null));
		assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);
		assertEquals(null, org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
