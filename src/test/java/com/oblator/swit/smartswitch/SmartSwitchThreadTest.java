package com.oblator.swit.smartswitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.switchdevice.SwitchDeviceStandIn;

/** The UDP link against the switch-device stand-in, as the splash and the device list use it. */
@RunWith(RobolectricTestRunner.class)
public class SmartSwitchThreadTest {
	private final List<Message> messages = new ArrayList<Message>();
	private SmartSwitchThread link;
	private SwitchDeviceStandIn device;

	@Before
	public void setUp() throws Exception {
		TestEnv.reset();
		device = TestEnv.startDevice();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Message.obtain(msg) copies the message because the Looper recycles the original
				// once handleMessage returns, so its fields could change before a later check
				// reads them.
				messages.add(Message.obtain(msg));
			}
		};
		link = new SmartSwitchThread(RuntimeEnvironment.getApplication(), handler, (byte) 2, 20, new byte[6]);
		assertTrue(link.openSocket(8866));
	}

	@After
	public void tearDown() {
		link.stopReceiving();
		TestEnv.stop();
	}

	/**
	 * True when any collected message has that what code; the list only grows while waitFor idles
	 * the main looper.
	 */
	private boolean got(int what) {
		for (Message m : messages)
			if (m.what == what)
				return true;
		return false;
	}

	@Test
	public void helloSearchAndSwitch() throws Exception {
		assertTrue(link.sendCommand(80, new byte[6]));
		TestEnv.waitFor("hello reply", 3000, () -> {
			for (Message m : messages)
				if (m.what == 3 && m.getData().getByteArray("msgdata")[2] == 2)
					return true;
			return false;
		});

		link.startOfflineSend(0);
		TestEnv.waitFor("search done", 5000, () -> got(11));
		SwitchDatabase db = SwitchDatabase.getInstance();
		SwitchDeviceStandIn.Device light = device.device(1);
		String mac = ListDeviceActivity.bytesToMacString(light.mac);
		assertTrue(db.hasKind((byte) 1));
		assertEquals(5, db.getNetKindOrDefault(mac));

		messages.clear();
		link.mode = 22;
		assertTrue(link.sendTimedCommand(light.mac, 8866, (byte) 1, (byte) 1, new byte[6], 5));
		TestEnv.waitFor("switch reply", 3000, () -> light.value == 1 && db.getValue(mac) == 1);
		assertTrue(link.cancelTimeoutTask6());
	}
}
