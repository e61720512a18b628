// Stand-in for the camera SDK's recording entry (com.macrovideo.sdk.custom.RecordFileInfo).
package com.macrovideo.sdk.custom;

import android.os.Parcel;
import android.os.Parcelable;

public class RecordFileInfo implements Parcelable {
	// type 1 auto / 3 alarm; month 0-based; len in seconds, size in bytes
	private final int type, year, month, day, hour, min, sec, len, size;
	private final String name;

	public RecordFileInfo(int type, int year, int month, int day, int hour, int min, int sec, int len, int size, String name) {
		this.type = type;
		this.year = year;
		this.month = month;
		this.day = day;
		this.hour = hour;
		this.min = min;
		this.sec = sec;
		this.len = len;
		this.size = size;
		this.name = name;
	}

	public int getnType() { return type; }
	public int getnYear() { return year; }
	public int getnMonth() { return month; }
	public int getnDay() { return day; }
	public int getuStartHour() { return hour; }
	public int getuStartMin() { return min; }
	public int getuStartSec() { return sec; }
	public int getuFileTimeLen() { return len; }
	public int getnFileSize() { return size; }
	public String getStrFileName() { return name; }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel p, int flags) {
		p.writeIntArray(new int[] { type, year, month, day, hour, min, sec, len, size });
		p.writeString(name);
	}

	public static final Creator<RecordFileInfo> CREATOR = new Creator<RecordFileInfo>() {
		@Override
		public RecordFileInfo createFromParcel(Parcel p) {
			int[] v = p.createIntArray();
			return new RecordFileInfo(v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8], p.readString());
		}

		@Override
		public RecordFileInfo[] newArray(int n) {
			return new RecordFileInfo[n];
		}
	};
}
