package com.oblator.camera.config;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.view.SurfaceHolder;
import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;

/**
 * Process-wide singleton that owns the camera, its preview and autofocus callbacks, and the
 * framing rectangles.
 */
public final class CameraManager {

	    static final int sdkVersion;
	    private final ConfigManager configManager;
	    private final CameraPreviewCallback previewCallback;
	    private final AutoFocusHandler autoFocusCallback;
	    
	   
	   
		private static final String tag = "c";


	    static {
	        int sdkInt;
	        try {
	            sdkInt = Integer.parseInt(Build.VERSION.SDK);
	        } catch (NumberFormatException nfe) {
	            // Just to be safe
	            sdkInt = 10000;
	        }
	        // A non-numeric SDK string is treated as a very new platform.
	        sdkVersion = sdkInt;
	    }

	    private final Context context;
	    private static CameraManager instance;

	    private Camera camera;
	    private Rect framingRect;
	    private Rect framingRectInPreview;
	    private boolean initialized;
	    private boolean previewing;
	    private final boolean useOneShotPreview;

	    /**
	     * Initializes this static object with the Context of the calling Activity.
	     *
	     * @param context The Activity which wants to use the camera.
	     */
	    public static void init(Context context) {
	        // Only the first call creates the instance, and later contexts are ignored.
	        // getInstance returns null until this runs.
	        if (instance == null) {
	            instance = new CameraManager(context);

	        }
	    }

	    /**
	     * Gets the CameraManager singleton instance.
	     *
	     * @return A reference to the CameraManager singleton.
	     */
	    public static CameraManager getInstance() {
	        return instance;
	    }

	    private CameraManager(Context context) {

	        this.context = context;
	        this.configManager = new ConfigManager(context);

	        // One-shot preview callbacks are used above Cupcake; Cupcake and earlier
	        // use Camera.setPreviewCallback().
	        useOneShotPreview = Integer.parseInt(Build.VERSION.SDK) > Build.VERSION_CODES.CUPCAKE;

	        previewCallback = new CameraPreviewCallback(configManager, useOneShotPreview);
	        autoFocusCallback = new AutoFocusHandler();
	    }

	    /**
	     * Opens the camera driver and initializes the hardware parameters.
	     *
	     * @param holder The surface object which the camera will draw preview frames into.
	     * @throws IOException Indicates the camera driver failed to open.
	     */
	    public void openDriver(SurfaceHolder holder) throws IOException {
	        // Calling this while the camera is open does nothing.
	        if (camera == null) {
	        	//设备第一次打开的时候，camera为null，然后open一个camera，camera不为null时跳过该操作
	            camera = Camera.open();
	            // Camera.open returns null when the device has no back-facing camera.
	            if (camera == null) {
	                throw new IOException();
	            }
	            camera.setPreviewDisplay(holder);

	            if (!initialized) {
	                initialized = true;				//该初始化只要做一次就ok了
	                configManager.initFromCamera(camera);
	            }
	            // Parameters are applied on every open, while initFromCamera runs only on the
	            // first.
	            configManager.applyCameraParameters(camera);
	            DeviceSender.onCameraOpened();

	        }
	    }

	    /**
	     * Closes the camera driver if still in use.
	     */
	    public void closeDriver() {
	        if (camera != null) {
	            DeviceSender.onCameraClosed();
	            camera.release();
	            camera = null;
	        }
	    }

	    /**
	     * Asks the camera hardware to begin drawing preview frames to the screen.
	     */
	    public void startPreview() {
	        if (camera != null && !previewing) {

	            camera.startPreview();
	            previewing = true;

	        }
	    }

	    /**
	     * Tells the camera to stop drawing preview frames.
	     */
	    public void stopPreview() {
	        if (camera != null && previewing) {
	        	// A callback set with setPreviewCallback fires for every frame, so it is cleared
	        	// here. One-shot callbacks clear themselves.
	        	if (!useOneShotPreview) {
	        		camera.setPreviewCallback(null);
	        	}
	            camera.stopPreview();
	            // Dropping the handlers means a late frame or focus result posts nothing after
	            // preview stops.
	            previewCallback.setHandler(null, 0);
	            autoFocusCallback.setHandler(null, 0);
	            previewing = false;
	        }
	    }

