package com.oblator.swit.smartswitch;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import com.oblator.seekbar.DelayMainActivity;
import com.oblator.swit.smartswitch.elanbon.ShowEQActivity;
import com.velmevan.demo.CommonUtils;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Shows per-device action dialogs for the device at deviceIds[selectedPosition] and sends its
 * commands through commandSender. Every dialog is held in dialog3, so opening a new one replaces
 * the reference to the previous one.
 */
public class Group1FolderActivity extends BaseActivity implements Runnable {
	private String[] deviceIds;
	private AlertDialog dialog3;
	private EditText channelEdit;
	private int commandCode;
	private byte commandType;
	private EditText curtainEdit;
	private TextView countdownText;
	private Timer countdownTimer;
	private int retryAttempts;
	private Timer retryTimer;
	private TimerTask retryTask;
	ProgressDialog progressDialog;
	public boolean busy;
	int pendingIndex;
	private Button actionButton;
	private TextView titleText;
	private String currentMac;
	private String defaultCode = "EHOME";
	private SwitchDatabase deviceManager = SwitchDatabase.getInstance();
	public final int ackCode;
	public final int defaultTimeout;
	public final int curtainType;
	public final int msgError;
	private int selectedPosition;
	private boolean irOpening;
	private int connectState;
	private SmartSwitchThread commandSender;
	private MediaPlayer mediaPlayer;
	private boolean isPlaying;
	public MessageHandler handler;
	Handler uiHandler;
	private DialogInterface.OnClickListener channelInputListener;
	private Handler countdownHandler;

	/**
	 * Asks for a curtain time. The dialog cannot be cancelled, so it closes only through Cancel or
	 * through OK, which hands the value to channelInputListener.
	 */
	public void chooseFromGallery() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View setView = inflater.inflate(R.layout.curtain_time, null);

