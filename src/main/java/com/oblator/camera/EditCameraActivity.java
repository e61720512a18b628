/*
 * Changes the login username and password of a stored camera identified by the "id" extra. The
 * confirm click checks the fields, rebuilds a DeviceInfo from values in SwitchDatabase, shows a
 * loading dialog and starts UpdatePasswordThread. That thread logs in with the old password and
 * then writes the new account. Every outcome reaches resultHandler as a message with arg1 16 and a
 * status code in arg2. The handler dismisses the dialog, then either finishes on success or shows
 * a login-failed dialog for a known failure code.
 */
package com.oblator.camera;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oblator.camera.view.MessageDialog;
import com.oblator.seekbar.LoadingDialog;
import com.oblator.swit.smartswitch.BaseActivity;
import com.oblator.swit.smartswitch.R;
import com.oblator.swit.smartswitch.SwitchDatabase;
import com.velmevan.demo.MYApplication;
import com.macrovideo.sdk.custom.DeviceInfo;
import com.macrovideo.sdk.media.LoginHandle;
import com.macrovideo.sdk.media.LoginHelperEX;
import com.macrovideo.sdk.setting.AccountInfo;
import com.macrovideo.sdk.setting.DeviceAccountMessageSettingEX;

public class EditCameraActivity extends BaseActivity {

