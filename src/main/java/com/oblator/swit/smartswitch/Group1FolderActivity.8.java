package com.oblator.swit.smartswitch;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import com.oblator.camera.PlayVideoFragment;
import com.oblator.seekbar.LoadingDialog;
import com.velmevan.demo.CommonUtils;
import com.macrovideo.sdk.media.LoginHandle;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class Group1FolderActivity extends BaseActivity implements Runnable {

    private EditText inputEdit;
    private ImageButton backButton;

    private SwitchDatabase deviceManager = SwitchDatabase.getInstance();

    private SmartSwitchThread commandSender;
    private boolean progressVisible;
    private boolean isEditing;


    private TextView loadingText;

    private PlayVideoFragment videoFragment;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;

    public final int ackCode;
    public final int defaultTimeout;
    public final int irType;
    public final int statusCode;


    private class DeviceAdapter extends SimpleAdapter {

        DeviceAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
        }


        private class ViewHolder {
            ImageButton firstButton;
            ImageButton kindButton;
            ImageButton snapButton;
            ImageButton recordButton;
            ImageView iconView;
            ImageView signalIcon;
            ImageView lockIcon;
            TextView nameText;
            TextView addressText;
            TextView extraText;
            LinearLayout leftLayout;
            LinearLayout centerLayout;
            LinearLayout infoLayout;
            LinearLayout footerLayout;
            SeekBar progressBar;
        }

    }

    static class MessageHandler extends Handler {

        WeakReference<Group1FolderActivity> activityRef;

        public MessageHandler(Group1FolderActivity activity) {
            activityRef = new WeakReference<Group1FolderActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            final Group1FolderActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            /*
             *摄像头处理
             */
            if (msg.arg1 == 16) {
                LoadingDialog.getInstance(activity).dismiss();
                switch (msg.arg2) {

                    case -257:
                        activity.showMessageDialog(
                                activity.getString(R.string.alert_title_login_failed),
                                activity.getString(R.string.alert_connect_tips));
                        Log.d("PlayVideoService", "login_falied");
                        break;

                    case -260:
                        activity.showMessageDialog(
                                activity.getString(R.string.alert_title_login_failed),
                                activity.getString(R.string.notice_Result_UserNoExist));
                        Log.d("PlayVideoService", "user_not_exsit");
                        break;

                    case -262:
                        activity.showMessageDialog(
                                activity.getString(R.string.alert_title_login_failed),
                                activity.getString(R.string.notice_Result_Old_Version));
                        Log.d("PlayVideoService", "old_version");
                        break;

                    case -259:
                        activity.showMessageDialog(
                                activity.getString(R.string.alert_title_login_failed),
                                activity.getString(R.string.notice_Result_VerifyFailed));
                        Log.d("PlayVideoService", "verify_failed");

                        break;

                    case -261:
                        activity.showMessageDialog(
                                activity.getString(R.string.alert_title_login_failed),
                                activity.getString(R.string.notice_Result_PWDError));
                        Log.d("PlayVideoService", "pwdeError");

                        break;


                    case 0x100:
                        Bundle bundle = msg.getData();
                        Log.d("PlayVideoService", "DeviceListFragment camType = " + ((LoginHandle) bundle.getParcelable("device_param")).getCamType());
                        activity.videoFragment = PlayVideoFragment.newInstance(bundle, new PlayVideoFragment.CloseListener() {
                            @Override
                            public void onClose() {
                                activity.setFullScreen();
                            }
                        });
                        activity.loadingText.setVisibility(View.GONE);
                        activity.fragmentManager = activity.getFragmentManager();
                        activity.fragmentTransaction = activity.fragmentManager.beginTransaction();
                        activity.fragmentTransaction.replace(R.id.folderframeLayout1, activity.videoFragment);
                        activity.fragmentTransaction.commit();
                        break;

                }

                /*
                 *开关处理
                 */
            } else {
                switch (msg.what) {

                    case 14:
                        if (!activity.progressVisible) {
                            activity.dismissProgress();
                            activity.progressVisible = true;
                        }
                        break;

                    case 80:
                    case 82:
                        break;

                    case 81:
                        activity.isEditing = false;
                        Toast.makeText(activity, R.string.wificonnected, Toast.LENGTH_LONG).show();
                        break;

                    case 83:
                        Toast.makeText(activity, R.string.dropcable, Toast.LENGTH_LONG).show();
                        break;

                    case 85:
                        activity.dismissProgress();
                        Toast.makeText(activity, R.string.changepwdsuccesssful, Toast.LENGTH_LONG).show();
                        break;

                    case 86:
                        activity.dismissProgress();
                        Toast.makeText(activity, R.string.changepwdfail, Toast.LENGTH_LONG).show();
                        break;


                    case 20:
                        if (activity.commandSender != null)
                            activity.commandSender.cancelTimeoutTask6();
                        activity.refreshAdapter();
                        break;

                    case 6:
                        if (activity.commandSender != null && activity.commandSender.cancelTimeoutTask6())
                            activity.refreshAdapter();
                        if (!activity.progressVisible) {
                            activity.dismissProgress();
                            activity.progressVisible = true;
                        }
                        activity.showToast(R.string.dotimeout);
                        break;

                    case 13:
                        activity.refreshAdapter();
                        break;

                    case 3:
                        if (msg.arg1 <= 0)
                            break;
                        final Bundle mdata = msg.getData();
                        final byte[] msgdata = mdata.getByteArray("msgdata");
                        if (msgdata == null || msgdata.length < 4)
                            break;
                        if (msgdata.length > 15 && (msgdata[0] == (byte) 0xCC) && (msgdata[14] == (byte) 0x0A)) {
                            if (msgdata[15] == (byte) 0x17) {
                                if (activity.commandSender != null) {
                                    activity.commandSender.learningActive = false;
                                    activity.commandSender.cancelTimeoutTask6();
                                }
                                activity.dismissProgress();
                                boolean needRefresh = activity.onCurtainStatus(7, msgdata, (byte) 6, msgdata[15]);
                                if (needRefresh) activity.refreshAdapter();
                            } else if (msgdata[15] == (byte) 0x18) {
                                if (activity.commandSender != null) {
                                    activity.commandSender.learningActive = false;
                                    activity.commandSender.cancelTimeoutTask6();
                                }
                                activity.dismissProgress();
                                boolean needRefresh = activity.onCurtainStatus(7, msgdata, (byte) 6, msgdata[15]);
                                if (needRefresh) activity.refreshAdapter();
                            } else if (msgdata[15] == (byte) 0x1A || msgdata[15] == (byte) 0x1B || msgdata[15] == (byte) 0x1C || msgdata[15] == (byte) 0x1D) {
                                activity.showToast(R.string.operationsuccessful);
                                if (activity.commandSender != null) {
                                    activity.commandSender.learningActive = false;
                                    activity.commandSender.cancelTimeoutTask6();
                                }
                                activity.dismissProgress();
                            } else if (msgdata[15] == (byte) 0x29) {
                                // 0x29: 设备上报新的IP或端口
                                byte[] macaddr = new byte[6];
                                for (int i = 0; i < 6; i++) macaddr[i] = msgdata[i + 7];
                                if (msgdata.length > 29 && msgdata[26] != 0 && msgdata[24] == 0 && msgdata[25] == 0) {
                                    byte[] ipaddr = new byte[4];
                                    for (int i = 0; i < 4; i++) ipaddr[i] = msgdata[i + 26];
                                    String ipstring = CommonUtils.bytesToIp(ipaddr);
                                    String macstring = ListDeviceActivity.macToString(macaddr);
                                    if (CommonUtils.isValidIp(ipstring))
                                        if (activity.deviceManager.hasSwitchIpPort(macstring))
                                            activity.deviceManager.updateSwitchIp(macstring, ipstring);
                                        else
                                            activity.deviceManager.insertSwitchIpPort(macstring, ipstring, AppConfig.defaultPort);
                                } else if (msgdata.length > 25) {
                                    int port = CommonUtils.unsignedByte(msgdata[24]) * 256 + CommonUtils.unsignedByte(msgdata[25]);
                                    if (port > 0 && port <= 65535) {
                                        String macstring = ListDeviceActivity.macToString(macaddr);
                                        if (activity.deviceManager.hasSwitchIpPort(macstring))
                                            activity.deviceManager.updateSwitchPort(macstring, port);
                                        else
                                            activity.deviceManager.insertSwitchIpPort(macstring, AppConfig.defaultHost, port);
                                    }
                                }
                                if (activity.commandSender != null) {
                                    activity.commandSender.learningActive = false;
                                    activity.commandSender.cancelTimeoutTask6();
                                }
                                activity.dismissProgress();
                            } else {
                                if (activity.commandSender != null) {
                                    activity.commandSender.learningActive = false;
                                    activity.commandSender.cancelTimeoutTask6();
                                }
                                if (!activity.progressVisible) {
                                    activity.dismissProgress();
                                    activity.progressVisible = true;
                                }
                                if (msgdata.length > 24)
                                    activity.onDeviceStatus(7, msgdata, msgdata[23], (byte) 6, msgdata[22], msgdata[24]);
                                activity.refreshAdapter();
                            }
                        } else if ((msgdata[0] == (byte) 0xAA) && (msgdata[2] == (byte) 0x0A)) {
                            if (msgdata[3] == (byte) 0x17) {
                                if (activity.commandSender != null) {
                                    activity.commandSender.learningActive = false;
                                    activity.commandSender.cancelTimeoutTask6();
                                }
                                if (!activity.progressVisible) {
                                    activity.dismissProgress();
                                    activity.progressVisible = true;
                                }
                                boolean needRefresh = activity.onCurtainStatus(4, msgdata, (byte) 5, msgdata[3]);
                                if (needRefresh) activity.refreshAdapter();
                            } else if (msgdata[3] == (byte) 0x18) {
                                if (activity.commandSender != null) {
                                    activity.commandSender.learningActive = false;
                                    activity.commandSender.cancelTimeoutTask6();
                                }
                                if (!activity.progressVisible) {
                                    activity.dismissProgress();
                                    activity.progressVisible = true;
                                }
                                boolean needRefresh = activity.onCurtainStatus(4, msgdata, (byte) 5, msgdata[3]);
                                if (needRefresh) activity.refreshAdapter();
                            } else if (msgdata[3] == (byte) 0x1A || msgdata[3] == (byte) 0x1B || msgdata[3] == (byte) 0x1C || msgdata[3] == (byte) 0x1D) {
                                activity.showToast(R.string.operationsuccessful);
                                if (activity.commandSender != null) {
                                    activity.commandSender.learningActive = false;
                                    activity.commandSender.cancelTimeoutTask6();
                                }
                                activity.dismissProgress();
                            } else if (msgdata[3] == (byte) 0x29) {
                                // 0x29: 设备上报新的IP或端口
                                Log.d("recccc:", "ddd:" + Arrays.toString(msgdata));
                                byte[] macaddr = new byte[6];
                                for (int i = 0; i < 6; i++) macaddr[i] = msgdata[i + 4];
                                if (msgdata.length > 17 && msgdata[14] != 0 && msgdata[12] == 0 && msgdata[13] == 0) {
                                    byte[] ipaddr = new byte[4];
                                    for (int i = 0; i < 4; i++) ipaddr[i] = msgdata[i + 14];
                                    String ipstring = CommonUtils.bytesToIp(ipaddr);
                                    String macstring = ListDeviceActivity.macToString(macaddr);
                                    if (CommonUtils.isValidIp(ipstring))
                                        if (activity.deviceManager.hasSwitchIpPort(macstring))
                                            activity.deviceManager.updateSwitchIp(macstring, ipstring);
                                        else
                                            activity.deviceManager.insertSwitchIpPort(macstring, ipstring, AppConfig.defaultPort);
                                } else if (msgdata.length > 13) {
                                    int port = CommonUtils.unsignedByte(msgdata[12]) * 256 + CommonUtils.unsignedByte(msgdata[13]);
                                    if (port > 0 && port <= 65535) {
                                        String macstring = ListDeviceActivity.macToString(macaddr);
                                        if (activity.deviceManager.hasSwitchIpPort(macstring))
                                            activity.deviceManager.updateSwitchPort(macstring, port);
                                        else
                                            activity.deviceManager.insertSwitchIpPort(macstring, AppConfig.defaultHost, port);
                                    }
                                }
                                if (activity.commandSender != null) {
                                    activity.commandSender.learningActive = false;
                                    activity.commandSender.cancelTimeoutTask6();
                                }
                                activity.dismissProgress();
                            } else {
                                if (activity.commandSender != null) {
                                    activity.commandSender.learningActive = false;
                                    activity.commandSender.cancelTimeoutTask6();
                                }
                                if (!activity.progressVisible) {
                                    activity.dismissProgress();
                                    activity.progressVisible = true;
                                }
                                if (msgdata.length > 12)
                                    activity.onDeviceStatus(4, msgdata, msgdata[11], (byte) 5, msgdata[10], msgdata[12]);
                                activity.refreshAdapter();
                            }
                        }
                        break;
                }
            }
        }
    }

}
