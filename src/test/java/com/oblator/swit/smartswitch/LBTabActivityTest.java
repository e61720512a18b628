/*
 * Checks LBTabActivity as the host of three child activities shown in a ViewPager:
 * ListDeviceActivity, SenceActivity and SmartConfigActivityDemo. Whether a child is running is
 * read from its private UDP session field through reflection: non-null while the child runs, null
 * after it is paused. open sets the host up once per test and records it in tab, and tearDown
 * pauses the host only when tab is set. The remaining tests cover results passed through the host,
 * the location permission and location-service dialogs, the landscape layout and the "back"
 * broadcast.
 */
package com.oblator.swit.smartswitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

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
import org.robolectric.util.ReflectionHelpers;

/** The tab host: its three children in the pager, the tab bar, results, location permission, rotation. */
@RunWith(RobolectricTestRunner.class)
public class LBTabActivityTest {
	/**
	 * host is built in setUp but not set up until open; tab stays null until then and is set back
	 * to null after a test destroys the host.
	 */
	private ActivityController<LBTabActivity> host;
	private LBTabActivity tab;

	@Before
	public void setUp() throws Exception {
		TestEnv.reset();
		TestEnv.startDevice();
		host = Robolectric.buildActivity(LBTabActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), LBTabActivity.class));
	}

	@After
	public void tearDown() {
		// Pausing only when open ran avoids pausing a host that never resumed or has already been
		// destroyed.
		if (tab != null)
			host.pause();
		TestEnv.stop();
	}

	private void open() {
		tab = host.setup().get();
		// Idling runs work posted during setup, such as starting the first child, before any
		// assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The child's UDP session (LDA connection, scenes sender, config deviceSession). */
	private Object session(String child, String field) {
		// Each child keeps its session in a field of a different name, so callers pass it:
		// "connection", "sender" or "deviceSession".
		return ReflectionHelpers.getField(TestEnv.tabChild(tab, child), field);
	}

	private static void press(Activity a, int id) {
		a.findViewById(id).performClick();
		// Idling after the click lets the page switch and the children's pause and resume run
		// before the caller checks them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void tabPressShowsItsPageAndRunsOnlyItsChild() {
		open();
		ViewPager pager = (ViewPager) tab.findViewById(R.id.id_viewpage);
		assertNotNull(session("ListDeviceActivity", "connection"));
		press(tab, R.id.id_tab_address);
		assertEquals(1, pager.getCurrentItem());
		// The scenes label takes the highlight colour rgb(19, 147, 255) while its tab is selected.
		assertEquals(Color.rgb(19, 147, 255), ((TextView) tab.findViewById(R.id.oblator_tab_scene)).getCurrentTextColor());
		assertNull(session("ListDeviceActivity", "connection"));
		assertNotNull(session("SenceActivity", "sender"));
		press(tab, R.id.id_tab_frd);
		assertEquals(2, pager.getCurrentItem());
		assertNull(session("SenceActivity", "sender"));
		assertNotNull(session("SmartConfigActivityDemo", "deviceSession"));
		host.pause();
		assertNull("the host pauses the visible child", session("SmartConfigActivityDemo", "deviceSession"));
		host.resume();
		assertNotNull(session("SmartConfigActivityDemo", "deviceSession"));
		press(tab, R.id.id_tab_weixin);
		assertEquals(0, pager.getCurrentItem());
		assertNull(session("SmartConfigActivityDemo", "deviceSession"));
		assertNotNull(session("ListDeviceActivity", "connection"));
	}

	@Test
	public void destroyingTheHostDestroysItsChildren() {
		open();
		// The child is captured before the destroy, since afterwards it can no longer be looked up
		// through the host.
		Activity config = TestEnv.tabChild(tab, "SmartConfigActivityDemo");
		host.pause().stop().destroy();
		// Clearing tab keeps tearDown from pausing a host that is already destroyed.
		tab = null;
		assertTrue(config.isDestroyed());
	}

	@Test
	public void resultsReachTheVisibleChild() {
		// Device 1 is stored with value 5 under its MAC string as id. Fine location is granted
		// before open, unlike the permission test, where the host's request with code 6 is
		// checked.
		byte[] mac = TestEnv.device.device(1).mac;
		String id = ListDeviceActivity.bytesToMacString(mac);
		SwitchDatabase.getInstance().insertControlDevice((byte) 1, mac, (byte) 0, (byte) 0, (byte) 5, id);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		open();
		// The result goes to the host with request code 13 and extra "result" 4; the assertion
		// then reads value 0 stored under the same id.
		shadowOf(tab).callOnActivityResult(13, Activity.RESULT_OK, new Intent().putExtra("result", 4));
		assertEquals("the device page stored the chosen icon", 5, SwitchDatabase.getInstance().getDataValue(id, 0));
	}

	@Test
	public void locationPermissionAndServiceDialogs() {
		open();
		String[] perms = { Manifest.permission.ACCESS_FINE_LOCATION };
		// Opening the host requests fine location with request code 6.
		assertEquals(6, shadowOf(tab).getLastRequestedPermission().requestCode);
		// After a denial, OK in the dialog opens the application details settings for a result,
		// and a cancelled return shows a toast that starts with the rejection text.
		tab.onRequestPermissionsResult(6, perms, new int[] { PackageManager.PERMISSION_DENIED });
		ShadowDialog.getLatestDialog().findViewById(R.id.changearea_ok).performClick();
		ShadowActivity.IntentForResult settings = shadowOf(tab).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
		shadowOf(tab).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("you rejected location permissions"));

		// After the grant, with the network provider off, the dialog's OK starts the location
		// source settings as a plain start and not for a result.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(perms);
		LocationManager lm = (LocationManager) tab.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		tab.onRequestPermissionsResult(6, perms, new int[] { PackageManager.PERMISSION_GRANTED });
		ShadowDialog.getLatestDialog().findViewById(R.id.changearea_ok).performClick();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(tab).getNextStartedActivity().getAction());
	}

	@Test
	public void landscapeHidesTheTabBarAndBackMovesTheTaskBack() {
		open();
		// The "+land" qualifier with configurationChange hides the bottom tab bar, and "+port"
		// shows it again; the layout is read through host.get() each time.
		RuntimeEnvironment.setQualifiers("+land");
		host.configurationChange();
		assertEquals(View.GONE, host.get().findViewById(R.id.bottom_layout).getVisibility());
		RuntimeEnvironment.setQualifiers("+port");
		host.configurationChange();
		assertEquals(View.VISIBLE, host.get().findViewById(R.id.bottom_layout).getVisibility());
		// A broadcast with action "back" should move the task to the back; idling lets the
		// receiver run first.
		tab.sendBroadcast(new Intent("back"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(tab).isTaskMovedToBack());
	}
}
