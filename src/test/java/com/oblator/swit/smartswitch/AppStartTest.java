/*
 * Runs the launcher flow twice with TestEnv's device running. The first start goes from
 * CC3XSplashScreen through GuideActivity to LBTabActivity, and the second goes straight to
 * LBTabActivity. TestEnv.next returns the intent each screen starts, and the test builds the next
 * activity from that intent itself, printing every screen on the way.
 */
package com.oblator.swit.smartswitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblator.help.GuideActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app from its launcher with the switch-device stand-in running, and prints each screen it
 * passes through with the texts it shows (the README's start command runs this class).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	@Before
	public void setUp() throws Exception {
		TestEnv.reset();
		TestEnv.startDevice();
	}

	@After
	public void tearDown() {
		TestEnv.stop();
	}

	/**
	 * Prints the activity's class name followed by every visible, non-empty text, in the order of
	 * the view tree.
	 */
	static void print(Activity a) {
		StringBuilder b = new StringBuilder();
		texts(a.getWindow().getDecorView(), b);
		System.out.println("[screen] " + a.getClass().getSimpleName() + ":" + b);
	}

	private static void texts(View v, StringBuilder b) {
		// A view that is not visible ends the walk for its whole subtree, so texts inside a hidden
		// group are left out.
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			b.append(" \"").append(((TextView) v).getText()).append('"');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), b);
	}

	@Test
	public void firstStartGoesThroughTheGuideToTheTabHostAndTheNextSkipsTheGuide() throws Exception {
		CC3XSplashScreen splash = Robolectric.buildActivity(CC3XSplashScreen.class).setup().get();
		print(splash);
		Intent intent = TestEnv.next(splash, 15000);
		assertEquals(GuideActivity.class.getName(), intent.getComponent().getClassName());
		// Before the guide starts, the splash must have sent the device its clock and stored the
		// devices the device reported, kind 1 among them.
		assertNotNull("the stand-in got the clock sync", TestEnv.device.clock);
		assertTrue("the devices the stand-in reports are stored", SwitchDatabase.getInstance().hasKind((byte) 1));
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, intent).setup().get();
		print(guide);
		// Button 11 of the area dialog makes area 1 current, as the assertion below checks.
		ShadowDialog.getLatestDialog().findViewById(R.id.area_btn11).performClick();
		intent = TestEnv.next(guide, 1000);
		assertEquals(LBTabActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("Europe is the current area", 1, CC3XSplashScreen.getCurrentArea());
		ActivityController<LBTabActivity> tab = Robolectric.buildActivity(LBTabActivity.class, intent).setup();
		print(tab.get());
		// The tab host is paused and stopped, and the activity it started for its permission
		// request is cleared, so that activity is not taken for the second splash's next screen.
		tab.pause().stop();
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // its permission request

		splash = Robolectric.buildActivity(CC3XSplashScreen.class).setup().get();
		print(splash);
		intent = TestEnv.next(splash, 15000);
		assertEquals("the next start skips the guide", LBTabActivity.class.getName(), intent.getComponent().getClassName());
		// This last tab host is paused before TestEnv stops.
		print(Robolectric.buildActivity(LBTabActivity.class, intent).setup().pause().get());
	}
}
