/*
 * Holds zoom and pan for observers. Setters mark the state changed only when the value differs,
 * and callers must call notifyObservers for observers to hear of it. All three values start at 0.
 */
package com.oblator.help;

import java.util.Observable;

public class ZoomState extends Observable {
	private float zoom;
	private float panX;
	private float panY;

	public float getPanX() {
		return this.panX;
	}

	public float getPanY() {
		return this.panY;
	}

	public float getZoom() {
		return this.zoom;
	}

	/**
	 * With aspect 2 and zoom 1, the width scale is 1 and the height scale 0.5, so a wide bitmap
	 * fits across its width.
	 */
	public float getWidthScale(float aspect) {
		return Math.min(this.zoom, this.zoom * aspect);
	}

	public float getHeightScale(float aspect) {
		return Math.min(this.zoom, this.zoom / aspect);
	}

	public void setPanX(float panX) {
		if (panX != this.panX) {
			this.panX = panX;
			setChanged();
		}
	}

	public void setPanY(float panY) {
		if (panY != this.panY) {
			this.panY = panY;
			setChanged();
		}
	}

	public void setZoom(float zoom) {
		if (zoom != this.zoom) {
			this.zoom = zoom;
			setChanged();
		}
	}
}
