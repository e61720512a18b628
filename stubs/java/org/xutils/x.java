// Stand-in for xUtils3's entry point org.xutils.x: init/debug flags and the shared HTTP manager.
package org.xutils;

import android.app.Application;

public final class x {
	private static final HttpManager http = new HttpManager();

	public static HttpManager http() {
		return http;
	}

	public static class Ext {
		static boolean debug;

		public static void init(Application app) {
		}

		public static void setDebug(boolean debug) {
			Ext.debug = debug;
		}
	}
}
