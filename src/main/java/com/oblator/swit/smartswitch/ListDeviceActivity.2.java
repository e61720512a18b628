package com.oblator.swit.smartswitch;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.oblator.camera.NewAddNetworkDevice;
import com.oblator.camera.NewCameraConfigurationActivity;
import com.oblator.camera.PlayVideoFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

public class ListDeviceActivity extends BaseActivity implements Runnable
{
    private SmartSwitchThread connection = null;
    /**
     * Set to the list size before the device rows are re-saved.
     */
    private int deviceCount;
    private String[] deviceIds;
    private boolean autoRefresh = true;
    private SwitchDatabase deviceManager = SwitchDatabase.getInstance();
    public boolean inputPending;
    private EditText inputEdit;
    private EditText nameEdit;
    private EditText extraEdit;
    private EditText alarmNameEdit1;
    private EditText alarmNameEdit2;
    private EditText alarmNameEdit3;
    private EditText alarmNameEdit4;
    private EditText alarmNameEdit5;
    private EditText alarmNameEdit6;
    private EditText alarmNameEdit7;
    private EditText alarmNameEdit8;
    private EditText confirmPwdEdit;
    private AlertDialog dialog4;
    private String[] alarmNames = new String[8];
    private int selectedIndex = 0;
    private int currentIndex = 0;
    private int currentType = 0;
    private List<HashMap<String, Object>> deviceList = new ArrayList<HashMap<String, Object>>();
    /**
     * A fixed table of 100 rows with two strings each.
     */
    private String[][] deviceTable = new String[100][2];
    int deviceCount2;
    private int alarmCount = 0;
    private MediaPlayer mediaPlayer = null;
    private boolean isPlaying = false;
    private String currentCommand;
    private boolean isPaused = false;
    private boolean isConnecting = false;
    private String pendingMessage = null;
    private int lastResult = 0;
    /**
     * There are 26 "on" icons, matched index for index with the 26 "off" icons below. Both arrays
     * must keep the same length and order.
     */
    private int[] itemIds = new int[]
            {
                    R.raw.deviceicon1, R.raw.deviceicon2, R.raw.deviceicon3, R.raw.deviceicon4, R.raw.deviceicon5,
                    R.raw.deviceicon6, R.raw.deviceicon7, R.raw.deviceicon8, R.raw.deviceicon9, R.raw.deviceicon10,
                    R.raw.deviceicon11, R.raw.deviceicon12, R.raw.deviceicon13, R.raw.deviceicon14, R.raw.deviceicon15,
                    R.raw.deviceicon16, R.raw.deviceicon17, R.raw.deviceicon18, R.raw.deviceicon19, R.raw.deviceicon20,
                    R.raw.deviceicon21, R.raw.deviceicon22, R.raw.deviceicon23, R.raw.deviceicon24, R.raw.deviceicon25,
                    R.raw.deviceicon26
            };
    private int[] offIconRes = new int[]
            {
                    R.raw.deviceiconb1, R.raw.deviceiconb2, R.raw.deviceiconb3, R.raw.deviceiconb4, R.raw.deviceiconb5,
                    R.raw.deviceiconb6, R.raw.deviceiconb7, R.raw.deviceiconb8, R.raw.deviceiconb9, R.raw.deviceiconb10,
                    R.raw.deviceiconb11, R.raw.deviceiconb12, R.raw.deviceiconb13, R.raw.deviceiconb14, R.raw.deviceiconb15,
                    R.raw.deviceiconb16, R.raw.deviceiconb17, R.raw.deviceiconb18, R.raw.deviceiconb19, R.raw.deviceiconb20,
                    R.raw.deviceiconb21, R.raw.deviceiconb22, R.raw.deviceiconb23, R.raw.deviceiconb24, R.raw.deviceiconb25,
                    R.raw.deviceiconb26
            };
    private FrameLayout overlayLayout;
    private PlayVideoFragment videoFragment;
    private Button moreButton;
    private boolean busy = false;
    private boolean isBusy = false;
    public AppConfig controller = new AppConfig(this);
    /**
     * Accepts messages and ignores them all.
     */
    private Handler emptyHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
        }
    };
    String currentMac = "";
    private DialogInterface.OnClickListener firstClickListener = new DialogInterface.OnClickListener()
    {
        public void onClick(DialogInterface dialog, int whichButton)
        {
            byte[] mbyte = extraEdit.getText().toString().getBytes();
            byte[] pbyte = confirmPwdEdit.getText().toString().getBytes();
            byte[] pb = new byte[3];
            // Both the old and the new password must be exactly six bytes. Any other length only
            // shows a toast.
            if (mbyte.length != 6 || pbyte.length != 6)
            {
                showToast(R.string.sixpwd);
                return;
            }
            for (int i = 0; i < 6; i++)
            {
                // Turns each ASCII digit into its value by subtracting '0' (48), so "123456"
                // becomes {1,2,3,4,5,6}. Other characters give other values, and the lengths were
                // checked above in bytes, not characters.
                mbyte[i] -= 48;
                pbyte[i] -= 48;
            }
            byte[] key = deviceManager.getPasswordByKind((byte) 13);
            byte[] macs = deviceManager.getMacByKind((byte) 13);
            byte netkind1 = deviceManager.getNetKindByKind((byte) 13);
            // The new password is sent only when the entered old one matches the stored kind 13
            // password. Nothing changes locally here.
            if (isSameMac(key, mbyte))
            {
                // The six new digits are passed in pairs, higher index first ({1,0}, {3,2},
                // {5,4}), so the packet carries three bytes instead of six.
                pb[0] = combineNibbles(pbyte[1], pbyte[0]);
                pb[1] = combineNibbles(pbyte[3], pbyte[2]);
                pb[2] = combineNibbles(pbyte[5], pbyte[4]);
                connection
                        .sendTimerPacket(macs, (byte) 13, (byte) 36, deviceAddr, pb, netkind1);
            }
            else
            {
                showToast(R.string.pwdwrong);
            }
        }
    };
    private DialogInterface.OnClickListener passwordVerifyListener = new DialogInterface.OnClickListener()
    {
        public void onClick(DialogInterface dialog, int whichButton)
        {
            byte[] apTimePassword = inputEdit.getText().toString().getBytes();
            hideKeyboard();
            if (apTimePassword.length != 6)
            {
                showToast(R.string.sixpwd);
                return;
            }
            for (int i = 0; i < 6; i++)
            {
                apTimePassword[i] -= 48;
            }
            byte[] key = deviceManager.getPasswordByKind((byte) 13);
            if (isSameMac(key, apTimePassword))
            {
                // After the password check, every kind 13 control row is removed, not just one.
                deviceManager.deleteControlByKind((byte) 13);
                refreshList();
            }
            else
            {
                showToast(R.string.pwdwrong);
            }
        }
    };
    private DialogInterface.OnClickListener nameAddListener = new DialogInterface.OnClickListener()
    {
        public void onClick(DialogInterface dialog, int whichButton)
        {
            String name = inputEdit.getText().toString();
            // Kind 10 rows are always stored with the fixed bytes 0..5 as their password.
            byte[] apTimePassword = new byte[]
                    {
                            0, 1, 2, 3, 4, 5
                    };
            hideKeyboard();
            if (name.length() > 0)
            {
                // A true result is taken as "name already exists", and nothing is added.
                if (deviceManager.insertControlDevice((byte) 10, apTimePassword, (byte) 0, (byte) 0, (byte) 0, name))
                {
                    showToast(R.string.nameexist);
                    return;
                }
                addDevice(name);
            }
        }
    };
    private DialogInterface.OnClickListener fourthClickListener = new DialogInterface.OnClickListener()
    {
        public void onClick(DialogInterface dialog, int whichButton)
        {
            Notifier.cancel();
            if (mediaPlayer != null)
            {
                mediaPlayer.stop();
                isPlaying = false;
            }
            // Looks up the position of currentCommand, which must be non-null. The last match
            // wins, and with no match the previous selectedIndex is kept. deviceIds must be at
            // least as long as deviceList.
            for (int i = 0; i < deviceList.size(); i++)
            {
                if (currentCommand.equals(deviceIds[i]))
                {
                    selectedIndex = i;
                }
            }
            showAlarmDialog(selectedIndex);
        }
    };
    private byte commandByte;
    private DialogInterface.OnClickListener fifthClickListener = new DialogInterface.OnClickListener()
    {
        public void onClick(DialogInterface dialog, int whichButton)
        {
            alarmNames[0] = alarmNameEdit1.getText().toString();
            alarmNames[1] = alarmNameEdit2.getText().toString();
            alarmNames[2] = alarmNameEdit3.getText().toString();
            alarmNames[3] = alarmNameEdit4.getText().toString();
            alarmNames[4] = alarmNameEdit5.getText().toString();
            alarmNames[5] = alarmNameEdit6.getText().toString();
            alarmNames[6] = alarmNameEdit7.getText().toString();
            alarmNames[7] = alarmNameEdit8.getText().toString();
            // The eight names are saved in order for the entry at currentIndex.
            deviceManager.updateShineijiNames(deviceIds[currentIndex], alarmNames);
        }
    };
    private DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener()
    {
        public void onClick(DialogInterface dialog, int which)
        {
            hideKeyboard();
        }
    };
    /**
     * Renames the selected entry. An empty name does nothing except hide the keyboard.
     */
    private DialogInterface.OnClickListener inputOkListener = new DialogInterface.OnClickListener()
    {
        public void onClick(DialogInterface dialog, int whichButton)
        {
            String newName = inputEdit.getText().toString();
            hideKeyboard();
            if (newName.length() > 0)
            {
                // Kind 10 entries use their name as the id. Renaming must therefore update group
                // and device names and the stored picture, and swap the in-memory id so
                // currentIndex still points at the same entry.
                if (deviceManager.getKind(deviceIds[currentIndex]) == 10)
                {
                    if (deviceManager.hasKindForMac((byte) 10, newName))
                    {
                        showToast(R.string.nameexist);
                        return;
                    }
                    deviceManager.updateGroupNameAll(deviceIds[currentIndex], newName);
                    deviceManager.renameDeviceNames(deviceIds[currentIndex], newName);
                    String sdStatus = Environment.getExternalStorageState();
                    // Pictures are stored as <id>.jpg under AMYPIC on external storage. They are
                    // renamed only when storage is mounted and the old file exists.
                    File file = new File(Environment.getExternalStorageDirectory() + "/AMYPIC", deviceIds[currentIndex] + ".jpg");
                    if (sdStatus.equals(Environment.MEDIA_MOUNTED) && file.exists())
                    {
                        file.renameTo(new File(Environment.getExternalStorageDirectory() + "/AMYPIC", newName + ".jpg"));
                    }
                    // The in-memory id is replaced before refreshList, so the list is rebuilt
                    // under the new name.
                    deviceIds[currentIndex] = newName;
                    refreshList();
                    return;
                }
                // Entries that are not kind 10 keep their id and change only their zone name for
                // currentType.
                deviceManager.updateZoneName(deviceIds[currentIndex], newName, (byte) currentType);
                refreshList();
            }
        }
    };
    private ImageButton backButton;
    long lastTime = 0;
    int channel;
    private ImageView firstIconView;
    private ImageView middleIconView;
    private LinearLayout bottomBar;
    private View.OnClickListener firstViewClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Notifier.cancel();
            if (mediaPlayer != null)
            {
                mediaPlayer.stop();
                isPlaying = false;
            }
            if (connection == null)
            {
                return;
            }
            // The sender state is reset and all net kinds are set to 7 before searching again.
            // Type 2 searches through the server on port 8866, and other types search offline.
            connection.mode = 20;
            connection.resetSavedCount();
            connection.savedCount = 0;
            deviceManager.updateAllNetKind((byte) 7);
            showProgress(false);
            if (deviceType == 2)
            {
                connection.startRepeatSend(AppConfig.defaultHost, 8866, null, 1, null);
            }
            else
            {
                connection.startOfflineSend(0);
            }
        }
    };
    private View.OnClickListener moreClickListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            // Outside edit mode this button opens the menu. In edit mode it acts as "done": it
            // restores the label and title and saves the current order.
            if (!UiState.dragMode)
            {
                showMoreDialog();
            }
            else
            {
                moreButton.setText(R.string.more);
                setTitleWithCount(getResources().getString(R.string.devicelist_label), deviceCount2);
                UiState.dragMode = false;
                deviceCount = deviceList.size();
                loadGroupOneDevices();
                // Every row is read into memory before clearControl, because reading after the
                // clear would find nothing. Rows are then re-inserted in current list order, which
                // saves the order shown on screen. Only the first deviceCount ids survive.
                byte[][] mac = new byte[deviceCount][22];
                String[][] names = new String[deviceCount][17];
                for (int i = 0; i < deviceCount; i++)
                {
                    loadDeviceInfo(deviceIds[i], mac[i], names[i]);
                }
                deviceManager.clearControl();
                for (int i = 0; i < deviceCount; i++)
                {
                    deviceManager.insertControlRowFull(mac[i], names[i]);
                }
            }
        }
    };
    private View.OnClickListener addMenuListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.all_btn1:
                    dialog4.cancel();
                    showEditDialog(16, R.string.inputfoldername, null);
                    break;
                case R.id.all_btn2:
                    dialog4.cancel();
                    startCollect();
                    break;
                case R.id.all_btn3:
                    dialog4.cancel();
                    // Adding a camera is blocked while a video fragment exists or the overlay is
                    // visible. The stop-recording prompt is shown instead.
                    if (!(videoFragment != null || overlayLayout.getVisibility() == View.VISIBLE))
                    {
                        new AlertView(getResources().getString(R.string.addcamera), null, getResources().getString(R.string.cancel), null,
                                new String[]{"New device configuration", "Add networked device"}, ListDeviceActivity.this, AlertView.Style.ActionSheet, new OnItemClickListener()
                        {
                            @Override
                            public void onItemClick(Object o, int position)
                            {
                                switch (position)
                                {
                                    case 0:
                                        Intent intent0 = new Intent(ListDeviceActivity.this, NewCameraConfigurationActivity.class);
                                        // The parent activity starts these screens, so the parent
                                        // gets the results under request codes 666 (new setup) and
                                        // 665 (networked device).
                                        getParent().startActivityForResult(intent0, 666);
                                        break;
                                    case 1:
                                        Intent intent1 = new Intent(ListDeviceActivity.this, NewAddNetworkDevice.class);
                                        getParent().startActivityForResult(intent1, 665);
                                        break;
                                }
                            }
                        }).setCancelable(true).show();
                    }
                    else
                    {
                        showStopRecordingDialog();
                    }
                    break;
                case R.id.all_btn4:
                    dialog4.cancel();
                    // Same guard as adding a camera: delete-all is offered only when no video
                    // fragment or overlay is active.
                    if (!(videoFragment != null || overlayLayout.getVisibility() == View.VISIBLE))
                    {
                        showDeleteAllDialog();
                    }
                    else
                    {
                        showStopRecordingDialog();
                    }
                    break;
            }
        }
    };
    private View.OnClickListener fourthViewClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.ir_btn1:
                    dialog4.cancel();
                    // The command depends on the lock state: 24 when the lock is 1, otherwise 23.
                    if (deviceManager.getLock(deviceIds[currentIndex]) == 1)
                    {
                        sendCommandToDevice(currentIndex, (byte) 24, deviceManager.getNetKindOrDefault(deviceIds[currentIndex]));
                    }
                    else
                    {
                        sendCommandToDevice(currentIndex, (byte) 23, deviceManager.getNetKindOrDefault(deviceIds[currentIndex]));
                    }
                    break;
                case R.id.ir_btn2:
                    dialog4.cancel();
                    showPictureSourceDialog();
                    break;
                case R.id.ir_btn5:
                    dialog4.cancel();
                    showDeviceInfo(deviceIds[currentIndex]);
                    break;
                case R.id.ir_btn3:
                    dialog4.cancel();
                    startApConfig();
                    break;
                case R.id.ir_btn4:
                    dialog4.cancel();
                    showDeleteDeviceDialog();
                    break;
                default:
                    dialog4.cancel();
                    break;
            }
        }
    };
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Message 1 clears the busy flags. Other messages go only to the base handler.
            if (msg.what == 1)
            {
                resetBusy();
            }
            super.handleMessage(msg);
        }
    };
    private DialogInterface.OnClickListener channelListener = new DialogInterface.OnClickListener()
    {
        public void onClick(DialogInterface dialog, int whichButton)
        {
            // An empty channel field closes the dialog without sending anything.
            if (channelInput.length() == 0)
            {
                return;
            }
            String channelText = channelInput.getText().toString();
            InputMethodManager inputManager = (InputMethodManager) ListDeviceActivity.this
                    .getSystemService(BaseActivity.INPUT_METHOD_SERVICE);
            if (inputManager.isActive())
            {
                inputManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
            }
            // inputPending stays true until the countdown reaches zero.
            inputPending = true;
            channel = Integer.parseInt(channelText);
            startSending(channel);
            showReverseTimeDialog(channelText);
        }
    };
    private Handler countdownHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == 1)
            {
                // If retryCount starts at 0, ticks 0 and 1 send the current commandByte and ticks
                // 2 and up send 6. The tick at count 4 cancels the timer but still sends, giving
                // five sends in all.
                if (retryCount > 1)
                {
                    commandByte = 6;
                }
                if (retryCount > 3)
                {
                    retryTimer.cancel();
                }
                retryCount++;
                connection.sendPresetCommand(deviceManager.getMacBytes(deviceIds[currentIndex]), (byte) channel, commandByte, deviceAddr);
            }
            else if (msg.what == 5)
            {
                // The dialog's text is the only countdown state. Each tick parses it and lowers it
                // by one, and at 0 the input lock is cleared and the timer and dialog are closed.
                int countdownValue = Integer.parseInt(countdownText.getText().toString()) - 1;
                countdownText.setText(Integer.toString(countdownValue));
                if (countdownValue == 0)
                {
                    inputPending = false;
                    countdownTimer.cancel();
                    dialog4.cancel();
                }
            }
        }
    };
    private EditText channelInput;
    private int retryCount;
    private TextView countdownText;
    private Timer countdownTimer;
    private Timer retryTimer;
    /**
     * Static, so every instance of this activity and every listener share one six-byte address.
     */
    public static byte[] deviceAddr = new byte[6];
    ProgressDialog progressDialog;
    public static int deviceType;
    private long debounceMs = 2000;
    private long endTime = 0;
    private DialogInterface.OnClickListener emptyListener = new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
        }
    };
    private DialogInterface.OnClickListener tenthClickListener = new DialogInterface.OnClickListener()
    {
        public void onClick(DialogInterface dialog, int whichButton)
        {
            String pass = inputEdit.getText().toString();
            if (pass.length() == 0)
            {
                showToast(R.string.wifipwdnull);
            }
        }
    };
    private DialogInterface.OnClickListener cameraIdListener = new DialogInterface.OnClickListener()
    {
        public void onClick(DialogInterface dialog, int whichButton)
        {
            String camId = inputEdit.getText().toString();
            String name = nameEdit.getText().toString();
            // A camera id must be exactly 16 characters. Duplicates are refused before the name is
            // stored with type 0.
            if (camId.length() == 16)
            {
                if (deviceManager.insertControlDevice((byte) 12, null, (byte) 0, (byte) 0, (byte) 0, camId))
                {
                    showToast(R.string.ipcameraexit);
                    return;
                }
                deviceManager.updateZoneName(camId, name, (byte) 0);
                addDevice(camId);
            }
            else
            {
                showToast(R.string.idlength);
            }
        }
    };
    private DialogInterface.OnClickListener cameraPwdCheckListener = new DialogInterface.OnClickListener()
    {
        public void onClick(DialogInterface dialog, int whichButton)
        {
            inputEdit.getText().toString();
            if (nameEdit.getText().toString().length() == 0)
            {
                showToast(R.string.pwdnull);
            }
        }
    };
}
