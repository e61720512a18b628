/*
 * Reads and changes a camera's network mode through the macrovideo SDK: AP mode with its own name
 * and password, or station mode that joins a chosen Wi-Fi. Control moves as a chain of worker
 * threads, LoginThread then NetworkInfoThread then WifiListThread. Each thread stores its result
 * in an activity field and posts a Message with arg1 16 to messageHandler. The handler decodes
 * arg2 on the UI thread and moves the screen to the next step. The AP and station checkboxes act
 * as a two-way switch through switchToApMode and switchToStationMode. The right toolbar button
 * sends the chosen mode, name and password back to the device.
 */
package com.oblator.camera;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.oblator.camera.view.MessageDialog;
import com.oblator.seekbar.LoadingDialog;
import com.oblator.swit.smartswitch.BaseActivity;
import com.oblator.swit.smartswitch.R;
import com.oblator.swit.smartswitch.SwitchDatabase;
import com.macrovideo.sdk.custom.DeviceInfo;
import com.macrovideo.sdk.media.LoginHandle;
import com.macrovideo.sdk.media.LoginHelperEX;
import com.macrovideo.sdk.setting.DeviceNetwordSettingEX;
import com.macrovideo.sdk.setting.NetwordInfo;
import com.macrovideo.sdk.setting.WifiInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NetworkSettingActivity extends BaseActivity {
	private ImageView wifiPassToggle, refreshButton;

	private ListView wifiListView;

	private EditText wifiPassInput;

	private CheckBox apModeCheck, stationModeCheck;

	private TextView wifiNameText, titleText,rightButton;

	private RelativeLayout apModeLayout, stationModeLayout,
			wifiListTitleLayout, wifiListLayout;

	private ProgressBar progressBar;

	private LinearLayout toolbar, detailLayout;

	/**
	 * apMode is first set by NetworkInfoThread from the device's reported mode, then changed by
	 * the two switch methods. passwordVisible tracks the eye toggle.
	 */
	private boolean apMode = false, passwordVisible = false;

	private String deviceId;

	private DeviceInfo deviceInfo;
	/**
	 * loginHandle, networkInfo and wifiInfos are written by the worker threads before they post to
	 * messageHandler, and they are read on the UI thread after that message arrives.
	 */
	private LoginHandle loginHandle;
	private NetwordInfo networkInfo;
	private List<WifiInfo> wifiInfos;
	private ArrayList<HashMap<String, String>> wifiItems;
	private SimpleAdapter wifiAdapter;
	private MessageDialog messageDialog;
	private String logTag = "NetworkSettingActivity";
	/**
	 * The mode sent on save. It is set again from apMode on every save, 1001 for AP and 1002
	 * otherwise, the same pair NetworkInfoThread maps back to apMode.
	 */
	private int networkMode = 1002;
	private SwitchDatabase deviceStore=SwitchDatabase.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ipcamera_network_setting);

		toolbar = (LinearLayout) findViewById(R.id.night_mode_toorbar);
		titleText = (TextView) findViewById(R.id.night_mode_title_text);
		rightButton=(TextView) findViewById(R.id.right_btn);
		wifiPassToggle = (ImageView) findViewById(R.id.camera_network_wifipass_img);
		refreshButton = (ImageView) findViewById(R.id.camera_network_refresh_img);
		wifiListView = (ListView) findViewById(R.id.camera_network_setting_recycleview);
		wifiNameText = (TextView) findViewById(R.id.camera_network_wifi);
		wifiPassInput = (EditText) findViewById(R.id.camera_network_wifipass);
		apModeLayout = (RelativeLayout) findViewById(R.id.camera_apmode_layout);
		stationModeLayout = (RelativeLayout) findViewById(R.id.camera_stationmode_layout);
		apModeCheck = (CheckBox) findViewById(R.id.camera_apmode_check);
		stationModeCheck = (CheckBox) findViewById(R.id.camera_stationmode_check);
		wifiListTitleLayout = (RelativeLayout) findViewById(R.id.camera_network_wifilist_title);
		wifiListLayout = (RelativeLayout) findViewById(R.id.camera_network_setting_recycleview_layout);
		progressBar = (ProgressBar) findViewById(R.id.wifi_list_progress);
		detailLayout = (LinearLayout) findViewById(R.id.camera_network_detail_part_layout);

		refreshButton.setOnClickListener(clickListener);
		apModeLayout.setOnClickListener(clickListener);
		stationModeLayout.setOnClickListener(clickListener);
		wifiPassToggle.setOnClickListener(clickListener);

		Intent getIntent = getIntent();
		deviceId = getIntent.getStringExtra("id");
		deviceInfo = new DeviceInfo();
		// Integer.valueOf throws NumberFormatException if the "id" extra is missing or not
		// numeric, so the id must be a decimal number.
		deviceInfo.setnDevID(Integer.valueOf(deviceId));
		String[] network=new String[2];
		// stored as "ip-mac"
		String name1=deviceStore.getName1(deviceId);
		if(name1!=null&&name1.contains("-"))
		{
			// Only exactly two parts are used. A value "A-B" gives IP A and MAC B. A value "A-B-C"
			// splits into three, so both stay null and the default IP below is used with a null
			// MAC.
			String[] names=name1.split("-");
			if(names!=null&&names.length==2)
			{
				network[0]=names[0];
				network[1]=names[1];
			}
		}
		if(network[0]==null||TextUtils.isEmpty(network[0]))
		{
			network[0]="192.168.1.1";
		}
		deviceInfo.setStrMac(network[1]);
		deviceInfo.setStrIP(network[0]);
		deviceInfo.setStrUsername(deviceStore.getName2(deviceId));
		deviceInfo.setStrPassword(deviceStore.getName3(deviceId));
		deviceInfo.setnPort(8800);
		deviceInfo.setnSaveType(deviceStore.getNetKindOrDefault(deviceId));
		deviceInfo.setStrDomain(deviceId+".nvdvr.net");
		deviceInfo.setStrName(deviceId);
		
		// Login runs off the UI thread while the loading dialog covers the screen. The dialog is
		// dismissed when messageHandler gets the first result, whether it succeeded or failed.
		new LoginThread(deviceInfo, 0).start();
		LoadingDialog.getInstance(this).show();
		apModeCheck
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean arg1) {
						// Only the checking side reacts. Unchecking, which each switch method does
						// to the other box, does not fire a mode change, so the two listeners do
						// not call each other in a loop.
						if (arg1) {
							switchToApMode();
						}
					}

				});
		stationModeCheck
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean arg1) {
						if (arg1) {
							Log.d(logTag, "stationmode");
							switchToStationMode();
						}
					}

				});
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Saving needs both the login and the network read to have returned 256.
				// Otherwise, for example after pressing save before the threads finish, the screen
				// shows a toast and closes.
				if (deviceInfo == null || loginHandle == null
						|| networkInfo == null
						|| loginHandle.getnResult() != 256
						|| networkInfo.getnResult() != 256) {
					Toast.makeText(NetworkSettingActivity.this,
							"failed due to unknown error", Toast.LENGTH_SHORT)
							.show();
					finish();
					return;
				}

				if (apMode) {
					networkMode = 1001;
				} else {
					networkMode = 1002;
				}
				// The values are read into finals on the UI thread because the worker thread below
				// must not touch the views.
				final String wifiName = wifiNameText.getText().toString()
						.trim();
				final String wifiPass = wifiPassInput.getText().toString()
						.trim();
				LoadingDialog.getInstance(NetworkSettingActivity.this).show();
				new Thread(new Runnable() {

					@Override
					public void run() {
						NetwordInfo nResult = DeviceNetwordSettingEX
								.setNetword(deviceInfo, networkMode, wifiName,
										wifiPass, loginHandle);
						// A 256 result sends arg2 2, which shows a toast and closes the screen;
						// a failure sends its code (-257 for none), which shows the alert.
						Message msg = messageHandler.obtainMessage();
						msg.arg1 = 16;
						msg.arg2 = nResult == null ? -257 : nResult.getnResult() == 256 ? 2 : nResult.getnResult();
						messageHandler.sendMessage(msg);
					}
				}).start();
			}

		});
		toolbar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				finish();
			}

		});
		titleText.setText("Network settings");
		setupWifiAdapter();
	}

	private void switchToStationMode() {
		// The AP box is enabled and unchecked, and the station box is disabled, so the checked box
		// cannot be tapped off. Only choosing the other mode changes the state.
		apModeCheck.setFocusable(true);
		apModeCheck.setFocusableInTouchMode(true);
		apModeCheck.setEnabled(true);
		apModeCheck.setChecked(false);
		stationModeCheck.setFocusable(false);
		stationModeCheck.setFocusableInTouchMode(false);
		stationModeCheck.setEnabled(false);

		wifiListTitleLayout.setVisibility(View.VISIBLE);
		wifiListLayout.setVisibility(View.VISIBLE);

		// Moves the cursor to the end of whatever password text is present.
		if (wifiPassInput.getText().toString() != null) {

			wifiPassInput.setSelection(wifiPassInput.getText().toString()
					.length());
		}

		apMode = false;
		progressBar.setVisibility(View.VISIBLE);

		// Each entry into station mode asks the device for a fresh network list. Its message with
		// arg2 1 hides the progress bar and fills the list.
		new WifiListThread(deviceInfo, loginHandle, true).start();

		// Fills the name and password fields with the device's current Wi-Fi values when
		// networkInfo is already loaded. Otherwise the fields keep their text.
		if (networkInfo != null) {

			wifiNameText.setText(networkInfo.getStrWifiName());
			wifiPassInput.setText(networkInfo.getStrWifiPassword());
		}
	}

	private void switchToApMode() {
		stationModeCheck.setFocusable(true);
		stationModeCheck.setFocusableInTouchMode(true);
		stationModeCheck.setEnabled(true);
		stationModeCheck.setChecked(false);
		apModeCheck.setFocusable(false);
		apModeCheck.setFocusableInTouchMode(false);
		apModeCheck.setEnabled(false);

		// AP mode needs no network list, so the list and its title are removed from the layout
		// (GONE), not just hidden.
		wifiListTitleLayout.setVisibility(View.GONE);
		wifiListLayout.setVisibility(View.GONE);
		apMode = true;
		if (networkInfo != null) {
			// Shows the device's AP name and password instead of its Wi-Fi ones, so the same two
			// fields edit whichever mode is selected.
			wifiNameText.setText(networkInfo.getStrApName());
			wifiPassInput.setText(networkInfo.getStrApPassword());
		}
	}

	/**
	 * Uses runOnUiThread so it can be called from any thread. Today it is only called from the
	 * handler, which already runs on the UI thread.
	 */
	private void showWifiListProgress() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				progressBar.setVisibility(View.VISIBLE);
			}
		});
	}

	private void populateWifiList() {
		// An empty or missing result leaves the old rows on screen instead of clearing them.
		if (wifiInfos == null || wifiInfos.size() == 0) {
			return;
		}
		// The same wifiItems instance is cleared and refilled because the SimpleAdapter built in
		// setupWifiAdapter holds this list. Replacing it would leave the adapter showing the old
		// rows.
		if (wifiItems != null) {
			wifiItems.clear();
		} else {
			wifiItems = new ArrayList<HashMap<String, String>>();
		}

		for (int i = 0; i < wifiInfos.size(); i++) {
			HashMap<String, String> item = new HashMap<String, String>();
			item.put("wifi_name", wifiInfos.get(i).getSsid());
			wifiItems.add(item);
		}
		if (wifiAdapter != null) {
			wifiAdapter.notifyDataSetChanged();
		}
		// wifiInfos is emptied after copying. A later message with arg2 1 that brings no new fetch
		// then returns early above and keeps the current rows.
		wifiInfos.clear();
	}

	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.camera_apmode_layout:
				// Tapping a whole mode row checks its box, which fires that box's listener and
				// switches the mode.
				apModeCheck.setChecked(true);
				break;
			case R.id.camera_stationmode_layout:
				stationModeCheck.setChecked(true);
				break;
			case R.id.camera_network_wifipass_img:
				// HideReturnsTransformationMethod shows the text in plain form and
				// PasswordTransformationMethod masks it. The flag is flipped after the icon is
				// updated, so it always matches what is now shown.
				if (!passwordVisible) {
					wifiPassInput
							.setTransformationMethod(HideReturnsTransformationMethod
									.getInstance());
					wifiPassToggle.setImageResource(R.drawable.pass_show);

				} else {
					wifiPassInput
							.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
					wifiPassToggle.setImageResource(R.drawable.pass_hide);
				}
				if (wifiPassInput.getText().toString() != null)
					wifiPassInput.setSelection(wifiPassInput.getText()
							.toString().length());
				passwordVisible = !passwordVisible;
				wifiPassInput.postInvalidate();
				break;
			case R.id.camera_network_refresh_img:

				// A refresh is only possible after login has set loginHandle. The button stays
				// disabled until the handler's next message turns it back on, so fetches cannot
				// stack up.
				if (deviceInfo != null && loginHandle != null) {
					progressBar.setVisibility(View.VISIBLE);
					refreshButton.setEnabled(false);
					new WifiListThread(deviceInfo, loginHandle, true).start();
				}
				break;

			default:
				break;
			}
		}
	};

	private void setupWifiAdapter() {

		if (wifiItems == null) {
			wifiItems = new ArrayList<HashMap<String, String>>();
		}
		// Each row map's "wifi_name" key is bound to the row's text view. populateWifiList fills
		// rows with that same key.
		wifiAdapter = new SimpleAdapter(this, wifiItems,
				R.layout.ipcamera_wifi_list_item_layout,
				new String[] { "wifi_name" },
				new int[] { R.id.wifi_list_item_wifiname });
		wifiListView.setAdapter(wifiAdapter);
		wifiListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Picking a row only copies its name into the name field. The password is left as
				// typed.
				HashMap<String, String> item = (HashMap<String, String>) arg0
						.getItemAtPosition(position);
				String wifiName = item.get("wifi_name");
				wifiNameText.setText(wifiName);
			}

		});

	}

	/**
	 * Built on the UI thread with no Looper given, so it runs handleMessage on the main thread.
	 * Every message re-enables refresh and dismisses the loading dialog before arg2 is decoded.
	 */
	Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			refreshButton.setEnabled(true);
			LoadingDialog.getInstance(NetworkSettingActivity.this).dismiss();

			switch (msg.arg1) {

			case 16:
				switch (msg.arg2) {

				// Network info loaded. The mode read from the device checks the matching box,
				// which runs the switch method. In station mode that starts the list fetch, so
				// refresh is disabled again here until that fetch reports back.
				case 256:
					LoadingDialog.getInstance(NetworkSettingActivity.this).dismiss();
					detailLayout.setVisibility(View.VISIBLE);
					if (!apMode) {
						showWifiListProgress();
						refreshButton.setEnabled(false);
						stationModeCheck.setChecked(true);
					} else {
						apModeCheck.setChecked(true);
					}
					break;

				// The negative codes come from login, from the network read, or from setNetword.
				// Each shows a login-failure dialog with its own notice, and -257 is also what the
				// threads send when the SDK returns null.
				case -261:
					showAlert(
							getString(R.string.alert_title_login_failed),
							getString(R.string.notice_Result_PWDError));
					Log.d("PlayVideoService", "pwdeError");
					break;

				case -259:
					showAlert(
							getString(R.string.alert_title_login_failed),
							getString(R.string.notice_Result_VerifyFailed));
					Log.d("PlayVideoService", "verify_failed");
					break;

				case -262:
					showAlert(
							getString(R.string.alert_title_login_failed),
							getString(R.string.notice_Result_Old_Version));
					Log.d("PlayVideoService", "old_version");
					break;
				case -257:
					showAlert(
							getString(R.string.alert_title_login_failed),
							getString(R.string.alert_connect_tips));
					Log.d("PlayVideoService", "login_falied");
					break;
				case -260:
					showAlert(
							getString(R.string.alert_title_login_failed),
							getString(R.string.notice_Result_UserNoExist));
					Log.d("PlayVideoService", "user_not_exsit");
					break;
				// A Wi-Fi list fetch finished. populateWifiList converts the result into rows.
				case 1:
					populateWifiList();
					progressBar.setVisibility(View.GONE);
					wifiListView.setVisibility(View.VISIBLE);
					break;
				// Only the save thread sends 2, after setNetword returned 256.
				case 2:
					Toast.makeText(
							NetworkSettingActivity.this,
							NetworkSettingActivity.this.getResources()
									.getString(R.string.operationsuccessful),
							Toast.LENGTH_SHORT).show();
					finish();
					break;
				default:
					break;
				}
				break;

			}

		}

	};

	private void showAlert(String title, String text) {

		// Each call replaces messageDialog, and the confirm listener dismisses the loading dialog
		// as well as the alert.
		messageDialog = new MessageDialog(NetworkSettingActivity.this, 8);
		messageDialog.setTitleText(title).setContentText(text)
				.setConfirmText(getResources().getString(R.string.dialog_ok))
				.setConfirmClickListener(new MessageDialog.DialogClickListener() {

					@Override
					public void onClick(MessageDialog dialog) {
						LoadingDialog.getInstance(NetworkSettingActivity.this)
								.dismiss();
						messageDialog.dismiss();

					}
				}).show();
	}

	/**
	 * The fields shadow the activity's fields and keep the values given at construction. With
	 * refresh false no fetch happens, but arg2 1 is still posted.
	 */
	class WifiListThread extends Thread {
		DeviceInfo deviceInfo = null;
		LoginHandle loginHandle = null;
		boolean refresh = false;

		public WifiListThread(DeviceInfo deviceInfo, LoginHandle loginHandle,
				boolean refresh) {
			super();
			this.deviceInfo = deviceInfo;
			this.loginHandle = loginHandle;
			this.refresh = refresh;
		}

		@Override
		public void run() {
			if (refresh) {
				Log.d(logTag, "getWifiList");
				// Writes the shared wifiInfos field, which the handler reads after the message
				// below.
				wifiInfos = DeviceNetwordSettingEX.getNetwordWifiList(
						deviceInfo, refresh, loginHandle);
			}

			Message msg = messageHandler.obtainMessage();
			msg.arg1 = 16;
			msg.arg2 = 1;
			messageHandler.sendMessage(msg);
		}
	}

	class LoginThread extends Thread {
		DeviceInfo deviceInfo = null;
		int type = 0;

		public LoginThread(DeviceInfo deviceInfo, int type) {
			super();
			this.deviceInfo = deviceInfo;
			this.type = type;
		}

		@Override
		public void run() {

			// Stores the handle in the activity field before branching, so the save button and
			// refresh can use it later.
			loginHandle = LoginHelperEX.getDeviceParamEX(deviceInfo, 0);
			// 256 continues to the network read. A null handle is reported as -257, and any other
			// result is passed on as its own code for the handler's alert.
			if ((loginHandle != null)
					&& (loginHandle.getnResult() == 256)) {
				new NetworkInfoThread(deviceInfo, loginHandle).start();
			} else if (loginHandle == null) {
				Message msg = messageHandler.obtainMessage();
				msg.arg1 = 16;
				msg.arg2 = -257;
				messageHandler.sendMessage(msg);
			} else {
				Message msg = messageHandler.obtainMessage();
				msg.arg1 = 16;
				msg.arg2 = loginHandle.getnResult();
				messageHandler.sendMessage(msg);
			}
		}
	}

	class NetworkInfoThread extends Thread {
		DeviceInfo deviceInfo = null;
		LoginHandle loginHandle = null;

		public NetworkInfoThread(DeviceInfo deviceInfo, LoginHandle loginHandle) {
			super();
			this.deviceInfo = deviceInfo;
			this.loginHandle = loginHandle;
		}

		@Override
		public void run() {
			// A null result is reported as -257, the same as a failed login.
			networkInfo = DeviceNetwordSettingEX.getNetword(deviceInfo,
					loginHandle);
			if (networkInfo == null) {
				Message msg = messageHandler.obtainMessage();
				msg.arg1 = 16;
				msg.arg2 = -257;
				messageHandler.sendMessage(msg);
				return;
			}
			if (networkInfo.getnResult() == 256) {
				// Any mode other than 1001 or 1002 leaves apMode as it was, false by default. The
				// handler's 256 case then treats it as station mode.
				if (networkInfo.getnMode() == 1001) {

					apMode = true;
				} else if (networkInfo.getnMode() == 1002) {

					apMode = false;
				}

				Message msg = messageHandler.obtainMessage();
				msg.arg1 = 16;
				msg.arg2 = 256;
				messageHandler.sendMessage(msg);
			} else {
				Message msg = messageHandler.obtainMessage();
				msg.arg1 = 16;
				msg.arg2 = networkInfo.getnResult();
				messageHandler.sendMessage(msg);
			}

		}

	}
}
