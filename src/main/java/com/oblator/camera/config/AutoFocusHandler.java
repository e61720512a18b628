/*
 * Relays the camera's auto-focus result to a Handler as a message whose what is the stored code
 * and whose obj is the success flag.
 */
package com.oblator.camera.config;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class AutoFocusHandler   implements Camera.AutoFocusCallback{

    private Handler handler;
    private int message;

    private static final String tag = "a";

    AutoFocusHandler() {
    }

    void setHandler(Handler handler, int message) {
        this.handler = handler;
        this.message = message;
    }

    public void onAutoFocus(boolean success, Camera camera) {
        if (handler != null) {
            Message mesg = handler.obtainMessage(message, success);
            // Deliver the focus result 1500 ms later, then forget the handler.
            handler.sendMessageDelayed(mesg, 1500L);
            // One setHandler call therefore yields at most one delivery; later callbacks only log.
            handler = null;
        } else {
            Log.d(tag, "Got auto-focus callback, but no handler for it");
        }
    }
}
