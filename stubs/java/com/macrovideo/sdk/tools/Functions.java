// Stand-in for the camera SDK's helpers (com.macrovideo.sdk.tools.Functions).
package com.macrovideo.sdk.tools;

import android.os.Environment;

public class Functions {
	// External storage path, or null when it is not mounted.
	public static String GetSDPath() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				? Environment.getExternalStorageDirectory().getPath() : null;
	}
}
