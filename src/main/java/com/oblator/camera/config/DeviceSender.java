package com.oblator.camera.config;

/**
 * Hook around opening and closing the camera (a flashlight switch on old devices); modern Android
 * offers no such control outside the camera parameters, so it does nothing.
 */
final class DeviceSender {

    static void onCameraOpened() {
    }

    static void onCameraClosed() {
    }
}
