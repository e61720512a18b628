/*
 * Collects the Wi-Fi password for the network the phone is on and hands it, with the SSID and an
 * optional folder name, to ConfigureAnimationActivity. That activity is started for a result under
 * request code 2. When it returns a DeviceInfo, this screen passes the same bundle back to its own
 * caller and closes. A checkbox toggles whether the password is shown in plain text.
 */
package com.oblator.camera;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblator.swit.smartswitch.BaseActivity;
import com.oblator.swit.smartswitch.R;
import com.velmevan.demo.CommonUtils;
import com.velmevan.demo.MYApplication;
import com.macrovideo.sdk.custom.DeviceInfo;

public class NewCameraConfigurationActivity extends BaseActivity {
    private LinearLayout toolbar;
    private TextView titleText;
    private TextView rightButton;
    private TextView wifiNameText;
    private EditText passwordInput;
    private Button nextButton;
    private CheckBox showPassCheckBox;
    private DeviceInfo deviceInfo;
    private String folderName = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_camera_config_layout);
        toolbar = (LinearLayout) findViewById(R.id.night_mode_toorbar);
        titleText = (TextView) findViewById(R.id.night_mode_title_text);
        rightButton = (TextView) findViewById(R.id.right_btn);
        wifiNameText = (TextView) findViewById(R.id.configure_camera_wifi_name);
        passwordInput = (EditText) findViewById(R.id.config_passwd_input);
        nextButton = (Button) findViewById(R.id.config_camera_next);
        showPassCheckBox = (CheckBox) findViewById(R.id.config_camera_show_pass);
        // Starts unchecked to match the field's masked display, which the listener below restores
        // on uncheck.
        showPassCheckBox.setChecked(false);

        rightButton.setVisibility(View.INVISIBLE);
        titleText.setText("Quick configuration");
        // Prepending "" turns whatever getWifiSsid returns into a string, so a null result shows
        // as the text "null".
        wifiNameText.setText("" + CommonUtils.getWifiSsid(this));

        Intent intent = getIntent();
        folderName = intent.getStringExtra("folder_name");

        MYApplication application = (MYApplication) MYApplication.getAppContext().getApplicationContext();
        application.addActivity(this);

        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NewCameraConfigurationActivity.this, ConfigureAnimationActivity.class);
                // The SSID is read back from the label, so the value sent is exactly the one shown
                // on screen.
                intent.putExtra("wifi_name", wifiNameText.getText().toString().trim());
                intent.putExtra("wifi_pwd", passwordInput.getText().toString().trim());
                // As on the other add screens, the folder extra is left out when it is empty.
                if (folderName != null && !TextUtils.isEmpty(folderName)) {
                    intent.putExtra("folder_name", folderName);
                }
                startActivityForResult(intent, 2);
            }
        });

        showPassCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // When checked, the password shows as typed; when unchecked, it is masked again.
                if (isChecked) {
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // After the display changes, this places the caret at the end of the text so
                // typing continues from there.
                passwordInput.setSelection(passwordInput.getText().toString().length());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed configuration leaves this screen open, and so does a result
        // without "device_info".
        if (requestCode == 2 && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            deviceInfo = bundle.getParcelable("device_info");
            if (deviceInfo != null) {
                Intent intent = new Intent();
                // The whole received bundle is forwarded, not just the DeviceInfo, so the caller
                // sees every extra the configuration screen returned.
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }
}
