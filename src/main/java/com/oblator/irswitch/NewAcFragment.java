/*
 * Drives an air-conditioner remote screen with twenty infrared code slots: on, off, fifteen
 * temperature labels for 16 to 30 degrees, and mode, wind and speed keys. Each slot is tagged with
 * its index from 0 to 19. onCreateView loads learned slots from the device's table and colours
 * every slot by its state. Clicking an unlearned slot sends a learn command, and handleLearnResult
 * later saves the learned code; clicking a learned slot sends its code at once and then again on a
 * timer through uiHandler, until dismissDialogs stops it. A long press offers to clear a slot, and
 * all these paths share currentIndex, the slot arrays and the dialog and timer fields.
 */
package com.oblator.irswitch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.oblator.swit.smartswitch.ListDeviceActivity;
import com.oblator.swit.smartswitch.R;
import com.oblator.swit.smartswitch.SwitchDatabase;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Takes its state through a constructor with parameters, which the ValidFragment lint check would
 * otherwise flag.
 */
@SuppressLint("ValidFragment")
public class NewAcFragment extends Fragment implements IndexCallback{


	/******************************************
	 * private variables 
	 ******************************************/
    /**
     * 提示框
     */
    private ProgressDialog progressDialog;
    /**
     * 网络类型
     */
    private int connType; 
    
    /**
     * Transport mode sent with every command: 6 when the mapped network status is not 2, otherwise
     * the device's stored net kind. uiHandler also forces it to 6 from the third timed resend on.
     */
    private int sendMode;
	private int storedCode;
	/**
	 * Database slot number chosen by findFreeIrSlot for the pending learn; handleLearnResult
	 * copies it into codes when the learn succeeds.
	 */
	private int learnedCode;
	// index，红外编码数组索引
	private int currentIndex;
	
	// longPressIndex，长按红外编码槽时，记录长按时的索引 
	private int longPressIndex;	
	/**
	 * Net kind written back after a failed learn: 6 when the reply's first byte is -52, otherwise
	 * 5.
	 */
	private int errorCode;
	/**
	 * Per-slot data indexed by the view tag 0 to 19 and filled by loadStoredCodes. A state of 0
	 * means unlearned and any other value means learned.
	 */
	private int[] codes = new int[20];
	private int[] states = new int[20];
	private String[] names = new String[20];
	private int[] indexes = new int[20];
	private String[] remarks = new String[20];
	private int[] flags = new int[20];
	
	// tableName，存取红外编码时需要用到的表名
	private String tableName;
	// deviceName，具体电器的名字
	private String deviceName;
	// deviceCode，电器的编码
	private String deviceCode;
	// temperature，空调上显示的温度
	private int temperature;
    
	// 查找按键
	Button onButton, offButton ,modeButton, windButton, speedButton;
	/**
	 * Tags 2 to 16 are the temperature minus 14, so the label for 25 degrees is slot 11.
	 */
	TextView temp16Label, temp17Label, 
										temp18Label, temp19Label, temp20Label, temp21Label, 
										temp22Label, temp23Label, temp24Label, temp25Label, 
										temp26Label, temp27Label, temp28Label, temp29Label, 
										temp30Label;
	private TextView centerText;
	private CircleSeekBar circleSeekBar;
	private Timer repeatTimer;
	private TimerTask repeatTask;
	/**
	 * Code resent by each uiHandler tick of the current repeat run.
	 */
	int pendingCode;
	/**
	 * Number of timer ticks handled in the current run; startRepeatSend resets it, and the run
	 * ends when it reaches 4.
	 */
	private int sendTickCount;
    private SwitchDatabase database = SwitchDatabase.getInstance();
	/******************************************
	 * constructor methods 
	 ******************************************/	
	private Context context;

	// context, 上下文对象
	// deviceCode, 电器的编码，加上 "ir" 即为红外表名
	// deviceName, 具体电器的名字
	public NewAcFragment(Context context, String deviceCode, String deviceName, int temperature) {
		this.context = context;
		this.deviceCode = deviceCode;
		// For example, device code "123" gives the table "123ir".
		this.tableName = deviceCode + "ir";
		this.deviceName = deviceName;
		this.temperature = temperature;
	}


