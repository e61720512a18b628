// Stand-in for the camera SDK's network settings (com.macrovideo.sdk.setting.DeviceNetwordSettingEX) on the simulated camera.
package com.macrovideo.sdk.setting;

import com.macrovideo.sdk.SimCamera;
import com.macrovideo.sdk.custom.DeviceInfo;
import com.macrovideo.sdk.media.LoginHandle;

import java.util.ArrayList;
import java.util.List;

public class DeviceNetwordSettingEX {
	public static NetwordInfo getNetword(DeviceInfo d, LoginHandle h) {
		int r = SimCamera.login(d);
		return new NetwordInfo(r, r == 256 ? SimCamera.find(d.getnDevID()) : null);
	}

	// mode 1001 sets the AP name/password, 1002 the station network
	public static NetwordInfo setNetword(DeviceInfo d, int mode, String name, String pwd, LoginHandle h) {
		int r = SimCamera.login(d);
		if (r != 256 || (mode != 1001 && mode != 1002))
			return new NetwordInfo(r == 256 ? -257 : r, null);
		SimCamera c = SimCamera.find(d.getnDevID());
		if (mode == 1001) {
			c.apName = name;
			c.apPwd = pwd;
		} else {
			c.wifiName = name;
			c.wifiPwd = pwd;
		}
		c.netMode = mode;
		return new NetwordInfo(256, c);
	}

	public static List<WifiInfo> getNetwordWifiList(DeviceInfo d, boolean refresh, LoginHandle h) {
		if (SimCamera.login(d) != 256)
			return null;
		List<WifiInfo> list = new ArrayList<>();
		for (String ssid : SimCamera.find(d.getnDevID()).nearby)
			list.add(new WifiInfo(ssid));
		return list;
	}
}
