/*
 * A ten-key infrared remote panel for one device. Learned codes are loaded from the device's table
 * (device id plus "ir") into arrays indexed by each key's tag, and each key is drawn lit or dim
 * from its state. A click either starts learning into a free database slot or sends the stored
 * code and repeats it on a timer. Replies reach handleResponse, which records a learned code or
 * saves a connection mode, then cancelPending stops the timer and the dialog. selectedIndex,
 * learnedCode and progressDialog are shared by the click path and the reply path, so a reply
 * applies to the key clicked last.
 */
package com.oblator.irswitch;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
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
 * Lint's ValidFragment check is suppressed because the only constructor takes arguments, so the
 * fragment has no no-argument constructor.
 */
@SuppressLint("ValidFragment")
public class NewMusicFragment extends Fragment {

	/**
	 * Built in the constructor as the device id followed by "ir", so device id A1 gives table
	 * A1ir.
	 */
	private String tableName;
	private Context context;// 获取上下文
	private String deviceId;
	private String deviceName;
	private ProgressDialog progressDialog;
	private int selectedIndex;// 当前选中设备btn所存的tag
	private int longPressIndex;// 长按控制器按键时对应的tag
	private int storedCode;// 数据库的存储命令
	private int learnedCode;// 红外学习的命令
	
	/* UI 控制、数据部分 */
	private int[] codes = new int[10];// 存储回码数组
	/**
	 * The six arrays are indexed by a key's tag 0..9, set in onCreateView, and loadRecords fills
	 * them by the table's key-index column.
	 */
	private int[] states = new int[10];// 记录码是否存在，存在记录为1，不存在为0
	private String[] codeNames = new String[10];
	private int[] indexes = new int[10];// 遥控设备10个键的Index
	private String[] remarks = new String[10];// 备注名
	private int[] flags = new int[10];
	private int deviceType;// 网络连接方式
	/**
	 * Chosen in sendCode or startRepeat: 6 unless the mapped network type is 2, in which case it
	 * is the value stored for the device; the timer handler forces 6 from the third tick on.
	 */
	private int commandMode;// 发送命令时使用的模式参数
	int repeatCode;// 重复发送的命令编码
	/**
	 * Counts timer ticks since startRepeat reset it to 0; the tick that raises it to 4 stops the
	 * sequence.
	 */
	private int repeatCount;// 重复发送的计数器
	private int errorCode;// 根据回应包头得出的值，存入数据库
	/* 定时器部分 */
	private Timer repeatTimer;
	private TimerTask repeatTask;

	ImageButton onOffButton, voiceButton;
	MenuViewItem centerLeftItem, centerUpItem, centerRightItem,
			centerDownItem, centerCenterItem;
	Button voiceChannelButton, settingButton, customizeButton;	
	/* 单例实例化数据库管理 */
	private SwitchDatabase deviceManager = SwitchDatabase.getInstance();
	
	// 构造方法
	public NewMusicFragment(Context con, String devId, String devName) {
		this.context = con;
		this.deviceId = devId;
		// Every database call in this class names this table.
		this.tableName = devId + "ir";
		this.deviceName = devName;
	}
	
