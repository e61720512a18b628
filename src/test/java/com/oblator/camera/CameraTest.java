/*
 * Drives the camera screens of the app under Robolectric and checks each result on two sides: the
 * rows in SwitchDatabase and the fields of the SimCamera that the screens talk to. Each activity
 * or service is started from the intent that a real tap would produce. Before every test, setUp
 * gives a fresh TestEnv, a single simulated camera 10001, an empty /sdcard/SmartLiving and the
 * storage and audio permissions. The static helpers find views, type into them and click them,
 * read toasts, dialogs and popups, and bind RecyclerView rows so their listeners can be fired.
 * Background work is awaited with TestEnv.waitFor polls that have a time limit in milliseconds.
 */
package com.oblator.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.itheima.wheelpicker.widgets.WheelDatePicker;
import com.macrovideo.sdk.SimCamera;
import com.macrovideo.sdk.custom.DeviceInfo;
import com.macrovideo.sdk.defines.Defines;
import com.macrovideo.sdk.media.LoginHelperEX;
import com.oblator.camera.config.CameraManager;
import com.oblator.camera.view.NumberPickerView;
import com.oblator.seekbar.LoadingDialog;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.lang.reflect.Field;

/** The camera jobs, entered as the app enters them, against the simulated cameras of the SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {
	/**
	 * The id of the camera that setUp registers with SimCamera. Most tests store a database entry
	 * under this id so the screens have a device to open.
	 */
	static final String ID = "10001";
	SwitchDatabase db = SwitchDatabase.getInstance();
	/**
	 * Rebuilt in every setUp, so a test may change its fields (online, fault, pwd, records)
	 * without affecting later tests.
	 */
	SimCamera cam;

	@Before
	public void setUp() {
		// The order matters: the environment and the simulated cameras are reset first, then
		// camera 10001 is added. A camera left over from an earlier test would otherwise answer
		// searches and show up in the lists.
		TestEnv.reset();
		SimCamera.reset();
		cam = SimCamera.add(10001, "admin", "");
		// Screenshots and pictures live in this folder, and two tests count its files exactly. It
		// is emptied so their counts start at zero.
		for (File f : new File("/sdcard/SmartLiving").listFiles())
			f.delete();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.RECORD_AUDIO);
	}

	@After
	public void tearDown() {
		TestEnv.stop();
	}

	/**
	 * setup() runs create, start and resume, so the returned activity has its views laid out and
	 * its listeners set.
	 */
	static <T extends Activity> T start(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	static void click(Activity a, int id) {
		// performClick returns false when the view has no click listener, so a click on an unwired
		// button fails here and not at a later assertion.
		assertTrue(a.findViewById(id).performClick());
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Clicks the row's view of a RecyclerView adapter as it is bound on screen. */
	static void clickRow(RecyclerView list, int pos, int viewId) {
		// The holder comes from bind and is not attached to the list, so the click reaches only
		// the listeners that onBindViewHolder set on that row's views.
		bind(list, pos).itemView.findViewById(viewId).performClick();
	}

	static void camera(String id, String name1, String pwd) {
		// Stores the camera as a kind-12 control entry with user "admin". name1 carries an
		// address-and-MAC string in the tests that need a local device, and pwd is read back later
		// through getName3.
		SwitchDatabase.getInstance().insertControlEntry((byte) 12, id, (byte) 0, null, name1, "admin", pwd);
	}

	/** The device list (its tab alone); its cells open the camera menu and the live view. */
	static ListDeviceActivity list() {
		return start(ListDeviceActivity.class, new Intent());
	}

	/**
	 * Builds a new view for position 0 from the adapter instead of using the one on screen. These
	 * tests therefore always act on the first device in the grid.
	 */
	static View row(ListDeviceActivity a, int id) {
		GridView grid = (GridView) a.findViewById(R.id.main_menu_gridview);
		return grid.getAdapter().getView(0, null, grid).findViewById(id);
	}

	static String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	static Intent id() {
		return new Intent().putExtra("id", ID);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void pickHour(Activity a, int layout, int hour) {
		click(a, layout);
		Dialog d = ShadowDialog.getLatestDialog();
		((NumberPickerView) d.findViewById(R.id.select_end_hour)).setValue(hour);
		d.findViewById(R.id.select_devie_save_btn).performClick();
	}

	static void waitForTime(final Activity a, String prefix) throws Exception {
		// Waits until the playback time label starts with prefix. The tests pass a prefix that
		// stops at the tens of seconds, such as "08:00:0", so any second from 0 to 9 is accepted.
		TestEnv.waitFor("the time " + prefix, 5000, () -> text(a, R.id.ipccamera_recode_video_time).startsWith(prefix));
	}

	static boolean running(Class<?> c) {
		// Scans every live JVM thread for an instance of c. This is how the tests check that a
		// worker thread started by an activity or service is still alive or has ended.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (c.isInstance(t) && t.isAlive())
				return true;
		return false;
	}

	static RecyclerView.ViewHolder bind(RecyclerView list, int pos) {
		// Creates a holder of view type 0 only, so it assumes every adapter given here has a
		// single row type.
		RecyclerView.ViewHolder h = list.getAdapter().createViewHolder(list, 0);
		list.getAdapter().bindViewHolder(h, pos);
		return h;
	}

	// job 1
	@Test
	public void addByHandStoresAKind12Device() {
		ListDeviceActivity devices = list();
		GridView grid = (GridView) devices.findViewById(R.id.main_menu_gridview);
		// The count is read before the add, so the later check can expect exactly one more cell
		// after myOnResume reloads the list.
		int before = grid.getAdapter().getCount();
		NewAddNetworkDevice a = start(NewAddNetworkDevice.class, new Intent());
		type(a, R.id.add_camera_input_id, "10003");
		type(a, R.id.add_camera_input_username, "admin");
		type(a, R.id.add_camera_input_pws, "pw");
		click(a, R.id.add_camera_confirm_device);
		assertTrue(a.isFinishing());
		// The confirm click must store the entry as kind 12, user in name2 and password in name3,
		// and close the screen.
		assertEquals(12, db.getKind("10003"));
		assertEquals("admin", db.getName2("10003"));
		assertEquals("pw", db.getName3("10003"));
		devices.myOnResume();
		assertEquals("the list shows the new camera", before + 1, grid.getAdapter().getCount());
	}

	// job 1
	@Test
	public void addByHandRefusesBadInput() {
		// A camera with the same id is stored first so that the last check can reach the
		// device-exists message.
		camera(ID, null, "");
		NewAddNetworkDevice a = start(NewAddNetworkDevice.class, new Intent());
		// The checks run in a fixed order, and each one stops the save with its own toast: a
		// non-numeric id, then an empty user name, then an id already stored.
		type(a, R.id.add_camera_input_id, "12a4");
		click(a, R.id.add_camera_confirm_device);
		assertEquals("invalid device id", toast());
		type(a, R.id.add_camera_input_id, ID);
		click(a, R.id.add_camera_confirm_device);
		assertEquals("user name cannot be empty", toast());
		type(a, R.id.add_camera_input_username, "admin");
		click(a, R.id.add_camera_confirm_device);
		assertEquals(a.getString(R.string.deviceexist), toast());
		assertFalse(a.isFinishing());
	}

	// job 2
	@Test
	public void lanSearchFindsTheCameraAndStoresIt() throws Exception {
		NewAddNetworkDevice add = start(NewAddNetworkDevice.class, new Intent());
		click(add, R.id.add_camera_lan_search);
		// The search activity is built by hand from the intent that TestEnv.next yields for add.
		// Robolectric does not start it by itself.
		final SearchCameraShowActivity search = start(SearchCameraShowActivity.class, TestEnv.next(add, 15000));
		final RecyclerView list = (RecyclerView) search.findViewById(R.id.search_camera_show_recycleview);
		TestEnv.waitFor("the search result", 5000, () -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getItemCount());
		clickRow(list, 0, R.id.search_camera_root_layout);
		SearchCameraOkSetPassActivity set = start(SearchCameraOkSetPassActivity.class, TestEnv.next(search, 15000));
		assertEquals(ID, text(set, R.id.ipcamera_edit_id));
		type(set, R.id.edit_camera_username_input, "admin");
		click(set, R.id.edit_camera_pass_confirm);
		assertTrue(set.isFinishing());
		assertTrue(search.isFinishing());
		assertEquals("127.0.0.1-" + cam.mac, db.getName1(ID));
		assertEquals("admin", db.getName2(ID));
		// Tapping the same search result a second time must be refused, because the id is now in
		// the database.
		clickRow(list, 0, R.id.search_camera_root_layout);
		assertEquals(search.getString(R.string.deviceexist), toast());
	}

	// job 3
	@Test
	public void quickConfigSendsTheWifiAndSetsTheAccount() throws Exception {
		final SimCamera fresh = SimCamera.add(10002, "admin", "");
		// The new camera starts offline with no Wi-Fi name. The checks on wifiName and wifiPwd
		// then prove that the quick configuration delivered both values, and cam is taken offline
		// too.
		fresh.online = false;
		fresh.wifiName = "";
		cam.online = false;
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("HomeNet");
		// The shadow WifiManager reports SSID "HomeNet", which the configuration screen must show
		// as the network to send.
		shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		NewCameraConfigurationActivity config = start(NewCameraConfigurationActivity.class, new Intent());
		assertEquals("HomeNet", text(config, R.id.configure_camera_wifi_name));
		type(config, R.id.config_passwd_input, "secret");
		click(config, R.id.config_camera_next);
		ConfigureAnimationActivity anim = start(ConfigureAnimationActivity.class,
				shadowOf(config).getNextStartedActivityForResult().intent);
		final RecyclerView list = (RecyclerView) anim.findViewById(R.id.search_camera_show_recycleview);
		TestEnv.waitFor("the configured camera", 15000, () -> list.getAdapter() != null);
		assertEquals("secret", fresh.wifiPwd);
		assertEquals("HomeNet", fresh.wifiName);
		assertEquals(1, list.getAdapter().getItemCount());
		clickRow(list, 0, R.id.search_camera_root_layout);
		final SearchCameraOkSetPassActivity set = start(SearchCameraOkSetPassActivity.class, TestEnv.next(anim, 15000));
		type(set, R.id.edit_camera_username_input, "admin");
		type(set, R.id.edit_camera_pass_input, "newpass");
		click(set, R.id.edit_camera_pass_confirm);
		// Setting the account runs in the background, so the test waits for the screen to finish.
		// It then checks that both the camera and name3 hold the new password and that the
		// configuration screen was closed as well.
		TestEnv.waitFor("the account set", 5000, set::isFinishing);
		assertEquals("newpass", fresh.pwd);
		assertEquals("newpass", db.getName3("10002"));
		assertTrue(config.isFinishing());
	}

	// job 4
	@Test
	public void qrCodeFillsTheDeviceId() throws Exception {
		NewAddNetworkDevice add = start(NewAddNetworkDevice.class, new Intent());
		click(add, R.id.add_camera_qr_code);
		Intent scan = shadowOf(add).getNextStartedActivityForResult().intent;
		((AudioManager) add.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
		ActivityController<CaptureActivity> c = Robolectric.buildActivity(CaptureActivity.class, scan).setup();
		CaptureActivity capture = c.get();
		// surfaceCreated is called by hand because no real surface appears under Robolectric, and
		// the camera only opens once a surface exists.
		capture.surfaceCreated(((android.view.SurfaceView) capture.findViewById(R.id.scanner_view)).getHolder());
		// CameraManager keeps its android.hardware.Camera in a private field, so reflection is
		// used to reach the shadow that can feed preview frames.
		Field f = CameraManager.class.getDeclaredField("camera");
		f.setAccessible(true);
		BitMatrix qr = new QRCodeWriter().encode("10007", BarcodeFormat.QR_CODE, 120, 120);
		// A 320x240 frame in YUV 4:2:0 takes 320*240*3/2 = 115200 bytes. The loop fills only the
		// first 76800 bytes, the luminance plane, and leaves the colour bytes at 0.
		byte[] frame = new byte[320 * 240 * 3 / 2];
		for (int y = 0; y < 240; y++)
			for (int x = 0; x < 320; x++)
				frame[y * 320 + x] = (byte) (x >= 100 && x < 220 && y >= 60 && y < 180 && qr.get(x - 100, y - 60) ? 0 : 255);
		shadowOf((android.hardware.Camera) f.get(CameraManager.getInstance())).invokePreviewCallback(frame);
		TestEnv.waitFor("the decoded code", 5000, capture::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		// Robolectric does not pass the result back on its own, so the capture result is handed to
		// the add screen by hand.
		shadowOf(add).receiveResult(scan, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
		// The capture activity is torn down before the field is read, which releases its camera.
		c.pause().stop().destroy();
		assertEquals("10007", text(add, R.id.add_camera_input_id));
	}

	// job 5
	@Test
	public void liveViewShowsTheStreamTakesAScreenshotAndCloses() throws Exception {
		camera(ID, null, "");
		final ListDeviceActivity a = list();
		// The second image of the first device cell opens the live view inside this activity, in
		// frameLayout1.
		row(a, R.id.device_light_item_imageview2).performClick();
		TestEnv.waitFor("the stream", 5000, () -> a.getFragmentManager().findFragmentById(R.id.frameLayout1) != null
				&& text(a, R.id.ip_camera_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		click(a, R.id.buttonScreenShot);
		final File dir = new File("/sdcard/SmartLiving");
		TestEnv.waitFor("the screenshot", 5000, () -> dir.list().length == 1);
		// A screenshot is named with 14 digits followed by the camera id in parentheses and
		// ".jpg". ShowPicActivity groups pictures by day using this same pattern.
		assertTrue(dir.list()[0].matches("\\d{14}\\(" + ID + "\\)\\.jpg"));
		click(a, R.id.ip_camera_cancel_btn);
		// The cancel click removes the fragment with a delay, so the environment runs 100 ms
		// before the fragment is checked.
		TestEnv.run(100);
		assertNull(a.getFragmentManager().findFragmentById(R.id.frameLayout1));
		assertEquals(View.GONE, a.findViewById(R.id.frameLayout1).getVisibility());
	}

	// job 5
	@Test
	public void liveViewSoundTalkModeAndFlip() throws Exception {
		camera(ID, null, "");
		final ListDeviceActivity a = list();
		row(a, R.id.device_light_item_imageview2).performClick();
		TestEnv.waitFor("the stream", 5000, () -> a.findViewById(R.id.buttonMic) != null);
		click(a, R.id.buttonSound);
		// The sound toggle is saved to the shared preferences file "systemConfig.xml" under
		// "sounds".
		assertTrue(a.getSharedPreferences("systemConfig.xml", 0).getBoolean("sounds", false));
		View mic = a.findViewById(R.id.buttonMic);
		// Talk mode lasts only while the mic is held: ACTION_DOWN must set cam.talking and
		// ACTION_UP must clear it.
		mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertTrue(cam.talking);
		mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertFalse(cam.talking);
		click(a, R.id.btn_mode);
		popup().getContentView().findViewById(R.id.iv_expand_mode1).performClick();
		assertEquals(R.drawable.play_mode2_btn, shadowOf(a.findViewById(R.id.btn_mode).getBackground()).getCreatedFromResId());
		// The device popup switches to wall mounting. After that, the mode popup offers the
		// inversion button, and its pressed background is checked after the popup is reopened.
		click(a, R.id.btn_devicemode);
		popup().getContentView().findViewById(R.id.iv_device_wall).performClick();
		click(a, R.id.btn_mode);
		popup().getContentView().findViewById(R.id.iv_wall_expand_inversion).performClick();
		click(a, R.id.btn_mode);
		View flip = popup().getContentView().findViewById(R.id.iv_wall_expand_inversion);
		assertEquals(R.drawable.mode_inversion_bg_click, shadowOf(flip.getBackground()).getCreatedFromResId());
	}

	// job 5
	@Test
	public void liveViewWithAWrongPasswordSaysSo() throws Exception {
		// The stored password "bad" differs from the camera's empty password, so the login must
		// fail with the password-error dialog and no live view fragment may appear.
		camera(ID, null, "bad");
		final ListDeviceActivity a = list();
		row(a, R.id.device_light_item_imageview2).performClick();
		TestEnv.waitFor("the login failure", 5000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(a.getString(R.string.notice_Result_PWDError), dialogMessage());
		assertNull(a.getFragmentManager().findFragmentById(R.id.frameLayout1));
	}

	// job 6
	@Test
	public void clockSyncFromTheCameraMenu() throws Exception {
		camera(ID, null, "");
		// The simulated camera's clock starts 3600000 off. The sync from the menu must bring it
		// within 5000 of zero, and then the success toast must appear.
		cam.clockOffset = 3600000;
		ListDeviceActivity a = list();
		// In the first device cell, device_kind opens the camera menu dialog that holds the
		// clock-sync item.
		row(a, R.id.device_kind).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.camera_time).performClick();
		TestEnv.waitFor("the clock set", 5000, () -> Math.abs(cam.clockOffset) < 5000);
		TestEnv.run(100);
		assertEquals(a.getString(R.string.operationsuccessful), toast());
	}

	// job 7
	@Test
	public void networkSettingsReadScanChangeAndSave() throws Exception {
		camera(ID, "127.0.0.1-" + cam.mac, "");
		// With "Office" added to the camera's scan, the list shows two networks, and position 1 is
		// chosen by the later item click.
		cam.nearby.add("Office");
		final NetworkSettingActivity a = start(NetworkSettingActivity.class, id());
		final ListView wifi = (ListView) a.findViewById(R.id.camera_network_setting_recycleview);
		TestEnv.waitFor("the Wi-Fi scan", 5000, () -> wifi.getAdapter().getCount() == 2);
		// The screen loads the camera's station mode and its current network "HomeWiFi" before any
		// change is made.
		assertTrue(((CheckBox) a.findViewById(R.id.camera_stationmode_check)).isChecked());
		assertEquals("HomeWiFi", text(a, R.id.camera_network_wifi));
		wifi.performItemClick(null, 1, 1);
		type(a, R.id.camera_network_wifipass, "officepw");
		click(a, R.id.right_btn);
		TestEnv.waitFor("the save", 5000, a::isFinishing);
		assertEquals("Office", cam.wifiName);
		assertEquals("officepw", cam.wifiPwd);
		assertEquals(a.getString(R.string.operationsuccessful), toast());
	}

	// job 7
	@Test
	public void networkSaveFailureTakesTheSpinnerDown() throws Exception {
		camera(ID, null, "");
		final NetworkSettingActivity a = start(NetworkSettingActivity.class, id());
		TestEnv.waitFor("the settings", 5000, () -> "HomeWiFi".equals(text(a, R.id.camera_network_wifi)));
		// Switching to AP mode shows the camera's own network name, which is "IPC" followed by the
		// id.
		click(a, R.id.camera_apmode_layout);
		assertEquals("IPC" + ID, text(a, R.id.camera_network_wifi));
		cam.fault = -259;
		click(a, R.id.right_btn);
		TestEnv.waitFor("the failure", 5000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(a.getString(R.string.notice_Result_VerifyFailed), dialogMessage());
		// After a failed save, the loading spinner must be hidden and the screen must stay open so
		// the user can try again.
		assertFalse(LoadingDialog.getInstance(a).isShowing());
		assertFalse(a.isFinishing());
		assertEquals(1002, cam.netMode);
	}

	// job 8
	@Test
	public void recordSettingsReadAndSave() throws Exception {
		camera(ID, null, "");
		cam.freeMB = 20480;
		final RecordingSettingActivity a = start(RecordingSettingActivity.class, id());
		// The wait ends once the disk size text reads "29.30G", so all the values fetched from the
		// camera have been applied to the screen.
		TestEnv.waitFor("the settings", 5000, () -> text(a, R.id.camera_disk_space_size).equals("29.30G"));
		// The free space comes from freeMB: 20480 / 1024 = 20, shown with two decimals as "20.00
		// G".
		assertEquals("20.00 G", text(a, R.id.camera_remaindisk_space_size));
		assertEquals("1080P", text(a, R.id.camera_record_set_videoresolution));
		// Each of these clicks flips one checkbox before the save, and the save writes the three
		// flags back to the camera.
		click(a, R.id.camera_record_set_alarm);
		click(a, R.id.camera_record_set_video_audio);
		click(a, R.id.right_btn);
		TestEnv.waitFor("the save", 5000, a::isFinishing);
		assertTrue(cam.alarmRecord);
		assertFalse(cam.audio);
		assertTrue(cam.autoRecord);
	}

	// job 8
	@Test
	public void sdFormatErasesTheRecordingsAndNeedsACard() throws Exception {
		camera(ID, null, "");
		cam.record(1, 2024, 2, 5, 8, 0, 0, 600);
		final RecordingSettingActivity a = start(RecordingSettingActivity.class, id());
		TestEnv.waitFor("the settings", 5000, () -> text(a, R.id.camera_disk_space_size).endsWith("G"));
		click(a, R.id.camera_record_set_formatsd);
		TestEnv.waitFor("the format", 5000, a::isFinishing);
		assertTrue(cam.records.isEmpty());
		cam.diskMB = 0;
		final RecordingSettingActivity b = start(RecordingSettingActivity.class, id());
		TestEnv.waitFor("the settings", 5000, () -> b.getString(R.string.noticeSDCardNotExist).equals(toast()));
		// Loading the screen already raised the no-card toast. Clearing the toast list makes the
		// next assertion prove that the format click raised it again.
		ShadowToast.reset();
		click(b, R.id.camera_record_set_formatsd);
		assertEquals(b.getString(R.string.noticeSDCardNotExist), toast());
	}

	// job 9
	@Test
	public void recordingsSearchPlaySeekStepAndPause() throws Exception {
		camera(ID, null, "");
		// Four recordings are set up, and the search for 2024-03-05 from 07:00 to 11:00 lists two
		// of them. The first lasts 600 seconds, so later seeks have room to move.
		cam.record(1, 2024, 2, 5, 8, 0, 0, 600).record(1, 2024, 2, 5, 10, 0, 0, 60).record(3, 2024, 2, 5, 8, 30, 0, 60)
				.record(1, 2024, 2, 6, 8, 0, 0, 60);
		PlayRecodVideoTimeSelectActivity a = start(PlayRecodVideoTimeSelectActivity.class, id());
		a.findViewById(R.id.selct_type_autorecord).performClick();
		click(a, R.id.ipcamera_recode_selectdate_layout);
		Dialog d = ShadowDialog.getLatestDialog();
		WheelDatePicker date = (WheelDatePicker) d.findViewById(R.id.date_pic_view);
		date.setSelectedYear(2024);
		date.setSelectedMonth(3);
		date.setSelectedDay(5);
		d.findViewById(R.id.date_pic_save).performClick();
		assertEquals("2024-03-05", text(a, R.id.select_date_text));
		pickHour(a, R.id.ipcamera_recode_starttime_layout, 7);
		pickHour(a, R.id.ipcamera_recode_endtime_layout, 11);
		assertEquals("07:00", text(a, R.id.select_starttime_text));
		click(a, R.id.ipcamera_recodevideo_searchbtn);
		// The result screen is kept as a controller so the test can tear it down and check that
		// its PTZ thread ends.
		ActivityController<PlayRecodVideoActivity> c = Robolectric.buildActivity(PlayRecodVideoActivity.class, TestEnv.next(a, 15000)).setup();
		PlayRecodVideoActivity p = c.get();
		RecyclerView list = (RecyclerView) p.findViewById(R.id.ipcamera_recode_video_recycleview);
		assertEquals(2, list.getAdapter().getItemCount());
		clickRow(list, 0, R.id.camera_record_list_root_layout);
		waitForTime(p, "2024-03-05 08:00:0");
		SeekBar bar = (SeekBar) p.findViewById(R.id.ipcamera_recode_video_seekbar);
		// Progress 50 moves the 600-second recording to five minutes in, so the clock must show
		// 08:05.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 50, true);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		waitForTime(p, "2024-03-05 08:05:0");
		click(p, R.id.ipcamera_recode_video_next);
		waitForTime(p, "2024-03-05 10:00:0");
		click(p, R.id.ipcamera_recode_video_back);
		waitForTime(p, "2024-03-05 08:00:0");
		click(p, R.id.ipcamera_recode_video_stop);
		// While paused, the time label must stay the same through 2500 ms of run time. A second
		// click on the same button resumes playback, and a third click pauses it again.
		String paused = text(p, R.id.ipccamera_recode_video_time);
		TestEnv.run(2500);
		assertEquals(paused, text(p, R.id.ipccamera_recode_video_time));
		click(p, R.id.ipcamera_recode_video_stop);
		assertEquals(R.drawable.camera_stop, shadowOf(((ImageView) p.findViewById(R.id.ipcamera_recode_video_stop)).getDrawable()).getCreatedFromResId());
		TestEnv.waitFor("playback to resume", 5000, () -> !text(p, R.id.ipccamera_recode_video_time).equals(paused));
		click(p, R.id.ipcamera_recode_video_stop);
		String again = text(p, R.id.ipccamera_recode_video_time);
		TestEnv.run(2500);
		assertEquals(again, text(p, R.id.ipccamera_recode_video_time));
		// The PTZ thread is still alive while the screen is open and must end within 2000 ms after
		// destroy.
		assertTrue(running(PlayRecodVideoActivity.PtzThread.class));
		c.pause().stop().destroy();
		TestEnv.waitFor("the PTZ thread to end", 2000, () -> !running(PlayRecodVideoActivity.PtzThread.class));
	}

	// job 9
	@Test
	public void recordingSearchWithoutFilesOrWithAWrongPassword() throws Exception {
		camera(ID, null, "");
		final PlayRecodVideoTimeSelectActivity a = start(PlayRecodVideoTimeSelectActivity.class, id());
		click(a, R.id.ipcamera_recodevideo_searchbtn);
		// No recordings exist, so the search reports that it found nothing instead of opening the
		// result screen.
		TestEnv.waitFor("no files", 5000, () -> a.getString(R.string.noticRecOKNOFiles).equals(toast()));
		// Changing the stored entry with "bad" makes the next search log in with a wrong password.
		db.updateZoneName(ID, "bad", (byte) 2);
		click(a, R.id.ipcamera_recodevideo_searchbtn);
		TestEnv.waitFor("the login failure", 5000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(a.getString(R.string.notice_Result_PWDError), dialogMessage());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	// job 10
	@Test
	public void localCredentialsThenTheCameraAccount() throws Exception {
		camera(ID, "127.0.0.1-" + cam.mac, "");
		EditCameraLocalPassActivity l = start(EditCameraLocalPassActivity.class, id());
		assertEquals("admin", text(l, R.id.edit_camera_username_input));
		type(l, R.id.edit_camera_pass_input, "typo");
		// This screen changes only the credentials stored on the phone. Confirming writes "typo"
		// to name3 and closes the screen.
		click(l, R.id.edit_camera_pass_confirm);
		assertTrue(l.isFinishing());
		assertEquals("typo", db.getName3(ID));
		l = start(EditCameraLocalPassActivity.class, id());
		// The modify button opens the camera-side account screen. That screen must close both
		// itself and the local screen after a successful change.
		click(l, R.id.edit_camera_modifypass_confirm);
		final EditCameraActivity e = start(EditCameraActivity.class, TestEnv.next(l, 15000));
		type(e, R.id.ipcamera_edit_username, "owner");
		type(e, R.id.ipcamera_edit_pwd_new, "n1");
		type(e, R.id.ipcamera_edit_pwd_twice, "n1");
		click(e, R.id.ipcamera_confirmpwd);
		TestEnv.waitFor("the account change", 5000, e::isFinishing);
		assertEquals("owner", cam.user);
		assertEquals("n1", cam.pwd);
		assertEquals("owner", db.getName2(ID));
		assertEquals("n1", db.getName3(ID));
		assertTrue(l.isFinishing());
	}

	// job 10
	@Test
	public void accountChangeRefusesAMismatchOrAWrongOldPassword() throws Exception {
		camera(ID, null, "old");
		cam.pwd = "old";
		final EditCameraActivity e = start(EditCameraActivity.class, id());
		type(e, R.id.ipcamera_edit_pwd_new, "n1");
		type(e, R.id.ipcamera_edit_pwd_twice, "n2");
		click(e, R.id.ipcamera_confirmpwd);
		// The check that the two new passwords match runs before any login. The second attempt
		// uses matching new passwords and a wrong old one, so it fails at the camera, and neither
		// the camera nor the database changes.
		assertEquals("Two input passwords are not the same", toast());
		type(e, R.id.ipcamera_edit_pwd_twice, "n1");
		type(e, R.id.ipcamera_edit_pwd_old, "wrong");
		click(e, R.id.ipcamera_confirmpwd);
		TestEnv.waitFor("the login failure", 5000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(e.getString(R.string.notice_Result_PWDError), dialogMessage());
		assertEquals("old", cam.pwd);
		assertEquals("old", db.getName3(ID));
	}

	// job 11
	@Test
	public void picturesByDaySelectDeleteAndBrowse() throws Exception {
		final File dir = new File("/sdcard/SmartLiving");
		// Three pictures of this camera fall on two days. The other camera's picture and the name
		// without a date must not appear, so the list has two day rows.
		for (String n : new String[] { "20240305080000", "20240305090000", "20240306100000" })
			new File(dir, n + "(" + ID + ").jpg").createNewFile();
		new File(dir, "20240306100000(10002).jpg").createNewFile();
		new File(dir, "snapshot(" + ID + ").jpg").createNewFile();
		ShowPicActivity a = start(ShowPicActivity.class, new Intent().putExtra("camera_id", ID));
		RecyclerView days = (RecyclerView) a.findViewById(R.id.camera_pic_show_recycleview);
		assertEquals(2, days.getAdapter().getItemCount());
		// Days are listed newest first, so row 0 is 2024/03/06 and row 1 holds the two pictures of
		// 03-05.
		assertEquals("2024/03/06", ((TextView) bind(days, 0).itemView.findViewById(R.id.adapter_picview_time)).getText());
		RecyclerView grid = (RecyclerView) bind(days, 1).itemView.findViewById(R.id.adapter_picview_recycleview);
		assertEquals(2, grid.getAdapter().getItemCount());
		clickRow(grid, 1, R.id.adapter_camera_item_img);
		Intent browse = shadowOf(a).getNextStartedActivity();
		PicBrowseActivity b = start(PicBrowseActivity.class, browse);
		ViewPager pager = (ViewPager) b.findViewById(R.id.camera_pic_browse_viewpager);
		// Inside a day, pictures are newest first: item 0 is 09:00 and item 1 is 08:00. The
		// browser opens at the tapped item and shows "1/2" after moving to item 0.
		assertEquals(1, pager.getCurrentItem());
		pager.setCurrentItem(0, false);
		TestEnv.run(500);
		assertEquals("1/2", text(b, R.id.night_mode_title_text));
		assertTrue(browse.getStringArrayListExtra("data").get(1).endsWith("20240305080000(" + ID + ").jpg"));
		// The right button switches the list to edit mode. After that, a tap on a picture marks
		// its checkbox instead of opening the browser.
		click(a, R.id.right_btn);
		// The grid is bound again after each change, because the old holder does not reflect the
		// new selection.
		grid = (RecyclerView) bind(days, 1).itemView.findViewById(R.id.adapter_picview_recycleview);
		clickRow(grid, 1, R.id.adapter_camera_item_img);
		grid = (RecyclerView) bind(days, 1).itemView.findViewById(R.id.adapter_picview_recycleview);
		assertTrue(((CheckBox) bind(grid, 1).itemView.findViewById(R.id.adapter_camrera_check)).isChecked());
		click(a, R.id.ipcamera_pic_bottom_edit_delete);
		// Deleting the one selected picture leaves 4 of the 5 files. The day row stays because
		// 09:00 remains.
		TestEnv.waitFor("the deletion", 5000, () -> dir.list().length == 4);
		assertFalse(new File(dir, "20240305080000(" + ID + ").jpg").exists());
		assertEquals(2, days.getAdapter().getItemCount());
		click(a, R.id.ipcamera_pic_bottom_edit_selectall);
		click(a, R.id.ipcamera_pic_bottom_edit_delete);
		TestEnv.waitFor("the deletion", 5000, () -> days.getAdapter().getItemCount() == 0);
		assertTrue(new File(dir, "snapshot(" + ID + ").jpg").exists());
		// Select-all deletes only this camera's dated pictures, so the other camera's file and the
		// undated snapshot remain.
		assertEquals(2, dir.list().length);
	}

	// job 12: started with the extras NewAddNetworkDevice's login handler forwards (nothing posts to it)
	@Test
	public void floatingPlayerShowsTheStreamAndGoesAway() throws Exception {
		Bundle b = new Bundle();
		// The device parameters are built from the same address, MAC and port 8800 that the
		// simulated camera answers on.
		b.putParcelable("device_param", LoginHelperEX.getDeviceParamEX(new DeviceInfo(10001, ID, "127.0.0.1", cam.mac, 8800, "admin", ""), 0));
		b.putString("name", ID);
		ServiceController<PlayVideoService> c = Robolectric.buildService(PlayVideoService.class, new Intent().putExtras(b)).create()
				.startCommand(0, 1);
		ShadowWindowManagerImpl wm = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE));
		// The floating player adds exactly one view to the window manager and must remove it when
		// the service is destroyed.
		assertEquals(1, wm.getViews().size());
		// Defines._capWidth becomes positive once a frame has been decoded, and it is used here as
		// proof that the stream is running.
		TestEnv.waitFor("a frame", 5000, () -> Defines._capWidth > 0);
		c.destroy();
		assertTrue(wm.getViews().isEmpty());
		TestEnv.waitFor("the PTZ thread to end", 2000, () -> !running(PlayVideoService.PtzActionThread.class));
	}
}
