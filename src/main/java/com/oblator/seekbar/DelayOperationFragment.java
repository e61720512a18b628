/*
 * Lets the user pick a delay of 0 to 240 minutes on a circular seekbar or with step buttons,
 * choose which of up to three switches it applies to, and send it with command byte 0xa1. It also
 * reads back the device's current delay and switches and counts the delay down. Timer tasks touch
 * no views; they post numbered messages to handler, which runs them on the main thread: 1 starts
 * query polling, 2 resends the delay, 3 is the minute tick, 4 is a seekbar drag and 5 resends the
 * query. delayMinutes and switchBits are shared by the buttons, the seekbar, the resends and
 * onStatusReceived. A reply is accepted only while progressDialog is non-null.
 */
package com.oblator.seekbar;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.oblator.swit.smartswitch.ListDeviceActivity;
import com.oblator.swit.smartswitch.R;
import com.oblator.swit.smartswitch.SwitchDatabase;

import java.util.Timer;
import java.util.TimerTask;

/**
 * "Delay Operation" configuration Fragment.
 *
 * "延时操作"配置Fragment — circular seekbar for 0-240 minutes delay.
 */
@SuppressLint("ValidFragment")
public class DelayOperationFragment extends Fragment implements ProgressChangeListener {

    private View view2;
    private View view3;
    private TextView light1;
    private TextView light2;
    private TextView light3;
    CirculeSeekBar seekBar;

    /**
     * Bits 0, 1 and 2 mark switches 1, 2 and 3 as chosen. The value is sent to the device cast to
     * one byte and is reloaded from byte 15 of a status reply.
     */
    private int switchBits;
    /**
     * Pending delay in minutes, from 0 to 240. The step buttons wrap at both ends, and a reply
     * value outside that range is read as 0.
     */
    private int delayMinutes;
    private TextView centerText;
    private ImageButton decreaseButton;
    private ImageButton addButton;
    private EditText adjustEdit;

    private int kind;
    private String deviceId;
    /**
     * Net kind passed with every send. It is forced to 6 when the network type is not 2 and on
     * late retries; otherwise the device's stored value is used.
     */
    private int netKind;
    /**
     * Counts the sends in the current round. queryStatus and startSending reset it, and once it
     * reaches 3 the round ends with a timeout toast.
     */
    private int retryCount;
    /**
     * Fires resends every 1.5 s, either of the delay (message 2) or of the query (message 5). Each
     * start cancels the previous timer, so only one round runs at a time.
     */
    Timer pollTimer;
    private TimerTask queryTask;
    /**
     * Minute ticker. It is started only when a reply reports a non-zero delay, and any manual
     * change or seekbar drag cancels it.
     */
    Timer countdownTimer;

    /**
     * Non-null while a request waits for its reply. onStatusReceived drops replies while it is
     * null, and stopTimers clears it.
     */
    private ProgressDialog progressDialog = null;
    private Context context;

    ImageButton switch1;
    ImageButton switch2;
    ImageButton switch3;
    boolean switch1On;
    boolean switch2On;
    boolean switch3On;

    /**
     * Bytes from getMacBytes, passed first to every sendQuery and sendDelay.
     */
    private byte[] deviceState;
    private SwitchDatabase deviceManager;
    private int netType;

    /**
     * Arguments arrive through the constructor rather than a Bundle, which is what the
     * ValidFragment lint suppression on the class covers.
     */
    public DelayOperationFragment(Context context, String deviceId, int kind) {
        super();
        deviceManager = SwitchDatabase.getInstance();
        this.context = context;
        this.deviceId = deviceId;
        this.kind = kind;
    }

    private void log(String msg) {
        Log.d("IRSWITCH", msg);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.delay_operation, container, false);
        seekBar = (CirculeSeekBar) v.findViewById(R.id.circle_seekbar);
        // A scale of 240 matches the delay range, one unit per minute.
        seekBar.setProgressMax(240);
        seekBar.setProgressWidth(50);
        seekBar.setProgressBackgroundColor(0xDDDDDDDD);
        seekBar.setProgress(delayMinutes);
        seekBar.setProgressFrontColor(0xffff0000);
        seekBar.setRotation(-90f);
        seekBar.setListener(this);
        centerText = (TextView) v.findViewById(R.id.center_txt);
        adjustEdit = (EditText) v.findViewById(R.id.delay_ajust_edit);
        decreaseButton = (ImageButton) v.findViewById(R.id.delay_ajust_decrease);
        addButton = (ImageButton) v.findViewById(R.id.delay_ajust_add);
        decreaseButton.setOnClickListener(clickListener);
        addButton.setOnClickListener(clickListener);
        switch1 = (ImageButton) v.findViewById(R.id.delay_switch1);
        switch2 = (ImageButton) v.findViewById(R.id.delay_switch2);
        switch3 = (ImageButton) v.findViewById(R.id.delay_switch3);
        switch1.setOnClickListener(clickListener);
        switch2.setOnClickListener(clickListener);
        switch3.setOnClickListener(clickListener);
        centerText.setText(delayMinutes + " m");