    private LinearLayout toolbar;
    private TextView titleText;
    private TextView rightButton;
    /**
     * Must be a decimal integer string, because the confirm handler passes it to Integer.valueOf,
     * which throws NumberFormatException otherwise.
     */
    private String deviceId;
    private EditText usernameEdit;
    private TextView deviceIdText;
    private EditText oldPasswordEdit;
    private EditText newPasswordEdit;
    private EditText confirmPasswordEdit;
    private Button confirmButton;
    private SwitchDatabase deviceManager = SwitchDatabase.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ipcamera_edit_pass_layout);
        toolbar = (LinearLayout) findViewById(R.id.night_mode_toorbar);
        titleText = (TextView) findViewById(R.id.night_mode_title_text);
        rightButton = (TextView) findViewById(R.id.right_btn);
        deviceIdText = (TextView) findViewById(R.id.ipcamera_edit_id);
        oldPasswordEdit = (EditText) findViewById(R.id.ipcamera_edit_pwd_old);
        newPasswordEdit = (EditText) findViewById(R.id.ipcamera_edit_pwd_new);
        confirmPasswordEdit = (EditText) findViewById(R.id.ipcamera_edit_pwd_twice);
        usernameEdit = (EditText)findViewById(R.id.ipcamera_edit_username);
        confirmButton = (Button)findViewById(R.id.ipcamera_confirmpwd);
        confirmButton.setOnClickListener(confirmClickListener);
        rightButton.setVisibility(View.INVISIBLE);
        deviceId = getIntent().getStringExtra("id");
        titleText.setText("Modify device(" + deviceId + ")");
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                finish();
            }
        });
        deviceIdText.setText(deviceId);
        // Pre-fills the username from the stored record and moves the cursor to the end of the
        // text.
        usernameEdit.setText(deviceManager.getName2(deviceId));
        usernameEdit.setSelection(usernameEdit.getText().toString().length());
    }

    private View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.ipcamera_confirmpwd) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                // All four fields are trimmed, so leading and trailing spaces are dropped from the
                // passwords as well.
                String account = usernameEdit.getText().toString().trim();
                String oldPwd = oldPasswordEdit.getText().toString().trim();
                String newPwd = newPasswordEdit.getText().toString().trim();
                String confirmPwdString = confirmPasswordEdit.getText().toString().trim();
                // The username and new password must be non-empty, and the confirmation must match
                // exactly; the old password may be empty.
                if (account == null || TextUtils.isEmpty(account)){
                    Toast.makeText(EditCameraActivity.this, "user name cannot empty", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (newPwd == null || TextUtils.isEmpty(newPwd)){
                    Toast.makeText(EditCameraActivity.this, "new password cannot be empty", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!confirmPwdString.equals(newPwd)) {
                    Toast.makeText(EditCameraActivity.this, "Two input passwords are not the same", Toast.LENGTH_SHORT).show();
                    return;
                }
                DeviceInfo deviceInfo = new DeviceInfo();
                // The login identity is rebuilt entirely from the database, with the stored name
                // as username, while the edited username travels separately as the new account
                // name.
                deviceInfo.setnDevID(Integer.valueOf(deviceId));
                deviceInfo.setStrUsername(deviceManager.getName2(deviceId));
                String strIP = null;
                String strMac = null;
                // Stored value has the form ip-mac
                String roomName = deviceManager.getName1(deviceId);
                // Only a value that splits into exactly two parts is used. For example, a value
                // with two dashes splits into three parts, so both fields stay null and the
                // fallback below applies.
                if (roomName != null && roomName.contains("-")) {
                    String[] split = roomName.split("-");
                    if(split != null && split.length == 2){
                        strIP = split[0];
                        strMac = split[1];
                    }
                }
                // When no IP could be parsed, a default IP is used, while strMac may stay null.
                if (strIP == null || TextUtils.isEmpty(strIP)) {
                    strIP = "192.168.1.1";
                }
                deviceInfo.setStrMac(strMac);
                deviceInfo.setStrIP(strIP);
                // The port is fixed, and the domain is built from the device id.
                deviceInfo.setnPort(8800);
                deviceInfo.setnSaveType(deviceManager.getNetKindOrDefault(deviceId));
                deviceInfo.setStrDomain(deviceId + ".nvdvr.net");
                deviceInfo.setStrName(deviceId);
                LoadingDialog.getInstance(EditCameraActivity.this).show();
                // The old password goes in as the device password, so the login step in
                // UpdatePasswordThread authenticates with it.
                deviceInfo.setStrPassword(oldPwd);
                UpdatePasswordThread p = new UpdatePasswordThread(deviceInfo, 0, newPwd, account);
                p.start();
            }
        }
    };

    private void showDialog(String title, String message) {
        // A one-button dialog whose confirm button only dismisses it.
        final MessageDialog dialog = new MessageDialog(this, 8);
        dialog.setTitleText(title)
                .setContentText(message)
                .setConfirmText(getResources().getString(R.string.dialog_ok))
                .setConfirmClickListener(new MessageDialog.DialogClickListener() {
                    @Override
                    public void onClick(MessageDialog dg) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Holds the device to log into and the new credentials; all results are reported only through
     * resultHandler messages.
     */
    class UpdatePasswordThread extends Thread {
        DeviceInfo deviceInfo = null;
        int loginType = 0;
        String newPassword;
        String userName;

        public UpdatePasswordThread(DeviceInfo deviceInfo, int loginType, String password, String userName) {
            this.deviceInfo = deviceInfo;
            this.loginType = loginType;
            this.newPassword = password;
            this.userName = userName;
        }

        /**
         * Runs in two steps, login and then the account update. A result of 256 means success at
         * each step. A null from either step is reported as -257, and any other code is passed
         * through unchanged. For example, a login returning -261 ends in the password-error
         * notice.
         */
        @Override
        public void run() {
            LoginHandle lh = LoginHelperEX.getDeviceParamEX(deviceInfo, 0);
            if (lh != null && lh.getnResult() == 256) {
                AccountInfo ai = DeviceAccountMessageSettingEX.setAccountMessage(deviceInfo, userName, newPassword, 0, lh);
                if (ai != null && ai.getnResult() == 256) {
                    // Both database writes happen on this worker thread before the success message
                    // is posted, so the stored values already match the device when the handler
                    // runs.
                    deviceManager.updateZoneName(deviceId, userName, (byte) 1);
                    deviceManager.updateZoneName(deviceId, newPassword, (byte) 2);
                    Message m1 = resultHandler.obtainMessage();
                    m1.arg1 = 16;
                    m1.arg2 = 256;
                    resultHandler.sendMessage(m1);
                } else {
                    if (ai == null) {
                        Message m1 = resultHandler.obtainMessage();
                        m1.arg1 = 16;
                        m1.arg2 = -257;
                        resultHandler.sendMessage(m1);
                    } else {
                        Message m1 = resultHandler.obtainMessage();
                        m1.arg1 = 16;
                        m1.arg2 = ai.getnResult();
                        resultHandler.sendMessage(m1);
                    }
                }
            } else {
                if (lh == null) {
                    Message m1 = resultHandler.obtainMessage();
                    m1.arg1 = 16;
                    m1.arg2 = -257;
                    resultHandler.sendMessage(m1);
                } else {
                    Message m1 = resultHandler.obtainMessage();
                    m1.arg1 = 16;
                    m1.arg2 = lh.getnResult();
                    resultHandler.sendMessage(m1);
                }
            }
        }
    }

    /**
     * Built without an explicit Looper while the activity is being constructed on the main thread,
     * so messages from UpdatePasswordThread are handled on the UI thread.
     */
    Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs before any code check, so the loading dialog closes for every outcome,
            // including unknown codes.
            LoadingDialog.getInstance(EditCameraActivity.this).dismiss();
            // 0x10 equals the 16 that the thread puts in arg1, and 0x100 below equals its success
            // code 256.
            if (msg.arg1 == 0x10) {
                switch (msg.arg2) {
                    case 0x100: {
                        MYApplication app = (MYApplication) MYApplication.getAppContext().getApplicationContext();
                        app.enabled = true;
                        Toast.makeText(EditCameraActivity.this, getResources().getString(R.string.changepwdsuccesssful), Toast.LENGTH_SHORT).show();
                        // finishActivities runs before this activity's own finish.
                        app.finishActivities();
                        finish();
                        break;
                    }
                    case -262: {
                        showDialog(getString(R.string.alert_title_login_failed), getString(R.string.notice_Result_Old_Version));
                        Log.d("PlayVideoService", "old_version");
                        break;
                    }
                    case -261: {
                        showDialog(getString(R.string.alert_title_login_failed), getString(R.string.notice_Result_PWDError));
                        Log.d("PlayVideoService", "pwdeError");
                        break;
                    }
                    case -260: {
                        showDialog(getString(R.string.alert_title_login_failed), getString(R.string.notice_Result_UserNoExist));
                        Log.d("PlayVideoService", "user_not_exsit");
                        break;
                    }
                    case -259: {
                        showDialog(getString(R.string.alert_title_login_failed), getString(R.string.notice_Result_VerifyFailed));
                        Log.d("PlayVideoService", "verify_failed");
                        break;
                    }
                    case -257: {
                        showDialog(getString(R.string.alert_title_login_failed), getString(R.string.alert_connect_tips));
                        Log.d("PlayVideoService", "login_falied");
                        break;
                    }
                    // Codes not listed, such as -258, only close the loading dialog and give the
                    // user no message.
                    default: {
                        break;
                    }
                }
            }
        }
    };
}
