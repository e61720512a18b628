// Stand-in for the camera SDK's login (com.macrovideo.sdk.media.LoginHelperEX): checks against the simulated camera.
package com.macrovideo.sdk.media;

import com.macrovideo.sdk.SimCamera;
import com.macrovideo.sdk.custom.DeviceInfo;

public class LoginHelperEX {
	public static LoginHandle getDeviceParamEX(DeviceInfo d, int type) {
		if (d == null)
			return null;
		int r = SimCamera.login(d);
		return new LoginHandle(r, d.getnDevID(), r == 256 ? SimCamera.find(d.getnDevID()) : null);
	}
}
