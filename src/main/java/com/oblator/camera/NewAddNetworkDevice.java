/*
 * Lets the user register a camera by typing its ID, user name and password and saving them through
 * SwitchDatabase, or hands off to a LAN search or QR scan screen. One shared click listener serves
 * the three action views wired in onCreate. onCreate also reads the folder name that the listener
 * checks later. A QR scan comes back through onActivityResult and only fills in the ID field, so a
 * scanned ID still passes the same validation on confirm. A Handler reacts to login-result
 * messages by starting PlayVideoService, and its queue is cleared in onDestroy.
 */
package com.oblator.camera;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oblator.swit.smartswitch.BaseActivity;
import com.oblator.swit.smartswitch.R;
import com.oblator.swit.smartswitch.SwitchDatabase;
import com.velmevan.demo.CommonUtils;
import com.velmevan.demo.MYApplication;
import com.macrovideo.sdk.media.LoginHandle;

/**
 * Screen for adding a camera by hand (ID, user name, password; the ID may be scanned from a QR
 * code) or opening the LAN search; a "folder_name" extra from the launching intent is carried
 * into both paths.
 */
public class NewAddNetworkDevice extends BaseActivity {
    private LinearLayout toolbar;
    private TextView titleText;
    private TextView rightButton;
    private TextView lanSearchButton;
    private EditText deviceIdInput;
    private EditText usernameInput;
    private EditText passwordInput;
    private ImageView qrCodeImage;
    private Button confirmButton;

    private int mode = 1;
    private String logTag = "NewAddNetWorkDevice";
    private String folderName = null;
    private SwitchDatabase deviceManager = SwitchDatabase.getInstance();
    /**
     * Hides the soft keyboard before acting, so it does not stay over the next screen or the
     * toast.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            switch (v.getId()){
                case R.id.add_camera_lan_search: //局域网搜索跳转
                    Intent intent = new Intent(NewAddNetworkDevice.this, SearchCameraShowActivity.class);
                    // The folder extra is forwarded only when it is non-empty, so the search
                    // screen then gets no "folder_name" key at all rather than an empty one.
                    if (folderName != null && !TextUtils.isEmpty(folderName)) {
                        intent.putExtra("folder_name", folderName);
                    }
                    startActivity(intent);
                    break;
                case R.id.add_camera_qr_code: //二维码扫描添加摄像机
                    // Request code 1 is not checked on return, because onActivityResult accepts
                    // any RESULT_OK result as a scan.
                    startActivityForResult(new Intent(NewAddNetworkDevice.this, CaptureActivity.class), 1);
                    break;
                case R.id.add_camera_confirm_device: //手动输入设备信息，然后确认添加摄像机。
                    String deviceId = deviceIdInput.getText().toString().trim();
                    String username = usernameInput.getText().toString().trim();
                    String pass = passwordInput.getText().toString().trim();
                    // Rejects an empty ID or one that CommonUtils.isDigits refuses. The values are
                    // already trimmed, so an ID of only spaces counts as empty. The password is
                    // never checked and may be empty.
                    if (null == deviceId || TextUtils.isEmpty(deviceId) || !CommonUtils.isDigits(deviceId)) {
                        Toast.makeText(NewAddNetworkDevice.this, "invalid device id", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (null == username || TextUtils.isEmpty(username)) {
                        Toast.makeText(NewAddNetworkDevice.this, "user name cannot be empty", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Mode 0 stores the camera without a folder, and mode 1 stores it under the
                    // folder passed in by the launching intent. The insert and the flag choice
                    // below use this local value.
                    String folder = null;
                    int mode = 0;
                    if (folderName != null && !TextUtils.isEmpty(folderName)) {
                        folder = folderName;
                        mode = 1;
                    }
                    // A true result is handled as the device already being present: the
                    // deviceexist message is shown and the screen stays open. On false, the
                    // application flag that matches the mode is set before the screen closes:
                    // enabled when there is no folder, visible when there is one.
                    if (deviceManager.insertControlEntry((byte) 12, deviceId, (byte)mode, folder, null, username, pass)) {
                        Toast.makeText(NewAddNetworkDevice.this, getResources().getString(R.string.deviceexist), Toast.LENGTH_SHORT).show();
                    } else {
                        MYApplication application = (MYApplication) MYApplication.getAppContext().getApplicationContext();
                        if (mode == 0) {
                            application.enabled = true;
                        } else {
                            application.visible = true;
                        }
                        finish();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Binds the views, routes the three actions through clickListener and hides the unused right
     * toolbar button. Tapping the toolbar hides the keyboard and closes the screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_add_camera_layout);
        toolbar = (LinearLayout) findViewById(R.id.night_mode_toorbar);
        titleText = (TextView) findViewById(R.id.night_mode_title_text);
        rightButton = (TextView) findViewById(R.id.right_btn);
        lanSearchButton = (TextView) findViewById(R.id.add_camera_lan_search);
        deviceIdInput = (EditText) findViewById(R.id.add_camera_input_id);
        usernameInput = (EditText) findViewById(R.id.add_camera_input_username);
        passwordInput = (EditText) findViewById(R.id.add_camera_input_pws);
        qrCodeImage = (ImageView) findViewById(R.id.add_camera_qr_code);
        confirmButton = (Button) findViewById(R.id.add_camera_confirm_device);

        lanSearchButton.setOnClickListener(clickListener);
        qrCodeImage.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);

        qrCodeImage.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.INVISIBLE);
        titleText.setText("Add device");

        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                finish();
            }
        });

        // folderName stays null when the launcher passed no extra, which sends both the search
        // hand-off and the insert down the folderless path.
        Intent intent = getIntent();
        folderName = intent.getStringExtra("folder_name");

        // Registers this screen in the application's activity list.
        MYApplication application = (MYApplication) MYApplication.getAppContext().getApplicationContext();
        application.addActivity(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked. The scanned text under "qr_scan_result" replaces the ID
        // field without validation here; the confirm handler validates it later.
        if (resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            String result = bundle.getString("qr_scan_result");
            //打印扫描结果
            Log.d("scanReslut", result);
            deviceIdInput.setText(result);
        }
    }

    @Override
    protected void onDestroy() {
        // Drops any queued messages, so a late login result cannot start the service or call
        // finish on a destroyed activity.
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * Dispatches on arg1 (16 for login results) and then on arg2. Only 256 acts: it forwards the
     * whole data bundle, including the "device_param" LoginHandle, to PlayVideoService and closes
     * the screen. Every other listed code is only logged.
     */
    Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.arg1){
                case 16: //登录结果消息
                    switch (msg.arg2){
                        case -257:
                            Log.d("PlayVideoService","login_falied");
                            break;
                        case 256:
                            Bundle bundle1=msg.getData();
                            LoginHandle loginHandle=bundle1.getParcelable("device_param");
                            Log.d("playVideoActivity",   "DeviceListFragment camType = " + ((LoginHandle)loginHandle).getCamType());
                            Intent intent = new Intent(NewAddNetworkDevice.this, PlayVideoService.class);
                            intent.putExtras(bundle1);
                            startService(intent);
                            finish();
                            break;
                        case -259:
                            Log.d("PlayVideoService","verify_failed");
                            break;
                        case -260:
                            Log.d("PlayVideoService","user_not_exsit");
                            break;
                        case -262:
                            Log.d("PlayVideoService","old_version");
                            break;
                        case -261:
                            Log.d("PlayVideoService","pwdeError");
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
