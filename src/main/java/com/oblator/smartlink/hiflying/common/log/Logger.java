/*
 * Writes a debug log line tagged with the simple class name of the given object, so who must not
 * be null.
 */
package com.oblator.smartlink.hiflying.common.log;

import android.util.Log;

public class Logger {
    public static void debug(Object who, String msg) {
        Log.d(who.getClass().getSimpleName(), msg);
    }
}
