/*
 * Shows a camera's live stream in a floating overlay window opened from an activity. onCreate
 * inflates the layout, adds a FloatingCameraWindow through the window manager and reads the device
 * settings from the "device_param" LoginHandle extra. It then builds an NVPanoPlayer whose fisheye
 * GL view goes into the overlay, sizes the overlay, and starts a countdown thread and playback.
 * The volatile counters timeoutToken and ptzToken let each background thread run only while the
 * value it captured is still current, so bumping a counter ends that thread at its next check.
 * onDestroy bumps the timeout counter, stops playback and removes the overlay.
 */
package com.oblator.camera;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.LinearLayout;

import com.example.hyfisheyepano.FisheyeView;
import com.oblator.camera.config.AppConfig;
import com.oblator.camera.view.FloatingCameraWindow;
import com.oblator.swit.smartswitch.R;
import com.macrovideo.sdk.defines.Defines;
import com.macrovideo.sdk.media.ITimeTextCallback;
import com.macrovideo.sdk.media.LibContext;
import com.macrovideo.sdk.media.LoginHandle;
import com.macrovideo.sdk.media.NVPanoPlayer;
import com.macrovideo.sdk.media.Player;

public class PlayVideoActivity extends Activity {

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

	private LinearLayout container;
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
	 * Created during construction on the main thread, so it binds to that thread's Looper and
	 * handles messages from CountdownThread there. Codes are matched on arg1; the countdown posts
	 * 3 when it runs out.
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
	 * Seconds left before CountdownThread posts its timeout message; set back to 8 before each
	 * countdown starts.
	 */
	private int timeoutCounter = 8;

	/**
	 * Generation counters checked by the worker threads; volatile so an increment on the main
	 * thread is seen by the thread's loop check.
	 */
	private volatile int timeoutToken = 0;
	private volatile int ptzToken = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		{
			setContentView(R.layout.ipcamera_window_small);
			initFloatView();
			container = (LinearLayout) findViewById(R.id.ip_camera_container);

			Log.d(logTag, "onStartCommand intent");
			Bundle bundle = this.getIntent().getExtras();
			if (bundle != null) {
				// startPlayback reads loginHandle, so the extras must carry "device_param" for
				// playback to start.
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
			// initPlayer has to come before attachFishView, which asks the player for its GL view,
			// and initFloatView must already have built the overlay that view goes into.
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
			// Bumping the token before the new thread starts ends any earlier countdown, so only
			// one thread posts timeouts.
			timeoutToken += 1;
			CountdownThread timer = new CountdownThread(timeoutToken);
			timer.start();

			if (playing) {
				startPlayback();

			} else {
				stopPlayback(true);

			}

		}
	}

	@Override
	protected void onDestroy() {
		// The countdown thread sees the changed token at its next loop check, within about a
		// second.
		timeoutToken += 1;
		if (playing) {
			stopPlayback(false);
		}
		// The overlay is a separate window added through the window manager, so it does not go
		// away with the activity and has to be removed here.
		if (previewView != null) {
			windowManager.removeView(previewView);
			previewView = null;
		}
		super.onDestroy();
	}

