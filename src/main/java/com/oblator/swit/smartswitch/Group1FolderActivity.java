/*
 * Shows and controls the devices that belong to one group, whose name arrives in the "group1"
 * intent extra. loadDevices reads the group's rows from SwitchDatabase into two parallel
 * structures, deviceIds and deviceList, and DeviceAdapter draws one cell per key in a
 * DragGridView. Taps and long presses go through onDeviceClick, toggleDevice and a family of
 * dialogs to sendControl and its siblings, which hand packets to the SmartSwitchThread that
 * onResume creates and onPause stops. Replies come back to MessageHandler, which writes state into
 * the database and redraws through paraRefresh. Camera entries log in on DeviceLoginThread and
 * stream into a PlayVideoFragment inside cameraContainer. Most dialog buttons act on
 * deviceIds[selectedPosition] at click time, and dialog3 always holds whichever custom dialog was
 * opened last.
 */
package com.oblator.swit.smartswitch;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Time;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.macrovideo.sdk.custom.DeviceInfo;
import com.macrovideo.sdk.media.LoginHandle;
import com.macrovideo.sdk.media.LoginHelperEX;
import com.macrovideo.sdk.setting.DateTimeInfo;
import com.macrovideo.sdk.setting.DeviceDateTimeSettingEX;
import com.oblator.camera.EditCameraLocalPassActivity;
import com.oblator.camera.NetworkSettingActivity;
import com.oblator.camera.NewAddNetworkDevice;
import com.oblator.camera.NewCameraConfigurationActivity;
import com.oblator.camera.PlayRecodVideoTimeSelectActivity;
import com.oblator.camera.PlayVideoFragment;
import com.oblator.camera.RecordingSettingActivity;
import com.oblator.camera.ShowPicActivity;
import com.oblator.camera.view.MessageDialog;
import com.oblator.irswitch.IrMainActivity;
import com.oblator.seekbar.DelayMainActivity;
import com.oblator.seekbar.LoadingDialog;
import com.oblator.swit.smartswitch.elanbon.ShowEQActivity;
import com.velmevan.demo.CommonUtils;
import com.velmevan.demo.MYApplication;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings("deprecation")
public class Group1FolderActivity extends BaseActivity implements Runnable {
	private static int maxItems = 100;
	private DeviceAdapter adapter;
	/**
	 * Database keys in grid order, kept index-aligned with deviceList so that cell i shows
	 * deviceIds[i]. loadDevices reallocates it with 100 slots, and only the first
	 * deviceList.size() slots are meaningful. Every move, insert and removal must update both
	 * structures together, or cells will show the wrong device.
	 */
	private String[] deviceIds;
	private int viceIndex;
	/**
	 * The custom dialog opened most recently. Each show...Dialog method overwrites this field, so
	 * a button handler that calls dialog3.cancel() closes whichever dialog was assigned last.
	 * Handlers cancel it before opening the next dialog, because the next dialog reuses the field.
	 */
	private AlertDialog dialog3;
	/**
	 * Key of the device whose alarm popup was shown last. lookalarmListener reads it to find that
	 * device's grid position.
	 */
	private String alarmMac;
	private EditText inputDialogEditText;
	private EditText passwordEdit;
	/**
	 * Destination code for the next send. The send methods choose 80 or 8866 from the network
	 * state and the device's net kind.
	 */
	private int commandCode;
	/** 提交类型 */
	private byte commandType;
	/**
	 * Mode chosen in the alarm settings dialog: 0 for the home row, 1 for the out row, 2 for the
	 * none row. encodeMode turns it into the bit that is sent.
	 */
	private int alarmStatus;
	/**
	 * Set only while a camera stream is shown. MessageHandler creates it after a successful login,
	 * and closeVideo releases it and sets it back to null. Several settings buttons test it to
	 * decide whether the stream must be stopped first.
	 */
	private PlayVideoFragment videoFragment;
	/** 显示监视器 */
	private TextView loadingText;
	/**
	 * Both fragment fields are reassigned on every add or remove, so no transaction outlives the
	 * method that begins it.
	 */
	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;
	private LinearLayout rootLayout;
	/**
	 * The grid that shows the group's devices. Its move callback reorders deviceIds and deviceList
	 * together.
	 */
	private DragGridView dragGridView;
	private EditText alarmNameEdit1;
	private EditText alarmNameEdit2;
	private EditText alarmNameEdit3;
	private EditText alarmNameEdit4;
	private EditText alarmNameEdit5;
	private EditText alarmNameEdit6;
	private EditText alarmNameEdit7;
	private EditText alarmNameEdit8;
	private LayoutInflater inflater;
	private LinearLayout contentLayout;
	private LinearLayout folderLayout;
	/** 视频 */
	private FrameLayout cameraContainer;
	/**
	 * Seconds field of the travel-time dialog. inputListener reads it when OK is pressed.
	 */
	private EditText travelTimeInput;
	/**
	 * Countdown label in the dialog from showReverseTimeDialog. The what=5 branch of
	 * countdownHandler both reads and rewrites it.
	 */
	private TextView timeText;
	/**
	 * One-second timer for the countdown. startCountdownTimer cancels any previous instance before
	 * it creates a new one.
	 */
	private Timer countdownTimer;
	/**
	 * Number of resends done by retryTimer since sendTimerCommand last reset it to 0.
	 */
	private int retryCounter;
	private Timer retryTimer;
	private TimerTask retryTask;
	/**
	 * Grid position of the cell whose icon was long-pressed. onActivityResult uses it, for request
	 * 13, to know which device gets the chosen icon.
	 */
	private int counter;
	/** 进度 **/
	ProgressDialog waitDialogProgress;
	/**
	 * True from the moment a travel time is sent until the countdown reaches zero.
	 */
	public boolean busy;
	/**
	 * Seconds typed into the travel-time dialog. Both the first send and every resend cast it to a
	 * byte.
	 */
	int travelTime;
	private ImageButton secondMenuTitleBackButton;
	private Button secondMenuTitleMoreButton;
	private TextView secondMenuTitleTextView;
	/**
	 * Group name from the intent. It filters the loadDevices query, becomes the group name of
	 * cameras added here, and is the group that deleteGroup rewrites after sorting.
	 */
	private String folderName;
	private ImageView homeAlarmIcon;
	private ImageView headerImage;
	private ImageView footerImage;
	/** 默认密码. */
	private String defaultCode = "EHOME";
	/** 首次运行 */
	private boolean firstLoad = true;
	/**
	 * Shared database singleton. Nearly every lookup in this class passes it a deviceIds entry as
	 * the key.
	 */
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
	/**
	 * One map per grid cell, holding only the "StringMac" key. DeviceAdapter reads each device
	 * through deviceIds[position] and the database, not through this map. paraRefresh copies the
	 * keys back into the maps.
	 */
	private ArrayList<HashMap<String, Object>> deviceList = new ArrayList<HashMap<String, Object>>();
	/**
	 * Grid position of the alarm device whose settings dialog is open. The dialog's OK button
	 * sends to this position, not to the position the dialog was opened with, so callers set it
	 * first.
	 */
	private int currentIndex = 0;
	/**
	 * Number of cells captured when sort mode ends. It sizes the arrays that are written back to
	 * the database.
	 */
	private int deviceCount = 0;
	/**
	 * Grid position that the open dialog acts on. It is set when a dialog is opened from a cell,
	 * and handlers read deviceIds[selectedPosition] when their button is pressed.
	 */
	private int selectedPosition;
	/**
	 * Name slot, 0 to 2, being renamed. nameListener passes it as the zone byte to updateZoneName.
	 */
	private int currentSubIndex = 0;
	private byte timeValue = 0;
	private boolean machineTypeOpen = false;
	private boolean magicGroupState = false;
	/** 网络类型 */
	private int connectState = 0;
	/** 命令发送 */
	private SmartSwitchThread commandSender = null;
	/**
	 * False while a wait dialog from showWaitDialog is up. dismissProgress dismisses only when it
	 * is false and then sets it back to true, so a second reply or a timeout for the same send
	 * does not dismiss twice.
	 */
	private boolean progressVisible = true;
	/** 是否震动*/
	private boolean vibrateEnabled = false;
	/**
	 * Alarm history rows filled by loadAlarms. Column 0 holds the zone name and column 1 the time.
	 * At most 100 rows fit, which matches the cap in loadAlarms.
	 */
	private String[][] alarmTable = new String[100][2];
	/**
	 * Number of valid rows in alarmTable after the last loadAlarms.
	 */
	private int alarmCount;
	/**
	 * Scratch buffer that getCurrentTime overwrites on every call. It holds the year within the
	 * century, month, day, hour, minute and second.
	 */
	private byte[] timeBytes = new byte[6];
	/**
	 * Looping alarm sound. The back button, the timing button, openCollect and startApConfig stop
	 * it, and onDestroy releases it.
	 */
	private MediaPlayer mediaPlayer = null;
	/**
	 * Keeps playAlarmSound from restarting the sound while it is already playing. Every place that
	 * stops the player clears it.
	 */
	private boolean isPlaying = false;
	/**
	 * Eight zone names of an alarm device. showAlarmNameDialog loads them and confirmListener
	 * saves them.
	 */
	private String[] alarmValues = new String[8];
	private boolean isDialogOpen = false;
	private boolean isEditing = false;
	/**
	 * Key of the device whose status reported bit 0x80. The background run() reads it once, two
	 * seconds later.
	 */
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
	/**
	 * Set before leaving for the IR or timer screens. onResume then clears it and redraws the grid
	 * to show any changes made there.
	 */
	private boolean irOpening = false;
	private EditText nameEdit;
	/**
	 * Set before opening CollectActivity or the IR screen. On return, onResume appends any keys
	 * collected in UiState.groupOneMacs and then clears it.
	 */
	private boolean pendingChange = false;
	private ImageView titleImageView;
	private String DEBUG_TAG = "EHOME";
	int clickPosition;
	private EditText channelEdit;
	/**
	 * Last slider position the user dragged to, from 0 to 100. It is sent when the finger lifts.
	 * All sliders share this one field.
	 */
	private byte seekValue;
	/**
	 * Which of a cell's three button slots, 0 to 2, had its icon long-pressed. onActivityResult
	 * passes it to updateImage together with counter.
	 */
	private int dataType;

	/**
	 * Receives every reply from SmartSwitchThread and every result from the camera login thread,
	 * and runs them on the main thread.
	 */
	public MessageHandler handler = new MessageHandler(this);

