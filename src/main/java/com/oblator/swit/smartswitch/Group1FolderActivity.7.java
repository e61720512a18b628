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
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Activity showing a device list whose rows are built by DeviceAdapter from SwitchDatabase, one
 * row per id in deviceIds.
 */
@SuppressWarnings("deprecation")
public class Group1FolderActivity extends BaseActivity implements Runnable {

	private ImageButton backButton;
	private Button actionButton;
	/**
	 * Last progress the user dragged a dimmer or curtain bar to. One field is shared by every row,
	 * so it holds the latest user move on any row. It is sent when a drag ends.
	 */
	private byte seekValue;
	private ImageView headerImage;
	private ImageView footerImage;
	/**
	 * Row position of the last long-pressed slot, kept after the listener returns.
	 */
	private int counter;
	
	
	private boolean firstLoad = true;
	private SwitchDatabase deviceManager = SwitchDatabase.getInstance();
	/**
	 * Indexed by list position. getView reads deviceIds[position], so it must be at least as long
	 * as the adapter's item count.
	 */
	private String[] deviceIds;

	private ArrayList<HashMap<String, Object>> deviceList;

	private String currentMac;
	
	/**
	 * Slot of the last long-pressed button: 0, 1 or 2.
	 */
	private int dataType;
	private EditText inputEdit;

	
	public final int ackCode;
	public final int defaultTimeout;
	public final int curtainType;
	public final int alarmType;
	public final int irType;
	public final int cancelMessage;
	public final int cameraMenuId;
	public final int errorMessage;
	public final int msgError;


	public MessageHandler handler;
	Handler uiHandler;
	ProgressDialog progressDialog;

	public boolean busy;

	// 显示设备
	private class DeviceAdapter extends SimpleAdapter {

