/*
 * Tests the infrared remote screens of a kind-6 repeater. Before each test, a SmartSwitchThread
 * search stores the repeater in SwitchDatabase, and that repeater answers the learn and send
 * requests. Remotes are added through IrAddActivity, chosen through the drawer and ViewPager of
 * IrMainActivity, and their keys are learned, sent, cleared and named. Each check is made against
 * the key rows in the table named after the repeater's MAC. The private helpers turn each user
 * gesture into events and wait on the progress dialog that the repeater's answer closes, so a test
 * only checks state after that round trip.
 */
package com.oblator.irswitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.oblator.irswitch.scene.IrSceneActivity;
import com.oblator.irswitch.scene.SceneConfig;
import com.oblator.irswitch.scene.SceneManager;
import com.oblator.swit.smartswitch.ListDeviceActivity;
import com.oblator.swit.smartswitch.R;
import com.oblator.swit.smartswitch.SmartSwitchThread;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.switchdevice.SwitchDeviceStandIn;

/**
 * IR remotes of a repeater (the switch-device stand-in's kind-6 device, found by a search and
 * reporting 26 °C), entered as the device list enters them: IrMainActivity with "irmac".
 */
@RunWith(RobolectricTestRunner.class)
public class IrRemoteTest {
	/**
	 * The database is a singleton shared with the screens, so rows written here are the same rows
	 * the activities read.
	 */
	private final SwitchDatabase db = SwitchDatabase.getInstance();
	private SwitchDeviceStandIn.Device ir;
	private String mac, table;
	private ActivityController<IrMainActivity> controller;
	private IrMainActivity main;

	@Before
	public void setUp() throws Exception {
		TestEnv.reset();
		// Starts the simulated switch device and takes its kind-6 unit. Setting the temperature to
		// 26 is what the AC page and the add screen title show.
		ir = TestEnv.startDevice().device(6);
		ir.temperature = 26;
		SmartSwitchThread search = new SmartSwitchThread(RuntimeEnvironment.getApplication(),
				new Handler(Looper.getMainLooper()), (byte) 2, 20, new byte[6]);
		search.openSocket(8866);
		search.startOfflineSend(0);
		TestEnv.waitFor("repeater found", 5000, () -> db.hasKind((byte) 6));
		search.stopReceiving();
		mac = ListDeviceActivity.bytesToMacString(ir.mac);
		// All of a repeater's key rows are kept in the table named after its MAC followed by "ir".
		table = mac + "ir";
	}

	@After
	public void tearDown() {
		if (controller != null)
			controller.pause();
		TestEnv.stop();
	}

