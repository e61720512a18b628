package com.oblator.swit.smartswitch;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Activity that lists devices and builds each row from the data kept in deviceManager. The static
 * fields are shared by every instance of the class.
 */
public class ListDeviceActivity extends BaseActivity implements Runnable {
	public static int currentIndex;
	/**
	 * Six bytes held in a static field, so every instance and every caller share this one array.
	 */
	public static byte[] addressBytes = new byte[6];
	/**
	 * Worked out once, when the class loads, and always ends with a slash.
	 */
	public static String sdCardRoot = Environment.getExternalStorageDirectory().toString() + "/";
	private String[] deviceIds;
	private int pressKind;
	private int lastSelectedIndex;
	int rowIndex;
	int columnIndex;
	/**
	 * Kept in step with deviceIds by index. Each entry must hold a "StringMac" string, because
	 * getView reads it for every row.
	 */
	private List<HashMap<String, Object>> deviceList = new ArrayList<HashMap<String, Object>>();
    String currentMac;
	private SwitchDatabase deviceManager = SwitchDatabase.getInstance();
    private String brandTag = "EHOME";
	/**
	 * Turns the slider start log on or off.
	 */
	private boolean debugEnabled = true;
	private int counter = 0;
	private EditText nameEdit;
	private EditText confirmPwdEdit;
	private EditText inputEdit;
	public AppConfig controller;
	private Button moreButton;
	private ImageButton backButton;
	private LinearLayout bottomBar;
    private SmartSwitchThread connection = null;
	Handler handler;
	long lastTime;
	/**
	 * One value shared by every slider row. Only user drags write it, so releasing any slider
	 * sends the last value dragged on any row. Progress runs from 0 to 100, so the cast to byte
	 * never wraps.
	 */
	private byte seekValue = 0;
	private ImageView firstIconView;
	private ImageView middleIconView;
	private ImageView bottomIconView;
	ProgressDialog progressDialog;

	/**
	 * getView never calls the superclass. Every row is built here from deviceList, deviceIds and
	 * deviceManager, not by SimpleAdapter's own binding.
	 */
	private class DeviceAdapter extends SimpleAdapter {
		/**
		 * Which fields get filled depends on the layout for the device kind. Fields that a layout
		 * does not bind stay null. For example, the room layout binds no netIcon, lockIcon or
		 * lockIcon2.
		 */
		private class DeviceViewHolder {
			LinearLayout firstRow;
			LinearLayout actionLayout;
			LinearLayout detailLayout;
			LinearLayout footerLayout;
			ImageButton kindButton;
			ImageButton deleteButton;
			ImageButton editButton;
			ImageButton settingsButton;
			TextView nameText;
			TextView idText;
			TextView statusText;
			TextView portText;
			TextView addressText;
			ImageView netIcon;
			ImageView alarmIcon;
			ImageView lockIcon;
			ImageView lockIcon2;
			ImageView allOffIcon;

			SeekBar seekBar;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Every call inflates a fresh row and a fresh holder and never uses convertView. No
			// view state from another position can carry into this row.
			final DeviceViewHolder viewHolder = new DeviceViewHolder();
			LayoutInflater inflater = LayoutInflater
					.from(ListDeviceActivity.this);
			// The parent here is null, so the layout parameters on the root element of
			// device_left_cell are dropped.
			View view = inflater.inflate(R.layout.device_left_cell, null);
			// This tag is replaced by the row's position before the method returns.
			view.setTag(viewHolder);
			HashMap<String, Object> deviceItem = deviceList.get(position);
			viewHolder.footerLayout = (LinearLayout) view
					.findViewById(R.id.device_right_linearlayout);
			viewHolder.kindButton = (ImageButton) view
					.findViewById(R.id.device_kind);
            viewHolder.alarmIcon = (ImageView) view.findViewById(R.id.no_alarm);
			String mac = (String) deviceItem.get("StringMac");
			// When the two differ, deviceIds wins over the map's "StringMac". So deviceIds needs
			// an entry for every position in deviceList. A null "StringMac" throws here.
			if (!mac.equals(deviceIds[position])) {
				mac = deviceIds[position];
			}
			byte value = deviceManager.getValue(mac);
			byte kind = deviceManager.getKind(mac);
			View childView;
			byte netKind;
			byte lock;
			boolean hasTimerOff;
			// Kinds 4, 16, 11, 10 and 6 each get their own cell layout. Every other kind uses
			// device_right_cell, and the inner switch below sets it up.
			switch (kind) {
			// 渐亮灯
			case 4:
				childView = LayoutInflater.from(ListDeviceActivity.this)
						.inflate(R.layout.device_dimmer_cell,
								viewHolder.footerLayout, false);
				viewHolder.nameText = (TextView) childView
						.findViewById(R.id.device_dimmer_name);
				viewHolder.seekBar = (SeekBar) childView
						.findViewById(R.id.device_dimmer_seekbar);
				viewHolder.netIcon = (ImageView) childView
						.findViewById(R.id.device_dimmer_net);
				viewHolder.lockIcon = (ImageView) childView
						.findViewById(R.id.device_dimmer_lock);
				viewHolder.lockIcon2 = (ImageView) childView
						.findViewById(R.id.device_dimmer_time);
				viewHolder.footerLayout.addView(childView);
				viewHolder.nameText.setText(deviceManager.getName1(mac));
				viewHolder.nameText.setTag(position);
				viewHolder.nameText
						.setOnLongClickListener(new View.OnLongClickListener() {

							@Override
							public boolean onLongClick(View v) {
								// UiState.dragMode is checked when the user taps, not when the row is
								// drawn.
								if (!UiState.dragMode) {
									// The position is read back from the view's tag when the user
									// taps.
									int pos = (Integer) v.getTag();
									// Field 0 is renamed for sliders. Heat rows rename field 2
									// instead.
									showRenameDialog(pos, 0);
								}
								return true;
							}
						});
				viewHolder.seekBar.setMax(100);
				// The progress is set before the listener is attached, so the starting value never
				// sends a command. A byte outside 0 to 100 is clamped by the bar.
				viewHolder.seekBar.setProgress(value);
				viewHolder.seekBar.setTag(position);
				viewHolder.seekBar
						.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

							@Override
							public void onStopTrackingTouch(SeekBar seekBar) {
								if (!UiState.dragMode) {
									int position = (Integer) seekBar.getTag();
									// The net kind is looked up from deviceIds when the slider is
									// released, not from the mac used to draw the row.
									sendCommandWithByte(
											position,
											seekValue,
											deviceManager
													.getNetKindOrDefault(deviceIds[position]));
								}
							}

							@Override
							public void onStartTrackingTouch(SeekBar seekBar) {
								logConditional(debugEnabled, " seekar start ");
							}

							@Override
							public void onProgressChanged(SeekBar seekBar,
									int progress, boolean fromUser) {
								if (fromUser) {
									// Only drags by the user update seekValue. Progress set from
									// code is ignored.
									seekValue = (byte) progress;
								}
							}
						});