	    /**
	     * Requests preview frames for the handler supplied.
	     *
	     * @param handler The handler to send the message to.
	     * @param message The what field of the message to be sent.
	     */
	    public void requestPreviewFrame(Handler handler, int message) {
	        // Ignored unless previewing. In one-shot mode only one frame is delivered per request,
	        // so the caller must request again.
	        if (camera != null && previewing) {
	            previewCallback.setHandler(handler, message);
	            if (useOneShotPreview) {
	                camera.setOneShotPreviewCallback(previewCallback);
	            } else {
	                camera.setPreviewCallback(previewCallback);
	            }
	        }
	    }

	    /**
	     * Asks the camera hardware to perform an autofocus.
	     *
	     * @param handler   The Handler to notify when the autofocus completes.
	     * @param message   The message to deliver.
	     */
	    public void requestAutoFocus(Handler handler, int message) {
	        // Ignored unless previewing. The result reaches the handler through AutoFocusHandler.
	        if (camera != null && previewing) {
	            autoFocusCallback.setHandler(handler, message);
	            camera.autoFocus(autoFocusCallback);
	        }
	    }

	    /**
	     * Calculates a square framing rect centred on the screen, with a side of
	     * 7/10 of the smaller screen dimension.
	     *
	     * @return The rectangle to draw on screen in window coordinates.
	     */
	    public Rect getFramingRect() {
	        Point screenResolution = configManager.getScreenResolution();
	        if (screenResolution == null) {
	            // Called early, before init even finished
	            return null;
	        }

	        if (framingRect == null) {
	            // Returns null until the camera is open. After that the rectangle is cached and
	            // not recomputed.
	            if (camera == null) {
	                return null;
	            }

	            //采用宽高较小的作为width
	            int width = screenResolution.x * 7 / 10;
	            int height = screenResolution.y * 7 / 10;
	            if (height < width) {
	            	width = height;
	            }
	            
	            int leftOffset = (screenResolution.x - width) / 2;
	            int topOffset = (screenResolution.y - width) / 2;
	            framingRect = new Rect(leftOffset, topOffset, leftOffset + width,
	                    topOffset + width);
	        }
	        return framingRect;
	    }

	    /**
	     * Like {@link #getFramingRect} but coordinates are in terms of the preview frame,
	     * not UI / screen.
	     */
	    public Rect getFramingRectInPreview() {
	        // Needs a non-null getFramingRect, so call this only after the camera is open. The
	        // result is cached.
	        if (framingRectInPreview == null) {
	            //获取到预览界面的识别框
	            Rect framingRect = getFramingRect();
	            Rect rect = new Rect(framingRect);
	            Point cameraResolution = configManager.getCameraResolution();
	            Point screenResolution = configManager.getScreenResolution();
	            // Camera x/y are crossed with screen x/y. With camera 1280x720 and the rectangle
	            // above: left 108, right 612, top 388, bottom 892.
	            rect.left = rect.left * cameraResolution.y / screenResolution.x;
	            rect.right = rect.right * cameraResolution.y / screenResolution.x;
	            rect.top = rect.top * cameraResolution.x / screenResolution.y;
	            rect.bottom = rect.bottom * cameraResolution.x / screenResolution.y;
	            framingRectInPreview = rect;
	        }
	        return framingRectInPreview;
	    }

	    /**
	     * Wraps a preview frame, cropped to the framing rect in preview coordinates.
	     *
	     * @param data   preview frame data
	     * @param width  image width
	     * @param height image height
	     */
	    public PlanarYUVLuminanceSource buildFrameSource(byte[] data, int width, int height) {
	        Rect rect = getFramingRectInPreview();
	        int previewFormat = configManager.getPreviewFormat();
	        String previewFormatString = configManager.getPreviewFormatString();
	        // Frames are cropped to the preview framing rectangle. Any other format is accepted
	        // only when its string is "yuv420p", otherwise this throws.
	        switch (previewFormat) {
	            // NV16 and NV21
	            case 16:
	            case 17:
	                return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top, rect.width(), rect.height(), false);
	            default:
	                if (!"yuv420p".equals(previewFormatString)) {
	                    throw new IllegalArgumentException("Unsupported picture format: " + previewFormat + "/" + previewFormatString);
	                }
	                return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top, rect.width(), rect.height(), false);
	        }
	    }

	}
