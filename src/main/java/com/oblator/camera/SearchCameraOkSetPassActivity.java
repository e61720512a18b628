/*
 * Asks for a username and password for a scanned camera passed in as the "info" extra, then stores
 * the camera as a control entry in SwitchDatabase. With "configure_new" false, the entry is
 * written straight from the confirm click. With it true, a worker thread first logs in to the
 * device and sets the account through the SDK. It then keeps the credentials in savedUsername and
 * savedPassword and posts a Message with arg1 16 and the result code in arg2 to messageHandler. On
 * the main thread, the handler dismisses the loading dialog and either writes the entry when arg2
 * is 256 or shows a failure dialog.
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

public class SearchCameraOkSetPassActivity extends BaseActivity {
    /**
     * toolbarLayout：工具栏布局
     * modifyPassButton：更改密码
     * rightButton：右上角
     * idText：摄像头id的text
     * titleText：标题
     * usernameEdit：摄像头的用户名
     * passwordEdit：摄像头的密码
     * confirmButton：确认按钮
     * deviceInfo：设备信息
     * folderName：文件夹名称
     * configureNew：是否重新配置
     */
    private LinearLayout toolbarLayout;
    private TextView rightButton, idText, titleText;
    private EditText usernameEdit, passwordEdit;
    private Button confirmButton, modifyPassButton;
    /**
     * Must be present in the intent, because onCreate calls getnDevID on it straight away.
     */
    private DeviceInfo deviceInfo;
    private String folderName = null;
    /**
     * Chooses between the direct save and the login-then-set-account path on confirm. It is false
     * when the extra is absent.
     */
    private boolean configureNew = false;

    /**
     * Written by the worker thread only after setAccountMessage returns 256. Read by
     * messageHandler in its 256 case, which is the only message sent after that write.
     */
    private String savedUsername = null;
    private String savedPassword = null;
    private String logTag = "SearchCameraOkSetPassActivity";

    private SwitchDatabase deviceManager = SwitchDatabase.getInstance();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_camera_pass);

        toolbarLayout = (LinearLayout) findViewById(R.id.night_mode_toorbar);
        titleText = (TextView) findViewById(R.id.night_mode_title_text);
        rightButton = (TextView) findViewById(R.id.right_btn);
        //显示摄像头的ID
        idText = (TextView)findViewById(R.id.ipcamera_edit_id);
        //摄像头的用户名
        usernameEdit = (EditText) findViewById(R.id.edit_camera_username_input);
        // Moves the cursor to the end of any text the layout preloads into the field.
        usernameEdit.setSelection(usernameEdit.getText().toString().length());
        //摄像头的密码
        passwordEdit = (EditText) findViewById(R.id.edit_camera_pass_input);
        //确认按钮
        confirmButton = (Button) findViewById(R.id.edit_camera_pass_confirm);
        modifyPassButton = (Button) findViewById(R.id.edit_camera_modifypass_confirm);
        modifyPassButton.setVisibility(View.INVISIBLE);
        rightButton.setVisibility(View.INVISIBLE);
        //关闭该界面
        toolbarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                finish();
            }
        });
        titleText.setText("Set UserInfo");

        deviceInfo = (DeviceInfo) getIntent().getParcelableExtra("info");
        folderName = getIntent().getStringExtra("folder_name");
        configureNew = getIntent().getBooleanExtra("configure_new", false);

        idText.setText(""+deviceInfo.getnDevID());
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                // Both values are trimmed, so leading or trailing spaces in a password are lost.
                // Only the username must be non-empty; an empty password is accepted.
                final String username = usernameEdit.getText().toString().trim();
                final String password = passwordEdit.getText().toString().trim();

                if (username == null || TextUtils.isEmpty(username)) {
                    Toast.makeText(SearchCameraOkSetPassActivity.this,
                            "user name cannot be empty", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (configureNew) {
                    // Shown here and dismissed by messageHandler. Every branch of the worker
                    // thread below sends exactly one message, so the dialog is always dismissed.
                    LoadingDialog.getInstance(SearchCameraOkSetPassActivity.this).show();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The SDK calls block, so they run off the main thread, and their
                            // results come back only through messageHandler.
                            LoginHandle loginHandle = LoginHelperEX.getDeviceParamEX(deviceInfo, 0);
                            // A login result of 256 is the only value that goes on to
                            // setAccountMessage. Any other result is sent to the handler unchanged
                            // as arg2.
                            if (loginHandle != null && loginHandle.getnResult() == 256) {
                                Log.d(logTag, "login_success");
                                AccountInfo accountInfo = DeviceAccountMessageSettingEX.setAccountMessage(
                                        deviceInfo, username, password, 0, loginHandle);
                                if (accountInfo != null && accountInfo.getnResult() == 256) {
                                    savedUsername = username;
                                    savedPassword = password;

                                    Message successMessage = messageHandler.obtainMessage();
                                    successMessage.arg1 = 16;
                                    successMessage.arg2 = 256;
                                    messageHandler.sendMessage(successMessage);
                                    return;
                                } else if (accountInfo == null){
                                    Message failedMessage = messageHandler.obtainMessage();
                                    failedMessage.arg1 = 16;
                                    failedMessage.arg2 = -257;
                                    messageHandler.sendMessage(failedMessage);
                                    return;
                                } else {
                                    Message failedMessage = messageHandler.obtainMessage();
                                    failedMessage.arg1 = 16;
                                    failedMessage.arg2 = accountInfo.getnResult();
                                    messageHandler.sendMessage(failedMessage);
                                    return;
                                }
                            } else if(loginHandle == null){
                                Log.d(logTag, "login_failed");
                                Message failedMessage = messageHandler.obtainMessage();
                                failedMessage.arg1 = 16;
                                failedMessage.arg2 = -257;
                                messageHandler.sendMessage(failedMessage);
                                return;
                            } else {
                                Log.d(logTag, "login_failed2");
                                Message failedMessage = messageHandler.obtainMessage();
                                failedMessage.arg1 = 16;
                                failedMessage.arg2 = loginHandle.getnResult();
                                messageHandler.sendMessage(failedMessage);
                            }
                        }
                    }).start();
                } else {
                    // The key joins IP and MAC with a dash; for example, IP "a" and MAC "b" give
                    // "a-b".
                    String key = deviceInfo.getStrIP() + "-" + deviceInfo.getStrMac();
                    // typeFlag is 1 when a non-empty folder name came with the intent and 0
                    // otherwise. It is passed as the entry's type byte and also picks which
                    // application flag is set.
                    boolean type = folderName != null && !TextUtils.isEmpty(folderName);
                    int typeFlag = type?1:0;
                    boolean result = deviceManager.insertControlEntry((byte)12, deviceInfo.getStrName(),
                        (byte)typeFlag, folderName, key, username, password);

                    //返回false时更新应用状态并关闭界面
                    if (!result) {
                        MYApplication app = (MYApplication) MYApplication.getAppContext().getApplicationContext();
                        if (typeFlag == 0)
                            app.enabled = true;
                        else
                            app.visible = true;
                        // Calls finishActivities on the same application object that
                        // SearchCameraShowActivity registered itself with through addActivity,
                        // after which this screen finishes itself.
                        app.finishActivities();
                        finish();
                    }

                }
            }
        });


    }

    /**
     * Shows a one-button dialog whose confirm button only dismisses it. The activity stays open,
     * so the user can try again.
     */
    private void showDialog(String title, String message) {
        final MessageDialog dialog = new MessageDialog(this, 8);
        dialog.setTitleText(title).setContentText(message).setConfirmText(getResources()
                .getString(R.string.dialog_ok)).setConfirmClickListener(new MessageDialog.DialogClickListener() {
            @Override
            public void onClick(MessageDialog clickedDialog) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Built on the main thread with the no-argument constructor, so messages sent from the worker
     * thread are handled on the main thread, where views and dialogs may be touched.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Dismissed for every message before the codes are checked. A code with no case below
            // still clears the loading dialog but shows nothing else.
            LoadingDialog.getInstance(SearchCameraOkSetPassActivity.this).dismiss();

            switch (msg.arg1) {
                // 0x10 is the 16 that the worker thread puts in arg1. Inside it, -0x101 is the
                // -257 sent for null results and 0x100 is the 256 sent after a successful
                // setAccountMessage.
                case 0x10:
                    switch (msg.arg2){
                        case -0x101:
                            showDialog(getString(R.string.alert_title_login_failed),
                                    getString(R.string.alert_connect_tips));
                            Log.d("PlayVideoService", "login_falied");
                            break;
                        case -0x105:
                            showDialog(getString(R.string.alert_title_login_failed),
                                    getString(R.string.notice_Result_PWDError));
                            Log.d("PlayVideoService", "pwdeError");
                            break;
                        case -0x104:
                            showDialog(getString(R.string.alert_title_login_failed),
                                    getString(R.string.notice_Result_UserNoExist));
                            Log.d("PlayVideoService", "user_not_exsit");
                            break;
                        case -0x103:
                            showDialog(getString(R.string.alert_title_login_failed),
                                    getString(R.string.notice_Result_VerifyFailed));
                            Log.d("PlayVideoService", "verify_failed");
                            break;
                        case -0x106:
                            showDialog(getString(R.string.alert_title_login_failed),
                                    getString(R.string.notice_Result_Old_Version));
                            Log.d("PlayVideoService", "old_version");
                            break;
                        case 0x100:
                            // Repeats the direct-save path from the confirm click, but uses the
                            // credentials stored by the worker thread instead of the field
                            // contents, which may have been edited since.
                            String key = deviceInfo.getStrIP() + "-" + deviceInfo.getStrMac();
                            boolean type = folderName != null && !TextUtils.isEmpty(folderName);
                            int typeFlag = type?1:0;
                            boolean result = deviceManager.insertControlEntry((byte)12, deviceInfo.getStrName(),
                                (byte)typeFlag, folderName, key, savedUsername, savedPassword);

                            //返回false时更新应用状态并关闭界面
                            if (!result) {
                                MYApplication app = (MYApplication) MYApplication.getAppContext().getApplicationContext();
                                if (typeFlag == 0)
                                    app.enabled = true;
                                else
                                    app.visible = true;
                                app.finishActivities();
                                finish();
                            }
                            break;
                    }
                    break;
            }
        }
    };
}