				break;
			// 窗帘
			case 16:
				childView = LayoutInflater.from(ListDeviceActivity.this)
						.inflate(R.layout.device_new_curtain_cell,
								viewHolder.footerLayout, false);
				viewHolder.nameText = (TextView) childView
						.findViewById(R.id.device_newcurtain_name);
				viewHolder.seekBar = (SeekBar) childView
						.findViewById(R.id.device_newcurtain_seekbar);
				viewHolder.netIcon = (ImageView) childView
						.findViewById(R.id.device_newcurtain_net);
				viewHolder.lockIcon = (ImageView) childView
						.findViewById(R.id.device_newcurtain_lock);
				viewHolder.lockIcon2 = (ImageView) childView
						.findViewById(R.id.device_newcurtain_time);
				viewHolder.footerLayout.addView(childView);
				viewHolder.nameText.setText(deviceManager.getName1(mac));
				viewHolder.nameText.setTag(position);
				viewHolder.nameText
						.setOnLongClickListener(new View.OnLongClickListener() {

							@Override
							public boolean onLongClick(View v) {
								if (!UiState.dragMode) {
									int pos = (Integer) v.getTag();
									showRenameDialog(pos, 0);
								}
								return true;
							}
						});
				viewHolder.seekBar.setMax(100);
				viewHolder.seekBar.setProgress(value);
				viewHolder.seekBar.setTag(position);
				viewHolder.seekBar
						.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

							@Override
							public void onStopTrackingTouch(SeekBar seekBar) {
								if (!UiState.dragMode) {
									int position = (Integer) seekBar.getTag();
									sendCommandWithByte(
											position,
											seekValue,
											deviceManager
													.getNetKindOrDefault(deviceIds[position]));
								}
							}

							@Override
							public void onStartTrackingTouch(SeekBar seekBar) {
								logConditional(debugEnabled, " seekar start ");
							}

