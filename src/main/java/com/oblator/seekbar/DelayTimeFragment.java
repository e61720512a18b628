/*
 * Shows a pending delay of 0 to 240 minutes as hh:mm, lets the user step it by one minute or
 * toggle it between 0 and 120, and sends it with command byte 0xa2. Timer tasks post numbered
 * messages to handler, so sends, resends, timeout toasts and minute ticks run on the main thread:
 * 1 starts query polling, 2 resends the delay, 3 is the minute tick and 5 resends the query.
 * minutes is the shared value: refreshViews wraps it into range and derives on from it, and a
 * reply overwrites it. A non-null progressDialog means a reply will be accepted.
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
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.oblator.swit.smartswitch.ListDeviceActivity;
import com.oblator.swit.smartswitch.R;
import com.oblator.swit.smartswitch.SwitchDatabase;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * "Delay Time" configuration Fragment.
 *
 * Sets a delay of 0-240 minutes, shown as hh:mm.
 */
@SuppressLint("ValidFragment")
public class DelayTimeFragment extends Fragment {

    private TextView timeText;
    private ImageButton downButton;
    private ImageButton upButton;
    private ImageButton switchButton;
    /**
     * Derived in refreshViews: it is true exactly when minutes is non-zero.
     */
    private boolean on;
    Timer countdownTimer;
    private TimerTask queryTask;
    private int switchBits;
    /**
     * Pending delay. refreshViews wraps it into 0 to 240 before display.
     */
    private int minutes;
    private int kind;
    private String deviceId;
    private int netKind;
    /**
     * Counts the sends in the current round; queryStatus and startSending reset it to 0.
     */
    private int retryCount;
    Timer pollTimer;

    private ProgressDialog progressDialog = null;
    private Context context;

    private SwitchDatabase deviceManager;
    private int netType;

    private byte[] deviceState;

    /**
     * Arguments arrive through the constructor rather than a Bundle, which is what the
     * ValidFragment lint suppression on the class covers.
     */
    public DelayTimeFragment(Context mcontext, String model, int mkind) {
        super();
        deviceManager = SwitchDatabase.getInstance();
        this.context = mcontext;
        deviceId = model;
        kind = mkind;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.delay_time, container,
                false);
        timeText = (TextView) v.findViewById(R.id.delaytime_time);
        downButton = (ImageButton) v.findViewById(R.id.delaytime_down);
        upButton = (ImageButton) v.findViewById(R.id.delaytime_up);
        switchButton = (ImageButton) v.findViewById(R.id.delaytime_switch);

