// Stand-in for the camera SDK's Wi-Fi scan entry (com.macrovideo.sdk.setting.WifiInfo).
package com.macrovideo.sdk.setting;

public class WifiInfo {
	private final String ssid;

	WifiInfo(String ssid) {
		this.ssid = ssid;
	}

	public String getSsid() {
		return ssid;
	}
}
