/*
 * Draws a bitmap into the view at the zoom and pan held in an observed ZoomState, and redraws
 * whenever that state notifies. updateAspectScale relates the bitmap's shape to the view's so that
 * zoom 1 fits the whole bitmap. It runs on setImage and after each layout, once the view size is
 * known. onDraw turns pan and zoom into a source rectangle, then trims it and the destination at
 * the bitmap's edges.
 */
package com.oblator.help;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.Observable;
import java.util.Observer;

public class ImageZoomView extends View implements Observer {
	private Bitmap bitmap;
	private float aspectScale;
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Rect srcRect = new Rect();
	private final Rect dstRect = new Rect();
	/**
	 * Set through setZoomState, which moves this view's observer registration from any old state
	 * to the new one.
	 */
	private ZoomState zoomState;

	public ImageZoomView(Context context,
			AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImage(Bitmap bitmap) {
		this.bitmap = bitmap;
		updateAspectScale();
		invalidate();
	}

	public void setZoomState(ZoomState zoomState) {
		if (this.zoomState != null) {
			this.zoomState.deleteObserver(this);
		}
		this.zoomState = zoomState;
		this.zoomState.addObserver(this);
		invalidate();
	}

	// Ratio of the bitmap's aspect to the view's aspect
	private void updateAspectScale() {
		if (this.bitmap == null) {
			return;
		}
		int bitmapWidth = this.bitmap.getWidth();
		int bitmapHeight = this.bitmap.getHeight();
		int viewWidth = getWidth();
		int viewHeight = getHeight();
		float bitmapAspect = (float) bitmapWidth / bitmapHeight;
		float viewAspect = (float) viewWidth / viewHeight;
		// A value above 1 means the bitmap is wider in shape than the view. ZoomState uses this to
		// decide which axis limits the fit.
		this.aspectScale = (bitmapAspect / viewAspect);
	}

	protected void onDraw(Canvas canvas) {
		if ((this.bitmap == null) || (this.zoomState == null)) {
			return;
		}
		int viewWidth = getWidth();
		int viewHeight = getHeight();
		int bitmapWidth = this.bitmap.getWidth();
		int bitmapHeight = this.bitmap.getHeight();
		float panX = this.zoomState.getPanX();
		float panY = this.zoomState.getPanY();
		// zoomX and zoomY are view pixels per bitmap pixel, and pan is the bitmap fraction at the
		// view centre. Example: a 480x800 bitmap and view, aspectScale 1, zoom 3 and pan 0.5 give
		// zoomX 3, left = 240 - 480/6 = 160 and right 320, so the middle third of the width fills
		// the view.
		float zoomX = this.zoomState.getWidthScale(this.aspectScale) * viewWidth / bitmapWidth;
		float zoomY = this.zoomState.getHeightScale(this.aspectScale) * viewHeight / bitmapHeight;
		this.srcRect.left = ((int) (bitmapWidth * panX - viewWidth / (2.0F * zoomX)));
		this.srcRect.top = ((int) (bitmapHeight * panY - viewHeight / (2.0F * zoomY)));
		this.srcRect.right = ((int) (this.srcRect.left + viewWidth / zoomX));
		this.srcRect.bottom = ((int) (this.srcRect.top + viewHeight / zoomY));
		this.dstRect.left = 0;
		this.dstRect.top = 0;
		this.dstRect.right = viewWidth;
		this.dstRect.bottom = viewHeight;
		// Clip the source to the bitmap and shrink the destination accordingly
		if (this.srcRect.left < 0) {
			Rect dst = this.dstRect;
			dst.left = ((int) (dst.left + -this.srcRect.left
					* zoomX));
			this.srcRect.left = 0;
		}
		if (this.srcRect.right > bitmapWidth) {
			Rect dst = this.dstRect;
			dst
					.right = ((int) (dst.right - (this.srcRect.right - bitmapWidth)
					* zoomX));
			this.srcRect.right = bitmapWidth;
		}
		if (this.srcRect.top < 0) {
			Rect dst = this.dstRect;
			dst.top = ((int) (dst.top + -this.srcRect.top * zoomY));
			this.srcRect.top = 0;
		}
		if (this.srcRect.bottom > bitmapHeight) {
			Rect dst = this.dstRect;
			dst
					.bottom = ((int) (dst.bottom - (this.srcRect.bottom - bitmapHeight)
					* zoomY));
			this.srcRect.bottom = bitmapHeight;
		}
		canvas
				.drawBitmap(this.bitmap, this.srcRect, this.dstRect, this.paint);
	}

	protected void onLayout(boolean changed, int left,
			int top, int right, int bottom) {
		super.onLayout(changed, left, top, right,
				bottom);
		updateAspectScale();
	}

	/**
	 * Any ZoomState notification just schedules a redraw. The data argument is ignored.
	 */
	public void update(Observable observable, Object data) {
		invalidate();
	}
}
