/*
 * Tracks the current row as currentItem plus a pixel offset that scrollBy keeps within half a row.
 * Drags, fling animations and the settle animation all move the rows only through scrollBy, which
 * steps currentItem each time the offset passes half a row. A fling aims for a whole-row position.
 * A lift without a fling animates the leftover offset back to zero. Non-cyclic wheels stop at the
 * first and last item. onMeasure sizes the width from the longest item and the height from
 * visibleItems rows.
 */
package com.oblator.swit.smartswitch;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * A vertical drum of items; the row in the middle is the current item, with the label beside it.
 * Dragging and flinging settle on a row. A cyclic wheel runs on from the last item to the first.
 */
public class WheelView extends View {
	private WheelAdapter adapter;
	private int visibleItems = 5;
	private int currentItem;
	private String label;
	private boolean cyclic;
	private boolean flung;
	/**
	 * Pixel shift of the rows from centred, positive when they have moved down.
	 */
	private float offset;
	private final float textSize, itemHeight;
	protected int normalColor = 0xFF999999, selectedColor = 0xFF000000, dividerColor = 0xFF1393FF;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final GestureDetector detector;
	private ValueAnimator animator;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		textSize = 20 * getResources().getDisplayMetrics().scaledDensity;
		// With scaledDensity 2, the text is 40 px and a row is 80 px.
		itemHeight = textSize * 2;
		paint.setTextAlign(Paint.Align.CENTER);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A new touch stops any running animation so the finger takes over at once.
				if (animator != null) {
					animator.cancel();
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// dy is the previous y minus the current y, so dragging down gives a positive
				// distance. That moves the rows down and lowers currentItem.
				scrollBy(-dy);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				flung = true;
				// Travel keeps the sign of the velocity but grows with its square. With vy=1000
				// and rows of 80, it is 1e6/16000 = 62.5 px. From offset 10, round(72.5/80) = 1,
				// so the animation runs 70 px to end on a row boundary.
				float travel = vy * Math.abs(vy) / (200 * itemHeight);
				animateBy(Math.round((offset + travel) / itemHeight) * itemHeight - offset, 600);
				return true;
			}
		});
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		setCurrentItem(currentItem);
		requestLayout();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	/** Any index is accepted: it is wrapped into the item range. */
	public void setCurrentItem(int index) {
		int count = count();
		// Wraps negative values too: with 12 items, -1 gives (-1 + 12) % 12 = 11. Without an
		// adapter the index is kept as it is.
		currentItem = count == 0 ? index : (index % count + count) % count;
		offset = 0;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	private int count() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private void scrollBy(float distance) {
		int count = count();
		if (count == 0) {
			return;
		}
		offset += distance;
		// The loops handle steps longer than a row. With rows of 80, offset 0 plus 100 becomes 20
		// and currentItem goes down by one.
		while (offset > itemHeight / 2) {
			offset -= itemHeight;
			currentItem--;
		}
		while (offset < -itemHeight / 2) {
			offset += itemHeight;
			currentItem++;
		}
		if (cyclic) {
			currentItem = (currentItem % count + count) % count;
		} else if (currentItem < 0 || currentItem >= count) {
			currentItem = Math.max(0, Math.min(count - 1, currentItem));
			offset = 0;
		}
		invalidate();
	}

	private void animateBy(float distance, int millis) {
		animator = ValueAnimator.ofFloat(0, distance).setDuration(millis);
		animator.setInterpolator(new DecelerateInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			// Tracks how far the animation has scrolled so far, so each update applies only the
			// new part and the total equals distance.
			float done;

			@Override
			public void onAnimationUpdate(ValueAnimator a) {
				float value = (Float) a.getAnimatedValue();
				scrollBy(value - done);
				done = value;
			}
		});
		animator.start();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			flung = false;
		}
		detector.onTouchEvent(event);
		// A fling has already started its own animation to a row boundary, so only a plain drag
		// snaps back here.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && !flung) {
			animateBy(-offset, 200);
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		paint.setTextSize(textSize);
		// Without an adapter, the width allows two characters; four extra digit widths leave room
		// for padding and the label.
		int chars = adapter == null ? 2 : adapter.getMaximumLength();
		float width = paint.measureText("0") * (chars + 4);
		setMeasuredDimension(resolveSize((int) width, widthSpec), resolveSize((int) (itemHeight * visibleItems), heightSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		paint.setColor(dividerColor);
		canvas.drawLine(0, cy - itemHeight / 2, getWidth(), cy - itemHeight / 2, paint);
		canvas.drawLine(0, cy + itemHeight / 2, getWidth(), cy + itemHeight / 2, paint);
		int count = count();
		if (count == 0) {
			return;
		}
		paint.setTextSize(textSize);
		// One extra row above and below is drawn so that partly scrolled-in rows appear; 5 visible
		// items give i from -3 to 3.
		for (int i = -visibleItems / 2 - 1; i <= visibleItems / 2 + 1; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = (index % count + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			paint.setColor(i == 0 ? selectedColor : normalColor);
			// Adding a third of the text size moves the baseline down so the glyphs sit roughly
			// centred on the row.
			canvas.drawText(adapter.getItem(index), cx, cy + i * itemHeight + offset + textSize / 3, paint);
		}
		if (label != null) {
			// The label starts a quarter of the text size after the right edge of the centred
			// current item, measured at the full text size.
			float x = cx + paint.measureText(adapter.getItem(currentItem)) / 2 + textSize / 4;
			paint.setColor(selectedColor);
			paint.setTextSize(textSize * 0.7f);
			paint.setTextAlign(Paint.Align.LEFT);
			canvas.drawText(label, x, cy + textSize / 3, paint);
			// The paint is shared, so the centred alignment is restored here. The text size is set
			// again before the next measure or draw.
			paint.setTextAlign(Paint.Align.CENTER);
		}
	}
}
