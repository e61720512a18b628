/*
 * Lets the user enter an access point's SSID and password, stores them, and broadcasts them to a
 * device as text commands over UDP. onCreate checks the network and, if one is found, starts a
 * SmartSwitchThread bound to local port 8866. The start button broadcasts the discovery string.
 * Each message 3 that reaches ActivityHandler then moves sendStep on by one, and sendCommand
 * broadcasts the command for that step. The back button, the back key and onDestroy all call
 * releaseResources.
 */
package com.oblator.swit.smartswitch;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import java.lang.ref.WeakReference;

public class ApconfigActivity extends Activity {

	private SharedPreferences preferences;
	private ImageButton btnBack;
	private Button btnStart;
	private CheckBox showPwdCheckBox;
	private EditText etSsid;
	private EditText etPwd;

	private String ssid;
	private String pwd;

	/**
	 * Every broadcast on this screen goes to this host and port 48899.
	 */
	public String brdcastAddress = AppConfig.broadcastHost;
	public int brdcastPort = 48899;

	public String discoveryCmd = "HF-A11ASSISTHREAD";
	public String commandPrefix = "+ok";
	public String enterAtCmd = "AT+Q";
	public String exitAtCmd = "AT+Z";
	public String wifModeCmd = "AT+W";
	/**
	 * The password is appended as is: pwd "abc12345" yields "AT+WSKEY=WPA2PSK,AES,abc12345".
	 */
	public String secKeyCmd = "AT+WSKEY=WPA2PSK,AES,";
	public String ssidCmd = "AT+WSSSID=";

	private boolean isLog = true;
	private String TAG = "EHOME";

	// UDP服务器线程
	private SmartSwitchThread m_sever = null;

	ProgressDialog progressDialog;
	boolean isProgressShowing = false;

	/**
	 * 0 means no network was found; the start button goes on only when it is 2.
	 */
	private byte networkType = 0;
	private boolean isCreateSuc = true;

	public ActivityHandler handler = new ActivityHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		                     WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.apconfig);
		networkType = ListDeviceActivity.getNetworkType(this);
		ListDeviceActivity.loadMacAddress(ApconfigActivity.this);
		initViews();
		// With networkType 0 no thread is created. The start button's check for 2 then returns
		// before m_sever is used.
		if (networkType == 0 || m_sever != null) {
			showToast(R.string.connectnetandcheck);
		} else {
			// This screen's handler is passed in; its handleMessage drives the command sequence.
			m_sever = new SmartSwitchThread(ApconfigActivity.this, handler, networkType, 25, ListDeviceActivity.deviceAddr);

			// The log line appears only when the socket on local port 8866 opens.
			if (m_sever.openSocket(8866)) {
				logMessage("udp server start working to recever data");
			}
		}
	}

	/**
	 * Reads the fields directly, not the ssid and pwd members, and stores them under the keys that
	 * initViews reads back; commit writes synchronously.
	 */
	private void saveConfig() {

		String ssid = etSsid.getText().toString();
		String pwd = etPwd.getText().toString();

		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("APPASSWORD", pwd);
		editor.putString("APSSID", ssid);
		editor.commit();
	}

	private void initViews() {

		// Mode 0 is MODE_PRIVATE.
		preferences = this.getSharedPreferences("networkinfo", 0);
		btnBack = (ImageButton) findViewById(R.id.apconfig_back);
		btnStart = (Button) findViewById(R.id.apconfig_start);
		etSsid = (EditText) findViewById(R.id.apconfig_ssid_input);
		etPwd = (EditText) findViewById(R.id.apconfig_passwd_input);
		showPwdCheckBox = (CheckBox) findViewById(R.id.showpwd);

		// Empty strings are the defaults before anything has been saved.
		etSsid.setText(preferences.getString("APSSID", ""));
		etPwd.setText(preferences.getString("APPASSWORD", ""));
		showPwdCheckBox.setChecked(false);

		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				releaseResources();
				finish();
			}
		});

		btnStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				ssid = etSsid.getText().toString();
				pwd = etPwd.getText().toString();
				logMessage("\ufffd\ufffd\ufffdAP\ufffd\ufffd\ufffd\u00e3\ufffdSSID = " + ssid);
				if (networkType != 2) {
					showToast(R.string.connectnet);
					return;
				}
				saveConfig();
				// Step 0 is the discovery broadcast. Later steps count up from here as the handler
				// receives replies.
				m_sever.sendStep = 0;
				m_sever.startApSend(discoveryCmd, brdcastAddress, brdcastPort);
			}
		});

		showPwdCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if (showPwdCheckBox.isChecked()) {
					// Both branches put the cursor back at the end of the text after the input
					// type changes.
					etPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					Editable ps = etPwd.getText();
					Selection.setSelection(ps, ps.length());
				} else {
					etPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					Editable ps = etPwd.getText();
					Selection.setSelection(ps, ps.length());
				}
			}
		});

	}

	/**
	 * Example: after step 0 the handler gets 0 and calls this with 1, which sends "+ok". Steps 2
	 * and 3 send the SSID and the key, and step 4 sends exit. A request for step 5 matches no
	 * branch, so nothing more is sent.
	 */
	private void sendCommand(int step) {

		if (step == 1) {
			m_sever.startApSend(commandPrefix, brdcastAddress, brdcastPort);
		} else if (step == 2) {
			// This local shadows the field, which keeps the prefix unchanged for later runs.
			String ssidCmd = this.ssidCmd + ssid;
			m_sever.startApSend(ssidCmd, brdcastAddress, brdcastPort);
		} else if (step == 3) {
			String keyCmd = secKeyCmd + pwd;
			m_sever.startApSend(keyCmd, brdcastAddress, brdcastPort);
		} else if (step == 4) {
			m_sever.startApSend(exitAtCmd, brdcastAddress, brdcastPort);
		}
	}

	/**
	 * Dismisses the dialog only while the flag says it is showing. Stopping the thread is skipped
	 * when onCreate created none.
	 */
	private void releaseResources() {
		if (isProgressShowing) {
			progressDialog.dismiss();
			isProgressShowing = false;
		}
		if (m_sever != null) {
			m_sever.stopReceiving();
		}
	}

	private void logMessage(String info) {
		if (isLog) {
			Log.d(TAG, "" + info);
		}
	}

	@Override
	protected void onDestroy() {
		releaseResources();
		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		super.onRestart();

	}

	private void showToast(int strID) {
		Toast toast = Toast.makeText(this, strID, Toast.LENGTH_SHORT);        //创建Toast
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();                                        //显示Toast
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles the back key itself, so the same release as the back button runs before the
		// screen closes.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			releaseResources();
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	static class ActivityHandler extends Handler {
		/**
		 * A weak reference lets a finished screen be collected even while messages are still
		 * queued.
		 */
		WeakReference<ApconfigActivity> activity;

		public ActivityHandler(ApconfigActivity activity) {
			this.activity = new WeakReference<ApconfigActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ApconfigActivity theActivity = activity.get();
			// Message 3 carries the finished step under the key "msg"; the next step is that value
			// plus one.
			if (msg.what == 3) {
				int numStep = msg.getData().getInt("msg");
				theActivity.m_sever.sendStep = numStep + 1;
				theActivity.sendCommand(theActivity.m_sever.sendStep);
			}
		}
	}
}
