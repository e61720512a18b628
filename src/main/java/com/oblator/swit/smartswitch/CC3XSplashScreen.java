/*
 * Shows an animated splash screen while it probes the local network for a switch device, then
 * opens the guide, gesture-password or tab screen. onCreate sorts the network type, reads the
 * phone's MAC into deviceMac and starts a SmartSwitchThread on port 8866, which reports back
 * through MessageHandler. Replies, timeouts and password data arrive as message codes that update
 * the awaitingReply, sendEnabled, pendingSend and pwd* flags. A timeout or message 12 leads to
 * checkDevice, which decides whether a kind-13 entry needs its password checked or edited before
 * goToNextScreen runs. Static helpers keep the gesture-password, area and first-start values in
 * the "start" preferences.
 */
package com.oblator.swit.smartswitch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.oblator.help.GuideActivity;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;
import com.velmevan.demo.MYApplication;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class CC3XSplashScreen extends Activity
{
    /**
     * Created only when a network was found and stays null otherwise, which is why every exit path
     * checks it before stopping reception.
     */
    private SmartSwitchThread deviceConnection = null;
    private String logTag = "EHOME";
    private boolean logEnabled = true;
    /**
     * Shared configuration; its kind-13 entry holds the MAC and schedule bytes that checkDevice
     * and the dialogs read and write.
     */
    private SwitchDatabase deviceConfig = SwitchDatabase.getInstance();
    /**
     * Mode passed to startRepeatSend when the network type resolves to 2.
     */
    private int connectMode = 1;
    // kinds of network
    private int netKind = 0;
    /**
     * Phone MAC as six raw bytes, filled in place by parseMacAddress; this same array object is
     * handed to SmartSwitchThread and to command 80.
     */
    private byte[] deviceMac = new byte[6];
    /**
     * Set after command 80 is sent; a message-3 reply only counts as the answer while this is
     * true.
     */
    private boolean awaitingReply = false;
    /**
     * False while an offline send may not start; message 9 sets it back to true.
     */
    private boolean sendEnabled = true;
    /**
     * Records a recognized reply that arrived while sendEnabled was false, so that message 9 can
     * start the deferred offline send.
     */
    private boolean pendingSend = false;
    private String macAddress = null;
    private EditText pwdInput;
    private EditText hexKeyInput;
    private EditText digitKeyInput;
    /**
     * Six bytes delivered by message 61; pwdListener compares the typed digits against these.
     */
    private byte[] pwdBytes = new byte[6];
    /**
     * Stays true until isSameMac accepts the received pwdBytes against the stored kind-13 MAC;
     * checkDevice asks for the password only while it is true.
     */
    private boolean pwdPending = true;
    /**
     * Set when message 61 arrives; without it checkDevice shows the login-failed dialog for a
     * kind-13 entry.
     */
    private boolean pwdReceived = false;
    ShimmerTextView shimmerTextView;
    Shimmer shimmerAnimator;

    /**
     * Shared by the static helpers below, which load it from the application context when onCreate
     * has not run yet.
     */
    public static SharedPreferences preferences;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features can only be requested before
        // content is added.
        setupWindow();
        setContentView(R.layout.cc3_xsplash_screen);
        Log.d("main entrance","hello");
        shimmerTextView = (ShimmerTextView) findViewById(R.id.shimmer_tv);
        shimmerAnimator = new Shimmer();
        shimmerAnimator.start(shimmerTextView);
        preferences = getSharedPreferences("start", 0);
        // Net kind 7 is applied through updateAllNetKind before probing; message 61 later sets the
        // kind-13 entry to 5.
        deviceConfig.updateAllNetKind((byte) 7);
        // Maps the platform network type to 0 (none), 1 or 2; see resolveStatus.
        netKind = resolveStatus(ListDeviceActivity.getNetworkType(this));

        if (netKind != 0)
        {
            // May finish in a background thread, so deviceMac can still hold its old bytes when
            // the connection below is created.
            readMacAddress(this);
            deviceConnection = new SmartSwitchThread(this, handler,
                    ListDeviceActivity.getNetworkType(this), 20, deviceMac);
            deviceConnection.resetSavedCount();
            deviceConnection.openSocket(8866);
            // Type 2 repeats sends to the default host instead of sending command 80; sendEnabled
            // stays false until message 9 arrives.
            if (netKind == 2)
            {
                sendEnabled = false;
                deviceConnection.startRepeatSend(AppConfig.defaultHost, 8866,
                        null, connectMode, null);
            }
            else
            {
                // Command 80 carries deviceMac; on success the handler then waits for a reply
                // (message 3) or a timeout (message 6). If the send fails, no flags change.
                if (deviceConnection.sendCommand(80, deviceMac))
                {

                    awaitingReply = true;
                    sendEnabled = false;
                    deviceConnection.startDataSync();
                }
            }
        }
        else
        {
            // Without a network the user can quit or open the wireless settings; coming back
            // triggers onRestart, which relaunches this screen.
            showNetworkSettingsDialog();
        }
    }

    /**
     * Stores whether the gesture password is on, together with its string; commit writes
     * synchronously.
     */
    public static void setGesturePwdState(boolean flag,String s) {
        if (preferences == null) {
            preferences = MYApplication.getAppContext().getSharedPreferences("start", 0);
        }
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean("GESPWD", flag);
        edit.putString("GESPWDSTRING", s);
        edit.commit();
    }

    /**
     * Returns false when nothing was stored.
     */
    public static boolean isGesturePwdEnabled() {
        if (preferences == null) {
            preferences = MYApplication.getAppContext().getSharedPreferences("start", 0);
        }

        return preferences.getBoolean("GESPWD", false);
    }
    /**
     * Clears the first-start flag, so goToNextScreen skips the guide on later launches.
     */
    public static void markStarted(){
        if (preferences == null) {
            preferences = MYApplication.getAppContext().getSharedPreferences("start", 0);
        }
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean("START", false);
        edit.commit();
    }
    /**
     * Returns the literal text "null" when nothing was stored, not a null reference.
     */
    public static String getGesturePwdString() {
        if (preferences == null) {
            preferences = MYApplication.getAppContext().getSharedPreferences("start", 0);
        }

        return preferences.getString("GESPWDSTRING", "null");
    }

    /**
     * Returns 0 when no area was stored.
     */
    public static int getCurrentArea() {
        if (preferences == null) {
            preferences = MYApplication.getAppContext().getSharedPreferences("start", 0);
        }

        return preferences.getInt("CURRENTAREA", 0);
    }

    public static void setCurrentArea(int currentArea) {
        if (preferences == null) {
            preferences = MYApplication.getAppContext().getSharedPreferences("start", 0);
        }
        SharedPreferences.Editor edit = preferences.edit();
        edit.putInt("CURRENTAREA", currentArea);
        edit.commit();
    }

    // read MAC address, enabling wifi temporarily if needed
    public void readMacAddress(Context context)
    {
        final WifiManager wifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        // Without the Wi-Fi service, deviceMac keeps its previous bytes.
        if (wifiManager == null)
        {
            return;
        }
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        macAddress = wifiInfo.getMacAddress();
        // Wi-Fi is switched on only when no MAC is reported and Wi-Fi is off. A null MAC with
        // Wi-Fi already on falls to the else branch, where parseMacAddress ignores null.
        if (macAddress == null && !wifiManager.isWifiEnabled())
        {
            new Thread()
            {

                @Override
                public void run()
                {
                    int n = 0;
                    wifiManager.setWifiEnabled(true);
                    // Polls up to 10 times at 500 ms intervals, about five seconds, for a MAC to
                    // appear.
                    while (n < 10)
                    {
                        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                        macAddress = wifiInfo.getMacAddress();
                        if (macAddress != null)
                        {
                            parseMacAddress(macAddress);
                            break;
                        }
                        try
                        {
                            Thread.sleep(500);
                        }
                        catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                        n++;
                    }
                    // Wi-Fi is switched off again whether or not a MAC was found.
                    wifiManager.setWifiEnabled(false);

                }
            }.start();
        }
        else
        {
            parseMacAddress(macAddress);
        }
    }

    /**
     * Parses a colon-separated hex MAC such as "AC:DE:48:00:11:22" into {0xAC, 0xDE, 0x48, 0x00,
     * 0x11, 0x22}. It writes into deviceMac in place rather than replacing the array, and null
     * leaves the array unchanged.
     */
    public void parseMacAddress(String macAddress)
    {
        if (macAddress != null)
        {
            byte[] tempMac = new byte[6];
            final String[] macStrArray = macAddress.split(":");
            for (int n = 0; n < macStrArray.length; n++)
            {
                tempMac[n] = (byte) Integer.parseInt(macStrArray[n], 16);
                deviceMac[n] = tempMac[n];
            }
        }

    }

    /**
     * Mode 0 posts message 4 with no payload and returns 0. Modes 1 and 3 give 1 and mode 2 gives
     * 2. Any other value also gives 0, which onCreate treats as no network.
     */
    private int resolveStatus(byte mode)
    {
        switch (mode)
        {
            case 0:
            {
                sendBytesMessage(4, null, 0);
                break;
            }
            case 1:
            case 3:
            {
                return 1;
            }
            case 2:
            {
                return 2;
            }
        }
        return 0;
    }

    /**
     * Maps one hex digit of either case to 0..15; any other character yields 0, the same as '0'.
     */
    private static byte hexCharToByte(char b)
    {
        switch (b)
        {
            case '0':
            {
                return 0;
            }
            case '1':
            {
                return 1;
            }
            case '2':
            {
                return 2;
            }
            case '3':
            {
                return 3;
            }
            case '4':
            {
                return 4;
            }
            case '5':
            {
                return 5;
            }
            case '6':
            {
                return 6;
            }
            case '7':
            {
                return 7;
            }
            case '8':
            {
                return 8;
            }
            case '9':
            {
                return 9;
            }
            case 'a':
            case 'A':
            {
                return 10;
            }
            case 'b':
            case 'B':
            {
                return 11;
            }
            case 'c':
            case 'C':
            {
                return 12;
            }
            case 'd':
            case 'D':
            {
                return 13;
            }
            case 'e':
            case 'E':
            {
                return 14;
            }
            case 'f':
            case 'F':
            {
                return 15;
            }
        }
        return 0;
    }

    private void retryConnect()
    {
        checkDevice();
    }

    /**
     * Handles SmartSwitchThread and self-posted messages on the thread that created it. It holds
     * the activity only weakly, so queued messages do not keep it reachable.
     */
    static class MessageHandler extends Handler
    {
        WeakReference<CC3XSplashScreen> ewtActivity;

        public MessageHandler(CC3XSplashScreen activity)
        {
            this.ewtActivity = new WeakReference<CC3XSplashScreen>(activity);
        }

        @Override
        public void handleMessage(Message msg)
        {
            CC3XSplashScreen activity = ewtActivity.get();

            switch (msg.what)
            {
                // Message 6 is the timeout: it cancels timeout task 6, ends any wait for a reply
                // and runs checkDevice.
                case 6:
                {
                    Log.d("CC3xSp", "time_out");
                    activity.deviceConnection.cancelTimeoutTask6();
                    if (activity.awaitingReply)
                    {
                        activity.awaitingReply = false;
                    }
                    activity.retryConnect();

                }
                break;
                // Message 7 restarts data sync and resends command 80; it waits for a reply again
                // only if the send succeeded.
                case 7:
                {
                    activity.deviceConnection.cancelTimeoutTask7();
                    activity.deviceConnection.startDataSync();
                    if (activity.deviceConnection.sendCommand(80,
                            activity.deviceMac))
                    {
                        activity.awaitingReply = true;
                    }
                }
                break;
                // Message 12 checks the device after a 500 ms delay.
                case 12:
                {
                    activity.scheduleCheck();
                }
                break;
                // Incoming data carries its length in arg1, so a message posted with zero length
                // has no bundle and is skipped.
                case 3:
                {
                    if (msg.arg1 > 0)
                    {
                        byte[] s = msg.getData().getByteArray("msgdata");
                        // Example: while awaitingReply is set, a reply of 0xaa, any byte, then
                        // 0x02 ends the wait and cancels timeout 6.
                        if (activity.awaitingReply && s[0] == (byte) 0xaa
                                && s[2] == 2)
                        {
                            activity.pendingSend = true;
                            activity.awaitingReply = false;
                            activity.deviceConnection.cancelTimeoutTask6();
                            // If sending is blocked, pendingSend stays true and message 9 starts
                            // the offline send later.
                            if (activity.sendEnabled)
                            {
                                activity.deviceConnection.startOfflineSend(0);
                                activity.sendEnabled = false;
                                activity.pendingSend = false;
                            }
                        }
                    }
                }
                break;
                // Message 9 re-enables sending and runs any deferred offline send, so a recognized
                // reply's send happens whichever of messages 3 and 9 comes first.
                case 9:
                {
                    activity.sendEnabled = true;
                    if (activity.pendingSend)
                    {
                        activity.deviceConnection.startOfflineSend(0);
                        activity.sendEnabled = false;
                        activity.pendingSend = false;
                    }
                }
                break;
                // Message 11 starts offline send mode 1 without checking sendEnabled.
                case 11:
                {
                    activity.deviceConnection.startOfflineSend(1);
                }
                break;
                case 61:
                {
                    byte[] devData = msg.getData().getByteArray("msg");
                    // The first six bytes become pwdBytes; the dongle answered on the LAN, so its
                    // kind-13 entry gets net kind 5.
                    activity.pwdReceived = true;
                    for (int n = 0; n < 6; ++n)
                    {
                        activity.logDebug(n + " --> pwd:" + devData[n]);
                        activity.pwdBytes[n] = devData[n];
                    }
                    if (activity.deviceConfig.hasKind((byte) 13))
                    {
                        activity.deviceConfig.setNetKindOfMac((byte) 13,
                                (byte) 5);
                        byte[] pwd = activity.deviceConfig
                                .getMacByKind((byte) 13);
                        if (ListDeviceActivity.isSameMac(activity.pwdBytes, pwd))
                        {
                            activity.pwdPending = false;
                        }
                    }
                }
                break;
                // Messages 62 and 63 reopen the password dialog or the change-device dialog after
                // a rejected entry; the int payload from sendIntMessage is not read.
                case 62:
                {
                    activity.showPwdDialog(6, R.string.devicepwd, null);
                }
                break;
                case 63:
                {
                    activity.showChangeDongleDialog(R.string.changedeviceinfo);
                }
                break;
            }
        }
    }

    /**
     * Shown when a kind-13 entry exists but no password data (message 61) arrived. The user can
     * exit or re-enter the device key and password.
     */
    private void showLoginFailedDialog()
    {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.room_icon).setTitle(R.string.loginfailed)
                .setNegativeButton(R.string.exit, new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        exitApp();
                    }
                }).setPositiveButton(R.string.changedeviceinfo, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        showChangeDongleDialog(R.string.changedeviceinfo);
                    }
                })
                .setMessage(R.string.connectpwddogout).create().show();
    }

    /**
     * Stops reception, if a connection exists, before finishing the activity.
     */
    private void exitApp()
    {

        if (deviceConnection != null)
        {
            deviceConnection.stopReceiving();
        }
        this.finish();
    }

    /**
     * Relaunches this screen with its own intent and no animation, so onCreate runs again and
     * probes with the newly saved kind-13 values.
     */
    private void restartActivity()
    {
        if (deviceConnection != null)
        {
            deviceConnection.stopReceiving();
        }
        Intent intent = getIntent();
        // Called on both sides of finish so that neither the exit nor the new launch animates.
        overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
    }

    private void showNetworkSettingsDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.room_icon).setTitle(R.string.loginfailed)
                .setNegativeButton(R.string.softkey_quit, new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        if (deviceConnection != null)
                        {
                            deviceConnection.stopReceiving();
                        }
                        finish();
                    }
                }).setPositiveButton(R.string.setnetwork, new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Chooses how to open the wireless settings by SDK level: above 10 a
                        // settings action string, otherwise an explicit component with a view
                        // action.
                        Intent intent;
                        // 3.0开始
                        if (android.os.Build.VERSION.SDK_INT > 10)
                        {
                            intent = new Intent(
                                    "android.settings.WIRELESS_SETTINGS");
                        }
                        else
                        {
                            intent = new Intent();
                            ComponentName comp = new ComponentName(
                                    "com.android.settings",
                                    "com.android.settings.WirelessSettings");
                            intent.setComponent(comp);
                            intent.setAction("android.intent.action.VIEW");
                        }
                        startActivity(intent);
                    }
                }).setMessage(R.string.loginfailedmess).create().show();
    }

    /**
     * A new Handler bound to the calling thread runs checkDevice 500 ms later.
     */
    private void scheduleCheck()
    {
        Handler h = new Handler();
        h.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                checkDevice();
            }
        }, 500);
    }

    /**
     * Decides what follows the probe. With a kind-13 entry, missing password data means login
     * failed, unmatched data means asking for the six-digit password, and a match goes on. Without
     * a kind-13 entry it goes straight on.
     */
    private void checkDevice()
    {

        if (deviceConfig.hasKind((byte) 13))
        {
            if (pwdReceived == false)
            {
                showLoginFailedDialog();
            }
            else
            {
                if (pwdPending)
                {
                    showPwdDialog(6, R.string.devicepwd, null);
                }
                else
                {
                    goToNextScreen();
                }
            }
        }
        else
        {
            goToNextScreen();
        }
    }

    /**
     * Ends reception and timeout task 6 before leaving, then picks the next screen from
     * preferences.
     */
    private void goToNextScreen()
    {
        if (deviceConnection != null)
        {
            deviceConnection.stopReceiving();
            deviceConnection.cancelTimeoutTask6();
        }
        Intent intent;
        // START defaults to true, so the guide opens until markStarted stores false.
        if(preferences.getBoolean("START",true)) {
            intent = new Intent(this, GuideActivity.class);
            intent.putExtra("netkind", netKind);
            startActivity(intent);

            finish();
        }else {
            // With the gesture password on, GesturePwd starts with the extra "true" set to false;
            // otherwise the tab screen receives netKind.
            if (isGesturePwdEnabled()) {
                if (deviceConnection != null) {
                    deviceConnection.stopReceiving();
                    deviceConnection.cancelTimeoutTask6();
                }
                intent = new Intent();
                intent.setClass(this, GesturePwd.class);// 切换Activity类
                Bundle myBundle = new Bundle();
                myBundle.putBoolean("true", false);
                intent.putExtras(myBundle);
                startActivity(intent);
                finish();
            } else {
                intent = new Intent(this, LBTabActivity.class);
                intent.putExtra("netkind", netKind);
                startActivity(intent);

                finish();
            }
        }
    }

    /**
     * Saves a new device key and password from the change dialog. It needs exactly six password
     * characters and a 12-byte hex string; otherwise the dialog reopens through message 63.
     */
    private DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener()
    {

        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            byte[] pwd = digitKeyInput.getText().toString().getBytes();
            String mac = hexKeyInput.getText().toString();
            if (pwd.length == 6 && mac.getBytes().length == 12)
            {

                for (int n = 0; n < pwd.length; ++n)
                {
                    // Turns ASCII digits into values: "123456" becomes {1,2,3,4,5,6}, because '1'
                    // is 0x31.
                    pwd[n] -= 0x30;
                }
                logDebug("EHOME" + pwd[0] + " " + pwd[1] + " " + pwd[2] + " "
                        + pwd[3] + " " + pwd[4] + " " + pwd[5]);
                // Example: "0A1B2C3D4E5F" gives {0x0A, 0x1B, 0x2C, 0x3D, 0x4E, 0x5F}.
                byte[] m = hexToBytes(mac);
                deviceConfig.setScheduleByKind((byte) 13, pwd);
                deviceConfig.setMacByKind((byte) 13, m);
                logDebug("EHOME" + m[0] + " " + m[1] + " " + m[2] + " " + m[3]
                        + " " + m[4] + " " + m[5]);
                // Relaunches so that the probe runs with the saved values.
                restartActivity();
            }

            else
            {
                showToast(R.string.inputlengtherr);
                sendIntMessage(63, 0);
            }
        }
    };
    /**
     * Checks the six typed digits against pwdBytes from message 61. A match stores them as the
     * kind-13 schedule and goes on; a mismatch or wrong length reopens the dialog through message
     * 62.
     */
    private DialogInterface.OnClickListener pwdListener = new DialogInterface.OnClickListener()
    {

        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            byte[] pwd = pwdInput.getText().toString().getBytes();
            if (pwd.length == 6)
            {
                for (int n = 0; n < pwd.length; ++n)
                {
                    pwd[n] -= 0x30;
                }
                logDebug("EHOME" + pwd[0] + " " + pwd[1] + " " + pwd[2] + " "
                        + pwd[3] + " " + pwd[4] + " " + pwd[5]);
                if (ListDeviceActivity.isSameMac(pwdBytes, pwd))
                {
                    deviceConfig.setScheduleByKind((byte) 13, pwdBytes);
                    goToNextScreen();
                }
                else
                {
                    showToast(R.string.pwdwrong);
                    sendIntMessage(62, 0);
                }
            }
            else
            {
                showToast(R.string.sixpwd);
                sendIntMessage(62, 0);
            }
        }
    };
    /**
     * Cancel in the password dialog stops reception and finishes this screen.
     */
    private DialogInterface.OnClickListener quitListener = new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            if (deviceConnection != null)
            {
                deviceConnection.stopReceiving();
            }
            finish();
        }
    };
    /**
     * Releasing Enter closes the dialog without running its positive button and consumes the key;
     * other keys pass through.
     */
    private DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener()
    {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode,
                             KeyEvent event)
        {
            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                    && event.getAction() == KeyEvent.ACTION_UP)
            {
                dialog.dismiss();
                return true;
            }
            return false;
        }
    };

    /**
     * Dialog for the 12-character hex key and 6-digit password. Its counters show maximum / typed
     * and refresh after each edit; only the positive button runs confirmListener, and cancel just
     * closes it.
     */
    public void showChangeDongleDialog(int titleId)
    {
        View layout = LayoutInflater.from(this).inflate(
                R.layout.change_dongle_dialog_layout, null);
        hexKeyInput = (EditText) layout.findViewById(R.id.pwddog_editText2);
        digitKeyInput = (EditText) layout.findViewById(R.id.pwddog_editText1);
        // The counters start as "12 / 0" and "6 / 0".
        String s1 = String.format(Locale.US, "%d / %d", 12, 0);
        String s2 = String.format(Locale.US, "%d / %d", 6, 0);
        final TextView t1 = (TextView) layout
                .findViewById(R.id.pwddog_char_num_textView1);
        final TextView t2 = (TextView) layout
                .findViewById(R.id.pwddog_char_num_textView2);
        t1.setText(s1);
        t2.setText(s2);
        hexKeyInput.setFilters(new InputFilter[]
                {new InputFilter.LengthFilter(12)});
        hexKeyInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count)
            {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                String str = String.format(Locale.US, "%d / %d", 12,
                        hexKeyInput.getText().toString().length());
                if (str != null)
                {
                    t1.setText(str);
                }
            }
        });
        digitKeyInput.setFilters(new InputFilter[]
                {new InputFilter.LengthFilter(6)});
        digitKeyInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count)
            {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                String str = String.format(Locale.US, "%d / %d", 6,
                        digitKeyInput.getText().toString().length());
                if (str != null)
                {
                    t2.setText(str);
                }
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setOnKeyListener(keyListener);
        builder.setTitle(titleId).setIcon(R.drawable.room_icon)
                .setView(layout)
                .setNegativeButton(R.string.softkey_cancel, null);
        builder.setPositiveButton(R.string.sure, confirmListener);
        builder.setCancelable(true);
        builder.show();
    }

    /**
     * Reads exactly the first 12 characters, so shorter input throws
     * ArrayIndexOutOfBoundsException. Each pair becomes one byte; for example 'F','F' gives
     * 15*16+15 = 255, stored as byte -1.
     */
    public static byte[] hexToBytes(String mac)
    {
        byte[] macBytes = new byte[6];
        byte[] hexU32 = new byte[12];
        int n;
        char[] hexStrChar = mac.toCharArray();
        for (n = 0; n < hexU32.length; ++n)
        {
            hexU32[n] = hexCharToByte(hexStrChar[n]);
        }
        for (n = 0; n < macBytes.length; ++n)
        {
            macBytes[n] = (byte) (hexU32[n * 2] * 16 + hexU32[n * 2 + 1]);
        }

        return macBytes;
    }

    /**
     * count is both the length limit and the counter's maximum. pwd, when given, is prefilled with
     * the cursor placed at its end.
     */
    public void showPwdDialog(final int count, int titleId, String pwd)
    {
        View layout = LayoutInflater.from(this).inflate(
                R.layout.pwd_dialog_layout, null);
        pwdInput = (EditText) layout.findViewById(R.id.pwd_editText);
        // The count branch below calls setInputType again, replacing this password type.
        pwdInput.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        if (pwd != null)
        {
            pwdInput.setText(pwd);
        }
        int num = 0;
        if (pwd != null)
        {
            num = pwd.length();
        }
        String s = String.format(Locale.US, "%d / %d", count, num);
        final TextView t = (TextView) layout
                .findViewById(R.id.pwd_char_num_textView);
        t.setText(s);
        // Limits under 30 make the field single-line, and numeric when the limit is 6; longer
        // limits use a multi-line field.
        if (count < 30)
        {
            pwdInput.setSingleLine(true);
            if (count == 6)
            {
                pwdInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
            else
            {
                pwdInput.setInputType(InputType.TYPE_CLASS_TEXT);
            }

        }
        else
        {
            pwdInput.setSingleLine(false);
            pwdInput.setInputType(16);
        }

        pwdInput.setFilters(new InputFilter[]
                {new InputFilter.LengthFilter(count)});
        pwdInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count)
            {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // count here is showPwdDialog's parameter, since afterTextChanged has no parameter
                // of that name.
                String str = String.format(Locale.US, "%d / %d", count, pwdInput.getText()
                        .toString().length());
                if (str != null)
                {
                    t.setText(str);
                }
            }
        });

        if (pwd != null)
        {
            pwdInput.requestFocus();
            pwdInput.setSelection(pwd.length());
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setOnKeyListener(keyListener);
        builder.setTitle(titleId)
                .setIcon(R.drawable.room_icon)
                .setView(layout)
                .setNegativeButton(R.string.softkey_quit, quitListener);
        builder.setPositiveButton(R.string.softkey_ok, pwdListener);
        builder.setCancelable(true);
        builder.show();
    }

    // handle message
    public MessageHandler handler = new MessageHandler(this);

    /**
     * Posts through handler instead of opening the dialog directly, so the dialog opens after the
     * current click callback returns; the int goes in the bundle under "msg".
     */
    private void sendIntMessage(int type, int obj)
    {
        Message msg = new Message();
        msg.what = type;
        Bundle bl = new Bundle();
        bl.putInt("msg", obj);
        msg.setData(bl);
        handler.sendMessage(msg);
    }

    private void showToast(int id)
    {
        Toast toast = Toast.makeText(this, id, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Logs under logTag only while logEnabled is set.
     */
    private void logDebug(String str)
    {
        if (logEnabled)
        {
            Log.d(logTag, "" + str);
        }
    }

    // initialize window
    private void setupWindow()
    {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * A zero len leaves arg1 at 0 and attaches no bundle, which message 3 treats as no data.
     */
    private void sendBytesMessage(int type, byte[] obj, int len)
    {
        Message msg = new Message();
        msg.what = type;
        if (len != 0)
        {
            msg.arg1 = len;
            Bundle bl = new Bundle();
            bl.putByteArray("msgdata", obj);
            msg.setData(bl);
        }
        handler.sendMessage(msg);
    }

    /**
     * Each time the activity returns from being stopped, for example after the wireless settings
     * screen, it relaunches itself to probe the network again.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();

        logDebug(" -------------------onRestart------------------- ");
        if (deviceConnection != null)
        {
            deviceConnection.stopReceiving();
        }
        Intent intent = getIntent();
        overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);

    }

    /**
     * Stops reception before the activity is torn down.
     */
    @Override
    protected void onDestroy()
    {
        if (deviceConnection != null)
        {
            deviceConnection.stopReceiving();
        }
        super.onDestroy();
    }
}
