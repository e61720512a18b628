package com.oblator.swit.smartswitch;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.oblator.camera.PlayVideoFragment;
import com.oblator.camera.view.MessageDialog;
import com.velmevan.demo.MYApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class Group1FolderActivity extends BaseActivity implements Runnable {
	private static int maxItems = 100;
	private DeviceAdapter adapter;
	/** 设备id **/
	private String[] memberId;
	private int viceIndex;
	private AlertDialog dialog3;
	private String macAddress;
	private EditText idEditText;
	private EditText passwordEdit;
	private int commandCode;
	/** 提交类型 */
	private byte commandType;
	private int alarmFlag;
	private PlayVideoFragment mPlayVideo;
	/** 显示监视器 */
	private TextView v_direct;
	private FragmentManager mFragmentManager;
	private FragmentTransaction mFragmentTransaction;
	private LinearLayout mRootView;
	private DragGridView gridView;
	private EditText editAlarm1;
	private EditText editAlarm2;
	private EditText editAlarm3;
	private EditText editAlarm4;
	private EditText editAlarm5;
	private EditText editAlarm6;
	private EditText editAlarm7;
	private EditText editAlarm8;
	private LayoutInflater inflater;
	private LinearLayout folderGridViewLayout;
	private LinearLayout btnLayout;
	/** 视频 */
	private FrameLayout f_layou;
	private EditText channelEditText;
	private TextView timeText;
	private Timer countdownTimer;
	private int retryCounter;
	private Timer retryTimer;
	private TimerTask retrySendTask;
	private int counter;
	/** 进度 **/
	ProgressDialog progressDialog;
	public boolean busy;
	int pendingIndex;
	private ImageButton imageButton;
	private Button startButton;
	private TextView titleText;
	private String currentMac;
	private ImageView headImageView;
	private ImageView beLowImageView;
	private ImageView curAlarm;
	/** 默认密码. */
	private String defaultCode = "EHOME";
	/** 首次运行 */
	private boolean firstLoad = true;
	private SwitchDatabase deviceManager = SwitchDatabase.getInstance();
	public final int ackCode = 1;
	public final int defaultTimeout = 2;
	public final int stateThree = 3;
	public final int curtainType = 4;
	public final int alarmType = 5;
	public final int stateSix = 6;
	public final int irType = 7;
	public final int cancelMessage = 8;
	public final int cameraMenuId = 14;
	public final int errorMessage = 16;
	public final int msgError = 11;
	private ArrayList<HashMap<String, Object>> deviceList = new ArrayList<HashMap<String, Object>>();
	private int currentIndex = 0;
	private int deviceCount = 0;
	private int selected = 0;
	private int currentSubIndex = 0;
	private byte timeValue = 0;
	private boolean machineTypeOpen = false;
	private boolean magicGroupState = false;
	/** 网络类型 */
	private int connectState = 0;
	/** 命令发送 */
	private SmartSwitchThread commandSender = null;
	private boolean progressVisible = true;
	/** 是否震动*/
	private boolean vibrateEnabled = false;
	private String[][] deviceNameTable = new String[100][2];
	private int deviceNameCount = 0;
	private byte[] timeBytes = new byte[6];
	private MediaPlayer mediaPlayer = null;
	private boolean isPlaying = false;
	private String[] memberName = new String[8];
	private boolean isDialogOpen = false;
	private boolean isEditing = false;
	private String pendingDeviceId = null;
	/**灯图标*/
	private int[] imageIds = new int[] { R.raw.deviceicon1,
			R.raw.deviceicon2, R.raw.deviceicon3, R.raw.deviceicon4,
			R.raw.deviceicon5, R.raw.deviceicon6, R.raw.deviceicon7,
			R.raw.deviceicon8, R.raw.deviceicon9, R.raw.deviceicon10,
			R.raw.deviceicon11, R.raw.deviceicon12, R.raw.deviceicon13,
			R.raw.deviceicon14, R.raw.deviceicon15, R.raw.deviceicon16,
			R.raw.deviceicon17, R.raw.deviceicon18, R.raw.deviceicon19,
			R.raw.deviceicon20, R.raw.deviceicon21, R.raw.deviceicon22,
			R.raw.deviceicon23, R.raw.deviceicon24, R.raw.deviceicon25,
			R.raw.deviceicon26 };
	/**灯图标*/
	private int[] iconBigResIds = new int[] { R.raw.deviceiconb1,
			R.raw.deviceiconb2, R.raw.deviceiconb3, R.raw.deviceiconb4,
			R.raw.deviceiconb5, R.raw.deviceiconb6, R.raw.deviceiconb7,
			R.raw.deviceiconb8, R.raw.deviceiconb9, R.raw.deviceiconb10,
			R.raw.deviceiconb11, R.raw.deviceiconb12, R.raw.deviceiconb13,
			R.raw.deviceiconb14, R.raw.deviceiconb15, R.raw.deviceiconb16,
			R.raw.deviceiconb17, R.raw.deviceiconb18, R.raw.deviceiconb19,
			R.raw.deviceiconb20, R.raw.deviceiconb21, R.raw.deviceiconb22,
			R.raw.deviceiconb23, R.raw.deviceiconb24, R.raw.deviceiconb25,
			R.raw.deviceiconb26 };

	public MessageHandler handler = new MessageHandler(this);

	/** 保存八个子设备名称 */
	private DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The eight edit fields map in order to sub-device slots 0 to 7 of the selected entry.
			memberName[0] = editAlarm1.getText().toString();
			memberName[1] = editAlarm2.getText().toString();
			memberName[2] = editAlarm3.getText().toString();
			memberName[3] = editAlarm4.getText().toString();
			memberName[4] = editAlarm5.getText().toString();
			memberName[5] = editAlarm6.getText().toString();
			memberName[6] = editAlarm7.getText().toString();
			memberName[7] = editAlarm8.getText().toString();
			deviceManager.updateShineijiNames(memberId[selected], memberName);
		}
	};

	private DialogInterface.OnClickListener lookalarmListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// memberId is indexed up to deviceList.size(), so it must be at least that long. If
			// several entries match, the last one wins. With no match, currentIndex keeps its
			// previous value.
			for (int i = 0; i < deviceList.size(); i++) {
				if (macAddress.equals(memberId[i])) {
					currentIndex = i;
				}
			}
			showAlarmSettingsDialog(currentIndex);
		}
	};

	/** 群名更名操作 */
	private DialogInterface.OnClickListener nameListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			final String newName = idEditText.getText().toString();
			hideKeyboard();
			// An empty name is ignored and nothing is renamed.
			if (newName.length() > 0) {
				// Kind 10 entries are groups. The new name must not already be used by another
				// kind 10 entry, because the group name doubles as the key in memberId.
				if (deviceManager.getKind(memberId[selected]) == 10) {

					if (deviceManager.hasKindForMac((byte) 10, newName)) {
						showToast(R.string.nameexist);
					} else {
						deviceManager.updateGroupNameAll(memberId[selected],
								newName);
						deviceManager.renameDeviceNames(memberId[selected],
								newName);

						// The group's picture in /AMYPIC is named after the group, so it is
						// renamed too. This happens only when external storage is mounted and the
						// file exists.
						String state = Environment.getExternalStorageState();
						File file = new File(Environment
								.getExternalStorageDirectory() + "/AMYPIC",
								memberId[selected] + ".jpg");
						if (state.equals(Environment.MEDIA_MOUNTED)) {

							if (file.exists()) {
								file.renameTo(new File(Environment
										.getExternalStorageDirectory()
										+ "/AMYPIC", newName + ".jpg"));
							}
						}

						// memberId is updated only after the database rename, so later lookups
						// through memberId[selected] use the new name.
						memberId[selected] = newName;
						refreshAdapter();
					}
				} else {
					// Entries of other kinds rename only the zone chosen by currentSubIndex.
					deviceManager.updateZoneName(memberId[selected], newName,
							(byte) currentSubIndex);
					refreshAdapter();
				}

			}
		}
	};

	private View.OnClickListener iconMenuListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ir_btn1:

				dialog3.cancel();
				// A lock value of 1 sends command 0x18, any other value sends 0x17. Every branch
				// closes dialog3 first.
				if (deviceManager.getLock(memberId[selected]) == 1) {
					sendCommandForced(selected, (byte) 0x18,
							deviceManager.getNetKindOrDefault(memberId[selected]));
				} else {

					sendCommandForced(selected, (byte) 0x17,
							deviceManager.getNetKindOrDefault(memberId[selected]));
				}

				break;
			case R.id.ir_btn2:

				dialog3.cancel();
				showPictureActionDialog();
				break;
			case R.id.ir_btn3:
				dialog3.cancel();
				startApConfig();
				break;

			case R.id.ir_btn4:
				dialog3.cancel();
				showDeleteDialog();
				break;
			default:
				dialog3.cancel();
				break;
			}
		}
	};

	Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only message 1 triggers a refresh of device states.
			if (msg.what == 1) {
				refreshDeviceStates();
			}
			super.handleMessage(msg);
		}
	};

	private DialogInterface.OnClickListener inputListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Returns before parsing so an empty field never reaches Integer.parseInt. Any
			// non-digit text still makes parseInt throw.
			if (channelEditText.length() == 0) {
				return;
			}
			String channelString = channelEditText.getText().toString();

			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			if (imm.isActive()) {
				imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
						InputMethodManager.HIDE_NOT_ALWAYS);
			}

			// busy and pendingIndex are set before sending. countdownHandler reads pendingIndex on
			// every retry.
			busy = true;
			pendingIndex = Integer.parseInt(channelString);

			sendTimerCommand(pendingIndex);

			showReverseTimeDialog(channelString);
		}
	};

	/** 1: 重发命令; 5: 倒计时减一秒 */
	private Handler countdownHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// Retry policy: ticks with retryCounter 0 and 1 send the original commandType.
				// From 2 on, type 6 is sent. On the tick where the counter is 4 the timer is
				// cancelled, but that tick still sends once more.
				if (retryCounter > 1) {
					commandType = 6;
				}
				if (retryCounter > 3) {
					retryTimer.cancel();
				}
				retryCounter++;
				commandSender.sendPresetCommand(
						deviceManager.getMacBytes(memberId[selected]),
						(byte) pendingIndex, commandType,
						ListDeviceActivity.deviceAddr);
			} else if (msg.what == 5) {
				// The countdown reads its current value back from timeText, so that view must hold
				// a plain integer before the first tick. At zero the timer and dialog are stopped
				// and busy is cleared, which lets a new timer command start.
				int remaining = Integer.parseInt(timeText.getText().toString()) - 1;
				timeText.setText(Integer.toString(remaining));
				if (remaining == 0) {
					busy = false;
					countdownTimer.cancel();
					dialog3.cancel();
				}
			}
		}
	};

	private DialogInterface.OnClickListener lookListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
	};

	private DialogInterface.OnClickListener idReadListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			idEditText.getText().toString();
		}
	};

	private DialogInterface.OnClickListener addDeviceListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			final String idString = idEditText.getText().toString();
			final String passString = passwordEdit.getText().toString();
			// Only an id of exactly 16 characters is accepted.
			if (idString.length() == 16) {
				// insertControlDevice returning true is treated as "already present" and only a
				// toast is shown. Otherwise the device is tied to the current group and the
				// password is stored as its zone 0 name.
				if (deviceManager.insertControlDevice((byte) 12, null,
						(byte) 0x01, (byte) 0x00, (byte) 0x00, idString)) {
					showToast(R.string.ipcameraexit);
				} else {
					deviceManager.updateGroupNameByMac(idString, currentMac);
					deviceManager.updateZoneName(idString, passString, (byte) 0x00);
					addItem(idString);
				}
			} else {
				showToast(R.string.idlength);
			}
		}
	};

	private DialogInterface.OnClickListener passwordCheckListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			String idString = idEditText.getText().toString();
			String passwordString = passwordEdit.getText().toString();
			// This listener only warns about empty fields. It saves nothing.
			if (idString.length() == 0 || passwordString.length() == 0) {

				showToast(R.string.pwdnull);
			}
		}
	};

	public void vibrate(int duration, int repeat) {
		// Nothing happens unless vibrateEnabled is set.
		if (vibrateEnabled) {
			Vibrator vibrator = (Vibrator) getApplication().getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(new long[] { 100L, 60L, 200L, 1000L }, repeat);
			vibrator.vibrate(duration);
		}
	}

	public void closeVideo() {
		// The player is released before its fragment is removed. mPlayVideo is then set to null,
		// so a second call skips this block but still resets the two views.
		if (mPlayVideo != null) {
			mPlayVideo.releasePlayer();
			mFragmentManager = this.getFragmentManager();
			mFragmentTransaction = mFragmentManager.beginTransaction();
			mFragmentTransaction.remove(mPlayVideo);
			mFragmentTransaction.commit();
			mPlayVideo = null;
		}
		f_layou.setVisibility(View.GONE);
		v_direct.setVisibility(View.VISIBLE);
	}

	/** 提示框，确认后关闭视频 */
	private void showCloseVideoDialog(String title, String message) {
		final MessageDialog messageDialog = new MessageDialog(this, 8);
		messageDialog.setTitleText(title).setContentText(message)
				.setConfirmText(getResources().getString(R.string.dialog_ok))
				.setConfirmClickListener(new MessageDialog.DialogClickListener() {
					@Override
					public void onClick(MessageDialog dialog) {
						closeVideo();
						messageDialog.dismiss();
					}
				}).show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(1);
		getWindow().setFlags(1024, 1024);
		// currentMac comes from the "group1" intent extra. The group's devices are loaded from it
		// before the views are built.
		currentMac = getIntent().getStringExtra("group1");
		setContentView(R.layout.group1_list_device_item);
		connectState = getConnectState(ListDeviceActivity.getNetworkType(this));
		ListDeviceActivity.addActivity(this);
		loadGroupDevices(currentMac);
		initViews();
		MYApplication application = (MYApplication) getApplication();
		f_layou = (FrameLayout) findViewById(R.id.folderframeLayout1);
		folderGridViewLayout = (LinearLayout) findViewById(R.id.folder_gridview_linearlayout);
		mRootView = (LinearLayout) findViewById(R.id.group_root_layout);
		v_direct = (TextView) findViewById(R.id.video_text);
		application.setFlagC(false);
		inflater = LayoutInflater.from(this);
	}

	/** 循环播放提示音 */
	private void playAlarmSound() {
		// isPlaying keeps a second player from being created while one is active. Only the
		// completion callback clears it.
		if (isPlaying == false) {
			isPlaying = true;
			mediaPlayer = MediaPlayer.create(Group1FolderActivity.this,
					R.raw.mldn);
			if (null != mediaPlayer) {
				mediaPlayer.stop();
			}
			mediaPlayer.setLooping(true);

			mediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							isPlaying = false;
							mediaPlayer.release();
						}
					});
			try {
				mediaPlayer.prepare();
				mediaPlayer.start();
			} catch (Exception e) {
				logMessage(firstLoad, "\ufffd\u013c\ufffd\ufffd\ufffd\ufffd\u0173\ufffd\ufffd\ufffd\ufffd\ucce3\ufffd\ufffd"
						+ e);
			}
		}
	}

	/** 获取当前时间，时间精确到秒 */
	private String getCurrentTime() {
		Time time = new Time();
		time.setToNow();
		// Packs the time as six bytes with the year reduced below 2000. Time.month is 0-based, so
		// January (0) is stored as 1.
		timeBytes[0] = (byte) (time.year % 2000);
		timeBytes[1] = (byte) (time.month + 1);
		timeBytes[2] = (byte) time.monthDay;
		timeBytes[3] = (byte) time.hour;
		timeBytes[4] = (byte) time.minute;
		timeBytes[5] = (byte) time.second;
		// Rebuilds the text from the packed bytes with a "20" prefix. Fields are not zero-padded,
		// so minute 7 prints as "7", not "07".
		String timeString = "20" + (int) timeBytes[0] + "-" + (int) timeBytes[1] + "-"
				+ (int) timeBytes[2] + " " + (int) timeBytes[3] + ":"
				+ (int) timeBytes[4] + ":" + (int) timeBytes[5];
		logMessage(firstLoad, timeString);
		return timeString;
	}
}
