/*
 * Turns touches into an ordered pattern over nine points and draws it. Each touch event hit-tests
 * the finger against every point and appends new hits to path, and onDraw shows that path with a
 * line trailing to the finger. Layout and hit testing share cell(), a centred square grid sized by
 * the shorter view side. The path starts empty on finger down and is cleared again once the
 * pattern has been broadcast on lift.
 */
package com.oblator.swit.smartswitch;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 grid of points to draw a pattern on. When the finger lifts, the pattern is sent as the
 * broadcast "com.sz.anody.smarthome.gespwd" to this app, extra "pwd" = the points in drawing
 * order as digits 1-9 (rows from the top, left to right).
 */
public class GestureLockView extends View {
	private final List<Integer> path = new ArrayList<Integer>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float touchX, touchY;

	public GestureLockView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStrokeWidth(6);
	}

	/**
	 * One third of the shorter side, so the grid stays square: a 300x600 view gives cells of 100.
	 */
	private float cell() {
		return Math.min(getWidth(), getHeight()) / 3f;
	}

	/**
	 * The column is n % 3 and the first term centres the grid; for 300x600, point 4 sits at x = 0
	 * + 1.5*100 = 150 and y = 150 + 1.5*100 = 300.
	 */
	private float pointX(int n) {
		return (getWidth() - 3 * cell()) / 2 + (n % 3 + 0.5f) * cell();
	}

	private float pointY(int n) {
		return (getHeight() - 3 * cell()) / 2 + (n / 3 + 0.5f) * cell();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		touchX = event.getX();
		touchY = event.getY();
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			// A new stroke always starts from an empty pattern.
			path.clear();
		}
		for (int n = 0; n < 9; n++) {
			// Only the sampled finger positions are tested, with a radius of 0.3 cell, so a fast
			// swipe can pass a point without picking it up. The contains check keeps each point to
			// at most one place in the pattern.
			if (!path.contains(n) && Math.hypot(touchX - pointX(n), touchY - pointY(n)) < cell() * 0.3) {
				path.add(n);
			}
		}
		// A lift that touched no point sends nothing.
		if (action == MotionEvent.ACTION_UP && !path.isEmpty()) {
			StringBuilder pwd = new StringBuilder();
			for (int n : path) {
				// Indexes 0-8 become digits 1-9, so the path [0, 4, 8] gives "159".
				pwd.append(n + 1);
			}
			Intent intent = new Intent("com.sz.anody.smarthome.gespwd");
			// The package limits delivery to this app's own receivers.
			intent.setPackage(getContext().getPackageName());
			intent.putExtra("pwd", pwd.toString());
			getContext().sendBroadcast(intent);
			path.clear();
		}
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float r = cell() * 0.3f;
		for (int n = 0; n < 9; n++) {
			boolean on = path.contains(n);
			paint.setStyle(on ? Paint.Style.FILL : Paint.Style.STROKE);
			paint.setColor(on ? 0xFF1393FF : 0xFF999999);
			// Points in the pattern are drawn as filled dots of half the ring radius, and the
			// others as outlined rings.
			canvas.drawCircle(pointX(n), pointY(n), on ? r / 2 : r, paint);
		}
		paint.setColor(0xFF1393FF);
		for (int i = 0; i < path.size(); i++) {
			int n = path.get(i);
			// The last segment runs to the finger's latest position. Because path is emptied on
			// lift, no trailing line is left behind.
			float toX = i + 1 < path.size() ? pointX(path.get(i + 1)) : touchX;
			float toY = i + 1 < path.size() ? pointY(path.get(i + 1)) : touchY;
			canvas.drawLine(pointX(n), pointY(n), toX, toY, paint);
		}
	}
}
