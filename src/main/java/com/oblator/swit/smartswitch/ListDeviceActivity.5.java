package com.oblator.swit.smartswitch;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import com.oblator.camera.EditCameraLocalPassActivity;
import com.oblator.camera.NetworkSettingActivity;
import com.oblator.camera.PlayRecodVideoTimeSelectActivity;
import com.oblator.camera.PlayVideoFragment;
import com.oblator.camera.RecordingSettingActivity;
import com.oblator.camera.ShowPicActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lists devices and opens per-device dialogs. Every dialog is stored in the shared field dialog4,
 * so each button cancels whichever dialog is current when it is clicked.
 */
public class ListDeviceActivity extends BaseActivity implements Runnable {
	ProgressDialog progressDialog;
	public static int deviceType;
	Handler handler;
	private String brandTag = "EHOME";
	private SmartSwitchThread connection = null;
	private SwitchDatabase deviceManager = SwitchDatabase.getInstance();
	private String[] deviceIds;
	/**
	 * Index into deviceIds used by the delete, picture-source and network-mode dialogs. It must
	 * point at the intended device before those dialogs open.
	 */
	private int selectedPosition = 0;
	int deviceCount;
	/**
	 * Device count shown in the title. A single delete subtracts one, a group delete subtracts its
	 * member count, and delete-all sets it to 0.
	 */
	int deviceCount2;
	private AlertDialog dialog4;
	private PlayVideoFragment videoFragment;
	private FrameLayout overlayLayout;
	private ImageButton imageButton;
	private ImageView iconImage;
	private ImageView stateImage;
	private ImageView arrowImage;
	private boolean firstShow = true;
	private boolean autoRefresh = true;
	private List<HashMap<String, Object>> deviceList = new ArrayList<>();
	String currentId;

	private EditText confirmPwdEdit, alarmNameEdit1, alarmNameEdit2;

