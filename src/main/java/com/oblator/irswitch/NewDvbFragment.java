/*
 * Shows a 19-button remote for one device and sends or learns an IR code for each button. Each
 * button's tag is its index into parallel arrays that loadButtonStates fills from a per-device
 * table. A click on an unlearned button asks the device to learn into a free slot. A click on a
 * learned button sends the stored code, then resends it from a timer through the handler.
 * onResponse records a learned code or stores an error kind, and every path ends in
 * dismissDialogs. refreshButtonStates redraws each button from its state.
 */
package com.oblator.irswitch;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.oblator.swit.smartswitch.ListDeviceActivity;
import com.oblator.swit.smartswitch.R;
import com.oblator.swit.smartswitch.SwitchDatabase;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Suppresses the lint check that objects to the argument-taking constructor below.
 */
@SuppressLint("ValidFragment")
public class NewDvbFragment extends Fragment {
	ImageButton voiceButton;


	ImageButton onoffButton;
	MenuViewItem centerLeftItem ;
	MenuViewItem centerUpItem ;
	MenuViewItem centerRightItem ;
	MenuViewItem centerDownItem ;
	MenuViewItem centerCenterItem ;
	ImageButton voiceUpButton;
	ImageButton voiceDownButton;
	Button avtvButton ,backButton ,menuButton,mainButton;
	ImageButton rightVoiceUpButton;
	ImageButton rightVoiceDownButton;
	Button channelButton ,settingButton ,customize1Button,customize2Button;


	private Context context;
	/**
	 * These parallel arrays are indexed by button tag, 0 to 18. codes holds the slot code. states
	 * is 0 for unlearned and 1 for learned. The rest mirror the table's remaining columns.
	 */
	private int[] codes = new int[19];
	private int[] states = new int[19];
	private String[] labels = new String[19];
	private int[] indexes = new int[19];
	private String[] values = new String[19];
	private int[] extras = new int[19];
	
	private String deviceId;
	private String irDeviceId;
    private String deviceName;
	/**
	 * Set on each click and read later by onResponse, which arrives separately, to decide which
	 * button a learned code belongs to.
	 */
	private int currentIndex;
	private int longClickIndex;
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Counts timer ticks handled since the last startRepeatSend; the handler stops the repeats at
	 * 4.
	 */
	private int repeatCount;
	private ProgressDialog progressDialog;
	/**
	 * Mode passed with each send: 6 when deviceType is not 2, otherwise the device's stored net
	 * kind.
	 */
	private int mode;
	private int deviceType;
	private SwitchDatabase deviceManager = SwitchDatabase.getInstance();
	/**
	 * Free slot picked when learning starts; onResponse saves it to the clicked button on success.
	 */
	private int learnedCode;
	private int storedCode;
	private int errorCode;
	/**
	 * Byte resent on every handler tick; set by startRepeatSend.
	 */
	int command;
	public NewDvbFragment(Context context, String deviceId, String deviceName) {
		super();
		this.context = context;
		this.deviceId = deviceId;
		// Names the button table, e.g. id "abc" gives table "abcir".
		this.irDeviceId = deviceId + "ir";
		this.deviceName = deviceName;
	}

