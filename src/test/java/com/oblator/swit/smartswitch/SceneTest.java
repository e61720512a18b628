/*
 * Checks the scenes tab (SenceActivity, page 1 of LBTabActivity) and the scene editor against the
 * switch device that TestEnv starts, through the UI, the SQLite tables and the device's values.
 * setUp stores the devices by running a SmartSwitchThread offline search until a kind 33 device is
 * in the database. open starts the host and installs a message handler that records what 3 frames
 * before the page handles them, then turns to the scenes tab. The helpers find grid cells by scene
 * name, fill in name dialogs and turn query rows into "a=b=c" strings. scene writes a scene and
 * its device rows straight into the database, so tests can start from known scenes.
 */
package com.oblator.swit.smartswitch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.oblator.irswitch.scene.IrSceneActivity;
import com.oblator.irswitch.scene.SceneManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.switchdevice.SwitchDeviceStandIn;

/**
 * The scenes tab (tab 1 of LBTabActivity) and the scene editor against the switch-device stand-in.
 * The tab host starts its pages through LocalActivityManager as in the app; Robolectric's
 * getParent() is a shadow field, so the scene page is given its host with setParent.
 */
@RunWith(RobolectricTestRunner.class)
public class SceneTest {
	/**
	 * db is the shared singleton, and frames collects the byte payloads of every what 3 message
	 * the scene page receives.
	 */
	private final SwitchDatabase db = SwitchDatabase.getInstance();
	private final List<byte[]> frames = new ArrayList<byte[]>();
	private ActivityController<LBTabActivity> host;
	private LBTabActivity tab;
	private SenceActivity scenes;

