package com.oblator.swit.smartswitch;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import com.oblator.camera.PlayVideoFragment;
import com.oblator.seekbar.LoadingDialog;
import com.velmevan.demo.CommonUtils;
import com.macrovideo.sdk.custom.DeviceInfo;
import com.macrovideo.sdk.media.LoginHandle;
import com.macrovideo.sdk.media.LoginHelperEX;
import com.macrovideo.sdk.setting.DateTimeInfo;
import com.macrovideo.sdk.setting.DeviceDateTimeSettingEX;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Timer;

public class ListDeviceActivity extends BaseActivity implements Runnable {
	public static int deviceType;
	ProgressDialog progressDialog;
	private PlayVideoFragment videoFragment;
	private TextView emptyTipView;
	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;
	private Timer retryTimer;
	public boolean inputPending;
	int deviceCount;
	int deviceCount2;
	private ImageButton backButton;
	private EditText inputEdit;
	private SmartSwitchThread connection = null;
	private String brandTag = "EHOME";
	private DeviceManager deviceManager = DeviceManager.getInstance();
	private int currentPosition = 0;
	private boolean isConnecting;
	public MessageHandler controller;
	String currentName;
	long lastTime;

	private class DeviceAdapter extends SimpleAdapter {

		private class DeviceViewHolder {
			ImageButton kindButton;
			ImageView lockIcon;
			ImageButton editButton;
			ImageButton deleteButton;
			ImageButton settingsButton;
			ImageView lockIcon2;
			ImageView allOffIcon;
			ImageView netIcon;
			ImageView alarmIcon;
			TextView nameText;
			TextView idText;
			TextView statusText;
			TextView addressText;
			TextView portText;
			LinearLayout firstRow;
			LinearLayout actionLayout;
			LinearLayout detailLayout;
			LinearLayout footerLayout;
			SeekBar seekBar;
		}

	}

	/**
	 * Logs in off the UI thread and reports through controller with arg1 16 and the result code in
	 * arg2. The mode constructor leaves syncTime false and opens video; the syncTime constructor
	 * sets the device clock instead.
	 */
	class LoginThread extends Thread {
		// 登录线程
		DeviceInfo deviceInfo = null;
		int mode = 0;
		boolean syncTime = false;

		public LoginThread(DeviceInfo deviceInfo, int mode) {
			this.deviceInfo = deviceInfo;
			this.mode = mode;
		}

		public LoginThread(DeviceInfo deviceInfo, boolean syncTime) {
			this.syncTime = syncTime;
			this.deviceInfo = deviceInfo;
		}

