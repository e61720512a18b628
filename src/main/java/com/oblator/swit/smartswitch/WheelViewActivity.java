/*
 * Lets the user edit one schedule slot of a switch device and send it over the network. onCreate
 * reads the device kind, MAC, names and packed slot table from the launching Intent and copies out
 * the three bytes of slot settimeid. It then builds a kind-specific screen whose wheels, checkbox,
 * output buttons and weekday dialog all write into shared fields: hourValue, minuteValue,
 * repeatFlags and alarmFlags. Save packs those fields back into the slot and sends the whole table
 * plus the current date through SmartSwitchThread. MessageHandler then matches the reply frame,
 * records the slot in SwitchDatabase and closes the screen, or reports failure on message 6. A
 * background loop posts message 13 every second so the handler redraws the clock text.
 */
package com.oblator.swit.smartswitch;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.format.Time;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * The activity is itself the Runnable started in onCreate, so run() executes on a background
 * thread and reaches the UI only by posting messages to handler.
 */
public class WheelViewActivity extends Activity implements Runnable {
	private ImageView dayIcon7;
	private ImageView homeAlarmIcon;
	private ImageView outAlarmIcon;
	private ImageView noAlarmIcon;
	/**
	 * alarmKindImage and alarmKindText are bound only in the 0x09 branch, and alarmOkListener,
	 * which writes them, is attached only to the dialog that branch opens.
	 */
	private ImageView alarmKindImage;
	private TextView alarmKindText;
	private String hourText;
	private String minuteText;
	private String secondText;
	/**
	 * Seconds are formatted for display only; dateBytes has no seconds entry, so they are never
	 * sent to the device.
	 */
	private byte second;
	private int year;
	/**
	 * Chosen in sendTimeSettings: 8866 when netKind is 0x05, otherwise 80.
	 */
	private int port;
	/**
	 * Read from the Intent with default 0x05; sendTimeSettings rewrites any other value to 0x06
	 * before sending.
	 */
	private byte netKind;
	/**
	 * Holds a live dialog only while dialogShowing is true; every dismiss path checks that flag
	 * first.
	 */
	ProgressDialog waitingDialog;
	Vibrator vibrator;
	private CheckBox enableCheckBox;
	private TextView repeatText;
	private TextView titleText;
	private TextView currentTimeText;
	private TextView weekdayText1;
	private TextView weekdayText2;
	private TextView weekdayText3;
	private TextView weekdayText4;
	private TextView weekdayText5;
	private TextView weekdayText6;
	private TextView weekdayText7;
	private ImageView dayIcon1;
	private ImageView dayIcon2;
	private ImageView dayIcon3;
	private ImageView dayIcon4;
	private ImageView dayIcon5;
	private ImageView dayIcon6;
	/**
	 * Index 0 is Monday through index 6 Sunday, matching bits 0x01 to 0x40 in applyRepeatBits and
	 * buildRepeatText. The weekday dialog toggles entries directly, and the bits follow only when
	 * buildRepeatText runs.
	 */
	private boolean[] repeatDays = { false, false, false, false, false, false,
			false };
	/**
	 * Slot index into timeData; slot n occupies bytes n*3, n*3+1 and n*3+2.
	 */
	private int settimeId = 0;
	private WheelView hourWheel = null;
	private WheelView minuteWheel = null;
	/**
	 * showWeekDialog overwrites every entry from string resources before using them, so these
	 * initial literals never reach the screen.
	 */
	private String[] weekdayNames = { "星期一", "星期二", "星期三", "星期四", "星期五", "星期六",
			"星期日" };
	/**
	 * Keeps the clock loop in run() going; finishActivity and onDestroy clear it.
	 */
	private boolean running = true;
	/**
	 * Set from getNetworkType in onCreate; zero means no connection is opened, and a later save
	 * only shows the connectnet toast.
	 */
	private byte sessionId = 0;
	/**
	 * Stays null when sessionId is zero; each use in this class checks for null first.
	 */
	private SmartSwitchThread connection = null;
	private byte[] mac = new byte[6];
	private String macText = null;
	/**
	 * Replaced in onCreate, where the Intent default is 0x03. It picks the layout and the
	 * initControls branch, and is passed to sendDeviceCommand.
	 */
	private byte kind = 0x04;
	/**
	 * The whole slot table from the Intent, three bytes per slot: repeat and enable bits, hour
	 * with output bits, then minute. storeTimeSlot edits it in place, and sendTimeSettings sends
	 * all of it, so the other slots travel unchanged.
	 */
	private byte[] timeData = new byte[12];
	/**
	 * The chosen slot's three bytes, copied once in onCreate. They are read only while the screen
	 * is set up; save builds new values from hourValue, minuteValue and repeatFlags instead.
	 */
	private byte[] timeSettings = new byte[3];
	private String[] deviceNames = new String[3];
	/**
	 * Bits 0x01 to 0x40 are the repeat days and 0x80 is the enable bit. Example: Monday and
	 * Wednesday enabled gives 0x01 | 0x04 | 0x80 = 0x85. buildRepeatText maintains the day bits
	 * and the save handlers set the enable bit.
	 */
	private byte repeatFlags = 0x00;
	/**
	 * On load this holds the low five bits of the stored hour byte. On save it becomes the wheel
	 * index plus output bits 0x20, 0x40 or 0x80; for example hour 7 with the first and third flags
	 * gives 0x07 | 0x20 | 0x80 = 0xA7.
	 */
	private byte hourValue = 0x00;
	private byte minuteValue = 0x00;
	/**
	 * Layout: [0] year minus 2000, [1] month 1 to 12, [2] day of month, [3] hour, [4] minute, [5]
	 * weekday with 0 for Sunday. initDateFields fills 0 to 2 and 5 once, and refreshClock updates
	 * 3 and 4 each tick.
	 */
	private byte[] dateBytes = new byte[6];
	/**
	 * Computed once in initDateFields and reused by every clock tick.
	 */
	private String weekdayName = null;
	/**
	 * In the 0x09 branch exactly one entry is true: out alarm, home alarm or no alarm. In other
	 * branches each entry is the on/off state of one output button, mapped to bits 0x20, 0x40 and
	 * 0x80 of the hour byte.
	 */
	private boolean[] alarmFlags = { false, false, false };
	Time time = new Time();
	private SwitchDatabase controller = SwitchDatabase.getInstance();
	/**
	 * Set by showWaitingDialog and cleared wherever waitingDialog is dismissed.
	 */
	private boolean dialogShowing = false;
	private boolean vibrateEnabled = true;
	/**
	 * Message 3 frames are ignored until a save has been attempted; message 6 clears the flag
	 * again.
	 */
	private boolean settingSent = false;
	/**
	 * Created during field initialisation on the main thread, so the no-argument Handler
	 * constructor binds it to the main looper and messages from the clock thread are handled
	 * there.
	 */
	public MessageHandler handler = new MessageHandler(this);

