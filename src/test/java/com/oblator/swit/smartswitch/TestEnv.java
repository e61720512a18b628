package com.oblator.swit.smartswitch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.Callable;

import standin.elecserver.ElecServerStandIn;
import standin.switchdevice.SwitchDeviceStandIn;

/**
 * The app's surroundings for a test: its data folder and an empty database, the /sdcard folders, a
 * Wi-Fi (or no) network, and the switch-device and electricity server stand-ins on this machine's
 * loopback addresses (TEST_NET.2 and TEST_NET.3; the app binds TEST_NET.1), with AppConfig pointed
 * at them. TEST_NET defaults to 127.0.0.
 */
public class TestEnv {
	public static final String NET = System.getenv("TEST_NET") != null ? System.getenv("TEST_NET") : "127.0.0";
	public static final String DEVICE_HOST = NET + ".2";
	public static final int SERVER_PORT = 18080;
	public static final String DATA = "/data/data/com.oblator.swit.smartswitch";

	public static SwitchDeviceStandIn device;
	public static ElecServerStandIn elecServer;

	/** Empty database and folders, Wi-Fi connected, AppConfig pointed at the stand-ins (not started). */
	public static void reset() {
		// Robolectric's ActivityThread has no system context, which this flag's check needs
		// (LocalActivityManager starts the tab host's children through it)
		ReflectionHelpers.setStaticField(com.android.sdksandbox.flags.Flags.class, "FEATURE_FLAGS",
				new com.android.sdksandbox.flags.CustomFeatureFlags((name, flag) -> false));
		CC3XSplashScreen.preferences = null;
		SwitchDatabase db = SwitchDatabase.getInstance();
		if (db.database != null)
			db.closeDatabase();
		db.busy = false;
		UiState.newCount = UiState.groupZeroCount = UiState.groupOneCount = 0;
		new File(DATA).mkdirs();
		new File(DATA, "lanbondb").delete();
		new File(DATA, "lanbondb-journal").delete();
		for (String d : new String[] { "AMYPIC", "SmartLiving" })
			new File("/sdcard/" + d).mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(Paths.get("/sdcard"));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppConfig.bindHost = NET + ".1";
		AppConfig.broadcastHost = DEVICE_HOST;
		AppConfig.localIp = DEVICE_HOST;
		AppConfig.defaultHost = DEVICE_HOST;
		AppConfig.serverPort = SERVER_PORT;
		AppConfig.defaultIp = NET + ".3";
		ElecServerStandIn.host = NET + ".3";
		setNetwork(ConnectivityManager.TYPE_WIFI);
	}

	/** Starts the switch-device stand-in (stopped again by stop()). */
	public static SwitchDeviceStandIn startDevice() throws Exception {
		device = new SwitchDeviceStandIn(DEVICE_HOST);
		device.serverPort = SERVER_PORT;
		device.start();
		return device;
	}

	public static ElecServerStandIn startElecServer() throws Exception {
		elecServer = new ElecServerStandIn();
		elecServer.start();
		return elecServer;
	}

	public static void stop() {
		if (device != null)
			device.stop();
		if (elecServer != null)
			elecServer.stop();
		device = null;
		elecServer = null;
	}

	/** A connected network of the given type, or none for -1. */
	public static void setNetwork(int type) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
						NetworkInfo.State.CONNECTED));
	}

	/**
	 * Runs the main looper, its clock kept in step with real time (the app's threads and the stand-ins
	 * run in real time), until the condition holds; fails after ms milliseconds.
	 */
	public static void waitFor(String what, long ms, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.call())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(20);
		}
	}

	/**
	 * The tab host's child of that name (its views are not found through the host's window). Robolectric
	 * gives LocalActivityManager children no parent (getParent()), so it is set here.
	 */
	public static Activity tabChild(LBTabActivity host, String name) {
		Activity a = ((LocalActivityManager) ReflectionHelpers.getField(host, "localActivityManager")).getActivity(name);
		shadowOf(a).setParent(host);
		return a;
	}

	/** Waits until the activity starts the next screen, and returns its Intent. */
	public static Intent next(final Activity a, long ms) throws Exception {
		final Intent[] started = new Intent[1];
		waitFor("next screen after " + a.getClass().getSimpleName(), ms,
				() -> (started[0] = shadowOf(a).getNextStartedActivity()) != null);
		return started[0];
	}

	/** Runs the main looper for ms milliseconds. */
	public static void run(long ms) throws Exception {
		final long end = System.currentTimeMillis() + ms;
		waitFor("", ms + 1000, () -> System.currentTimeMillis() >= end);
	}
}