		@Override
		public void run() {
			LoginHandle deviceParam = LoginHelperEX.getDeviceParamEX(
					deviceInfo, 0);
			// 256 is the success code; a null handle is reported as -257, and any other code is
			// passed through unchanged.
			if (deviceParam != null
					&& (deviceParam.getnResult() == 256)) {
				if (syncTime) {
					String currentDateTime = CommonUtils.getCurrentDateTime();
					String timezoneName = CommonUtils.getTimeZoneName();
					boolean isGMTSupport = false;
					// Defaults used when the zone name has no GMT part or it cannot be parsed:
					// offset 8 with isGMTSupport false.
					int reTimeZone = 8;
					if (timezoneName != null) {
						if (timezoneName.contains("GMT")) {
							try {
								// Takes the two characters at index 3 and 4; a name shorter than 5
								// characters throws here, and the catch leaves the defaults in
								// place.
								String reChar = timezoneName.substring(3, 5);
								boolean digits = CommonUtils.isDigits(reChar);
								if (digits) {
									reTimeZone = Integer.parseInt(reChar);
									isGMTSupport = true;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					DateTimeInfo dtiDateTimeInfo = DeviceDateTimeSettingEX
							.setDateTime(deviceInfo, currentDateTime, 1,
									isGMTSupport, reTimeZone, deviceParam);
					if (dtiDateTimeInfo != null) {
						if (dtiDateTimeInfo.getnResult() == 256) {
							// Runs on the UI thread because this code is on the login thread. Only
							// this success path dismisses the dialog itself; the failure paths
							// leave it to the handler.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.getInstance(
											ListDeviceActivity.this).dismiss();
									Toast.makeText(
											ListDeviceActivity.this,
											getResources().getString(
													R.string.operationsuccessful),
											Toast.LENGTH_SHORT).show();
								}
							});
						} else {
							// A failed or missing date-time reply is reported as -257, the same
							// code as a failed login.
							Message msg = controller.obtainMessage();
							msg.arg1 = 16;
							msg.arg2 = -257;
							controller.sendMessage(msg);
						}
					} else {
						Message msg = controller.obtainMessage();
						msg.arg1 = 16;
						msg.arg2 = -257;
						controller.sendMessage(msg);
					}
				} else {

					// The handle and the device name travel in the Bundle so the handler can build
					// the video fragment from them.
					Message msg = controller.obtainMessage();
					msg.arg1 = 16;
					msg.arg2 = 256;
					Bundle b = new Bundle();
					b.putParcelable("device_param", deviceParam);
					b.putString("name", deviceInfo.getStrName());
					msg.setData(b);
					controller.sendMessage(msg);
				}
			} else if (deviceParam == null) {
				Message msg = controller.obtainMessage();
				msg.arg1 = 16;
				msg.arg2 = -257;
				controller.sendMessage(msg);
			} else {
				Message msg = controller.obtainMessage();
				msg.arg1 = 16;
				msg.arg2 = deviceParam.getnResult();
				controller.sendMessage(msg);
			}
		}
	}

	/**
	 * Holds the activity weakly so queued messages do not keep it alive; messages that arrive
	 * after it is collected are dropped.
	 */
	static class MessageHandler extends Handler {
		// 最简单的弱引用控制器类
		WeakReference<ListDeviceActivity> activityRef;

		public MessageHandler(ListDeviceActivity activity) {
			this.activityRef = new WeakReference<ListDeviceActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final ListDeviceActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}
			// 登录结果
			if (msg.arg1 == 16) {
				// Dismissed for every login result, including codes that have no case below and
				// therefore show no dialog.
				LoadingDialog.getInstance(activity).dismiss();
				switch (msg.arg2) {
				case 256: {
					Bundle data = msg.getData();
					LoginHandle lh = data.getParcelable("device_param");
					Log.d("PlayVideoService",
							"DeviceListFragment camType = " + lh.getCamType());
					activity.videoFragment = PlayVideoFragment.newInstance(
							data, new PlayVideoFragment.CloseListener() {
						@Override
						public void onClose() {
								activity.chooseFromGallery();
							}
						});
					activity.emptyTipView.setVisibility(View.GONE);
					

					activity.fragmentManager = activity.getFragmentManager();
					activity.fragmentTransaction = activity.fragmentManager
							.beginTransaction();
					
					// Replacing the fragment in frameLayout1 means only one video fragment is
					// shown at a time.
					activity.fragmentTransaction.replace(R.id.frameLayout1,
							activity.videoFragment);
					activity.fragmentTransaction.commit();

					break;
				}
				case -257: {
					activity.showConfirmDialog(
							activity.getString(R.string.alert_title_login_failed),
							activity.getString(R.string.alert_connect_tips));
					Log.d("PlayVideoService", "login_falied");
					break;
				}
				case -261: {
					activity.showConfirmDialog(
							activity.getString(R.string.alert_title_login_failed),
							activity.getString(R.string.notice_Result_PWDError));
					Log.d("PlayVideoService", "pwdeError");
					break;
				}
				case -262: {
					activity.showConfirmDialog(
							activity.getString(R.string.alert_title_login_failed),
							activity.getString(R.string.notice_Result_Old_Version));
					Log.d("PlayVideoService", "old_version");
					break;
				}
				case -259: {
					activity.showConfirmDialog(
							activity.getString(R.string.alert_title_login_failed),
							activity.getString(R.string.notice_Result_VerifyFailed));
					Log.d("PlayVideoService", "verify_failed");
					break;
				}
				case -260: {
					activity.showConfirmDialog(
							activity.getString(R.string.alert_title_login_failed),
							activity.getString(R.string.notice_Result_UserNoExist));
					Log.d("PlayVideoService", "user_not_exsit");
					break;
				}
				}
				return;
			}

