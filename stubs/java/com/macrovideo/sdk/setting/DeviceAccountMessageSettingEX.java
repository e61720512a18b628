// Stand-in for the camera SDK's account change (com.macrovideo.sdk.setting.DeviceAccountMessageSettingEX) on the simulated camera.
package com.macrovideo.sdk.setting;

import com.macrovideo.sdk.SimCamera;
import com.macrovideo.sdk.custom.DeviceInfo;
import com.macrovideo.sdk.media.LoginHandle;

public class DeviceAccountMessageSettingEX {
	public static AccountInfo setAccountMessage(DeviceInfo d, String user, String pwd, int type, LoginHandle h) {
		int r = SimCamera.login(d);
		if (r == 256) {
			SimCamera c = SimCamera.find(d.getnDevID());
			c.user = user;
			c.pwd = pwd == null ? "" : pwd;
		}
		return new AccountInfo(r);
	}
}
