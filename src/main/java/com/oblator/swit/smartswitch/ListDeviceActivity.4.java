package com.oblator.swit.smartswitch;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.oblator.camera.PlayVideoFragment;
import com.oblator.camera.view.MessageDialog;
import com.velmevan.demo.CommonUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ListDeviceActivity extends BaseActivity implements Runnable {

	ProgressDialog progressDialog;
	private SmartSwitchThread connection = null;
	private SwitchDatabase deviceManager = SwitchDatabase
			.getInstance();

	private boolean busy;
	private boolean isVisible = true;
	private DeviceAdapter adapter;
	private int lastSelectedIndex;
	private int currentIndex = 0;
	private LinearLayout bottomBar;
	private TextView emptyTipView;
	private FrameLayout overlayLayout;
	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;
	private PlayVideoFragment videoFragment;
	private List<HashMap<String, Object>> deviceList = new ArrayList<HashMap<String, Object>>();
	private String[] deviceIds;
	private Button moreButton;
	private ImageButton backButton;
	private int deviceCount;
	private TextView countView;
	private int[] itemIds;
	private EditText inputEdit;
	private EditText nameEdit;
	private EditText extraEdit;
	private EditText confirmPwdEdit;
	private int pressKind;
	private int pageIndex;
	private byte commandByte;

	public static int deviceType;
	/**
	 * Six bytes shared by every instance and sent with each command.
	 */
	public static byte[] deviceAddr = new byte[6];

	private DialogInterface.OnClickListener nameAddListener;
	private DialogInterface.OnClickListener cancelListener;
	private DialogInterface.OnClickListener inputOkListener;

	private AlertDialog dialog4;

	private View.OnClickListener firstViewClickListener;
	private View.OnClickListener moreClickListener;
	private View.OnClickListener addMenuListener;
	private View.OnClickListener fourthViewClickListener;

	int position;
	int deviceCount2;
	Handler handler;
	long lastTime;

	public void handleDeviceResult(int requestCode, int resultCode,
									  Intent data) {
		Log.d("base_activity", "onActivity1");
		int index = 0;
		// Request 13 returns the chosen image position in "result". A value equal to
		// itemIds.length means nothing was picked. The stored number is 1-based, so position 0 is
		// saved as 1.
		if (resultCode == RESULT_OK && requestCode == 13) {
			index = data.getExtras().getInt("result");
			if (index != itemIds.length) {
				deviceManager
						.updateImage(deviceIds[lastSelectedIndex], index + 1, pressKind);
				refreshList();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onImageCropped(Intent data) {
		refreshList();
	}

	/**
	 * Reads exactly the first 6 bytes, so a shorter array throws. Each byte is made unsigned by
	 * adding 256 when negative, then written as high digit and low digit. For example, byte -1
	 * becomes 255, which is written as digits 15 and 15.
	 */
	public static String bytesToMacString(byte[] accountID) {
		StringBuffer mac = new StringBuffer();
		int i = accountID[0];
		if (accountID[0] < 0)
			i = accountID[0] + 256;
		mac.append(toHexDigit(i / 16) + toHexDigit(i % 16));
		for (int m = 1; m < 6; m++) {
			int n = accountID[m];
			if (accountID[m] < 0)
				n = accountID[m] + 256;
			mac.append(toHexDigit(n / 16) + toHexDigit(n % 16));
		}
		return mac.toString();
	}

	private void showProgress(boolean flag) {
		isVisible = flag;
		progressDialog = ProgressDialog.show(ListDeviceActivity.this, null,
				getString(R.string.waiting));
		new Thread() {
			@Override
			public void run() {
			}
		}.start();
		progressDialog.show();
	}

	@SuppressWarnings("unused")
    private void removeAllDevices() {
		// Removes from the end so the remaining indices stay valid; deviceIds is not cleared.
		while (deviceList.size() > 0) {
			int i = deviceList.size() - 1;
			
			Log.d("IRSWITCH", "删除设备 " + i + " " + deviceIds[i] + " " + deviceManager.getKind(deviceIds[i]));
			deviceList.remove(i);
			if (deviceManager.getKind(deviceIds[i]) == 6) {
				Log.d("IRSWITCH", "删除设备");
			}
			adapter.notifyDataSetChanged();
		}
	}

	private void loadDevices() {
		// Both arrays hold 100 entries, so only the first 100 rows fit. An exception inside the
		// try is swallowed and ends the read.
		deviceIds = new String[100];
		deviceList.clear();

		// busy-wait until the database can be opened
		while (!deviceManager.tryOpenDatabase())
			;
		deviceCount2 = 0;
		String s[] = new String[100];
		int i = 0;
		HashMap<String, String> h1 = new HashMap<String, String>();
		try {
			// 从SQLite读取配置表
			 deviceManager.cursor = deviceManager.database
			 .rawQuery("select * from control where groupkind = 0",
			 null);
			while (deviceManager.cursor.moveToNext()) {
				byte kind = (byte) deviceManager.cursor.getInt(0);
				if (kind < 1) {
					if (kind >= 12)
						continue;
				}

				// Column 38 is the same column loadDeviceInfo returns in info[4]. h1 is keyed by
				// it, so repeated values collapse into one entry.
				s[i] = deviceManager.cursor.getString(38);
				h1.put(s[i], s[i]);
				i++;
				// The title count skips kind 10 rows, but every row still goes into the list.
				if (kind != 10) {
					deviceCount2++;
				}
			}
		} catch (Exception ex) {
			ex.getMessage();
		} finally {
			// Runs even when the query throws, so the database is never left open by this method.
			deviceManager.closeDatabase();
		}

		setTitleWithCount(getResources().getString(R.string.devicelist_label),
				deviceCount2);

		i = 0;
		for (; i < h1.size(); i++) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			
			deviceIds[i] = (String) h1.get(s[i]);
			item.put("StringMac", deviceIds[i]);
			deviceList.add(item);
		}
		h1.clear();
	}

	/**
	 * With count 3 this gives "prefix(3)"; a count of 0 or less shows the prefix alone. Locale.US
	 * keeps the digits ASCII.
	 */
	private void setTitleWithCount(String prefix, int count) {
		Object title = prefix;
		if (count > 0) {
			String format = "%s(%d)";
			title = String.format(Locale.US, format, prefix, count);
		}
		countView.setText((CharSequence) title);
	}

	/**
	 * Appends group 1 ids after deviceCount, which is not reset here. deviceIds must already be
	 * allocated by loadDevices.
	 */
	private void loadGroupOneDevices() {
		String mac;
		String sql;

		// Spins without sleeping until the open succeeds, blocking the calling thread for the
		// whole wait.
		while (!deviceManager.tryOpenDatabase())
			;
		try {
			// 从SQLite读取配置表
			sql = String.format(Locale.US,
					"select * from control where groupkind = 1");
			deviceManager.cursor = deviceManager.database
					.rawQuery(sql, null);
			while (deviceManager.cursor.moveToNext()) {
				mac = deviceManager.cursor.getString(38);
				deviceIds[deviceCount] = mac;
				deviceCount++;
			}
		} catch (Exception ex) {
			ex.getMessage();
		} finally {
			deviceManager.closeDatabase();
		}
	}

	/**
	 * Fills kind (at least 22 entries) and info (at least 17 entries) from one row of control;
	 * columns 13 to 24 are not read. If several rows match, the last one wins; if none match, both
	 * arrays are left as they were.
	 */
	public void loadDeviceInfo(String mac, byte[] kind, String[] info) {
		String sql;

		while (!deviceManager.tryOpenDatabase())
			;
		try {
			// 从SQLite读取配置表
			sql = "select * from control where macstring = ?";
			deviceManager.cursor = deviceManager.database
					.rawQuery(sql, new String[] { mac });

			while (deviceManager.cursor.moveToNext()) {
				// The byte cast keeps only the low 8 bits, so a stored 300 comes back as 44.
				kind[0] = (byte) deviceManager.cursor.getInt(0);
				kind[1] = (byte) deviceManager.cursor.getInt(1);
				info[0] = deviceManager.cursor.getString(2);
				info[1] = deviceManager.cursor.getString(3);
				info[2] = deviceManager.cursor.getString(4);
				info[3] = deviceManager.cursor.getString(5);
				kind[2] = (byte) deviceManager.cursor.getInt(6);
				kind[3] = (byte) deviceManager.cursor.getInt(7);
				kind[4] = (byte) deviceManager.cursor.getInt(8);
				kind[5] = (byte) deviceManager.cursor.getInt(9);
				kind[6] = (byte) deviceManager.cursor.getInt(10);
				kind[7] = (byte) deviceManager.cursor.getInt(11);
				kind[8] = (byte) deviceManager.cursor.getInt(12);
				kind[9] = (byte) deviceManager.cursor.getInt(25);
				kind[10] = (byte) deviceManager.cursor.getInt(26);
				kind[11] = (byte) deviceManager.cursor.getInt(27);
				kind[12] = (byte) deviceManager.cursor.getInt(28);
				kind[13] = (byte) deviceManager.cursor.getInt(29);
				kind[14] = (byte) deviceManager.cursor.getInt(30);
				kind[15] = (byte) deviceManager.cursor.getInt(31);
				kind[16] = (byte) deviceManager.cursor.getInt(32);
				kind[17] = (byte) deviceManager.cursor.getInt(33);
				kind[18] = (byte) deviceManager.cursor.getInt(34);
				kind[19] = (byte) deviceManager.cursor.getInt(35);
				kind[20] = (byte) deviceManager.cursor.getInt(36);
				kind[21] = (byte) deviceManager.cursor.getInt(37);
				info[4] = deviceManager.cursor.getString(38);
				info[5] = deviceManager.cursor.getString(39);
				info[6] = deviceManager.cursor.getString(40);
				info[7] = deviceManager.cursor.getString(41);
				info[8] = deviceManager.cursor.getString(42);
				info[9] = deviceManager.cursor.getString(43);
				info[10] = deviceManager.cursor.getString(44);
				info[11] = deviceManager.cursor.getString(45);
				info[12] = deviceManager.cursor.getString(46);
				info[13] = deviceManager.cursor.getString(47);
				info[14] = deviceManager.cursor.getString(48);
				info[15] = deviceManager.cursor.getString(49);
				info[16] = deviceManager.cursor.getString(50);
			}
		} catch (Exception ex) {
			ex.getMessage();
		} finally {
			deviceManager.closeDatabase();
		}
	}

	@SuppressWarnings("deprecation")
	public void showInputDialog(final int maxLength, int title,
			String inputString) {
		final String format = "%d / %d";
		LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView = factory.inflate(R.layout.input_dialog_layout,
				null);

		inputEdit = (EditText) textEntryView.findViewById(R.id.input_editText);
		if (inputString != null)
			inputEdit.setText((CharSequence) inputString);
		// The counter starts at zero even for prefilled text. The watcher is added after setText,
		// so it first updates on the next edit.
		int length = 0;
		String format2 = String.format(Locale.US, format, maxLength, length);
		final TextView charView = (TextView) textEntryView
				.findViewById(R.id.input_char_num_textView);
		charView.setText((CharSequence) format2);

		// Limits under 30 get a single line, and a limit of exactly 6 also gets digit input.
		if (maxLength < 30) {
			inputEdit.setSingleLine(true);
			if (maxLength == 6)
				inputEdit.setInputType(2); // number
			else
				inputEdit.setInputType(1);
		} else {
			inputEdit.setSingleLine(false);
			inputEdit.setInputType(16);
		}

		// The filter is set after setText, so prefilled text longer than maxLength is kept whole,
		// and setSelection at its length stays in range.
		inputEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				maxLength) });
		inputEdit.addTextChangedListener(new TextWatcher() {
			@Override
			@SuppressLint("DefaultLocale")
			public void afterTextChanged(Editable s) {
				String text = String.format(Locale.US, format,
						maxLength, inputEdit.getText().toString().length());
				if (text != null)
					charView.setText((CharSequence) text);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

		});
		// Places the cursor after the prefilled text.
		if (inputString != null) {
			inputEdit.requestFocus();
			inputEdit.setSelection(inputString.length()); // 从光标处输入
		}

		AlertDialog.Builder dialog = new AlertDialog.Builder(this,
				R.style.MyDialogStyle); 
		
		dialog.setTitle(getString(title)).setIcon(R.drawable.room_icon)
				.setView(textEntryView)
				.setNegativeButton(getString(R.string.softkey_cancel), // "取消"
						cancelListener);

		dialog.setPositiveButton(getString(R.string.softkey_ok), // "确定"
				this.inputOkListener);
		dialog.setCancelable(true);
		dialog.show();
	}

	@SuppressLint("DefaultLocale")
	public void showEditDialog(final int maxLength, int title, String inputString) {
		final String format = "%d / %d";
		LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView = factory.inflate(R.layout.input_dialog_layout,
				null);

		inputEdit = (EditText) textEntryView.findViewById(R.id.input_editText);
		if (inputString != null)
			inputEdit.setText((CharSequence) inputString);
		int length = 0;
		String format2 = String.format(Locale.US, format, maxLength, length);
		final TextView charView = (TextView) textEntryView
				.findViewById(R.id.input_char_num_textView);
		charView.setText((CharSequence) format2);

		if (maxLength < 30) {
			inputEdit.setSingleLine(true);
			if (maxLength == 6)
				inputEdit.setInputType(2); // number
			else
				inputEdit.setInputType(1);
		} else {
			inputEdit.setSingleLine(false);
			inputEdit.setInputType(16);
		}

		inputEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				maxLength) });
		inputEdit.addTextChangedListener(new TextWatcher() {
			@Override
			@SuppressLint("DefaultLocale")
			public void afterTextChanged(Editable s) {
				String text = String.format(Locale.US, format,
						maxLength, inputEdit.getText().toString().length());
				if (text != null)
					charView.setText((CharSequence) text);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});

		if (inputString != null) {
			inputEdit.requestFocus();
			inputEdit.setSelection(inputString.length());
		}

		AlertDialog.Builder dialog = new AlertDialog.Builder(this,
				R.style.MyDialogStyle);
		
		dialog.setTitle(getString(title)).setIcon(R.drawable.room_icon)
				.setView(textEntryView)
				.setNegativeButton(getString(R.string.softkey_cancel),
						cancelListener);

		dialog.setPositiveButton(getString(R.string.softkey_ok), nameAddListener);
		dialog.setCancelable(true);
		dialog.show();
	}

	/**
	 * inputEdit is set only by one of the input dialogs, so one must have been shown first.
	 */
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
	}

	/**
	 * Rewrites each row's StringMac from deviceIds by position, so deviceIds must already match
	 * deviceList order.
	 */
	private void refreshList() {
		HashMap<String, Object> findItem;
		for (int i = 0; i < deviceList.size(); i++) {
			findItem = deviceList.get(i);
			findItem.put("StringMac", deviceIds[i]);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Appends at the current list size, so deviceIds slot and list row share an index. deviceIds
	 * holds at most 100 entries.
	 */
	private void addDevice(String macString) {
		int index = deviceList.size();
		deviceIds[index] = macString;
		HashMap<String, Object> item = new HashMap<String, Object>();
		item.put("StringMac", macString);
		deviceList.add(item);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Shifts deviceIds left by one from index so it stays aligned with deviceList positions. For
	 * example, with size 3, removing 1 copies ids[2] into ids[1]. The old last slot keeps its
	 * value, and index must be below size.
	 */
	private void removeDevice(int index) {
		int size = deviceList.size();
		if (size > 0) {
			int i;
			deviceList.remove(index);
			for (i = index; i < size - 1; i++) {
				deviceIds[i] = deviceIds[i + 1];
				logDebug2("index: " + index + " i:" + i + " size-1:" + (size - 1));
			}
			refreshList();
		}
	}

	private void sendCommandWithByte(int deviceIndex, byte data, int styleId1) {

		// Drops the command while an earlier one is outstanding; resetBusy clears the flag.
		if (busy) {
			return;
		}
		deviceType = mapStatusCode(getNetworkType(ListDeviceActivity.this));
		// deviceType 0 means no usable network, and the user gets a toast instead of a send.
		if ((connection != null) && (deviceType != 0)) {
			busy = true;

			// port and frame kind depend on the network type and the device style
			if (deviceType != 2)
			{
				pageIndex = 80;
				commandByte = 6;
			} else {
				// Only network type 2 with style 5 uses 8866 with frame 5; every other case uses
				// 80 with frame 6.
				if (styleId1 == 5) {
					pageIndex = 8866;
					commandByte = 5;
				} else {
					pageIndex = 80;
					commandByte = 6;
				}
			}

			// send command to device
			byte kind = deviceManager.getKind(deviceIds[deviceIndex]) ;
			// Passing false makes resetBusy dismiss this progress dialog when the reply arrives.
			showProgress(false);

			connection.sendTimedCommand(
					deviceManager.getMacBytes(deviceIds[deviceIndex]), pageIndex, kind,
					data, deviceAddr, commandByte);
		} else {
			CommonUtils.showToast(getResources().getString(R.string.connectnetandcheck), ListDeviceActivity.this);
		}
	}

	private void sendCommandWithData(int deviceIndex, int styleId1, byte[] data) {
		// This checks busy but, unlike sendCommandWithByte, never sets it.
		if (busy) {
			return;
		}
		deviceType = mapStatusCode(getNetworkType(ListDeviceActivity.this));
		if ((connection != null) && (deviceType != 0)) {
			if (deviceType != 2)
			{
				pageIndex = 80;
				commandByte = 6;
			} else {
				if (styleId1 == 5) {
					pageIndex = 8866;
					commandByte = 5;
				} else {
					pageIndex = 80;
					commandByte = 6;
				}
			}
			showProgress(false);

			byte kind = deviceManager.getKind(deviceIds[deviceIndex]);
			connection.sendDeviceCommand(deviceManager.getMacBytes(deviceIds[deviceIndex]), pageIndex,
					kind, data, deviceAddr, commandByte);
		} else {
			CommonUtils.showToast(getResources().getString(R.string.connectnetandcheck), this);
		}
	}

	private void sendCommandWithValue(int deviceIndex, int styleId1, int value) {
		if (busy) {
			return;
		}
		deviceType = mapStatusCode(getNetworkType(ListDeviceActivity.this));
		if ((connection != null) && (deviceType != 0)) {
			if (deviceType != 2)
			{
				pageIndex = 80;
				commandByte = 6;
			} else {
				if (styleId1 == 5) {
					pageIndex = 8866;
					commandByte = 5;
				} else {
					pageIndex = 80;
					commandByte = 6;
				}
			}
			showProgress(false);

			byte kind = deviceManager.getKind(deviceIds[deviceIndex]);
			connection.sendValueCommand(deviceManager.getMacBytes(deviceIds[deviceIndex]), pageIndex,
					kind, value, deviceAddr, commandByte);
		} else {
			CommonUtils.showToast(getResources().getString(R.string.connectnetandcheck), this);
		}
	}

	/**
	 * Skips the busy and network checks and picks port and frame from the style alone.
	 */
	private void sendCommandDirectly(int deviceIndex, byte data, int styleId1) {
		if (connection == null) {
			return;
		}
		if (styleId1 == 5) {
			pageIndex = 8866;
			commandByte = 5;
		} else {
			pageIndex = 80;
			commandByte = 6;
		}
		showProgress(false);

		byte kind = deviceManager.getKind(deviceIds[deviceIndex]);
		connection.sendCommandWithFlag(true, deviceManager.getMacBytes(deviceIds[deviceIndex]),
				pageIndex, kind, data, deviceAddr, commandByte);
	}

	/**
	 * Dismisses the dialog only if a send opened it, which is when isVisible was set to false.
	 */
	private void resetBusy() {
		busy = false;
		if (!isVisible) {
			progressDialog.dismiss();
			isVisible = true;
		}
	}
	
	private void initViews2()
	{
		countView = (TextView) findViewById(R.id.device_title);
		moreButton = (Button) findViewById(R.id.device_more);
		backButton = (ImageButton) findViewById(R.id.device_reflash);
		backButton.setOnClickListener(firstViewClickListener);
		moreButton.setOnClickListener(moreClickListener);	
	}
	
	private void showMoreDialog() {
		dialog4 = new AlertDialog.Builder(this, R.style.MyDialogStyle).create();
		// The content view and layout are set after show(), because AlertDialog installs its own
		// layout when first shown and would replace them.
		dialog4.show();
		dialog4.setCancelable(true);
		Window window = dialog4.getWindow();
		window.setContentView(R.layout.alldialog);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		// 设置窗口弹出动画
		window.setWindowAnimations(R.style.AnimBottom);
		
		Button btn1 = (Button) window.findViewById(R.id.all_btn1);
		Button btn2 = (Button) window.findViewById(R.id.all_btn2);
		Button btn3 = (Button) window.findViewById(R.id.all_btn3);
		btn3.setVisibility(View.GONE);
		Button btn4 = (Button) window.findViewById(R.id.all_btn4);
		Button btn5 = (Button) window.findViewById(R.id.all_sorting);
		// Sorting is hidden and disabled, so its listener cannot fire from this dialog.
		btn5.setVisibility(View.GONE);
		btn5.setEnabled(false);
		btn1.setOnClickListener(addMenuListener);
		btn2.setOnClickListener(addMenuListener);
		btn3.setOnClickListener(addMenuListener);
		btn4.setOnClickListener(addMenuListener);
		btn5.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog4.cancel();
				// Edit mode is entered only when at least one counted device exists.
				if (deviceCount2 <= 0) {
					return;
				} else {
					moreButton.setText(R.string.finish);
					countView.setText(getResources().getString(
							R.string.editmode));
					UiState.dragMode = true;
				}
			}
		});

		Button btn6 = (Button) window.findViewById(R.id.all_cancel);
		btn6.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog4.cancel();
			}
		});

	}
	
	private void showIrDialog() {
		dialog4 = new AlertDialog.Builder(this, R.style.MyDialogStyle).create();
		dialog4.show();
		dialog4.setCancelable(true);
		Window window = dialog4.getWindow();
		window.setContentView(R.layout.irdialog);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		// 设置窗口弹出动画
		window.setWindowAnimations(R.style.AnimTop);
		
		Button btn1 = (Button) window.findViewById(R.id.ir_btn1);
		Button btn2 = (Button) window.findViewById(R.id.ir_btn2);
		Button btn3 = (Button) window.findViewById(R.id.ir_btn3);
		Button btn4 = (Button) window.findViewById(R.id.ir_btn4);
		Button btn5 = (Button) window.findViewById(R.id.ir_btn5);
		
		// A lock value of 1 offers unlocking; any other value offers locking. currentIndex must
		// index a valid entry of deviceIds.
		if(deviceManager.getLock(deviceIds[currentIndex]) == 1) {
			btn1.setText(R.string.unlocklabel);
		} else {
			btn1.setText(R.string.addlocklabel);
		}
		btn1.setOnClickListener(fourthViewClickListener);
		btn2.setOnClickListener(fourthViewClickListener);
		btn3.setOnClickListener(fourthViewClickListener);
		btn4.setOnClickListener(fourthViewClickListener);
		btn5.setOnClickListener(fourthViewClickListener);
		
		Button btn6 = (Button) window.findViewById(R.id.ir_cancel);
		btn6.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog4.cancel();
			}
		});
	}
	
	private void showConfirmDialog(String title, String content) {
		final MessageDialog dialog = new MessageDialog(this, 8);
		dialog.setTitleText(title)
		.setContentText(content)
		.setConfirmText(this.getResources().getString(R.string.dialog_ok))
		.setConfirmClickListener(new MessageDialog.DialogClickListener() {
			
			@Override
			public void onClick(MessageDialog clickedDialog) {
				chooseFromGallery();
				dialog.dismiss();
			}
		}).show();
	}
	
	public void chooseFromGallery() {
		// The player is released before the fragment is removed. Clearing the field makes a second
		// call skip this block.
		if (videoFragment != null) {
			videoFragment.releasePlayer();
			fragmentManager = getFragmentManager();
			fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.remove(videoFragment);
			fragmentTransaction.commit();
			videoFragment = null;
		}
		overlayLayout.setVisibility(View.GONE);
		emptyTipView.setVisibility(View.VISIBLE);
	}
	
	private void showDeviceInfo(String content) {
		dialog4 = new AlertDialog.Builder(this, R.style.MyDialogStyle).create();
		dialog4.show();
		dialog4.setCancelable(true);
		Window window = dialog4.getWindow();
		window.setContentView(R.layout.deviceinfodialog);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		
		Button btn = (Button) window.findViewById(R.id.deviceinfo_message);
		btn.setText(getString(R.string.deviceinfo) + ": " + content);
		
		btn = (Button) window.findViewById(R.id.deviceinfo_ok);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog4.cancel();
			}
		});
	}

}