	/**
	 * Level 1
	 * Fragment初始化时执行
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Runs before the views exist, so refreshButtonStates at the end sees the stored states.
		loadStoredCodes(tableName);
		View view = inflater.inflate(R.layout.ir_new_ac_layout, container, false);
		// OnClickListener，创建点击时间监听器
		// OnLongClickListener，创建长按事件监听器
		onButton = (Button) view.findViewById(R.id.ac_on_button);
		onButton.setOnClickListener(clickListener);
		onButton.setTag(0);
		onButton.setOnLongClickListener(longClickListener);

		offButton = (Button) view.findViewById(R.id.ac_off_button);
		offButton.setOnClickListener(clickListener);
		offButton.setTag(1);
		offButton.setOnLongClickListener(longClickListener);

        // Only the returned density is used. Exactly 1.0 gives a bar width of 15, exactly 2.0
        // gives 30, and any other density, such as 1.5 or 3.0, keeps 40.
        float density = readScreenMetrics(new int[]{0, 0});
        int pgBarWidth = 40;
        if(density == 1.0f)
            pgBarWidth = 15;
        else if(density == 2.0f)
            pgBarWidth = 30;
        // Maps 16..30 degrees onto progress 0..14 and clamps anything outside that range: 25 gives
        // 9, 12 gives 0 and 35 gives 14.
        progress = temperature - 16;
        if(progress < 0)
            progress = 0;
        else if(progress > 14)
            progress = 14;
        circleSeekBar = (CircleSeekBar)view.findViewById(R.id.ac_circle);
        circleSeekBar.setBarWidth(pgBarWidth);
        circleSeekBar.setMaxProgress(14);
        circleSeekBar.setProgress(progress);
        circleSeekBar.setBackGroundColor(0xffe7e7e7);
        circleSeekBar.setRingBackgroundColor(0xff73bbe8);
        circleSeekBar.setProgressColor(0xffffffff);
        circleSeekBar.setCircleSeekBarClickListener(this);
        // After 100 ms it posts what 2, so uiHandler reapplies the progress on the main thread.
        // The task then cancels its own timer, so it runs only once.
        initTimer = new Timer();
        final Timer oneShotTimer = initTimer;
        initTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message uiMsg = new Message();
                uiMsg.what = 2;
                uiHandler.sendMessage(uiMsg);
                oneShotTimer.cancel();
            }
        }, 100);

        //设置字体
        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/DS-DIGIB.ttf");
        centerText = (TextView)view.findViewById(R.id.center_txt1);
        centerText.setText(String.valueOf(temperature));
        centerText.setTypeface(font);
        ((TextView)view.findViewById(R.id.center_txt3)).setTypeface(font);
        ((TextView)view.findViewById(R.id.center_txt4)).setText("RT:" + temperature + "\u2103");
		
		temp16Label = (TextView) view.findViewById(R.id.ac_sixteen);
		temp16Label.setTag(2);
		temp17Label = (TextView) view.findViewById(R.id.ac_seventeen);
		temp17Label.setTag(3);
		temp18Label = (TextView) view.findViewById(R.id.ac_eighteen);
		temp18Label.setTag(4);
		temp19Label = (TextView) view.findViewById(R.id.ac_nighteen);
		temp19Label.setTag(5);
		temp20Label = (TextView) view.findViewById(R.id.ac_twenty);
		temp20Label.setTag(6);
		temp21Label = (TextView) view.findViewById(R.id.ac_twentyone);
		temp21Label.setTag(7);
		temp22Label = (TextView) view.findViewById(R.id.ac_twentytwo);
		temp22Label.setTag(8);
		temp23Label = (TextView) view.findViewById(R.id.ac_twentythree);
		temp23Label.setTag(9);
		temp24Label = (TextView) view.findViewById(R.id.ac_twentyforth);
		temp24Label.setTag(10);
		temp25Label = (TextView) view.findViewById(R.id.ac_twentyfive);
		temp25Label.setTag(11);
		temp26Label = (TextView) view.findViewById(R.id.ac_twentysix);
		temp26Label.setTag(12);
		temp27Label = (TextView) view.findViewById(R.id.ac_twentyseven);
		temp27Label.setTag(13);
		temp28Label = (TextView) view.findViewById(R.id.ac_twentyegiht);
		temp28Label.setTag(14);
		temp29Label = (TextView) view.findViewById(R.id.ac_twentynight);
		temp29Label.setTag(15);
		temp30Label = (TextView) view.findViewById(R.id.ac_thirty);
		temp30Label.setTag(16);

		temp16Label.setOnLongClickListener(longClickListener);
		temp17Label.setOnLongClickListener(longClickListener);
		temp18Label.setOnLongClickListener(longClickListener);
		temp19Label.setOnLongClickListener(longClickListener);
		temp20Label.setOnLongClickListener(longClickListener);
		temp21Label.setOnLongClickListener(longClickListener);
		temp22Label.setOnLongClickListener(longClickListener);
		temp23Label.setOnLongClickListener(longClickListener);
		temp24Label.setOnLongClickListener(longClickListener);
		temp25Label.setOnLongClickListener(longClickListener);
		temp26Label.setOnLongClickListener(longClickListener);
		temp27Label.setOnLongClickListener(longClickListener);
		temp28Label.setOnLongClickListener(longClickListener);
		temp29Label.setOnLongClickListener(longClickListener);
		temp30Label.setOnLongClickListener(longClickListener);
		
		modeButton = (Button) view.findViewById(R.id.ac_mode);
		modeButton.setOnClickListener(clickListener);
		modeButton.setTag(17);
		modeButton.setOnLongClickListener(longClickListener);
		windButton = (Button) view.findViewById(R.id.ac_wind);
		windButton.setOnClickListener(clickListener);
		windButton.setTag(18);
		windButton.setOnLongClickListener(longClickListener);
		speedButton = (Button) view.findViewById(R.id.ac_speed);
		speedButton.setOnClickListener(clickListener);
		speedButton.setTag(19);
		speedButton.setOnLongClickListener(longClickListener);
		
		// 设置按钮的源图片，按钮已学、未学时的状态
		refreshButtonStates();
		return view;
	}

	private float readScreenMetrics(int[] iptScreenSize) {
        DisplayMetrics metric = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metric);
        if(iptScreenSize == null) {
            return metric.widthPixels;
        }
        iptScreenSize[0] = metric.widthPixels;
        iptScreenSize[1] = metric.heightPixels;
        return metric.density;
    }

	// 红外码槽点击事件
	private View.OnClickListener clickListener = new View.OnClickListener() {
		// The tag set in onCreateView is the slot index, and it becomes currentIndex for the later
		// learn result.
		@Override
		public void onClick(View v) {
			// currentIndex，获取点击的红外码槽对象的tag值	
			currentIndex = (Integer) v.getTag();
			// 根据点击的红外码槽对象索引，作出不同的反应
			onCodeSlotClick(currentIndex);
		}
	};
	
	// 红外码槽长按事件
	private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			// 获取长按的按钮索引
			longPressIndex = (Integer) v.getTag();
			// 显示清除长按对应的码槽的对话框
			showDeleteDialog(longPressIndex);
			// Returning true consumes the long press, so the click listener does not also fire.
			return true;
		}
	};
	
	public void logMessage(String message){
		Log.d("IRSWITCH", message);
	}
	/**
	 * level 2
	 * 红外码槽点击事件调用
	 * 
	 * @param index，被点击的按钮索引	
	 */
	public void onCodeSlotClick(int index) {
		// 判断索引对应的按钮是否已经按下过
		currentIndex = index;
		// Unlearned slots start a learn, while learned slots replay their stored code.
		if(states[currentIndex] == 0) {
			// 未学过，显示学习框
			showLearningDialog();
			// 学习红外编码
			learnedCode = database.findFreeIrSlot(tableName);
			sendIrCode((byte)learnedCode);
		} else {
			showWaitingDialog();
			storedCode = codes[currentIndex];
			startRepeatSend((byte)storedCode);
		}
	}

