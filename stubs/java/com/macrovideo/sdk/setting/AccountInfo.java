// Stand-in for the camera SDK's account-change result (com.macrovideo.sdk.setting.AccountInfo).
package com.macrovideo.sdk.setting;

public class AccountInfo {
	private final int nResult;

	AccountInfo(int result) {
		nResult = result;
	}

	public int getnResult() {
		return nResult;
	}
}