							@Override
							public void onProgressChanged(SeekBar seekBar,
									int progress, boolean fromUser) {
								if (fromUser) {
									seekValue = (byte) progress;
								}
							}
						});

				break;
			// 暖气
			case 11:
				childView = LayoutInflater.from(ListDeviceActivity.this)
						.inflate(R.layout.device_heat_cell,
								viewHolder.footerLayout, false);
				viewHolder.nameText = (TextView) childView
						.findViewById(R.id.device_light_item_textview1);
				viewHolder.idText = (TextView) childView
						.findViewById(R.id.device_light_item_textview2);
				viewHolder.statusText = (TextView) childView
						.findViewById(R.id.device_light_item_textview3);
				viewHolder.editButton = (ImageButton) childView
						.findViewById(R.id.device_light_item_imageview1);
				viewHolder.deleteButton = (ImageButton) childView
						.findViewById(R.id.device_light_item_imageview2);
				viewHolder.settingsButton = (ImageButton) childView
						.findViewById(R.id.device_light_item_imageview3);
				viewHolder.firstRow = (LinearLayout) childView
						.findViewById(R.id.device_light_item_linearlayout1);
				viewHolder.actionLayout = (LinearLayout) childView
						.findViewById(R.id.device_light_item_linearlayout2);
				viewHolder.detailLayout = (LinearLayout) childView
						.findViewById(R.id.device_light_item_linearlayout3);
				viewHolder.netIcon = (ImageView) childView
						.findViewById(R.id.device_light_item_net);
				viewHolder.lockIcon = (ImageView) childView
						.findViewById(R.id.device_light_item_lock);
				viewHolder.lockIcon2 = (ImageView) childView
						.findViewById(R.id.device_light_item_time);
				viewHolder.footerLayout.addView(childView);
				byte heatvalue = deviceManager.getValue(mac);
				// A value of zero shows the heater as OFF. Any other value is shown as a
				// temperature in idText, and nameText shows getAlarm as the current temperature.
				if (heatvalue != (byte) 0) {
					viewHolder.idText.setText(heatvalue + " ℃");
					viewHolder.deleteButton.setImageResource(R.drawable.heatopen);
					viewHolder.nameText.setText(getStringById(R.string.currenttemp)
							+ (int) (deviceManager.getAlarm(mac)) + "℃");
				} else {
					viewHolder.idText.setText("OFF");
					viewHolder.deleteButton
							.setImageResource(R.drawable.heatclose);
					viewHolder.nameText.setText("OFF");
				}


				viewHolder.statusText.setText(deviceManager.getName3(mac));

				viewHolder.editButton.setTag(position);
				viewHolder.deleteButton.setTag(position);
				viewHolder.settingsButton.setTag(position);
				viewHolder.nameText.setTag(position);
				viewHolder.idText.setTag(position);
				viewHolder.statusText.setTag(position);

				viewHolder.editButton
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (!UiState.dragMode) {
									int position = (Integer) v.getTag();
									// The left button is logged as heat down, the middle as heat
									// power and the right as heat up. Tapping idText does the same
									// as the middle button.
									handleItemClick(position, 0);
									logDebug2("heat down");
								}

							}
						});
				viewHolder.deleteButton
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (!UiState.dragMode) {
									int position = (Integer) v.getTag();
									handleItemClick(position, 1);
									logDebug2("heat power");
								}

							}
						});
				viewHolder.idText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!UiState.dragMode) {
							int position = (Integer) v.getTag();
							handleItemClick(position, 1);
							logDebug2("heat power");
						}
					}
				});
				viewHolder.settingsButton
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (!UiState.dragMode) {
									int position = (Integer) v.getTag();
									handleItemClick(position, 2);
									logDebug2("heat up");
								}
							}
						});
				viewHolder.settingsButton
						.setOnLongClickListener(new View.OnLongClickListener() {

							@Override
							public boolean onLongClick(View v) {
								int position = (Integer) v.getTag();
								// A long press on the right button or on statusText opens the
								// rename dialog for field 2.
								showRenameDialog(position, 2);
								return true;
							}
						});
				viewHolder.statusText
						.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								int position = (Integer) v.getTag();
								showRenameDialog(position, 2);
								return true;
							}
						});
				break;
			// 房间
			case 10:
				childView = LayoutInflater.from(ListDeviceActivity.this)
						.inflate(R.layout.folder_right_cell,
								viewHolder.footerLayout, false);
				viewHolder.nameText = (TextView) childView
						.findViewById(R.id.device_light_item_textview1);
				viewHolder.idText = (TextView) childView
						.findViewById(R.id.device_light_item_textview2);
				viewHolder.statusText = (TextView) childView
						.findViewById(R.id.device_light_item_textview3);
				viewHolder.editButton = (ImageButton) childView
						.findViewById(R.id.device_light_item_imageview1);
				viewHolder.deleteButton = (ImageButton) childView
						.findViewById(R.id.device_light_item_imageview2);
				viewHolder.settingsButton = (ImageButton) childView
						.findViewById(R.id.device_light_item_imageview3);
				viewHolder.firstRow = (LinearLayout) childView
						.findViewById(R.id.device_light_item_linearlayout1);
				viewHolder.actionLayout = (LinearLayout) childView
						.findViewById(R.id.device_light_item_linearlayout2);
				viewHolder.detailLayout = (LinearLayout) childView
						.findViewById(R.id.device_light_item_linearlayout3);
				viewHolder.portText = (TextView) childView
						.findViewById(R.id.device_light_item_num_textView);
				viewHolder.addressText = (TextView) childView
						.findViewById(R.id.device_light_item_num_textView1);
				viewHolder.allOffIcon = (ImageView) childView
						.findViewById(R.id.folder_all_light_off);
				viewHolder.footerLayout.addView(childView);
				// A room shows only its middle button row. Tapping the whole footer or the middle
				// button both run handleItemClick with button 1.
				viewHolder.firstRow.setVisibility(View.INVISIBLE);
				viewHolder.detailLayout.setVisibility(View.INVISIBLE);
				int section = deviceManager.getDataValue(mac, 1);

				// Slot value 0 means no custom icon, so the default drawable is used. Any other
				// value goes through getDeviceIconRes. Every icon slot below follows this same
				// rule.
				if(section == 0){
					viewHolder.deleteButton.setImageResource(R.drawable.roomicon);
				}else{
					int resId = getDeviceIconRes(section);
					viewHolder.deleteButton.setImageResource(resId);
				}
				viewHolder.nameText.setText(deviceManager.getName1(mac));
				viewHolder.idText.setText(deviceManager.getName2(mac));
				viewHolder.statusText.setText(deviceManager.getName3(mac));
				int numOfOpenedAppliances = deviceManager.getGroupActiveCount(mac);
				// portText shows the number of active members and addressText the total. With zero
				// active, portText is hidden and the all-off icon is shown.
				viewHolder.portText.setText(""+numOfOpenedAppliances);
				viewHolder.addressText.setText(""+(int) deviceManager.countGroupMembers(mac));
				if(numOfOpenedAppliances > 0){
					viewHolder.portText.setVisibility(View.VISIBLE);
					viewHolder.allOffIcon.setImageResource(R.drawable.folderallon);
				}else{
					viewHolder.portText.setVisibility(View.INVISIBLE);
					viewHolder.allOffIcon.setImageResource(R.drawable.folderalloff);
				}

				viewHolder.footerLayout.setTag(position);
				viewHolder.footerLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!UiState.dragMode) {
							int position = (Integer) v.getTag();
							handleItemClick(position, 1);
						}
					}
				});

				viewHolder.editButton.setTag(position);
				viewHolder.deleteButton.setTag(position);
				viewHolder.settingsButton.setTag(position);

				viewHolder.deleteButton
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (!UiState.dragMode) {
									int position = (Integer) v.getTag();
									handleItemClick(position, 1);
								}
							}
						});
				viewHolder.deleteButton
						.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								if (!UiState.dragMode) {
									int position = (Integer) v.getTag();
									lastSelectedIndex = position;
									pressKind = 1;
									showPictureDialog(position, 1);
								}
								return true;
							}
						});
				break;

			// 红外
			case 6:
				childView = LayoutInflater.from(ListDeviceActivity.this)
						.inflate(R.layout.ir_right_cell,
								viewHolder.footerLayout, false);
				viewHolder.nameText = (TextView) childView
						.findViewById(R.id.device_ir_item_textview1);
				viewHolder.idText = (TextView) childView
						.findViewById(R.id.device_ir_item_textview2);
				viewHolder.statusText = (TextView) childView
						.findViewById(R.id.device_ir_item_textview3);
				viewHolder.editButton = (ImageButton) childView
						.findViewById(R.id.device_ir_item_imageview1);
				viewHolder.deleteButton = (ImageButton) childView
						.findViewById(R.id.device_ir_item_imageview2);
				viewHolder.firstRow = (LinearLayout) childView
						.findViewById(R.id.device_ir_item_linearlayout1);
				viewHolder.actionLayout = (LinearLayout) childView
						.findViewById(R.id.device_ir_item_linearlayout2);
				viewHolder.detailLayout = (LinearLayout) childView
						.findViewById(R.id.device_ir_item_linearlayout3);
				viewHolder.netIcon = (ImageView) childView
						.findViewById(R.id.device_ir_item_net);
				viewHolder.lockIcon = (ImageView) childView
						.findViewById(R.id.device_ir_item_lock);
				viewHolder.lockIcon2 = (ImageView) childView
						.findViewById(R.id.device_ir_item_time);
				viewHolder.footerLayout.addView(childView);
				// Infrared rows hide only the first row and keep the temperature row.
				viewHolder.firstRow.setVisibility(View.INVISIBLE);
				int sectionir = deviceManager.getDataValue(mac, 1);

				if(sectionir == 0){
					viewHolder.deleteButton.setImageResource(R.drawable.iricon);
				}else{
					int resId = getDeviceIconRes(sectionir);
					viewHolder.deleteButton.setImageResource(resId);
				}
				viewHolder.nameText.setText(deviceManager.getName1(mac));
				viewHolder.idText.setText(deviceManager.getName2(mac));
				int temp = deviceManager.getAlarm(mac);
				// A negative byte is raised by 128, which keeps only its low seven bits. A stored
				// -100 (0x9C) is shown as 28℃, not 156℃.
				if (temp < 0) {
					temp += 128;
				}
				viewHolder.statusText.setText(temp + "℃");
				// 16℃ and above is shown green, anything lower blue.
				if (temp >= 16) {
					viewHolder.statusText.setTextColor(Color.GREEN);
				} else {
					viewHolder.statusText.setTextColor(Color.BLUE);
				}
				viewHolder.deleteButton.setTag(position);

				viewHolder.deleteButton
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (!UiState.dragMode) {
									int position = (Integer) v.getTag();
									handleItemClick(position, 1);
								}
							}
						});
				viewHolder.deleteButton
						.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								if (!UiState.dragMode) {
									int position = (Integer) v.getTag();
									lastSelectedIndex = position;
									pressKind = 1;
									showPictureDialog(position, 1);
								}
								return true;
							}
						});
				break;

			default:
				childView = LayoutInflater.from(ListDeviceActivity.this)
						.inflate(R.layout.device_right_cell,
								viewHolder.footerLayout, false);
				viewHolder.nameText = (TextView) childView
						.findViewById(R.id.device_light_item_textview1);
				viewHolder.idText = (TextView) childView
						.findViewById(R.id.device_light_item_textview2);
				viewHolder.statusText = (TextView) childView
						.findViewById(R.id.device_light_item_textview3);
				viewHolder.editButton = (ImageButton) childView
						.findViewById(R.id.device_light_item_imageview1);
				viewHolder.deleteButton = (ImageButton) childView
						.findViewById(R.id.device_light_item_imageview2);
				viewHolder.settingsButton = (ImageButton) childView
						.findViewById(R.id.device_light_item_imageview3);
				viewHolder.firstRow = (LinearLayout) childView
						.findViewById(R.id.device_light_item_linearlayout1);
				viewHolder.actionLayout = (LinearLayout) childView
						.findViewById(R.id.device_light_item_linearlayout2);
				viewHolder.detailLayout = (LinearLayout) childView
						.findViewById(R.id.device_light_item_linearlayout3);
                viewHolder.netIcon = (ImageView) childView
                        .findViewById(R.id.device_light_item_net);
                viewHolder.lockIcon = (ImageView) childView
                        .findViewById(R.id.device_light_item_lock);
                viewHolder.lockIcon2 = (ImageView) childView
                        .findViewById(R.id.device_light_item_time);
				viewHolder.footerLayout.addView(childView);

				switch (kind) {
				case 2:
					// A two-gang switch hides its middle button. Its second gang is drawn on
					// settingsButton from icon slot 2, not slot 1.
					viewHolder.actionLayout.setVisibility(View.INVISIBLE);
					// Each bit of value is one gang, and bit 0 drives editButton. A custom icon
					// uses getDeviceIconRes when the gang is on and getDeviceIconAltRes when it is
					// off.
					if ((value & 1) != 0) {
						int section1 = deviceManager.getDataValue(mac, 0);
						if (section1 == 0) {
							viewHolder.editButton
							.setImageResource(R.drawable.new_item_light_on);
						} else {
							Log.d("二位开关换图", "--------");
							int resId = getDeviceIconRes(section1);
							viewHolder.editButton.setImageResource(resId);
						}
					} else {
						int section1 = deviceManager.getDataValue(mac, 0);
						if (section1 == 0) {
							viewHolder.editButton
							.setImageResource(R.drawable.new_item_light_off);
						} else {
							int resId = getDeviceIconAltRes(section1);
							viewHolder.editButton.setImageResource(resId);
						}
					}
					if ((value & 2) != 0) {
						int section2 = deviceManager.getDataValue(mac, 2);
						if (section2 == 0) {
							viewHolder.settingsButton
							.setImageResource(R.drawable.new_item_light_on);
						} else {
							int resId = getDeviceIconRes(section2);
							viewHolder.settingsButton.setImageResource(resId);
						}
					} else {
						int section2 = deviceManager.getDataValue(mac, 2);
						if (section2 == 0) {
							viewHolder.settingsButton
							.setImageResource(R.drawable.new_item_light_off);
						} else {
							int resId = getDeviceIconAltRes(section2);
							viewHolder.settingsButton.setImageResource(resId);
						}
					}
				// Kind 2 has no break of its own and stops at this label's break. Any code added
				// under this label would also run for kind 2.
				case 4:// 渐亮灯
					break;
				case 3:// 三位开关
					// For three gangs, bits 0, 1 and 2 (values 1, 2 and 4) map to slots 0, 1 and 2
					// and to the left, middle and right buttons. For example, value 5 lights the
					// left and right buttons.
					if ((value & 1) != 0) {
						int section1 = deviceManager.getDataValue(mac, 0);
						if (section1 == 0) {
							viewHolder.editButton
							.setImageResource(R.drawable.new_item_light_on);
						} else {
							int resId = getDeviceIconRes(section1);
							viewHolder.editButton.setImageResource(resId);
						}
					} else {
						int section1 = deviceManager.getDataValue(mac, 0);
						if (section1 == 0) {
							viewHolder.editButton
							.setImageResource(R.drawable.new_item_light_off);
						} else {
							int resId = getDeviceIconAltRes(section1);
							viewHolder.editButton.setImageResource(resId);
						}
					}

					if ((value & 2) != 0) {
						int section2 = deviceManager.getDataValue(mac, 1);
						if (section2 == 0) {
							viewHolder.deleteButton
							.setImageResource(R.drawable.new_item_light_on);
						} else {
							int resId = getDeviceIconRes(section2);
							viewHolder.deleteButton.setImageResource(resId);
						}
					} else {
						int section2 = deviceManager.getDataValue(mac, 1);
						if (section2 == 0) {
							viewHolder.deleteButton
							.setImageResource(R.drawable.new_item_light_off);
						} else {
							int resId = getDeviceIconAltRes(section2);
							viewHolder.deleteButton.setImageResource(resId);
						}
					}

					if ((value & 4) != 0) {
						int section3 = deviceManager.getDataValue(mac, 2);
						if (section3 == 0) {
							viewHolder.settingsButton
							.setImageResource(R.drawable.new_item_light_on);
						} else {
							int resId = getDeviceIconRes(section3);
							viewHolder.settingsButton.setImageResource(resId);
						}
					} else {
						int section3 = deviceManager.getDataValue(mac, 2);
						if (section3 == 0) {
							viewHolder.settingsButton
							.setImageResource(R.drawable.new_item_light_off);
						} else {
							int resId = getDeviceIconAltRes(section3);
							viewHolder.settingsButton.setImageResource(resId);
						}
					}
					break;
				case 5:// 风机
					// value is a signed byte, so only 0 to 127 can reach these thresholds. A
					// stored 128 to 255 reads as negative and lights no speed. Values 100 to 127
					// light the third speed, 60 to 99 the second and 30 to 59 the first. For
					// example, 75 lights the second.
					if (value >= 100) {
						int section1 = deviceManager.getDataValue(mac, 0);
						if (section1 == 0) {
							viewHolder.editButton
							.setImageResource(R.drawable.feng_one);
						} else {
							int resId = getDeviceIconAltRes(section1);
							viewHolder.editButton.setImageResource(resId);
						}

						int section2 = deviceManager.getDataValue(mac, 1);
						if (section2 == 0) {
							viewHolder.deleteButton
							.setImageResource(R.drawable.feng_two);
						} else {
							int resId = getDeviceIconAltRes(section2);
							viewHolder.deleteButton.setImageResource(resId);
						}

						int section3 = deviceManager.getDataValue(mac, 2);
						if (section3 == 0) {
							viewHolder.settingsButton
							.setImageResource(R.drawable.feng_three_open);
						} else {
							int resId = getDeviceIconRes(section3);
							viewHolder.settingsButton.setImageResource(resId);
						}
					} else if (value >= 60) {
						int section1 = deviceManager.getDataValue(mac, 0);
						if (section1 == 0) {
							viewHolder.editButton
							.setImageResource(R.drawable.feng_one);
						} else {
							int resId = getDeviceIconAltRes(section1);
							viewHolder.editButton.setImageResource(resId);
						}

						int section2 = deviceManager.getDataValue(mac, 1);
						if (section2 == 0) {
							viewHolder.deleteButton
							.setImageResource(R.drawable.feng_two_open);
						} else {
							int resId = getDeviceIconRes(section2);
							viewHolder.deleteButton.setImageResource(resId);
						}

						int section3 = deviceManager.getDataValue(mac, 2);
						if (section3 == 0) {
							viewHolder.settingsButton
							.setImageResource(R.drawable.feng_three);
						} else {
							int resId = getDeviceIconAltRes(section3);
							viewHolder.settingsButton.setImageResource(resId);
						}
					} else if (value >= 30) {
						int section1 = deviceManager.getDataValue(mac, 0);
						if (section1 == 0) {
							viewHolder.editButton
							.setImageResource(R.drawable.feng_one_open);
						} else {
							int resId = getDeviceIconRes(section1);
							viewHolder.editButton.setImageResource(resId);
						}

						int section2 = deviceManager.getDataValue(mac, 1);
						if (section2 == 0) {
							viewHolder.deleteButton
							.setImageResource(R.drawable.feng_two);
						} else {
							int resId = getDeviceIconAltRes(section2);
							viewHolder.deleteButton.setImageResource(resId);
						}

						int section3 = deviceManager.getDataValue(mac, 2);
						if (section3 == 0) {
							viewHolder.settingsButton
							.setImageResource(R.drawable.feng_three);
						} else {
							int resId = getDeviceIconAltRes(section3);
							viewHolder.settingsButton.setImageResource(resId);
						}
					} else {
						int section1 = deviceManager.getDataValue(mac, 0);
						if (section1 == 0) {
							viewHolder.editButton
							.setImageResource(R.drawable.feng_one);
						} else {
							int resId = getDeviceIconAltRes(section1);
							viewHolder.editButton.setImageResource(resId);
						}

						int section2 = deviceManager.getDataValue(mac, 1);
						if (section2 == 0) {
							viewHolder.deleteButton
							.setImageResource(R.drawable.feng_two);
						} else {
							int resId = getDeviceIconAltRes(section2);
							viewHolder.deleteButton.setImageResource(resId);
						}

						int section3 = deviceManager.getDataValue(mac, 2);
						if (section3 == 0) {
							viewHolder.settingsButton
							.setImageResource(R.drawable.feng_three);
						} else {
							int resId = getDeviceIconAltRes(section3);
							viewHolder.settingsButton.setImageResource(resId);
						}
					}

					break;
				case 9:
					// Bit 0 is tested first, so when bits 0 and 1 are both set only out_alarm is
					// shown.
					if ((value & 1) != 0) {
						viewHolder.editButton
						.setImageResource(R.drawable.out_alarm);
					} else if ((value & 2) != 0) {
						viewHolder.editButton
						.setImageResource(R.drawable.home_alarm);
					} else {
						viewHolder.editButton
						.setImageResource(R.drawable.no_alarm);
						// This writes to storage during drawing. With neither alarm bit set, the
						// stored alarm is reset to 0 each time the row is bound.
						deviceManager.updateAlarm(mac, (byte) 0);
					}
					viewHolder.actionLayout.setVisibility(View.INVISIBLE);
					if ((value & 16) != 0) {
						viewHolder.deleteButton
						.setImageResource(R.drawable.heat_open);
					} else {
						viewHolder.deleteButton
						.setImageResource(R.drawable.heat_close);
					}
					// value is sign-extended to int, so & 128 still tests bit 7 when the byte is
					// negative.
					if ((value & 128) != 0) {
						viewHolder.settingsButton
						.setImageResource(R.drawable.locker_open);
					} else {
						viewHolder.settingsButton
						.setImageResource(R.drawable.locker_close);
					}
					break;
				case 8:// 窗帘
					// Bit 0 highlights open. Otherwise bit 1 highlights stop, and otherwise close
					// is highlighted. Bit 0 wins when both bits are set.
					if ((value & 1) != 0) {
						int section1 = deviceManager.getDataValue(mac, 0);
						if (section1 == 0) {
							viewHolder.editButton
							.setImageResource(R.drawable.curtain_open_open);
						} else {
							int resId = getDeviceIconRes(section1);
							viewHolder.editButton.setImageResource(resId);
						}

						int section2 = deviceManager.getDataValue(mac, 1);
						if (section2 == 0) {
							viewHolder.deleteButton
							.setImageResource(R.drawable.curtain_stop);
						} else {
							int resId = getDeviceIconAltRes(section2);
							viewHolder.deleteButton.setImageResource(resId);
						}

						int section3 = deviceManager.getDataValue(mac, 2);
						if (section3 == 0) {
							viewHolder.settingsButton
							.setImageResource(R.drawable.curtain_close);
						} else {
							int resId = getDeviceIconAltRes(section3);
							viewHolder.settingsButton.setImageResource(resId);
						}
					} else if ((value & 2) != 0) {
						int section1 = deviceManager.getDataValue(mac, 0);
						if (section1 == 0) {
							viewHolder.editButton
							.setImageResource(R.drawable.curtain_open);
						} else {
							int resId = getDeviceIconAltRes(section1);
							viewHolder.editButton.setImageResource(resId);
						}

						int section2 = deviceManager.getDataValue(mac, 1);
						if (section2 == 0) {
							viewHolder.deleteButton
							.setImageResource(R.drawable.curtain_open_stop);
						} else {
							int resId = getDeviceIconRes(section2);
							viewHolder.deleteButton.setImageResource(resId);
						}

						int section3 = deviceManager.getDataValue(mac, 2);
						if (section3 == 0) {
							viewHolder.settingsButton
							.setImageResource(R.drawable.curtain_close);
						} else {
							int resId = getDeviceIconAltRes(section3);
							viewHolder.settingsButton.setImageResource(resId);
						}
					} else {
						int section1 = deviceManager.getDataValue(mac, 0);
						if (section1 == 0) {
							viewHolder.editButton
							.setImageResource(R.drawable.curtain_open);
						} else {
							int resId = getDeviceIconAltRes(section1);
							viewHolder.editButton.setImageResource(resId);
						}

						int section2 = deviceManager.getDataValue(mac, 1);
						if (section2 == 0) {
							viewHolder.deleteButton
							.setImageResource(R.drawable.curtain_stop);
						} else {
							int resId = getDeviceIconAltRes(section2);
							viewHolder.deleteButton.setImageResource(resId);
						}

						int section3 = deviceManager.getDataValue(mac, 2);
						if (section3 == 0) {
							viewHolder.settingsButton
							.setImageResource(R.drawable.curtain_open_close);
						} else {
							int resId = getDeviceIconRes(section3);
							viewHolder.settingsButton.setImageResource(resId);
						}
					}
					break;
				// Single-output kinds hide the outer rows and draw bit 0 on the middle button from
				// icon slot 1.
				case 1:
					viewHolder.firstRow.setVisibility(View.INVISIBLE);
					viewHolder.detailLayout.setVisibility(View.INVISIBLE);
					if ((value & 1) != 0) {
						int section1 = deviceManager.getDataValue(mac, 1);
						if (section1 == 0) {
							Log.d("竟然走这个", "----------");
							viewHolder.deleteButton
							.setImageResource(R.drawable.new_item_light_on);
						} else {
							Log.d("一位灯换图", "------------");
							int resId = getDeviceIconRes(section1);
							viewHolder.deleteButton.setImageResource(resId);
						}
					} else {
						int section1 = deviceManager.getDataValue(mac, 1);
						if (section1 == 0) {
							viewHolder.deleteButton
							.setImageResource(R.drawable.new_item_light_off);
						} else {
							int resId = getDeviceIconAltRes(section1);
							viewHolder.deleteButton.setImageResource(resId);
						}
					}
					break;
				case 10: {
					viewHolder.firstRow.setVisibility(View.INVISIBLE);
					viewHolder.detailLayout.setVisibility(View.INVISIBLE);
					int section1 = deviceManager.getDataValue(mac, 1);
					if (section1 == 0) {
						viewHolder.deleteButton
						.setImageResource(R.drawable.roomicon);
					} else {
						int resId = getDeviceIconRes(section1);
						viewHolder.deleteButton.setImageResource(resId);
					}
					break;
				}
				case 12: {
					viewHolder.firstRow.setVisibility(View.INVISIBLE);
					viewHolder.detailLayout.setVisibility(View.INVISIBLE);
					int section1 = deviceManager.getDataValue(mac, 1);
					if (section1 == 0) {
						viewHolder.deleteButton
						.setImageResource(R.drawable.ipicon);
					} else {
						int resId = getDeviceIconRes(section1);
						viewHolder.deleteButton.setImageResource(resId);
					}
					break;
				}
				case 13:
					viewHolder.firstRow.setVisibility(View.INVISIBLE);
					viewHolder.detailLayout.setVisibility(View.INVISIBLE);
					break;
				case 14:
					viewHolder.firstRow.setVisibility(View.INVISIBLE);
					viewHolder.detailLayout.setVisibility(View.INVISIBLE);
					if ((value & 1) != 0) {
						int section1 = deviceManager.getDataValue(mac, 1);
						if (section1 == 0) {
							viewHolder.deleteButton
							.setImageResource(R.drawable.newsocketopen);
						} else {
							int resId = getDeviceIconRes(section1);
							viewHolder.deleteButton.setImageResource(resId);
						}
					} else {
						int section1 = deviceManager.getDataValue(mac, 1);
						if (section1 == 0) {
							viewHolder.deleteButton
							.setImageResource(R.drawable.newsocketclose);
						} else {
							int resId = getDeviceIconAltRes(section1);
							viewHolder.deleteButton.setImageResource(resId);
						}
					}
					break;
				case 7:
				case 33:
					viewHolder.firstRow.setVisibility(View.INVISIBLE);
					viewHolder.detailLayout.setVisibility(View.INVISIBLE);
					if ((value & 1) != 0) {
						int section1 = deviceManager.getDataValue(mac, 1);
						if (section1 == 0) {
							viewHolder.deleteButton
									.setImageResource(R.drawable.socke_open);
						} else {
							int resId = getDeviceIconRes(section1);
							viewHolder.deleteButton.setImageResource(resId);
						}
					} else {
						int section1 = deviceManager.getDataValue(mac, 1);
						if (section1 == 0) {
							viewHolder.deleteButton
									.setImageResource(R.drawable.socke_close);
						} else {
							int resId = getDeviceIconAltRes(section1);
							viewHolder.deleteButton.setImageResource(resId);
						}
					}
					break;
				case 18:
					// This runs every time a kind 18 row is bound, not once per device.
					deviceManager.insertShineiji(mac);
					viewHolder.actionLayout.setVisibility(View.INVISIBLE);

					if ((value & 0x1) != 0) {
						viewHolder.editButton
								.setImageResource(R.drawable.alarm_bufang);
					} else {
						viewHolder.editButton
								.setImageResource(R.drawable.alarm_chefang);
					}

					viewHolder.settingsButton
							.setImageResource(R.drawable.alarm_log);

					// While the row is drawn, a stored backup value of "alarm" is rewritten to
					// "benfen". A null value is left alone.
					String documentDir = deviceManager
							.getRegisterBackup(mac);
					if (documentDir != null
							&& documentDir.equals("alarm")) {
						deviceManager.updateRegisterBackup(mac,
								"benfen");
					}
					break;
				case 31:
					viewHolder.firstRow.setVisibility(View.INVISIBLE);
					viewHolder.detailLayout.setVisibility(View.INVISIBLE);
					if ((value & 1) != 0) {
						int section1 = deviceManager.getDataValue(mac, 1);
						if (section1 == 0) {
							Log.d("pentou", "----------");
							viewHolder.deleteButton
									.setImageResource(R.drawable.deviceicon13);
						} else {
							Log.d("pentou1", "------------");
							int resId = getDeviceIconRes(section1);
							viewHolder.deleteButton.setImageResource(resId);
						}
					} else {
						int section2 = deviceManager.getDataValue(mac, 1);
						if (section2 == 0) {
							viewHolder.deleteButton
									.setImageResource(R.drawable.deviceiconb13);
						} else {
							int resId = getDeviceIconAltRes(section2);
							viewHolder.deleteButton.setImageResource(resId);
						}
					}
					break;
				default:
					break;
				}

				// For every kind that uses device_right_cell, the names are applied after the
				// inner switch has set the icons.
				viewHolder.nameText.setText(deviceManager.getName1(mac));
				viewHolder.idText.setText(deviceManager.getName2(mac));
				viewHolder.statusText.setText(deviceManager.getName3(mac));

				viewHolder.editButton.setTag(position);
				viewHolder.deleteButton.setTag(position);
				viewHolder.settingsButton.setTag(position);

				viewHolder.editButton
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (!UiState.dragMode) {
									int position = (Integer) v.getTag();
									handleItemClick(position, 0);
								}
							}
						});

				viewHolder.deleteButton
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (!UiState.dragMode) {
									int position = (Integer) v.getTag();
									handleItemClick(position, 1);
								}
							}
						});

				viewHolder.settingsButton
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (!UiState.dragMode) {
									int position = (Integer) v.getTag();
									handleItemClick(position, 2);
								}
							}
						});
				viewHolder.editButton
						.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								if (!UiState.dragMode) {
									int position = (Integer) v.getTag();
									// The row and button are stored before the dialog opens.
									// pressKind is 0, 1 or 2 for the left, middle and right
									// button.
									lastSelectedIndex = position;
									pressKind = 0;
									showPictureDialog(position, 0);
								}
								return true;
							}
						});
				viewHolder.deleteButton
						.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								if (!UiState.dragMode) {
									int position = (Integer) v.getTag();
									lastSelectedIndex = position;
									pressKind = 1;
									showPictureDialog(position, 1);
								}
								return true;
							}
						});
				viewHolder.settingsButton
						.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								if (!UiState.dragMode) {
									int position = (Integer) v.getTag();
									lastSelectedIndex = position;
									pressKind = 2;
									showPictureDialog(position, 2);
								}
								return true;
							}
						});
				break;
			}

            //以下是在线离线状态。
            netKind = deviceManager.getNetKindOrDefault(mac);
            // Lock value 1 shows the lock icon. A set schedule flag shows the timer icon.
            lock = deviceManager.getLock(mac);
            hasTimerOff = deviceManager.hasScheduleFlag(mac);

            // Sets the kind icon and status markers. Net kind 5 is drawn as local, 6 as remote,
            // and any other value as offline.
            switch (kind) {
                case 1:
                    viewHolder.kindButton.setImageResource(R.drawable.light);
                    if(lock == 1){
                        viewHolder.lockIcon.setVisibility(View.VISIBLE);
                    }else{
                        viewHolder.lockIcon.setVisibility(View.INVISIBLE);
                    }
                    if(hasTimerOff){
                        viewHolder.lockIcon2.setVisibility(View.VISIBLE);
                    }else{
                        viewHolder.lockIcon2.setVisibility(View.INVISIBLE);
                    }
                    if (netKind == 5) {
                        viewHolder.netIcon
                                .setImageResource(R.drawable.new_local_line);
                    } else if (netKind == 6) {
                        viewHolder.netIcon
                                .setImageResource(R.drawable.new_remote_line);
                    } else {
                        viewHolder.netIcon
                                .setImageResource(R.drawable.new_off_line);
                    }
                    break;
                case 2:
                    viewHolder.kindButton.setImageResource(R.drawable.light);
                    if(lock == 1){
                        viewHolder.lockIcon.setVisibility(View.VISIBLE);
                    }else{
                        viewHolder.lockIcon.setVisibility(View.INVISIBLE);
                    }
                    if(hasTimerOff){
                        viewHolder.lockIcon2.setVisibility(View.VISIBLE);
                    }else{
                        viewHolder.lockIcon2.setVisibility(View.INVISIBLE);
                    }
                    if (netKind == 5) {
                        viewHolder.netIcon
                                .setImageResource(R.drawable.new_local_line);
                    } else if (netKind == 6) {
                        viewHolder.netIcon
                                .setImageResource(R.drawable.new_remote_line);
                    } else {
                        viewHolder.netIcon
                                .setImageResource(R.drawable.new_off_line);
                    }
                    break;
                case 3:
                    viewHolder.kindButton.setImageResource(R.drawable.light);
                    if(lock == 1){
                        viewHolder.lockIcon.setVisibility(View.VISIBLE);
                    }else{
                        viewHolder.lockIcon.setVisibility(View.INVISIBLE);
                    }
                    if(hasTimerOff){
                        viewHolder.lockIcon2.setVisibility(View.VISIBLE);
                    }else{
                        viewHolder.lockIcon2.setVisibility(View.INVISIBLE);
                    }
                    if (netKind == 5) {
                        viewHolder.netIcon
                                .setImageResource(R.drawable.new_local_line);
                    } else if (netKind == 6) {
                        viewHolder.netIcon
                                .setImageResource(R.drawable.new_remote_line);
                    } else {
                        viewHolder.netIcon
                                .setImageResource(R.drawable.new_off_line);
                    }
                    break;
                case 4:
                    viewHolder.kindButton.setImageResource(R.drawable.dimmer_icon);
                    if(lock == 1){
                        viewHolder.lockIcon.setVisibility(View.VISIBLE);
                    }else{
                        viewHolder.lockIcon.setVisibility(View.INVISIBLE);
                    }
                    if(hasTimerOff){
                        viewHolder.lockIcon2.setVisibility(View.VISIBLE);
                    }else{
                        viewHolder.lockIcon2.setVisibility(View.INVISIBLE);
                    }
                    if (netKind == 5) {
                        viewHolder.netIcon
                                .setImageResource(R.drawable.new_local_line);
                    } else if (netKind == 6) {
                        viewHolder.netIcon
                                .setImageResource(R.drawable.new_remote_line);
                    } else {
                        viewHolder.netIcon
                                .setImageResource(R.drawable.new_off_line);
                    }
                    break;
                case 5:
                    viewHolder.kindButton.setImageResource(R.drawable.feng_icon);
                    if(lock == 1){
                        viewHolder.lockIcon.setVisibility(View.VISIBLE);
                    }else{
                        viewHolder.lockIcon.setVisibility(View.INVISIBLE);
                    }
                    if(hasTimerOff){
                        viewHolder.lockIcon2.setVisibility(View.VISIBLE);
                    }else{
                        viewHolder.lockIcon2.setVisibility(View.INVISIBLE);
                    }
                    if (netKind == 5) {
                        viewHolder.netIcon
                                .setImageResource(R.drawable.new_local_line);
                    } else if (netKind == 6) {
                        viewHolder.netIcon
                                .setImageResource(R.drawable.new_remote_line);
                    } else {
                        viewHolder.netIcon
                                .setImageResource(R.drawable.new_off_line);
                    }
                    break;
                case 6:
                    viewHolder.kindButton.setImageResource(R.drawable.ir_icon);
                    if(lock == 1){
                        viewHolder.lockIcon.setVisibility(View.VISIBLE);
                    }else{
                        viewHolder.lockIcon.setVisibility(View.INVISIBLE);
                    }
                    if(hasTimerOff){
                        viewHolder.lockIcon2.setVisibility(View.VISIBLE);
                    }else{
                        viewHolder.lockIcon2.setVisibility(View.INVISIBLE);
                    }
                    if (netKind == 5) {
                        viewHolder.netIcon
                                .setImageResource(R.drawable.new_local_line);
                    } else if (netKind == 6) {
                        viewHolder.netIcon
                                .setImageResource(R.drawable.new_remote_line);
                    } else {
                        viewHolder.netIcon
                                .setImageResource(R.drawable.new_off_line);
                    }
                    break;
                case 18:
                    viewHolder.kindButton
                            .setImageResource(R.drawable.alarm_icon);
                    // Only this kind uses alarmIcon from the outer row. It is shown when the
                    // device has no register.
                    if (deviceManager.hasRegister(mac)) {
                        viewHolder.alarmIcon.setVisibility(View.INVISIBLE);
                    } else {
                        viewHolder.alarmIcon.setVisibility(View.VISIBLE);
                    }
                    if(lock == 1){
                        viewHolder.lockIcon.setVisibility(View.VISIBLE);
                    }else{
                        viewHolder.lockIcon.setVisibility(View.INVISIBLE);
                    }
                    if(hasTimerOff){
                        viewHolder.lockIcon2.setVisibility(View.VISIBLE);
                    }else{
                        viewHolder.lockIcon2.setVisibility(View.INVISIBLE);
                    }
                    if (netKind == 5) {
                        viewHolder.netIcon
                                .setImageResource(R.drawable.new_local_line);
                    } else if (netKind == 6) {
                        viewHolder.netIcon
                                .setImageResource(R.drawable.new_remote_line);
                    } else {
                        viewHolder.netIcon
                                .setImageResource(R.drawable.new_off_line);
                    }
                    break;
                case 9:
                    viewHolder.kindButton
                            .setImageResource(R.drawable.shineiji_icon);
                    if(lock == 1){
                        viewHolder.lockIcon.setVisibility(View.VISIBLE);
                    }else{
                        viewHolder.lockIcon.setVisibility(View.INVISIBLE);
                    }
                    if(hasTimerOff){
                        viewHolder.lockIcon2.setVisibility(View.VISIBLE);
                    }else{
                        viewHolder.lockIcon2.setVisibility(View.INVISIBLE);
                    }
                    if (netKind == 5) {
                        viewHolder.netIcon
                                .setImageResource(R.drawable.new_local_line);
                    } else if (netKind == 6) {
                        viewHolder.netIcon
                                .setImageResource(R.drawable.new_remote_line);
                    } else {
                        viewHolder.netIcon
                                .setImageResource(R.drawable.new_off_line);
                    }
                    break;
			case 31:
				viewHolder.kindButton.setImageResource(R.drawable.kind_pentou);
				if(lock == 1){
					viewHolder.lockIcon.setVisibility(View.VISIBLE);
				}else{
					viewHolder.lockIcon.setVisibility(View.INVISIBLE);
				}
				if(hasTimerOff){
					viewHolder.lockIcon2.setVisibility(View.VISIBLE);
				}else{
					viewHolder.lockIcon2.setVisibility(View.INVISIBLE);
				}
				if (netKind == 5) {
					viewHolder.netIcon
					.setImageResource(R.drawable.new_local_line);
				} else if (netKind == 6) {
					viewHolder.netIcon
					.setImageResource(R.drawable.new_remote_line);
				} else {
					viewHolder.netIcon
					.setImageResource(R.drawable.new_off_line);
				}
				break;
			case 7:
			case 33:
				viewHolder.kindButton.setImageResource(R.drawable.sock_icon);
				if(lock == 1){
					viewHolder.lockIcon.setVisibility(View.VISIBLE);
				}else{
					viewHolder.lockIcon.setVisibility(View.INVISIBLE);
				}
				if(hasTimerOff){
					viewHolder.lockIcon2.setVisibility(View.VISIBLE);
				}else{
					viewHolder.lockIcon2.setVisibility(View.INVISIBLE);
				}
				if (netKind == 5) {
					viewHolder.netIcon
					.setImageResource(R.drawable.new_local_line);
				} else if (netKind == 6) {
					viewHolder.netIcon
					.setImageResource(R.drawable.new_remote_line);
				} else {
					viewHolder.netIcon
					.setImageResource(R.drawable.new_off_line);
				}
				break;
			case 16:
				viewHolder.kindButton.setImageResource(R.drawable.curtain_kind);
				if(lock == 1){
					viewHolder.lockIcon.setVisibility(View.VISIBLE);
				}else{
					viewHolder.lockIcon.setVisibility(View.INVISIBLE);
				}
				if(hasTimerOff){
					viewHolder.lockIcon2.setVisibility(View.VISIBLE);
				}else{
					viewHolder.lockIcon2.setVisibility(View.INVISIBLE);
				}
				if (netKind == 5) {
					viewHolder.netIcon
					.setImageResource(R.drawable.new_local_line);
				} else if (netKind == 6) {
					viewHolder.netIcon
					.setImageResource(R.drawable.new_remote_line);
				} else {
					viewHolder.netIcon
					.setImageResource(R.drawable.new_off_line);
				}
				break;
			case 8:
				viewHolder.kindButton.setImageResource(R.drawable.curtain_kind);
				if(lock == 1){
					viewHolder.lockIcon.setVisibility(View.VISIBLE);
				}else{
					viewHolder.lockIcon.setVisibility(View.INVISIBLE);
				}
				if(hasTimerOff){
					viewHolder.lockIcon2.setVisibility(View.VISIBLE);
				}else{
					viewHolder.lockIcon2.setVisibility(View.INVISIBLE);
				}
				if (netKind == 5) {
					viewHolder.netIcon
					.setImageResource(R.drawable.new_local_line);
				} else if (netKind == 6) {
					viewHolder.netIcon
					.setImageResource(R.drawable.new_remote_line);
				} else {
					viewHolder.netIcon
					.setImageResource(R.drawable.new_off_line);
				}
				break;
			case 12:
				viewHolder.kindButton.setImageResource(R.drawable.ip_icon);
				// Kind 12 always hides both markers and leaves netIcon as the layout sets it.
				viewHolder.lockIcon.setVisibility(View.INVISIBLE);
				viewHolder.lockIcon2.setVisibility(View.INVISIBLE);
				break;
			case 14:
				viewHolder.kindButton.setImageResource(R.drawable.sock_icon);
				if(lock == 1){
					viewHolder.lockIcon.setVisibility(View.VISIBLE);
				}else{
					viewHolder.lockIcon.setVisibility(View.INVISIBLE);
				}
				if(hasTimerOff){
					viewHolder.lockIcon2.setVisibility(View.VISIBLE);
				}else{
					viewHolder.lockIcon2.setVisibility(View.INVISIBLE);
				}
				if (netKind == 5) {
					viewHolder.netIcon
					.setImageResource(R.drawable.new_local_line);
				} else if (netKind == 6) {
					viewHolder.netIcon
					.setImageResource(R.drawable.new_remote_line);
				} else {
					viewHolder.netIcon
					.setImageResource(R.drawable.new_off_line);
				}
				break;
            case 11:
                viewHolder.kindButton
                        .setImageResource(R.drawable.heatpic);
                if(lock == 1){
                    viewHolder.lockIcon.setVisibility(View.VISIBLE);
                }else{
                    viewHolder.lockIcon.setVisibility(View.INVISIBLE);
                }
                if(hasTimerOff){
                    viewHolder.lockIcon2.setVisibility(View.VISIBLE);
                }else{
                    viewHolder.lockIcon2.setVisibility(View.INVISIBLE);
                }
                if (netKind == 5) {
                    viewHolder.netIcon
                            .setImageResource(R.drawable.new_local_line);
                } else if (netKind == 6) {
                    viewHolder.netIcon
                            .setImageResource(R.drawable.new_remote_line);
                } else {
                    viewHolder.netIcon
                            .setImageResource(R.drawable.new_off_line);
                }
                break;
            case 13:
                viewHolder.kindButton
                        .setImageResource(R.drawable.pwd_icon);
                if(lock == 1){
                    viewHolder.lockIcon.setVisibility(View.VISIBLE);
                }else{
                    viewHolder.lockIcon.setVisibility(View.INVISIBLE);
                }
                if(hasTimerOff){
                    viewHolder.lockIcon2.setVisibility(View.VISIBLE);
                }else{
                    viewHolder.lockIcon2.setVisibility(View.INVISIBLE);
                }
                if (netKind == 5) {
                    viewHolder.netIcon
                            .setImageResource(R.drawable.new_local_line);
                } else if (netKind == 6) {
                    viewHolder.netIcon
                            .setImageResource(R.drawable.new_remote_line);
                } else {
                    viewHolder.netIcon
                            .setImageResource(R.drawable.new_off_line);
                }
                break;
            // Room rows set only the kind icon. Their layout binds no lock or net views, so those
            // holder fields are null here.
            case 10:
                viewHolder.kindButton
                        .setImageResource(R.drawable.room_icon);
                break;
			// Kinds not listed here keep the kind icon that device_left_cell supplies.
			default:
				break;
			}

           //加载路径
            boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);//判断sd卡是否存在
            // A photo named after the mac in AMYPIC on external storage replaces the kind icon. It
            // is decoded at full size every time the row is bound. If decoding fails, decodeFile
            // returns null and the icon is cleared.
            File file = new File(Environment.getExternalStorageDirectory() + "/AMYPIC", mac + ".jpg");
            if (sdCardExist && file.exists()) {
                Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath());
				viewHolder.kindButton.setImageBitmap(bm);
            }
			// The click and long-click handlers on kindButton apply to every kind, including those
			// with their own cell layouts.
			viewHolder.kindButton.setTag(position);
			viewHolder.kindButton
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!UiState.dragMode) {
								int position = (Integer) v.getTag();
								handleItemSelect(position);
							}
						}
					});
			viewHolder.kindButton
					.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							if (!UiState.dragMode) {
								int position = (Integer) v.getTag();
								handleItemAction(position);
							}
							return true;
						}
					});

			LinearLayout linearLayout = (LinearLayout) view
					.findViewById(R.id.device_item_all_linearlayout);
			// This cast needs device_item_all_linearlayout to sit inside a LinearLayout. Margins
			// are in pixels: 1 at top and bottom, 5 at left and right.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) linearLayout
					.getLayoutParams();
			params.topMargin = 1;
			params.bottomMargin = 1;
			params.leftMargin = 5;
			params.rightMargin = 5;
			// The params are changed in place, so they are set again here to apply the new
			// margins.
			linearLayout.setLayoutParams(params);
			// The row's tag is replaced with its Integer position. Anything that reads the row tag
			// after getView gets a position, not a DeviceViewHolder.
			view.setTag(position);
			return view;
		}
	}

}
