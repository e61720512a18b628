package com.oblator.swit.smartswitch;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import com.oblator.camera.PlayVideoFragment;
import com.oblator.seekbar.LoadingDialog;
import com.velmevan.demo.CommonUtils;
import com.velmevan.demo.MYApplication;
import com.macrovideo.sdk.custom.DeviceInfo;
import com.macrovideo.sdk.media.LoginHandle;
import com.macrovideo.sdk.media.LoginHelperEX;
import com.macrovideo.sdk.setting.DateTimeInfo;
import com.macrovideo.sdk.setting.DeviceDateTimeSettingEX;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Group1FolderActivity extends BaseActivity implements Runnable {
    private SwitchDatabase deviceManager = SwitchDatabase.getInstance();
    private FrameLayout cameraContainer; // 视频容器
    private PlayVideoFragment videoFragment; // 视频播放器
    private TextView loadingText;
    private ImageButton backButton;
    private DragGridView dragGridView;

    private ImageView homeAlarmIcon;
    private ImageView footerImage;

    public final int ackCode;
    public final int defaultTimeout;
    public final int curtainType;
    public final int irType;
    public final int cancelMessage;
    public final int cameraMenuId;

    private SmartSwitchThread commandSender;
    private int connectState;
    private ArrayList<HashMap<String, Object>> deviceList;
    private DeviceAdapter adapter;
    public MessageHandler handler;
    private int currentIndex = 0;
    private boolean irOpening = false;
    private boolean pendingChange = false;
    private String[] deviceIds;

    private EditText inputEdit;

    @Override
    public void run() {
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        // Blocks for two seconds and then clears bit 7 of the stored value while keeping the low
        // seven bits, so 0x85 becomes 0x05. It should not be run on the UI thread.
        int valNow = deviceManager.getValue(deviceIds[currentIndex])
                & 0x7F;
        // The masked value is written back as the control value for the same device, and message
        // 13 is sent only after the write.
        deviceManager.setControlValue(deviceIds[currentIndex], (byte) valNow);
        sendMessage(13);
    }

    @Override
    protected void onPause() {// 暂停活动
        if (null != commandSender) {
            // The sender is dropped on pause and rebuilt in onResume, so only one socket on port
            // 8866 is held while the screen is in front.
            commandSender.stopReceiving();
            commandSender = null;
        }
        super.onPause();
    }

    @Override
    protected void onResume() { // 活动就绪
        int n = ListDeviceActivity.getNetworkType(Group1FolderActivity.this);
        int m = ListDeviceActivity.mapStatusCode(n);
        connectState = m;
        // A state of 0 creates no sender, so commandSender stays null until a later resume finds a
        // connection.
        if (connectState != 0) {
            commandSender = new SmartSwitchThread(this, handler,
                    (byte) connectState, 22, ListDeviceActivity.deviceAddr);
            commandSender.openSocket(8866);
        }
        // Each flag is cleared before its work runs, so a given change is applied once per resume.
        if (pendingChange) {
            pendingChange = false;
            if (UiState.groupOneCount > 0) {
                for (int a = 0; a < UiState.groupOneCount; a++) {
                    // The slot in deviceIds is indexed by deviceList.size(), read before addItem
                    // runs for the same name, so each pending name lands at the position its row
                    // will take.
                    deviceIds[deviceList.size()] = UiState.groupOneMacs[a];
                    String name2 = UiState.groupOneMacs[a];
                    addItem(name2);
                }
                // The count is reset so the same pending names are not appended again on the next
                // resume.
                UiState.groupOneCount = 0;
            }
        }
        if (irOpening) {
            irOpening = false;
            refreshAdapter();
        }
        MYApplication app = (MYApplication) MYApplication.getAppContext()
                .getApplicationContext();
        // Reloads the device list only once per raised flag, and then clears the flag.
        if (app.visible) {
            loadDevices();
            adapter.notifyDataSetChanged();
            app.visible = false;
        }
        super.onResume();

    }

    /**
	 * 实际登陆(直播模式)
	 */
    private void startDeviceLogin(final String strIndentify, int mode) {
        if (strIndentify == null) {
            return;
        }
        DeviceInfo deviceInfo = new DeviceInfo();
        // Integer.valueOf throws NumberFormatException when the identifier is not a whole number.
        deviceInfo.setnDevID(Integer.valueOf(strIndentify));
        String ipAndMac[] = new String[2];
        String name1 = deviceManager.getName1(strIndentify);
        // The stored name is read as "ip-mac" and is used only when it splits into exactly two
        // parts. Otherwise the MAC stays null and the IP falls back to the default below.
        if (name1 != null && name1.contains("-")) {
            String[] device = name1.split("-");
            if (device != null && device.length == 2) {
                ipAndMac[0] = device[0];
                ipAndMac[1] = device[1];
            }
        }
        if (ipAndMac[0] == null || TextUtils.isEmpty(ipAndMac[0])) {
            ipAndMac[0] = "192.168.1.1";
        }
        deviceInfo.setStrMac(ipAndMac[1]);
        deviceInfo.setStrIP(ipAndMac[0]);
        deviceInfo.setStrUsername(deviceManager.getName2(strIndentify));
        deviceInfo.setStrPassword(deviceManager.getName3(strIndentify));
        deviceInfo.setnPort(8800);
        deviceInfo.setnSaveType(deviceManager
                .getNetKindOrDefault(strIndentify));
        deviceInfo.setStrDomain(strIndentify + ".nvdvr.net");
        deviceInfo.setStrName(strIndentify);

        cameraContainer.setVisibility(View.VISIBLE);
        // Both views get height 0 and weight 0.5, so the camera and the grid each take half of the
        // parent.
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 0, 0.5f);
        cameraContainer.setLayoutParams(p);
        dragGridView.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 0, 0.5f));
        loadingText.setVisibility(View.VISIBLE);
        loadingText.setText(getResources().getString(R.string.loading));
        DeviceLoginThread loginThread = new DeviceLoginThread(deviceInfo, 0);
        loginThread.start();

    }

    /**
     * With the int constructor getTime is false, and the thread only reports the login result.
     * With getTime true it pushes the phone's date and time to the device after a successful
     * login.
     */
    class DeviceLoginThread extends Thread {
        DeviceInfo deviceInfo = null;
        int mode = 0;
        boolean getTime = false;

        public DeviceLoginThread(DeviceInfo info, int mode) {
            this.deviceInfo = info;
            this.mode = mode;
        }

        public DeviceLoginThread(DeviceInfo info, boolean getTime) {
            this.getTime = getTime;
            this.deviceInfo = info;
        }

        @Override
        public void run() {
            LoginHandle deviceParam = LoginHelperEX.getDeviceParamEX(
                    deviceInfo, 0);

            // A result of 256 is treated as success. Every other outcome sends arg1 16 to the
            // handler, with arg2 set to the device's result code, or to -257 when there is no
            // result at all.
            if (deviceParam != null
                    && deviceParam.getnResult() == 256) {
                if (!getTime) {
                    Message m = handler.obtainMessage();
                    m.arg1 = 16;
                    m.arg2 = deviceParam.getnResult();
                    Bundle data = new Bundle();
                    data.putParcelable("device_param", deviceParam);
                    data.putString("name", deviceInfo.getStrName());
                    m.setData(data);
                    handler.sendMessage(m);
                } else {
                    boolean mDaySavingFlag = false;
                    int mTimeZoneValue = 8;
                    final String mCurrentTimeString = CommonUtils
                            .getCurrentDateTime();
                    String mTimeZone = CommonUtils.getTimeZoneName();
                    if (mTimeZone != null && mTimeZone.contains("GMT")) {
                        try {
                            // Takes the two characters that follow "GMT". A name shorter than five
                            // characters throws here, and the catch keeps the default zone value
                            // of 8 with the flag false.
                            String mTimeZoneValueStr = mTimeZone.substring(3, 5);
                            if (CommonUtils.isDigits(mTimeZoneValueStr)) {
                                mTimeZoneValue = Integer
                                        .parseInt(mTimeZoneValueStr);
                                // The flag is true only when those two characters parsed as
                                // digits.
                                mDaySavingFlag = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            mDaySavingFlag = false;
                        }
                    }

                    DateTimeInfo info = DeviceDateTimeSettingEX.setDateTime(
                            deviceInfo, mCurrentTimeString,
                            1,
                            mDaySavingFlag, mTimeZoneValue, deviceParam);
                    if (info != null) {
                        if (info.getnResult() == 256) {
                            // Views may only be touched on the main thread, so the dialog and the
                            // toast are posted there.
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    LoadingDialog
                                            .getInstance(Group1FolderActivity.this)
                                            .dismiss();
                                    Toast.makeText(
                                            Group1FolderActivity.this,
                                            getResources()
                                                    .getString(
                                                            R.string.operationsuccessful),
                                            Toast.LENGTH_SHORT).show();
                                }
                            });

                        } else {
                            Message m = handler.obtainMessage();
                            m.arg1 = 16;
                            m.arg2 = -257;
                            handler.sendMessage(m);
                        }
                    } else {
                        Message m = handler.obtainMessage();
                        m.arg1 = 16;
                        m.arg2 = -257;
                        handler.sendMessage(m);
                    }
                }
            } else {
                if (deviceParam == null) {
                    Message m = handler.obtainMessage();
                    m.arg1 = 16;
                    m.arg2 = -257;
                    handler.sendMessage(m);
                } else {
                    Message m = handler.obtainMessage();
                    m.arg1 = 16;
                    m.arg2 = deviceParam.getnResult();
                    handler.sendMessage(m);
                }
            }

        }

    }

    private void loadApplication() {

        MYApplication app = (MYApplication) getApplication();

    }

    @Override
    protected void onDestroy() {
        // The player is released before super.onDestroy, while the fragment reference is still
        // held.
        if (videoFragment != null) {
            videoFragment.releasePlayer();
        }
        super.onDestroy();
    }

    private class DeviceAdapter extends SimpleAdapter {
        public DeviceAdapter(Context context,
                List<? extends Map<String, ?>> data, int resource,
                int textalian, int textsize, String[] from, int[] to) {
            super(context, data, resource, from, to);
        }
    }

    /**
     * Codes 1 and 3 both map to 1 and code 2 maps to 2. Every other code, including negative
     * bytes, maps to 0.
     */
    public static int convertStatus(byte stateCode) {
        int result = 0;
        switch (stateCode) {
        case 1:
            result = 1;
            break;
        case 2:
            result = 2;
            break;
        case 3:
            result = 1;
            break;
        case 0:
            result = 0;
            break;
        default:
            result = 0;
            break;
        }
        return result;
    }

    /**
     * Returns the 1-based position of the lowest set bit, so 0x0C gives 3. A value of 0 also gives
     * 1, so it cannot be told apart from bit 0 being set.
     */
    private int findFlagIndex(byte modeIndex) {
        if ((modeIndex & 0x1) != 0) {
            return 1;
        } else if ((modeIndex & 0x2) != 0) {
            return 2;
        } else if ((modeIndex & 0x4) != 0) {
            return 3;
        } else if ((modeIndex & 0x8) != 0) {
            return 4;
        } else if ((modeIndex & 0x10) != 0) {
            return 5;
        } else if ((modeIndex & 0x20) != 0) {
            return 6;
        } else if ((modeIndex & 0x40) != 0) {
            return 7;
        } else if ((modeIndex & 0x80) != 0) {
            return 8;
        } else {
            return 1;
        }
    }

    // Maps a button index to its command bit
    private byte encodeMode(int index, int deviceIndex) {
        byte info = 0;
        // Indexes 0 and 1 are crossed: 0 gives 0x02 and 1 gives 0x01. Index 2 gives 0x04, and any
        // other index gives 0.
        switch (index) {
        case 0:
            info = 1 << 1;
            break;
        case 1:
            info = 1 << 0;
            break;
        case 2:
            info = 1 << 2;
            break;
        }
        return info;
    }

    /**
     * Valid indexes are 1 to 26. Anything else returns 0, which is not a usable drawable id.
     */
    private int getDeviceIconRes(int imageIndex) {
        int resIcon = 0;
        switch (imageIndex) {
        case 1:
            resIcon = R.drawable.deviceicon1;
            break;
        case 2:
            resIcon = R.drawable.deviceicon2;
            break;
        case 3:
            resIcon = R.drawable.deviceicon3;
            break;
        case 4:
            resIcon = R.drawable.deviceicon4;
            break;
        case 5:
            resIcon = R.drawable.deviceicon5;
            break;
        case 6:
            resIcon = R.drawable.deviceicon6;
            break;
        case 7:
            resIcon = R.drawable.deviceicon7;
            break;
        case 8:
            resIcon = R.drawable.deviceicon8;
            break;
        case 9:
            resIcon = R.drawable.deviceicon9;
            break;
        case 10:
            resIcon = R.drawable.deviceicon10;
            break;
        case 11:
            resIcon = R.drawable.deviceicon11;
            break;
        case 12:
            resIcon = R.drawable.deviceicon12;
            break;
        case 13:
            resIcon = R.drawable.deviceicon13;
            break;
        case 14:
            resIcon = R.drawable.deviceicon14;
            break;
        case 15:
            resIcon = R.drawable.deviceicon15;
            break;
        case 16:
            resIcon = R.drawable.deviceicon16;
            break;
        case 17:
            resIcon = R.drawable.deviceicon17;
            break;
        case 18:
            resIcon = R.drawable.deviceicon18;
            break;
        case 19:
            resIcon = R.drawable.deviceicon19;
            break;
        case 20:
            resIcon = R.drawable.deviceicon20;
            break;
        case 21:
            resIcon = R.drawable.deviceicon21;
            break;
        case 22:
            resIcon = R.drawable.deviceicon22;
            break;
        case 23:
            resIcon = R.drawable.deviceicon23;
            break;
        case 24:
            resIcon = R.drawable.deviceicon24;
            break;
        case 25:
            resIcon = R.drawable.deviceicon25;
            break;
        case 26:
            resIcon = R.drawable.deviceicon26;
            break;
        default:
            break;
        }
        return resIcon;
    }

    /**
     * Uses the same 1 to 26 numbering as getDeviceIconRes and also returns 0 outside that range.
     */
    private int getDeviceIconBRes(int imageIndex) {
        int resIcon = 0;
        switch (imageIndex) {
        case 1:
            resIcon = R.drawable.deviceiconb1;
            break;
        case 2:
            resIcon = R.drawable.deviceiconb2;
            break;
        case 3:
            resIcon = R.drawable.deviceiconb3;
            break;
        case 4:
            resIcon = R.drawable.deviceiconb4;
            break;
        case 5:
            resIcon = R.drawable.deviceiconb5;
            break;
        case 6:
            resIcon = R.drawable.deviceiconb6;
            break;
        case 7:
            resIcon = R.drawable.deviceiconb7;
            break;
        case 8:
            resIcon = R.drawable.deviceiconb8;
            break;
        case 9:
            resIcon = R.drawable.deviceiconb9;
            break;
        case 10:
            resIcon = R.drawable.deviceiconb10;
            break;
        case 11:
            resIcon = R.drawable.deviceiconb11;
            break;
        case 12:
            resIcon = R.drawable.deviceiconb12;
            break;
        case 13:
            resIcon = R.drawable.deviceiconb13;
            break;
        case 14:
            resIcon = R.drawable.deviceiconb14;
            break;
        case 15:
            resIcon = R.drawable.deviceiconb15;
            break;
        case 16:
            resIcon = R.drawable.deviceiconb16;
            break;
        case 17:
            resIcon = R.drawable.deviceiconb17;
            break;
        case 18:
            resIcon = R.drawable.deviceiconb18;
            break;
        case 19:
            resIcon = R.drawable.deviceiconb19;
            break;
        case 20:
            resIcon = R.drawable.deviceiconb20;
            break;
        case 21:
            resIcon = R.drawable.deviceiconb21;
            break;
        case 22:
            resIcon = R.drawable.deviceiconb22;
            break;
        case 23:
            resIcon = R.drawable.deviceiconb23;
            break;
        case 24:
            resIcon = R.drawable.deviceiconb24;
            break;
        case 25:
            resIcon = R.drawable.deviceiconb25;
            break;
        case 26:
            resIcon = R.drawable.deviceiconb26;
            break;
        default:
            break;
        }
        return resIcon;
    }

}
