// Stand-in for the camera SDK's clock setting (com.macrovideo.sdk.setting.DeviceDateTimeSettingEX) on the simulated camera.
package com.macrovideo.sdk.setting;

import com.macrovideo.sdk.SimCamera;
import com.macrovideo.sdk.custom.DeviceInfo;
import com.macrovideo.sdk.media.LoginHandle;

public class DeviceDateTimeSettingEX {
	// time is "yyyy-MM-dd HH:mm:ss"; the camera clock runs on from it
	public static DateTimeInfo setDateTime(DeviceInfo d, String time, int type, boolean gmt, int timeZone, LoginHandle h) {
		int r = SimCamera.login(d);
		if (r == 256) {
			try {
				SimCamera.find(d.getnDevID()).clockOffset = SimCamera.clockFormat().parse(time).getTime() - System.currentTimeMillis();
			} catch (Exception e) {
				r = -257;
			}
		}
		return new DateTimeInfo(r);
	}
}
