/*
 * Runs a QR scanner screen with two inputs: a live camera preview, whose decode handler is created
 * once the camera opens, and an image picked by another activity, decoded on a worker thread by
 * decodeQrFile. Both paths end by finishing the activity, and a non-empty decoded text is returned
 * under "qr_scan_result" with RESULT_OK. The camera opens only while hasSurface is true. onResume
 * opens it at once if the surface still exists, and otherwise registers this activity as the
 * surface callback so that surfaceCreated opens it. onPause stops the decode handler and closes
 * the camera driver, and onDestroy shuts down the inactivity timer and releases the beep player.
 */
package com.oblator.camera;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.oblator.camera.config.CameraManager;
import com.oblator.camera.decode.BitmapLuminanceSource;
import com.oblator.camera.decode.CaptureActivityHandler;
import com.oblator.camera.decode.InactivityTimer;
import com.oblator.camera.view.ViewfinderView;
import com.oblator.swit.smartswitch.BaseActivity;
import com.oblator.swit.smartswitch.R;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Camera QR scanner screen. A decoded text is returned to the caller under "qr_scan_result" with
 * RESULT_OK. The camera is opened only after the preview surface exists.
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback {

	/**
	 * Set in surfaceCreated and cleared in surfaceDestroyed; onResume reads it to choose between
	 * opening the camera now and waiting for the callback.
	 */
	private boolean hasSurface;
	/**
	 * Recomputed on every onResume and false unless the ringer is in normal mode; when false,
	 * initBeepSound creates no player.
	 */
	private boolean playBeep;
	private boolean vibrate;
	/**
	 * Reset to null in each onResume and passed unchanged to the CaptureActivityHandler
	 * constructor, together with characterSet.
	 */
	private Vector<BarcodeFormat> decodeFormats;
	/**
	 * Created in initCamera only after the camera driver opened, and set to null in onPause, so
	 * getDecodeHandler returns null while paused or when opening failed.
	 */
	private CaptureActivityHandler decodeHandler;
	private InactivityTimer inactivityTimer;
	private String characterSet;
	private LinearLayout toolbar;
	private TextView titleText;
	private TextView rightButton;
	private ViewfinderView viewfinderView;
	/**
	 * Filled from the picked image's "_data" column; if the cursor has no row it keeps its earlier
	 * value, which is null on the first pick and makes decodeQrFile return null.
	 */
	private String photoPath;
	private Bitmap scanBitmap;
	private MediaPlayer mediaPlayer;
	private ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scanner);
		toolbar = (LinearLayout) findViewById(R.id.night_mode_toorbar);
		titleText = (TextView) findViewById(R.id.night_mode_title_text);
		rightButton = (TextView) findViewById(R.id.right_btn);
		// Runs in onCreate, so it comes before the CameraManager.getInstance calls in initCamera
		// and onPause.
		CameraManager.init(getApplication());
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_content);
		titleText.setText("Scan QR code");
		toolbar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		rightButton.setVisibility(View.INVISIBLE);
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent data) {
		// Only request code 100 with RESULT_OK is handled here; every result, handled or not, is
		// still passed on to super below.
		if (resultCode == RESULT_OK && reqCode == 100) {
			// Resolves the returned content URI to a filesystem path through the media "_data"
			// column, because decodeQrFile reads a file path rather than a stream.
			Cursor cursor = getContentResolver().query(data.getData(), null, null, null, null);
			if (cursor.moveToFirst()) {
				photoPath = cursor.getString(cursor.getColumnIndex("_data"));
			}
			cursor.close();
			// The dialog cannot be cancelled, so the user waits for the worker thread's outcome;
			// the success path leaves by finishing the activity.
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("正在扫描...");
			progressDialog.setCancelable(false);
			progressDialog.show();
			// Decoding runs off the UI thread. On success the text goes back as the result and the
			// activity finishes; on failure a R.id.decode_failed message carrying "Scan failed!"
			// is posted to decodeHandler.
			new Thread(new Runnable() {
				@Override
				public void run() {
					Result result = decodeQrFile(photoPath);
					if (result != null) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("qr_scan_result", result.getText());
						intent.putExtras(bundle);
						setResult(RESULT_OK, intent);
						finish();
					} else {
						Message m = decodeHandler.obtainMessage();
						m.what = R.id.decode_failed;
						m.obj = "Scan failed!";
						decodeHandler.sendMessage(m);
					}
				}
			}).start();
		}
		super.onActivityResult(reqCode, resultCode, data);
	}

	/**
	 * Returns null for an empty path or when the reader finds no valid QR code, so callers treat
	 * null as a scan failure.
	 */
	public Result decodeQrFile(String photoPath) {
		if (TextUtils.isEmpty(photoPath)) {
			return null;
		}
		Hashtable<DecodeHintType, String> hints = new Hashtable<>();
		// The character-set hint tells the QR reader how to turn byte-mode data into text.
		hints.put(DecodeHintType.CHARACTER_SET, "UTF8");
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds set, this first decodeFile call only fills outWidth and
		// outHeight and allocates no pixels; the real decode happens in the second call.
		options.inJustDecodeBounds = true;
		scanBitmap = BitmapFactory.decodeFile(photoPath, options);
		options.inJustDecodeBounds = false;
		// Downsamples toward about 200 pixels of height. For example, a 1000-pixel-tall image
		// gives 1000 / 200 = 5, and a 150-pixel image gives 0, which is clamped to 1 below so the
		// image is not scaled.
		int sampleSize = (int) (options.outHeight / (float) 200);
		if (sampleSize <= 0) {
			sampleSize = 1;
		}
		options.inSampleSize = sampleSize;
		scanBitmap = BitmapFactory.decodeFile(photoPath, options);
		BitmapLuminanceSource source = new BitmapLuminanceSource(scanBitmap);
		BinaryBitmap bitmap1 = new BinaryBitmap(new HybridBinarizer(source));
		QRCodeReader reader = new QRCodeReader();
		// Each of the three reader exceptions is swallowed and ends in the null return, the same
		// result as an empty path.
		try {
			return reader.decode(bitmap1, hints);
		} catch (NotFoundException e) {
			e.printStackTrace();
		} catch (ChecksumException e) {
			e.printStackTrace();
		} catch (FormatException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.scanner_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// When the activity resumes with its surface still alive, no surfaceCreated callback will
		// come, so the camera is opened here directly.
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		decodeFormats = null;
		characterSet = null;
		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Any ringer mode other than normal, such as silent or vibrate, turns off the beep;
		// vibrate stays true regardless of the ringer mode.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		// initBeepSound builds the player only when it is still null, so repeated resumes reuse
		// one prepared player.
		initBeepSound();
		vibrate = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the decode handler before the driver closes; nulling it lets the next initCamera
		// build a fresh handler.
		if (decodeHandler != null) {
			decodeHandler.quitSynchronously();
			decodeHandler = null;
		}
		CameraManager.getInstance().closeDriver();
	}

	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

	/**
	 * Gives feedback first, then ends the screen in both branches. An empty text only shows a
	 * toast, so the caller receives the default cancelled result.
	 */
	public void handleDecode(Result result, Bitmap barcode) {
		inactivityTimer.onActivity();
		playBeepAndVibrate();
		String resultString = result.getText();
		if (TextUtils.isEmpty(resultString)) {
			Toast.makeText(CaptureActivity.this, "Scan failed!", Toast.LENGTH_SHORT).show();
		} else {
			Intent resultIntent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("qr_scan_result", resultString);
			System.out.println("sssssssssssssssss scan 0 = " + resultString);
			resultIntent.putExtras(bundle);
			this.setResult(RESULT_OK, resultIntent);
		}
		CaptureActivity.this.finish();
	}

	/**
	 * If openDriver throws, the method returns without creating a handler, so no live decoding
	 * runs until the camera opens on a later resume or surface creation.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			CameraManager.getInstance().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			return;
		}
		if (decodeHandler == null) {
			decodeHandler = new CaptureActivityHandler(CaptureActivity.this, decodeFormats, characterSet);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The guard makes the camera open once per surface lifetime, even if the callback fires
		// again.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clearing the flag makes the next onResume wait for a new surface instead of opening the
		// camera on a dead one.
		hasSurface = false;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getDecodeHandler() {
		return decodeHandler;
	}

	public void drawViewfinder() {
		viewfinderView.clearResultBitmap();
	}

	private void initBeepSound() {
		if (playBeep && mediaPlayer == null) {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);
			// The raw resource is read through an offset and length within the package file, so
			// setDataSource needs all three values.
			AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
				file.close();
				mediaPlayer.setVolume(0.1f, 0.1f);
				mediaPlayer.prepare();
			} catch (IOException ioe) {
				// On failure the player is released and nulled, so playBeepAndVibrate later skips
				// the sound but can still vibrate.
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
	}

	private void playBeepAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			// A single 200-millisecond vibration per successful decode.
			vibrator.vibrate(200L);
		}
	}

	/**
	 * 鸣音完毕时返回初始位置
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.seekTo(0);
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
}
