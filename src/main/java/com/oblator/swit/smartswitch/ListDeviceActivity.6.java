package com.oblator.swit.smartswitch;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import com.oblator.camera.view.MessageDialog;
import com.oblator.seekbar.DelayMainActivity;
import com.oblator.seekbar.LoadingDialog;
import com.oblator.swit.smartswitch.elanbon.ShowEQActivity;
import com.macrovideo.sdk.custom.DeviceInfo;
import java.util.Timer;
import java.util.TimerTask;

public class ListDeviceActivity extends BaseActivity implements Runnable {

	/**
	 * This path is built once, when the class loads.
	 */
	public static String externalDir = Environment.getExternalStorageDirectory().toString()
			+ "/";

	private SmartSwitchThread connection = null;
	private boolean autoRefresh = true;

	private SwitchDatabase deviceManager = SwitchDatabase.getInstance();
    
    
    private String[] deviceIds; // MAC列表
    private String[] alarmNames = new String[8];

    public static int deviceType = 0;
	int channel;
	int keyIndex;
	private byte commandByte;

	private int selectedIndex = 0; // 当前选中开关的索引号
	private AlertDialog dialog4;
	ProgressDialog progressDialog;

	/**
	 * This six-byte buffer is static, so every instance and every send shares it.
	 */
	public static byte[] deviceAddr = new byte[6];

	private EditText channelInput;
	private boolean hasPendingDevices = false;
	private boolean isSelectingAll = false;
	private Timer countdownTimer;
	private int retryCount;
	private Timer retryTimer;

	private TimerTask heartbeatTask;

	public static boolean connectionReady;

	private TextView countdownText;
	private String[][] deviceTable;
	private int alarmCount;
	private EditText alarmNameEdit1;
	private EditText alarmNameEdit2;
	private EditText alarmNameEdit3;
	private EditText extraEdit;
	private EditText confirmPwdEdit;

	private ImageButton backButton;
	private ImageView middleIconView;

	private MediaPlayer mediaPlayer;
	private boolean isPlaying;

	String statusMessage;
	Handler uiHandler;
	private DialogInterface.OnClickListener channelListener;
	private Handler countdownHandler;
	long lastClickTime;
	
	private void showStopRecordingDialog() {
        final MessageDialog messageDialog = new MessageDialog(ListDeviceActivity.this,
                11);
        messageDialog.setTitleText(getResources().getString(R.string.hint))
                .setContentText(getResources().getString(R.string.Stop_recording))
                .setConfirmText(getResources().getString(R.string.sure))
                .setCancelText(getResources().getString(R.string.cancel))
                .setCancelClickListener(new MessageDialog.DialogClickListener() {

                    @Override
                    public void onClick(MessageDialog dialog) {
                        messageDialog.dismiss();
                    }
                })
                .setConfirmClickListener(new MessageDialog.DialogClickListener() {

                    @Override
                    public void onClick(MessageDialog dialog) {
                        // The dialog is dismissed before chooseFromGallery runs, so it is gone
                        // before the next step begins.
                        messageDialog.dismiss();
                        chooseFromGallery();
                    }
                }).show();
    }
	
	private void connectDevice(String deviceId) {
		DeviceInfo deviceInfo = new DeviceInfo();
    	// A deviceId that is not a decimal integer throws NumberFormatException before any dialog
    	// is shown.
    	deviceInfo.setnDevID(Integer.valueOf(deviceId));
    	String[] group1Array = new String[2];
    	String group1 = deviceManager.getName1(deviceId);
    	if (group1 != null && group1.contains("-")) {
    		String[] splits = group1.split("-");
    		if (splits != null && splits.length == 2) {
    			group1Array[0] = splits[0];
    			group1Array[1] = splits[1];
    		}
    	}
    	// Name1 为空或格式不对时，使用默认IP地址
    	if (group1Array[0]==null || TextUtils.isEmpty(group1Array[0])) {
    		group1Array[0] = "192.168.1.1";
    	}
    	// The MAC can still be null here, because only the IP has a fallback.
    	deviceInfo.setStrMac(group1Array[1]);
    	deviceInfo.setStrIP(group1Array[0]);
    	deviceInfo.setStrUsername(deviceManager.getName2(deviceId));
    	deviceInfo.setStrPassword(deviceManager.getName3(deviceId));
    	deviceInfo.setnPort(8800);
    	deviceInfo.setnSaveType(deviceManager.getNetKindOrDefault(deviceId));
    	// For deviceId "12345" the domain becomes "12345.nvdvr.net".
    	deviceInfo.setStrDomain(deviceId + ".nvdvr.net");
    	deviceInfo.setStrName(deviceId);
    	// The loading dialog is shown before the login thread starts, so it is already up when the
    	// thread runs.
    	LoadingDialog.getInstance(ListDeviceActivity.this).show();
    	new LoginThread(deviceInfo, true).start();
        
    }