	@Before
	public void setUp() throws Exception {
		TestEnv.reset();
		TestEnv.startDevice();
		// UiState.dragMode is static, so it is reset here so that drag mode left on by one test
		// does not carry into the next.
		UiState.dragMode = false;
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.CAMERA);
		// the devices as the start screen's search stores them
		SmartSwitchThread link = new SmartSwitchThread(RuntimeEnvironment.getApplication(),
				new Handler(Looper.getMainLooper()), (byte) 2, 20, new byte[6]);
		// The thread listens on port 8866 and sends offline; waitFor polls for up to 5000 ms until
		// kind 33 is stored, and then receiving is stopped.
		link.openSocket(8866);
		link.startOfflineSend(0);
		TestEnv.waitFor("devices stored", 5000, () -> db.hasKind((byte) 33));
		link.stopReceiving();
	}

	@After
	public void tearDown() {
		if (host != null)
			host.pause();
		TestEnv.stop();
	}

	/** Starts the tab host and turns to the scenes tab; frames the scene page receives are kept. */
	private SenceActivity open() throws Exception {
		host = Robolectric.buildActivity(LBTabActivity.class).setup();
		tab = host.get();
		scenes = (SenceActivity) TestEnv.tabChild(tab, "SenceActivity");
		// The handler is replaced before the tab is selected, so frames from the page's first
		// start are also recorded; super keeps the page's own handling of every message.
		scenes.messageHandler = new SenceActivity.MessageHandler(scenes) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 3)
					frames.add(msg.getData().getByteArray("msgdata"));
				super.handleMessage(msg);
			}
		};
		// The address tab button shows the scenes page, and TestEnv.run(100) gives the page 100 ms
		// to start its sender and fill the grid.
		tab.findViewById(R.id.id_tab_address).performClick();
		TestEnv.run(100);
		return scenes;
	}

	private GridView grid() {
		return (GridView) scenes.findViewById(R.id.sence_gridview);
	}

	/** The grid's names in order. */
	private List<String> names() throws Exception {
		// Only laid-out children are read, not every adapter item, which is why
		// moreThan40ScenesAreAllListed checks the adapter instead.
		TestEnv.run(50);
		List<String> n = new ArrayList<String>();
		for (int i = 0; i < grid().getChildCount(); i++)
			n.add(((TextView) grid().getChildAt(i).findViewById(R.id.sence_name)).getText().toString());
		return n;
	}

	private View cell(String name, int id) throws Exception {
		// An unknown name gives index -1, getChildAt returns null, and the call fails with a
		// NullPointerException.
		return grid().getChildAt(names().indexOf(name)).findViewById(id);
	}

	/** Types into the latest name dialog and presses OK. */
	private void enter(String text) throws Exception {
		// The latest AlertDialog is the one opened by the caller's last click.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.input_editText)).setText(text);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestEnv.run(50);
	}

	private void add(String name) throws Exception {
		scenes.findViewById(R.id.add_sence_linerlayout).performClick();
		enter(name);
	}

	private void click(int id) throws Exception {
		// This finds the latest dialog of any kind, such as menus and confirm dialogs, not only
		// AlertDialogs.
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		TestEnv.run(50);
	}

	/** Rows of a query, columns joined by "=". */
	private List<String> table(String sql) {
		List<String> r = new ArrayList<String>();
		db.createAlarmTable();
		// Each row joins its columns with "=", so the columns devicekind 4, mac6 4 and devicevalue
		// 40 give "4=4=40"; the database is closed after every query.
		Cursor c = db.database.rawQuery(sql, null);
		while (c.moveToNext()) {
			String row = c.getString(0);
			for (int i = 1; i < c.getColumnCount(); i++)
				row += "=" + c.getString(i);
			r.add(row);
		}
		c.close();
		db.closeDatabase();
		return r;
	}

	private static byte[] raw(int id) throws Exception {
		InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(id);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		// The stream is copied until read returns -1 at its end.
		for (int n; (n = in.read(b)) > 0;)
			out.write(b, 0, n);
		return out.toByteArray();
	}

	private static File picture(String scene) {
		// A scene's picture is the file <scene>.jpg under AMYPIC on external storage, so renames
		// and deletes can be checked on disk.
		return new File(Environment.getExternalStorageDirectory() + "/AMYPIC", scene + ".jpg");
	}

	private static SwitchDeviceStandIn.Device dev(int kind) {
		return TestEnv.device.device(kind);
	}

	private static void scene(String name, int... kindValue) {
		SwitchDatabase db = SwitchDatabase.getInstance();
		// The scene's device count is the number of kind/value pairs, so scene("Lights", 1, 1, 2,
		// 3) stores 2. Each row is kind, the six MAC bytes, the value and then 5.
		db.insertSence(0, name, (byte) (kindValue.length / 2));
		for (int i = 0; i < kindValue.length; i += 2) {
			byte[] m = dev(kindValue[i]).mac;
			db.insertDeviceRecord(name, new byte[] { (byte) kindValue[i], m[0], m[1], m[2], m[3], m[4], m[5],
					(byte) kindValue[i + 1], 5 });
		}
	}

	@Test
	public void sceneNamesAreUniqueNonEmptyAndAtMost20Chars() throws Exception {
		open();
		add("Good night");
		add("Good night");
		assertEquals(scenes.getString(R.string.nameexist), ShadowToast.getTextOfLatestToast());
		add("");
		add("A name of twenty-four ch");
		assertEquals("[Good night, A name of twenty-fou]", names().toString());
		assertTrue(db.hasSence("A name of twenty-fou"));
	}

	@Test
	public void editSceneStoresTheTickedDevicesAndTheirStates() throws Exception {
		// The setup adds a folder "Room" (kind 10) holding device 5, a TV with a power key on IR
		// device 6, and device 9 through insertShineiji; the scene "Evening" starts with no
		// devices.
		db.insertControlDevice((byte) 10, new byte[] { 0, 1, 2, 3, 4, 5 }, (byte) 0, (byte) 0, (byte) 0, "Room");
		db.updateGroupMembers(dev(5).mac, 1, "Room");
		db.updateGroup(dev(5).mac, "Room", 1);
		String ir = ListDeviceActivity.bytesToMacString(dev(6).mac);
		db.insertItem(ir, "TV", "tv", 1);
		db.initIrDeviceSlots(ir + "ir");
		db.updateIrDevice(ir + "ir", (byte) 1, "TV", 1, "power", 0);
		db.insertShineiji(ListDeviceActivity.bytesToMacString(dev(9).mac));
		scene("Evening");
		open();
		// A long press opens the scene menu, and scene_btn1 makes the host start the editor with
		// the scene name in "sencename".
		cell("Evening", R.id.sence_kind).performLongClick();
		click(R.id.scene_btn1);
		Intent intent = shadowOf(tab).getNextStartedActivity();
		assertEquals("Evening", intent.getStringExtra("sencename"));
		SenceEditerDeviceActivity editor = Robolectric.buildActivity(SenceEditerDeviceActivity.class, intent).setup().get();
		assertEquals("Evening", ((TextView) editor.findViewById(R.id.sence_editer_title_textview)).getText().toString());
		GridView list = (GridView) editor.findViewById(R.id.sence_editer_list_main_menu_gridview);
		// kind, view to press (0 kind icon, 1-3 buttons, 4 slider to 40); the fan is in the folder;
		// the thermostat (value 0) is switched on and set one degree up
		int[][] presses = { { 1, 2 }, { 3, 1 }, { 3, 3 }, { 4, 4 }, { 16, 4 }, { 5, 2 }, { 8, 3 }, { 11, 2 }, { 11, 3 },
				{ 2, 0 }, { 7, 2 }, { 6, 2 }, { 9, 1 } };
		// Indexes 0 to 3 of a press pick these views; index 4 stands for the dimmer slider
		// instead.
		int[] buttons = { R.id.device_kind, R.id.device_light_item_imageview1, R.id.device_light_item_imageview2,
				R.id.device_light_item_imageview3 };
		for (int[] p : presses) {
			// The row is found by comparing each adapter item's "dStringMac" with the device's MAC
			// string.
			int pos = 0;
			while (!ListDeviceActivity.bytesToMacString(dev(p[0]).mac)
					.equals(((Map<?, ?>) list.getAdapter().getItem(pos)).get("dStringMac")))
				pos++;
			// getView with no convertView builds a fresh row bound to that position's item, so its
			// clicks change that item's data.
			View v = list.getAdapter().getView(pos, null, list);
			if (p[1] == 4) {
				SeekBar s = (SeekBar) v.findViewById(R.id.device_dimmer_seekbar);
				// The listener is called directly, which acts like dragging the slider to 40 and
				// letting go.
				shadowOf(s).getOnSeekBarChangeListener().onProgressChanged(s, 40, true);
				shadowOf(s).getOnSeekBarChangeListener().onStopTrackingTouch(s);
			} else
				v.findViewById(buttons[p[1]]).performClick();
			// Device 6 opens IrSceneActivity with its MAC as "irmac", where the TV power button
			// picks the key; device 9 opens a dialog answered with alarm_out_alarm and then
			// alarm_ok.
			if (p[0] == 6) {
				Intent keys = shadowOf(editor).getNextStartedActivity();
				assertEquals(ir, keys.getStringExtra("irmac"));
				Robolectric.buildActivity(IrSceneActivity.class, keys).setup().get().findViewById(R.id.tv_onoff_button)
						.performClick();
			} else if (p[0] == 9) {
				click(R.id.alarm_out_alarm);
				click(R.id.alarm_ok);
			}
			// The row is rebuilt after the press and the box is ticked only if it is not already
			// ticked, since clicking a ticked box would untick it.
			CheckBox box = (CheckBox) list.getAdapter().getView(pos, null, list).findViewById(R.id.sence_light_checkBox);
			if (!box.isChecked())
				box.performClick();
		}
		editor.findViewById(R.id.sence_title_save).performClick();
		assertTrue(editor.isFinishing());
		assertTrue(SceneManager.scenes.isEmpty());
		// 13 presses touch 11 devices, because kinds 3 and 11 are each pressed twice, so the table
		// has 11 rows and sencenum is 11. The slider gives "4=4=40", and the fan in the folder
		// comes last as "5=5=60".
		assertEquals("[1=1=1, 2=2=3, 3=3=5, 4=4=40, 6=6=1, 7=7=1, 8=8=4, 9=9=1, 11=10=-127, 16=12=40, 5=5=60]",
				table("select devicekind, mac6, devicevalue from Evening").toString());
		assertEquals("[Evening=11]", table("select sencename, sencenum from sencetable").toString());
	}

	@Test
	public void runSceneSendsEveryRowAndTheDevicesEndInItsStates() throws Exception {
		// The pairs set device 1 to 1, 3 to 5, 4 to 40, 8 to 4, IR device 6 to key 7 and device 9
		// to 2.
		scene("All on", 1, 1, 3, 5, 4, 40, 8, 4, 6, 7, 9, 2);
		open();
		cell("All on", R.id.sence_name).performClick();
		// Running a scene shows a wait dialog; the test waits up to 10000 ms for it to close.
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(wait.isShowing());
		TestEnv.waitFor("the run", 10000, () -> !wait.isShowing());
		int[] got = { dev(1).value, dev(3).value, dev(4).value, dev(8).value, dev(9).value };
		assertArrayEquals(new int[] { 1, 5, 40, 4, 2 }, got);
		assertEquals(2, db.getValue(dev(9).mac));
		boolean irSent = false;
		for (byte[] f : frames)
			irSent |= f[3] == 0x25 && f[9] == dev(6).mac[5] && f[11] == 7;
		assertTrue("IR key 7 sent to the IR device", irSent);
	}

	@Test
	public void mismatchesAreSentAgainAndAnEmptySceneSendsNothing() throws Exception {
		scene("Empty");
		scene("Lights", 1, 1, 2, 3);
		open();
		cell("Empty", R.id.sence_name).performClick();
		// An empty scene sends nothing and only shows the nodevice toast.
		assertEquals(scenes.getString(R.string.nodevice), ShadowToast.getTextOfLatestToast());
		// With the device stopped, the first sends get no answer; it is restarted after 500 ms,
		// and the run must still end with both devices at their scene values.
		TestEnv.device.stop();
		cell("Lights", R.id.sence_name).performClick();
		Dialog wait = ShadowDialog.getLatestDialog();
		TestEnv.run(500);
		TestEnv.startDevice();
		TestEnv.waitFor("the run", 10000, () -> !wait.isShowing());
		assertEquals(1, dev(1).value);
		assertEquals(3, dev(2).value);
	}

	@Test
	public void leavingTheTabStopsTheSceneSenderAndComingBackStartsIt() throws Exception {
		scene("Light", 1, 1);
		open();
		// While another tab is shown, clicking the scene changes nothing within 1500 ms, and
		// device 1 stays 0.
		tab.findViewById(R.id.id_tab_weixin).performClick();
		TestEnv.run(100);
		cell("Light", R.id.sence_name).performClick();
		TestEnv.run(1500);
		assertEquals(0, dev(1).value);
		tab.findViewById(R.id.id_tab_address).performClick();
		TestEnv.run(100);
		cell("Light", R.id.sence_name).performClick();
		TestEnv.waitFor("light on", 5000, () -> dev(1).value == 1);
	}

	@Test
	public void renameAndDeleteScene() throws Exception {
		scene("Party", 1, 1);
		picture("Party").getParentFile().mkdirs();
		// The picture for "Party" is written from scenepic1, so the rename can be seen to move it
		// to Dinner.jpg.
		Files.write(picture("Party").toPath(), raw(R.raw.scenepic1));
		open();
		cell("Party", R.id.sence_name).performLongClick();
		enter("Dinner");
		assertEquals("[Dinner]", names().toString());
		assertEquals("[Dinner]", table("select sencename from sencetable").toString());
		assertEquals("[1=1=1]", table("select devicekind, mac6, devicevalue from Dinner").toString());
		assertTrue(picture("Dinner").exists());
		assertFalse(picture("Party").exists());
		cell("Dinner", R.id.sence_name).performLongClick();
		// The apostrophe checks quoting: the table has to be selected as "Tom's", and the
		// sqlite_master check doubles the quote as 'Tom''s'.
		enter("Tom's");
		assertEquals("[Tom's]", names().toString());
		assertEquals("[Tom's]", table("select sencename from sencetable").toString());
		assertEquals("[1=1=1]", table("select devicekind, mac6, devicevalue from \"Tom's\"").toString());
		cell("Tom's", R.id.sence_kind).performLongClick();
		// Deleting needs scene_btn3 and then delete_ok; afterwards neither name's table remains in
		// sqlite_master and the picture is gone.
		click(R.id.scene_btn3);
		click(R.id.delete_ok);
		assertEquals("[]", names().toString());
		assertEquals("[]", table("select sencename from sencetable").toString());
		assertEquals("[]", table("select name from sqlite_master where name in ('Dinner', 'Tom''s')").toString());
		assertFalse(picture("Tom's").exists());
	}

	@Test
	public void moreThan40ScenesAreAllListed() throws Exception {
		for (int i = 0; i < 45; i++)
			scene("S" + i);
		open();
		// The count comes from the adapter, since the grid lays out only the cells that fit on
		// screen.
		assertEquals(45, grid().getAdapter().getCount());
		add("New");
		for (int i = 0; i < 46; i++)
			assertEquals(i < 45 ? "S" + i : "New", ((TextView) grid().getAdapter().getView(i, null, grid())
					.findViewById(R.id.sence_name)).getText().toString());
	}

	@Test
	public void scenePictureFromStockCameraGalleryAndDeleted() throws Exception {
		scene("Party");
		open();
		cell("Party", R.id.sence_kind).performLongClick();
		click(R.id.scene_btn2);
		// picture_btn3 asks for a stock picture with request code 13; cell 3 is chosen there and
		// its result is passed back to the host, which should store scenepic3 unchanged.
		click(R.id.picture_btn3);
		ShadowActivity.IntentForResult stock = shadowOf(tab).getNextStartedActivityForResult();
		assertEquals(13, stock.requestCode);
		ChangeScenePicTivity pics = Robolectric.buildActivity(ChangeScenePicTivity.class, stock.intent).setup().get();
		GridView g = (GridView) pics.findViewById(R.id.pinpai_gridview);
		g.getAdapter().getView(3, null, g).findViewById(R.id.pic_select_relatilayout).performClick();
		pics.findViewById(R.id.pinpai_save).performClick();
		shadowOf(tab).receiveResult(stock.intent, shadowOf(pics).getResultCode(), shadowOf(pics).getResultIntent());
		assertArrayEquals(raw(R.raw.scenepic3), Files.readAllBytes(picture("Party").toPath()));

		cell("Party", R.id.sence_kind).performLongClick();
		click(R.id.scene_btn2);
		click(R.id.picture_btn1);
		ShadowActivity.IntentForResult camera = shadowOf(tab).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		shadowOf(tab).receiveResult(camera.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888)));
		// The 300x200 camera bitmap is expected to be stored as a picture 150 pixels wide.
		assertEquals(150, BitmapFactory.decodeFile(picture("Party").getPath()).getWidth());

		// The file is deleted first, so the gallery check reads a newly written picture.
		picture("Party").delete();
		cell("Party", R.id.sence_kind).performLongClick();
		click(R.id.scene_btn2);
		click(R.id.picture_btn2);
		ShadowActivity.IntentForResult gallery = shadowOf(tab).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		Uri photo = Uri.parse("content://media/external/images/media/1");
		// The content resolver serves the scenepic0 bytes for the picked photo URI, and the stored
		// picture is again expected to be 150 pixels wide.
		shadowOf(scenes.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(raw(R.raw.scenepic0)));
		shadowOf(tab).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(photo));
		assertEquals(150, BitmapFactory.decodeFile(picture("Party").getPath()).getWidth());

		cell("Party", R.id.sence_kind).performLongClick();
		click(R.id.scene_btn2);
		click(R.id.picture_btn4);
		assertFalse(picture("Party").exists());
	}

	private void touch(int action, View at) {
		// Events land 2 px inside the given cell's top-left corner, in the grid's coordinates.
		grid().dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, at.getLeft() + 2,
				at.getTop() + 2, 0));
	}

	@Test
	public void dragReordersScenesAndTheOrderIsStored() throws Exception {
		scene("A", 1, 1);
		scene("B");
		scene("C");
		open();
		View edit = scenes.findViewById(R.id.editer_sence_button);
		// The edit button must be shown and enabled; each press switches UiState.dragMode.
		assertTrue(edit.isShown() && edit.isEnabled());
		edit.performClick();
		assertTrue(UiState.dragMode);
		View a = grid().getChildAt(0), c = grid().getChildAt(2);
		// DOWN on A and a 300 ms hold come before the move, and then A is dropped on C, which
		// gives the order B, C, A.
		touch(MotionEvent.ACTION_DOWN, a);
		TestEnv.run(300);
		touch(MotionEvent.ACTION_MOVE, c);
		touch(MotionEvent.ACTION_UP, c);
		assertEquals("[B, C, A]", names().toString());
		edit.performClick();
		assertFalse(UiState.dragMode);
		// Rows come back in the new order, and sencenum stays each scene's device count: A has
		// one.
		assertEquals("[B=0, C=0, A=1]", table("select sencename, sencenum from sencetable").toString());
	}

	@Test
	public void alarmOfAHostInAFolderRingsOnceAndLooksAtTheFolder() throws Exception {
		db.insertControlDevice((byte) 10, new byte[] { 0, 1, 2, 3, 4, 5 }, (byte) 0, (byte) 0, (byte) 0, "Hall");
		db.updateGroupMembers(dev(9).mac, 1, "Hall");
		db.updateGroup(dev(9).mac, "Hall", 1);
		// Every data source is given 1000 ms of media info, so the page's alarm player can be
		// prepared and played.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		open();
		TestEnv.device.alarm(0x01);
		TestEnv.waitFor("alarm dialog", 3000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// A second alarm 500 ms later neither replaces the open dialog nor adds a second alarm
		// row.
		TestEnv.device.alarm(0x02);
		TestEnv.run(500);
		assertEquals(d, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(1, table("select * from alarm").size());
		// Because device 9 is in the folder "Hall", OK starts Group1FolderActivity with "group1"
		// set to Hall.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestEnv.run(50);
		Intent look = shadowOf(tab).getNextStartedActivity();
		assertEquals(Group1FolderActivity.class.getName(), look.getComponent().getClassName());
		assertEquals("Hall", look.getStringExtra("group1"));
	}

	@Test
	public void alarmOnTheScenesTabRingsVibratesIsLoggedAndLooksAtTheHost() throws Exception {
		String mac = ListDeviceActivity.bytesToMacString(dev(9).mac);
		db.insertShineiji(mac);
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		open();
		// For alarm 0x04 the test expects zone "Zone3" in the dialog and in the alarm table.
		TestEnv.device.alarm(0x04);
		TestEnv.waitFor("alarm dialog", 3000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Alarm host: Alarm", ((TextView) d.findViewById(R.id.alarm_info1)).getText().toString());
		assertEquals("Zone: Zone3", ((TextView) d.findViewById(R.id.alarm_info2)).getText().toString());
		Vibrator vibrator = (Vibrator) scenes.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(shadowOf(vibrator).isVibrating());
		// The page's private player is read through reflection; it should be playing and looping
		// while the dialog is open.
		MediaPlayer player = ReflectionHelpers.getField(scenes, "player");
		assertTrue(player.isPlaying());
		assertTrue(player.isLooping());
		assertEquals("[" + mac + "=Zone3]", table("select macalarm, alarmzone from alarm").toString());
		// OK should stop the vibration and the player and start ListDeviceActivity.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestEnv.run(50);
		assertFalse(shadowOf(vibrator).isVibrating());
		assertFalse(player.isPlaying());
		assertEquals(ListDeviceActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
	}
}