		setView.setBackgroundColor(Color.WHITE);
		curtainEdit = (EditText) setView.findViewById(R.id.curtain_edit);
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		alertBuilder.setView(setView);
		alertBuilder.setNegativeButton(R.string.softkey_cancel, null);
		alertBuilder.setPositiveButton(R.string.softkey_ok,
				channelInputListener);
		alertBuilder.setCancelable(false);
		alertBuilder.show();

	}

	public void sendTimerCommand(int devicePosition) {
		connectState = ListDeviceActivity.toHexDigit(ListDeviceActivity
				.getNetworkType(this));
		// Without connection state 2 the query always goes out as type 6; only state 2 uses the
		// device's stored net kind.
		if (connectState != 2) {
			commandType = 6;
		} else {
			commandType = deviceManager
					.getNetKindOrDefault(deviceIds[selectedPosition]);
		}

		// retryAttempts is reset before each query, and the query is sent before the timer starts.
		// The first tick (what=1) comes 1500 ms later and then every 1500 ms until the timer is
		// cancelled.
		retryAttempts = 0;
		retryTimer = new Timer();
		retryTask = new TimerTask() {

			@Override
			public void run() {
				Message msg = new Message();
				msg.what = 1;
				countdownHandler.sendMessage(msg);
			}
		};
		byte[] devicemac = deviceManager.getMacBytes(deviceIds[selectedPosition]);
		commandSender.sendPresetCommand(devicemac, (byte) pendingIndex, commandType,
				ListDeviceActivity.deviceAddr);
		retryTimer.schedule(retryTask, 1500L, 1500L);

	}

	/**
	 * Shows the given seconds text and starts the one-second countdown ticks that drive it.
	 */
	private void showReverseTimeDialog(String second) {
		dialog3 = new AlertDialog.Builder(this).create();
		// show() must come before setContentView on the window. The AlertDialog installs its own
		// content on first show, which would replace a layout set earlier. The same order holds
		// for every dialog3 below.
		dialog3.show();
		Window window = dialog3.getWindow();
		window.setContentView(R.layout.curtain_time_reverse);
		window.setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		countdownText = (TextView) window
				.findViewById(R.id.reverse_time_text);
		countdownText.setText(second);
		startGalleryIntent();
	}

	public void startGalleryIntent() {
		// Posts what=5 once a second, first after 1000 ms. It runs until countdownTimer is
		// cancelled.
		countdownTimer = new Timer();
		countdownTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = 5;
				countdownHandler.sendMessage(msg);

			}
		}, 1000L, 1000L);
	}

	private void showDeviceInfoDialog(String ssid) {
		dialog3 = new AlertDialog.Builder(this).create();
		dialog3.show();
		dialog3.setCancelable(true);
		Window window = dialog3.getWindow();
		window.setContentView(R.layout.deviceinfodialog);
		window.setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		Button show = (Button) window.findViewById(R.id.deviceinfo_message);
		show.setText(getString(R.string.deviceinfo) + ": " + ssid);
		Button cancel = (Button) window.findViewById(R.id.deviceinfo_ok);
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog3.cancel();
			}
		});
	}

	/**
	 * 端口设置
	 */
	private void showPortSetDialog() {
		dialog3 = new AlertDialog.Builder(this).create();
		dialog3.show();
		dialog3.setCancelable(true);
		deviceManager.getKind(deviceIds[selectedPosition]);
		Window window = dialog3.getWindow();
		window.setContentView(R.layout.port_set_layout);
		window.setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		window.setWindowAnimations(R.style.AnimTop);
		Button port1 = (Button) window.findViewById(R.id.port1);
		Button port2 = (Button) window.findViewById(R.id.port2);
		Button port3 = (Button) window.findViewById(R.id.port3);
		// The server dialog reuses port_set_layout, and only this dialog makes the third button
		// visible.
		port3.setVisibility(View.VISIBLE);
		port1.setText("Port 1");
		port2.setText("Port 2");
		port3.setText("Port 3");
		port1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog3.cancel();
				// Each port button sends its fixed value (8000, 8001 or 992) through
				// sendValueCommand. That path checks the connection and picks the command code and
				// type.
				sendValueCommand(
						selectedPosition,
						(int) SwitchDatabase
								.getInstance()
								.getNetKindOrDefault(
										deviceIds[selectedPosition]),
						8000);
			}
		});
		port2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog3.cancel();
				sendValueCommand(
						selectedPosition,
						(int) SwitchDatabase
								.getInstance()
								.getNetKindOrDefault(
										deviceIds[selectedPosition]),
						8001);
			}
		});
		port3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog3.cancel();
				sendValueCommand(
						selectedPosition,
						(int) SwitchDatabase
								.getInstance()
								.getNetKindOrDefault(
										deviceIds[selectedPosition]),
						992);
			}
		});
		Button cancel = (Button) window.findViewById(R.id.device_cancel);
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog3.cancel();
			}
		});
	}

	/**
	 * Sends a byte payload to the device at devIndex. netType decides the command code only when
	 * connectState is 2.
	 */
	private void sendDataCommand(int devIndex, int netType, byte[] values) {
		connectState = ListDeviceActivity.toHexDigit(ListDeviceActivity
				.getNetworkType(this));
		// Checked before showProgress, so a missing sender or no connection (state 0) shows only a
		// toast and no progress dialog.
		if (commandSender == null || connectState == 0) {
			CommonUtils.showToast(
					getResources().getString(R.string.connectnetandcheck),
					Group1FolderActivity.this);
			return;
		}
		// Only a connectState of 2 with a net kind of 5 gives code 8866 and type 5; every other
		// case gives 80 and 6. For example, state 2 with kind 5 sends 8866/5, state 2 with kind 3
		// sends 80/6, and state 1 sends 80/6 whatever the kind.
		if (connectState != 2) {
			commandCode = 80;
			commandType = 6;
		} else if (netType == 5) {
			commandCode = 8866;
			commandType = 5;
		} else {
			commandCode = 80;
			commandType = 6;
		}
		showProgress(false);
		byte deviceKind = deviceManager
				.getKind(deviceIds[devIndex]);
		commandSender.sendDeviceCommand(deviceManager.getMacBytes(deviceIds[devIndex]), commandCode,
				deviceKind, values, ListDeviceActivity.deviceAddr, commandType);
	}

	/**
	 * Same as sendDataCommand, but the payload is a single int value.
	 */
	private void sendValueCommand(int devIndex, int netType, int value) {
		connectState = ListDeviceActivity.toHexDigit(ListDeviceActivity
				.getNetworkType(this));
		if (commandSender == null || connectState == 0) {
			CommonUtils.showToast(
					getResources().getString(R.string.connectnetandcheck),
					Group1FolderActivity.this);
			return;
		}
		// Same code and type mapping as sendDataCommand; keep the two in step.
		if (connectState != 2) {
			commandCode = 80;
			commandType = 6;
		} else if (netType == 5) {
			commandCode = 8866;
			commandType = 5;
		} else {
			commandCode = 80;
			commandType = 6;
		}

		showProgress(false);
		byte deviceKind = deviceManager
				.getKind(deviceIds[devIndex]);
		commandSender.sendValueCommand(deviceManager.getMacBytes(deviceIds[devIndex]),
				commandCode, deviceKind, value, ListDeviceActivity.deviceAddr,
				commandType);
	}

	/**
	 * 服务器设置
	 */
	private void showServerSetDialog() {
		dialog3 = new AlertDialog.Builder(this).create();
		dialog3.show();
		dialog3.setCancelable(true);
		deviceManager.getKind(deviceIds[selectedPosition]);
		Window window = dialog3.getWindow();
		window.setContentView(R.layout.port_set_layout);
		window.setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		window.setWindowAnimations(R.style.AnimTop);
		Button server1 = (Button) window.findViewById(R.id.port1);
		Button server2 = (Button) window.findViewById(R.id.port2);
		server1.setText("Server 1");
		server2.setText("Server 2");
		// Each server button sends its UiState code as the value through sendValueCommand.
		server1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog3.cancel();
				sendValueCommand(
						selectedPosition,
						(int) SwitchDatabase
								.getInstance()
								.getNetKindOrDefault(
										deviceIds[selectedPosition]),
						UiState.server1);
			}
		});
		server2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog3.cancel();
				sendValueCommand(
						selectedPosition,
						(int) SwitchDatabase
								.getInstance()
								.getNetKindOrDefault(
										deviceIds[selectedPosition]),
						UiState.server2);
			}
		});
		Button cancel = (Button) window.findViewById(R.id.device_cancel);
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog3.cancel();
			}
		});
	}

	private void showDeviceDialog() {

		dialog3 = new AlertDialog.Builder(this).create();
		dialog3.show();
		dialog3.setCancelable(true);

		// The kind decides the layout here and which extra buttons are wired below.
		byte type = deviceManager.getKind(this.deviceIds[selectedPosition]);
		Window window = dialog3.getWindow();
		// these device kinds get the dialog with the delay/timer button
		if (type == 31
				|| type == 1
				|| type == 2
				|| type == 3
				|| type == 7
				|| type == 33
				|| type == 16) {
			window.setContentView(R.layout.devicedialog_delay);
		} else {
			window.setContentView(R.layout.devicedialog);
		}

		window.setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		window.setWindowAnimations(R.style.AnimTop);
		Button deviceTiming = (Button) window.findViewById(R.id.device_btn1);
		Button deviceLock = (Button) window.findViewById(R.id.device_btn2);
		Button picture = (Button) window.findViewById(R.id.device_btn3);
		Button config = (Button) window.findViewById(R.id.device_btn4);
		Button info = (Button) window.findViewById(R.id.device_btn5);
		Button stop = (Button) window.findViewById(R.id.device_btn6);
		Button deleteDevice = (Button) window.findViewById(R.id.device_btn7);
		Button deviceInfo = (Button) window.findViewById(R.id.device_btn8);

		Button btn_eq = (Button) window
				.findViewById(R.id.device_btn_elec);
		Button changeIp = (Button) window
				.findViewById(R.id.change_ip);
		Button changePort = (Button) window
				.findViewById(R.id.change_port);

		if (type == 31
				|| type == 1
				|| type == 2
				|| type == 3
				|| type == 7
				|| type == 33
				|| type == 16) {
			// Kind 33 adds electricity, server and port entries and hides the AP/alarm config
			// button.
			if (type == 33) {
				btn_eq.setVisibility(View.VISIBLE);
				changeIp.setVisibility(View.VISIBLE);
				changePort.setVisibility(View.VISIBLE);
				config.setVisibility(View.GONE);
				btn_eq.setText("Electricity consumption");
				btn_eq.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (dialog3 != null && dialog3.isShowing()) {
							dialog3.cancel();
						}
						Intent eq_intent = new Intent(
								Group1FolderActivity.this, ShowEQActivity.class);// 显示电量
						eq_intent.putExtra("mac", deviceIds[selectedPosition]);
						startActivity(eq_intent);
					}
				});
				changeIp.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (dialog3 != null && dialog3.isShowing()) {
							dialog3.cancel();
						}
						showServerSetDialog();// 服务器设置
					}
				});
				changePort.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (dialog3 != null && dialog3.isShowing()) {
							dialog3.cancel();
						}
						showPortSetDialog();// 端口设置
					}
				});
			}

			Button setTimer = (Button) window.findViewById(R.id.device_btn10);
			// For kind 16 the timer button is relabelled and, on click, asks for a curtain time
			// instead of opening DelayMainActivity.
			if (type == 16) {
				setTimer.setText(R.string.tracktime);
			}
			setTimer.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog3.cancel();
					// The kind is read again at click time rather than reusing the value from when
					// the dialog opened.
					byte type = deviceManager
							.getKind(deviceIds[selectedPosition]);
					if (type == 16) {
						chooseFromGallery();
					} else {
						Intent fp_intent = new Intent(
								Group1FolderActivity.this,
								DelayMainActivity.class);
						fp_intent.putExtra("devicemac",
								deviceIds[selectedPosition]);
						fp_intent.putExtra("devicekind", (int) type);
						startActivity(fp_intent);
					}
				}
			});
		}

		// Kind 9 turns the config button into alarm info, and its click opens the alarm name
		// dialog instead of AP config.
		if (type == 9) {
			config.setText(R.string.alarminfo);
		} else {
			config.setText(R.string.apconfig);
		}
		// A lock value of 1 means locked. The label offers unlock, and the click sends 0x18; any
		// other value sends 0x17.
		if (deviceManager.getLock(deviceIds[selectedPosition]) == 1) {
			deviceLock.setText(R.string.unlocklabel);
		} else {
			deviceLock.setText(R.string.addlocklabel);
		}

		deviceTiming.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog3.cancel();
				Notifier.cancel();

				if (mediaPlayer != null) {
					mediaPlayer.stop();
					isPlaying = false;
				}

				// Playback and notifications are stopped before leaving, and irOpening is set
				// before SetTimeList starts with request code 0.
				irOpening = true;
				Intent intent = new Intent();
				intent.setClass(Group1FolderActivity.this, SetTimeList.class);
				byte[] devicemac = deviceManager
						.getMacBytes(deviceIds[selectedPosition]);
				intent.putExtra("mac", devicemac);
				startActivityForResult(intent, 0);
			}
		});
		deviceLock.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog3.cancel();
				if (deviceManager.getLock(deviceIds[selectedPosition]) == 1) {
					sendCommandForced(selectedPosition, (byte) 0x18,
							deviceManager
									.getNetKindOrDefault(deviceIds[selectedPosition]));
				} else {
					sendCommandForced(selectedPosition, (byte) 0x17,
							deviceManager
									.getNetKindOrDefault(deviceIds[selectedPosition]));
				}
			}
		});
		picture.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog3.cancel();
				showPictureActionDialog();
			}
		});
		config.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog3.cancel();

				byte type = deviceManager
						.getKind(deviceIds[selectedPosition]);
				if (type == 9) {
					showAlarmNameDialog(R.string.alarminfo,
							deviceIds[selectedPosition]);
				} else {
					startApConfig();
				}
			}
		});
		info.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog3.cancel();

				// Only a missing sender is checked here. connectState is not consulted, and
				// nothing is shown to the user when this returns.
				if (commandSender == null)
					return;
				showProgress(false);
				byte deviceKind = deviceManager
						.getKind(deviceIds[selectedPosition]);
				commandSender.sendStatusPacket(
						deviceManager.getMacBytes(deviceIds[selectedPosition]),
						deviceKind, (byte) 0x1A, ListDeviceActivity.deviceAddr, deviceManager
								.getNetKindOrDefault(deviceIds[selectedPosition]));
			}
		});
		stop.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog3.cancel();

				if (commandSender == null)
					return;
				showProgress(false);
				byte deviceKind = deviceManager
						.getKind(deviceIds[selectedPosition]);
				commandSender.sendStatusPacket(
						deviceManager.getMacBytes(deviceIds[selectedPosition]),
						deviceKind, (byte) 0x1B, ListDeviceActivity.deviceAddr, deviceManager
								.getNetKindOrDefault(deviceIds[selectedPosition]));
			}
		});
		deleteDevice.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog3.cancel();
				showDeleteDialog();
			}
		});
		deviceInfo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog3.cancel();
				showDeviceInfoDialog(deviceIds[selectedPosition]);
			}
		});
		Button cancel = (Button) window.findViewById(R.id.device_cancel);
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog3.cancel();
			}
		});
	}

	public void startApConfig() {
		// connectState is only refreshed by the send methods; it is not re-read here. Until one of
		// them has run it holds its default of 0, and AP config is refused.
		if (connectState != 2) {
			showToast(R.string.connectnet);
			return;
		}
		Notifier.cancel();
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			isPlaying = false;
		}
		Intent intent = new Intent(Group1FolderActivity.this,
				ApconfigActivity.class);
		startActivityForResult(intent, 1);
	}

	/**
	 * Back is always consumed here, so super never sees it. In landscape (orientation 2) the first
	 * press only switches to portrait. The configuration does not change until the rotation is
	 * applied, so the portrait check below fails on that same press. A later press in portrait
	 * finishes the activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			Notifier.cancel();
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				isPlaying = false;
			}
			// Orientation 2 is landscape and 1 is portrait.
			if (getResources().getConfiguration().orientation == 2) {
				setFullScreenLayout(2);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			if (getResources().getConfiguration().orientation == 1) {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