        light1 = (TextView) v.findViewById(R.id.delay_light1);
        light2 = (TextView) v.findViewById(R.id.delay_light2);
        light3 = (TextView) v.findViewById(R.id.delay_light3);
        view2 = (View) v.findViewById(R.id.delay_view2);
        view3 = (View) v.findViewById(R.id.delay_view3);
        light1.setText(deviceManager.getName1(deviceId));
        light2.setText(deviceManager.getName2(deviceId));
        light3.setText(deviceManager.getName3(deviceId));
        // Labels follow the device kind. Kinds 1, 31, 7 and 33 show one row labelled with the
        // second name. Kind 2 shows two rows labelled with the first and third names. Any other
        // kind keeps all three rows with names 1 to 3.
        switch (kind) {
            case 1:
            case 31:
                light1.setText(deviceManager.getName2(deviceId));
                view2.setVisibility(View.INVISIBLE);
                view3.setVisibility(View.INVISIBLE);
                break;
            case 2:
                light1.setText(deviceManager.getName1(deviceId));
                light2.setText(deviceManager.getName3(deviceId));
                view3.setVisibility(View.INVISIBLE);
                break;

            case 7:
            case 33:
                light1.setText(deviceManager.getName2(deviceId));
                view2.setVisibility(View.INVISIBLE);
                view3.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }

        // Loaded before scheduleQuery, because the query it starts sends these bytes.
        deviceState = deviceManager.getMacBytes(deviceId);

