package com.oblator.swit.smartswitch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.oblator.camera.NetworkSettingActivity;
import com.oblator.irswitch.IrMainActivity;
import com.oblator.seekbar.DelayMainActivity;
import com.oblator.swit.smartswitch.elanbon.ShowEQActivity;

import standin.switchdevice.SwitchDeviceStandIn;

/**
 * The device tab (ListDeviceActivity), its folders (Group1FolderActivity) and collecting
 * (CollectActivity) against the switch-device stand-in. LBTabActivity cannot start its children
 * under Robolectric (LocalActivityManager fails in ActivityThread.startActivityNow on SDK 35), so
 * the list is started as the child of an attached host and resumed with myOnResume, as the host's
 * tab 0 does; results of screens started through the host are handed to handleDeviceResult, as
 * LBTabActivity.onActivityResult does.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {
	private final SwitchDatabase db = SwitchDatabase.getInstance();
	private SwitchDeviceStandIn device;
	private LBTabActivity tab;
	private ListDeviceActivity list;

	@Before
	public void setUp() throws Exception {
		TestEnv.reset();
		device = TestEnv.startDevice();
	}

	@After
	public void tearDown() {
		if (list != null)
			list.myOnPause();
		TestEnv.stop();
	}

	private String mac(int kind) {
		return ListDeviceActivity.bytesToMacString(device.device(kind).mac);
	}

	/** Stores the stand-in's devices of these kinds as a search stores them. */
	private void store(int... kinds) {
		for (int k : kinds)
			db.insertControlDevice((byte) k, device.device(k).mac, (byte) 0, (byte) 0, (byte) 5, mac(k));
	}

	private ListDeviceActivity openList() {
		tab = Robolectric.buildActivity(LBTabActivity.class).get();
		ActivityController<ListDeviceActivity> c = Robolectric.buildActivity(ListDeviceActivity.class);
		shadowOf(c.get()).setParent(tab);
		list = c.setup().get();
		list.myOnResume();
		return list;
	}

	private GridView grid() {
		return (GridView) list.findViewById(R.id.main_menu_gridview);
	}

	/** The cell the list's adapter builds for this device now. */
	private View cell(String id) {
		GridView g = grid();
		for (int i = 0; i < g.getAdapter().getCount(); i++)
			if (id.equals(((java.util.Map<?, ?>) g.getAdapter().getItem(i)).get("StringMac")))
				return g.getAdapter().getView(i, null, g);
		throw new AssertionError(id + " not listed");
	}

	private static int res(View v, int id) {
		return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static void tap(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	private static void ok(AlertDialog d) {
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void idle() throws Exception {
		TestEnv.waitFor("reply", 5000, () -> list.progressDialog == null || !list.progressDialog.isShowing());
	}

	@Test
	public void listShowsStoredDevicesAndRefreshShowsWhatTheyReport() throws Exception {
		store(1, 2, 5, 8, 9, 11, 16, 33);
		db.updateLock(device.device(2).mac, (byte) 1);
		db.setScheduleSlot(device.device(5).mac, (byte) 0x81, (byte) 7, (byte) 30, 0);
		openList();
		assertEquals("Devices(8)", ((TextView) list.findViewById(R.id.device_title)).getText().toString());
		View light = cell(mac(1));
		assertEquals(R.drawable.light, res(light, R.id.device_kind));
		assertEquals(R.drawable.new_item_light_off, res(light, R.id.device_light_item_imageview2));
		assertEquals(R.drawable.new_local_line, res(light, R.id.device_light_item_net));
		assertEquals(View.VISIBLE, cell(mac(2)).findViewById(R.id.device_light_item_lock).getVisibility());
		assertEquals(View.INVISIBLE, light.findViewById(R.id.device_light_item_lock).getVisibility());
		assertEquals(View.VISIBLE, cell(mac(5)).findViewById(R.id.device_light_item_time).getVisibility());
		assertEquals(R.drawable.feng_icon, res(cell(mac(5)), R.id.device_kind));
		assertEquals(R.drawable.heatpic, res(cell(mac(11)), R.id.device_kind));
		assertTrue(cell(mac(16)).findViewById(R.id.device_newcurtain_seekbar) != null);

		device.device(1).value = 1;
		device.device(5).value = 60;
		list.findViewById(R.id.device_reflash).performClick();
		assertEquals(R.drawable.new_off_line, res(cell(mac(1)), R.id.device_light_item_net));
		TestEnv.waitFor("search and sync", 15000, () -> !list.progressDialog.isShowing());
		light = cell(mac(1));
		assertEquals(R.drawable.new_item_light_on, res(light, R.id.device_light_item_imageview2));
		assertEquals(R.drawable.new_local_line, res(light, R.id.device_light_item_net));
		assertEquals(R.drawable.feng_two_open, res(cell(mac(5)), R.id.device_light_item_imageview2));
	}

	private static final int B0 = R.id.device_light_item_imageview1, B1 = R.id.device_light_item_imageview2,
			B2 = R.id.device_light_item_imageview3;

	/** Clicks a view of the device's cell, waits for the reply and checks the value the stand-in and the database hold. */
	private void press(int kind, int view, int value) throws Exception {
		cell(mac(kind)).findViewById(view).performClick();
		idle();
		assertEquals(value, device.device(kind).value);
		assertEquals((byte) value, db.getValue(mac(kind)));
	}

	private void slide(int kind, int bar, int value) throws Exception {
		SeekBar s = (SeekBar) cell(mac(kind)).findViewById(bar);
		SeekBar.OnSeekBarChangeListener l = shadowOf(s).getOnSeekBarChangeListener();
		l.onStartTrackingTouch(s);
		l.onProgressChanged(s, value, true);
		l.onStopTrackingTouch(s);
		idle();
		assertEquals(value, device.device(kind).value);
		assertEquals(value, ((SeekBar) cell(mac(kind)).findViewById(bar)).getProgress());
	}

	@Test
	public void buttonsAndSlidersSwitchTheDevices() throws Exception {
		store(1, 2, 3, 4, 5, 7, 8, 11, 16);
		openList();
		press(1, B1, 1);
		assertEquals(R.drawable.new_item_light_on, res(cell(mac(1)), B1));
		press(1, B1, 0);
		press(2, B2, 2);
		press(2, B0, 3);
		press(3, B1, 2);
		press(3, B2, 6);
		press(7, B1, 1);
		press(5, B0, 30);
		press(5, B1, 60);
		press(5, B2, 100);
		assertEquals(R.drawable.feng_three_open, res(cell(mac(5)), B2));
		press(8, B0, 1);
		press(8, B1, 2);
		press(8, B2, 4);
		press(11, B1, 100);
		press(11, B0, 99);
		press(11, B0, 98);
		press(11, B2, 99);
		slide(4, R.id.device_dimmer_seekbar, 40);
		slide(16, R.id.device_newcurtain_seekbar, 70);

		device.stop();
		cell(mac(1)).findViewById(B1).performClick();
		idle();
		assertEquals("Operation timed out", ShadowToast.getTextOfLatestToast());
		assertEquals(0, db.getValue(mac(1)));
	}

	private void menu(String id) {
		cell(id).findViewById(R.id.device_kind).performClick();
	}

	private String text(int id) {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
	}

	@Test
	public void deviceMenuLocksSwitchesAllAndSetsTheCurtainTime() throws Exception {
		store(1, 16);
		openList();
		menu(mac(1));
		tap(R.id.device_btn2);
		idle();
		assertEquals(1, device.device(1).lock);
		assertEquals(1, db.getLock(mac(1)));
		assertEquals(View.VISIBLE, cell(mac(1)).findViewById(R.id.device_light_item_lock).getVisibility());
		menu(mac(1));
		assertEquals(list.getString(R.string.unlocklabel), text(R.id.device_btn2));
		tap(R.id.device_btn2);
		idle();
		assertEquals(0, db.getLock(mac(1)));
		menu(mac(1));
		tap(R.id.device_btn6);
		idle();
		assertEquals(1, device.device(1).value);
		assertEquals("Operation successful", ShadowToast.getTextOfLatestToast());
		menu(mac(1));
		tap(R.id.device_btn5);
		idle();
		assertEquals(0, device.device(1).value);
		menu(mac(1));
		tap(R.id.device_btn8);
		assertTrue(text(R.id.deviceinfo_message).endsWith(mac(1)));

		menu(mac(16));
		assertEquals(list.getString(R.string.tracktime), text(R.id.device_btn10));
		tap(R.id.device_btn10);
		AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) input.findViewById(R.id.curtain_edit)).setText("2");
		ok(input);
		assertEquals("2", text(R.id.reverse_time_text));
		Dialog countdown = ShadowDialog.getLatestDialog();
		TestEnv.waitFor("travel time", 3000, () -> device.device(16).travel == 2);
		TestEnv.waitFor("countdown", 4000, () -> !countdown.isShowing());
		assertFalse(list.inputPending);
	}

	private Intent started() {
		return shadowOf(tab).getNextStartedActivity();
	}

	@Test
	public void deviceMenuOpensTheDeviceScreens() throws Exception {
		store(1, 6, 9, 33);
		db.insertControlDevice((byte) 12, null, (byte) 0, (byte) 0, (byte) 0, "1234567");
		openList();
		menu(mac(1));
		tap(R.id.device_btn1);
		Intent i = started();
		assertEquals(SetTimeList.class.getName(), i.getComponent().getClassName());
		assertArrayEquals(device.device(1).mac, i.getByteArrayExtra("mac"));
		menu(mac(1));
		tap(R.id.device_btn10);
		i = started();
		assertEquals(DelayMainActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(mac(1), i.getStringExtra("devicemac"));
		assertEquals(1, i.getIntExtra("devicekind", 0));
		menu(mac(1));
		tap(R.id.device_btn4);
		assertEquals(ApconfigActivity.class.getName(), started().getComponent().getClassName());
		menu(mac(33));
		tap(R.id.device_btn_elec);
		i = started();
		assertEquals(ShowEQActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(mac(33), i.getStringExtra("mac"));
		cell(mac(6)).findViewById(R.id.device_ir_item_imageview2).performClick();
		i = started();
		assertEquals(IrMainActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(mac(6), i.getStringExtra("irmac"));
		menu("1234567");
		tap(R.id.camera_btn0);
		i = started();
		assertEquals(NetworkSettingActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("1234567", i.getStringExtra("id"));

		menu(mac(9));
		assertEquals(list.getString(R.string.alarminfo), text(R.id.device_btn4));
		tap(R.id.device_btn4);
		AlertDialog names = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) names.findViewById(R.id.alarm_text_name3)).setText("Door");
		ok(names);
		assertEquals("Door", db.getShineijiNames(mac(9))[2]);
	}
}
