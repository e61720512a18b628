/*
 * Keeps the previous, current and next pages in three slots, each shifted by its slot's distance
 * from the middle times the width plus a shared drag offset. A drag changes offset; on release or
 * fling, turn animates offset to 0 or one width, and at the end fillPages moves the window and
 * resets offset. Touches do nothing until setAdapter is called.
 */
package com.oblator.help;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * Shows one adapter page at a time; a drag moves the neighbours in from the side, and a fling or a
 * drag over half the width turns the page. A double tap opens the help screen's zoom view.
 */
public class FlingGallery extends FrameLayout {
	private Adapter adapter;
	private int current;
	private float offset;
	private boolean canTouch = true;
	private boolean flung;
	/**
	 * Slot 0 is the previous page, 1 the current, 2 the next; a null slot means no page lies that
	 * way.
	 */
	private final View[] pages = new View[3];
	private final GestureDetector detector;

	public FlingGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Claiming the down event makes the detector receive the rest of the gesture.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// dx is the distance moved since the last scroll event, positive when the finger
				// goes left, so subtracting it moves the pages with the finger.
				offset -= dx;
				placePages();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				flung = true;
				// A leftward fling (negative velocity) goes to the next page, any other to the
				// previous one.
				turn(vx < 0 ? 1 : -1);
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (getContext() instanceof ImageSwitcher) {
					((ImageSwitcher) getContext()).showZoomView();
				}
				return true;
			}
		});
	}

	public void setAdapter(Adapter adapter, int start) {
		this.adapter = adapter;
		current = start;
		// A step of 3 puts every old index out of range, so all three slots are built fresh from
		// the adapter.
		fillPages(3);
	}

	public int getCurrentPosition() {
		return current;
	}

	public void setCanTouch(boolean canTouch) {
		this.canTouch = canTouch;
	}

	/** Lays out the pages around current, which moved by step; pages still in reach are kept. */
	private void fillPages(int step) {
		View[] old = pages.clone();
		removeAllViews();
		for (int i = 0; i < 3; i++) {
			int position = current + i - 1;
			// Example for step 1: slot 0 takes old slot 1 and slot 1 takes old slot 2, while slot
			// 2 is built new; step -1 shifts the other way and builds slot 0.
			int j = i + step;
			pages[i] = j >= 0 && j < 3 ? old[j]
					: position >= 0 && position < adapter.getCount() ? adapter.getView(position, null, this) : null;
			if (pages[i] != null) {
				addView(pages[i]);
			}
		}
		// offset returns to 0 because current now sits in the middle slot.
		offset = 0;
		placePages();
	}

	private void placePages() {
		for (int i = 0; i < 3; i++) {
			if (pages[i] != null) {
				// Example with width 1000 and offset -300: the slots sit at -1300, -300 and 700.
				pages[i].setTranslationX((i - 1) * getWidth() + offset);
			}
		}
	}

	/** Slides to the next (1) or previous (-1) page, or back to the current one (0). */
	private void turn(int direction) {
		// With no neighbour in that direction the step becomes 0 and the page snaps back.
		final int step = pages[direction + 1] == null ? 0 : direction;
		// Ending at -width for the next page puts slot 2 at 0, so the swap in fillPages causes no
		// visible jump.
		ValueAnimator animator = ValueAnimator.ofFloat(offset, -step * getWidth()).setDuration(250);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator a) {
				offset = (Float) a.getAnimatedValue();
				placePages();
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator a) {
				if (step != 0) {
					// current must change before fillPages, which reads it to choose the new
					// neighbours.
					current += step;
					fillPages(step);
				}
			}
		});
		animator.start();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Translations depend on the width, so a resize places the pages again.
		placePages();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false while disabled or empty leaves the touch to other views.
		if (!canTouch || adapter == null) {
			return false;
		}
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			flung = false;
		}
		detector.onTouchEvent(event);
		// After a fling, turn has already started, so release skips a second animation.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && !flung) {
			// Example with width 1000: offset -600 goes to the next page, 400 snaps back.
			turn(Math.abs(offset) > getWidth() / 2 ? (offset < 0 ? 1 : -1) : 0);
		}
		return true;
	}
}
