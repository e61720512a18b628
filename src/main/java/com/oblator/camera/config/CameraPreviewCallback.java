/*
 * Bridges the camera's preview callback to a Handler by pairing each frame with the preview size
 * held by ConfigManager, so initFromCamera must run before frames arrive.
 */
package com.oblator.camera.config;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;

final class CameraPreviewCallback implements Camera.PreviewCallback {

    private final ConfigManager configManager;
    private final boolean useOneShotPreview;
    private Handler handler;
    private int message;

    CameraPreviewCallback(ConfigManager configManager, boolean useOneShotPreview) {
        this.configManager = configManager;
        this.useOneShotPreview = useOneShotPreview;
    }

    void setHandler(Handler handler, int message) {
        this.handler = handler;
        this.message = message;
    }

    /**
     * Sends the frame as obj, with the camera resolution in arg1/arg2, once per setHandler.
     */
    public void onPreviewFrame(byte[] data, Camera camera) {
        Point res = configManager.getCameraResolution();
        // Without one-shot preview the repeating callback is removed here, so no more frames
        // arrive until the next request sets the callback again.
        if (!useOneShotPreview) {
            camera.setPreviewCallback(null);
        }
        if (handler != null) {
            handler.obtainMessage(message, res.x, res.y, data).sendToTarget();
            // Clearing the handler drops any further frame until setHandler is called again, which
            // makes each request yield at most one message.
            handler = null;
        }
    }
}
