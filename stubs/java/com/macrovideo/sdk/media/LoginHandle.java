// Stand-in for the camera SDK's login result (com.macrovideo.sdk.media.LoginHandle): code and camera capabilities.
package com.macrovideo.sdk.media;

import android.os.Parcel;
import android.os.Parcelable;

import com.macrovideo.sdk.SimCamera;

public class LoginHandle implements Parcelable {
	private int nResult, nDeviceID, camType, nPTZXCount, lightStatus, panoX, panoY, panoRad;
	private boolean bPTZ, bPTZX, bReversePRI, bSpeak, mrMode;

	LoginHandle(int result, int id, SimCamera c) {
		nResult = result;
		nDeviceID = id;
		if (c != null) {
			camType = c.camType;
			bPTZ = c.ptz;
			bReversePRI = c.reversePri;
			bSpeak = c.speak;
		}
	}

	public int getnResult() { return nResult; }
	public int getnDeviceID() { return nDeviceID; }
	public int getCamType() { return camType; }
	public boolean isbPTZ() { return bPTZ; }
	public boolean isbPTZX() { return bPTZX; }
	public int getnPTZXCount() { return nPTZXCount; }
	public boolean isbReversePRI() { return bReversePRI; }
	public boolean isbSpeak() { return bSpeak; }
	public int getLightStatus() { return lightStatus; }
	public int getPanoX() { return panoX; }
	public int getPanoY() { return panoY; }
	public int getPanoRad() { return panoRad; }
	public boolean isMRMode() { return mrMode; }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel p, int flags) {
		p.writeIntArray(new int[] { nResult, nDeviceID, camType, nPTZXCount, lightStatus, panoX, panoY, panoRad });
		p.writeBooleanArray(new boolean[] { bPTZ, bPTZX, bReversePRI, bSpeak, mrMode });
	}

	public static final Creator<LoginHandle> CREATOR = new Creator<LoginHandle>() {
		@Override
		public LoginHandle createFromParcel(Parcel p) {
			int[] v = p.createIntArray();
			boolean[] b = p.createBooleanArray();
			LoginHandle h = new LoginHandle(v[0], v[1], null);
			h.camType = v[2];
			h.nPTZXCount = v[3];
			h.lightStatus = v[4];
			h.panoX = v[5];
			h.panoY = v[6];
			h.panoRad = v[7];
			h.bPTZ = b[0];
			h.bPTZX = b[1];
			h.bReversePRI = b[2];
			h.bSpeak = b[3];
			h.mrMode = b[4];
			return h;
		}

		@Override
		public LoginHandle[] newArray(int n) {
			return new LoginHandle[n];
		}
	};
}
