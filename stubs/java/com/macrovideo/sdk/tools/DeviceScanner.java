// Stand-in for the camera SDK's LAN search (com.macrovideo.sdk.tools.DeviceScanner): lists the online simulated cameras.
package com.macrovideo.sdk.tools;

import com.macrovideo.sdk.SimCamera;
import com.macrovideo.sdk.custom.DeviceInfo;

import java.util.ArrayList;

public class DeviceScanner {
	public static ArrayList<DeviceInfo> getDeviceListFromLan() {
		return getDeviceListFromLan(5);
	}

	public static ArrayList<DeviceInfo> getDeviceListFromLan(int timeout) {
		ArrayList<DeviceInfo> list = new ArrayList<>();
		for (SimCamera c : SimCamera.list())
			if (c.online)
				list.add(new DeviceInfo(c.id, "" + c.id, c.ip, c.mac, 8800, c.user, ""));
		return list;
	}
}
