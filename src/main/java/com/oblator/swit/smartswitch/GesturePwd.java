/*
 * Full-screen gesture password screen with two modes chosen by the boolean extra under "true":
 * setting a new password or checking the stored one. Entered patterns arrive as the "pwd" extra of
 * a broadcast that the inner receiver handles only between onResume and onPause. In setting mode
 * the first pattern is kept and the second must match it, after which returnResult broadcasts the
 * outcome within this package and closes; in checking mode a match with
 * CC3XSplashScreen.getGesturePwdString() opens LBTabActivity.
 */
package com.oblator.swit.smartswitch;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

public class GesturePwd extends Activity {

	/** Declared in the manifest with signature protection, so only this app holds it. */
	public static final String GESTURE_PERMISSION = "com.oblator.swit.smartswitch.permission.GESTURE";

	Bundle  extras;
	Intent intent;
	public class TestReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String pwd = intent.getStringExtra("pwd");
			Log.d("pwd", "received");
			// Empty input is ignored; lengths 1 to 3 are rejected and restart the two-step entry.
			if (pwd.length() == 0)
			{
				Log.d("changduwei0", "0000000");
			}
			else if (pwd.length() <= 3)
			{
				hintView.setText(errorThree);
				state = 0;
			}
			else
			{
				if (isPwdSet)
				{
					Log.d("currentissetpwd", "issetpwd");
					
					// state 0 waits for the first pattern and 1 for the confirmation; for example
					// "12345" is kept, then "12345" again succeeds, while "12346" resets to 0 and
					// asks to retry.
					if (state == 1)//第二次密码
					{
						if (pwd.equals(savedPwd))
						{
							Log.d("same", "same_ok");
							confirmedPwd = pwd;
							returnResult(true, confirmedPwd);
						}
						else
						{
							state = 0;
							hintView.setText(promptRetry);
						}
					}
					else//第一次密码
					{
						savedPwd = pwd;
						hintView.setText(promptAgain);
						state++;
					}
				}
				else
				{
					// Checking mode compares with the stored pattern; only a match leaves this
					// screen for the tab activity.
					if (CC3XSplashScreen.getGesturePwdString().equals(pwd))
					{
						Intent tabIntent = new Intent(GesturePwd.this, LBTabActivity.class);
						startActivity(tabIntent);
						finish();
					}
					else
					{
						hintView.setText(errorPwd);
					}
				}
				
			}
			
		}
	}	
	TestReceiver receiver;
	
	
	private String confirmedPwd;
	private String savedPwd;
	
	TextView hintView;
	/**
	 * Step counter for setting mode; returnResult and each rejection put it back to 0.
	 */
	private int state;
	private boolean isPwdSet;
	private String promptFirst;
	private String promptAgain;
	private String promptRetry;
	private String errorPwd;
	private String errorThree; 
	
	public GesturePwd()
	{
		state = 0;
		isPwdSet = false;
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setupWindow();
		intent = getIntent();
		extras = intent.getExtras();
		boolean result = extras.getBoolean("true");
		Log.d("EHOME", "Result : " + result);
		// True selects setting mode, false checking mode.
		isPwdSet = result;// 是否为设置手势密码
		setContentView(R.layout.lock_screen_layout);
		promptFirst = getString(R.string.inputhandpwdfirst);
		promptAgain = getString(R.string.inputhandpwdagain);
		promptRetry = getString(R.string.gesretry);
		errorPwd = getString(R.string.pwderr);
		errorThree = getString(R.string.pwdbigthree);

		setupBackButton();
	}

	private void setupBackButton()
	{
		ImageButton backBtn = (ImageButton) findViewById(R.id.system_setting_ges_back);
		backBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// In setting mode leaving still broadcasts a failed result with the string "null"
				// as password, so the waiting side gets an answer; checking mode just closes.
				if (isPwdSet)
				{
					returnResult(false, "null");
				}
				else
				{
					finish();
				}
			}
		});
		
		// hintView is found here, before onResume registers the receiver that writes to it.
		hintView = (TextView) findViewById(R.id.handpwdhint);
		hintView.setText(promptFirst);
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (event.getAction() == KeyEvent.ACTION_DOWN)
		{
			if (KeyEvent.KEYCODE_BACK == keyCode)
			{
				if (isPwdSet)
				{
					returnResult(false, "null");
				}
				else
				{
					finish();
				}				
			}
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	private void returnResult(boolean flag, String pwdString)
	{
		state = 0;
		Intent res_intent = new Intent("action_gesture");
		// Limiting the broadcast to this package keeps the result inside the app.
		res_intent.setPackage(getPackageName());
		Bundle b = new Bundle();
		b.putBoolean("result", flag);
		b.putString("pwd", pwdString);
		res_intent.putExtras(b);
		sendBroadcast(res_intent);
		Log.d("开始回调", "---------------------------------开始回调");
		finish();
	}

	private void setupWindow()
	{
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// A new receiver is registered on each resume and unregistered in onPause, so patterns are
		// only handled while this screen is in front.
		receiver = new TestReceiver();
		IntentFilter filter = new IntentFilter(
				"com.sz.anody.smarthome.gespwd");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		}
		else
		{
			// Before API 33 only senders holding this signature permission reach the receiver.
			registerReceiver(receiver, filter, GESTURE_PERMISSION, null);
		}
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		unregisterReceiver(receiver);
	}

}
