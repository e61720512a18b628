/*
 * Draws a background circle with a front arc over it using the same stroke, both inset by half the
 * stroke so the ring fits the view. Setters only store and redraw; a touch turns the finger's
 * angle into progress.
 */
package com.oblator.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A full ring whose front arc runs clockwise from angle 0 over 360*progress/max degrees. Touching
 * the view sets the progress from the touch angle; only then is the listener told.
 */
public class CirculeSeekBar extends View {
	private int max = 100, progress, progressWidth = 20;
	private int backColor = 0xFFDDDDDD, frontColor = 0xFFFF0000;
	private ProgressChangeListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	public CirculeSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
	}

	public void setProgressMax(int max) {
		this.max = max;
		invalidate();
	}

	public void setProgressWidth(int width) {
		progressWidth = width;
		invalidate();
	}

	public void setProgressBackgroundColor(int color) {
		backColor = color;
		invalidate();
	}

	public void setProgressFrontColor(int color) {
		frontColor = color;
		invalidate();
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	public int getProgress() {
		return progress;
	}

	public void setListener(ProgressChangeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		// Example: a 200x300 view with stroke 20 gives centre (100, 150) and r = 100 - 10 = 90.
		float r = Math.min(cx, cy) - progressWidth / 2f;
		oval.set(cx - r, cy - r, cx + r, cy + r);
		paint.setStrokeWidth(progressWidth);
		paint.setColor(backColor);
		canvas.drawCircle(cx, cy, r, paint);
		paint.setColor(frontColor);
		// Angle 0 is the right side of the ring; example: progress 25 of max 100 sweeps 90°, down
		// to the bottom.
		canvas.drawArc(oval, 0, 360f * progress / max, false, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// Only down and move set progress; lifting the finger leaves the last value.
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
			// Screen y grows downward, so positive angles lie below the centre and count
			// clockwise, matching drawArc.
			double angle = Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f));
			// Example: a touch straight above the centre gives -90°, turned into 270°, so with max
			// 100 progress becomes 75.
			progress = (int) ((angle < 0 ? angle + 360 : angle) * max / 360);
			invalidate();
			if (listener != null) {
				listener.onProgressChanged();
			}
		}
		// Always claiming the event keeps move events coming for the rest of the gesture.
		return true;
	}
}