	/** 加载已学习的记录，并初始化界面控件及其事件监听器 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Records are read before the views exist, so the arrays are filled by the time
		// refreshButtons runs at the end of this method.
		loadRecords(tableName);
		View layout = inflater.inflate(R.layout.ir_new_music_layout, container, false);
		// 设置Button初始化
		voiceButton = (ImageButton) layout.findViewById(R.id.music_voice_button);
		voiceButton.setOnClickListener(clickListener);
		// Each key's tag is its slot in the arrays; both listeners cast it back to Integer, so
		// tags must be distinct Integer values 0..9.
		voiceButton.setTag(0); // 放入标记
		voiceButton.setOnLongClickListener(longClickListener);	// 长按删除
		
		onOffButton = (ImageButton) layout.findViewById(R.id.music_onoff_button);
		onOffButton.setOnClickListener(clickListener);
		onOffButton.setTag(1);
		onOffButton.setOnLongClickListener(longClickListener);
		
		centerLeftItem = (MenuViewItem) layout.findViewById(R.id.music_center_left);
		centerLeftItem.setOnClickListener(clickListener);
		centerLeftItem.setTag(2);
		centerLeftItem.setOnLongClickListener(longClickListener);
		
		centerUpItem = (MenuViewItem) layout.findViewById(R.id.music_center_up);
		centerUpItem.setOnClickListener(clickListener);
		centerUpItem.setTag(3);
		centerUpItem.setOnLongClickListener(longClickListener);
		
		centerRightItem = (MenuViewItem) layout.findViewById(R.id.music_center_right);
		centerRightItem.setOnClickListener(clickListener);
		centerRightItem.setTag(4);
		centerRightItem.setOnLongClickListener(longClickListener);
		
		centerDownItem = (MenuViewItem) layout.findViewById(R.id.music_center_down);
		centerDownItem.setOnClickListener(clickListener);
		centerDownItem.setTag(5);
		centerDownItem.setOnLongClickListener(longClickListener);
		
		centerCenterItem = (MenuViewItem) layout.findViewById(R.id.music_center_center);
		centerCenterItem.setOnClickListener(clickListener);
		centerCenterItem.setTag(6);
		centerCenterItem.setOnLongClickListener(longClickListener);
		
		voiceChannelButton = (Button) layout.findViewById(R.id.music_voice_channel);
		voiceChannelButton.setOnClickListener(clickListener);
		voiceChannelButton.setTag(7);
		voiceChannelButton.setOnLongClickListener(longClickListener);
		
		settingButton = (Button) layout.findViewById(R.id.music_setting);
		settingButton.setOnClickListener(clickListener);
		settingButton.setTag(8);
		settingButton.setOnLongClickListener(longClickListener);
		
		customizeButton = (Button) layout.findViewById(R.id.music_coutmize1);
		customizeButton.setOnClickListener(clickListener);
		customizeButton.setTag(9);
		customizeButton.setOnLongClickListener(longClickListener);
		
		refreshButtons();
		return layout;
	}
	
	/** 此处函数功能是产生点击事件，并调用学习功能或者调用重复发送 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			selectedIndex = (Integer) v.getTag();// 提取保存在按钮的tag标签
			// A state of 0 means no code is learned for this key, so the click starts learning;
			// any other state sends the stored code.
			if (states[selectedIndex] == 0) {// 调用IR学习功能
				showLearningDialog();// 显示红外学习的进度条
				// Kept in a field because handleResponse stores it into the clicked key only when
				// the device answers; a slot above 127 wraps in the byte cast, e.g. 200 is sent as
				// -56.
				learnedCode = deviceManager.findFreeIrSlot(tableName);// 查找数据库中空闲的id位
				sendCode((byte) learnedCode);// 执行命令发送
			} else {// 若该键已经学习过码，则设置为重复发送操作
				showWaitingDialog(); // 添加进度条，在收到回应是及时取消
				storedCode = codes[selectedIndex];// 找到存在选中按钮的存储码
				startRepeat((byte) storedCode);// 根据存储码重复发送命令
			}
		}
	};

	/** 此函数用于产生长按事件，长按事件后的操作是删除对应数据库items的存储内容 */
	private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			// Stored in a field because the dialog's button listener runs later and reads it
			// there.
			longPressIndex = (Integer) v.getTag(); // 长按按键的tag值
			// The positive button is labelled cancel and does nothing; the negative button
			// labelled delete does the removal.
			new AlertDialog.Builder(context)		// 设置Alert对话框
					.setTitle(getResources().getString(R.string.alarm))
					.setMessage(getResources().getString(R.string.areyousuretodeletethisrecord))// 添加选择对话框，确定是否删除
					.setPositiveButton(getResources().getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								@Override // 取消键，点击取消什么也不操作
								public void onClick(DialogInterface dialog,
										int which) {
								}
							})
					.setNegativeButton(getResources().getString(R.string.delete),
							new DialogInterface.OnClickListener() {
								@Override // 当点击删除时，自动清掉按键的码数据
								public void onClick(DialogInterface dialog,
										int which) {
									// 删除Item条目
									if (!deviceManager
											.clearIrDevice(
													tableName,
													deviceName,
													longPressIndex)) {
										// If the database clear reports failure, the key keeps its
										// state and icon.
										return;
									}
									// Only states is reset; codes keeps the old value, which
									// clicks ignore because they check states first.
									states[longPressIndex] = 0; // 把该键的状态重置为0
									refreshButtons();// 刷新按钮UI
								}
							}).show();// 显示Alert对话框
			return true;
		}
	};
	
	/* 定时器消息处理：重复发送命令，达到次数后停止 */
	@SuppressLint("HandlerLeak")
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages with what 1 come from the TimerTask on the timer thread; handling them here
			// runs the resend on this handler's thread.
			if (msg.what == 1) { // 定时器消息
				// Tracing from 0: ticks one and two send with the chosen mode, and ticks three and
				// four send with mode 6.
				if (repeatCount > 1) { // 第二次之后改用模式6发送
					commandMode = 6;
				}
				if (IrMainActivity.connection != null) {
					// 再次发送命令
					IrMainActivity.connection.sendIrCommand(deviceManager.getMacBytes(deviceId),
									(byte) repeatCode, (byte) 0, commandMode,
									ListDeviceActivity.deviceAddr);
				}
				repeatCount++;						// 计数加一
				// Ticks at 3, 6, 9 and 12 seconds each resend, so with the send in startRepeat the
				// code goes out five times unless a reply cancels sooner.
				if (repeatCount >= 4) {	// 达到4次后停止
					cancelPending(); // 取消定时器和进度框
				}
			}
			super.handleMessage(msg);
		}
	};
	
	/** 发送红外学习命令 */
	public void sendCode(byte code) {
		// The network type is read again on each learn; only a mapped value of 2 uses the mode
		// stored for the device, and any other value uses mode 6.
		deviceType = ListDeviceActivity.mapStatusCode(ListDeviceActivity.getNetworkType(context));
		if (deviceType != 2) {
			commandMode = 6;
		} else {
			commandMode = deviceManager.getNetKindOrDefault(deviceId);// 读取设置存储标志
		}
		// Only the request is sent here; the result arrives later in handleResponse, which reads
		// learnedCode and selectedIndex.
		IrMainActivity.connection.sendLearnCommand(
				deviceManager.getMacBytes(deviceId),
				code, (byte) 0, commandMode, ListDeviceActivity.deviceAddr);
	}
	
	/** 发送已存储的命令，并启动定时器重复发送 */
	public void startRepeat(byte code) {
		deviceType = ListDeviceActivity.mapStatusCode(ListDeviceActivity.getNetworkType(context));
		if (deviceType != 2) {
			commandMode = 6;
		} else {
			commandMode = deviceManager.getNetKindOrDefault(deviceId);// 读取设置存储标志
		}
		this.repeatCode = code;				// 存起对应的码
		this.repeatCount = 0;					//重复计数器清0
		
		/* 设置定时器，每3秒重复发送一次 */
		if (repeatTimer != null) {
			// An earlier timer is cancelled so it stops scheduling resends before the new sequence
			// starts.
			repeatTimer.cancel();			// 先取消仍在运行的旧定时器
		}
		repeatTimer = new Timer();
		repeatTask = new TimerTask() { 
			// 定时向Handler发送消息
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = 1;
				messageHandler.sendMessage(msg);	// 发送消息给Handler
			}
		};
		// 首次发送命令
		IrMainActivity.connection.sendIrCommand(deviceManager.getMacBytes(deviceId),
				(byte) repeatCode, (byte) 0, commandMode,
				ListDeviceActivity.deviceAddr);
		// The first tick runs 3 s after the immediate send above, then every 3 s.
		repeatTimer.schedule(repeatTask, 3000, 3000);// 延迟3秒后每3秒执行一次
	}

	/** 处理红外学习或发送命令后收到的回应 */
	public void handleResponse(byte[] response) {
		// Byte 3 picks the outcome: 0x21 records the learned code for the key clicked last, 0x25
		// changes nothing, and any other value stores a connection mode chosen from byte 0.
		if (response[3] == 0x21) { // 学习成功
			codes[selectedIndex] = learnedCode;	// 更新内部数组中的码编号
			states[selectedIndex] = 1;					// 更新按钮状态（O：不显示，1：显示亮图标）
			indexes[selectedIndex] = selectedIndex;
			// Writes state 1 and the slot found at click time into the key's row, so loadRecords
			// restores it the next time the view is built.
			deviceManager.updateIrRow(tableName, (byte) 1,
					deviceName, selectedIndex, learnedCode);  // 更新数据库记录
			refreshButtons();						// 刷新按钮的显示
		} else if (response[3] != 0x25) {
			// The byte cast is needed because Java bytes are signed; compared with plain 0xcc
			// (204), a signed byte never matches.
			if (response[0] == (byte) 0xcc) {// 包头为0xcc时设为6，否则为5
				errorCode = 6;
			} else {
				errorCode = 5;
			}
			// 存入数据库
			deviceManager.updateNetKind(deviceId, (byte) errorCode);
		}
		// Every reply ends here, so any answer also stops a running repeat sequence and closes the
		// dialog.
		cancelPending();	// 取消定时器和进度框
	}

	/** 发送IR命令时弹出的学习进度窗 */
	public void showLearningDialog() {
		// This replaces the shared field, so cancelPending dismisses whichever dialog was shown
		// last.
		progressDialog = new ProgressDialog(context);// 上下文指定当前进度对话框的窗体
		progressDialog.setMessage(getResources().getString(R.string.learning));
		progressDialog.setButton(getResources().getString(R.string.exit),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Exit only closes the dialog; learnedCode and selectedIndex stay set for
						// handleResponse.
						progressDialog.dismiss();
					}
				});
		progressDialog.setCanceledOnTouchOutside(false); // 禁止点击空白处关闭进度框
		progressDialog.show();						// 显示刚才创建的进度条窗口
	}

	/** 显示等待进度框 */
	public void showWaitingDialog() {
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(getResources().getString(R.string.waiting));
		progressDialog.setCanceledOnTouchOutside(false); // 禁止点击空白处关闭进度框
		progressDialog.show();
	}

	/** 任务执行完成时需要取消定时器、定时任务和弹出的进度窗 */
	public void cancelPending() {
		// Each field is nulled after cancelling, so a second call does nothing, e.g. a reply
		// arriving after the fourth tick already ended the sequence.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		if (repeatTimer != null) {
			repeatTimer.cancel();			// 取消发送的定时器
			repeatTimer = null;
		}

		// The timer is already cancelled above; the task is also cancelled and its reference
		// dropped.
		if (repeatTask != null) {
			repeatTask.cancel();	// 取消定时任务
			repeatTask = null;
		}
	}

	/** 按键页面显示情况需要根据加载到码情况置换对应的图标 */
	public void refreshButtons() {
		/* 根据状态设置按钮背景，0为未学习，1为已学习 */
		if (states[0] == 0) {
			// Only 0 counts as unlearned, so any other stored state shows the lit icon.
			voiceButton.setBackgroundResource(R.drawable.voice_silience_b);
		} else {
			voiceButton.setBackgroundResource(R.drawable.voice_silience);
		}

		if (states[1] == 0) {
			onOffButton.setBackgroundResource(R.drawable.onoff_b);
		} else {
			onOffButton.setBackgroundResource(R.drawable.onoff);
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
			voiceChannelButton.setBackgroundResource(R.drawable.circle_channel_n);
		} else {
			voiceChannelButton.setBackgroundResource(R.drawable.circle_channel);
		}

		if (states[8] == 0) {
			settingButton.setBackgroundResource(R.drawable.circle_setting_n);
		} else {
			settingButton.setBackgroundResource(R.drawable.circle_setting);
		}

		if (states[9] == 0) {
			customizeButton.setBackgroundResource(R.drawable.circle_custmize_n);
		} else {
			customizeButton.setBackgroundResource(R.drawable.circle_custmize);
		}
	}

	/** 从数据库加载该设备已学习的按键记录 */
	public void loadRecords(String tableName) {
		// The table is created first so the query finds it even for a device with no learned keys.
		deviceManager.createIrDeviceTable(tableName); // 建表
		try {
			// The table name is formatted into the SQL text in quotes, while the device name is
			// bound as a parameter, so only this device's rows are read.
			String sql = String.format(Locale.US, "select * from '%s'"
					+ " where devicename = ?", this.tableName);
			deviceManager.cursor = deviceManager.database.rawQuery(sql, new String[] { deviceName });
			// The column order is fixed as code, state, name, key index, remark, flag; a key index
			// outside 0..9 throws and ends the loop through the catch below.
			while (deviceManager.cursor.moveToNext()) { // 此处功能：按条目循环读取遥控设备信息
				int i = deviceManager.cursor.getInt(0); // 加载第一项（码）
				int s = deviceManager.cursor.getInt(1);	// 加载第二项（状态位）
				String r = deviceManager.cursor.getString(2); // 加载第三项（名称位）
				int idx = deviceManager.cursor.getInt(3);	// 加载第四项（按键索引位）
				String remark = deviceManager.cursor.getString(4);	// 加载第五项（备注位）
				int flag = deviceManager.cursor.getInt(5);						// 加载第六项
				// Rows are placed by their stored key index, not by their order, so a later row
				// with the same index overwrites an earlier one.
				codes[idx] = i; // 存储码
				states[idx] = s;			// 存储状态，用于刷新按钮图标
				codeNames[idx] = r;	// 名称
				indexes[idx] = idx;	// 遥控按键的项位
				remarks[idx] = remark;	// 备注存入数组
				flags[idx] = flag;
			}
		} catch (Exception e) {
			// Any failure is swallowed; the arrays keep the rows already read, and the database is
			// still closed below.
			e.getMessage();
		}
		deviceManager.closeDatabase();// 关闭资源
	}

}
