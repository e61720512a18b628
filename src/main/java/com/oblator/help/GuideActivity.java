/*
 * Shows a full-screen guide screen and at once opens a custom dialog for picking one of nine
 * areas. Tapping an area button cancels the dialog and passes that button's index (0 to 8) to
 * CC3XSplashScreen.setCurrentArea. It then calls CC3XSplashScreen.markStarted, starts
 * LBTabActivity and finishes this activity. startbutton can reopen the dialog, and onDestroy
 * dismisses whichever dialog the field last held.
 */
package com.oblator.help;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.oblator.swit.smartswitch.CC3XSplashScreen;
import com.oblator.swit.smartswitch.LBTabActivity;
import com.oblator.swit.smartswitch.R;

public class GuideActivity extends Activity {

	/**
	 * Holds the most recently created area dialog. showAreaDialog overwrites it on every call, and
	 * the click handlers and onDestroy act on whatever it refers to at that moment.
	 */
	private AlertDialog areaDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature request inside setFullscreen has to come before setContentView,
		// because Android rejects requestWindowFeature once content has been added.
		setFullscreen();
		setContentView(R.layout.acivity_guide);
		// Shown straight from onCreate, so the area question is asked on every creation of this
		// activity, including when a configuration change recreates it.
		showAreaDialog();
	}

	@Override
	protected void onDestroy() {
		// Dismissing a dialog that is still showing keeps its window from outliving the activity.
		// A dialog already cancelled or dismissed is skipped.
		if (areaDialog != null && areaDialog.isShowing()) {
			areaDialog.dismiss();
		}
		super.onDestroy();
	}

	private void setFullscreen() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * Reopens the area picker and replaces the dialog reference. The View argument is not read.
	 */
	public void startbutton(View view) {
		showAreaDialog();

	}

	private void showAreaDialog() {
		// show() runs before the window content is set because AlertDialog installs its own layout
		// when first shown. Setting startareadialog afterwards swaps that layout for the custom
		// one. setCancelable(true) lets back or an outside tap close the dialog with no area
		// chosen, which leaves this screen open.
		areaDialog = new AlertDialog.Builder(this).create();
		areaDialog.show();
		areaDialog.setCancelable(true);
		Window window = areaDialog.getWindow();
		window.setContentView(R.layout.startareadialog);
		// Stretches the dialog to the full screen width, while its height follows its content.
		window.setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		Button title = (Button) window.findViewById(R.id.area_title);
		Button btn00 = (Button) window.findViewById(R.id.area_btn00);
		Button btn11 = (Button) window.findViewById(R.id.area_btn11);
		Button btn22 = (Button) window.findViewById(R.id.area_btn22);
		Button btn33 = (Button) window.findViewById(R.id.area_btn33);
		Button btn44 = (Button) window.findViewById(R.id.area_btn44);
		Button btn55 = (Button) window.findViewById(R.id.area_btn55);
		Button btn66 = (Button) window.findViewById(R.id.area_btn66);
		Button btn77 = (Button) window.findViewById(R.id.area_btn77);
		Button btn88 = (Button) window.findViewById(R.id.area_btn88);

		// Button order pairs each string with the index its listener passes on: areaasia 0,
		// areaeurope 1, areaaustralia 2, areanorthamerica 3, areasouthamerica 4, areaafrica 5,
		// areachina 6, indonesia 7, israel 8.
		title.setText(R.string.selectarea);
		btn00.setText(R.string.areaasia);
		btn11.setText(R.string.areaeurope);
		btn22.setText(R.string.areaaustralia);
		btn33.setText(R.string.areanorthamerica);
		btn44.setText(R.string.areasouthamerica);
		btn55.setText(R.string.areaafrica);
		btn66.setText(R.string.areachina);
		btn77.setText(R.string.indonesia);
		btn88.setText(R.string.israel);

		btn00.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The dialog is cancelled first, then the area is recorded and markStarted is
				// called, all before LBTabActivity is started. finish() takes this screen off the
				// back stack, so back does not return to the picker.
				areaDialog.cancel();
				CC3XSplashScreen.setCurrentArea(0);
				CC3XSplashScreen.markStarted();
				Intent intent = new Intent(GuideActivity.this,
						LBTabActivity.class);
				startActivity(intent);
				finish();
			}
		});

		btn11.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View view) {
				areaDialog.cancel();
				// Same sequence as the first handler. The nine handlers differ only in the index
				// they pass.
				CC3XSplashScreen.setCurrentArea(1);
				CC3XSplashScreen.markStarted();
				Intent intent = new Intent(GuideActivity.this,
						LBTabActivity.class);
				startActivity(intent);
				finish();
			}
		});

		btn22.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View view) {
				areaDialog.cancel();
				CC3XSplashScreen.setCurrentArea(2);
				CC3XSplashScreen.markStarted();
				Intent intent = new Intent(GuideActivity.this,
						LBTabActivity.class);
				startActivity(intent);
				finish();
			}
		});

		btn33.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View view) {
				areaDialog.cancel();
				CC3XSplashScreen.setCurrentArea(3);
				CC3XSplashScreen.markStarted();
				Intent intent = new Intent(GuideActivity.this,
						LBTabActivity.class);
				startActivity(intent);
				finish();
			}
		});

		btn44.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View view) {
				areaDialog.cancel();
				CC3XSplashScreen.setCurrentArea(4);
				CC3XSplashScreen.markStarted();
				Intent intent = new Intent(GuideActivity.this,
						LBTabActivity.class);
				startActivity(intent);
				finish();
			}
		});

		btn55.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View view) {
				areaDialog.cancel();
				CC3XSplashScreen.setCurrentArea(5);
				CC3XSplashScreen.markStarted();
				Intent intent = new Intent(GuideActivity.this,
						LBTabActivity.class);
				startActivity(intent);
				finish();
			}
		});

		btn66.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View view) {
				areaDialog.cancel();
				CC3XSplashScreen.setCurrentArea(6);
				CC3XSplashScreen.markStarted();
				Intent intent = new Intent(GuideActivity.this,
						LBTabActivity.class);
				startActivity(intent);
				finish();
			}
		});

		btn77.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View view) {
				areaDialog.cancel();
				CC3XSplashScreen.setCurrentArea(7);
				CC3XSplashScreen.markStarted();
				Intent intent = new Intent(GuideActivity.this,
						LBTabActivity.class);
				startActivity(intent);
				finish();
			}
		});

		btn88.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View view) {
				areaDialog.cancel();
				// Index 8, from the ninth button, is the highest value this screen passes.
				CC3XSplashScreen.setCurrentArea(8);
				CC3XSplashScreen.markStarted();
				Intent intent = new Intent(GuideActivity.this,
						LBTabActivity.class);
				startActivity(intent);
				finish();
			}
		});

	}

}