	public void logDebug(String msg) {
		Log.d("IRSWITCH", msg);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Loading before the views are wired lets the refreshButtonStates call at the end show the
		// stored states.
		loadButtonStates(irDeviceId);
		View view = inflater.inflate(R.layout.ir_new_tv_layout, 
				container, false);
		
		
		voiceButton = (ImageButton)view.findViewById(R.id.tv_voice_button);
		voiceButton.setOnClickListener(clickListener);
		// Both listeners cast the tag to Integer and use it as an array index, so each wired view
		// needs an Integer tag in 0..18.
		voiceButton.setTag(0);
		voiceButton.setOnLongClickListener(longClickListener);


		onoffButton = (ImageButton)view.findViewById(R.id.tv_onoff_button);
		onoffButton.setOnClickListener(clickListener);
		onoffButton.setTag(1);
		onoffButton.setOnLongClickListener(longClickListener);


		centerLeftItem = (MenuViewItem)view.findViewById(R.id.center_left);
		centerLeftItem.setOnClickListener(clickListener);
		centerLeftItem.setTag(2);
		centerLeftItem.setOnLongClickListener(longClickListener);



		centerUpItem = (MenuViewItem)view.findViewById(R.id.center_up);
		centerUpItem.setOnClickListener(clickListener);
		centerUpItem.setTag(3);
		centerUpItem.setOnLongClickListener(longClickListener);


		centerRightItem = (MenuViewItem)view.findViewById(R.id.center_right);
		centerRightItem.setOnClickListener(clickListener);
		centerRightItem.setTag(4);
		centerRightItem.setOnLongClickListener(longClickListener);


		centerDownItem = (MenuViewItem)view.findViewById(R.id.center_down);
		centerDownItem.setOnClickListener(clickListener);
		centerDownItem.setTag(5);
		centerDownItem.setOnLongClickListener(longClickListener);


		centerCenterItem = (MenuViewItem)view.findViewById(R.id.center_center);
		centerCenterItem.setOnClickListener(clickListener);
		centerCenterItem.setTag(6);
		centerCenterItem.setOnLongClickListener(longClickListener);



		voiceUpButton = (ImageButton)view.findViewById(R.id.tvleft_voice_up);
		voiceUpButton.setOnClickListener(clickListener);
		voiceUpButton.setTag(7);
		voiceUpButton.setOnLongClickListener(longClickListener);


		voiceDownButton = (ImageButton)view.findViewById(R.id.tvleft_voice_down);
		voiceDownButton.setOnClickListener(clickListener);
		voiceDownButton.setTag(8);
		voiceDownButton.setOnLongClickListener(longClickListener);


		avtvButton = (Button)view.findViewById(R.id.tv_avtv);
		avtvButton.setOnClickListener(clickListener);
		avtvButton.setTag(9);
		avtvButton.setOnLongClickListener(longClickListener);
		

		backButton = (Button)view.findViewById(R.id.tv_back);
		backButton.setOnClickListener(clickListener);
		backButton.setTag(10);
		backButton.setOnLongClickListener(longClickListener);
		

		menuButton = (Button)view.findViewById(R.id.tv_menu);
		menuButton.setOnClickListener(clickListener);
		menuButton.setTag(11);
		menuButton.setOnLongClickListener(longClickListener);
		

		mainButton = (Button)view.findViewById(R.id.tv_main);
		mainButton.setOnClickListener(clickListener);
		mainButton.setTag(12);
		mainButton.setOnLongClickListener(longClickListener);



		rightVoiceUpButton = (ImageButton)view.findViewById(R.id.tvright_voice_up);
		rightVoiceUpButton.setOnClickListener(clickListener);
		rightVoiceUpButton.setTag(13);
		rightVoiceUpButton.setOnLongClickListener(longClickListener);


		rightVoiceDownButton = (ImageButton)view.findViewById(R.id.tvright_voice_down);
		rightVoiceDownButton.setOnClickListener(clickListener);
		rightVoiceDownButton.setTag(14);
		rightVoiceDownButton.setOnLongClickListener(longClickListener);


		channelButton = (Button)view.findViewById(R.id.dvb_voice_channel);
		channelButton.setOnClickListener(clickListener);
		channelButton.setTag(15);
		channelButton.setOnLongClickListener(longClickListener);

		settingButton = (Button)view.findViewById(R.id.dvb_setting);
		settingButton.setOnClickListener(clickListener);
		settingButton.setTag(16);
		settingButton.setOnLongClickListener(longClickListener);

		customize1Button = (Button)view.findViewById(R.id.dvb_coutmize1);
		customize1Button.setOnClickListener(clickListener);
		customize1Button.setTag(17);
		customize1Button.setOnLongClickListener(longClickListener);

		customize2Button = (Button)view.findViewById(R.id.dvb_coutmize2);
		customize2Button.setOnClickListener(clickListener);
		customize2Button.setTag(18);
		customize2Button.setOnLongClickListener(longClickListener);



		refreshButtonStates();
		
		
 		return view;
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			currentIndex = (Integer) v.getTag();logDebug("currentIndex: " + currentIndex);
		    // State 0 means no code has been learned yet, so the click starts learning instead of
		    // sending.
		    if (states[currentIndex] == 0) {
				showLearningDialog();
				// Truncated to a byte when sent, so a slot above 127 wraps, e.g. 200 is sent as
				// -56.
				learnedCode = deviceManager.findFreeIrSlot(irDeviceId);
				sendCommand((byte) learnedCode);
			} else {
				showWaitingDialog();
				storedCode = codes[currentIndex];
				startRepeatSend((byte) storedCode);
			}
		}
	};

	private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			longClickIndex = (Integer) v.getTag();
			// The positive button carries the cancel text and does nothing. The delete action sits
			// on the negative button.
			new AlertDialog.Builder(context)
					.setTitle(getString(R.string.alarm))
					.setMessage(getString(R.string.areyousuretodeletethisrecord))
					.setPositiveButton(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							})
					.setNegativeButton(getString(R.string.delete),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The state is reset only if the database clear succeeds. The
									// old codes entry stays, but clicks ignore it because they
									// check states first.
									if (!deviceManager.clearIrDevice(irDeviceId,
											deviceName, longClickIndex)) {
										return;
									}
									// Back to 0, so the next click on this button learns again.
									states[longClickIndex] = 0;
									refreshButtonStates();
								}
							}).show();
			return true;
		}
	};

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Trace from repeatCount 0. Ticks one and two send with the mode set in
				// startRepeatSend. From tick three (count 2) the mode is forced to 6. Tick four
				// raises the count to 4 and dismisses, so one press yields five sends in all.
				if (repeatCount > 1) {
					mode = 6;
				}
				
				// With no connection, a tick sends nothing but still counts toward the stop at 4.
				if(IrMainActivity.connection != null){
					IrMainActivity.connection.sendIrCommand(deviceManager.getMacBytes(deviceId),(byte)command,(byte) 0,mode,ListDeviceActivity.deviceAddr);
				}
				repeatCount++;
				if (repeatCount >= 4) {
					dismissDialogs();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	public void sendCommand(byte code) {
		// The same mode choice appears in startRepeatSend. A net kind stored by onResponse's error
		// branch is read here when deviceType is 2.
		deviceType = ListDeviceActivity.mapStatusCode(ListDeviceActivity.getNetworkType(context));
		if (deviceType != 2) {
			mode = 6;
		} else {
			mode = deviceManager
					.getNetKindOrDefault(deviceId);
		}
		IrMainActivity.connection.sendLearnCommand(deviceManager.getMacBytes(deviceId), code,
				(byte) 0, mode, ListDeviceActivity.deviceAddr);
	}
	
	public void startRepeatSend(byte code){
		deviceType = ListDeviceActivity.mapStatusCode(ListDeviceActivity.getNetworkType(context));
		if (deviceType != 2) {
			mode = 6;
		} else {
			mode = deviceManager
					.getNetKindOrDefault(deviceId);
		}
		
		command=code;
		repeatCount = 0;
		// Cancelling the previous timer stops repeats from an earlier press from overlapping with
		// this one. repeatCount is reset for the same reason.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		timerTask = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		};
		// The first send goes out at once, before the timer's first tick.
		IrMainActivity.connection.sendIrCommand(deviceManager.getMacBytes(deviceId),(byte)command,(byte) 0,mode,ListDeviceActivity.deviceAddr);
		// resend every 3 seconds until the handler stops after the fourth tick
		timer.schedule(timerTask, 3000, 3000);
		
		
	}

	public void onResponse(byte[] response) {
		// Byte 3 selects the outcome. 33 stores learnedCode for currentIndex. 37 changes nothing.
		// Any other value stores an error kind.
		if (response[3] == 33) {
			// This uses learnedCode and currentIndex from the most recent click, so a reply to a
			// later click overwrites which button gets the code.
			codes[currentIndex] = learnedCode;
			states[currentIndex] = 1;
			indexes[currentIndex] = currentIndex;
			deviceManager.updateIrRow(irDeviceId, (byte) 1,
					deviceName, currentIndex, learnedCode);
			refreshButtonStates();
		} else if (response[3] == 37) {
			
		} else {
			// A first byte of -52 stores kind 6; anything else stores 5. sendCommand and
			// startRepeatSend later read this back as the mode.
			if (response[0] == -52) {
				errorCode = 6;
			} else {
				errorCode = 5;
			}
			deviceManager.updateNetKind(deviceId,
					(byte) errorCode);
		}
		// Reached on every outcome, so any response also stops the repeat timer.
		dismissDialogs();
	}

	public void showLearningDialog() {
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(getString(R.string.learning));
		// Exit only closes the dialog. The learn request already sent stays in effect, and a later
		// response is still handled.
		progressDialog.setButton(getString(R.string.exit),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						progressDialog.dismiss();
					}
				});
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	public void showWaitingDialog() {
		// This dialog has no button. It closes from dismissDialogs, either on the fourth tick or
		// on a response.
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(getString(R.string.waiting));
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	/**
	 * Each field is nulled after use, so repeated calls are harmless and a later startRepeatSend
	 * starts fresh.
	 */
	public void dismissDialogs() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
	}


	/**
	 * State 0 picks the drawable ending in _b or _n. Button 9 changes text color instead of
	 * background. Any nonzero state shows the learned look.
	 */
	public void refreshButtonStates() {

		if (states[0] == 0) {
			voiceButton.setBackgroundResource(R.drawable.voice_silience_b);
		} else {
			voiceButton.setBackgroundResource(R.drawable.voice_silience);
		}

		if (states[1] == 0) {
			onoffButton.setBackgroundResource(R.drawable.onoff_b);
		} else {
			onoffButton.setBackgroundResource(R.drawable.onoff);
		}

		if (states[2] == 0) {
			centerLeftItem.setBackgroundResource(R.drawable.center_l_b);
		} else {
			centerLeftItem.setBackgroundResource(R.drawable.center_l);
		}

		if (states[3] == 0) {
			centerUpItem.setBackgroundResource(R.drawable.center_u_b);
		} else {
			centerUpItem.setBackgroundResource(R.drawable.center_u);
		}

		if (states[4] == 0) {
			centerRightItem.setBackgroundResource(R.drawable.center_r_b);
		} else {
			centerRightItem.setBackgroundResource(R.drawable.center_r);
		}

		if (states[5] == 0) {
			centerDownItem.setBackgroundResource(R.drawable.center_d_b);
		} else {
			centerDownItem.setBackgroundResource(R.drawable.center_d);
		}

		if (states[6] == 0) {
			centerCenterItem.setBackgroundResource(R.drawable.center_c_b);
		} else {
			centerCenterItem.setBackgroundResource(R.drawable.center_c);
		}



		if (states[7] == 0) {
			voiceUpButton.setBackgroundResource(R.drawable.voice_up_b);
		} else {
			voiceUpButton.setBackgroundResource(R.drawable.voice_up);
		}

		if (states[8] == 0) {
			voiceDownButton.setBackgroundResource(R.drawable.voice_down_b);
		} else {
			voiceDownButton.setBackgroundResource(R.drawable.voice_down);
		}

		if (states[9] == 0) {
			avtvButton.setTextColor(Color.LTGRAY);
		} else {
			avtvButton.setTextColor(0xff555555);
		}

		if (states[10] == 0) {
			backButton.setBackgroundResource(R.drawable.circle_back_n);
		} else {
			backButton.setBackgroundResource(R.drawable.circle_back);
		}

		if (states[11] == 0) {
			menuButton.setBackgroundResource(R.drawable.circle_menu_n);
		} else {
			menuButton.setBackgroundResource(R.drawable.circle_menu);
		}

		if (states[12] == 0) {
			mainButton.setBackgroundResource(R.drawable.circle_main_n);
		} else {
			mainButton.setBackgroundResource(R.drawable.circle_main);
		}



		if (states[13] == 0) {
			rightVoiceUpButton.setBackgroundResource(R.drawable.voice_up_b);
		} else {
			rightVoiceUpButton.setBackgroundResource(R.drawable.voice_up);
		}

		if (states[14] == 0) {
			rightVoiceDownButton.setBackgroundResource(R.drawable.voice_down_b);
		} else {
			rightVoiceDownButton.setBackgroundResource(R.drawable.voice_down);
		}

		if (states[15] == 0) {
			channelButton.setBackgroundResource(R.drawable.circle_channel_n);
		} else {
			channelButton.setBackgroundResource(R.drawable.circle_channel);
		}

		if (states[16] == 0) {
			settingButton.setBackgroundResource(R.drawable.circle_setting_n);
		} else {
			settingButton.setBackgroundResource(R.drawable.circle_setting);
		}

		if (states[17] == 0) {
			customize1Button.setBackgroundResource(R.drawable.circle_custmize_n);
		} else {
			customize1Button.setBackgroundResource(R.drawable.circle_custmize);
		}

		if (states[18] == 0) {
			customize2Button.setBackgroundResource(R.drawable.circle_custmize_n);
		} else {
			customize2Button.setBackgroundResource(R.drawable.circle_custmize);
		}


	}

    public void loadButtonStates(String irTableName) {
		// buttonIndex starts at -1 but is always overwritten by column 3 before it is used.
		int buttonId = 0;
		int buttonState = 0;
		String buttonLabel;
		int buttonIndex = -1;
		String buttonValue;
		int buttonExtra;

		// Creating the table first means a new device gets an empty result, leaving all arrays
		// zero, so every button shows as unlearned.
		deviceManager.createIrDeviceTable(irTableName);
		try {
			// The table name is built from the id and wrapped in single quotes. The device name is
			// bound as a query parameter.
			String TABLE = "'" + irDeviceId + "'";
			String query = String.format(Locale.US,
					"select * from %s where devicename = ?", TABLE);
			deviceManager.cursor = deviceManager.database.rawQuery(query,
					new String[] { deviceName });
			// Columns map by position: 0 code, 1 state, 2 label, 3 index, 4 value, 5 extra. Column
			// 3 picks the array slot and must be 0..18. An out-of-range index throws into the
			// catch, which ends the loop, keeps rows already read, and ignores the message.
			while (deviceManager.cursor.moveToNext()) {
				buttonId = deviceManager.cursor.getInt(0);
				buttonState = deviceManager.cursor.getInt(1);
				buttonLabel = deviceManager.cursor.getString(2);
				buttonIndex = deviceManager.cursor.getInt(3);
				buttonValue = deviceManager.cursor.getString(4);
				buttonExtra = deviceManager.cursor.getInt(5);
				codes[buttonIndex] = buttonId;
				states[buttonIndex] = buttonState;
				labels[buttonIndex] = buttonLabel;
				indexes[buttonIndex] = buttonIndex;
				values[buttonIndex] = buttonValue;
				extras[buttonIndex] = buttonExtra;
			}
		} catch (Exception e) {
			e.getMessage();
		}
		// Runs after the try block whether or not it threw, so the database is closed in both
		// cases.
		deviceManager.closeDatabase();
	}

	
}