	/** 保存八个子设备名称 */
	private DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
		// Positive button of the zone-name dialog. It saves under deviceIds[selectedPosition],
		// which is the same key that the config button used to open the dialog.
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The eight fields are read in order, so alarmValues[k] is the name of zone k+1.
			// findFlagIndex returns that zone number for an alarm.
			alarmValues[0] = alarmNameEdit1.getText().toString();
			alarmValues[1] = alarmNameEdit2.getText().toString();
			alarmValues[2] = alarmNameEdit3.getText().toString();
			alarmValues[3] = alarmNameEdit4.getText().toString();
			alarmValues[4] = alarmNameEdit5.getText().toString();
			alarmValues[5] = alarmNameEdit6.getText().toString();
			alarmValues[6] = alarmNameEdit7.getText().toString();
			alarmValues[7] = alarmNameEdit8.getText().toString();
			deviceManager.updateShineijiNames(deviceIds[selectedPosition], alarmValues);
		}
	};

	/**
	 * Positive button of the alarm popup. It turns alarmMac back into a grid position and opens
	 * that device's alarm settings.
	 */
	private DialogInterface.OnClickListener lookalarmListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// deviceIds is indexed up to deviceList.size(), so it must be at least that long. If
			// several entries match, the last one wins. With no match, currentIndex keeps its
			// previous value.
			for (int i = 0; i < deviceList.size(); i++) {
				if (alarmMac.equals(deviceIds[i])) {
					currentIndex = i;
				}
			}
			// If no key matched, this opens the settings for whichever position currentIndex held
			// before.
			showAlarmSettingsDialog(currentIndex);
		}
	};

	/** 群名更名操作 */
	private DialogInterface.OnClickListener nameListener = new DialogInterface.OnClickListener() {
		// The positive button of every showInputDialog. It renames either a group or one name slot
		// of a device, depending on the kind of deviceIds[selectedPosition] when OK is pressed.
		@Override
		public void onClick(DialogInterface dialog, int which) {
			final String newName = inputDialogEditText.getText().toString();
			// The keyboard is hidden before the text is checked, so it also closes when the input
			// is empty and nothing changes.
			hideKeyboard();
			// Empty input changes nothing and leaves the dialog closed.
			if (newName.length() > 0) {
				// Kind 10 entries are groups. The new name must not already be used by another
				// kind 10 entry, because the group name doubles as the key in deviceIds.
				if (deviceManager.getKind(deviceIds[selectedPosition]) == 10) {

					if (deviceManager.hasKindForMac((byte) 10, newName)) {
						showToast(R.string.nameexist);
					} else {
						// The group rename is applied to the members' group column first and then
						// to the group entry's own names, both still using the old key.
						deviceManager.updateGroupNameAll(deviceIds[selectedPosition],
								newName);
						deviceManager.renameDeviceNames(deviceIds[selectedPosition],
								newName);

						// Group photos are stored as AMYPIC/<key>.jpg. Because the key itself
						// changes, the file is renamed as well, or getView would no longer find
						// the picture.
						String state = Environment.getExternalStorageState();
						File file = new File(Environment
								.getExternalStorageDirectory() + "/AMYPIC",
								deviceIds[selectedPosition] + ".jpg");
						if (state.equals(Environment.MEDIA_MOUNTED)) {

							if (file.exists()) {
								file.renameTo(new File(Environment
										.getExternalStorageDirectory()
										+ "/AMYPIC", newName + ".jpg"));
							}
						}

						// deviceIds is updated only after the database rename, so later lookups
						// through deviceIds[selectedPosition] use the new name.
						deviceIds[selectedPosition] = newName;
						paraRefresh();
					}
				} else {
					// For any other kind, the new text goes into name slot currentSubIndex (0, 1
					// or 2) of the device, and the key stays the same.
					deviceManager.updateZoneName(deviceIds[selectedPosition], newName,
							(byte) currentSubIndex);
					paraRefresh();
				}

			}
		}
	};

	/**
	 * Shared by the four buttons of the IR dialog. Every branch cancels dialog3 first, because the
	 * next step may open another dialog into the same field.
	 */
	private View.OnClickListener iconMenuListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ir_btn1:

				dialog3.cancel();
				// Lock toggling: a locked device (getLock 1) gets command 0x18 and an unlocked one
				// gets 0x17. The stored lock state changes only when the device answers, through
				// onCurtainStatus.
				if (deviceManager.getLock(deviceIds[selectedPosition]) == 1) {
					sendControlConfirmed(selectedPosition, (byte) 0x18,
							deviceManager.getNetKindOrDefault(deviceIds[selectedPosition]));
				} else {

					sendControlConfirmed(selectedPosition, (byte) 0x17,
							deviceManager.getNetKindOrDefault(deviceIds[selectedPosition]));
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

	/**
	 * Redraws the grid when it receives what=1. Any other message only reaches the default Handler
	 * processing.
	 */
	Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				refreshDeviceStates();
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * OK button of the travel-time dialog. It sends the typed seconds and then opens the countdown
	 * dialog with the same number.
	 */
	private DialogInterface.OnClickListener inputListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// An empty field does nothing, so no send and no countdown start.
			if (travelTimeInput.length() == 0) {
				return;
			}
			String travelTimeText = travelTimeInput.getText().toString();

			// The keyboard is toggled only while the input method reports active.
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			if (imm.isActive()) {
				imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
						InputMethodManager.HIDE_NOT_ALWAYS);
			}

			// busy and travelTime are set before sending. countdownHandler reads travelTime on
			// every retry.
			busy = true;
			travelTime = Integer.parseInt(travelTimeText);

			// This starts the send-and-resend cycle. The value actually sent is the travelTime
			// field that was set on the line above.
			sendTimerCommand(travelTime);

			// The countdown starts from the text exactly as typed. For example, "12" counts 11,
			// 10, and so on, once per second.
			showReverseTimeDialog(travelTimeText);
		}
	};

	/** 1: 重发命令; 5: 倒计时减一秒 */
	private Handler countdownHandler = new Handler() {
		// Handles what=1 from retryTimer (resend the preset command) and what=5 from
		// countdownTimer (decrement the label).
		@Override
		public void handleMessage(Message msg) {
			// Traced from retryCounter 0: ticks one and two resend with the original commandType.
			// Tick three finds the counter at 2, forces commandType to 6 and resends. Tick four
			// resends again. Tick five finds the counter at 4, cancels the timer and still sends
			// once more. Together with the first send, that makes six sends.
			if (msg.what == 1) {
				if (retryCounter > 1) {
					commandType = 6;
				}
				if (retryCounter > 3) {
					retryTimer.cancel();
				}
				retryCounter++;
				// If onPause has already dropped the sender, the tick is counted but nothing is
				// sent.
				if (commandSender != null) {
					commandSender.sendPresetCommand(
							deviceManager.getMacBytes(deviceIds[selectedPosition]),
							(byte) travelTime, commandType,
							ListDeviceActivity.deviceAddr);
				}
			} else if (msg.what == 5) {
				// The label is the only state of the countdown. Each tick parses it, subtracts one
				// and writes it back, so it must contain only digits.
				int remaining = Integer.parseInt(timeText.getText().toString()) - 1;
				timeText.setText(Integer.toString(remaining));
				// At zero, the travel is considered over: busy is cleared, ticking stops, and
				// dialog3 is closed. That is the countdown dialog, unless another dialog has
				// replaced it since.
				if (remaining <= 0) {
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
			inputDialogEditText.getText().toString();
		}
	};

	/**
	 * Positive button for adding a camera by id. The id must be exactly 16 characters. A true
	 * result from insertControlDevice is reported as "camera exists", and nothing else is stored.
	 */
	private DialogInterface.OnClickListener addDeviceListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			final String idString = inputDialogEditText.getText().toString();
			final String passString = passwordEdit.getText().toString();
			if (idString.length() == 16) {
				// Cameras are stored with kind 12, and onDeviceClick sends kind 12 taps to
				// startDeviceLogin.
				if (deviceManager.insertControlDevice((byte) 12, null,
						(byte) 0x01, (byte) 0x00, (byte) 0x00, idString)) {
					showToast(R.string.ipcameraexit);
				} else {
					// The new row is attached to this group, and the password goes into name slot
					// 0. addItem then appends it to the grid without reloading.
					deviceManager.updateGroupNameByMac(idString, folderName);
					deviceManager.updateZoneName(idString, passString, (byte) 0x00);
					addItem(idString);
				}
			} else {
				showToast(R.string.idlength);
			}
		}
	};

	/**
	 * Only checks that neither field is empty, and shows a toast if one is. It sends nothing.
	 */
	private DialogInterface.OnClickListener passwordCheckListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			String idString = inputDialogEditText.getText().toString();
			String passwordString = passwordEdit.getText().toString();
			if (idString.length() == 0 || passwordString.length() == 0) {

				showToast(R.string.pwdnull);
			}
		}
	};

	/**
	 * Does nothing unless vibrateEnabled is set. The pattern starts with the given repeat index
	 * (-1 plays once), and then a one-shot vibration of duration milliseconds follows.
	 */
	public void vibrate(int duration, int repeat) {
		if (vibrateEnabled) {
			Vibrator vibrator = (Vibrator) getApplication().getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(new long[] { 100L, 60L, 200L, 1000L }, repeat);
			vibrator.vibrate(duration);
		}
	}

	public void closeVideo() {
		// The player is released before its fragment is removed. videoFragment is then set to null,
		// so a second call skips this block but still resets the two views.
		if (videoFragment != null) {
			videoFragment.releasePlayer();
			fragmentManager = this.getFragmentManager();
			fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.remove(videoFragment);
			fragmentTransaction.commit();
			videoFragment = null;
		}
		// The views are reset even when no fragment exists, so a camera area opened by
		// startDeviceLogin can be closed before login finishes.
		cameraContainer.setVisibility(View.GONE);
		loadingText.setVisibility(View.VISIBLE);
	}

	/**
	 * Used by the back button before finishing, so any stream is released first.
	 */
	private void cleanUp() {
		closeVideo();
	}

	/** 提示框，确认后关闭视频 */
	private void showCloseVideoDialog(String title, String message) {
		// A single-button notice, built with type argument 8. Confirming also closes the camera
		// area, so a failed login does not leave an empty video panel.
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
		// Feature 1 is the no-title window feature, and flag 1024 is fullscreen. Both must be set
		// before setContentView.
		requestWindowFeature(1);
		getWindow().setFlags(1024, 1024);
		// folderName comes from the "group1" intent extra. The group's devices are loaded from it
		// before the views are built.
		folderName = getIntent().getStringExtra("group1");
		setContentView(R.layout.group1_list_device_item);
		// The network state is taken once here. onResume, sendControl and the other send methods
		// refresh it later.
		connectState = convertStatus(ListDeviceActivity.getNetworkType(this));
		((MYApplication) getApplication()).addActivity(this);
		// Must run before initFolderViews, because loadDevices calls setTitleText, which writes to
		// the title view found here.
		initTitleBar(folderName);
		// Loads the group and binds the adapter, so the grid is filled before the first onResume.
		initFolderViews();
		MYApplication application = (MYApplication) getApplication();
		// These views are looked up after the grid is built. Nothing in loadDevices or the adapter
		// setup touches them.
		cameraContainer = (FrameLayout) findViewById(R.id.folderframeLayout1);
		contentLayout = (LinearLayout) findViewById(R.id.folder_gridview_linearlayout);
		rootLayout = (LinearLayout) findViewById(R.id.group_root_layout);
		loadingText = (TextView) findViewById(R.id.video_text);
		application.setFlagC(false);
		inflater = LayoutInflater.from(this);
	}

	/** 循环播放提示音 */
	private void playAlarmSound() {
		// Guarded by isPlaying, so repeated alarms do not restart or stack the sound. Stopping the
		// player elsewhere clears the flag again.
		if (isPlaying == false) {
			isPlaying = true;
			if (mediaPlayer != null) {
				// Any previous player is released before a new one replaces the field.
				mediaPlayer.release();
			}
			mediaPlayer = MediaPlayer.create(Group1FolderActivity.this,
					R.raw.mldn);
			if (null != mediaPlayer) {
				mediaPlayer.stop();
			}
			// The player loops, so the completion listener does not fire while it loops. The sound
			// runs until one of the stop paths calls stop.
			mediaPlayer.setLooping(true);

			mediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							isPlaying = false;
							mediaPlayer.release();
						}
					});
			// A failure to prepare or start is only logged. isPlaying stays true until a stop path
			// resets it.
			try {
				mediaPlayer.prepare();
				mediaPlayer.start();
			} catch (Exception e) {
				logmessage(firstLoad, "\ufffd\u013c\ufffd\ufffd\ufffd\ufffd\u0173\ufffd\ufffd\ufffd\ufffd\ucce3\ufffd\ufffd"
						+ e);
			}
		}
	}

	/** 获取当前时间，时间精确到秒 */
	private String getCurrentTime() {
		// Builds a readable timestamp for the alarm history from the device clock. Month is
		// zero-based in Time, hence the +1. The year is reduced modulo 2000 and "20" is put back
		// in the text. Fields are not padded, so hour 9, minute 5, second 0 gives "9:5:0".
		Time time = new Time();
		time.setToNow();
		timeBytes[0] = (byte) (time.year % 2000);
		timeBytes[1] = (byte) (time.month + 1);
		timeBytes[2] = (byte) time.monthDay;
		timeBytes[3] = (byte) time.hour;
		timeBytes[4] = (byte) time.minute;
		timeBytes[5] = (byte) time.second;
		String timeString = "20" + (int) timeBytes[0] + "-" + (int) timeBytes[1] + "-"
				+ (int) timeBytes[2] + " " + (int) timeBytes[3] + ":"
				+ (int) timeBytes[4] + ":" + (int) timeBytes[5];
		logmessage(firstLoad, timeString);
		return timeString;
	}

	/**
	 * Adds one history row for an alarm: the device key, the current time text, and the name of
	 * the zone given by the lowest set bit of headByte. For example, headByte 0x04 gives
	 * findFlagIndex 3, so zonetemp[2] is used.
	 */
	private void setAlarmZone(String arg1 ,byte headByte){
		String[] zonetemp = deviceManager.getShineijiNames(arg1);
		String type = this.getCurrentTime();
		int alarmzone = this.findFlagIndex(headByte);
		deviceManager.insertAlarm(arg1, type, zonetemp[alarmzone - 1]);
	}
	

	/**
	 * Opens the eight-field zone-name editor for mac, filled from the stored names. Saving goes
	 * through confirmListener.
	 */
	public void showAlarmNameDialog(int resourcesId ,String mac){
		LayoutInflater enableAdminFactory = LayoutInflater
				.from(Group1FolderActivity.this);
		View enableAdminDialogView = enableAdminFactory
				.inflate(
						R.layout.alarm_name_dialog_layout,
						null);
		alarmNameEdit1 = (EditText) enableAdminDialogView
				.findViewById(R.id.alarm_text_name1);
		alarmNameEdit2 = (EditText) enableAdminDialogView
				.findViewById(R.id.alarm_text_name2);
		alarmNameEdit3 = (EditText) enableAdminDialogView
				.findViewById(R.id.alarm_text_name3);
		alarmNameEdit4 = (EditText) enableAdminDialogView
				.findViewById(R.id.alarm_text_name4);
		alarmNameEdit5 = (EditText) enableAdminDialogView
				.findViewById(R.id.alarm_text_name5);
		alarmNameEdit6 = (EditText) enableAdminDialogView
				.findViewById(R.id.alarm_text_name6);
		alarmNameEdit7 = (EditText) enableAdminDialogView
				.findViewById(R.id.alarm_text_name7);
		alarmNameEdit8 = (EditText) enableAdminDialogView
				.findViewById(R.id.alarm_text_name8);

		// The stored array replaces alarmValues, so confirmListener later overwrites this same
		// array with the edited text.
		alarmValues = deviceManager.getShineijiNames(mac);
	
		alarmNameEdit1.setText(alarmValues[0]);
		alarmNameEdit2.setText(alarmValues[1]);
		alarmNameEdit3.setText(alarmValues[2]);
		alarmNameEdit4.setText(alarmValues[3]);
		alarmNameEdit5.setText(alarmValues[4]);
		alarmNameEdit6.setText(alarmValues[5]);
		alarmNameEdit7.setText(alarmValues[6]);
		alarmNameEdit8.setText(alarmValues[7]);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(
				Group1FolderActivity.this);
		builder.setTitle(resourcesId).setView(enableAdminDialogView)
				.setNegativeButton(getString(R.string.softkey_cancel), null);
		builder.setPositiveButton(getString(R.string.save_label),
				confirmListener);
		builder.setCancelable(true);
		builder.show();
	}
	
	/**
	 * Shows the alarm popup for device arg1 with the zone from headByte, starts the looping sound
	 * and vibration, and records the alarm in the history.
	 */
	public void showAlarmDialog(int resourseid, String arg1 ,byte headByte){

		// The stored alarm flag works as a latch. The popup appears only while it is 0, and this
		// call sets it to 1. getView resets it to 0 when a kind 9 cell is drawn disarmed, so one
		// arming cycle produces at most one popup.
		if (deviceManager.getAlarm(arg1) == 0) {
			deviceManager.updateAlarm(arg1, (byte) 1);
		}else{
			return;
		}
		
		alarmMac = arg1;
		
		LayoutInflater alarminfo = LayoutInflater
				.from(Group1FolderActivity.this);
		View enableDialogView = alarminfo
				.inflate(
						R.layout.alarm_info,
						null);
		
		TextView alarminfoview1 = (TextView) enableDialogView.findViewById(R.id.alarm_info1);
		TextView alarminfoview2 = (TextView) enableDialogView.findViewById(R.id.alarm_info2);
		String[] nameStrings = deviceManager.getShineijiNames(arg1);
		String device = deviceManager.getName1(arg1);
		alarminfoview1.setText(this.getString(R.string.alarmshineiji) + device);
		// findFlagIndex returns 1 to 8, so subtracting 1 gives an index into the eight zone names.
		alarminfoview2.setText(this.getString(R.string.alarmzone) + nameStrings[this.findFlagIndex(headByte) - 1]);
		playAlarmSound();
		// The pattern is repeated (third argument true) until Notifier.cancel is called by the
		// back button or one of the stop paths.
		long[] pattern1 = {10,100,1000,100};
		Notifier.vibrate(this, pattern1, true);
		// The history row is written after the popup's views are built, using the same zone
		// lookup.
		setAlarmZone(arg1, headByte);
		AlertDialog.Builder builder = new AlertDialog.Builder(
				Group1FolderActivity.this);
		builder.setTitle(resourseid);
		builder.setIcon(R.drawable.alarm_pic).setView(enableDialogView);
		builder.setPositiveButton(getString(R.string.look), lookalarmListener);
		builder.setCancelable(true);
		builder.show();

	}
	
	/**
	 * Applies a status report to the device whose six key bytes start at data[offset]. The third
	 * argument is stored as the control value and the fourth as the net kind. The fifth is
	 * compared with 9 (alarm devices), and the sixth carries the zone bits for an alarm. It
	 * returns true on every path.
	 */
	private boolean onDeviceStatus(int offset, byte[] data, byte targetNetKind,
			byte tenKind, byte oldValue, byte newValue) {

		byte[] mac = new byte[6];
		for (int i = 0; i < 6; i++) {
			mac[i] = data[offset + i];
		}

		// The database is keyed by the text form of these six bytes, the same form that deviceIds
		// holds for switches.
		String device = ListDeviceActivity.bytesToMacString(mac);
		deviceManager.setControlValue(device, targetNetKind);
		deviceManager.updateNetKind(device, tenKind);

		// Only kind 9 gets extra handling. Other kinds just have their value and net kind stored.
		switch (oldValue) {
		case 9:
			// Bit 0x80 is cleared again two seconds later by run() on a background thread, which
			// then asks the handler to redraw.
			if ((targetNetKind & 0x80) > 0) {
				pendingDeviceId = device;
				new Thread(this).start();
			} 
			// Bit 0x08 opens the alarm popup, with newValue supplying the zone bits. For example,
			// newValue 0x10 names zone 5.
			if ((targetNetKind & 0x08) != 0) {
				this.showAlarmDialog(R.string.alarm , ListDeviceActivity.bytesToMacString(mac), newValue);
			}
			break;
		}

		return true;
	}
	
	/**
	 * Records a lock reply for the device whose key bytes start at data[offset]: 0x17 stores
	 * locked (1) and 0x18 stores unlocked (0). Any other id returns false, so the caller skips the
	 * redraw.
	 */
	private boolean onCurtainStatus(int offset, byte[] data, byte netKind, byte cmdId) {
		int moveLen = 6;
		byte[] mac = new byte[moveLen];
		for (int i = 0; i < moveLen; i++) {
			mac[i] = data[offset + i];
		}

		switch (cmdId) {
			case 0x17:
				deviceManager.updateLock(mac, (byte)1);
				break;
			case 0x18:
				deviceManager.updateLock(mac, (byte)0);
				break;
			default:
				return false;
		}
		return true;
	}
	
	/**
	 * Handles a tap on one of a cell's three buttons (keyIndex 0, 1 or 2) by computing the
	 * device's new value from the stored one and sending it. The value changes in the database
	 * only when the device replies.
	 */
	private void onDeviceClick(int position , int keyIndex) {
		byte kind = deviceManager.getKind(deviceIds[position]);
		byte value = deviceManager.getValue(deviceIds[position]);
		
		switch (kind) {
			// Single-channel kinds (1, 7, 14, 31, 33) flip bit 0. For example, stored 0x03 becomes
			// 0x02 and 0x02 becomes 0x03.
			case 1:
				sendControl(position, (value & 0x01) > 0 ? (byte)(value & 0xFE)
						: (byte)(value | 0x01),
						deviceManager.getNetKindOrDefault(deviceIds[position]));
				break;
			case 2:
				// each key toggles its own channel bit
				if (keyIndex == 0) {
					sendControl(position, (value & 0x01) > 0 ? (byte)(value & 0xFE)
							: (byte)(value | 0x01),
							deviceManager.getNetKindOrDefault(deviceIds[position]));
				} else if (keyIndex == 2) {
					sendControl(position, (value & 0x02) > 0 ? (byte)(value & 0xFD)
							: (byte)(value | 0x02),
							deviceManager.getNetKindOrDefault(deviceIds[position]));
				}
				break;
			case 3:
				// Three-channel devices map key k to bit k. For example, key 2 with stored 0x05
				// sends 0x05 & 0xFB = 0x01.
				if (keyIndex == 0) {
					sendControl(position, (value & 0x01) > 0 ? (byte)(value & 0xFE)
							: (byte)(value | 0x01),
							deviceManager.getNetKindOrDefault(deviceIds[position]));
				} else if (keyIndex == 1) {
					sendControl(position, (value & 0x02) > 0 ? (byte)(value & 0xFD)
							: (byte)(value | 0x02),
							deviceManager.getNetKindOrDefault(deviceIds[position]));
				} else if (keyIndex == 2) {
					sendControl(position, (value & 0x04) > 0 ? (byte)(value & 0xFB)
							: (byte)(value | 0x04),
							deviceManager.getNetKindOrDefault(deviceIds[position]));
				}
				break;
			case 31:
				sendControl(position, (value & 0x01) > 0 ? (byte)(value & 0xFE)
						: (byte)(value | 0x01),
						deviceManager.getNetKindOrDefault(deviceIds[position]));
				break;
			case 4: {
				break;
			}
			case 5: {
				// Kind 5 keys select a fixed level: 30, 60 or 100. An unexpected key sends 0.
				// getView uses the same thresholds to decide which button is lit.
				int val5 = 0;
				switch (keyIndex) {
					case 0:
						val5 = 30;
						break;
					case 1:
						val5 = 60;
						break;
					case 2:
						val5 = 100;
						break;
					default:
						break;
				}
			
				sendControl(position, (byte)val5,
						deviceManager.getNetKindOrDefault(deviceIds[position]));	
				break;
			}
			case 6:
				// Opening the IR screen sets both flags, so onResume on return appends collected
				// keys and redraws.
				pendingChange = true;
				irOpening = true;
				Intent irIntent = new Intent(this,IrMainActivity.class);
				irIntent.putExtra("irmac", deviceIds[position]);
				startActivity(irIntent);
				break;
			case 7:
				sendControl(position, (value & 0x01) > 0 ? (byte)(value & 0xFE)
						: (byte)(value | 0x01),
						deviceManager.getNetKindOrDefault(deviceIds[position]));
				break;
			case 8: {
				// Kind 8 keys send a single bit: 1, 2 or 4. getView lights the first button for
				// bit 0, the middle one for bit 1, and the third one otherwise.
				int val8;
				switch (keyIndex) {
					case 0:
						val8 = 1;
						break;
					case 1:
						val8 = 2;
						break;
					case 2:
						val8 = 4;
						break;
					default:
						val8 = 0;
						break;
				}

				sendControl(position, (byte)val8,
						deviceManager.getNetKindOrDefault(deviceIds[position]));
				break;
			}
			case 9:
				// For alarm devices, key 0 opens the mode and history dialog and key 2 sets bit
				// 0x80 on top of the current value. currentIndex is set first because the dialog's
				// OK button sends to it.
				switch (keyIndex) {
					case 0:
						currentIndex = position;
						showAlarmSettingsDialog(position);
						break;
					case 1:
						break;
					case 2:
						currentIndex = position;
						sendControl(position, (byte)(value | 0x80),
								deviceManager.getNetKindOrDefault(deviceIds[position]));			
						break;
				}
				
				break;
			case 12:
				// The same tap that opens a camera closes it. Any shown fragment or visible
				// container counts as open.
				if (videoFragment != null
						|| cameraContainer.getVisibility() == View.VISIBLE) {
					this.closeVideo();
					return;
				} else {
					// Failures while starting the login, such as a key that is not a number, are
					// only logged.
					try {
						startDeviceLogin(deviceIds[position] , position);
					} catch (Exception e) {
						Log.d("camera_ERROR", e.getMessage() +"");
					}
				}

				break;
			case 14:

				sendControl(position, (value & 0x01) > 0 ? (byte)(value & 0xFE)
						: (byte)(value | 0x01),
						deviceManager.getNetKindOrDefault(deviceIds[position]));
	

				break;
			case 33:

				sendControl(position, (value & 0x01) > 0 ? (byte)(value & 0xFE)
						: (byte)(value | 0x01),
						deviceManager.getNetKindOrDefault(deviceIds[position]));
				break;
		}
	}
	
	/**
	 * Opens the rename dialog for name slot index (0 to 2) of the device at position, with a
	 * 16-character limit. Any other index starts with an empty field. nameListener does the save.
	 */
	private void showRenameDialog(int position, int index) {
		selectedPosition = position;
		currentSubIndex = index;
		String name = "";
		switch(index){
			case 0:
				name = deviceManager.getName1(deviceIds[position]);
				break;
			case 1:
				name = deviceManager.getName2(deviceIds[position]);
				break;
			case 2:
				name = deviceManager.getName3(deviceIds[position]);
				break;
		}
		showInputDialog(16, R.string.newdevicename, name);
	}
	
	/**
	 * Handles a tap on the kind icon: switches the whole device off if it is on, or fully on if it
	 * is off. For example, kind 3 with stored 0x02 has a nonzero low nibble and sends 0, while
	 * stored 0 sends 7, all three channels.
	 */
	private void toggleDevice(int position) {
		  byte kind = deviceManager.getKind(deviceIds[position]);
		  byte value = deviceManager.getValue(deviceIds[position]);
		  switch (kind) {
			  case 1:
				  sendControl(position, (byte) ((byte)(value & 0x0F) != 0 ? 0 : 1), deviceManager.getNetKindOrDefault(deviceIds[position]));
				  break;
			  case 2:
				  sendControl(position, (byte) ((byte)(value & 0x0F) != 0 ? 0 : 3), deviceManager.getNetKindOrDefault(deviceIds[position]));
				  break;
			  case 3:
				  sendControl(position, (byte) ((byte)(value & 0x0F) != 0 ? 0 : 7), deviceManager.getNetKindOrDefault(deviceIds[position]));
				  break;
			  case 4:
				  // Kinds 4 and 16 treat 9 or below as closed and go to 100, and anything higher
				  // goes to 0. Kind 5 uses 29, just below the lowest speed of 30.
				  sendControl(position, (byte) (value <= 9 ? 100 : 0), deviceManager.getNetKindOrDefault(deviceIds[position]));
				  break;
			  case 5:
				  sendControl(position, (byte) (value < 29 ? 100 : 0), deviceManager.getNetKindOrDefault(deviceIds[position]));
				  break;
			  case 7:
				  sendControl(position, (byte) (value > 0 ? 0 : 1), deviceManager.getNetKindOrDefault(deviceIds[position]));
				  break;
			  case 8:
				  // Kind 8 alternates between command 4 when the stored value is 0 or 1, and
				  // command 1 when it is higher. For example, stored 4 sends 1 and stored 1 sends
				  // 4.
				  sendControl(position, (byte) (value > 1 ? 1 : 4), deviceManager.getNetKindOrDefault(deviceIds[position]));
				  break;
			  case 14:
				  sendControl(position, (byte) (value > 0 ? 0 : 1), deviceManager.getNetKindOrDefault(deviceIds[position]));
				  break;
			  case 16:
				  sendControl(position, (byte) (value <= 9 ? 100 : 0), deviceManager.getNetKindOrDefault(deviceIds[position]));
				  break;
			  case 31:
				  sendControl(position, (byte) ((byte)(value & 0x0F) != 0 ? 0 : 1), deviceManager.getNetKindOrDefault(deviceIds[position]));
				  break;
			  case 33:
				  sendControl(position, (byte) (value > 0 ? 0 : 1), deviceManager.getNetKindOrDefault(deviceIds[position]));
				  break;
		  }
	}
	
  	/**
  	 * Handles a long press on the kind icon. It remembers the position in selectedPosition and
  	 * opens the menu that fits the kind. Kinds not listed open nothing.
  	 */
  	private void dispatchDeviceAction(int position) {
		selectedPosition = position;
		byte kind = deviceManager.getKind(deviceIds[position]);
		switch (kind) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 7:
		case 8:
		case 9:
		case 14:
		case 31:
		case 33: {
			showDeviceDialog();
			return;
		}
		case 6:
			showIrDialog();
			return;
		case 10:
			showFolderDialog();
			return;
		case 12:
			showCameraSettingDialog(position);
			return;
		case 13:

			showPictureDeleteDialog();
			return;
	
		case 16:
			showDeviceDialog();
			return;
		}

	}
	
	@Override
	 public void onConfigurationChanged(Configuration newConfig) {
	  super.onConfigurationChanged(newConfig);
	      // Landscape maps to the fullscreen camera layout (1), and every other orientation to the
	      // split layout (2).
	      int orientation = getResources().getConfiguration().orientation;
		setFullScreenLayout(orientation == Configuration.ORIENTATION_LANDSCAPE ? 1 : 2);
		Log.d("hhhhon", "====");
	 }
		// 1: full-screen camera view, otherwise split between camera and device grid
		public void setFullScreenLayout(int orientation) {
		// Fullscreen hides the status and navigation bars and gives the camera the whole window.
		// The device grid's title bar is hidden with it.
		if (orientation == 1) {
			WindowManager.LayoutParams params = this.getWindow().getAttributes();
			params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			this.getWindow().setAttributes(params);
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

			rootLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION); 
			cameraContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			folderLayout.setVisibility(View.GONE);
			// The fragment re-lays itself out and switches its fullscreen button to match.
			if (videoFragment != null) {
				videoFragment.applyLayout();
				videoFragment.updateFullscreenIcon(orientation);
			}
		} else {
			// Split layout: equal 0.5 weights with zero height give the grid and the camera half
			// the height each.
			LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.5f);
			contentLayout.setLayoutParams(contentParams);
			LinearLayout.LayoutParams cameraParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.5f);
			cameraContainer.setLayoutParams(cameraParams);
			folderLayout.setVisibility(View.VISIBLE);
			if (videoFragment != null) {
				videoFragment.applyLayout();
				videoFragment.updateFullscreenIcon(orientation);
			}
		}
	}
		/**
		 * Finds the grid and title area, loads the group's keys, and binds DeviceAdapter. Only the
		 * grid adapter uses the layouts and null from/to passed here, because getView builds its
		 * own views.
		 */
		private void initFolderViews() {
			folderLayout = (LinearLayout) findViewById(R.id.folder_title_linearlayout);
			dragGridView = (DragGridView) findViewById(R.id.folder_group1_list_main_menu_gridview);
			loadDevices();
			adapter = new DeviceAdapter(this, deviceList,
							R.layout.new_light_list_item_layout, R.layout.new_dimmer_list_item_layout ,R.layout.new_folder_list_item_layout22,
							null, null);

			dragGridView.setAdapter(adapter);
			dragGridView.setOnChangeListener(new DragGridView.OnChangeListener() {

				@Override
				public void onItemMoved(int from, int to) {
					HashMap<String, Object> temp = deviceList.get(from);
					if(from<to){  
		                for(int i=from; i<to; i++){  
		                	Collections.swap(deviceList, i, i+1);  
		                	}  
		                }else if(from>to){  
		                for(int i=from; i>to; i--){  
		                	Collections.swap(deviceList, i, i-1);  
		                }  
		            }  
		            String movedId = deviceIds[from];
		            if (from < to) {
		                System.arraycopy(deviceIds, from + 1, deviceIds, from, to - from);
		            } else if (from > to) {
		                System.arraycopy(deviceIds, to, deviceIds, to + 1, from - to);
		            }
		            deviceIds[to] = movedId;
		            deviceList.set(to, temp);
		            adapter.notifyDataSetChanged();
				}
			});
		}
		
		/**
		 * Builds the alarm dialog: history newest first, three mode rows, and OK and cancel
		 * buttons. The mode rows only change alarmStatus and the check marks. Nothing is sent
		 * until OK.
		 */
		private void showAlarmSettingsDialog(int position){
			dialog3 = new AlertDialog.Builder(this).create();
	        dialog3.show();
	        dialog3.setCancelable(true);
	        Window window = dialog3.getWindow();  
	        window.setContentView(R.layout.shineijidialog);
	        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	        
	        
	        window.setWindowAnimations(R.style.AnimTop);
	        
	        List<Map<String,Object>> alarmData = new ArrayList<Map<String,Object>>();
	        
	        homeAlarmIcon = (ImageView)window.findViewById(R.id.enable_home_alarm);
	        headerImage = (ImageView)window.findViewById(R.id.enable_out_alarm);
	        footerImage = (ImageView)window.findViewById(R.id.enable_no_alarm);
	        RelativeLayout alarmHome = (RelativeLayout)window.findViewById(R.id.alarm_at_home);
	        RelativeLayout alarmOut = (RelativeLayout)window.findViewById(R.id.alarm_out_alarm);
	        RelativeLayout alarmNo = (RelativeLayout)window.findViewById(R.id.alarm_no_alarm);
	        // Fills alarmTable and alarmCount for this device before the list is built.
	        this.loadAlarms(deviceIds[position]);
	        ListView alarmInfo = (ListView)window.findViewById(R.id.alarm_datalist);
	          
	          // newest records first
	          for(int i = alarmCount - 1;i>=0;i--){
	        	  Map<String ,Object> alarmInfoMap = new HashMap<String ,Object>();
	        	  // Each history row holds the zone at column 0 and the time at column 1.
	        	  alarmInfoMap.put("zone", this.alarmTable[i][0]);
	        	  alarmInfoMap.put("time", this.alarmTable[i][1]);
	        	  alarmData.add(alarmInfoMap);
	        	  
	          }
	          SimpleAdapter adapterTemp = new SimpleAdapter(this, alarmData, R.layout.alarm_info_list, new String[]{"zone","time"}, new int[]{R.id.alarm_info_zoneview,R.id.alarm_info_timeview});
	          alarmInfo.setAdapter(adapterTemp);
	          // The initial check mark comes from the stored value. Bit 0 means out (alarmStatus
	          // 1), bit 1 means home (0), and neither means none (2). Bit 0 wins when both bits
	          // are set.
	          byte alarmNum = deviceManager.getValue(deviceIds[position]);
	          if((alarmNum & 0x01) > 0){
	        	  homeAlarmIcon.setVisibility(View.INVISIBLE);
	        	  headerImage.setVisibility(View.VISIBLE);
	        	  footerImage.setVisibility(View.INVISIBLE);
	        	  alarmStatus = 1;
	          }else if((alarmNum & 0x02) > 0){
	        	  homeAlarmIcon.setVisibility(View.VISIBLE);
	        	  headerImage.setVisibility(View.INVISIBLE);
	        	  footerImage.setVisibility(View.INVISIBLE);
	        	  alarmStatus = 0;
	          }else{
	        	  homeAlarmIcon.setVisibility(View.INVISIBLE);
	        	  headerImage.setVisibility(View.INVISIBLE);
	        	  footerImage.setVisibility(View.VISIBLE);
	        	  alarmStatus = 2;
	          }
	          
	          alarmHome.setOnClickListener(new View.OnClickListener(){
	        	  
					@Override
					public void onClick(View v) {
						homeAlarmIcon.setVisibility(View.VISIBLE);
			        	  headerImage.setVisibility(View.INVISIBLE);
			        	  footerImage.setVisibility(View.INVISIBLE);
			        	  alarmStatus= 0;
					}
	        	  
	          });
	          
	          alarmOut.setOnClickListener(new View.OnClickListener(){
	        	  
					@Override
					public void onClick(View v) {
						homeAlarmIcon.setVisibility(View.INVISIBLE);
			        	  headerImage.setVisibility(View.VISIBLE);
			        	  footerImage.setVisibility(View.INVISIBLE);
			        	  alarmStatus = 1;
					}
	        	  
	          });
	          
	          alarmNo.setOnClickListener(new View.OnClickListener(){
	        	  
					@Override
					public void onClick(View v) {
						homeAlarmIcon.setVisibility(View.INVISIBLE);
			        	  headerImage.setVisibility(View.INVISIBLE);
			        	  footerImage.setVisibility(View.VISIBLE);
			        	  alarmStatus = 2;
					}
	        	  
	          });
	          
	        

	        Button shineijiCancel = (Button)window.findViewById(R.id.alarm_cancel);
	        shineijiCancel.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	dialog3.cancel();
	            }
	        });
	        
	        Button shineijiOk = (Button)window.findViewById(R.id.alarm_ok);
	        shineijiOk.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	dialog3.cancel();
	        		// The dialog is closed before sending, and the send goes to currentIndex.
	        		// encodeMode turns alarmStatus back into the bit tested above.
	        		sendControl(currentIndex, encodeMode(alarmStatus, currentIndex),
	        				deviceManager.getNetKindOrDefault(deviceIds[currentIndex]));
	            }
	        });
	        
		}

    /**
     * Loads the alarm history of one device into alarmTable, oldest first. Column 2 becomes the
     * zone and column 1 the time. alarmCount is reset first, so an empty result leaves zero rows.
     */
    private void loadAlarms(String s) {
        alarmCount = 0;
        deviceManager.createAlarmTable();
        try {
            deviceManager.cursor = deviceManager.database.rawQuery("select * from alarm where macalarm=?",
                    new String[]{s});
            // The do-while stops after the hundredth row, when alarmCount reaches 100, so
            // alarmTable is never indexed past its size. The early return on the last row still
            // runs the finally block.
            do {
                if (!deviceManager.cursor.moveToNext()) {
                    return;
                }
                alarmTable[alarmCount][0] = deviceManager.cursor.getString(2);
                alarmTable[alarmCount][1] = deviceManager.cursor.getString(1);
                alarmCount++;
            } while (alarmCount <= 99);
        } catch (Exception e1) {
            e1.getMessage();
            logmessage(firstLoad, "");
        } finally {
            deviceManager.closeDatabase();
        }
    }

    /**
     * Rebuilds deviceIds and deviceList from the database rows of this group, in query order. The
     * title shows the count. Stale keys from the previous array are dropped because the array is
     * reallocated.
     */
    private void loadDevices() {
        deviceList.clear();
        deviceIds = new String[100];
        String[] ss = new String[deviceIds.length];
        // Wait until the database can be opened
        while (!deviceManager.createControlTable()) {}
        int i;
        int i1;
        try {
            i = 0;
            i1 = 0;
            try {
                deviceManager.cursor = deviceManager.database.rawQuery(
                        "select * from control where groupname = ? and groupkind = 1", new String[]{folderName});
                i1 = 0;
                while (deviceManager.cursor.moveToNext()) {
                    byte b1 = (byte) deviceManager.cursor.getInt(0);
                    if (b1 < 1 && b1 == 12) {
                        continue;
                    }
                    // Column 38 holds the key that the rest of this class passes back to the
                    // database.
                    ss[i1] = deviceManager.cursor.getString(38);
                    i1++;
                }
            } catch (Exception e1) {
                e1.getMessage();
            }
        } finally {
            deviceManager.closeDatabase();
        }
        // The title is updated before the list is rebuilt, with the count of rows read.
        setTitleText(folderName, i1);
        // The loop starts from the i that was set inside the try, so the keys go into slots 0 to
        // i1-1 of both structures.
        for (; i < i1; i++) {
            HashMap<String, Object> map = new HashMap<>();
            deviceIds[i] = ss[i];
            map.put("StringMac", deviceIds[i]);
            deviceList.add(map);
        }
    }

    /**
     * A count of zero shows the bare group name. A group called A with 3 devices shows "A(3)".
     */
    private void setTitleText(String s, int i) {
        String s1 = i > 0 ? String.format(Locale.US, "%s(%d)", s, Integer.valueOf(i)) : s;
        secondMenuTitleTextView.setText(s1);
    }

    /**
     * Sends the new value b1 to the device at position i, with i1 as that device's net kind. The
     * network state is read again on every call, and state 0 only shows a toast. Otherwise the
     * port and type are chosen, the wait dialog opens, and a reply or a timeout message closes it.
     */
    private void sendControl(int i, byte b1, int i1) {
        vibrate(60, -1);
        connectState = ListDeviceActivity.mapStatusCode(ListDeviceActivity.getNetworkType(this));
        if (commandSender != null && connectState != 0) {
            // Kind 5 devices are reached on port 8866 when the network type is 2
            if (connectState != 2) {
                // With any network state other than 2, sends go out with code 80 and type 6,
                // whatever the device's net kind.
                commandCode = 80;
                commandType = 6;
            } else if (i1 == 5) {
                commandCode = 8866;
                commandType = 5;
            } else {
                commandCode = 80;
                commandType = 6;
            }
            showWaitDialog(false);
            // The device's kind is sent with the command so the packet matches the device type.
            byte deviceId = deviceManager.getKind(deviceIds[i]);
            commandSender.sendTimedCommand(deviceManager.getMacBytes(deviceIds[i]), commandCode, deviceId, b1,
                    ListDeviceActivity.deviceAddr, commandType);
            return;
        }
        CommonUtils.showToast(getResources().getString(com.oblator.swit.smartswitch.R.string.connectnetandcheck), this);
    }

    /**
     * Used for lock commands. It skips the vibration and network check of sendControl and silently
     * does nothing without a sender. Port and type depend only on the net kind: 5 gives 8866 and
     * type 5, anything else gives 80 and type 6.
     */
    private void sendControlConfirmed(int i, byte b1, int i1) {
        if (commandSender == null) {
            return;
        }
        if (i1 == 5) {
            commandCode = 8866;
            commandType = 5;
        } else {
            commandCode = 80;
            commandType = 6;
        }
        showWaitDialog(false);
        byte deviceId = deviceManager.getKind(deviceIds[i]);
        commandSender.sendCommandWithFlag(Boolean.valueOf(true), deviceManager.getMacBytes(deviceIds[i]), commandCode,
                deviceId, b1, ListDeviceActivity.deviceAddr, commandType);
    }

    /**
     * Every caller passes false, which marks the dialog as up for dismissProgress. Each call
     * builds a new ProgressDialog and stores it in the field, so dismissProgress can only reach
     * the latest one.
     */
    private void showWaitDialog(boolean z) {
        progressVisible = z;
        waitDialogProgress = ProgressDialog.show(this, null, getString(com.oblator.swit.smartswitch.R.string.waiting));
        new Thread() {
            @Override
            public void run() {}
        }.start();
        waitDialogProgress.show();
    }

    /**
     * Dismisses only once per showWaitDialog, then sets the flag back so later replies leave the
     * dialog alone.
     */
    private void dismissProgress() {
        if (!progressVisible) {
            waitDialogProgress.dismiss();
            progressVisible = true;
        }
    }

    /**
     * Wires the title bar. The back button silences alarms, closes video and finishes. The more
     * button either opens the menu or, in sort mode, writes the new order back to the database.
     */
    private void initTitleBar(String s) {
        this.secondMenuTitleBackButton = (ImageButton) findViewById(com.oblator.swit.smartswitch.R.id.folder_title_back_buton);
        secondMenuTitleMoreButton = (Button) findViewById(com.oblator.swit.smartswitch.R.id.folder_title_more_button);
        secondMenuTitleTextView = (TextView) findViewById(com.oblator.swit.smartswitch.R.id.folder_title_textview);
        this.secondMenuTitleBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the alarm vibration and sound before leaving, so they do not continue
                // after the activity has finished.
                Notifier.cancel();
                if (Group1FolderActivity.this.mediaPlayer != null) {
                    Group1FolderActivity.this.mediaPlayer.stop();
                    Group1FolderActivity.this.isPlaying = false;
                }
                Group1FolderActivity.this.cleanUp();
                Group1FolderActivity.this.finish();
            }
        });
        secondMenuTitleMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // UiState.dragMode is shared state, so the cell click handlers and this button all
                // see the same sort mode.
                if (!UiState.dragMode) {
                    Group1FolderActivity.this.showMoreDialog();
                } else {
                    // Leave sort mode and rewrite the group's controls in the current order
                    int i = 0;
                    UiState.dragMode = false;
                    Group1FolderActivity.this.secondMenuTitleMoreButton.setText(com.oblator.swit.smartswitch.R.string.more);
                    Group1FolderActivity.this.logmessage(Group1FolderActivity.this.firstLoad,
                            "");
                    Group1FolderActivity.this.deviceCount = Group1FolderActivity.this.deviceList.size();
                    // The sizes 22 and 17 match exactly what readControl fills: 22 byte columns
                    // and 17 text columns per row.
                    int[] is = {Group1FolderActivity.this.deviceCount, 22};
                    byte[][] bs = (byte[][]) Array.newInstance(byte.class, is);
                    int[] is1 = {Group1FolderActivity.this.deviceCount, 17};
                    String[][] ss = (String[][]) Array.newInstance(String.class, is1);
                    for (int i2 = 0; i2 < Group1FolderActivity.this.deviceList.size(); i2++) {
                        // Every row is copied out before deleteGroup runs, because afterwards
                        // there would be nothing to read. Reinserting in grid order makes the
                        // database order, and so the next loadDevices, follow the dragged order.
                        Group1FolderActivity.this.readControl(Group1FolderActivity.this.deviceIds[i2], bs[i2], ss[i2]);
                    }
                    Group1FolderActivity.this.deviceManager.deleteGroup(Group1FolderActivity.this.folderName);
                    for (; i < Group1FolderActivity.this.deviceCount; i++) {
                        Group1FolderActivity.this.deviceManager.insertControlRowFull(bs[i], ss[i]);
                    }
                }
            }
        });
    }

    /**
     * Copies the row with key s into bs and ss. Columns 0, 1 and 6 to 12 and 25 to 37 go into
     * bs[0..21], and columns 2 to 5 and 38 to 50 into ss[0..16]. If several rows match, the last
     * one wins. If none match, both arrays stay untouched.
     */
    public void readControl(String s, byte[] bs, String[] ss) {
        while (!deviceManager.createControlTable()) {}
        try {
            deviceManager.cursor = deviceManager.database.rawQuery("select * from control where macstring = ?",
                    new String[]{s});
            while (deviceManager.cursor.moveToNext()) {
                bs[0] = (byte) deviceManager.cursor.getInt(0);
                bs[1] = (byte) deviceManager.cursor.getInt(1);
                ss[0] = deviceManager.cursor.getString(2);
                ss[1] = deviceManager.cursor.getString(3);
                ss[2] = deviceManager.cursor.getString(4);
                ss[3] = deviceManager.cursor.getString(5);
                bs[2] = (byte) deviceManager.cursor.getInt(6);
                bs[3] = (byte) deviceManager.cursor.getInt(7);
                bs[4] = (byte) deviceManager.cursor.getInt(8);
                bs[5] = (byte) deviceManager.cursor.getInt(9);
                bs[6] = (byte) deviceManager.cursor.getInt(10);
                bs[7] = (byte) deviceManager.cursor.getInt(11);
                bs[8] = (byte) deviceManager.cursor.getInt(12);
                bs[9] = (byte) deviceManager.cursor.getInt(25);
                bs[10] = (byte) deviceManager.cursor.getInt(26);
                bs[11] = (byte) deviceManager.cursor.getInt(27);
                bs[12] = (byte) deviceManager.cursor.getInt(28);
                bs[13] = (byte) deviceManager.cursor.getInt(29);
                bs[14] = (byte) deviceManager.cursor.getInt(30);
                bs[15] = (byte) deviceManager.cursor.getInt(31);
                bs[16] = (byte) deviceManager.cursor.getInt(32);
                bs[17] = (byte) deviceManager.cursor.getInt(33);
                bs[18] = (byte) deviceManager.cursor.getInt(34);
                bs[19] = (byte) deviceManager.cursor.getInt(35);
                bs[20] = (byte) deviceManager.cursor.getInt(36);
                bs[21] = (byte) deviceManager.cursor.getInt(37);
                ss[4] = deviceManager.cursor.getString(38);
                ss[5] = deviceManager.cursor.getString(39);
                ss[6] = deviceManager.cursor.getString(40);
                ss[7] = deviceManager.cursor.getString(41);
                ss[8] = deviceManager.cursor.getString(42);
                ss[9] = deviceManager.cursor.getString(43);
                ss[10] = deviceManager.cursor.getString(44);
                ss[11] = deviceManager.cursor.getString(45);
                ss[12] = deviceManager.cursor.getString(46);
                ss[13] = deviceManager.cursor.getString(47);
                ss[14] = deviceManager.cursor.getString(48);
                ss[15] = deviceManager.cursor.getString(49);
                ss[16] = deviceManager.cursor.getString(50);
            }
        } catch (Exception e1) {
            e1.getMessage();
            logmessage(firstLoad, "");
        } finally {
            deviceManager.closeDatabase();
        }
    }

    @Override
    public void onRequestPermissionsResult(int i, String[] ss, int[] is) {
        super.onRequestPermissionsResult(i, ss, is);
    }

    /**
     * Result 13 is the icon picker started from showPictureDialog. The returned index is
     * zero-based and stored as icon number index+1, so 0 becomes icon 1 and 25 becomes icon 26,
     * matching getDeviceIconRes. A returned value equal to the number of icons (26) leaves the
     * icon unchanged.
     */
    @Override
    protected void onActivityResult(int i, int i1, Intent intent) {
        if (i1 == -1 && i == 13) {
            int i2 = intent.getExtras().getInt("result");
            if (i2 != imageIds.length) {
                SwitchDatabase database = deviceManager;
                // counter and dataType were set by the long press that opened the picker, so they
                // point to the cell and slot that were pressed.
                String s = deviceIds[counter];
                i2++;
                database.updateImage(s, i2, dataType);
                paraRefresh();
            }
        }
        super.onActivityResult(i, i1, intent);
    }

    /**
     * Redraws after a photo crop, so getView picks up the new AMYPIC file.
     */
    @Override
    public void onImageCropped(Intent intent) {
        paraRefresh();
    }

    /**
     * Opens a text dialog limited to maxLength characters, titled with string i1 and optionally
     * prefilled with s. OK always goes to nameListener. A counter under the field shows typed and
     * maximum length.
     */
    public void showInputDialog(int maxLength, int i1, String s) {
        View view = LayoutInflater.from(this).inflate(com.oblator.swit.smartswitch.R.layout.input_dialog_layout, null);
        inputDialogEditText = (EditText) view.findViewById(com.oblator.swit.smartswitch.R.id.input_editText);
        if (s != null) {
            inputDialogEditText.setText(s);
        }
        String s1 = String.format(Locale.US, "%d / %d", Integer.valueOf(maxLength), Integer.valueOf(0));
        TextView charCountView = (TextView) view.findViewById(com.oblator.swit.smartswitch.R.id.input_char_num_textView);
        charCountView.setText(s1);
        // Limits below 30 keep the field single-line. A limit of exactly 6 switches to the number
        // keyboard (input type 2), and other short limits use plain text (type 1).
        if (maxLength < 30) {
            inputDialogEditText.setSingleLine(true);
            if (maxLength == 6) {
                inputDialogEditText.setInputType(2);
            } else {
                inputDialogEditText.setInputType(1);
            }
        } else {
            inputDialogEditText.setSingleLine(false);
            inputDialogEditText.setInputType(16);
        }
        // LengthFilter enforces the limit while typing, so nameListener never sees more than
        // maxLength characters.
        inputDialogEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        inputDialogEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                String s2 = String.format(Locale.US, "%d / %d", Integer.valueOf(maxLength),
                        Integer.valueOf(Group1FolderActivity.this.inputDialogEditText.getText().toString().length()));
                if (s2 != null) {
                    charCountView.setText(s2);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence sequence, int i, int i1, int i2) {}
        });
        // With prefilled text, the cursor goes to the end so typing appends.
        if (s != null) {
            inputDialogEditText.requestFocus();
            inputDialogEditText.setSelection(s.length());
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(i1)).setIcon(com.oblator.swit.smartswitch.R.drawable.room_icon).setView(view)
                .setNegativeButton(getString(com.oblator.swit.smartswitch.R.string.softkey_cancel), null);
        builder.setPositiveButton(getString(com.oblator.swit.smartswitch.R.string.softkey_ok), nameListener);
        builder.setCancelable(true);
        builder.show();
    }

    private void hideKeyboard() {
        ((InputMethodManager) getSystemService("input_method")).hideSoftInputFromWindow(inputDialogEditText.getWindowToken(), 0);
    }

    /**
     * Duration 0 is the short toast length, and gravity 17 centres it on screen.
     */
    private void showToast(int i) {
        Toast toast = Toast.makeText(this, i, 0);
        toast.setGravity(17, 0, 0);
        toast.show();
    }

    /**
     * Copies deviceIds back into the maps and asks the grid to redraw. Since getView reads every
     * cell's state from the database, this is how database changes made by replies, renames and
     * moves reach the screen.
     */
    private void paraRefresh() {
        for (int i = 0; i < deviceList.size(); i++) {
            deviceList.get(i).put("StringMac", deviceIds[i]);
        }
        adapter.notifyDataSetChanged();
    }

    private void refreshDeviceStates() {
        paraRefresh();
    }

    /**
     * The flag argument is ignored, and every message goes to the debug log under DEBUG_TAG.
     */
    private void logmessage(boolean z, String s) {
        Log.d(DEBUG_TAG, "" + s);
    }

    /**
     * Lets the background run() ask for a redraw. handler runs its messages on the main thread,
     * where the grid may be touched.
     */
    private void sendHandlerMessage(int what) {
        Message message = new Message();
        message.what = what;
        handler.sendMessage(message);
    }

    /**
     * Silences alarms and, only with network state 2, opens CollectActivity for this group.
     * pendingChange makes onResume append the keys collected there.
     */
    private void openCollect() {
        Notifier.cancel();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            isPlaying = false;
        }
        if (connectState != 2) {
            showToast(com.oblator.swit.smartswitch.R.string.connectnet);
            return;
        }
        pendingChange = true;
        Intent intent = new Intent(this, CollectActivity.class);
        intent.putExtra("foldername", folderName);
        intent.putExtra("groupkind", 1);
        startActivityForResult(intent, 1);
    }

    /**
     * Bottom menu from the title bar. The sort and add-camera buttons are set to GONE (8) and the
     * sort button is also disabled, so only the collect and cancel buttons are reachable.
     */
    private void showMoreDialog() {
        dialog3 = new AlertDialog.Builder(this).create();
        dialog3.show();
        dialog3.setCancelable(true);
        Window window = dialog3.getWindow();
        window.setContentView(com.oblator.swit.smartswitch.R.layout.secondalldialog);
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        window.setLayout(-1, -2);
        window.setWindowAnimations(com.oblator.swit.smartswitch.R.style.AnimBottom);
        ((Button) window.findViewById(com.oblator.swit.smartswitch.R.id.all_btn))
                .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Group1FolderActivity.this.dialog3.cancel();
                Group1FolderActivity.this.openCollect();
            }
        });
        Button button = (Button) window.findViewById(com.oblator.swit.smartswitch.R.id.sort_btn);
        button.setEnabled(false);
        button.setVisibility(8);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Group1FolderActivity.this.dialog3.cancel();
                Group1FolderActivity.this.secondMenuTitleMoreButton.setText(com.oblator.swit.smartswitch.R.string.finish);
                UiState.dragMode = true;
            }
        });
        Button button1 = (Button) window.findViewById(com.oblator.swit.smartswitch.R.id.addipcamera_btn);
        button1.setVisibility(8);
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Group1FolderActivity.this.dialog3.cancel();
                // Visibility 0 is VISIBLE. Adding a camera is offered only with no stream open.
                // Otherwise the user is asked to stop the stream first.
                if (Group1FolderActivity.this.videoFragment == null && Group1FolderActivity.this.cameraContainer.getVisibility() != 0) {
                    new AlertView(Group1FolderActivity.this.getResources()
                            .getString(com.oblator.swit.smartswitch.R.string.addcamera), null,
                            Group1FolderActivity.this.getResources()
                            .getString(com.oblator.swit.smartswitch.R.string.cancel), null,
                            new String[]{"New device configuration", "Add networked device"}, Group1FolderActivity.this,
                            AlertView.Style.ActionSheet, new OnItemClickListener() {
                        @Override
                        public void onItemClick(Object o, int i) {
                            switch (i) {
                                case 0:
                                    {
                                        Intent intent = new Intent(Group1FolderActivity.this,
                                                NewCameraConfigurationActivity.class);
                                        intent.putExtra("folder_name", Group1FolderActivity.this.folderName);
                                        Group1FolderActivity.this.startActivityForResult(intent, 666);
                                        break;
                                    }
                                case 1:
                                    {
                                        Intent intent = new Intent(Group1FolderActivity.this, NewAddNetworkDevice.class);
                                        intent.putExtra("folder_name", Group1FolderActivity.this.folderName);
                                        Group1FolderActivity.this.startActivityForResult(intent, 665);
                                        break;
                                    }
                                default:
                                    break;
                            }
                        }
                    }).setCancelable(true).show();
                    return;
                }
                Group1FolderActivity.this.showRecordingStopDialog();
            }
        });
        ((Button) window.findViewById(com.oblator.swit.smartswitch.R.id.all_cancel))
                .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Group1FolderActivity.this.dialog3.cancel();
            }
        });
    }

    /**
     * Menu for IR devices. The lock button's text follows the stored lock state, and all four
     * action buttons go through iconMenuListener.
     */
    private void showIrDialog() {
        dialog3 = new AlertDialog.Builder(this).create();
        dialog3.show();
        dialog3.setCancelable(true);
        Window window = dialog3.getWindow();
        window.setContentView(com.oblator.swit.smartswitch.R.layout.irdialog);
        window.setLayout(-1, -2);
        window.setWindowAnimations(com.oblator.swit.smartswitch.R.style.AnimTop);
        Button button = (Button) window.findViewById(com.oblator.swit.smartswitch.R.id.ir_btn1);
        Button button1 = (Button) window.findViewById(com.oblator.swit.smartswitch.R.id.ir_btn2);
        Button button2 = (Button) window.findViewById(com.oblator.swit.smartswitch.R.id.ir_btn3);
        Button button3 = (Button) window.findViewById(com.oblator.swit.smartswitch.R.id.ir_btn4);
        if (deviceManager.getLock(deviceIds[selectedPosition]) == 1) {
            button.setText(com.oblator.swit.smartswitch.R.string.unlocklabel);
        } else {
            button.setText(com.oblator.swit.smartswitch.R.string.addlocklabel);
        }
        button.setOnClickListener(iconMenuListener);
        button1.setOnClickListener(iconMenuListener);
        button2.setOnClickListener(iconMenuListener);
        button3.setOnClickListener(iconMenuListener);
        ((Button) window.findViewById(com.oblator.swit.smartswitch.R.id.ir_cancel))
                .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Group1FolderActivity.this.dialog3.cancel();
            }
        });
    }

	/**
	 * Asks for confirmation, then deletes the selected entry. A group deletes its members, and any
	 * other kind deletes its own row. Both remove the entry's AMYPIC photo and its grid cell.
	 */
	private void showDeleteDialog() {
		dialog3 = new AlertDialog.Builder(Group1FolderActivity.this).create();
		dialog3.show();
		dialog3.setCancelable(true);
		Window window1 = dialog3.getWindow();
		window1.setContentView(R.layout.deletedialog);
		window1.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		window1.setWindowAnimations(R.style.AnimTop);
		Button message = (Button) window1.findViewById(R.id.delete_message);
		message.setText(R.string.suredelectlabel);
		Button btn5 = (Button) window1.findViewById(R.id.delete_cancel);
		btn5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog3.cancel();
			}
		});
		Button btn6 = (Button) window1.findViewById(R.id.delete_ok);
		btn6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog3.cancel();
				// The kind is read again at confirm time, from deviceIds[selectedPosition].
				if (deviceManager.getKind(deviceIds[selectedPosition]) == 10) {
					deviceManager.deleteGroupDevices(deviceIds[selectedPosition]);
					String sdStatus = Environment.getExternalStorageState();
					File file = new File(
							Environment.getExternalStorageDirectory() + "/AMYPIC",
							deviceIds[selectedPosition] + ".jpg");
					if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
						if (file.exists()) {
							file.delete();
						}
					}
					removeItem(selectedPosition);
				} else 
			    {
					// IR devices also have two tables of their own, named after the key and after
					// the key with "ir" added. Both are dropped before the row.
					if (deviceManager.getKind(deviceIds[selectedPosition]) == 6) {
						Log.d("IRSWITCH", "\u027e\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd-----");
						deviceManager.dropIrTable(deviceIds[selectedPosition]);
						deviceManager.dropIrTable(deviceIds[selectedPosition] + "ir");
					}
					deviceManager.deleteControlByMac(deviceIds[selectedPosition]);
					String sdStatus = Environment.getExternalStorageState();
					File file = new File(
							Environment.getExternalStorageDirectory() + "/AMYPIC",
							deviceIds[selectedPosition] + ".jpg");
					if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
						if (file.exists()) {
							file.delete();
						}
					}
					removeItem(selectedPosition);
				}
			}
		});

	}

	/**
	 * Removes one cell and shifts deviceIds left from index so both structures stay aligned. For
	 * example, removing index 1 from [A,B,C] leaves keys A,C in slots 0 and 1. An empty list is
	 * left alone.
	 */
	private void removeItem(int index) {
		int size = deviceList.size();
		if (size > 0) {
			deviceList.remove(index);
			for (int i = index; i < size - 1; ++i) {
				deviceIds[i] = deviceIds[i + 1];
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * The key is written into the slot at the current size before the map is appended, so slot n
	 * of deviceIds matches cell n.
	 */
	private void addItem(String mac) {
		deviceIds[deviceList.size()] = mac;
		HashMap<String, Object> item = new HashMap<String, Object>();
		item.put("StringMac", mac);
		deviceList.add(item);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Menu for one button slot (id 0 to 2) of the cell at position: pick an icon, rename that
	 * slot, or reset its icon. A reset stores 0, which getView draws as the kind's default image.
	 */
	private void showPictureDialog(int position, final int id) {
		dialog3 = new AlertDialog.Builder(Group1FolderActivity.this).create();
		dialog3.show();
		dialog3.setCancelable(true);
		Window window1 = dialog3.getWindow();
		window1.setContentView(R.layout.picturedialog);
		window1.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		window1.setWindowAnimations(R.style.AnimBottom);
		final Button btn1 = (Button) window1.findViewById(R.id.picture_btn1);
		btn1.setText(R.string.changeicon);
		Button btn2 = (Button) window1.findViewById(R.id.picture_btn2);
		btn2.setText(R.string.changename);
		Button btn3 = (Button) window1.findViewById(R.id.picture_btn3);
		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog3.cancel();
				Intent intent = new Intent();
				intent.setClass(Group1FolderActivity.this,
						ChangeDeviceIconActivity.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("true", true);
				intent.putExtras(bundle);
				// Request code 13 routes the picked icon to onActivityResult, which uses counter
				// and dataType from the long press.
				startActivityForResult(intent, 13);
			}
		});
		final int index = position;
		final int img = id;
		btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog3.cancel();
				showRenameDialog(index, img);

			}

		});
		btn3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog3.cancel();
				deviceManager.updateImage(deviceIds[index], 0, img);
				paraRefresh();
				Log.d("IRSWITCH", "delete picture");
			}
		});
		Button picture_cancel = (Button) window1
				.findViewById(R.id.picture_cancel);
		picture_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog3.cancel();
			}
		});
	}

	/**
	 * Photo menu for the selected entry. The first two buttons hand off to choosePicture with
	 * false or true. The third deletes AMYPIC/<key>.jpg and redraws only if that file existed.
	 */
	private void showPictureActionDialog() {
		dialog3 = new AlertDialog.Builder(Group1FolderActivity.this).create();
		dialog3.show();
		dialog3.setCancelable(true);
		Window window1 = dialog3.getWindow();
		window1.setContentView(R.layout.picturedialog);
		window1.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		window1.setWindowAnimations(R.style.AnimBottom);
		final Button btn1 = (Button) window1.findViewById(R.id.picture_btn1);
		Button btn2 = (Button) window1.findViewById(R.id.picture_btn2);
		Button btn3 = (Button) window1.findViewById(R.id.picture_btn3);
		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog3.cancel();
				choosePicture(false, deviceIds[selectedPosition],
						Group1FolderActivity.this);
			}
		});
		btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog3.cancel();
				choosePicture(true, deviceIds[selectedPosition],
						Group1FolderActivity.this);
			}
		});
		btn3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog3.cancel();
				String sdStatus = Environment.getExternalStorageState();
				File file = new File(
						Environment.getExternalStorageDirectory() + "/AMYPIC",
						deviceIds[selectedPosition] + ".jpg");
				if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
					if (file.exists()) {
						file.delete();
						paraRefresh();
					}
				}
			}
		});
		Button picture_cancel = (Button) window1
				.findViewById(R.id.picture_cancel);
		picture_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog3.cancel();
			}
		});
	}

	/**
	 * Menu for a group entry. The first two buttons start a group send with mode 1 or 0, and the
	 * wait dialog appears only when startGroupSend returns true.
	 */
	private void showFolderDialog() {
		dialog3 = new AlertDialog.Builder(Group1FolderActivity.this).create();
		dialog3.show();
		dialog3.setCancelable(true);
		Window window1 = dialog3.getWindow();
		window1.setContentView(R.layout.folderdialog);
		window1.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		window1.setWindowAnimations(R.style.AnimBottom);
		Button btn1 = (Button) window1.findViewById(R.id.folder_btn1);
		Button btn2 = (Button) window1.findViewById(R.id.folder_btn2);
		Button btn3 = (Button) window1.findViewById(R.id.folder_btn3);
		Button btn4 = (Button) window1.findViewById(R.id.folder_btn4);
		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog3.cancel();
				if (commandSender == null) {
					return;
				}

				if (commandSender.startGroupSend((byte) 0, deviceIds[selectedPosition], 1)) {
					showWaitDialog(false);
				}

			}
		});
		btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog3.cancel();
				if (commandSender == null) {
					return;
				}

				if (commandSender.startGroupSend((byte) 0, deviceIds[selectedPosition], 0)) {
					showWaitDialog(false);
				}

			}
		});

		btn3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog3.cancel();
				showPictureActionDialog();

			}
		});
		btn4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog3.cancel();
				showDeleteDialog();

			}
		});
		Button lag_cancel = (Button) window1.findViewById(R.id.folder_cancel);
		lag_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog3.cancel();
			}
		});
	}

	/**
	 * Menu for kind 13: change the photo or delete the entry.
	 */
	private void showPictureDeleteDialog() {
		dialog3 = new AlertDialog.Builder(Group1FolderActivity.this).create();
		dialog3.show();
		dialog3.setCancelable(true);
		Window window1 = dialog3.getWindow();
		window1.setContentView(R.layout.picordeletedialog);
		window1.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		window1.setWindowAnimations(R.style.AnimTop);
		Button picturedeletebtn1 = (Button) window1
				.findViewById(R.id.picturedelete_btn1);
		Button picturedeletebtn2 = (Button) window1
				.findViewById(R.id.picturedelete_btn2);
		picturedeletebtn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog3.cancel();
				showPictureActionDialog();
			}
		});
		picturedeletebtn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog3.cancel();
				showDeleteDialog();
			}
		});

		Button picture_cancel = (Button) window1
				.findViewById(R.id.picturedelete_cancel);
		picture_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog3.cancel();
			}
		});
	}

	/**
	 * Camera menu for the entry at index. Network settings, delete, recordings, SD settings and
	 * password editing refuse while a stream is open and offer to stop it instead. Pictures, photo
	 * change and time sync do not check.
	 */
	private void showCameraSettingDialog(final int index) {
		dialog3 = new AlertDialog.Builder(Group1FolderActivity.this).create();
		dialog3.show();
		dialog3.setCancelable(true);
		Window window1 = dialog3.getWindow();
		window1.setContentView(R.layout.camerasettingdialog);
		window1.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		window1.setWindowAnimations(R.style.AnimTop);
		Button btn0 = (Button) window1.findViewById(R.id.camera_btn0);
		Button btn1 = (Button) window1.findViewById(R.id.camera_btn1);
		Button btn2 = (Button) window1.findViewById(R.id.camera_btn2);
		Button btn4 = (Button) window1.findViewById(R.id.camera_btn4);
		Button btn5 = (Button) window1
				.findViewById(R.id.camera_btn_video_save);
		Button btn6 = (Button) window1.findViewById(R.id.camera_btn_picture);
		Button btn7 = (Button) window1
				.findViewById(R.id.camera_btn_sd_settings);

		Button btn8 = (Button) window1.findViewById(R.id.camera_time);

		btn0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog3.cancel();
				if (videoFragment != null || cameraContainer.getVisibility() == View.VISIBLE) {
					showRecordingStopDialog();
				}else{
					Intent intent= new Intent(Group1FolderActivity.this, NetworkSettingActivity.class);
					intent.putExtra("id", deviceIds[index]);
					startActivity(intent);
				}
			}
		});

		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog3.cancel();
				showPictureActionDialog();
			}
		});
		btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog3.cancel();
				if (videoFragment != null || cameraContainer.getVisibility() == View.VISIBLE) {
					showRecordingStopDialog();
				}else{
					showDeleteDialog();
				}
			}
		});
		btn5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog3.cancel();
				if (videoFragment != null || cameraContainer.getVisibility() == View.VISIBLE) {
					showRecordingStopDialog();
				}else{
					Intent intent = new Intent(Group1FolderActivity.this,
							PlayRecodVideoTimeSelectActivity.class);
					intent.putExtra("id", deviceIds[index]);
					startActivity(intent);
				}
			}
		});
		btn6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog3.cancel();
				Intent intent = new Intent(Group1FolderActivity.this,
						ShowPicActivity.class);
				intent.putExtra("camera_id", deviceIds[index]);
				startActivity(intent);
			}
		});
		btn7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog3.cancel();
				if (videoFragment != null || cameraContainer.getVisibility() == View.VISIBLE) {
					showRecordingStopDialog();
				}else{
					Intent intent = new Intent(Group1FolderActivity.this,
							RecordingSettingActivity.class);
					intent.putExtra("id", deviceIds[index]);
					startActivity(intent);
				}
			}
		});
		btn8.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog3.cancel();
				connectDevice(deviceIds[index]);
			}
		});
		btn4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog3.cancel();
				if (videoFragment != null || cameraContainer.getVisibility() == View.VISIBLE) {
					showRecordingStopDialog();
				}else{
					Intent intent = new Intent(Group1FolderActivity.this,
							EditCameraLocalPassActivity.class);
					intent.putExtra("id", deviceIds[index]);
					startActivity(intent);
				}
			}
		});
		Button camera_cancel = (Button) window1
				.findViewById(R.id.camera_cancel);
		camera_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog3.cancel();
			}
		});
	}
	
	/**
	 * Both buttons dismiss the dialog. Only confirm goes on to closeVideo.
	 */
	private void showRecordingStopDialog() {
		// Type argument 11 gives a confirm and cancel pair.
		final MessageDialog mDialog = new MessageDialog(this , 11);
		mDialog.setTitleText(getResources().getString(R.string.hint)).setContentText(getResources().getString(R.string.Stop_recording)).setConfirmText(getResources().getString(R.string.sure)).setCancelText(getResources().getString(R.string.cancel)).setCancelClickListener(new MessageDialog.DialogClickListener() {
			
			@Override
			public void onClick(MessageDialog dialog) {
				mDialog.dismiss();
			}
		}).setConfirmClickListener(new MessageDialog.DialogClickListener() {
			
			@Override
			public void onClick(MessageDialog dialog) {
				mDialog.dismiss();
				closeVideo();
			}
		}).show();
	}

	/**
	 * Logs into camera id without showing video, to set its clock. Login details come from the
	 * stored names: name slot 0 as "ip-mac", slot 1 as the user and slot 2 as the password.
	 */
	private void connectDevice(String id) {
		DeviceInfo deviceInfo = new DeviceInfo();
		deviceInfo.setnDevID(Integer.valueOf(id));
		String[] ipAndMac = new String[2];
		String name1 = deviceManager.getName1(id);
		// Only a name that splits into exactly two parts is used. For example, "a-b" gives IP a
		// and MAC b. Anything else leaves the MAC null and the IP at the fixed default below.
		if (name1 != null && name1.contains("-")) {
			String[] split = name1.split("-");
			if (split != null && split.length == 2) {
				ipAndMac[0] = split[0];
				ipAndMac[1] = split[1];
			}
		}
		if (ipAndMac[0] == null || TextUtils.isEmpty(ipAndMac[0])) {
			ipAndMac[0] = "192.168.1.1";
		}
		deviceInfo.setStrMac(ipAndMac[1]);
		deviceInfo.setStrIP(ipAndMac[0]);
		deviceInfo.setStrUsername(deviceManager.getName2(id));
		deviceInfo.setStrPassword(deviceManager.getName3(id));
		// Port 8800 and the id-based domain are fixed. Only the IP, MAC and credentials come from
		// the database.
		deviceInfo.setnPort(8800);
		deviceInfo.setnSaveType(deviceManager.getNetKindOrDefault(id));
		deviceInfo.setStrDomain(id + ".nvdvr.net");
		deviceInfo.setStrName(id);
		// The loading dialog stays up until the thread reports back. Both the success path in
		// DeviceLoginThread and the handler's camera branch dismiss it.
		LoadingDialog.getInstance(this).show();
		// The boolean constructor selects the time-setting path in DeviceLoginThread.run.
		new DeviceLoginThread(deviceInfo, true).start();
	}


	/**
	 * Asks for a curtain time. The dialog cannot be cancelled, so it closes only through Cancel or
	 * through OK, which hands the value to inputListener.
	 */
	public void showTravelTimeDialog() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View setView = inflater.inflate(R.layout.curtain_time, null);

		// The background is forced to white, whatever the dialog theme.
		setView.setBackgroundColor(Color.WHITE);
		travelTimeInput = (EditText) setView.findViewById(R.id.curtain_edit);
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		alertBuilder.setView(setView);
		alertBuilder.setNegativeButton(R.string.softkey_cancel, null);
		alertBuilder.setPositiveButton(R.string.softkey_ok,
				inputListener);
		alertBuilder.setCancelable(false);
		alertBuilder.show();

	}

	/**
	 * Sends the stored travelTime to deviceIds[selectedPosition] and schedules up to five resends,
	 * 1500 ms apart, through countdownHandler.
	 */
	public void sendTimerCommand(int devicePosition) {
		if (commandSender == null) {
			CommonUtils.showToast(
					getResources().getString(R.string.connectnetandcheck),
					Group1FolderActivity.this);
			return;
		}
		connectState = ListDeviceActivity.mapStatusCode(ListDeviceActivity
				.getNetworkType(this));
		// With network state 2, the device's own net kind is used as the command type. Otherwise
		// type 6 is used.
		if (connectState != 2) {
			commandType = 6;
		} else {
			commandType = deviceManager
					.getNetKindOrDefault(deviceIds[selectedPosition]);
		}

		// retryCounter is reset before each query, and the query is sent before the timer starts.
		// The first tick (what=1) comes 1500 ms later and then every 1500 ms until the timer is
		// cancelled.
		retryCounter = 0;
		// A new Timer is created on each call, and retryTimer points to the latest one, which is
		// the one the what=1 branch can cancel.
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
		commandSender.sendPresetCommand(devicemac, (byte) travelTime, commandType,
				ListDeviceActivity.deviceAddr);
		retryTimer.schedule(retryTask, 1500L, 1500L);

	}

	/**
	 * Shows the countdown in a new dialog stored in dialog3, so the what=5 branch closes this
	 * dialog at zero.
	 */
	private void showReverseTimeDialog(String second) {
		dialog3 = new AlertDialog.Builder(this).create();
		dialog3.show();
		Window window = dialog3.getWindow();
		window.setContentView(R.layout.curtain_time_reverse);
		window.setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		timeText = (TextView) window
				.findViewById(R.id.reverse_time_text);
		timeText.setText(second);
		startCountdownTimer();
	}

	/**
	 * Ticks what=5 into countdownHandler every second, starting one second from now. Any earlier
	 * countdown is cancelled, so only one timer changes the label.
	 */
	public void startCountdownTimer() {
		if (countdownTimer != null) {
			countdownTimer.cancel();
		}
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

	/**
	 * Shows the device key after the "device info" label, with one button to close.
	 */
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
		// Offers three fixed port values, 8000, 8001 and 992. Each is sent as an int through
		// sendValueCommand to the selected device, routed by its net kind.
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
		port3.setVisibility(View.VISIBLE);
		port1.setText("Port 1");
		port2.setText("Port 2");
		port3.setText("Port 3");
		port1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog3.cancel();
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
	 * Same port and type choice as sendControl, but sends a byte array and does not vibrate. The
	 * network state is read again on every call.
	 */
	private void sendDataCommand(int devIndex, int netType, byte[] values) {
		connectState = ListDeviceActivity.mapStatusCode(ListDeviceActivity
				.getNetworkType(this));
		if (commandSender == null || connectState == 0) {
			CommonUtils.showToast(
					getResources().getString(R.string.connectnetandcheck),
					Group1FolderActivity.this);
			return;
		}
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
		showWaitDialog(false);
		byte deviceKind = deviceManager
				.getKind(deviceIds[devIndex]);
		commandSender.sendDeviceCommand(deviceManager.getMacBytes(deviceIds[devIndex]), commandCode,
				deviceKind, values, ListDeviceActivity.deviceAddr, commandType);
	}

	/**
	 * Same routing as sendControl but with an int payload. The port and server dialogs use it.
	 */
	private void sendValueCommand(int devIndex, int netType, int value) {
		connectState = ListDeviceActivity.mapStatusCode(ListDeviceActivity
				.getNetworkType(this));
		if (commandSender == null || connectState == 0) {
			CommonUtils.showToast(
					getResources().getString(R.string.connectnetandcheck),
					Group1FolderActivity.this);
			return;
		}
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

		showWaitDialog(false);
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
		// Reuses the port layout with two buttons renamed. They send UiState.server1 or
		// UiState.server2, and the third button keeps whatever the layout gives it.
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

	/**
	 * Main menu for switch-like kinds. Kinds 31, 1, 2, 3, 7, 33 and 16 get the layout with a timer
	 * button, and the rest get the plain one. Lock, photo, config, status, stop, delete and info
	 * buttons exist in both.
	 */
	private void showDeviceDialog() {

		dialog3 = new AlertDialog.Builder(this).create();
		dialog3.show();
		dialog3.setCancelable(true);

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
			// Only kind 33 shows consumption, server and port buttons. The AP config button is
			// hidden for it.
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

			// device_btn10 is looked up only in this branch, because only the delay layout is used
			// here. Kind 16 relabels it for the travel time.
			Button setTimer = (Button) window.findViewById(R.id.device_btn10);
			if (type == 16) {
				setTimer.setText(R.string.tracktime);
			}
			setTimer.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog3.cancel();
					byte type = deviceManager
							.getKind(deviceIds[selectedPosition]);
					// Kind 16 asks for a travel time in seconds. Other kinds open the delay screen
					// with the device key and kind.
					if (type == 16) {
						showTravelTimeDialog();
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

		// The config button means zone names for alarm devices and AP configuration for everything
		// else. Its click handler checks the kind again.
		if (type == 9) {
			config.setText(R.string.alarminfo);
		} else {
			config.setText(R.string.apconfig);
		}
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

				// irOpening makes onResume redraw when the timer list returns, so a new schedule
				// icon shows.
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
					sendControlConfirmed(selectedPosition, (byte) 0x18,
							deviceManager
									.getNetKindOrDefault(deviceIds[selectedPosition]));
				} else {
					sendControlConfirmed(selectedPosition, (byte) 0x17,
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

				if (commandSender == null)
					return;
				showWaitDialog(false);
				byte deviceKind = deviceManager
						.getKind(deviceIds[selectedPosition]);
				// Status requests use commands 0x1A and 0x1B. Replies carrying 0x1A to 0x1D make
				// MessageHandler show "operation successful" and close the wait dialog.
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
				showWaitDialog(false);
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

	/**
	 * Only with network state 2. It silences alarms and opens AP configuration with request code
	 * 1.
	 */
	public void startApConfig() {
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
	 * Back in landscape (orientation 2) only restores the split layout and forces portrait. The
	 * check that follows sees the orientation from before the request, so the first press does not
	 * finish. Back in portrait (1) finishes. Either way the key is consumed.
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

    /**
     * Runs on the thread started by onDeviceStatus. After two seconds it clears bit 7 of the
     * stored value for pendingDeviceId (for example 0x81 becomes 0x01) and posts what=13 so the
     * main thread redraws.
     */
    @Override
    public void run() {
        String target = pendingDeviceId;
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        int valNow = deviceManager.getValue(target)
                & 0x7F;
        deviceManager.setControlValue(target, (byte) valNow);
        sendHandlerMessage(13);
    }

    /**
     * The sender is stopped and set to null, so no replies arrive while paused, and every send
     * path must check for null.
     */
    @Override
    protected void onPause() {// 暂停活动
        if (null != commandSender) {
            commandSender.stopReceiving();
            commandSender = null;
        }
        super.onPause();
    }

    /**
     * A new sender is opened on port 8866 for each resume when there is any network. Keys
     * collected in other screens are appended, and the list is reloaded when MYApplication.visible
     * asks for it.
     */
    @Override
    protected void onResume() { // 活动就绪
        byte n = ListDeviceActivity.getNetworkType(Group1FolderActivity.this);
        int m = ListDeviceActivity.mapStatusCode(n);
        connectState = m;
        if (connectState != 0) {
            commandSender = new SmartSwitchThread(this, handler,
                    (byte) connectState, 22, ListDeviceActivity.deviceAddr);
            commandSender.openSocket(8866);
        }
        if (pendingChange) {
            pendingChange = false;
            // Each collected key is appended through addItem, and the count is then cleared so the
            // same keys are not added on the next resume.
            if (UiState.groupOneCount > 0) {
                for (int a = 0; a < UiState.groupOneCount; a++) {
                    deviceIds[deviceList.size()] = UiState.groupOneMacs[a];
                    String name2 = UiState.groupOneMacs[a];
                    addItem(name2);
                }
                UiState.groupOneCount = 0;
            }
        }
        if (irOpening) {
            irOpening = false;
            paraRefresh();
        }
        MYApplication app = (MYApplication) MYApplication.getAppContext()
                .getApplicationContext();
        // The visible flag is cleared after the reload, so it triggers one reload only.
        if (app.visible) {
            loadDevices();
            adapter.notifyDataSetChanged();
            app.visible = false;
        }
        super.onResume();

    }

    /**
	 * 实际登陆(直播模式)
	 */
    private void startDeviceLogin(final String strIndentify, int mode) {
        // Starts a live login for camera strIndentify. The second argument is passed by
        // onDeviceClick as the grid position. A null key returns at once.
        if (strIndentify == null) {
            return;
        }
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setnDevID(Integer.valueOf(strIndentify));
        String ipAndMac[] = new String[2];
        String name1 = deviceManager.getName1(strIndentify);
        if (name1 != null && name1.contains("-")) {
            String[] device = name1.split("-");
            if (device != null && device.length == 2) {
                ipAndMac[0] = device[0];
                ipAndMac[1] = device[1];
            }
        }
        if (ipAndMac[0] == null || TextUtils.isEmpty(ipAndMac[0])) {
            ipAndMac[0] = "192.168.1.1";
        }
        deviceInfo.setStrMac(ipAndMac[1]);
        deviceInfo.setStrIP(ipAndMac[0]);
        deviceInfo.setStrUsername(deviceManager.getName2(strIndentify));
        deviceInfo.setStrPassword(deviceManager.getName3(strIndentify));
        deviceInfo.setnPort(8800);
        deviceInfo.setnSaveType(deviceManager
                .getNetKindOrDefault(strIndentify));
        deviceInfo.setStrDomain(strIndentify + ".nvdvr.net");
        deviceInfo.setStrName(strIndentify);

        // The camera area becomes visible with a loading text before the login runs, so a second
        // tap on the camera closes it even while login is pending.
        cameraContainer.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 0, 0.5f);
        cameraContainer.setLayoutParams(p);
        dragGridView.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 0, 0.5f));
        loadingText.setVisibility(View.VISIBLE);
        loadingText.setText(getResources().getString(R.string.loading));
        // Mode 0 selects the live path, which sends the login result to handler as arg1 16.
        DeviceLoginThread loginThread = new DeviceLoginThread(deviceInfo, 0);
        loginThread.start();

    }

    /**
     * Background login for one camera. The live constructor sends the login handle to handler so
     * it can build the video fragment. The getTime constructor pushes the phone's date and time to
     * the camera instead.
     */
    class DeviceLoginThread extends Thread {
        DeviceInfo deviceInfo = null;
        int mode = 0;
        boolean getTime = false;

        public DeviceLoginThread(DeviceInfo info, int mode) {
            this.deviceInfo = info;
            this.mode = mode;
        }

        public DeviceLoginThread(DeviceInfo info, boolean getTime) {
            this.getTime = getTime;
            this.deviceInfo = info;
        }

        @Override
        public void run() {
            // 256 is the success result. The handler's 0x100 case is the same number.
            LoginHandle deviceParam = LoginHelperEX.getDeviceParamEX(
                    deviceInfo, 0);

            if (deviceParam != null
                    && deviceParam.getnResult() == 256) {
                if (!getTime) {
                    Message m = handler.obtainMessage();
                    m.arg1 = 16;
                    m.arg2 = deviceParam.getnResult();
                    Bundle data = new Bundle();
                    data.putParcelable("device_param", deviceParam);
                    data.putString("name", deviceInfo.getStrName());
                    m.setData(data);
                    handler.sendMessage(m);
                } else {
                    boolean mDaySavingFlag = false;
                    // Defaults: zone value 8 with the flag off. They apply when the zone name does
                    // not contain "GMT" or its characters 3 and 4 are not digits.
                    int mTimeZoneValue = 8;
                    final String mCurrentTimeString = CommonUtils
                            .getCurrentDateTime();
                    String mTimeZone = CommonUtils.getTimeZoneName();
                    if (mTimeZone != null && mTimeZone.contains("GMT")) {
                        try {
                            // A name shorter than five characters throws here, is caught, and
                            // leaves the flag off with the previous zone value.
                            String mTimeZoneValueStr = mTimeZone.substring(3, 5);
                            if (CommonUtils.isDigits(mTimeZoneValueStr)) {
                                mTimeZoneValue = Integer
                                        .parseInt(mTimeZoneValueStr);
                                mDaySavingFlag = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            mDaySavingFlag = false;
                        }
                    }

                    DateTimeInfo info = DeviceDateTimeSettingEX.setDateTime(
                            deviceInfo, mCurrentTimeString,
                            1,
                            mDaySavingFlag, mTimeZoneValue, deviceParam);
                    if (info != null) {
                        // On success the loading dialog is closed and a toast shown on the UI
                        // thread. Any failure, including a null result, is reported to handler as
                        // -257.
                        if (info.getnResult() == 256) {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    LoadingDialog
                                            .getInstance(Group1FolderActivity.this)
                                            .dismiss();
                                    Toast.makeText(
                                            Group1FolderActivity.this,
                                            getResources()
                                                    .getString(
                                                            R.string.operationsuccessful),
                                            Toast.LENGTH_SHORT).show();
                                }
                            });

                        } else {
                            Message m = handler.obtainMessage();
                            m.arg1 = 16;
                            m.arg2 = -257;
                            handler.sendMessage(m);
                        }
                    } else {
                        Message m = handler.obtainMessage();
                        m.arg1 = 16;
                        m.arg2 = -257;
                        handler.sendMessage(m);
                    }
                }
            } else {
                // Login failures go to handler with the SDK result code in arg2. The handler shows
                // a specific message for -257, -259, -260, -261 and -262.
                if (deviceParam == null) {
                    Message m = handler.obtainMessage();
                    m.arg1 = 16;
                    m.arg2 = -257;
                    handler.sendMessage(m);
                } else {
                    Message m = handler.obtainMessage();
                    m.arg1 = 16;
                    m.arg2 = deviceParam.getnResult();
                    handler.sendMessage(m);
                }
            }

        }

    }

    private void loadApplication() {

        MYApplication app = (MYApplication) getApplication();

    }

    /**
     * Releases the stream and the alarm player, so neither outlives the activity.
     */
    @Override
    protected void onDestroy() {
        if (videoFragment != null) {
            videoFragment.releasePlayer();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }


    /**
     * Maps a network type to the state this class uses: 1 and 3 become 1, 2 stays 2, and anything
     * else is 0, meaning no network.
     */
    public static int convertStatus(byte stateCode) {
        int result = 0;
        switch (stateCode) {
        case 1:
            result = 1;
            break;
        case 2:
            result = 2;
            break;
        case 3:
            result = 1;
            break;
        case 0:
            result = 0;
            break;
        default:
            result = 0;
            break;
        }
        return result;
    }

    /**
     * Returns the 1-based number of the lowest set bit, checking from bit 0 upwards. For example,
     * 0x0C gives 3 and 0x80 gives 8. 0 also gives 1, so callers always get a valid zone index from
     * 1 to 8.
     */
    static int findFlagIndex(byte modeIndex) {
        if ((modeIndex & 0x1) != 0) {
            return 1;
        } else if ((modeIndex & 0x2) != 0) {
            return 2;
        } else if ((modeIndex & 0x4) != 0) {
            return 3;
        } else if ((modeIndex & 0x8) != 0) {
            return 4;
        } else if ((modeIndex & 0x10) != 0) {
            return 5;
        } else if ((modeIndex & 0x20) != 0) {
            return 6;
        } else if ((modeIndex & 0x40) != 0) {
            return 7;
        } else if ((modeIndex & 0x80) != 0) {
            return 8;
        } else {
            return 1;
        }
    }

    // Maps a button index to its command bit
    private byte encodeMode(int index, int deviceIndex) {
        // Mode 0 (home) sends 0x02, mode 1 (out) 0x01 and mode 2 (none) 0x04. Any other mode sends
        // 0. These are the bits that showAlarmSettingsDialog and getView test.
        byte info = 0;
        switch (index) {
        case 0:
            info = 1 << 1;
            break;
        case 1:
            info = 1 << 0;
            break;
        case 2:
            info = 1 << 2;
            break;
        }
        return info;
    }

    /**
     * Maps a stored icon number from 1 to 26 to its "on" drawable, and any other number to 0.
     * getView calls it only for nonzero numbers and uses 0 to mean the kind's default image.
     */
    private int getDeviceIconRes(int imageIndex) {
        int resIcon = 0;
        switch (imageIndex) {
        case 1:
            resIcon = R.drawable.deviceicon1;
            break;
        case 2:
            resIcon = R.drawable.deviceicon2;
            break;
        case 3:
            resIcon = R.drawable.deviceicon3;
            break;
        case 4:
            resIcon = R.drawable.deviceicon4;
            break;
        case 5:
            resIcon = R.drawable.deviceicon5;
            break;
        case 6:
            resIcon = R.drawable.deviceicon6;
            break;
        case 7:
            resIcon = R.drawable.deviceicon7;
            break;
        case 8:
            resIcon = R.drawable.deviceicon8;
            break;
        case 9:
            resIcon = R.drawable.deviceicon9;
            break;
        case 10:
            resIcon = R.drawable.deviceicon10;
            break;
        case 11:
            resIcon = R.drawable.deviceicon11;
            break;
        case 12:
            resIcon = R.drawable.deviceicon12;
            break;
        case 13:
            resIcon = R.drawable.deviceicon13;
            break;
        case 14:
            resIcon = R.drawable.deviceicon14;
            break;
        case 15:
            resIcon = R.drawable.deviceicon15;
            break;
        case 16:
            resIcon = R.drawable.deviceicon16;
            break;
        case 17:
            resIcon = R.drawable.deviceicon17;
            break;
        case 18:
            resIcon = R.drawable.deviceicon18;
            break;
        case 19:
            resIcon = R.drawable.deviceicon19;
            break;
        case 20:
            resIcon = R.drawable.deviceicon20;
            break;
        case 21:
            resIcon = R.drawable.deviceicon21;
            break;
        case 22:
            resIcon = R.drawable.deviceicon22;
            break;
        case 23:
            resIcon = R.drawable.deviceicon23;
            break;
        case 24:
            resIcon = R.drawable.deviceicon24;
            break;
        case 25:
            resIcon = R.drawable.deviceicon25;
            break;
        case 26:
            resIcon = R.drawable.deviceicon26;
            break;
        default:
            break;
        }
        return resIcon;
    }

    /**
     * Same numbering as getDeviceIconRes, but for the "off" drawables that getView uses when a
     * channel is off.
     */
    private int getDeviceIconBRes(int imageIndex) {
        int resIcon = 0;
        switch (imageIndex) {
        case 1:
            resIcon = R.drawable.deviceiconb1;
            break;
        case 2:
            resIcon = R.drawable.deviceiconb2;
            break;
        case 3:
            resIcon = R.drawable.deviceiconb3;
            break;
        case 4:
            resIcon = R.drawable.deviceiconb4;
            break;
        case 5:
            resIcon = R.drawable.deviceiconb5;
            break;
        case 6:
            resIcon = R.drawable.deviceiconb6;
            break;
        case 7:
            resIcon = R.drawable.deviceiconb7;
            break;
        case 8:
            resIcon = R.drawable.deviceiconb8;
            break;
        case 9:
            resIcon = R.drawable.deviceiconb9;
            break;
        case 10:
            resIcon = R.drawable.deviceiconb10;
            break;
        case 11:
            resIcon = R.drawable.deviceiconb11;
            break;
        case 12:
            resIcon = R.drawable.deviceiconb12;
            break;
        case 13:
            resIcon = R.drawable.deviceiconb13;
            break;
        case 14:
            resIcon = R.drawable.deviceiconb14;
            break;
        case 15:
            resIcon = R.drawable.deviceiconb15;
            break;
        case 16:
            resIcon = R.drawable.deviceiconb16;
            break;
        case 17:
            resIcon = R.drawable.deviceiconb17;
            break;
        case 18:
            resIcon = R.drawable.deviceiconb18;
            break;
        case 19:
            resIcon = R.drawable.deviceiconb19;
            break;
        case 20:
            resIcon = R.drawable.deviceiconb20;
            break;
        case 21:
            resIcon = R.drawable.deviceiconb21;
            break;
        case 22:
            resIcon = R.drawable.deviceiconb22;
            break;
        case 23:
            resIcon = R.drawable.deviceiconb23;
            break;
        case 24:
            resIcon = R.drawable.deviceiconb24;
            break;
        case 25:
            resIcon = R.drawable.deviceiconb25;
            break;
        case 26:
            resIcon = R.drawable.deviceiconb26;
            break;
        default:
            break;
        }
        return resIcon;
    }


	// 显示设备
	private class DeviceAdapter extends SimpleAdapter {
        /**
         * Only context, data, resource, from and to reach SimpleAdapter, and the two extra ints
         * are not stored.
         */
        public DeviceAdapter(Context context,
                List<? extends Map<String, ?>> data, int resource,
                int textalian, int textsize, String[] from, int[] to) {
            super(context, data, resource, from, to);
        }

        DeviceAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
        }

		/**
		 * Holds the views of one cell while getView builds it. A new holder is created on every
		 * call.
		 */
		private class ViewHolder {
			LinearLayout centerLayout;

			LinearLayout leftLayout;

			LinearLayout infoLayout;

			LinearLayout footerLayout;

			TextView nameText;

			TextView addressText;

			TextView extraText;

			ImageButton firstButton;

			ImageButton recordButton;

			ImageButton snapButton;

			ImageButton kindButton;

			ImageView iconView;

			ImageView lockIcon;

			ImageView signalIcon;

			SeekBar progressBar;

		}


		/**
		 * Builds a new cell on every call, without reusing convertView, so each redraw inflates
		 * every cell and reads its state from the database again. The right-hand part depends on
		 * kind: IR (6), new curtain (16), dimmer (4), or the three-button cell for everything
		 * else.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String mac;
			int res;
			int value;

			ViewHolder holder = new ViewHolder();
			convertView = LayoutInflater.from(Group1FolderActivity.this)
					.inflate(R.layout.device_left_cell, null);
			convertView.setTag(holder);

			@SuppressWarnings("unchecked")
			HashMap<String, Object> data = (HashMap<String, Object>) deviceList
					.get(position);

			holder.footerLayout = (LinearLayout) convertView
					.findViewById(R.id.device_right_linearlayout);
			holder.kindButton = (ImageButton) convertView
					.findViewById(R.id.device_kind);
			// The key comes from deviceIds, not from the map, so deviceIds must already match the
			// grid order.
			mac = deviceIds[position];

			byte temp_value = deviceManager.getValue(mac);

			byte kind = deviceManager.getKind(mac);

			// The three-button cell is used for every kind except 4, 6 and 16, including groups,
			// cameras and unknown kinds.
			if (kind != 4 && kind != 6 && kind != 16) {
				View rightView = LayoutInflater.from(
						Group1FolderActivity.this).inflate(
						R.layout.device_right_cell, holder.footerLayout, false);

				holder.nameText = (TextView) rightView
						.findViewById(R.id.device_light_item_textview1);
				holder.addressText = (TextView) rightView
						.findViewById(R.id.device_light_item_textview2);
				holder.extraText = (TextView) rightView
						.findViewById(R.id.device_light_item_textview3);

				holder.firstButton = (ImageButton) rightView
						.findViewById(R.id.device_light_item_imageview1);
				holder.recordButton = (ImageButton) rightView
						.findViewById(R.id.device_light_item_imageview2);
				holder.snapButton = (ImageButton) rightView
						.findViewById(R.id.device_light_item_imageview3);

				holder.leftLayout = (LinearLayout) rightView
						.findViewById(R.id.device_light_item_linearlayout1);
				holder.centerLayout = (LinearLayout) rightView
						.findViewById(R.id.device_light_item_linearlayout2);
				holder.infoLayout = (LinearLayout) rightView
						.findViewById(R.id.device_light_item_linearlayout3);

				holder.iconView = (ImageView) rightView
						.findViewById(R.id.device_light_item_net);
				holder.lockIcon = (ImageView) rightView
						.findViewById(R.id.device_light_item_lock);
				holder.signalIcon = (ImageView) rightView
						.findViewById(R.id.device_light_item_time);

				holder.footerLayout.addView(rightView);


				switch (kind) {

				// One-channel lights show only the middle slot, lit from bit 0. A stored custom
				// icon number replaces the default on or off image.
				case 1:// 1位灯
					holder.leftLayout.setVisibility(View.INVISIBLE);
					holder.infoLayout.setVisibility(View.INVISIBLE);
					if ((temp_value & 1) != 0) {
						value = deviceManager.getDataValue(mac, 1);
						if (value == 0) {
							holder.recordButton
									.setImageResource(R.drawable.new_item_light_on);
						} else {
							res = getDeviceIconRes(value);
							holder.recordButton.setImageResource(res);
						}
					} else {
						value = deviceManager.getDataValue(mac, 1);
						if (value == 0) {
							holder.recordButton
									.setImageResource(R.drawable.new_item_light_off);
						} else {
							res = getDeviceIconBRes(value);
							holder.recordButton.setImageResource(res);
						}
					}
					break;

				case 2://2位灯
					// Two-channel lights hide the middle slot. The first slot follows bit 0 and
					// the third follows bit 1, matching keys 0 and 2 in onDeviceClick.
					holder.centerLayout.setVisibility(View.INVISIBLE);
					if ((temp_value & 1) != 0) {
						value = deviceManager.getDataValue(mac, 0);
						if (value == 0) {
							holder.firstButton
									.setImageResource(R.drawable.new_item_light_on);
						} else {
							res = getDeviceIconRes(value);
							holder.firstButton.setImageResource(res);
						}
					} else {
						value = deviceManager.getDataValue(mac, 0);
						if (value == 0) {
							holder.firstButton
									.setImageResource(R.drawable.new_item_light_off);
						} else {
							res = getDeviceIconBRes(value);
							holder.firstButton.setImageResource(res);
						}
					}

					if ((temp_value & 2) != 0) {
						value = deviceManager.getDataValue(mac, 2);
						if (value == 0) {
							holder.snapButton
									.setImageResource(R.drawable.new_item_light_on);
						} else {
							res = getDeviceIconRes(value);
							holder.snapButton.setImageResource(res);
						}
					} else {
						value = deviceManager.getDataValue(mac, 2);
						if (value == 0) {
							holder.snapButton
									.setImageResource(R.drawable.new_item_light_off);
						} else {
							res = getDeviceIconBRes(value);
							holder.snapButton.setImageResource(res);
						}
					}
					break;
					
				case 3:// 3位灯

					// Three-channel lights map bits 0, 1 and 2 to slots 0, 1 and 2.
					if ((temp_value & 1) != 0) {
						value = deviceManager.getDataValue(mac, 0);
						if (value == 0) {
							holder.firstButton
									.setImageResource(R.drawable.new_item_light_on);
						} else {
							res = getDeviceIconRes(value);
							holder.firstButton.setImageResource(res);
						}
					} else {
						value = deviceManager.getDataValue(mac, 0);
						if (value == 0) {
							holder.firstButton
									.setImageResource(R.drawable.new_item_light_off);
						} else {
							res = getDeviceIconBRes(value);
							holder.firstButton.setImageResource(res);
						}
					}

					if ((temp_value & 2) != 0) { // 2位
						value = deviceManager.getDataValue(mac, 1);
						if (value == 0) {
							holder.recordButton
									.setImageResource(R.drawable.new_item_light_on);
						} else {
							res = getDeviceIconRes(value);
							holder.recordButton.setImageResource(res);
						}
					} else {
						value = deviceManager.getDataValue(mac, 1);
						if (value == 0) {
							holder.recordButton
									.setImageResource(R.drawable.new_item_light_off);
						} else {
							res = getDeviceIconBRes(value);
							holder.recordButton.setImageResource(res);
						}
					}

					if ((temp_value & 4) != 0) { // 3位
						value = deviceManager.getDataValue(mac, 2);
						if (value == 0) {
							holder.snapButton
									.setImageResource(R.drawable.new_item_light_on);
						} else {
							res = getDeviceIconRes(value);
							holder.snapButton.setImageResource(res);
						}
					} else {
						value = deviceManager.getDataValue(mac, 2);
						if (value == 0) {
							holder.snapButton
									.setImageResource(R.drawable.new_item_light_off);
						} else {
							res = getDeviceIconBRes(value);
							holder.snapButton.setImageResource(res);
						}
					}
					break;

				case 5://风扇
					// The fan lights one button by level: 100 or more lights the third, 60 or more
					// the second, 30 or more the first, and lower lights none. For example, a
					// stored 60 lights only the second.
					if (temp_value >= 100){ //100状态
						value = deviceManager.getDataValue(mac, 0);
						if (value == 0) {
							holder.firstButton
									.setImageResource(R.drawable.feng_one);
						} else {
							res = getDeviceIconBRes(value);
							holder.firstButton.setImageResource(res);
						}
						value = deviceManager.getDataValue(mac, 1);
						if (value == 0) {
							holder.recordButton
									.setImageResource(R.drawable.feng_two);
						} else {
							res = getDeviceIconBRes(value);
							holder.recordButton.setImageResource(res);
						}
						value = deviceManager.getDataValue(mac, 2);
						if (value == 0) {
							holder.snapButton
									.setImageResource(R.drawable.feng_three_open);
						} else {
							res = getDeviceIconRes(value);
							holder.snapButton.setImageResource(res);
						}
					} else if (temp_value >= 60){ //60状态
						value = deviceManager.getDataValue(mac, 0);
						if (value == 0) {
							holder.firstButton
									.setImageResource(R.drawable.feng_one);
						} else {
							res = getDeviceIconBRes(value);
							holder.firstButton.setImageResource(res);
						}
						value = deviceManager.getDataValue(mac, 1);
						if (value == 0) {
							holder.recordButton
									.setImageResource(R.drawable.feng_two_open);
						} else {
							res = getDeviceIconRes(value);
							holder.recordButton.setImageResource(res);
						}
						value = deviceManager.getDataValue(mac, 2);
						if (value == 0) {
							holder.snapButton
									.setImageResource(R.drawable.feng_three);
						} else {
							res = getDeviceIconBRes(value);
							holder.snapButton.setImageResource(res);
						}
					} else if (temp_value >= 30){ //30状态
						value = deviceManager.getDataValue(mac, 0);
						if (value == 0) {
							holder.firstButton
									.setImageResource(R.drawable.feng_one_open);
						} else {
							res = getDeviceIconRes(value);
							holder.firstButton.setImageResource(res);
						}
						value = deviceManager.getDataValue(mac, 1);
						if (value == 0) {
							holder.recordButton
									.setImageResource(R.drawable.feng_two);
						} else {
							res = getDeviceIconBRes(value);
							holder.recordButton.setImageResource(res);
						}
						value = deviceManager.getDataValue(mac, 2);
						if (value == 0) {
							holder.snapButton
									.setImageResource(R.drawable.feng_three);
						} else {
							res = getDeviceIconBRes(value);
							holder.snapButton.setImageResource(res);
						}
					} else {
						value = deviceManager.getDataValue(mac, 0);
						if (value == 0) {
							holder.firstButton
									.setImageResource(R.drawable.feng_one);
						} else {
							res = getDeviceIconBRes(value);
							holder.firstButton.setImageResource(res);
						}
						value = deviceManager.getDataValue(mac, 1);
						if (value == 0) {
							holder.recordButton
									.setImageResource(R.drawable.feng_two);
						} else {
							res = getDeviceIconBRes(value);
							holder.recordButton.setImageResource(res);
						}
						value = deviceManager.getDataValue(mac, 2);
						if (value == 0) {
							holder.snapButton
									.setImageResource(R.drawable.feng_three);
						} else {
							res = getDeviceIconBRes(value);
							holder.snapButton.setImageResource(res);
						}
					}

					break;

				case 8://窗帘
					// The curtain lights the first slot for bit 0 and the middle one for bit 1,
					// and otherwise the third. For example, stored 4 lights the third, the command
					// key 2 sends.
					if ((temp_value & 1) != 0) {
						value = deviceManager.getDataValue(mac, 0);
						if (value == 0) {
							holder.firstButton
									.setImageResource(R.drawable.curtain_open_open);
						} else {
							res = getDeviceIconRes(value);
							holder.firstButton.setImageResource(res);
						}
						value = deviceManager.getDataValue(mac, 1);
						if (value == 0) {
							holder.recordButton
									.setImageResource(R.drawable.curtain_stop);
						} else {
							res = getDeviceIconBRes(value);
							holder.recordButton.setImageResource(res);
						}
						value = deviceManager.getDataValue(mac, 2);
						if (value == 0) {
							holder.snapButton
									.setImageResource(R.drawable.curtain_close);
						} else {
							res = getDeviceIconBRes(value);
							holder.snapButton.setImageResource(res);
						}
					} else if ((temp_value & 2) != 0) {
						value = deviceManager.getDataValue(mac, 0);
						if (value == 0) {
							holder.firstButton
									.setImageResource(R.drawable.curtain_open);
						} else {
							res = getDeviceIconBRes(value);
							holder.firstButton.setImageResource(res);
						}
						value = deviceManager.getDataValue(mac, 1);
						if (value == 0) {
							holder.recordButton
									.setImageResource(R.drawable.curtain_open_stop);
						} else {
							res = getDeviceIconRes(value);
							holder.recordButton.setImageResource(res);
						}
						value = deviceManager.getDataValue(mac, 2);
						if (value == 0) {
							holder.snapButton
									.setImageResource(R.drawable.curtain_close);
						} else {
							res = getDeviceIconBRes(value);
							holder.snapButton.setImageResource(res);
						}
					} else {
						value = deviceManager.getDataValue(mac, 0);
						if (value == 0) {
							holder.firstButton
									.setImageResource(R.drawable.curtain_open);
						} else {
							res = getDeviceIconBRes(value);
							holder.firstButton.setImageResource(res);
						}
						value = deviceManager.getDataValue(mac, 1);
						if (value == 0) {
							holder.recordButton
									.setImageResource(R.drawable.curtain_stop);
						} else {
							res = getDeviceIconBRes(value);
							holder.recordButton.setImageResource(res);
						}
						value = deviceManager.getDataValue(mac, 2);
						if (value == 0) {
							holder.snapButton
									.setImageResource(R.drawable.curtain_open_close);
						} else {
							res = getDeviceIconRes(value);
							holder.snapButton.setImageResource(res);
						}
					}
					break;

				case 9:// 防盗器
					// Called on every draw of an alarm cell, before its zone names are used
					// elsewhere.
					deviceManager.insertShineiji(mac);
					// Bits 0 and 1 choose the out, home or disarmed picture. Bit 16 drives the
					// second button and bit 128 the third.
					if ((temp_value & 1) != 0) {
						holder.firstButton
								.setImageResource(R.drawable.out_alarm);
					} else if ((temp_value & 2) != 0) {
						holder.firstButton
								.setImageResource(R.drawable.home_alarm);
					} else {
						holder.firstButton
								.setImageResource(R.drawable.no_alarm);
						// Drawing a disarmed alarm resets the popup latch, so the next alarm after
						// re-arming opens showAlarmDialog again.
						deviceManager.updateAlarm(mac, (byte) 0);
					}

					if ((temp_value & 16) != 0) {
						holder.recordButton
								.setImageResource(R.drawable.heat_open);
					} else {
						holder.recordButton
								.setImageResource(R.drawable.heat_close);
					}
					if ((temp_value & 128) != 0) {
						holder.snapButton
								.setImageResource(R.drawable.locker_open);
					} else {
						holder.snapButton
								.setImageResource(R.drawable.locker_close);
					}
					break;

				// Groups show one room picture, replaced by a custom icon when one is stored.
				case 10://房间
					holder.leftLayout.setVisibility(View.INVISIBLE);
					holder.infoLayout.setVisibility(View.INVISIBLE);
					value = deviceManager.getDataValue(mac, 1);
					if (value == 0) {
						holder.recordButton
								.setImageResource(R.drawable.roomicon);
					} else {
						res = getDeviceIconRes(value);
						holder.recordButton.setImageResource(res);
					}
					break;
					
				case 7:
				case 33:
					holder.leftLayout.setVisibility(View.INVISIBLE);
					holder.infoLayout.setVisibility(View.INVISIBLE);
					if ((temp_value & 1) != 0) {
						value = deviceManager.getDataValue(mac, 1);
						if (value == 0) {
							holder.recordButton
									.setImageResource(R.drawable.socke_open);
						} else {
							res = getDeviceIconRes(value);
							holder.recordButton.setImageResource(res);
						}
					} else {
						value = deviceManager.getDataValue(mac, 1);
						if (value == 0) {
							holder.recordButton
									.setImageResource(R.drawable.socke_close);
						} else {
							res = getDeviceIconBRes(value);
							holder.recordButton.setImageResource(res);
						}
					}
					break;
				case 31:
					holder.leftLayout.setVisibility(View.INVISIBLE);
					holder.infoLayout.setVisibility(View.INVISIBLE);
					if ((temp_value & 1) != 0) {
						value = deviceManager.getDataValue(mac, 1);
						if (value == 0) {
							Log.d("竟然走这个", "----------");
							holder.recordButton
									.setImageResource(R.drawable.deviceicon13);
						} else {
							Log.d("一位灯换图", "------------");
							res = getDeviceIconRes(value);
							holder.recordButton.setImageResource(res);
						}
					} else {
						value = deviceManager.getDataValue(mac, 1);
						if (value == 0) {
							holder.recordButton
									.setImageResource(R.drawable.deviceiconb13);
						} else {
							res = getDeviceIconBRes(value);
							holder.recordButton.setImageResource(res);
						}
					}

					break;

				case 13:

					holder.leftLayout.setVisibility(View.INVISIBLE);
					holder.infoLayout.setVisibility(View.INVISIBLE);
					break;

				// Cameras show one picture. Tapping it goes to onDeviceClick kind 12, which opens
				// or closes the stream.
				case 12:// IP
					holder.leftLayout.setVisibility(View.INVISIBLE);
					holder.infoLayout.setVisibility(View.INVISIBLE);
					value = deviceManager.getDataValue(mac, 1);
					if (value == 0) {
						holder.recordButton
								.setImageResource(R.drawable.ipicon);
					} else {
						res = getDeviceIconRes(value);
						holder.recordButton.setImageResource(res);
					}
					break;

				case 14://新插座
					holder.leftLayout.setVisibility(View.INVISIBLE);
					holder.infoLayout.setVisibility(View.INVISIBLE);

					if ((temp_value & 1) != 0) {
						value = deviceManager.getDataValue(mac, 1);
						if (value == 0) {
							holder.recordButton
									.setImageResource(R.drawable.newsocketopen);
						} else {
							res = getDeviceIconRes(value);
							holder.recordButton.setImageResource(res);
						}
					} else {
						value = deviceManager.getDataValue(mac, 1);
						if (value == 0) {
							holder.recordButton
									.setImageResource(R.drawable.newsocketclose);
						} else {
							res = getDeviceIconBRes(value);
							holder.recordButton.setImageResource(res);
						}
					}
				}


				// The three text lines are name slots 0, 1 and 2. nameListener edits these same
				// slots.
				String levelString = null;
				levelString = deviceManager.getName1(mac);
				holder.nameText.setText(levelString);

				levelString = deviceManager.getName2(mac);
				holder.addressText.setText(levelString);

				levelString = deviceManager.getName3(mac);
				holder.extraText.setText(levelString);

				// Each button carries its cell position in its tag, so the shared click code knows
				// which deviceIds entry to use.
				holder.firstButton.setTag(position);
				holder.recordButton.setTag(position);
				holder.snapButton.setTag(position);

				holder.firstButton.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// Taps are ignored while UiState.dragMode is set.
						if (!UiState.dragMode) {
							int k = (Integer) v.getTag();
							onDeviceClick(k, 0);
						}
					}
				});
				holder.recordButton
						.setOnClickListener(new OnClickListener() {

							public void onClick(View v) {
								if (!UiState.dragMode) {
									int k = (Integer) v.getTag();
									onDeviceClick(k, 1);

								}

							}
						});
				holder.snapButton.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if (!UiState.dragMode) {
							int k = (Integer) v.getTag();
							onDeviceClick(k, 2);
						}
					}
				});
				
				holder.firstButton
						.setOnLongClickListener(new OnLongClickListener() {

							@Override
							public boolean onLongClick(View v) {
								int k = (Integer) v.getTag();
								// The pressed cell and slot are saved here because the icon
								// picker's result arrives later, in onActivityResult.
								counter = k;
								dataType = 0;
								showPictureDialog(k, 0);
								return true;
							}
						});
			
				
				holder.recordButton
				.setOnLongClickListener(new OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						if (!UiState.dragMode) {
							int k = (Integer) v.getTag();
							counter = k;
							dataType = 1;
							showPictureDialog(k, 1);
						}
						
						return true;
					}
				});

				holder.snapButton
						.setOnLongClickListener(new OnLongClickListener() {

							@Override
							public boolean onLongClick(View v) {
								if (!UiState.dragMode) {
									int k = (Integer) v.getTag();
									counter = k;
									dataType = 2;
									showPictureDialog(k, 2);
								}
								
								return true;
							}
						});

			} else if (kind == 6) {
				View ir_rightview = LayoutInflater.from(
						Group1FolderActivity.this).inflate(
						R.layout.ir_right_cell, holder.footerLayout, false);

				holder.nameText = (TextView) ir_rightview
						.findViewById(R.id.device_ir_item_textview1);
				holder.addressText = (TextView) ir_rightview
						.findViewById(R.id.device_ir_item_textview2);
				holder.extraText = (TextView) ir_rightview
						.findViewById(R.id.device_ir_item_textview3);

				holder.firstButton = (ImageButton) ir_rightview
						.findViewById(R.id.device_ir_item_imageview1);
				holder.recordButton = (ImageButton) ir_rightview
						.findViewById(R.id.device_ir_item_imageview2);

				holder.leftLayout = (LinearLayout) ir_rightview
						.findViewById(R.id.device_ir_item_linearlayout1);
				holder.centerLayout = (LinearLayout) ir_rightview
						.findViewById(R.id.device_ir_item_linearlayout2);
				holder.infoLayout = (LinearLayout) ir_rightview
						.findViewById(R.id.device_ir_item_linearlayout3);

				holder.iconView = (ImageView) ir_rightview
						.findViewById(R.id.device_ir_item_net);
				holder.lockIcon = (ImageView) ir_rightview
						.findViewById(R.id.device_ir_item_lock);
				holder.signalIcon = (ImageView) ir_rightview
						.findViewById(R.id.device_ir_item_time);

				holder.footerLayout.addView(ir_rightview);


				// IR cells show only the middle button, which opens the IR screen through
				// onDeviceClick kind 6.
				holder.leftLayout.setVisibility(View.INVISIBLE);
				holder.recordButton
						.setImageResource(R.drawable.iricon);


				String levelString = null;
				levelString = deviceManager.getName1(mac);
				holder.nameText.setText(levelString);

				levelString = deviceManager.getName2(mac);
				holder.addressText.setText(levelString);

				// The room temperature is read from the alarm column. A negative byte is shifted
				// by 128, so -100 shows as 28.
				int signal = deviceManager.getAlarm(mac);
				// 最高位为正负
				if (signal < 0) {
					signal = signal + 128;
				}
				// 低7位为数値

				holder.extraText.setText(signal + "℃");
				// A reading of 16 or more is shown in green, lower ones in blue.
				if (signal >= 16) { // 不低于16度 绿色
					holder.extraText.setTextColor(Color.GREEN);
				} else { // 低于16度 蓝色
					holder.extraText.setTextColor(Color.BLUE);
				}

				holder.recordButton.setTag(position);

				holder.recordButton
						.setOnClickListener(new OnClickListener() {

							public void onClick(View v) {
								if (!UiState.dragMode) {
									int k = (Integer) v.getTag();
									onDeviceClick(k, 1);
								}
							}
						});
				
				holder.recordButton
				.setOnLongClickListener(new OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						if (!UiState.dragMode) {
							int k = (Integer) v.getTag();
					
							counter = k;
							dataType = 1;
							showPictureDialog(k, 1);
						}
						
						return true;
					}
				});

			} else if (kind == 16) {// /新窗帘
				View curtain_rightView = LayoutInflater.from(
						Group1FolderActivity.this).inflate(
						R.layout.device_new_curtain_cell,
						holder.footerLayout, false);

				holder.nameText = (TextView) curtain_rightView
						.findViewById(R.id.device_newcurtain_name);
				holder.progressBar = (SeekBar) curtain_rightView
						.findViewById(R.id.device_newcurtain_seekbar);
				holder.iconView = (ImageView) curtain_rightView
						.findViewById(R.id.device_newcurtain_net);
				holder.lockIcon = (ImageView) curtain_rightView
						.findViewById(R.id.device_newcurtain_lock);
				holder.signalIcon = (ImageView) curtain_rightView
						.findViewById(R.id.device_newcurtain_time);

				holder.footerLayout.addView(curtain_rightView);

				holder.nameText.setText(deviceManager.getName1(mac));
				holder.nameText.setTag(position);
				holder.nameText
						.setOnLongClickListener(new OnLongClickListener() {

							public boolean onLongClick(View v) {
								if (!UiState.dragMode) {
									int k = (Integer) v.getTag();										
									showRenameDialog(k, 0);
								}
							
								return true;
							}
						});



				holder.progressBar.setMax(100);
				// The slider starts at the stored value, and 100 is the maximum that toggleDevice
				// also uses.
				holder.progressBar.setProgress(temp_value);
				holder.progressBar.setTag(position);
				holder.progressBar
						.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
							// Lifting the finger sends the last dragged value for the cell in the
							// tag, unless sort mode is on.
							public void onStopTrackingTouch(SeekBar seekBar) {
								if (!UiState.dragMode) {
									int k = (Integer) seekBar.getTag();
									sendControl(k, seekValue,
											deviceManager.getNetKindOrDefault(deviceIds[k]));
								}
								
							}

							public void onStartTrackingTouch(SeekBar seekBar) {
								logmessage(firstLoad, " seekar start ");
							}

							public void onProgressChanged(SeekBar seekBar,
									int progress, boolean fromUser) {
								// Only user drags update seekValue. The setProgress call made
								// while the cell is built leaves it alone.
								if (fromUser) {

									seekValue = (byte) progress;

								}
							}
						});

			}else {
				View dimmer_rightview = LayoutInflater.from(
						Group1FolderActivity.this).inflate(
						R.layout.device_dimmer_cell, holder.footerLayout,
						false);

				holder.nameText = (TextView) dimmer_rightview
						.findViewById(R.id.device_dimmer_name);
				holder.progressBar = (SeekBar) dimmer_rightview
						.findViewById(R.id.device_dimmer_seekbar);
				holder.iconView = (ImageView) dimmer_rightview
						.findViewById(R.id.device_dimmer_net);
				holder.lockIcon = (ImageView) dimmer_rightview
						.findViewById(R.id.device_dimmer_lock);
				holder.signalIcon = (ImageView) dimmer_rightview
						.findViewById(R.id.device_dimmer_time);

				holder.footerLayout.addView(dimmer_rightview);

				holder.nameText.setText(deviceManager.getName1(mac));
				holder.nameText.setTag(position);
				holder.nameText
						.setOnLongClickListener(new OnLongClickListener() {

							public boolean onLongClick(View v) {
								if (!UiState.dragMode) {
									int k = (Integer) v.getTag();
									showRenameDialog(k, 0);
								}
								
								return true;
							}
						});


				holder.progressBar.setMax(100);
				holder.progressBar.setProgress(temp_value);
				holder.progressBar.setTag(position);
				holder.progressBar
						.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
							public void onStopTrackingTouch(SeekBar seekBar) {
								if (!UiState.dragMode) {
									int k = (Integer) seekBar.getTag();
									sendControl(k, seekValue,
											deviceManager.getNetKindOrDefault(deviceIds[k]));
								}
								
							}

							public void onStartTrackingTouch(SeekBar seekBar) {
								logmessage(firstLoad, " seekar start ");
							}

							public void onProgressChanged(SeekBar seekBar,
									int progress, boolean fromUser) {
								if (fromUser) {

									seekValue = (byte) progress;

								}
							}
						});

			}

			// The common status icons: the lock icon when the lock is 1, the schedule icon when a
			// schedule flag exists, and the net icon for net kinds 5, 6 and 7. Other net kinds
			// keep the layout's default image.
			byte netType = deviceManager.getNetKindOrDefault(mac);

			byte lockState = deviceManager.getLock(mac);
			boolean planExist = deviceManager.hasScheduleFlag(mac);

			switch (kind) {
			case 1:
				holder.kindButton.setImageResource(R.drawable.light);
				if (lockState == 1) {
					holder.lockIcon.setVisibility(View.VISIBLE);
				} else {
					holder.lockIcon.setVisibility(View.INVISIBLE);
				}

				if (planExist) {
					holder.signalIcon.setVisibility(View.VISIBLE);
				} else {
					holder.signalIcon.setVisibility(View.INVISIBLE);
				}

				switch (netType) {
				case 5:
					holder.iconView.setImageResource(R.drawable.new_local_line);
					break;

				case 6:
					holder.iconView.setImageResource(R.drawable.new_remote_line);
					break;

				case 7:
					holder.iconView.setImageResource(R.drawable.new_off_line);

					break;

				default:
					break;
				}

				break;

			case 2:
				holder.kindButton.setImageResource(R.drawable.light);
				if (lockState == 1) {
					holder.lockIcon.setVisibility(View.VISIBLE);
				} else {
					holder.lockIcon.setVisibility(View.INVISIBLE);
				}

				if (planExist) {
					holder.signalIcon.setVisibility(View.VISIBLE);
				} else {
					holder.signalIcon.setVisibility(View.INVISIBLE);
				}

				switch (netType) {
				case 5:
					holder.iconView.setImageResource(R.drawable.new_local_line);
					break;

				case 6:
					holder.iconView.setImageResource(R.drawable.new_remote_line);
					break;

				case 7:
					holder.iconView.setImageResource(R.drawable.new_off_line);

					break;

				default:
					break;
				}
				break;
			case 3:
				holder.kindButton.setImageResource(R.drawable.light);
				if (lockState == 1) {
					holder.lockIcon.setVisibility(View.VISIBLE);
				} else {
					holder.lockIcon.setVisibility(View.INVISIBLE);
				}

				if (planExist) {
					holder.signalIcon.setVisibility(View.VISIBLE);
				} else {
					holder.signalIcon.setVisibility(View.INVISIBLE);
				}

				switch (netType) {
				case 5:
					holder.iconView.setImageResource(R.drawable.new_local_line);
					break;

				case 6:
					holder.iconView.setImageResource(R.drawable.new_remote_line);
					break;

				case 7:
					holder.iconView.setImageResource(R.drawable.new_off_line);

					break;

				default:
					break;
				}
				break;

			case 4:
				holder.kindButton.setImageResource(R.drawable.dimmer_icon);

				if (lockState == 1) {
					holder.lockIcon.setVisibility(View.VISIBLE);
				} else {
					holder.lockIcon.setVisibility(View.INVISIBLE);
				}

				if (planExist) {
					holder.signalIcon.setVisibility(View.VISIBLE);
				} else {
					holder.signalIcon.setVisibility(View.INVISIBLE);
				}

				switch (netType) {
				case 5:
					holder.iconView.setImageResource(R.drawable.new_local_line);
					break;

				case 6:
					holder.iconView.setImageResource(R.drawable.new_remote_line);
					break;

				case 7:
					holder.iconView.setImageResource(R.drawable.new_off_line);

					break;

				default:
					break;
				}

				break;

			case 5:
				holder.kindButton.setImageResource(R.drawable.feng_icon);
				if (lockState == 1) {
					holder.lockIcon.setVisibility(View.VISIBLE);
				} else {
					holder.lockIcon.setVisibility(View.INVISIBLE);
				}

				if (planExist) {
					holder.signalIcon.setVisibility(View.VISIBLE);
				} else {
					holder.signalIcon.setVisibility(View.INVISIBLE);
				}

				switch (netType) {
				case 5:
					holder.iconView.setImageResource(R.drawable.new_local_line);
					break;

				case 6:
					holder.iconView.setImageResource(R.drawable.new_remote_line);
					break;

				case 7:
					holder.iconView.setImageResource(R.drawable.new_off_line);

					break;

				default:
					break;
				}

				break;

			case 6:
				holder.kindButton.setImageResource(R.drawable.ir_icon);
				if (lockState == 1) {
					holder.lockIcon.setVisibility(View.VISIBLE);
				} else {
					holder.lockIcon.setVisibility(View.INVISIBLE);
				}

				if (planExist) {
					holder.signalIcon.setVisibility(View.VISIBLE);
				} else {
					holder.signalIcon.setVisibility(View.INVISIBLE);
				}

				switch (netType) {
				case 5:
					holder.iconView.setImageResource(R.drawable.new_local_line);
					break;

				case 6:
					holder.iconView.setImageResource(R.drawable.new_remote_line);
					break;

				case 7:
					holder.iconView.setImageResource(R.drawable.new_off_line);

					break;

				default:
					break;
				}

				break;

			case 7:
			case 33:
				holder.kindButton.setImageResource(R.drawable.sock_icon);
				if (lockState == 1) {
					holder.lockIcon.setVisibility(View.VISIBLE);
				} else {
					holder.lockIcon.setVisibility(View.INVISIBLE);
				}

				if (planExist) {
					holder.signalIcon.setVisibility(View.VISIBLE);
				} else {
					holder.signalIcon.setVisibility(View.INVISIBLE);
				}

				switch (netType) {
				case 5:
					holder.iconView.setImageResource(R.drawable.new_local_line);
					break;

				case 6:
					holder.iconView.setImageResource(R.drawable.new_remote_line);
					break;

				case 7:
					holder.iconView.setImageResource(R.drawable.new_off_line);

					break;

				default:
					break;
				}

				break;

			case 31:
				holder.kindButton.setImageResource(R.drawable.kind_pentou);
				if (lockState == 1) {
					holder.lockIcon.setVisibility(View.VISIBLE);
				} else {
					holder.lockIcon.setVisibility(View.INVISIBLE);
				}

				if (planExist) {
					holder.signalIcon.setVisibility(View.VISIBLE);
				} else {
					holder.signalIcon.setVisibility(View.INVISIBLE);
				}

				switch (netType) {
				case 5:
					holder.iconView.setImageResource(R.drawable.new_local_line);
					break;

				case 6:
					holder.iconView.setImageResource(R.drawable.new_remote_line);
					break;

				case 7:
					holder.iconView.setImageResource(R.drawable.new_off_line);

					break;

				default:
					break;
				}

			    break;

			case 8:
				holder.kindButton.setImageResource(R.drawable.curtain_kind);
				if (lockState == 1) {
					holder.lockIcon.setVisibility(View.VISIBLE);
				} else {
					holder.lockIcon.setVisibility(View.INVISIBLE);
				}

				if (planExist) {
					holder.signalIcon.setVisibility(View.VISIBLE);
				} else {
					holder.signalIcon.setVisibility(View.INVISIBLE);
				}
				switch (netType) {
				case 5:
					holder.iconView.setImageResource(R.drawable.new_local_line);
					break;

				case 6:
					holder.iconView.setImageResource(R.drawable.new_remote_line);
					break;

				case 7:
					holder.iconView.setImageResource(R.drawable.new_off_line);

					break;

				default:
					break;
				}

				break;

			case 9:
				holder.kindButton.setImageResource(R.drawable.shineiji_icon);
				if (lockState == 1) {
					holder.lockIcon.setVisibility(View.VISIBLE);
				} else {
					holder.lockIcon.setVisibility(View.INVISIBLE);
				}

				if (planExist) {
					holder.signalIcon.setVisibility(View.VISIBLE);
				} else {
					holder.signalIcon.setVisibility(View.INVISIBLE);
				}
				switch (netType) {
				case 5:
					holder.iconView.setImageResource(R.drawable.new_local_line);
					break;

				case 6:
					holder.iconView.setImageResource(R.drawable.new_remote_line);
					break;

				case 7:
					holder.iconView.setImageResource(R.drawable.new_off_line);

					break;

				default:
					break;
				}

				break;

			case 16:
				holder.kindButton.setImageResource(R.drawable.curtain_kind);
				if (lockState == 1) {
					holder.lockIcon.setVisibility(View.VISIBLE);
				} else {
					holder.lockIcon.setVisibility(View.INVISIBLE);
				}

				if (planExist) {
					holder.signalIcon.setVisibility(View.VISIBLE);
				} else {
					holder.signalIcon.setVisibility(View.INVISIBLE);
				}
				switch (netType) {
				case 5:
					holder.iconView.setImageResource(R.drawable.new_local_line);
					break;

				case 6:
					holder.iconView.setImageResource(R.drawable.new_remote_line);
					break;

				case 7:
					holder.iconView.setImageResource(R.drawable.new_off_line);

					break;

				default:
					break;
				}
				break;

			// Groups and cameras always hide the lock and schedule icons and keep the default net
			// icon.
			case 10:
				holder.kindButton.setImageResource(R.drawable.room_icon);
				holder.lockIcon.setVisibility(View.INVISIBLE);
				holder.signalIcon.setVisibility(View.INVISIBLE);

				break;

			case 13:
				holder.kindButton.setImageResource(R.drawable.pwd_icon);

				if (lockState == 1) {
					holder.lockIcon.setVisibility(View.VISIBLE);
				} else {
					holder.lockIcon.setVisibility(View.INVISIBLE);
				}

				if (planExist) {
					holder.signalIcon.setVisibility(View.VISIBLE);

				} else {
					holder.signalIcon.setVisibility(View.INVISIBLE);
				}
				switch (netType) {
				case 5:
					holder.iconView.setImageResource(R.drawable.new_local_line);
					break;

				case 6:
					holder.iconView.setImageResource(R.drawable.new_remote_line);
					break;

				case 7:
					holder.iconView.setImageResource(R.drawable.new_off_line);

					break;

				default:
					break;
				}

				break;

			case 12:
				holder.kindButton.setImageResource(R.drawable.ip_icon);

				holder.lockIcon.setVisibility(View.INVISIBLE);
				holder.signalIcon.setVisibility(View.INVISIBLE);

				break;

			case 14:
				holder.kindButton.setImageResource(R.drawable.sock_icon);

				if (lockState == 1) {
					holder.lockIcon.setVisibility(View.VISIBLE);
				} else {
					holder.lockIcon.setVisibility(View.INVISIBLE);
				}

				if (planExist) {
					holder.signalIcon.setVisibility(View.VISIBLE);

				} else {
					holder.signalIcon.setVisibility(View.INVISIBLE);
				}
				switch (netType) {
				case 5:
					holder.iconView.setImageResource(R.drawable.new_local_line);
					break;

				case 6:
					holder.iconView.setImageResource(R.drawable.new_remote_line);
					break;

				case 7:
					holder.iconView.setImageResource(R.drawable.new_off_line);

					break;

				default:
					break;
				}

				break;

			}

			// A stored photo, AMYPIC/<key>.jpg, replaces the kind icon chosen above. The same file
			// is renamed or deleted by the group and photo dialogs.
			String sdStatus = Environment.getExternalStorageState();
			File file = new File((Environment.getExternalStorageDirectory() + "/AMYPIC"), mac+".jpg");
			if (sdStatus.equals(Environment.MEDIA_MOUNTED)&&file.exists()){
				Bitmap scaedBitmap=BitmapFactory.decodeFile(file.getAbsolutePath());
				holder.kindButton.setImageBitmap(scaedBitmap);
			}

			holder.kindButton.setTag(position);

			// A tap on the kind icon switches the whole device on or off, and a long press opens
			// its menu. Both are ignored in sort mode.
			holder.kindButton.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					if (!UiState.dragMode) {
						int k = (Integer) v.getTag();
						toggleDevice(k);
					}
				}
			});

			holder.kindButton
					.setOnLongClickListener(new OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							if (!UiState.dragMode) {
								int k = (Integer) v.getTag();
								dispatchDeviceAction(k);
							}
							
							return true;
						}
					});

			LinearLayout linearLayout = (LinearLayout) convertView
					.findViewById(R.id.device_item_all_linearlayout);
			LinearLayout.LayoutParams layoutParams = (LayoutParams) linearLayout
					.getLayoutParams();

			// Margins in pixels: 1 above and below, 5 at the sides.
			layoutParams.topMargin = 1;
			layoutParams.bottomMargin = 1;
			layoutParams.leftMargin = 5;
			layoutParams.rightMargin = 5;
			
	
			linearLayout.setLayoutParams(layoutParams);

			// The tag now holds the position instead of the holder.
			convertView.setTag(position);
			return convertView;
		}
	}

    /**
     * Routes messages from the sender thread and the camera login thread to the activity. The weak
     * reference lets the activity be collected while messages are still queued, and a collected
     * activity drops them.
     */
    static class MessageHandler extends Handler {

        WeakReference<Group1FolderActivity> activityRef;

        public MessageHandler(Group1FolderActivity activity) {
            activityRef = new WeakReference<Group1FolderActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            final Group1FolderActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            /*
             *摄像头处理
             */
            if (msg.arg1 == 16) {
                // The loading dialog from connectDevice is closed for every camera result, success
                // or failure.
                LoadingDialog.getInstance(activity).dismiss();
                switch (msg.arg2) {

                    // Each failure code shows its own message. Confirming it calls closeVideo,
                    // which hides the camera area.
                    case -257:
                        activity.showCloseVideoDialog(
                                activity.getString(R.string.alert_title_login_failed),
                                activity.getString(R.string.alert_connect_tips));
                        Log.d("PlayVideoService", "login_falied");
                        break;

                    case -260:
                        activity.showCloseVideoDialog(
                                activity.getString(R.string.alert_title_login_failed),
                                activity.getString(R.string.notice_Result_UserNoExist));
                        Log.d("PlayVideoService", "user_not_exsit");
                        break;

                    case -262:
                        activity.showCloseVideoDialog(
                                activity.getString(R.string.alert_title_login_failed),
                                activity.getString(R.string.notice_Result_Old_Version));
                        Log.d("PlayVideoService", "old_version");
                        break;

                    case -259:
                        activity.showCloseVideoDialog(
                                activity.getString(R.string.alert_title_login_failed),
                                activity.getString(R.string.notice_Result_VerifyFailed));
                        Log.d("PlayVideoService", "verify_failed");

                        break;

                    case -261:
                        activity.showCloseVideoDialog(
                                activity.getString(R.string.alert_title_login_failed),
                                activity.getString(R.string.notice_Result_PWDError));
                        Log.d("PlayVideoService", "pwdeError");

                        break;


                    // Success (256): the fragment is built from the login bundle and placed in the
                    // camera container, and its close button calls closeVideo.
                    case 0x100:
                        Bundle bundle = msg.getData();
                        Log.d("PlayVideoService", "DeviceListFragment camType = " + ((LoginHandle) bundle.getParcelable("device_param")).getCamType());
                        activity.videoFragment = PlayVideoFragment.newInstance(bundle, new PlayVideoFragment.CloseListener() {
                            @Override
                            public void onClose() {
                                activity.closeVideo();
                            }
                        });
                        activity.loadingText.setVisibility(View.GONE);
                        activity.fragmentManager = activity.getFragmentManager();
                        activity.fragmentTransaction = activity.fragmentManager.beginTransaction();
                        activity.fragmentTransaction.replace(R.id.folderframeLayout1, activity.videoFragment);
                        activity.fragmentTransaction.commit();
                        break;

                }

                /*
                 *开关处理
                 */
            } else {
                switch (msg.what) {

                    // 14 closes the wait dialog if one is up.
                    case 14:
                        if (!activity.progressVisible) {
                            activity.dismissProgress();
                            activity.progressVisible = true;
                        }
                        break;

                    case 80:
                    case 82:
                        break;

                    case 81:
                        activity.isEditing = false;
                        Toast.makeText(activity, R.string.wificonnected, Toast.LENGTH_LONG).show();
                        break;

                    case 83:
                        Toast.makeText(activity, R.string.dropcable, Toast.LENGTH_LONG).show();
                        break;

                    case 85:
                        activity.dismissProgress();
                        Toast.makeText(activity, R.string.changepwdsuccesssful, Toast.LENGTH_LONG).show();
                        break;

                    case 86:
                        activity.dismissProgress();
                        Toast.makeText(activity, R.string.changepwdfail, Toast.LENGTH_LONG).show();
                        break;


                    // 20 cancels the pending timeout and redraws.
                    case 20:
                        if (activity.commandSender != null)
                            activity.commandSender.cancelTimeoutTask6();
                        activity.paraRefresh();
                        break;

                    // 6 is a command timeout. The grid redraws only if a timeout task was still
                    // pending, the wait dialog closes, and a toast reports it.
                    case 6:
                        if (activity.commandSender != null && activity.commandSender.cancelTimeoutTask6())
                            activity.paraRefresh();
                        if (!activity.progressVisible) {
                            activity.dismissProgress();
                            activity.progressVisible = true;
                        }
                        activity.showToast(R.string.dotimeout);
                        break;

                    case 13:
                        activity.paraRefresh();
                        break;

                    // 3 carries a received packet in the "msgdata" bundle entry. arg1 must be
                    // positive and the packet at least 4 bytes long.
                    case 3:
                        if (msg.arg1 <= 0)
                            break;
                        final Bundle mdata = msg.getData();
                        final byte[] msgdata = mdata.getByteArray("msgdata");
                        if (msgdata == null || msgdata.length < 4)
                            break;
                        // Two frame formats: frames starting with 0xCC have 0x0A at byte 14, the
                        // command at byte 15 and the key at bytes 7 to 12. Frames starting with
                        // 0xAA have 0x0A at byte 2, the command at byte 3 and the key at bytes 4
                        // to 9.
                        if (msgdata.length > 15 && (msgdata[0] == (byte) 0xCC) && (msgdata[14] == (byte) 0x0A)) {
                            // Replies 0x17 and 0x18 update the stored lock state through
                            // onCurtainStatus. Every reply branch clears learningActive and
                            // cancels the timeout on the sender.
                            if (msgdata[15] == (byte) 0x17) {
                                if (activity.commandSender != null) {
                                    activity.commandSender.learningActive = false;
                                    activity.commandSender.cancelTimeoutTask6();
                                }
                                activity.dismissProgress();
                                boolean needRefresh = activity.onCurtainStatus(7, msgdata, (byte) 6, msgdata[15]);
                                if (needRefresh) activity.paraRefresh();
                            } else if (msgdata[15] == (byte) 0x18) {
                                if (activity.commandSender != null) {
                                    activity.commandSender.learningActive = false;
                                    activity.commandSender.cancelTimeoutTask6();
                                }
                                activity.dismissProgress();
                                boolean needRefresh = activity.onCurtainStatus(7, msgdata, (byte) 6, msgdata[15]);
                                if (needRefresh) activity.paraRefresh();
                            } else if (msgdata[15] == (byte) 0x1A || msgdata[15] == (byte) 0x1B || msgdata[15] == (byte) 0x1C || msgdata[15] == (byte) 0x1D) {
                                activity.showToast(R.string.operationsuccessful);
                                if (activity.commandSender != null) {
                                    activity.commandSender.learningActive = false;
                                    activity.commandSender.cancelTimeoutTask6();
                                }
                                activity.dismissProgress();
                            } else if (msgdata[15] == (byte) 0x29) {
                                // 0x29: 设备上报新的IP或端口
                                byte[] macaddr = new byte[6];
                                for (int i = 0; i < 6; i++) macaddr[i] = msgdata[i + 7];
                                // If bytes 24 and 25 are zero and byte 26 is not, bytes 26 to 29
                                // are read as an IPv4 address. Otherwise bytes 24 and 25 are a
                                // big-endian port, so 0x1F, 0x90 gives 31*256+144 = 8080. The
                                // mapping is inserted or updated for the key.
                                if (msgdata.length > 29 && msgdata[26] != 0 && msgdata[24] == 0 && msgdata[25] == 0) {
                                    byte[] ipaddr = new byte[4];
                                    for (int i = 0; i < 4; i++) ipaddr[i] = msgdata[i + 26];
                                    String ipstring = CommonUtils.bytesToIp(ipaddr);
                                    String macstring = ListDeviceActivity.bytesToMacString(macaddr);
                                    if (CommonUtils.isValidIp(ipstring))
                                        if (activity.deviceManager.hasSwitchIpPort(macstring))
                                            activity.deviceManager.updateSwitchIp(macstring, ipstring);
                                        else
                                            activity.deviceManager.insertSwitchIpPort(macstring, ipstring, AppConfig.defaultPort);
                                } else if (msgdata.length > 25) {
                                    int port = CommonUtils.unsignedByte(msgdata[24]) * 256 + CommonUtils.unsignedByte(msgdata[25]);
                                    if (port > 0 && port <= 65535) {
                                        String macstring = ListDeviceActivity.bytesToMacString(macaddr);
                                        if (activity.deviceManager.hasSwitchIpPort(macstring))
                                            activity.deviceManager.updateSwitchPort(macstring, port);
                                        else
                                            activity.deviceManager.insertSwitchIpPort(macstring, AppConfig.defaultHost, port);
                                    }
                                }
                                if (activity.commandSender != null) {
                                    activity.commandSender.learningActive = false;
                                    activity.commandSender.cancelTimeoutTask6();
                                }
                                activity.dismissProgress();
                            } else {
                                if (activity.commandSender != null) {
                                    activity.commandSender.learningActive = false;
                                    activity.commandSender.cancelTimeoutTask6();
                                }
                                if (!activity.progressVisible) {
                                    activity.dismissProgress();
                                    activity.progressVisible = true;
                                }
                                if (msgdata.length > 24)
                                    activity.onDeviceStatus(7, msgdata, msgdata[23], (byte) 6, msgdata[22], msgdata[24]);
                                activity.paraRefresh();
                            }
                        } else if ((msgdata[0] == (byte) 0xAA) && (msgdata[2] == (byte) 0x0A)) {
                            // The same handling as the 0xCC branch, at the shorter offsets of this
                            // format.
                            if (msgdata[3] == (byte) 0x17) {
                                if (activity.commandSender != null) {
                                    activity.commandSender.learningActive = false;
                                    activity.commandSender.cancelTimeoutTask6();
                                }
                                if (!activity.progressVisible) {
                                    activity.dismissProgress();
                                    activity.progressVisible = true;
                                }
                                boolean needRefresh = activity.onCurtainStatus(4, msgdata, (byte) 5, msgdata[3]);
                                if (needRefresh) activity.paraRefresh();
                            } else if (msgdata[3] == (byte) 0x18) {
                                if (activity.commandSender != null) {
                                    activity.commandSender.learningActive = false;
                                    activity.commandSender.cancelTimeoutTask6();
                                }
                                if (!activity.progressVisible) {
                                    activity.dismissProgress();
                                    activity.progressVisible = true;
                                }
                                boolean needRefresh = activity.onCurtainStatus(4, msgdata, (byte) 5, msgdata[3]);
                                if (needRefresh) activity.paraRefresh();
                            } else if (msgdata[3] == (byte) 0x1A || msgdata[3] == (byte) 0x1B || msgdata[3] == (byte) 0x1C || msgdata[3] == (byte) 0x1D) {
                                activity.showToast(R.string.operationsuccessful);
                                if (activity.commandSender != null) {
                                    activity.commandSender.learningActive = false;
                                    activity.commandSender.cancelTimeoutTask6();
                                }
                                activity.dismissProgress();
                            } else if (msgdata[3] == (byte) 0x29) {
                                // 0x29: 设备上报新的IP或端口
                                Log.d("recccc:", "ddd:" + Arrays.toString(msgdata));
                                byte[] macaddr = new byte[6];
                                for (int i = 0; i < 6; i++) macaddr[i] = msgdata[i + 4];
                                // Same IP-or-port rule as above, moved 12 bytes earlier: port at
                                // bytes 12 and 13, IP at bytes 14 to 17.
                                if (msgdata.length > 17 && msgdata[14] != 0 && msgdata[12] == 0 && msgdata[13] == 0) {
                                    byte[] ipaddr = new byte[4];
                                    for (int i = 0; i < 4; i++) ipaddr[i] = msgdata[i + 14];
                                    String ipstring = CommonUtils.bytesToIp(ipaddr);
                                    String macstring = ListDeviceActivity.bytesToMacString(macaddr);
                                    if (CommonUtils.isValidIp(ipstring))
                                        if (activity.deviceManager.hasSwitchIpPort(macstring))
                                            activity.deviceManager.updateSwitchIp(macstring, ipstring);
                                        else
                                            activity.deviceManager.insertSwitchIpPort(macstring, ipstring, AppConfig.defaultPort);
                                } else if (msgdata.length > 13) {
                                    int port = CommonUtils.unsignedByte(msgdata[12]) * 256 + CommonUtils.unsignedByte(msgdata[13]);
                                    if (port > 0 && port <= 65535) {
                                        String macstring = ListDeviceActivity.bytesToMacString(macaddr);
                                        if (activity.deviceManager.hasSwitchIpPort(macstring))
                                            activity.deviceManager.updateSwitchPort(macstring, port);
                                        else
                                            activity.deviceManager.insertSwitchIpPort(macstring, AppConfig.defaultHost, port);
                                    }
                                }
                                if (activity.commandSender != null) {
                                    activity.commandSender.learningActive = false;
                                    activity.commandSender.cancelTimeoutTask6();
                                }
                                activity.dismissProgress();
                            } else {
                                if (activity.commandSender != null) {
                                    activity.commandSender.learningActive = false;
                                    activity.commandSender.cancelTimeoutTask6();
                                }
                                if (!activity.progressVisible) {
                                    activity.dismissProgress();
                                    activity.progressVisible = true;
                                }
                                // Status in this format stores byte 11 as the value and net kind
                                // 5, and passes byte 10 as the kind. Net kind 5 is what makes
                                // sendControl use port 8866 while the network state is 2.
                                if (msgdata.length > 12)
                                    activity.onDeviceStatus(4, msgdata, msgdata[11], (byte) 5, msgdata[10], msgdata[12]);
                                activity.paraRefresh();
                            }
                        }
                        break;
                }
            }
        }
    }
}
