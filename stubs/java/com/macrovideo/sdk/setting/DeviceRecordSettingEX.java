// Stand-in for the camera SDK's record settings (com.macrovideo.sdk.setting.DeviceRecordSettingEX) on the simulated camera.
package com.macrovideo.sdk.setting;

import com.macrovideo.sdk.SimCamera;
import com.macrovideo.sdk.custom.DeviceInfo;
import com.macrovideo.sdk.media.LoginHandle;

public class DeviceRecordSettingEX {
	public static RecordInfo getRecordSetting(DeviceInfo d, LoginHandle h) {
		int r = SimCamera.login(d);
		return new RecordInfo(r, r == 256 ? SimCamera.find(d.getnDevID()) : null);
	}

	// audio: 0 on, 1 off
	public static RecordInfo setRecordSetting(DeviceInfo d, boolean auto, boolean alarm, int type, int frameSize, int audio, LoginHandle h) {
		if (SimCamera.login(d) == 256) {
			SimCamera c = SimCamera.find(d.getnDevID());
			c.autoRecord = auto;
			c.alarmRecord = alarm;
			c.frameSize = frameSize;
			c.audio = audio == 0;
		}
		return getRecordSetting(d, h);
	}
}