	private void initFloatView() {
		windowManager = getWindowManager();
		// Guard so the overlay is built and added only once.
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
				// TYPE_SYSTEM_ALERT needs the overlay permission. NOT_FOCUSABLE with
				// NOT_TOUCH_MODAL leaves key input to other windows and passes touches outside the
				// overlay to the windows behind it.
				layoutParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
				layoutParams.format = PixelFormat.RGBA_8888;
				layoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL;
				layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
				layoutParams.width = FloatingCameraWindow.viewWidth;
				layoutParams.height = FloatingCameraWindow.viewHeight;
				// With LEFT|TOP gravity, x and y are offsets from the top-left corner, so this
				// centres the overlay horizontally at the top; e.g. a 1080 px screen and a 600 px
				// view give x = 240.
				layoutParams.x = (screenWidth - FloatingCameraWindow.viewWidth) / 2;
				layoutParams.y = 0;
			}
			previewView.setParams(layoutParams);
			windowManager.addView(previewView, layoutParams);
		}
	}

	public void attachFishView() {
		if (previewView != null) {
			previewView.attachContent(player.getGLFisheyeView());
		}
	}

	private void startPlayback() {

		player.setnServerID(loginHandle.getnDeviceID());

		// Only selected indexes below 4 start a stream; that index is marked as playing before
		// rendering is enabled.
		if (Player.CurrentSelPlayer() < 4) {
			Player.setPlaying(Player.CurrentSelPlayer(), true);
			player.EnableRender();
			// The capture size is zeroed before each StartPlay.
			Defines._capWidth = 0;
			Defines._capHeight = 0;

			player.StartPlay(0, 0, 1, this.streamFlag, loginHandle);
			player.setReverse(this.reverse);
			player.playAudio();

		}
		// Bumping first ends any PTZ thread from an earlier start. With PTZ disabled, the bump
		// alone stops the old thread.
		ptzToken += 1;
		if (this.ptzEnabled) {
			PtzActionThread thread = new PtzActionThread(ptzToken);
			thread.start();
		}

		playing = true;
	}

	private void stopPlayback(boolean updateList) {

		// The new token makes the running PtzActionThread leave its loop. The zoom scale goes back
		// to 1:1 before the stream is stopped.
		ptzToken += 1;
		playing = false;
		playState = -1;
		player.scale(1.0f, 1.0f);
		player.StopPlay();
		Player.ShowProgressBar(0, false);
	}

	public void resumeView() {

		if (null != player) {
			player.getGLFisheyeView().onResume();
		}

	}

	public void initPlayer() {
		if (player == null) {
			player = new NVPanoPlayer(this, false);
			// camType 1 maps to fix type 1 and camType 2 to fix type 0; any other value leaves the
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
			FisheyeView fishView = new FisheyeView(this.getApplicationContext());
			fishView.setMode(fishMode);
			player.setGlFishView(fishView);
		}
	}

	private void adjustLayout() {
		synchronized (this) {

			int light = 0;

			// Status 0, 1001 or 1002 leaves light at 0; any other status is copied.
			if (this.lightStatus == 0 || this.lightStatus == 1001 || this.lightStatus == 1002) {
			} else {
				light = this.lightStatus;
			}

			int nHeght = screenHeight;
			int nWidth = screenWidth;

			float scaleDensity = this.getResources().getDisplayMetrics().density;

			int statusbarHeight = AppConfig.getStatusBarHeight(this);
			// Usable height is the screen height minus the status bar and two bands of 45 dp and
			// 75 dp, each rounded to pixels by adding 0.5 before truncating.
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
			// Pads so an area 1.1 times the screen width sits centred in the usable height. For
			// example, with density 2, a 1920 x 1080 screen and a 50 px status bar, this gives
			// 1920 - 90 - 150 - 50 = 1630 and (1630 - 1188) / 2 = 221 px top and bottom. A result
			// of zero or less sets no padding.
			int pd = (int) ((tempHeight - nWidth * 1.1) / 2);
			if (pd > 0) {
				if (previewView != null) {
					previewView.setPadding(0, pd, 0, pd);
				}
			}

		}

	}

	// Counts down once a second and posts a timeout message while its generation is current.
	class CountdownThread extends Thread {

		int generation = 0;

		public CountdownThread(int generation) {
			this.generation = generation;
		}

		@Override
		public void run() {

			// Each pass decrements once, then sleeps a second, so from 8 the counter reaches 0 on
			// the eighth pass, about seven seconds in. After that it is held at 0, drops to -1 on
			// the next pass, and a timeout is posted every second until the token changes.
			while (generation == timeoutToken) {

				timeoutCounter -= 1;
				if (timeoutCounter <= 0) {
					// Rechecked just before posting, so a token changed since the loop check stops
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

				// The flags are copied once per pass, so the cancelling checks and the send all
				// use the same set.
				boolean up = ptzUp;
				boolean down = ptzDown;
				boolean left = ptzLeft;
				boolean right = ptzRight;

				// Opposite directions pressed together cancel out; e.g. up, down and left pressed
				// sends left only.
				if (up && down) {
					up = false;
					down = false;
				}
				if (left && right) {
					left = false;
					right = false;
				}

				// While a direction is held, the command is resent every 200 ms; when nothing is
				// held, the loop polls every 50 ms without sending.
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
