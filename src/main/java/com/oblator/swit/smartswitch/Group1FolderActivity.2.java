package com.oblator.swit.smartswitch;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import com.oblator.camera.PlayVideoFragment;
import com.oblator.irswitch.IrMainActivity;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Group1FolderActivity extends BaseActivity implements Runnable {
	private FrameLayout cameraContainer;
	private LinearLayout folderLayout;
	private LinearLayout contentLayout;
	private LinearLayout rootLayout;
	private DragGridView dragGridView;
	private SwitchDatabase deviceManager = SwitchDatabase.getInstance();

	
	private PlayVideoFragment videoFragment;

	
	private  ArrayList<HashMap<String, Object>> deviceList;
	private boolean firstLoad = true;

	private ImageButton backButton;
	/**
	 * Set before the rename dialog opens. Together with currentSubIndex, it identifies which row
	 * and which name slot the dialog concerns.
	 */
	private int selectedPosition;
	private int currentSubIndex;
	private boolean irOpening;
	private EditText nameEdit;
	private boolean collecting;

	private EditText alarmNameEdit1;
	private EditText alarmNameEdit2;
	private EditText alarmNameEdit3;
	private EditText alarmNameEdit4;
	private EditText alarmNameEdit5;
	private EditText alarmNameEdit6;
	private EditText alarmNameEdit7;
	private EditText alarmNameEdit8;
	private AlertDialog dialog3;
	private ImageView homeAlarmIcon;
	private ImageView headerImage;
	private ImageView footerImage;

	private String currentMac;
	private String alarmMac;
	private String[][] alarmTable ;
	private int alarmCount;
	private String[] alarmValues;
	private int currentIndex;
	private int alarmStatus;
	public  MessageHandler handler;
	private DeviceAdapter adapter;
	ProgressDialog progressDialog;
	public final int ackCode;
	public final int defaultTimeout;
	public final int curtainType;
	public final int alarmType;
	public final int irType;
	public final int cameraMenuId;
	private  String[] deviceIds;
	Handler uiHandler;

	private void setAlarmZone(String arg1 ,byte headByte){
		String[] zonetemp = deviceManager.getShineijiNames(arg1);
		String type = this.requestCameraPermission();
		// findFlagIndex gives a 1-based zone number that is used below as index minus one, e.g.
		// zone 3 reads zonetemp[2]. A result of 0 would index -1 and throw.
		int alarmzone = this.findFlagIndex(headByte);
		deviceManager.insertAlarm(arg1, type, zonetemp[alarmzone - 1]);
	}
	

	/**
	 * getShineijiNames must return at least eight entries, one per zone field, or filling the
	 * fields throws.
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
				positiveListener);
		builder.setCancelable(true);
		builder.show();
	}
	
	private DialogInterface.OnClickListener positiveListener;
	
	/**
	 * Shows the alarm only when the stored alarm flag is 0. The flag is set to 1 before anything
	 * is drawn, so while it stays non-zero, repeated alarm frames for the same MAC return here
	 * without a second dialog, vibration or alarm record.
	 */
	public void showAlarmDialog(int resourseid, String arg1 ,byte headByte){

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
		// Same 1-based zone lookup as in setAlarmZone. The names array must cover the highest zone
		// the head byte can flag.
		alarminfoview2.setText(this.getString(R.string.alarmzone) + nameStrings[this.findFlagIndex(headByte) - 1]);
		startCameraCapture();
		long[] pattern1 = {10,100,1000,100};
		Notifier.vibrate(this, pattern1, true);
		setAlarmZone(arg1, headByte);
		AlertDialog.Builder builder = new AlertDialog.Builder(
				Group1FolderActivity.this);
		builder.setTitle(resourseid);
		builder.setIcon(R.drawable.alarm_pic).setView(enableDialogView);
		builder.setPositiveButton(getString(R.string.look), lookListener);
		builder.setCancelable(true);
		builder.show();

	}
	
	private DialogInterface.OnClickListener lookListener;
	
	/**
	 * The MAC is the six bytes starting at offset, so data must hold at least offset + 6 bytes.
	 * Control value and net kind are stored for every frame before the kind-specific handling, and
	 * the method always reports the frame as handled.
	 */
	private boolean onDeviceStatus(int offset, byte[] data, byte targetNetKind,
			byte tenKind, byte oldValue, byte newValue) {

		byte[] mac = new byte[6];
		for (int i = 0; i < 6; i++) {
			mac[i] = data[offset + i];
		}

		String device = ListDeviceActivity.bytesToMacString(mac);
		deviceManager.setControlValue(device, targetNetKind);
		deviceManager.updateNetKind(device, tenKind);

		// Only kind 9 acts further. Bit 0x80 of the target byte starts this activity's run() on a
		// new thread, and bit 0x08 raises the alarm dialog with newValue as the zone head byte.
		// Both can fire for one frame.
		switch (oldValue) {
		case 9:
			if ((targetNetKind & 0x80) > 0) {
				new Thread(this).start();
			} 
			if ((targetNetKind & 0x08) != 0) {
				this.showAlarmDialog(R.string.alarm , ListDeviceActivity.bytesToMacString(mac), newValue);
			}
			break;
		}

		return true;
	}
	
	private boolean onCurtainStatus(int offset, byte[] data, byte netKind, byte cmdId) {
		int moveLen = 6;
		byte[] mac = new byte[moveLen];
		for (int i = 0; i < moveLen; i++) {
			mac[i] = data[offset + i];
		}

		// Only commands 0x17 (lock) and 0x18 (unlock) change state. Any other command leaves the
		// lock flag alone and returns false.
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
	 * Per-key toggling. Each key flips one channel bit and keeps the others, e.g. value 0x03 with
	 * key 1 on kind 3 sends 0x03 & 0xFD = 0x01.
	 */
	private void onDeviceClick(int position , int keyIndex) {
		byte kind = deviceManager.getKind(deviceIds[position]);
		byte value = deviceManager.getValue(deviceIds[position]);
		
		switch (kind) {
			case 1:
				sendCommand(position, (value & 0x01) > 0 ? (byte)(value & 0xFE)
						: (byte)(value | 0x01),
						deviceManager.getNetKindOrDefault(deviceIds[position]));
				break;
			case 2:
				// each key toggles its own channel bit
				if (keyIndex == 0) {
					sendCommand(position, (value & 0x01) > 0 ? (byte)(value & 0xFE)
							: (byte)(value | 0x01),
							deviceManager.getNetKindOrDefault(deviceIds[position]));
				} else if (keyIndex == 2) {
					sendCommand(position, (value & 0x02) > 0 ? (byte)(value & 0xFD)
							: (byte)(value | 0x02),
							deviceManager.getNetKindOrDefault(deviceIds[position]));
				}
				break;
			case 3:
				if (keyIndex == 0) {
					sendCommand(position, (value & 0x01) > 0 ? (byte)(value & 0xFE)
							: (byte)(value | 0x01),
							deviceManager.getNetKindOrDefault(deviceIds[position]));
				} else if (keyIndex == 1) {
					sendCommand(position, (value & 0x02) > 0 ? (byte)(value & 0xFD)
							: (byte)(value | 0x02),
							deviceManager.getNetKindOrDefault(deviceIds[position]));
				} else if (keyIndex == 2) {
					sendCommand(position, (value & 0x04) > 0 ? (byte)(value & 0xFB)
							: (byte)(value | 0x04),
							deviceManager.getNetKindOrDefault(deviceIds[position]));
				}
				break;
			case 31:
				sendCommand(position, (value & 0x01) > 0 ? (byte)(value & 0xFE)
						: (byte)(value | 0x01),
						deviceManager.getNetKindOrDefault(deviceIds[position]));
				break;
			case 4: {
				break;
			}
			case 5: {
				int val5 = 0;
				// Keys map to the levels 30, 60 and 100. Any other key sends level 0.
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
			
				sendCommand(position, (byte)val5,
						deviceManager.getNetKindOrDefault(deviceIds[position]));	
				break;
			}
			case 6:
				// Both flags are set before the IR activity starts, so they are already true when
				// this activity is paused.
				collecting = true;
				irOpening = true;
				Intent irIntent = new Intent(this,IrMainActivity.class);
				irIntent.putExtra("irmac", deviceIds[position]);
				startActivity(irIntent);
				break;
			case 7:
				sendCommand(position, (value & 0x01) > 0 ? (byte)(value & 0xFE)
						: (byte)(value | 0x01),
						deviceManager.getNetKindOrDefault(deviceIds[position]));
				break;
			case 8: {
				int val8;
				// Each key selects exactly one bit (1, 2 or 4) instead of toggling, so the other
				// bits are cleared. An unknown key sends 0.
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

				sendCommand(position, (byte)val8,
						deviceManager.getNetKindOrDefault(deviceIds[position]));
				break;
			}
			case 9:
				switch (keyIndex) {
					case 0:
						// currentIndex must be set before the dialog opens because its OK handler
						// reads currentIndex, not this position.
						currentIndex = position;
						showAlarmSettingsDialog(position);
						break;
					case 1:
						break;
					case 2:
						currentIndex = position;
						// Sets bit 0x80 while keeping the current channel bits.
						sendCommand(position, (byte)(value | 0x80),
								deviceManager.getNetKindOrDefault(deviceIds[position]));			
						break;
				}
				
				break;
			case 12:
				// With a camera already showing, a tap only switches to full screen and never
				// starts a second login.
				if (videoFragment != null
						|| cameraContainer.getVisibility() == View.VISIBLE) {
					this.setFullScreen();
					return;
				} else {
					try {
						startDeviceLogin(deviceIds[position] , position);
					} catch (Exception e) {
						// The empty string is appended so a null exception message still logs, as
						// "null".
						Log.d("camera_ERROR", e.getMessage() +"");
					}
				}

				break;
			case 14:

				sendCommand(position, (value & 0x01) > 0 ? (byte)(value & 0xFE)
						: (byte)(value | 0x01),
						deviceManager.getNetKindOrDefault(deviceIds[position]));
	

				break;
			case 33:

				sendCommand(position, (value & 0x01) > 0 ? (byte)(value & 0xFE)
						: (byte)(value | 0x01),
						deviceManager.getNetKindOrDefault(deviceIds[position]));
				break;
		}
	}
	
	private void showRenameDialog(int position, int index) {
		selectedPosition = position;
		currentSubIndex = index;
		String name = "";
		// Only name slots 0 to 2 exist. Any other index opens the dialog with an empty name.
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
	 * All-on or all-off per kind. For multi-channel kinds only the low nibble counts as on, and
	 * all-on sets one bit per channel: 1, 3 (two channels) or 7 (three). For example, kind 2 with
	 * value 0x10 reads as off and sends 3. Kinds not listed send nothing.
	 */
	private void toggleDevice(int position) {
		  byte kind = deviceManager.getKind(deviceIds[position]);
		  byte value = deviceManager.getValue(deviceIds[position]);
		  switch (kind) {
			  case 1:
				  sendCommand(position, (byte) ((byte)(value & 0x0F) != 0 ? 0 : 1), deviceManager.getNetKindOrDefault(deviceIds[position]));
				  break;
			  case 2:
				  sendCommand(position, (byte) ((byte)(value & 0x0F) != 0 ? 0 : 3), deviceManager.getNetKindOrDefault(deviceIds[position]));
				  break;
			  case 3:
				  sendCommand(position, (byte) ((byte)(value & 0x0F) != 0 ? 0 : 7), deviceManager.getNetKindOrDefault(deviceIds[position]));
				  break;
			  case 4:
				  // value is a signed byte, so stored values above 127 are negative and also count
				  // as off here, sending 100.
				  sendCommand(position, (byte) (value <= 9 ? 100 : 0), deviceManager.getNetKindOrDefault(deviceIds[position]));
				  break;
			  case 5:
				  sendCommand(position, (byte) (value < 29 ? 100 : 0), deviceManager.getNetKindOrDefault(deviceIds[position]));
				  break;
			  case 7:
				  sendCommand(position, (byte) (value > 0 ? 0 : 1), deviceManager.getNetKindOrDefault(deviceIds[position]));
				  break;
			  case 8:
				  // Anything above 1 is switched to 1, while 0 or 1 is switched to 4.
				  sendCommand(position, (byte) (value > 1 ? 1 : 4), deviceManager.getNetKindOrDefault(deviceIds[position]));
				  break;
			  case 14:
				  sendCommand(position, (byte) (value > 0 ? 0 : 1), deviceManager.getNetKindOrDefault(deviceIds[position]));
				  break;
			  case 16:
				  sendCommand(position, (byte) (value <= 9 ? 100 : 0), deviceManager.getNetKindOrDefault(deviceIds[position]));
				  break;
			  case 31:
				  sendCommand(position, (byte) ((byte)(value & 0x0F) != 0 ? 0 : 1), deviceManager.getNetKindOrDefault(deviceIds[position]));
				  break;
			  case 33:
				  sendCommand(position, (byte) (value > 0 ? 0 : 1), deviceManager.getNetKindOrDefault(deviceIds[position]));
				  break;
		  }
	}
	
  	private void dispatchDeviceAction(int position) {
		// Recorded before any dialog opens so the dialog acts on this row. Kinds not listed do
		// nothing.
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
	      // Landscape selects the full-screen layout (1) and any other orientation the split
	      // layout (2).
	      int orientation = getResources().getConfiguration().orientation;
		setFullScreenLayout(orientation == Configuration.ORIENTATION_LANDSCAPE ? 1 : 2);
		Log.d("hhhhon", "====");
	 }
		// 1: full-screen camera view, otherwise split between camera and device grid
		public void setFullScreenLayout(int orientation) {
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
			if (videoFragment != null) {
				videoFragment.applyLayout();
				videoFragment.updateFullscreenIcon(orientation);
			}
		} else {
			// A height of 0 with weight 0.5 on both views splits the available height equally
			// between the device grid and the camera.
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
		private void initFolderViews() {
			folderLayout = (LinearLayout) findViewById(R.id.folder_title_linearlayout);
			dragGridView = (DragGridView) findViewById(R.id.folder_group1_list_main_menu_gridview);
			// Must run before the adapter is built, because the adapter is given deviceList.
			loadDevices();
			adapter = new DeviceAdapter(this, deviceList,
							R.layout.new_light_list_item_layout, R.layout.new_dimmer_list_item_layout ,R.layout.new_folder_list_item_layout22,
							null, null);

			dragGridView.setAdapter(adapter);
			dragGridView.setOnChangeListener(new DragGridView.OnChangeListener() {

				@Override
				public void onChange(int from, int to) {
					// The moved row is captured before swapping. Adjacent swaps then carry it from
					// `from` to `to` and shift the rows in between by one, e.g. from 1 to 4 on
					// [A,B,C,D,E] gives [A,C,D,E,B].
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
		            String xpgid = deviceIds[to];
		            deviceIds[to] = deviceIds[from];
		            deviceIds[from] = xpgid;
		            deviceList.set(to, temp);
		            adapter.notifyDataSetChanged();
				}
			});
		}
		
		/**
		 * show() must come before setContentView on the window, because showing installs the
		 * dialog's default layout, and content set earlier would be replaced.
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
	        // The history loop below reads alarmTable and alarmCount as they are after this call.
	        this.checkPermissionGranted(deviceIds[position]);
	        ListView alarmInfo = (ListView)window.findViewById(R.id.alarm_datalist);
	          
	          // newest records first; row 0 is not listed
	          for(int i = alarmCount - 1;i>0;i--){
	        	  Map<String ,Object> alarmInfoMap = new HashMap<String ,Object>();
	        	  // Each history row holds the zone at column 0 and the time at column 1. With
	        	  // alarmCount 0 or 1 the list stays empty.
	        	  alarmInfoMap.put("zone", this.alarmTable[i][0]);
	        	  alarmInfoMap.put("time", this.alarmTable[i][1]);
	        	  alarmData.add(alarmInfoMap);
	        	  
	          }
	          SimpleAdapter adapterTemp = new SimpleAdapter(this, alarmData, R.layout.alarm_info_list, new String[]{"zone","time"}, new int[]{R.id.alarm_info_zoneview,R.id.alarm_info_timeview});
	          alarmInfo.setAdapter(adapterTemp);
	          // Bit 0x01 is tested first, so if both bits are set the mode shows as away (1).
	          // alarmStatus codes are 0 at home, 1 away and 2 disarmed, and exactly one icon is
	          // visible at a time.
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
	            	// The dialog is closed before the command is sent. The target row is
	            	// currentIndex, so it must still point at the device whose settings were
	            	// opened.
	            	dialog3.cancel();
	        		sendCommand(currentIndex, encodeMode(alarmStatus, currentIndex),
	        				deviceManager.getNetKindOrDefault(deviceIds[currentIndex]));
	            }
	        });
	        
		}
}
