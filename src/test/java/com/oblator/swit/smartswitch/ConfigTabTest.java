/*
 * Exercises the configuration page of LBTabActivity (SmartConfigActivityDemo) and the screens that
 * it and the device list's menu open: Wi-Fi provisioning and search, the sniffer link, AP
 * configuration, backup files, sharing data with a second phone over UDP, area change, help
 * pictures and links. setUp starts TestEnv's device, points both SmartLinker hosts at it, grants
 * location and reports a Wi-Fi connection named HomeNet. tearDown pauses any open tab host, stops
 * both linker singletons, and restores the time zone and locale that tests change. dump reads the
 * whole database so a test can compare the state before and after.
 */
package com.oblator.swit.smartswitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.oblator.help.FlingGallery;
import com.oblator.help.ImageSwitcher;
import com.oblator.smartlink.hiflying.smartlink.OnSmartLinkListener;
import com.oblator.smartlink.hiflying.smartlink.SmartLinkedModule;
import com.oblator.smartlink.hiflying.smartlink.SmartLinker;
import com.oblator.smartlink.hiflying.smartlink.v3.SnifferSmartLinker;
import com.oblator.smartlink.hiflying.smartlink.v7.MulticastSmartLinker;
import com.oblator.swit.smartswitch.elanbon.LoadingDialog;
import com.velmevan.demo.BackupFileEntry;
import com.velmevan.demo.FolderAdapter;
import com.velmevan.demo.SmartConfigActivityDemo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The configuration tab (SmartConfigActivityDemo, page 2 of LBTabActivity) and the screens it and the
 * device menu open, with the switch-device stand-in running.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigTabTest {
	private static final String BROADCAST = "127.255.255.255";
	private final Context app = RuntimeEnvironment.getApplication();
	private final SwitchDatabase db = SwitchDatabase.getInstance();
	/**
	 * Captured before any test changes them and put back in tearDown.
	 */
	private final TimeZone zone = TimeZone.getDefault();
	private final Locale locale = Locale.getDefault();
	private ActivityController<LBTabActivity> tab;
	private SmartConfigActivityDemo config;

	@Before
	public void setUp() throws Exception {
		TestEnv.reset();
		TestEnv.startDevice();
		// Cleared because it is static and would otherwise carry over from an earlier test.
		FolderAdapter.instance = null;
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// Both linkers send to TestEnv.DEVICE_HOST, so the device receives the provisioning
		// packets.
		SmartLinker.host = SmartLinker.multicastHost = TestEnv.DEVICE_HOST;
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setSSID("HomeNet");
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
	}

	@After
	public void tearDown() {
		// tab is null when a test never opened the tab host, or when it paused the host itself and
		// set tab to null.
		if (tab != null)
			tab.pause();
		// Both linkers are singletons that outlive a single test, so they are stopped here.
		MulticastSmartLinker.getInstance().stop();
		SnifferSmartLinker.getInstance().stop();
		TestEnv.stop();
		TimeZone.setDefault(zone);
		Locale.setDefault(locale);
	}

	/** Starts the tab host as the splash screen does and turns to its configuration page. */
	private void openConfigTab() {
		// After the frd tab is clicked, the configuration page is found among the tab children by
		// the simple name of its class.
		tab = Robolectric.buildActivity(LBTabActivity.class).setup();
		tab.get().findViewById(R.id.id_tab_frd).performClick();
		config = (SmartConfigActivityDemo) TestEnv.tabChild(tab.get(), "SmartConfigActivityDemo");
	}

	private void click(int id) {
		config.findViewById(id).performClick();
	}

	/** Clicks a view of the dialog shown last (dialog buttons act through the main looper). */
	private static void press(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Intent next() {
		return shadowOf(tab.get()).getNextStartedActivity();
	}

	private void seed() {
		// Seeds one kind 1 light, two kind 6 devices, the scene Evening with one record for the
		// light, the item TV1 on ACCF23000006, and IR slots for ACCF23000006ir with slot 1 set.
		// This gives each of those tables a row for backups and dumps to cover.
		byte[] light = { (byte) 0xAC, (byte) 0xCF, 0x23, 0, 0, 1 };
		db.insertControlDevice((byte) 1, light, (byte) 1, (byte) 0, (byte) 5, "ACCF23000001");
		db.insertControlDevice((byte) 6, new byte[] { (byte) 0xAC, (byte) 0xCF, 0x23, 0, 0, 6 }, (byte) 0, (byte) 0,
				(byte) 5, "ACCF23000006");
		db.insertControlDevice((byte) 6, new byte[] { (byte) 0xAC, (byte) 0xCF, 0x23, 0, 0, 7 }, (byte) 0, (byte) 0,
				(byte) 5, "ACCF23000007");
		db.insertSence(1, "Evening", (byte) 1);
		db.insertDeviceRecord("Evening", new byte[] { 1, light[0], light[1], light[2], 0, 0, 1, 1, 5 });
		db.insertItem("ACCF23000006", "TV1", "tv", 1);
		db.initIrDeviceSlots("ACCF23000006ir");
		db.updateIrDevice("ACCF23000006ir", (byte) 1, "TV1", 1, "power", 3);
	}

	/** The tables with rows; of control the columns a backup holds. */
	private static String dump() {
		SQLiteDatabase d = SQLiteDatabase.openDatabase(TestEnv.DATA + "/lanbondb", null, SQLiteDatabase.OPEN_READONLY);
		StringBuilder b = new StringBuilder();
		// Table names are sorted so that two dumps of equal data match. control is read by named
		// columns only, the ones a backup holds, so its other columns cannot affect a comparison.
		Cursor t = d.rawQuery("select name from sqlite_master where type = 'table' order by name", null);
		while (t.moveToNext()) {
			Cursor c = d.rawQuery(t.getString(0).equals("control") ? "select kind, groupkind, groupname, name1, name2, "
					+ "name3, mac1, mac2, mac3, mac4, mac5, mac6, value, netkind, inworknum, allnum, lock, macstring from control"
					: "select * from '" + t.getString(0) + "'", null);
			// Only tables that have rows add their name, so an empty table leaves no trace in the
			// dump.
			if (c.getCount() > 0)
				b.append('\n').append(t.getString(0)).append(':');
			// Values are joined with commas and each row ends with a semicolon. A null value is
			// appended as the text null.
			while (c.moveToNext())
				for (int i = 0; i < c.getColumnCount(); i++)
					b.append(c.getString(i)).append(i + 1 < c.getColumnCount() ? "," : ";");
			c.close();
		}
		t.close();
		d.close();
		return b.toString();
	}

	@Test
	public void provisionSearchAndDonglePassword() throws Exception {
		// After provisioning, the device must hold zone hour 15, zone minute 30 and
		// AppConfig2.chinaCode as its area under this zone and area 6.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT-03:30"));
		CC3XSplashScreen.setCurrentArea(6);
		openConfigTab();
		assertEquals("HomeNet", ((TextView) config.findViewById(R.id.config_ssid_input)).getText().toString());
		((EditText) config.findViewById(R.id.config_passwd_input)).setText("secret99");
		// Start provisions the module with the SSID and password and then searches. The wait ends
		// once the dialog counts 12 devices and the device has received a password.
		click(R.id.config_start_button);
		final TextView found = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.show_device_num);
		TestEnv.waitFor("devices and the provisioned module", 8000,
				() -> found.getText().toString().equals("device(12)") && TestEnv.device.smartLink.pwd != null);
		assertEquals("HomeNet", TestEnv.device.smartLink.ssid);
		assertEquals("secret99", TestEnv.device.smartLink.pwd);
		assertEquals(AppConfig2.chinaCode, TestEnv.device.area);
		assertEquals(15, TestEnv.device.zoneHour);
		assertEquals(30, TestEnv.device.zoneMinute);
		assertTrue(db.hasKind((byte) 11));
		// The password is also kept in the networkpassword preferences under EPASSWORD.
		assertEquals("secret99", app.getSharedPreferences("networkpassword", 0).getString("EPASSWORD", null));
		TestEnv.run(1500); // the dongle answers the search's hello
		// Quit closes the loading dialog, and the start button is enabled again.
		press(android.R.id.button1); // Quit
		TestEnv.waitFor("search stopped", 3000, () -> !LoadingDialog.loadingDialog.isShowing());
		assertTrue(config.findViewById(R.id.config_start_button).isEnabled());

		// The dongle's answer to the search leaves a password dialog open. Entering 123456 stores
		// kind 13 with net kind 5.
		Dialog pwd = ShadowDialog.getLatestDialog();
		((EditText) pwd.findViewById(R.id.pwd_editText)).setText("123456");
		press(android.R.id.button1);
		assertTrue(db.hasKind((byte) 13));
		assertEquals(5, db.getNetKindByKind((byte) 13));

		// the tab is left and entered again without Wi-Fi
		TestEnv.setNetwork(-1);
		tab.get().findViewById(R.id.id_tab_weixin).performClick();
		assertEquals(0, shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getActiveLockCount());
		tab.get().findViewById(R.id.id_tab_frd).performClick();
		click(R.id.config_start_button);
		assertEquals(app.getString(R.string.connectnet), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void snifferLinkIsDecodedByTheModule() throws Exception {
		// A one-element array lets the anonymous listener hand the linked module back to the test
		// thread.
		final SmartLinkedModule[] linked = new SmartLinkedModule[1];
		SnifferSmartLinker linker = SnifferSmartLinker.getInstance();
		linker.setOnSmartLinkListener(new OnSmartLinkListener() {
			public void onLinked(SmartLinkedModule module) {
				linked[0] = module;
			}

			public void onCompleted() {
			}

			public void onTimeOut() {
			}
		});
		// start takes the password first and then the SSID. The device decodes both from the
		// sniffer packets and answers as module ACCF23000099, after which the linker must have
		// stopped linking.
		linker.start(app, "pa55word", "Guest");
		TestEnv.waitFor("linked module", 5000, () -> linked[0] != null);
		assertEquals("ACCF23000099", linked[0].getMac());
		assertEquals("Guest", TestEnv.device.smartLink.ssid);
		assertEquals("pa55word", TestEnv.device.smartLink.pwd);
		assertFalse(linker.isSmartLinking());
	}

	@Test
	public void apConfigFromTheDeviceMenu() throws Exception {
		db.insertControlDevice((byte) 1, new byte[] { (byte) 0xAC, (byte) 0xCF, 0x23, 0, 0, 1 }, (byte) 0, (byte) 0,
				(byte) 5, "ACCF23000001");
		tab = Robolectric.buildActivity(LBTabActivity.class).setup();
		GridView grid = (GridView) TestEnv.tabChild(tab.get(), "ListDeviceActivity").findViewById(R.id.main_menu_gridview);
		// The kind view of the first grid item opens the device menu dialog, and that dialog's
		// button 4 starts ApconfigActivity.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.device_kind).performClick();
		press(R.id.device_btn4);
		Intent intent = next();
		assertEquals(ApconfigActivity.class.getName(), intent.getComponent().getClassName());
		// The tab host is paused before the new screen starts, as happens when it goes to the
		// background.
		tab.pause();
		ApconfigActivity ap = Robolectric.buildActivity(ApconfigActivity.class, intent).setup().get();
		((EditText) ap.findViewById(R.id.apconfig_ssid_input)).setText("HomeNet");
		((EditText) ap.findViewById(R.id.apconfig_passwd_input)).setText("secret99");
		ap.findViewById(R.id.apconfig_start).performClick();
		// The wait ends when the last AT command the device received is AT+Z. By then the device
		// holds the SSID and key that were typed in.
		TestEnv.waitFor("AT+Z", 5000, () -> "AT+Z".equals(TestEnv.device.lastAt));
		assertEquals("HomeNet", TestEnv.device.ssid);
		assertEquals("secret99", TestEnv.device.key);
		ap.findViewById(R.id.apconfig_back).performClick();
		// The tab host was already paused above, so tearDown must not pause it a second time.
		tab = null;
	}

	private static void clear(String dir) {
		File[] files = new File(dir).listFiles();
		// listFiles gives null for a folder that does not exist, and that case counts as empty.
		for (int i = 0; files != null && i < files.length; i++)
			files[i].delete();
	}

	/**
	 * Types the name into the latest dialog, confirms it and the dialog that follows, and returns
	 * the path where the backup is expected: /sdcard/AMYPIC with the suffix .info.
	 */
	private File backUp(String name) {
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.input_editText)).setText(name);
		press(android.R.id.button1);
		press(R.id.backup_ok);
		return new File("/sdcard/AMYPIC/" + name + ".info");
	}

	@Test
	public void backupRestoreAndDelete() throws Exception {
		clear("/sdcard/AMYPIC");
		seed();
		db.insertItem("ACCF23000006", "TV", "tv", 1);
		// Taken before any backup, this dump is what restoring backup a must give back.
		String saved = dump();
		openConfigTab();
		click(R.id.backupdata_btn);
		// storage access: asked through the tab host, allowed by the user
		ShadowActivity.PermissionsRequest asked = shadowOf(tab.get()).getLastRequestedPermission();
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
		tab.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
				new int[] { PackageManager.PERMISSION_GRANTED });
		File a = backUp("a");
		// Backup a has 17 lines. After the light's control row is deleted, backup b has 16, one
		// line fewer.
		assertEquals(17, Files.readAllLines(a.toPath()).size());
		db.deleteControlByMac("ACCF23000001");
		click(R.id.backupdata_btn);
		File b = backUp("b");
		assertEquals(16, Files.readAllLines(b.toPath()).size());

		click(R.id.recoverydata_btn);
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.alarmswitch_data_list);
		assertEquals(2, list.getAdapter().getCount());
		// Edit mode shows the delete buttons. b.info may be at position 0 or 1, so its row is
		// found by name; deleting it removes both the file and its list entry.
		press(R.id.alarmswitch_edit);
		int at = ((BackupFileEntry) list.getAdapter().getItem(0)).getFileName().equals("b.info") ? 0 : 1;
		list.getAdapter().getView(at, null, list).findViewById(R.id.delete_file).performClick();
		assertFalse(b.exists());
		assertEquals(1, list.getAdapter().getCount());
		// Clicking the one remaining entry, a.info, restores it, and the dump must then equal the
		// one taken before any backup.
		list.performItemClick(null, 0, 0);
		assertEquals(saved, dump());
		// Confirming afterwards starts CC3XSplashScreen again.
		press(R.id.backup_ok);
		assertEquals(CC3XSplashScreen.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void shareToAndReceiveFromAnotherPhone() throws Exception {
		seed();
		String sent = dump();
		// both phones bind every address and reach each other by broadcast, as on a Wi-Fi network
		AppConfig.bindHost = "0.0.0.0";
		AppConfig.localIp = BROADCAST;
		openConfigTab();
		// These arrays hold what the handler fills in: the lines received, the announced count (-1
		// until it is known) and the peer thread that the handler drives.
		final List<String> lines = new ArrayList<String>();
		final int[] count = { -1 };
		final SmartSwitchThread[] peer = new SmartSwitchThread[1];
		Handler other = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message m) {
				// Plays the peer's side. On 51 it sends its line count. On 52 it stores the count
				// and, if that is positive, requests packet 0. On 53 it broadcasts to port 8866
				// the line whose index the message carries. On 54 it requests the next packet
				// until count lines have arrived.
				if (m.what == 51)
					peer[0].sendCount(lines.size());
				else if (m.what == 52 && (count[0] = m.getData().getByte("msg")) > 0)
					peer[0].requestPacket((byte) 0);
				else if (m.what == 53)
					peer[0].sendUdp(lines.get(m.getData().getByte("msg")).getBytes(), BROADCAST, 8866);
				else if (m.what == 54 && lines.size() < count[0])
					peer[0].requestPacket((byte) lines.size());
			}
		};
		// The peer is a second SmartSwitchThread with its own handler, and applyBackupLine
		// collects each line the app shares.
		peer[0] = new SmartSwitchThread(app, other, (byte) 2, 21, new byte[6], new SmartSwitchThread.DataChangeListener() {
			public void onDeviceFound() {
			}

			public void applyBackupLine(String line) {
				lines.add(line);
			}
		});
		// The peer listens on 8866, the same port the handler broadcasts to.
		assertTrue(peer[0].openSocket(8866));
		try {
			click(R.id.share_device_data_button);
			press(android.R.id.button1);
			// In receive mode the peer asks for the shared data. For the seeded data the app
			// announces and sends 17 lines.
			peer[0].receiveMode = true;
			peer[0].requestReceive();
			TestEnv.waitFor("shared lines", 10000, () -> count[0] > 0 && lines.size() == count[0]);
			assertEquals(17, count[0]);
			press(android.R.id.button1); // Quit
			TestEnv.waitFor("share stopped", 3000, () -> !LoadingDialog.loadingDialog.isShowing());

			// now this phone, holding other data, receives what the other phone shares
			peer[0].receiveMode = false;
			// The peer now answers in status mode. TestEnv.reset empties the app's data, localIp
			// is set again after it, and a different kind 2 row is stored, which the received data
			// must replace.
			peer[0].statusMode = true;
			TestEnv.reset();
			AppConfig.localIp = BROADCAST;
			db.insertControlDevice((byte) 2, new byte[] { 1, 2, 3, 4, 5, 6 }, (byte) 0, (byte) 0, (byte) 5, "010203040506");
			click(R.id.recever_device_data_button);
			final TextView progress = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.show_progress_textview);
			TestEnv.waitFor("received", 10000, () -> progress.getText().toString().equals(app.getString(R.string.finish)));
			// The result must dump exactly as the data that was shared, so the row stored before
			// receiving is gone.
			assertEquals(sent, dump());
		} finally {
			// Stops the peer even when a wait or an assertion fails, so its thread does not
			// outlive the test.
			peer[0].stopReceiving();
		}
	}

	@Test
	public void areaChangeWipesAndRestarts() throws Exception {
		seed();
		openConfigTab();
		// Area button 8 followed by confirm deletes the seeded devices and the scene and stores
		// area 8. The final confirm restarts the splash.
		click(R.id.device_erea_relativelayout);
		press(R.id.area_btn8);
		press(R.id.changearea_ok);
		assertFalse(db.hasKind((byte) 1));
		assertFalse(db.hasSence("Evening"));
		assertEquals(8, CC3XSplashScreen.getCurrentArea());
		press(R.id.backup_ok);
		assertEquals(CC3XSplashScreen.class.getName(), next().getComponent().getClassName());
	}

	private static void tap(View v, long t) {
		// A down and an up 50 ms apart at 100,100 make one tap. Two taps 100 ms apart act as a
		// double tap.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
	}

	@Test
	public void helpPicturesFlingAndZoom() throws Exception {
		// With a Russian locale the help screen writes 26 pictures into /sdcard/TESTPICru, which
		// is emptied first so the count is exact.
		Locale.setDefault(new Locale("ru"));
		clear("/sdcard/TESTPICru");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		openConfigTab();
		click(R.id.device_help);
		ImageSwitcher help = Robolectric.buildActivity(ImageSwitcher.class, next()).setup().get();
		assertEquals(26, new File("/sdcard/TESTPICru").list().length);
		FlingGallery gallery = (FlingGallery) help.findViewById(R.id.horizontalview);
		long t = SystemClock.uptimeMillis();
		// Down at x 300, moves to 220 and 140, and up at 60, each 10 ms apart, make a leftward
		// fling. After 400 ms the gallery shows position 1.
		for (int i = 0; i < 4; i++)
			gallery.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, i == 0 ? MotionEvent.ACTION_DOWN
					: i < 3 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, 300 - i * 80, 200, 0));
		TestEnv.run(400);
		assertEquals(1, gallery.getCurrentPosition());
		t = SystemClock.uptimeMillis();
		// A double tap on the gallery shows the zoom view and hides the gallery. A double tap on
		// the zoom view brings the gallery back.
		tap(gallery, t);
		tap(gallery, t + 100);
		View zoom = help.findViewById(R.id.zoomview);
		assertEquals(View.VISIBLE, zoom.getVisibility());
		assertEquals(View.GONE, gallery.getVisibility());
		tap(zoom, t + 200);
		tap(zoom, t + 300);
		assertEquals(View.VISIBLE, gallery.getVisibility());
	}

	@Test
	public void linksVersionAndShowPassword() throws Exception {
		// Registers a browser activity for http and https views, so the link intents resolve to an
		// activity.
		ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		web.addDataScheme("http");
		web.addDataScheme("https");
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
		openConfigTab();
		assertEquals("Version: 1.0", ((TextView) config.findViewById(R.id.device_version)).getText().toString());
		click(R.id.more_info);
		assertEquals("http://www.partner.example", next().getDataString());
		click(R.id.demo_video);
		assertEquals("http://www.vendor.example/new/50237708.html", next().getDataString());
		click(R.id.more_new_product);
		assertEquals("https://shop.vendor.example/", next().getDataString());
		click(R.id.setting_network);
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, next().getAction());
		// The download button asks for confirmation before it opens the apk link.
		click(R.id.device_download);
		press(android.R.id.button1);
		assertEquals("http://www.vendor.example/Upload/file/SmartSwitch.apk", next().getDataString());
		EditText pwd = (EditText) config.findViewById(R.id.config_passwd_input);
		// Each click on the checkbox switches the password field between showing and hiding its
		// text.
		click(R.id.show_password_checkBox);
		assertTrue(pwd.getTransformationMethod() instanceof HideReturnsTransformationMethod);
		click(R.id.show_password_checkBox);
		assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
	}
}
