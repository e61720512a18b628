// Stand-in for the WheelPicker library's WheelPicker: a drawn wheel of items; a drag or tap selects and reports the item.
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class WheelPicker extends View {
	public interface OnItemSelectedListener {
		void onItemSelected(WheelPicker picker, Object data, int position);
	}

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private List<?> data = new ArrayList<Object>();
	private int selected, visible = 7, textColor = Color.GRAY, selectedColor = Color.BLACK, indicatorColor = Color.GRAY;
	private boolean cyclic, atmospheric, indicator;
	private float offset, lastY;
	private OnItemSelectedListener listener;

	/**
	 * The WheelPicker attributes in attrs are not read, unlike the library, which takes its data
	 * and look from them; only the setters configure this wheel.
	 */
	public WheelPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setData(List<?> data) {
		this.data = data;
		setSelectedItemPosition(selected);
	}

	public void setSelectedItemPosition(int position) {
		selected = Math.max(0, Math.min(position, data.size() - 1));
		invalidate();
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		this.listener = listener;
	}

	public void setVisibleItemCount(int count) {
		visible = count;
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setAtmospheric(boolean atmospheric) {
		this.atmospheric = atmospheric;
		invalidate();
	}

	public void setIndicator(boolean indicator) {
		this.indicator = indicator;
		invalidate();
	}

	public void setIndicatorColor(int color) {
		indicatorColor = color;
		invalidate();
	}

	public void setSelectedItemTextColor(int color) {
		selectedColor = color;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int n = data.size();
		float h = getHeight() / (float) visible, cy = getHeight() / 2f, p = selected - offset / h;
		if (n == 0 || h <= 0) {
			return;
		}
		paint.setTextSize(h * 0.6f);
		for (int k = (int) Math.floor(p) - visible / 2 - 1; k <= (int) Math.ceil(p) + visible / 2 + 1; k++) {
			int i = cyclic ? ((k % n) + n) % n : k;
			if (i < 0 || i >= n) {
				continue;
			}
			float d = Math.abs(k - p);
			paint.setColor(Math.round(p) == k ? selectedColor : textColor);
			if (atmospheric) {
				paint.setAlpha((int) (255 * Math.max(0, 1 - d / (visible / 2 + 1))));
			}
			canvas.drawText(String.valueOf(data.get(i)), getWidth() / 2f,
					cy + (k - p) * h - (paint.ascent() + paint.descent()) / 2, paint);
		}
		if (indicator) {
			paint.setColor(indicatorColor);
			canvas.drawLine(0, cy - h / 2, getWidth(), cy - h / 2, paint);
			canvas.drawLine(0, cy + h / 2, getWidth(), cy + h / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		int n = data.size();
		float h = getHeight() / (float) visible;
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = e.getY();
			offset = 0;
			return true;
		case MotionEvent.ACTION_MOVE:
			offset += e.getY() - lastY;
			lastY = e.getY();
			invalidate();
			return true;
		// The new item is chosen and reported at once on release, with no fling or scroll
		// animation, unlike the library, which scrolls to the item and reports it when scrolling
		// ends.
		case MotionEvent.ACTION_UP:
			if (n > 0 && h > 0) {
				int pos = selected + (Math.abs(offset) > h / 4 ? -Math.round(offset / h)
						: Math.round((e.getY() - getHeight() / 2f) / h));
				pos = cyclic ? ((pos % n) + n) % n : Math.max(0, Math.min(pos, n - 1));
				if (pos != selected) {
					selected = pos;
					if (listener != null) {
						listener.onItemSelected(this, data.get(pos), pos);
					}
				}
			}
			offset = 0;
			invalidate();
			return true;
		case MotionEvent.ACTION_CANCEL:
			offset = 0;
			invalidate();
			return true;
		}
		return super.onTouchEvent(e);
	}
}
