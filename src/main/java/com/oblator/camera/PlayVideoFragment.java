/*
 * Shows a live fisheye camera stream through the SDK's NVPanoPlayer and adds controls for
 * screenshots, sound, push-to-talk, mount type (ceiling or wall) and view mode. onCreate reads the
 * LoginHandle and the feature flags from the arguments. onCreateView then builds the player and
 * its FisheyeView, registers the progress bar and uiHandler, and applies the layout; onStart
 * resumes rendering and starts or stops playback, and onDestroy releases the player. Background
 * threads for the idle timer, the PTZ loop, re-enabling the screenshot button and auto-hiding the
 * vertical bar each loop or fire only while the token or flag they captured still matches a shared
 * field. They hand UI work back through uiHandler or runOnUiThread. The popups write viewMode,
 * camType and inverted, which the player and the fisheye view read.
 */
package com.oblator.camera;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oblator.camera.config.AppConfig;
import com.oblator.swit.smartswitch.NoScrollViewpager;
import com.oblator.swit.smartswitch.R;
import com.velmevan.demo.CommonUtils;
import com.macrovideo.sdk.defines.Defines;
import com.macrovideo.sdk.media.ITimeTextCallback;
import com.macrovideo.sdk.media.LibContext;
import com.macrovideo.sdk.media.LoginHandle;
import com.macrovideo.sdk.media.NVPanoPlayer;
import com.macrovideo.sdk.media.Player;
import com.macrovideo.sdk.tools.Functions;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The fragment keeps a no-argument constructor and receives its state only through the arguments
 * bundle built by newInstance; the close callback is held in a static field, so it is shared by
 * every instance.
 */
@SuppressLint("ValidFragment")
public class PlayVideoFragment extends Fragment {

	/**
	 * arg1 value that uiHandler treats as "re-enable the screenshot button"; only ShotResetThread
	 * posts it, one second after a capture.
	 */
	private static int MSG_SHOT_ENABLE = 10010;
	private GestureDetector gestureDetector = null;
	private ScaleGestureDetector scaleDetector = null;
	private String logTag = "PlayVideoFragment";
	private View screenShotDialogView = null;
	/**
	 * Overwritten from LoginHandle.isbReversePRI in readArguments; when true, both mode popups
	 * show the inversion button and are wider (120 dp instead of 80 dp for wall, 240 dp instead of
	 * 200 dp for ceiling).
	 */
	private boolean reversePri = true;
	private int selectedPos = -1;
	/**
	 * Static, so the listener passed to the latest newInstance call replaces any earlier one; it
	 * is called after stopPlay when the cancel view is clicked.
	 */
	private static CloseListener closeListener;
	/**
	 * Read by checkMicPermission; while false, pressing the talk button shows a toast and no
	 * speech is started.
	 */
	private boolean speakSupported = false;
	/**
	 * When true, startPlayback starts a PtzThread tied to the current ptzToken.
	 */
	private boolean ptzSupported = false;
	private boolean ptzxSupported = false;
	private int ptzxCount = 0;
	private TextView timeText;
	private String shotTimeText;

	// bottom bar
	private RelativeLayout bottomBar;
	private Button screenShotButton;
	private Button recordButton;
	private Button soundButton;
	private Button micButton;
	private Button deviceModeButton;
	private Button modeButton;
	private LinearLayout crossScreenLayout;
	private Button crossScreenNormalButton;
	private Button crossScreenMode5Button;

	// vertical layout
	private LinearLayout verticalLayout;
	private ImageView fullscreenIcon;

	// mode
	private int viewMode = 0;
	/**
	 * View-mode values passed straight to FisheyeView.setMode and kept in viewMode; the numbers do
	 * not follow the order of the names (modeTwo is 3, modeFive is 6), so map buttons through
	 * these constants, not by position.
	 */
	private final int modeNormal = 0;
	private final int modeTwo = 3;
	private final int modeThree = 7;
	private final int modeFour = 11;
	private final int modeFive = 6;
	private final int modeSix = 12;
	private final int modeSeven = 4;

	// mediaplayer
	private NVPanoPlayer player;
	// container for the fisheye view
	private LinearLayout container;
	/**
	 * Set true at the end of onCreateView and by startPlayback, and false by stopPlayback; onStart
	 * picks start or stop from it, and the screenshot and talk handlers ignore input while it is
	 * false.
	 */
	private boolean playing = false;
	private boolean stopRequested = false;
	/**
	 * Read by PtzThread on each pass; when both flags of a pair (one/two or three/four) are set,
	 * that pair is dropped for that pass.
	 */
	private boolean ptzFlagOne = false;
	private boolean ptzFlagTwo = false;
	private boolean ptzFlagThree = false;
	private boolean ptzFlagFour = false;
	/**
	 * onTouch idle handling keeps the controls up while this popup is showing; showControls and
	 * applyPortraitLayout dismiss it.
	 */
	private PopupWindow topPopup;
	private PopupWindow expandPopup;
	private PopupWindow wallPopup;
	private PopupWindow devicePopup;
	/**
	 * Toggled by the inversion button in either mode popup; startPlayback passes it to
	 * player.setReverse, and both popups use it to pick the inversion button's highlight.
	 */
	private boolean inverted = false;
	private Button expandNormalButton;
	private Button expandMode1Button;
	private Button expandMode2Button;
	private Button expandMode4Button;
	private Button expandInversionButton;
	private Button expandMode3Button;
	private Button wallMode5Button;
	private Button wallNormalButton;
	private Button wallInversionButton;
	/**
	 * Pixel size of the default display taken in onCreateView; applyLayout compares the two to
	 * pick a layout, and the device popup's x position is 60% of the width.
	 */
	private int screenWidth = 0;
	private int screenHeight = 0;

	private Dialog screenShotDialog;
	private Button unusedButton = null;
	/**
	 * Taken from the configuration in onStart and forced to landscape by applyPortraitLayout; the
	 * idle timeout and a confirmed single tap hide the controls only when this is landscape.
	 */
	private int orientation = Configuration.ORIENTATION_PORTRAIT;
	/**
	 * Set by setTalkButton while the talk button is held; the idle message does not hide controls
	 * while it is true.
	 */
	private boolean micBusy = false;

