package com.oblator.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.macrovideo.sdk.SimCamera;
import com.oblator.camera.config.CameraManager;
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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.nio.file.Paths;

/** The camera jobs, entered as the app enters them, against the simulated cameras of the SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {
	static final String ID = "10001";
	SwitchDatabase db = SwitchDatabase.getInstance();
	SimCamera cam;

	@Before
	public void setUp() {
		TestEnv.reset();
		SimCamera.reset();
		cam = SimCamera.add(10001, "admin", "");
		ShadowEnvironment.setExternalStorageDirectory(Paths.get("/sdcard"));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.RECORD_AUDIO);
	}

	@After
	public void tearDown() {
		TestEnv.stop();
	}

	static <T extends Activity> T start(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	static Intent next(final Activity a) throws Exception {
		final Intent[] i = new Intent[1];
		TestEnv.waitFor("a screen after " + a.getClass().getSimpleName(), 15000,
				() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null);
		return i[0];
	}

	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	static void click(Activity a, int id) {
		assertTrue(a.findViewById(id).performClick());
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Clicks the row's view of a RecyclerView adapter as it is bound on screen. */
	static void clickRow(RecyclerView list, int pos, int viewId) {
		RecyclerView.Adapter a = list.getAdapter();
		RecyclerView.ViewHolder h = a.createViewHolder(list, a.getItemViewType(pos));
		a.bindViewHolder(h, pos);
		h.itemView.findViewById(viewId).performClick();
	}

	static void camera(String id, String name1, String pwd) {
		SwitchDatabase.getInstance().insertControlEntry((byte) 12, id, (byte) 0, null, name1, "admin", pwd);
	}

	@Test
	public void addByHandStoresAKind12Device() {
		NewAddNetworkDevice a = start(NewAddNetworkDevice.class, new Intent());
		type(a, R.id.add_camera_input_id, "10003");
		type(a, R.id.add_camera_input_username, "admin");
		type(a, R.id.add_camera_input_pws, "pw");
		click(a, R.id.add_camera_confirm_device);
		assertTrue(a.isFinishing());
		assertEquals(12, db.getKind("10003"));
		assertEquals("admin", db.getName2("10003"));
		assertEquals("pw", db.getName3("10003"));
	}

	@Test
	public void addByHandRefusesBadInput() {
		camera(ID, null, "");
		NewAddNetworkDevice a = start(NewAddNetworkDevice.class, new Intent());
		click(a, R.id.add_camera_confirm_device);
		assertEquals("invalid device id", toast());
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

	@Test
	public void lanSearchFindsTheCameraAndStoresIt() throws Exception {
		NewAddNetworkDevice add = start(NewAddNetworkDevice.class, new Intent());
		click(add, R.id.add_camera_lan_search);
		final SearchCameraShowActivity search = start(SearchCameraShowActivity.class, next(add));
		final RecyclerView list = (RecyclerView) search.findViewById(R.id.search_camera_show_recycleview);
		TestEnv.waitFor("the search result", 5000, () -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getItemCount());
		clickRow(list, 0, R.id.search_camera_root_layout);
		SearchCameraOkSetPassActivity set = start(SearchCameraOkSetPassActivity.class, next(search));
		assertEquals(ID, ((TextView) set.findViewById(R.id.ipcamera_edit_id)).getText().toString());
		type(set, R.id.edit_camera_username_input, "admin");
		click(set, R.id.edit_camera_pass_confirm);
		assertTrue(set.isFinishing());
		assertTrue(search.isFinishing());
		assertEquals("127.0.0.1-" + cam.mac, db.getName1(ID));
		assertEquals("admin", db.getName2(ID));
		clickRow(list, 0, R.id.search_camera_root_layout);
		assertEquals(search.getString(R.string.deviceexist), toast());
	}

	@Test
	public void quickConfigSendsTheWifiAndSetsTheAccount() throws Exception {
		final SimCamera fresh = SimCamera.add(10002, "admin", "");
		fresh.online = false;
		fresh.wifiName = "";
		cam.online = false;
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("HomeNet");
		shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		NewCameraConfigurationActivity config = start(NewCameraConfigurationActivity.class, new Intent());
		assertEquals("HomeNet", ((TextView) config.findViewById(R.id.configure_camera_wifi_name)).getText().toString());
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
		final SearchCameraOkSetPassActivity set = start(SearchCameraOkSetPassActivity.class, next(anim));
		type(set, R.id.edit_camera_username_input, "admin");
		type(set, R.id.edit_camera_pass_input, "newpass");
		click(set, R.id.edit_camera_pass_confirm);
		TestEnv.waitFor("the account set", 5000, set::isFinishing);
		assertEquals("newpass", fresh.pwd);
		assertEquals("newpass", db.getName3("10002"));
		assertTrue(config.isFinishing());
	}

	@Test
	public void qrCodeFillsTheDeviceId() throws Exception {
		NewAddNetworkDevice add = start(NewAddNetworkDevice.class, new Intent());
		click(add, R.id.add_camera_qr_code);
		Intent scan = shadowOf(add).getNextStartedActivityForResult().intent;
		((AudioManager) add.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
		ActivityController<CaptureActivity> c = Robolectric.buildActivity(CaptureActivity.class, scan).setup();
		CaptureActivity capture = c.get();
		capture.surfaceCreated(((android.view.SurfaceView) capture.findViewById(R.id.scanner_view)).getHolder());
		Field f = CameraManager.class.getDeclaredField("camera");
		f.setAccessible(true);
		BitMatrix qr = new QRCodeWriter().encode("10007", BarcodeFormat.QR_CODE, 120, 120);
		byte[] frame = new byte[320 * 240 * 3 / 2];
		for (int y = 0; y < 240; y++)
			for (int x = 0; x < 320; x++)
				frame[y * 320 + x] = (byte) (x >= 100 && x < 220 && y >= 60 && y < 180 && qr.get(x - 100, y - 60) ? 0 : 255);
		shadowOf((android.hardware.Camera) f.get(CameraManager.getInstance())).invokePreviewCallback(frame);
		TestEnv.waitFor("the decoded code", 5000, capture::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		shadowOf(add).receiveResult(scan, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
		c.pause().stop().destroy();
		assertEquals("10007", ((EditText) add.findViewById(R.id.add_camera_input_id)).getText().toString());
	}
}
