/*
 * Shows and refreshes the four timer entries of one switch, identified by the MAC passed in the
 * starting Intent. The stored schedule is read first from the row of the control table with that
 * MAC. When there is a network and UDP port 8866 opens, the activity sends a request under a wait
 * dialog, and TimeHandler binds the views on message 3 (a matching reply, which is also saved) or
 * message 6 (failure). Each entry uses three bytes of timeData: a flag byte, where bit 7 means
 * enabled and bits 0–6 are Monday to Sunday, then the hour, then the minute. Tapping an entry
 * opens WheelViewActivity, and onRestart reloads from the database and rebinds.
 */
package com.oblator.swit.smartswitch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * 时间设置列表 - SetTimeList.java
 */
public class SetTimeList extends Activity {
    /**
     * 网络类型, 0 表示无连接
     */
    private byte networkState;

    /**
     * 返回按钮
     */
    private ImageButton backButton;

    /**
     * 控件Id 时间
     */
    private TextView timeText1, timeText2, timeText3, timeText4;

    /**
     * 控件Id 重复
     */
    private TextView repeatText1, repeatText2, repeatText3, repeatText4;

    /**
     * 控件Id 开启信息
     */
    private TextView infoText1, infoText2, infoText3, infoText4;

    /**
     * 控件Id 开启图标
     */
    private ImageView enableIcon1, enableIcon2, enableIcon3, enableIcon4;

    /**
     * 控件Id 列表项布局
     */
    private LinearLayout timeItem1, timeItem2, timeItem3, timeItem4;

    /**
     * The four flags are reset to false on each onRestart.
     */
    private boolean[] resetFlags = new boolean[] {
            false, false, false, false
    };

    /**
     * 设备Mac地址
     */
    private byte[] mac = new byte[6];
    /**
     * This keeps 4 unless loadFromDatabase finds a matching row. It is sent with the request and
     * passed to the editor.
     */
    private byte kind = 4;
    private String[] names = new String[3];
    /**
     * Holds four entries at offsets 0, 3, 6 and 9, each laid out as flags, hour, minute. It stays
     * all zero until a row or a reply fills it.
     */
    private byte[] timeData = new byte[12];
    /**
     * Read from column 25. sendSetTimeRequest uses it to choose the port, and may overwrite it.
     */
    private byte netKind;
    private int port;

    private SmartSwitchThread smartThread = null;
    private SwitchDatabase controlDb = SwitchDatabase.getInstance();

    // Loading 对话框
    ProgressDialog progressDialog;
    /**
     * Set while the wait dialog is up, so that cleanup and the handler dismiss the dialog only
     * once.
     */
    private boolean progressShowing = false;

    Vibrator vibrator;
    private boolean vibrateEnabled = true;

    public final int slot1 = 1;
    public final int slot2 = 2;
    public final int slot3 = 3;
    public final int slot4 = 4;
    public final int slot5 = 5;
    public final int slot6 = 6;
    public final int slot7 = 7;
    public final int slot8 = 8;
    public final int slot10 = 10;
    public final int slot14 = 14;
    public final int slot16 = 16;

    /**
     * Android reads the pattern as alternating off/on times starting with off: wait 100 ms, buzz
     * 10, wait 100, buzz 1000, wait 0, then buzz for duration. The -1 means the pattern is not
     * repeated.
     */
    public void vibrate(int duration) {
        if (vibrateEnabled) {
            vibrator = (Vibrator) getApplication().getSystemService(
                    Service.VIBRATOR_SERVICE);
            vibrator.vibrate(new long[] {
                    100, 10, 100, 1000, 0, duration
            }, -1);
        }
    }