	private com.example.hyfisheyepano.FisheyeView fisheyeView;
	private int deviceId = 0;
	private int reservedIndex = 0;
	/**
	 * Mount type from the LoginHandle, later changed by the device popup: 1 goes with the wall
	 * popup and setFixType(1), 2 with the expand popup and setFixType(0); other values open no
	 * mode popup.
	 */
	private int camType;
	private String deviceName = "IPC";
	private int panoX;
	private int panoY;
	private int panoRadius;
	/**
	 * Position of the last ACTION_DOWN on the fisheye view; ACTION_UP compares against it to tell
	 * a tap from a drag.
	 */
	private float touchDownX = 0f;
	private float touchDownY = 0f;
	private int scaledSize = 0;
	/**
	 * Refreshed on button presses and taps; the auto-hide thread slides the vertical bar out once
	 * 10 whole seconds pass without a refresh.
	 */
	private long lastTouchTime = 0;
	/**
	 * Keeps the auto-hide thread looping; releasePlayer and onDestroy clear it so the thread ends
	 * within about one second.
	 */
	private boolean refreshing = false;
	/**
	 * Built in onCreateView: slide-in moves from one own height below into place, slide-out moves
	 * the reverse way, each over 500 ms.
	 */
	private TranslateAnimation slideInAnimation;
	private TranslateAnimation slideOutAnimation;
	/**
	 * Installed on micButton by bindViews. For the GL fisheye view it always feeds the scale
	 * detector and feeds the gesture detector only when no pinch step happened in the last 500 ms,
	 * so a pinch does not also count as a tap; returning false leaves the event to the view
	 * itself.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			Log.d(logTag, "0");
			if (player == null) {
				return false;
			}
			if (v == player.getGLFisheyeView()) {
				scaleDetector.onTouchEvent(event);
				if (System.currentTimeMillis() - lastScaleTime > 500) {
					Log.d(logTag, "audioTouch");
					gestureDetector.onTouchEvent(event);
				}
				return false;
			}
			// For the talk button the result of handleTalkTouch decides whether the event is
			// consumed.
			if (v == micButton) {
				lastTouchTime = System.currentTimeMillis();
				return handleTalkTouch(event, false);
			}
			return false;
		}
	};

	/**
	 * One click listener shared by several views, dispatching on view id; ids with no case here
	 * fall to default and do nothing.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			// Playback is stopped before the listener is told, so the host sees a stopped player
			// in onClose.
			case R.id.ip_camera_cancel_btn:
				stopPlay();
				if (closeListener != null) {
					closeListener.onClose();
				}
				break;
			// Checks, in order, that video is playing, that external storage is mounted and, on
			// API 23 and up, that write permission is held (request code 999, no dialog this
			// time). Showing the dialog is what starts the capture, through its OnShowListener.
			case R.id.buttonScreenShot:
				lastTouchTime = System.currentTimeMillis();
				if (!playing)
					return;
				if (!CommonUtils.isExternalStorageMounted()) {
					Toast.makeText(getActivity(), "no sd card found", Toast.LENGTH_SHORT).show();
					return;
				}
				if (Build.VERSION.SDK_INT >= 23) {
					if (ActivityCompat.checkSelfPermission(getHostActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
						ActivityCompat.requestPermissions(getHostActivity(), new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 999);
						Toast.makeText(getActivity(), "please get the write and read storage permission", Toast.LENGTH_SHORT).show();
						break;
					}
				}
				screenShotDialog.show();
				break;
			// The button is disabled during the toggle; updateSoundIcon then sends the new state
			// to the player and saves it to preferences.
			case R.id.buttonSound:
				lastTouchTime = System.currentTimeMillis();
				soundButton.setEnabled(false);
				if (soundOn)
					soundOn = false;
				else
					soundOn = true;

				updateSoundIcon();
				soundButton.setEnabled(true);
				break;
			// Requests the opposite of the current configuration's orientation and shows the
			// cancel view only in portrait; any other orientation value changes nothing.
			case R.id.button_fangxiang:
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					fullscreenIcon.setImageResource(R.drawable.camera_suoxiao);
					cancelView.setVisibility(View.INVISIBLE);
					getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					fullscreenIcon.setImageResource(R.drawable.camera_fangda);
					cancelView.setVisibility(View.VISIBLE);
					getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
				break;
			// Ceiling mounts (camType 2) get the five-mode expand popup and wall mounts (camType
			// 1) the two-mode wall popup.
			case R.id.btn_mode:
				lastTouchTime = System.currentTimeMillis();
				if(camType == 2){
					showExpandModePopup(v);
				}else if(camType == 1){
					showWallModePopup(v);
				}
				break;
			case R.id.btn_devicemode:
				lastTouchTime = System.currentTimeMillis();
				showDeviceModePopup(v);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Last frame taken by takeScreenshot; saveBitmap draws the timestamp onto this same bitmap
	 * before compressing it.
	 */
	Bitmap screenShotBitmap = null;
	private boolean soundOn = false;
	String albumName = "iCamSeeImages";

