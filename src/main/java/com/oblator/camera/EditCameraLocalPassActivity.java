/*
 * Shows the camera login name and password saved in SwitchDatabase and lets the user edit and save
 * them. The device is picked by the launching intent's "id" extra. onCreate fills both fields from
 * getName2 and getName3. One listener serves both buttons: confirm checks and writes the values,
 * and the other opens EditCameraActivity for the same id.
 */
package com.oblator.camera;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oblator.swit.smartswitch.BaseActivity;
import com.oblator.swit.smartswitch.R;
import com.oblator.swit.smartswitch.SwitchDatabase;
import com.velmevan.demo.MYApplication;

public class EditCameraLocalPassActivity extends BaseActivity {

	private EditText usernameInput, passwordInput;
	private Button confirmButton,modifyPassButton;

	private String deviceId;
	private SwitchDatabase deviceStore=SwitchDatabase.getInstance();

	private LinearLayout toolbar;
	private TextView titleText, deviceIdText,rightButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_camera_pass);

		toolbar = (LinearLayout) findViewById(R.id.night_mode_toorbar);
		titleText = (TextView) findViewById(R.id.night_mode_title_text);
		rightButton=(TextView) findViewById(R.id.right_btn);
		deviceIdText = (TextView) findViewById(R.id.ipcamera_edit_id);
		usernameInput = (EditText) findViewById(R.id.edit_camera_username_input);
		passwordInput = (EditText) findViewById(R.id.edit_camera_pass_input);
		confirmButton = (Button) findViewById(R.id.edit_camera_pass_confirm);
		modifyPassButton = (Button) findViewById(R.id.edit_camera_modifypass_confirm);
		
		// This screen has no right-hand action, so INVISIBLE hides the button but keeps its space
		// in the toolbar layout.
		rightButton.setVisibility(View.INVISIBLE);

		Intent getIntent = getIntent();
		deviceId = getIntent.getStringExtra("id");
		titleText.setText("Modify device("+deviceId+")");

		// Tapping the toolbar acts as back. The keyboard is hidden with the tapped view's window
		// token before finish so it does not stay open over the previous screen.
		toolbar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(arg0.getWindowToken(), 0);
				finish();
			}

		});

		deviceIdText.setText(deviceId);

		confirmButton.setOnClickListener(confirmClickListener);
		modifyPassButton.setOnClickListener(confirmClickListener);

		usernameInput.setText(deviceStore.getName2(deviceId));
		// The cursor goes to the end of the filled-in text so that typing adds to the stored value
		// instead of inserting before it.
		usernameInput.setSelection(usernameInput.getText().toString().length());

		passwordInput.setText(deviceStore.getName3(deviceId));
		passwordInput.setSelection(passwordInput.getText().toString().length());
		
        ((MYApplication)MYApplication.getAppContext().getApplicationContext()).addActivity(this); 
	}

	private OnClickListener confirmClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.edit_camera_pass_confirm:
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				String userName = usernameInput.getText().toString().trim();
				// Only the name is required. It is trimmed first, so input of spaces alone counts
				// as empty and the screen stays open with a toast. The password may be blank.
				if (userName == null || TextUtils.isEmpty(userName)) {
					Toast.makeText(EditCameraLocalPassActivity.this,
							"user name cannot be empty", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				String password = passwordInput.getText().toString().trim();
				// Both values go through updateZoneName for the same device, and the trailing byte
				// (1 for the name, 2 for the password) chooses which value is written.
				deviceStore.updateZoneName(deviceId,userName, (byte) 1);
				deviceStore.updateZoneName(deviceId,password, (byte) 2);
				((MYApplication)MYApplication.getAppContext().getApplicationContext()).enabled = true;
				EditCameraLocalPassActivity.this.finish();
				break;
			// Opens EditCameraActivity with the same "id" extra and leaves this screen on the back
			// stack below it.
			case R.id.edit_camera_modifypass_confirm:
				Intent intent = new Intent(EditCameraLocalPassActivity.this,
						EditCameraActivity.class);
				intent.putExtra("id", deviceId);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};


}
