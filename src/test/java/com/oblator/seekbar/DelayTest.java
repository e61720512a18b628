/*
 * Drives DelayMainActivity, opened as the device list opens it, against a kind 3 device from
 * TestEnv that is also stored in SwitchDatabase, so the screen's queries and saves reach that
 * device. Each test waits for the wait dialog of a query or save to close before it checks texts.
 * It then destroys the screen and opens a new one, to see that the saved state is queried back
 * from the device. The last controller opened is kept so that tearDown can pause it before TestEnv
 * stops.
 */
package com.oblator.seekbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ImageButton;
import android.widget.TextView;

import com.oblator.swit.smartswitch.ListDeviceActivity;
import com.oblator.swit.smartswitch.R;
import com.oblator.swit.smartswitch.SwitchDatabase;
import com.oblator.swit.smartswitch.TestEnv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.switchdevice.SwitchDeviceStandIn;

/** The delay screen (DelayMainActivity with its two pages) against the switch-device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DelayTest {
	private String id;
	/**
	 * Set by open and paused in tearDown, so every test must open at least one screen.
	 */
	private ActivityController<DelayMainActivity> last;

	@Before
	public void setUp() throws Exception {
		TestEnv.reset();
		// Device 3 of the started set. Its mac, as a string, is both the key of the stored row and
		// the devicemac extra.
		SwitchDeviceStandIn.Device d = TestEnv.startDevice().device(3);
		id = ListDeviceActivity.bytesToMacString(d.mac);
		SwitchDatabase.getInstance().insertControlDevice((byte) 3, d.mac, (byte) 0, (byte) 0, (byte) 5, id);
	}

	@After
	public void tearDown() {
		last.pause();
		TestEnv.stop();
	}

	/** DelayMainActivity as the device list starts it. */
	private ActivityController<DelayMainActivity> open() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), DelayMainActivity.class);
		return last = Robolectric
				.buildActivity(DelayMainActivity.class, i.putExtra("devicemac", id).putExtra("devicekind", 3)).setup();
	}

	private static void click(Activity a, int... ids) {
		for (int id : ids)
			a.findViewById(id).performClick();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Waits until the wait dialog of a query or a save has been closed by the device's answer. */
	private static void answered() throws Exception {
		// Lets TestEnv run for 300 ms before the latest dialog is polled. The check treats that
		// dialog as the wait dialog and waits up to 3000 ms for it to close.
		TestEnv.run(300);
		TestEnv.waitFor("the answer", 3000, () -> !ShadowDialog.getLatestDialog().isShowing());
	}

	private static int icon(Activity a, int id) {
		// Reads the drawable resource the button's image was created from, so the on and off
		// states can be compared with R.drawable ids.
		return shadowOf(((ImageButton) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void countdownDelayIsSavedQueriedAndCountsDown() throws Exception {
		ActivityController<DelayMainActivity> c = open();
		final DelayMainActivity a = c.get();
		answered();
		// From 0 m the decrease button wraps to 240 m, and add wraps 240 m back to 0 m, so the
		// countdown range ends at 240.
		click(a, R.id.delay_ajust_decrease);
		assertEquals("240 m", text(a, R.id.center_txt));
		click(a, R.id.delay_ajust_add);
		assertEquals("0 m", text(a, R.id.center_txt));
		CirculeSeekBar ring = (CirculeSeekBar) a.findViewById(R.id.circle_seekbar);
		// A press at the horizontal middle of the ring's bottom edge gives 60 m, a quarter of 240.
		// Idling the main looper lets the posted update run before the text is read.
		ring.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, ring.getWidth() / 2f, ring.getHeight(), 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("a quarter of the ring", "60 m", text(a, R.id.center_txt));
		// One less than 60 m gives 59 m. Switches 1 and 3 are toggled before the save; the
		// reopened screen shows them on and switch 2 off.
		click(a, R.id.delay_ajust_decrease, R.id.delay_switch1, R.id.delay_switch3, R.id.seekbar_save);
		answered();
		assertEquals("59 m", text(a, R.id.center_txt));
		// Allows up to 62 s for the running countdown to drop by one minute, to 58 m.
		TestEnv.waitFor("a minute less", 62000, () -> text(a, R.id.center_txt).equals("58 m"));

		// The first screen is torn down before the second one opens, so 58 m on the new screen can
		// only come from its query to the device.
		c.pause().stop().destroy();
		final DelayMainActivity b = open().get();
		TestEnv.waitFor("the query", 3000, () -> text(b, R.id.center_txt).equals("58 m"));
		assertEquals(R.drawable.on, icon(b, R.id.delay_switch1));
		assertEquals(R.drawable.off, icon(b, R.id.delay_switch2));
		assertEquals(R.drawable.on, icon(b, R.id.delay_switch3));
	}

	@Test
	public void delayByTimeIsSavedWithItsOwnCode() throws Exception {
		ActivityController<DelayMainActivity> c = open();
		DelayMainActivity a = c.get();
		answered();
		// segment_button2 turns to the delay-by-time page, which queries again. Saving straight
		// away saves 00:00.
		click(a, R.id.segment_button2);
		answered();
		click(a, R.id.seekbar_save);
		answered();
		// timeFragment is read by reflection. After 00:00 is saved, its countdownTimer must still
		// be null.
		DelayTimeFragment page = ReflectionHelpers.getField(a, "timeFragment");
		assertNull("a delay of 00:00 starts no countdown", page.countdownTimer);
		// Down from 00:00 shows 04:00, and up followed by delaytime_switch shows 02:00. One more
		// up before the save gives the value that is later queried back as 02:01.
		click(a, R.id.delaytime_down);
		assertEquals("04:00", text(a, R.id.delaytime_time));
		click(a, R.id.delaytime_up, R.id.delaytime_switch);
		assertEquals("02:00", text(a, R.id.delaytime_time));
		click(a, R.id.delaytime_up, R.id.seekbar_save);
		answered();

		c.pause().stop().destroy();
		final DelayMainActivity b = open().get();
		answered();
		// The countdown page shows 0 m because this delay was saved with the delay-by-time code,
		// not the countdown's.
		assertEquals("the countdown page has no delay", "0 m", text(b, R.id.center_txt));
		click(b, R.id.segment_button2);
		TestEnv.waitFor("the query", 3000, () -> text(b, R.id.delaytime_time).equals("02:01"));

		// last now holds the second screen's controller. recreate rebuilds that activity as a
		// configuration change would, and the rebuilt page must query the device again and show
		// the same time.
		final DelayMainActivity r = last.recreate().get();
		TestEnv.waitFor("the recreated page's query", 3000, () -> text(r, R.id.delaytime_time).equals("02:01"));
		click(r, R.id.seekbar_save);
		answered();
	}

	@Test
	public void leavingStopsTheTimersAndComingBackQueriesAgain() throws Exception {
		ActivityController<DelayMainActivity> c = open();
		final DelayMainActivity a = c.get();
		answered();
		// With the device stopped, the add-and-save gets no answer. The screen is paused and
		// stopped while it waits, 2 s pass, the device is started again, and on resume a fresh
		// query must show the stored 0 m.
		TestEnv.device.stop();
		click(a, R.id.delay_ajust_add, R.id.seekbar_save);
		c.pause().stop();
		TestEnv.run(2000);
		TestEnv.startDevice();
		c.restart().resume();
		TestEnv.waitFor("the query", 3000, () -> text(a, R.id.center_txt).equals("0 m"));
	}
}