    public void startGalleryIntent() {
		View view = LayoutInflater.from(ListDeviceActivity.this).inflate(
				R.layout.curtain_time, null);
		view.setBackgroundColor(Color.WHITE);
		// channelInput is kept in a field so channelListener can read it when OK is pressed. If
		// channelListener is null, OK only closes the dialog.
		channelInput = (EditText) view.findViewById(R.id.curtain_edit);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogStyle);
		
		builder.setView(view);
		builder.setNegativeButton(R.string.softkey_cancel, null);
		builder.setPositiveButton(R.string.softkey_ok, channelListener);
		
		// The dialog cannot be dismissed with back or an outside tap, so one of the two buttons
		// must be pressed.
		builder.setCancelable(false);
		builder.show();
		

	}

	public void startSending(int command) {
		// Only network type 2 uses the stored net kind for the device. Every other type sends
		// command byte 6.
		deviceType = mapStatusCode(getNetworkType(ListDeviceActivity.this));
		if (deviceType != 2) { // 其他类型还是使用默认的
			commandByte = 6;
		} else {
			commandByte = deviceManager
					.getNetKindOrDefault(deviceIds[selectedIndex]);
		}
		// retryCount restarts at zero on each send, so counting starts fresh for the new timer.
		retryCount = 0;
		retryTimer = new Timer();
		heartbeatTask = new TimerTask() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = 1;
				countdownHandler.sendMessage(msg);
			}
		};
		// The command is sent once right away. The timer then posts what=1 to countdownHandler
		// every 1.5 s, first at 1.5 s, so countdownHandler and connection must be set before this
		// call.
		connection.sendPresetCommand(deviceManager.getMacBytes(deviceIds[selectedIndex]),
					(byte) channel, commandByte, deviceAddr);
		retryTimer.schedule(heartbeatTask, 1500, 1500);
	}

	/**
	 * 显示倒计时对话框并启动倒计时
	 */
	private void showReverseTimeDialog(String message) {
		dialog4 = new AlertDialog.Builder(this, R.style.MyDialogStyle).create();
		// show() must come before setContentView on the window, because AlertDialog sets up its
		// own content when it is shown and would replace a layout set earlier.
		dialog4.show();
		Window window = dialog4.getWindow();
		window.setContentView(R.layout.curtain_time_reverse);
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		countdownText = (TextView) window.findViewById(R.id.reverse_time_text);
		countdownText.setText(message);
		startCameraCapture();
	}

	public void startCameraCapture() {
		countdownTimer = new Timer();
		// The first tick (what=5) arrives one second after scheduling and then once every second.
		// countdownHandler handles the countdown, not this timer.
		countdownTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = 5;
				countdownHandler.sendMessage(msg);
			}
		}, 1000, 1000);
	}

	private void logDebug(String s) {
		Log.d("IRSWITCH", s);
	}

	/**
	 * 开关控制面板
	 */
	private void showDeviceDialog() {
		dialog4 = new AlertDialog.Builder(this, R.style.MyDialogStyle).create();
		dialog4.show();
		dialog4.setCancelable(true);

		byte kind=deviceManager
				.getKind(deviceIds[selectedIndex]);
		Window window = dialog4.getWindow();
		// Kind 18 uses the delay layout but is left out of the button setup below. It only gets
		// device_btn10 hidden.
		if (kind == 31 || kind == 1 || kind == 2|| kind == 3 || kind == 7|| kind == 33|| kind == 16|| kind == 18) {
			window.setContentView(R.layout.devicedialog_delay);
		} else {
			window.setContentView(R.layout.devicedialog);
		}
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		window.setWindowAnimations(R.style.AnimTop);
		Button locktime_btn = (Button) window
				.findViewById(R.id.device_btn1);
		Button lock_btn = (Button) window
				.findViewById(R.id.device_btn2);
		Button move_edit_btn = (Button) window
				.findViewById(R.id.device_btn3);
		Button apconfig_btn = (Button) window
				.findViewById(R.id.device_btn4);
		Button closeall_btn = (Button) window
				.findViewById(R.id.device_btn5);
		Button openall_btn = (Button) window
				.findViewById(R.id.device_btn6);
		Button collect_btn = (Button) window
				.findViewById(R.id.device_btn7);
		Button getMac_btn = (Button) window
				.findViewById(R.id.device_btn8);
        Button device_btn_elec=(Button) window.findViewById(R.id.device_btn_elec);
        Button changeip = (Button) window
                .findViewById(R.id.change_ip);
        Button changeport = (Button) window
                .findViewById(R.id.change_port);
        // Kind 33 adds electricity, IP and port buttons and hides AP config. Kind 16 relabels
        // device_btn10 to open the channel input dialog instead of DelayMainActivity.
        if(kind==31||kind==1||kind==2||kind==3||kind==7||kind==33||kind==16) {
        	if(kind==33){
        		device_btn_elec.setVisibility(View.VISIBLE);
        		changeip.setVisibility(View.VISIBLE);
        		changeport.setVisibility(View.VISIBLE);
        		apconfig_btn.setVisibility(View.GONE);
        		device_btn_elec.setText("Electricity consumption");
        		device_btn_elec.setOnClickListener(new View.OnClickListener() {
        			
        			@Override
        			public void onClick(View v) {
        				if(dialog4 != null && dialog4.isShowing()) dialog4.cancel();
        				// This intent is started from getParent(), so it relies on this activity
        				// being embedded in a parent activity. getParent() is null otherwise.
        				Intent intent = new Intent(getParent(),
        						ShowEQActivity.class);
        				intent.putExtra("mac", deviceIds[selectedIndex]);
        				getParent().startActivity(intent);
        			}
        		});
        		changeip.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if(dialog4 != null && dialog4.isShowing()) dialog4.cancel();
                        showServerDialog();
                    }
                });
        		changeport.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        if(dialog4 != null && dialog4.isShowing()) dialog4.cancel();
                        showPortDialog();
                    }
                });
        	}
        	Button temper_btn = (Button) window
        			.findViewById(R.id.device_btn10);
        	if(kind == 16){
        		temper_btn.setText(R.string.tracktime);
        	}
        	temper_btn.setOnClickListener(new View.OnClickListener() {

        		@Override
        		public void onClick(View v) {
        			dialog4.cancel();
        			// The kind is read again at click time rather than taken from the value used
        			// to build the dialog.
        			byte kind = deviceManager.getKind(deviceIds[selectedIndex]);
        			if(kind == 16){
        				startGalleryIntent();
        			}else{
        				Intent intent = new Intent(ListDeviceActivity.this,DelayMainActivity.class);
        				intent.putExtra("devicemac", deviceIds[selectedIndex]);
                        intent.putExtra("devicekind", (int) kind);
        				startActivity(intent);
        			}
        		}
        	});
        }else if(kind == 18){
        	Button temper_btn = (Button) window
        			.findViewById(R.id.device_btn10);
        	temper_btn.setVisibility(View.GONE);
        }

		// Kinds 9 and 18 reuse the AP config button for alarm names. The click handler at 377 must
		// test the same kinds.
		if (kind == 9 || kind == 18) {
            apconfig_btn.setText(R.string.alarminfo);
        } else {
            apconfig_btn.setText(R.string.apconfig);
        }

		if (deviceManager.getLock(deviceIds[selectedIndex]) == 1) {
			lock_btn.setText(R.string.unlocklabel);
		} else {
			lock_btn.setText(R.string.addlocklabel);
		}
		locktime_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog4.cancel();
				Notifier.cancel();

				if (mediaPlayer != null) {
					mediaPlayer.stop();
					isPlaying = false;
				}
				// Sounds and playback are stopped and connectionReady is set before leaving, using
				// request code 0. The other screens use 1.
				connectionReady = true;
				Intent intent = new Intent();
				intent.setClass(ListDeviceActivity.this, SetTimeList.class);
				intent.putExtra("mac",
						deviceManager.getMacBytes(deviceIds[selectedIndex]));
				startActivityForResult(intent, 0);
				return;
			}
		});
		// 加锁 / 解锁
		lock_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog4.cancel();

				// A lock state of 1 sends 24 to unlock, and anything else sends 23 to lock. The
				// label set above follows the same test.
				if (deviceManager.getLock(deviceIds[selectedIndex]) == 1) {
					sendCommandToDevice(selectedIndex,
							(byte) 24,
							deviceManager.getNetKindOrDefault(deviceIds[selectedIndex]));
				} else {
					sendCommandToDevice(selectedIndex,
							(byte) 23,
							deviceManager.getNetKindOrDefault(deviceIds[selectedIndex]));
				}

			}
		});
		move_edit_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog4.cancel();
				showMoveEditDialog();
			}
		});
		apconfig_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog4.cancel();
				byte kind2 = deviceManager.getKind(deviceIds[selectedIndex]);
				if (kind2 == 9 || kind2 == 18) {
                    showAlarmNameDialog(R.string.alarminfo, deviceIds[selectedIndex]);
                } else {
                    startApConfig();
                }
			}
		});
		closeall_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog4.cancel();
				// The panel is already cancelled, so with no connection the tap does nothing
				// visible.
				if (connection == null)
					return;
				showProgress(false);
				byte kind = deviceManager
						.getKind(deviceIds[selectedIndex]);
				// Close all sends 26 and open all sends 27. Both use the current kind and net kind
				// of the selected device.
				connection.sendStatusPacket(
						deviceManager.getMacBytes(deviceIds[selectedIndex]), kind,
						26, deviceAddr, deviceManager.getNetKindOrDefault(deviceIds[selectedIndex]));
			}
		});
		openall_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog4.cancel();
				if (connection == null)
					return;
				showProgress(false);
				byte kind = deviceManager
						.getKind(deviceIds[selectedIndex]);
				connection.sendStatusPacket(
						deviceManager.getMacBytes(deviceIds[selectedIndex]), kind,
						27, deviceAddr, deviceManager.getNetKindOrDefault(deviceIds[selectedIndex]));
			}
		});
		collect_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog4.cancel();
				showPictureSourceDialog();
			}
		});
		getMac_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog4.cancel();
					showDeviceInfo(deviceIds[selectedIndex]);
				}
			});
		Button dialog_cancel = (Button) window
				.findViewById(R.id.device_cancel);
		dialog_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog4.cancel();
			}
		});

	}
	
	private void showPortDialog(){
        dialog4 = new AlertDialog.Builder(this, R.style.MyDialogStyle).create();
        dialog4.show();
        dialog4.setCancelable(true);

        deviceManager.getKind(deviceIds[selectedIndex]);
        Window window = dialog4.getWindow();
        window.setContentView(R.layout.port_set_layout);
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.AnimTop);
        Button port1=(Button) window.findViewById(R.id.port1);
        Button port2=(Button) window.findViewById(R.id.port2);
        Button port3=(Button) window.findViewById(R.id.port3);
        // Port and server dialogs share port_set_layout. Only this dialog makes the third button
        // visible.
        port3.setVisibility(View.VISIBLE);
        port1.setText("Port 1");
        port2.setText("Port 2");
        port3.setText("Port 3");
        port1.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dialog4.cancel();
                // Port 1, 2 and 3 send 8000, 8001 and 992 along with the device's net kind.
                sendCommandWithCode(selectedIndex, (int) SwitchDatabase.getInstance().getNetKindOrDefault(deviceIds[selectedIndex]), 8000);
                
            }
        });
        port2.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dialog4.cancel();
                sendCommandWithCode(selectedIndex, (int) SwitchDatabase.getInstance().getNetKindOrDefault(deviceIds[selectedIndex]), 8001);
                
            }
        });
        port3.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dialog4.cancel();
                sendCommandWithCode(selectedIndex, (int) SwitchDatabase.getInstance().getNetKindOrDefault(deviceIds[selectedIndex]), 992);
                
            }
        });

        

        Button dialog_cancel = (Button) window.findViewById(R.id.device_cancel);
        dialog_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog4.cancel();
            }
        });
	    
	}
	   
    private void showServerDialog(){
        dialog4 = new AlertDialog.Builder(this, R.style.MyDialogStyle).create();
        dialog4.show();
        dialog4.setCancelable(true);

        deviceManager.getKind(deviceIds[selectedIndex]);
        Window window = dialog4.getWindow();
        window.setContentView(R.layout.port_set_layout);
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.AnimTop);
        Button port1=(Button) window.findViewById(R.id.port1);
        Button port2=(Button) window.findViewById(R.id.port2);
        port1.setText("Server 1");
        port2.setText("Server 2");
        port1.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dialog4.cancel();
                // The server values come from UiState and are sent with the device's net kind.
                sendServerCommand(selectedIndex, SwitchDatabase.getInstance().getNetKindOrDefault(deviceIds[selectedIndex]), UiState.server1);
                
            }
        });
        port2.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dialog4.cancel();
                sendServerCommand(selectedIndex, SwitchDatabase.getInstance().getNetKindOrDefault(deviceIds[selectedIndex]), UiState.server2);
                
            }
        });

        

        Button dialog_cancel = (Button) window.findViewById(R.id.device_cancel);
        dialog_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog4.cancel();
            }
        });
        
    }

	/**
	 * 开始ap配网操作
	 */
	private void startApConfig() {
		// The network check comes before stopping sounds, so a rejected AP config request leaves
		// playback running. startCollect stops playback first.
		if (deviceType != 2) {
			showToast(R.string.connectnet);
			return;
		}
		Notifier.cancel();

		if (mediaPlayer != null) {
			mediaPlayer.stop();
			isPlaying = false;
		}

		Intent intent = new Intent(ListDeviceActivity.this, ApconfigActivity.class);
		startActivityForResult(intent, 1);
	}

	private void startCollect() {
		Notifier.cancel();

		if (mediaPlayer != null) {
			mediaPlayer.stop();
			isPlaying = false;
		}

		if (deviceType != 2) {
			showToast(R.string.connectnet);
			return;
		}
		// Set only once the network check passes, before CollectActivity is launched.
		hasPendingDevices = true;
		Intent intent = new Intent(ListDeviceActivity.this,
				CollectActivity.class);
		intent.putExtra("foldername", getString(R.string.nofolder));
		intent.putExtra("groupkind", 0);
		startActivityForResult(intent, 1);
	}

	/**
	 * 打开分组
	 */
	private void openGroupFolder(int index) {
		Notifier.cancel();

		if (mediaPlayer != null) {
			mediaPlayer.stop();
			isPlaying = false;
		}

		// Both flags are set before the group screen starts, so they are already true when its
		// result comes back.
		isSelectingAll = true;
		connectionReady = true;
		Intent intent = new Intent(ListDeviceActivity.this,
				Group1FolderActivity.class);

		intent.putExtra("group1", deviceManager.getName1(deviceIds[index]));
		startActivityForResult(intent, 1);
	}

	private void loadAlarms(String mac) {
		alarmCount = 0;
		deviceManager.createAlarmTable();
		try {
			String strSQL = "select * from alarm where macalarm=?";
			logDebug(strSQL);
			deviceManager.cursor = deviceManager.database
					.rawQuery(strSQL, new String[] { String.valueOf(mac) });

			while (true) {
				if (!deviceManager.cursor.moveToNext())
					break;
				// Column 2 of each alarm row goes into slot 0 and column 1 into slot 1.
				// deviceTable must have at least 100 rows of two entries, because the loop stops
				// only after the hundredth row (alarmCount reaches 100).
				deviceTable[alarmCount][0] = deviceManager.cursor.getString(2);
				deviceTable[alarmCount][1] = deviceManager.cursor.getString(1);

				alarmCount++;
				// At most 100 alarms are kept and any further rows are ignored. With 3 matching
				// rows, alarmCount ends at 3.
				if (alarmCount > 99)
					break;
			}
		} catch (Exception ex) {
			ex.getMessage();
			logConditional(autoRefresh, "error");
		}

		finally {
			// The database is closed whether the query succeeds or throws, so callers must reopen
			// it before the next query.
			deviceManager.closeDatabase();
		}
	}
	
}
