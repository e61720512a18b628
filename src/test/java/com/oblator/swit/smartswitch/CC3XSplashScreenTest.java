/*
 * Covers the ways on from the launcher CC3XSplashScreen: a non-Wi-Fi network with stored devices
 * and a gesture password, no network at all, and a kind 13 device, which the test calls a dongle,
 * that asks for a password. Each test seeds SwitchDatabase and the splash's stored state, then
 * starts the splash. It checks the intent the splash starts next, the dialogs and toasts it shows,
 * and the rows it leaves.
 */
package com.oblator.swit.smartswitch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;

import com.oblator.help.GuideActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.switchdevice.SwitchDeviceStandIn.Device;

/** The launcher's ways on: network kinds, stored devices, no network, the dongle's password. */
@RunWith(RobolectricTestRunner.class)
public class CC3XSplashScreenTest {
	private final SwitchDatabase db = SwitchDatabase.getInstance();

	@Before
	public void setUp() throws Exception {
		TestEnv.reset();
		TestEnv.startDevice();
	}

	@After
	public void tearDown() {
		TestEnv.stop();
	}

	private static CC3XSplashScreen start() {
		return Robolectric.buildActivity(CC3XSplashScreen.class).setup().get();
	}

	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Types into the latest dialog's fields (id, text, ...) and presses its positive button. */
	private static String answer(Object... fields) {
		for (int i = 0; i < fields.length; i += 2)
			((EditText) dialog().findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void otherNetworkSaysHelloMarksStoredDevicesUnknownAndAsksForTheGesture() throws Exception {
		// Ethernet is taken as another network kind, and the stored devices are then checked
		// against what answers on the LAN.
		TestEnv.setNetwork(ConnectivityManager.TYPE_ETHERNET);
		Device light = TestEnv.device.device(1);
		String heard = ListDeviceActivity.bytesToMacString(light.mac);
		// Two kind 1 rows: one for device 1, which answers, and one for a mac that no device has.
		db.insertControlDevice((byte) 1, light.mac, (byte) 0, (byte) 0, (byte) 6, heard);
		db.insertControlDevice((byte) 1, new byte[] { 1, 2, 3, 4, 5, 6 }, (byte) 0, (byte) 0, (byte) 5, "010203040506");
		// markStarted skips the first-start guide. With the gesture password on, the splash opens
		// GesturePwd to verify the pattern.
		CC3XSplashScreen.markStarted();
		CC3XSplashScreen.setGesturePwdState(true, "1235");
		Intent intent = TestEnv.next(start(), 15000);
		assertEquals(GesturePwd.class.getName(), intent.getComponent().getClassName());
		assertFalse("to verify the pattern", intent.getBooleanExtra("true", true));
		// The device that answers gets net kind 5 and the silent one gets 7, whatever kinds they
		// were stored with.
		assertEquals("heard on the LAN", 5, db.getNetKind(heard));
		assertEquals("not heard: unknown", 7, db.getNetKind("010203040506"));
		// The kind 16 rows come from the device's own report, not from the seeded rows.
		assertTrue("the other devices are stored", db.hasKind((byte) 16));
	}

	@Test
	public void noNetworkOffersTheWifiSettings() throws Exception {
		// -1 means no active network. The splash then shows loginfailedmess, and its positive
		// button opens the wireless settings.
		TestEnv.setNetwork(-1);
		CC3XSplashScreen splash = start();
		assertEquals(splash.getString(R.string.loginfailedmess), shadowOf(dialog()).getMessage());
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("android.settings.WIRELESS_SETTINGS", shadowOf(splash).getNextStartedActivity().getAction());
	}

	@Test
	public void dongleAsksForItsPasswordAndCanBeChanged() throws Exception {
		Device dongle = TestEnv.device.device(13);
		db.insertControlDevice((byte) 13, dongle.mac, (byte) 0, (byte) 0, (byte) 0,
				ListDeviceActivity.bytesToMacString(dongle.mac));
		db.setScheduleByKind((byte) 13, new byte[] { 9, 9, 9, 9, 9, 9 });
		CC3XSplashScreen splash = start();
		TestEnv.waitFor("the password dialog", 15000, () -> dialog() != null && dialog().findViewById(R.id.pwd_editText) != null);
		// A 5-character password is refused with sixpwd and a wrong 6-character one with pwdwrong.
		// 123456 is accepted, and the splash goes on to the guide.
		assertEquals(splash.getString(R.string.sixpwd), answer(R.id.pwd_editText, "12345"));
		assertEquals(splash.getString(R.string.pwdwrong), answer(R.id.pwd_editText, "111111"));
		answer(R.id.pwd_editText, "123456");
		assertEquals(GuideActivity.class.getName(), TestEnv.next(splash, 1000).getComponent().getClassName());
		// Accepting stores the mac 1,2,3,4,5,6 and net kind 5 for kind 13.
		assertArrayEquals(new byte[] { 1, 2, 3, 4, 5, 6 }, db.getMacByKind((byte) 13));
		assertEquals("reached on the LAN", 5, db.getNetKindByKind((byte) 13));

		// With the device stopped, the second start cannot log in and shows connectpwddogout. Its
		// positive button opens a dialog with a mac field and a password field.
		TestEnv.device.stop();
		CC3XSplashScreen again = start();
		TestEnv.waitFor("login failed", 15000, () -> dialog() != null && dialog().isShowing()
				&& again.getString(R.string.connectpwddogout).equals(shadowOf(dialog()).getMessage().toString()));
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// In that dialog a 5-character password gets inputlengtherr. A 6-character one is
		// accepted, and the splash starts itself again.
		assertEquals(again.getString(R.string.inputlengtherr),
				answer(R.id.pwddog_editText2, "ACCF2300000B", R.id.pwddog_editText1, "12345"));
		answer(R.id.pwddog_editText2, "ACCF2300000B", R.id.pwddog_editText1, "654321");
		assertEquals("restarted", CC3XSplashScreen.class.getName(), TestEnv.next(again, 1000).getComponent().getClassName());
		// The typed mac ACCF2300000B is stored as kind 13's schedule bytes, and kind 13's mac
		// becomes 6,5,4,3,2,1.
		assertArrayEquals(new byte[] { (byte) 0xAC, (byte) 0xCF, 0x23, 0, 0, 0x0B }, db.getScheduleBytesByKind((byte) 13));
		assertArrayEquals(new byte[] { 6, 5, 4, 3, 2, 1 }, db.getMacByKind((byte) 13));
	}
}
