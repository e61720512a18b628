/*
 * Converts a Bitmap into the 8-bit grey values a ZXing LuminanceSource serves, computing them once
 * in the constructor and answering rows and the full matrix from that array.
 */
package com.oblator.camera.decode;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;

/**
 * Luminance of a Bitmap's pixels, (R + 2G + B) / 4.
 */
public class BitmapLuminanceSource extends LuminanceSource {

	private final byte[] luminances;

	public BitmapLuminanceSource(Bitmap bitmap) {
		super(bitmap.getWidth(), bitmap.getHeight());
		int width = getWidth();
		int[] pixels = new int[width * getHeight()];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, getHeight());
		luminances = new byte[pixels.length];
		for (int i = 0; i < pixels.length; i++) {
			int p = pixels[i];
			// Example: pure green 0xFF00FF00 gives (0 + 2 * 255 + 0) / 4 = 127.
			luminances[i] = (byte) ((((p >> 16) & 0xff) + 2 * ((p >> 8) & 0xff) + (p & 0xff)) / 4);
		}
	}

	@Override
	public byte[] getRow(int y, byte[] row) {
		// A caller's row buffer is reused when it is large enough; otherwise a new one is made.
		if (row == null || row.length < getWidth()) {
			row = new byte[getWidth()];
		}
		System.arraycopy(luminances, y * getWidth(), row, 0, getWidth());
		return row;
	}

	@Override
	public byte[] getMatrix() {
		// Returns the stored array itself, so a caller writing to it changes later rows.
		return luminances;
	}
}