    /**
     * Messages from SmartSwitchThread arrive here. The handler holds the activity only through a
     * weak reference.
     */
    public TimeHandler handler = new TimeHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent i = this.getIntent();
        // macEquals and isValidReply read six bytes of this array.
        mac = i.getByteArrayExtra("mac");

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.set_time_list_view);

        // Must run before sendSetTimeRequest, because netKind from the row decides the port.
        loadFromDatabase();

        networkState = ListDeviceActivity.getNetworkType(this);
        ListDeviceActivity.loadMacAddress(this);

        // With a network and an open socket, views are bound only when handler message 3 brings a
        // matching reply or message 6 reports failure. Otherwise the stored values are bound at once.
        if (networkState != 0 && smartThread == null) {
            smartThread = new SmartSwitchThread(this, handler, networkState, 0x16, ListDeviceActivity.deviceAddr);
            // If the socket cannot be opened, the stored schedule is shown with no request sent.
            if (smartThread.openSocket(8866)) {
                logDebug("udp server start working to recever data");
                sendSetTimeRequest();
            } else {
                bindViews();
            }
        } else {
            showToast(R.string.connectnetandcheck);
            bindViews();
        }
    }

    /**
     * Sends the schedule request and shows the wait dialog. It only proceeds when a thread exists
     * and the network type is nonzero.
     */
    private void sendSetTimeRequest() {
        if (smartThread == null || networkState == 0) {
            showToast(R.string.connectnetandcheck);
            return;
        }
        // For example, netKind 5 sends to port 8866. Any other value, such as the default 0, sends
        // to port 80 and rewrites netKind to 6, and that new value is also passed on to the
        // editor.
        if (netKind == 5) {
            port = 8866;
        } else {
            port = 80;
            netKind = 6;
        }
        // The dialog is raised before sending so that a quick reply finds progressShowing set and
        // can dismiss it.
        showWaitDialog();
        smartThread.sendTimedCommand(mac, port, kind, ListDeviceActivity.deviceAddr, netKind);
    }

    /**
     * Can be called several times, because the flag limits the dismiss to once. It also stops the
     * thread's receiving, so no later reply reaches the handler.
     */
    private void cleanup() {
        if (progressShowing) {
            progressDialog.dismiss();
            progressShowing = false;
        }
        if (smartThread != null) {
            smartThread.stopReceiving();
        }
    }

    private void showWaitDialog() {
        progressShowing = true;
        progressDialog = ProgressDialog.show(this, null,
                getString(R.string.waiting));
        new Thread() {
            @Override
            public void run() {
            }
        }.start();
        progressDialog.show();
    }

    /**
     * Retries createControlTable until it returns true, then scans all rows. Only the first row
     * whose MAC matches is copied into the fields. If no row matches, kind, names, netKind and
     * timeData keep their current values.
     */
    private void loadFromDatabase() {
        while (!controlDb.createControlTable()) {
        }
        try {
            controlDb.cursor = controlDb.database.rawQuery(
                    "select * from control", null);
            byte kind1 = 0;
            String name0 = "";
            String name1 = "";
            String name2 = "";
            byte[] macBuf = new byte[6];
            byte[] timeBuf = new byte[12];
            byte netKind1 = 0;
            // Column layout: 0 is kind, 3–5 are names, 6–11 are MAC bytes, 13–24 are the twelve
            // schedule bytes and 25 is netKind.
            while (controlDb.cursor.moveToNext()) {
                kind1 = (byte) controlDb.cursor.getInt(0);
                name0 = controlDb.cursor.getString(3);
                name1 = controlDb.cursor.getString(4);
                name2 = controlDb.cursor.getString(5);

                macBuf[0] = (byte) controlDb.cursor.getInt(6);
                macBuf[1] = (byte) controlDb.cursor.getInt(7);
                macBuf[2] = (byte) controlDb.cursor.getInt(8);
                macBuf[3] = (byte) controlDb.cursor.getInt(9);
                macBuf[4] = (byte) controlDb.cursor.getInt(10);
                macBuf[5] = (byte) controlDb.cursor.getInt(11);

                timeBuf[0] = (byte) controlDb.cursor.getInt(13);
                timeBuf[1] = (byte) controlDb.cursor.getInt(14);
                timeBuf[2] = (byte) controlDb.cursor.getInt(15);

                timeBuf[3] = (byte) controlDb.cursor.getInt(16);
                timeBuf[4] = (byte) controlDb.cursor.getInt(17);
                timeBuf[5] = (byte) controlDb.cursor.getInt(18);

                timeBuf[6] = (byte) controlDb.cursor.getInt(19);
                timeBuf[7] = (byte) controlDb.cursor.getInt(20);
                timeBuf[8] = (byte) controlDb.cursor.getInt(21);

                timeBuf[9] = (byte) controlDb.cursor.getInt(22);
                timeBuf[10] = (byte) controlDb.cursor.getInt(23);
                timeBuf[11] = (byte) controlDb.cursor.getInt(24);

                netKind1 = (byte) controlDb.cursor.getInt(25);

                if (macEquals(mac, macBuf)) {
                    kind = kind1;

                    names[0] = name0;
                    names[1] = name1;
                    names[2] = name2;

                    netKind = netKind1;
                    for (int i = 0; i < 12; i++) {
                        timeData[i] = timeBuf[i];
                    }
                    // Returning from inside try still runs the finally block, so the database is
                    // closed on a match as well.
                    return;
                }
            }
        } catch (Exception e) {
            e.getMessage();
            // A failed query only logs "error". Fields copied before the failure keep their
            // values.
            logDebug("error");
        } finally {
            controlDb.closeDatabase();
        }
    }

    /**
     * Compares only the first six bytes, so both arrays need at least six elements.
     */
    private boolean macEquals(byte[] mac0, byte[] mac1) {
        for (int i = 0; i < 6; i++) {
            if (mac0[i] != mac1[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Looks up the views again on every call and sets the text, icons and listeners from timeData.
     * It is called from onCreate, from both handler cases and from onRestart, so each call shows
     * the current bytes.
     */
    private void bindViews() {
        backButton = (ImageButton) this
                .findViewById(R.id.main_set_time_list_back);

        timeText1 = (TextView) this.findViewById(R.id.main_set_time1);
        timeText2 = (TextView) this.findViewById(R.id.main_set_time2);
        timeText3 = (TextView) this.findViewById(R.id.main_set_time3);
        timeText4 = (TextView) this.findViewById(R.id.main_set_time4);

        repeatText1 = (TextView) this.findViewById(R.id.main_set_repeat1);
        repeatText2 = (TextView) this.findViewById(R.id.main_set_repeat2);
        repeatText3 = (TextView) this.findViewById(R.id.main_set_repeat3);
        repeatText4 = (TextView) this.findViewById(R.id.main_set_repeat4);

        infoText1 = (TextView) this.findViewById(R.id.main_set_info1);
        infoText2 = (TextView) this.findViewById(R.id.main_set_info2);
        infoText3 = (TextView) this.findViewById(R.id.main_set_info3);
        infoText4 = (TextView) this.findViewById(R.id.main_set_info4);

        enableIcon1 = (ImageView) this.findViewById(R.id.main_enable1);
        enableIcon2 = (ImageView) this.findViewById(R.id.main_enable2);
        enableIcon3 = (ImageView) this.findViewById(R.id.main_enable3);
        enableIcon4 = (ImageView) this.findViewById(R.id.main_enable4);

        // The flag bytes sit at offsets 0, 3, 6 and 9 and drive the repeat text, icon and enable
        // text of entries one to four.
        repeatText1.setText(formatRepeat(this.timeData[0]));
        repeatText2.setText(formatRepeat(this.timeData[3]));
        repeatText3.setText(formatRepeat(this.timeData[6]));
        repeatText4.setText(formatRepeat(this.timeData[9]));

        if (isEnabled(this.timeData[0])) {
            enableIcon1.setImageResource(R.drawable.enable_settime);
        } else {
            enableIcon1.setImageResource(R.drawable.disenable_settime);
        }

        if (isEnabled(this.timeData[3])) {
            enableIcon2.setImageResource(R.drawable.enable_settime);
        } else {
            enableIcon2.setImageResource(R.drawable.disenable_settime);
        }

        if (isEnabled(this.timeData[6])) {
            enableIcon3.setImageResource(R.drawable.enable_settime);
        } else {
            enableIcon3.setImageResource(R.drawable.disenable_settime);
        }

        if (isEnabled(this.timeData[9])) {
            enableIcon4.setImageResource(R.drawable.enable_settime);
        } else {
            enableIcon4.setImageResource(R.drawable.disenable_settime);
        }

        infoText1.setText(describeEnable(this.timeData[0]));
        infoText2.setText(describeEnable(this.timeData[3]));
        infoText3.setText(describeEnable(this.timeData[6]));
        infoText4.setText(describeEnable(this.timeData[9]));

        // The hour and minute of each entry follow its flag byte, at offsets 1–2, 4–5, 7–8 and
        // 10–11.
        timeText1.setText(formatTime(this.timeData[1], this.timeData[2]));
        timeText2.setText(formatTime(this.timeData[4], this.timeData[5]));
        timeText3.setText(formatTime(this.timeData[7], this.timeData[8]));
        timeText4.setText(formatTime(this.timeData[10], this.timeData[11]));

        timeItem1 = (LinearLayout) this.findViewById(R.id.list_item_set_time1);
        timeItem2 = (LinearLayout) this.findViewById(R.id.list_item_set_time2);
        timeItem3 = (LinearLayout) this.findViewById(R.id.list_item_set_time3);
        timeItem4 = (LinearLayout) this.findViewById(R.id.list_item_set_time4);

        // cleanup runs before finishing, so the dialog and the receiver do not outlive the
        // activity.
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                cleanup();
                SetTimeList.this.finish();
            }
        });

        timeItem1.setOnClickListener(itemClickListener);
        timeItem2.setOnClickListener(itemClickListener);
        timeItem3.setOnClickListener(itemClickListener);
        timeItem4.setOnClickListener(itemClickListener);
    }

    private String logTag = "EHOME";
    private boolean logEnabled = true;

    private void logDebug(String message) {
        if (logEnabled) {
            Log.d(logTag, "" + message);
        }
    }

    /**
     * Maps the four list items to entry indexes 0–3. Any other view falls back to entry 0.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.list_item_set_time1:
                    openWheelEditor(0);
                    break;
                case R.id.list_item_set_time2:
                    openWheelEditor(1);
                    break;
                case R.id.list_item_set_time3:
                    openWheelEditor(2);
                    break;
                case R.id.list_item_set_time4:
                    openWheelEditor(3);
                    break;
                default:
                    openWheelEditor(0);
                    break;
            }
        }
    };

    /**
     * Stops the wait and the receiving, then hands the editor the whole state: the entry index,
     * MAC, kind, names, the 12-byte schedule and netKind. No onActivityResult is defined here; on
     * return, onRestart reloads from the database.
     */
    private void openWheelEditor(int settimeid) {
        vibrate(60);
        cleanup();

        Intent i = new Intent();
        i.setClass(SetTimeList.this, WheelViewActivity.class);
        i.putExtra("settimeid", settimeid);
        i.putExtra("mac", mac);
        i.putExtra("kind", kind);
        i.putExtra("name", names);
        i.putExtra("time", timeData);
        i.putExtra("netkind", netKind);
        startActivityForResult(i, 0);
    }

    /**
     * Rejects a MAC that is null or not six bytes long, and data without 12 bytes starting at
     * dataIndex. For example, a 0xCC reply read at offset 26 needs a length of at least 38. When
     * isValidReply accepts, the 12 bytes replace timeData and are stored with updateSchedule.
     */
    private boolean saveTimeData(byte[] data, int dataIndex) {
        if (mac == null)
            return false;
        if (mac.length != 6)
            return false;
        if (data == null || dataIndex < 0 || data.length < dataIndex + 12)
            return false;
        if (isValidReply(data)) {
            for (int i = 0; i < 12; i++) {
                timeData[i] = data[dataIndex + i];
            }
            controlDb.updateSchedule(mac, timeData);
            return true;
        }
        return false;
    }

    /**
     * For a first byte of 0xCC, the MAC is expected at bytes 7–12; for 0xAA, at bytes 4–9. Any
     * other first byte passes. The length checked in saveTimeData (38 or 26) already covers these
     * offsets.
     */
    private boolean isValidReply(byte[] receiveBuf) {
        if (receiveBuf[0] == (byte) 0xCC) {
            for (byte i = 0; i < 6; i++) {
                if (receiveBuf[i + 7] != mac[i]) {
                    return false;
                }
            }
        } else if (receiveBuf[0] == (byte) 0xAA) {
            for (byte i = 0; i < 6; i++) {
                if (receiveBuf[i + 4] != mac[i]) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Bits 0x01 to 0x40 map to Monday through Sunday, each added with a leading space. For
     * example, 0x85 gives the repeat label, then ": Monday Wednesday". Bit 0x80 is not a day, so
     * 0x80 alone gives the no-repeat text.
     */
    private String formatRepeat(byte Value) {
        boolean isExist = false;
        final StringBuffer sb = new StringBuffer();
        if ((Value & (byte) 0x01) > 0) {
            sb.append(" " + getString(R.string.monday));
            isExist = true;
        }
        if ((Value & (byte) 0x02) > 0) {
            sb.append(" " + getString(R.string.tuesday));
            isExist = true;
        }
        if ((Value & (byte) 0x04) > 0) {
            sb.append(" " + getString(R.string.wednesday));
            isExist = true;
        }
        if ((Value & (byte) 0x08) > 0) {
            sb.append(" " + getString(R.string.thursday));
            isExist = true;
        }
        if ((Value & (byte) 0x10) > 0) {
            sb.append(" " + getString(R.string.friday));
            isExist = true;
        }
        if ((Value & (byte) 0x20) > 0) {
            sb.append(" " + getString(R.string.saturday));
            isExist = true;
        }
        if ((Value & (byte) 0x40) > 0) {
            sb.append(" " + getString(R.string.sunday));
            isExist = true;
        }
        String description;
        if (isExist) {
            description = String
                    .format(Locale.US, getString(R.string.repeat) + ":%s", sb.toString());
        } else {
            description = getString(R.string.repeatno);
        }
        return description;
    }

    /**
     * The byte is sign-extended, but masking with 0x80 still leaves 0x80 for a set bit. For
     * example, (byte) 0x81 becomes -127, and -127 & 0x80 is 128, which is greater than 0.
     */
    private String describeEnable(byte value) {
        String enableText = getString(R.string.settimenoenable);
        if ((value & 0x80) > 0) {
            enableText = getString(R.string.settimeenable);
        }
        return enableText;
    }

    /**
     * Masks the hour to 5 bits (0–31) and the minute to 6 bits (0–63), clamps them to 23 and 59,
     * then zero-pads each part. For example, hour 0x89 with minute 5 becomes 9 and 5, shown as
     * "09:05"; an hour of 30 shows as 23.
     */
    @SuppressLint("DefaultLocale")
    private String formatTime(byte hour, byte minute) {
        hour = (byte) (hour & 0x1F);
        minute = (byte) (minute & 0x3F);
        if (hour > 23) {
            hour = 23;
        }
        if (minute > 59) {
            minute = 59;
        }
        String displayText;
        if (hour < 10 && minute < 10) {
            displayText = String.format(Locale.US, "0%d:0%d", hour, minute);
        } else if (hour < 10) {
            displayText = String.format(Locale.US, "0%d:%d", hour, minute);
        } else if (minute < 10) {
            displayText = String.format(Locale.US, "%d:0%d", hour, minute);
        } else {
            displayText = String.format(Locale.US, "%d:%d", hour, minute);
        }

        return displayText;
    }

    @Override
    protected void onDestroy() {
        cleanup();
        super.onDestroy();
    }

    /**
     * Runs when returning from the editor. It rereads the database and rebinds the views without
     * sending a new network request.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        for (int i = 0; i < 4; i++) {
            this.resetFlags[i] = false;
        }
        this.loadFromDatabase();
        this.bindViews();
    }

    /**
     * Uses the same bit 7 test as describeEnable.
     */
    private boolean isEnabled(byte value) {
        return ((value & 0x80) > 0);
    }

    private void showToast(int textId) {
        Toast toast = Toast.makeText(this, textId, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Only a Back key down event (action 0) is taken over: it cleans up and finishes. Other keys
     * get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != 0) {
            return super.onKeyDown(keyCode, event);
        } else {
            cleanup();
            this.finish();
            return true;
        }
    }

    /**
     * Message 3 with arg1 > 0 carries a reply in the "msgdata" bundle entry. A 0xCC reply needs
     * bytes 14 and 15 equal to 0x0A and 0x19, and its schedule starts at offset 26. A 0xAA reply
     * needs the same pair at bytes 2 and 3, and its schedule starts at offset 14. Message 6 ends
     * the wait as a failure.
     */
    static class TimeHandler extends Handler {
        WeakReference<SetTimeList> activityRef;

        public TimeHandler(SetTimeList activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SetTimeList objActivity = this.activityRef.get();
            switch (msg.what) {
                case 3:
                    byte[] eHomeBytes;
                    if (msg.arg1 > 0) {
                        eHomeBytes = msg.getData().getByteArray("msgdata");

                        if (eHomeBytes == null) {
                            break;
                        }

                        // The length > 15 check comes first, so indexes 14 and 15 exist before
                        // they are read.
                        if (eHomeBytes.length > 15 &&
                                eHomeBytes[0] == (byte) 0xCC &&
                                eHomeBytes[14] == (byte) 0x0A &&
                                eHomeBytes[15] == (byte) 0x19) {
                            // Only a reply with this switch's MAC ends the wait and refreshes the
                            // views. Another switch's reply leaves the wait and its timeout running.
                            if (objActivity.saveTimeData(eHomeBytes, 26)) {
                                if (objActivity.progressShowing) {
                                    objActivity.progressDialog.dismiss();
                                    objActivity.progressShowing = false;
                                }
                                if (objActivity.smartThread != null) {
                                    objActivity.smartThread.cancelTimeoutTask6();
                                }
                                objActivity.bindViews();
                            }
                        } else if (eHomeBytes.length > 3
                                && eHomeBytes[0] == (byte) 0xAA
                                && eHomeBytes[2] == (byte) 0x0A
                                && eHomeBytes[3] == (byte) 0x19) {
                            // The 0xAA form is handled like the 0xCC one: only a saved,
                            // MAC-matching schedule dismisses the dialog, cancels the timeout and
                            // rebinds the views.
                            if (objActivity.saveTimeData(eHomeBytes, 14)) {
                                if (objActivity.progressShowing) {
                                    objActivity.progressDialog.dismiss();
                                    objActivity.progressShowing = false;
                                }
                                if (objActivity.smartThread != null) {
                                    objActivity.smartThread.cancelTimeoutTask6();
                                }
                                objActivity.bindViews();
                            }
                        }
                    }
                    break;
                // On failure, the timeout is cancelled, the dialog is closed and a toast is shown.
                // The schedule loaded from the database is then displayed.
                case 6:
                    if (objActivity.smartThread != null) {
                        objActivity.smartThread.cancelTimeoutTask6();
                    }
                    if (objActivity.progressShowing) {
                        objActivity.progressDialog.dismiss();
                        objActivity.progressShowing = false;
                    }

                    objActivity.showToast(R.string.checkfail);
                    objActivity.bindViews();
                    break;
                default:
                    break;
            }
        }
    }
}
