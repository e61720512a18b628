// Stand-in for the IP cameras the SDK talks to: an in-process registry of simulated cameras keyed by device id.
package com.macrovideo.sdk;

import com.macrovideo.sdk.custom.DeviceInfo;
import com.macrovideo.sdk.custom.RecordFileInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SimCamera {
	private static Map<Integer, SimCamera> cameras = new LinkedHashMap<>();

	public final int id;
	public String user, pwd, ip = "127.0.0.1", mac, wifiName = "HomeWiFi", wifiPwd = "", apName, apPwd = "";
	public boolean online = true, ptz = true, speak = true, reversePri = true, autoRecord = true, alarmRecord, audio = true, talking;
	// fault: code every login answers with instead of checking (e.g. -259, -262); 0 = none
	public int fault, camType = 2, netMode = 1002, frameSize = 1080, diskMB = 30000, freeMB = 30000, pan, tilt;
	public long clockOffset;
	public final List<String> nearby = new ArrayList<>();
	public final List<RecordFileInfo> records = new ArrayList<>();

	private SimCamera(int id, String user, String pwd) {
		this.id = id;
		this.user = user;
		this.pwd = pwd;
		mac = String.format("00E0FC%06X", id);
		apName = "IPC" + id;
		nearby.add(wifiName);
	}

	public static synchronized SimCamera add(int id, String user, String pwd) {
		SimCamera c = new SimCamera(id, user, pwd);
		all().put(id, c);
		return c;
	}

	public static synchronized SimCamera find(int id) {
		return all().get(id);
	}

	public static synchronized List<SimCamera> list() {
		return new ArrayList<>(all().values());
	}

	// Empties the registry.
	public static synchronized void reset() {
		cameras = new LinkedHashMap<>();
	}

	private static Map<Integer, SimCamera> all() {
		return cameras;
	}

	// 256, or the login error: -257 unknown/offline, -260 user, -261 password
	public static int login(DeviceInfo d) {
		SimCamera c = d == null ? null : find(d.getnDevID());
		if (c == null || !c.online)
			return -257;
		if (c.fault != 0)
			return c.fault;
		if (!c.user.equals(d.getStrUsername()))
			return -260;
		return c.pwd.equals(d.getStrPassword() == null ? "" : d.getStrPassword()) ? 256 : -261;
	}

	// Adds a recording: type 1 auto / 3 alarm, month 0-based as in Calendar, len in seconds.
	public SimCamera record(int type, int year, int month, int day, int h, int m, int s, int len) {
		String name = String.format(Locale.US, "%04d%02d%02d%02d%02d%02d_%d.mp4", year, month + 1, day, h, m, s, type);
		records.add(new RecordFileInfo(type, year, month, day, h, m, s, len, len * 65536, name));
		freeMB -= len / 16;
		return this;
	}

	public RecordFileInfo recording(String name) {
		for (RecordFileInfo r : records)
			if (r.getStrFileName().equals(name))
				return r;
		return null;
	}

	public static SimpleDateFormat clockFormat() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
	}
}
