/*
 * Drives the device list, its room folders and the collect screen end to end against the device
 * that TestEnv starts before each test and stops after it. Each test seeds SwitchDatabase, opens
 * the list with openList, which records tab and list, and clicks views of cells the grid's adapter
 * builds. Before asserting, idle or roomIdle waits for the progress dialog to close. Assertions
 * check the drawables shown, the device's fields and the stored rows together. Screens started
 * through the host are read back from its shadow, then built directly with Robolectric or handed
 * to handleDeviceResult. tearDown uses the room and list fields to pause whatever is still in
 * front.
 */
package com.oblator.swit.smartswitch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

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
	/**
	 * One database instance for the whole test class; setUp resets the environment before any test
	 * writes to it.
	 */
	private final SwitchDatabase db = SwitchDatabase.getInstance();
	/**
	 * Replaced in every setUp; device(kind) gives the per-kind record whose mac, value, lock,
	 * travel and server fields the assertions read.
	 */
	private SwitchDeviceStandIn device;
	private LBTabActivity tab;
	private ListDeviceActivity list;

	@Before
	public void setUp() throws Exception {
		// Reset runs before the device starts, so each test starts from the environment's initial
		// state.
		TestEnv.reset();
		device = TestEnv.startDevice();
	}

	@After
	public void tearDown() {
		// room is non-null only between openRoom and leaveRoom, so a test that ends inside a
		// folder pauses it here.
		if (room != null)
			room.pause();
		// list stays null in a test that never opened the list.
		if (list != null)
			list.myOnPause();
		TestEnv.stop();
	}

	private String mac(int kind) {
		// Formats the raw mac with the app's own bytesToMacString, so the string equals the
		// "StringMac" key the adapter stores and the key the database lookups take.
		return ListDeviceActivity.bytesToMacString(device.device(kind).mac);
	}

	/** Stores the stand-in's devices of these kinds as a search stores them. */
	private void store(int... kinds) {
		// Each kind becomes one row whose id is its mac string, so cell(mac(k)) and db lookups by
		// mac(k) find it.
		for (int k : kinds)
			db.insertControlDevice((byte) k, device.device(k).mac, (byte) 0, (byte) 0, (byte) 5, mac(k));
	}

	private ListDeviceActivity openList() {
		// The host is only built, not created; it serves as the parent, so activities the list
		// starts can be read back with shadowOf(tab).
		tab = Robolectric.buildActivity(LBTabActivity.class).get();
		ActivityController<ListDeviceActivity> c = Robolectric.buildActivity(ListDeviceActivity.class);
		// The parent is set before setup, so the list already has it during creation.
		shadowOf(c.get()).setParent(tab);
		list = c.setup().get();
		// Tests later pair myOnPause and myOnResume to make the list reload from the database.
		list.myOnResume();
		return list;
	}

	private GridView grid() {
		return (GridView) list.findViewById(R.id.main_menu_gridview);
	}

	private View cell(String id) {
		return cell(grid(), id);
	}

	/** The cell the grid's adapter builds for this device now. */
	private static View cell(GridView g, String id) {
		// Linear scan of the adapter's Map items by their "StringMac" value, which for a room row
		// is its name and for a row stored with only an id is that id.
		for (int i = 0; i < g.getAdapter().getCount(); i++)
			if (id.equals(((Map<?, ?>) g.getAdapter().getItem(i)).get("StringMac")))
				return g.getAdapter().getView(i, null, g);
		// Throws rather than returning null, so a missing row fails at the lookup.
		throw new AssertionError(id + " not listed");
	}

	private static int res(View v, int id) {
		// Compares resource ids instead of bitmaps: the shadow reports which R.drawable the
		// ImageView's drawable was created from.
		return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static void tap(int id) {
		// Acts on the most recently shown dialog, so the dialog must have been opened by the step
		// just before.
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	private static void ok(AlertDialog d) {
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the main-thread work the button's listener posts, so its effects are visible as
		// soon as ok returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void idle() throws Exception {
		// Polls for up to 5000 ms; it passes at once when no progress dialog was ever created, so
		// a click that sends nothing does not wait.
		TestEnv.waitFor("reply", 5000, () -> list.progressDialog == null || !list.progressDialog.isShowing());
	}

	@Test
	public void listShowsStoredDevicesAndRefreshShowsWhatTheyReport() throws Exception {
		// Eight kinds, which the title must show as Devices(8).
		store(1, 2, 5, 8, 9, 11, 16, 33);
		// The lock on kind 2 and the schedule slot on kind 5 are stored before opening, so their
		// cells show the lock and time icons straight away.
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

		// The device changes its values before the refresh, so the redrawn cells can only show
		// them if the sync read them back.
		device.device(1).value = 1;
		device.device(5).value = 60;
		list.findViewById(R.id.device_reflash).performClick();
		// Right after the click, before any reply, the light's cell shows the offline icon.
		assertEquals(R.drawable.new_off_line, res(cell(mac(1)), R.id.device_light_item_net));
		TestEnv.waitFor("search and sync", 15000, () -> !list.progressDialog.isShowing());
		light = cell(mac(1));
		assertEquals(R.drawable.new_item_light_on, res(light, R.id.device_light_item_imageview2));
		assertEquals(R.drawable.new_local_line, res(light, R.id.device_light_item_net));
		assertEquals(R.drawable.feng_two_open, res(cell(mac(5)), R.id.device_light_item_imageview2));
		// Kind 7 was never stored; the search finds it, but the grid lists it only after the pause
		// and resume reload.
		assertFalse(listed(mac(7)));
		list.myOnPause();
		list.myOnResume();
		assertTrue("a device found by the search shows when the tab comes back", listed(mac(7)));
	}

	/**
	 * The three image views of a device cell; each kind maps them to its own commands, e.g. kind 5
	 * gives 30, 60 and 100 for B0, B1 and B2.
	 */
	private static final int B0 = R.id.device_light_item_imageview1, B1 = R.id.device_light_item_imageview2,
			B2 = R.id.device_light_item_imageview3;

	/** Clicks a view of the device's cell, waits for the reply and checks the value the stand-in and the database hold. */
	private void press(int kind, int view, int value) throws Exception {
		cell(mac(kind)).findViewById(view).performClick();
		idle();
		// The database keeps the value as a byte, hence the cast; every value pressed here fits in
		// 0 to 127, so it compares unchanged.
		assertEquals(value, device.device(kind).value);
		assertEquals((byte) value, db.getValue(mac(kind)));
	}

	private void slide(int kind, int bar, int value) throws Exception {
		SeekBar s = (SeekBar) cell(mac(kind)).findViewById(bar);
		// Replays the start, change and stop calls a user's drag makes, with fromUser true, on the
		// listener the cell registered.
		SeekBar.OnSeekBarChangeListener l = shadowOf(s).getOnSeekBarChangeListener();
		l.onStartTrackingTouch(s);
		l.onProgressChanged(s, value, true);
		l.onStopTrackingTouch(s);
		idle();
		assertEquals(value, device.device(kind).value);
		// The cell is built again, so the progress comes from the stored state, not from the bar
		// just dragged.
		assertEquals(value, ((SeekBar) cell(mac(kind)).findViewById(bar)).getProgress());
	}

	@Test
	public void buttonsAndSlidersSwitchTheDevices() throws Exception {
		store(1, 2, 3, 4, 5, 8, 16);
		// Kind 11 is stored with 98 in the third byte instead of store's 0; the presses that
		// follow step it to 99, back to 98, then 0.
		db.insertControlDevice((byte) 11, device.device(11).mac, (byte) 98, (byte) 0, (byte) 5, mac(11));
		openList();
		press(1, B1, 1);
		assertEquals(R.drawable.new_item_light_on, res(cell(mac(1)), B1));
		press(1, B1, 0);
		press(2, B2, 2);
		press(2, B0, 3);
		press(3, B1, 2);
		press(3, B2, 6);
		press(5, B0, 30);
		press(5, B1, 60);
		press(5, B2, 100);
		assertEquals(R.drawable.feng_three_open, res(cell(mac(5)), B2));
		press(8, B0, 1);
		press(8, B1, 2);
		press(8, B2, 4);
		press(11, B2, 99);
		press(11, B0, 98);
		press(11, B1, 0);
		slide(4, R.id.device_dimmer_seekbar, 40);
		slide(16, R.id.device_newcurtain_seekbar, 70);

		// With the device stopped, the click gets no reply: the timeout toast shows and the stored
		// value stays at the 0 of the last press on kind 1.
		device.stop();
		cell(mac(1)).findViewById(B1).performClick();
		idle();
		assertEquals("Operation timed out", ShadowToast.getTextOfLatestToast());
		assertEquals(0, db.getValue(mac(1)));
	}

	/** The cell the grid has on screen for this device (redrawn when the list is told its data changed). */
	private View onScreen(String id) {
		// Idles first, so a redraw queued by a data-change notice has run before the grid's
		// children are read.
		shadowOf(Looper.getMainLooper()).idle();
		GridView g = grid();
		// Only visible rows are children; child i belongs to adapter position
		// getFirstVisiblePosition() + i.
		for (int i = 0; i < g.getChildCount(); i++)
			if (id.equals(((Map<?, ?>) g.getItemAtPosition(g.getFirstVisiblePosition() + i)).get("StringMac")))
				return g.getChildAt(i);
		throw new AssertionError(id + " not on screen");
	}

	private void menu(String id) {
		// Clicking the kind icon opens the device's menu dialog that tap then acts on.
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
		// device_btn2 locks; once locked, the same button reads unlocklabel and unlocks.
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
		// device_btn6 switches all on and device_btn5 all off; the list updates the drawn cell
		// through a data-change notice, hence onScreen.
		tap(R.id.device_btn6);
		idle();
		assertEquals(1, device.device(1).value);
		assertEquals("Operation successful", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.new_item_light_on, res(onScreen(mac(1)), B1));
		menu(mac(1));
		tap(R.id.device_btn5);
		idle();
		assertEquals(0, device.device(1).value);
		assertEquals(R.drawable.new_item_light_off, res(onScreen(mac(1)), B1));
		menu(mac(1));
		// device_btn8 shows an info dialog whose message ends with the mac.
		tap(R.id.device_btn8);
		assertTrue(text(R.id.deviceinfo_message).endsWith(mac(1)));

		menu(mac(16));
		// For the slider curtain, kind 16, device_btn10 reads tracktime and sets the travel time
		// instead of opening the delay screen.
		assertEquals(list.getString(R.string.tracktime), text(R.id.device_btn10));
		tap(R.id.device_btn10);
		AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) input.findViewById(R.id.curtain_edit)).setText("2");
		ok(input);
		assertEquals("2", text(R.id.reverse_time_text));
		Dialog countdown = ShadowDialog.getLatestDialog();
		// The 2 typed in reaches the device as its travel time, and the countdown closes within 4
		// s.
		TestEnv.waitFor("travel time", 3000, () -> device.device(16).travel == 2);
		TestEnv.waitFor("countdown", 4000, () -> !countdown.isShowing());
		assertFalse(list.inputPending);
		// Lets 1.5 s of environment time pass, so the device's reply arrives after the countdown
		// has ended.
		TestEnv.run(1500);
		assertEquals("the reply ends the wait", "Operation successful", ShadowToast.getTextOfLatestToast());
	}

	/** Sets the curtain time from the open device menu and waits for its countdown to close. */
	private static void travelTime(String seconds) throws Exception {
		tap(R.id.device_btn10);
		// Uses the input dialog that device_btn10 just opened.
		AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) input.findViewById(R.id.curtain_edit)).setText(seconds);
		ok(input);
		Dialog countdown = ShadowDialog.getLatestDialog();
		TestEnv.waitFor("countdown", 3000, () -> !countdown.isShowing());
	}

	@Test
	public void curtainTimeZeroEndsTheCountdownInTheListAndTheRoom() throws Exception {
		store(16);
		openList();
		menu(mac(16));
		// With 0 seconds, the countdown must still end and clear the list's pending flag; the same
		// is then checked for the folder's busy flag.
		travelTime("0");
		assertFalse(list.inputPending);
		addRoom("Hall");
		// Group kind 1 puts the curtain into Hall, so it shows inside the room.
		db.updateGroup(device.device(16).mac, "Hall", 1);
		openRoom("Hall");
		longPress(roomCell(mac(16)), R.id.device_kind);
		travelTime("0");
		assertFalse(folder.busy);
	}

	private Intent started() {
		// Each call takes the next intent the host recorded, so calls must follow the order of the
		// clicks.
		return shadowOf(tab).getNextStartedActivity();
	}

	@Test
	public void deviceMenuOpensTheDeviceScreens() throws Exception {
		store(1, 6, 9, 33);
		// A kind 12 row with no mac, keyed only by the id "1234567"; its menu opens
		// NetworkSettingActivity with that id.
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
		menu(mac(33));
		tap(R.id.device_btn_elec);
		i = started();
		assertEquals(ShowEQActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(mac(33), i.getStringExtra("mac"));
		// The IR cell opens IrMainActivity from its own image view, without the menu.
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
		// For kind 9, device_btn4 reads alarminfo and opens a dialog of zone names.
		assertEquals(list.getString(R.string.alarminfo), text(R.id.device_btn4));
		tap(R.id.device_btn4);
		AlertDialog names = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) names.findViewById(R.id.alarm_text_name3)).setText("Door");
		ok(names);
		// The third name field is stored at index 2.
		assertEquals("Door", db.getShineijiNames(mac(9))[2]);
	}

	private static void longPress(View cell, int id) {
		cell.findViewById(id).performLongClick();
	}

	private void rename(String name) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.input_editText)).setText(name);
		ok(d);
	}

	private boolean listed(String id) {
		return listed(grid(), id);
	}

	private static boolean listed(GridView g, String id) {
		for (int i = 0; i < g.getAdapter().getCount(); i++)
			if (id.equals(((Map<?, ?>) g.getAdapter().getItem(i)).get("StringMac")))
				return true;
		return false;
	}

	@Test
	public void renameChangeIconClearIconAndDelete() throws Exception {
		store(1, 5, 7);
		// A kind 10 row with a name as its id lists as a room cell keyed by that name.
		db.insertControlDevice((byte) 10, new byte[6], (byte) 0, (byte) 0, (byte) 0, "Hall");
		db.updateGroup(device.device(5).mac, "Hall", 1);
		openList();
		// A long press on B1 opens the picture menu: picture_btn1 changes the icon, picture_btn2
		// renames and picture_btn3 clears the icon.
		longPress(cell(mac(1)), B1);
		tap(R.id.picture_btn2);
		rename("Lamp");
		assertEquals("Lamp", db.getName2(mac(1)));
		assertEquals("Lamp", ((TextView) cell(mac(1)).findViewById(R.id.device_light_item_textview2)).getText());

		longPress(cell(mac(1)), B1);
		tap(R.id.picture_btn1);
		ShadowActivity.IntentForResult pick = shadowOf(tab).getNextStartedActivityForResult();
		// The icon picker is started for result with request code 13, and that result is handed to
		// the list's handler.
		assertEquals(13, pick.requestCode);
		ChangeDeviceIconActivity icons = Robolectric.buildActivity(ChangeDeviceIconActivity.class, pick.intent).setup().get();
		GridView g = (GridView) icons.findViewById(R.id.pinpai_gridview);
		// Selecting adapter position 4 and saving stores 5 in data slot 1, which the cell shows as
		// deviceiconb5.
		g.getAdapter().getView(4, null, g).findViewById(R.id.pic_select_relatilayout).performClick();
		icons.findViewById(R.id.pinpai_save).performClick();
		list.handleDeviceResult(13, shadowOf(icons).getResultCode(), shadowOf(icons).getResultIntent());
		assertEquals(5, db.getDataValue(mac(1), 1));
		assertEquals(R.drawable.deviceiconb5, res(cell(mac(1)), B1));
		longPress(cell(mac(1)), B1);
		tap(R.id.picture_btn3);
		// Clearing the icon brings back the default off drawable.
		assertEquals(R.drawable.new_item_light_off, res(cell(mac(1)), B1));

		// Renaming the room renames its row and rewrites the group name of its member, kind 5.
		longPress(cell("Hall"), B1);
		tap(R.id.picture_btn2);
		rename("Den");
		assertTrue(listed("Den"));
		assertEquals(10, db.getKind("Den"));
		assertEquals("Den", db.getGroupName(mac(5)));

		menu(mac(7));
		tap(R.id.device_btn7);
		tap(R.id.delete_ok);
		assertFalse(listed(mac(7)));
		assertFalse(db.isControlPresent(mac(7)));
		// The rows left are kind 1 and the room Den, since kind 5 sits inside the room, yet the
		// title reads Devices(1).
		assertEquals("Devices(1)", ((TextView) list.findViewById(R.id.device_title)).getText().toString());

		list.findViewById(R.id.device_more).performClick();
		// all_btn4 with its confirm deletes every row, rooms included.
		tap(R.id.all_btn4);
		tap(R.id.delete_ok);
		assertEquals(0, grid().getAdapter().getCount());
		assertFalse(db.isControlPresent(mac(1)));
		assertFalse(db.isControlPresent("Den"));
	}

	@Test
	public void dragAcrossTwoPlacesKeepsEachRowOnItsDevice() throws Exception {
		store(1, 3, 7);
		openList();
		((DragGridView.OnChangeListener) ReflectionHelpers.getField(grid(), "changeListener")).onItemMoved(0, 2);
		press(3, B1, 2);
	}

	/**
	 * Set by openRoom and cleared by leaveRoom; tearDown pauses it if a test ends inside the room.
	 */
	private ActivityController<Group1FolderActivity> room;
	private Group1FolderActivity folder;

	/** Opens the room from its cell as the list does; the host pauses the tab while the room is in front. */
	private void openRoom(String name) {
		cell(name).findViewById(B1).performClick();
		// The room is started for result through the host and names itself in the "group1" extra.
		ShadowActivity.IntentForResult i = shadowOf(tab).getNextStartedActivityForResult();
		assertEquals(Group1FolderActivity.class.getName(), i.intent.getComponent().getClassName());
		assertEquals(name, i.intent.getStringExtra("group1"));
		list.myOnPause();
		room = Robolectric.buildActivity(Group1FolderActivity.class, i.intent);
		folder = room.setup().get();
	}

	/** Back from the room to the list. */
	private void leaveRoom() {
		folder.findViewById(R.id.folder_title_back_buton).performClick();
		room.pause();
		// Cleared so tearDown does not pause the folder a second time.
		room = null;
		list.myOnResume();
	}

	private View roomCell(String id) {
		return cell((GridView) folder.findViewById(R.id.folder_group1_list_main_menu_gridview), id);
	}

	private void roomIdle() throws Exception {
		// Same wait as idle, on the folder's own progress dialog.
		TestEnv.waitFor("reply", 5000, () -> folder.waitDialogProgress == null || !folder.waitDialogProgress.isShowing());
	}

	private void addRoom(String name) {
		list.findViewById(R.id.device_more).performClick();
		// all_btn1 opens the name dialog, and the new room is stored as kind 10.
		tap(R.id.all_btn1);
		rename(name);
	}

	@Test
	public void roomsListAndSwitchTheirMembers() throws Exception {
		store(1, 3, 7);
		openList();
		addRoom("Kitchen");
		assertTrue(listed("Kitchen"));
		assertEquals(10, db.getKind("Kitchen"));
		db.updateGroup(device.device(1).mac, "Kitchen", 1);
		db.updateGroup(device.device(3).mac, "Kitchen", 1);
		menu("Kitchen");
		// folder_btn1 switches on only the room's members: kind 1 goes to 1 and kind 3 to 7, while
		// kind 7, outside the room, stays 0.
		tap(R.id.folder_btn1);
		TestEnv.waitFor("all on", 5000, () -> device.device(1).value == 1 && device.device(3).value == 7);
		assertEquals(0, device.device(7).value);
		// The room cell's number text is updated only after the members reply, hence the wait
		// until it reads 4.
		TestEnv.waitFor("members shown on", 5000, () -> "4".equals(
				((TextView) cell("Kitchen").findViewById(R.id.device_light_item_num_textView)).getText().toString()));

		openRoom("Kitchen");
		// The folder title shows the room's name with its member count, 2.
		assertEquals("Kitchen(2)", ((TextView) folder.findViewById(R.id.folder_title_textview)).getText().toString());
		// Inside the room, B0 takes kind 3 from 7 to 6 and shows it as off.
		roomCell(mac(3)).findViewById(B0).performClick();
		roomIdle();
		assertEquals(6, device.device(3).value);
		assertEquals(R.drawable.new_item_light_off, res(roomCell(mac(3)), B0));
		leaveRoom();
		menu("Kitchen");
		tap(R.id.folder_btn2);
		TestEnv.waitFor("all off", 5000, () -> device.device(1).value == 0 && device.device(3).value == 0);
		// Waits for the list's own progress dialog before opening the menu again.
		idle();
		menu("Kitchen");
		// folder_btn4 with its confirm deletes the room row.
		tap(R.id.folder_btn4);
		tap(R.id.delete_ok);
		assertFalse(listed("Kitchen"));
		assertFalse(db.isControlPresent("Kitchen"));
	}

	@Test
	public void collectingMovesReportingDevicesIntoARoomAndBack() throws Exception {
		store(1, 16);
		openList();
		addRoom("Hall");
		openRoom("Hall");
		folder.findViewById(R.id.folder_title_more_button).performClick();
		tap(R.id.all_btn);
		// The folder's all_btn starts collecting with the folder's name and group kind 1, through
		// the folder rather than the host.
		Intent i = shadowOf(folder).getNextStartedActivity();
		assertEquals("Hall", i.getStringExtra("foldername"));
		assertEquals(1, i.getIntExtra("groupkind", 0));
		// The room is paused while the collect screen runs and resumed afterwards, so it reloads
		// its members.
		room.pause();
		collect(i);
		room.resume();
		// Throws unless the collected light is now listed in the room.
		roomCell(mac(1));
		assertEquals("Hall", db.getGroupName(mac(1)));
		leaveRoom();
		// A device in a room drops out of the main list.
		assertFalse(listed(mac(1)));

		list.findViewById(R.id.device_more).performClick();
		tap(R.id.all_btn2);
		i = started();
		// Collecting from the list passes group kind 0, which moves the devices back out of the
		// room.
		assertEquals(0, i.getIntExtra("groupkind", 1));
		list.myOnPause();
		collect(i);
		list.myOnResume();
		assertTrue(listed(mac(1)));
		assertEquals(0, db.getGroupKindValue(mac(1)));
	}

	/** Runs the collect screen until the stand-in's light and slider curtain have reported and show there, then stops it. */
	private void collect(Intent i) throws Exception {
		assertEquals(CollectActivity.class.getName(), i.getComponent().getClassName());
		CollectActivity c = Robolectric.buildActivity(CollectActivity.class, i).setup().get();
		GridView g = (GridView) c.findViewById(R.id.collect_list_main_menu_gridview);
		// Both devices must report before the screen lists them, so the wait allows 6 s.
		TestEnv.waitFor("collected", 6000, () -> listed(g, mac(1)) && listed(g, mac(16)));
		assertTrue(cell(g, mac(16)).findViewById(R.id.device_newcurtain_seekbar) != null);
		c.findViewById(R.id.stop_collect_button).performClick();
		// The stop button must finish the collect screen.
		assertTrue(c.isFinishing());
	}

	@Test
	public void collectListsMoreThanFiftyDevices() throws Exception {
		// 49 extra lights with macs ending 0 to 48 and ids L0 to L48; with kinds 1 and 16 this
		// makes 51 rows.
		for (int i = 0; i < 49; i++)
			db.insertControlDevice((byte) 1, new byte[] { 1, 2, 3, 4, 5, (byte) i }, (byte) 0, (byte) 0, (byte) 5, "L" + i);
		store(1, 16); // the curtain is the 51st row
		openList();
		list.findViewById(R.id.device_more).performClick();
		tap(R.id.all_btn2);
		list.myOnPause();
		collect(started());
		list.myOnResume();
	}

	@Test
	public void alarmHostModesAndAlarmPopup() throws Exception {
		// Every MediaPlayer source gets a 1000 ms duration, so the alarm sound can be prepared and
		// report isPlaying.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		store(9);
		// One stored alarm, so the history list opens with one row.
		db.insertAlarm(mac(9), "2026-1-1 8:0:0", "Zone1");
		openList();
		cell(mac(9)).findViewById(B0).performClick();
		assertEquals(1, ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.alarm_datalist)).getAdapter().getCount());
		// Choosing alarm_out_alarm and confirming sets the host's value to 1 and its cell to the
		// out_alarm icon.
		tap(R.id.alarm_out_alarm);
		tap(R.id.alarm_ok);
		idle();
		assertEquals(1, device.device(9).value);
		assertEquals(R.drawable.out_alarm, res(cell(mac(9)), B0));
		device.alarm(0x10);
		AlertDialog listPopup = alarmPopup(null);
		assertEquals("Zone: Zone5", ((TextView) listPopup.findViewById(R.id.alarm_info2)).getText().toString());
		// The list's private player and the system vibrator must both run while the popup shows
		// and stop once it is confirmed.
		MediaPlayer listSound = ReflectionHelpers.getField(list, "mediaPlayer");
		Vibrator vibrator = (Vibrator) list.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(listSound.isPlaying() && shadowOf(vibrator).isVibrating());
		ok(listPopup);
		assertFalse(listSound.isPlaying() || shadowOf(vibrator).isVibrating());
		ListView listLog = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.alarm_datalist);
		// The newest alarm heads the history list.
		assertEquals("Zone5", ((Map<?, ?>) listLog.getAdapter().getItem(0)).get("zone"));
		tap(R.id.alarm_no_alarm);
		tap(R.id.alarm_ok);
		idle(); // the disarmed cell clears the alarm flag

		addRoom("Hall");
		db.updateGroup(device.device(9).mac, "Hall", 1);
		openRoom("Hall");
		roomCell(mac(9)).findViewById(B0).performClick();
		tap(R.id.alarm_at_home);
		tap(R.id.alarm_ok);
		roomIdle();
		assertEquals(2, device.device(9).value);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the alarm time keys the history row
		device.alarm(4);
		AlertDialog popup = alarmPopup(listPopup);
		assertEquals("Zone: Zone3", ((TextView) popup.findViewById(R.id.alarm_info2)).getText().toString());
		MediaPlayer sound = ReflectionHelpers.getField(folder, "mediaPlayer");
		assertTrue(sound.isPlaying());
		assertTrue(shadowOf((Vibrator) folder.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		ok(popup);
		ListView log = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.alarm_datalist);
		// The history holds the stored row plus the two alarms reported since.
		assertEquals(3, log.getAdapter().getCount());
		assertEquals("Zone3", ((Map<?, ?>) log.getAdapter().getItem(0)).get("zone"));
		tap(R.id.alarm_no_alarm);
		tap(R.id.alarm_ok);
		roomIdle();
		// Disarming from the room's dialog sets the value to 4.
		assertEquals(4, device.device(9).value);
		roomCell(mac(9)); // drawing the disarmed cell clears the alarm flag
		device.alarm(1);
		// A third alarm must raise a new popup, not reuse the last one.
		alarmPopup(popup);
	}

	/** Waits for an alarm popup other than the last one. */
	private static AlertDialog alarmPopup(AlertDialog last) throws Exception {
		// Requiring alarm_info2 tells an alarm popup apart from other alert dialogs, such as the
		// name input.
		TestEnv.waitFor("alarm popup", 5000, () -> ShadowAlertDialog.getLatestAlertDialog() != last
				&& ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.alarm_info2) != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void ipPortAndPasswordRepliesAreStored() throws Exception {
		store(13, 33);
		openList();
		menu(mac(33));
		// change_ip with port1 sets the device's server to 1 and stores TestEnv.DEVICE_HOST as the
		// address; change_port with port2 stores 8001.
		tap(R.id.change_ip);
		tap(R.id.port1);
		idle();
		assertEquals(1, device.device(33).server);
		assertEquals(TestEnv.DEVICE_HOST, db.getSwitchIpPort(mac(33))[0]);
		menu(mac(33));
		tap(R.id.change_port);
		tap(R.id.port2);
		idle();
		assertEquals(8001, device.device(33).server);
		assertEquals("8001", db.getSwitchIpPort(mac(33))[1]);

		// Nothing in the app sends command 36 (its dialog is never started): send it as that dialog does.
		SmartSwitchThread link = ReflectionHelpers.getField(list, "connection");
		// Sent through the list's private connection for kind 13; the test then waits until the
		// reply has stored the six password bytes as that kind's mac.
		link.sendTimerPacket(device.device(13).mac, (byte) 13, (byte) 36, ListDeviceActivity.deviceAddr,
				new byte[] { 0x56, 0x34, 0x12 }, 5);
		byte[] pwd = { 6, 5, 4, 3, 2, 1 };
		TestEnv.waitFor("password", 5000, () -> Arrays.equals(pwd, db.getMacByKind((byte) 13)));
	}
}
