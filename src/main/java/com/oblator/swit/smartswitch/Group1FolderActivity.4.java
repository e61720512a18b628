package com.oblator.swit.smartswitch;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import com.oblator.camera.EditCameraLocalPassActivity;
import com.oblator.camera.NetworkSettingActivity;
import com.oblator.camera.PlayRecodVideoTimeSelectActivity;
import com.oblator.camera.PlayVideoFragment;
import com.oblator.camera.RecordingSettingActivity;
import com.oblator.camera.ShowPicActivity;
import com.oblator.camera.view.MessageDialog;
import com.oblator.seekbar.LoadingDialog;
import com.macrovideo.sdk.custom.DeviceInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class Group1FolderActivity extends BaseActivity implements Runnable {
	private DeviceAdapter adapter;
	private String[] deviceIds;
	private AlertDialog dialog3;
	private EditText inputText;
	private PlayVideoFragment videoFragment;
	private FrameLayout cameraContainer;
	public boolean busy;
	int clickPosition;
	private ImageButton backButton;
	private SwitchDatabase deviceManager = SwitchDatabase.getInstance();
	public final int ackCode;
	public final int dataNotSetMessage;
	public final int cancelMessage;
	public final int updateDevice;
	private ArrayList<HashMap<String, Object>> deviceList;
	private int currentIndex;
	private int selectedPosition;
	private SmartSwitchThread commandSender;
	public MessageHandler handler;
	Handler uiHandler;

	private void showDeleteDialog() {
		// dialog3 is shared by every dialog here, so each new dialog replaces the reference the
		// click handlers cancel. show() must come before setContentView: AlertDialog installs its
		// own layout when first shown, which would replace a layout set earlier.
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
				// Kind 10 removes the whole group's devices. Every other kind is removed by MAC.
				// Kind 6 also drops its two IR tables, named by the id and the id plus "ir".
				if (deviceManager.getKind(deviceIds[selectedPosition]) == 10) {
					deviceManager.deleteGroupDevices(deviceIds[selectedPosition]);
					// The cached picture is deleted only when external storage is mounted. The row
					// is removed from the list even if the file is left behind.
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
	 * Keeps deviceIds aligned with deviceList by shifting later ids down one slot. For example,
	 * removing index 0 from [a,b,c] leaves [b,c,c]. The last slot is stale but lies past the list
	 * size. An empty list is left untouched.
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
	 * The id goes into the slot matching the new row's position, before the row is added.
	 * deviceIds must have room for one more entry.
	 */
	private void addItem(String mac) {
		deviceIds[deviceList.size()] = mac;
		HashMap<String, Object> item = new HashMap<String, Object>();
		item.put("StringMac", mac);
		deviceList.add(item);
		adapter.notifyDataSetChanged();
	}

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
				// index and img were captured when the dialog opened, so the update targets that
				// row even if the selection changes later.
				deviceManager.updateImage(deviceIds[index], 0, img);
				refreshAdapter();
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
				// The selected id is read at click time, not when the dialog opened. false and
				// true choose the two image request modes handled by requestImage.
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
				// The list is refreshed only when a file was actually removed.
				if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
					if (file.exists()) {
						file.delete();
						refreshAdapter();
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
				// With no sender, the dialog closes and nothing is sent. Progress is shown only
				// when the group send actually started. The two buttons differ only in the last
				// argument, 1 or 0.
				if (commandSender == null) {
					return;
				}

				if (commandSender.startGroupSend((byte) 0, null, 1)) {
					showProgress(false);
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

				if (commandSender.startGroupSend((byte) 0, null, 0)) {
					showProgress(false);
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
	 * Every button reads deviceIds at the index fixed when the dialog opened.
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
				// Settings that change the camera are blocked while video is playing or the camera
				// container is visible. The user is asked to stop first. The picture viewer and
				// time buttons skip this check.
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
				// This screen reads the id under "camera_id". The other camera screens use "id".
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
	 * Both buttons dismiss the dialog. Only confirm goes on to setFullScreen.
	 */
	private void showRecordingStopDialog() {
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
				setFullScreen();
			}
		}).show();
	}

	/**
	 * Builds the camera connection from the stored record and starts it on a background task with
	 * a loading dialog. The id must be a decimal integer, or Integer.valueOf throws
	 * NumberFormatException before anything is shown.
	 */
	private void connectDevice(String id) {
		DeviceInfo deviceInfo = new DeviceInfo();
		deviceInfo.setnDevID(Integer.valueOf(id));
		String[] ipAndMac = new String[2];
		String name1 = deviceManager.getName1(id);
		if (name1 != null && name1.contains("-")) {
			String[] split = name1.split("-");
			if (split != null && split.length == 2) {
				ipAndMac[0] = split[0];
				ipAndMac[1] = split[1];
			}
		}
		// A missing or empty IP falls back to the fixed default. The MAC may still be null here.
		if (ipAndMac[0] == null || TextUtils.isEmpty(ipAndMac[0])) {
			ipAndMac[0] = "192.168.1.1";
		}
		deviceInfo.setStrMac(ipAndMac[1]);
		deviceInfo.setStrIP(ipAndMac[0]);
		deviceInfo.setStrUsername(deviceManager.getName2(id));
		deviceInfo.setStrPassword(deviceManager.getName3(id));
		deviceInfo.setnPort(8800);
		deviceInfo.setnSaveType(deviceManager.getNetKindOrDefault(id));
		deviceInfo.setStrDomain(id + ".nvdvr.net");
		deviceInfo.setStrName(id);
		LoadingDialog.getInstance(this).show();
		new DeviceConnectTask(deviceInfo, true).start();
	}
}
