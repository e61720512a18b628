/*
 * Runs a Wi-Fi setup and data-transfer screen. It sends the phone's SSID and password through a
 * multicast smart-link engine and runs a timed search with a progress dialog. It also moves stored
 * control data between the local database, the device session on UDP port 8866 and backup files.
 * The loaders append slash-separated text records to the shared irCodes array, using codeCount as
 * the write index; those records are sent one per requested packet or written to a file, and
 * applyBackupLine parses them back into the database. Replies from the session, timers and worker
 * threads arrive as numbered messages on DemoHandler, which drives transfers and progress on the
 * main thread. loadControls must run first because it resets codeCount and fills irMacList, and
 * loadScenes must run before loadSceneData because it fills tableNames.
 */
package com.velmevan.demo;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oblator.help.ImageSwitcher;
import com.oblator.smartlink.hiflying.smartlink.ISmartLinker;
import com.oblator.smartlink.hiflying.smartlink.OnSmartLinkListener;
import com.oblator.smartlink.hiflying.smartlink.SmartLinkedModule;
import com.oblator.smartlink.hiflying.smartlink.v7.MulticastSmartLinker;
import com.oblator.swit.smartswitch.AppConfig;
import com.oblator.swit.smartswitch.AppConfig2;
import com.oblator.swit.smartswitch.BaseActivity;
import com.oblator.swit.smartswitch.CC3XSplashScreen;
import com.oblator.swit.smartswitch.GesturePwd;
import com.oblator.swit.smartswitch.ListDeviceActivity;
import com.oblator.swit.smartswitch.R;
import com.oblator.swit.smartswitch.SmartSwitchThread;
import com.oblator.swit.smartswitch.SwitchDatabase;
import com.oblator.swit.smartswitch.UiState;
import com.oblator.swit.smartswitch.elanbon.LoadingDialog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Receives onDeviceFound callbacks from the SmartSwitchThread it hands itself to in resumeDevice,
 * and counts them in the open progress dialog.
 */
