/*
 * Builds the recording-settings screen for one camera: it reads the device's recording settings,
 * shows them, lets the user change them, saves them back and formats the SD card. onCreate reads
 * the camera id from the intent and looks up its address and credentials in SwitchDatabase. It
 * then starts LoginThread, which logs in and fetches a RecordInfo. The save and format buttons
 * also run their device calls on worker threads. Every worker posts one Message to messageHandler
 * (arg1 16, arg2 a result code), and the handler updates the UI and the loading dialog on the main
 * thread.
 */
package com.oblator.camera;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oblator.camera.view.MessageDialog;
import com.oblator.seekbar.LoadingDialog;
import com.oblator.swit.smartswitch.BaseActivity;
import com.oblator.swit.smartswitch.R;
import com.oblator.swit.smartswitch.SwitchDatabase;
import com.macrovideo.sdk.custom.DeviceInfo;
import com.macrovideo.sdk.media.LoginHandle;
import com.macrovideo.sdk.media.LoginHelperEX;
import com.macrovideo.sdk.setting.DeviceRecordSettingEX;
import com.macrovideo.sdk.setting.DeviceSDCardFormatSettingEX;
import com.macrovideo.sdk.setting.RecordInfo;
import com.zcw.togglebutton.ToggleButton;

import java.text.DecimalFormat;

public class RecordingSettingActivity extends BaseActivity {

