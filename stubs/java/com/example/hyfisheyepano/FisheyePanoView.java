// Stand-in for the fisheye panorama renderer (com.example.hyfisheyepano.FisheyePanoView): a plain View showing the player's frame.
package com.example.hyfisheyepano;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

public class FisheyePanoView extends View {
	private Bitmap frame;
	private int mode;

	public FisheyePanoView(Context context) {
		super(context);
	}

	public void setMode(int m) {
		mode = m;
		invalidate();
	}

	public void onResume() {
		invalidate();
	}

	public void setFrame(Bitmap b) {
		frame = b;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas c) {
		if (frame != null)
			c.drawBitmap(frame, null, new Rect(0, 0, getWidth(), getHeight()), null);
	}
}