public class SmartConfigActivityDemo extends BaseActivity implements SmartSwitchThread.DataChangeListener{
	private EditText passwordInput;
	protected ISmartLinker smartLink;
	private Button startButton;
	/**
	 * Mirrors the gesture-lock setting stored through CC3XSplashScreen. The literal text "null" is
	 * what gets saved with the switch-off if no gesture result has arrived yet.
	 */
	private boolean gesturePwdOn=false;
	private String gesturePwd="null";
	private ImageButton gesturePwdButton;
	LinearLayout shareDataButton;
	private LinearLayout receiveDataButton;
	private LinearLayout helpLayout;
	private LinearLayout downloadLayout;
	private SharedPreferences prefs;
	private CheckBox showPasswordBox;
	/**
	 * A single shared database object. Each loader points its cursor field at a new query and
	 * closes the database in its finally block, so the loaders must not overlap.
	 */
	private SwitchDatabase irDb = SwitchDatabase.getInstance();
	/**
	 * Created only by resumeDevice and set back to null by pauseDevice. The handler cases check it
	 * for null before use.
	 */
	private SmartSwitchThread deviceSession=null;
	/**
	 * True while a search broadcast is running. It decides whether message 2 sends a hello and
	 * whether message 9 resends the time-zone packet.
	 */
	private boolean irSending = false;
	/**
	 * Filled from the first and second six bytes of a message 61 payload. The password dialog
	 * compares the digits the user enters against deviceMac and, on a match, stores deviceKey.
	 */
	private byte[] deviceMac = new byte[6];
	private byte[] deviceKey = new byte[6];
	/**
	 * Set by message 61 when the device's MAC is not the stored kind-13 MAC. Cleared only by a
	 * correct password entry.
	 */
	private boolean pwdRequested = false;
	private EditText inputEdit;
	private LinearLayout settingNetworkLayout;
	private LinearLayout backupLayout;
	private LinearLayout recoveryLayout;
	private String pendingText = "";
	/**
	 * Area chosen in the area dialog, 0 to 8. It is applied only when the change is confirmed in
	 * showChangeAreaWarning.
	 */
	private int areaIndex = 0;
	/**
	 * Read when the result dialog's button is clicked, not when the dialog is built, so a later
	 * showResultDialog call changes the behaviour of an earlier dialog.
	 */
	private boolean restartAfterOk = false;
	/**
	 * Set by message 54 when a receive completes. stopConfig consumes it to show the restart
	 * prompt.
	 */
	private boolean restartPending = false;
	private String pendingName = "";
	private TextView ssidText;
	private LinearLayout moreInfoLayout;
	private  RelativeLayout gesturePwdLayout;
	private TextView areaText;
	private  RelativeLayout areaLayout;
	boolean enabled = false;
	/**
	 * One entry per sencetable row, written by loadScenes. tableCount counts how many entries are
	 * valid.
	 */
	private String[]tableNames = new String[50];
	private int tableCount = 0;
	/**
	 * Outgoing or backup records, one per slot. codeCount is the number filled, and each record
	 * ends with its own index as two hex digits.
	 */
	public String[] irCodes=new String[256];
	public int codeCount=0;
	/**
	 * During a receive, sendIndex holds the total packet count the device announced in message 52,
	 * and sentIndex holds the next packet number to request.
	 */
	public int sendIndex=0;
	private int sentIndex = 0;
	Vibrator vibrator;
	/**
	 * Keeps the automatic password prompt after a search or stop to a single showing. Nothing in
	 * this class clears it.
	 */
	private boolean pwdDialogShown = false;
	private boolean vibrateEnabled = true;
	/**
	 * Search broadcast state that toggleSend flips. updateProgress and stopConfig clear it when
	 * the search ends.
	 */
	public boolean running = false;
	/**
	 * Created lazily by startBroadcastTimer. Every stop path cancels it and sets it to null so the
	 * next search starts a fresh Timer.
	 */
	private Timer timer = null;
	private TextView progressText;
	/**
	 * Search ticks counted by updateProgress. Each tick is 4 percent, so 25 ticks reach 100.
	 */
	int progressTicks = 0;
	ProgressBar progressBar;
	/**
	 * The start button's toggle. Pressing it while false starts a search, and pressing it while
	 * true stops one.
	 */
	volatile boolean connecting = false;
	private String inputText = "";
	private String lastInput = "";
	/**
	 * MACs from control rows of kind 6. Each MAC names a device table, and the same MAC plus "ir"
	 * names its code table. loadControls or loadIrSwitchMacs refill the list.
	 */
	private List<String> irMacList = new ArrayList<String>();
	private TextView deviceNumText;
	private FolderAdapter deviceAdapter = null;
	private File sdCardDir = null; 
	private AlertDialog dialog5;
	/**
	 * The action chosen before asking for storage access: 0 backup, 1 recovery, 2 help.
	 * onStoragePermitted reads it once access is granted.
	 */
	private int pendingAction = -1;
	/**
	 * Every numbered message from timers, worker threads and the device session is handled here on
	 * the main thread.
	 */
	public DemoHandler mHandler = new DemoHandler(this);
	/**
	 * Acquired in resumeDevice and released in pauseDevice, so multicast packets reach the socket
	 * only while the device session is open.
	 */
	private WifiManager.MulticastLock multicastLock;
	 SendThread sendThread;
	 /**
	  * Handles two broadcasts: network state changes, which refresh the SSID and the local IP, and
	  * the result sent back by the gesture-password screen.
	  */
	 private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
			    if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)){
			    	NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);    	    			
			    	// Only the CONNECTED state updates the SSID label and AppConfig.localIp.
			    	// DISCONNECTED and intermediate states leave them unchanged.
			    	if(!info.getState().equals(NetworkInfo.State.DISCONNECTED)){
		    	    	if(info.getState().equals(NetworkInfo.State.CONNECTED)){
		    	    		Log.d("wifi", "感应到了wifi连接的变化");
		    	    		ssidText.setText(getSsidText());
		    	    		AppConfig.localIp=CommonUtils.getLocalIp(getApplicationContext());
		    	    	}
			    	}
			    }else if("action_gesture".equals(action)){
			    	// Only a successful gesture result turns the lock on and saves the new
			    	// pattern. A failed result leaves the switch off.
			    	Bundle bundle = intent.getExtras();
			    	boolean result = bundle.getBoolean("result");
			    	String resultPwd = bundle.getString("pwd");
			    	Log.d("gestureBack", "isRunning");
			    	if(result){
			    		Log.d("come_in","sucuss");
			    		gesturePwdOn = true;
			    		gesturePwd = resultPwd;
			    		gesturePwdButton.setImageResource(R.drawable.on);
			    		CC3XSplashScreen.setGesturePwdState(gesturePwdOn,gesturePwd);
			    	}
			    }
			}
		}; 
	/**
	 * Plays the pattern once, since the repeat index is -1. The pattern alternates off and on
	 * times starting with a delay: wait 100, buzz 10, wait 100, buzz 1000, wait 0, then buzz for
	 * the given time. So vibrate(60) gives three pulses of 10, 1000 and 60 ms.
	 */
	public void vibrate(int milliSeconds) {
		if (vibrateEnabled) {
			vibrator = (Vibrator) getApplication().getSystemService(VIBRATOR_SERVICE);
			long[] pattern = {100,10,100,1000,0,milliSeconds};
			vibrator.vibrate(pattern, -1);
		}
	}
	/**
	 * The counter is bumped on the calling thread, but the label update is posted with
	 * runOnUiThread so it runs on the main thread whichever thread calls this. showProgressDialog
	 * resets the count to zero.
	 */
	@Override
	public void onDeviceFound() {
		deviceFoundCount++;
		if(deviceNumText != null){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					deviceNumText.setText("device(" + deviceFoundCount + ")");	
				}
			});
		}
	}
	
	/**
	 * Maps the active network to 0 (none, not connected, or an error), 1 (Ethernet), 2 (Wi-Fi) or
	 * 3 (any other type). startSearch passes the result through ListDeviceActivity.mapStatusCode
	 * to set deviceType.
	 */
	public static byte getNetworkType(Context context) 
	  { 
	    byte netType = 0; 
	    try
	    { 
	      ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE); 
	      NetworkInfo networkInfo = cm.getActiveNetworkInfo(); 
	      if (networkInfo == null || networkInfo.getState() != NetworkInfo.State.CONNECTED) { 
	        return netType; 
	      } 
	      int nType = networkInfo.getType(); 
	      if (nType == ConnectivityManager.TYPE_ETHERNET) { 
	        netType = 1; 
	      } else 
	      if (nType == ConnectivityManager.TYPE_WIFI) { 
	        netType = 2; 
	      } else { 
	        netType = 3; 
	      } 
	    } 
	    catch (Exception e) 
	    { 
	      e.printStackTrace(); 
	      netType = 0; 
	    } 
	    return netType; 
	  } 	
	/**
	 * Builds the backup-file adapter and registers the receiver, then wires the bottom buttons and
	 * the menu. After that it wires the start button and restores the SSID and saved password into
	 * the form.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);		
		setContentView(R.layout.smart_config);	
		Log.d("date", ""+SwitchDatabase.getInstance().formatDate(new Date()));
		// The delete callback reloads the backup folder listing into the same adapter list, so the
		// recovery dialog reflects deleted files at once.
		deviceAdapter = FolderAdapter.getInstance(SwitchDatabase.getInstance().listBackupFiles(), this, new FolderAdapter.DeleteListener() {
			@Override
			public void onDelete() {
				deviceAdapter.getFolders().clear();
				deviceAdapter.getFolders().addAll(SwitchDatabase.getInstance().listBackupFiles());
				deviceAdapter.notifyDataSetChanged();
			}
		});
		
		registerWifiReceiver();
		initViews();
		initMenu();

		// Get start/stop button, set up its OnClickListener
		startButton = (Button) findViewById(R.id.config_start_button);
		startButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Config only proceeds when ListDeviceActivity.deviceType is 2. Otherwise the user
				// is asked to connect to a network.
				if(ListDeviceActivity.deviceType != 2){
					showToast(R.string.connectnet);
					return;
				}
					
				// The first press sends the credentials and starts the timed search. A press while
				// connecting stops both and re-enables the form.
				if(!connecting){
					Log.d("SmartConfig666", "Start_config_isConnection:"+connecting);
					connecting = true;
					String ssid = getCurrentSsid();
					String password = passwordInput.getText().toString().trim();
					try{
						// The smart-link listener only logs. Progress and completion on screen
						// come from the broadcast timer, not from these callbacks.
						smartLink = MulticastSmartLinker.getInstance();
						//开始配置
						smartLink.setOnSmartLinkListener(new OnSmartLinkListener() {
							//当找到设备时调用
							@Override
							public void onLinked(SmartLinkedModule module) {
								Log.d("configure_", "linkded:"+module.getMac()) ;
							}
							@Override
							public void onCompleted() {
								Log.d("configure_", "complete");	
								
							}
							//当超时但仍未找到设备
							@Override
							public void onTimeOut() {
								Log.d("configure_", "onTimeOut");
							}
						});
						// The engine takes the password before the SSID. If start throws, the
						// exception is printed and startSearch below still runs.
						smartLink.start(SmartConfigActivityDemo.this.getApplicationContext(), password, ssid);
						connecting =true;
					}catch(Exception e){
						e.printStackTrace();
					}

					startSearch();		
				}else{
					connecting = false;
					stopSearch();	
				}
			}
		});
		
		// Get current SSID, and restore saved
		// password from shared preferences
		ssidText = (TextView) findViewById(R.id.config_ssid_input);
		passwordInput = (EditText) findViewById(R.id.config_passwd_input);
		showPasswordBox = (CheckBox) findViewById(R.id.show_password_checkBox);
		// Restores the password that saveWifiPassword stored under EPASSWORD when the last search
		// began.
		prefs = getSharedPreferences("networkpassword", Context.MODE_PRIVATE);
		passwordInput.setText(prefs.getString("EPASSWORD", ""));
		ssidText.setText(getSsidText());
		
		showPasswordBox
		.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Switches the field between visible text and masked dots as the box is checked or
				// cleared.
				if (showPasswordBox.isChecked()) {
					passwordInput
					.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
				} else {
					passwordInput
					.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
				}
			}
		});
		

	}
	/**
	 * Strips the quotes that Wi-Fi reports around an SSID, so "\"HomeNet\"" becomes HomeNet. A
	 * value of two characters or fewer is returned as it is, and "" is returned when there is no
	 * Wi-Fi manager or connection info.
	 */
	private String getCurrentSsid() {
		String ssid = null;
		Context context = getApplicationContext();
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(WIFI_SERVICE);
		if (wifiManager != null) {
			WifiInfo info = wifiManager.getConnectionInfo();
			if (info != null) {
				ssid = info.getSSID();
				// The length check of more than 2 keeps an SSID of just two quote marks from
				// turning into an empty substring call on a too-short string.
				if (ssid.length() > 2 && ssid.charAt(0) == '"'
						&& ssid.charAt(ssid.length() - 1) == '"') {
					return ssid.substring(1, ssid.length() - 1);
				}
				return ssid;
			}
		}
		return "";
	}
	private String getSsidText(){
		String ssid = getCurrentSsid();
		return ssid;
	}

	/**
	 * 密码输入框
	 * @param inputLength
	 * @param title
	 */
	public void showPasswordDialog(final int inputLength,int title,String str) {		
		// The counter reads "max / current", so a dialog for six characters with no starting text
		// shows "6 / 0". The positive button runs pwdOkListener and the negative button runs
		// pwdCancelListener. Pressing Enter only dismisses the dialog through keyDismissListener.
		View view = LayoutInflater.from(this).inflate(R.layout.pwd_dialog_layout, null);
		inputEdit = (EditText) view.findViewById(R.id.pwd_editText);;
		// This password input type is replaced by the setInputType calls below, which run for
		// every length.
		if(Build.VERSION.SDK_INT >= 3){
			inputEdit.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		if (str != null) {
			inputEdit.setText(str);
		}
		int len = 0;
		if(str != null)
			len = str.length();
		String txt = String.format(Locale.US, "%d / %d", inputLength, len);
		final TextView wordNumText = (TextView)view.findViewById(R.id.pwd_char_num_textView);
		wordNumText.setText(txt);
		// A length of 6 gets a numeric keypad and lengths under 30 stay single-line. Lengths of 30
		// or more get a multi-line URI field.
		if (inputLength < 30) {
			inputEdit.setSingleLine(true);
			if (inputLength == 6) {
				inputEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
			} else {
				inputEdit.setInputType(InputType.TYPE_CLASS_TEXT);
			}
		} else {
			inputEdit.setSingleLine(false);
			inputEdit.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
		}
		
		// The LengthFilter caps typed or pasted input at inputLength, so the counter never exceeds
		// its limit.
		inputEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				inputLength) });
		inputEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				String txt = String.format(Locale.US, "%d / %d", inputLength, inputEdit.getText().toString().length());
				if(txt != null)
				wordNumText.setText(txt);
			}
		});

		if (str != null) {
			inputEdit.requestFocus();
			inputEdit.setSelection(str.length());
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setOnKeyListener(keyDismissListener);
		builder.setTitle(title)
		.setIcon(R.drawable.room_icon)
		.setView(view)
		.setNegativeButton(R.string.softkey_cancel,
				pwdCancelListener);
		builder.setPositiveButton(R.string.softkey_ok, pwdOkListener);
		builder.setCancelable(true);
		builder.show();	
		}
	/**
	 * 取消远程密码
	 */
	private DialogInterface.OnClickListener pwdCancelListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
	    	// Cancelling the device password clears the stored control entries through
	    	// irDb.clearControl.
	    	irDb.clearControl();
		}
	};
	/**
	 * 确定远程密码
	 */
	private DialogInterface.OnClickListener pwdOkListener = new DialogInterface.OnClickListener() {
        // Checks the entry digit by digit against deviceMac. On a match it stores deviceKey as a
        // kind-13 control device and records its MAC-style string in AppConfig2.remotePwds. A
        // wrong length or mismatch posts message 62, which reopens the dialog while pwdRequested
        // is still set.
        public void onClick(DialogInterface dialog, int whichButton) {
        	byte[] tempd = inputEdit.getText().toString().getBytes();
        	// Exactly six bytes are required. Any other length, including empty, shows the
        	// six-digit hint.
        	if(tempd.length != 6){
        		showToast(R.string.sixpwd);
        		postMessage(62,0);
        		return;
        	}
        	// Subtracting '0' turns ASCII digits into values 0 to 9, so "123456" becomes
        	// {1,2,3,4,5,6}, the form compared with deviceMac.
        	for(int i=0;i<6;i++){
        		tempd[i] -= (byte)'0';
        	}
        	if(ListDeviceActivity.isSameMac(deviceMac, tempd)==true){
        		String hexStr = ListDeviceActivity.bytesToMacString(deviceKey);
        		irDb.insertControlDevice((byte)13, deviceKey, (byte)0,(byte)0,(byte)0, hexStr);
        		irDb.setScheduleByKind((byte)13, deviceMac);
        		irDb.setNetKindOfMac((byte)13, (byte)5);        		
        		pwdRequested = false;
                // Appends at the current count, then advances it.
                AppConfig2.remotePwds[AppConfig2.remotePwdCount]=hexStr;                
                AppConfig2.remotePwdCount++;
        	}else{
        		showToast(R.string.pwdwrong);
        		postMessage(62,0);
        		return;
        	}
        }//end pwdOkListener.onClick()
    };
	int deviceFoundCount = 0;
	/**
	 * Shows a waiting dialog first. stopConfig dismisses it once the background stop and the flag
	 * reset have run.
	 */
	private DialogInterface.OnClickListener quitListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			LoadingDialog.show(SmartConfigActivityDemo.this, getResources().getString(R.string.waiting)).show();
			stopConfig();
			
		}
	};
	/**
	 * An Enter key release closes the dialog and consumes the key. Other keys return false and get
	 * normal handling.
	 */
	private OnKeyListener keyDismissListener = new OnKeyListener() { 
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if((event.getKeyCode()==KeyEvent.KEYCODE_ENTER)&&(event.getAction()==KeyEvent.ACTION_UP)){
				dialog.dismiss();
				return true; 
			}
			else
				return false;
		};
	};

    /**
     * Two Back presses within 2000 ms close the screen. lastBackPress holds the time of the first
     * press.
     */
    long exitInterval = 2000;
    long lastBackPress = 0;
		
	/**
	 * save file dialog 命名文件
	 */
	private DialogInterface.OnClickListener saveFileListener = new DialogInterface.OnClickListener(){
		// Reloads the full record set, writes it to AMYPIC/<name>.info on external storage, and
		// reports the result. An empty name does nothing, and an existing file is refused with a
		// toast.
		@Override
		public void onClick(DialogInterface dialog, int which) {
			String input = inputEdit.getText().toString();
			File fdir=Environment.getExternalStorageDirectory();
			hideKeyboard();
			if(input.length() > 0){
				String fileNameNew = fdir.toString() + "/AMYPIC/" + input + ".info";
				Log.d("fileNameNew", ""+fileNameNew);
			    File f_ = new File(fileNameNew);
			    if(f_.exists()){
			    	Toast.makeText(SmartConfigActivityDemo.this, "file is already exist", Toast.LENGTH_SHORT).show();
			    	return;
			    }
			    // Uses the same loader order as sharing, plus the irtable records from
			    // loadIrCodes. loadControls resets codeCount, so the file holds only this pass.
			    loadControls(irCodes);
				loadScenes(irCodes, tableNames);
				for (int j=0;j<tableCount;j++) 
				{
					loadSceneData(irCodes,tableNames[j]);	
					}
				for(String irmac:irMacList){
					loadIrSwitchDevices(irCodes,irmac);
					loadIrSwitchData(irCodes,irmac);
				}
	        	loadIrCodes(irCodes);
	        	// If the AMYPIC folder is absent, createNewFile throws IOException. The exception
	        	// is printed, neither branch below runs, and nothing is written.
	        	boolean iscreate = false;
	        	File f = new File(fileNameNew); 
	        	
	        	try {   
		          // 根据文件路径创建   
		        	iscreate =  f.createNewFile();   
				} catch(IOException e) 
				{
					e.printStackTrace();};
				
	        	
	        	// The probe file is deleted before exportFile runs, because exportFile opens in
	        	// append mode and must start from an empty file.
	        	if(f.exists() || iscreate)
	        	{
	        		  Log.d("fileTest", "test========q=");
	        		  f.delete();
	        		if(exportFile(fileNameNew,irCodes)){
	        			showResultDialog(fileNameNew, R.string.saveok,false);
	        		}else{
	        			Toast.makeText(SmartConfigActivityDemo.this, "file save failed", Toast.LENGTH_SHORT).show();
	        		}
	        	}
			}
		}
	};
	/**
	 * save file dialog 弹出文件取消按钮
	 */
	private DialogInterface.OnClickListener inputCancelListener = new DialogInterface.OnClickListener(){
		@Override
		public void onClick(DialogInterface dialog, int which) {
			hideKeyboard();
		}
	};
	/**
	 * Wires the share, receive, help and download buttons. Share and receive both require
	 * deviceType 2.
	 */
	private void initViews(){
		shareDataButton = (LinearLayout)findViewById(R.id.share_device_data_button);
		receiveDataButton = (LinearLayout)findViewById(R.id.recever_device_data_button);
		helpLayout = (LinearLayout)findViewById(R.id.device_help);
        downloadLayout = (LinearLayout)findViewById(R.id.device_download);
        shareDataButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				 if(ListDeviceActivity.deviceType != 2){
				    	showToast(R.string.connectnet);
						return;
				    }
				showShareDialog();
			}
		});
        receiveDataButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(ListDeviceActivity.deviceType != 2){
					showToast(R.string.connectnet);
					return;
				}
					
				// Puts the session into receive mode and asks the device to begin. The device then
				// announces a size (message 52), and each packet it sends back produces message 54
				// until the total is reached.
				deviceSession.receiveMode = true;
				showProgressDialog(R.string.receverprogress);
				sendIndex=0;
				deviceSession.requestReceive();

			}
		});
        helpLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Help needs storage access, so the action is recorded and onStoragePermitted
				// opens the help screen after the grant.
				pendingAction=2;
				 requestStoragePermission(null,getParent());
				
				}
			});
        // Download asks for confirmation before leaving the app.
        downloadLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showConfirmDialog(R.string.appdownload, R.string.updatatips);
			}
		});
        
	}
	/**
	 * On confirm, removes two earlier downloaded packages from the AMYPIC folder on external
	 * storage, then opens the download address in whatever app handles the view intent.
	 */
	private void showConfirmDialog(int title,int message) {
		new AlertDialog.Builder(this)
		.setTitle(title)
		.setMessage(message)
		.setPositiveButton(R.string.sure,
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteSdFile("AMYPIC", "ircontrol.apk");
				deleteSdFile("AMYPIC", "ipcam.apk");
				Intent i = new Intent(Intent.ACTION_VIEW,
			            Uri.parse("http://www.vendor.example/Upload/file/SmartSwitch.apk"));
				startActivity(i);
			}
		}).setNegativeButton(R.string.cancel, null).create().show();
	}
	/**
	 * Deletes external-storage/dirName/fileName if it exists. A missing file is ignored.
	 */
	private void deleteSdFile(String dirName, String fileName){
    	String sdDirName = Environment.getExternalStorageDirectory() + "/" + dirName;
    	String sdName = sdDirName + "/" + fileName;
    	File file = new File(sdName);
    	if(file.exists()){
    		file.delete();
    	}
    }
	/**
	 * Turns the UTC offset text into an hour/minute pair and sends it with the area's code through
	 * startCountedSend. For example, "+0530" gives 530, so hour 5 and minute 30.
	 */
	private void sendWithTimeZone(String dest, int port){
        int hour = 0;
        int minute = 0;
        String timezoneStr =  CommonUtils.getUtcOffset();
        Log.d(AppConfig2.TAG, "timeZone6:"+timezoneStr);
        // Positive offsets keep their hour up to 12. Larger hours are shifted by 17, so "+1300"
        // gives 13 - 12 + 29 = 30.
        if (timezoneStr.startsWith("+")){
        	timezoneStr = timezoneStr.replace("+", "").toString().trim();
        	if(CommonUtils.isDigits(timezoneStr)){
        		int offset = Integer.parseInt(timezoneStr);
	        	hour = offset/100;
	        	minute = offset%100;
        		// Offset text that is not all digits leaves hour and minute at 0.
        		if(hour>12){
        			hour -= 12;
        			hour += 29;
        		}
        	}
        }else if (timezoneStr.startsWith("-")){
        	// Negative offsets are stored as 12 plus the hour, so "-0800" gives hour 20 and minute
        	// 0.
        	timezoneStr = timezoneStr.replace("-", "").toString().trim();
        	if(CommonUtils.isDigits(timezoneStr)){
        		int offset = Integer.parseInt(timezoneStr);
	        	hour = offset/100+12;
	        	minute = offset%100;
        	}
        }
        // Areas 6, 7, 8 and 2 each send their own AppConfig2 code. Every other area sends the
        // default code.
        int select = CC3XSplashScreen.getCurrentArea();
        if(select==6){
        	deviceSession.startCountedSend(dest, port, AppConfig2.chinaCode, 2, hour, minute);
        }else if(select==7){
        	deviceSession.startCountedSend(dest, port, AppConfig2.indonesiaCode, 2, hour, minute);
        }else if(select==8){
        	deviceSession.startCountedSend(dest, port, AppConfig2.israelCode, 2, hour, minute);
        }else if(select==2){
        	deviceSession.startCountedSend(dest, port, AppConfig2.australiaCode, 2, hour, minute);
        }else{
        	deviceSession.startCountedSend(dest, port, AppConfig2.defaultCode, 2, hour, minute);
        }
	}
	
	 /**
	  * Builds the outgoing records and enters status mode, but sends nothing itself. The device
	  * drives the transfer: message 51 with value 1 sends the record count, and each message 53
	  * packet number starts a SendThread for that record.
	  */
	 private void showShareDialog() {
			new AlertDialog.Builder(this).setTitle(R.string.sharedata)// 设置标题
			.setNegativeButton(R.string.cancel, null)
			.setPositiveButton(R.string.start, new DialogInterface.OnClickListener() {
		          public void onClick(DialogInterface dialog, int whichButton) {
		        	  showProgressDialog(R.string.sendprogress);loadControls(irCodes);
				     loadScenes( irCodes,tableNames);
				     for(int j=0;j<tableCount;j++){
				    		loadSceneData(irCodes,tableNames[j]);	
				    		
				    	}
				     for(int i=0;i<irMacList.size();i++){
	                    	String irmac=irMacList.get(i);
	                    	Log.d("irmac", ""+irmac);
	                    	loadIrSwitchDevices(irCodes,irmac);
	                    	loadIrSwitchData(irCodes,irmac);
	                    }
				    // Logs each record with its index for tracing.
				    for(int i=0;i<codeCount;i++){
		                	logIr(i+" -> " + irCodes[i]);
		                }
				    deviceSession.statusMode = true;
				    
				    	
				      } 
				    }).setMessage(R.string.readymessage).create().show();
		}
		/**
		 * Appends one record per irtable row in the form "04/aa:bb:cc:dd:ee:ff/<column 6
		 * text>/NN", where NN is the record index in hex. Only the file-save path calls this, so
		 * shared data carries no 04 records.
		 */
		public void loadIrCodes(String[] irBuf)
		{
			irDb.createIrTable();
			try{		
				 irDb.cursor = irDb.database.rawQuery("select * from irtable",
			                	null);
				 int [] devData=new int[6];
				 while(irDb.cursor.moveToNext()){
					 StringBuffer sb=new StringBuffer();
         			 sb.append(SmartConfigActivityDemo.hexDigit(0)+""+SmartConfigActivityDemo.hexDigit(4));
         			 sb.append("/");
         			 devData[0]=irDb.cursor.getInt(0);
	                	devData[1]=irDb.cursor.getInt(1);
	                	devData[2]=irDb.cursor.getInt(2);
	                	devData[3]=irDb.cursor.getInt(3);
	                	devData[4]=irDb.cursor.getInt(4);
	                	devData[5]=irDb.cursor.getInt(5);
	                	int data = devData[0];
	                	// SQLite returns stored bytes as signed ints here. Adding 256 brings -1
	                	// back to 255, so hexDigit gets 15 and 15 and writes "FF".
	                	if(devData[0] < 0){
	                		data = devData[0]+256;
	                	}	                	
	                	sb.append(SmartConfigActivityDemo.hexDigit(data/16)+""+SmartConfigActivityDemo.hexDigit(data%16));
	                	for(int k=1;k<6;k++){
	                		data = devData[k];
		                	if(data < 0){
		                		data = data+256;
		                	}
	                		sb.append(":" + SmartConfigActivityDemo.hexDigit(data/16) + "" +SmartConfigActivityDemo.hexDigit(data%16));
	                	}
	                	sb.append("/");
	                	sb.append(irDb.cursor.getString(6));
	                	sb.append("/");				         			
	                	sb.append(SmartConfigActivityDemo.hexDigit(codeCount/16)+""+SmartConfigActivityDemo.hexDigit(codeCount%16));
	                	// Record slots come from the shared codeCount. The array holds 256, and
	                	// any exception ends the loop and is logged.
	                	irBuf[codeCount] = sb.toString();	
	                	codeCount++;
	                	Log.d("sharesdk", "--:" + codeCount);
	               
				 }}catch(Exception e){
	        		e.getMessage();
	        		logIr("查询红外共享数据出错");
	        	}finally{
	        		irDb.closeDatabase();
	        	}
		}
		/**
		 * Each requested record is sent on its own thread, so the UDP send runs off the main
		 * thread.
		 */
		private void startSendThread(int sendIndex) {
		       sendThread=new SendThread(sendIndex);
			   sendThread.start();
		}
	/**
	 * Resets the found-device count and creates fresh progress views. The handler and
	 * updateProgress update these views through the fields. The dialog can't be cancelled, so Quit
	 * (quitListener) is the only way out.
	 */
	public void showProgressDialog(int title) {
		deviceFoundCount = 0;
		View view = LayoutInflater.from(this).inflate(R.layout.show_progress_dialog_layout, null);
		progressBar = (ProgressBar) view.findViewById(R.id.progress_progress);
		progressText = (TextView) view.findViewById(R.id.show_progress_textview);
		deviceNumText = (TextView) view.findViewById(R.id.show_device_num);
		progressText.setText(getString(R.string.progress) + ": 0%");
		progressBar.setMax(100);
		progressBar.setProgress(0);
		deviceNumText.setText("device(" + deviceFoundCount + ")");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title).setView(view);
		builder.setPositiveButton(getString(R.string.softkey_quit), quitListener);
		builder.setCancelable(false);
		builder.create().show();
	}
	/**
	 * Stops the session and the smart link on a background thread, then resets every transfer and
	 * search flag on the main thread. Re-enabling the controls and the follow-up dialogs below run
	 * at once on the calling thread, without waiting for that reset.
	 */
	private void stopConfig() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if(deviceSession!=null){
					deviceSession.stop();
				}
				if (smartLink != null){
					smartLink.setOnSmartLinkListener(null);
					smartLink.stop();
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
				try{
					deviceSession.receiveMode = false;
					deviceSession.statusMode = false;
					codeCount = 0;
					sendIndex = 0;
					deviceSession.busy = false;
					irSending = false;
					deviceSession.scanMode = false;
					progressTicks = 0;
					if(timer != null){
						timer.cancel();
						timer = null;
					}
					running = false;
					irSending = false;
					logIr("点击退出");
					connecting = false;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							LoadingDialog.dismiss();
						}
					});
					Log.d("SmartConfig666", "stop_config_isConnection:"+connecting);
				}catch(Exception e){
					e.printStackTrace();
				}
					}
				});
			}
		}).start();
		setControlsEnabled(true);
		// After a search stops, a pending device password is asked for once.
		if(pwdRequested && !pwdDialogShown){
			pwdDialogShown = true;
			showPasswordDialog(6, R.string.devicepwd, null);
		}
		// A completed receive set restartPending. The restart prompt shows here, because the
		// imported data is meant to be used after a restart.
		if(restartPending){
			restartPending = false;
			showResultDialog("Operation successful, please restart", R.string.hint, true);
		}
	}
		 /**
		  * Sends one stored record as the reply to a packet request, then posts message 55 so the
		  * share progress advances.
		  */
		 public class SendThread extends Thread{
			    int index=0;
			    public SendThread(int sn){
			    	index = sn;
			    }
			    public void run(){
			    	// Packet numbers arrive as signed bytes, so a value such as -56 is read as
			    	// packet 200.
			    	if(index < 0){
                		index = index+256;
                	}
			    	SmartConfigActivityDemo.this.logIr("发送端：发送第"+index+"个数据段。      一共："+codeCount);
	                // A packet number at or past codeCount is dropped without a progress update.
	                if(index < codeCount){
	                	deviceSession.sendUdp(irCodes[index].getBytes(), AppConfig.localIp, 8866);
	                }else {
	                	return;
	                }
	                postMessage(55, index);
				}	 
		 }
		 
	/**
	 * The handler used to receive messages from other threads.
	 */
	
	static class DemoHandler extends Handler {
		  /**
		   * Holds the activity weakly so queued messages do not keep a finished activity alive.
		   * Each message is dropped once the activity has been collected.
		   */
		  WeakReference<SmartConfigActivityDemo> demoActivity;
		  public DemoHandler(SmartConfigActivityDemo wldActivity){
			  demoActivity = new WeakReference<SmartConfigActivityDemo>(wldActivity);
		  }
		/**
		 * Dispatches on msg.what. Most payloads come under the "msg" key, read as an int, byte or
		 * byte array depending on the case.
		 */
		@Override
		public void handleMessage(Message msg) {
			SmartConfigActivityDemo actv = demoActivity.get();
			if(actv == null)
				return;
			
			int value;
			switch(msg.what) {
			// A broadcast-timer tick advances the search progress by 4 percent.
			case 40:
				actv.updateProgress();
				break;
			// On a receive timeout, re-requests the packet that is still due.
			case 60:				
				if(actv.deviceSession !=null){
					actv.deviceSession.cancelTimeoutTask60();
					if(actv.deviceSession.receiveMode){
						actv.deviceSession.requestPacket((byte)actv.sentIndex);
					}
				}				
				break;
			// Restarts the receive request, then falls through so a status value in the same
			// message is handled by case 51.
			case 50:
				if(actv.deviceSession!=null){
					actv.deviceSession.stopReceiveTimer();	
					if(actv.deviceSession.receiveMode){
						actv.deviceSession.requestReceive();
					}
				}
				// falls through to 51
			case 51:
				value = msg.getData().getInt("msg");
				if(actv.deviceSession!=null && value == 1 && actv.deviceSession.statusMode){
					actv.deviceSession.sendCount(actv.codeCount);
				}
				break;
			// The device has announced how many packets it will send. All existing control, scene
			// and IR-switch tables are wiped before packet 0 is requested. The MAC list and scene
			// names must be read before clearControl and the drops remove the rows that hold them.
			// loadScenes also appends scene records to irCodes as a side effect.
			case 52:
				if(actv.deviceSession!=null){
					actv.deviceSession.stopReceiveTimer();											
					byte size = msg.getData().getByte("msg");
					// Must come before clearControl, because the MACs are read from control rows
					// of kind 6.
					actv.loadIrSwitchMacs();
					actv.irDb.clearControl();
					actv.loadScenes( actv.irCodes,actv.tableNames);
					actv.irDb.dropTable("sencetable");
					for(int j=0;j<actv.tableCount;j++){
			    		actv.irDb.dropTable(actv.tableNames[j]);	
			    	}
					for(int i=0;i<actv.irMacList.size();i++){
						String irmac=actv.irMacList.get(i);
						actv.irDb.dropTable(irmac);
						actv.irDb.dropTable(irmac+"ir");
					}
					// Sets the bar back to an empty 0..100 scale for the incoming transfer.
					actv.progressBar.setProgress(0);
					actv.progressBar.setMax(100);
					actv.sendIndex = size;
					actv.sentIndex = 0;
					actv.deviceSession.requestPacket((byte)actv.sentIndex);
				}
				break;
			// A packet request from the device is served only in share mode and only for an index
			// below codeCount.
			case 53:
				byte packetNo = msg.getData().getByte("msg");
				if(actv.deviceSession!=null){
					if(packetNo < actv.codeCount && actv.deviceSession.statusMode){
						actv.startSendThread(packetNo);	
					}
				}
				break;
			// Share progress uses the sent index plus one. With 40 records, index 9 gives 10 / 40,
			// so 25 percent. The last record shows Finish.
			case 55:
				int px = msg.getData().getInt("msg") + 1;
				float pr = ((float)px*1.0f / actv.codeCount)*100.0f;
				if(px < actv.codeCount && pr < 100.0f){
					actv.progressText.setText(actv.getString(R.string.progress) + ": " + (int)pr + "%");
					actv.progressBar.setProgress((int)pr);
				}else{
					actv.progressText.setText(actv.getString(R.string.finish));
					actv.progressBar.setProgress(100);
				}
				break;
			// A packet has arrived. value is its index plus one. With a total of 12, value 3 shows
			// 25 percent and requests packet 3. Reaching the total shows Finish and sets
			// restartPending. A total of zero also finishes at once.
			case 54:
				
				if(actv.deviceSession!=null){
					actv.deviceSession.cancelTimeoutTask60();
					value = msg.getData().getInt("msg") + 1;	
					
					
					// The total arrived as a signed byte, so -56 is corrected to 200 before
					// dividing.
					if(actv.sendIndex < 0){
						actv.sendIndex = actv.sendIndex + 256;
	                }
					actv.sentIndex = value;
					float p = ((float)value*1.0f / actv.sendIndex)*100.0f;
					if(p >= 100.0f || value >= actv.sendIndex){
						actv.progressBar.setProgress(100);
						actv.progressText.setText(actv.getString(R.string.finish));						
						actv.restartPending = true;
					}else{
						actv.progressBar.setProgress((int)p);
						actv.progressText.setText(actv.getString(R.string.progress)+": "+(int)p+"%");
						actv.deviceSession.requestPacket((byte)actv.sentIndex);
					}
				}				
				break;
			// A heartbeat resets the session timer and, while searching, sends another hello.
			case 2:				
				
				if(actv.deviceSession!=null){
					actv.deviceSession.resetTimer();
					if(actv.irSending){
						actv.deviceSession.sendHello();
					}
				}
				break;
			// The session has connected. The session is notified and the user sees an OK toast.
			case 100:
				if(actv.deviceSession!=null){
					actv.deviceSession.onConnected();
				}				
				actv.showToast(R.string.softkey_ok);
				break;
			case 4:								
				if(actv.deviceSession!=null)
					actv.deviceSession.handleTimeout();
				break;
			case 6:						
				actv.showToast(R.string.dotimeout);
				break;
			// While searching, resends the time-zone and area packet to the local address.
			case 9:	
				if(actv.irSending){
					actv.sendWithTimeZone(AppConfig.localIp, 8866);
				}	
				break;
			// The payload holds the device MAC in bytes 0 to 5 and its key in bytes 6 to 11. A
			// known MAC (the stored kind-13 one) needs no password. An unknown MAC, or having no
			// kind-13 entry, sets pwdRequested. The payload is ignored while a request is already
			// pending.
			case 61://点开硬件时的初始化密码
				
				byte[] data=msg.getData().getByteArray("msg");
				if(!actv.pwdRequested){
					for(int i=0;i<6;i++){
						actv.deviceMac[i]=data[i];
						actv.deviceKey[i]=data[i+6];
					}					
                    if(actv.irDb.hasKind((byte)13)){
                    	byte[] tempPwd = actv.irDb.getMacByKind((byte)13);
                    	if(ListDeviceActivity.isSameMac(actv.deviceMac, tempPwd)){
                    		actv.irDb.setNetKindOfMac((byte)13, (byte)5);
                    		actv.pwdRequested = false;
                    	}else{
                    		actv.pwdRequested = true;
                    	}
                    }else{
                    	actv.pwdRequested = true;
                    }
				}
				break;
			// Reopened after a wrong or short password while the device still needs one.
			case 62://弹出远程密码窗
				if(actv.pwdRequested){
                    actv.showPasswordDialog(6, R.string.devicepwd, null);
                }
				break;
			}
		}//handleMessage()
	}//class DemoHandler

	/**
	 * Passes an activity result on to the base class.
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}
	
	/**
	 * Passes a permission result on to the base class.
	 */
	public void handlePermissionResult(int requestCode, String[] permissions,int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions,grantResults);
	}
	/**
	 * Runs the action chosen before storage access was requested.
	 */
	@Override
	public void onStoragePermitted() {
		// Backup asks for a file name of up to 16 characters, but only when external storage is
		// mounted.
		if(pendingAction==0){
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){	
				showInputDialog(16,R.string.BackUp,null);							
			}else{
				Toast.makeText(SmartConfigActivityDemo.this, "sdCard is not exist",Toast.LENGTH_SHORT).show();
			}
		}else if(pendingAction==1){
			  if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				   sdCardDir=Environment.getExternalStorageDirectory();
				   
				   // Without an adapter there is no file list to show, so recovery does nothing.
				   if(deviceAdapter==null)return;
					if(deviceAdapter.getFolders()!=null){
					deviceAdapter.getFolders().clear();
					deviceAdapter.setDeleteMode(false);
			        deviceAdapter.getFolders().addAll(SwitchDatabase.getInstance().listBackupFiles());
					}
					 dialog5 = new AlertDialog.Builder(this).create();
					dialog5.show();
					// The recovery button stays disabled while the list is open. Canceling, Ok or
					// picking a file re-enables it, since picking cancels the dialog and that
					// fires onCancel.
					recoveryLayout.setEnabled(false);
					dialog5.setCancelable(true);
					dialog5.setOnCancelListener(new OnCancelListener() {
			        	
						@Override
						public void onCancel(DialogInterface dialog) {
							recoveryLayout.setEnabled(true);
						}
			        });
					Window window = dialog5.getWindow();
					window.setContentView(R.layout.alarm_log_dialog);
					window.setLayout(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
					window.setWindowAnimations(R.style.AnimTop);
					LinearLayout layout=(LinearLayout)window.findViewById(R.id.deivede_layout);
					 final Button editButton=(Button)window.findViewById(R.id.alarmswitch_edit);
		        	 layout.setVisibility(View.VISIBLE);
		        	 editButton.setVisibility(View.VISIBLE);
		        	 final ListView listView=(ListView)window.findViewById(R.id.alarmswitch_data_list);
					 
				
					 deviceAdapter.notifyDataSetChanged();
					listView.setAdapter(deviceAdapter);
					listView.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
							BackupFileEntry ret= (BackupFileEntry)parent.getItemAtPosition(position);
							dialog5.cancel();
							String fileRecName=sdCardDir.toString()+"/AMYPIC/"+ret.getFileName();
							// Restoring replaces all data: IR-switch tables, control rows, the
							// scene list and every scene table are dropped, then each line of the
							// chosen file is replayed. The MAC list and scene names must be read
							// before the rows that hold them are removed.
							loadIrSwitchMacs();
							for(String irmac:irMacList){
								irDb.dropTable(irmac);
								irDb.dropTable(irmac+"ir");
							}
							irDb.clearControl();
							loadScenes(irCodes,tableNames);
							irDb.dropTable("sencetable");
							for(int j=0;j<tableCount;j++){
					    		irDb.dropTable(tableNames[j]);	
					    	}
							loadBackupFile(fileRecName);
							Log.d("fileName", "------"+fileRecName);
							showResultDialog("Recovery data ok，please restart", R.string.operationsuccessful,true);
						}
					});
					Button ok=(Button)window.findViewById(R.id.alarmswitch_ok);
			        ok.setOnClickListener(new  android.view.View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog5.cancel();
							recoveryLayout.setEnabled(true);
						}
					});
			        editButton.setOnClickListener(new  android.view.View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Toggles delete mode on the file list, mirrors it in
							// UiState.dragMode, and reloads the listing so deleted files
							// disappear.
							if(!UiState.dragMode)
							{
								editButton.setText(R.string.finish);
								UiState.dragMode = true;
								deviceAdapter.setDeleteMode(true);
								Log.d("adapter删除标志", ""+deviceAdapter.isDeleteMode());
								}else{
									deviceAdapter.setDeleteMode(false);
									Log.d("难道反了？", "============");
									editButton.setText(R.string.editer);
									UiState.dragMode = false;
								}
							deviceAdapter.getFolders().clear();
					        deviceAdapter.getFolders().addAll(SwitchDatabase.getInstance().listBackupFiles());
					        listView.setAdapter(deviceAdapter);
					        deviceAdapter.notifyDataSetChanged();
						}
					});
					
			  }else{
					Toast.makeText(SmartConfigActivityDemo.this, "sdCard is not exist",Toast.LENGTH_SHORT).show();
				}
		}else if(pendingAction==2){
			openActivityForCode(3);
		}
	}
	/**
	 * Shows a result dialog; its button restarts the app when isReset is set.
	 */
	private void showResultDialog(String message, int title,boolean isReset) {
		    dialog5 = new AlertDialog.Builder(this).create();
			dialog5.show();
			// The restart choice is stored in a field that the Ok button reads when it is clicked.
			restartAfterOk=isReset;
			dialog5.setCancelable(true);		
			Window window = dialog5.getWindow();
			window.setContentView(R.layout.backupdialog);
			window.setLayout(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			window.setWindowAnimations(R.style.AnimTop);
		    Button title0=(Button)window.findViewById(R.id.backup_title);
		    Button msg=(Button)window.findViewById(R.id.backup_message);
		    title0.setText(title);
		    msg.setText(message);
	        Button ok=(Button)window.findViewById(R.id.backup_ok);
	        if(restartAfterOk){
	        	ok.setText(R.string.restart);
	        }
	        ok.setOnClickListener(new  android.view.View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					dialog5.cancel();
					if(restartAfterOk){
						restartApp();
					}
				}
			});
	}
	/**
	 * 重新开始程序
	 */
	private void restartApp(){
		// Closes the session and the multicast lock before relaunching the splash screen, so the
		// new screen can open port 8866 again.
		pauseDevice();
		Intent i = new Intent(this, CC3XSplashScreen.class);
		startActivity(i);
		finish();
	}
	 /**
	  * Parses one record of the form type/hex-fields/payload/index and writes it to the matching
	  * table. A line without exactly four slash-separated parts is skipped, including one whose
	  * names contain a slash. Bad hex or too many fields throw RuntimeExceptions, which
	  * loadBackupFile catches per line.
	  */
	 public void applyBackupLine(String fs){
	    	byte[] id=new byte[13];
	    	byte[] id1=new byte[6];
	    	byte fst;
	    	String names;
	    	String[] fss,fss1,fss2;
	    	fss = fs.split("/");
	    	if(fss.length != 4)
	    		return;
	    	fst = (byte)Integer.parseInt(fss[0], 16);
	    	// Type 1 is a control row: up to 13 hex bytes, plus the name list split on ':' as
	    	// written by loadControls.
	    	if(fst == 1){
	    		fss1 = fss[1].split(":");
	    		fss2 = fss[2].split(":");
	    		for(int j=0;j<fss1.length;j++){
	    			id[j]=(byte)Integer.parseInt(fss1[j], 16);
	    		}
	    		irDb.insertControlRow(id, fss2);
	    	}else if(fst == 2){
	    		// Type 2 is a scene: the first hex byte, the scene table name and the second hex
	    		// byte.
	    		fss1 = fss[1].split(":");
	    		names = fss[2];
	    		for(int j=0;j<fss1.length;j++){
	    			id[j]=(byte)Integer.parseInt(fss1[j], 16);
	    		}
	    		irDb.insertSence(id[0], names, id[1]);	    		
	    	}else if(fst == 3){
	    		// Type 3 is a scene member. The payload is the scene table name that the row
	    		// belongs to.
	    		fss1 = fss[1].split(":");
	    		names = fss[2];
	    		for(int j=0;j<fss1.length;j++){
	    			id[j]=(byte)Integer.parseInt(fss1[j], 16);
	    		}
	    		irDb.insertDeviceRecord(names, id);
	    	}else if(fst == 4){
	    		// Type 4 is an irtable row: six MAC bytes plus the column text.
	    		fss1 = fss[1].split(":");
	    		for(int j=0;j<fss1.length;j++){
	    			id1[j]=(byte)Integer.parseInt(fss1[j], 16);
	    		}
	    		irDb.saveIrData(id1, fss[2]);
	    	}else if(fst == 5){
	    		// Type 5 lists one switch's devices as "06:kk-name&kk-name&" with "irswitch:<mac>"
	    		// as the third part. fss1[1] is the entry list and fss2[1] is the MAC text after
	    		// the first colon.
	    		fss1 = fss[1].split(":", -1);
	    		fss2 = fss[2].split(":");
	    		String irswName = fss1[1];
	    		String irswMac = fss2[1];
	    		String[] irswn = irswName.split("&", -1);
	    		// Every entry ends with '&', so splitting with limit -1 leaves an empty last
	    		// piece, which the length-1 bound skips.
	    		for(int i=0;i<irswn.length-1;i++){	    		
		    		// Splitting on the first '-' only keeps hyphens inside a device name.
		    		String[] irswxx =irswn[i].split("-", 2);
		    		byte irdev = (byte)Integer.parseInt(irswxx[0], 16);
		    		String irName = irswxx[1];
                    String type = "air";
		    		// Kinds 0 to 4 map to fixed type words. Any other kind keeps "air".
		    		switch(irdev){
					case 0:
						type = "air";
		                break;
		            case 1:
		            	type = "tv";
		                break;
		            case 2:
		            	type = "dvb";
		                break;
		            case 3:
		            	type = "music";
		                break;
		            case 4:
		            	type = "zidingyi";
		                break;
		        	}
                    Log.d("IRSWITCH", "1写入设备："+irName+"--"+type+"--"+irdev+"--"+irswMac);
                    irDb.insertItem(irswMac, irName, type,irdev);
	    		}    		
	    	}else if(fst == 6){
	    		// Type 6 holds up to ten IR codes as "a@b@c@d@key@value&" entries. The third part
	    		// is "irswitch:<mac>ir", so the IR table name itself is passed on.
	    		fss1 = fss[1].split(":");
	    		fss2 = fss[2].split(":");
	    		String irswName = fss1[1];
	    		String irswMac = fss2[1];
	    		String[] irswn = irswName.split("&", -1);
	    		for(int i=0;i<irswn.length-1;i++){	    		
		    		String[] irswxx =irswn[i].split("@");
		    		for(int j=0;j<4;j++){
		    			id[j]=(byte)Integer.parseInt(irswxx[j], 16);
		    		}
		    		byte irdev = id[0];
		    		byte irType = id[1];
		    		byte ir_type2 = id[2];
		    		byte ir_type3 = id[3];
		    		String irKey = irswxx[4];
                    String irValue = irswxx[5];
                    Log.d("IRSWITCH", "1写入数据："+irdev+"--"+irType+"--"+irKey+"--"+irValue+"--"+ir_type2+"--"+ir_type3+"--"+irswMac);
                    irDb.insertIrRow(irswMac, irdev, (byte)irType, irKey, ir_type2,irValue, ir_type3);
	    		}    		
	    	}
    }
	
	
    /**
     * Applies the file one line at a time until end of file. A RuntimeException from a line skips
     * only that line, while an IOException stops reading and is printed.
     */
    public void loadBackupFile(String fileName){  
   	  
        try {       
         String fs;       
         File f=new File(fileName);  
         FileReader fr=new FileReader(f);  
         BufferedReader Fbr=new BufferedReader(fr);     
         try{
         do{
        	 fs=Fbr.readLine();
        	 if(fs == null)
        		 break;
        	 try{
        		 applyBackupLine(fs);
        	 }catch(RuntimeException e){
        		 e.printStackTrace();
        	 }
         }while(true);
         }finally{
         Fbr.close();
         fr.close();
         }
        } catch (IOException e) {    
         e.printStackTrace();      
        }  
       }
    public boolean exportFile(String fileName, String[] irBuf){
    	try {
    		// Appends codeCount lines from irBuf and returns true, or returns false on any
    		// exception. The caller deletes the target first, because the writer opens in append
    		// mode.
    		File f=new File(fileName);  
    		//如果在文件末尾继续添加，就用FileWriter(file,true)
    		FileWriter fw=new FileWriter(f,true);
    		BufferedWriter bw = new BufferedWriter(fw); 
    		try{
    		for(int i=0; i< codeCount;i++)
    		{
    		        	bw.write(irBuf[i]);        	
    		            // 向缓冲区中插入一个换行
    		      bw.newLine();
    		      bw.flush();
    		        }
    		}finally{
    		      bw.close();
    		}
    		      fw.close();
    		      Log.d("写入成功", "==========");
    		      return true;
    		} catch (Exception e) {
    			logIr("写入错误："+e.getMessage());
    			return false;
    		}  
    }
	
	/**
	 * Only code 3 has a target: the help screen, started for a result with request code 0.
	 */
	private void openActivityForCode(int index){
		 if (index == 3) {
			startActivityForResult(new Intent(this,ImageSwitcher.class),0);
		}	
	}
	/**
	 * The first Back press shows a hint. A second press within exitInterval finishes the activity.
	 * Presses at 0 and 1500 ms exit, while presses at 0 and 2500 ms show the hint again.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
       if((event.getAction()==KeyEvent.ACTION_DOWN)&&(KeyEvent.KEYCODE_BACK==keyCode)){        
    	   long thisBackPress=System.currentTimeMillis();
    	   if(thisBackPress - lastBackPress >= exitInterval){
    		   Toast.makeText(SmartConfigActivityDemo.this, R.string.clickagainexit, Toast.LENGTH_SHORT).show();
    		   lastBackPress=thisBackPress;
    		   return true;
    	   }else{
    		   this.finish();
    		   return true;
    	   }          
	   }
	   return super.onKeyDown(keyCode, event);	  
	}
	private void toggleSend(){
		// Starting arms the tick timer, enables hello and scan mode, locks the form and sends the
		// first time-zone packet. It needs a live deviceSession.
		if(running == false){
			startBroadcastTimer();	
			progressTicks = 0;
			irSending = true;
			running = true;
			deviceSession.scanMode = true;
			setControlsEnabled(false);
			sendWithTimeZone(AppConfig.localIp, 8866);
		}else{
			// Stopping reverses each start step and drops the timer so the next start makes a new
			// one.
			running = false;
			irSending = false;
			deviceSession.scanMode = false;
			setControlsEnabled(true);
			progressTicks = 0;
			if(timer != null){
				timer.cancel();
				timer = null;
			}
			logIr("点击退出");
		}
	}
	/**
	 * 选择地区
	 */
	private void showAreaDialog() {
	     // Nine buttons map to area indexes 0 to 8 in label order. These are the same indexes
	     // initMenu shows and sendWithTimeZone uses. A pick goes through showChangeAreaWarning
	     // before anything is saved.
	     dialog5 = new AlertDialog.Builder(this).create();
		dialog5.show();
		dialog5.setCancelable(true);		
		Window window = dialog5.getWindow();
		window.setContentView(R.layout.areadialog);
		window.setLayout(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		window.setWindowAnimations(R.style.AnimBottom);		
	    Button background= (Button) window.findViewById(R.id.area_btn0);
	    Button statue=(Button)window.findViewById(R.id.area_btn1);
	    Button button_2=(Button)window.findViewById(R.id.area_btn2);
	    Button button_3=(Button)window.findViewById(R.id.area_btn3);
	    Button button_4=(Button)window.findViewById(R.id.area_btn4);
	    Button button_5=(Button)window.findViewById(R.id.area_btn5);
	    Button button_6=(Button)window.findViewById(R.id.area_btn6);
	    Button button_7=(Button)window.findViewById(R.id.area_btn7);
	    Button button_8=(Button)window.findViewById(R.id.area_btn8);
		  background.setText(getResources().getString(R.string.areaasia));
		  statue.setText(getResources().getString(R.string.areaeurope));
		  button_2.setText(getResources().getString(R.string.areaaustralia));
		  button_3.setText(getResources().getString(R.string.areanorthamerica));
		  button_4.setText(getResources().getString(R.string.areasouthamerica));
		  button_5.setText(getResources().getString(R.string.areaafrica));
		  button_6.setText(getResources().getString(R.string.areachina));
		  button_7.setText(getResources().getString(R.string.indonesia));
		  button_8.setText(getResources().getString(R.string.israel));
		  background.setOnClickListener(new OnClickListener() {			
				@Override
				public void onClick(View v) {
					dialog5.cancel();
					SmartConfigActivityDemo.this.areaIndex=0;
					SmartConfigActivityDemo.this.showChangeAreaWarning();
				}
			});
		  statue.setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v) {
					dialog5.cancel();
					SmartConfigActivityDemo.this.areaIndex=1;
					SmartConfigActivityDemo.this.showChangeAreaWarning();
				}
			});
		    button_2.setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v) {
					dialog5.cancel();
					SmartConfigActivityDemo.this.areaIndex=2;
					SmartConfigActivityDemo.this.showChangeAreaWarning();
				}
			});
		    button_3.setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v) {
					dialog5.cancel();
					SmartConfigActivityDemo.this.areaIndex=3;
					SmartConfigActivityDemo.this.showChangeAreaWarning();
				}
			});
		       button_4.setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v) {
					dialog5.cancel();
					SmartConfigActivityDemo.this.areaIndex=4;
					SmartConfigActivityDemo.this.showChangeAreaWarning();
				}
			});
		    button_5.setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v) {
					dialog5.cancel();
					SmartConfigActivityDemo.this.areaIndex=5;
					SmartConfigActivityDemo.this.showChangeAreaWarning();
				}
			});		  
		  button_6.setOnClickListener(new OnClickListener() {	  
			  @Override
			public void onClick(View v) {
				dialog5.cancel();
			    SmartConfigActivityDemo.this.areaIndex=6;
			    SmartConfigActivityDemo.this.showChangeAreaWarning();
			}
		});
	      button_7.setOnClickListener(new OnClickListener() {
	        
			@Override
			public void onClick(View v) {
				dialog5.cancel();
				SmartConfigActivityDemo.this.areaIndex=7;
				SmartConfigActivityDemo.this.showChangeAreaWarning();
				
			}
		});


		button_8.setOnClickListener(new OnClickListener() {	  
			@Override
			public void onClick(View v) {
				dialog5.cancel();
				SmartConfigActivityDemo.this.areaIndex=8;
				SmartConfigActivityDemo.this.showChangeAreaWarning();
			}
		});
		// Cancel puts the pending index back to 0 without saving.
		Button show_cancel=(Button)window.findViewById(R.id.area_cancel);
		show_cancel.setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v) {
					dialog5.cancel();
					SmartConfigActivityDemo.this.areaIndex=0;
				}
			});	
		}
	/**
	 * Confirming clears control rows and drops every scene table, then saves the new area and asks
	 * for a restart.
	 */
	private void showChangeAreaWarning() {
		dialog5 = new AlertDialog.Builder(this).create();
		dialog5.show();
		dialog5.setCancelable(true);		
		Window window = dialog5.getWindow();
		window.setContentView(R.layout.changeareawarningdialog);
		window.setLayout(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		window.setWindowAnimations(R.style.AnimBottom);		
	    Button title=(Button)window.findViewById(R.id.changearea_title);
	    Button msg=(Button)window.findViewById(R.id.changearea_message);
	    msg.setText(R.string.changeareahint);
	    title.setText(R.string.warning);
	    title.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				
			}
		});
	    msg.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				
			}
		});
	    Button cancel=(Button)window.findViewById(R.id.changearea_cancel);
	    cancel.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				dialog5.cancel();
			}
		});
	    Button ok=(Button)window.findViewById(R.id.changearea_ok);
        // Scene names are loaded before sencetable is dropped, so each scene's own table can be
        // dropped too.
        ok.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				dialog5.cancel();
				irDb.clearControl();
				loadScenes(irCodes,tableNames);
				irDb.dropTable("sencetable");
				for(int j=0;j<tableCount;j++){
		    		irDb.dropTable(tableNames[j]);	
		    	}
				CC3XSplashScreen.setCurrentArea(areaIndex);
				showResultDialog("Change area successful,please restart", R.string.operationsuccessful,true);
			}
		});
	}
	/**
	 * Rechecks the network instead of trusting the earlier deviceType. Only when it maps to 2 does
	 * it save the password, open the progress dialog and start the broadcast.
	 */
	private void startSearch(){
		vibrate(60);
		// The raw network code is 0 none, 1 Ethernet, 2 Wi-Fi or 3 other, converted by
		// ListDeviceActivity.mapStatusCode.
		ListDeviceActivity.deviceType = ListDeviceActivity.mapStatusCode(getNetworkType(this));
		
		if(ListDeviceActivity.deviceType != 2){
			showToast(R.string.connectnet);
			return;
		}
		// The password is saved only for a search that actually starts.
		saveWifiPassword();
		showProgressDialog(R.string.searchprogress);
		try {
			toggleSend();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}		
	/**
	 * Stops the session and the smart link on the calling thread and unlocks the form.
	 */
	private void stopSearch(){
		if(deviceSession!=null){
			deviceSession.stop();
		}
		if (smartLink != null){
			smartLink.setOnSmartLinkListener(null);
			smartLink.stop();
		}
		setControlsEnabled(true);
	}
	/**
	 * Display message on toast
	 * @param resId resource Id of message to be displayed
	 */
	public void showToast(int resId) {
		Toast toast = Toast.makeText(this, resId,
				Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	private void logIr(String text){
		Log.d("IRSWITCH", ""+text);
	}
	/**
	 * Posts message 40 after 1000 ms, then every 1500 ms. The 25th tick, which ends the search at
	 * 100 percent, falls at 1000 + 24 × 1500 = 37000 ms.
	 */
	void startBroadcastTimer(){
		logIr("timer start for brocast");
		if (timer == null){
			timer = new Timer();
		}
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				postMessage(40, 0);
			}
		},1000, 1500);
	}
	
	
	/**
	 * Each tick adds 4 percent, so tick 10 shows 40 percent. When the progress views are missing,
	 * the tick is ignored and not counted.
	 */
	private void updateProgress(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(progressText == null || progressBar == null)
					return;
				progressTicks++;				
				int x = progressTicks * 4;
				// At 25 ticks the search ends: the timer stops, the flags clear and the form
				// unlocks. If the device needs a password, the dialog opens once.
				if(progressTicks >= 25 || x >= 100){
					if(progressText != null && progressBar != null){
						progressText.setText(getString(R.string.finish));
						progressBar.setProgress(100);
					}
					progressTicks = 0;
					if(timer != null){
						timer.cancel();
						timer = null;
					}
					running = false;
					irSending = false;
					if(deviceSession!=null){
						deviceSession.scanMode = false;
					}
					setControlsEnabled(true);
					logIr("100%" + getString(R.string.finish));
					if(pwdRequested && !pwdDialogShown){
	                    pwdDialogShown = true;
	                    showPasswordDialog(6, R.string.devicepwd, null);
	                }
				}else{
					if(progressText != null && progressBar != null){
						progressBar.setProgress(x);
						progressText.setText(getString(R.string.progress) + ": " + x + "%");					
					}
				}
			}
		});
	}

	/**
	 * Returns null on failure, so the menu label then shows "Version: null".
	 */
	public String getVersionName() {
		try {
			PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			return pinfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * Also clears UiState.dragMode, so delete mode doesn't carry over.
	 */
	public void pauseDevice() {
		UiState.dragMode = false;
		Log.d("IRSWITCH", "myOnPause - 2");
		if(deviceSession != null){
			deviceSession.stopReceiving();
			deviceSession = null;
		}
		if(multicastLock != null && multicastLock.isHeld()){
			multicastLock.release();
		}
	}
	/**
	 * Acquires a new multicast lock and opens the session on port 8866 only if none exists, so
	 * repeated resumes reuse one session.
	 */
	public void resumeDevice() {
		Log.d("IRSWITCH", "myOnResume - 2");
		multicastLock = ((WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE)).createMulticastLock("localWifi");
		multicastLock.acquire();
		if(deviceSession == null){
			deviceSession = new SmartSwitchThread(this, mHandler, (byte)ListDeviceActivity.deviceType, 21, ListDeviceActivity.deviceAddr, this);
			deviceSession.openSocket(8866);
		}
		ssidText.setText(getSsidText());
	}
	/**
	 * 文件名输入框
	 * @param inputLength
	 * @param title
	 */
	public void showInputDialog(final int inputLength,int title,String str) {
		// The positive button runs saveFileListener. The counter starts at "max / 0" even when
		// starting text is given.
		View view = LayoutInflater.from(this).inflate(R.layout.input_dialog_layout, null);
		inputEdit = (EditText) view.findViewById(R.id.input_editText);
		if (str != null) {
			inputEdit.setText(str);
		}
		String txt = String.format(Locale.US, "%d / %d", inputLength, 0);
		final TextView wordNumText = (TextView)view.findViewById(R.id.input_char_num_textView);
		wordNumText.setText(txt);
		if (inputLength < 30) {
			inputEdit.setSingleLine(true);
			if (inputLength == 6) {
				inputEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
			} else {
				inputEdit.setInputType(InputType.TYPE_CLASS_TEXT);
			}
		} else {
			inputEdit.setSingleLine(false);
			inputEdit.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
		}
		inputEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				inputLength) });
		inputEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// The typed name is mirrored into inputText on every change.
				inputText = inputEdit.getText().toString();
				String txt = String.format(Locale.US, "%d / %d", inputLength, inputEdit.getText().toString().length());
				if(txt != null)
				wordNumText.setText(txt);
			}
		});
		if (str != null) {
			inputEdit.requestFocus();
			inputEdit.setSelection(str.length());
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(title))
		.setIcon(R.drawable.room_icon)
		.setView(view)
		.setNegativeButton(getString(R.string.softkey_cancel),
				inputCancelListener);
		builder.setPositiveButton(getString(R.string.softkey_ok), saveFileListener);
		builder.setCancelable(true);
		builder.show();
	}
	/**
	 * Uses the window token of the last inputEdit, so it must follow a dialog that set that field.
	 */
	private void hideKeyboard(){
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if(Build.VERSION.SDK_INT >= 3){
			imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
		}
	}
	/**
	 * Wires the version label, the web links, network settings, backup, recovery, the gesture lock
	 * and the area picker.
	 */
	private void initMenu(){		
		((TextView)findViewById(R.id.device_version)).setText("Version: " + getVersionName());
		moreInfoLayout = (LinearLayout) findViewById(R.id.more_info);
		moreInfoLayout.setOnClickListener(new OnClickListener() {				
			@Override
			public void onClick(View v) {
				try{
					Intent infoIntent = new Intent();
					infoIntent.setAction("android.intent.action.VIEW");
					infoIntent.setData(Uri.parse("http://www.partner.example"));
					// If the view intent resolves to the system package, as the chooser does, the
					// stock browser component is named explicitly. startActivity errors are caught
					// and printed.
					if(!isThirdPartyActivity(SmartConfigActivityDemo.this,infoIntent)){
						infoIntent.setClassName("com.android.browser",
								"com.android.browser.BrowserActivity");
					}
					startActivity(infoIntent);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});	
		LinearLayout demoVideo=(LinearLayout)findViewById(R.id.demo_video);
		demoVideo.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				try{
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				intent.setData(Uri.parse("http://www.vendor.example/new/50237708.html"));
				if(!isThirdPartyActivity(SmartConfigActivityDemo.this,intent)){
					intent.setClassName("com.android.browser",
							"com.android.browser.BrowserActivity");
				}
				startActivity(intent);		
				}catch(Exception e){
					e.printStackTrace();
				}		
			}
		});
		RelativeLayout shop=(RelativeLayout)findViewById(R.id.more_new_product);
		shop.setOnClickListener(new OnClickListener() {				
			@Override
			public void onClick(View v) {
				try{
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				intent.setData(Uri.parse("https://shop.vendor.example/"));
				if(!isThirdPartyActivity(SmartConfigActivityDemo.this,intent)){
					intent.setClassName("com.android.browser",
							"com.android.browser.BrowserActivity");
				}
				startActivity(intent);
				}catch(Exception e){
					e.printStackTrace();
				}		
			}
		});
		settingNetworkLayout = (LinearLayout)findViewById(R.id.setting_network);		
        settingNetworkLayout.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent=null;
				// Above API level 10 the public wireless-settings action is used. Older versions
				// name the settings component directly.
				if(android.os.Build.VERSION.SDK_INT> 10 ){
					intent=new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS );
				}else{
					intent=new Intent();
					intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.WirelessSettings"));
					intent.setAction("android.intent.action.VIEW");
				}
				startActivity(intent);
			}
		});
        backupLayout=(LinearLayout)findViewById(R.id.backupdata_btn);
        backupLayout.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Backup needs storage access. The choice is kept so onStoragePermitted can act
				// after the grant.
				pendingAction=0;
                requestStoragePermission(null,getParent());
				
			}
		});
        recoveryLayout=(LinearLayout)findViewById(R.id.recoverydata_btn);
        recoveryLayout.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				pendingAction=1;
				 requestStoragePermission(null,getParent());
				
			}
		});
        // Turning the lock off saves at once. Turning it on opens GesturePwd, whose result comes
        // back as the "action_gesture" broadcast.
        gesturePwdOn=CC3XSplashScreen.isGesturePwdEnabled();
        gesturePwdLayout = (RelativeLayout) findViewById(R.id.device_gespwd);
        gesturePwdLayout.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(gesturePwdOn){
					gesturePwdOn=false;
					gesturePwdButton.setImageResource(R.drawable.off);
					CC3XSplashScreen.setGesturePwdState(gesturePwdOn, gesturePwd);
				}else{
					Intent i = new Intent();
					i.setClass(SmartConfigActivityDemo.this,
							GesturePwd.class);
					Bundle bundle = new Bundle();									
					bundle.putBoolean("true",true);
					i.putExtras(bundle);	
	                startActivity(i);
				}
			}
		});
        areaLayout=(RelativeLayout)findViewById(R.id.device_erea_relativelayout);
        areaLayout.setOnClickListener(new  OnClickListener() {		
			@Override
			public void onClick(View v) {
				showAreaDialog();
			}
		});
        areaText=(TextView) findViewById(R.id.device_area);
         // Indexes 0 to 8 pick the area label. Any other value leaves the layout's default text.
         int select=CC3XSplashScreen.getCurrentArea();
         if(select==0){
        	 areaText.setText(R.string.areaasia);
         }
         else if(select==1){
         	areaText.setText(R.string.areaeurope);	
         }
         else if(select==2){
         	areaText.setText(R.string.areaaustralia);	
         }
         else if(select==3){
         	areaText.setText(R.string.areanorthamerica);	
         }
         else if(select==4){
         	areaText.setText(R.string.areasouthamerica);	
         }
         else if(select==5){
         	areaText.setText(R.string.areaafrica);	
         }
         else if(select==6){
          	areaText.setText(R.string.areachina);	
          }else if(select==7){
              	areaText.setText(R.string.indonesia);	
              }else if(select==8){
            	  areaText.setText(R.string.israel);	
              }
        gesturePwdButton = (ImageButton)findViewById(R.id.gespwd_imagebtn);
        gesturePwdButton.setOnClickListener(new  android.view.View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(gesturePwdOn){
					gesturePwdOn=false;
					gesturePwdButton.setImageResource(R.drawable.off);
					CC3XSplashScreen.setGesturePwdState(gesturePwdOn, gesturePwd);
				}else{
					Intent i = new Intent(SmartConfigActivityDemo.this,GesturePwd.class);
					Bundle bundle = new Bundle();									
					bundle.putBoolean("true",true);
					i.putExtras(bundle);	
	                startActivity(i);
				}

			}
		});
        if(gesturePwdOn){
        	gesturePwdButton.setImageResource(R.drawable.on);
    	}else{
    		gesturePwdButton.setImageResource(R.drawable.off);
    	}
	}
	public boolean isThirdPartyActivity(Context context, Intent intent){
		ResolveInfo info = context.getPackageManager().resolveActivity(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		// True when the resolved activity belongs to any package other than "android".
		boolean isThirdApp = !"android".equals(info.activityInfo.packageName);
		return isThirdApp;
	}
	/**
	 * Starts a new record set: clears irMacList and resets codeCount, then writes one "01/" record
	 * per control row with 13 hex bytes and four names. Kind-6 rows also add their MAC to
	 * irMacList for the IR loaders.
	 */
	public void loadControls(String[] irBuf)
	{
		irMacList.clear();
		// Spins until createControlTable reports success. There is no retry limit.
		while(!irDb.createControlTable()){
        }
		codeCount = 0;
        int[] devData=new int[13];
		try{	
			    irDb.cursor = irDb.database.rawQuery("select * from control",
               	null);
               	
				while(irDb.cursor.moveToNext()){
					StringBuffer sb=new StringBuffer();
        			sb.append(SmartConfigActivityDemo.hexDigit(0)+""+SmartConfigActivityDemo.hexDigit(1));
        			sb.append("/");
        			// Bytes come from columns 0, 1, 12, 25 to 28 and 6 to 11, in that order in the
        			// record. The order must match the field order that applyBackupLine's type 1
        			// passes to insertControlRow.
        			devData[0]=irDb.cursor.getInt(0);
	                	devData[1]=irDb.cursor.getInt(1);
	                	devData[7]=irDb.cursor.getInt(6);
	                	devData[8]=irDb.cursor.getInt(7);
	                	devData[9]=irDb.cursor.getInt(8);
	                	devData[10]=irDb.cursor.getInt(9);
	                	devData[11]=irDb.cursor.getInt(10);
	                	devData[12]=irDb.cursor.getInt(11);
	                	devData[2]=irDb.cursor.getInt(12);
	                	devData[3]=irDb.cursor.getInt(25);
	                	devData[4]=irDb.cursor.getInt(26);
	                	devData[5]=irDb.cursor.getInt(27);
	                	devData[6]=irDb.cursor.getInt(28);
	                	String irswMac=irDb.cursor.getString(38);
	                	if(devData[0] == 6){
	                		irMacList.add(irswMac);
	                	}
	                	
	                	int data = devData[0];
	                	if(devData[0] < 0){
	                		data = devData[0]+256;
	                	}	                	
	                	sb.append(SmartConfigActivityDemo.hexDigit(data/16)+""+SmartConfigActivityDemo.hexDigit(data%16));
	                	for(int k=1;k<13;k++){
	                		data = devData[k];
		                	if(data < 0){
		                		data = data+256;
		                	}
	                		sb.append(":" + SmartConfigActivityDemo.hexDigit(data/16) + "" +SmartConfigActivityDemo.hexDigit(data%16));
	                	}
	                	sb.append("/");
	                	String irName=irDb.cursor.getString(2);
	                	// Null names are written as the text "null", so the ':'-separated name
	                	// list always has four parts.
	                	irName=irName==null?"null":irName;
	                	sb.append(irName);
	                	for(int k=3;k<6;k++){
	                		String name=irDb.cursor.getString(k);
	                		name=name==null?"null":name;
	                		sb.append(":"+name);	
	                	}
				         			
	                	sb.append("/");
	                	// With codeCount 10 the index suffix reads "0A".
	                	sb.append(SmartConfigActivityDemo.hexDigit(codeCount/16)+""+SmartConfigActivityDemo.hexDigit(codeCount%16));
	                	irBuf[codeCount] = sb.toString();	
	                	codeCount++;
			        }	
		}catch(Exception e){
    		e.getMessage();
    		logIr("查询共享数据出错");
    	}finally{
    		irDb.closeDatabase();
    	}
	}
	/**
	 * Resets tableCount and writes one "02/" record per scene: column 0 and column 2 as hex, then
	 * the scene table name from column 1. Each name is also stored in tableNames for loadSceneData
	 * and the table drops.
	 */
	public void loadScenes(String[] irBuf,String[]tableNames)
	{
		irDb.createSenceTable();
		int[] devData=new int[2];
		 tableCount=0;
		try{	
			    irDb.cursor = irDb.database.rawQuery("select * from sencetable",
            null);
			    while(irDb.cursor.moveToNext()){
			    	StringBuffer sb=new StringBuffer();
        			sb.append (SmartConfigActivityDemo.hexDigit(0)+""+SmartConfigActivityDemo.hexDigit(2));
        			sb.append("/");
	                devData[0]=irDb.cursor.getInt(0);
	                devData[1]=irDb.cursor.getInt(2);
	                
	                int data = devData[0];
                	if(devData[0] < 0){
                		data = devData[0]+256;
                	}	                	
                	sb.append(SmartConfigActivityDemo.hexDigit(data/16)+""+SmartConfigActivityDemo.hexDigit(data%16));
                	data = devData[1];
                	if(devData[1] < 0){
                		data = devData[1]+256;
                	}
                	sb.append(":" + SmartConfigActivityDemo.hexDigit(data/16) + "" +SmartConfigActivityDemo.hexDigit(data%16));
                	sb.append("/");
                	String sceneTableName=irDb.cursor.getString(1);
                	// tableNames holds 50 entries. The write index advances once per scene row.
                	tableNames[tableCount] = sceneTableName;
                	sb.append(sceneTableName);
                	sb.append("/");
                	sb.append(SmartConfigActivityDemo.hexDigit(codeCount/16)+""+SmartConfigActivityDemo.hexDigit(codeCount%16));
                	irBuf[codeCount] = sb.toString();
                	codeCount++;
                	
                	tableCount++;
                	Log.d("sharedata", "--:" + codeCount);		         			
		        }
			}catch(Exception e){
	    		e.getMessage();
	    		logIr("查询场景数据出错");
	    	}finally{
	    		irDb.closeDatabase();
	    	}
	}
	/**
	 * Refills irMacList from control rows of kind 6 without building any records. The wipe steps
	 * use it to find the tables to drop.
	 */
	public void loadIrSwitchMacs(){
		irMacList.clear();
		while(!irDb.createControlTable()){
        }
        try{
        	irDb.cursor = irDb.database.rawQuery("select * from control where kind = 6",
        			null);
        			while(irDb.cursor.moveToNext()){
        				String irswMac = irDb.cursor.getString(38);
        				irMacList.add(irswMac);
        				Log.d("IRSWITCH", "irmac:"+irswMac);
        			}
                }catch(Exception e){
        		e.getMessage();
        		logIr("查询共享数据出错");
        	}finally{
        		irDb.closeDatabase();
        	}
	}

	/**
	 * Writes one "03/" record per row of the named scene table: nine hex bytes from columns 0 to 8
	 * followed by the table name.
	 */
	public void loadSceneData(String[] irBuf,String tableName)
	{
		irDb.createDeviceTable(tableName);
		int[] devData=new int[9];
		try{	
			    // Single quotes in the name are doubled so it can sit inside a quoted SQL
			    // identifier.
			    String sceneTableSelect=String.format(Locale.US, "select * from '%s'", tableName.replace("'", "''"));
			    irDb.cursor = irDb.database.rawQuery(sceneTableSelect,
           null);
			    while(irDb.cursor.moveToNext()){
			    	StringBuffer sb=new StringBuffer();
        			sb.append(SmartConfigActivityDemo.hexDigit(0)+""+SmartConfigActivityDemo.hexDigit(3));
        			sb.append("/");
        			devData[0]=irDb.cursor.getInt(0);
	                	devData[1]=irDb.cursor.getInt(1);
	                	devData[2]=irDb.cursor.getInt(2);
	                	devData[3]=irDb.cursor.getInt(3);
	                	devData[4]=irDb.cursor.getInt(4);
	                	devData[5]=irDb.cursor.getInt(5);
	                	devData[6]=irDb.cursor.getInt(6);
	                	devData[7]=irDb.cursor.getInt(7);
	                	devData[8]=irDb.cursor.getInt(8);
	                	
	                	int data = devData[0];
	                	if(devData[0] < 0){
	                		data = devData[0]+256;
	                	}	                	
	                	sb.append(SmartConfigActivityDemo.hexDigit(data/16)+""+SmartConfigActivityDemo.hexDigit(data%16));
	                	
	                	for(int k=1;k<9;k++){
	                		data = devData[k];
		                	if(data < 0){
		                		data = data+256;
		                	}
	                		sb.append(":" + SmartConfigActivityDemo.hexDigit(data/16) + "" +SmartConfigActivityDemo.hexDigit(data%16));
	                	}
	        		
	                	sb.append("/");
	                	sb.append(tableName);
	                	sb.append("/");
	                	sb.append(SmartConfigActivityDemo.hexDigit(codeCount/16)+""+SmartConfigActivityDemo.hexDigit(codeCount%16));
	                	irBuf[codeCount] = sb.toString();	
	                	codeCount++;
		        }
			}catch(Exception e){
	    		e.getMessage();
	    		logIr("查询场景数据出错");
	    	}finally{
	    		irDb.closeDatabase();
	    	}
	}
	/**
	 * Always writes exactly one "05/06:" record per switch, even with no rows. Entries are
	 * "kk-name&" with the kind as two lower-case hex digits, so kind 3 named Tv gives "03-Tv&".
	 */
	public void loadIrSwitchDevices(String[] irBuf,String irswMac){
		irDb.createItemTable(irswMac);
        StringBuffer sb=new StringBuffer();
        sb.append("05/06:");
        List<String> addedNames = new ArrayList<String>();
        try{
        	String irswTableSelect = String.format(Locale.US, "select * from '%s'",irswMac.replace("'", "''"));
        	irDb.cursor = irDb.database.rawQuery(irswTableSelect,null);
            while(irDb.cursor.moveToNext()){
            	// Rows whose name has already been listed are skipped, so each device name appears
            	// once.
            	if(!addedNames.contains(irDb.cursor.getString(0))){
            		int irkind = irDb.cursor.getInt(2);
            		String irname = irDb.cursor.getString(0);
            		addedNames.add(irname);
            		sb.append(String.format(Locale.US, "%02x-%s&", irkind,irname));
            	}	         
            }
        }catch(Exception e){
    		e.getMessage();
    		logIr("查询红外设备出错");
    	}finally{
    		irDb.closeDatabase();
    	}
        // The "/irswitch:<mac>/NN" suffix gives applyBackupLine the MAC as its third part and the
        // index as its fourth.
        sb.append(String.format(Locale.US, "/irswitch:%s/%02x", irswMac, codeCount));
        irBuf[codeCount] = sb.toString();
    	codeCount++;
    	Log.d("第四比len", ""+codeCount);
	}
	/**
	 * Packs the switch's IR rows ten per "06/06:" record. For example, 23 rows give three records
	 * of 10, 10 and 3 entries, and an empty table gives none. Each entry is "a@b@c@d@key@value&"
	 * from columns 0, 1, 3, 5, 2 and 4.
	 */
	public void loadIrSwitchData(String[] irBuf,String irswMac){
		irDb.createIrDeviceTable(irswMac+"ir");
		int num=0;
	    int [] irData=new int[4];	    
	    List<StringBuffer> list=new ArrayList<StringBuffer>();
	    StringBuffer buffer = new StringBuffer();
        try{
		    String irswTableSelect = String.format(Locale.US, "select * from '%s'",(irswMac+"ir").replace("'", "''"));
		    Log.d("tableirhong", irswMac+"ir");
		    irDb.cursor = irDb.database.rawQuery(irswTableSelect, null);
		    while(irDb.cursor.moveToNext()){
            irData[0]=irDb.cursor.getInt(0);
            irData[1]=irDb.cursor.getInt(1);
            irData[2]=irDb.cursor.getInt(3);
            irData[3]=irDb.cursor.getInt(5);
        	String irName = irDb.cursor.getString(2);
        	String devName = irDb.cursor.getString(4);
        	Log.d("devName", ""+devName);
        	Log.d("detName", ""+devName);
        	buffer.append(String.format(Locale.US, "%02x@%02x@%02x@%02x@%s@%s&", irData[0],irData[1],irData[2],irData[3],irName,devName));
        	Log.d("i是多少", ""+num);
        	
        	num++;
        	// Every tenth row closes a chunk and empties the buffer for the next one.
        	if(num%10==0){
        		list.add(new StringBuffer().append("06/06:").append(buffer));
        		buffer.delete(0, buffer.length());
        	}
	        }
		    // Rows left over after the last full chunk form the final, shorter record.
		    if(buffer.length()>0){
		    	list.add(new StringBuffer().append("06/06:").append(buffer));
		    }
        }catch(Exception e){
    		e.getMessage();
    		logIr("查询红外数据出错");
    	}finally{
    		irDb.closeDatabase();
    	}
        // Each chunk gets its own index and the "<mac>ir" table name, which applyBackupLine's type
        // 6 uses as the table to insert into.
        for(int i=0;i<list.size();i++){
        	String str=String.format(Locale.US, "/irswitch:%s/%02x", irswMac+"ir", codeCount);
        	StringBuffer s=list.get(i);
        	s.append(str);
        	
        	Log.d("list", ""+s.toString());
        	irBuf[codeCount] = s.toString();
        	codeCount++;
        }      
        Log.d("第五比len", ""+codeCount);       
	}
	// Sends a message with an int argument to the handler
	private void postMessage(int what,int msg){
		// The value goes under "msg", the key the handler reads with getInt.
		Message Msg = new Message();
		Msg.what = what;
		Bundle data = new Bundle();
		data.putInt("msg", msg);
		Msg.setData(data);	
		mHandler.sendMessage(Msg);
	}
	/**
	 * commit writes synchronously, so the password is stored before the search starts.
	 */
	private void saveWifiPassword(){
		String password = passwordInput.getText().toString();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("EPASSWORD", password);
		editor.commit();
	}
	/**
	 * Locks or unlocks the password field, the show-password box, the start button and the share
	 * and receive buttons together. Null checks skip any that are not yet assigned.
	 */
	private void setControlsEnabled(boolean enabled) {
		if (passwordInput != null) {
			passwordInput.setEnabled(enabled);
		}
		if (showPasswordBox != null) {
			showPasswordBox.setEnabled(enabled);
		}
		if (startButton != null) {
			startButton.setEnabled(enabled);
		}
		if (receiveDataButton != null) {
			receiveDataButton.setEnabled(enabled);
		}
		if (shareDataButton != null) {
			shareDataButton.setEnabled(enabled);
		}		
	}
	/**
	 * Returns the upper-case hex digit for 0 to 15. Callers split a value 0 to 255 with /16 and
	 * %16, so 171 becomes 10 and 11 and prints "AB". Any other argument returns null.
	 */
	public static String hexDigit(int num){
		String hex = null;
		 switch (num){
	         case 0 : 
	        	 hex = "0";
	             break;
	         case 1 : 
	        	 hex = "1";
	             break;
	         case 2 : 
	        	 hex = "2";
	             break;
	         case 3 : 
	        	 hex = "3";
	             break;
	         case 4 : 
	        	 hex = "4";
	             break;
	         case 5 : 
	        	 hex = "5";
	             break;
	         case 6 : 
	        	 hex = "6";
	             break;
	         case 7 : 
	        	 hex = "7";
	             break;
	         case 8 : 
	        	 hex = "8";
	             break;
	         case 9 : 
	        	 hex = "9";
	             break;
	         case 10 : 
	        	 hex = "A";
	             break;
	         case 11 : 
	        	 hex = "B";
	             break;
	         case 12 : 
	        	 hex = "C";
	             break;
	         case 13 : 
	        	 hex = "D";
	             break;
	         case 14 : 
	        	 hex = "E";
	             break;
	         case 15 : 
	        	 hex = "F";
	             break;	    
	     }
		 return hex;
	 }
	/**
	 * 注册广播接收
	 */
	public void registerWifiReceiver(){		
		// Of the registered actions, onReceive handles only network state changes and
		// "action_gesture". The others arrive but are ignored.
		IntentFilter filter=new IntentFilter();
		filter.setPriority(1000);
		filter.addAction("action_send_path");
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.ACTION_PICK_WIFI_NETWORK);
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		filter.addAction("action_gesture");
		if(Build.VERSION.SDK_INT >= 33){
			registerReceiver(wifiReceiver,filter,Context.RECEIVER_NOT_EXPORTED);
		}else{
			// Before API 33 only the system and senders holding the app's signature permission
			// reach it.
			registerReceiver(wifiReceiver,filter,GesturePwd.GESTURE_PERMISSION,null);
		}
	}

	/**
	 * Stops the session and the smart link and removes the receiver registered in onCreate. It
	 * also clears the shared drag flag.
	 */
	@Override
	protected void onDestroy() {
		if(deviceSession!=null){
			deviceSession.stop();
		}
		if (smartLink != null){
			smartLink.setOnSmartLinkListener(null);
			smartLink.stop();
		}
		unregisterReceiver(wifiReceiver);
		 UiState.dragMode = false;
		super.onDestroy();
	}
}
