/*
 * Shows a camera's live stream in a floating overlay window owned by a started service. onCreate
 * adds a FloatingCameraWindow through the window manager once. Each onStartCommand with an intent
 * reads the "device_param" LoginHandle extra, builds the NVPanoPlayer on the first start and puts
 * its fisheye GL view into the overlay. It then sizes the overlay, restarts the countdown thread
 * and starts playback. The volatile counters timeoutToken and ptzToken let each background thread
 * run only while the value it captured is current. onDestroy bumps both counters, removes the
 * overlay and stops the library's playback.
 */
package com.oblator.camera;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.example.hyfisheyepano.FisheyeView;
import com.oblator.camera.config.AppConfig;
import com.oblator.camera.view.FloatingCameraWindow;
import com.macrovideo.sdk.defines.Defines;
import com.macrovideo.sdk.media.ITimeTextCallback;
import com.macrovideo.sdk.media.LibContext;
import com.macrovideo.sdk.media.LoginHandle;
import com.macrovideo.sdk.media.NVPanoPlayer;
import com.macrovideo.sdk.media.Player;

public class PlayVideoService extends Service implements OnTouchListener {

	private int fishMode =0;
	private LoginHandle loginHandle = null;
	private boolean speakEnabled = false;
	private boolean ptzEnabled = false;
	private boolean ptzExtended = false;
	private int ptzXCount = 0;

	private NVPanoPlayer player;
	private boolean reversePri = true;
	private int playState = -1;
	private boolean streamFlag = false;

	private int deviceId = 0;
	private String deviceName = "IPC";
	private int streamMode = 0;

	private WindowManager windowManager;
	private FloatingCameraWindow previewView;

	private int lightStatus = 1;

	private int panoDefault = 10;

	private int panoLimit = 80;
	private int panoCurrent = panoDefault;

	private WindowManager.LayoutParams layoutParams;
	private boolean stopped = false;

	private int destroyCount = 0;

	private boolean playing = false;

	private boolean ptzUp = false;
	private boolean ptzDown = false;
	private boolean ptzLeft = false;
	private boolean ptzRight = false;

	private boolean reverse = false;

	private int camType;
	private int panoX;
	private int panoY;
	private int panoRadius;

	private String logTag = "PlayVideoService";

	private int screenWidth = 0;
	private int screenHeight = 0;
	private static int MESSAGE_IGNORE_ID = 10010;
	/**
	 * Created while the service is constructed on the main thread, so it binds to that thread's
	 * Looper. Codes are matched on arg1; CountdownThread posts 3 when its time runs out.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			if (message.arg1 == MESSAGE_IGNORE_ID) {
				return;
			}

			if (message.arg1 == 1111) {
				int idx = message.arg2;
				return;
			}

			if (message.arg1 == 1112) {

				return;
			}

			if (message.arg1 == 4) {

				return;
			}

			if (message.arg1 == 3) {

			} else {
				int idx = message.arg2;

			}
		};
	};

	/**
	 * Seconds left before CountdownThread posts a timeout; set back to 8 on every start.
	 */
	private int timeoutCounter = 8;

	/**
	 * Volatile so an increment made on the main thread is seen by the worker thread's loop check.
	 */
	private volatile int timeoutToken = 0;
	private volatile int ptzToken = 0;

	public PlayVideoService() {
	}

