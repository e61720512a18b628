// Stand-in for the fisheye view (com.example.hyfisheyepano.FisheyeView): the same plain View as FisheyePanoView.
package com.example.hyfisheyepano;

import android.content.Context;

public class FisheyeView extends FisheyePanoView {
	public FisheyeView(Context context) {
		super(context);
	}
}
