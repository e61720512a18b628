/*
 * A frame layout that accepts a press only where the matching pixel of its background image is
 * non-zero. All other kinds of touch event get the normal handling.
 */
package com.oblator.irswitch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MenuViewItem extends FrameLayout{
	private Bitmap bitmap = null;
	private int viewWidth = -1;
	private int viewHeight = -1;
	 public MenuViewItem(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}
	 public MenuViewItem(Context context, AttributeSet attrs) {
			super(context, attrs);
		}
	 public MenuViewItem(Context context) {
			super(context);
		}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() != MotionEvent.ACTION_DOWN)
			return super.onTouchEvent(event);

		int picX = (int) event.getX();
		int picY = (int) event.getY();
		// The bitmap and size are read on the first press and cached from then on. The background
		// must be a state list whose current drawable is a bitmap, or the casts throw.
		if (viewWidth == -1 || viewHeight == -1) {
			this.bitmap = ((BitmapDrawable) ((StateListDrawable) this
					.getBackground()).getCurrent()).getBitmap();
			this.viewWidth = this.getWidth();
			this.viewHeight = this.getHeight();
		}
		// touches on transparent pixels of the background are not handled
		if (bitmap != null && picX >= 0 && picY >= 0 && picX < viewWidth
				&& picY < viewHeight) {
			// Touch coordinates are scaled into bitmap pixels. For example, in a view 200 wide
			// over a bitmap 100 wide, x 150 reads pixel column 75.
			if (bitmap.getPixel(picX * bitmap.getWidth() / viewWidth,
					picY * bitmap.getHeight() / viewHeight) == 0) {
				return false;
			} else {
				return super.onTouchEvent(event);
			}
		} else {
			// A press outside the view's bounds, or with no bitmap, is refused too. Returning
			// false on the down event means this view gets no further events of that gesture.
			return false;
		}
	}
}