	private void open() {
		controller = Robolectric.buildActivity(IrMainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), IrMainActivity.class).putExtra("irmac", mac)).setup();
		main = controller.get();
	}

	private static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Opens the add screen (at once when there is no remote), picks the type and saves. */
	private IrAddActivity add(int type, String name) {
		ShadowActivity.IntentForResult r = shadowOf(main).getNextStartedActivityForResult();
		// With no remotes, the main screen starts the add screen at once. Otherwise no start is
		// pending, and the add layout is clicked.
		if (r == null) {
			main.findViewById(R.id.ir_add_layout).performClick();
			r = shadowOf(main).getNextStartedActivityForResult();
		}
		IrAddActivity a = Robolectric.buildActivity(IrAddActivity.class, r.intent).setup().get();
		// type counts presses of the right arrow from the first type: 0 AC, 1 TV, 2 DVB, 3 sound
		// system, 4 custom, which is the order the drawer test checks.
		for (int i = 0; i < type; i++)
			a.findViewById(R.id.ir_rightbtn).performClick();
		if (name != null)
			((EditText) a.findViewById(R.id.ir_add_edit)).setText(name);
		a.findViewById(R.id.ir_add_savebtn).performClick();
		// A refused save leaves the screen open, so a result is passed back to the main screen by
		// hand only when the add screen finished.
		if (a.isFinishing())
			shadowOf(main).receiveResult(r.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		return a;
	}

	/** The page the pager has on screen. */
	private static Fragment shown(FragmentActivity a) {
		for (Fragment f : a.getSupportFragmentManager().getFragments())
			if (f.isAdded() && f.getUserVisibleHint())
				return f;
		return null;
	}

	/** Jumps to a remote through the drawer; returns its page. */
	private View page(int i) {
		shadowOf((ListView) main.findViewById(R.id.left_listview)).performItemClick(i);
		return shown(main).getView();
	}

	/** Waits until the repeater's answer closes the learning or waiting dialog. */
	private static void answered() throws Exception {
		final Dialog d = ShadowDialog.getLatestDialog();
		// The dialog must already be showing when this is called, so it has to run right after the
		// action that sends to the repeater.
		assertTrue(d instanceof ProgressDialog && d.isShowing());
		TestEnv.waitFor("the repeater's answer", 3000, () -> !d.isShowing());
	}

	/** Learns an unlearned key, then sends it: the repeater sends the slot stored for it. */
	private void learnThenSend(View key, String remote) throws Exception {
		int tag = (Integer) key.getTag();
		key.performClick();
		answered();
		assertEquals(1, db.getIrLearning(remote, tag, table));
		// sent is reset to -1 so the next assertion can only pass if this click sends a slot.
		ir.sent = -1;
		key.performClick();
		answered();
		// The second click on a key that is now learned sends the slot stored in that key's row.
		assertEquals(db.findIrNum(remote, tag, table), ir.sent);
	}

	/** Drags the AC ring's thumb to step to (16 + to °C) and lets go, drawn as on screen. */
	private static void turnRing(CircleSeekBar r, int to) {
		Canvas c = new Canvas(Bitmap.createBitmap(r.getWidth(), r.getHeight(), Bitmap.Config.ARGB_8888));
		float s = r.getProgress(), half = r.getWidth() / 2f;
		long t = SystemClock.uptimeMillis();
		for (int action = MotionEvent.ACTION_DOWN;;) {
			// The ring is drawn before each event because the touch is given in view coordinates
			// and the ring needs its drawn size to read it.
			r.draw(c);
			// The thumb angle is s*300/14 + 30 degrees, so steps 0 to 14 cover 30 to 330 degrees.
			// For example, s = 0 gives 30 degrees, placing the touch below and left of the centre,
			// 20 px inside the edge.
			double a = Math.toRadians(s * 300 / 14 + 30);
			r.dispatchTouchEvent(MotionEvent.obtain(t, t, action, (float) (half - (half - 20) * Math.sin(a)),
					(float) (half + (half - 20) * Math.cos(a)), 0));
			if (action == MotionEvent.ACTION_UP)
				return;
			// Moves in quarter steps, which are exact in float, so s meets an integer target
			// exactly and the loop ends with ACTION_UP. From 0 to 2 that is 8 moves and then the
			// release.
			s += Math.signum(to - s) / 4;
			action = s == to ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
		}
	}

	private static List<String> rows(View page) {
		// Idling lets the list lay out its rows. The labels are read from the child views on
		// screen, not from the adapter.
		shadowOf(Looper.getMainLooper()).idle();
		ListView l = (ListView) page.findViewById(R.id.ir_zidingyi_listview);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < l.getChildCount(); i++)
			rows.add(((TextView) l.getChildAt(i).findViewById(R.id.customize_button)).getText().toString());
		return rows;
	}

	private static View row(View page, String label) {
		ListView l = (ListView) page.findViewById(R.id.ir_zidingyi_listview);
		// The label must be in rows(page). If it is not, indexOf gives -1 and getChildAt returns
		// null.
		return l.getChildAt(rows(page).indexOf(label)).findViewById(R.id.customize_button);
	}

	/** "+" on the custom page: learn, then name the key. */
	private static void customKey(View page, String name) throws Exception {
		page.findViewById(R.id.ir_zidingyi_add).performClick();
		learnedAs(name);
	}

	/** Waits for the learning answer, then names the learned key. */
	private static void learnedAs(String name) throws Exception {
		answered();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) shadowOf(d).getView()).setText(name);
		// On this naming dialog, the negative button is the one that saves the name, and idling
		// then lets the list show the new row.
		d.getButton(Dialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A long press by touch, held past the long-press time, then released. */
	private static void longPress(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// Advancing the main looper clock by a second runs the long-press callback that was posted
		// on ACTION_DOWN, before the release arrives.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void delete() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void addRemotesOfEachTypeAndJumpThroughTheDrawer() throws Exception {
		open();
		int[] names = { R.string.ac, R.string.tv, R.string.dvb, R.string.soundsystem, R.string.customize };
		Class<?>[] pages = { NewAcFragment.class, NewTVFragment.class, NewDvbFragment.class, NewMusicFragment.class,
				ZidingyiFragment.class };
		for (int type = 0; type < 5; type++) {
			assertTrue(add(type, null).isFinishing());
			assertEquals(pages[type], ((IrPageFragmentAdapter) main.viewPager.getAdapter()).getItem(type).getClass());
			// Each remote added without a name is stored under its type's default name, and the
			// pager page at the same index has the matching fragment class.
			assertTrue(db.hasItem(mac, text(names[type])));
		}
		assertFalse("a name in use is refused", add(0, text(R.string.tv)).isFinishing());
		assertEquals(text(R.string.deviceexist), ShadowToast.getTextOfLatestToast());

		ListView drawer = (ListView) main.findViewById(R.id.left_listview);
		assertEquals(5, drawer.getAdapter().getCount());
		assertEquals(text(R.string.dvb), ((IconTextItem) drawer.getAdapter().getItem(2)).getText());
		page(2);
		assertEquals(2, main.viewPager.getCurrentItem());
		assertEquals(text(R.string.dvb), ((TextView) main.findViewById(R.id.ir_title)).getText().toString());

		// Ten named remotes on top of the five make 15. A sixteenth is refused and never reaches
		// the database.
		for (int i = 6; i <= 15; i++)
			add(0, "r" + i);
		add(0, "r16");
		assertEquals("15 remotes at most", 15, main.viewPager.getAdapter().getCount());
		assertFalse(db.hasItem(mac, "r16"));

		// recreate destroys and rebuilds the screen, so the 15 pages must be rebuilt from the
		// database.
		main = controller.recreate().get();
		assertEquals("a recreated screen builds its pages again", 15, main.viewPager.getAdapter().getCount());
		View p = page(4);
		customKey(p, "A");
		assertEquals("[A]", rows(p).toString());
	}

	@Test
	public void deleteARemote() throws Exception {
		open();
		for (int type = 0; type < 3; type++)
			add(type, null);
		page(1);
		ListView drawer = (ListView) main.findViewById(R.id.left_listview);
		// A long click on drawer item 1 opens the delete dialog for the TV remote, which is the
		// page on screen.
		drawer.getOnItemLongClickListener().onItemLongClick(drawer, drawer.getChildAt(1), 1, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.ir_delete).performClick();

		assertFalse(db.hasItem(mac, text(R.string.tv)));
		assertEquals(2, drawer.getAdapter().getCount());
		assertEquals(2, main.viewPager.getAdapter().getCount());
		Fragment dvb = shown(main);
		assertEquals("the pager shows a remaining page", NewDvbFragment.class, dvb.getClass());
		assertEquals(text(R.string.dvb), ((TextView) main.findViewById(R.id.ir_title)).getText().toString());
		// The DVB page uses the TV key views. The answer must be stored under the DVB remote with
		// key tag 1, so the handler reaches the page now on screen and not the deleted TV page.
		dvb.getView().findViewById(R.id.tv_onoff_button).performClick();
		answered();
		assertEquals("the answer reached the page on screen", 1, db.getIrLearning(text(R.string.dvb), 1, table));
		add(3, null);
		assertEquals(NewMusicFragment.class, shown(main).getClass());
	}

	@Test
	public void aFailedLearnLeavesTheKeyUnlearned() throws Exception {
		open();
		add(0, null);
		ir.learnFails = true;
		TextView off = (TextView) main.findViewById(R.id.ac_off_button);
		off.performClick();
		assertEquals(text(R.string.learning), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
		answered();
		// A failed learn keeps the learning flag at 0 and the key text in the grey 0xffcccccc used
		// for unlearned keys.
		assertEquals(0, db.getIrLearning(text(R.string.ac), 1, table));
		assertEquals(0xffcccccc, off.getCurrentTextColor());
	}

	@Test
	public void sendLearnedKeysOnEachPageType() throws Exception {
		open();
		for (int type = 0; type < 4; type++)
			add(type, null);
		View p = page(0);
		TextView on = (TextView) p.findViewById(R.id.ac_on_button);
		learnThenSend(on, text(R.string.ac));
		assertTrue("the repeater holds a code in that slot", ir.codes.containsKey(db.findIrNum(text(R.string.ac), 0, table)));
		// Learned keys are drawn in 0xff555555, against the grey of unlearned ones.
		assertEquals(0xff555555, on.getCurrentTextColor());
		CircleSeekBar ring = (CircleSeekBar) p.findViewById(R.id.ac_circle);
		// Turning to step 2 selects 18 °C, and the first turn learns the key with tag 4. The
		// second turn to the same step sends that tag's slot.
		turnRing(ring, 2);
		answered();
		assertEquals("18", ((TextView) p.findViewById(R.id.center_txt1)).getText().toString());
		assertEquals(1, db.getIrLearning(text(R.string.ac), 4, table));
		turnRing(ring, 2);
		answered();
		assertEquals(db.findIrNum(text(R.string.ac), 4, table), ir.sent);

		p = page(1);
		// On a TV page the settings key is hidden. The DVB page shows it and uses it as its key.
		assertEquals(View.INVISIBLE, p.findViewById(R.id.dvb_setting).getVisibility());
		learnThenSend(p.findViewById(R.id.tv_onoff_button), text(R.string.tv));
		p = page(2);
		learnThenSend(p.findViewById(R.id.dvb_setting), text(R.string.dvb));
		p = page(3);
		learnThenSend(p.findViewById(R.id.music_onoff_button), text(R.string.soundsystem));
	}

	/** Learns the key of tag 0, then deletes a key never learned: the learned one stays learned. */
	private void deleteNeverLearned(View learned, View neverLearned, String remote) throws Exception {
		learned.performClick();
		answered();
		neverLearned.performLongClick();
		delete();
		// Deleting an unlearned key must clear only its own row, so the learned key with tag 0
		// stays at 1.
		assertEquals(remote + ": only the pressed key's row is cleared", 1, db.getIrLearning(remote, 0, table));
	}

	@Test
	public void clearAKeyAndAddSendDeleteCustomKeys() throws Exception {
		open();
		for (int type : new int[] { 0, 2, 3, 4 })
			add(type, null);
		View p = page(0);
		TextView on = (TextView) p.findViewById(R.id.ac_on_button);
		deleteNeverLearned(on, p.findViewById(R.id.ac_off_button), text(R.string.ac));
		on.performLongClick();
		delete();
		assertEquals(0, db.getIrLearning(text(R.string.ac), 0, table));
		assertEquals(0xffcccccc, on.getCurrentTextColor());
		p = page(1);
		// With types 0, 2, 3 and 4, pager page 1 is the DVB remote and page 2 the sound system, so
		// the DVB check uses the TV key views.
		deleteNeverLearned(p.findViewById(R.id.tv_voice_button), p.findViewById(R.id.tv_onoff_button), text(R.string.dvb));
		p = page(2);
		deleteNeverLearned(p.findViewById(R.id.music_voice_button), p.findViewById(R.id.music_onoff_button),
				text(R.string.soundsystem));

		p = page(3);
		customKey(p, "A");
		customKey(p, "B");
		assertEquals(2, rows(p).size());
		longPress(row(p, "A"));
		assertFalse("a long press sends nothing", ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		delete();
		// The free slot is read before C is added, because learning C takes it and sending C must
		// send that slot.
		int slot = db.findFreeIrSlot(table);
		customKey(p, "C");
		assertEquals(2, rows(p).size());
		row(p, "C").performClick();
		answered();
		assertEquals(slot, ir.sent);
		row(p, "C").performLongClick();
		delete();
		assertEquals("deleting a new key keeps the older ones", "[B]", rows(p).toString());
	}

	@Test
	public void aRestoredUnlearnedKeyKeepsItsNumberAndEveryKeyIsListed() throws Exception {
		String remote = text(R.string.customize);
		// A custom remote is set up straight in the database with one unlearned row for key number
		// 7. The page must list it under the default label and keep number 7 when it is learned.
		db.insertItem(mac, remote, "air", 4);
		db.initIrDeviceSlots(table);
		db.updateIrRow(table, (byte) 0, remote, 7, 100);
		open();
		View p = page(0);
		row(p, "没名字").performClick();
		learnedAs("K");
		assertEquals("learned under the key's own number", 1, db.getIrLearning(remote, 7, table));

		// Fourteen more keys are added on top of the restored one. The scene screen must list the
		// same 16 entries as the remote page.
		for (int i = 1; i <= 14; i++)
			customKey(p, "k" + i);
		assertEquals(16, ((ListView) p.findViewById(R.id.ir_zidingyi_listview)).getAdapter().getCount());
		IrSceneActivity s = Robolectric.buildActivity(IrSceneActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), IrSceneActivity.class).putExtra("irmac", mac)).setup().get();
		assertEquals(16, ((ListView) shown(s).getView().findViewById(R.id.ir_zidingyi_listview)).getAdapter().getCount());
	}

	@Test
	public void sceneKeysAreAddedAndRemoved() throws Exception {
		SceneManager.getInstance();
		// getInstance runs before the static list is cleared, so scenes made by this test start
		// from an empty list.
		SceneManager.scenes.clear();
		db.insertItem(mac, "AC", "air", 0);
		db.insertItem(mac, "TV", "air", 1);
		db.initIrDeviceSlots(table);
		// The rows learn AC key 0 in slot 1, AC key 17 in slot 2 and TV key 1 in slot 3. Each
		// scene entry takes the slot as its id.
		db.updateIrRow(table, (byte) 1, "AC", 0, 1);
		db.updateIrRow(table, (byte) 1, "AC", 17, 2);
		db.updateIrRow(table, (byte) 1, "TV", 1, 3);
		ActivityController<IrSceneActivity> sc = Robolectric.buildActivity(IrSceneActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), IrSceneActivity.class).putExtra("irmac", mac)).setup();
		IrSceneActivity s = sc.get();
		assertEquals(2, s.viewPager.getAdapter().getCount());
		View p = shown(s).getView();
		TextView off = (TextView) p.findViewById(R.id.ac_off_button);
		off.performClick();
		assertTrue("unlearned keys are ignored", SceneManager.scenes.isEmpty());
		p.findViewById(R.id.ac_on_button).performClick();
		SceneConfig c = SceneManager.scenes.get(0);
		assertEquals(6, c.type);
		// A scene key records the repeater kind (6), mode 1, the repeater's MAC as device name,
		// and the key's slot as id.
		assertEquals(1, c.mode);
		assertEquals(mac, c.deviceName);
		assertEquals(1, c.id);
		// The mode key replaces the AC entry with slot 2 instead of adding a second one. Pressing
		// it again removes the entry.
		p.findViewById(R.id.ac_mode).performClick();
		assertEquals(1, SceneManager.scenes.size());
		assertEquals(2, SceneManager.scenes.get(0).id);
		assertEquals("off stays grey", 0xffcccccc, off.getCurrentTextColor());
		p.findViewById(R.id.ac_mode).performClick();
		assertTrue(SceneManager.scenes.isEmpty());

		s.viewPager.setCurrentItem(1);
		shown(s).getView().findViewById(R.id.tv_onoff_button).performClick();
		assertEquals(3, SceneManager.scenes.get(0).id);

		s = sc.recreate().get();
		// After the screen is recreated, the TV page must still know that key 1 is learned. The
		// tap then toggles the slot-3 entry off, which leaves the list empty.
		shown(s).getView().findViewById(R.id.tv_onoff_button).performClick();
		assertTrue("the recreated TV page knows its keys", SceneManager.scenes.isEmpty());
	}

	@Test
	public void acPageShowsTheRoomTemperature() throws Exception {
		open();
		// The add screen title shows the repeater's 26 °C. The AC page then shows 26 in a font
		// other than the default, with an "RT:" room-temperature line.
		assertEquals(text(R.string.irrepeater) + ":26℃",
				((TextView) add(0, null).findViewById(R.id.ir_add_title)).getText().toString());
		TextView t = (TextView) main.findViewById(R.id.center_txt1);
		assertEquals("26", t.getText().toString());
		assertNotSame(Typeface.DEFAULT, t.getTypeface());
		assertEquals("RT:26℃", ((TextView) main.findViewById(R.id.center_txt4)).getText().toString());
	}
}
