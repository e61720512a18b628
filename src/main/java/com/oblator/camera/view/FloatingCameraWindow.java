/*
 * Shows a small camera panel in a WindowManager window that the user can drag and release.
 * onTouchEvent tracks the finger in raw screen coordinates and moves the window through
 * updateWindowPosition, which writes into the LayoutParams that setParams must supply before any
 * touch arrives. On release, a Timer steps the position toward the nearer horizontal edge, and a
 * Handler created on the touch thread applies each step. A release that moved under 10 pixels also
 * reports a tap to the TapListener.
 */
package com.oblator.camera.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.hyfisheyepano.FisheyePanoView;
import com.oblator.swit.smartswitch.R;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

public class FloatingCameraWindow extends LinearLayout {

	private WindowManager windowManager;
	private View rootView;
	private LinearLayout container;
	private ImageView cancelButton;
	private TextView timeText;
	private static int statusBarHeight;

	// 需要销毁窗口的时候，把这个变为true
	private boolean destroyed = false;
	private String logTag = "CamreaWindowView";

	private int screenWidth;
	private int screenHeight;
	public static int viewWidth;// 视频显示窗口宽度
	public static int viewHeight;// 视频显示窗口高度

	/**
	 * Position at the press, with the status bar height taken off Y, kept so the release can tell
	 * a tap from a drag.
	 */
	private float downRawX;
	private float downRawY;
	/**
	 * Latest finger position; the glide timer also changes rawX from the Timer's own thread.
	 */
	private float rawX;
	private float rawY;
	// 开始的触摸点相对于窗口左上角的位置
	private float touchOffsetX;
	private float touchOffsetY;

	private Timer autoMoveTimer;
	private Handler moveHandler;
	/**
	 * Pixels per timer tick for the glide, set on release to the distance to the nearer edge
	 * divided by 200, so each glide takes about 200 ticks; e.g. rawX 300 on a 1080-wide screen
	 * gives 1.5.
	 */
	private float moveSpeed;
	private float density; // 屏幕密度

	private WindowManager.LayoutParams layoutParams;
	private TapListener tapListener;

	public FloatingCameraWindow(Context context, boolean isDestory, TapListener listener) {
		super(context);
		this.destroyed = isDestory;
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		tapListener = listener;

		LayoutInflater.from(context).inflate(R.layout.ipcamera_window_small, this);
		rootView = findViewById(R.id.ip_camera_layout);
		cancelButton = (ImageView) rootView.findViewById(R.id.ip_camera_cancel_btn);
		container = (LinearLayout) rootView.findViewById(R.id.ip_camera_container);

		timeText = (TextView) rootView.findViewById(R.id.ip_camera_time);

		viewWidth = rootView.getLayoutParams().width;
		viewHeight = rootView.getLayoutParams().height;
		screenWidth = windowManager.getDefaultDisplay().getWidth();
		screenHeight = windowManager.getDefaultDisplay().getHeight();

		density = context.getResources().getDisplayMetrics().density;

	}

	public void setDestroyStatus(boolean destory) {
		this.destroyed = destory;
	}

	public void setTimeText(String timeText) {
		if (this.timeText != null) {
			this.timeText.setText(timeText);
		}
	}

	public void attachContent(FisheyePanoView content) {
		if (container != null) {
			container.addView(content);
		}
	}

	public interface TapListener {
		public void onTap();
	}

	@Override
	public void setPadding(int l, int t, int r, int b) {
		if (container != null) {
			container.setPadding(l, t, r, b);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		Log.d(logTag, "onDown000");
		// While the destroyed flag is set, every touch is consumed without moving the window.
		if (destroyed) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			Log.d(logTag, "onDown");
			touchOffsetX = event.getX();
			touchOffsetY = event.getY();
			downRawX = event.getRawX();
			rawX = event.getRawX();
			// The status bar height is removed from Y so the values match window coordinates below
			// the bar.
			downRawY = event.getRawY() - getStatusBarHeight();
			rawY = event.getRawY() - getStatusBarHeight();
			break;
		case MotionEvent.ACTION_MOVE:
			Log.d(logTag, "onMove");
			rawX = event.getRawX();
			rawY = event.getRawY() - getStatusBarHeight();
			updateWindowPosition();
			break;
		case MotionEvent.ACTION_UP:
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				screenWidth = windowManager.getDefaultDisplay().getWidth();
			} else {
				screenWidth = screenHeight;
			}
			if (rawX > 0 && rawX <= screenWidth / 2) {
				moveSpeed = rawX / 200;
			} else if (rawX > screenWidth / 2 && rawX < screenWidth) {
				moveSpeed = (screenWidth - rawX) / 200;
			}
			// Cancelling the previous timer stops an earlier glide from still changing rawX while
			// a new one starts.
			if (autoMoveTimer != null) {
				autoMoveTimer.cancel();
			}
			final Timer moveTimer = new Timer();
			autoMoveTimer = moveTimer;
			// This Handler is built on the thread that handles touches, so each timer message runs
			// updateWindowPosition on that thread and not on the Timer thread.
			moveHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						updateWindowPosition();
					}
					super.handleMessage(msg);
				}
			};
			final TimerTask autoMoveTimerTask = new TimerTask() {

				@Override
				public void run() {
					if (rawX > 0 && rawX <= screenWidth / 2) {
						rawX -= moveSpeed * 1;
						moveHandler.sendEmptyMessage(1);
					} else if (rawX > screenWidth / 2 && rawX < screenWidth) {
						rawX += moveSpeed * 1;
						moveHandler.sendEmptyMessage(1);
					} else {
						// The glide ends once rawX leaves the open range between 0 and
						// screenWidth, meaning the tracked point has reached an edge.
						moveTimer.cancel();
					}
				}
			};
			float dx = downRawX - rawX;
			float dy = downRawY - rawY;
			moveTimer.schedule(autoMoveTimerTask, 0, 1);

			// 误差10个像素
			if (Math.abs(dx) < 10 && Math.abs(dy) < 10) {
				// Less than 10 pixels of travel on both axes counts as a tap; the glide is still
				// scheduled either way.
				if (tapListener != null) {
					tapListener.onTap();
				}
			}
			break;

		default:
			break;
		}
		return true;

	}

	public void setParams(WindowManager.LayoutParams layoutParams) {
		this.layoutParams = layoutParams;
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void updateWindowPosition() {
		// Subtracting the offset of the first touch keeps the grabbed point under the finger; e.g.
		// touching 30 px into the view at raw X 500 places the window at X 470.
		layoutParams.x = (int) (rawX - touchOffsetX);
		layoutParams.y = (int) (rawY - touchOffsetY);
		// isAttachedToWindow needs API 19, hence the KITKAT target; while the view is detached,
		// only the params are changed.
		if (this == null || !FloatingCameraWindow.this.isAttachedToWindow()) {
			return;
		}
		if (windowManager != null) {
			windowManager.updateViewLayout(this, layoutParams);
		}
	}

	/**
	 * The result is cached in a static field shared by all instances; while the lookup fails it
	 * stays 0 and is tried again on each call.
	 */
	private int getStatusBarHeight() {
		if (statusBarHeight == 0) {
			try {
				// Reads the status_bar_height resource id from the platform's internal dimen class
				// by reflection and converts it to pixels; any failure is printed and leaves the
				// value at 0.
				Class<?> c = Class.forName("com.android.internal.R$dimen");
				Object o = c.newInstance();
				Field field = c.getField("status_bar_height");
				int x = (Integer) field.get(o);
				statusBarHeight = getResources().getDimensionPixelSize(x);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return statusBarHeight;
	}

}
