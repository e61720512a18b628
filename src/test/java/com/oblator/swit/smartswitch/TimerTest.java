package com.oblator.swit.smartswitch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.switchdevice.SwitchDeviceStandIn;

/** The timer list (SetTimeList) and the timer editor (WheelViewActivity) against the switch-device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TimerTest {
	private final SwitchDatabase db = SwitchDatabase.getInstance();
	private SwitchDeviceStandIn.Device dev;
	private String id;

	@Before
	public void setUp() throws Exception {
		TestEnv.reset();
		dev = TestEnv.startDevice().device(3);
		id = stored(dev);
	}

	@After
	public void tearDown() {
		TestEnv.stop();
	}

	/**
	 * Inserts d as a control device with net kind 5 and returns its MAC string, the key that
	 * getMacBytes and updateNetKind take afterwards.
	 */
	private String stored(SwitchDeviceStandIn.Device d) {
		String id = ListDeviceActivity.bytesToMacString(d.mac);
		db.insertControlDevice((byte) d.kind, d.mac, (byte) 0, (byte) 0, (byte) 5, id);
		return id;
	}

	/** SetTimeList as the device list starts it. */
	private ActivityController<SetTimeList> list() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SetTimeList.class);
		return Robolectric.buildActivity(SetTimeList.class, i.putExtra("mac", db.getMacBytes(id))).setup();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void listShowsTheDeviceTimersAndKeepsThem() throws Exception {
		byte[] t = { (byte) 0x85, 0x27, 30, 0x40, 13, 5, 0, 0, 0, 0x7f, 23, 59 };
		System.arraycopy(t, 0, dev.timers, 0, 12);
		final SetTimeList a = list().get();
		TestEnv.waitFor("the timers", 3000, () -> text(a, R.id.main_set_time1).equals("07:30"));
		assertEquals("13:05 00:00 23:59", text(a, R.id.main_set_time2) + " " + text(a, R.id.main_set_time3) + " "
				+ text(a, R.id.main_set_time4));
		assertEquals("Repeat: Mon Wed", text(a, R.id.main_set_repeat1));
		assertEquals("No repeat", text(a, R.id.main_set_repeat3));
		assertEquals("Enabled Disabled", text(a, R.id.main_set_info1) + " " + text(a, R.id.main_set_info2));

		// Changing the device's table after the first load shows that the next two lists keep the
		// timers stored from that load. The first opens with no network, the second with a bind
		// host not on this machine, so no socket opens.
		dev.timers[1] = 0;
		TestEnv.setNetwork(-1);
		assertEquals("no network: the stored timers", "07:30", text(list().get(), R.id.main_set_time1));
		TestEnv.setNetwork(ConnectivityManager.TYPE_WIFI);
		AppConfig.bindHost = "192.0.2.1";
		assertEquals("no socket: the stored timers", "07:30", text(list().get(), R.id.main_set_time1));
	}

	@Test
	public void anotherSwitchsReplyLeavesTheListWaitingForItsOwn() throws Exception {
		TestEnv.device.stop();
		final SetTimeList a = list().get();
		byte[] other = new byte[26];
		other[0] = (byte) 0xAA;
		other[2] = 0x0A;
		other[3] = 0x19;
		// arg1 carries the byte count next to the bytes under "msgdata", the same key
		// SmartSwitchThreadTest reads replies from.
		Message m = a.handler.obtainMessage(3, other.length, 0);
		m.getData().putByteArray("msgdata", other);
		m.sendToTarget();
		// idle runs the posted message now, so the isShowing check sees the state right after
		// handling it.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("still waiting", ShadowDialog.getLatestDialog().isShowing());
		TestEnv.waitFor("the timeout", 5000, () -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.checkfail), ShadowToast.getTextOfLatestToast());
		assertEquals("the stored timers", "00:00", text(a, R.id.main_set_time1));
	}

	@Test
	public void editedTimerIsSentStoredAndListed() throws Exception {
		db.updateNetKind(id, (byte) 6); // reached through the relay server: 0xCC frames
		ActivityController<SetTimeList> c = list();
		final SetTimeList a = c.get();
		TestEnv.waitFor("the timers", 3000, () -> text(a, R.id.main_set_time2).length() > 0);
		// Clicking the second row starts the editor. The list is paused and stopped as when the
		// editor covers it, and it is restarted and resumed later, so it must pick the edit up on
		// its own.
		a.findViewById(R.id.list_item_set_time2).performClick();
		c.pause().stop();
		final WheelViewActivity w = Robolectric
				.buildActivity(WheelViewActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		((WheelView) w.findViewById(R.id.clockadd_hour)).setCurrentItem(18);
		((WheelView) w.findViewById(R.id.clockadd_minutes)).setCurrentItem(45);
		w.findViewById(R.id.Light_switch1).performClick();
		w.findViewById(R.id.Light_switch3).performClick();
		w.findViewById(R.id.main_week_repeat_item).performClick();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		d.findViewById(R.id.sence_week_relativelayout1).performClick();
		d.findViewById(R.id.sence_week_relativelayout7).performClick();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// idle runs what the dialog's positive button posted before the enable item is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		w.findViewById(R.id.main_enable_settime_item).performClick();
		w.findViewById(R.id.save).performClick();
		TestEnv.waitFor("the acknowledgement", 3000, w::isFinishing);
		assertArrayEquals(new byte[] { (byte) 0xC1, (byte) 0xB2, 45 }, Arrays.copyOfRange(dev.timers, 3, 6));

		c.restart().resume();
		assertEquals("18:45", text(a, R.id.main_set_time2));
		assertEquals("Repeat: Mon Sun Enabled", text(a, R.id.main_set_repeat2) + " " + text(a, R.id.main_set_info2));
	}

	/** WheelViewActivity with the extras SetTimeList puts. */
	private WheelViewActivity editor(byte[] mac, int kind, byte[] time) {
		// Settimeid 0, three names, a 12-byte time and net kind 5: a first-timer edit as the list
		// would start it.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), WheelViewActivity.class).putExtra("settimeid", 0)
				.putExtra("mac", mac).putExtra("kind", (byte) kind).putExtra("name", new String[] { "A", "B", "C" })
				.putExtra("time", time).putExtra("netkind", (byte) 5);
		return Robolectric.buildActivity(WheelViewActivity.class, i).setup().get();
	}

	@Test
	public void alarmHostTimerSendsOneAlarmMode() throws Exception {
		// The alarm host is stored like device 3 before its editor opens; after switching the mode
		// in the dialog, the first three bytes of its table must match.
		SwitchDeviceStandIn.Device host = TestEnv.device.device(9);
		stored(host);
		final WheelViewActivity w = editor(host.mac, 9, new byte[] { (byte) 0x80, 0x28, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 });
		assertEquals("Away alarm", text(w, R.id.shineiji_settime_dokind_text));
		w.findViewById(R.id.shineiji_settime_dokind_image).performClick();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		d.findViewById(R.id.alarm_at_home).performClick();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Home alarm", text(w, R.id.shineiji_settime_dokind_text));
		w.findViewById(R.id.shineiji_settime_save).performClick();
		TestEnv.waitFor("the acknowledgement", 3000, w::isFinishing);
		assertArrayEquals(new byte[] { (byte) 0x80, 0x48, 0 }, Arrays.copyOf(host.timers, 3));
	}

	@Test
	public void kindWithoutLayoutKeepsTheClockTicking() throws Exception {
		// Kind 18 with an all-zero MAC and time: 1.5 s of looper time must pass without an
		// exception, and back must then finish the activity.
		WheelViewActivity w = editor(new byte[6], 18, new byte[12]);
		TestEnv.run(1500);
		w.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(w.isFinishing());
	}
}
