/*
 * A ViewPager that records where each touch goes down and takes over a move as soon as its
 * horizontal distance from that point is larger than the vertical distance. Moves that are mostly
 * vertical go to the base class logic, so child views can still scroll up and down.
 */
package com.oblator.swit.smartswitch.elanbon;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

public class EQViewPager extends ViewPager {
	private float lastX = 0,lastY = 0;
	public EQViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public EQViewPager(Context context) {
		super(context);
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The down position is the reference point for every later move in the same gesture.
			lastX = ev.getX();
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Take over mostly horizontal moves
			if(Math.abs(ev.getX() - lastX ) > Math.abs(ev.getY() - lastY)){
				Log.d("eq_value", "eq_viewpager_false");
				return true;
			}
			break;
		default:
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
