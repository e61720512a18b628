// Stand-in for the camera SDK's player (com.macrovideo.sdk.media.NVPanoPlayer): renders the simulated camera's clock as frames.
package com.macrovideo.sdk.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;

import com.example.hyfisheyepano.FisheyePanoView;
import com.macrovideo.sdk.SimCamera;
import com.macrovideo.sdk.custom.RecordFileInfo;
import com.macrovideo.sdk.defines.Defines;

import java.util.Date;
import java.util.GregorianCalendar;

public class NVPanoPlayer extends Player {
	private static final int W = 640, H = 360;
	private final Handler main = new Handler(Looper.getMainLooper());
	private Handler listener;
	private ITimeTextCallback osd;
	private FisheyePanoView view;
	private SimCamera cam;
	private RecordFileInfo file;
	private Bitmap frame;
	// pos: playback position in seconds
	private int window, pos;
	private boolean running, loading, reverse;
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			nextFrame();
		}
	};

	public NVPanoPlayer(Context context, boolean b) {
	}

	public void setFixType(int t) { }
	public void setTvTimeOSD(ITimeTextCallback cb) { osd = cb; }
	public void setGlFishView(FisheyePanoView v) { view = v; }
	public FisheyePanoView getGLFisheyeView() { return view; }
	public void GetHandler(Handler h) { listener = h; }
	public void setHWDecodeStatus(boolean hw, boolean b) { }
	public void onOreintationChange(int o) { }
	public void EnableRender() { }
	public void setnServerID(int id) { }
	public void setReverse(boolean r) { reverse = r; }
	public void SetCamImageOrientation(int o) { reverse = !reverse; }
	public void scale(float x, float y) { }
	public void SetAudioParam(boolean on) { }
	public void playAudio() { }
	public void releaseAEC() { }

	public void StartSpeak() {
		if (cam != null && cam.speak)
			cam.talking = true;
	}

	public void StopSpeak() {
		if (cam != null)
			cam.talking = false;
	}

	public void SendPTZAction(boolean left, boolean right, boolean up, boolean down, int speed) {
		if (cam != null && cam.ptz) {
			cam.pan += (right ? 1 : 0) - (left ? 1 : 0);
			cam.tilt += (up ? 1 : 0) - (down ? 1 : 0);
		}
	}

	public void StartPlay(int win, int a, int b, boolean sound, LoginHandle h) {
		file = null;
		begin(win, h);
	}

	public void StopPlay() {
		running = false;
		main.removeCallbacks(tick);
	}

	public void StartPlayBack(int win, LoginHandle h, RecordFileInfo f, boolean b) {
		if (file == null || pos > file.getuFileTimeLen() || !file.getStrFileName().equals(f.getStrFileName()))
			pos = 0;
		file = f;
		begin(win, h);
	}

	public void StopPlayBack() {
		StopPlay();
	}

	// percent of the file
	public void SetPlayIndex(int percent) {
		if (file != null) {
			pos = file.getuFileTimeLen() * percent / 100;
			begin(window, null);
		}
	}

	public void FinishPlayback() {
		StopPlay();
		file = null;
	}

	// Mutable copy of the last frame, or null before the first frame.
	public Bitmap Screenshot() {
		return frame == null ? null : frame.copy(Bitmap.Config.ARGB_8888, true);
	}

	// Posts arg1 1 (loading) and, once connected, arg1 2 with the first frame; arg2 is the window.
	private void begin(int win, LoginHandle h) {
		StopPlay();
		window = win;
		if (h != null)
			cam = h.getnResult() == 256 ? SimCamera.find(h.getnDeviceID()) : null;
		loading = true;
		post(1);
		running = cam != null && cam.online && (file == null || cam.recording(file.getStrFileName()) != null);
		if (running)
			main.postDelayed(tick, 500);
	}

	private void nextFrame() {
		if (!running)
			return;
		long t = System.currentTimeMillis() + cam.clockOffset;
		if (file != null) {
			if (pos > file.getuFileTimeLen()) {
				running = false;
				return;
			}
			t = new GregorianCalendar(file.getnYear(), file.getnMonth(), file.getnDay(), file.getuStartHour(),
					file.getuStartMin(), file.getuStartSec()).getTimeInMillis() + pos++ * 1000L;
		}
		String text = SimCamera.clockFormat().format(new Date(t));
		Bitmap b = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		c.drawColor(Color.DKGRAY);
		if (reverse)
			c.rotate(180, W / 2, H / 2);
		Paint p = new Paint();
		p.setColor(Color.WHITE);
		p.setTextSize(28);
		c.drawText(cam.id + "  " + text, 20, 40, p);
		frame = b;
		Defines._capWidth = W;
		Defines._capHeight = H;
		if (view != null)
			view.setFrame(b);
		if (loading) {
			loading = false;
			post(2);
		}
		if (osd != null)
			osd.setTimeText(text);
		main.postDelayed(tick, 1000);
	}

	private void post(int what) {
		if (listener != null)
			listener.obtainMessage(0, what, window).sendToTarget();
	}
}