        downButton.setOnClickListener(clickListener);
        upButton.setOnClickListener(clickListener);
        switchButton.setOnClickListener(clickListener);
        // The dialog is created but not shown, so progressDialog is non-null from the start and
        // onStatusReceived accepts a reply before any request.
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.waiting));

        deviceState = deviceManager.getMacBytes(deviceId);

        // With minutes still 0, this shows 00:00 and the off image until a reply or a click
        // changes it.
        refreshViews();

        return v;
    }

    private void log(String msg) {
        Log.d("IRSWITCH", msg);
    }

    /**
     * Sends minutes as currently shown, then marks the request as pending with a fresh dialog.
     */
    public void applyDelay() {
        startSending();
        showProgressDialog();
    }

    public void showProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(getResources().getString(
                R.string.waiting));
        progressDialog.show();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {


                // Up and down cancel the countdown so a tick cannot change the value being edited.
                // Wrapping is left to refreshViews after the switch.
                case R.id.delaytime_up:
                    if (countdownTimer != null) {
                        countdownTimer.cancel();
                    }
                    minutes++;
                    break;
                case R.id.delaytime_down:
                    if (countdownTimer != null) {
                        countdownTimer.cancel();
                    }
                    minutes--;
                    break;
                // Toggle: when on, it goes to 0 minutes; when off, it goes to 120, shown as 02:00.
                // refreshViews then recomputes on from minutes, so the flag always matches the
                // value.
                case R.id.delaytime_switch:
                    if (countdownTimer != null) {
                        countdownTimer.cancel();
                    }
                    if (on) {
                        minutes = 0;
                        on = false;
                    } else {
                        minutes = 120;
                        on = true;
                    }
                    break;
            }
            refreshViews();
        }
    };

    /**
     * Sends the status query with the same net-kind rule as startSending; only network type 2 uses
     * the stored per-device kind.
     */
    public void queryStatus() {
        retryCount = 0;
        netType = ListDeviceActivity.mapStatusCode(ListDeviceActivity
                .getNetworkType(context));
        if (netType != 2) {
            netKind = 6;
        } else {
            netKind = deviceManager.getNetKindOrDefault(deviceId);
        }
        log("chaxun:" + deviceId + " kind:" + kind + " netkind:" + netKind);
        DelayMainActivity.connection.sendQuery(deviceState, (byte) kind, (byte) 0xa2, netKind,
                ListDeviceActivity.deviceAddr);
    }

    /**
     * Sends the delay once right away, then schedules message 2 every 1.5 s until a reply or a
     * timeout.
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
        // The byte cast keeps the low 8 bits, so 240 goes out as 0xF0, which onStatusReceived
        // reads back unsigned.
        DelayMainActivity.connection.sendDelay(deviceState, (byte) kind, (byte) minutes, (byte) 0xa2,
                (byte) switchBits, netKind,
                ListDeviceActivity.deviceAddr);

    }

    /**
     * handleMessage() defines the operations to perform
     * when the Handler receives a new Message to process.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                showProgressDialog();

                startPolling();

            } else if (msg.what == 2) {
                // Trace: ticks at retryCount 0, 1 and 2 use the chosen net kind, and the tick at 3
                // forces 6. The count then reaches 4 and the round stops, so there is one initial
                // send plus four resends.
                if (retryCount > 2) {
                    netKind = 6;
                }

                DelayMainActivity.connection.sendDelay(deviceState,
                        (byte) kind, (byte) minutes, (byte) 0xa2, (byte) switchBits,
                        netKind, ListDeviceActivity.deviceAddr);
                retryCount++;
                if (retryCount >= 4) {
                    Toast.makeText(context, getResources().getString(
                            R.string.dotimeout), Toast.LENGTH_SHORT).show();
                    stopTimers();
                }
            } else if (msg.what == 3) {
                minutes--;
                if (minutes == 0 && countdownTimer != null) {
                    countdownTimer.cancel();
                }
                refreshViews();
            } else if (msg.what == 5) {
                // For the query, the tick at retryCount 2 forces net kind 6, and the round stops
                // when the count reaches 3.
                if (retryCount > 1) {
                    netKind = 6;
                }

                DelayMainActivity.connection.sendQuery(deviceState, (byte) kind,
                        (byte) 0xa2, netKind, ListDeviceActivity.deviceAddr);
                retryCount++;
                if (retryCount >= 3) {
                    Toast.makeText(context, getResources().getString(
                            R.string.dotimeout), Toast.LENGTH_SHORT).show();
                    stopTimers();
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Reads only byte 14 of the reply; the switch byte is not used here.
     */
    public void onStatusReceived(byte[] data) {
        if (progressDialog == null) {
            return;
        }
        stopTimers();

        // the delay is sent as an unsigned byte
        minutes = data[14] & 0xff;
        // refreshViews turns an out-of-range value such as 250 into 0, so the check below then
        // starts no countdown.
        refreshViews();
        // As on the countdown page, the countdown runs only while a delay is pending.
        if (minutes != 0) {
            startCountdown();
        }
    }

    /** Update timeText and switch image */
    private void refreshViews() {
        // Wraps instead of clamping: -1 becomes 240 and 241 becomes 0, matching the step buttons'
        // ends.
        if (minutes < 0) {
            minutes = 240;
        }
        if (minutes > 240) {
            minutes = 0;
        }

        if (minutes == 0) {
            on = false;
        } else {
            on = true;
        }
        setSwitchImage(on);

        // For example, 135 minutes gives 2 hours and 15 minutes, shown as 02:15. Locale.US keeps
        // the digits ASCII.
        int hours = minutes / 60;
        int min = minutes % 60;
        String time = String.format(Locale.US, "%02d:%02d", hours, min);
        timeText.setText(time);
    }

    /**
     * A one-shot timer that fires after 100 ms and is not kept in a field, so stopTimers does not
     * cancel it. With no connection set it neither queries nor shows a dialog.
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

    /**
     * Resends the query every 1.5 s as message 5; queryStatus has just reset retryCount.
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
     * Posts message 3 once a minute; the main thread decrements and updates the text, and cancels
     * the timer on reaching zero.
     */
    private void startCountdown() {
        // The first tick comes a full minute after a reply, so the value read from the device
        // stays on screen for that minute.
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

    private void setSwitchImage(boolean on) {
        if (on) {
            switchButton.setImageResource(R.drawable.onn);
        } else {
            switchButton
                    .setImageResource(R.drawable.offf);
        }
    }

    /**
     * Clearing progressDialog makes onStatusReceived ignore later replies. queryTask is cancelled
     * alongside pollTimer.
     */
    public void stopTimers() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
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
