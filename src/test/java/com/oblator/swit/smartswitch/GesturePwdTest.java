/*
 * Checks the gesture password from end to end. The configuration tab of LBTabActivity opens
 * GesturePwd to set a pattern, and the pattern is drawn again to confirm it. A later
 * CC3XSplashScreen start then sends the user to GesturePwd to check the pattern before
 * LBTabActivity opens. draw turns point numbers into one DOWN, MOVE…, UP touch sequence on the
 * lock view and returns the hint text the page then shows.
 */
package com.oblator.swit.smartswitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The gesture password: set from the configuration tab, asked for at the next start. */
@RunWith(RobolectricTestRunner.class)
public class GesturePwdTest {
	/**
	 * Each test starts from TestEnv.reset followed by a started device, and tearDown stops it
	 * again so no device outlives a test.
	 */
	@Before
	public void setUp() throws Exception {
		TestEnv.reset();
		TestEnv.startDevice();
	}

	@After
	public void tearDown() {
		TestEnv.stop();
	}

	/** Draws the points (1-9, rows from the top) on the lock view and returns the hint shown. */
	static String draw(Activity a, int... points) {
		View v = a.findViewById(R.id.gesture_lock_view);
		// The grid is a centred square of three cells a side, sized by the shorter side; a 300x500
		// view gives cell 100 and a vertical margin of (500-300)/2 = 100.
		float cell = Math.min(v.getWidth(), v.getHeight()) / 3f;
		// The loop runs points.length + 1 times: index 0 is DOWN, the extra last index is UP and
		// reuses the last point through the Math.min clamp, so draw(a, 1, 2, 3) sends DOWN 1, MOVE
		// 2, MOVE 3, UP 3.
		for (int i = 0; i <= points.length; i++) {
			// Points are 1-based: n % 3 is the column and n / 3 the row, so point 6 gives n 5,
			// column 2, row 1.
			int n = points[Math.min(i, points.length - 1)] - 1;
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			long t = SystemClock.uptimeMillis();
			// Adding half a cell aims each event at the centre of its grid cell, offset by the
			// margin left over around the square.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, (v.getWidth() - 3 * cell) / 2 + (n % 3 + 0.5f) * cell,
					(v.getHeight() - 3 * cell) / 2 + (n / 3 + 0.5f) * cell, 0));
		}
		// Idling the main looper runs posted work, so the hint has been updated before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		return ((TextView) a.findViewById(R.id.handpwdhint)).getText().toString();
	}

	@Test
	public void setTwiceInTheConfigTabThenCheckedAtStart() throws Exception {
		ActivityController<LBTabActivity> host = Robolectric.buildActivity(LBTabActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), LBTabActivity.class)).setup();
		shadowOf(Looper.getMainLooper()).idle();
		// Clearing here means the next started activity read below is the one started by the
		// gesture button.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // its location permission request
		host.get().findViewById(R.id.id_tab_frd).performClick();
		TestEnv.tabChild(host.get(), "SmartConfigActivityDemo").findViewById(R.id.gespwd_imagebtn).performClick();
		Intent intent = shadowOf(host.get()).getNextStartedActivity();
		assertEquals(GesturePwd.class.getName(), intent.getComponent().getClassName());
		// The host is paused while GesturePwd runs and resumed only after that page is destroyed,
		// which is when the config tab is expected to have picked up the result.
		host.pause();
		ActivityController<GesturePwd> setting = Robolectric.buildActivity(GesturePwd.class, intent).setup();
		GesturePwd set = setting.get();
		// A three-point pattern gets the pwdbigthree hint, a four-point one asks for the pattern
		// again, and a different second pattern gets gesretry; the test then draws 1236 twice and
		// expects the page to finish.
		assertEquals(set.getString(R.string.pwdbigthree), draw(set, 1, 2, 3));
		assertEquals(set.getString(R.string.inputhandpwdagain), draw(set, 1, 2, 3, 6));
		assertEquals(set.getString(R.string.gesretry), draw(set, 1, 2, 3, 5));
		draw(set, 1, 2, 3, 6);
		draw(set, 1, 2, 3, 6);
		assertTrue(set.isFinishing());
		setting.pause().stop().destroy();
		host.resume();
		assertTrue("the config tab got action_gesture", CC3XSplashScreen.isGesturePwdEnabled());
		// The stored password is the point numbers in drawing order, so 1, 2, 3, 6 is kept as
		// "1236".
		assertEquals("1236", CC3XSplashScreen.getGesturePwdString());
		host.pause();

		CC3XSplashScreen.markStarted();
		// TestEnv.next waits up to 15000 ms for the splash to start its next activity, and that
		// intent is used to build the checking page.
		intent = TestEnv.next(Robolectric.buildActivity(CC3XSplashScreen.class).setup().get(), 15000);
		GesturePwd check = Robolectric.buildActivity(GesturePwd.class, intent).setup().get();
		// A wrong pattern gets the pwderr hint; the right one makes the page start LBTabActivity.
		assertEquals(check.getString(R.string.pwderr), draw(check, 1, 2, 3, 5));
		draw(check, 1, 2, 3, 6);
		assertEquals(LBTabActivity.class.getName(), shadowOf(check).getNextStartedActivity().getComponent().getClassName());

		host.resume(); // "off" in the config tab turns it off and starts nothing
		TestEnv.tabChild(host.get(), "SmartConfigActivityDemo").findViewById(R.id.gespwd_imagebtn).performClick();
		assertFalse(CC3XSplashScreen.isGesturePwdEnabled());
		assertNull(shadowOf(host.get()).getNextStartedActivity());
		host.pause();
	}
}
