/*
 * Turns one-finger drags on a view into zoom or pan changes on a shared ZoomState and notifies its
 * observers after each move. setZoomState must be called before the first move event reaches
 * onTouch.
 */
package com.oblator.help;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SimpleZoomListener implements View.OnTouchListener {
	public SimpleZoomListener() {
	}

	private float lastX;
	private float lastY;
	private ControlType controlType = ControlType.ZOOM;
	private ZoomState zoomState;
	private GestureDetector gestureDetector = null;

	public void setGestureDetector(GestureDetector gestureDetector) {
		this.gestureDetector = gestureDetector;
	}

	public enum ControlType {

		PAN, ZOOM
	}

	public void setZoomState(ZoomState zoomState) {
		this.zoomState = zoomState;
	}

	public void setControlType(ControlType controlType) {
		this.controlType = controlType;
	}

	public boolean onTouch(View view, MotionEvent event) {
		// A gesture the detector handles, such as a double tap, is not also treated as a drag.
		if ((gestureDetector != null)
				&& (gestureDetector.onTouchEvent(event))) {
			return true;
		}
		int action = event.getAction();
		float x = event.getX();
		float y = event.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			this.lastX = x;
			this.lastY = y;

			break;
		// 2 is MotionEvent.ACTION_MOVE. Deltas are fractions of the view size, measured from the
		// previous event.
		case 2:
			float dx = (x - this.lastX) / view.getWidth();
			float dy = (y - this.lastY) / view.getHeight();
			if (this.controlType == ControlType.ZOOM) {
				// Vertical drag zooms exponentially
				this.zoomState.setZoom(this.zoomState.getZoom() * (float) Math
						.pow(20.0D, -dy));
				this.zoomState.notifyObservers();
				this.lastX = x;
				this.lastY = y;

			} else {
				// Subtracting makes the image follow the finger.
				this.zoomState.setPanX(this.zoomState.getPanX() - dx);
				this.zoomState.setPanY(this.zoomState.getPanY() - dy);
				this.zoomState.notifyObservers();
				this.lastX = x;
				this.lastY = y;

			}
			break;
		}

		// Returning true for every event keeps the following moves coming to this listener.
		return true;

	}
}
