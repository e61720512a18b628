// Stand-in for the camera SDK's device address record (com.macrovideo.sdk.custom.DeviceInfo).
package com.macrovideo.sdk.custom;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceInfo implements Parcelable {
	private int nDevID, nPort;
	private byte nSaveType;
	private String strUsername, strPassword, strIP, strMac, strDomain, strName;

	public DeviceInfo() {
	}

	public DeviceInfo(int id, String name, String ip, String mac, int port, String user, String pwd) {
		nDevID = id;
		strName = name;
		strIP = ip;
		strMac = mac;
		nPort = port;
		strUsername = user;
		strPassword = pwd;
	}

	public int getnDevID() { return nDevID; }
	public void setnDevID(int v) { nDevID = v; }
	public String getStrUsername() { return strUsername; }
	public void setStrUsername(String v) { strUsername = v; }
	public String getStrPassword() { return strPassword; }
	public void setStrPassword(String v) { strPassword = v; }
	public String getStrIP() { return strIP; }
	public void setStrIP(String v) { strIP = v; }
	public String getStrMac() { return strMac; }
	public void setStrMac(String v) { strMac = v; }
	public String getStrName() { return strName; }
	public void setStrName(String v) { strName = v; }
	public void setStrDomain(String v) { strDomain = v; }
	public void setnPort(int v) { nPort = v; }
	public void setnSaveType(byte v) { nSaveType = v; }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel p, int flags) {
		p.writeInt(nDevID);
		p.writeInt(nPort);
		p.writeByte(nSaveType);
		p.writeStringArray(new String[] { strUsername, strPassword, strIP, strMac, strDomain, strName });
	}

	public static final Creator<DeviceInfo> CREATOR = new Creator<DeviceInfo>() {
		@Override
		public DeviceInfo createFromParcel(Parcel p) {
			DeviceInfo d = new DeviceInfo();
			d.nDevID = p.readInt();
			d.nPort = p.readInt();
			d.nSaveType = p.readByte();
			String[] s = p.createStringArray();
			d.strUsername = s[0];
			d.strPassword = s[1];
			d.strIP = s[2];
			d.strMac = s[3];
			d.strDomain = s[4];
			d.strName = s[5];
			return d;
		}

		@Override
		public DeviceInfo[] newArray(int n) {
			return new DeviceInfo[n];
		}
	};
}