	/**
	 * Asks for confirmation, then removes the device at selectedPosition from the database, from
	 * external storage (its picture) and from the list.
	 */
	private void showDeleteDeviceDialog() {
		dialog4 = new AlertDialog.Builder(this,R.style.MyDialogStyle)
				.create();
		// show() comes before setContentView because AlertDialog builds its own content when first
		// shown, and that would replace a layout set earlier.
		dialog4.show();
		dialog4.setCancelable(true);

		Window window = dialog4.getWindow();
		window.setContentView(R.layout.deletedialog);
		// -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
		window.setLayout(-1, -2);
		window.setWindowAnimations(R.style.AnimTop);
		Button messageBtn = (Button) window.findViewById(R.id.delete_message);
		messageBtn.setText(R.string.suredelectlabel);

		Button cancelBtn = (Button) window.findViewById(R.id.delete_cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				dialog4.cancel();
			}
		});

		Button okBtn = (Button) window.findViewById(R.id.delete_ok);
		okBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog4.cancel();
				int kind = deviceManager.getKind(deviceIds[selectedPosition]);
				logDebug2("kind: " + kind);
				if (kind != 10) {// 删除非 群组设备
					// Kind 6 devices have two IR tables, one named by the id and one by the id
					// plus "ir". Both are dropped before the control entry is deleted.
					if (deviceManager.getKind(deviceIds[selectedPosition]) == 6) {
						deviceManager
								.dropIrTable(deviceIds[selectedPosition]);
						deviceManager
								.dropIrTable(deviceIds[selectedPosition] + "ir");
					}

					deviceManager.deleteControlByMac(deviceIds[selectedPosition]);

					// The picture is removed only when external storage is mounted. Otherwise the
					// file stays and the deletion carries on.
					String sdState = Environment.getExternalStorageState();
					File file = new File(Environment
							.getExternalStorageDirectory()
							+ "/AMYPIC",
							deviceIds[selectedPosition] + ".jpg");
					if (sdState.equals(Environment.MEDIA_MOUNTED)) {
						if (file.exists()) {
							file.delete();
						}
					}

					// Every lookup by deviceIds[selectedPosition] happens above this call, which
					// is given the same position.
					removeDevice(selectedPosition);
					deviceCount2--;
					ListDeviceActivity.this.setTitleWithCount(
							getResources().getString(
									R.string.devicelist_label), deviceCount2);

				} else {
					// Counted before deleteGroupDevices runs, while the group's members are still
					// stored. The count is a byte.
					byte number = deviceManager.countGroupMembers(deviceIds[selectedPosition]);
					deviceManager
							.deleteGroupDevices(deviceIds[selectedPosition]);
					String sdState = Environment.getExternalStorageState();
					File file = new File(Environment
							.getExternalStorageDirectory()
							+ "/AMYPIC",
							deviceIds[selectedPosition] + ".jpg");
					if (sdState.equals(Environment.MEDIA_MOUNTED)) {
						if (file.exists()) {
							file.delete();
						}
					}
					removeDevice(selectedPosition);
					// A group holding 3 members turns a title count of 12 into 9.
					deviceCount2 -= number;
					ListDeviceActivity.this.setTitleWithCount(
							getResources().getString(
									R.string.devicelist_label), deviceCount2);

				}

			}
		});
	}

	private void showDeleteAllDialog() {
		dialog4 = new AlertDialog.Builder(this,R.style.MyDialogStyle)
				.create();
		dialog4.show();
		dialog4.setCancelable(true);

		Window window = dialog4.getWindow();
		window.setContentView(R.layout.deletedialog);
		window.setLayout(-1, -2);
		window.setWindowAnimations(R.style.AnimTop);
		Button messageBtn = (Button) window.findViewById(R.id.delete_message);
		messageBtn.setText(R.string.delectallala);

		Button cancelBtn = (Button) window.findViewById(R.id.delete_cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				dialog4.cancel();
			}
		});

		Button okBtn = (Button) window.findViewById(R.id.delete_ok);
		okBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog4.cancel();

				// The loop bound comes from deviceList but the loop indexes deviceIds, so
				// deviceIds must hold at least as many entries.
				int size = deviceList.size();

				for (int i = 0; i < size; i++) {
					if (deviceManager.getKind(deviceIds[i]) == 6) {
						deviceManager.dropIrTable(deviceIds[i]);
						deviceManager.dropIrTable(deviceIds[i] + "ir");
					}
				}

				// The loop above reads each kind through getKind before clearControl runs.
				deviceManager.clearControl();

				removeAllDevices();
				deviceCount2 = 0;
				ListDeviceActivity.this.setTitleWithCount(
						getResources().getString(R.string.devicelist_label), 0);
			}
		});

	}

	/**
	 * index selects the id in deviceIds. position is passed through unchanged to updateImage and
	 * showRenameDialog.
	 */
	private void showPictureDialog(final int index, final int position) {
		dialog4 = new AlertDialog.Builder(this,R.style.MyDialogStyle)
				.create();
		dialog4.show();
		dialog4.setCancelable(true);

		Window window = dialog4.getWindow();
		window.setContentView(R.layout.picturedialog);
		window.setLayout(-1, -2);
		window.setWindowAnimations(R.style.AnimBottom);

		Button cameraBtn = (Button) window.findViewById(R.id.picture_btn1);
		cameraBtn.setText(R.string.changeicon);
		Button folderBtn = (Button) window.findViewById(R.id.picture_btn2);
		folderBtn.setText(R.string.changename);
		Button deleteBtn = (Button) window.findViewById(R.id.picture_btn3);

		cameraBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ListDeviceActivity.this.dialog4.cancel();
				{
					Intent it = new Intent();
					it.setClass(ListDeviceActivity.this,
							ChangeDeviceIconActivity.class);
					Bundle bundle = new Bundle();
					bundle.putBoolean("true", true);
					it.putExtras(bundle);
					// Started through the parent activity, so the result with request code 13
					// arrives in the parent's onActivityResult, not here.
					getParent().startActivityForResult(it, 13);
				}
			}
		});
		folderBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ListDeviceActivity.this.dialog4.cancel();
				ListDeviceActivity.this.showRenameDialog(index, position);
			}
		});

		deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ListDeviceActivity.this.dialog4.cancel();
				// Writes 0 as the image for this id and position, then refreshList redraws so the
				// change shows.
				ListDeviceActivity.this.deviceManager.updateImage(
						ListDeviceActivity.this.deviceIds[index], 0, position);
				ListDeviceActivity.this.refreshList();
				Log.d("IRSWITCH", "delete picture");
			}
		});

		Button cancelBtn = (Button) window.findViewById(R.id.picture_cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ListDeviceActivity.this.dialog4.cancel();
			}
		});
	}

	private void showPictureSourceDialog() {
		dialog4 = new AlertDialog.Builder(this,R.style.MyDialogStyle)
				.create();
		dialog4.show();
		dialog4.setCancelable(true);

		Window window = dialog4.getWindow();
		window.setContentView(R.layout.picturedialog);
		window.setLayout(-1, -2);
		window.setWindowAnimations(R.style.AnimBottom);
		Button cameraBtn = (Button) window.findViewById(R.id.picture_btn1);
		Button folderBtn = (Button) window.findViewById(R.id.picture_btn2);
		Button deleteBtn = (Button) window.findViewById(R.id.picture_btn3);

		cameraBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				dialog4.cancel();

				// getParent() is passed as the activity for the request. The false/true flag is
				// the only difference from the folder button below.
				ListDeviceActivity.this.choosePicture(false,
						deviceIds[selectedPosition], ListDeviceActivity.this
								.getParent());
			}
		});

		folderBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog4.cancel();

				ListDeviceActivity.this.choosePicture(true,
						deviceIds[selectedPosition], ListDeviceActivity.this
								.getParent());

			}
		});

		deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				dialog4.cancel();
				String sdState = Environment.getExternalStorageState();
				File file = new File(Environment.getExternalStorageDirectory()
						+"/AMYPIC",
						deviceIds[selectedPosition] + ".jpg");
				// refreshList runs only when storage is mounted and the file existed. Otherwise
				// the screen is left unchanged.
				if (sdState.equals(Environment.MEDIA_MOUNTED)) {
					if (file.exists()) {
						file.delete();
						refreshList();
					}
				}
			}
		});

		Button cancelBtn = (Button) window.findViewById(R.id.picture_cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog4.cancel();

			}
		});
	}

	/**
	 * Per-device menu offering two network modes, the picture-source dialog and deletion.
	 */
	private void showFolderDialog() {
		dialog4 = new AlertDialog.Builder(this,R.style.MyDialogStyle)
				.create();
		dialog4.show();
		dialog4.setCancelable(true);

		Window window = dialog4.getWindow();
		window.setContentView(R.layout.folderdialog);
		window.setLayout(-1, -2);
		window.setWindowAnimations(R.style.AnimBottom);
		Button wifiBtn = (Button) window.findViewById(R.id.folder_btn1);
		Button cellularBtn = (Button) window.findViewById(R.id.folder_btn2);
		Button picureBtn = (Button) window.findViewById(R.id.folder_btn3);
		Button deleteBtn = (Button) window.findViewById(R.id.folder_btn4);

		wifiBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog4.cancel();

				// Without a connection the tap only closes the dialog, and no progress appears.
				if (connection == null)
					return;

				// Progress is shown only if startGroupSend returns true. The wifi button passes 1
				// as the last argument and the cellular button passes 0.
				if (connection.startGroupSend((byte) 0, deviceIds[selectedPosition],
						1))
					showProgress(false);
			}
		});

		cellularBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog4.cancel();

				if (connection == null)
					return;

				if (connection.startGroupSend((byte) 0, deviceIds[selectedPosition],
						0))
					showProgress(false);
			}
		});

		picureBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog4.cancel();
				showPictureSourceDialog();

			}
		});

		deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog4.cancel();

				showDeleteDeviceDialog();

			}
		});

		Button cancelBtn = (Button) window.findViewById(R.id.folder_cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog4.cancel();

			}
		});
	}

	/**
	 * A shorter menu that leads to the same picture-source and delete dialogs as showFolderDialog,
	 * without the network buttons.
	 */
	private void showPictureOrDeleteDialog() {
		dialog4 = new AlertDialog.Builder(this,R.style.MyDialogStyle)
				.create();
		dialog4.show();
		dialog4.setCancelable(true);

		Window window = dialog4.getWindow();
		window.setContentView(R.layout.picordeletedialog);
		window.setLayout(-1, -2);
		window.setWindowAnimations(R.style.AnimTop);
		Button picutreBtn = (Button) window
				.findViewById(R.id.picturedelete_btn1);
		Button deleteBtn = (Button) window.findViewById(R.id.picturedelete_btn2);

		picutreBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog4.cancel();
				showPictureSourceDialog();

			}
		});

		deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog4.cancel();
				showDeleteDeviceDialog();

			}
		});

		Button cancelBtn = (Button) window
				.findViewById(R.id.picturedelete_cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog4.cancel();

			}
		});
	}

	/**
	 * index selects the camera in deviceIds. While a video fragment exists or the overlay is
	 * visible, buttons that would open a screen show the stop-recording dialog instead. The
	 * picture-source and time buttons skip that check.
	 */
	private void showCameraSettingDialog(final int index) {
		dialog4 = new AlertDialog.Builder(this,R.style.MyDialogStyle)
				.create();
		dialog4.show();
		dialog4.setCancelable(true);

		Window window = dialog4.getWindow();
		window.setContentView(R.layout.camerasettingdialog);
		window.setLayout(-1, -2);
		window.setWindowAnimations(R.style.AnimTop);

		Button btn0 = (Button) window.findViewById(R.id.camera_btn0);
		Button btn1 = (Button) window.findViewById(R.id.camera_btn1);
		Button btn2 = (Button) window.findViewById(R.id.camera_btn2);
		Button btn_video_save = (Button) window
				.findViewById(R.id.camera_btn_video_save); // 视频储存按钮
		Button btn_picture = (Button) window
				.findViewById(R.id.camera_btn_picture);
		Button btn_pwd = (Button) window.findViewById(R.id.camera_btn4); // 本地密码
		Button btn_sd_settings = (Button) window
				.findViewById(R.id.camera_btn_sd_settings);
		Button btn_time = (Button) window.findViewById(R.id.camera_time);

		btn0.setOnClickListener(new View.OnClickListener() { // 网络设置
					@Override
					public void onClick(View v) {
						dialog4.cancel();
						// overlayLayout is read only when videoFragment is null, so it must
						// already be set by then.
						if (videoFragment != null
								|| overlayLayout.getVisibility() == View.VISIBLE) {
							showStopRecordingDialog();
						} else {
							// 网络设置
							Intent it = new Intent(ListDeviceActivity.this,
									NetworkSettingActivity.class);
							it.putExtra("id", deviceIds[index]);
							startActivity(it);
						}
					}
				});
		btn1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog4.cancel();
						ListDeviceActivity.this.showPictureSourceDialog();
					}
				});
		btn2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog4.cancel();
						if (videoFragment != null
								|| overlayLayout.getVisibility() == View.VISIBLE) {
							showStopRecordingDialog();
						} else {

							showDeleteDeviceDialog();
						}
					}
				});
		btn_video_save.setOnClickListener(new View.OnClickListener() {// 视频储存按钮

					@Override
					public void onClick(View v) {
						dialog4.cancel();
						if (videoFragment != null
								|| overlayLayout.getVisibility() == View.VISIBLE) {
							showStopRecordingDialog();
						} else {

							Intent it = new Intent(ListDeviceActivity.this,
									PlayRecodVideoTimeSelectActivity.class);
							it.putExtra("id", deviceIds[index]);
							startActivity(it);
						}
					}
				});
		btn_picture.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog4.cancel();
						if (videoFragment != null
								|| overlayLayout.getVisibility() == View.VISIBLE) {
							showStopRecordingDialog();
						} else {
							Intent it = new Intent(ListDeviceActivity.this,
									ShowPicActivity.class);
							it.putExtra("camera_id", deviceIds[index]);
							startActivity(it);
						}
					}
				});
		btn_sd_settings.setOnClickListener(new View.OnClickListener() { // sd卡录像模块

					@Override
					public void onClick(View v) {
						dialog4.cancel();
						if (videoFragment != null
								|| overlayLayout.getVisibility() == View.VISIBLE) {
							showStopRecordingDialog();
						} else {
							Intent it = new Intent(ListDeviceActivity.this,
									RecordingSettingActivity.class);
							it.putExtra("id", deviceIds[index]);
							startActivity(it);
						}
					}
				});
		btn_time.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog4.cancel();
						// No playback check here. connectDevice is called directly with the camera
						// id.
						ListDeviceActivity.this
								.connectDevice(deviceIds[index]);
					}
				});

		btn_pwd.setOnClickListener(new View.OnClickListener() { // 本地密码设置
					@Override
					public void onClick(View v) {
						// Unlike the other buttons, this one cancels the dialog only in the else
						// branch, so the settings dialog stays open when the stop-recording dialog
						// is shown.
						if (videoFragment != null
								|| overlayLayout.getVisibility() == View.VISIBLE) {
							showStopRecordingDialog();
						} else {
							dialog4.cancel();
							Intent it = new Intent(ListDeviceActivity.this,
									EditCameraLocalPassActivity.class);
							it.putExtra("id", deviceIds[index]);
							startActivity(it);
						}
					}
				});

		Button cancelBtn = (Button) window.findViewById(R.id.camera_cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog4.cancel();

			}
		});
	}
}