			switch (msg.what) {
			case 3: {
				Log.d("handler", "3");
				if (msg.arg1 > 0) {
					byte[] msgData = msg.getData().getByteArray("msgdata");
					// Frames shorter than 30 bytes are dropped because the 0xcc layout reads up to
					// index 29 (IP bytes 26 to 29); the 0xaa layout reads no further than index
					// 17.
					if (msgData == null || msgData.length < 30) {
						break;
					}
					StringBuffer sr = new StringBuffer();
					for (int k = 0; k < 30; k++) {						
						sr.append(" " + msgData[k]);						
					}
					
					// This only stops the pending timeout; the frame still goes on to the checks
					// below.
					if (msgData[0] == (byte) 0xaa && msgData[2] == 0x02) {
						if (activity.connection != null) {
							activity.connection.cancelTimeoutTask6();
						}
					}

					// Two frame layouts carry the same replies at different offsets: 0xcc has the
					// command at 15, the result at 22/23 and the MAC at 7; 0xaa has the command at
					// 3, the result at 10/11 and the MAC at 4.
					if (msgData[0] == (byte) 0xcc && msgData[14] == 10) {// 响应结果
						// A reply with byte 22 equal to 16 while input is pending only cancels the
						// retry timer and skips the command switch.
						if (msgData[22] == (byte) 16 && activity.inputPending) {
							activity.retryTimer.cancel();
						} else {
							switch (msgData[15]) {

							// The empty case blocks fall through on purpose, so 23 is handled like
							// 24 and 26 to 28 like 29.
							case 23: {
							}
							case 24: {
								if (activity.connection != null) {
									activity.connection.learningActive = false;
									activity.connection.cancelTimeoutTask6();
								}
								activity.resetBusy();
								// The list is refreshed only when handleCommandReply returns true.
								if (activity.handleCommandReply(
										7,
										msgData, (byte) 6, msgData[15])) {
									activity.refreshList();
								}
								break;
							}
							case 26:
							case 27: 
							case 28: {
							}
							case 29: {
								activity.showToast(R.string.operationsuccessful);
								if (activity.connection != null) {
									activity.connection.learningActive = false;
									activity.connection.cancelTimeoutTask6();
								}
								activity.resetBusy();
								break;
							}
							case 41: {// 保存主控IP或端口
								byte[] macArr = new byte[6];
								for (int i = 0; i < 6; i++) {// 提取收到主控板MAC
									macArr[i] = msgData[i + 7];
								}
								// A reply counts as a port record when byte 26 is zero or either
								// port byte is set; otherwise bytes 26 to 29 are read as an IPv4
								// address.
								if (msgData[26] == 0 || msgData[24] != 0
										|| msgData[25] != 0) {
									// Big-endian port, e.g. bytes 0x1F, 0x90 give 31 * 256 + 144 =
									// 8080; the highest possible value is 65535, so only a zero
									// port is rejected, and it is skipped without storing
									// anything.
									int thePort = CommonUtils
											.unsignedByte(msgData[24]) * 256
											+ CommonUtils
													.unsignedByte(msgData[25]);
									if (thePort <= 0 || thePort > 65535) {
									} else {
										String macValue = ListDeviceActivity.bytesToMacString(macArr);
										// Entries are keyed by MAC: an existing one is updated, a
										// new port record goes into defaultGroupAlt, and a new IP
										// record is added through insertAlarm under defaultGroup.
										if (activity.deviceManager
												.hasSwitchIpPort(macValue)) {
											activity.deviceManager
													.updateSwitchPort(
															macValue,
															thePort);
										} else {
											activity.deviceManager
													.insertSwitchIpPort(
															macValue,
															AppConfig.defaultHost,
															thePort);
										}
									}
								} else {
									byte[] addrArr = new byte[4];
									for (int i = 0; i < 4; i++) {
										addrArr[i] = msgData[i + 26];
									}
									String ipAddress = CommonUtils
											.bytesToIp(addrArr);

									String macValue = ListDeviceActivity.bytesToMacString(macArr);
									if (CommonUtils.isValidIp(ipAddress)) {
										if (activity.deviceManager
												.hasSwitchIpPort(macValue)) {
											activity.deviceManager
													.updateSwitchIp(macValue,
															ipAddress);
										} else {
											activity.deviceManager.insertSwitchIpPort(
													macValue, ipAddress,
													AppConfig.defaultPort);
										}
									}
								}
								
								if (activity.connection != null) {
									activity.connection.learningActive = false;
									activity.connection.cancelTimeoutTask6();
								}
								activity.resetBusy();
								break;
							}
							// Only a password reply with byte 22 equal to 0x0d is handled here;
							// any other 36 reply falls through to default. true marks the 0xcc
							// layout.
							case 36: {// 改变密码
								if (msgData[22] == (byte) 0x0d) {
									activity.setPassword(msgData, true);
									break;
								}
							}
							default: {
								// When byte 23 is 0xd6 nothing happens: the timeout keeps running
								// and busy state is not reset.
								if (msgData[23] != (byte) 0xd6) {
									if (activity.connection != null) {
										activity.connection.learningActive = false;
										activity.connection.cancelTimeoutTask6();
									}
									activity.resetBusy();
									activity
											.handleStatusReport(
													7,
													msgData, msgData[23],
													msgData[25],
													(byte) 6,
													msgData[22], msgData[24]);
									activity.refreshList();
								}
								break;
							}
							}
						}
					} else if (msgData[0] == (byte) 0xaa && msgData[2] == 10) {
						if (msgData[10] == (byte) 16 && activity.inputPending) {
							activity.retryTimer.cancel();
						} else {
							switch (msgData[3]) {

							case 23: {
							}
							case 24: {
								if (activity.connection != null) {
									activity.connection.learningActive = false;
									activity.connection.cancelTimeoutTask6();
								}
								activity.resetBusy();
								if (activity.handleCommandReply(
										4,
										msgData, (byte) 5, msgData[3])) {
									activity.refreshList();
								}
								break;
							}
							case 26:
							case 27: 
							case 28: {
							}
							case 29: {
								activity.showToast(R.string.operationsuccessful);
								if (activity.connection != null) {
									activity.connection.learningActive = false;
									activity.connection.cancelTimeoutTask6();
								}
								activity.resetBusy();
								break;
							}
							case 41: {// 保存主控IP或端口
								Log.d("recccc:", "ddd:"+Arrays.toString(msgData));
								byte[] macArr = new byte[6];
								for (int i = 0; i < 6; i++) {// 提取收到主控板MAC
									macArr[i] = msgData[i + 4];
								}
								if (msgData[14] == 0 || msgData[12] != 0
										|| msgData[13] != 0) {
									int thePort = CommonUtils
											.unsignedByte(msgData[12]) * 256
											+ CommonUtils
													.unsignedByte(msgData[13]);
									if (thePort <= 0 || thePort > 65535) {
									} else {
										String macValue = ListDeviceActivity.bytesToMacString(macArr);
										if (activity.deviceManager
												.hasSwitchIpPort(macValue)) {
											activity.deviceManager
													.updateSwitchPort(
															macValue,
															thePort);
										} else {
											activity.deviceManager
													.insertSwitchIpPort(
															macValue,
															AppConfig.defaultHost,
															thePort);
										}
									}
								} else {
									byte[] addrArr = new byte[4];
									for (int i = 0; i < 4; i++) {
										addrArr[i] = msgData[i + 14];
									}
									String ipAddress = CommonUtils
											.bytesToIp(addrArr);
									String macValue = ListDeviceActivity.bytesToMacString(macArr);
									if (CommonUtils.isValidIp(ipAddress)) {
										if (activity.deviceManager
												.hasSwitchIpPort(macValue)) {
											activity.deviceManager
													.updateSwitchIp(macValue,
															ipAddress);
										} else {
											activity.deviceManager.insertSwitchIpPort(
													macValue, ipAddress,
													AppConfig.defaultPort);
										}
									}
								}
								if (activity.connection != null) {
									activity.connection.learningActive = false;
									activity.connection.cancelTimeoutTask6();
								}
								activity.resetBusy();
								break;
							}
							case 36: {// 改变密码
								if (msgData[10] == (byte) 0x0d) {
									activity.setPassword(msgData, false);
									break;
								}
							}
							default: {
								if (msgData[10] != (byte) 0xd6) {
									if (activity.connection != null) {
										activity.connection.learningActive = false;
										activity.connection.cancelTimeoutTask6();
									}
									activity.resetBusy();
									activity
											.handleStatusReport(
													4,
													msgData, msgData[11],
													msgData[13],
													(byte) 5,
													msgData[10], msgData[12]);
									activity.refreshList();
								}
								break;
							}
							}
						}
					}
				}
				break;
			}

			// The list is refreshed only when a wave is active and a pending timeout was actually
			// cancelled; busy state and the timeout toast apply in every case.
			case 6: {// 命令发送超时
				Log.d("handler", "6");
				if (activity.connection != null
						&& activity.connection.waveActive
						&& activity.connection.cancelTimeoutTask6()) {
					activity.refreshList();
				}
				activity.resetBusy();
				activity.showToast(R.string.dotimeout);
				break;
			}
			case 60: {
				Log.d("handler", "60");
				activity.connection.cancelTimeoutTask60();
				activity.showToast(R.string.dotimeout);
				break;
			}
			case 20: {
				Log.d("handler", "20");
				if (activity.connection != null) {
					activity.connection.cancelTimeoutTask6();
				}
				activity.refreshList();
				break;
			}
			case 7: {
				Log.d("handler", "7");
				if (activity.connection != null) {
					activity.connection.cancelTimeoutTask7();
					// Data sync starts only after timeout 7 is cancelled, so that timeout does not
					// fire during the sync.
					activity.connection.startDataSync();// 同步数据
				}
				activity.logConditional(true,
						"xxxxx");
				break;
			}
			case 9: {
				Log.d("handler", "9");
				if (activity.connection != null) {
					activity.connection.startOfflineSend(0);
				}
				break;
			}
			case 82: {
				Log.d("handler", "82");
				break;
			}
			case 83: {
				Log.d("handler", "83");
				Toast.makeText(activity, R.string.dropcable, Toast.LENGTH_LONG)
						.show();
				break;
			}
			case 80: {
				Log.d("handler", "80");
				break;
			}
			case 11: {
				Log.d("handler", "11");
				if (activity.connection != null) {
					activity.connection.startOfflineSend(1);
				}
				break;
			}
			case 12: {
				Log.d("handler", "12");
				if (activity.connection != null) {
					// Clears the saved count and puts the sender into mode 22 before the list
					// refreshes.
					activity.connection.savedCount = 0;
					activity.connection.mode = 22;
				}
				activity.resetBusy();
				activity.refreshList();
				break;
			}
			case 13: {
				Log.d("handler", "13");
				activity.refreshList();
				break;
			}
			case 85: {
				Log.d("handler", "85");
				activity.resetBusy();
				Toast.makeText(activity, R.string.changepwdsuccesssful,
						Toast.LENGTH_LONG).show();
				break;
			}
			case 86: {
				Log.d("handler", "86");
				activity.resetBusy();
				Toast.makeText(activity, R.string.changepwdfail,
						Toast.LENGTH_LONG).show();
				break;
			}
			case 81: {
				Log.d("handler", "81");
				// Clears the connecting flag so a new connection attempt can start.
				activity.isConnecting = false;
				Toast.makeText(activity, R.string.wificonnected,
						Toast.LENGTH_LONG).show();
				break;
			}
			case 14: {
				Log.d("handler", "14");
				activity.resetBusy();
				activity.refreshList();
				break;
			}
			}
		}
	}
	
}