    /**
     * The three flags are the values sent on save; each toggle listener writes one, and
     * showRecordInfo loads them from the device.
     */
    private boolean            autoRecordEnabled    = false;
    private boolean            audioEnabled         = false;
    private boolean            alarmRecordEnabled   = false;
    private TextView           diskSizeText;
    private TextView           remainDiskSizeText;
    private TextView           videoResolutionText;
    private TextView           rightButton;
    private TextView           titleText;
    private ToggleButton       autoRecordToggle, audioToggle, alarmToggle;
    private Button             formatSdButton;
    private DeviceInfo         deviceInfo;
    /**
     * Per-device store where name1 holds "ip-mac", name2 the username and name3 the password, all
     * looked up by the camera id.
     */
    private SwitchDatabase     deviceConfig         = SwitchDatabase.getInstance( );
    private LinearLayout       toolbar;
    private String             deviceId;
    /**
     * Written by LoginThread off the main thread and read by both button handlers, which treat
     * null as "not logged in yet or login failed".
     */
    private LoginHandle        loginHandle;
    /**
     * The record settings fetched at login; the save button reuses its frame size, and its disk
     * size gates both buttons.
     */
    private RecordInfo         recordInfo;
    private String             logTag               = "RecordingSettingActivity";
    private MessageDialog      alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ipcamera_recording_setting_layout);

        toolbar = (LinearLayout) findViewById(R.id.night_mode_toorbar);
        titleText = (TextView) (findViewById(R.id.night_mode_title_text));
        rightButton = (TextView) findViewById(R.id.right_btn);

        diskSizeText = (TextView) findViewById(R.id.camera_disk_space_size);
        remainDiskSizeText = (TextView) findViewById(R.id.camera_remaindisk_space_size);
        autoRecordToggle = (ToggleButton) findViewById(R.id.camera_record_set_auto_record);
        audioToggle = (ToggleButton) findViewById(R.id.camera_record_set_video_audio);
        formatSdButton = (Button) findViewById(R.id.camera_record_set_formatsd);
        alarmToggle = (ToggleButton) findViewById(R.id.camera_record_set_alarm);
        videoResolutionText = (TextView) findViewById(R.id.camera_record_set_videoresolution);

        // Each toggle listener only mirrors the switch state into its flag; nothing is sent until
        // the save button is pressed.
        autoRecordToggle.setOnToggleChanged(new ToggleButton.OnToggleChanged( ) {

            @Override
            public void onToggle(boolean on) {
                if (on) {
                    autoRecordEnabled = true;
                } else {
                    autoRecordEnabled = false;
                }
            }
        });

        audioToggle.setOnToggleChanged(new ToggleButton.OnToggleChanged( ) {

            @Override
            public void onToggle(boolean on) {
                if (on) {
                    audioEnabled = true;
                } else {
                    audioEnabled = false;
                }
            }
        });
        alarmToggle.setOnToggleChanged(new ToggleButton.OnToggleChanged( ) {

            @Override
            public void onToggle(boolean on) {
                if (on) {
                    alarmRecordEnabled = true;
                } else {
                    alarmRecordEnabled = false;
                }
            }
        });

        // Formats the camera's SD card after the same login and card checks used by save.
        formatSdButton.setOnClickListener(new View.OnClickListener( ) {

            @Override
            public void onClick(View v) {
                // Any of these is null while login is still running or after it failed, so the
                // click is refused with a toast.
                if (deviceInfo == null || loginHandle == null || recordInfo == null) {
                    Toast.makeText(RecordingSettingActivity.this, "failed due to unknown issues", Toast.LENGTH_SHORT).show( );
                    return;
                }
                // A disk size of zero or less is read as "no card inserted", so no format is
                // attempted.
                if (recordInfo.getnDiskSize( ) <= 0) {
                    Toast.makeText(RecordingSettingActivity.this, getResources( ).getString(R.string.noticeSDCardNotExist), Toast.LENGTH_SHORT).show( );
                    return;
                } else {
                    LoadingDialog.getInstance(RecordingSettingActivity.this).show( );
                    // The device call blocks, so it runs on its own thread; the loading dialog
                    // stays up until the handler dismisses it.
                    new Thread(new Runnable( ) {

                        @Override
                        public void run() {
                            // A return value of 0 posts code 3 and any other value posts code 2;
                            // the handler turns these into the toast and, for 2, closes the
                            // screen.
                            if (DeviceSDCardFormatSettingEX.setSDCardFormat(deviceInfo, loginHandle) == 0) {
                                Message msg = messageHandler.obtainMessage( );
                                msg.arg1 = 16;
                                msg.arg2 = 3;
                                messageHandler.sendMessage(msg);
                            } else {
                                Message msg = messageHandler.obtainMessage( );
                                msg.arg1 = 16;
                                msg.arg2 = 2;
                                messageHandler.sendMessage(msg);
                            }
                        }
                    }).start( );
                }
            }
        });

        rightButton.setVisibility(View.VISIBLE);
        // The title bar's right button saves the three flags to the camera.
        rightButton.setOnClickListener(new View.OnClickListener( ) {

            @Override
            public void onClick(View v) {
                // Unlike the format button, this path also closes the screen when login data is
                // missing.
                if (deviceInfo == null || loginHandle == null || recordInfo == null) {
                    Toast.makeText(RecordingSettingActivity.this, "failed due to unknown issues", Toast.LENGTH_SHORT).show( );
                    finish( );
                    return;
                }
                // No card means no save: the method returns and the screen stays open.
                if (recordInfo.getnDiskSize( ) <= 0) {
                    Toast.makeText(RecordingSettingActivity.this, getResources( ).getString(R.string.noticeSDCardNotExist), Toast.LENGTH_SHORT).show( );
                    return;
                } else {
                    LoadingDialog.getInstance(RecordingSettingActivity.this).show( );
                    new Thread(new Runnable( ) {

                        @Override
                        public void run() {
                            // The current frame size is sent back unchanged. The audio flag is
                            // passed inverted, so enabled sends 0 and disabled sends 1.
                            RecordInfo getRecordInfo = DeviceRecordSettingEX.setRecordSetting(deviceInfo, autoRecordEnabled, alarmRecordEnabled, 1, recordInfo.getnFrameSize(),
                                    audioEnabled ? 0 : 1, loginHandle);
                            // A null reply is reported as -257, the same code the handler shows as
                            // a connection failure.
                            if (getRecordInfo == null) {
                                Message msg = messageHandler.obtainMessage( );
                                msg.arg1 = 16;
                                msg.arg2 = -257;
                                messageHandler.sendMessage(msg);
                            } else {
                                // Result 256 is mapped to handler code 1 (success toast and
                                // close).
                                if (getRecordInfo.getnResult( ) == 256) {
                                    Message msg = messageHandler.obtainMessage( );
                                    msg.arg1 = 16;
                                    msg.arg2 = 1;
                                    messageHandler.sendMessage(msg);
                                } else {
                                    // Failure
                                    Message msg = messageHandler.obtainMessage( );
                                    msg.arg1 = 16;
                                    // Any other result is forwarded as is. If it is one of the
                                    // login error codes the handler shows the matching dialog;
                                    // otherwise only the loading dialog is dismissed.
                                    msg.arg2 = getRecordInfo.getnResult( );
                                    messageHandler.sendMessage(msg); ;
                                }
                            }
                        };
                    }).start( );
                }
            }
        });

        Intent intent = getIntent( );
        // The camera id arrives as a string extra and keys every SwitchDatabase lookup below.
        deviceId = intent.getStringExtra("id");
        String tmpTitleText = "Record Setting";
        titleText.setText(tmpTitleText);
        toolbar.setOnClickListener(new View.OnClickListener( ) {
            public void onClick(View v) {
                finish( );
            }
        });

        // Retrieve the information of login
        deviceInfo = new DeviceInfo( );
        // Integer.valueOf throws NumberFormatException if the extra is missing or not numeric, so
        // callers must pass a decimal id.
        deviceInfo.setnDevID(Integer.valueOf(deviceId));
        String mDev[] = new String[2];
        String device = deviceConfig.getName1(deviceId);
        if (device != null) {
            // A stored value like "a-b" gives IP "a" and MAC "b". Any string that does not split
            // into exactly two parts leaves both slots null.
            if (device.contains("-"))// 这里是IP地址
            {
                String[] parts = device.split("-");// 将IP地址和MAC地址分开
                if (parts != null && parts.length == 2) {
                    mDev[0] = parts[0];
                    mDev[1] = parts[1];
                }
            }
        }
        // If no IP could be parsed, a fixed LAN default is used; the MAC may still be null at this
        // point.
        if (mDev[0] == null || TextUtils.isEmpty(mDev[0]))
            mDev[0] = "192.168.1.1";
        deviceInfo.setStrMac(mDev[1]);
        deviceInfo.setStrIP(mDev[0]);
        deviceInfo.setStrUsername(deviceConfig.getName2(deviceId));
        deviceInfo.setStrPassword(deviceConfig.getName3(deviceId));
        deviceInfo.setnPort(8800);
        deviceInfo.setnSaveType(deviceConfig.getNetKindOrDefault(deviceId));
        // The domain and display name are both taken from the camera id. For example, id 12345
        // yields a domain that starts with "12345".
        deviceInfo.setStrDomain(deviceId + ".nvdvr.net");
        deviceInfo.setStrName(deviceId);

        // The dialog is shown after the thread starts, which is still before any reply. The
        // handler runs on this same main thread and only after onCreate returns, so its dismiss
        // always comes after this show.
        LoginThread lt = new LoginThread(deviceInfo, 0);
        lt.start( );
        LoadingDialog.getInstance(this).show( );
    }

    /**
     * Worker that logs in to the camera and then fetches its record settings, reporting one result
     * code to messageHandler.
     */
    class LoginThread extends Thread {

        DeviceInfo deviceInfo = null;
        int        mode       = 0;

        public LoginThread(DeviceInfo dInfo, int mode) {
            deviceInfo = dInfo;
            this.mode = mode;
        }

        @Override
        public void run() {
            // Assigns the activity's loginHandle directly. The button handlers check that field
            // for null, so they refuse input until this thread has written it.
            loginHandle = LoginHelperEX.getDeviceParamEX(deviceInfo, 0);
            // Settings are fetched only when login returns result 256. Otherwise the handle's own
            // result code is forwarded, or -257 if there is no handle.
            if (loginHandle != null && loginHandle.getnResult( ) == 256) {
                recordInfo = DeviceRecordSettingEX.getRecordSetting(deviceInfo, loginHandle);
                if (recordInfo != null) {
                    // Login and Then GetRecordInfo

                    Log.d(logTag, "result_code:" + recordInfo.getnResult( ));
                    // Only 256 triggers showRecordInfo in the handler; any other code goes through
                    // the error cases or is ignored.
                    if (recordInfo.getnResult( ) == 256) {
                        // Success
                        Message msg = messageHandler.obtainMessage( );
                        msg.arg1 = 16;
                        msg.arg2 = 256;
                        messageHandler.sendMessage(msg);
                    } else {
                        // Failure
                        Message msg = messageHandler.obtainMessage( );
                        msg.arg1 = 16;
                        msg.arg2 = recordInfo.getnResult( );
                        messageHandler.sendMessage(msg);
                    }
                } else {
                    // A null settings reply after a good login is reported the same way as a
                    // failed connection.
                    Message msg = messageHandler.obtainMessage( );
                    msg.arg1 = 16;
                    msg.arg2 = -257;
                    messageHandler.sendMessage(msg);
                }

            } else {
                if (loginHandle == null) {
                    Message msg = messageHandler.obtainMessage( );
                    msg.arg1 = 16;
                    msg.arg2 = -257;

                    messageHandler.sendMessage(msg);
                } else {
                    Message msg = messageHandler.obtainMessage( );
                    msg.arg1 = 16;
                    msg.arg2 = loginHandle.getnResult( );
                    messageHandler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * Fills the screen from recordInfo on the main thread; it is called by the handler once login
     * and fetch both report 256.
     */
    private void showRecordInfo() {
        if (recordInfo == null) {
            return;
        }
        // The disk size is divided by 1024 and the "G" or "M" suffix depends on whether the
        // quotient reaches 1. For example, 30000 shows "29.30G" and 512 shows "0.50M".
        float diskSize = (float) recordInfo.getnDiskSize( );
        if (diskSize <= 0) {
            Toast.makeText(this, getResources( ).getString(R.string.noticeSDCardNotExist), Toast.LENGTH_SHORT).show( );
            return;
        } else {
            diskSize = diskSize / 1024;
            DecimalFormat df = new DecimalFormat("0.00");
            String strDiskSize = df.format(diskSize);
            if (diskSize >= 1) {
                diskSizeText.setText(strDiskSize + "G");
            } else {
                diskSizeText.setText(strDiskSize + "M");
            }
            // The remaining space uses the same division and threshold, but with a space before
            // the suffix. For example, 2048 shows "2.00 G".
            float remainLevel = ((float) recordInfo.getnDiskRemainSize( ) / 1024);
            Log.d(logTag, "remainLevel:" + remainLevel);
            String remainLevelStr = df.format(remainLevel);
            Log.d(logTag, "remainLevelStr:" + remainLevelStr);
            if (remainLevel >= 1) {
                remainDiskSizeText.setText(remainLevelStr + " G");
            } else {
                remainDiskSizeText.setText(remainLevelStr + " M");
            }
            // Each setting sets both the switch and its flag, so the values sent on save start
            // from what the device reported.
            if (recordInfo.isbAutoRecord( )) {
                autoRecordToggle.setToggleOn();
                autoRecordEnabled = true;
            } else {
                autoRecordToggle.setToggleOff();
                autoRecordEnabled = false;
            }
            if (recordInfo.isAudioEnable( )) {
                audioToggle.setToggleOn();
                audioEnabled = true;
            } else {
                audioToggle.setToggleOff();
                audioEnabled = false;
            }
            if (recordInfo.isbAlarmRecord( )) {
                alarmToggle.setToggleOn();
                alarmRecordEnabled = true;
            } else {
                alarmToggle.setToggleOff();
                alarmRecordEnabled = false;
            }
            // The checks run in order and each overwrites the text, so if several flags are set,
            // 1080P wins over 960P, which wins over 720P. If none is set, the label is left as the
            // layout had it.
            if (recordInfo.isIs720Enable( )) {
                videoResolutionText.setText("720P");
            }
            if (recordInfo.isIs960PEnable( )) {
                videoResolutionText.setText("960P");
            }
            if (recordInfo.isIs1080PEnable( )) {
                videoResolutionText.setText("1080P");
            }
        }
    }

    /**
     * Created during activity construction on the main thread, so every posted message is handled
     * there. This is where the workers' results are allowed to touch the views.
     */
    Handler messageHandler = new Handler( ) {
                               @Override
                               public void handleMessage(Message msg) {
                                   super.handleMessage(msg);
                                   // Every message closes the loading dialog first, whatever its
                                   // code, so no worker result leaves the dialog spinning.
                                   LoadingDialog.getInstance(RecordingSettingActivity.this).dismiss( );
                                   switch (msg.arg1) {
                                       case 16:
                                           switch (msg.arg2) {
                                               // 256 comes only from LoginThread after a successful
                                               // settings fetch.
                                               case 256:
                                                   // 请求成功
                                                   showRecordInfo( );
                                                   LoadingDialog.getInstance(RecordingSettingActivity.this).dismiss( );
                                                   break;
                                               // Negative codes are login or connection failures
                                               // from either worker; each one opens a dialog with a
                                               // matching message.
                                               case -257:
                                                   // 连接失败
                                                   showErrorDialog(getString(R.string.alert_title_login_failed), getString(R.string.alert_connect_tips));
                                                   Log.d("PlayVideoService", "login_falied");
                                                   break;
                                               case -259:
                                                   showErrorDialog(getString(R.string.alert_title_login_failed), getString(R.string.notice_Result_VerifyFailed));
                                                   Log.d("PlayVideoService", "verify_failed");
                                                   break;
                                               case -260:
                                                   showErrorDialog(getString(R.string.alert_title_login_failed), getString(R.string.notice_Result_UserNoExist));
                                                   Log.d("PlayVideoService", "user_not_exsit");
                                                   break;
                                               case -261:
                                                   showErrorDialog(getString(R.string.alert_title_login_failed), getString(R.string.notice_Result_PWDError));
                                                   Log.d("PlayVideoService", "pwdeError");
                                                   break;
                                               case -262:
                                                   showErrorDialog(getString(R.string.alert_title_login_failed), getString(R.string.notice_Result_Old_Version));
                                                   Log.d("PlayVideoService", "old_version");
                                                   break;
                                               // 1 comes from a successful save. 2 and 3 come from
                                               // the format thread, for a non-zero and a zero
                                               // return respectively.
                                               case 1:
                                                   Toast.makeText(RecordingSettingActivity.this, getResources( ).getString(R.string.operationsuccessful), Toast.LENGTH_SHORT).show( );
                                                   finish( );
                                                   break;
                                               case 2:
                                                   Toast.makeText(RecordingSettingActivity.this, getResources( ).getString(R.string.operationsuccessful), Toast.LENGTH_SHORT).show( );
                                                   finish( );
                                                   break;
                                               case 3:
                                                   Toast.makeText(RecordingSettingActivity.this, "failed due to unknown issues", Toast.LENGTH_SHORT).show( );
                                                   break;
                                               // Unlisted codes, such as an unknown device result,
                                               // do nothing beyond the dialog dismissal above.
                                               default:
                                                   break;
                                           };
                                           break;
                                   };

                               };
                           };

    /**
     * Builds a fresh MessageDialog each time and keeps it in alertDialog so the confirm listener
     * can close it.
     */
    private void showErrorDialog(String tips, String message_tips) {
        alertDialog = new MessageDialog(RecordingSettingActivity.this, 8);
        alertDialog.setTitleText(tips).setContentText(message_tips).setConfirmText(getResources( ).getString(R.string.dialog_ok))
                .setConfirmClickListener(new MessageDialog.DialogClickListener( ) {

                    @Override
                    public void onClick(MessageDialog dialog) {
                        LoadingDialog.getInstance(RecordingSettingActivity.this).dismiss( );
                        // The confirm button also dismisses the loading dialog. The screen itself
                        // stays open, so the user must leave through the title bar.
                        alertDialog.dismiss( );
                    }
                }).show( );
    }
}