		/**
		 * View references for one row. Which fields are filled depends on the layout chosen for
		 * the device kind; unused fields stay null.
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
		 * Builds every row from SwitchDatabase state looked up by the row's id, not from the
		 * adapter map. It picks a layout by kind, sets the per-slot icons from the state byte,
		 * then the kind, lock, schedule and network icons, then wires the listeners.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String mac;
			int res;
			int value;

			ViewHolder holder = new ViewHolder();
			// A fresh row is inflated on every call and convertView is never reused. Listeners and
			// icons therefore never carry over from another row.
			convertView = LayoutInflater.from(Group1FolderActivity.this)
					.inflate(R.layout.device_left_cell, null);
			// This holder tag is replaced by the Integer position at the end of the method.
			convertView.setTag(holder);

			@SuppressWarnings("unchecked")
			HashMap<String, Object> data = (HashMap<String, Object>) deviceList
					.get(position);

			holder.footerLayout = (LinearLayout) convertView
					.findViewById(R.id.device_right_linearlayout);
			holder.kindButton = (ImageButton) convertView
					.findViewById(R.id.device_kind);
			// Id of this row. All per-device lookups below use it as the key.
			mac = deviceIds[position];

			// Signed byte of device state. Bit tests use the sign-extended int, so a test of bit
			// 128 is true exactly when this byte is negative.
			byte temp_value = deviceManager.getValue(mac);

			byte kind = deviceManager.getKind(mac);

			// Kinds 4, 6 and 16 get their own layouts below. Every other kind, including unknown
			// ones, uses the three-button cell.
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


				// Slots map as firstButton = 0, recordButton = 1 and snapButton = 2. A stored data
				// value of 0 selects the built-in drawable. Any other value selects a custom icon:
				// getDeviceIconRes for the lit state and getDeviceIconBRes for the unlit one. With
				// no default case, unknown kinds keep the layout's own images.
				switch (kind) {

				// Single channel on the middle slot, driven by bit 0. The side slots are hidden.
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

				// Two channels on the outer slots. Bit 0 drives slot 0 and bit 1 drives slot 2,
				// while the centre stays hidden.
				case 2://2位灯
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
					
				// Bits 0, 1 and 2 drive slots 0, 1 and 2. For example, state 5 (binary 101) lights
				// first and snap and leaves record unlit.
				case 3:// 3位灯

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

				// Exactly one slot is lit, chosen by threshold. At 100 or more it is slot 2, from
				// 60 it is slot 1, from 30 it is slot 0, and below 30 none is lit. The state is a
				// signed byte, so stored values above 127 read negative and land in the last
				// branch.
				case 5://风扇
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

				// Bit 0 lights slot 0, otherwise bit 1 lights slot 1, otherwise slot 2 is lit. Bit
				// 0 is tested first, so if both bits are set only slot 0 is lit.
				case 8://窗帘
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

				// Bit 0 and bit 1 select the mode icon, with bit 0 taking precedence.
				case 9:// 防盗器
					if ((temp_value & 1) != 0) {
						holder.firstButton
								.setImageResource(R.drawable.out_alarm);
					} else if ((temp_value & 2) != 0) {
						holder.firstButton
								.setImageResource(R.drawable.home_alarm);
					} else {
						holder.firstButton
								.setImageResource(R.drawable.no_alarm);
						// Drawing a row writes to the database. Each time neither mode bit is set,
						// the stored alarm value for this id is set to 0.
						deviceManager.updateAlarm(mac, (byte) 0);
					}

					// Bit 4 selects the heat icon on slot 1.
					if ((temp_value & 16) != 0) {
						holder.recordButton
								.setImageResource(R.drawable.heat_open);
					} else {
						holder.recordButton
								.setImageResource(R.drawable.heat_close);
					}
					// Bit 7. Because of sign extension this is true whenever the state byte is
					// negative.
					if ((temp_value & 128) != 0) {
						holder.snapButton
								.setImageResource(R.drawable.locker_open);
					} else {
						holder.snapButton
								.setImageResource(R.drawable.locker_close);
					}
					break;

				// No state bit is used here. The middle slot shows the room icon or its custom
				// icon.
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
					
				// Kinds 7 and 33 share the same single-slot rendering, driven by bit 0.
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
				// Same shape as the socket case, driven by bit 0, but with its own built-in
				// drawables.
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

				// Only the side slots are hidden. No slot icon is set, so the middle slot shows
				// the layout default.
				case 13:

					holder.leftLayout.setVisibility(View.INVISIBLE);
					holder.infoLayout.setVisibility(View.INVISIBLE);
					break;

				// Single-slot icon with no state bit involved.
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

				// Single slot driven by bit 0.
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


				// The three name lines are filled for every kind that uses the three-button cell.
				String levelString = null;
				levelString = deviceManager.getName1(mac);
				holder.nameText.setText(levelString);

				levelString = deviceManager.getName2(mac);
				holder.addressText.setText(levelString);

				levelString = deviceManager.getName3(mac);
				holder.extraText.setText(levelString);

				// The position is stored as an Integer. The click listeners unbox it to find the
				// row.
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
				
				// The row and slot are stored in counter and dataType before the picture dialog
				// opens.
				holder.firstButton
						.setOnLongClickListener(new OnLongClickListener() {

							@Override
							public boolean onLongClick(View v) {
								int k = (Integer) v.getTag();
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
				// The IR cell has no third button. Only recordButton, slot 1, is wired.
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


				holder.leftLayout.setVisibility(View.INVISIBLE);
				holder.recordButton
						.setImageResource(R.drawable.iricon);


				String levelString = null;
				levelString = deviceManager.getName1(mac);
				holder.nameText.setText(levelString);

				levelString = deviceManager.getName2(mac);
				holder.addressText.setText(levelString);

				// A negative value has 128 added, which keeps its low seven bits. For example,
				// -106 becomes 22 and shows as 22℃. Values from -128 to -1 map to 0 to 127 and are
				// shown without a sign.
				int signal = deviceManager.getAlarm(mac);
				// 最高位为正负
				if (signal < 0) {
					signal = signal + 128;
				}
				// 低7位为数値

				holder.extraText.setText(signal + "℃");
				// Exactly 16 is shown green, and 15 or below is shown blue.
				if (signal >= 16) { // 不低于16度 绿色
					holder.extraText.setTextColor(Color.GREEN);
				} else { // 低于16度 蓝色
					holder.extraText.setTextColor(Color.BLUE);
				}

				// recordButton is the only tagged control here. Its listeners read this position.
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
				// New-curtain row: a name label and a 0–100 position bar, with no slot buttons.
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
				// The name label carries the position so that a long press can rename this row's
				// slot 0.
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



				// The state byte becomes the bar position. ProgressBar clamps out-of-range values,
				// so a negative state shows 0 and anything from 101 to 127 shows 100.
				holder.progressBar.setMax(100);
				holder.progressBar.setProgress(temp_value);
				holder.progressBar.setTag(position);
				holder.progressBar
						.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
							// Only the end of a drag sends a command. It uses the shared seekValue
							// and this row's network kind.
							public void onStopTrackingTouch(SeekBar seekBar) {
								if (!UiState.dragMode) {
									int k = (Integer) seekBar.getTag();
									sendCommand(k, seekValue,
											deviceManager.getNetKindOrDefault(deviceIds[k]));
								}
								
							}

							public void onStartTrackingTouch(SeekBar seekBar) {
								logMessage(firstLoad, " seekar start ");
							}

							public void onProgressChanged(SeekBar seekBar,
									int progress, boolean fromUser) {
								// Only user moves are recorded. Setting progress from code above
								// must not overwrite seekValue.
								if (fromUser) {

									// Progress is 0 to 100, so the value fits in a byte without
									// wrapping.
									seekValue = (byte) progress;

								}
							}
						});

			}else {
				// This branch is reached only for kind 4, because 6 and 16 are handled above.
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
									sendCommand(k, seekValue,
											deviceManager.getNetKindOrDefault(deviceIds[k]));
								}
								
							}

							public void onStartTrackingTouch(SeekBar seekBar) {
								logMessage(firstLoad, " seekar start ");
							}

							public void onProgressChanged(SeekBar seekBar,
									int progress, boolean fromUser) {
								if (fromUser) {

									seekValue = (byte) progress;

								}
							}
						});

			}

			// Values 5, 6 and 7 choose the local, remote and offline link icons below. Any other
			// value leaves the layout's icon as it is.
			byte netType = deviceManager.getNetKindOrDefault(mac);

			byte lockState = deviceManager.getLock(mac);
			boolean planExist = deviceManager.hasScheduleFlag(mac);

			// Sets the kind icon and the lock, schedule and link indicators. A lock state of
			// exactly 1 shows the lock icon, and a true schedule flag shows signalIcon.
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

			// Rooms always hide the lock and schedule icons and set no link icon.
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

			// IP rows always hide the lock and schedule icons and set no link icon.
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

			// A photo named after the id in AMYPIC on external storage replaces the kind icon. It
			// has to run after the switch above, or the kind icon would overwrite it.
			String sdStatus = Environment.getExternalStorageState();
			File file = new File((Environment.getExternalStorageDirectory() + "/AMYPIC"), mac+".jpg");
			// The storage state is checked first, and the file is only probed when storage is
			// mounted.
			if (sdStatus.equals(Environment.MEDIA_MOUNTED)&&file.exists()){
				// decodeFile returns null for an unreadable image. The kind button is then left
				// with no image.
				Bitmap scaedBitmap=BitmapFactory.decodeFile(file.getAbsolutePath());
				holder.kindButton.setImageBitmap(scaedBitmap);
			}

			holder.kindButton.setTag(position);

			// A tap on the kind icon toggles the device. A long press opens the per-device action
			// instead, and both are ignored while interaction is locked.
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

			// The cast requires the parent of this view in device_left_cell to be a LinearLayout.
			LinearLayout linearLayout = (LinearLayout) convertView
					.findViewById(R.id.device_item_all_linearlayout);
			LinearLayout.LayoutParams layoutParams = (LayoutParams) linearLayout
					.getLayoutParams();

			// Margins are in pixels: 1 above and below, 5 on each side.
			layoutParams.topMargin = 1;
			layoutParams.bottomMargin = 1;
			layoutParams.leftMargin = 5;
			layoutParams.rightMargin = 5;
			
	
			linearLayout.setLayoutParams(layoutParams);

			// The row tag ends up as the Integer position, replacing the holder set above.
			convertView.setTag(position);
			return convertView;
		}
	}
}
