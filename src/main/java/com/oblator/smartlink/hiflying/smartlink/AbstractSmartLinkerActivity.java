package com.oblator.smartlink.hiflying.smartlink;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class AbstractSmartLinkerActivity extends Activity implements OnSmartLinkListener {
    private EditText ssidInput;
    private EditText pwdInput;
    private Button startButton;
    private TextView statusText;
    private boolean linking;

    public abstract SmartLinkSession getLinker();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        ssidInput = new EditText(this);
        ssidInput.setHint("SSID");
        pwdInput = new EditText(this);
        pwdInput.setHint("Password");
        startButton = new Button(this);
        statusText = new TextView(this);
        layout.addView(ssidInput);
        layout.addView(pwdInput);
        layout.addView(startButton);
        layout.addView(statusText);
        setContentView(layout);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (linking) {
                    setLinking(false);
                    return;
                }
                try {
                    getLinker().setOnSmartLinkListener(AbstractSmartLinkerActivity.this);
                    getLinker().start(getApplicationContext(), pwdInput.getText().toString(), ssidInput.getText().toString());
                    statusText.setText("Linking...");
                    setLinking(true);
                } catch (Exception e) {
                    statusText.setText(e.toString());
                }
            }
        });
        setLinking(false);
    }

    private void setLinking(boolean on) {
        if (!on && linking) {
            getLinker().setOnSmartLinkListener(null);
            getLinker().stop();
        }
        linking = on;
        startButton.setText(on ? "Stop" : "Start");
    }

    @Override
    public void onLinked(SmartLinkedModule module) {
        statusText.append("\n" + module.getMac() + " " + module.getIp());
    }

    @Override
    public void onCompleted() {
        setLinking(false);
    }

    @Override
    public void onTimeOut() {
        statusText.setText("Timed out");
        setLinking(false);
    }

    @Override
    protected void onDestroy() {
        setLinking(false);
        super.onDestroy();
    }
}
