// Stand-in for the camera SDK's network settings (com.macrovideo.sdk.setting.NetwordInfo): mode 1001 AP, 1002 station.
package com.macrovideo.sdk.setting;

import com.macrovideo.sdk.SimCamera;

public class NetwordInfo {
	private final int nResult;
	private int nMode;
	private String strWifiName, strWifiPassword, strApName, strApPassword;

	NetwordInfo(int result, SimCamera c) {
		nResult = result;
		if (c != null) {
			nMode = c.netMode;
			strWifiName = c.wifiName;
			strWifiPassword = c.wifiPwd;
			strApName = c.apName;
			strApPassword = c.apPwd;
		}
	}

	public int getnResult() { return nResult; }
	public int getnMode() { return nMode; }
	public String getStrWifiName() { return strWifiName; }
	public String getStrWifiPassword() { return strWifiPassword; }
	public String getStrApName() { return strApName; }
	public String getStrApPassword() { return strApPassword; }
}
