/*
 * The main-looper handler and a decode thread with its own looper exchange only messages: decode
 * and quit go to the worker, decode_succeeded and decode_failed come back. The scanning flag gates
 * the auto-focus loop, and each failure pulls exactly one new frame.
 */
package com.oblator.camera.decode;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.HybridBinarizer;
import com.oblator.camera.CaptureActivity;
import com.oblator.camera.config.CameraManager;
import com.oblator.swit.smartswitch.R;

import java.util.EnumSet;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * Drives the scan on the main thread: a decode thread reads the preview frames requested from
 * CameraManager; a failed frame asks for the next one, a found code goes to handleDecode.
 */
public final class CaptureActivityHandler extends Handler {

	private final CaptureActivity activity;
	private final DecodeThread decodeThread;
	private boolean scanning;

	public CaptureActivityHandler(CaptureActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
		// Binding to the main looper makes handleMessage run on the UI thread whatever thread
		// builds this handler.
		super(Looper.getMainLooper());
		this.activity = activity;
		decodeThread = new DecodeThread(decodeFormats, characterSet);
		decodeThread.start();
		scanning = true;
		CameraManager.getInstance().startPreview();
		// getHandler blocks until the decode thread's looper is running, so the frame request
		// always has a live target.
		CameraManager.getInstance().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
		CameraManager.getInstance().requestAutoFocus(this, R.id.auto_focus);
		activity.drawViewfinder();
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
			case R.id.auto_focus:
				// Focus again after each focus result for as long as the scan runs.
				if (scanning) {
					CameraManager.getInstance().requestAutoFocus(this, R.id.auto_focus);
				}
				break;
			case R.id.decode_succeeded:
				// No new frame is requested and the focus loop stops, so scanning stays paused
				// after a result.
				scanning = false;
				activity.handleDecode((Result) message.obj, (Bitmap) message.getData().getParcelable("barcode_bitmap"));
				break;
			case R.id.decode_failed:
				scanning = true;
				// Frames are pulled one at a time: the next frame is asked for only after the
				// previous one failed.
				CameraManager.getInstance().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
				break;
		}
	}

	/**
	 * Stops the preview first so no new frames arrive, makes the worker's looper quit, waits for
	 * the thread to end, then drops results still queued so handleDecode is not called after
	 * quitting.
	 */
	public void quitSynchronously() {
		scanning = false;
		CameraManager.getInstance().stopPreview();
		Message.obtain(decodeThread.getHandler(), R.id.quit).sendToTarget();
		try {
			decodeThread.join();
		} catch (InterruptedException e) {
		}
		removeMessages(R.id.decode_succeeded);
		removeMessages(R.id.decode_failed);
	}

	private final class DecodeThread extends Thread implements ResultPointCallback {

		private final MultiFormatReader reader = new MultiFormatReader();
		/**
		 * Released once the worker's handler exists; getHandler waits on it.
		 */
		private final CountDownLatch ready = new CountDownLatch(1);
		private Handler handler;

		DecodeThread(Vector<BarcodeFormat> decodeFormats, String characterSet) {
			Hashtable<DecodeHintType, Object> hints = new Hashtable<>();
			// A null or empty format list falls back to QR codes only.
			hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats != null && !decodeFormats.isEmpty()
					? decodeFormats : EnumSet.of(BarcodeFormat.QR_CODE));
			if (characterSet != null) {
				hints.put(DecodeHintType.CHARACTER_SET, characterSet);
			}
			// Lets the reader report candidate points during a decode, which are drawn on the
			// viewfinder.
			hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, this);
			reader.setHints(hints);
		}

		Handler getHandler() {
			try {
				ready.await();
			} catch (InterruptedException e) {
			}
			return handler;
		}

		@Override
		public void run() {
			Looper.prepare();
			handler = new Handler(Looper.myLooper()) {
				@Override
				public void handleMessage(Message message) {
					switch (message.what) {
						case R.id.decode:
							decode((byte[]) message.obj, message.arg1, message.arg2);
							break;
						case R.id.quit:
							Looper.myLooper().quit();
							break;
					}
				}
			};
			// The count is released only after the handler field is set, so getHandler never
			// returns it before assignment.
			ready.countDown();
			Looper.loop();
		}

		@Override
		public void foundPossibleResultPoint(ResultPoint point) {
			activity.getViewfinderView().addResultPoint(point);
		}

		private void decode(byte[] data, int width, int height) {
			// The preview frame is landscape and the framing rect portrait: turn the Y plane 90° clockwise.
			byte[] rotated = new byte[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					// Example with width 4 and height 2: pixel (x 0, y 0) lands at 0 * 2 + 2 - 1 -
					// 0 = 1, pixel (x 0, y 1) at 0, and pixel (x 3, y 0) at 7.
					rotated[x * height + height - 1 - y] = data[y * width + x];
				}
			}
			// Width and height are passed swapped because the rotated frame is height pixels wide
			// and width pixels tall.
			PlanarYUVLuminanceSource source = CameraManager.getInstance().buildFrameSource(rotated, height, width);
			Result result = null;
			try {
				result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			} catch (ReaderException e) {
			} finally {
				// The reader is reset after every frame, success or failure, so no state from one
				// frame carries into the next.
				reader.reset();
			}
			// A ReaderException also ends here with a null result and asks the main thread for
			// another frame.
			if (result == null) {
				Message.obtain(CaptureActivityHandler.this, R.id.decode_failed).sendToTarget();
				return;
			}
			Message message = Message.obtain(CaptureActivityHandler.this, R.id.decode_succeeded, result);
			Bundle bundle = new Bundle();
			// A thumbnail of the decoded frame travels with the result in the message bundle under
			// barcode_bitmap.
			bundle.putParcelable("barcode_bitmap", Bitmap.createBitmap(source.renderThumbnail(),
					source.getThumbnailWidth(), source.getThumbnailHeight(), Bitmap.Config.ARGB_8888));
			message.setData(bundle);
			message.sendToTarget();
		}
	}
}
