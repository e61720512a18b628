// Stand-in for the camera SDK's Wi-Fi provisioning (com.macrovideo.sdk.smartlink.SmarkLinkTool): unprovisioned simulated cameras join.
package com.macrovideo.sdk.smartlink;

import com.macrovideo.sdk.SimCamera;

public class SmarkLinkTool {
	// Every offline camera without a station network takes ssid/pwd (station mode 1002) and comes online.
	public static void StartSmartConnection(int timeout, String ssid, String pwd) {
		for (SimCamera c : SimCamera.list())
			if (!c.online && c.wifiName.isEmpty()) {
				c.wifiName = ssid;
				c.wifiPwd = pwd;
				c.netMode = 1002;
				c.online = true;
			}
	}

	public static void StopSmartConnection() {
	}
}