        // Starts the first status query; its reply, if one arrives, fills in the delay and the
        // switches.
        scheduleQuery();
        return v;
    }

    /**
     * Reads the seekbar first. The step buttons keep the seekbar in step through refreshViews, so
     * the value sent is the same whichever control was used. The dialog shown after sending marks
     * the request as pending for onStatusReceived.
     */
    public void applyDelay() {
        delayMinutes = seekBar.getProgress();
        startSending();
        showProgressDialog();
    }

    public void showProgressDialog() {
        // Dismisses an earlier dialog first, so repeated calls leave only one on screen.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(getResources().getString(
                R.string.waiting));
        progressDialog.show();
    }

    /**
     * Runs on the scheduleQuery timer thread, so it only sends and touches no views. Resetting
     * retryCount makes message 5 count its resends from zero.
     */
    public void queryStatus() {
        retryCount = 0;
        netType = ListDeviceActivity.mapStatusCode(ListDeviceActivity
                .getNetworkType(context));
        // Only network type 2 uses the per-device net kind from the database; any other type
        // forces 6.
        if (netType != 2) {
            netKind = 6;
        } else {
            netKind = deviceManager.getNetKindOrDefault(deviceId);
        }
        log("chaxun:" + deviceId + " kind:" + kind + " netkind:" + netKind);
        DelayMainActivity.connection.sendQuery(deviceState, (byte) kind,
                (byte) 0xa1, netKind, ListDeviceActivity.deviceAddr);
    }

    /**
     * Sends the delay once right away, then schedules message 2 every 1.5 s (the first after 1.5
     * s) until a reply or a timeout ends the round.
     */
    public void startSending() {
        retryCount = 0;
        netType = ListDeviceActivity.mapStatusCode(ListDeviceActivity
                .getNetworkType(context));
        if (netType != 2) {
            netKind = 6;
        } else {
            netKind = deviceManager.getNetKindOrDefault(deviceId);
        }

        // Cancels a running round, whether of query or delay resends, so only this round's timer
        // keeps firing.
        if (pollTimer != null) {
            pollTimer.cancel();
        }
        pollTimer = new Timer();
        queryTask = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 2;
                handler.sendMessage(message);
            }

        };
        pollTimer.schedule(queryTask, 1500, 1500);
        // The byte cast keeps the low 8 bits: 240 goes out as -16, which is 0xF0, and
        // onStatusReceived reads it back as 240.
        DelayMainActivity.connection.sendDelay(deviceState, (byte) kind, (byte)delayMinutes,  (byte) 0xa1,  (byte) switchBits,  netKind, ListDeviceActivity.deviceAddr);
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The query has been sent: show the wait dialog and resend the query until a reply
            // arrives.
            if (msg.what == 1) {
                showProgressDialog();

                startPolling();

            } else if (msg.what == 2) {

                // Trace after startSending's first send: ticks at retryCount 0 and 1 resend with
                // the chosen net kind, and the tick at 2 forces 6. The count then reaches 3, so
                // there are four delay sends in all before the timeout toast.
                if (retryCount > 1) {
                    netKind = 6;
                }
                DelayMainActivity.connection.sendDelay(deviceState,(byte)kind,(byte) delayMinutes,(byte)0xa1,(byte) switchBits,netKind, ListDeviceActivity.deviceAddr);
                retryCount++;
                if (retryCount >= 3) {
                    Toast.makeText(context, getResources().getString(
                            R.string.dotimeout), Toast.LENGTH_SHORT).show();
                    // stopTimers also clears progressDialog, so a reply that arrives later is
                    // ignored.
                    stopTimers();
                }
            } else if (msg.what == 3) {
                delayMinutes--;
                // Cancels at zero so the countdown never goes below it.
                if (delayMinutes == 0 && countdownTimer != null) {
                    countdownTimer.cancel();
                }
                refreshViews();
            } else if (msg.what == 4) {
                // Cancel any running countdown while user drags
                if (countdownTimer != null) {
                    countdownTimer.cancel();
                    countdownTimer = null;
                }
                // The seekbar is itself the source here, so only the text and the edit box are
                // rewritten.
                delayMinutes = seekBar.getProgress();
                centerText.setText(delayMinutes + " m");
                adjustEdit.setText(String.valueOf(delayMinutes));
            } else if (msg.what == 5) {
                if (retryCount > 2) {
                    netKind = 6;
                }

                // With no connection set, the send is skipped but the attempt is still counted
                // toward the timeout.
                if (DelayMainActivity.connection != null) {
                    DelayMainActivity.connection.sendQuery(deviceState,(byte)kind,(byte) 0xa1,netKind, ListDeviceActivity.deviceAddr);
                }
                retryCount++;
                // After three attempts the round times out: polling stops, and if a dialog exists
                // it is dismissed and all three switches are shown off.
                if (retryCount >= 3) {
                    Toast.makeText(context, getResources().getString(
                            R.string.dotimeout), Toast.LENGTH_SHORT).show();
                    if (pollTimer != null) {
                        pollTimer.cancel();
                    }
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        switch1.setImageResource(R.drawable.off);
                        switch2.setImageResource(R.drawable.off);
                        switch3.setImageResource(R.drawable.off);
                        switch3On = false;
                        switch2On = false;
                        switch1On = false;
                    }
                }
            }
            super.handleMessage(msg);
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                // Both step buttons stop the countdown and then wrap around: 0 minus one gives
                // 240, and 240 plus one gives 0.
                case R.id.delay_ajust_decrease:
                    if (countdownTimer != null) {
                        countdownTimer.cancel();
                        countdownTimer = null;
                    }
                    delayMinutes--;
                    if (delayMinutes < 0) {
                        delayMinutes = 240;
                    }
                    refreshViews();
                    break;
                case R.id.delay_ajust_add:
                    if (countdownTimer != null) {
                        countdownTimer.cancel();
                        countdownTimer = null;
                    }
                    delayMinutes++;
                    if (delayMinutes > 240) {
                        delayMinutes = 0;
                    }
                    refreshViews();
                    break;
                // Each switch toggles only its own bit: masks 0xfe, 0xfd and 0xfb clear bit 0, 1
                // or 2 and keep the others, while 0x01, 0x02 and 0x04 set it. For example, 0x05
                // becomes 0x07 after clicking switch 2.
                case R.id.delay_switch1:
                    if (switch1On) {
                        switch1On = false;
                        switch1.setImageResource(R.drawable.off);
                        switchBits = switchBits & 0xfe;

                    } else {
                        switch1On = true;
                        switch1.setImageResource(R.drawable.on);
                        switchBits = switchBits | 0x01;
                    }
                    break;
                case R.id.delay_switch2:
                    if (switch2On) {
                        switch2On = false;
                        switch2.setImageResource(R.drawable.off);
                        switchBits = switchBits & 0xfd;
                    } else {
                        switch2On = true;
                        switch2.setImageResource(R.drawable.on);
                        switchBits = switchBits | 0x02;
                    }
                    break;
                case R.id.delay_switch3:
                    log("switch Click: " + switch3On);
                    if (switch3On) {
                        switch3On = false;
                        switch3.setImageResource(R.drawable.off);
                        switchBits = switchBits & 0xfb;
                    } else {
                        switch3On = true;
                        switch3.setImageResource(R.drawable.on);
                        switchBits = switchBits | 0x04;
                    }
                    break;

                default:
                    break;

            }
        }
    };

    /**
     * Same timing as the delay round, but it resends the query as message 5; queryStatus has just
     * reset retryCount.
     */
    public void startPolling() {

        if (pollTimer != null) {
            pollTimer.cancel();
        }
        pollTimer = new Timer();
        pollTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 5;
                handler.sendMessage(message);
            }

        }, 1500, 1500);
    }

    /**
     * Expects at least 16 bytes: byte 14 is the delay and byte 15 the switch bits. Stopping the
     * timers first ends the pending round before the views are rewritten.
     */
    public void onStatusReceived(byte[] data) {
        if (progressDialog == null) {
            return;
        }
        stopTimers();

        // Java bytes are signed, so adding 256 reads the byte unsigned: -16 becomes 240, and -1
        // becomes 255, which the range check below resets to 0.
        if (data[14] < 0) {
			delayMinutes = data[14] + 256;
		} else {
			delayMinutes = data[14];
		}
        log("delaytime = " + data[14] + " " + delayMinutes);

        if (delayMinutes > 240 || delayMinutes < 0) {
			delayMinutes = 0;
		}
        switchBits = data[15];
        refreshViews();
        // Switch states are shown only for an active delay. With a zero delay all three show off,
        // even when bits are set.
        if (delayMinutes != 0) {
            startCountdown();
            if ((switchBits & 0x01) != 0) {
                switch1.setImageResource(R.drawable.on);
                switch1On = true;
            } else {
                switch1.setImageResource(R.drawable.off);
                switch1On = false;
            }
            if ((switchBits & 0x02) != 0) {
                switch2.setImageResource(R.drawable.on);
                switch2On = true;
            } else {
                switch2.setImageResource(R.drawable.off);
                switch2On = false;
            }
            if ((switchBits & 0x04) != 0) {
                switch3.setImageResource(R.drawable.on);
                switch3On = true;
            } else {
                switch3.setImageResource(R.drawable.off);
                switch3On = false;
            }
        } else {
            switch1.setImageResource(R.drawable.off);
            switch2.setImageResource(R.drawable.off);
            switch3.setImageResource(R.drawable.off);
            switch3On = false;
            switch2On = false;
            switch1On = false;
        }
    }

    /** Update all views to match current delayMinutes */
    private void refreshViews() {
        seekBar.setProgress(delayMinutes);
        centerText.setText(delayMinutes + " m");
        adjustEdit.setText(String.valueOf(delayMinutes));
    }

    /**
     * A one-shot timer that fires after 100 ms. It is not kept in a field, so stopTimers does not
     * cancel it. With no connection set it does nothing, and no dialog appears.
     */
    public void scheduleQuery() {
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                if (DelayMainActivity.connection == null)
                    return;
                queryStatus();
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }

        }, 100);
    }

    @Override
    public void onProgressChanged() {
        Message message = new Message();
        message.what = 4;
        handler.sendMessage(message);
    }

    /**
     * Posts message 3 once a minute; the main thread decrements and updates the views, and cancels
     * the timer on reaching zero.
     */
    private void startCountdown() {
        // The first tick comes after a full minute: a reported 5 stays on screen for one minute,
        // then shows 4.
        countdownTimer = new Timer();
        countdownTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                Message message = new Message();
                message.what = 3;
                handler.sendMessage(message);
            }
        }, 60000, 60000);
    }

    /** Clean up progress dialog, polling, and countdown timers */
    public void stopTimers() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
        // queryTask is cancelled on its own as well as through pollTimer, so it stays stopped even
        // if it was scheduled elsewhere.
        if (queryTask != null) {
            queryTask.cancel();
            queryTask = null;
        }
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    /** Leaving stops the timers: DelayMainActivity.onPause closes the connection they send through. */
    @Override
    public void onPause() {
        stopTimers();
        // Removing queued messages keeps ticks posted just before the cancel from sending or
        // toasting after the fragment leaves.
        handler.removeCallbacksAndMessages(null);
        super.onPause();
    }
}
