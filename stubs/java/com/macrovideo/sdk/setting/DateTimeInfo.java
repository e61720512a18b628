// Stand-in for the camera SDK's date/time-setting result (com.macrovideo.sdk.setting.DateTimeInfo).
package com.macrovideo.sdk.setting;

public class DateTimeInfo {
	private final int nResult;

	DateTimeInfo(int result) {
		nResult = result;
	}

	public int getnResult() {
		return nResult;
	}
}
