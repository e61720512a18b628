/*
 * Picks the preview size closest to the screen and applies it with a 90° display turn.
 * initFromCamera must run before applyCameraParameters or the getters, which return null or 0
 * until then.
 */
package com.oblator.camera.config;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.DisplayMetrics;

/**
 * Reads the screen size and picks the camera preview size. Preview sizes are landscape while the
 * scanner is portrait, so the preview is matched against the screen with its sides swapped.
 */
final class ConfigManager {

    private final Context context;
    private Point screenResolution;
    private Point cameraResolution;
    private int previewFormat;
    private String previewFormatString;

    ConfigManager(Context context) {
        this.context = context;
    }

    void initFromCamera(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        previewFormat = parameters.getPreviewFormat();
        previewFormatString = parameters.get("preview-format");
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenResolution = new Point(dm.widthPixels, dm.heightPixels);
        // The screen is reduced to long and short sides so the match works whichever way the
        // display is held.
        int longSide = Math.max(dm.widthPixels, dm.heightPixels);
        int shortSide = Math.min(dm.widthPixels, dm.heightPixels);
        // The current preview size is the fallback when the camera reports no supported list.
        Camera.Size best = parameters.getPreviewSize();
        if (parameters.getSupportedPreviewSizes() != null) {
            int bestDiff = Integer.MAX_VALUE;
            for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
                // Example: on a 1080x1920 screen, 1920x1080 scores 0 and 1280x720 scores 640 + 360
                // = 1000, so 1920x1080 wins.
                int diff = Math.abs(size.width - longSide) + Math.abs(size.height - shortSide);
                // The strict comparison keeps the first size listed when two sizes score the same.
                if (diff < bestDiff) {
                    bestDiff = diff;
                    best = size;
                }
            }
        }
        cameraResolution = new Point(best.width, best.height);
    }

    void applyCameraParameters(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(cameraResolution.x, cameraResolution.y);
        camera.setParameters(parameters);
        // This turns only the on-screen preview; callback frames keep their landscape layout,
        // which is why the decoder rotates them itself.
        camera.setDisplayOrientation(90);
    }

    Point getScreenResolution() {
        return screenResolution;
    }

    Point getCameraResolution() {
        return cameraResolution;
    }

    int getPreviewFormat() {
        return previewFormat;
    }

    String getPreviewFormatString() {
        return previewFormatString;
    }
}
