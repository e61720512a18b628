package com.oblator.swit.smartswitch;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Toast;
import com.oblator.camera.PlayVideoFragment;
import com.velmevan.demo.MYApplication;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Device list screen with an optional video pane above the grid. It implements Runnable so that
 * run() can clear a device's status flag after a delay on a worker thread.
 */
public class ListDeviceActivity extends BaseActivity implements Runnable
{
    /**
     * Holds a mapStatusCode result (0, 1 or 2). It is recomputed on every myOnResume.
     */
    public static int networkState;
    public static boolean reloadRequested;
    /**
     * Six-byte address handed to SmartSwitchThread when the connection is created. It is shared by
     * all instances because it is static.
     */
    public static byte[] deviceAddr = new byte[6];
    /**
     * Computed once when the class loads. The trailing slash lets callers append a file name
     * directly.
     */
    public static String externalDir = Environment.getExternalStorageDirectory().toString() + "/";
    private String[] deviceIds;
    private AlertDialog dialog4;
    ProgressDialog progressDialog;
    private PlayVideoFragment videoFragment;
    private DeviceAdapter deviceAdapter;
    private DragGridView gridView;
    private FrameLayout overlayLayout;
    int channel;
    private LinearLayout bottomBar;
    private ImageButton editButton;
    private EditText inputEdit;
    private ImageView firstIconView;
    private ImageView middleIconView;
    private ImageView bottomIconView;
    private SmartSwitchThread connection = null;
    private String brandTag = "EHOME";
    private boolean logEnabled = true;
    private SwitchDatabase deviceManager = SwitchDatabase.getInstance();
    private int selectedIndex = 0;
    private int alarmMode = 0;
    private int spareIndex = 0;
    private boolean hasPendingDevices = false;
    private boolean statusRefreshPending = false;
    private List<HashMap<String, Object>> deviceList = new ArrayList<>();
    private String[][] deviceTable;
    private int alarmCount;
    public MessageHandler messageHandler;
    String currentMac;
    Handler handler;
    long lastTime;

