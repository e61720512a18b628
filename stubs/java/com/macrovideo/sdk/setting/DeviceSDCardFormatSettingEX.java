// Stand-in for the camera SDK's SD card format (com.macrovideo.sdk.setting.DeviceSDCardFormatSettingEX) on the simulated camera.
package com.macrovideo.sdk.setting;

import com.macrovideo.sdk.SimCamera;
import com.macrovideo.sdk.custom.DeviceInfo;
import com.macrovideo.sdk.media.LoginHandle;

public class DeviceSDCardFormatSettingEX {
	// 0 on failure (login refused or no card), 256 after erasing the recordings
	public static int setSDCardFormat(DeviceInfo d, LoginHandle h) {
		SimCamera c = SimCamera.login(d) == 256 ? SimCamera.find(d.getnDevID()) : null;
		if (c == null || c.diskMB <= 0)
			return 0;
		c.records.clear();
		c.freeMB = c.diskMB;
		return 256;
	}
}