	/**
	 * Shared by both dialogs. Releasing Enter dismisses without running the positive listener, so
	 * choices already made by row clicks stay in the fields but the labels are not refreshed.
	 */
	private DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {

		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER
					&& event.getAction() == KeyEvent.ACTION_UP) {

				dialog.dismiss();
				return true;
			} else {
				// Any other key falls through to the dialog's normal handling, including Back,
				// which cancels because both builders are cancelable.
				return false; // 默认返回 false
			}
		}

	};
	/**
	 * Reads alarmFlags in priority order: out alarm first, then home alarm, with no alarm as the
	 * fallback. This matches the order showAlarmDialog and the 0x09 save handler use.
	 */
	private DialogInterface.OnClickListener alarmOkListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (alarmFlags[0]) {
				alarmKindText.setText(R.string.out_alarm_name);
				alarmKindImage.setImageResource(R.drawable.out_alarm);
			} else if (alarmFlags[1]) {
				alarmKindText.setText(R.string.home_alarm_name);
				alarmKindImage.setImageResource(R.drawable.home_alarm);
			} else {
				alarmKindText.setText(R.string.no_alarm_name);
				alarmKindImage.setImageResource(R.drawable.no_alarm);
			}
		}
	};
	/**
	 * buildRepeatText also recomputes the day bits of repeatFlags from repeatDays, so this is
	 * where dialog toggles reach the byte that save stores.
	 */
	private DialogInterface.OnClickListener weekOkListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			repeatText.setText(WheelViewActivity.this.buildRepeatText());
		}
	};

	/**
	 * The vibrator is fetched on every call. The pattern uses repeat index -1, so it plays once;
	 * the fixed-length pulse ends it.
	 */
	public void vibrate(int paramInt) {
		if (this.vibrateEnabled) {
			vibrator = ((Vibrator) WheelViewActivity.this.getApplication()
					.getSystemService(VIBRATOR_SERVICE));
			// With the Vibrator pattern form, entries alternate wait and on times in milliseconds,
			// starting with a wait. With paramInt 60, the motor runs for 10 ms, then 1000 ms, then
			// 60 ms.
			long[] arr = { 100, 10, 100, 1000, 0, paramInt };
			vibrator.vibrate(arr, -1);
		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before any setContentView call, because requestWindowFeature is rejected once
		// content has been added.
		setupWindow();
		Intent intent = getIntent();
		// settimeid selects the slot; kind, mac, name, time and netkind describe the device. mac
		// and time are required, because bytesToMacString and loadTimeSlot read them straight
		// away.
		settimeId = intent.getIntExtra("settimeid", 0);
		kind = intent.getByteExtra("kind", (byte) 0x03);
		mac = intent.getByteArrayExtra("mac");
		deviceNames = intent.getStringArrayExtra("name");
		timeData = intent.getByteArrayExtra("time");
		netKind = intent.getByteExtra("netkind", (byte) 0x05);
		// macText is the key used by getName3 in the 0x0b branch.
		macText = ListDeviceActivity.bytesToMacString(mac);
		// loadTimeSlot must fill timeSettings before the hour and minute are taken from its second
		// and third bytes.
		loadTimeSlot(timeData, settimeId);
		setHourValue(timeSettings[1]);
		setMinuteValue(timeSettings[2]);
		logMessage("kind = " + kind);
		// Kinds 0x04 and 0x10 share one layout, and 0x07, 0x21 and 0x0e share another. Any other
		// kind sets no content view, and initControls then matches no branch.
		if (kind == 0x03) {
			setContentView(R.layout.contrl_set_in);
		} else if (kind == 0x04) {
			setContentView(R.layout.contrl_set_in_dimer);
		} else if (kind == 0x10) {
			setContentView(R.layout.contrl_set_in_dimer);
		} else if ((kind == 0x01) || (kind == 0x1f)) {
			setContentView(R.layout.one_light_set_time);
		} else if (kind == 0x02) {
			setContentView(R.layout.two_light_set_time);
		} else if ((kind == 0x07) || (kind == 0x21)) {
			setContentView(R.layout.socket_set_time);
		} else if (kind == 0x0e) {
			setContentView(R.layout.socket_set_time);
		} else if (kind == 0x08) {
			setContentView(R.layout.curtain_set_time);
		} else if (kind == 0x05) {
			setContentView(R.layout.fengshan_set_time);
		} else if (kind == 0x09) {
			setContentView(R.layout.shineiji_set_time);
		} else if (kind == 0x0b) {
			setContentView(R.layout.heat_set_time);
		}
		getWindow().setBackgroundDrawableResource(R.drawable.activitybackgroup);
		// Fills the date bytes and weekday name that every later tick and send reuse.
		initDateFields();
		// timeSettings[0] is passed as the repeat bitmask; its 0x80 enable bit is read separately
		// through isEnableBitSet.
		initControls(kind, timeSettings[0], deviceNames);

		// Starts the one-second clock loop; the ticks are handled on the main thread after
		// onCreate returns.
		new Thread(this).start();
		sessionId = ListDeviceActivity.getNetworkType(this);
		ListDeviceActivity.loadMacAddress(this);
		// A connection is opened only when getNetworkType reports a non-zero network and none
		// exists yet; without one, save only shows a toast.
		if ((sessionId != 0) && (connection == null)) {
			connection = new SmartSwitchThread(this, handler, sessionId,
					22,
					ListDeviceActivity.deviceAddr);
			connection.openSocket(8866);
		}
	}

	/**
	 * One branch per device kind. Each branch binds its layout's ids, seeds the checkbox from bit
	 * 0x80 and repeatDays from the low seven bits of the slot's first byte, and positions the
	 * wheels from hourValue and minuteValue. It then installs a save handler that packs the output
	 * bits into hourValue in a kind-specific way. The kind parameter is the byte field widened to
	 * int.
	 */
	private void initControls(int kind, byte repeatBits, String[] names) {
		if (kind == 0x09) {
			enableCheckBox = (CheckBox) findViewById(R.id.shineiji_settime_enable_checkbox);
			// Example: a first slot byte of 0x85 is -123 as a byte; masked with 0x80 it gives 128,
			// so the box starts checked.
			enableCheckBox.setChecked(isEnableBitSet(timeSettings[0]));
			// Must precede buildRepeatText, which reads repeatDays to build the label and rebuild
			// the day bits of repeatFlags.
			applyRepeatBits(repeatBits);
			repeatText = (TextView) findViewById(R.id.shineiji_settime_repeat_text);
			repeatText.setText(buildRepeatText());
			titleText = (TextView) findViewById(R.id.shineiji_settime_title);
			titleText.setText(R.string.settimeui);
			currentTimeText = (TextView) findViewById(R.id.shineiji_settime_current_time);

			TextView tw = (TextView) findViewById(R.id.shineiji_settime_device_textview1);
			// The device name fills %s ahead of the settimeoperation text; this branch uses
			// names[0].
			tw.setText(String.format(Locale.US, "%s"
					+ getString(R.string.settimeoperation), names[0]));
			// Here the alarm kind is chosen through a dialog, unlike the other branches, which
			// toggle output buttons.
			alarmKindText = (TextView) findViewById(R.id.shineiji_settime_dokind_text);
			alarmKindImage = (ImageView) findViewById(R.id.shineiji_settime_dokind_image);
			alarmKindImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showAlarmDialog(R.string.alarm_label);
				}
			});
			// getAlarmKind tests 0x20 before 0x40, so a byte with both bits, such as 0x67, shows
			// the out alarm. Exactly one flag is set in each case, the invariant the 0x09 save
			// handler depends on.
			if (getAlarmKind(timeSettings[1]) == 0x01) {
				alarmKindText.setText(R.string.out_alarm_name);
				alarmKindImage.setImageResource(R.drawable.out_alarm);
				alarmFlags[0] = true;
				alarmFlags[1] = false;
				alarmFlags[2] = false;
			} else if (getAlarmKind(timeSettings[1]) == 0x02) {
				alarmKindText.setText(R.string.home_alarm_name);
				alarmKindImage.setImageResource(R.drawable.home_alarm);
				alarmFlags[0] = false;
				alarmFlags[1] = true;
				alarmFlags[2] = false;
			} else {
				alarmKindText.setText(R.string.no_alarm_name);
				alarmKindImage.setImageResource(R.drawable.no_alarm);
				alarmFlags[0] = false;
				alarmFlags[1] = false;
				alarmFlags[2] = true;
			}
			// The wheel index equals the hour, so hourValue must already be masked to five bits by
			// setHourValue.
			hourWheel = (WheelView) findViewById(R.id.shineiji_settime_clockadd_hour);
			minuteWheel = (WheelView) findViewById(R.id.shineiji_settime_clockadd_minutes);

			String minsData[] = getResources().getStringArray(
					R.array.clockadd_mins_array);
			String hoursDatas[] = getResources().getStringArray(
					R.array.clockadd_hour_array);
			minuteWheel
					.setAdapter(new ArrayWheelAdapter<String>(minsData));
			minuteWheel.setVisibleItems(5);
			minuteWheel.setLabel(getString(R.string.minute));
			minuteWheel.setCyclic(true);
			// minuteValue is used unmasked as the minute wheel index.
			minuteWheel.setCurrentItem(minuteValue);

			hourWheel
					.setAdapter(new ArrayWheelAdapter<String>(hoursDatas));
			hourWheel.setVisibleItems(5);
			hourWheel.setLabel(getString(R.string.hour));
			hourWheel.setCyclic(true);
			hourWheel.setCurrentItem(hourValue);
			ImageButton saveimgb = (ImageButton) findViewById(R.id.shineiji_settime_save);
			ImageButton cancelimgb = (ImageButton) findViewById(R.id.shineiji_settime_cancel);

			saveimgb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View paramView) {
					// Wheel indices become the new hour and minute; the output bits are rebuilt
					// below from alarmFlags.
					hourValue = (byte) hourWheel.getCurrentItem();
					minuteValue = (byte) minuteWheel.getCurrentItem();
					// Masking with 0x3F clears 0x40 and 0x80 before exactly one kind bit is set.
					// Example: hour 9 with home alarm gives 0x09 | 0x40 = 0x49, and with no alarm
					// it gives 0x89.
					hourValue = (byte) (hourValue & 0x3F);
					if (alarmFlags[0]) {
						hourValue = (byte) (hourValue | 0x20);
					} else if (alarmFlags[1]) {
						hourValue = (byte) (hourValue | 0x40);
					} else {
						hourValue = (byte) (hourValue | 0x80);
					}

					// Only the enable bit changes here; the day bits come from the last
					// buildRepeatText run.
					if (enableCheckBox.isChecked()) {
						repeatFlags = (byte) (repeatFlags | 0x80);
					} else {
						repeatFlags = (byte) (repeatFlags & 0x7F);
					}

					vibrate(60);
					// storeTimeSlot must run before sending, because sendTimeSettings transmits
					// the whole timeData array.
					storeTimeSlot(settimeId, timeData);
					sendTimeSettings(dateBytes, timeData);
				}
			});
			cancelimgb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View paramView) {
					finishActivity();
				}
			});
			RelativeLayout repeat_rl = (RelativeLayout) findViewById(R.id.shineiji_settime_repeat_relativelayout);
			repeat_rl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showWeekDialog(R.string.repeatset);
				}
			});
			// Tapping anywhere on the row flips the checkbox; its state is read only when save is
			// pressed.
			RelativeLayout enable_rl = (RelativeLayout) findViewById(R.id.shineiji_settime_enable_relativelayout);
			enable_rl.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// isEnabled
					if (enableCheckBox.isChecked())
						enableCheckBox.setChecked(false);
					else
						enableCheckBox.setChecked(true);
				}
			});

		} else if (kind == 0x03) {
			// Three outputs, labelled from names[0], names[1] and names[2], each bound to one
			// alarmFlags entry.
			enableCheckBox = (CheckBox) findViewById(R.id.main_enable_settime_checkbox);
			enableCheckBox.setChecked(isEnableBitSet(timeSettings[0]));
			applyRepeatBits(repeatBits);
			repeatText = (TextView) findViewById(R.id.main_circle_text);
			repeatText.setText(buildRepeatText());
			titleText = (TextView) findViewById(R.id.main_settime_title_text);
			titleText.setText(getString(R.string.settimeoperation));
			currentTimeText = (TextView) findViewById(R.id.main_current_time);
			ImageButton mSwitchButton1 = (ImageButton) findViewById(R.id.Light_switch1);
			ImageButton mSwitchButton2 = (ImageButton) findViewById(R.id.Light_switch2);
			ImageButton mSwitchButton3 = (ImageButton) findViewById(R.id.Light_switch3);
			TextView tw1 = (TextView) findViewById(R.id.main_device_settime_textView1);
			tw1.setText(String.format(Locale.US, "%s"
					+ getString(R.string.settimeoperation), names[0]));
			TextView tw2 = (TextView) findViewById(R.id.main_device_settime_textView2);
			tw2.setText(String.format(Locale.US, "%s"
					+ getString(R.string.settimeoperation), names[1]));
			TextView tw3 = (TextView) findViewById(R.id.main_device_settime_textView3);
			tw3.setText(String.format(Locale.US, "%s"
					+ getString(R.string.settimeoperation), names[2]));

			// Each button toggles its flag and icon locally; nothing is sent until save.
			mSwitchButton1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View paramView) {
					if (alarmFlags[0]) {
						alarmFlags[0] = false;
						mSwitchButton1.setImageResource(R.drawable.off);
					} else {
						alarmFlags[0] = true;
						mSwitchButton1.setImageResource(R.drawable.on);
					}
				}
			});
			mSwitchButton2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View paramView) {
					if (alarmFlags[1]) {
						alarmFlags[1] = false;
						mSwitchButton2.setImageResource(R.drawable.off);
					} else {
						alarmFlags[1] = true;
						mSwitchButton2.setImageResource(R.drawable.on);
					}
				}
			});
			mSwitchButton3.setOnClickListener(new View.OnClickListener() {
				public void onClick(View paramView) {
					if (alarmFlags[2]) {
						alarmFlags[2] = false;
						mSwitchButton3.setImageResource(R.drawable.off);
					} else {
						alarmFlags[2] = true;
						mSwitchButton3.setImageResource(R.drawable.on);
					}
				}
			});

			// readOutAlarmFlag, readHomeAlarmFlag and readNoAlarmFlag return the bit and also
			// store it in alarmFlags; in this branch that is the only place the flags get their
			// starting values.
			if (readOutAlarmFlag(timeSettings[1])) {
				mSwitchButton1.setImageResource(R.drawable.on);
			} else {
				mSwitchButton1.setImageResource(R.drawable.off);
			}
			if (readHomeAlarmFlag(timeSettings[1])) {
				mSwitchButton2.setImageResource(R.drawable.on);
			} else {
				mSwitchButton2.setImageResource(R.drawable.off);
			}
			if (readNoAlarmFlag(timeSettings[1])) {
				mSwitchButton3.setImageResource(R.drawable.on);
			} else {
				mSwitchButton3.setImageResource(R.drawable.off);
			}

			hourWheel = (WheelView) findViewById(R.id.clockadd_hour);
			minuteWheel = (WheelView) findViewById(R.id.clockadd_minutes);

			String minsData[] = getResources().getStringArray(
					R.array.clockadd_mins_array);
			String hoursDatas[] = getResources().getStringArray(
					R.array.clockadd_hour_array);
			minuteWheel
					.setAdapter(new ArrayWheelAdapter<String>(minsData));
			minuteWheel.setVisibleItems(5);
			minuteWheel.setLabel(getString(R.string.minute));
			minuteWheel.setCyclic(true);
			minuteWheel.setCurrentItem(minuteValue);
			hourWheel
					.setAdapter(new ArrayWheelAdapter<String>(hoursDatas));
			hourWheel.setVisibleItems(5);
			hourWheel.setLabel(getString(R.string.hour));
			hourWheel.setCyclic(true);
			hourWheel.setCurrentItem(hourValue);
			ImageButton saveimgb = (ImageButton) findViewById(R.id.save);
			ImageButton cancelimgb = (ImageButton) findViewById(R.id.cancel);
			saveimgb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View paramView) {
					hourValue = (byte) hourWheel.getCurrentItem();
					minuteValue = (byte) minuteWheel.getCurrentItem();
					// Each flag sets or clears its own bit independently, so any mix of the three
					// outputs is encoded. Example: hour 18 with only the first output on gives
					// 0x12 | 0x20 = 0x32.
					hourValue = (byte) (hourValue & 0x3F);
					if (alarmFlags[0]) {
						hourValue = (byte) (hourValue | 0x20);
					} else {
						hourValue = (byte) (hourValue & 0xDF);
					}
					if (alarmFlags[1]) {
						hourValue = (byte) (hourValue | 0x40);
					} else {
						hourValue = (byte) (hourValue & 0xBF);
					}
					if (alarmFlags[2]) {
						hourValue = (byte) (hourValue | 0x80);
					} else {
						hourValue = (byte) (hourValue & 0x7F);
					}
					if (enableCheckBox.isChecked()) {
						repeatFlags = (byte) (repeatFlags | 0x80);
					} else {
						repeatFlags = (byte) (repeatFlags & 0x7F);
					}
					vibrate(60);
					storeTimeSlot(settimeId, timeData);
					sendTimeSettings(dateBytes, timeData);
				}
			});
			cancelimgb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View paramView) {
					finishActivity();
				}
			});

			RelativeLayout repeat_rl = (RelativeLayout) findViewById(R.id.main_week_repeat_item);
			repeat_rl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showWeekDialog(R.string.repeatset);
				}
			});
			RelativeLayout enable_rl = (RelativeLayout) findViewById(R.id.main_enable_settime_item);
			enable_rl.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// isEnabled
					if (enableCheckBox.isChecked())
						enableCheckBox.setChecked(false);
					else
						enableCheckBox.setChecked(true);
				}
			});
		} else if (kind == 0x02) {
			// Two outputs: the first button uses alarmFlags[0] and bit 0x20, the second
			// alarmFlags[1] and bit 0x40.
			enableCheckBox = (CheckBox) findViewById(R.id.two_light_settime_enable_settime_checkbox);
			enableCheckBox.setChecked(isEnableBitSet(timeSettings[0]));
			applyRepeatBits(repeatBits);
			repeatText = (TextView) findViewById(R.id.two_light_settime_repeat_text);
			repeatText.setText(buildRepeatText());
			titleText = (TextView) findViewById(R.id.two_light_title);
			titleText.setText(getString(R.string.settimeoperation));
			currentTimeText = (TextView) findViewById(R.id.two_light_settime_current_time);
			ImageButton mSwitchButton1 = (ImageButton) findViewById(R.id.two_light_settime_switch1);
			ImageButton mSwitchButton2 = (ImageButton) findViewById(R.id.two_light_settime_switch2);

			TextView tw1 = (TextView) findViewById(R.id.two_light_settime_device_textView1);
			tw1.setText(String.format(Locale.US, "%s"
					+ getString(R.string.settimeoperation), names[0]));
			TextView tw2 = (TextView) findViewById(R.id.two_light_settime_device_textView2);
			// The second label shows names[2], not names[1].
			tw2.setText(String.format(Locale.US, "%s"
					+ getString(R.string.settimeoperation), names[2]));
			mSwitchButton1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View paramView) {
					if (alarmFlags[0]) {
						mSwitchButton1.setImageResource(R.drawable.off);
						alarmFlags[0] = false;
					} else {
						alarmFlags[0] = true;
						mSwitchButton1.setImageResource(R.drawable.on);
					}
				}
			});
			mSwitchButton2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View paramView) {
					if (alarmFlags[1]) {
						mSwitchButton2.setImageResource(R.drawable.off);
						alarmFlags[1] = false;
					} else {
						alarmFlags[1] = true;
						mSwitchButton2.setImageResource(R.drawable.on);
					}
				}
			});

			// Only the first two flags are read from the slot; alarmFlags[2] keeps its initial
			// false.
			if (readOutAlarmFlag(timeSettings[1])) {
				mSwitchButton1.setImageResource(R.drawable.on);
			} else {
				mSwitchButton1.setImageResource(R.drawable.off);
			}
			if (readHomeAlarmFlag(timeSettings[1])) {
				mSwitchButton2.setImageResource(R.drawable.on);
			} else {
				mSwitchButton2.setImageResource(R.drawable.off);
			}

			hourWheel = (WheelView) findViewById(R.id.two_light_settime_clockadd_hour);
			minuteWheel = (WheelView) findViewById(R.id.two_light_settime_clockadd_minutes);

			String minsData[] = getResources().getStringArray(
					R.array.clockadd_mins_array);
			String hoursDatas[] = getResources().getStringArray(
					R.array.clockadd_hour_array);
			minuteWheel
					.setAdapter(new ArrayWheelAdapter<String>(minsData));
			minuteWheel.setVisibleItems(5);
			minuteWheel.setLabel(getString(R.string.minute));
			minuteWheel.setCyclic(true);
			minuteWheel.setCurrentItem(minuteValue);
			hourWheel
					.setAdapter(new ArrayWheelAdapter<String>(hoursDatas));
			hourWheel.setVisibleItems(5);
			hourWheel.setLabel(getString(R.string.hour));
			hourWheel.setCyclic(true);
			hourWheel.setCurrentItem(hourValue);
			ImageButton saveimgb = (ImageButton) findViewById(R.id.two_light_settime_save);
			ImageButton cancelimgb = (ImageButton) findViewById(R.id.two_light_settime_cancel);
			saveimgb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View paramView) {
					hourValue = (byte) hourWheel.getCurrentItem();
					minuteValue = (byte) minuteWheel.getCurrentItem();
					// Only 0x20 and 0x40 are encoded here; the 0x3F mask leaves 0x80 clear.
					hourValue = (byte) (hourValue & 0x3F);
					if (alarmFlags[0]) {
						hourValue = (byte) (hourValue | 0x20);
					} else {
						hourValue = (byte) (hourValue & 0xDF);
					}
					if (alarmFlags[1]) {
						hourValue = (byte) (hourValue | 0x40);
					} else {
						hourValue = (byte) (hourValue & 0xBF);
					}
					if (enableCheckBox.isChecked()) {
						repeatFlags = (byte) (repeatFlags | 0x80);
					} else {
						repeatFlags = (byte) (repeatFlags & 0x7F);
					}
					vibrate(60);
					storeTimeSlot(settimeId, timeData);
					sendTimeSettings(dateBytes, timeData);
				}
			});
			cancelimgb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View paramView) {
					finishActivity();
				}
			});
			RelativeLayout repeat_rl = (RelativeLayout) findViewById(R.id.two_light_repeat_settime_relativelayout);
			repeat_rl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showWeekDialog(R.string.repeatset);
				}
			});
			RelativeLayout enable_rl = (RelativeLayout) findViewById(R.id.two_light_enble_settime_relativelayout);
			enable_rl.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// isEnabled
					if (enableCheckBox.isChecked())
						enableCheckBox.setChecked(false);
					else
						enableCheckBox.setChecked(true);
				}
			});
		} else if ((kind == 0x01) || (kind == 0x1f)) {
			// Single output; the label comes from names[1], and the button drives alarmFlags[0]
			// and bit 0x20.
			enableCheckBox = (CheckBox) findViewById(R.id.one_light_enable_settime_checkbox);
			enableCheckBox.setChecked(isEnableBitSet(timeSettings[0]));
			applyRepeatBits(repeatBits);
			repeatText = (TextView) findViewById(R.id.one_light_repeat_text);
			repeatText.setText(buildRepeatText());
			titleText = (TextView) findViewById(R.id.one_light_title);
			titleText.setText(getString(R.string.settimeoperation));
			ImageButton mSwitchButton1 = (ImageButton) findViewById(R.id.one_light_switch1);
			TextView tw1 = (TextView) findViewById(R.id.one_light_device_textview1);

			tw1.setText(String.format(Locale.US, "%s"
					+ getString(R.string.settimeoperation), names[1]));
			mSwitchButton1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View paramView) {
					if (alarmFlags[0]) {
						mSwitchButton1.setImageResource(R.drawable.off);
						alarmFlags[0] = false;
					} else {
						alarmFlags[0] = true;
						mSwitchButton1.setImageResource(R.drawable.on);
					}
				}
			});
			// readOutAlarmFlag also seeds alarmFlags[0], which the button and the save handler
			// then use.
			if (readOutAlarmFlag(timeSettings[1])) {
				mSwitchButton1.setImageResource(R.drawable.on);
			} else {
				mSwitchButton1.setImageResource(R.drawable.off);
			}

			currentTimeText = (TextView) findViewById(R.id.one_light_current_time);

			hourWheel = (WheelView) findViewById(R.id.one_light_clockadd_hour);
			minuteWheel = (WheelView) findViewById(R.id.one_light_clockadd_minutes);

			String minsData[] = getResources().getStringArray(
					R.array.clockadd_mins_array);
			String hoursDatas[] = getResources().getStringArray(
					R.array.clockadd_hour_array);
			minuteWheel
					.setAdapter(new ArrayWheelAdapter<String>(minsData));
			minuteWheel.setVisibleItems(5);
			minuteWheel.setLabel(getString(R.string.minute));
			minuteWheel.setCyclic(true);
			minuteWheel.setCurrentItem(minuteValue);
			hourWheel
					.setAdapter(new ArrayWheelAdapter<String>(hoursDatas));
			hourWheel.setVisibleItems(5);
			hourWheel.setLabel(getString(R.string.hour));
			hourWheel.setCyclic(true);
			hourWheel.setCurrentItem(hourValue);

			ImageButton saveimgb = (ImageButton) findViewById(R.id.one_light_save);
			ImageButton cancelimgb = (ImageButton) findViewById(R.id.one_light_cancel);
			saveimgb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View paramView) {
					hourValue = (byte) hourWheel.getCurrentItem();
					minuteValue = (byte) minuteWheel.getCurrentItem();
					// Only bit 0x20 carries the output state; 0x40 and 0x80 are cleared by the
					// mask.
					hourValue = (byte) (hourValue & 0x3F);
					if (alarmFlags[0]) {
						hourValue = (byte) (hourValue | 0x20);
					} else {
						hourValue = (byte) (hourValue & 0xDF);
					}
					if (enableCheckBox.isChecked()) {
						repeatFlags = (byte) (repeatFlags | 0x80);
					} else {
						repeatFlags = (byte) (repeatFlags & 0x7F);
					}
					vibrate(60);
					storeTimeSlot(settimeId, timeData);
					sendTimeSettings(dateBytes, timeData);
				}
			});
			cancelimgb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View paramView) {
					finishActivity();
				}
			});
			RelativeLayout repeat_rl = (RelativeLayout) findViewById(R.id.one_light_repeat_relativelayout);
			repeat_rl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showWeekDialog(R.string.repeatset);
				}
			});
			RelativeLayout enable_rl = (RelativeLayout) findViewById(R.id.one_light_enble_settime_relativelayout);
			enable_rl.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// isEnabled
					if (enableCheckBox.isChecked())
						enableCheckBox.setChecked(false);
					else
						enableCheckBox.setChecked(true);
				}
			});
		} else if ((kind == 0x07) || (kind == 0x0e) || (kind == 0x21)) {
			// Kinds 0x07, 0x0e and 0x21 share this setup: one output labelled from names[1],
			// stored as bit 0x20.
			enableCheckBox = (CheckBox) findViewById(R.id.socket_enable_settime_checkbox);
			enableCheckBox.setChecked(isEnableBitSet(timeSettings[0]));
			applyRepeatBits(repeatBits);
			repeatText = (TextView) findViewById(R.id.socket_repeat_text);
			repeatText.setText(buildRepeatText());
			titleText = (TextView) findViewById(R.id.socket_title);
			titleText.setText(getString(R.string.settimeoperation));
			currentTimeText = (TextView) findViewById(R.id.socket_current_time);
			ImageButton mSwitchButton1 = (ImageButton) findViewById(R.id.socket_switch1);

			TextView tw1 = (TextView) findViewById(R.id.socket_device_textview1);
			tw1.setText(String.format(Locale.US, "%s"
					+ getString(R.string.settimeoperation), names[1]));
			mSwitchButton1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View paramView) {
					if (alarmFlags[0]) {
						mSwitchButton1.setImageResource(R.drawable.off);
						alarmFlags[0] = false;
					} else {
						alarmFlags[0] = true;
						mSwitchButton1.setImageResource(R.drawable.on);
					}
				}
			});

			if (readOutAlarmFlag(timeSettings[1])) {
				mSwitchButton1.setImageResource(R.drawable.on);
			} else {
				mSwitchButton1.setImageResource(R.drawable.off);
			}

			hourWheel = (WheelView) findViewById(R.id.socket_clockadd_hour);
			minuteWheel = (WheelView) findViewById(R.id.socket_clockadd_minutes);

			String minsData[] = getResources().getStringArray(
					R.array.clockadd_mins_array);
			String hoursDatas[] = getResources().getStringArray(
					R.array.clockadd_hour_array);
			minuteWheel
					.setAdapter(new ArrayWheelAdapter<String>(minsData));
			minuteWheel.setVisibleItems(5);
			minuteWheel.setLabel(getString(R.string.minute));
			minuteWheel.setCyclic(true);
			minuteWheel.setCurrentItem(minuteValue);

			hourWheel
					.setAdapter(new ArrayWheelAdapter<String>(hoursDatas));
			hourWheel.setVisibleItems(5);
			hourWheel.setLabel(getString(R.string.hour));
			hourWheel.setCyclic(true);
			hourWheel.setCurrentItem(hourValue);

			ImageButton saveimgb = (ImageButton) findViewById(R.id.socket_save);
			ImageButton cancelimgb = (ImageButton) findViewById(R.id.socket_cancel);
			saveimgb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View paramView) {
					hourValue = (byte) hourWheel.getCurrentItem();
					minuteValue = (byte) minuteWheel.getCurrentItem();
					// Same encoding as the single-output branch: 0x20 for on, and no output bit
					// for off.
					hourValue = (byte) (hourValue & 0x3F);
					if (alarmFlags[0]) {
						hourValue = (byte) (hourValue | 0x20);
					} else {
						hourValue = (byte) (hourValue & 0xDF);
					}
					if (enableCheckBox.isChecked()) {
						repeatFlags = (byte) (repeatFlags | 0x80);
					} else {
						repeatFlags = (byte) (repeatFlags & 0x7F);
					}
					vibrate(60);
					storeTimeSlot(settimeId, timeData);
					sendTimeSettings(dateBytes, timeData);
				}
			});
			cancelimgb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View paramView) {
					finishActivity();
				}
			});
			RelativeLayout repeat_rl = (RelativeLayout) findViewById(R.id.socket_repeat_relativelayout);
			repeat_rl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showWeekDialog(R.string.repeatset);
				}
			});
			RelativeLayout enable_rl = (RelativeLayout) findViewById(R.id.socket_enble_relativelayout);
			enable_rl.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// isEnabled
					if (enableCheckBox.isChecked())
						enableCheckBox.setChecked(false);
					else
						enableCheckBox.setChecked(true);
				}
			});

		} else if (kind == 0x08) {
			// Single output labelled from names[0]; its save handler encodes off differently from
			// the other single-output kinds.
			enableCheckBox = (CheckBox) findViewById(R.id.curtain_enable_checkbox);
			enableCheckBox.setChecked(isEnableBitSet(timeSettings[0]));
			applyRepeatBits(repeatBits);
			repeatText = (TextView) findViewById(R.id.curtain_repeat_text);
			repeatText.setText(buildRepeatText());
			titleText = (TextView) findViewById(R.id.curtain_title);
			titleText.setText(getString(R.string.settimeoperation));
			currentTimeText = (TextView) findViewById(R.id.curtain_current_time);
			ImageButton mSwitchButton1 = (ImageButton) findViewById(R.id.curtain_switch1);

			TextView tw1 = (TextView) findViewById(R.id.curtain_device_textview1);
			tw1.setText(String.format(Locale.US, "%s"
					+ getString(R.string.settimeoperation), names[0]));
			mSwitchButton1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View paramView) {
					if (alarmFlags[0]) {
						mSwitchButton1.setImageResource(R.drawable.off);
						alarmFlags[0] = false;
					} else {
						alarmFlags[0] = true;
						mSwitchButton1.setImageResource(R.drawable.on);
					}
				}
			});

			if (readOutAlarmFlag(timeSettings[1])) {
				mSwitchButton1.setImageResource(R.drawable.on);
			} else {
				mSwitchButton1.setImageResource(R.drawable.off);
			}

			hourWheel = (WheelView) findViewById(R.id.curtain_clockadd_hour);
			minuteWheel = (WheelView) findViewById(R.id.curtain_clockadd_minutes);

			String minsData[] = getResources().getStringArray(
					R.array.clockadd_mins_array);
			String hoursDatas[] = getResources().getStringArray(
					R.array.clockadd_hour_array);
			minuteWheel
					.setAdapter(new ArrayWheelAdapter<String>(minsData));
			minuteWheel.setVisibleItems(5);
			minuteWheel.setLabel(getString(R.string.minute));
			minuteWheel.setCyclic(true);
			minuteWheel.setCurrentItem(minuteValue);

			hourWheel
					.setAdapter(new ArrayWheelAdapter<String>(hoursDatas));
			hourWheel.setVisibleItems(5);
			hourWheel.setLabel(getString(R.string.hour));
			hourWheel.setCyclic(true);
			hourWheel.setCurrentItem(hourValue);

			ImageButton saveimgb = (ImageButton) findViewById(R.id.curtain_save);
			ImageButton cancelimgb = (ImageButton) findViewById(R.id.curtain_cancel);
			saveimgb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View paramView) {
					hourValue = (byte) hourWheel.getCurrentItem();
					minuteValue = (byte) minuteWheel.getCurrentItem();
					// Exactly one of 0x20 or 0x80 is set: on is 0x20 and off is 0x80, never
					// neither. Example: hour 6 with the output off gives 0x06 | 0x80 = 0x86.
					hourValue = (byte) (hourValue & 0x3F);
					if (alarmFlags[0]) {
						hourValue = (byte) (hourValue | 0x20);
					} else {
						hourValue = (byte) (hourValue | 0x80);
					}
					if (enableCheckBox.isChecked()) {
						repeatFlags = (byte) (repeatFlags | 0x80);
					} else {
						repeatFlags = (byte) (repeatFlags & 0x7F);
					}
					vibrate(60);
					storeTimeSlot(settimeId, timeData);
					sendTimeSettings(dateBytes, timeData);
				}
			});
			cancelimgb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View paramView) {
					finishActivity();
				}
			});

			RelativeLayout repeat_rl = (RelativeLayout) findViewById(R.id.curtain_repeat_relativelayout);
			repeat_rl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showWeekDialog(R.string.repeatset);
				}
			});
			RelativeLayout enable_rl = (RelativeLayout) findViewById(R.id.curtain_enable_relativelayout);
			enable_rl.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// isEnabled
					if (enableCheckBox.isChecked())
						enableCheckBox.setChecked(false);
					else
						enableCheckBox.setChecked(true);
				}
			});

		} else if (kind == 0x05) {
			// Single output labelled from names[0], stored as bit 0x20.
			enableCheckBox = (CheckBox) findViewById(R.id.fengshan_enable_checkbox);
			enableCheckBox.setChecked(isEnableBitSet(timeSettings[0]));
			applyRepeatBits(repeatBits);
			repeatText = (TextView) findViewById(R.id.fengshan_repeat_text);
			repeatText.setText(buildRepeatText());
			titleText = (TextView) findViewById(R.id.fengshan_title);
			titleText.setText(getString(R.string.settimeoperation));
			currentTimeText = (TextView) findViewById(R.id.fengshan_current_time);
			ImageButton mSwitchButton1 = (ImageButton) findViewById(R.id.fengshan_switch1);
			TextView tw1 = (TextView) findViewById(R.id.fengshan_device_textview1);
			tw1.setText(String.format(Locale.US, "%s"
					+ getString(R.string.settimeoperation), names[0]));

			mSwitchButton1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View paramView) {
					if (alarmFlags[0]) {
						mSwitchButton1.setImageResource(R.drawable.off);
						alarmFlags[0] = false;
					} else {
						alarmFlags[0] = true;
						mSwitchButton1.setImageResource(R.drawable.on);
					}
				}
			});
			if (readOutAlarmFlag(timeSettings[1])) {
				mSwitchButton1.setImageResource(R.drawable.on);
			} else {
				mSwitchButton1.setImageResource(R.drawable.off);
			}

			hourWheel = (WheelView) findViewById(R.id.fengshan_clockadd_hour);
			minuteWheel = (WheelView) findViewById(R.id.fengshan_clockadd_minutes);

			String minsData[] = getResources().getStringArray(
					R.array.clockadd_mins_array);
			String hoursDatas[] = getResources().getStringArray(
					R.array.clockadd_hour_array);
			minuteWheel
					.setAdapter(new ArrayWheelAdapter<String>(minsData));
			minuteWheel.setVisibleItems(5);
			minuteWheel.setLabel(getString(R.string.minute));
			minuteWheel.setCyclic(true);
			minuteWheel.setCurrentItem(minuteValue);

			hourWheel
					.setAdapter(new ArrayWheelAdapter<String>(hoursDatas));
			hourWheel.setVisibleItems(5);
			hourWheel.setLabel(getString(R.string.hour));
			hourWheel.setCyclic(true);
			hourWheel.setCurrentItem(hourValue);

			ImageButton saveimgb = (ImageButton) findViewById(R.id.fengshan_save);
			ImageButton cancelimgb = (ImageButton) findViewById(R.id.fengshan_cancel);
			saveimgb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View paramView) {
					hourValue = (byte) hourWheel.getCurrentItem();
					minuteValue = (byte) minuteWheel.getCurrentItem();
					// On sets 0x20; off sets no output bit, since the 0x3F mask already dropped
					// 0x40 and 0x80.
					hourValue = (byte) (hourValue & 0x3F);
					if (alarmFlags[0]) {
						hourValue = (byte) (hourValue | 0x20);
					}

					if (enableCheckBox.isChecked()) {
						repeatFlags = (byte) (repeatFlags | 0x80);
					} else {
						repeatFlags = (byte) (repeatFlags & 0x7F);
					}
					vibrate(60);
					storeTimeSlot(settimeId, timeData);
					sendTimeSettings(dateBytes, timeData);
				}
			});
			cancelimgb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View paramView) {
					finishActivity();
				}
			});

			RelativeLayout repeat_rl = (RelativeLayout) findViewById(R.id.fengshan_repeat_relativelayout);
			repeat_rl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showWeekDialog(R.string.repeatset);
				}
			});
			RelativeLayout enable_rl = (RelativeLayout) findViewById(R.id.fengshan_enable_relativelayout);
			enable_rl.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// isEnabled
					if (enableCheckBox.isChecked())
						enableCheckBox.setChecked(false);
					else
						enableCheckBox.setChecked(true);
				}
			});
		} else if (kind == 0x04) {
			// Kinds 0x04 and 0x10 use the same layout and ids.
			enableCheckBox = (CheckBox) findViewById(R.id.main_enable_settime_checkbox_dimmer);
			enableCheckBox.setChecked(isEnableBitSet(timeSettings[0]));
			applyRepeatBits(repeatBits);
			repeatText = (TextView) findViewById(R.id.main_circle_text_dimmer);
			repeatText.setText(buildRepeatText());
			titleText = (TextView) findViewById(R.id.main_settime_title_text_dimmer);
			titleText.setText(getString(R.string.settimeoperation));
			currentTimeText = (TextView) findViewById(R.id.main_current_time_dimmer);

			TextView tw1 = (TextView) findViewById(R.id.main_device_settime_textView1_dimmer);
			tw1.setText(String.format(Locale.US, "%s"
					+ getString(R.string.settimeoperation), names[0]));
			ImageButton mSwitchButton1 = (ImageButton) findViewById(R.id.dimmer_switch1);

			// The icon is first set from bit 0x20. The later readOutAlarmFlag call adds only the
			// on case, but it is still needed because it is what seeds alarmFlags[0] for this
			// branch.
			if ((timeSettings[1] & 0x20) != 0) {
				mSwitchButton1.setImageResource(R.drawable.on);
			} else {
				mSwitchButton1.setImageResource(R.drawable.off);
			}

			mSwitchButton1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View paramView) {
					if (alarmFlags[0]) {
						alarmFlags[0] = false;
						mSwitchButton1.setImageResource(R.drawable.off);
					} else {
						alarmFlags[0] = true;
						mSwitchButton1.setImageResource(R.drawable.on);
					}
				}
			});
			if (readOutAlarmFlag(timeSettings[1])) {
				mSwitchButton1.setImageResource(R.drawable.on);
			}

			hourWheel = (WheelView) findViewById(R.id.clockadd_hour_dimmer);
			minuteWheel = (WheelView) findViewById(R.id.clockadd_minutes_dimmer);

			String minsData[] = getResources().getStringArray(
					R.array.clockadd_mins_array);
			String hoursDatas[] = getResources().getStringArray(
					R.array.clockadd_hour_array);
			minuteWheel
					.setAdapter(new ArrayWheelAdapter<String>(minsData));
			minuteWheel.setVisibleItems(5);
			minuteWheel.setLabel(getString(R.string.minute));
			minuteWheel.setCyclic(true);
			minuteWheel.setCurrentItem(minuteValue);

			hourWheel
					.setAdapter(new ArrayWheelAdapter<String>(hoursDatas));
			hourWheel.setVisibleItems(5);
			hourWheel.setLabel(getString(R.string.hour));
			hourWheel.setCyclic(true);
			hourWheel.setCurrentItem(hourValue);
			ImageButton saveimgb = (ImageButton) findViewById(R.id.save_dimmer);
			ImageButton cancelimgb = (ImageButton) findViewById(R.id.cancel_dimmer);
			saveimgb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View paramView) {
					hourValue = (byte) hourWheel.getCurrentItem();
					minuteValue = (byte) minuteWheel.getCurrentItem();
					// Same encoding as the single-output kinds: bit 0x20 for on, no output bit for
					// off.
					hourValue = (byte) (hourValue & 0x3F);
					if (alarmFlags[0]) {
						hourValue = (byte) (hourValue | 0x20);
					} else {
						hourValue = (byte) (hourValue & 0xDF);
					}
					if (enableCheckBox.isChecked()) {
						repeatFlags = (byte) (repeatFlags | 0x80);
					} else {
						repeatFlags = (byte) (repeatFlags & 0x7F);
					}
					vibrate(60);
					storeTimeSlot(settimeId, timeData);
					sendTimeSettings(dateBytes, timeData);
				}
			});
			cancelimgb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View paramView) {
					finishActivity();
				}
			});
			RelativeLayout repeat_rl = (RelativeLayout) findViewById(R.id.main_week_repeat_item_dimmer);
			repeat_rl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showWeekDialog(R.string.repeatset);
				}
			});
			RelativeLayout enable_rl = (RelativeLayout) findViewById(R.id.main_enable_settime_item_dimmer);
			enable_rl.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// isEnabled
					if (enableCheckBox.isChecked())
						enableCheckBox.setChecked(false);
					else
						enableCheckBox.setChecked(true);
				}
			});

		} else if (kind == 0x10) {
			// Identical to the 0x04 branch, using the shared dimmer layout ids.
			enableCheckBox = (CheckBox) findViewById(R.id.main_enable_settime_checkbox_dimmer);
			enableCheckBox.setChecked(isEnableBitSet(timeSettings[0]));
			applyRepeatBits(repeatBits);
			repeatText = (TextView) findViewById(R.id.main_circle_text_dimmer);
			repeatText.setText(buildRepeatText());
			titleText = (TextView) findViewById(R.id.main_settime_title_text_dimmer);
			titleText.setText(getString(R.string.settimeoperation));
			currentTimeText = (TextView) findViewById(R.id.main_current_time_dimmer);

			TextView tw1 = (TextView) findViewById(R.id.main_device_settime_textView1_dimmer);
			tw1.setText(String.format(Locale.US, "%s"
					+ getString(R.string.settimeoperation), names[0]));
			ImageButton mSwitchButton1 = (ImageButton) findViewById(R.id.dimmer_switch1);

			if ((timeSettings[1] & 0x20) != 0) {
				mSwitchButton1.setImageResource(R.drawable.on);
			} else {
				mSwitchButton1.setImageResource(R.drawable.off);
			}

			mSwitchButton1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View paramView) {
					if (alarmFlags[0]) {
						alarmFlags[0] = false;
						mSwitchButton1.setImageResource(R.drawable.off);
					} else {
						alarmFlags[0] = true;
						mSwitchButton1.setImageResource(R.drawable.on);
					}
				}
			});
			if (readOutAlarmFlag(timeSettings[1])) {
				mSwitchButton1.setImageResource(R.drawable.on);
			}

			hourWheel = (WheelView) findViewById(R.id.clockadd_hour_dimmer);
			minuteWheel = (WheelView) findViewById(R.id.clockadd_minutes_dimmer);

			String minsData[] = getResources().getStringArray(
					R.array.clockadd_mins_array);
			String hoursDatas[] = getResources().getStringArray(
					R.array.clockadd_hour_array);
			minuteWheel
					.setAdapter(new ArrayWheelAdapter<String>(minsData));
			minuteWheel.setVisibleItems(5);
			minuteWheel.setLabel(getString(R.string.minute));
			minuteWheel.setCyclic(true);
			minuteWheel.setCurrentItem(minuteValue);

			hourWheel
					.setAdapter(new ArrayWheelAdapter<String>(hoursDatas));
			hourWheel.setVisibleItems(5);
			hourWheel.setLabel(getString(R.string.hour));
			hourWheel.setCyclic(true);
			hourWheel.setCurrentItem(hourValue);
			ImageButton saveimgb = (ImageButton) findViewById(R.id.save_dimmer);
			ImageButton cancelimgb = (ImageButton) findViewById(R.id.cancel_dimmer);
			saveimgb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View paramView) {
					hourValue = (byte) hourWheel.getCurrentItem();
					minuteValue = (byte) minuteWheel.getCurrentItem();
					hourValue = (byte) (hourValue & 0x3F);
					if (alarmFlags[0]) {
						hourValue = (byte) (hourValue | 0x20);
					} else {
						hourValue = (byte) (hourValue & 0xDF);
					}
					if (enableCheckBox.isChecked()) {
						repeatFlags = (byte) (repeatFlags | 0x80);
					} else {
						repeatFlags = (byte) (repeatFlags & 0x7F);
					}
					vibrate(60);
					storeTimeSlot(settimeId, timeData);
					sendTimeSettings(dateBytes, timeData);
				}
			});
			cancelimgb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View paramView) {
					finishActivity();
				}
			});
			RelativeLayout repeat_rl = (RelativeLayout) findViewById(R.id.main_week_repeat_item_dimmer);
			repeat_rl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showWeekDialog(R.string.repeatset);
				}
			});
			RelativeLayout enable_rl = (RelativeLayout) findViewById(R.id.main_enable_settime_item_dimmer);
			enable_rl.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// isEnabled
					if (enableCheckBox.isChecked())
						enableCheckBox.setChecked(false);
					else
						enableCheckBox.setChecked(true);
				}
			});
		} else if (kind == 0x0b) {
			// Kind 0x0b loads the heat_set_time layout but looks up the one_light ids inside it.
			enableCheckBox = (CheckBox) findViewById(R.id.one_light_enable_settime_checkbox);
			enableCheckBox.setChecked(isEnableBitSet(timeSettings[0]));
			applyRepeatBits(repeatBits);
			repeatText = (TextView) findViewById(R.id.one_light_repeat_text);
			repeatText.setText(buildRepeatText());
			titleText = (TextView) findViewById(R.id.one_light_title);
			titleText.setText(getString(R.string.settimeoperation));
			ImageButton mSwitchButton1 = (ImageButton) findViewById(R.id.one_light_switch1);
			TextView tw1 = (TextView) findViewById(R.id.one_light_device_textview1);
			// The label comes from SwitchDatabase by MAC string rather than from the Intent's
			// names array.
			tw1.setText(controller.getName3(macText));
			mSwitchButton1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View paramView) {
					if (alarmFlags[0]) {
						mSwitchButton1.setImageResource(R.drawable.off);
						alarmFlags[0] = false;
					} else {
						alarmFlags[0] = true;
						mSwitchButton1.setImageResource(R.drawable.on);
					}
				}
			});

			if (readOutAlarmFlag(timeSettings[1])) {
				mSwitchButton1.setImageResource(R.drawable.on);
			} else {
				mSwitchButton1.setImageResource(R.drawable.off);
			}

			logMessage("恒温器设置界面");
			currentTimeText = (TextView) findViewById(R.id.one_light_current_time);
			hourWheel = (WheelView) findViewById(R.id.one_light_clockadd_hour);
			minuteWheel = (WheelView) findViewById(R.id.one_light_clockadd_minutes);

			String minsData[] = getResources().getStringArray(
					R.array.clockadd_mins_array);
			String hoursDatas[] = getResources().getStringArray(
					R.array.clockadd_hour_array);
			minuteWheel
					.setAdapter(new ArrayWheelAdapter<String>(minsData));
			minuteWheel.setVisibleItems(5);
			minuteWheel.setLabel(getString(R.string.minute));
			minuteWheel.setCyclic(true);
			minuteWheel.setCurrentItem(minuteValue);

			hourWheel
					.setAdapter(new ArrayWheelAdapter<String>(hoursDatas));
			hourWheel.setVisibleItems(5);
			hourWheel.setLabel(getString(R.string.hour));
			hourWheel.setCyclic(true);
			hourWheel.setCurrentItem(hourValue);
			ImageButton saveimgb = (ImageButton) findViewById(R.id.one_light_save);
			ImageButton cancelimgb = (ImageButton) findViewById(R.id.one_light_cancel);
			saveimgb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View paramView) {
					hourValue = (byte) hourWheel.getCurrentItem();
					minuteValue = (byte) minuteWheel.getCurrentItem();
					// Bit 0x20 encodes the single output; off leaves no output bit.
					hourValue = (byte) (hourValue & 0x3F);
					if (alarmFlags[0]) {
						hourValue = (byte) (hourValue | 0x20);
					} else {
						hourValue = (byte) (hourValue & 0xDF);
					}
					if (enableCheckBox.isChecked()) {
						repeatFlags = (byte) (repeatFlags | 0x80);
					} else {
						repeatFlags = (byte) (repeatFlags & 0x7F);
					}
					vibrate(60);
					storeTimeSlot(settimeId, timeData);
					sendTimeSettings(dateBytes, timeData);
				}
			});
			cancelimgb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View paramView) {
					finishActivity();
				}
			});

			RelativeLayout repeat_rl = (RelativeLayout) findViewById(R.id.one_light_repeat_relativelayout);
			repeat_rl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showWeekDialog(R.string.repeatset);
				}
			});
			RelativeLayout enable_rl = (RelativeLayout) findViewById(R.id.one_light_enble_settime_relativelayout);
			enable_rl.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// isEnabled
					if (enableCheckBox.isChecked())
						enableCheckBox.setChecked(false);
					else
						enableCheckBox.setChecked(true);
				}
			});
		}

	}

	/**
	 * 警报选择对话框
	 */
	public void showAlarmDialog(int arg) {
		// A fresh layout is inflated on each call, so the three icon fields always refer to the
		// latest dialog.
		LayoutInflater inflater = LayoutInflater.from(this);
		View layoutView = inflater.inflate(R.layout.alarm_dialog_layout, null);
		homeAlarmIcon = (ImageView) layoutView
				.findViewById(R.id.enable_home_alarm);
		outAlarmIcon = (ImageView) layoutView
				.findViewById(R.id.enable_out_alarm);
		noAlarmIcon = (ImageView) layoutView.findViewById(R.id.enable_no_alarm);
		RelativeLayout homeAlarm = (RelativeLayout) layoutView
				.findViewById(R.id.alarm_at_home);
		RelativeLayout outAlarm = (RelativeLayout) layoutView
				.findViewById(R.id.alarm_out_alarm);
		RelativeLayout noAlarm = (RelativeLayout) layoutView
				.findViewById(R.id.alarm_no_alarm);

		// The preselected icon follows the same priority as alarmOkListener: out alarm, then home
		// alarm, else no alarm.
		if (alarmFlags[0]) {
			homeAlarmIcon.setVisibility(View.INVISIBLE);
			outAlarmIcon.setVisibility(View.VISIBLE);
			noAlarmIcon.setVisibility(View.INVISIBLE);
		} else if (alarmFlags[1]) {
			homeAlarmIcon.setVisibility(View.VISIBLE);
			outAlarmIcon.setVisibility(View.INVISIBLE);
			noAlarmIcon.setVisibility(View.INVISIBLE);
		} else {
			homeAlarmIcon.setVisibility(View.INVISIBLE);
			outAlarmIcon.setVisibility(View.INVISIBLE);
			noAlarmIcon.setVisibility(View.VISIBLE);
		}
		// Row clicks change alarmFlags at once, keeping exactly one entry true; Cancel closes the
		// dialog without restoring them, and only OK refreshes the label and image.
		homeAlarm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				homeAlarmIcon.setVisibility(View.VISIBLE);
				outAlarmIcon.setVisibility(View.INVISIBLE);
				noAlarmIcon.setVisibility(View.INVISIBLE);
				alarmFlags[0] = false;
				alarmFlags[1] = true;
				alarmFlags[2] = false;
			}
		});
		outAlarm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				homeAlarmIcon.setVisibility(View.INVISIBLE);
				outAlarmIcon.setVisibility(View.VISIBLE);
				noAlarmIcon.setVisibility(View.INVISIBLE);
				alarmFlags[0] = true;
				alarmFlags[1] = false;
				alarmFlags[2] = false;
			}
		});
		noAlarm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				homeAlarmIcon.setVisibility(View.INVISIBLE);
				outAlarmIcon.setVisibility(View.INVISIBLE);
				noAlarmIcon.setVisibility(View.VISIBLE);
				alarmFlags[0] = false;
				alarmFlags[1] = false;
				alarmFlags[2] = true;
			}
		});
		// The negative button has no listener, so it only dismisses.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);// 获得对话框的Builder类
		builder.setOnKeyListener(keyListener);
		builder.setTitle(getString(arg))// 设置对话框标题
				.setView(layoutView)// 设置对话框显示的内容；
				.setNegativeButton(getString(R.string.softkey_cancel), null);
		builder.setPositiveButton(getString(R.string.softkey_ok), alarmOkListener);
		builder.setCancelable(true);
		builder.show(); // 显示对话框
	}

	private void logMessage(String msg) {
		// Concatenating with an empty string turns a null msg into the text null before logging.
		Log.d("EHOME", "" + msg);
	}

	private void showToast(int stringId) {
		// The toast is centred on screen rather than placed in its default position.
		Toast toast = Toast.makeText(this, stringId, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Only sets entries to true, so it depends on repeatDays still being all false; each
	 * initControls branch calls it exactly once. Example: 0x85 marks Monday and Wednesday, and the
	 * 0x80 enable bit is ignored.
	 */
	private void applyRepeatBits(byte bitmask) {
		// Each mask keeps a single low bit, so the masked value is either zero or positive even
		// for negative bytes.
		if ((bitmask & 0x01) > 0)
			this.repeatDays[0] = true;
		if ((bitmask & 0x02) > 0)
			this.repeatDays[1] = true;
		if ((bitmask & 0x04) > 0)
			this.repeatDays[2] = true;
		if ((bitmask & 0x08) > 0)
			this.repeatDays[3] = true;
		if ((bitmask & 0x10) > 0)
			this.repeatDays[4] = true;
		if ((bitmask & 0x20) > 0)
			this.repeatDays[5] = true;
		if ((bitmask & 0x40) > 0)
			this.repeatDays[6] = true;
	}

	/**
	 * Builds the repeat label and, in the same pass, sets or clears repeatFlags bits 0x01 to 0x40
	 * while leaving the 0x80 enable bit as it was. Example: Tuesday and Saturday give the text "
	 * Tuesday Saturday", with a leading space because only Monday has none, and day bits 0x22.
	 */
	private String buildRepeatText() {
		boolean hasFrequency = false;
		StringBuffer repeatTextBuffer = new StringBuffer();
		if (repeatDays[0]) {
			hasFrequency = true;
			repeatFlags = (byte) (repeatFlags | 0x01);
			repeatTextBuffer.append(getString(R.string.monday));
		} else {
			repeatFlags = (byte) (repeatFlags & 0xFE);
		}
		if (repeatDays[1]) {
			hasFrequency = true;
			repeatFlags = (byte) (repeatFlags | 0x02);
			repeatTextBuffer.append(" " + getString(R.string.tuesday));
		} else {
			repeatFlags = (byte) (repeatFlags & 0xFD);
		}
		if (repeatDays[2]) {
			hasFrequency = true;
			repeatFlags = (byte) (repeatFlags | 0x04);
			repeatTextBuffer.append(" " + getString(R.string.wednesday));
		} else {
			repeatFlags = (byte) (repeatFlags & 0xFB);
		}
		if (repeatDays[3]) {
			hasFrequency = true;
			repeatFlags = (byte) (repeatFlags | 0x08);
			repeatTextBuffer.append(" " + getString(R.string.thursday));
		} else {
			repeatFlags = (byte) (repeatFlags & 0xF7);
		}
		if (repeatDays[4]) {
			hasFrequency = true;
			repeatFlags = (byte) (repeatFlags | 0x10);
			repeatTextBuffer.append(" " + getString(R.string.friday));
		} else {
			repeatFlags = (byte) (repeatFlags & 0xEF);
		}
		if (repeatDays[5]) {
			hasFrequency = true;
			repeatFlags = (byte) (repeatFlags | 0x20);
			repeatTextBuffer.append(" " + getString(R.string.saturday));
		} else {
			repeatFlags = (byte) (repeatFlags & 0xDF);
		}
		if (repeatDays[6]) {
			hasFrequency = true;
			repeatFlags = (byte) (repeatFlags | 0x40);
			repeatTextBuffer.append(" " + getString(R.string.sunday));
		} else {
			repeatFlags = (byte) (repeatFlags & 0xBF);
		}
		// With no day selected, the label is the repeatno string and all day bits are clear.
		if (!hasFrequency) {
			repeatTextBuffer.append(getString(R.string.repeatno));
		}
		return repeatTextBuffer.toString();
	}

	private void setupWindow() {
		// The window has no title bar and runs fullscreen; onCreate calls this before setting any
		// content.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * 星期重复选择对话框
	 */
	public void showWeekDialog(int arg) {
		// Names are reloaded from resources each time the dialog opens.
		weekdayNames[0] = getString(R.string.monday);
		weekdayNames[1] = getString(R.string.tuesday);
		weekdayNames[2] = getString(R.string.wednesday);
		weekdayNames[3] = getString(R.string.thursday);
		weekdayNames[4] = getString(R.string.friday);
		weekdayNames[5] = getString(R.string.saturday);
		weekdayNames[6] = getString(R.string.sunday);
		LayoutInflater inflater = LayoutInflater.from(this);
		View layoutView = inflater.inflate(R.layout.sence_dialog_week, null);
		weekdayText1 = (TextView) layoutView
				.findViewById(R.id.sence_week_light_textview1);
		weekdayText2 = (TextView) layoutView
				.findViewById(R.id.sence_week_light_textview2);
		weekdayText3 = (TextView) layoutView
				.findViewById(R.id.sence_week_light_textview3);
		weekdayText4 = (TextView) layoutView
				.findViewById(R.id.sence_week_light_textview4);
		weekdayText5 = (TextView) layoutView
				.findViewById(R.id.sence_week_light_textview5);
		weekdayText6 = (TextView) layoutView
				.findViewById(R.id.sence_week_light_textview6);
		weekdayText7 = (TextView) layoutView
				.findViewById(R.id.sence_week_light_textview7);
		weekdayText1.setText(weekdayNames[0]);
		weekdayText2.setText(weekdayNames[1]);
		weekdayText3.setText(weekdayNames[2]);
		weekdayText4.setText(weekdayNames[3]);
		weekdayText5.setText(weekdayNames[4]);
		weekdayText6.setText(weekdayNames[5]);
		weekdayText7.setText(weekdayNames[6]);
		dayIcon1 = (ImageView) layoutView.findViewById(R.id.sence_week_enable1);
		dayIcon2 = (ImageView) layoutView.findViewById(R.id.sence_week_enable2);
		dayIcon3 = (ImageView) layoutView.findViewById(R.id.sence_week_enable3);
		dayIcon4 = (ImageView) layoutView.findViewById(R.id.sence_week_enable4);
		dayIcon5 = (ImageView) layoutView.findViewById(R.id.sence_week_enable5);
		dayIcon6 = (ImageView) layoutView.findViewById(R.id.sence_week_enable6);
		dayIcon7 = (ImageView) layoutView.findViewById(R.id.sence_week_enable7);
		// Icons start from the current repeatDays; clicks below flip an entry and its icon
		// together, right away.
		if (repeatDays[0]) {
			dayIcon1.setImageResource(R.drawable.btn_check_on_pressed_holo_dark);
		} else {
			dayIcon1.setImageResource(R.drawable.btn_check_off_pressed_holo_dark);
		}
		if (repeatDays[1]) {
			dayIcon2.setImageResource(R.drawable.btn_check_on_pressed_holo_dark);
		} else {
			dayIcon2.setImageResource(R.drawable.btn_check_off_pressed_holo_dark);
		}
		if (repeatDays[2]) {
			dayIcon3.setImageResource(R.drawable.btn_check_on_pressed_holo_dark);
		} else {
			dayIcon3.setImageResource(R.drawable.btn_check_off_pressed_holo_dark);
		}
		if (repeatDays[3]) {
			dayIcon4.setImageResource(R.drawable.btn_check_on_pressed_holo_dark);
		} else {
			dayIcon4.setImageResource(R.drawable.btn_check_off_pressed_holo_dark);
		}
		if (repeatDays[4]) {
			dayIcon5.setImageResource(R.drawable.btn_check_on_pressed_holo_dark);
		} else {
			dayIcon5.setImageResource(R.drawable.btn_check_off_pressed_holo_dark);
		}
		if (repeatDays[5]) {
			dayIcon6.setImageResource(R.drawable.btn_check_on_pressed_holo_dark);
		} else {
			dayIcon6.setImageResource(R.drawable.btn_check_off_pressed_holo_dark);
		}
		if (repeatDays[6]) {
			dayIcon7.setImageResource(R.drawable.btn_check_on_pressed_holo_dark);
		} else {
			dayIcon7.setImageResource(R.drawable.btn_check_off_pressed_holo_dark);
		}

		RelativeLayout week1 = (RelativeLayout) layoutView
				.findViewById(R.id.sence_week_relativelayout1);
		RelativeLayout week2 = (RelativeLayout) layoutView
				.findViewById(R.id.sence_week_relativelayout2);
		RelativeLayout week3 = (RelativeLayout) layoutView
				.findViewById(R.id.sence_week_relativelayout3);
		RelativeLayout week4 = (RelativeLayout) layoutView
				.findViewById(R.id.sence_week_relativelayout4);
		RelativeLayout week5 = (RelativeLayout) layoutView
				.findViewById(R.id.sence_week_relativelayout5);
		RelativeLayout week6 = (RelativeLayout) layoutView
				.findViewById(R.id.sence_week_relativelayout6);
		RelativeLayout week7 = (RelativeLayout) layoutView
				.findViewById(R.id.sence_week_relativelayout7);
		week1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (repeatDays[0]) {
					repeatDays[0] = false;
					dayIcon1.setImageResource(R.drawable.btn_check_off_pressed_holo_dark);
				} else {
					repeatDays[0] = true;
					dayIcon1.setImageResource(R.drawable.btn_check_on_pressed_holo_dark);
				}
			}
		});
		week2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (repeatDays[1]) {
					repeatDays[1] = false;
					dayIcon2.setImageResource(R.drawable.btn_check_off_pressed_holo_dark);
				} else {
					repeatDays[1] = true;
					dayIcon2.setImageResource(R.drawable.btn_check_on_pressed_holo_dark);
				}
			}
		});
		week3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (repeatDays[2]) {
					repeatDays[2] = false;
					dayIcon3.setImageResource(R.drawable.btn_check_off_pressed_holo_dark);
				} else {
					repeatDays[2] = true;
					dayIcon3.setImageResource(R.drawable.btn_check_on_pressed_holo_dark);
				}
			}
		});
		week4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (repeatDays[3]) {
					repeatDays[3] = false;
					dayIcon4.setImageResource(R.drawable.btn_check_off_pressed_holo_dark);
				} else {
					repeatDays[3] = true;
					dayIcon4.setImageResource(R.drawable.btn_check_on_pressed_holo_dark);
				}
			}
		});
		week5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (repeatDays[4]) {
					repeatDays[4] = false;
					dayIcon5.setImageResource(R.drawable.btn_check_off_pressed_holo_dark);
				} else {
					repeatDays[4] = true;
					dayIcon5.setImageResource(R.drawable.btn_check_on_pressed_holo_dark);
				}
			}
		});
		week6.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (repeatDays[5]) {
					repeatDays[5] = false;
					dayIcon6.setImageResource(R.drawable.btn_check_off_pressed_holo_dark);
				} else {
					repeatDays[5] = true;
					dayIcon6.setImageResource(R.drawable.btn_check_on_pressed_holo_dark);
				}
			}
		});
		week7.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (repeatDays[6]) {
					repeatDays[6] = false;
					dayIcon7.setImageResource(R.drawable.btn_check_off_pressed_holo_dark);
				} else {
					repeatDays[6] = true;
					dayIcon7.setImageResource(R.drawable.btn_check_on_pressed_holo_dark);
				}
			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(this);// 获得对话框的Builder类
		builder.setOnKeyListener(keyListener);
		// Here the title is passed as a resource id; showAlarmDialog resolves its title to a
		// string first.
		builder.setTitle(arg)// 设置对话框标题
				.setView(layoutView)// 设置对话框显示的内容；
				.setNegativeButton(getString(R.string.softkey_cancel), null);
		builder.setPositiveButton(getString(R.string.softkey_ok), weekOkListener);
		builder.setCancelable(true);
		builder.show(); // 显示对话框
	}

	private void setHourValue(byte b) {
		// Drops the output bits so the value can serve as a wheel index; for example 0xA7 gives 7.
		hourValue = (byte) (b & 0x1f);
	}

	private void setMinuteValue(byte b) {
		// Stored as is; the minute byte carries no flag bits.
		minuteValue = b;
	}

	/**
	 * All three readers return the tested bit and also store it in alarmFlags, so calling them
	 * seeds the state that the buttons and the save handlers use.
	 */
	private boolean readOutAlarmFlag(byte b) {
		boolean r = false;
		if ((b & 0x20) > 0) {
			alarmFlags[0] = true;
			r = true;
		} else {
			alarmFlags[0] = false;
		}
		return r;
	}

	private boolean readHomeAlarmFlag(byte b) {
		boolean r = false;
		if ((b & 0x40) > 0) {
			alarmFlags[1] = true;
			r = true;
		} else {
			alarmFlags[1] = false;
		}
		return r;
	}

	private boolean readNoAlarmFlag(byte b) {
		boolean r = false;
		if ((b & 0x80) > 0) {
			alarmFlags[2] = true;
			r = true;
		} else {
			alarmFlags[2] = false;
		}
		return r;
	}

	private void sendMessageWhat(int msg) {
		// May be called from the clock thread; the handler delivers the message on the main
		// thread.
		Message msgs = new Message();
		msgs.what = msg;
		handler.sendMessage(msgs);
	}

	/**
	 * Posts message 13 once a second until finishActivity or onDestroy clears running; one more tick can still
	 * arrive after that.
	 */
	@Override
	public void run() {
		// running is the only exit condition; interrupts are logged and the loop continues.
		while (running) {
			sendMessageWhat(13);
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private void loadTimeSlot(byte[] timeData, int id) {
		// Slot id covers bytes id*3 to id*3+2; for example id 2 reads bytes 6, 7 and 8. The array
		// must hold at least id*3+3 bytes.
		for (int i = 0; i < 3; i++) {
			this.timeSettings[i] = timeData[id * 3 + i];
		}
	}

	private void storeTimeSlot(int id, byte[] timeData) {
		// The inverse of loadTimeSlot: repeat and enable byte, hour with output bits, then minute,
		// written into the caller's array.
		timeData[id * 3] = repeatFlags;
		timeData[id * 3 + 1] = hourValue;
		timeData[id * 3 + 2] = minuteValue;
	}

	private void refreshClock() {
		// Refreshes the hour and minute in dateBytes, so a send uses the time of the last tick.
		time.setToNow();
		dateBytes[3] = (byte) time.hour;
		dateBytes[4] = (byte) time.minute;
		second = (byte) time.second;
		// Pads single digits with a leading zero; for example 7 becomes 07.
		if (dateBytes[3] < 10) {
			hourText = String.format(Locale.US, "0%d", dateBytes[3]);
		} else {
			hourText = String.format(Locale.US, "%d", dateBytes[3]);
		}
		if (dateBytes[4] < 10) {
			minuteText = String.format(Locale.US, "0%d", dateBytes[4]);
		} else {
			minuteText = String.format(Locale.US, "%d", dateBytes[4]);
		}
		if (second < 10) {
			secondText = String.format(Locale.US, "0%d", second);
		} else {
			secondText = String.format(Locale.US, "%d", second);
		}
		// The currenttime resource text is put into the format pattern itself, ahead of the time
		// and weekday fields.
		String temp = String.format(Locale.US,
				getString(R.string.currenttime) + " ：%s:%s:%s %s", hourText,
				minuteText, secondText, weekdayName);
		// Stays null when the kind matched no initControls branch, so ticks then update nothing.
		if (currentTimeText != null)
			currentTimeText.setText(temp);
	}

	/**
	 * The kind, netKind and alarmKind parameters come from the reply frame and hide the fields of
	 * the same names. The slot is always stored for this device. Only when the reply's kind byte
	 * is 0x0b are six MAC bytes copied from data at targetPos and the control value, net type and
	 * alarm stored for that MAC.
	 */
	private void saveDeviceState(int targetPos, byte[] data, byte kind,
			byte netKind, byte alarmKind, byte netType) {
		controller.setScheduleSlot(mac, repeatFlags, hourValue, minuteValue,
				settimeId);
		if (kind == 0x0b) {
			byte[] targetMac = new byte[6];
			for (int i = 0; i < 6; i++) {
				targetMac[i] = data[i + targetPos];
			}
			String targetMacString = ListDeviceActivity
					.bytesToMacString(targetMac);
			controller.setControlValue(targetMacString, netKind);
			controller.updateNetKind(targetMacString, netType);
			controller.updateAlarm(targetMacString, alarmKind);
		}
	}

	private void initDateFields() {
		time.setToNow();
		year = time.year;
		// Stores the year as an offset from 2000. Time.month runs from 0, so one is added to store
		// 1 to 12, while weekDay keeps Time's numbering with 0 for Sunday.
		dateBytes[0] = (byte) (year % 2000);
		dateBytes[1] = (byte) (time.month + 1);
		dateBytes[2] = (byte) time.monthDay;
		dateBytes[5] = (byte) time.weekDay;
		weekdayName = weekdayName(dateBytes[5]);
	}

	/**
	 * Uses Time's numbering, 0 Sunday to 6 Saturday, unlike repeatDays, where index 0 is Monday;
	 * any other value returns null.
	 */
	private String weekdayName(byte weekday) {
		String weekdayName = null;
		switch (weekday) {
		case 1:
			weekdayName = getString(R.string.monday);
			break;
		case 2:
			weekdayName = getString(R.string.tuesday);
			break;
		case 3:
			weekdayName = getString(R.string.wednesday);
			break;
		case 4:
			weekdayName = getString(R.string.thursday);
			break;
		case 5:
			weekdayName = getString(R.string.friday);
			break;
		case 6:
			weekdayName = getString(R.string.saturday);
			break;
		case 0:
			weekdayName = getString(R.string.sunday);
			break;
		}
		return weekdayName;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through finishActivity so the clock loop and receiver stop before the activity
		// closes.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			finishActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void finishActivity() {
		// The waiting dialog is dismissed first so it is not left attached to a finishing
		// activity.
		if (dialogShowing) {
			waitingDialog.dismiss();
			dialogShowing = false;
		}
		// Clearing running ends the clock loop after at most one more sleep; stopReceiving then
		// halts the connection before finish.
		running = false;
		if (connection != null) {
			connection.stopReceiving();
		}
		WheelViewActivity.this.finish();
	}

	@Override
	protected void onDestroy() {
		// Repeats the shutdown for any destroy that does not go through finishActivity.
		running = false;
		if (connection != null) {
			connection.stopReceiving();
		}
		super.onDestroy();
	}

	private void showWaitingDialog() {
		// The flag is raised before the dialog is created, and every dismiss path checks it.
		dialogShowing = true;
		waitingDialog = ProgressDialog.show(WheelViewActivity.this, null,
				getString(R.string.waiting));
		new Thread() {
			public void run() {
			}
		}.start();
		waitingDialog.show();
	}

	private void sendTimeSettings(byte[] date, byte[] timeSlots) {
		// Logs each byte of the slot table before sending.
		for (int i = 0; i < timeSlots.length; i++) {
			logMessage(i + " -> " + timeSlots[i]);
		}
		// Raised before the connection check, so reply frames are accepted even when no send
		// happened.
		settingSent = true;
		if (connection == null) {
			showToast(R.string.connectnet);
			return;
		}
		// Only the values 0x05 and 0x06 ever reach sendDeviceCommand: 0x05 with port 8866,
		// anything else becomes 0x06 with port 80.
		if (netKind == 0x05) {
			port = 8866;
		} else {
			netKind = (byte) 0x06;
			port = 80;
		}
		showWaitingDialog();
		connection.sendDeviceCommand(mac, port, kind, date, timeSlots,
				ListDeviceActivity.deviceAddr, netKind);
	}

	private boolean isEnableBitSet(byte flags) {
		// Example: 0x85 is -123 as a byte; -123 & 0x80 is 128, which is greater than zero, so the
		// bit reads as set.
		return ((flags & 0x80) > 0);
	}

	private byte getAlarmKind(byte settimeByte) {
		// Returns 0x01 for bit 0x20, 0x02 for bit 0x40, and 0x04 otherwise, testing 0x20 first so
		// it wins when both are set.
		if ((settimeByte & 0x20) > 0)
			return 0x01;
		else if ((settimeByte & 0x40) > 0)
			return 0x02;
		else
			return 0x04;
	}

	/**
	 * Static handler that reaches the activity through a weak reference, so a
	 * pending message does not keep the activity alive.
	 */
	static class MessageHandler extends Handler {
		/**
		 * Holds the activity weakly so queued clock ticks do not keep a closed activity in memory.
		 */
		WeakReference<WheelViewActivity> activityRef;

		public MessageHandler(WheelViewActivity activity) {
			activityRef = new WeakReference<WheelViewActivity>(activity);
		}

		@Override
		public void handleMessage(Message msgs) {
			final WheelViewActivity activity = activityRef.get();
			switch (msgs.what) {
			case 3:
				// The payload is read only when arg1 is positive, and frames count only after
				// settingSent is raised.
				if (msgs.arg1 > 0) {
					byte[] data = msgs.getData().getByteArray("msgdata");
					if (activity.settingSent) {
						// acknowledgement of the set-time command, 0xCC or 0xAA frame
						if ((data[0] == (byte) 0xCC) && (data[14] == 0x0A)
								&& (data[15] == 0x14)) {
							// On a matching reply, the steps run in this order: dismiss the
							// waiting dialog, cancel the timeout task, store the slot, then
							// finish.
							if (activity.dialogShowing) {
								activity.waitingDialog.dismiss();
								activity.dialogShowing = false;
							}
							if (activity.connection != null) {
								activity.connection.cancelTimeoutTask6();
							}
							// For the 0xCC frame the target MAC starts at byte 7, the kind is at
							// 22, the control value at 23 and the alarm at 25, stored with net
							// type 0x06.
							activity.saveDeviceState(7, data, data[22], data[23],
									data[25], (byte) 0x06);
							activity.finishActivity();
						} else if ((data[0] == (byte) 0xAA) && (data[2] == 0x0A)
								&& (data[3] == 0x14)) {
							if (activity.dialogShowing) {
								activity.waitingDialog.dismiss();
								activity.dialogShowing = false;
							}
							if (activity.connection != null) {
								activity.connection.cancelTimeoutTask6();
							}
							// For the 0xAA frame the target MAC starts at byte 4, the kind is at
							// 10, the control value at 11 and the alarm at 13, stored with net
							// type 0x05.
							activity.saveDeviceState(4, data, data[10], data[11],
									data[13], (byte) 0x05);
							activity.finishActivity();
						}
					}
				}
				break;
			// Failure path: the fail toast shows only when a connection exists; settingSent is
			// cleared so later frames are ignored until the next save, and the screen stays open
			// for another try.
			case 6:
				if (activity.connection != null) {
					activity.connection.cancelTimeoutTask6();
					activity.showToast(R.string.settimefail);
				}
				activity.settingSent = false;
				if (activity.dialogShowing) {
					activity.waitingDialog.dismiss();
					activity.dialogShowing = false;
				}
				break;
			// The once-a-second tick from run() redraws the current time text.
			case 13:
				activity.refreshClock();
				break;
			}
		}
	}
}
