/*
 * Shows a form for adding a device under the unit whose MAC arrives in the "irmac" extra. Arrow
 * buttons cycle through five device types, updating the icon and the default name, and the save
 * button returns the chosen name, icon resource and type to the caller. A name already stored for
 * that MAC shows a toast and keeps the screen open.
 */
package com.oblator.irswitch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.oblator.swit.smartswitch.R;
import com.oblator.swit.smartswitch.SwitchDatabase;

public class IrAddActivity extends Activity {
    ImageView iconView;
    EditText inputEdit;
    int deviceType;
    private String macAddress = null;
    private String irAddress = null;
    private SwitchDatabase deviceManager = SwitchDatabase.getInstance();

    /**
     * Both arrays are indexed by deviceType, so they must keep the same order and a length of
     * five, which the wrap-around in typeSwitchListener assumes.
     */
    int[] typeNames = { R.string.ac, R.string.tv, R.string.dvb, R.string.soundsystem, R.string.customize };
    int[] typeIcons = { R.drawable.ir_air, R.drawable.ir_tv, R.drawable.ir_dvb, R.drawable.ir_music,
            R.drawable.ir_zidingyi };
    
    IrAddListener listener = null;
    
    public void logDebug(String log) {
        Log.d("IRSWITCH", log);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or the window rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.ir_add_layout);

        macAddress = getIntent().getStringExtra("irmac");
        irAddress = macAddress + "ir";
        logDebug(macAddress + "---" +  irAddress);

        TextView title = (TextView) findViewById(R.id.ir_add_title);
        int state = deviceManager.getAlarm(macAddress);
        // Negative readings are shifted by 128 before display, so -10 is shown as 118.
        if (state < 0) {
            state += 128;
        }
        title.setText(getResources().getString(R.string.irrepeater) + ":" + state + "℃");
        ImageButton btn = (ImageButton) findViewById(R.id.ir_letfbtn);
        ImageButton btn2 = (ImageButton) findViewById(R.id.ir_rightbtn);
        iconView = (ImageView) findViewById(R.id.ir_add_icon);
        btn.setOnClickListener(typeSwitchListener);
        btn2.setOnClickListener(typeSwitchListener);
        inputEdit = (EditText) findViewById(R.id.ir_add_edit);
        inputEdit.setText(R.string.ac);
        // Type 0 matches the name just placed in the edit box and the icon index used on save.
        deviceType = 0;

        Button savebtn = (Button) findViewById(R.id.ir_add_savebtn);
        savebtn.setOnClickListener(saveClickListener);

    }

    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String deviceName = inputEdit.getText().toString();
            // Duplicates are checked per MAC against the typed text, which may differ from the
            // type name if the user edited it.
            if (deviceManager.hasItem(macAddress, deviceName)) {
                Toast.makeText(IrAddActivity.this, R.string.deviceexist, Toast.LENGTH_LONG).show();
            } else {
                int imageId = typeIcons[deviceType];
                Bundle bundle = new Bundle();
                bundle.putString("devicename", deviceName);
                // The value under "imagename" is the drawable resource id from typeIcons.
                bundle.putInt("imagename", imageId);
                bundle.putInt("devicetype", deviceType);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                // The result goes back to the activity that started this one for a result.
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    };

    private View.OnClickListener typeSwitchListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.ir_letfbtn:
                // Left steps back and right steps forward through the five types, wrapping between
                // 0 and 4 at either end.
                deviceType--;
                if (deviceType < 0) {
                    deviceType = 4;
                }
                break;
            case R.id.ir_rightbtn:
                deviceType++;
                if (deviceType > 4) {
                    deviceType = 0;
                }
                break;
            }
            // Switching type replaces whatever name the user typed with the new type's name.
            inputEdit.setText(typeNames[deviceType]);
            iconView.setImageResource(typeIcons[deviceType]);
        }
    };

}
