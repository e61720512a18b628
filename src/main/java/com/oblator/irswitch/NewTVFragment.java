/*
 * Reuses the DVB remote page and hides four of its buttons after the view is built; INVISIBLE
 * keeps their space in the layout, so the other keys stay where they were.
 */
package com.oblator.irswitch;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** The TV remote page: the DVB page with its DVB-only keys (slots 15-18) hidden. */
@SuppressLint("ValidFragment")
public class NewTVFragment extends NewDvbFragment {
	public NewTVFragment(Context context, String deviceId, String deviceName) {
		super(context, deviceId, deviceName);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The super call comes first so the page's view exists before its buttons are hidden.
		View view = super.onCreateView(inflater, container, savedInstanceState);
		channelButton.setVisibility(View.INVISIBLE);
		settingButton.setVisibility(View.INVISIBLE);
		customize1Button.setVisibility(View.INVISIBLE);
		customize2Button.setVisibility(View.INVISIBLE);
		return view;
	}
}