	/**
	 * Handed to the player by bindHandler, so it receives player messages as well as the
	 * fragment's own. It dispatches on arg1: MSG_SHOT_ENABLE, 4 (take the screenshot, from the
	 * dialog's show), 3 (idle timeout from IdleTimerThread). Any other arg1 with arg2 0 drives the
	 * progress bar.
	 */
	private Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.arg1 == MSG_SHOT_ENABLE) {
				screenShotButton.setEnabled(true);
			} else if (msg.arg1 == 1111) {
				int result = msg.arg2;
			} else if (msg.arg1 == 1112) {
			} else if (msg.arg1 == 4) {
				takeScreenshot();
			} else if (msg.arg1 == 3) {
				// idle timeout: hide the controls in landscape unless the mic is held or a popup is open
				if (!micBusy && orientation == Configuration.ORIENTATION_LANDSCAPE) {
					// If the top popup is showing, idleCounter is set to 5 so IdleTimerThread
					// retries after about five more ticks.
					if (topPopup == null || (topPopup != null && !topPopup.isShowing())) {
						hideControls();
					} else {
						idleCounter = 5;
					}
				}
			} else {
				// Among the remaining codes only arg2 0 is handled: arg1 1 shows the spinner, any
				// other arg1 hides it and then shows the vertical bar and starts the auto-hide
				// loop.
				if (msg.arg2 == 0) {
					if (msg.arg1 == 1) {
						Player.ShowProgressBar(0, true);

					} else {
						Log.d(logTag, "---progressbar_dissmiss");
						Player.ShowProgressBar(0, false);

						updateSoundIcon();
						if (verticalLayout != null && player != null) {
							verticalLayout.setVisibility(View.VISIBLE);
							lastTouchTime = System.currentTimeMillis();
							// Each such hide message starts another loop thread; all of them read
							// the same lastTouchTime and refreshing fields, so clearing refreshing
							// ends all of them.
							refreshing = true;
							new Thread(new Runnable() {
								@Override
								public void run() {

									while (refreshing) {
										// Whole seconds since the last touch, truncated: 10,900 ms
										// gives 10, so the bar slides out, while 9,999 ms gives 9
										// and nothing happens.
										int a = (int) ((System.currentTimeMillis() - lastTouchTime) / 1000);
										if (a >= 10) {
											if (getActivity() != null) {
												getActivity().runOnUiThread(new Runnable() {
													@Override
													public void run() {
														if (verticalLayout != null) {
															if (verticalLayout.getVisibility() == View.VISIBLE) {
																verticalLayout.startAnimation(slideOutAnimation);
																verticalLayout.setVisibility(View.INVISIBLE);
															}
														}
													}
												});
											}

										}
										// Polling once a second means the bar hides between 10 and
										// 11 seconds after the last touch.
										try {
											Thread.sleep(1000);
										} catch (InterruptedException e1) {
											e1.printStackTrace();
										}
									}
								}

							}).start();
						}
					}
				}
			}
		}
	};
	/**
	 * Ticks left before IdleTimerThread posts the idle message; onStart sets 8, showControls and
	 * applyPortraitLayout set 5, hideControls sets 0.
	 */
	private int idleCounter = 8;
	/**
	 * Generation number for IdleTimerThread: each thread runs while its captured token equals
	 * this, so onStart bumps it before starting a new thread, and onStop bumps it to end the
	 * running one.
	 */
	private volatile int idleToken = 0;
	/**
	 * Generation number for PtzThread; startPlayback and stopPlayback bump it so an older loop
	 * exits on its next check.
	 */
	private volatile int ptzToken = 0;

	private int unusedCounter = 0;
	/**
	 * Scale last sent to the player, kept between 0.2 and 1 by ScaleListener; stopPlayback resets
	 * the player to 1.
	 */
	private float zoomScale = 1f;
	/**
	 * Time of the last onScale call; touchListener withholds events from the gesture detector for
	 * 500 ms after it.
	 */
	private long lastScaleTime = 0;
	private int lightStatus = 1;
	private int defaultDelay = 10;
	private int expandSize = 80;
	private int timeoutSeconds = defaultDelay;

	/**
	 * Parcelable taken from the "device_param" argument; readArguments calls methods on it right
	 * away, so the key must be present whenever an arguments bundle exists, and startPlayback
	 * passes it to StartPlay.
	 */
	private LoginHandle loginHandle = null;

	public PlayVideoFragment() {

	}

	/**
	 * Copies the given arguments into a new bundle, so later changes to the caller's bundle do not
	 * reach the fragment. Expected keys are "device_param" (a LoginHandle) and "name".
	 */
	public static PlayVideoFragment newInstance(Bundle args, CloseListener closeListener) {
		PlayVideoFragment.closeListener = closeListener;
		PlayVideoFragment fragment = new PlayVideoFragment();
		Bundle bundle = new Bundle();
		if (args != null) {
			bundle.putAll(args);
		}
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Reading the arguments here, before onCreateView, makes camType, the feature flags and
	 * loginHandle ready for initPlayer and startPlayback.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			readArguments(bundle);
		}
	}

	/**
	 * The order matters: views are bound before detectors and the player because the listeners use
	 * them. The player is built before addFisheyeView, bindHandler and SetContext, which all use
	 * it. playing is set so onStart starts playback, and applyLayout runs last so it can tell the
	 * player its orientation.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.ipcamera_window_small, null);
		WindowManager wm = getActivity().getWindowManager();
		// Pixel width and height of the default display in the current orientation; applyLayout
		// relies on these alone.
		screenWidth = wm.getDefaultDisplay().getWidth();
		screenHeight = wm.getDefaultDisplay().getHeight();
		// Y moves from one own height (1, relative to self) to 0, so the bar slides up into place.
		slideInAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
		slideInAnimation.setDuration(500);
		slideOutAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
		slideOutAnimation.setDuration(500);
		bindViews(root);
		gestureDetector = new GestureDetector(getActivity(), new GestureListener(getActivity()));
		scaleDetector = new ScaleGestureDetector(getActivity(), new ScaleListener());
		bindProgressBar(root);
		initPlayer();
		addFisheyeView();
		bindHandler();
		// Registers this player with the library and selects window 0, the same index used for the
		// progress bar in bindProgressBar and ShowProgressBar.
		LibContext.SetContext(player, null, null, null);
		Player.SelectWindow(0);
		playing = true;
		initScreenShotDialog();
		applyLayout();

		// Hardware decoding is turned off before playback starts; the vertical bar stays hidden
		// until the first progress-hide message shows it.
		player.setHWDecodeStatus(false, false);
		verticalLayout.setVisibility(View.GONE);

		return root;
	}

	/**
	 * Resumes the GL view, restarts the idle timer under a fresh token (ending any older timer)
	 * and then starts playback, or stops it again if stopPlay ran earlier and left playing false.
	 */
	@Override
	public void onStart() {
		Log.d(logTag, "onstart");
		resumePlayback();
		idleCounter = 8;
		idleToken++;
		new IdleTimerThread(idleToken).start();
		if (playing)
			startPlayback();
		else
			stopPlayback(true);

		this.stopRequested = false;

		orientation = getResources().getConfiguration().orientation;
		super.onStart();
	}

	/**
	 * Registers spinner_0 as the progress bar of window 0, the one that every
	 * Player.ShowProgressBar(0, ...) call here shows or hides.
	 */
	public void bindProgressBar(View root) {
		Player.GetProgressBars((ProgressBar) root.findViewById(R.id.spinner_0), 0);
	}

	/**
	 * The dialog serves as a busy overlay: its OnShowListener posts message 4, so the capture runs
	 * on a later handler turn after the dialog is up. takeScreenshot dismisses it after saving, or
	 * when there is no SD path or no captured frame.
	 */
	private void initScreenShotDialog() {
		screenShotDialogView = LayoutInflater.from(getActivity()).inflate(R.layout.screenshotdialog, null);
		screenShotDialog = new Dialog(getActivity(), R.style.MyDialogStyle);
		screenShotDialog.setContentView(screenShotDialogView);
		screenShotDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				Message msg = uiHandler.obtainMessage();
				msg.arg1 = 4;
				uiHandler.sendMessage(msg);
			}
		});
		screenShotDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface arg0) {
			}
		});
	}

	/**
	 * The talk button gets both the touch listener, which runs push-to-talk, and the shared click
	 * listener, which has no case for it.
	 */
	private void bindViews(View rootView) {
		container = (LinearLayout) rootView.findViewById(R.id.ip_camera_container);
		cancelView = (ImageView) rootView.findViewById(R.id.ip_camera_cancel_btn);
		timeText = (TextView) rootView.findViewById(R.id.ip_camera_time);

		// bottom bar
		screenShotButton = (Button) rootView.findViewById(R.id.buttonScreenShot);
		recordButton = (Button) rootView.findViewById(R.id.buttonRecord);
		soundButton = (Button) rootView.findViewById(R.id.buttonSound);
		micButton = (Button) rootView.findViewById(R.id.buttonMic);
		deviceModeButton = (Button) rootView.findViewById(R.id.btn_devicemode);
		modeButton = (Button) rootView.findViewById(R.id.btn_mode);
		bottomBar = (RelativeLayout) rootView.findViewById(R.id.linearLayoutBottomBar);
		crossScreenLayout = (LinearLayout) rootView.findViewById(R.id.cross_screen_mode);
		crossScreenNormalButton = (Button) rootView.findViewById(R.id.iv_cross_screen_expand_normal);
		crossScreenMode5Button = (Button) rootView.findViewById(R.id.iv_cross_screen_expand_mode5);

		// vertical layout
		fullscreenIcon = (ImageView) rootView.findViewById(R.id.button_fangxiang);
		verticalLayout = (LinearLayout) rootView.findViewById(R.id.llVertical);

		// click
		cancelView.setOnClickListener(clickListener);
		screenShotButton.setOnClickListener(clickListener);
		recordButton.setOnClickListener(clickListener);
		micButton.setOnTouchListener(touchListener);
		soundButton.setOnClickListener(clickListener);
		micButton.setOnClickListener(clickListener);
		deviceModeButton.setOnClickListener(clickListener);
		modeButton.setOnClickListener(clickListener);
		crossScreenNormalButton.setOnClickListener(clickListener);
		crossScreenMode5Button.setOnClickListener(clickListener);
		fullscreenIcon.setOnClickListener(clickListener);
	}
	
	/**
	 * Rebuilt on every call. The current camType picks which button starts highlighted. Choosing
	 * ceiling sets camType 2 and fix type 0, and choosing wall sets camType 1 and fix type 1; both
	 * reset the fisheye view, viewMode and the mode icons to modeNormal.
	 */
	private void showDeviceModePopup(View v) {
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popUpView = inflater.inflate(R.layout.popup_device_mode_layout, null);
		final Button ceilingButton = (Button) popUpView.findViewById(R.id.iv_device_ceiling);
		final Button wallButton = (Button) popUpView.findViewById(R.id.iv_device_wall);
		switch (camType) {
		case 1:
			ceilingButton.setBackgroundResource(R.drawable.ceiling_transparent);
			wallButton.setBackgroundResource(R.drawable.wall_bg_click);
			break;
		case 2:
			ceilingButton.setBackgroundResource(R.drawable.ceiling_bg_click);
			wallButton.setBackgroundResource(R.drawable.wall_transparent);
			break;
		default:
			break;
		}
		ceilingButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				camType = 2;
				player.setFixType(0);
				ceilingButton.setBackgroundResource(R.drawable.ceiling_bg_click);
				wallButton.setBackgroundResource(R.drawable.wall_transparent);
				deviceModeButton.setBackgroundResource(R.drawable.device_ceiling_btn);
				//split screen bar
				crossScreenNormalButton.setBackgroundResource(R.drawable.mode1_bg_click);
				crossScreenMode5Button.setBackgroundResource(R.drawable.mode6_transparent);
				//play mode
				player.getGLFisheyeView().setMode(modeNormal);
				viewMode = modeNormal;
				modeButton.setBackgroundResource(R.drawable.play_mode1_btn);
				devicePopup.dismiss();
			}
		});
		wallButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				camType = 1;
				player.setFixType(1);
				ceilingButton.setBackgroundResource(R.drawable.ceiling_transparent);
				wallButton.setBackgroundResource(R.drawable.wall_bg_click);
				deviceModeButton.setBackgroundResource(R.drawable.device_wall_btn);
				//split screen bar
				crossScreenNormalButton.setBackgroundResource(R.drawable.mode1_bg_click);
				crossScreenMode5Button.setBackgroundResource(R.drawable.mode6_transparent);
				//play mode
				player.getGLFisheyeView().setMode(modeNormal);
				viewMode = modeNormal;
				modeButton.setBackgroundResource(R.drawable.play_mode1_btn);
				devicePopup.dismiss();
			}
		});
		// Worked example at density 2 on a 1080 px wide screen: the popup is 160 by 100 px and
		// sits at x 648 (60% of the width). Its top is the anchor's top minus 100 px minus 50 px,
		// so it appears above the button.
		float density = getResources().getDisplayMetrics().density;
		int popupLayoutX = (int) (80 * density + 0.5f);
		int popupLayouty = (int) (50 * density + 0.5f);
		int popupOffsetX = (int) (screenWidth * 0.6);
		float popupOffsetY = density * 25;
		devicePopup = new PopupWindow(popUpView, popupLayoutX, popupLayouty);
		devicePopup.setTouchable(true);
		devicePopup.setFocusable(true);
		// A background drawable is set together with focusable so that, on the platform's
		// PopupWindow, touches outside or back dismiss the popup.
		devicePopup.setBackgroundDrawable(new BitmapDrawable());
		devicePopup.setAnimationStyle(R.style.popupwindow_expand_mode);
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		devicePopup.showAtLocation(v, Gravity.NO_GRAVITY, popupOffsetX, (int) (location[1] - devicePopup.getHeight() - popupOffsetY + 0.5f));
	}

	/**
	 * Rebuilt on every call. Normal maps to modeNormal and the second button to modeSeven; the
	 * inversion button appears only when reversePri is set, which also widens the popup from 80 dp
	 * to 120 dp.
	 */
	private void showWallModePopup(View v) {
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popUpView = inflater.inflate(R.layout.popup_wall_expand_mode_layout, null);
		wallMode5Button = (Button) popUpView.findViewById(R.id.iv_wall_expand_mode5);
		wallNormalButton = (Button) popUpView.findViewById(R.id.iv_wall_expand_normal);
		wallInversionButton = (Button) popUpView.findViewById(R.id.iv_wall_expand_inversion);
		int popupOffsetX = 80;
		if (reversePri) {
			popupOffsetX = 120;
			wallInversionButton.setVisibility(View.VISIBLE);
			if (inverted) {
				wallInversionButton.setBackgroundResource(R.drawable.mode_inversion_bg_click);
			} else {
				wallInversionButton.setBackgroundResource(R.drawable.mode_inversion_transparent);
			}
		} else {
			wallInversionButton.setVisibility(View.GONE);
		}
		// Only modeNormal and modeSeven have a button here; any other current mode leaves both
		// unhighlighted.
		switch (viewMode) {
		case modeNormal:
			wallNormalButton.setBackgroundResource(R.drawable.mode1_bg_click);
			wallMode5Button.setBackgroundResource(R.drawable.mode6_transparent);
			break;
		case modeSeven:
			wallNormalButton.setBackgroundResource(R.drawable.mode1_transparent);
			wallMode5Button.setBackgroundResource(R.drawable.mode6_bg_click);
			break;
		default:
			wallNormalButton.setBackgroundResource(R.drawable.mode1_transparent);
			wallMode5Button.setBackgroundResource(R.drawable.mode6_transparent);
			break;
		}
		// Each choice also updates the cross-screen bar buttons so they show the same mode as the
		// popup.
		wallNormalButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				wallNormalButton.setBackgroundResource(R.drawable.mode1_bg_click);
				wallMode5Button.setBackgroundResource(R.drawable.mode6_transparent);
				crossScreenNormalButton.setBackgroundResource(R.drawable.mode1_bg_click);
				crossScreenMode5Button.setBackgroundResource(R.drawable.mode6_transparent);
				wallPopup.dismiss();

				player.getGLFisheyeView().setMode(modeNormal);
				viewMode = modeNormal;
				modeButton.setBackgroundResource(R.drawable.play_mode1_btn);
			}
		});
		wallMode5Button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				wallNormalButton.setBackgroundResource(R.drawable.mode1_transparent);
				wallMode5Button.setBackgroundResource(R.drawable.mode6_bg_click);
				crossScreenNormalButton.setBackgroundResource(R.drawable.mode1_transparent);
				crossScreenMode5Button.setBackgroundResource(R.drawable.mode6_bg_click);
				wallPopup.dismiss();

				player.getGLFisheyeView().setMode(modeSeven);
				viewMode = modeSeven;
				modeButton.setBackgroundResource(R.drawable.play_mode6_btn);
			}
		});
		// Each press flips inverted and sends the same SetCamImageOrientation(1000) call whatever
		// the direction; the new inverted value is also applied through setReverse the next time
		// startPlayback runs.
		wallInversionButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (reversePri) {
					if (inverted) {
						wallInversionButton.setBackgroundResource(R.drawable.mode_inversion_transparent);
					} else {
						wallInversionButton.setBackgroundResource(R.drawable.mode_inversion_bg_click);
					}
					inverted = !inverted;
					player.SetCamImageOrientation(1000);
					wallPopup.dismiss();
				}
			}
		});
		// The width uses popupOffsetX as dp, so with inversion at density 2 it is 240 px. The
		// popup is placed that many px right of the anchor's left edge and raised by its height
		// plus 25 dp.
		float density = getResources().getDisplayMetrics().density;
		int popupLayoutX = (int) (popupOffsetX * density + 0.5f);
		int popupLayouty = (int) (50 * density + 0.5f);
		float popupOffsetY = density * 25;
		wallPopup = new PopupWindow(popUpView, popupLayoutX, popupLayouty);
		wallPopup.setTouchable(true);
		wallPopup.setFocusable(true);
		wallPopup.setBackgroundDrawable(new BitmapDrawable());
		wallPopup.setAnimationStyle(R.style.popupwindow_expand_mode);
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		wallPopup.showAtLocation(v, Gravity.NO_GRAVITY, (int) (location[0] + wallPopup.getWidth() + 0.5f), (int) (location[1] - wallPopup.getHeight() - popupOffsetY + 0.5f));
	}

	/**
	 * Rebuilt on every call for ceiling mounts. The five buttons map to modeNormal, modeTwo,
	 * modeThree, modeFour and modeFive, and each choice also sets viewMode and the matching mode
	 * icon. The inversion button behaves as in the wall popup.
	 */
	private void showExpandModePopup(View v) {
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popUpView = inflater.inflate(R.layout.popup_expand_mode_layout, null);
		expandNormalButton = (Button) popUpView.findViewById(R.id.iv_expand_normal);
		expandMode1Button = (Button) popUpView.findViewById(R.id.iv_expand_mode1);
		expandMode2Button = (Button) popUpView.findViewById(R.id.iv_expand_mode2);
		expandMode3Button = (Button) popUpView.findViewById(R.id.iv_expand_mode3);
		expandMode4Button = (Button) popUpView.findViewById(R.id.iv_expand_mode4);
		expandInversionButton = (Button) popUpView.findViewById(R.id.iv_expand_inversion);
		// 200 dp wide, or 240 dp when the inversion button is shown.
		int popupOffsetX = 200;
		if (reversePri) {
			popupOffsetX = 240;
			expandInversionButton.setVisibility(View.VISIBLE);
			if (inverted) {
				expandInversionButton.setBackgroundResource(R.drawable.mode_inversion_bg_click);
			} else {
				expandInversionButton.setBackgroundResource(R.drawable.mode_inversion_transparent);
			}
		} else {
			expandInversionButton.setVisibility(View.GONE);
		}
		// modeSeven leaves every button unhighlighted, and modeSix has no case, so the layout's
		// own backgrounds stay.
		switch (viewMode) {
		case modeNormal:
			expandNormalButton.setBackgroundResource(R.drawable.mode1_bg_click);
			expandMode1Button.setBackgroundResource(R.drawable.mode2_transparent);
			expandMode2Button.setBackgroundResource(R.drawable.mode3_transparent);
			expandMode3Button.setBackgroundResource(R.drawable.mode4_transparent);
			expandMode4Button.setBackgroundResource(R.drawable.mode5_transparent);
			break;
		case modeTwo:
			expandNormalButton.setBackgroundResource(R.drawable.mode1_transparent);
			expandMode1Button.setBackgroundResource(R.drawable.mode2_bg_click);
			expandMode2Button.setBackgroundResource(R.drawable.mode3_transparent);
			expandMode3Button.setBackgroundResource(R.drawable.mode4_transparent);
			expandMode4Button.setBackgroundResource(R.drawable.mode5_transparent);
			break;
		case modeSeven:
			expandNormalButton.setBackgroundResource(R.drawable.mode1_transparent);
			expandMode1Button.setBackgroundResource(R.drawable.mode2_transparent);
			expandMode2Button.setBackgroundResource(R.drawable.mode3_transparent);
			expandMode3Button.setBackgroundResource(R.drawable.mode4_transparent);
			expandMode4Button.setBackgroundResource(R.drawable.mode5_transparent);
			break;
		case modeThree:
			expandNormalButton.setBackgroundResource(R.drawable.mode1_transparent);
			expandMode1Button.setBackgroundResource(R.drawable.mode2_transparent);
			expandMode2Button.setBackgroundResource(R.drawable.mode3_bg_click);
			expandMode3Button.setBackgroundResource(R.drawable.mode4_transparent);
			expandMode4Button.setBackgroundResource(R.drawable.mode5_transparent);
			break;
		case modeFour:
			expandNormalButton.setBackgroundResource(R.drawable.mode1_transparent);
			expandMode1Button.setBackgroundResource(R.drawable.mode2_transparent);
			expandMode2Button.setBackgroundResource(R.drawable.mode3_transparent);
			expandMode3Button.setBackgroundResource(R.drawable.mode4_bg_click);
			expandMode4Button.setBackgroundResource(R.drawable.mode5_transparent);
			break;
		case modeFive:
			expandNormalButton.setBackgroundResource(R.drawable.mode1_transparent);
			expandMode1Button.setBackgroundResource(R.drawable.mode2_transparent);
			expandMode2Button.setBackgroundResource(R.drawable.mode3_transparent);
			expandMode3Button.setBackgroundResource(R.drawable.mode4_transparent);
			expandMode4Button.setBackgroundResource(R.drawable.mode5_bg_click);
			break;
		}
		expandNormalButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				expandNormalButton.setBackgroundResource(R.drawable.mode1_bg_click);
				expandMode1Button.setBackgroundResource(R.drawable.mode2_transparent);
				expandMode2Button.setBackgroundResource(R.drawable.mode3_transparent);
				expandMode3Button.setBackgroundResource(R.drawable.mode4_transparent);
				expandMode4Button.setBackgroundResource(R.drawable.mode5_transparent);
				expandPopup.dismiss();
				player.getGLFisheyeView().setMode(modeNormal);
				viewMode = modeNormal;
				modeButton.setBackgroundResource(R.drawable.play_mode1_btn);
			}
		});
		expandMode1Button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				expandNormalButton.setBackgroundResource(R.drawable.mode1_transparent);
				expandMode1Button.setBackgroundResource(R.drawable.mode2_bg_click);
				expandMode2Button.setBackgroundResource(R.drawable.mode3_transparent);
				expandMode3Button.setBackgroundResource(R.drawable.mode4_transparent);
				expandMode4Button.setBackgroundResource(R.drawable.mode5_transparent);
				expandPopup.dismiss();
				player.getGLFisheyeView().setMode(modeTwo);
				viewMode = modeTwo;
				modeButton.setBackgroundResource(R.drawable.play_mode2_btn);
			}
		});
		expandMode2Button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				expandNormalButton.setBackgroundResource(R.drawable.mode1_transparent);
				expandMode1Button.setBackgroundResource(R.drawable.mode2_transparent);
				expandMode2Button.setBackgroundResource(R.drawable.mode3_bg_click);
				expandMode3Button.setBackgroundResource(R.drawable.mode4_transparent);
				expandMode4Button.setBackgroundResource(R.drawable.mode5_transparent);
				expandPopup.dismiss();
				player.getGLFisheyeView().setMode(modeThree);
				viewMode = modeThree;
				modeButton.setBackgroundResource(R.drawable.play_mode3_btn);
			}
		});
		expandMode3Button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				expandNormalButton.setBackgroundResource(R.drawable.mode1_transparent);
				expandMode1Button.setBackgroundResource(R.drawable.mode2_transparent);
				expandMode2Button.setBackgroundResource(R.drawable.mode3_transparent);
				expandMode3Button.setBackgroundResource(R.drawable.mode4_bg_click);
				expandMode4Button.setBackgroundResource(R.drawable.mode5_transparent);
				expandPopup.dismiss();
				player.getGLFisheyeView().setMode(modeFour);
				viewMode = modeFour;
				modeButton.setBackgroundResource(R.drawable.play_mode4_btn);
			}
		});
		expandMode4Button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				expandNormalButton.setBackgroundResource(R.drawable.mode1_transparent);
				expandMode1Button.setBackgroundResource(R.drawable.mode2_transparent);
				expandMode2Button.setBackgroundResource(R.drawable.mode3_transparent);
				expandMode3Button.setBackgroundResource(R.drawable.mode4_transparent);
				expandMode4Button.setBackgroundResource(R.drawable.mode5_bg_click);
				expandPopup.dismiss();
				player.getGLFisheyeView().setMode(modeFive);
				viewMode = modeFive;
				modeButton.setBackgroundResource(R.drawable.play_mode5_btn);
			}
		});
		expandInversionButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (reversePri) {
					if (inverted) {
						expandInversionButton.setBackgroundResource(R.drawable.mode_inversion_transparent);
					}else {
						expandInversionButton.setBackgroundResource(R.drawable.mode_inversion_bg_click);
					}
					inverted = !inverted;
					player.SetCamImageOrientation(1000);
					expandPopup.dismiss();
				}
			}
		});
		float density = getResources().getDisplayMetrics().density;
		int popupLayoutX = (int) (popupOffsetX * density + 0.5f);
		int popupLayouty = (int) (50 * density + 0.5f);
		float popupOffsetY = density * 25;
		expandPopup = new PopupWindow(popUpView, popupLayoutX, popupLayouty);
		expandPopup.setTouchable(true);
		expandPopup.setFocusable(true);
		expandPopup.setBackgroundDrawable(new BitmapDrawable());
		expandPopup.setAnimationStyle(R.style.popupwindow_expand_mode);
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// In portrait the popup sits right of the anchor by its px width, so 480 px at
			// density 2. It is raised by its height plus 25 dp. In landscape it is centred.
			expandPopup.showAtLocation(v, Gravity.NO_GRAVITY, (int) (location[0] + expandPopup.getWidth() + 0.5f), (int) (location[1] - expandPopup.getHeight() - popupOffsetY + 0.5f));
		}else {
			expandPopup.showAtLocation(v, Gravity.CENTER, 0, 0);
		}
	}

	/**
	 * Request code 1000, the same code checkMicPermission uses; the result goes to the host
	 * activity, not to this fragment.
	 */
	public void requestRecordPermission() {
		if (Build.VERSION.SDK_INT >= 23) {
			ActivityCompat.requestPermissions(getHostActivity(), new String[] { Manifest.permission.RECORD_AUDIO }, 1000);
		}
	}

	/**
	 * Runs push-to-talk on the talk button; rotate only picks the cross-screen drawables. Input is
	 * consumed and ignored while not playing. Down starts speech after the support and permission
	 * check, up and cancel stop it, and move only redraws without the 200 ms pause.
	 */
	private boolean handleTalkTouch(MotionEvent event, boolean rotate) {
		Button trackBallView = micButton;
		if (!playing) {
			Log.d("isplaying", "ffff");
			return true;
		}
		switch (event.getAction()) {
		default:
			break;
		// checkMicPermission returns true when talk cannot start; returning false then leaves the
		// event unconsumed and no speech begins.
		case MotionEvent.ACTION_DOWN: {
			if (checkMicPermission()) {
				return false;
			}
			Log.d("isplaying", "start_recode");
			setTalkButton(trackBallView, rotate ? R.drawable.cross_screen_btn_talk_click : R.drawable.btn_talk_click, true, 0, true);
			player.StartSpeak();
		}
			break;
		case MotionEvent.ACTION_UP: {
			setTalkButton(trackBallView, rotate ? R.drawable.cross_screen_btn_talk : R.drawable.btn_talk, false, 8, true);
			player.StopSpeak();
		}
			break;
		case MotionEvent.ACTION_MOVE:
			setTalkButton(trackBallView, rotate ? R.drawable.cross_screen_btn_talk_click : R.drawable.btn_talk_click, true, 0, false);
			break;
		case MotionEvent.ACTION_CANCEL: {
			setTalkButton(trackBallView, rotate ? R.drawable.cross_screen_btn_talk : R.drawable.btn_talk, false, 8, true);
			player.StopSpeak();
		}
		}
		return true;
	}

	/**
	 * Permissions are checked and requested against the parent activity when this fragment's
	 * activity is embedded in one, otherwise against its own activity.
	 */
	public Activity getHostActivity() {
		if (getActivity().getParent() == null) {
			return this.getActivity();
		} else {
			return this.getActivity().getParent();
		}
	}

	/**
	 * Returns true when talk must not start: the device lacks speech support (toast shown), or, on
	 * API 23 and up, RECORD_AUDIO is missing. In that case a request with code 1000 is made on
	 * either rationale branch.
	 */
	private boolean checkMicPermission() {
		if (!speakSupported) {
			Toast.makeText(getActivity(), getString(R.string.str_do_not_support_mic), Toast.LENGTH_SHORT).show();
			return true;
		}
		if (Build.VERSION.SDK_INT >= 23) {
			if (ContextCompat.checkSelfPermission(getHostActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
				Log.d("TabAct", "requesta");
				if (ActivityCompat.shouldShowRequestPermissionRationale(getHostActivity(), Manifest.permission.RECORD_AUDIO)) {
					requestRecordPermission();
				} else {
					ActivityCompat.requestPermissions(getHostActivity(), new String[] { Manifest.permission.RECORD_AUDIO }, 1000);
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Sets the button background and micBusy from bChangeBroadcastState; when bdelay is true it
	 * sleeps 200 ms on the calling thread, which for touch events is the UI thread.
	 */
	private void setTalkButton(Button btn, int id, boolean bChangeBroadcastState, int nBroadcastState, boolean bdelay) {
		btn.setBackgroundResource(id);
		if (bChangeBroadcastState) {
			micBusy = true;
		} else {
			micBusy = false;
		}

		if (!bdelay) {
			return;
		}

		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * While fullscreen is true only the vertical bar is shown; otherwise the bottom bar, plus the
	 * cross-screen bar for wall mounts (camType 1). idleCounter 5 gives about five ticks before
	 * the idle message.
	 */
	private void showControls() {
		if (topPopup != null) {
			topPopup.dismiss();
		}
		idleCounter = 5;
		if (fullscreen) {
			verticalLayout.setVisibility(View.VISIBLE);
		} else {
			bottomBar.setVisibility(View.VISIBLE);
			if (camType == 1) {
				crossScreenLayout.setVisibility(View.VISIBLE);
			}
			verticalLayout.setVisibility(View.GONE);

			if (ptzxSupported) {
			}
		}
	}

	/**
	 * With idleCounter at 0, IdleTimerThread posts the idle message on each following tick until
	 * something raises the counter again.
	 */
	private void hideControls() {
		idleCounter = 0;
		bottomBar.setVisibility(View.GONE);
		crossScreenLayout.setVisibility(View.GONE);
		verticalLayout.setVisibility(View.GONE);
	}

	/**
	 * Each call also pushes soundOn to the player and saves it, so the progress-hide message and
	 * the sound toggle both persist the setting.
	 */
	private void updateSoundIcon() {
		if (soundOn) {
			soundButton.setBackgroundDrawable((getResources().getDrawable(R.drawable.play_back_sound_btn)));
		} else {
			soundButton.setBackgroundDrawable((getResources().getDrawable(R.drawable.play_back_sound_3)));
		}
		player.SetAudioParam(soundOn);
		saveSoundSetting();
	}

	/**
	 * Stored as boolean "sounds" in the private "systemConfig.xml" preferences; commit writes
	 * synchronously, and the method returns true whatever commit reports.
	 */
	public boolean saveSoundSetting() {
		SharedPreferences sharedPreferences = getActivity().getSharedPreferences("systemConfig.xml", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();// 获取编辑器
		editor.putBoolean("sounds", soundOn);
		editor.commit();// 提交修改
		return true;
	}

	private int shotCount = 0;

	/**
	 * Each call bumps shotCount and disables the button. The ShotResetThread re-enables it after
	 * one second only if no newer shot started: shots at 0 s and 0.5 s give counts 1 and 2, so the
	 * first thread does nothing and the second re-enables at 1.5 s.
	 */
	private void takeScreenshot() {
		shotCount++;
		screenShotButton.setEnabled(false);
		new ShotResetThread(shotCount).start();
		String strSDPath = Functions.GetSDPath();
		if (strSDPath == null) {
			screenShotDialog.dismiss();
			Toast.makeText(getActivity(), getString(R.string.noticeSDCardNotExist), Toast.LENGTH_SHORT).show();
			return;
		}
		if (player == null) {
			Toast.makeText(getActivity(), getString(R.string.noticeScreenShotFail), Toast.LENGTH_SHORT).show();
			return;
		}
		// The bitmap comes from the player's current frame; a null result goes to the failure
		// toast.
		screenShotBitmap = player.Screenshot();

		if (screenShotBitmap != null) {
			// The compact pattern names the file and the readable pattern is the text stamped on
			// the image; each takes its own new Date.
			SimpleDateFormat sformat = new SimpleDateFormat("yyyyMMddHHmmss");
			SimpleDateFormat sformat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String imageName = sformat.format(new Date());
			shotTimeText = sformat1.format(new Date());
			// The name is the digits of the compact pattern followed by "(" + deviceName +
			// ").jpg"; if no "name" argument was given, Java string concatenation writes "null"
			// there.
			imageName += "(" + deviceName + ")" + ".jpg";
			// The first attempt passes the bare name, which saveBitmap places under the SD path
			// and the AppConfig.appName folder. The fallback passes the absolute strSDPath plus
			// the name, which saveBitmap uses as given.
			if (saveBitmap(screenShotBitmap, imageName)) {
				screenShotDialog.dismiss();
				Toast.makeText(getActivity(), getString(R.string.noticeFileSaveToAlbumsOK), Toast.LENGTH_SHORT).show();
			} else {
				String path = strSDPath + "/" + imageName;
				if (saveBitmap(screenShotBitmap, path)) {
					screenShotDialog.dismiss();
					Toast.makeText(getActivity(), getString(R.string.noticeScreenShotOK), Toast.LENGTH_SHORT).show();
				} else {
					screenShotDialog.dismiss();
					Toast.makeText(getActivity(), getString(R.string.noticeScreenShotFail), Toast.LENGTH_SHORT).show();
				}
			}
		} else {
			screenShotDialog.dismiss();
			Toast.makeText(getActivity(), getString(R.string.noticeScreenShotFail), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Ensures one folder level, AppConfig.appName under the SD path, exists, stamps shotTimeText
	 * onto the bitmap in white 33 px text and writes it as JPEG at quality 90. Returns compress's
	 * result; a missing file or an I/O error is printed and gives false.
	 */
	private boolean saveBitmap(Bitmap b, String strFileName) {
		if (b == null)
			return false;
		boolean bRet = false;
		try {

			File dir = new File(Functions.GetSDPath() + File.separator + AppConfig.appName);
			if (!dir.exists())
				dir.mkdir();

			// A relative name is placed inside the app folder, while an absolute path is used
			// unchanged, which is how the fallback in takeScreenshot writes straight under the SD
			// path.
			File file = new File(strFileName).isAbsolute() ? new File(strFileName) : new File(dir.getAbsolutePath() + File.separator + strFileName);
			FileOutputStream fout = new FileOutputStream(file);
			Paint mPaint = new Paint();
			mPaint.setColor(Color.WHITE);
			mPaint.setStrokeWidth(4);
			mPaint.setTextSize(33);
			mPaint.setStyle(Paint.Style.FILL);
			// stamp the capture time onto the image
			Canvas canvas = new Canvas(b);
			// The text starts at width/1.55 in floating point and at baseline height/19 in integer
			// division: a 1920 by 1080 frame gives x about 1238.7 and y 56. Because the bitmap
			// itself is drawn on, a fallback save stamps the same spot again.
			canvas.drawText(shotTimeText, (float) (b.getWidth() / 1.55), b.getHeight() / 19, mPaint);

			boolean compressed = b.compress(Bitmap.CompressFormat.JPEG, 90, fout);
			fout.flush();
			fout.close();
			bRet = compressed;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bRet;
	}

	/**
	 * Copies the feature flags, device id, light status, mount type and pano centre and radius out
	 * of the LoginHandle, and the display name from "name".
	 */
	private void readArguments(Bundle bundle) {
		if (bundle != null) {
			loginHandle = (LoginHandle) bundle.getParcelable("device_param");
			reversePri = loginHandle.isbReversePRI();
			ptzSupported = loginHandle.isbPTZ();
			ptzxSupported = loginHandle.isbPTZX();
			ptzxCount = loginHandle.getnPTZXCount();
			deviceId = loginHandle.getnDeviceID();
			deviceName = bundle.getString("name");
			Log.d(logTag, "m_strName:" + deviceName);
			lightStatus = loginHandle.getLightStatus();
			speakSupported = loginHandle.isbSpeak();
			camType = loginHandle.getCamType();
			panoX = loginHandle.getPanoX();
			panoY = loginHandle.getPanoY();
			panoRadius = loginHandle.getPanoRad();

		}
	}

	/**
	 * Resumes the GL view if a player exists and shows the window-0 spinner; onStart calls it
	 * before choosing to start or stop playback.
	 */
	public void resumePlayback() {
		if (player != null) {
			player.getGLFisheyeView().onResume();
		}
		Player.ShowProgressBar(0, true);
	}

	/**
	 * Builds the player only once. camType sets the fix type, with wall (1) giving 1 and ceiling
	 * (2) giving 0. The FisheyeView is created with the application context, given the current
	 * viewMode and attached to the player.
	 */
	public void initPlayer() {
		if (player == null) {
			player = new NVPanoPlayer(getActivity(), false);
			if (camType == 1) {
				player.setFixType(1);
			}else if (camType == 2) {
				player.setFixType(0);
			}
			// The time overlay callback can arrive off the UI thread, so the text is set through
			// runOnUiThread, and nothing is done once the activity is gone or finishing.
			player.setTvTimeOSD(new ITimeTextCallback() {
				@Override
				public void setTimeText(final String text) {
					if (getActivity() == null || getActivity().isFinishing()) {
						return;
					}
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							timeText.setText(text);

						}
					});
				}
			});
			this.fisheyeView = new com.example.hyfisheyepano.FisheyeView(getActivity().getApplicationContext());
			fisheyeView.setVisibility(View.VISIBLE);
			// Holds NoScrollViewpager.noScroll true from down through move and clears it on up or
			// cancel; a tap toggles the vertical bar. Every event also goes to the scale detector,
			// and false is returned so the view still gets it.
			fisheyeView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_DOWN:
						Log.d(logTag, "onTouch:down");
						touchDownX = event.getX();
						touchDownY = event.getY();
						NoScrollViewpager.noScroll = true;
						break;
					case MotionEvent.ACTION_UP:
						Log.d(logTag, "onTouch:up");
						NoScrollViewpager.noScroll = false;
						// a short tap toggles the vertical control bar
						if (Math.abs(event.getY() - touchDownY) < 10 && Math.abs(event.getX() - touchDownX) < 10) {
							Log.d(logTag, "onTouch;onclick");
							if (verticalLayout.getVisibility() == View.VISIBLE) {
								verticalLayout.startAnimation(slideOutAnimation);
								verticalLayout.setVisibility(View.INVISIBLE);
							} else {
								if (player != null) {
									verticalLayout.startAnimation(slideInAnimation);
									verticalLayout.setVisibility(View.VISIBLE);
									lastTouchTime = System.currentTimeMillis();
								}
							}
						}
						break;
					case MotionEvent.ACTION_MOVE:
						Log.d(logTag, "onTouch:move");
						NoScrollViewpager.noScroll = true;
						break;
					case MotionEvent.ACTION_CANCEL:
						Log.d(logTag, "onTouch:cancel");
						NoScrollViewpager.noScroll = false;
						break;
					default:
						break;
					}
					if (verticalLayout.getVisibility() == View.GONE) {
					}
					Log.d(logTag, "onTouch:" + NoScrollViewpager.noScroll);
					scaleDetector.onTouchEvent(event);
					return false;
				}
			});
			fisheyeView.setMode(viewMode);
			player.setGlFishView(fisheyeView);
		}
	}

	/**
	 * From here on the player posts its progress and status messages to uiHandler.
	 */
	public void bindHandler() {
		if (player != null && uiHandler != null) {
			player.GetHandler(uiHandler);
		}
	}

	/**
	 * Adds the player's GL fisheye view to the container; nothing happens if the layout had no
	 * container.
	 */
	public void addFisheyeView() {
		if (container != null)
			container.addView(player.getGLFisheyeView());
	}

	/**
	 * Does nothing if there is no player. Otherwise it shows the spinner, sets the server id and,
	 * when the selected player index is below 4, zeroes the capture size, starts the stream with
	 * the current sound setting and applies inversion. A new PTZ generation and playing = true
	 * follow even when that index check fails.
	 */
	private void startPlayback() {
		/**
		 * start play
		 */
		if (player == null) {
			return;
		} else {
			Player.ShowProgressBar(0, true);
			player.setnServerID(loginHandle.getnDeviceID());
			if (Player.CurrentSelPlayer() < 4) {
				Player.setPlaying(Player.CurrentSelPlayer(), true);
				player.EnableRender();
				Defines._capWidth = 0;
				Defines._capHeight = 0;
				player.StartPlay(0, 0, 1, soundOn, loginHandle);
				player.setReverse(inverted);
				player.playAudio();
			}
		}
		// Bumping the token first ends any PTZ loop left from an earlier start before a new one is
		// created.
		ptzToken++;
		if (ptzSupported) {
			Thread ptzThread = new PtzThread(ptzToken);
			ptzThread.start();
		}

		playing = true;
	}

	/**
	 * Resets the zoom, stops the stream, hides the spinner and hides and drops the fisheye view;
	 * the player object itself stays until releasePlayer.
	 */
	private void stopPlayback(boolean bOrderly) {
		// changing the token ends any running PTZ thread
		ptzToken++;
		playing = false;
		selectedPos = -1;
		if (player != null) {
			player.scale(1.0f, 1.0f);

			player.StopPlay();
		}
		Player.ShowProgressBar(0, false);
		if (fisheyeView != null) {
			fisheyeView.setVisibility(View.GONE);
			fisheyeView = null;
		}
	}

	private void stopPlay() {
		Log.d(logTag, "stopPlay:" + playing);

		// Acts only while playing, and then also sets the shared
		// AppConfig.stopFlag.
		if (playing) {
			stopPlayback(false);
			stopRequested = true;
			com.oblator.camera.config.AppConfig.stopFlag = true;
		}
	}

	/**
	 * Callback invoked after playback is stopped by the cancel view.
	 */
	public interface CloseListener {
		public void onClose();
	}

	/**
	 * Cancel image; it is shown in portrait and hidden in landscape by the fullscreen toggle.
	 */
	private ImageView cancelView;

	/**
	 * Runs while its token equals ptzToken. Each pass snapshots the four flags so the pair check
	 * and the send use one set of values. A movement is sent and then the thread waits 200 ms;
	 * with nothing to send it polls every 50 ms. Flags one and three set give SendPTZAction(true,
	 * false, true, false, 0).
	 */
	class PtzThread extends Thread {
		int token = 0;

		public PtzThread(int token) {
			this.token = token;
		}

		public void run() {
			while (token == ptzToken) {
				boolean ptzOne = ptzFlagOne;
				boolean ptzTwo = ptzFlagTwo;
				boolean ptzThree = ptzFlagThree;
				boolean ptzFour = ptzFlagFour;

				if (ptzOne && ptzTwo) {
					ptzOne = ptzTwo = false;
				}
				if (ptzThree && ptzFour) {
					ptzThree = ptzFour = false;
				}

				if (ptzOne || ptzTwo || ptzThree || ptzFour) {
					player.SendPTZAction(ptzOne, ptzTwo, ptzThree, ptzFour, 0);
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			}
		}
	}

	/**
	 * Decrements idleCounter each second. When it reaches 0 or below and the token is still
	 * current, it posts arg1 3 to uiHandler and holds the counter at 0. Starting from 8 in
	 * onStart, the first message comes on the eighth tick.
	 */
	class IdleTimerThread extends Thread {
		int token = 0;

		public IdleTimerThread(int token) {
			this.token = token;
		}

		public void run() {
			while (token == idleToken) {
				idleCounter--;
				if (idleCounter <= 0) {
					// The token is checked again just before posting so that a timer ended by
					// onStop between the loop check and here posts nothing.
					if (token == idleToken) {
						Message msg = new Message();
						msg.arg1 = 3;
						uiHandler.sendMessage(msg);
						idleCounter = 0;
					}
				}

				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Sleeps one second and then re-enables the screenshot button only if shotCount still equals
	 * the count it was created with.
	 */
	private class ShotResetThread extends Thread {
		private int expectedCount = 0;

		public ShotResetThread(int count) {
			expectedCount = count;
		}

		public void run() {
			super.run();
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (shotCount == expectedCount) {
				Message msg = uiHandler.obtainMessage();
				msg.arg1 = MSG_SHOT_ENABLE;
				uiHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Runs when applyLayout finds the display wider than tall. It dismisses all three mode popups
	 * and the top popup, clears fullscreen, hides the controls, records landscape and switches the
	 * player to landscape with modeSix.
	 */
	public void applyPortraitLayout() {
		synchronized (this) {
			if (expandPopup != null && expandPopup.isShowing()) {
				expandPopup.dismiss();
			}
			if (wallPopup != null && wallPopup.isShowing()) {
				wallPopup.dismiss();
			}
			if (devicePopup != null && devicePopup.isShowing()) {
				devicePopup.dismiss();
			}

			fullscreen = false;
			idleCounter = 5;
			if (topPopup != null) {
				topPopup.dismiss();
			}
			hideControls();
			orientation = Configuration.ORIENTATION_LANDSCAPE;

			if (player != null) {
				player.onOreintationChange(orientation);
				player.getGLFisheyeView().setMode(modeSix);
			}
		}
	}

	/**
	 * Starts true, so showControls shows only the vertical bar until applyPortraitLayout clears
	 * it.
	 */
	boolean fullscreen = true;

	/**
	 * Picks the layout from the pixel size taken in onCreateView. When the display is taller than
	 * wide, it sets scaledSize to 75 dp rounded (226 px at density 3), tells the player portrait
	 * and reapplies viewMode.
	 */
	public void applyLayout() {
		synchronized (this) {
			if (lightStatus != 0 && lightStatus != 1001 && lightStatus != 1002) {
				int status = lightStatus;
			}
			if (screenHeight < screenWidth) {
				applyPortraitLayout();
			} else {
				float density = this.getResources().getDisplayMetrics().density;
				scaledSize = (int) (75 * density + 0.5f);
				int nWidth = screenWidth;
				com.oblator.camera.config.AppConfig.getStatusBarHeight(getActivity());
				int nHeght = screenHeight;
				int scale = scaledSize;
				Log.d(logTag, "nHeght:" + nHeght);
				Log.d(logTag, "nWidth:" + nWidth);
				Log.d(logTag, "scale:" + density);
				if (player != null) {
					player.onOreintationChange(Configuration.ORIENTATION_PORTRAIT);
					player.getGLFisheyeView().setMode(viewMode);
				}
				float densityXXXhigh = this.getResources().getDisplayMetrics().density;
			}
		}
	}

	/**
	 * Swaps the fullscreen icon and shows the cancel view only when the given orientation is not
	 * portrait; nothing happens before bindViews has run.
	 */
	public void updateFullscreenIcon(int orientation) {
		if (fullscreenIcon == null) {
			return;
		}
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			fullscreenIcon.setImageResource(R.drawable.camera_suoxiao);
			cancelView.setVisibility(View.INVISIBLE);
		} else {
			fullscreenIcon.setImageResource(R.drawable.camera_fangda);
			cancelView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Only the idle timer is ended here; playback, the PTZ loop and the auto-hide loop keep
	 * running until onDestroy.
	 */
	@Override
	public void onStop() {
		Log.d(logTag, "onStop");
		idleToken++;
		super.onStop();
	}

	/**
	 * The player is released first, then refreshing is cleared so the auto-hide loop stops.
	 */
	@Override
	public void onDestroy() {
		Log.d(logTag, "onDestroy");
		releasePlayer();
		this.refreshing = false;
		super.onDestroy();
	}

	/**
	 * Stops playback, stops and clears the library context registered in onCreateView, releases
	 * the player's echo-cancellation resources and drops the player. Later resumePlayback calls
	 * and fisheye-view touch handling then skip it.
	 */
	public void releasePlayer() {
		stopPlayback(true);
		LibContext.stopAll();
		LibContext.ClearContext();
		this.stopRequested = true;
		refreshing = false;
		if (player != null) {
			player.releaseAEC();
			player = null;
		}
	}

	/**
	 * Fed by touchListener with events from the GL fisheye view, outside the 500 ms after a pinch
	 * step.
	 */
	class GestureListener extends GestureDetector.SimpleOnGestureListener {

		GestureListener(Context context) {
		}

		/**
		 * When both the bottom bar and the cross-screen bar are visible, it hides them, but only
		 * in landscape. In every other case it shows the controls; false is returned either way.
		 */
		public boolean onSingleTapConfirmed(MotionEvent e) {
			Log.d(logTag, "Gestrue");
			if (bottomBar.getVisibility() == View.VISIBLE && crossScreenLayout.getVisibility() == View.VISIBLE) {
				if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
					hideControls();
				}
			} else {
				showControls();
			}
			return false;
		}

	}

	/**
	 * Spreading the fingers (factor above 1) lowers zoomScale by 0.008 and pinching raises it by
	 * 0.05, clamped to 0.2 to 1. A step past a limit sets the clamp without sending it: from 0.204
	 * the field becomes 0.2 but the player keeps 0.204.
	 */
	class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			Log.d(logTag, "onScale");
			if (detector.getScaleFactor() > 1) {
				zoomScale -= 0.008f;
				if (zoomScale < 0.2) {
					zoomScale = 0.2f;
				} else {
					player.scale(zoomScale, zoomScale);
				}
			} else if (detector.getScaleFactor() < 1) {
				zoomScale += 0.05f;
				if (zoomScale > 1) {
					zoomScale = 1f;
				} else {
					player.scale(zoomScale, zoomScale);
				}
			}
			lastScaleTime = System.currentTimeMillis();
			// Returning false means the detector does not treat the step as consumed, so later
			// factors keep measuring from the last consumed span instead of the previous event.
			return false;
		}

		/**
		 * Returning true lets every pinch gesture go on to onScale.
		 */
		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
		}
	}
}
