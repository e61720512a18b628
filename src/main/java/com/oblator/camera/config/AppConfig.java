/*
 * Holds app-wide static settings and reads the status bar height from the platform's dimension
 * resource, giving 0 when the resource is not found.
 */
package com.oblator.camera.config;

import android.content.Context;

public class AppConfig {
	public static String appName = "SmartLiving";
	public static boolean stopFlag = false;

	public static int getStatusBarHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}
}