    /**
     * Builds and shows the alarm-mode dialog for one device. It fills the history list, marks the
     * current mode, and sends the new mode when OK is pressed.
     */
    private void showAlarmDialog(int deviceIndex) {
        dialog4 = new AlertDialog.Builder(this).create();
        // The content view is set after show() because AlertDialog installs its own layout when it
        // is first shown, which would replace an earlier one.
        dialog4.show();
        dialog4.setCancelable(true);
        Window window = dialog4.getWindow();
        window.setContentView(com.oblator.swit.smartswitch.R.layout.shineijidialog);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, height fitted to the content.
        window.setLayout(-1, -2);
        window.setWindowAnimations(com.oblator.swit.smartswitch.R.style.AnimTop);

        List list = new ArrayList();
        firstIconView = (ImageView) window.findViewById(com.oblator.swit.smartswitch.R.id.enable_home_alarm);
        middleIconView = (ImageView) window.findViewById(com.oblator.swit.smartswitch.R.id.enable_out_alarm);
        bottomIconView = (ImageView) window.findViewById(com.oblator.swit.smartswitch.R.id.enable_no_alarm);
        RelativeLayout firstRelativeLayout = (RelativeLayout) window.findViewById(com.oblator.swit.smartswitch.R.id.alarm_at_home);
        RelativeLayout middleRelativeLayout = (RelativeLayout) window.findViewById(com.oblator.swit.smartswitch.R.id.alarm_out_alarm);
        RelativeLayout bottomRelativeLayout = (RelativeLayout) window.findViewById(com.oblator.swit.smartswitch.R.id.alarm_no_alarm);
        // Fills deviceTable and alarmCount, which the loop below reads. It must run before that
        // loop.
        loadAlarms(deviceIds[deviceIndex]);
        ListView alarmListView = (ListView) window.findViewById(com.oblator.swit.smartswitch.R.id.alarm_datalist);
        // Walks the table from alarmCount - 1 down to 1. The list therefore shows rows in reverse
        // table order, and row 0 is never added. If alarmCount is 0 or 1, the list is empty.
        for (int i = alarmCount - 1; i > 0; i--) {
            Map map = new HashMap();
            map.put("zone", deviceTable[i][0]);
            map.put("time", deviceTable[i][1]);
            list.add(map);
        }

        alarmListView.setAdapter(new SimpleAdapter(this, list, com.oblator.swit.smartswitch.R.layout.alarm_info_list, new String[]{"zone", "time"}, new int[]{com.oblator.swit.smartswitch.R.id.alarm_info_zoneview, com.oblator.swit.smartswitch.R.id.alarm_info_timeview}));

        // Bit 1 is tested first, so a status with both bits set shows as mode 1. These bit-to-mode
        // pairs are the reverse of mapModeBits: bit 1 to mode 1, bit 2 to mode 0, anything else to
        // mode 2.
        byte deviceStatus = deviceManager.getStatus(deviceIds[deviceIndex]);
        if ((deviceStatus & 1) > 0) {
            firstIconView.setVisibility(View.INVISIBLE);
            middleIconView.setVisibility(View.VISIBLE);
            bottomIconView.setVisibility(View.INVISIBLE);
            alarmMode = 1;
        } else if ((deviceStatus & 2) > 0) {
            firstIconView.setVisibility(View.VISIBLE);
            middleIconView.setVisibility(View.INVISIBLE);
            bottomIconView.setVisibility(View.INVISIBLE);
            alarmMode = 0;
        } else {
            firstIconView.setVisibility(View.INVISIBLE);
            middleIconView.setVisibility(View.INVISIBLE);
            bottomIconView.setVisibility(View.VISIBLE);
            alarmMode = 2;
        }

        firstRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firstIconView.setVisibility(View.VISIBLE);
                middleIconView.setVisibility(View.INVISIBLE);
                bottomIconView.setVisibility(View.INVISIBLE);
                alarmMode = 0;
            }
        });
        middleRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firstIconView.setVisibility(View.INVISIBLE);
                middleIconView.setVisibility(View.VISIBLE);
                bottomIconView.setVisibility(View.INVISIBLE);
                alarmMode = 1;
            }
        });
        bottomRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firstIconView.setVisibility(View.INVISIBLE);
                middleIconView.setVisibility(View.INVISIBLE);
                bottomIconView.setVisibility(View.VISIBLE);
                alarmMode = 2;
            }
        });
        Button cancelButton = (Button) window.findViewById(com.oblator.swit.smartswitch.R.id.alarm_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog4.cancel();
            }
        });
        Button alarmOkButton = (Button) window.findViewById(com.oblator.swit.smartswitch.R.id.alarm_ok);
        alarmOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog4.cancel();
                sendCommandWithByte(selectedIndex, mapModeBits(alarmMode, selectedIndex), deviceManager.getPassword(deviceIds[selectedIndex]));
            }
        });
    }

    private void logIf(boolean enabled, String message) {
        if (enabled) {
            // Concatenating with "" turns a null message into the text "null" before it reaches
            // Log.d.
            Log.d(this.brandTag, "" + message);
        }
    }

    private void debugLog(String message) {
        if (logEnabled) {
            Log.d(brandTag, "" + message);
        }
    }

    private void showToast(int resourceId) {
        // The toast is centred on screen rather than shown at the default bottom position.
        Toast toast = Toast.makeText(this, resourceId, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 82 is KEYCODE_MENU. It is consumed, so the menu key does nothing here.
        if (keyCode == 82) {
            return true;
        }
        // 4 is KEYCODE_BACK. In landscape (orientation 2), back returns to the split layout and
        // requests portrait (1). Otherwise a first press shows a hint, and a second press within
        // 2000 ms moves the parent's task to the background instead of finishing.
        if (keyCode == 4) {
            Log.d("onkeydown", "listDevice");
            if (getResources().getConfiguration().orientation == 2) {
                changeLayout(2);
                setRequestedOrientation(1);
            } else if (System.currentTimeMillis() - lastTime > 2000L) {
                Toast.makeText(this, "Tap again to exist", Toast.LENGTH_SHORT).show();
                lastTime = System.currentTimeMillis();
            } else {
                getParent().moveTaskToBack(true);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Posts to messageHandler, so the message is handled on that handler's thread rather than the
     * caller's.
     */
    private void sendHandlerMessage(int what) {
        Message message = new Message();
        message.what = what;
        messageHandler.sendMessage(message);
    }

    /**
     * Waits 2 s, then clears the top bit of the selected device's status. For example, 0x81
     * becomes 0x01. It then posts message 13. An interrupt only prints the trace, and the update
     * still happens.
     */
    @Override
    public void run() {
        try {
            Thread.sleep(2000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        byte status = (byte) (deviceManager.getStatus(deviceIds[selectedIndex]) & 0x7f);
        deviceManager.setStatus(deviceIds[selectedIndex], status);
        sendHandlerMessage(13);
    }

    public void myOnPause() {
        Log.d("IRSWITCH", "myOnPause - 0");
        // The connection is dropped to null so that myOnResume builds a fresh one.
        if (connection != null) {
            connection.stopReceiving();
            connection = null;
        }
    }

    public void myOnResume() {
        Log.d("IRSWITCH", "myOnResume - 0");
        networkState = mapStatusCode(getNetworkType(this));
        // A connection is created only when none exists, so repeated resumes do not open a second
        // listener.
        if (connection == null) {
            loadMacAddress(this);
            connection = new SmartSwitchThread(this, messageHandler, getNetworkType(this), 22, deviceAddr);
            connection.openSocket(8866);
        }
        // A full reload takes precedence. In that case pending new ids are not appended in this
        // pass, and newCount is left unchanged.
        if (reloadRequested) {
            reloadRequested = false;
            reloadDeviceList();
        } else if (UiState.newCount > 0) {
            for (int i = 0; i < UiState.newCount; i++) {
                // Each id is written at index deviceList.size(), so deviceIds needs room beyond
                // the current list length. The counts are reset afterwards so the same ids are not
                // appended again on the next resume.
                deviceIds[deviceList.size()] = UiState.newIds[i];
                addDeviceItem(UiState.newIds[i]);
            }
            setTitleWithCount(getResources().getString(com.oblator.swit.smartswitch.R.string.devicelist_label), deviceList.size());
            UiState.newCount = 0;
        }
        if (statusRefreshPending) {
            statusRefreshPending = false;
            // Only devices whose sync state is non-zero get a status refresh.
            for (int i = 0; i < deviceList.size(); i++) {
                if (deviceManager.getSyncState(deviceIds[i]) != 0) {
                    refreshDeviceStatus(i);
                }
            }
        }
        if (hasPendingDevices) {
            hasPendingDevices = false;
            if (UiState.groupZeroCount > 0) {
                for (int i = 0; i < UiState.groupZeroCount; i++) {
                    deviceIds[deviceList.size()] = UiState.groupZeroMacs[i];
                    addDeviceItem(UiState.groupZeroMacs[i]);
                }
                UiState.groupZeroCount = 0;
            }
        }
        MYApplication app = (MYApplication) MYApplication.getAppContext().getApplicationContext();
        // The flag is cleared before reloading, so one request causes exactly one reload.
        if (app.visible) {
            Log.d("refresh_device", "---");
            app.visible = false;
            loadDevices();
            deviceAdapter.notifyDataSetChanged();
        }
    }

    private String getStringById(int resId) {
        return getString(resId);
    }

    // 1 shows the video full screen, anything else splits the screen with the device grid
    public void changeLayout(int mode) {
        // With height 0, the weights decide the split. In split mode the video pane and the grid
        // each take 0.5.
        if (mode == 1) {
            overlayLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        } else {
            overlayLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, 0, 0.4F));
        }
        if (mode == 1) {
            bottomBar.setVisibility(View.GONE);
            overlayLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
            if (videoFragment != null) {
                videoFragment.refreshLayout();
                videoFragment.setScreenMode(mode);
            }
        } else {
            getScreenDensity(new int[]{0, 0});
            bottomBar.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.VISIBLE);
            overlayLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, 0, 0.5F));
            gridView.setLayoutParams(new LinearLayout.LayoutParams(-1, 0, 0.5F));
            if (videoFragment != null) {
                videoFragment.refreshLayout();
                videoFragment.setScreenMode(mode);
            }
        }
    }

    /**
     * Packs two 4-bit values into one byte, for example 0x0A and 0x03 give 0xA3. low must lie in
     * 0..15. A larger or negative low sets bits that overlap the high part.
     */
    public static byte combineNibbles(byte high, byte low) {
        return (byte) ((high << 4) | low);
    }

    /**
     * Codes 1 and 3 both map to 1, and 2 maps to 2. Code 0 and any unknown code map to 0.
     */
    public static int mapStatusCode(byte statusCode) {
        if (statusCode == 0) {
            return 0;
        }
        if (statusCode == 1 || statusCode == 3) {
            return 1;
        }
        if (statusCode == 2) {
            return 2;
        }
        return 0;
    }

    /**
     * Returns an upper-case hex digit for 0..15, and null for any other value.
     */
    public static String toHexDigit(int value) {
        String result;
        switch (value) {
            case 0:
                result = "0";
                break;
            case 1:
                result = "1";
                break;
            case 2:
                result = "2";
                break;
            case 3:
                result = "3";
                break;
            case 4:
                result = "4";
                break;
            case 5:
                result = "5";
                break;
            case 6:
                result = "6";
                break;
            case 7:
                result = "7";
                break;
            case 8:
                result = "8";
                break;
            case 9:
                result = "9";
                break;
            case 10:
                result = "A";
                break;
            case 11:
                result = "B";
                break;
            case 12:
                result = "C";
                break;
            case 13:
                result = "D";
                break;
            case 14:
                result = "E";
                break;
            case 15:
                result = "F";
                break;
            default:
                result = null;
                break;
        }
        return result;
    }

    /**
     * A negative byte is shifted as its unsigned value so that sign extension does not leak into
     * the result. For example, (byte)0xA3 is -93, and -93 + 256 = 163, which shifted right by 4
     * gives 10.
     */
    public static byte highNibble(byte value) {
        if (value >= 0) {
            return (byte) (value >> 4);
        }
        return (byte) ((value + 256) >> 4);
    }

    /**
     * Keeps the lower four bits: 0xA3 gives 3.
     */
    public static byte lowNibble(byte value) {
        return (byte) (value & 15);
    }

    // Maps the dialog's alarm mode (at home, away, off) to the device's mode bits
    private byte mapModeBits(int mode, int index) {
        int result;
        switch (mode) {
            case 0:
                result = 2;
                break;
            case 1:
                result = 1;
                break;
            case 2:
                result = 4;
                break;
            default:
                result = 0;
                break;
        }
        return (byte) result;
    }

    /**
     * Icon indices 1..26 select a small drawable. Any other index returns 0, which is not a valid
     * resource id.
     */
    private int getDeviceIconRes(int iconIndex) {
        int iconRes;
        switch (iconIndex) {
            case 1:
                iconRes = com.oblator.swit.smartswitch.R.drawable.deviceicon1;
                break;
            case 2:
                iconRes = com.oblator.swit.smartswitch.R.drawable.deviceicon2;
                break;
            case 3:
                iconRes = com.oblator.swit.smartswitch.R.drawable.deviceicon3;
                break;
            case 4:
                iconRes = com.oblator.swit.smartswitch.R.drawable.deviceicon4;
                break;
            case 5:
                iconRes = com.oblator.swit.smartswitch.R.drawable.deviceicon5;
                break;
            case 6:
                iconRes = com.oblator.swit.smartswitch.R.drawable.deviceicon6;
                break;
            case 7:
                iconRes = com.oblator.swit.smartswitch.R.drawable.deviceicon7;
                break;
            case 8:
                iconRes = com.oblator.swit.smartswitch.R.drawable.deviceicon8;
                break;
            case 9:
                iconRes = com.oblator.swit.smartswitch.R.drawable.deviceicon9;
                break;
            case 10:
                iconRes = com.oblator.swit.smartswitch.R.drawable.deviceicon10;
                break;
            case 11:
                iconRes = com.oblator.swit.smartswitch.R.drawable.deviceicon11;
                break;
            case 12:
                iconRes = com.oblator.swit.smartswitch.R.drawable.deviceicon12;
                break;
            case 13:
                iconRes = com.oblator.swit.smartswitch.R.drawable.deviceicon13;
                break;
            case 14:
                iconRes = com.oblator.swit.smartswitch.R.drawable.deviceicon14;
                break;
            case 15:
                iconRes = com.oblator.swit.smartswitch.R.drawable.deviceicon15;
                break;
            case 16:
                iconRes = com.oblator.swit.smartswitch.R.drawable.deviceicon16;
                break;
            case 17:
                iconRes = com.oblator.swit.smartswitch.R.drawable.deviceicon17;
                break;
            case 18:
                iconRes = com.oblator.swit.smartswitch.R.drawable.deviceicon18;
                break;
            case 19:
                iconRes = com.oblator.swit.smartswitch.R.drawable.deviceicon19;
                break;
            case 20:
                iconRes = com.oblator.swit.smartswitch.R.drawable.deviceicon20;
                break;
            case 21:
                iconRes = com.oblator.swit.smartswitch.R.drawable.deviceicon21;
                break;
            case 22:
                iconRes = com.oblator.swit.smartswitch.R.drawable.deviceicon22;
                break;
            case 23:
                iconRes = com.oblator.swit.smartswitch.R.drawable.deviceicon23;
                break;
            case 24:
                iconRes = com.oblator.swit.smartswitch.R.drawable.deviceicon24;
                break;
            case 25:
                iconRes = com.oblator.swit.smartswitch.R.drawable.deviceicon25;
                break;
            case 26:
                iconRes = com.oblator.swit.smartswitch.R.drawable.deviceicon26;
                break;
            default:
                iconRes = 0;
                break;
        }
        return iconRes;
    }

    /**
     * This is the large-icon counterpart of getDeviceIconRes. It uses the same index range, and
     * also returns 0 outside 1..26.
     */
    private int getDeviceIconResLarge(int iconIndex) {
        int iconRes;
        switch (iconIndex) {
            case 1:
                iconRes = com.oblator.swit.smartswitch.R.drawable.deviceiconb1;
                break;
            case 2:
                iconRes = com.oblator.swit.smartswitch.R.drawable.deviceiconb2;
                break;
            case 3:
                iconRes = com.oblator.swit.smartswitch.R.drawable.deviceiconb3;
                break;
            case 4:
                iconRes = com.oblator.swit.smartswitch.R.drawable.deviceiconb4;
                break;
            case 5:
                iconRes = com.oblator.swit.smartswitch.R.drawable.deviceiconb5;
                break;
            case 6:
                iconRes = com.oblator.swit.smartswitch.R.drawable.deviceiconb6;
                break;
            case 7:
                iconRes = com.oblator.swit.smartswitch.R.drawable.deviceiconb7;
                break;
            case 8:
                iconRes = com.oblator.swit.smartswitch.R.drawable.deviceiconb8;
                break;
            case 9:
                iconRes = com.oblator.swit.smartswitch.R.drawable.deviceiconb9;
                break;
            case 10:
                iconRes = com.oblator.swit.smartswitch.R.drawable.deviceiconb10;
                break;
            case 11:
                iconRes = com.oblator.swit.smartswitch.R.drawable.deviceiconb11;
                break;
            case 12:
                iconRes = com.oblator.swit.smartswitch.R.drawable.deviceiconb12;
                break;
            case 13:
                iconRes = com.oblator.swit.smartswitch.R.drawable.deviceiconb13;
                break;
            case 14:
                iconRes = com.oblator.swit.smartswitch.R.drawable.deviceiconb14;
                break;
            case 15:
                iconRes = com.oblator.swit.smartswitch.R.drawable.deviceiconb15;
                break;
            case 16:
                iconRes = com.oblator.swit.smartswitch.R.drawable.deviceiconb16;
                break;
            case 17:
                iconRes = com.oblator.swit.smartswitch.R.drawable.deviceiconb17;
                break;
            case 18:
                iconRes = com.oblator.swit.smartswitch.R.drawable.deviceiconb18;
                break;
            case 19:
                iconRes = com.oblator.swit.smartswitch.R.drawable.deviceiconb19;
                break;
            case 20:
                iconRes = com.oblator.swit.smartswitch.R.drawable.deviceiconb20;
                break;
            case 21:
                iconRes = com.oblator.swit.smartswitch.R.drawable.deviceiconb21;
                break;
            case 22:
                iconRes = com.oblator.swit.smartswitch.R.drawable.deviceiconb22;
                break;
            case 23:
                iconRes = com.oblator.swit.smartswitch.R.drawable.deviceiconb23;
                break;
            case 24:
                iconRes = com.oblator.swit.smartswitch.R.drawable.deviceiconb24;
                break;
            case 25:
                iconRes = com.oblator.swit.smartswitch.R.drawable.deviceiconb25;
                break;
            case 26:
                iconRes = com.oblator.swit.smartswitch.R.drawable.deviceiconb26;
                break;
            default:
                iconRes = 0;
                break;
        }
        return iconRes;
    }

    private void emptyHook() {}

    private class DeviceAdapter extends SimpleAdapter {
        public DeviceAdapter(Context context, List<? extends Map<String, ?>> data,
                             int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
        }
    }

}