	@Override
	public void onCreate() {
		Log.d(logTag, "onCreate");
		// Built here rather than per start, so repeated starts share one overlay window.
		initFloatView();
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(logTag, "onStartCommand");
		// The intent can be null when the system restarts the service; then nothing is set up and
		// no playback starts.
		if (intent != null) {
			Log.d(logTag, "onStartCommand intent");
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// A start without a bundle keeps the previous loginHandle, and startPlayback needs
				// one to be set.
				loginHandle = bundle.getParcelable("device_param");
				reversePri = loginHandle.isbReversePRI();
				ptzEnabled = loginHandle.isbPTZ();
				ptzExtended = loginHandle.isbPTZX();
				ptzXCount = loginHandle.getnPTZXCount();
				deviceId = loginHandle.getnDeviceID();
				deviceName = bundle.getString("name");
				Log.d(logTag, "m_strName:" + deviceName);
				lightStatus = loginHandle.getLightStatus();
				speakEnabled = loginHandle.isbSpeak();
				camType = loginHandle.getCamType();
				panoX = loginHandle.getPanoX();
				panoY = loginHandle.getPanoY();
				panoRadius = loginHandle.getPanoRad();
			}
			// initPlayer builds the player only when none exists, so later starts keep the fix
			// type chosen from the first camType. attachFishView depends on that player being
			// present.
			initPlayer();
			attachFishView();
			onReady();
			LibContext.SetContext(player, null, null, null);
			Player.SelectWindow(0);
			playing = true;

			adjustLayout();

			player.setHWDecodeStatus(false, false);
			resumeView();

			timeoutCounter = 8;
			// The bump ends the countdown left over from an earlier start, so only one thread
			// posts timeouts.
			timeoutToken += 1;
			CountdownThread timer = new CountdownThread(timeoutToken);
			timer.start();

			if (playing) {
				startPlayback();

			} else {
				stopPlayback(true);

			}

		}
		return super.onStartCommand(intent, flags, startId);
	}

	private void initFloatView() {
		// The manager is looked up once and cached, so the same instance that adds the overlay
		// later removes it.
		windowManager = obtainWindowManager(getApplicationContext());
		if (previewView == null) {
			previewView = new FloatingCameraWindow(getApplicationContext(), false, new FloatingCameraWindow.TapListener() {

				@Override
				public void onTap() {

				}
			});
			screenWidth = windowManager.getDefaultDisplay().getWidth();
			screenHeight = windowManager.getDefaultDisplay().getHeight();
			if (layoutParams == null) {
				layoutParams = new LayoutParams();
				// TYPE_SYSTEM_ALERT needs the overlay permission. The flags keep key focus away
				// from the overlay and pass touches outside it to the windows behind.
				layoutParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
				layoutParams.format = PixelFormat.RGBA_8888;
				layoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL;
				layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
				layoutParams.width = FloatingCameraWindow.viewWidth;
				layoutParams.height = FloatingCameraWindow.viewHeight;
				// LEFT|TOP gravity makes x an offset from the left edge, so this centres the view;
				// e.g. a 1080 px screen and a 600 px view give x = 240.
				layoutParams.x = (screenWidth - FloatingCameraWindow.viewWidth) / 2;
				layoutParams.y = 0;
			}
			previewView.setParams(layoutParams);
			windowManager.addView(previewView, layoutParams);
		}
	}

	public void initPlayer() {
		if (player == null) {
			player = new NVPanoPlayer(this.getApplicationContext(), false);
			// camType 1 gives fix type 1 and camType 2 gives fix type 0; other values keep the
			// player's default.
			if (camType == 1) {
				player.setFixType(1);
			} else if (camType == 2) {
				player.setFixType(0);
			}
			player.setTvTimeOSD(new ITimeTextCallback() {
				@Override
				public void setTimeText(String time) {
				}
			});
			FisheyeView fishView = new FisheyeView(this.getApplication());
			fishView.setMode(fishMode);
			player.setGlFishView(fishView);
		}
	}

	private void adjustLayout() {
		synchronized (this) {

			int light = 0;

			// Status 0, 1001 or 1002 leaves light at 0; any other value is copied.
			if (this.lightStatus == 0 || this.lightStatus == 1001 || this.lightStatus == 1002) {
			} else {
				light = this.lightStatus;
			}

			int nHeght = screenHeight;
			int nWidth = screenWidth;

			float scaleDensity = this.getResources().getDisplayMetrics().density;

			int statusbarHeight = AppConfig.getStatusBarHeight(this);
			// Screen height minus the status bar and two bands of 45 dp and 75 dp, each converted
			// to pixels and rounded by adding 0.5 before truncating.
			int tempHeight = nHeght - (int) ((scaleDensity * 45 + 0.5f)) - (int) ((scaleDensity * 75 + 0.5f))
					- statusbarHeight;

			Log.d(logTag, "nHeght:" + nHeght);
			Log.d(logTag, "nWidth:" + nWidth);
			Log.d(logTag, "scale:" + scaleDensity);

			if (player != null) {
				player.onOreintationChange(1);
				player.getGLFisheyeView().setMode(fishMode);
			}

			final float scale = this.getResources().getDisplayMetrics().density;
			// For example, with density 2, 1920 x 1080 pixels and a 50 px status bar, the usable
			// height is 1630 and the padding is (1630 - 1188) / 2 = 221 px top and bottom. No
			// padding is set when the result is zero or less.
			int pd = (int) ((tempHeight - nWidth * 1.1) / 2);
			if (pd > 0) {
				// Relies on onCreate having already built previewView.
				this.previewView.setPadding(0, pd, 0, pd);
			}

		}

	}

	public void attachFishView() {
		if (previewView != null) {
			previewView.attachContent(player.getGLFisheyeView());
		}
	}

	public void resumeView() {

		if (null != player) {
			player.getGLFisheyeView().onResume();
		}

	}

	private void stopPlayback(boolean updateList) {

		// Ends the running PTZ thread at its next check, then resets the zoom to 1:1 before
		// stopping the stream.
		ptzToken += 1;
		playing = false;
		playState = -1;
		player.scale(1.0f, 1.0f);
		player.StopPlay();
		Player.ShowProgressBar(0, false);
	}

	private void startPlayback() {

		player.setnServerID(loginHandle.getnDeviceID());

		// Only a selected index below 4 starts a stream, and the capture size is zeroed before
		// StartPlay.
		if (Player.CurrentSelPlayer() < 4) {
			Player.setPlaying(Player.CurrentSelPlayer(), true);
			player.EnableRender();
			Defines._capWidth = 0;
			Defines._capHeight = 0;

			player.StartPlay(0, 0, 1, this.streamFlag, loginHandle);
			player.setReverse(this.reverse);
			player.playAudio();

		}
		// Bumping before creating the thread ends any PTZ thread from an earlier start; with PTZ
		// disabled, the bump alone stops the old one.
		ptzToken += 1;
		if (this.ptzEnabled) {
			PtzActionThread thread = new PtzActionThread(ptzToken);
			thread.start();
		}

		playing = true;
	}

	private WindowManager obtainWindowManager(Context appContext) {
		if (windowManager == null) {
			// Fetched from the application context the first time and cached in the field.
			windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
		}
		return windowManager;
	}

	@Override
	public void onDestroy() {

		// Ends the countdown and PTZ threads and takes the overlay down.
		timeoutToken += 1;
		ptzToken += 1;
		// Relies on onCreate having added previewView.
		windowManager.removeView(previewView);
		destroyCount += 1;
		// On the first call stopped is false, so only stopAll runs. stopped then becomes true, so
		// a later call also clears the library context.
		if (!stopped) {
			LibContext.stopAll();

		} else {
			LibContext.stopAll();
			LibContext.ClearContext();
		}

		stopped = true;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null makes the service start-only; it cannot be bound.
		return null;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Returning false does not consume the touch, so the view's own handling still runs.
		return false;
	}

	// Counts down once a second and posts a timeout message while its generation is current.
	class CountdownThread extends Thread {

		int generation = 0;

		public CountdownThread(int generation) {
			this.generation = generation;
		}

		@Override
		public void run() {

			// Each pass decrements once and sleeps a second, so from 8 the counter hits 0 on the
			// eighth pass, about seven seconds in. After that it is held at 0 and a timeout is
			// posted each second until the token changes.
			while (generation == timeoutToken) {

				timeoutCounter -= 1;
				if (timeoutCounter <= 0) {
					// Rechecked right before posting, so a token bumped since the loop check stops
					// the post.
					if (generation == timeoutToken) {
						// timeout
						Message message = new Message();
						message.arg1 = 3;
						messageHandler.sendMessage(message);
						timeoutCounter = 0;
					}
				}

				try {
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

	}

	// Sends the pressed PTZ directions to the camera while its generation is current.
	class PtzActionThread extends Thread {

		int generation = 0;

		public PtzActionThread(int generation) {
			this.generation = generation;
		}

		@Override
		public void run() {

			while (generation == ptzToken) {

				// The flags are copied once per pass, so the checks and the send use one
				// consistent set.
				boolean up = ptzUp;
				boolean down = ptzDown;
				boolean left = ptzLeft;
				boolean right = ptzRight;

				// Opposite directions held together cancel; e.g. up, down and right held sends
				// right only.
				if (up && down) {
					up = false;
					down = false;
				}
				if (left && right) {
					left = false;
					right = false;
				}

				// While a direction is held, the command is resent every 200 ms; when idle, the
				// loop polls every 50 ms without sending.
				if (up || down || left || right) {
					player.SendPTZAction(up, down, left, right, 0);
				} else {
					try {
						sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					continue;
				}

				try {
					sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}

		}

	}

	public void onReady() {
	}
}
