package com.oblator.swit.smartswitch;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.oblator.camera.PlayVideoFragment;
import com.oblator.irswitch.IrMainActivity;
import com.velmevan.demo.MYApplication;
import com.macrovideo.sdk.custom.DeviceInfo;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ListDeviceActivity extends BaseActivity implements Runnable {

	private ImageButton backButton;
	private EditText inputEdit;
	private EditText extraEdit;
	private DragGridView gridView;
	private DeviceAdapter adapter;
	private LayoutInflater inflater;

	private LinearLayout bottomLayout;
	private FrameLayout overlayLayout;
	private ImageView bottomIconView;
	private TextView emptyTipView;

	private PlayVideoFragment videoFragment;

	private LinearLayout bottomBar;

	private boolean isEnabled = true;
	/**
	 * Ids in grid order. Index i must match position i of deviceList and the adapter.
	 */
	private String[] deviceIds;

	/**
	 * 一些状态量
	 */
	private SmartSwitchThread connection = null;
	private String brandTag = "EHOME";
	private boolean autoRefresh = true;
	private SwitchDatabase deviceManager = SwitchDatabase.getInstance();

	/**
	 * One name per alarm slot; the dialog shows eight.
	 */
	private String[] alarmNames = new String[8];
	private int selectedIndex = 0;
	private int lastPosition = 0;
	private int currentType = 0;
	/**
	 * The phone's own MAC, filled by checkPermissionGranted.
	 */
	public static byte[] deviceAddr = new byte[6];
	private String currentDeviceId;
	public static String externalDir = Environment
			.getExternalStorageDirectory().toString() + "/";
	private boolean hasPendingDevices = false;
	private List<HashMap<String, Object>> deviceList = new ArrayList<HashMap<String, Object>>();

	private DialogInterface.OnClickListener fifthClickListener;

	private EditText alarmNameEdit1;
	private EditText alarmNameEdit2;
	private EditText alarmNameEdit3;
	private EditText alarmNameEdit4;
	private EditText alarmNameEdit5;
	private EditText alarmNameEdit6;
	private EditText alarmNameEdit7;
	private EditText alarmNameEdit8;
	private static String macAddress;
	public AppConfig controller;

	ProgressDialog progressDialog;

	String currentMac;
	int deviceCount2;
	int channel;
	long lastTime;
	public static boolean connectionReady = false;
	private static byte[] targetMacAddress = new byte[6];

	public static int deviceCount;

	// 震动
	public void vibrate(int second, int repeat) {
		// Vibrator.vibrate takes milliseconds, so "second" is used as a millisecond count. A
		// repeat of -1 plays the pattern once.
		if (isEnabled) {
			Vibrator vibrator = (Vibrator) getApplication().getSystemService(
					Context.VIBRATOR_SERVICE);
			long[] pattern = { 100, 60, 200, 1000 }; // OFF/ON/OFF/ON...
			vibrator.vibrate(pattern, repeat); // 如果只是震动一次,index就设为-1
			vibrator.vibrate(second);
		}
	}

	// 0: 无连接, 1: 以太网, 2: Wifi, 3: 其他网络
	public static byte getNetworkType(Context context) {
		try {
			NetworkInfo activeNetworkInfo = ((ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE))
					.getActiveNetworkInfo();
			if (activeNetworkInfo != null
					&& activeNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
				int type = activeNetworkInfo.getType();
				if (type != ConnectivityManager.TYPE_WIFI) {
					if (type != ConnectivityManager.TYPE_ETHERNET) {
						return 3;
					}
					return 1;
				}
				return 2;
			}
			// No active or connected network gives 0. Any exception also gives 0, so the two cases
			// look the same to callers.
			return 0;
		} catch (Exception e1) {
			e1.printStackTrace();
			return 0;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setFullScreen2();
		setContentView(R.layout.configration_list);

		MYApplication app = (MYApplication) getApplication();

		overlayLayout = (FrameLayout) findViewById(R.id.frameLayout1);

		emptyTipView = (TextView) findViewById(R.id.video_text);

		bottomLayout = (LinearLayout) findViewById(R.id.gridview_linearlayout);

		app.setFlagC(false);
		initName();
		initViews2();
		initGridView();

		inflater = LayoutInflater.from(ListDeviceActivity.this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(1, 1, 1, R.string.exit);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case 1:
			// Receiving is stopped before the views are reset and the activity finishes.
			if (connection != null) {
				connection.stopReceiving();
			}
			this.initViews();
			this.finish();
			break;
		}
		return true;
	}

	/**
	 * The six MAC bytes come from three packet bytes, two per byte: highNibble fills the odd slot
	 * and lowNibble the even slot before it. A reply packet carries them at offsets 23–25, any
	 * other packet at 11–13.
	 */
	private void setPassword(byte[] incomingCommand, boolean replyFlag) {
		if (connection != null) {
			connection.cancelTimeoutTask60();
		}

		byte[] macBytes = new byte[6];
		if (replyFlag) {
			macBytes[1] = highNibble(incomingCommand[23]);
			macBytes[0] = lowNibble(incomingCommand[23]);
			macBytes[3] = highNibble(incomingCommand[24]);
			macBytes[2] = lowNibble(incomingCommand[24]);
			macBytes[5] = highNibble(incomingCommand[25]);
			macBytes[4] = lowNibble(incomingCommand[25]);
		} else {
			macBytes[1] = highNibble(incomingCommand[11]);
			macBytes[0] = lowNibble(incomingCommand[11]);
			macBytes[3] = highNibble(incomingCommand[12]);
			macBytes[2] = lowNibble(incomingCommand[12]);
			macBytes[5] = highNibble(incomingCommand[13]);
			macBytes[4] = lowNibble(incomingCommand[13]);
		}
		deviceManager.setScheduleByKind((byte) 13, macBytes);
		showToast(R.string.pwdfinish);
	}

	/**
	 * 返回当前时间, 格式为 20yy-M-d H:m:s
	 */
	public static String setFullScreen() {
		Time time = new Time();
		time.setToNow();
		// Only the last two digits of the year are kept, and the return string puts "20" back in
		// front.
		targetMacAddress[0] = (byte) (time.year % 2000);
		targetMacAddress[1] = (byte) (time.month + 1);
		targetMacAddress[2] = (byte) (time.monthDay);
		targetMacAddress[3] = (byte) (time.hour);
		targetMacAddress[4] = (byte) (time.minute);
		targetMacAddress[5] = (byte) (time.second);

		return "20" + targetMacAddress[0] + "-" + targetMacAddress[1] + "-"
				+ targetMacAddress[2] + " " + targetMacAddress[3] + ":"
				+ targetMacAddress[4] + ":" + targetMacAddress[5];
	}

	private void initName() {
		currentDeviceId = getString(R.string.ipcamera);
	}

	// 显示警报名称
	public void showAlarmNameDialog(int strId, String id) {
		View contentView = LayoutInflater.from(ListDeviceActivity.this)
				.inflate(R.layout.alarm_name_dialog_layout, null);
		alarmNameEdit1 = (EditText) contentView
				.findViewById(R.id.alarm_text_name1);
		alarmNameEdit2 = (EditText) contentView
				.findViewById(R.id.alarm_text_name2);
		alarmNameEdit3 = (EditText) contentView
				.findViewById(R.id.alarm_text_name3);
		alarmNameEdit4 = (EditText) contentView
				.findViewById(R.id.alarm_text_name4);
		alarmNameEdit5 = (EditText) contentView
				.findViewById(R.id.alarm_text_name5);
		alarmNameEdit6 = (EditText) contentView
				.findViewById(R.id.alarm_text_name6);
		alarmNameEdit7 = (EditText) contentView
				.findViewById(R.id.alarm_text_name7);
		alarmNameEdit8 = (EditText) contentView
				.findViewById(R.id.alarm_text_name8);

		// The stored names must hold at least eight entries, one per edit field.
		alarmNames = deviceManager.getShineijiNames(id);

		alarmNameEdit1.setText(alarmNames[0]);
		alarmNameEdit2.setText(alarmNames[1]);
		alarmNameEdit3.setText(alarmNames[2]);
		alarmNameEdit4.setText(alarmNames[3]);
		alarmNameEdit5.setText(alarmNames[4]);
		alarmNameEdit6.setText(alarmNames[5]);
		alarmNameEdit7.setText(alarmNames[6]);
		alarmNameEdit8.setText(alarmNames[7]);

		AlertDialog.Builder builder = new AlertDialog.Builder(ListDeviceActivity.this,
				R.style.MyDialogStyle);
		builder.setTitle(strId).setView(contentView)
				.setNegativeButton(getString(R.string.softkey_cancel), null);
		builder.setPositiveButton(getString(R.string.save_label),
				fifthClickListener);
		builder.setCancelable(true);
		builder.show();
	}

	// 如果数据包是状态
	private boolean handleStatusReport(int type1, byte[] data, byte alarmLevel,
			byte foggyTime, byte netType, byte type, byte id) {
		byte[] macAddr = new byte[6];
		for (int i = 0; i < 6; i++) {
			macAddr[i] = data[type1 + i];
		}

		String macStr = bytesToMacString(macAddr);
		deviceManager.setControlValue(macStr, alarmLevel);
		deviceManager.updateNetKind(macStr, netType);

		if (type == 11) {
			deviceManager.updateAlarm(macStr, foggyTime);
		}
		// Kind 9 with the top bit set starts this activity's run() on a new thread. That bit is
		// the one handleItemClick sets with value | 0x80 for button 2.
		if (type == 9 && (alarmLevel & 0x80) != 0) {
			new Thread(this).start();
		}
		return true;
	}

	// 处理锁定或者解锁的情况
	private boolean handleCommandReply(int type1, byte[] data, byte alarmLevel,
			byte foggyTime) {
		byte[] macAddr = new byte[6];
		for (int i = 0; i < 6; i++) {
			macAddr[i] = data[type1 + i];
		}
		// 23 marks the device locked and 24 unlocked. Any other code is left unhandled and
		// reported with false.
		if (foggyTime == 23) {
			deviceManager.updateLock(macAddr, (byte) 1);
		} else if (foggyTime == 24) {
			deviceManager.updateLock(macAddr, (byte) 0);
		} else {
			return false;
		}
		return true;
	}

	/**
	 * 获取本机Mac地址
	 */
	public static void loadMacAddress(final Context context) {
		final WifiManager wifi = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		if (wifi == null) {
			return;
		}

		// When no MAC is available and Wi-Fi is off, Wi-Fi is turned on in the background. The MAC
		// is then polled up to 10 times at 500 ms, about 5 s in all. Wi-Fi is turned off again
		// afterwards, whether or not a MAC was found.
		macAddress = wifi.getConnectionInfo().getMacAddress();
		if ((macAddress != null) || wifi.isWifiEnabled()) {
			checkPermissionGranted(macAddress);
		} else {
			new Thread() {
				@Override
				public void run() {
					wifi.setWifiEnabled(true);
					for (int i = 0; i < 10; ++i) {
						macAddress = wifi.getConnectionInfo().getMacAddress();
						if (macAddress != null) {
							checkPermissionGranted(macAddress);
							break;
						}
						try {
							Thread.sleep(500L);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
					}
					wifi.setWifiEnabled(false);
				}
			}.start();
		}
	}

	// 将Mac地址字符串解析到deviceAddr
	public static void checkPermissionGranted(String macAddress) {
		byte[] macAddr = new byte[6];
		// Each colon-separated part is read as hex, so "AA" becomes (byte) 0xAA, that is -86. With
		// fewer than six parts, the remaining bytes of deviceAddr keep their old values.
		String[] macTemp = macAddress.split(":");
		for (int i = 0; i < macTemp.length; i++) {
			macAddr[i] = (byte) Integer.parseInt(macTemp[i], 16);
			deviceAddr[i] = macAddr[i];
		}
	}

	private void setFullScreen2() {
		// This must run before setContentView. The window feature request is refused once content
		// has been set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	private float getScreenDensity(int[] screenSize) {
		DisplayMetrics metrics = new DisplayMetrics();
		Display display = getWindowManager().getDefaultDisplay();
		display.getMetrics(metrics);
		// With a null array, the screen width in pixels is returned instead of the density.
		if (screenSize == null) {
			return metrics.widthPixels;
		}
		screenSize[0] = metrics.widthPixels;
		screenSize[1] = metrics.heightPixels;
		Log.d("EHOME", "density" + metrics.density);
		Log.d("EHOME", "WH0:" + screenSize[0] + " WH1:" + screenSize[1]);
		return metrics.density;
	}

	/**
	 * 点击设备事件
	 *
	 * @param position
	 */
	private void handleItemClick(int position, int buttonIndex) {
		Intent intent;
		byte deviceType = deviceManager.getKind(deviceIds[position]);
		byte deviceValue = deviceManager.getValue(deviceIds[position]);

		switch (deviceType) {
		case 1:
		case 7:
			// Flips bit 0 only and keeps the other bits. For example, 0x03 becomes 0x02 and 0x02
			// becomes 0x03.
			deviceValue = (deviceValue & 1) > 0 ? (byte) (deviceValue & 0xfe)
					: (byte) (deviceValue | 1);
			sendCommandWithByte(position, deviceValue, deviceManager
					.getNetKindOrDefault(deviceIds[position]));
			break;
		case 18:
			if (buttonIndex == 0) {
				deviceValue = (deviceValue & 1) > 0 ? (byte) (deviceValue & 0xfe)
						: (byte) (deviceValue | 1);
				sendCommandWithByte(position, deviceValue, deviceManager
						.getNetKindOrDefault(deviceIds[position]));
			} else if (buttonIndex == 2)
				logDebug("显示报警信息");
			break;
		case 2:
			if (buttonIndex == 0) {
				deviceValue = (deviceValue & 1) > 0 ? (byte) (deviceValue & 0xfe)
						: (byte) (deviceValue | 1);
				sendCommandWithByte(position, deviceValue, deviceManager
						.getNetKindOrDefault(deviceIds[position]));
			} else if (buttonIndex == 2) {
				// Kind 2 uses bit 0 for button 0 and bit 1 for button 2. Kind 3 below maps buttons
				// 0, 1 and 2 to bits 0, 1 and 2.
				deviceValue = (deviceValue & 2) > 0 ? (byte) (deviceValue & 0xfd)
						: (byte) (deviceValue | 2);
				sendCommandWithByte(position, deviceValue, deviceManager
						.getNetKindOrDefault(deviceIds[position]));
			}
			break;
		case 3:
			if (buttonIndex == 0) {
				deviceValue = (deviceValue & 1) > 0 ? (byte) (deviceValue & 0xfe)
						: (byte) (deviceValue | 1);
				sendCommandWithByte(position, deviceValue, deviceManager
						.getNetKindOrDefault(deviceIds[position]));
			} else if (buttonIndex == 1) {
				deviceValue = (deviceValue & 2) > 0 ? (byte) (deviceValue & 0xfd)
						: (byte) (deviceValue | 2);
				sendCommandWithByte(position, deviceValue, deviceManager
						.getNetKindOrDefault(deviceIds[position]));
			} else if (buttonIndex == 2) {
				deviceValue = (deviceValue & 4) > 0 ? (byte) (deviceValue & 0xfb)
						: (byte) (deviceValue | 4);
				sendCommandWithByte(position, deviceValue, deviceManager
						.getNetKindOrDefault(deviceIds[position]));
			}
			break;
		case 6:
			// These flags are set before the IR screen starts, so they are already in place when
			// it opens.
			hasPendingDevices = true;
			connectionReady = true;
			intent = new Intent(ListDeviceActivity.this, IrMainActivity.class);
			intent.putExtra("irmac", deviceIds[position]);
			startActivity(intent);
			break;
		case 12:
			// A video view is opened only when none exists and the overlay is hidden. Otherwise
			// the click goes to chooseFromGallery.
			if (videoFragment == null && overlayLayout.getVisibility() != View.VISIBLE){
				try {
					 getOutputPath(deviceIds[position], position);
				} catch (Exception e) {
					Log.d("camera_ERROR", e.getMessage() + "");
				}
			} else{
				chooseFromGallery();
			}
			break;
		case 14:
			deviceValue = (deviceValue & 1) > 0 ? (byte) (deviceValue & 0xfe)
					: (byte) (deviceValue | 1);
			sendCommandWithByte(position, deviceValue, deviceManager
					.getNetKindOrDefault(deviceIds[position]));
			break;
		case 31:
			deviceValue = (deviceValue & 1) > 0 ? (byte) (deviceValue & 0xfe)
					: (byte) (deviceValue | 1);
			sendCommandWithByte(position, deviceValue, deviceManager
					.getNetKindOrDefault(deviceIds[position]));
			break;
		case 33:
			deviceValue = (deviceValue & 1) > 0 ? (byte) (deviceValue & 0xfe)
					: (byte) (deviceValue | 1);
			sendCommandWithByte(position, deviceValue, deviceManager
					.getNetKindOrDefault(deviceIds[position]));
			break;
		case 5:
			// Kind 5 buttons send fixed levels 30, 60 and 100. Any other button sends 0.
			byte commnad = 0;
			if (buttonIndex == 0) {
				commnad = 30;
			} else if (buttonIndex == 1) {
				commnad = 60;
			} else if (buttonIndex == 2) {
				commnad = 100;
			}
			sendCommandWithByte(position, commnad, deviceManager
					.getNetKindOrDefault(deviceIds[position]));
			break;
		case 8:
			// Kind 8 buttons send a single bit each: 1, 2 or 4.
			byte fancmd = 0;
			if (buttonIndex == 0) {
				fancmd = 1;
			} else if (buttonIndex == 1) {
				fancmd = 2;
			} else if (buttonIndex == 2) {
				fancmd = 4;
			}
			sendCommandWithByte(position, fancmd, deviceManager
					.getNetKindOrDefault(deviceIds[position]));
			break;
		case 11:

			// Level stepping for kind 11. A value of 0 never steps, and the increment stops at 98,
			// so the highest value sent is 99. For example, 98 becomes 99, while 99 is not sent
			// again. The middle button switches between 0 and 100.
			if (buttonIndex == 0) {
				if (deviceValue >= 1 && deviceValue != 0)
					sendCommandWithByte(position, (byte) (deviceValue - 1),
							deviceManager
									.getNetKindOrDefault(deviceIds[position]));

			} else if (buttonIndex == 2) {

				if (deviceValue <= 98 && deviceValue != 0)
					sendCommandWithByte(position, (byte) (deviceValue + 1),
							deviceManager
									.getNetKindOrDefault(deviceIds[position]));

			} else if (buttonIndex == 1) {
				if (deviceValue != 0) {
					sendCommandWithByte(position, (byte) (0), deviceManager
							.getNetKindOrDefault(deviceIds[position]));
				} else
					sendCommandWithByte(position, (byte) (100), deviceManager
							.getNetKindOrDefault(deviceIds[position]));
			}
			break;
		case 9:
			if (buttonIndex == 0) {
				selectedIndex = position;
				startSending(position);
			} else if (buttonIndex == 2) {
				selectedIndex = position;
				sendCommandWithByte(position, (byte) (deviceValue | 0x80),
						deviceManager.getNetKindOrDefault(deviceIds[position]));
			}
			break;
		case 10:
			openGroupFolder(position);
			break;
		default:
			break;
		}
	}

	private void getOutputPath(String macCode, int position) {
		if (macCode == null) {
			return;
		}
		DeviceInfo deviceInfo = new DeviceInfo();
		// macCode must be a decimal integer. Otherwise Integer.valueOf throws, and the caller logs
		// it.
		deviceInfo.setnDevID(Integer.valueOf(macCode));
		String[] addr = new String[2];
		String divclient = deviceManager.getName1(macCode);
		// Name1 is read as "ip-mac" with exactly one dash. Any other form leaves the MAC null and
		// the IP at the default below.
		if ((divclient != null) && (divclient.contains("-"))) {
			String[] temp = divclient.split("-");
			if ((temp != null) && (temp.length == 2)) {
				addr[0] = temp[0];
				addr[1] = temp[1];
			}
		}
		if ((addr[0] == null) || (TextUtils.isEmpty(addr[0]))) {
			addr[0] = "192.168.1.1";
		}
		deviceInfo.setStrMac(addr[1]);
		deviceInfo.setStrIP(addr[0]);

		deviceInfo.setStrUsername(deviceManager.getName2(macCode));
		deviceInfo.setStrPassword(deviceManager.getName3(macCode));
		deviceInfo.setnPort(8800);
		deviceInfo.setnSaveType(deviceManager.getNetKindOrDefault(macCode));
		deviceInfo.setStrDomain(macCode + ".nvdvr.net");
		deviceInfo.setStrName(macCode);
		// The overlay and the grid each get weight 0.5, so they split the height equally.
		overlayLayout.setVisibility(View.VISIBLE);
		overlayLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.5f));

		gridView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.5f));
		emptyTipView.setVisibility(View.VISIBLE);
		emptyTipView.setText(getResources().getString(R.string.loading));

		DeviceConnectTask connectTask = new DeviceConnectTask(deviceInfo, 0);
		connectTask.start();
	}

	// 显示重命名面板
	private void showRenameDialog(int position, int buttonIndex) {
		logDebug2("long: " + position + " " + buttonIndex);

		// The position and name slot are kept in fields so they are still available after the
		// dialog is shown. A buttonIndex other than 0–2 shows an empty name.
		lastPosition = position;
		currentType = buttonIndex;
		String deviceName = "";

		switch (buttonIndex) {
		case 0:
			deviceName = deviceManager.getName1(deviceIds[position]);
			break;
		case 1:
			deviceName = deviceManager.getName2(deviceIds[position]);
			break;
		case 2:
			deviceName = deviceManager.getName3(deviceIds[position]);
			break;
		default:
			break;
		}
		showInputDialog(16,
				R.string.newdevicename, deviceName);
	}

	private void handleItemAction(int position) {
		byte deviceKind = deviceManager.getKind(deviceIds[position]);
		byte deviceValue = deviceManager.getValue(deviceIds[position]);
		switch (deviceKind) {
		case 1:
		case 31:
			// Any set bit in the low four bits counts as on, and the whole device is switched.
			// Kinds 1 and 31 turn on as 1, kind 2 as 3 (bits 0–1) and kind 3 as 7 (bits 0–2).
			if ((deviceValue & 0x0F) != 0) {
				deviceValue = 0;
			} else {
				deviceValue = 1;
			}
			sendCommandWithByte(position, deviceValue, deviceManager
					.getNetKindOrDefault(deviceIds[position]));
			break;
		case 10:
			vibrate(60, -1);
			if (connection == null) {
				return;
			}
			// The device is queried only when a connection exists. If the query is not accepted, a
			// "no device" message is shown.
			if (connection.startGroupSend((byte) 0, deviceIds[position], 30)) {
				setWaiting(false);
			} else {
				showToast(R.string.nodevice);
			}
			break;
		case 11:
			logDebug2("heat kind click");
			break;
		case 8:
			// Any value above 1 goes to 1. A value of 0 or 1 goes to 4.
			if (deviceValue > 1) deviceValue = 1;
			else
				deviceValue = 4;
			sendCommandWithByte(position, deviceValue, deviceManager
					.getNetKindOrDefault(deviceIds[position]));
			break;
		case 2:
			if ((deviceValue & 0x0F) != 0) {
				deviceValue = 0;
			} else {
				deviceValue = 3;
			}
			sendCommandWithByte(position, deviceValue, deviceManager
					.getNetKindOrDefault(deviceIds[position]));
			break;
		case 3:
			if ((deviceValue & 0x0F) != 0) {
				deviceValue = 0;
			} else {
				deviceValue = 7;
			}
			sendCommandWithByte(position, deviceValue, deviceManager
					.getNetKindOrDefault(deviceIds[position]));
			break;
		case 4:
		case 16:
			// Values up to 9 count as off and switch to full 100. Kind 5 below uses 29 as its
			// limit instead.
			if (deviceValue <= 9) {
				deviceValue = 100;
			} else {
				deviceValue = 0;
			}
			sendCommandWithByte(position, deviceValue, deviceManager
					.getNetKindOrDefault(deviceIds[position]));
			break;
		case 7:
		case 33:
			deviceValue = deviceValue > 0 ? (byte) (0) : (byte) (1);
			sendCommandWithByte(position, deviceValue, deviceManager
					.getNetKindOrDefault(deviceIds[position]));
			break;
		case 14:
			deviceValue = deviceValue > 0 ? (byte) (0) : (byte) (1);
			sendCommandWithByte(position, deviceValue, deviceManager
					.getNetKindOrDefault(deviceIds[position]));
			break;
		case 5:
			if (deviceValue < 29) {
				deviceValue = 100;
			} else {
				deviceValue = 0;
			}
			sendCommandWithByte(position, deviceValue, deviceManager
					.getNetKindOrDefault(deviceIds[position]));
			break;
		default:
			break;
		}
	}

	private void handleItemSelect(int position) {
		lastPosition = position;
		byte deviceType = deviceManager.getKind(deviceIds[position]);

		switch (deviceType) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 7:
		case 8:
		case 9:
		case 11:
		case 14:
		case 16:
		case 18:
		case 31:
		case 33: {
			showDeviceDialog();
			break;
		}

		case 6:
			showIrDialog();
			break;
		case 12:
			showPictureDialog(position);

			break;
		case 13:
			showPictureOrDeleteDialog();
			break;
		case 10:
			showFolderDialog();
			break;

		default:
			return;
		}

	}

	// 初始化设备列表及拖动排序
	private void initGridView() {
		bottomBar = (LinearLayout) findViewById(R.id.device_title_linearlayout);
		gridView = (DragGridView) findViewById(R.id.main_menu_gridview);
		loadDevices();
		adapter = new DeviceAdapter(this, deviceList,
				R.layout.new_light_list_item_layout, null, null);
		gridView.setAdapter(adapter);

		gridView.setOnChangeListener(new DragGridView.OnChangeListener() {
			@Override
			public void onItemMoved(int fromPosition, int toPosition) {
				HashMap<String, Object> tempItem = deviceList.get(fromPosition);
				// The swaps carry the dragged item step by step to toPosition and shift the items
				// between by one place. For example, moving index 1 to 3 turns [a,b,c,d] into
				// [a,c,d,b].
				if (fromPosition < toPosition) {
					for (int i = fromPosition; i < toPosition; ++i) {
						Collections.swap(deviceList, i, i + 1);
					}
				} else if (fromPosition > toPosition) {
					for (int i = fromPosition; i > toPosition; --i) {
						Collections.swap(deviceList, i, i - 1);
					}
				}
				// deviceIds only exchanges its two end entries. The ids between them keep their
				// slots, even though deviceList has shifted those items by one.
				String temp = deviceIds[toPosition];
				deviceIds[toPosition] = deviceIds[fromPosition];
				deviceIds[fromPosition] = temp;

				deviceList.set(toPosition, tempItem);
				adapter.notifyDataSetChanged();
			}
		});

	}

	/**
	 * Compares exactly the first six bytes. Both arrays must have at least that length.
	 */
	public static boolean isSameMac(byte[] a, byte[] b) {
		for (int i = 0; i < 6; ++i) {
			if (a[i] != b[i])
				return false;
		}
		return true;
	}

	public void onPermissionsResult(int requestCode, String[] permissions,
											int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

	}

}