	@Override
	public void onIndexSelected(int index) {
		// The seek bar index is the progress: index 9 sets 25 degrees and clicks slot 11.
		temperature = index + 16;
		centerText.setText(String.valueOf(temperature));
		onCodeSlotClick(index + 2);
	}

	/**
	 * level 3
	 * 长按红外码槽时显示清除对话框
	 * 
	 * @param index，长按时获取的按钮索引
	 */
	public void showDeleteDialog(int index) {
		longPressIndex = index;
		logMessage("longPressindex: " + longPressIndex);
		// The positive button is labelled cancel and does nothing, and the negative button is
		// labelled delete and performs the delete.
		new AlertDialog.Builder(context)
			.setTitle(getResources().getString(R.string.alarm))
			.setMessage(getResources().getString(R.string.areyousuretodeletethisrecord))
			.setPositiveButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			})
			.setNegativeButton(getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Only a successful delete clears the slot; on failure the slot keeps its
					// learned colour. Only the pressed key's own row is cleared.
					if(!database.clearIrDevice(tableName, deviceName, longPressIndex)) {
						return;
					}
					// Only the state is reset; codes keeps its old value, but the next click
					// relearns because the state is 0.
					states[longPressIndex] = 0;
					refreshButtonStates();
				}
			})
			.show();
	}

	/**
	 * 发送空调学习指令
	 * 
	 */
	public void sendIrCode(byte index)
	{
        // Any mapped status other than 2 uses mode 6; status 2 uses the net kind stored for this
        // device.
        connType = ListDeviceActivity.mapStatusCode(ListDeviceActivity.getNetworkType(context));
        if(connType != 2)
        {
            sendMode = 6;
        }
        else
        {
            sendMode = database.getNetKindOrDefault(deviceCode);
        }
        
		// The reply to this learn request reaches handleLearnResult, which applies it to whatever
		// currentIndex holds at that moment, so no other slot should be clicked in between.
		IrMainActivity.connection.sendLearnCommand(database.getMacBytes(deviceCode)
				,  (byte)index ,
                (byte) 0 ,sendMode,ListDeviceActivity.deviceAddr);
	}

	public void startRepeatSend(byte code)
	{
		connType = ListDeviceActivity.mapStatusCode(ListDeviceActivity.getNetworkType(context));
		if(connType != 2)
		{
			sendMode = 6;
		}
		else
		{
			sendMode = database.getNetKindOrDefault(deviceCode);
		}
		pendingCode = code;
		sendTickCount = 0;
		// Cancelling the previous run first leaves only one timer resending.
		if(repeatTimer != null)
		{
			repeatTimer.cancel();
		}
		if(repeatTask != null)
		{
			repeatTask.cancel();
		}
		repeatTimer = new Timer();
		repeatTask = new TimerTask() {
			@Override
			public void run() {
				Message uiMsg = new Message();
				uiMsg.what = 1;
				uiHandler.sendMessage(uiMsg);
			}
		};
		// The first send happens now, and the timer resends after 3, 6, 9 and 12 seconds, so a run
		// makes five sends unless dismissDialogs stops it earlier.
		IrMainActivity.connection.sendIrCommand(database.getMacBytes(deviceCode),(byte) pendingCode, (byte) 0, sendMode,ListDeviceActivity.deviceAddr);
		repeatTimer.schedule(repeatTask, 3000, 3000);
	}

    /**
     * level 3
     * 处理接收到的红外学习信息
     * 
     * @param irCode
     * 设备返回的数据，第四位为学习结果
     */
    public void handleLearnResult(byte[] irCode) {
    	//学习成功
    	if (irCode[3] == 33){
	        // Relies on currentIndex and learnedCode still holding the values from the click that
	        // started the learn.
	        codes[currentIndex] = learnedCode;
			states[currentIndex] = 1;
			indexes[currentIndex] = currentIndex;
	        logMessage("AC  "+tableName+" "+deviceName+"  "+currentIndex+"   "+learnedCode);
	        database.updateIrRow(tableName, (byte)1, deviceName, currentIndex, learnedCode);
	    	refreshButtonStates();
    	}else if(irCode[3] == 37){
    		// 返回码 37 时不作处理
        }else{//学习失败
   	  		// A failed learn stores an error net kind for the device instead of a code.
   	  		if (irCode[0] == -52){
  	  			errorCode = 6;
  	  		}else{
  	  			errorCode = 5;
  	  		}
  	  		database.updateNetKind(deviceCode, (byte)errorCode);
        }
        // Reached on success, on 37 and on failure alike, so the dialog and any repeat timer
        // always close.
        dismissDialogs();
    }
    
    /**
     * level 3
     * 显示学习对话框
     */
    public void showLearningDialog()
	{
		// The exit button only hides the dialog; it sends nothing to the device and leaves any
		// pending learn to handleLearnResult.
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(getResources().getString(R.string.learning));
		progressDialog.setButton(getResources().getString(R.string.exit), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				progressDialog.dismiss();
			}
		});
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}
	
    /**
     * level 3
     * 显示等待对话框
     */
	public void showWaitingDialog()
	{
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(getResources().getString(R.string.waiting));
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}
	
	/**
	 * level 3
	 * 隐藏对话框并停止重复发送
	 */
	public void dismissDialogs()
	{
		// Each field is nulled after use, so a second call does nothing, and startRepeatSend's
		// null checks skip a run that has already been stopped.
		if(progressDialog != null)
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
		
		if(repeatTimer != null)
		{
			repeatTimer.cancel();
			repeatTimer = null;
		}

		if(repeatTask != null)
		{
			repeatTask.cancel();
			repeatTask = null;
		}
	}
	
    /**
     * level 2
     * 设置按钮的源图片、按钮已学未学时的状态
     */
    public void refreshButtonStates() {
    	// Unlearned slots show grey 0xffcccccc and learned ones dark grey, except off, which turns
    	// red when learned. The views must already be inflated.
    	if(states[0] == 0)
    		onButton.setTextColor(0xffcccccc);
    	else 
    		onButton.setTextColor(0xff555555);
    	if(states[1] == 0)
    		offButton.setTextColor(0xffcccccc);
    	else 
    		offButton.setTextColor(0xffff0000);
    	if(states[2] == 0)
    		temp16Label.setTextColor(0xffcccccc);
    	else 
    		temp16Label.setTextColor(0xff555555);
    	if(states[3] == 0)
    		temp17Label.setTextColor(0xffcccccc);
    	else 
    		temp17Label.setTextColor(0xff555555);
    	if(states[4] == 0)
    		temp18Label.setTextColor(0xffcccccc);
    	else 
    		temp18Label.setTextColor(0xff555555);
    	if(states[5] == 0)
    		temp19Label.setTextColor(0xffcccccc);
    	else 
    		temp19Label.setTextColor(0xff555555);
    	if(states[6] == 0)
    		temp20Label.setTextColor(0xffcccccc);
    	else 
    		temp20Label.setTextColor(0xff555555);
    	if(states[7] == 0)
    		temp21Label.setTextColor(0xffcccccc);
    	else 
    		temp21Label.setTextColor(0xff555555);
    	if(states[8] == 0)
    		temp22Label.setTextColor(0xffcccccc);
    	else 
    		temp22Label.setTextColor(0xff555555);
    	if(states[9] == 0)
    		temp23Label.setTextColor(0xffcccccc);
    	else 
    		temp23Label.setTextColor(0xff555555);
    	if(states[10] == 0)
    		temp24Label.setTextColor(0xffcccccc);
    	else 
    		temp24Label.setTextColor(0xff555555);
    	if(states[9] == 0)
    		temp23Label.setTextColor(0xffcccccc);
    	else 
    		temp23Label.setTextColor(0xff555555);
    	if(states[10] == 0)
    		temp24Label.setTextColor(0xffcccccc);
    	else 
    		temp24Label.setTextColor(0xff555555);
    	if(states[11] == 0)
    		temp25Label.setTextColor(0xffcccccc);
    	else 
    		temp25Label.setTextColor(0xff555555);
    	if(states[12] == 0)
    		temp26Label.setTextColor(0xffcccccc);
    	else 
    		temp26Label.setTextColor(0xff555555);
    	if(states[13] == 0)
    		temp27Label.setTextColor(0xffcccccc);
    	else 
    		temp27Label.setTextColor(0xff555555);
    	if(states[14] == 0)
    		temp28Label.setTextColor(0xffcccccc);
    	else 
    		temp28Label.setTextColor(0xff555555);
    	if(states[15] == 0)
    		temp29Label.setTextColor(0xffcccccc);
    	else 
    		temp29Label.setTextColor(0xff555555);
    	if(states[16] == 0)
    		temp30Label.setTextColor(0xffcccccc);
    	else 
    		temp30Label.setTextColor(0xff555555);
    	// The mode, wind and speed keys show learned state by swapping to the drawable without the
    	// _n suffix instead of changing their text colour.
    	if(states[17] == 0)
    		modeButton.setBackgroundResource(com.oblator.swit.smartswitch.R.drawable.circle_mode_n);
    	else 
    		modeButton.setBackgroundResource(com.oblator.swit.smartswitch.R.drawable.circle_mode);
    	if(states[18] == 0)
    		windButton.setBackgroundResource(com.oblator.swit.smartswitch.R.drawable.circle_baifeng_n);
    	else 
    		windButton.setBackgroundResource(com.oblator.swit.smartswitch.R.drawable.circle_baifeng);
    	if(states[19] == 0)
    		speedButton.setBackgroundResource(com.oblator.swit.smartswitch.R.drawable.circle_speed_n);
    	else 
    		speedButton.setBackgroundResource(com.oblator.swit.smartswitch.R.drawable.circle_speed);
    }
    
    
    
    /**
     * level 1
     * 获取存入表中的红外编码加载到codes中
     * 
     * @param tableName，设备名称对应的表名	
     */
    
	public void loadStoredCodes(String tableName) {
		// Makes sure the table exists before querying, so a new device reads zero rows and all
		// slots stay unlearned.
		database.createIrDeviceTable(tableName);
    	try {
    		String sql = String.format(Locale.US, "select * from '%s' where devicename = ?", this.tableName);
    		database.cursor = database.database.rawQuery(sql, new String[]{deviceName});
    				
    		// The columns are read by position: code, state, name, index, remark, flag. A row's
    		// own index column chooses which slot it fills.
    		while (database.cursor.moveToNext()) {
    			int code = database.cursor.getInt(0);
    			int state = database.cursor.getInt(1);
    			String name = database.cursor.getString(2);
    			int index = database.cursor.getInt(3);
    			String remark = database.cursor.getString(4);
    			int flag = database.cursor.getInt(5);
    			codes[index] = code;
    			states[index] = state;
    			names[index] = name;
    			indexes[index] = index;
    			remarks[index] = remark;
    			flags[index] = flag;
    		}
    	} catch (Exception e) {
    		// The exception is ignored, so slots read before it keep their values and the rest
    		// stay at their defaults.
    		e.getMessage();
		}
    	database.closeDatabase();
    }

	Timer initTimer;
	int progress;
	// what == 1：重复发送已学的红外码；what == 2：刷新圆形进度条
	@SuppressLint("HandlerLeak")
    Handler uiHandler = new Handler(){
        @Override
        public void handleMessage(android.os.Message msg){
            if(msg.what == 1)
            {
            	// With the count at 0 and 1 the stored mode is kept; at 2 and 3 the mode becomes
            	// 6. The fourth tick ends the run.
            	if(sendTickCount > 1){
            		sendMode = 6;
            	}
                if (IrMainActivity.connection != null)
                {
                	IrMainActivity.connection.sendIrCommand(database.getMacBytes(deviceCode), (byte)pendingCode,
                            (byte) 0, sendMode,ListDeviceActivity.deviceAddr);
                }
                sendTickCount++;
                if(sendTickCount >= 4)
                {
                	dismissDialogs();
                }
            }
            else if (msg.what == 2)
            {
                logMessage("------------更新    " + deviceName);
                // Applies the clamped starting temperature set in onCreateView.
                circleSeekBar.setProgress(progress);
            }
            super.handleMessage(msg);
        };
    };
}
