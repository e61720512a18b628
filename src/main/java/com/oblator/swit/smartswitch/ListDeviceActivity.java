/*
 * Shows the devices stored in the shared SwitchDatabase as a draggable grid, with an optional
 * camera video pane above it, and sends commands to them. deviceIds and deviceList hold one id per
 * row in the same order. DeviceAdapter rebuilds every row from deviceManager on each redraw, so
 * refreshList is enough to make stored changes visible. Taps go through handleItemClick,
 * handleItemAction or handleItemSelect, which send through the SmartSwitchThread that myOnResume
 * creates and myOnPause stops. Replies and timeouts arrive on MessageHandler, which updates the
 * database, clears busy via resetBusy and redraws; camera logins run on LoginThread and report to
 * the same handler.
 */
package com.oblator.swit.smartswitch;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.macrovideo.sdk.custom.DeviceInfo;
import com.macrovideo.sdk.media.LoginHandle;
import com.macrovideo.sdk.media.LoginHelperEX;
import com.macrovideo.sdk.setting.DateTimeInfo;
import com.macrovideo.sdk.setting.DeviceDateTimeSettingEX;
import com.oblator.camera.EditCameraLocalPassActivity;
import com.oblator.camera.NetworkSettingActivity;
import com.oblator.camera.NewAddNetworkDevice;
import com.oblator.camera.NewCameraConfigurationActivity;
import com.oblator.camera.PlayRecodVideoTimeSelectActivity;
import com.oblator.camera.PlayVideoFragment;
import com.oblator.camera.RecordingSettingActivity;
import com.oblator.camera.ShowPicActivity;
import com.oblator.camera.view.MessageDialog;
import com.oblator.irswitch.IrMainActivity;
import com.oblator.seekbar.DelayMainActivity;
import com.oblator.seekbar.LoadingDialog;
import com.oblator.swit.smartswitch.elanbon.ShowEQActivity;
import com.velmevan.demo.CommonUtils;
import com.velmevan.demo.MYApplication;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Device list screen with an optional video pane above the grid. It implements Runnable so that
 * run() can clear a device's status flag after a delay on a worker thread.
 * Lists devices and opens per-device dialogs. Every dialog is stored in the shared field dialog4,
 * so each button cancels whichever dialog is current when it is clicked.
 * Activity that lists devices and builds each row from the data kept in deviceManager. The static
 * fields are shared by every instance of the class.
 * The activity itself implements Runnable, so the same instance can also be handed to a thread or
 * a handler as a task.
 */
public class ListDeviceActivity extends BaseActivity implements Runnable {
    private static String curBssid;
    private static int baseCount = 100;
    /**
     * Recomputed from mapStatusCode(getNetworkType(...)) before each guarded send, in startSending
     * and in myOnResume, so it is 2 only while the phone was last seen on Wi-Fi. startApConfig and
     * startCollect refuse to continue unless it is 2. handleItemClick and handleItemSelect declare
     * a local byte with the same name for the device kind, which hides this static field inside
     * those two methods.
     */
    public static int deviceType;
    public static boolean isWifiadapterReady;
    public static byte[] phoneMac = new byte[6];
    /**
     * Read once, when the class is loaded. The trailing "/" lets a file name be appended directly.
     * This path is built once, when the class loads.
     * Computed once when the class loads. The trailing slash lets callers append a file name
     * directly.
     */
    public static String externalDir
            = Environment.getExternalStorageDirectory().toString() + "/";
    private static byte[] mac3 = new byte[6];
    private EditText edit1;
    private EditText edit2;
    private EditText edit3;
    private EditText edit4;
    private EditText edit5;
    private EditText edit6;
    private EditText edit7;
    private EditText edit8;
    private int switchCount2;
    private byte selectedCtrlByte;
    private String username;
    private String[] rstStr;
    private int etFocus;
    private AlertDialog builder;
    ProgressDialog myDialog;
    /**
     * Which of a row's three buttons (0, 1 or 2) was long-pressed before the icon picker opened.
     * handleDeviceResult passes it to updateImage, so the chosen icon is stored in that button's
     * slot and not in the others.
     */
    private int pressKind;
    private PlayVideoFragment camera;
    private TextView count;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private DeviceAdapter adapter;
    private String deviceNameTag;
    private LayoutInflater inflater;
    private EditText inputEditText;
    private TextView empty;
    private Timer timerSend;
    private int timerCount;
    private Timer timer;
    private TimerTask timerTask;
    private TextView chairCnt;
    private DragGridView myGridview;
    private LinearLayout ll_bottom;
    private FrameLayout framelayout;
    private int count2;
    public boolean running;
    int screenWidth;
    int screenHeight;
    private LinearLayout topLayout;
    private Button cancel;
    private ImageButton menu;
    private EditText user_pwd;
    private EditText user_pwd2;
    private EditText cameraID;
    private EditText cameraPwd;
    private ImageView button;
    private ImageView button_cancel;
    private ImageView button_confirm;
    private String brandName = "EHOME";
    private boolean schedulePoll = true;
    private SwitchDatabase myDatabaseHelper = SwitchDatabase.getInstance();
    private String[] mac_addr = new String[8];
    private boolean inputOn = true;
    private int selectedPos = 0;
    private int ringCount = 0;
    private int rst = 0;
    private int currentColor = 0;
    private byte pendingTag = 0;
    private boolean showWmBox = false;
    private boolean is_item_change = false;
    private boolean detect = true;
    private int deviceTotal;
    private MediaPlayer mp;
    private boolean readMac;
    private boolean phoneMacready;
    private boolean showDim;
    private String inputText;
    private int wmLeft;
    private int[] itemStates;
    private boolean is_camera_added;
    private boolean is_sensorAdd;
    private Handler uiHandler;
    String message;
    private DialogInterface.OnClickListener alarmListener;
    private DialogInterface.OnClickListener btn_disable;
    private DialogInterface.OnClickListener rm_device;
    private DialogInterface.OnClickListener at_off;
    private DialogInterface.OnClickListener okListener;
    private DialogInterface.OnClickListener confirmListener;
    private View.OnClickListener menuClickListener;
    private View.OnClickListener addClickListener;
    private View.OnClickListener bottomClickListener;
    private View.OnClickListener centerClickListener;
    private DialogInterface.OnClickListener saveListener;
    private Handler progressHandler;
    private long lastClickTime;
    private long lastBackTime;
    long pressTime;
    private DialogInterface.OnClickListener deleteListener;
    private DialogInterface.OnClickListener renameListener;
    private DialogInterface.OnClickListener retryListener;
    private DialogInterface.OnClickListener exitListener;
    /**
     * Null until myOnResume builds it and null again after myOnPause. sendCommandWithByte,
     * sendCommandWithData and sendCommandWithValue show the network toast instead of sending while
     * it is null, and most dialog buttons return early.
     */
    private SmartSwitchThread connection = null;
    /**
     * Running count used only while leaving drag mode: moreClickListener sets it to the grid size,
     * and loadGroupOneDevices advances it as it appends group ids after the grid ids.
     */
    private int deviceCount;
    private boolean autoRefresh = true;
    /**
     * The same singleton as myDatabaseHelper. Rows, dialogs and reply handling all read and write
     * device state through it; the query helpers in this class close its database in a finally
     * block after each read.
     */
    private SwitchDatabase deviceManager = SwitchDatabase.getInstance();
    /**
     * True while a travel-time countdown runs. MessageHandler treats a reply whose status byte is
     * 16 as the end of the preset resends only while this is set, and the countdown clears it when
     * it reaches zero.
     */
    public boolean inputPending;
    /**
     * Reassigned by every input dialog. The OK listeners and hideKeyboard read whichever EditText
     * was inflated last, so a listener always sees the field of the most recent dialog.
     */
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
    /**
     * Row index a sheet or dialog acts on, set by handleItemSelect and showRenameDialog. Buttons
     * read deviceIds at this index when they are clicked, not when the sheet opened, so a later
     * selection changes what an open sheet acts on.
     */
    private int selectedIndex = 0;
    /**
     * Row of the alarm host whose mode dialog is open. The dialog's OK button sends to this row,
     * so every caller of showAlarmDialog sets it to the same row first.
     */
    private int alarmIndex = 0;
    /**
     * Hand-off from handleStatusReport to run(): the worker thread copies it into a local at its
     * start, before its 2 s sleep.
     */
    private String pendingDeviceId = null;
    /**
     * Name slot (0, 1 or 2) being renamed, chosen in showRenameDialog and passed to updateZoneName
     * by inputOkListener for non-folder rows.
     */
    private int currentType = 0;
    /**
     * Buffer for up to 100 alarm history rows read by loadAlarms; column 0 holds the zone and
     * column 1 the time. Only the first alarmCount rows belong to the current device.
     */
    private String[][] deviceTable = new String[100][2];
    /**
     * Looping alarm sound. isPlaying keeps showAlarmPopup from starting a second player while one
     * sounds, and every stop path sets it back to false so the next alarm can start a new one.
     */
    private MediaPlayer mediaPlayer = null;
    private boolean isPlaying = false;
    /**
     * Id of the device that raised the last alarm popup; fourthClickListener searches deviceIds
     * for it to open that row's alarm dialog.
     */
    private String currentCommand;
    private boolean isPaused = false;
    private boolean isConnecting = false;
    private String pendingMessage = null;
    private int lastResult = 0;
    /**
     * Twenty-six entries. handleDeviceResult uses its length as a sentinel: a picker result equal
     * to 26 stores nothing, so only indexes 0 to 25 are saved.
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
    /**
     * Set only by sendCommandWithByte and cleared by resetBusy when a reply, a timeout or another
     * handler message arrives. While it is set, the three guarded send methods return at once, so
     * a second tap cannot overlap a command still waiting for its reply.
     */
    private boolean busy = false;
    private boolean isBusy = false;
    /**
     * Handler given to SmartSwitchThread and used by LoginThread; it reaches the activity only
     * through a WeakReference.
     */
    public MessageHandler controller = new MessageHandler(this);
    private Handler emptyHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
        }
    };
    /**
     * Changes the stored six-digit code of the kind-13 device after checking the old one. Both
     * fields must be exactly six bytes long, or the sixpwd toast shows and nothing is sent. If the
     * old code equals the stored key, the new digits are packed two per byte and sent as command
     * 36 with the kind-13 schedule bytes and net kind.
     */
    private DialogInterface.OnClickListener firstClickListener = new DialogInterface.OnClickListener()
    {
        public void onClick(DialogInterface dialog, int whichButton)
        {
            byte[] mbyte = extraEdit.getText().toString().getBytes();
            byte[] pbyte = confirmPwdEdit.getText().toString().getBytes();
            byte[] pb = new byte[3];
            if (mbyte.length != 6 || pbyte.length != 6)
            {
                showToast(R.string.sixpwd);
                return;
            }
            // Subtracting 48, the ASCII code of '0', turns digit characters into values 0 to 9;
            // "123456" becomes {1,2,3,4,5,6}.
            for (int i = 0; i < 6; i++)
            {
                mbyte[i] -= 48;
                pbyte[i] -= 48;
            }
            // All three lookups use kind 13: key is compared with the typed old code, while macs
            // and netkind1 address the outgoing packet.
            byte[] key = deviceManager.getMacByKind((byte) 13);
            byte[] macs = deviceManager.getScheduleBytesByKind((byte) 13);
            byte netkind1 = deviceManager.getNetKindByKind((byte) 13);
            if (isSameMac(key, mbyte))
            {
                // Each byte takes the odd-position digit as its high nibble and the even one as
                // its low nibble: {1,2,3,4,5,6} gives pb = {0x21, 0x43, 0x65}. setPassword
                // reverses this packing when the device confirms.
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
    /**
     * Deletes every kind-13 control row after the user types the matching six-digit code, using
     * the same length check and digit conversion as firstClickListener.
     */
    private DialogInterface.OnClickListener passwordVerifyListener = new DialogInterface.OnClickListener()
    {
        public void onClick(DialogInterface dialog, int whichButton)
        {
            byte[] apTimePassword = inputEdit.getText().toString().getBytes();
            // The keyboard is hidden before validation so it closes even when the entry is
            // rejected.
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
            byte[] key = deviceManager.getMacByKind((byte) 13);
            if (isSameMac(key, apTimePassword))
            {
                // Only the database rows are removed here; refreshList then redraws with the ids
                // already held in deviceIds.
                deviceManager.deleteControlByKind((byte) 13);
                refreshList();
            }
            else
            {
                showToast(R.string.pwdwrong);
            }
        }
    };
    /**
     * Creates a folder row (kind 10) named by the text typed in showEditDialog. An empty name does
     * nothing. insertControlDevice returning true is treated as a name clash and shows the
     * nameexist toast without adding a row.
     */
    private DialogInterface.OnClickListener nameAddListener = new DialogInterface.OnClickListener()
    {
        public void onClick(DialogInterface dialog, int whichButton)
        {
            String name = inputEdit.getText().toString();
            // Fixed six-byte value stored as the folder's key; the folder's id in the grid is its
            // name, which addDevice receives below.
            byte[] apTimePassword = new byte[]
                    {
                            0, 1, 2, 3, 4, 5
                    };
            hideKeyboard();
            if (name.length() > 0)
            {
                if (deviceManager.insertControlDevice((byte) 10, apTimePassword, (byte) 0, (byte) 0, (byte) 0, name))
                {
                    showToast(R.string.nameexist);
                    return;
                }
                addDevice(name);
            }
        }
    };
    /**
     * OK button of the alarm popup. It silences vibration and sound, then opens the alarm dialog
     * for the row whose id equals currentCommand. The loop keeps the last matching row; if no row
     * matches, alarmIndex keeps its previous value and that row's dialog opens.
     */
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
            for (int i = 0; i < deviceList.size(); i++)
            {
                if (currentCommand.equals(deviceIds[i]))
                {
                    alarmIndex = i;
                }
            }
            showAlarmDialog(alarmIndex);
        }
    };
    private byte commandByte;
    /**
     * Saves the eight zone names typed in showAlarmNameDialog under deviceIds[selectedIndex], so
     * the dialog must have been opened for that same row.
     */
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
            deviceManager.updateShineijiNames(deviceIds[selectedIndex], alarmNames);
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
     * OK button of showInputDialog, which renames a row. A folder (kind 10) is renamed in its
     * group and member rows, its picture file follows the new name, and its deviceIds entry
     * becomes the new name, because a folder's id is its name. Any other kind keeps its id and
     * only the name slot in currentType changes.
     */
    private DialogInterface.OnClickListener inputOkListener = new DialogInterface.OnClickListener()
    {
        public void onClick(DialogInterface dialog, int whichButton)
        {
            String newName = inputEdit.getText().toString();
            hideKeyboard();
            if (newName.length() > 0)
            {
                if (deviceManager.getKind(deviceIds[selectedIndex]) == 10)
                {
                    // Folder names must be unique among kind-10 rows; a clash shows the nameexist
                    // toast and leaves the old name in place.
                    if (deviceManager.hasKindForMac((byte) 10, newName))
                    {
                        showToast(R.string.nameexist);
                        return;
                    }
                    deviceManager.updateGroupNameAll(deviceIds[selectedIndex], newName);
                    deviceManager.renameDeviceNames(deviceIds[selectedIndex], newName);
                    String sdStatus = Environment.getExternalStorageState();
                    // The picture file is keyed by id, so it is renamed before deviceIds changes;
                    // otherwise getView would look for the new name and lose the custom icon.
                    File file = new File(Environment.getExternalStorageDirectory() + "/AMYPIC", deviceIds[selectedIndex] + ".jpg");
                    if (sdStatus.equals(Environment.MEDIA_MOUNTED) && file.exists())
                    {
                        file.renameTo(new File(Environment.getExternalStorageDirectory() + "/AMYPIC", newName + ".jpg"));
                    }
                    deviceIds[selectedIndex] = newName;
                    refreshList();
                    return;
                }
                // For example currentType 2 rewrites the third name, which default rows show in
                // statusText.
                deviceManager.updateZoneName(deviceIds[selectedIndex], newName, (byte) currentType);
                refreshList();
            }
        }
    };
    private ImageButton backButton;
    int travelTime;
    private ImageView firstIconView;
    private ImageView middleIconView;
    private LinearLayout bottomBar;
    /**
     * Refresh button. It silences alarms, resets the connection's counters and marks every device
     * with net kind 7, which getView draws with the new_off_line icon until status replies store 5
     * or 6 again. It then either calls startRepeatSend with the default host and 8866 or starts
     * the offline send, and shows the progress dialog until a handler message clears it.
     */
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
            connection.mode = 20;
            connection.resetSavedCount();
            connection.savedCount = 0;
            deviceManager.updateAllNetKind((byte) 7);
            showProgress(false);
            // deviceType is the value from the last network check; it is not recomputed here.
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
    /**
     * In normal mode opens the more sheet. In drag mode the same button ends drag mode and saves
     * the new order: the grid ids, followed by every groupkind 1 id, are read back in full, the
     * control table is cleared, and each row is reinserted in that order, so the table order
     * follows the grid.
     */
    private View.OnClickListener moreClickListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            if (!UiState.dragMode)
            {
                showMoreDialog();
            }
            else
            {
                moreButton.setText(R.string.more);
                setTitleWithCount(getResources().getString(R.string.devicelist_label), deviceCount2);
                UiState.dragMode = false;
                // deviceCount must equal the grid size before loadGroupOneDevices runs, because
                // that method appends at index deviceCount; with 3 grid rows and 2 group rows it
                // ends at 5.
                deviceCount = deviceList.size();
                loadGroupOneDevices();
                // The arrays are sized after the append, so they also hold the group rows; 22
                // bytes and 17 strings match what loadDeviceInfo fills per row.
                byte[][] mac = new byte[deviceCount][22];
                String[][] names = new String[deviceCount][17];
                for (int i = 0; i < deviceCount; i++)
                {
                    loadDeviceInfo(deviceIds[i], mac[i], names[i]);
                }
                // The table is cleared only after every row has been copied into memory; swapping
                // these steps would leave nothing to reinsert.
                deviceManager.clearControl();
                for (int i = 0; i < deviceCount; i++)
                {
                    deviceManager.insertControlRowFull(mac[i], names[i]);
                }
            }
        }
    };
    /**
     * Buttons of the more sheet; each cancels the sheet first. Adding a camera and deleting
     * everything are refused while a video fragment exists or the overlay is visible, and the
     * stop-video prompt shows instead.
     */
    private View.OnClickListener addMenuListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.all_btn1:
                    dialog4.cancel();
                    // Folder names are capped at 16 characters; the dialog's OK goes to
                    // nameAddListener.
                    showEditDialog(16, R.string.inputfoldername, null);
                    break;
                case R.id.all_btn2:
                    dialog4.cancel();
                    startCollect();
                    break;
                case R.id.all_btn3:
                    dialog4.cancel();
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
                                        // Started from the parent activity, so the result for code
                                        // 666 or 665 is delivered to the parent and not to this
                                        // activity.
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
    /**
     * Buttons of the IR sheet, all acting on deviceIds[selectedIndex]. The lock button sends 24
     * when the stored lock is 1 and 23 otherwise; handleCommandReply records a 23 reply as lock 1
     * and a 24 reply as lock 0, so each confirmed press flips the state.
     */
    private View.OnClickListener fourthViewClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.ir_btn1:
                    dialog4.cancel();
                    if (deviceManager.getLock(deviceIds[selectedIndex]) == 1)
                    {
                        sendCommandDirectly(selectedIndex, (byte) 24, deviceManager.getNetKindOrDefault(deviceIds[selectedIndex]));
                    }
                    else
                    {
                        sendCommandDirectly(selectedIndex, (byte) 23, deviceManager.getNetKindOrDefault(deviceIds[selectedIndex]));
                    }
                    break;
                case R.id.ir_btn2:
                    dialog4.cancel();
                    showPictureSourceDialog();
                    break;
                case R.id.ir_btn5:
                    dialog4.cancel();
                    showDeviceInfo(deviceIds[selectedIndex]);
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
    /**
     * Message 1 clears busy and dismisses the progress dialog through resetBusy.
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == 1)
            {
                resetBusy();
            }
            super.handleMessage(msg);
        }
    };
    /**
     * OK button of the travel-time dialog. The typed number becomes travelTime, is sent by
     * startSending, and is also the starting value of the countdown dialog.
     */
    private DialogInterface.OnClickListener travelTimeListener = new DialogInterface.OnClickListener()
    {
        public void onClick(DialogInterface dialog, int whichButton)
        {
            // An empty travel time field closes the dialog without sending anything.
            if (travelTimeInput.length() == 0)
            {
                return;
            }
            String travelTimeText = travelTimeInput.getText().toString();
            InputMethodManager inputManager = (InputMethodManager) ListDeviceActivity.this
                    .getSystemService(BaseActivity.INPUT_METHOD_SERVICE);
            if (inputManager.isActive())
            {
                inputManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
            }
            // Set before startSending so MessageHandler can recognise the completion reply even if
            // it arrives before the countdown dialog is shown.
            inputPending = true;
            // Each preset command casts this value to a byte, so only its low eight bits are sent;
            // 300, for example, goes out as 44.
            travelTime = Integer.parseInt(travelTimeText);
            startSending(travelTime);
            showReverseTimeDialog(travelTimeText);
        }
    };
    /**
     * Serves two timers. Message 1 arrives every 1.5 s from retryTimer and resends the preset
     * command; message 5 arrives every second from countdownTimer and lowers the number shown in
     * the countdown dialog.
     */
    private Handler countdownHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == 1)
            {
                // Trace with retryCount starting at 0: the ticks see 0, 1, 2, 3 and 4 and each
                // still sends, so five resends follow the first send in startSending. From the
                // third tick the frame byte is forced to 6, and the fifth tick cancels the timer
                // before its own send.
                if (retryCount > 1)
                {
                    commandByte = 6;
                }
                if (retryCount > 3)
                {
                    retryTimer.cancel();
                }
                retryCount++;
                if (connection != null)
                {
                    connection.sendPresetCommand(deviceManager.getMacBytes(deviceIds[selectedIndex]), (byte) travelTime, commandByte, deviceAddr);
                }
            }
            else if (msg.what == 5)
            {
                // The count is read back from the view, so the text must stay numeric; starting at
                // "10" it reaches 0 after ten ticks.
                int countdownValue = Integer.parseInt(countdownText.getText().toString()) - 1;
                countdownText.setText(Integer.toString(countdownValue));
                if (countdownValue <= 0)
                {
                    inputPending = false;
                    countdownTimer.cancel();
                    dialog4.cancel();
                }
            }
        }
    };
    private EditText travelTimeInput;
    private int retryCount;
    private TextView countdownText;
    private Timer countdownTimer;
    private Timer retryTimer;
    /**
     * Static, so every instance of this activity and every listener share one six-byte address.
     * The phone's own MAC, filled by setDeviceAddr.
     * Six bytes shared by every instance and sent with each command.
     * This six-byte buffer is static, so every instance and every send shares it.
     * Six-byte address handed to SmartSwitchThread when the connection is created. It is shared by
     * all instances because it is static.
     */
    public static byte[] deviceAddr = new byte[6];
    ProgressDialog progressDialog;
    private long debounceMs = 2000;
    private long endTime = 0;
    private DialogInterface.OnClickListener emptyListener = new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
        }
    };
    /**
     * Shows the wifipwdnull toast for an empty entry; a non-empty entry is not acted on further
     * here.
     */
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
    /**
     * Adds a camera row (kind 12) from an id of exactly 16 characters; any other length shows the
     * idlength toast. insertControlDevice returning true means the id exists already. The typed
     * name is stored as name slot 0, which getOutputPath later splits on "-" into IP and MAC.
     */
    private DialogInterface.OnClickListener cameraIdListener = new DialogInterface.OnClickListener()
    {
        public void onClick(DialogInterface dialog, int whichButton)
        {
            String camId = inputEdit.getText().toString();
            String name = nameEdit.getText().toString();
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
    /**
     * Only checks that the second field is not empty and shows the pwdnull toast if it is.
     */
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

	private DragGridView gridView;

	private LinearLayout bottomLayout;
	private ImageView bottomIconView;
	private TextView emptyTipView;



	private boolean isEnabled = true;
	/**
	 * Row ids in display order, aligned index for index with deviceList. Its 100 slots bound the
	 * grid; loadDevices replaces it with a new array, and getView falls back to it whenever a
	 * map's "StringMac" disagrees.
	 */
	private String[] deviceIds;

	/**
	 * 一些状态量
	 */
	private String brandTag = "EHOME";

	/**
	 * The eight zone names of the alarm host being edited, loaded by showAlarmNameDialog and
	 * written back by fifthClickListener.
	 */
	private String[] alarmNames = new String[8];
	private String currentDeviceId;
	private boolean hasPendingDevices = false;


	private static String macAddress;


	String currentMac;
	long lastTime;
	/**
	 * Set before opening the IR, timer and folder screens; myOnResume sees it, clears it and
	 * reloads the whole grid from the database.
	 */
	public static boolean connectionReady = false;
	/**
	 * Shared by every call of getTimeString, which overwrites all six bytes before reading them
	 * back.
	 */
	private static byte[] timeBytes = new byte[6];


	// 震动
	public void vibrate(int second, int repeat) {
		// Plays the pattern as alternating off and on durations in milliseconds; the last entry,
		// taken from second, is the length of the final pulse. handleItemAction calls this with 60
		// and -1, giving one run of the pattern ending in a 60 ms pulse.
		if (isEnabled) {
			Vibrator vibrator = (Vibrator) getApplication().getSystemService(
					Context.VIBRATOR_SERVICE);
			long[] pattern = { 100, 60, 200, 1000, 0, second }; // OFF/ON/OFF/ON...
			vibrator.vibrate(pattern, repeat); // 如果只是震动一次,index就设为-1
		}
	}

	// 0: 无连接, 1: 以太网, 2: Wifi, 3: 其他网络
	public static byte getNetworkType(Context context) {
		// Any failure, including a missing service, is reported as 0, the same as no connection.
		// mapStatusCode then folds 1 and 3 together, so callers tell apart only no network, wired
		// or other, and Wi-Fi.
		try {
			NetworkInfo activeNetworkInfo = ((ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE))
					.getActiveNetworkInfo();
			if (activeNetworkInfo != null
					&& activeNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
				int type = activeNetworkInfo.getType();
				if (type != ConnectivityManager.TYPE_WIFI) {
					if (type != ConnectivityManager.TYPE_ETHERNET) {
						return 3;
					}
					return 1;
				}
				return 2;
			}
			return 0;
		} catch (Exception e1) {
			e1.printStackTrace();
			return 0;
		}
	}

	/**
	 * Views are looked up before initViews2 and initGridView because both read them, and
	 * initViews2 must run first since initGridView's loadDevices writes the title through
	 * countView. No connection is opened here; myOnResume does that.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setFullScreen();
		setContentView(R.layout.configration_list);

		MYApplication app = (MYApplication) getApplication();

		overlayLayout = (FrameLayout) findViewById(R.id.frameLayout1);

		emptyTipView = (TextView) findViewById(R.id.video_text);

		bottomLayout = (LinearLayout) findViewById(R.id.gridview_linearlayout);

		app.setFlagC(false);
		initName();
		initViews2();
		initGridView();

		inflater = LayoutInflater.from(ListDeviceActivity.this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(1, 1, 1, R.string.exit);
		return true;
	}

	/**
	 * The only menu item, id 1, stops the connection's receiving, finishes every activity the
	 * application tracks and then this one.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case 1:
			if (connection != null) {
				connection.stopReceiving();
			}
			this.initViews();
			this.finish();
			break;
		}
		return true;
	}

	private void initViews() {
		((MYApplication) getApplication()).finishActivities();
	}

	/**
	 * Handles a password confirmation from case 36: the three packed bytes of the reply are split
	 * into six digits, low nibble first, and stored as the kind-13 schedule bytes. A byte 0x21
	 * yields digits 1 then 2, reversing the packing in firstClickListener. The pending 60-type
	 * timeout is cancelled first.
	 */
	private void setPassword(byte[] incomingCommand, boolean replyFlag) {
		if (connection != null) {
			connection.cancelTimeoutTask60();
		}

		byte[] macBytes = new byte[6];
		// replyFlag selects the frame layout: 0xcc replies carry the three bytes at 23 to 25, 0xaa
		// replies at 11 to 13.
		if (replyFlag) {
			macBytes[1] = highNibble(incomingCommand[23]);
			macBytes[0] = lowNibble(incomingCommand[23]);
			macBytes[3] = highNibble(incomingCommand[24]);
			macBytes[2] = lowNibble(incomingCommand[24]);
			macBytes[5] = highNibble(incomingCommand[25]);
			macBytes[4] = lowNibble(incomingCommand[25]);
		} else {
			macBytes[1] = highNibble(incomingCommand[11]);
			macBytes[0] = lowNibble(incomingCommand[11]);
			macBytes[3] = highNibble(incomingCommand[12]);
			macBytes[2] = lowNibble(incomingCommand[12]);
			macBytes[5] = highNibble(incomingCommand[13]);
			macBytes[4] = lowNibble(incomingCommand[13]);
		}
		deviceManager.setScheduleByKind((byte) 13, macBytes);
		showToast(R.string.pwdfinish);
	}

	/**
	 * 返回当前时间, 格式为 20yy-M-d H:m:s
	 */
	public static String getTimeString() {
		// Fields are not zero padded, so minute 7 prints as "7"; the year is reduced modulo 2000
		// and printed after a literal "20". The result is stored with each alarm history row.
		Time time = new Time();
		time.setToNow();
		timeBytes[0] = (byte) (time.year % 2000);
		timeBytes[1] = (byte) (time.month + 1);
		timeBytes[2] = (byte) (time.monthDay);
		timeBytes[3] = (byte) (time.hour);
		timeBytes[4] = (byte) (time.minute);
		timeBytes[5] = (byte) (time.second);

		return "20" + timeBytes[0] + "-" + timeBytes[1] + "-"
				+ timeBytes[2] + " " + timeBytes[3] + ":"
				+ timeBytes[4] + ":" + timeBytes[5];
	}

	private void initName() {
		currentDeviceId = getString(R.string.ipcamera);
	}

	// 显示警报名称
	public void showAlarmNameDialog(int strId, String id) {
		// Fills eight fields from the stored zone names of id. Saving goes through
		// fifthClickListener, which writes to deviceIds[selectedIndex], so id should be that row's
		// id.
		View contentView = LayoutInflater.from(ListDeviceActivity.this)
				.inflate(R.layout.alarm_name_dialog_layout, null);
		alarmNameEdit1 = (EditText) contentView
				.findViewById(R.id.alarm_text_name1);
		alarmNameEdit2 = (EditText) contentView
				.findViewById(R.id.alarm_text_name2);
		alarmNameEdit3 = (EditText) contentView
				.findViewById(R.id.alarm_text_name3);
		alarmNameEdit4 = (EditText) contentView
				.findViewById(R.id.alarm_text_name4);
		alarmNameEdit5 = (EditText) contentView
				.findViewById(R.id.alarm_text_name5);
		alarmNameEdit6 = (EditText) contentView
				.findViewById(R.id.alarm_text_name6);
		alarmNameEdit7 = (EditText) contentView
				.findViewById(R.id.alarm_text_name7);
		alarmNameEdit8 = (EditText) contentView
				.findViewById(R.id.alarm_text_name8);

		alarmNames = deviceManager.getShineijiNames(id);

		alarmNameEdit1.setText(alarmNames[0]);
		alarmNameEdit2.setText(alarmNames[1]);
		alarmNameEdit3.setText(alarmNames[2]);
		alarmNameEdit4.setText(alarmNames[3]);
		alarmNameEdit5.setText(alarmNames[4]);
		alarmNameEdit6.setText(alarmNames[5]);
		alarmNameEdit7.setText(alarmNames[6]);
		alarmNameEdit8.setText(alarmNames[7]);

		AlertDialog.Builder builder = new AlertDialog.Builder(ListDeviceActivity.this,
				R.style.MyDialogStyle);
		builder.setTitle(strId).setView(contentView)
				.setNegativeButton(getString(R.string.softkey_cancel), null);
		builder.setPositiveButton(getString(R.string.save_label),
				fifthClickListener);
		builder.setCancelable(true);
		builder.show();
	}

	// 如果数据包是状态
	private boolean handleStatusReport(int type1, byte[] data, byte alarmLevel,
			byte foggyTime, byte netType, byte type, byte id) {
		// Applies a status report: the six bytes at offset type1 become the uppercase hex key,
		// alarmLevel is stored as the device value, and netType as its net kind. It returns true
		// in every case.
		byte[] macAddr = new byte[6];
		for (int i = 0; i < 6; i++) {
			macAddr[i] = data[type1 + i];
		}

		String macStr = bytesToMacString(macAddr);
		deviceManager.setControlValue(macStr, alarmLevel);
		// Callers pass 5 for 0xaa frames and 6 for 0xcc frames; getView draws these with the
		// new_local_line and new_remote_line icons.
		deviceManager.updateNetKind(macStr, netType);

		// For kind 11 foggyTime goes into the alarm column, which the heat row shows as the
		// current temperature.
		if (type == 11) {
			deviceManager.updateAlarm(macStr, foggyTime);
		}
		// With the top bit set, run() on a new thread clears that bit in the stored value about 2
		// s later and posts message 13 to redraw; until then kind 9 rows draw the bit as the
		// locker_open icon.
		if (type == 9 && (alarmLevel & 0x80) != 0) {
			pendingDeviceId = macStr;
			new Thread(this).start();
		}
		// Bit 0x08 raises the alarm popup with id as the zone head byte, as the room does, once
		// while the stored alarm flag is 0.
		if (type == 9 && (alarmLevel & 0x08) != 0 && deviceManager.getAlarm(macStr) == 0) {
			deviceManager.updateAlarm(macStr, (byte) 1);
			showAlarmPopup(macStr, id);
		}
		return true;
	}

	/** The alarm host's name and zone, the looping alarm sound and vibration, and a history row. */
	private void showAlarmPopup(String mac, byte zoneByte) {
		// Shows the alarm popup for mac. The looping sound starts only if none is playing, while
		// vibration and the history row are added on every call. Cancelling the popup silences
		// both; its OK button goes on to the alarm dialog through fourthClickListener.
		currentCommand = mac;
		// The zone index comes from Group1FolderActivity.findFlagIndex, minus one, to index the
		// names returned by getShineijiNames.
		String zone = deviceManager.getShineijiNames(mac)[Group1FolderActivity.findFlagIndex(zoneByte) - 1];
		View view = LayoutInflater.from(this).inflate(R.layout.alarm_info, null);
		((TextView) view.findViewById(R.id.alarm_info1)).setText(getString(R.string.alarmshineiji) + deviceManager.getName1(mac));
		((TextView) view.findViewById(R.id.alarm_info2)).setText(getString(R.string.alarmzone) + zone);
		if (!isPlaying) {
			isPlaying = true;
			if (mediaPlayer != null) {
				mediaPlayer.release();
			}
			mediaPlayer = MediaPlayer.create(this, R.raw.mldn);
			mediaPlayer.setLooping(true);
			mediaPlayer.start();
		}
		Notifier.vibrate(this, new long[] { 10, 100, 1000, 100 }, true);
		// loadAlarms reads this row back, time and zone, when the alarm dialog opens.
		deviceManager.insertAlarm(mac, getTimeString(), zone);
		new AlertDialog.Builder(this).setTitle(R.string.alarm).setIcon(R.drawable.alarm_pic).setView(view)
				.setPositiveButton(getString(R.string.look), fourthClickListener).setCancelable(true)
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						Notifier.cancel();
						if (mediaPlayer != null) {
							mediaPlayer.stop();
							isPlaying = false;
						}
					}
				}).show();
	}

	// 处理锁定或者解锁的情况
	private boolean handleCommandReply(int type1, byte[] data, byte alarmLevel,
			byte foggyTime) {
		// Handles a lock reply: 23 stores lock 1 and 24 stores lock 0 for the address at offset
		// type1. Any other code returns false, so the caller skips its redraw.
		byte[] macAddr = new byte[6];
		for (int i = 0; i < 6; i++) {
			macAddr[i] = data[type1 + i];
		}
		if (foggyTime == 23) {
			deviceManager.updateLock(macAddr, (byte) 1);
		} else if (foggyTime == 24) {
			deviceManager.updateLock(macAddr, (byte) 0);
		} else {
			return false;
		}
		return true;
	}

	/**
	 * 获取本机Mac地址
	 */
	public static void loadMacAddress(final Context context) {
		// Fills deviceAddr with the phone's Wi-Fi MAC. A known MAC is parsed at once. If it is
		// null and Wi-Fi is off, a background thread turns Wi-Fi on, polls up to 10 times 500 ms
		// apart, about 5 s, and turns Wi-Fi off again; deviceAddr may therefore still be unset
		// when this method returns.
		final WifiManager wifi = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		if (wifi == null) {
			return;
		}

		macAddress = wifi.getConnectionInfo().getMacAddress();
		// If Wi-Fi is on but the MAC is still null, nothing is done and deviceAddr keeps its
		// previous content.
		if ((macAddress != null) || wifi.isWifiEnabled()) {
			if (macAddress != null) {
				setDeviceAddr(macAddress);
			}
		} else {
			new Thread() {
				@Override
				public void run() {
					wifi.setWifiEnabled(true);
					for (int i = 0; i < 10; ++i) {
						macAddress = wifi.getConnectionInfo().getMacAddress();
						if (macAddress != null) {
							setDeviceAddr(macAddress);
							break;
						}
						try {
							Thread.sleep(500L);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
					}
					wifi.setWifiEnabled(false);
				}
			}.start();
		}
	}

	// 将Mac地址字符串解析到deviceAddr
	public static void setDeviceAddr(String macAddress) {
		// Parses colon-separated hex parts into deviceAddr; a part "1a" becomes 26. The string
		// must have at most six parts; with fewer, the remaining bytes keep their old values.
		byte[] macAddr = new byte[6];
		String[] macTemp = macAddress.split(":");
		for (int i = 0; i < macTemp.length; i++) {
			macAddr[i] = (byte) Integer.parseInt(macTemp[i], 16);
			deviceAddr[i] = macAddr[i];
		}
	}

	private void setFullScreen() {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * With a null array it returns the width in pixels; with an array it fills width and height
	 * and returns the density scale, so the meaning of the result depends on the argument.
	 */
	private float getScreenDensity(int[] screenSize) {
		DisplayMetrics metrics = new DisplayMetrics();
		Display display = getWindowManager().getDefaultDisplay();
		display.getMetrics(metrics);
		if (screenSize == null) {
			return metrics.widthPixels;
		}
		screenSize[0] = metrics.widthPixels;
		screenSize[1] = metrics.heightPixels;
		Log.d("EHOME", "density" + metrics.density);
		Log.d("EHOME", "WH0:" + screenSize[0] + " WH1:" + screenSize[1]);
		return metrics.density;
	}

	/**
	 * 点击设备事件
	 *
	 * @param position
	 */
	private void handleItemClick(int position, int buttonIndex) {
		// Handles a tap on one of a row's buttons (0, 1 or 2). Switch kinds flip the bit that
		// belongs to the tapped button and send the whole value, so the other outputs keep their
		// state; other kinds send fixed levels, step a setpoint, or open another screen. All sends
		// go through sendCommandWithByte with the device's net kind.
		Intent intent;
		// This local holds the device kind and hides the static network-type field of the same
		// name.
		byte deviceType = deviceManager.getKind(deviceIds[position]);
		byte deviceValue = deviceManager.getValue(deviceIds[position]);

		switch (deviceType) {
		case 1:
		case 7:
			// Flipping bit 0 keeps every other bit: value 0x05 becomes 0x04, and 0x04 becomes
			// 0x05.
			deviceValue = (deviceValue & 1) > 0 ? (byte) (deviceValue & 0xfe)
					: (byte) (deviceValue | 1);
			sendCommandWithByte(position, deviceValue, deviceManager
					.getNetKindOrDefault(deviceIds[position]));
			break;
		case 18:
			if (buttonIndex == 0) {
				deviceValue = (deviceValue & 1) > 0 ? (byte) (deviceValue & 0xfe)
						: (byte) (deviceValue | 1);
				sendCommandWithByte(position, deviceValue, deviceManager
						.getNetKindOrDefault(deviceIds[position]));
			} else if (buttonIndex == 2)
				logDebug("显示报警信息");
			break;
		// Kind 2 maps button 0 to bit 0 and button 2 to bit 1; button 1 does nothing. Value 0x03
		// with button 2 becomes 0x01.
		case 2:
			if (buttonIndex == 0) {
				deviceValue = (deviceValue & 1) > 0 ? (byte) (deviceValue & 0xfe)
						: (byte) (deviceValue | 1);
				sendCommandWithByte(position, deviceValue, deviceManager
						.getNetKindOrDefault(deviceIds[position]));
			} else if (buttonIndex == 2) {
				deviceValue = (deviceValue & 2) > 0 ? (byte) (deviceValue & 0xfd)
						: (byte) (deviceValue | 2);
				sendCommandWithByte(position, deviceValue, deviceManager
						.getNetKindOrDefault(deviceIds[position]));
			}
			break;
		// Kind 3 maps buttons 0, 1 and 2 to bits 0, 1 and 2; value 0x02 with button 2 becomes
		// 0x06.
		case 3:
			if (buttonIndex == 0) {
				deviceValue = (deviceValue & 1) > 0 ? (byte) (deviceValue & 0xfe)
						: (byte) (deviceValue | 1);
				sendCommandWithByte(position, deviceValue, deviceManager
						.getNetKindOrDefault(deviceIds[position]));
			} else if (buttonIndex == 1) {
				deviceValue = (deviceValue & 2) > 0 ? (byte) (deviceValue & 0xfd)
						: (byte) (deviceValue | 2);
				sendCommandWithByte(position, deviceValue, deviceManager
						.getNetKindOrDefault(deviceIds[position]));
			} else if (buttonIndex == 2) {
				deviceValue = (deviceValue & 4) > 0 ? (byte) (deviceValue & 0xfb)
						: (byte) (deviceValue | 4);
				sendCommandWithByte(position, deviceValue, deviceManager
						.getNetKindOrDefault(deviceIds[position]));
			}
			break;
		case 6:
			hasPendingDevices = true;
			connectionReady = true;
			intent = new Intent(ListDeviceActivity.this, IrMainActivity.class);
			intent.putExtra("irmac", deviceIds[position]);
			startActivity(intent);
			break;
		case 12:
			// A video view is opened only when none exists and the overlay is hidden. Otherwise
			// the click goes to closeVideoView.
			if (videoFragment == null && overlayLayout.getVisibility() != View.VISIBLE){
				try {
					 getOutputPath(deviceIds[position], position);
				} catch (Exception e) {
					Log.d("camera_ERROR", e.getMessage() + "");
				}
			} else{
				closeVideoView();
			}
			break;
		case 14:
			deviceValue = (deviceValue & 1) > 0 ? (byte) (deviceValue & 0xfe)
					: (byte) (deviceValue | 1);
			sendCommandWithByte(position, deviceValue, deviceManager
					.getNetKindOrDefault(deviceIds[position]));
			break;
		case 31:
			deviceValue = (deviceValue & 1) > 0 ? (byte) (deviceValue & 0xfe)
					: (byte) (deviceValue | 1);
			sendCommandWithByte(position, deviceValue, deviceManager
					.getNetKindOrDefault(deviceIds[position]));
			break;
		case 33:
			deviceValue = (deviceValue & 1) > 0 ? (byte) (deviceValue & 0xfe)
					: (byte) (deviceValue | 1);
			sendCommandWithByte(position, deviceValue, deviceManager
					.getNetKindOrDefault(deviceIds[position]));
			break;
		// Kind 5 sends level 30, 60 or 100 for the three buttons; getView chooses the lit icon
		// with thresholds at the same values. Any other button index sends 0.
		case 5:
			byte commnad = 0;
			if (buttonIndex == 0) {
				commnad = 30;
			} else if (buttonIndex == 1) {
				commnad = 60;
			} else if (buttonIndex == 2) {
				commnad = 100;
			}
			sendCommandWithByte(position, commnad, deviceManager
					.getNetKindOrDefault(deviceIds[position]));
			break;
		// Kind 8 sends 1, 2 or 4 for the three buttons, the bits getView tests to pick which icon
		// is lit.
		case 8:
			byte fancmd = 0;
			if (buttonIndex == 0) {
				fancmd = 1;
			} else if (buttonIndex == 1) {
				fancmd = 2;
			} else if (buttonIndex == 2) {
				fancmd = 4;
			}
			sendCommandWithByte(position, fancmd, deviceManager
					.getNetKindOrDefault(deviceIds[position]));
			break;
		// Kind 11: button 0 lowers the setpoint by one when it is at least 1, button 2 raises it
		// by one up to 99, and button 1 switches between 0 and 100. While the value is 0, buttons
		// 0 and 2 send nothing, so 0 behaves as off; 25 with button 2 sends 26.
		case 11:

			if (buttonIndex == 0) {
				if (deviceValue >= 1 && deviceValue != 0)
					sendCommandWithByte(position, (byte) (deviceValue - 1),
							deviceManager
									.getNetKindOrDefault(deviceIds[position]));

			} else if (buttonIndex == 2) {

				if (deviceValue <= 98 && deviceValue != 0)
					sendCommandWithByte(position, (byte) (deviceValue + 1),
							deviceManager
									.getNetKindOrDefault(deviceIds[position]));

			} else if (buttonIndex == 1) {
				if (deviceValue != 0) {
					sendCommandWithByte(position, (byte) (0), deviceManager
							.getNetKindOrDefault(deviceIds[position]));
				} else
					sendCommandWithByte(position, (byte) (100), deviceManager
							.getNetKindOrDefault(deviceIds[position]));
			}
			break;
		// Kind 9: button 0 opens the alarm mode dialog; button 2 sets bit 0x80 in the current
		// value and sends it, and handleStatusReport later has that bit cleared.
		case 9:
			if (buttonIndex == 0) {
				alarmIndex = position;
				showAlarmDialog(position);
			} else if (buttonIndex == 2) {
				alarmIndex = position;
				sendCommandWithByte(position, (byte) (deviceValue | 0x80),
						deviceManager.getNetKindOrDefault(deviceIds[position]));
			}
			break;
		// Folder rows open the folder screen; both the footer and the icon arrive here with button
		// 1.
		case 10:
			openGroupFolder(position);
			break;
		default:
			break;
		}
	}

	/**
	 * Builds camera login data from the row's stored names and starts a LoginThread in mode 0; its
	 * success message makes MessageHandler place a PlayVideoFragment in the overlay. The screen is
	 * split 50/50 and the loading text shown before the login finishes. A null id does nothing.
	 */
	private void getOutputPath(String macCode, int position) {
		if (macCode == null) {
			return;
		}
		DeviceInfo deviceInfo = new DeviceInfo();
		// The id must be decimal digits; otherwise Integer.valueOf throws, which handleItemClick
		// catches and logs.
		deviceInfo.setnDevID(Integer.valueOf(macCode));
		String[] addr = new String[2];
		String divclient = deviceManager.getName1(macCode);
		// Name slot 0 holds "ip-mac"; it is used only when splitting yields exactly two parts, the
		// first taken as IP and the second as MAC.
		if ((divclient != null) && (divclient.contains("-"))) {
			String[] temp = divclient.split("-");
			if ((temp != null) && (temp.length == 2)) {
				addr[0] = temp[0];
				addr[1] = temp[1];
			}
		}
		// Without a usable IP a fixed default address is used, and the MAC then stays null.
		if ((addr[0] == null) || (TextUtils.isEmpty(addr[0]))) {
			addr[0] = "192.168.1.1";
		}
		deviceInfo.setStrMac(addr[1]);
		deviceInfo.setStrIP(addr[0]);

		deviceInfo.setStrUsername(deviceManager.getName2(macCode));
		deviceInfo.setStrPassword(deviceManager.getName3(macCode));
		// Port, save type and domain are fixed or derived from the id; username and password come
		// from name slots 1 and 2.
		deviceInfo.setnPort(8800);
		deviceInfo.setnSaveType(deviceManager.getNetKindOrDefault(macCode));
		deviceInfo.setStrDomain(macCode + ".nvdvr.net");
		deviceInfo.setStrName(macCode);
		overlayLayout.setVisibility(View.VISIBLE);
		overlayLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.5f));

		gridView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.5f));
		emptyTipView.setVisibility(View.VISIBLE);
		emptyTipView.setText(getResources().getString(R.string.loading));

		LoginThread connectTask = new LoginThread(deviceInfo, 0);
		connectTask.start();
	}

	// 显示重命名面板
	private void showRenameDialog(int position, int buttonIndex) {
		// Opens showInputDialog prefilled with the current name of slot buttonIndex (0 to 2),
		// empty for any other slot. selectedIndex and currentType are stored so inputOkListener
		// can apply the rename to the right row and slot.
		debugLog("long: " + position + " " + buttonIndex);

		selectedIndex = position;
		currentType = buttonIndex;
		String deviceName = "";

		switch (buttonIndex) {
		case 0:
			deviceName = deviceManager.getName1(deviceIds[position]);
			break;
		case 1:
			deviceName = deviceManager.getName2(deviceIds[position]);
			break;
		case 2:
			deviceName = deviceManager.getName3(deviceIds[position]);
			break;
		default:
			break;
		}
		showInputDialog(16,
				R.string.newdevicename, deviceName);
	}

	/**
	 * Long press on a row's kind icon switches the device as a whole. Switch kinds go to 0 if any
	 * low-nibble bit is set, otherwise to the value that turns every output on: 1 for kinds 1 and
	 * 31, 3 for kind 2, 7 for kind 3. Level kinds jump between 0 and 100.
	 */
	private void handleItemAction(int position) {
		byte deviceKind = deviceManager.getKind(deviceIds[position]);
		byte deviceValue = deviceManager.getValue(deviceIds[position]);
		switch (deviceKind) {
		case 1:
		case 31:
			if ((deviceValue & 0x0F) != 0) {
				deviceValue = 0;
			} else {
				deviceValue = 1;
			}
			sendCommandWithByte(position, deviceValue, deviceManager
					.getNetKindOrDefault(deviceIds[position]));
			break;
		case 10:
			vibrate(60, -1);
			if (connection == null) {
				return;
			}
			// For folders the whole group is addressed with 30 as the last argument; a true result
			// shows the progress dialog and a false one the nodevice toast.
			if (connection.startGroupSend((byte) 0, deviceIds[position], 30)) {
				showProgress(false);
			} else {
				showToast(R.string.nodevice);
			}
			break;
		case 11:
			debugLog("heat kind click");
			break;
		// Kind 8 alternates: any value above 1 becomes 1, and 0 or 1 become 4.
		case 8:
			if (deviceValue > 1) deviceValue = 1;
			else
				deviceValue = 4;
			sendCommandWithByte(position, deviceValue, deviceManager
					.getNetKindOrDefault(deviceIds[position]));
			break;
		case 2:
			if ((deviceValue & 0x0F) != 0) {
				deviceValue = 0;
			} else {
				deviceValue = 3;
			}
			sendCommandWithByte(position, deviceValue, deviceManager
					.getNetKindOrDefault(deviceIds[position]));
			break;
		case 3:
			if ((deviceValue & 0x0F) != 0) {
				deviceValue = 0;
			} else {
				deviceValue = 7;
			}
			sendCommandWithByte(position, deviceValue, deviceManager
					.getNetKindOrDefault(deviceIds[position]));
			break;
		// Kinds 4 and 16 treat 9 or less as off and jump to 100, anything higher goes to 0; kind 5
		// below uses 29 as its threshold instead.
		case 4:
		case 16:
			if (deviceValue <= 9) {
				deviceValue = 100;
			} else {
				deviceValue = 0;
			}
			sendCommandWithByte(position, deviceValue, deviceManager
					.getNetKindOrDefault(deviceIds[position]));
			break;
		case 7:
		case 33:
			deviceValue = deviceValue > 0 ? (byte) (0) : (byte) (1);
			sendCommandWithByte(position, deviceValue, deviceManager
					.getNetKindOrDefault(deviceIds[position]));
			break;
		case 14:
			deviceValue = deviceValue > 0 ? (byte) (0) : (byte) (1);
			sendCommandWithByte(position, deviceValue, deviceManager
					.getNetKindOrDefault(deviceIds[position]));
			break;
		case 5:
			if (deviceValue < 29) {
				deviceValue = 100;
			} else {
				deviceValue = 0;
			}
			sendCommandWithByte(position, deviceValue, deviceManager
					.getNetKindOrDefault(deviceIds[position]));
			break;
		default:
			break;
		}
	}

	/**
	 * Tap on the kind icon opens the sheet that fits the device kind, keeping the row in
	 * selectedIndex for the sheet's buttons. Unknown kinds open nothing.
	 */
	private void handleItemSelect(int position) {
		selectedIndex = position;
		byte deviceType = deviceManager.getKind(deviceIds[position]);

		switch (deviceType) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 7:
		case 8:
		case 9:
		case 11:
		case 14:
		case 16:
		case 18:
		case 31:
		case 33: {
			showDeviceDialog();
			break;
		}

		case 6:
			showIrDialog();
			break;
		case 12:
			showCameraSettingDialog(position);

			break;
		case 13:
			showPictureOrDeleteDialog();
			break;
		case 10:
			showFolderDialog();
			break;

		default:
			return;
		}

	}

	// 初始化设备列表及拖动排序
	private void initGridView() {
		// Loads the ids, binds the adapter, and keeps deviceIds in step with deviceList whenever
		// DragGridView reports a move.
		bottomBar = (LinearLayout) findViewById(R.id.device_title_linearlayout);
		gridView = (DragGridView) findViewById(R.id.main_menu_gridview);
		loadDevices();
		adapter = new DeviceAdapter(this, deviceList,
				R.layout.new_light_list_item_layout, null, null);
		gridView.setAdapter(adapter);

		gridView.setOnChangeListener(new DragGridView.OnChangeListener() {
			@Override
			public void onItemMoved(int fromPosition, int toPosition) {
				HashMap<String, Object> tempItem = deviceList.get(fromPosition);
				// Adjacent swaps carry the moved map one place at a time; moving from 1 to 3 swaps
				// (1,2) and then (2,3).
				if (fromPosition < toPosition) {
					for (int i = fromPosition; i < toPosition; ++i) {
						Collections.swap(deviceList, i, i + 1);
					}
				} else if (fromPosition > toPosition) {
					for (int i = fromPosition; i > toPosition; --i) {
						Collections.swap(deviceList, i, i - 1);
					}
				}
				// deviceIds is shifted the same way, so each id stays aligned with its row.
				String temp = deviceIds[fromPosition];
				if (fromPosition < toPosition) {
					System.arraycopy(deviceIds, fromPosition + 1, deviceIds, fromPosition, toPosition - fromPosition);
				} else {
					System.arraycopy(deviceIds, toPosition, deviceIds, toPosition + 1, fromPosition - toPosition);
				}
				// Trace for ids [a,b,c,d] moved from 1 to 3: temp holds b, c and d shift down to
				// give [a,c,d,d], and this write gives [a,c,d,b]. The new order reaches the
				// database only when moreClickListener leaves drag mode.
				deviceIds[toPosition] = temp;

				deviceList.set(toPosition, tempItem);
				adapter.notifyDataSetChanged();
			}
		});

	}

	/**
	 * Compares exactly the first six bytes; both arrays need at least six, and any longer tail is
	 * ignored.
	 */
	public static boolean isSameMac(byte[] a, byte[] b) {
		for (int i = 0; i < 6; ++i) {
			if (a[i] != b[i])
				return false;
		}
		return true;
	}

	public void onPermissionsResult(int requestCode, String[] permissions,
											int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

	}



	private boolean isVisible = true;
	private int lastSelectedIndex;
	private TextView countView;
	private int pageIndex;





	int position;

	/**
	 * Result of the icon picker started with code 13. The zero-based index is stored plus one for
	 * the row and button saved by the long press, because getDeviceIconRes reserves 0 for the
	 * default icon; picker index 0 is stored as 1. An index equal to itemIds.length stores
	 * nothing.
	 */
	public void handleDeviceResult(int requestCode, int resultCode,
									  Intent data) {
		Log.d("base_activity", "onActivity1");
		int index = 0;
		if (resultCode == RESULT_OK && requestCode == 13) {
			index = data.getExtras().getInt("result");
			if (index != itemIds.length) {
				deviceManager
						.updateImage(deviceIds[lastSelectedIndex], index + 1, pressKind);
				refreshList();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onImageCropped(Intent data) {
		refreshList();
	}

	/**
	 * Formats six bytes as 12 uppercase hex digits with no separators; a negative byte is lifted
	 * by 256 first, so -1 becomes 255 and prints "FF". These strings are the keys under which
	 * deviceManager stores devices.
	 */
	public static String bytesToMacString(byte[] accountID) {
		StringBuffer mac = new StringBuffer();
		int i = accountID[0];
		if (accountID[0] < 0)
			i = accountID[0] + 256;
		mac.append(toHexDigit(i / 16) + toHexDigit(i % 16));
		for (int m = 1; m < 6; m++) {
			int n = accountID[m];
			if (accountID[m] < 0)
				n = accountID[m] + 256;
			mac.append(toHexDigit(n / 16) + toHexDigit(n % 16));
		}
		return mac.toString();
	}

	/**
	 * Shows a new waiting dialog and keeps it in progressDialog. Every caller passes false, which
	 * lets resetBusy dismiss it; each call replaces the field, so resetBusy reaches only the
	 * latest dialog.
	 */
	private void showProgress(boolean flag) {
		isVisible = flag;
		progressDialog = ProgressDialog.show(ListDeviceActivity.this, null,
				getString(R.string.waiting));
		new Thread() {
			@Override
			public void run() {
			}
		}.start();
		progressDialog.show();
	}

	/**
	 * Removes grid rows from the end until none remain, redrawing after each. deviceIds is left as
	 * it is, so its entries are stale until the next load or add overwrites them.
	 */
	@SuppressWarnings("unused")
    private void removeAllDevices() {
		while (deviceList.size() > 0) {
			int i = deviceList.size() - 1;
			
			Log.d("IRSWITCH", "删除设备 " + i + " " + deviceIds[i] + " " + deviceManager.getKind(deviceIds[i]));
			deviceList.remove(i);
			if (deviceManager.getKind(deviceIds[i]) == 6) {
				Log.d("IRSWITCH", "删除设备");
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Rebuilds deviceIds and deviceList from the control rows whose groupkind is 0. Column 0 gives
	 * the kind and column 38 the id; folders (kind 10) are listed but not counted in deviceCount2,
	 * which sets the title. A read error ends the loop silently, and the database is always
	 * closed.
	 */
	private void loadDevices() {
		deviceIds = new String[100];
		deviceList.clear();

		// busy-wait until the database can be opened
		while (!deviceManager.createControlTable())
			;
		deviceCount2 = 0;
		String s[] = new String[100];
		int i = 0;
		HashMap<String, String> h1 = new HashMap<String, String>();
		// h1 maps each id to itself; the grid is then built by walking s in read order.
		try {
			// 从SQLite读取配置表
			 deviceManager.cursor = deviceManager.database
			 .rawQuery("select * from control where groupkind = 0",
			 null);
			while (deviceManager.cursor.moveToNext()) {
				byte kind = (byte) deviceManager.cursor.getInt(0);
				if (kind < 1) {
					if (kind >= 12)
						continue;
				}

				s[i] = deviceManager.cursor.getString(38);
				h1.put(s[i], s[i]);
				i++;
				if (kind != 10) {
					deviceCount2++;
				}
			}
		} catch (Exception ex) {
			ex.getMessage();
		} finally {
			deviceManager.closeDatabase();
		}

		setTitleWithCount(getResources().getString(R.string.devicelist_label),
				deviceCount2);

		i = 0;
		// Each map gets the id under "StringMac", the key getView reads.
		for (; i < h1.size(); i++) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			
			deviceIds[i] = (String) h1.get(s[i]);
			item.put("StringMac", deviceIds[i]);
			deviceList.add(item);
		}
		h1.clear();
	}

	/**
	 * Appends the count in parentheses only when it is positive: prefix P with 3 gives "P(3)",
	 * with 0 just "P". countView must already be bound, which initViews2 does.
	 */
	private void setTitleWithCount(String prefix, int count) {
		Object title = prefix;
		if (count > 0) {
			String format = "%s(%d)";
			title = String.format(Locale.US, format, prefix, count);
		}
		countView.setText((CharSequence) title);
	}

	/**
	 * Appends the id of every groupkind 1 row to deviceIds starting at deviceCount, which the
	 * caller must set first; these and the grid rows share the 100 slots of deviceIds.
	 */
	private void loadGroupOneDevices() {
		String mac;
		String sql;

		while (!deviceManager.createControlTable())
			;
		try {
			// 从SQLite读取配置表
			sql = String.format(Locale.US,
					"select * from control where groupkind = 1");
			deviceManager.cursor = deviceManager.database
					.rawQuery(sql, null);
			while (deviceManager.cursor.moveToNext()) {
				mac = deviceManager.cursor.getString(38);
				deviceIds[deviceCount] = mac;
				deviceCount++;
			}
		} catch (Exception ex) {
			ex.getMessage();
		} finally {
			deviceManager.closeDatabase();
		}
	}

	/**
	 * Copies one control row into kind (22 bytes) and info (17 strings) for reinsertion: integer
	 * columns 0, 1, 6 to 12 and 25 to 37 go to kind, text columns 2 to 5 and 38 to 50 to info. If
	 * several rows match, the last one wins; if none match, the arrays stay as passed in.
	 */
	public void loadDeviceInfo(String mac, byte[] kind, String[] info) {
		String sql;

		while (!deviceManager.createControlTable())
			;
		try {
			// 从SQLite读取配置表
			sql = "select * from control where macstring = ?";
			deviceManager.cursor = deviceManager.database
					.rawQuery(sql, new String[] { mac });

			while (deviceManager.cursor.moveToNext()) {
				kind[0] = (byte) deviceManager.cursor.getInt(0);
				kind[1] = (byte) deviceManager.cursor.getInt(1);
				info[0] = deviceManager.cursor.getString(2);
				info[1] = deviceManager.cursor.getString(3);
				info[2] = deviceManager.cursor.getString(4);
				info[3] = deviceManager.cursor.getString(5);
				kind[2] = (byte) deviceManager.cursor.getInt(6);
				kind[3] = (byte) deviceManager.cursor.getInt(7);
				kind[4] = (byte) deviceManager.cursor.getInt(8);
				kind[5] = (byte) deviceManager.cursor.getInt(9);
				kind[6] = (byte) deviceManager.cursor.getInt(10);
				kind[7] = (byte) deviceManager.cursor.getInt(11);
				kind[8] = (byte) deviceManager.cursor.getInt(12);
				kind[9] = (byte) deviceManager.cursor.getInt(25);
				kind[10] = (byte) deviceManager.cursor.getInt(26);
				kind[11] = (byte) deviceManager.cursor.getInt(27);
				kind[12] = (byte) deviceManager.cursor.getInt(28);
				kind[13] = (byte) deviceManager.cursor.getInt(29);
				kind[14] = (byte) deviceManager.cursor.getInt(30);
				kind[15] = (byte) deviceManager.cursor.getInt(31);
				kind[16] = (byte) deviceManager.cursor.getInt(32);
				kind[17] = (byte) deviceManager.cursor.getInt(33);
				kind[18] = (byte) deviceManager.cursor.getInt(34);
				kind[19] = (byte) deviceManager.cursor.getInt(35);
				kind[20] = (byte) deviceManager.cursor.getInt(36);
				kind[21] = (byte) deviceManager.cursor.getInt(37);
				info[4] = deviceManager.cursor.getString(38);
				info[5] = deviceManager.cursor.getString(39);
				info[6] = deviceManager.cursor.getString(40);
				info[7] = deviceManager.cursor.getString(41);
				info[8] = deviceManager.cursor.getString(42);
				info[9] = deviceManager.cursor.getString(43);
				info[10] = deviceManager.cursor.getString(44);
				info[11] = deviceManager.cursor.getString(45);
				info[12] = deviceManager.cursor.getString(46);
				info[13] = deviceManager.cursor.getString(47);
				info[14] = deviceManager.cursor.getString(48);
				info[15] = deviceManager.cursor.getString(49);
				info[16] = deviceManager.cursor.getString(50);
			}
		} catch (Exception ex) {
			ex.getMessage();
		} finally {
			deviceManager.closeDatabase();
		}
	}

	/**
	 * Single-field dialog whose OK runs inputOkListener. maxLength caps the text with a
	 * LengthFilter; below 30 the field is single line, and exactly 6 asks for digits. The counter
	 * reads "max / typed" and is rewritten after every edit.
	 */
	@SuppressWarnings("deprecation")
	public void showInputDialog(final int maxLength, int title,
			String inputString) {
		final String format = "%d / %d";
		LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView = factory.inflate(R.layout.input_dialog_layout,
				null);

		inputEdit = (EditText) textEntryView.findViewById(R.id.input_editText);
		if (inputString != null)
			inputEdit.setText((CharSequence) inputString);
		int length = 0;
		String format2 = String.format(Locale.US, format, maxLength, length);
		final TextView charView = (TextView) textEntryView
				.findViewById(R.id.input_char_num_textView);
		charView.setText((CharSequence) format2);

		if (maxLength < 30) {
			inputEdit.setSingleLine(true);
			if (maxLength == 6)
				inputEdit.setInputType(2); // number
			else
				inputEdit.setInputType(1);
		} else {
			inputEdit.setSingleLine(false);
			inputEdit.setInputType(16);
		}

		inputEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				maxLength) });
		inputEdit.addTextChangedListener(new TextWatcher() {
			@Override
			@SuppressLint("DefaultLocale")
			public void afterTextChanged(Editable s) {
				String text = String.format(Locale.US, format,
						maxLength, inputEdit.getText().toString().length());
				if (text != null)
					charView.setText((CharSequence) text);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

		});
		// With prefilled text the field takes focus and the cursor goes to its end, so typing
		// appends.
		if (inputString != null) {
			inputEdit.requestFocus();
			inputEdit.setSelection(inputString.length()); // 从光标处输入
		}

		AlertDialog.Builder dialog = new AlertDialog.Builder(this,
				R.style.MyDialogStyle); 
		
		dialog.setTitle(getString(title)).setIcon(R.drawable.room_icon)
				.setView(textEntryView)
				.setNegativeButton(getString(R.string.softkey_cancel), // "取消"
						cancelListener);

		dialog.setPositiveButton(getString(R.string.softkey_ok), // "确定"
				this.inputOkListener);
		dialog.setCancelable(true);
		dialog.show();
	}

	/**
	 * Same dialog as showInputDialog, but OK creates a folder through nameAddListener.
	 */
	@SuppressLint("DefaultLocale")
	public void showEditDialog(final int maxLength, int title, String inputString) {
		final String format = "%d / %d";
		LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView = factory.inflate(R.layout.input_dialog_layout,
				null);

		inputEdit = (EditText) textEntryView.findViewById(R.id.input_editText);
		if (inputString != null)
			inputEdit.setText((CharSequence) inputString);
		int length = 0;
		String format2 = String.format(Locale.US, format, maxLength, length);
		final TextView charView = (TextView) textEntryView
				.findViewById(R.id.input_char_num_textView);
		charView.setText((CharSequence) format2);

		if (maxLength < 30) {
			inputEdit.setSingleLine(true);
			if (maxLength == 6)
				inputEdit.setInputType(2); // number
			else
				inputEdit.setInputType(1);
		} else {
			inputEdit.setSingleLine(false);
			inputEdit.setInputType(16);
		}

		inputEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				maxLength) });
		inputEdit.addTextChangedListener(new TextWatcher() {
			@Override
			@SuppressLint("DefaultLocale")
			public void afterTextChanged(Editable s) {
				String text = String.format(Locale.US, format,
						maxLength, inputEdit.getText().toString().length());
				if (text != null)
					charView.setText((CharSequence) text);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});

		if (inputString != null) {
			inputEdit.requestFocus();
			inputEdit.setSelection(inputString.length());
		}

		AlertDialog.Builder dialog = new AlertDialog.Builder(this,
				R.style.MyDialogStyle);
		
		dialog.setTitle(getString(title)).setIcon(R.drawable.room_icon)
				.setView(textEntryView)
				.setNegativeButton(getString(R.string.softkey_cancel),
						cancelListener);

		dialog.setPositiveButton(getString(R.string.softkey_ok), nameAddListener);
		dialog.setCancelable(true);
		dialog.show();
	}

	/**
	 * Uses the window token of the last inflated inputEdit, so it must only run after an input
	 * dialog has been created.
	 */
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
	}

	/**
	 * Rewrites each map's "StringMac" from deviceIds and redraws; because getView reads every
	 * value from the database, this also shows changes stored by replies.
	 */
	private void refreshList() {
		HashMap<String, Object> findItem;
		for (int i = 0; i < deviceList.size(); i++) {
			findItem = deviceList.get(i);
			findItem.put("StringMac", deviceIds[i]);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Appends one row at the end of both structures; the 100 slots of deviceIds bound how many
	 * rows can exist.
	 */
	private void addDevice(String macString) {
		int index = deviceList.size();
		deviceIds[index] = macString;
		HashMap<String, Object> item = new HashMap<String, Object>();
		item.put("StringMac", macString);
		deviceList.add(item);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Removes row index and shifts later ids left so the two structures stay aligned; with 4 rows
	 * and index 1, ids 2 and 3 move to 1 and 2. The last old slot keeps a copy, but it lies beyond
	 * the list size and is not read.
	 */
	private void removeDevice(int index) {
		int size = deviceList.size();
		if (size > 0) {
			int i;
			deviceList.remove(index);
			for (i = index; i < size - 1; i++) {
				deviceIds[i] = deviceIds[i + 1];
				debugLog("index: " + index + " i:" + i + " size-1:" + (size - 1));
			}
			refreshList();
		}
	}

	/**
	 * Sends data as the new value of row deviceIndex. It does nothing while busy and shows a toast
	 * without a connection or network; otherwise it sets busy and shows progress until a reply, a
	 * timeout or another handler message calls resetBusy.
	 */
	private void sendCommandWithByte(int deviceIndex, byte data, int styleId1) {

		if (busy) {
			return;
		}
		deviceType = mapStatusCode(getNetworkType(ListDeviceActivity.this));
		if ((connection != null) && (deviceType != 0)) {
			busy = true;

			// port and frame kind depend on the network type and the device style
			if (deviceType != 2)
			{
				pageIndex = 80;
				commandByte = 6;
			} else {
				// Only on Wi-Fi does a device with net kind 5 get 8866 and frame byte 5; every
				// other case uses 80 and 6. A device last seen with net kind 6 therefore uses 80
				// even on Wi-Fi.
				if (styleId1 == 5) {
					pageIndex = 8866;
					commandByte = 5;
				} else {
					pageIndex = 80;
					commandByte = 6;
				}
			}

			// send command to device
			byte kind = deviceManager.getKind(deviceIds[deviceIndex]) ;
			// Progress is shown before the send so a fast reply's resetBusy finds the dialog to
			// dismiss.
			showProgress(false);

			connection.sendTimedCommand(
					deviceManager.getMacBytes(deviceIds[deviceIndex]), pageIndex, kind,
					data, deviceAddr, commandByte);
		} else {
			CommonUtils.showToast(getResources().getString(R.string.connectnetandcheck), ListDeviceActivity.this);
		}
	}

	/**
	 * Variant that carries a byte array; it checks busy but does not set it, so it never blocks a
	 * later send.
	 */
	private void sendCommandWithData(int deviceIndex, int styleId1, byte[] data) {
		if (busy) {
			return;
		}
		deviceType = mapStatusCode(getNetworkType(ListDeviceActivity.this));
		if ((connection != null) && (deviceType != 0)) {
			if (deviceType != 2)
			{
				pageIndex = 80;
				commandByte = 6;
			} else {
				if (styleId1 == 5) {
					pageIndex = 8866;
					commandByte = 5;
				} else {
					pageIndex = 80;
					commandByte = 6;
				}
			}
			showProgress(false);

			byte kind = deviceManager.getKind(deviceIds[deviceIndex]);
			connection.sendDeviceCommand(deviceManager.getMacBytes(deviceIds[deviceIndex]), pageIndex,
					kind, data, deviceAddr, commandByte);
		} else {
			CommonUtils.showToast(getResources().getString(R.string.connectnetandcheck), this);
		}
	}

	/**
	 * Variant that carries an int, used by the port and server sheets (8000, for example); like
	 * sendCommandWithData it checks busy without setting it.
	 */
	private void sendCommandWithValue(int deviceIndex, int styleId1, int value) {
		if (busy) {
			return;
		}
		deviceType = mapStatusCode(getNetworkType(ListDeviceActivity.this));
		if ((connection != null) && (deviceType != 0)) {
			if (deviceType != 2)
			{
				pageIndex = 80;
				commandByte = 6;
			} else {
				if (styleId1 == 5) {
					pageIndex = 8866;
					commandByte = 5;
				} else {
					pageIndex = 80;
					commandByte = 6;
				}
			}
			showProgress(false);

			byte kind = deviceManager.getKind(deviceIds[deviceIndex]);
			connection.sendValueCommand(deviceManager.getMacBytes(deviceIds[deviceIndex]), pageIndex,
					kind, value, deviceAddr, commandByte);
		} else {
			CommonUtils.showToast(getResources().getString(R.string.connectnetandcheck), this);
		}
	}

	/**
	 * Sends a flagged command with only a connection check: no busy guard and no network check.
	 * The lock buttons use it, and the 8866/80 choice depends on the device's net kind alone.
	 */
	private void sendCommandDirectly(int deviceIndex, byte data, int styleId1) {
		if (connection == null) {
			return;
		}
		if (styleId1 == 5) {
			pageIndex = 8866;
			commandByte = 5;
		} else {
			pageIndex = 80;
			commandByte = 6;
		}
		showProgress(false);

		byte kind = deviceManager.getKind(deviceIds[deviceIndex]);
		connection.sendCommandWithFlag(true, deviceManager.getMacBytes(deviceIds[deviceIndex]),
				pageIndex, kind, data, deviceAddr, commandByte);
	}

	/**
	 * Clears busy and dismisses the dialog shown by showProgress(false) once; isVisible goes back
	 * to true so a second call does not dismiss again.
	 */
	private void resetBusy() {
		busy = false;
		if (!isVisible) {
			progressDialog.dismiss();
			isVisible = true;
		}
	}
	
	/**
	 * Binds the title view, the more button and the refresh button with their listeners.
	 */
	private void initViews2()
	{
		countView = (TextView) findViewById(R.id.device_title);
		moreButton = (Button) findViewById(R.id.device_more);
		backButton = (ImageButton) findViewById(R.id.device_reflash);
		backButton.setOnClickListener(firstViewClickListener);
		moreButton.setOnClickListener(moreClickListener);	
	}
	
	/**
	 * The sheet is shown before its window content is set, because show() installs the default
	 * dialog layout, which setContentView then replaces.
	 */
	private void showMoreDialog() {
		dialog4 = new AlertDialog.Builder(this, R.style.MyDialogStyle).create();
		dialog4.show();
		dialog4.setCancelable(true);
		Window window = dialog4.getWindow();
		window.setContentView(R.layout.alldialog);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		// 设置窗口弹出动画
		window.setWindowAnimations(R.style.AnimBottom);
		
		Button btn1 = (Button) window.findViewById(R.id.all_btn1);
		Button btn2 = (Button) window.findViewById(R.id.all_btn2);
		Button btn3 = (Button) window.findViewById(R.id.all_btn3);
		// The camera button and the sorting button are hidden, so only folder, collect, delete-all
		// and cancel are reachable.
		btn3.setVisibility(View.GONE);
		Button btn4 = (Button) window.findViewById(R.id.all_btn4);
		Button btn5 = (Button) window.findViewById(R.id.all_sorting);
		btn5.setVisibility(View.GONE);
		btn5.setEnabled(false);
		btn1.setOnClickListener(addMenuListener);
		btn2.setOnClickListener(addMenuListener);
		btn3.setOnClickListener(addMenuListener);
		btn4.setOnClickListener(addMenuListener);
		// Enters drag mode only when the title count is positive, and relabels the more button so
		// its next press saves the order.
		btn5.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog4.cancel();
				if (deviceCount2 <= 0) {
					return;
				} else {
					moreButton.setText(R.string.finish);
					countView.setText(getResources().getString(
							R.string.editmode));
					UiState.dragMode = true;
				}
			}
		});

		Button btn6 = (Button) window.findViewById(R.id.all_cancel);
		btn6.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog4.cancel();
			}
		});

	}
	
	private void showIrDialog() {
		dialog4 = new AlertDialog.Builder(this, R.style.MyDialogStyle).create();
		dialog4.show();
		dialog4.setCancelable(true);
		Window window = dialog4.getWindow();
		window.setContentView(R.layout.irdialog);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		// 设置窗口弹出动画
		window.setWindowAnimations(R.style.AnimTop);
		
		Button btn1 = (Button) window.findViewById(R.id.ir_btn1);
		Button btn2 = (Button) window.findViewById(R.id.ir_btn2);
		Button btn3 = (Button) window.findViewById(R.id.ir_btn3);
		Button btn4 = (Button) window.findViewById(R.id.ir_btn4);
		Button btn5 = (Button) window.findViewById(R.id.ir_btn5);
		
		// The lock button's label reflects the stored lock when the sheet opens, matching what its
		// press will send.
		if(deviceManager.getLock(deviceIds[selectedIndex]) == 1) {
			btn1.setText(R.string.unlocklabel);
		} else {
			btn1.setText(R.string.addlocklabel);
		}
		btn1.setOnClickListener(fourthViewClickListener);
		btn2.setOnClickListener(fourthViewClickListener);
		btn3.setOnClickListener(fourthViewClickListener);
		btn4.setOnClickListener(fourthViewClickListener);
		btn5.setOnClickListener(fourthViewClickListener);
		
		Button btn6 = (Button) window.findViewById(R.id.ir_cancel);
		btn6.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog4.cancel();
			}
		});
	}
	
	/**
	 * Message dialog whose confirm button closes the video view; MessageHandler uses it for login
	 * failures.
	 */
	private void showConfirmDialog(String title, String content) {
		final MessageDialog dialog = new MessageDialog(this, 8);
		dialog.setTitleText(title)
		.setContentText(content)
		.setConfirmText(this.getResources().getString(R.string.dialog_ok))
		.setConfirmClickListener(new MessageDialog.DialogClickListener() {
			
			@Override
			public void onClick(MessageDialog clickedDialog) {
				closeVideoView();
				dialog.dismiss();
			}
		}).show();
	}
	
	/**
	 * Releases the player before the fragment is removed, so playback stops first. Nulling
	 * videoFragment lets the next camera tap open a new one, since handleItemClick checks it
	 * together with the overlay's visibility.
	 */
	public void closeVideoView() {
		if (videoFragment != null) {
			videoFragment.releasePlayer();
			fragmentManager = getFragmentManager();
			fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.remove(videoFragment);
			fragmentTransaction.commit();
			videoFragment = null;
		}
		overlayLayout.setVisibility(View.GONE);
		emptyTipView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Shows the given id in the message button of a small sheet.
	 */
	private void showDeviceInfo(String content) {
		dialog4 = new AlertDialog.Builder(this, R.style.MyDialogStyle).create();
		dialog4.show();
		dialog4.setCancelable(true);
		Window window = dialog4.getWindow();
		window.setContentView(R.layout.deviceinfodialog);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		
		Button btn = (Button) window.findViewById(R.id.deviceinfo_message);
		btn.setText(getString(R.string.deviceinfo) + ": " + content);
		
		btn = (Button) window.findViewById(R.id.deviceinfo_ok);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog4.cancel();
			}
		});
	}

	/**
	 * Count shown in the title. loadDevices sets it, the delete paths lower it, and the sorting
	 * button needs it positive.
	 */
	int deviceCount2;
	private ImageButton imageButton;
	private ImageView iconImage;
	private ImageView stateImage;
	private ImageView arrowImage;
	private boolean firstShow = true;
	String currentId;


	/**
	 * Deletion confirmation for deviceIds[selectedIndex]. A non-folder loses its IR tables when it
	 * is kind 6, its control row and its picture, and the count drops by one; a folder deletes its
	 * group devices and its picture, and the count drops by its member count.
	 */
	private void showDeleteDeviceDialog() {
		dialog4 = new AlertDialog.Builder(this,R.style.MyDialogStyle)
				.create();
		dialog4.show();
		dialog4.setCancelable(true);

		Window window = dialog4.getWindow();
		window.setContentView(R.layout.deletedialog);
		window.setLayout(-1, -2);
		window.setWindowAnimations(R.style.AnimTop);
		Button messageBtn = (Button) window.findViewById(R.id.delete_message);
		messageBtn.setText(R.string.suredelectlabel);

		Button cancelBtn = (Button) window.findViewById(R.id.delete_cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				dialog4.cancel();
			}
		});

		Button okBtn = (Button) window.findViewById(R.id.delete_ok);
		okBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog4.cancel();
				int kind = deviceManager.getKind(deviceIds[selectedIndex]);
				debugLog("kind: " + kind);
				if (kind != 10) {// 删除非 群组设备
					// IR devices own two extra tables, named by the id and by the id plus "ir",
					// dropped before the row itself.
					if (deviceManager.getKind(deviceIds[selectedIndex]) == 6) {
						deviceManager
								.dropIrTable(deviceIds[selectedIndex]);
						deviceManager
								.dropIrTable(deviceIds[selectedIndex] + "ir");
					}

					deviceManager.deleteControlByMac(deviceIds[selectedIndex]);

					String sdState = Environment.getExternalStorageState();
					File file = new File(Environment
							.getExternalStorageDirectory()
							+ "/AMYPIC",
							deviceIds[selectedIndex] + ".jpg");
					if (sdState.equals(Environment.MEDIA_MOUNTED)) {
						if (file.exists()) {
							file.delete();
						}
					}

					// The grid row goes last, because removeDevice shifts deviceIds and the steps
					// above read the id at selectedIndex.
					removeDevice(selectedIndex);
					deviceCount2--;
					ListDeviceActivity.this.setTitleWithCount(
							getResources().getString(
									R.string.devicelist_label), deviceCount2);

				} else {
					// Members are counted before deleteGroupDevices runs, so the count covers the
					// rows about to be removed.
					byte number = deviceManager.countGroupMembers(deviceIds[selectedIndex]);
					deviceManager
							.deleteGroupDevices(deviceIds[selectedIndex]);
					String sdState = Environment.getExternalStorageState();
					File file = new File(Environment
							.getExternalStorageDirectory()
							+ "/AMYPIC",
							deviceIds[selectedIndex] + ".jpg");
					if (sdState.equals(Environment.MEDIA_MOUNTED)) {
						if (file.exists()) {
							file.delete();
						}
					}
					removeDevice(selectedIndex);
					deviceCount2 -= number;
					ListDeviceActivity.this.setTitleWithCount(
							getResources().getString(
									R.string.devicelist_label), deviceCount2);

				}

			}
		});
	}

	/**
	 * Delete-all confirmation. IR tables are dropped first, while getKind can still find each
	 * device's kind; then the control table is cleared, the grid emptied and the title reset to no
	 * count.
	 */
	private void showDeleteAllDialog() {
		dialog4 = new AlertDialog.Builder(this,R.style.MyDialogStyle)
				.create();
		dialog4.show();
		dialog4.setCancelable(true);

		Window window = dialog4.getWindow();
		window.setContentView(R.layout.deletedialog);
		window.setLayout(-1, -2);
		window.setWindowAnimations(R.style.AnimTop);
		Button messageBtn = (Button) window.findViewById(R.id.delete_message);
		messageBtn.setText(R.string.delectallala);

		Button cancelBtn = (Button) window.findViewById(R.id.delete_cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				dialog4.cancel();
			}
		});

		Button okBtn = (Button) window.findViewById(R.id.delete_ok);
		okBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog4.cancel();

				int size = deviceList.size();

				for (int i = 0; i < size; i++) {
					if (deviceManager.getKind(deviceIds[i]) == 6) {
						deviceManager.dropIrTable(deviceIds[i]);
						deviceManager.dropIrTable(deviceIds[i] + "ir");
					}
				}

				deviceManager.clearControl();

				removeAllDevices();
				deviceCount2 = 0;
				ListDeviceActivity.this.setTitleWithCount(
						getResources().getString(R.string.devicelist_label), 0);
			}
		});

	}

	/**
	 * Icon sheet for one button: index is the row and position the button slot. Choosing an icon
	 * starts the picker from the parent with code 13, handled by handleDeviceResult with the row
	 * and slot saved by the long press. Rename opens showRenameDialog for the slot, and the third
	 * button stores 0, the default icon.
	 */
	private void showPictureDialog(final int index, final int position) {
		dialog4 = new AlertDialog.Builder(this,R.style.MyDialogStyle)
				.create();
		dialog4.show();
		dialog4.setCancelable(true);

		Window window = dialog4.getWindow();
		window.setContentView(R.layout.picturedialog);
		window.setLayout(-1, -2);
		window.setWindowAnimations(R.style.AnimBottom);

		Button cameraBtn = (Button) window.findViewById(R.id.picture_btn1);
		cameraBtn.setText(R.string.changeicon);
		Button folderBtn = (Button) window.findViewById(R.id.picture_btn2);
		folderBtn.setText(R.string.changename);
		Button deleteBtn = (Button) window.findViewById(R.id.picture_btn3);

		cameraBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ListDeviceActivity.this.dialog4.cancel();
				{
					Intent it = new Intent();
					it.setClass(ListDeviceActivity.this,
							ChangeDeviceIconActivity.class);
					Bundle bundle = new Bundle();
					bundle.putBoolean("true", true);
					it.putExtras(bundle);
					getParent().startActivityForResult(it, 13);
				}
			}
		});
		folderBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ListDeviceActivity.this.dialog4.cancel();
				ListDeviceActivity.this.showRenameDialog(index, position);
			}
		});

		deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ListDeviceActivity.this.dialog4.cancel();
				ListDeviceActivity.this.deviceManager.updateImage(
						ListDeviceActivity.this.deviceIds[index], 0, position);
				ListDeviceActivity.this.refreshList();
				Log.d("IRSWITCH", "delete picture");
			}
		});

		Button cancelBtn = (Button) window.findViewById(R.id.picture_cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ListDeviceActivity.this.dialog4.cancel();
			}
		});
	}

	/**
	 * Picture sheet for deviceIds[selectedIndex]. The first two buttons call choosePicture with
	 * false or true; the third deletes AMYPIC/<id>.jpg, which getView otherwise draws over the
	 * kind icon, and redraws only if the file existed.
	 */
	private void showPictureSourceDialog() {
		dialog4 = new AlertDialog.Builder(this,R.style.MyDialogStyle)
				.create();
		dialog4.show();
		dialog4.setCancelable(true);

		Window window = dialog4.getWindow();
		window.setContentView(R.layout.picturedialog);
		window.setLayout(-1, -2);
		window.setWindowAnimations(R.style.AnimBottom);
		Button cameraBtn = (Button) window.findViewById(R.id.picture_btn1);
		Button folderBtn = (Button) window.findViewById(R.id.picture_btn2);
		Button deleteBtn = (Button) window.findViewById(R.id.picture_btn3);

		cameraBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				dialog4.cancel();

				ListDeviceActivity.this.choosePicture(false,
						deviceIds[selectedIndex], ListDeviceActivity.this
								.getParent());
			}
		});

		folderBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog4.cancel();

				ListDeviceActivity.this.choosePicture(true,
						deviceIds[selectedIndex], ListDeviceActivity.this
								.getParent());

			}
		});

		deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				dialog4.cancel();
				String sdState = Environment.getExternalStorageState();
				File file = new File(Environment.getExternalStorageDirectory()
						+"/AMYPIC",
						deviceIds[selectedIndex] + ".jpg");
				if (sdState.equals(Environment.MEDIA_MOUNTED)) {
					if (file.exists()) {
						file.delete();
						refreshList();
					}
				}
			}
		});

		Button cancelBtn = (Button) window.findViewById(R.id.picture_cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog4.cancel();

			}
		});
	}

	/**
	 * Folder sheet. Its first two buttons call startGroupSend with last argument 1 or 0; the
	 * others open the picture sheet or the delete confirmation.
	 */
	private void showFolderDialog() {
		dialog4 = new AlertDialog.Builder(this,R.style.MyDialogStyle)
				.create();
		dialog4.show();
		dialog4.setCancelable(true);

		Window window = dialog4.getWindow();
		window.setContentView(R.layout.folderdialog);
		window.setLayout(-1, -2);
		window.setWindowAnimations(R.style.AnimBottom);
		Button wifiBtn = (Button) window.findViewById(R.id.folder_btn1);
		Button cellularBtn = (Button) window.findViewById(R.id.folder_btn2);
		Button picureBtn = (Button) window.findViewById(R.id.folder_btn3);
		Button deleteBtn = (Button) window.findViewById(R.id.folder_btn4);

		wifiBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog4.cancel();

				if (connection == null)
					return;

				// Progress is shown only if startGroupSend returns true. The wifi button passes 1
				// as the last argument and the cellular button passes 0.
				if (connection.startGroupSend((byte) 0, deviceIds[selectedIndex],
						1))
					showProgress(false);
			}
		});

		cellularBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog4.cancel();

				if (connection == null)
					return;

				if (connection.startGroupSend((byte) 0, deviceIds[selectedIndex],
						0))
					showProgress(false);
			}
		});

		picureBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog4.cancel();
				showPictureSourceDialog();

			}
		});

		deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog4.cancel();

				showDeleteDeviceDialog();

			}
		});

		Button cancelBtn = (Button) window.findViewById(R.id.folder_cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog4.cancel();

			}
		});
	}

	/**
	 * Sheet for kind 13 rows, offering only the picture sheet and deletion.
	 */
	private void showPictureOrDeleteDialog() {
		dialog4 = new AlertDialog.Builder(this,R.style.MyDialogStyle)
				.create();
		dialog4.show();
		dialog4.setCancelable(true);

		Window window = dialog4.getWindow();
		window.setContentView(R.layout.picordeletedialog);
		window.setLayout(-1, -2);
		window.setWindowAnimations(R.style.AnimTop);
		Button picutreBtn = (Button) window
				.findViewById(R.id.picturedelete_btn1);
		Button deleteBtn = (Button) window.findViewById(R.id.picturedelete_btn2);

		picutreBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog4.cancel();
				showPictureSourceDialog();

			}
		});

		deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog4.cancel();
				showDeleteDeviceDialog();

			}
		});

		Button cancelBtn = (Button) window
				.findViewById(R.id.picturedelete_cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog4.cancel();

			}
		});
	}

	/**
	 * Camera sheet for row index. Most actions are refused while a video fragment exists or the
	 * overlay is visible and show the stop-video prompt; the picture and time buttons do not
	 * check.
	 */
	private void showCameraSettingDialog(final int index) {
		dialog4 = new AlertDialog.Builder(this,R.style.MyDialogStyle)
				.create();
		dialog4.show();
		dialog4.setCancelable(true);

		Window window = dialog4.getWindow();
		window.setContentView(R.layout.camerasettingdialog);
		window.setLayout(-1, -2);
		window.setWindowAnimations(R.style.AnimTop);

		Button btn0 = (Button) window.findViewById(R.id.camera_btn0);
		Button btn1 = (Button) window.findViewById(R.id.camera_btn1);
		Button btn2 = (Button) window.findViewById(R.id.camera_btn2);
		Button btn_video_save = (Button) window
				.findViewById(R.id.camera_btn_video_save); // 视频储存按钮
		Button btn_picture = (Button) window
				.findViewById(R.id.camera_btn_picture);
		Button btn_pwd = (Button) window.findViewById(R.id.camera_btn4); // 本地密码
		Button btn_sd_settings = (Button) window
				.findViewById(R.id.camera_btn_sd_settings);
		Button btn_time = (Button) window.findViewById(R.id.camera_time);

		btn0.setOnClickListener(new View.OnClickListener() { // 网络设置
					@Override
					public void onClick(View v) {
						dialog4.cancel();
						if (videoFragment != null
								|| overlayLayout.getVisibility() == View.VISIBLE) {
							showStopRecordingDialog();
						} else {
							// 网络设置
							Intent it = new Intent(ListDeviceActivity.this,
									NetworkSettingActivity.class);
							it.putExtra("id", deviceIds[index]);
							startActivity(it);
						}
					}
				});
		btn1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog4.cancel();
						ListDeviceActivity.this.showPictureSourceDialog();
					}
				});
		btn2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog4.cancel();
						if (videoFragment != null
								|| overlayLayout.getVisibility() == View.VISIBLE) {
							showStopRecordingDialog();
						} else {

							showDeleteDeviceDialog();
						}
					}
				});
		btn_video_save.setOnClickListener(new View.OnClickListener() {// 视频储存按钮

					@Override
					public void onClick(View v) {
						dialog4.cancel();
						if (videoFragment != null
								|| overlayLayout.getVisibility() == View.VISIBLE) {
							showStopRecordingDialog();
						} else {

							Intent it = new Intent(ListDeviceActivity.this,
									PlayRecodVideoTimeSelectActivity.class);
							it.putExtra("id", deviceIds[index]);
							startActivity(it);
						}
					}
				});
		btn_picture.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog4.cancel();
						if (videoFragment != null
								|| overlayLayout.getVisibility() == View.VISIBLE) {
							showStopRecordingDialog();
						} else {
							Intent it = new Intent(ListDeviceActivity.this,
									ShowPicActivity.class);
							it.putExtra("camera_id", deviceIds[index]);
							startActivity(it);
						}
					}
				});
		btn_sd_settings.setOnClickListener(new View.OnClickListener() { // sd卡录像模块

					@Override
					public void onClick(View v) {
						dialog4.cancel();
						if (videoFragment != null
								|| overlayLayout.getVisibility() == View.VISIBLE) {
							showStopRecordingDialog();
						} else {
							Intent it = new Intent(ListDeviceActivity.this,
									RecordingSettingActivity.class);
							it.putExtra("id", deviceIds[index]);
							startActivity(it);
						}
					}
				});
		btn_time.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog4.cancel();
						// The time button logs in again on a LoginThread with syncTime set, which
						// sets the camera clock and opens no video.
						ListDeviceActivity.this
								.connectDevice(deviceIds[index]);
					}
				});

		btn_pwd.setOnClickListener(new View.OnClickListener() { // 本地密码设置
					@Override
					public void onClick(View v) {
						if (videoFragment != null
								|| overlayLayout.getVisibility() == View.VISIBLE) {
							showStopRecordingDialog();
						} else {
							dialog4.cancel();
							Intent it = new Intent(ListDeviceActivity.this,
									EditCameraLocalPassActivity.class);
							it.putExtra("id", deviceIds[index]);
							startActivity(it);
						}
					}
				});

		Button cancelBtn = (Button) window.findViewById(R.id.camera_cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog4.cancel();

			}
		});
	}



    
    

	int keyIndex;




	private TimerTask heartbeatTask;


	private int alarmCount;



	String statusMessage;
	
	private void showStopRecordingDialog() {
        final MessageDialog messageDialog = new MessageDialog(ListDeviceActivity.this,
                11);
        messageDialog.setTitleText(getResources().getString(R.string.hint))
                .setContentText(getResources().getString(R.string.Stop_recording))
                .setConfirmText(getResources().getString(R.string.sure))
                .setCancelText(getResources().getString(R.string.cancel))
                .setCancelClickListener(new MessageDialog.DialogClickListener() {

                    @Override
                    public void onClick(MessageDialog dialog) {
                        messageDialog.dismiss();
                    }
                })
                .setConfirmClickListener(new MessageDialog.DialogClickListener() {

                    @Override
                    public void onClick(MessageDialog dialog) {
                        // The dialog is dismissed before closeVideoView runs, so it is gone
                        // before the next step begins.
                        messageDialog.dismiss();
                        closeVideoView();
                    }
                }).show();
    }
	
	/**
	 * Builds the same login data as getOutputPath, shows the LoadingDialog and starts a
	 * LoginThread that sets the device clock after login. Success is reported by a toast from the
	 * thread itself; failures arrive on MessageHandler as -257, which dismisses the loading
	 * dialog.
	 */
	private void connectDevice(String deviceId) {
		DeviceInfo deviceInfo = new DeviceInfo();
    	deviceInfo.setnDevID(Integer.valueOf(deviceId));
    	String[] group1Array = new String[2];
    	String group1 = deviceManager.getName1(deviceId);
    	if (group1 != null && group1.contains("-")) {
    		String[] splits = group1.split("-");
    		if (splits != null && splits.length == 2) {
    			group1Array[0] = splits[0];
    			group1Array[1] = splits[1];
    		}
    	}
    	// Name1 为空或格式不对时，使用默认IP地址
    	if (group1Array[0]==null || TextUtils.isEmpty(group1Array[0])) {
    		group1Array[0] = "192.168.1.1";
    	}
    	deviceInfo.setStrMac(group1Array[1]);
    	deviceInfo.setStrIP(group1Array[0]);
    	deviceInfo.setStrUsername(deviceManager.getName2(deviceId));
    	deviceInfo.setStrPassword(deviceManager.getName3(deviceId));
    	deviceInfo.setnPort(8800);
    	deviceInfo.setnSaveType(deviceManager.getNetKindOrDefault(deviceId));
    	deviceInfo.setStrDomain(deviceId + ".nvdvr.net");
    	deviceInfo.setStrName(deviceId);
    	LoadingDialog.getInstance(ListDeviceActivity.this).show();
    	new LoginThread(deviceInfo, true).start();
        
    }

    /**
     * Input dialog for a curtain travel time; it cannot be cancelled by back or outside taps, only
     * by its two buttons.
     */
    public void showTravelTimeDialog() {
		View view = LayoutInflater.from(ListDeviceActivity.this).inflate(
				R.layout.curtain_time, null);
		view.setBackgroundColor(Color.WHITE);
		// travelTimeInput is kept in a field so travelTimeListener can read it when OK is pressed. If
		// travelTimeListener is null, OK only closes the dialog.
		travelTimeInput = (EditText) view.findViewById(R.id.curtain_edit);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogStyle);
		
		builder.setView(view);
		builder.setNegativeButton(R.string.softkey_cancel, null);
		builder.setPositiveButton(R.string.softkey_ok, travelTimeListener);
		
		builder.setCancelable(false);
		builder.show();
		

	}

	/**
	 * Sends the preset command for deviceIds[selectedIndex] once now, then every 1.5 s through
	 * countdownHandler until five resends are done or a completion reply cancels retryTimer.
	 * travelTime must already be set, which travelTimeListener does before calling.
	 */
	public void startSending(int command) {
		deviceType = mapStatusCode(getNetworkType(ListDeviceActivity.this));
		// Off Wi-Fi the frame byte is 6; on Wi-Fi it is the device's net kind.
		if (deviceType != 2) { // 其他类型还是使用默认的
			commandByte = 6;
		} else {
			commandByte = deviceManager
					.getNetKindOrDefault(deviceIds[selectedIndex]);
		}
		// retryCount restarts at 0 so each travel-time send gets its full set of resends.
		retryCount = 0;
		retryTimer = new Timer();
		heartbeatTask = new TimerTask() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = 1;
				countdownHandler.sendMessage(msg);
			}
		};
		connection.sendPresetCommand(deviceManager.getMacBytes(deviceIds[selectedIndex]),
					(byte) travelTime, commandByte, deviceAddr);
		// The first resend comes 1.5 s after the immediate send above.
		retryTimer.schedule(heartbeatTask, 1500, 1500);
	}

	/**
	 * 显示倒计时对话框并启动倒计时
	 */
	private void showReverseTimeDialog(String message) {
		// Shows message as the starting number and counts it down each second. It replaces
		// dialog4, so the countdown's end closes this dialog.
		dialog4 = new AlertDialog.Builder(this, R.style.MyDialogStyle).create();
		dialog4.show();
		Window window = dialog4.getWindow();
		window.setContentView(R.layout.curtain_time_reverse);
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		countdownText = (TextView) window.findViewById(R.id.reverse_time_text);
		countdownText.setText(message);
		startCountdownTimer();
	}

	public void startCountdownTimer() {
		// Cancels any earlier countdown so only one timer posts message 5.
		if (countdownTimer != null) {
			countdownTimer.cancel();
		}
		countdownTimer = new Timer();
		countdownTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = 5;
				countdownHandler.sendMessage(msg);
			}
		}, 1000, 1000);
	}

	private void logDebug(String s) {
		Log.d("IRSWITCH", s);
	}

	/**
	 * 开关控制面板
	 */
	private void showDeviceDialog() {
		// Control sheet for a switch-type row. Kinds 1, 2, 3, 7, 16, 18, 31 and 33 get the layout
		// with a delay button. The timer, lock, picture, config, all-off, all-on, delete and info
		// buttons act on deviceIds[selectedIndex] when clicked.
		dialog4 = new AlertDialog.Builder(this, R.style.MyDialogStyle).create();
		dialog4.show();
		dialog4.setCancelable(true);

		byte kind=deviceManager
				.getKind(deviceIds[selectedIndex]);
		Window window = dialog4.getWindow();
		if (kind == 31 || kind == 1 || kind == 2|| kind == 3 || kind == 7|| kind == 33|| kind == 16|| kind == 18) {
			window.setContentView(R.layout.devicedialog_delay);
		} else {
			window.setContentView(R.layout.devicedialog);
		}
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		window.setWindowAnimations(R.style.AnimTop);
		Button locktime_btn = (Button) window
				.findViewById(R.id.device_btn1);
		Button lock_btn = (Button) window
				.findViewById(R.id.device_btn2);
		Button move_edit_btn = (Button) window
				.findViewById(R.id.device_btn3);
		Button apconfig_btn = (Button) window
				.findViewById(R.id.device_btn4);
		Button closeall_btn = (Button) window
				.findViewById(R.id.device_btn5);
		Button openall_btn = (Button) window
				.findViewById(R.id.device_btn6);
		Button collect_btn = (Button) window
				.findViewById(R.id.device_btn7);
		Button getMac_btn = (Button) window
				.findViewById(R.id.device_btn8);
        Button device_btn_elec=(Button) window.findViewById(R.id.device_btn_elec);
        Button changeip = (Button) window
                .findViewById(R.id.change_ip);
        Button changeport = (Button) window
                .findViewById(R.id.change_port);
        // Kind 33 adds electricity, IP and port buttons and hides AP config. Kind 16 relabels
        // device_btn10 to open the travel time dialog instead of DelayMainActivity.
        if(kind==31||kind==1||kind==2||kind==3||kind==7||kind==33||kind==16) {
        	if(kind==33){
        		device_btn_elec.setVisibility(View.VISIBLE);
        		changeip.setVisibility(View.VISIBLE);
        		changeport.setVisibility(View.VISIBLE);
        		apconfig_btn.setVisibility(View.GONE);
        		device_btn_elec.setText("Electricity consumption");
        		device_btn_elec.setOnClickListener(new View.OnClickListener() {
        			
        			@Override
        			public void onClick(View v) {
        				if(dialog4 != null && dialog4.isShowing()) dialog4.cancel();
        				Intent intent = new Intent(getParent(),
        						ShowEQActivity.class);
        				intent.putExtra("mac", deviceIds[selectedIndex]);
        				getParent().startActivity(intent);
        			}
        		});
        		changeip.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if(dialog4 != null && dialog4.isShowing()) dialog4.cancel();
                        showServerDialog();
                    }
                });
        		changeport.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        if(dialog4 != null && dialog4.isShowing()) dialog4.cancel();
                        showPortDialog();
                    }
                });
        	}
        	Button temper_btn = (Button) window
        			.findViewById(R.id.device_btn10);
        	if(kind == 16){
        		temper_btn.setText(R.string.tracktime);
        	}
        	temper_btn.setOnClickListener(new View.OnClickListener() {

        		@Override
        		public void onClick(View v) {
        			dialog4.cancel();
        			byte kind = deviceManager.getKind(deviceIds[selectedIndex]);
        			if(kind == 16){
        				showTravelTimeDialog();
        			}else{
        				Intent intent = new Intent(ListDeviceActivity.this,DelayMainActivity.class);
        				intent.putExtra("devicemac", deviceIds[selectedIndex]);
                        intent.putExtra("devicekind", (int) kind);
        				startActivity(intent);
        			}
        		}
        	});
        }else if(kind == 18){
        	// Kind 18 uses the delay layout but has no delay action.
        	Button temper_btn = (Button) window
        			.findViewById(R.id.device_btn10);
        	temper_btn.setVisibility(View.GONE);
        }

		// Kinds 9 and 18 reuse the config button for the alarm zone names instead of AP
		// configuration.
		if (kind == 9 || kind == 18) {
            apconfig_btn.setText(R.string.alarminfo);
        } else {
            apconfig_btn.setText(R.string.apconfig);
        }

		if (deviceManager.getLock(deviceIds[selectedIndex]) == 1) {
			lock_btn.setText(R.string.unlocklabel);
		} else {
			lock_btn.setText(R.string.addlocklabel);
		}
		locktime_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog4.cancel();
				Notifier.cancel();

				if (mediaPlayer != null) {
					mediaPlayer.stop();
					isPlaying = false;
				}
				// connectionReady makes myOnResume reload the whole list after the timer screen
				// returns.
				connectionReady = true;
				Intent intent = new Intent();
				intent.setClass(ListDeviceActivity.this, SetTimeList.class);
				intent.putExtra("mac",
						deviceManager.getMacBytes(deviceIds[selectedIndex]));
				startActivityForResult(intent, 0);
				return;
			}
		});
		// 加锁 / 解锁
		lock_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog4.cancel();

				// Same lock toggle as the IR sheet: 24 when locked, 23 otherwise, sent without the
				// busy guard.
				if (deviceManager.getLock(deviceIds[selectedIndex]) == 1) {
					sendCommandDirectly(selectedIndex,
							(byte) 24,
							deviceManager.getNetKindOrDefault(deviceIds[selectedIndex]));
				} else {
					sendCommandDirectly(selectedIndex,
							(byte) 23,
							deviceManager.getNetKindOrDefault(deviceIds[selectedIndex]));
				}

			}
		});
		move_edit_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog4.cancel();
				showPictureSourceDialog();
			}
		});
		apconfig_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog4.cancel();
				byte kind2 = deviceManager.getKind(deviceIds[selectedIndex]);
				if (kind2 == 9 || kind2 == 18) {
                    showAlarmNameDialog(R.string.alarminfo, deviceIds[selectedIndex]);
                } else {
                    startApConfig();
                }
			}
		});
		closeall_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog4.cancel();
				if (connection == null)
					return;
				showProgress(false);
				byte kind = deviceManager
						.getKind(deviceIds[selectedIndex]);
				// The close-all button sends 26 and the open-all button 27; MessageHandler answers
				// both reply codes with the success toast and a redraw.
				connection.sendStatusPacket(
						deviceManager.getMacBytes(deviceIds[selectedIndex]), kind,
						26, deviceAddr, deviceManager.getNetKindOrDefault(deviceIds[selectedIndex]));
			}
		});
		openall_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog4.cancel();
				if (connection == null)
					return;
				showProgress(false);
				byte kind = deviceManager
						.getKind(deviceIds[selectedIndex]);
				connection.sendStatusPacket(
						deviceManager.getMacBytes(deviceIds[selectedIndex]), kind,
						27, deviceAddr, deviceManager.getNetKindOrDefault(deviceIds[selectedIndex]));
			}
		});
		collect_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog4.cancel();
				showDeleteDeviceDialog();
			}
		});
		getMac_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog4.cancel();
					showDeviceInfo(deviceIds[selectedIndex]);
				}
			});
		Button dialog_cancel = (Button) window
				.findViewById(R.id.device_cancel);
		dialog_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog4.cancel();
			}
		});

	}
	
	/**
	 * Three fixed values go out through sendCommandWithValue with the device's net kind; a reply
	 * with command 41 is handled by MessageHandler, which stores the port the device reports.
	 */
	private void showPortDialog(){
        dialog4 = new AlertDialog.Builder(this, R.style.MyDialogStyle).create();
        dialog4.show();
        dialog4.setCancelable(true);

        deviceManager.getKind(deviceIds[selectedIndex]);
        Window window = dialog4.getWindow();
        window.setContentView(R.layout.port_set_layout);
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.AnimTop);
        Button port1=(Button) window.findViewById(R.id.port1);
        Button port2=(Button) window.findViewById(R.id.port2);
        Button port3=(Button) window.findViewById(R.id.port3);
        port3.setVisibility(View.VISIBLE);
        port1.setText("Port 1");
        port2.setText("Port 2");
        port3.setText("Port 3");
        port1.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dialog4.cancel();
                sendCommandWithValue(selectedIndex, (int) SwitchDatabase.getInstance().getNetKindOrDefault(deviceIds[selectedIndex]), 8000);
                
            }
        });
        port2.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dialog4.cancel();
                sendCommandWithValue(selectedIndex, (int) SwitchDatabase.getInstance().getNetKindOrDefault(deviceIds[selectedIndex]), 8001);
                
            }
        });
        port3.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dialog4.cancel();
                sendCommandWithValue(selectedIndex, (int) SwitchDatabase.getInstance().getNetKindOrDefault(deviceIds[selectedIndex]), 992);
                
            }
        });

        

        Button dialog_cancel = (Button) window.findViewById(R.id.device_cancel);
        dialog_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog4.cancel();
            }
        });
	    
	}
	   
    /**
     * Same layout with two buttons sending UiState.server1 or UiState.server2 through
     * sendCommandWithValue.
     */
    private void showServerDialog(){
        dialog4 = new AlertDialog.Builder(this, R.style.MyDialogStyle).create();
        dialog4.show();
        dialog4.setCancelable(true);

        deviceManager.getKind(deviceIds[selectedIndex]);
        Window window = dialog4.getWindow();
        window.setContentView(R.layout.port_set_layout);
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.AnimTop);
        Button port1=(Button) window.findViewById(R.id.port1);
        Button port2=(Button) window.findViewById(R.id.port2);
        port1.setText("Server 1");
        port2.setText("Server 2");
        port1.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dialog4.cancel();
                sendCommandWithValue(selectedIndex, SwitchDatabase.getInstance().getNetKindOrDefault(deviceIds[selectedIndex]), UiState.server1);
                
            }
        });
        port2.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dialog4.cancel();
                sendCommandWithValue(selectedIndex, SwitchDatabase.getInstance().getNetKindOrDefault(deviceIds[selectedIndex]), UiState.server2);
                
            }
        });

        

        Button dialog_cancel = (Button) window.findViewById(R.id.device_cancel);
        dialog_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog4.cancel();
            }
        });
        
    }

	/**
	 * 开始ap配网操作
	 */
	private void startApConfig() {
		// Requires Wi-Fi according to the last stored deviceType, silences any alarm, then opens
		// ApconfigActivity with request code 1.
		if (deviceType != 2) {
			showToast(R.string.connectnet);
			return;
		}
		Notifier.cancel();

		if (mediaPlayer != null) {
			mediaPlayer.stop();
			isPlaying = false;
		}

		Intent intent = new Intent(ListDeviceActivity.this, ApconfigActivity.class);
		startActivityForResult(intent, 1);
	}

	/**
	 * Opens CollectActivity for the top level (groupkind 0). hasPendingDevices makes myOnResume
	 * append the ids left in UiState.groupZeroMacs when the screen returns.
	 */
	private void startCollect() {
		Notifier.cancel();

		if (mediaPlayer != null) {
			mediaPlayer.stop();
			isPlaying = false;
		}

		if (deviceType != 2) {
			showToast(R.string.connectnet);
			return;
		}
		hasPendingDevices = true;
		Intent intent = new Intent(ListDeviceActivity.this,
				CollectActivity.class);
		intent.putExtra("foldername", getString(R.string.nofolder));
		intent.putExtra("groupkind", 0);
		startActivityForResult(intent, 1);
	}

	/**
	 * 打开分组
	 */
	private void openGroupFolder(int index) {
		// Opens the folder screen with the folder's name; both flags set here make myOnResume
		// reload the list on return.
		Notifier.cancel();

		if (mediaPlayer != null) {
			mediaPlayer.stop();
			isPlaying = false;
		}

		statusRefreshPending = true;
		connectionReady = true;
		Intent intent = new Intent(ListDeviceActivity.this,
				Group1FolderActivity.class);

		intent.putExtra("group1", deviceManager.getName1(deviceIds[index]));
		startActivityForResult(intent, 1);
	}

	/**
	 * Reads the history rows for mac into deviceTable, column 2 as the zone and column 1 as the
	 * time. createAlarmTable runs first so the query finds its table, and the loop stops after 100
	 * rows, the size of deviceTable.
	 */
	private void loadAlarms(String mac) {
		alarmCount = 0;
		deviceManager.createAlarmTable();
		try {
			String strSQL = "select * from alarm where macalarm=?";
			logDebug(strSQL);
			deviceManager.cursor = deviceManager.database
					.rawQuery(strSQL, new String[] { String.valueOf(mac) });

			while (true) {
				if (!deviceManager.cursor.moveToNext())
					break;
				deviceTable[alarmCount][0] = deviceManager.cursor.getString(2);
				deviceTable[alarmCount][1] = deviceManager.cursor.getString(1);

				alarmCount++;
				if (alarmCount > 99)
					break;
			}
		} catch (Exception ex) {
			ex.getMessage();
			logIf(autoRefresh, "error");
		}

		finally {
			deviceManager.closeDatabase();
		}
	}
	
    private ImageButton editButton;
    private boolean logEnabled = true;
    private int alarmMode = 0;
    private int spareIndex = 0;
    /**
     * Set by openGroupFolder; myOnResume clears it and reloads the list.
     */
    private boolean statusRefreshPending = false;

    /**
     * Alarm mode dialog for row deviceIndex. The current mode is read from the value bits, the
     * three rows change alarmMode, and OK sends mapModeBits(alarmMode) to alarmIndex, which
     * callers set to the same row.
     */
    private void showAlarmDialog(int deviceIndex) {
        dialog4 = new AlertDialog.Builder(this).create();
        dialog4.show();
        dialog4.setCancelable(true);
        Window window = dialog4.getWindow();
        window.setContentView(com.oblator.swit.smartswitch.R.layout.shineijidialog);
        window.setLayout(-1, -2);
        window.setWindowAnimations(com.oblator.swit.smartswitch.R.style.AnimTop);

        List list = new ArrayList();
        firstIconView = (ImageView) window.findViewById(com.oblator.swit.smartswitch.R.id.enable_home_alarm);
        middleIconView = (ImageView) window.findViewById(com.oblator.swit.smartswitch.R.id.enable_out_alarm);
        bottomIconView = (ImageView) window.findViewById(com.oblator.swit.smartswitch.R.id.enable_no_alarm);
        RelativeLayout firstRelativeLayout = (RelativeLayout) window.findViewById(com.oblator.swit.smartswitch.R.id.alarm_at_home);
        RelativeLayout middleRelativeLayout = (RelativeLayout) window.findViewById(com.oblator.swit.smartswitch.R.id.alarm_out_alarm);
        RelativeLayout bottomRelativeLayout = (RelativeLayout) window.findViewById(com.oblator.swit.smartswitch.R.id.alarm_no_alarm);
        // The history is loaded before the list adapter is built from it, newest row first.
        loadAlarms(deviceIds[deviceIndex]);
        ListView alarmListView = (ListView) window.findViewById(com.oblator.swit.smartswitch.R.id.alarm_datalist);
        // Walks the table from alarmCount - 1 down to 0, so the newest row comes first.
        for (int i = alarmCount - 1; i >= 0; i--) {
            Map map = new HashMap();
            map.put("zone", deviceTable[i][0]);
            map.put("time", deviceTable[i][1]);
            list.add(map);
        }

        alarmListView.setAdapter(new SimpleAdapter(this, list, com.oblator.swit.smartswitch.R.layout.alarm_info_list, new String[]{"zone", "time"}, new int[]{com.oblator.swit.smartswitch.R.id.alarm_info_zoneview, com.oblator.swit.smartswitch.R.id.alarm_info_timeview}));

        byte deviceStatus = deviceManager.getValue(deviceIds[deviceIndex]);
        // Bit 0 selects mode 1, otherwise bit 1 selects mode 0, otherwise mode 2; bit 0 is tested
        // first, so 0x03 opens in mode 1.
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
                sendCommandWithByte(alarmIndex, mapModeBits(alarmMode, alarmIndex), deviceManager.getNetKindOrDefault(deviceIds[alarmIndex]));
            }
        });
    }

    private void logIf(boolean enabled, String message) {
        if (enabled) {
            Log.d(this.brandTag, "" + message);
        }
    }

    private void debugLog(String message) {
        if (logEnabled) {
            Log.d(brandTag, "" + message);
        }
    }

    /**
     * Short toast centred on the screen.
     */
    private void showToast(int resourceId) {
        Toast toast = Toast.makeText(this, resourceId, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Key 82 (menu) is swallowed. Back (4) in landscape returns to the split layout and portrait;
     * otherwise the first press shows a toast, and a second within 2 s moves the parent task to
     * the background.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == 82) {
            return true;
        }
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
     * Posts an empty message with code what to controller; run() uses it from its worker thread.
     */
    private void sendHandlerMessage(int what) {
        Message message = new Message();
        message.what = what;
        controller.sendMessage(message);
    }

    /**
     * Waits 2 s, then clears the top bit of the reporting device's status. For example, 0x81
     * becomes 0x01. It then posts message 13. An interrupt only prints the trace, and the update
     * still happens.
     */
    @Override
    public void run() {
        // Copies the id first, so a later status report changing pendingDeviceId does not change
        // which device this run clears.
        String target = pendingDeviceId;
        try {
            Thread.sleep(2000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        byte status = (byte) (deviceManager.getValue(target) & 0x7f);
        deviceManager.setControlValue(target, status);
        sendHandlerMessage(13);
    }

    /**
     * Stops receiving and drops the connection; myOnResume builds a new one.
     */
    public void myOnPause() {
        Log.d("IRSWITCH", "myOnPause - 0");
        if (connection != null) {
            connection.stopReceiving();
            connection = null;
        }
    }

    /**
     * Order matters: network type and MAC first, then the connection opened on 8866, then the
     * pending list changes. A set connectionReady reloads everything; otherwise ids from
     * UiState.newIds are appended. Status refresh, collected devices and the application's enabled
     * flag are handled after that.
     */
    public void myOnResume() {
        Log.d("IRSWITCH", "myOnResume - 0");
        deviceType = mapStatusCode(getNetworkType(this));
        if (connection == null) {
            loadMacAddress(this);
            // Passes the raw network type, not the folded deviceType, together with 22 and the
            // shared deviceAddr buffer.
            connection = new SmartSwitchThread(this, controller, getNetworkType(this), 22, deviceAddr);
            connection.openSocket(8866);
        }
        if (connectionReady) {
            connectionReady = false;
            reloadDeviceList();
        } else if (UiState.newCount > 0) {
            for (int i = 0; i < UiState.newCount; i++) {
                deviceIds[deviceList.size()] = UiState.newIds[i];
                addDevice(UiState.newIds[i]);
            }
            setTitleWithCount(getResources().getString(com.oblator.swit.smartswitch.R.string.devicelist_label), deviceList.size());
            UiState.newCount = 0;
        }
        // refreshDeviceStatus reloads the whole list, so this reloads once for every row with a
        // non-zero group kind.
        if (statusRefreshPending) {
            statusRefreshPending = false;
            for (int i = 0; i < deviceList.size(); i++) {
                if (deviceManager.getGroupKindValue(deviceIds[i]) != 0) {
                    refreshDeviceStatus(i);
                }
            }
        }
        if (hasPendingDevices) {
            hasPendingDevices = false;
            if (UiState.groupZeroCount > 0) {
                for (int i = 0; i < UiState.groupZeroCount; i++) {
                    deviceIds[deviceList.size()] = UiState.groupZeroMacs[i];
                    addDevice(UiState.groupZeroMacs[i]);
                }
                UiState.groupZeroCount = 0;
            }
        }
        // The application's enabled flag forces one reload and is cleared at once.
        MYApplication app = (MYApplication) MYApplication.getAppContext().getApplicationContext();
        if (app.enabled) {
            Log.d("refresh_device", "---");
            app.enabled = false;
            loadDevices();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Reloads deviceIds and deviceList from the database and redraws.
     */
    private void reloadDeviceList() {
        loadDevices();
        adapter.notifyDataSetChanged();
    }

    private void refreshDeviceStatus(int index) {
        reloadDeviceList();
    }

    private String getStringById(int resId) {
        return getString(resId);
    }

    // 1 shows the video full screen, anything else splits the screen with the device grid
    public void changeLayout(int mode) {
        // Mode 1 gives the overlay the whole screen and hides the bottom bar; any other mode
        // restores a 50/50 split with the grid visible. The fragment is asked to relayout and
        // update its fullscreen icon either way.
        if (mode == 1) {
            overlayLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        } else {
            overlayLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, 0, 0.4F));
        }
        if (mode == 1) {
            bottomBar.setVisibility(View.GONE);
            overlayLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
            if (videoFragment != null) {
                videoFragment.applyLayout();
                videoFragment.updateFullscreenIcon(mode);
            }
        } else {
            getScreenDensity(new int[]{0, 0});
            bottomBar.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.VISIBLE);
            overlayLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, 0, 0.5F));
            gridView.setLayoutParams(new LinearLayout.LayoutParams(-1, 0, 0.5F));
            if (videoFragment != null) {
                videoFragment.applyLayout();
                videoFragment.updateFullscreenIcon(mode);
            }
        }
    }

    /**
     * high is shifted into bits 4 to 7; low must be 0 to 15 so it stays in bits 0 to 3. (2, 1)
     * gives 0x21.
     */
    public static byte combineNibbles(byte high, byte low) {
        return (byte) ((high << 4) | low);
    }

    /**
     * Folds getNetworkType codes: 1 and 3 become 1, 2 stays 2, and 0 or any other code becomes 0.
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
     * Returns one uppercase hex digit for 0 to 15 and null outside that range; bytesToMacString
     * passes only values in range.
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
     * A negative byte is lifted by 256 before shifting: -1 (0xFF) gives 255 >> 4 = 15, whereas -1
     * >> 4 would stay -1.
     */
    public static byte highNibble(byte value) {
        if (value >= 0) {
            return (byte) (value >> 4);
        }
        return (byte) ((value + 256) >> 4);
    }

    /**
     * Masking keeps bits 0 to 3, so 0x21 gives 1.
     */
    public static byte lowNibble(byte value) {
        return (byte) (value & 15);
    }

    // Maps the dialog's alarm mode (at home, away, off) to the device's mode bits
    private byte mapModeBits(int mode, int index) {
        // Inverse of the reading in showAlarmDialog: mode 0 gives bit 2, mode 1 gives 1, mode 2
        // gives 4, and any other mode 0.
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
     * Maps a stored icon index 1 to 26 to its drawable for the active state. 0 or any other value
     * gives 0, which getView avoids by using its default drawable when the stored index is 0.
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
     * Same mapping to the b-named drawables, which getView uses for inactive outputs.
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


	public static int currentIndex;
	public static byte[] addressBytes = new byte[6];
	public static String sdCardRoot = Environment.getExternalStorageDirectory().toString() + "/";
	int rowIndex;
	int columnIndex;
	/**
	 * Kept in step with deviceIds by index. Each entry must hold a "StringMac" string, because
	 * getView reads it for every row.
	 * Starts empty rather than null, so it can be iterated before any device is loaded.
	 */
	private List<HashMap<String, Object>> deviceList = new ArrayList<HashMap<String, Object>>();
	private boolean debugEnabled = true;
	private int counter = 0;
	/**
	 * Last progress the user dragged on any slider; releasing a slider sends it for the row in
	 * that slider's tag.
	 */
	private byte seekValue = 0;

	/**
	 * Builds every row itself from deviceManager rather than binding map fields; each map only
	 * supplies the row's id.
	 */
	private class DeviceAdapter extends SimpleAdapter {
		public DeviceAdapter(Context context, List<? extends Map<String, ?>> data,
							 int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
		}
		private class DeviceViewHolder {
			LinearLayout firstRow;
			LinearLayout actionLayout;
			LinearLayout detailLayout;
			LinearLayout footerLayout;
			ImageButton kindButton;
			ImageButton deleteButton;
			ImageButton editButton;
			ImageButton settingsButton;
			TextView nameText;
			TextView idText;
			TextView statusText;
			TextView portText;
			TextView addressText;
			ImageView netIcon;
			ImageView alarmIcon;
			ImageView lockIcon;
			ImageView lockIcon2;
			ImageView allOffIcon;

			SeekBar seekBar;
		}

		/**
		 * Inflates a new view on every call without reusing convertView, so no listener or tag
		 * from another row survives, and every draw queries the database for kind and value. The
		 * content cell depends on the kind; shared code then sets the status icons, the stored
		 * picture and the kind-icon listeners.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final DeviceViewHolder viewHolder = new DeviceViewHolder();
			LayoutInflater inflater = LayoutInflater
					.from(ListDeviceActivity.this);
			View view = inflater.inflate(R.layout.device_left_cell, null);
			view.setTag(viewHolder);
			HashMap<String, Object> deviceItem = deviceList.get(position);
			viewHolder.footerLayout = (LinearLayout) view
					.findViewById(R.id.device_right_linearlayout);
			viewHolder.kindButton = (ImageButton) view
					.findViewById(R.id.device_kind);
            viewHolder.alarmIcon = (ImageView) view.findViewById(R.id.no_alarm);
			// If the map and deviceIds disagree, the id from deviceIds is used.
			String mac = (String) deviceItem.get("StringMac");
			if (!mac.equals(deviceIds[position])) {
				mac = deviceIds[position];
			}
			byte value = deviceManager.getValue(mac);
			byte kind = deviceManager.getKind(mac);
			View childView;
			byte netKind;
			byte lock;
			boolean hasTimerOff;
			switch (kind) {
			// 渐亮灯
			case 4:
				// Kinds 4 and 16 get a slider from 0 to 100 set to the stored value; releasing it
				// sends seekValue unless drag mode is on, and a long press on the name renames
				// slot 0.
				childView = LayoutInflater.from(ListDeviceActivity.this)
						.inflate(R.layout.device_dimmer_cell,
								viewHolder.footerLayout, false);
				viewHolder.nameText = (TextView) childView
						.findViewById(R.id.device_dimmer_name);
				viewHolder.seekBar = (SeekBar) childView
						.findViewById(R.id.device_dimmer_seekbar);
				viewHolder.netIcon = (ImageView) childView
						.findViewById(R.id.device_dimmer_net);
				viewHolder.lockIcon = (ImageView) childView
						.findViewById(R.id.device_dimmer_lock);
				viewHolder.lockIcon2 = (ImageView) childView
						.findViewById(R.id.device_dimmer_time);
				viewHolder.footerLayout.addView(childView);
				viewHolder.nameText.setText(deviceManager.getName1(mac));
				viewHolder.nameText.setTag(position);
				viewHolder.nameText
						.setOnLongClickListener(new View.OnLongClickListener() {

							@Override
							public boolean onLongClick(View v) {
								// UiState.dragMode is checked when the user taps, not when the row is
								// drawn.
								if (!UiState.dragMode) {
									int pos = (Integer) v.getTag();
									showRenameDialog(pos, 0);
								}
								return true;
							}
						});
				viewHolder.seekBar.setMax(100);
				viewHolder.seekBar.setProgress(value);
				viewHolder.seekBar.setTag(position);
				viewHolder.seekBar
						.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

							@Override
							public void onStopTrackingTouch(SeekBar seekBar) {
								if (!UiState.dragMode) {
									int position = (Integer) seekBar.getTag();
									sendCommandWithByte(
											position,
											seekValue,
											deviceManager
													.getNetKindOrDefault(deviceIds[position]));
								}
							}

							@Override
							public void onStartTrackingTouch(SeekBar seekBar) {
								logIf(debugEnabled, " seekar start ");
							}

							@Override
							public void onProgressChanged(SeekBar seekBar,
									int progress, boolean fromUser) {
								if (fromUser) {
									// Only user drags update seekValue; the setProgress call above
									// does not.
									seekValue = (byte) progress;
								}
							}
						});

				break;
			// 窗帘
			case 16:
				childView = LayoutInflater.from(ListDeviceActivity.this)
						.inflate(R.layout.device_new_curtain_cell,
								viewHolder.footerLayout, false);
				viewHolder.nameText = (TextView) childView
						.findViewById(R.id.device_newcurtain_name);
				viewHolder.seekBar = (SeekBar) childView
						.findViewById(R.id.device_newcurtain_seekbar);
				viewHolder.netIcon = (ImageView) childView
						.findViewById(R.id.device_newcurtain_net);
				viewHolder.lockIcon = (ImageView) childView
						.findViewById(R.id.device_newcurtain_lock);
				viewHolder.lockIcon2 = (ImageView) childView
						.findViewById(R.id.device_newcurtain_time);
				viewHolder.footerLayout.addView(childView);
				viewHolder.nameText.setText(deviceManager.getName1(mac));
				viewHolder.nameText.setTag(position);
				viewHolder.nameText
						.setOnLongClickListener(new View.OnLongClickListener() {

							@Override
							public boolean onLongClick(View v) {
								if (!UiState.dragMode) {
									int pos = (Integer) v.getTag();
									showRenameDialog(pos, 0);
								}
								return true;
							}
						});
				viewHolder.seekBar.setMax(100);
				viewHolder.seekBar.setProgress(value);
				viewHolder.seekBar.setTag(position);
				viewHolder.seekBar
						.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

							@Override
							public void onStopTrackingTouch(SeekBar seekBar) {
								if (!UiState.dragMode) {
									int position = (Integer) seekBar.getTag();
									sendCommandWithByte(
											position,
											seekValue,
											deviceManager
													.getNetKindOrDefault(deviceIds[position]));
								}
							}

							@Override
							public void onStartTrackingTouch(SeekBar seekBar) {
								logIf(debugEnabled, " seekar start ");
							}

							@Override
							public void onProgressChanged(SeekBar seekBar,
									int progress, boolean fromUser) {
								if (fromUser) {
									seekValue = (byte) progress;
								}
							}
						});

				break;
			// 暖气
			case 11:
				// Heat row: a non-zero value is shown as the setpoint with the stored alarm column
				// as current temperature, and 0 shows OFF. The three buttons map to
				// handleItemClick buttons 0 (down), 1 (power) and 2 (up), and the middle label
				// also acts as power.
				childView = LayoutInflater.from(ListDeviceActivity.this)
						.inflate(R.layout.device_heat_cell,
								viewHolder.footerLayout, false);
				viewHolder.nameText = (TextView) childView
						.findViewById(R.id.device_light_item_textview1);
				viewHolder.idText = (TextView) childView
						.findViewById(R.id.device_light_item_textview2);
				viewHolder.statusText = (TextView) childView
						.findViewById(R.id.device_light_item_textview3);
				viewHolder.editButton = (ImageButton) childView
						.findViewById(R.id.device_light_item_imageview1);
				viewHolder.deleteButton = (ImageButton) childView
						.findViewById(R.id.device_light_item_imageview2);
				viewHolder.settingsButton = (ImageButton) childView
						.findViewById(R.id.device_light_item_imageview3);
				viewHolder.firstRow = (LinearLayout) childView
						.findViewById(R.id.device_light_item_linearlayout1);
				viewHolder.actionLayout = (LinearLayout) childView
						.findViewById(R.id.device_light_item_linearlayout2);
				viewHolder.detailLayout = (LinearLayout) childView
						.findViewById(R.id.device_light_item_linearlayout3);
				viewHolder.netIcon = (ImageView) childView
						.findViewById(R.id.device_light_item_net);
				viewHolder.lockIcon = (ImageView) childView
						.findViewById(R.id.device_light_item_lock);
				viewHolder.lockIcon2 = (ImageView) childView
						.findViewById(R.id.device_light_item_time);
				viewHolder.footerLayout.addView(childView);
				byte heatvalue = deviceManager.getValue(mac);
				if (heatvalue != (byte) 0) {
					viewHolder.idText.setText(heatvalue + " ℃");
					viewHolder.deleteButton.setImageResource(R.drawable.heatopen);
					viewHolder.nameText.setText(getStringById(R.string.currenttemp)
							+ (int) (deviceManager.getAlarm(mac)) + "℃");
				} else {
					viewHolder.idText.setText("OFF");
					viewHolder.deleteButton
							.setImageResource(R.drawable.heatclose);
					viewHolder.nameText.setText("OFF");
				}


				viewHolder.statusText.setText(deviceManager.getName3(mac));

				viewHolder.editButton.setTag(position);
				viewHolder.deleteButton.setTag(position);
				viewHolder.settingsButton.setTag(position);
				viewHolder.nameText.setTag(position);
				viewHolder.idText.setTag(position);
				viewHolder.statusText.setTag(position);

				viewHolder.editButton
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (!UiState.dragMode) {
									int position = (Integer) v.getTag();
									handleItemClick(position, 0);
									debugLog("heat down");
								}

							}
						});
				viewHolder.deleteButton
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (!UiState.dragMode) {
									int position = (Integer) v.getTag();
									handleItemClick(position, 1);
									debugLog("heat power");
								}

							}
						});
				viewHolder.idText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!UiState.dragMode) {
							int position = (Integer) v.getTag();
							handleItemClick(position, 1);
							debugLog("heat power");
						}
					}
				});
				viewHolder.settingsButton
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (!UiState.dragMode) {
									int position = (Integer) v.getTag();
									handleItemClick(position, 2);
									debugLog("heat up");
								}
							}
						});
				// Long presses on the up button and on the third label rename slot 2, without the
				// drag-mode check used elsewhere.
				viewHolder.settingsButton
						.setOnLongClickListener(new View.OnLongClickListener() {

							@Override
							public boolean onLongClick(View v) {
								int position = (Integer) v.getTag();
								showRenameDialog(position, 2);
								return true;
							}
						});
				viewHolder.statusText
						.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								int position = (Integer) v.getTag();
								showRenameDialog(position, 2);
								return true;
							}
						});
				break;
			// 房间
			case 10:
				// Folder row: icon from the stored index of slot 1, the three names as labels, the
				// number of active members shown only when above zero, and the member count. A tap
				// on the cell or the icon opens the folder.
				childView = LayoutInflater.from(ListDeviceActivity.this)
						.inflate(R.layout.folder_right_cell,
								viewHolder.footerLayout, false);
				viewHolder.nameText = (TextView) childView
						.findViewById(R.id.device_light_item_textview1);
				viewHolder.idText = (TextView) childView
						.findViewById(R.id.device_light_item_textview2);
				viewHolder.statusText = (TextView) childView
						.findViewById(R.id.device_light_item_textview3);
				viewHolder.editButton = (ImageButton) childView
						.findViewById(R.id.device_light_item_imageview1);
				viewHolder.deleteButton = (ImageButton) childView
						.findViewById(R.id.device_light_item_imageview2);
				viewHolder.settingsButton = (ImageButton) childView
						.findViewById(R.id.device_light_item_imageview3);
				viewHolder.firstRow = (LinearLayout) childView
						.findViewById(R.id.device_light_item_linearlayout1);
				viewHolder.actionLayout = (LinearLayout) childView
						.findViewById(R.id.device_light_item_linearlayout2);
				viewHolder.detailLayout = (LinearLayout) childView
						.findViewById(R.id.device_light_item_linearlayout3);
				viewHolder.portText = (TextView) childView
						.findViewById(R.id.device_light_item_num_textView);
				viewHolder.addressText = (TextView) childView
						.findViewById(R.id.device_light_item_num_textView1);
				viewHolder.allOffIcon = (ImageView) childView
						.findViewById(R.id.folder_all_light_off);
				viewHolder.footerLayout.addView(childView);
				viewHolder.firstRow.setVisibility(View.INVISIBLE);
				viewHolder.detailLayout.setVisibility(View.INVISIBLE);
				int section = deviceManager.getDataValue(mac, 1);

				if(section == 0){
					viewHolder.deleteButton.setImageResource(R.drawable.roomicon);
				}else{
					int resId = getDeviceIconRes(section);
					viewHolder.deleteButton.setImageResource(resId);
				}
				viewHolder.nameText.setText(deviceManager.getName1(mac));
				viewHolder.idText.setText(deviceManager.getName2(mac));
				viewHolder.statusText.setText(deviceManager.getName3(mac));
				int numOfOpenedAppliances = deviceManager.getGroupActiveCount(mac);
				viewHolder.portText.setText(""+numOfOpenedAppliances);
				viewHolder.addressText.setText(""+(int) deviceManager.countGroupMembers(mac));
				if(numOfOpenedAppliances > 0){
					viewHolder.portText.setVisibility(View.VISIBLE);
					viewHolder.allOffIcon.setImageResource(R.drawable.folderallon);
				}else{
					viewHolder.portText.setVisibility(View.INVISIBLE);
					viewHolder.allOffIcon.setImageResource(R.drawable.folderalloff);
				}

				viewHolder.footerLayout.setTag(position);
				viewHolder.footerLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!UiState.dragMode) {
							int position = (Integer) v.getTag();
							handleItemClick(position, 1);
						}
					}
				});

				viewHolder.editButton.setTag(position);
				viewHolder.deleteButton.setTag(position);
				viewHolder.settingsButton.setTag(position);

				viewHolder.deleteButton
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (!UiState.dragMode) {
									int position = (Integer) v.getTag();
									handleItemClick(position, 1);
								}
							}
						});
				viewHolder.deleteButton
						.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								if (!UiState.dragMode) {
									int position = (Integer) v.getTag();
									lastSelectedIndex = position;
									pressKind = 1;
									showPictureDialog(position, 1);
								}
								return true;
							}
						});
				break;

			// 红外
			case 6:
				// IR row: the alarm column is shown as a temperature; a negative stored byte has
				// 128 added, so -100 shows as 28. The text is green from 16 up and blue below.
				childView = LayoutInflater.from(ListDeviceActivity.this)
						.inflate(R.layout.ir_right_cell,
								viewHolder.footerLayout, false);
				viewHolder.nameText = (TextView) childView
						.findViewById(R.id.device_ir_item_textview1);
				viewHolder.idText = (TextView) childView
						.findViewById(R.id.device_ir_item_textview2);
				viewHolder.statusText = (TextView) childView
						.findViewById(R.id.device_ir_item_textview3);
				viewHolder.editButton = (ImageButton) childView
						.findViewById(R.id.device_ir_item_imageview1);
				viewHolder.deleteButton = (ImageButton) childView
						.findViewById(R.id.device_ir_item_imageview2);
				viewHolder.firstRow = (LinearLayout) childView
						.findViewById(R.id.device_ir_item_linearlayout1);
				viewHolder.actionLayout = (LinearLayout) childView
						.findViewById(R.id.device_ir_item_linearlayout2);
				viewHolder.detailLayout = (LinearLayout) childView
						.findViewById(R.id.device_ir_item_linearlayout3);
				viewHolder.netIcon = (ImageView) childView
						.findViewById(R.id.device_ir_item_net);
				viewHolder.lockIcon = (ImageView) childView
						.findViewById(R.id.device_ir_item_lock);
				viewHolder.lockIcon2 = (ImageView) childView
						.findViewById(R.id.device_ir_item_time);
				viewHolder.footerLayout.addView(childView);
				viewHolder.firstRow.setVisibility(View.INVISIBLE);
				int sectionir = deviceManager.getDataValue(mac, 1);

				if(sectionir == 0){
					viewHolder.deleteButton.setImageResource(R.drawable.iricon);
				}else{
					int resId = getDeviceIconRes(sectionir);
					viewHolder.deleteButton.setImageResource(resId);
				}
				viewHolder.nameText.setText(deviceManager.getName1(mac));
				viewHolder.idText.setText(deviceManager.getName2(mac));
				int temp = deviceManager.getAlarm(mac);
				if (temp < 0) {
					temp += 128;
				}
				viewHolder.statusText.setText(temp + "℃");
				if (temp >= 16) {
					viewHolder.statusText.setTextColor(Color.GREEN);
				} else {
					viewHolder.statusText.setTextColor(Color.BLUE);
				}
				viewHolder.deleteButton.setTag(position);

				viewHolder.deleteButton
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (!UiState.dragMode) {
									int position = (Integer) v.getTag();
									handleItemClick(position, 1);
								}
							}
						});
				viewHolder.deleteButton
						.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								if (!UiState.dragMode) {
									int position = (Integer) v.getTag();
									lastSelectedIndex = position;
									pressKind = 1;
									showPictureDialog(position, 1);
								}
								return true;
							}
						});
				break;

			default:
				// Default row with three buttons whose icons depend on kind and value bits. Each
				// button has its own stored icon index (slots 0, 1, 2); a non-zero index replaces
				// the default drawable, active state from getDeviceIconRes and inactive from
				// getDeviceIconResLarge.
				childView = LayoutInflater.from(ListDeviceActivity.this)
						.inflate(R.layout.device_right_cell,
								viewHolder.footerLayout, false);
				viewHolder.nameText = (TextView) childView
						.findViewById(R.id.device_light_item_textview1);
				viewHolder.idText = (TextView) childView
						.findViewById(R.id.device_light_item_textview2);
				viewHolder.statusText = (TextView) childView
						.findViewById(R.id.device_light_item_textview3);
				viewHolder.editButton = (ImageButton) childView
						.findViewById(R.id.device_light_item_imageview1);
				viewHolder.deleteButton = (ImageButton) childView
						.findViewById(R.id.device_light_item_imageview2);
				viewHolder.settingsButton = (ImageButton) childView
						.findViewById(R.id.device_light_item_imageview3);
				viewHolder.firstRow = (LinearLayout) childView
						.findViewById(R.id.device_light_item_linearlayout1);
				viewHolder.actionLayout = (LinearLayout) childView
						.findViewById(R.id.device_light_item_linearlayout2);
				viewHolder.detailLayout = (LinearLayout) childView
						.findViewById(R.id.device_light_item_linearlayout3);
                viewHolder.netIcon = (ImageView) childView
                        .findViewById(R.id.device_light_item_net);
                viewHolder.lockIcon = (ImageView) childView
                        .findViewById(R.id.device_light_item_lock);
                viewHolder.lockIcon2 = (ImageView) childView
                        .findViewById(R.id.device_light_item_time);
				viewHolder.footerLayout.addView(childView);

				switch (kind) {
				// Kind 2 lights the first and third buttons from bits 0 and 1, then falls through
				// into case 4's break.
				case 2:
					viewHolder.actionLayout.setVisibility(View.INVISIBLE);
					if ((value & 1) != 0) {
						int section1 = deviceManager.getDataValue(mac, 0);
						if (section1 == 0) {
							viewHolder.editButton
							.setImageResource(R.drawable.new_item_light_on);
						} else {
							Log.d("二位开关换图", "--------");
							int resId = getDeviceIconRes(section1);
							viewHolder.editButton.setImageResource(resId);
						}
					} else {
						int section1 = deviceManager.getDataValue(mac, 0);
						if (section1 == 0) {
							viewHolder.editButton
							.setImageResource(R.drawable.new_item_light_off);
						} else {
							int resId = getDeviceIconResLarge(section1);
							viewHolder.editButton.setImageResource(resId);
						}
					}
					if ((value & 2) != 0) {
						int section2 = deviceManager.getDataValue(mac, 2);
						if (section2 == 0) {
							viewHolder.settingsButton
							.setImageResource(R.drawable.new_item_light_on);
						} else {
							int resId = getDeviceIconRes(section2);
							viewHolder.settingsButton.setImageResource(resId);
						}
					} else {
						int section2 = deviceManager.getDataValue(mac, 2);
						if (section2 == 0) {
							viewHolder.settingsButton
							.setImageResource(R.drawable.new_item_light_off);
						} else {
							int resId = getDeviceIconResLarge(section2);
							viewHolder.settingsButton.setImageResource(resId);
						}
					}
				case 4:// 渐亮灯
					break;
				// Kind 3 lights the three buttons from bits 0, 1 and 2.
				case 3:// 三位开关
					if ((value & 1) != 0) {
						int section1 = deviceManager.getDataValue(mac, 0);
						if (section1 == 0) {
							viewHolder.editButton
							.setImageResource(R.drawable.new_item_light_on);
						} else {
							int resId = getDeviceIconRes(section1);
							viewHolder.editButton.setImageResource(resId);
						}
					} else {
						int section1 = deviceManager.getDataValue(mac, 0);
						if (section1 == 0) {
							viewHolder.editButton
							.setImageResource(R.drawable.new_item_light_off);
						} else {
							int resId = getDeviceIconResLarge(section1);
							viewHolder.editButton.setImageResource(resId);
						}
					}

					if ((value & 2) != 0) {
						int section2 = deviceManager.getDataValue(mac, 1);
						if (section2 == 0) {
							viewHolder.deleteButton
							.setImageResource(R.drawable.new_item_light_on);
						} else {
							int resId = getDeviceIconRes(section2);
							viewHolder.deleteButton.setImageResource(resId);
						}
					} else {
						int section2 = deviceManager.getDataValue(mac, 1);
						if (section2 == 0) {
							viewHolder.deleteButton
							.setImageResource(R.drawable.new_item_light_off);
						} else {
							int resId = getDeviceIconResLarge(section2);
							viewHolder.deleteButton.setImageResource(resId);
						}
					}

					if ((value & 4) != 0) {
						int section3 = deviceManager.getDataValue(mac, 2);
						if (section3 == 0) {
							viewHolder.settingsButton
							.setImageResource(R.drawable.new_item_light_on);
						} else {
							int resId = getDeviceIconRes(section3);
							viewHolder.settingsButton.setImageResource(resId);
						}
					} else {
						int section3 = deviceManager.getDataValue(mac, 2);
						if (section3 == 0) {
							viewHolder.settingsButton
							.setImageResource(R.drawable.new_item_light_off);
						} else {
							int resId = getDeviceIconResLarge(section3);
							viewHolder.settingsButton.setImageResource(resId);
						}
					}
					break;
				// Kind 5 lights exactly one button by level: 100 or more the third, 60 to 99 the
				// second, 30 to 59 the first, and none below 30.
				case 5:// 风机
					if (value >= 100) {
						int section1 = deviceManager.getDataValue(mac, 0);
						if (section1 == 0) {
							viewHolder.editButton
							.setImageResource(R.drawable.feng_one);
						} else {
							int resId = getDeviceIconResLarge(section1);
							viewHolder.editButton.setImageResource(resId);
						}

						int section2 = deviceManager.getDataValue(mac, 1);
						if (section2 == 0) {
							viewHolder.deleteButton
							.setImageResource(R.drawable.feng_two);
						} else {
							int resId = getDeviceIconResLarge(section2);
							viewHolder.deleteButton.setImageResource(resId);
						}

						int section3 = deviceManager.getDataValue(mac, 2);
						if (section3 == 0) {
							viewHolder.settingsButton
							.setImageResource(R.drawable.feng_three_open);
						} else {
							int resId = getDeviceIconRes(section3);
							viewHolder.settingsButton.setImageResource(resId);
						}
					} else if (value >= 60) {
						int section1 = deviceManager.getDataValue(mac, 0);
						if (section1 == 0) {
							viewHolder.editButton
							.setImageResource(R.drawable.feng_one);
						} else {
							int resId = getDeviceIconResLarge(section1);
							viewHolder.editButton.setImageResource(resId);
						}

						int section2 = deviceManager.getDataValue(mac, 1);
						if (section2 == 0) {
							viewHolder.deleteButton
							.setImageResource(R.drawable.feng_two_open);
						} else {
							int resId = getDeviceIconRes(section2);
							viewHolder.deleteButton.setImageResource(resId);
						}

						int section3 = deviceManager.getDataValue(mac, 2);
						if (section3 == 0) {
							viewHolder.settingsButton
							.setImageResource(R.drawable.feng_three);
						} else {
							int resId = getDeviceIconResLarge(section3);
							viewHolder.settingsButton.setImageResource(resId);
						}
					} else if (value >= 30) {
						int section1 = deviceManager.getDataValue(mac, 0);
						if (section1 == 0) {
							viewHolder.editButton
							.setImageResource(R.drawable.feng_one_open);
						} else {
							int resId = getDeviceIconRes(section1);
							viewHolder.editButton.setImageResource(resId);
						}

						int section2 = deviceManager.getDataValue(mac, 1);
						if (section2 == 0) {
							viewHolder.deleteButton
							.setImageResource(R.drawable.feng_two);
						} else {
							int resId = getDeviceIconResLarge(section2);
							viewHolder.deleteButton.setImageResource(resId);
						}

						int section3 = deviceManager.getDataValue(mac, 2);
						if (section3 == 0) {
							viewHolder.settingsButton
							.setImageResource(R.drawable.feng_three);
						} else {
							int resId = getDeviceIconResLarge(section3);
							viewHolder.settingsButton.setImageResource(resId);
						}
					} else {
						int section1 = deviceManager.getDataValue(mac, 0);
						if (section1 == 0) {
							viewHolder.editButton
							.setImageResource(R.drawable.feng_one);
						} else {
							int resId = getDeviceIconResLarge(section1);
							viewHolder.editButton.setImageResource(resId);
						}

						int section2 = deviceManager.getDataValue(mac, 1);
						if (section2 == 0) {
							viewHolder.deleteButton
							.setImageResource(R.drawable.feng_two);
						} else {
							int resId = getDeviceIconResLarge(section2);
							viewHolder.deleteButton.setImageResource(resId);
						}

						int section3 = deviceManager.getDataValue(mac, 2);
						if (section3 == 0) {
							viewHolder.settingsButton
							.setImageResource(R.drawable.feng_three);
						} else {
							int resId = getDeviceIconResLarge(section3);
							viewHolder.settingsButton.setImageResource(resId);
						}
					}

					break;
				// Kind 9 shows the mode from bit 0 or bit 1, and bits 16 and 128 on the other two
				// buttons. With neither mode bit it resets the stored alarm flag to 0, which lets
				// handleStatusReport raise the next alarm popup.
				case 9:
					// Makes sure a zone-name row exists before the alarm dialog or popup reads it.
					deviceManager.insertShineiji(mac);
					if ((value & 1) != 0) {
						viewHolder.editButton
						.setImageResource(R.drawable.out_alarm);
					} else if ((value & 2) != 0) {
						viewHolder.editButton
						.setImageResource(R.drawable.home_alarm);
					} else {
						viewHolder.editButton
						.setImageResource(R.drawable.no_alarm);
						deviceManager.updateAlarm(mac, (byte) 0);
					}
					viewHolder.actionLayout.setVisibility(View.INVISIBLE);
					if ((value & 16) != 0) {
						viewHolder.deleteButton
						.setImageResource(R.drawable.heat_open);
					} else {
						viewHolder.deleteButton
						.setImageResource(R.drawable.heat_close);
					}
					if ((value & 128) != 0) {
						viewHolder.settingsButton
						.setImageResource(R.drawable.locker_open);
					} else {
						viewHolder.settingsButton
						.setImageResource(R.drawable.locker_close);
					}
					break;
				// Kind 8 lights the first, second or third button from bit 0, bit 1 or neither.
				case 8:// 窗帘
					if ((value & 1) != 0) {
						int section1 = deviceManager.getDataValue(mac, 0);
						if (section1 == 0) {
							viewHolder.editButton
							.setImageResource(R.drawable.curtain_open_open);
						} else {
							int resId = getDeviceIconRes(section1);
							viewHolder.editButton.setImageResource(resId);
						}

						int section2 = deviceManager.getDataValue(mac, 1);
						if (section2 == 0) {
							viewHolder.deleteButton
							.setImageResource(R.drawable.curtain_stop);
						} else {
							int resId = getDeviceIconResLarge(section2);
							viewHolder.deleteButton.setImageResource(resId);
						}

						int section3 = deviceManager.getDataValue(mac, 2);
						if (section3 == 0) {
							viewHolder.settingsButton
							.setImageResource(R.drawable.curtain_close);
						} else {
							int resId = getDeviceIconResLarge(section3);
							viewHolder.settingsButton.setImageResource(resId);
						}
					} else if ((value & 2) != 0) {
						int section1 = deviceManager.getDataValue(mac, 0);
						if (section1 == 0) {
							viewHolder.editButton
							.setImageResource(R.drawable.curtain_open);
						} else {
							int resId = getDeviceIconResLarge(section1);
							viewHolder.editButton.setImageResource(resId);
						}

						int section2 = deviceManager.getDataValue(mac, 1);
						if (section2 == 0) {
							viewHolder.deleteButton
							.setImageResource(R.drawable.curtain_open_stop);
						} else {
							int resId = getDeviceIconRes(section2);
							viewHolder.deleteButton.setImageResource(resId);
						}

						int section3 = deviceManager.getDataValue(mac, 2);
						if (section3 == 0) {
							viewHolder.settingsButton
							.setImageResource(R.drawable.curtain_close);
						} else {
							int resId = getDeviceIconResLarge(section3);
							viewHolder.settingsButton.setImageResource(resId);
						}
					} else {
						int section1 = deviceManager.getDataValue(mac, 0);
						if (section1 == 0) {
							viewHolder.editButton
							.setImageResource(R.drawable.curtain_open);
						} else {
							int resId = getDeviceIconResLarge(section1);
							viewHolder.editButton.setImageResource(resId);
						}

						int section2 = deviceManager.getDataValue(mac, 1);
						if (section2 == 0) {
							viewHolder.deleteButton
							.setImageResource(R.drawable.curtain_stop);
						} else {
							int resId = getDeviceIconResLarge(section2);
							viewHolder.deleteButton.setImageResource(resId);
						}

						int section3 = deviceManager.getDataValue(mac, 2);
						if (section3 == 0) {
							viewHolder.settingsButton
							.setImageResource(R.drawable.curtain_open_close);
						} else {
							int resId = getDeviceIconRes(section3);
							viewHolder.settingsButton.setImageResource(resId);
						}
					}
					break;
				// Single-output kinds (1, 14, 7, 33, 31) use only the middle button, slot 1, and
				// hide the other two rows.
				case 1:
					viewHolder.firstRow.setVisibility(View.INVISIBLE);
					viewHolder.detailLayout.setVisibility(View.INVISIBLE);
					if ((value & 1) != 0) {
						int section1 = deviceManager.getDataValue(mac, 1);
						if (section1 == 0) {
							Log.d("竟然走这个", "----------");
							viewHolder.deleteButton
							.setImageResource(R.drawable.new_item_light_on);
						} else {
							Log.d("一位灯换图", "------------");
							int resId = getDeviceIconRes(section1);
							viewHolder.deleteButton.setImageResource(resId);
						}
					} else {
						int section1 = deviceManager.getDataValue(mac, 1);
						if (section1 == 0) {
							viewHolder.deleteButton
							.setImageResource(R.drawable.new_item_light_off);
						} else {
							int resId = getDeviceIconResLarge(section1);
							viewHolder.deleteButton.setImageResource(resId);
						}
					}
					break;
				case 10: {
					viewHolder.firstRow.setVisibility(View.INVISIBLE);
					viewHolder.detailLayout.setVisibility(View.INVISIBLE);
					int section1 = deviceManager.getDataValue(mac, 1);
					if (section1 == 0) {
						viewHolder.deleteButton
						.setImageResource(R.drawable.roomicon);
					} else {
						int resId = getDeviceIconRes(section1);
						viewHolder.deleteButton.setImageResource(resId);
					}
					break;
				}
				case 12: {
					viewHolder.firstRow.setVisibility(View.INVISIBLE);
					viewHolder.detailLayout.setVisibility(View.INVISIBLE);
					int section1 = deviceManager.getDataValue(mac, 1);
					if (section1 == 0) {
						viewHolder.deleteButton
						.setImageResource(R.drawable.ipicon);
					} else {
						int resId = getDeviceIconRes(section1);
						viewHolder.deleteButton.setImageResource(resId);
					}
					break;
				}
				case 13:
					viewHolder.firstRow.setVisibility(View.INVISIBLE);
					viewHolder.detailLayout.setVisibility(View.INVISIBLE);
					break;
				case 14:
					viewHolder.firstRow.setVisibility(View.INVISIBLE);
					viewHolder.detailLayout.setVisibility(View.INVISIBLE);
					if ((value & 1) != 0) {
						int section1 = deviceManager.getDataValue(mac, 1);
						if (section1 == 0) {
							viewHolder.deleteButton
							.setImageResource(R.drawable.newsocketopen);
						} else {
							int resId = getDeviceIconRes(section1);
							viewHolder.deleteButton.setImageResource(resId);
						}
					} else {
						int section1 = deviceManager.getDataValue(mac, 1);
						if (section1 == 0) {
							viewHolder.deleteButton
							.setImageResource(R.drawable.newsocketclose);
						} else {
							int resId = getDeviceIconResLarge(section1);
							viewHolder.deleteButton.setImageResource(resId);
						}
					}
					break;
				case 7:
				case 33:
					viewHolder.firstRow.setVisibility(View.INVISIBLE);
					viewHolder.detailLayout.setVisibility(View.INVISIBLE);
					if ((value & 1) != 0) {
						int section1 = deviceManager.getDataValue(mac, 1);
						if (section1 == 0) {
							viewHolder.deleteButton
									.setImageResource(R.drawable.socke_open);
						} else {
							int resId = getDeviceIconRes(section1);
							viewHolder.deleteButton.setImageResource(resId);
						}
					} else {
						int section1 = deviceManager.getDataValue(mac, 1);
						if (section1 == 0) {
							viewHolder.deleteButton
									.setImageResource(R.drawable.socke_close);
						} else {
							int resId = getDeviceIconResLarge(section1);
							viewHolder.deleteButton.setImageResource(resId);
						}
					}
					break;
				// Kind 18 shows its armed state from bit 0, and rewrites the stored
				// register-backup marker from one fixed value to another when drawn.
				case 18:
					deviceManager.insertShineiji(mac);
					viewHolder.actionLayout.setVisibility(View.INVISIBLE);

					if ((value & 0x1) != 0) {
						viewHolder.editButton
								.setImageResource(R.drawable.alarm_bufang);
					} else {
						viewHolder.editButton
								.setImageResource(R.drawable.alarm_chefang);
					}

					viewHolder.settingsButton
							.setImageResource(R.drawable.alarm_log);

					String documentDir = deviceManager
							.getRegisterBackup(mac);
					if (documentDir != null
							&& documentDir.equals("alarm")) {
						deviceManager.updateRegisterBackup(mac,
								"benfen");
					}
					break;
				case 31:
					viewHolder.firstRow.setVisibility(View.INVISIBLE);
					viewHolder.detailLayout.setVisibility(View.INVISIBLE);
					if ((value & 1) != 0) {
						int section1 = deviceManager.getDataValue(mac, 1);
						if (section1 == 0) {
							Log.d("pentou", "----------");
							viewHolder.deleteButton
									.setImageResource(R.drawable.deviceicon13);
						} else {
							Log.d("pentou1", "------------");
							int resId = getDeviceIconRes(section1);
							viewHolder.deleteButton.setImageResource(resId);
						}
					} else {
						int section2 = deviceManager.getDataValue(mac, 1);
						if (section2 == 0) {
							viewHolder.deleteButton
									.setImageResource(R.drawable.deviceiconb13);
						} else {
							int resId = getDeviceIconResLarge(section2);
							viewHolder.deleteButton.setImageResource(resId);
						}
					}
					break;
				default:
					break;
				}

				// Labels and tags are set after the icons; each listener reads its row index from
				// the tag when clicked.
				viewHolder.nameText.setText(deviceManager.getName1(mac));
				viewHolder.idText.setText(deviceManager.getName2(mac));
				viewHolder.statusText.setText(deviceManager.getName3(mac));

				viewHolder.editButton.setTag(position);
				viewHolder.deleteButton.setTag(position);
				viewHolder.settingsButton.setTag(position);

				viewHolder.editButton
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (!UiState.dragMode) {
									int position = (Integer) v.getTag();
									handleItemClick(position, 0);
								}
							}
						});

				viewHolder.deleteButton
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (!UiState.dragMode) {
									int position = (Integer) v.getTag();
									handleItemClick(position, 1);
								}
							}
						});

				viewHolder.settingsButton
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (!UiState.dragMode) {
									int position = (Integer) v.getTag();
									handleItemClick(position, 2);
								}
							}
						});
				// Long presses save row and slot in lastSelectedIndex and pressKind before opening
				// the icon sheet, so handleDeviceResult knows where the chosen icon goes.
				viewHolder.editButton
						.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								if (!UiState.dragMode) {
									int position = (Integer) v.getTag();
									lastSelectedIndex = position;
									pressKind = 0;
									showPictureDialog(position, 0);
								}
								return true;
							}
						});
				viewHolder.deleteButton
						.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								if (!UiState.dragMode) {
									int position = (Integer) v.getTag();
									lastSelectedIndex = position;
									pressKind = 1;
									showPictureDialog(position, 1);
								}
								return true;
							}
						});
				viewHolder.settingsButton
						.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								if (!UiState.dragMode) {
									int position = (Integer) v.getTag();
									lastSelectedIndex = position;
									pressKind = 2;
									showPictureDialog(position, 2);
								}
								return true;
							}
						});
				break;
			}

            //以下是在线离线状态。
            netKind = deviceManager.getNetKindOrDefault(mac);
            // For most kinds the lock icon shows when the lock is 1, the timer icon when a
            // schedule flag exists, and the net icon is new_local_line for 5, new_remote_line for
            // 6 and new_off_line otherwise.
            lock = deviceManager.getLock(mac);
            hasTimerOff = deviceManager.hasScheduleFlag(mac);

            switch (kind) {
                case 1:
                    viewHolder.kindButton.setImageResource(R.drawable.light);
                    if(lock == 1){
                        viewHolder.lockIcon.setVisibility(View.VISIBLE);
                    }else{
                        viewHolder.lockIcon.setVisibility(View.INVISIBLE);
                    }
                    if(hasTimerOff){
                        viewHolder.lockIcon2.setVisibility(View.VISIBLE);
                    }else{
                        viewHolder.lockIcon2.setVisibility(View.INVISIBLE);
                    }
                    if (netKind == 5) {
                        viewHolder.netIcon
                                .setImageResource(R.drawable.new_local_line);
                    } else if (netKind == 6) {
                        viewHolder.netIcon
                                .setImageResource(R.drawable.new_remote_line);
                    } else {
                        viewHolder.netIcon
                                .setImageResource(R.drawable.new_off_line);
                    }
                    break;
                case 2:
                    viewHolder.kindButton.setImageResource(R.drawable.light);
                    if(lock == 1){
                        viewHolder.lockIcon.setVisibility(View.VISIBLE);
                    }else{
                        viewHolder.lockIcon.setVisibility(View.INVISIBLE);
                    }
                    if(hasTimerOff){
                        viewHolder.lockIcon2.setVisibility(View.VISIBLE);
                    }else{
                        viewHolder.lockIcon2.setVisibility(View.INVISIBLE);
                    }
                    if (netKind == 5) {
                        viewHolder.netIcon
                                .setImageResource(R.drawable.new_local_line);
                    } else if (netKind == 6) {
                        viewHolder.netIcon
                                .setImageResource(R.drawable.new_remote_line);
                    } else {
                        viewHolder.netIcon
                                .setImageResource(R.drawable.new_off_line);
                    }
                    break;
                case 3:
                    viewHolder.kindButton.setImageResource(R.drawable.light);
                    if(lock == 1){
                        viewHolder.lockIcon.setVisibility(View.VISIBLE);
                    }else{
                        viewHolder.lockIcon.setVisibility(View.INVISIBLE);
                    }
                    if(hasTimerOff){
                        viewHolder.lockIcon2.setVisibility(View.VISIBLE);
                    }else{
                        viewHolder.lockIcon2.setVisibility(View.INVISIBLE);
                    }
                    if (netKind == 5) {
                        viewHolder.netIcon
                                .setImageResource(R.drawable.new_local_line);
                    } else if (netKind == 6) {
                        viewHolder.netIcon
                                .setImageResource(R.drawable.new_remote_line);
                    } else {
                        viewHolder.netIcon
                                .setImageResource(R.drawable.new_off_line);
                    }
                    break;
                case 4:
                    viewHolder.kindButton.setImageResource(R.drawable.dimmer_icon);
                    if(lock == 1){
                        viewHolder.lockIcon.setVisibility(View.VISIBLE);
                    }else{
                        viewHolder.lockIcon.setVisibility(View.INVISIBLE);
                    }
                    if(hasTimerOff){
                        viewHolder.lockIcon2.setVisibility(View.VISIBLE);
                    }else{
                        viewHolder.lockIcon2.setVisibility(View.INVISIBLE);
                    }
                    if (netKind == 5) {
                        viewHolder.netIcon
                                .setImageResource(R.drawable.new_local_line);
                    } else if (netKind == 6) {
                        viewHolder.netIcon
                                .setImageResource(R.drawable.new_remote_line);
                    } else {
                        viewHolder.netIcon
                                .setImageResource(R.drawable.new_off_line);
                    }
                    break;
                case 5:
                    viewHolder.kindButton.setImageResource(R.drawable.feng_icon);
                    if(lock == 1){
                        viewHolder.lockIcon.setVisibility(View.VISIBLE);
                    }else{
                        viewHolder.lockIcon.setVisibility(View.INVISIBLE);
                    }
                    if(hasTimerOff){
                        viewHolder.lockIcon2.setVisibility(View.VISIBLE);
                    }else{
                        viewHolder.lockIcon2.setVisibility(View.INVISIBLE);
                    }
                    if (netKind == 5) {
                        viewHolder.netIcon
                                .setImageResource(R.drawable.new_local_line);
                    } else if (netKind == 6) {
                        viewHolder.netIcon
                                .setImageResource(R.drawable.new_remote_line);
                    } else {
                        viewHolder.netIcon
                                .setImageResource(R.drawable.new_off_line);
                    }
                    break;
                case 6:
                    viewHolder.kindButton.setImageResource(R.drawable.ir_icon);
                    if(lock == 1){
                        viewHolder.lockIcon.setVisibility(View.VISIBLE);
                    }else{
                        viewHolder.lockIcon.setVisibility(View.INVISIBLE);
                    }
                    if(hasTimerOff){
                        viewHolder.lockIcon2.setVisibility(View.VISIBLE);
                    }else{
                        viewHolder.lockIcon2.setVisibility(View.INVISIBLE);
                    }
                    if (netKind == 5) {
                        viewHolder.netIcon
                                .setImageResource(R.drawable.new_local_line);
                    } else if (netKind == 6) {
                        viewHolder.netIcon
                                .setImageResource(R.drawable.new_remote_line);
                    } else {
                        viewHolder.netIcon
                                .setImageResource(R.drawable.new_off_line);
                    }
                    break;
                case 18:
                    viewHolder.kindButton
                            .setImageResource(R.drawable.alarm_icon);
                    // Kind 18 shows the no_alarm marker only when no register is stored.
                    if (deviceManager.hasRegister(mac)) {
                        viewHolder.alarmIcon.setVisibility(View.INVISIBLE);
                    } else {
                        viewHolder.alarmIcon.setVisibility(View.VISIBLE);
                    }
                    if(lock == 1){
                        viewHolder.lockIcon.setVisibility(View.VISIBLE);
                    }else{
                        viewHolder.lockIcon.setVisibility(View.INVISIBLE);
                    }
                    if(hasTimerOff){
                        viewHolder.lockIcon2.setVisibility(View.VISIBLE);
                    }else{
                        viewHolder.lockIcon2.setVisibility(View.INVISIBLE);
                    }
                    if (netKind == 5) {
                        viewHolder.netIcon
                                .setImageResource(R.drawable.new_local_line);
                    } else if (netKind == 6) {
                        viewHolder.netIcon
                                .setImageResource(R.drawable.new_remote_line);
                    } else {
                        viewHolder.netIcon
                                .setImageResource(R.drawable.new_off_line);
                    }
                    break;
                case 9:
                    viewHolder.kindButton
                            .setImageResource(R.drawable.shineiji_icon);
                    if(lock == 1){
                        viewHolder.lockIcon.setVisibility(View.VISIBLE);
                    }else{
                        viewHolder.lockIcon.setVisibility(View.INVISIBLE);
                    }
                    if(hasTimerOff){
                        viewHolder.lockIcon2.setVisibility(View.VISIBLE);
                    }else{
                        viewHolder.lockIcon2.setVisibility(View.INVISIBLE);
                    }
                    if (netKind == 5) {
                        viewHolder.netIcon
                                .setImageResource(R.drawable.new_local_line);
                    } else if (netKind == 6) {
                        viewHolder.netIcon
                                .setImageResource(R.drawable.new_remote_line);
                    } else {
                        viewHolder.netIcon
                                .setImageResource(R.drawable.new_off_line);
                    }
                    break;
			case 31:
				viewHolder.kindButton.setImageResource(R.drawable.kind_pentou);
				if(lock == 1){
					viewHolder.lockIcon.setVisibility(View.VISIBLE);
				}else{
					viewHolder.lockIcon.setVisibility(View.INVISIBLE);
				}
				if(hasTimerOff){
					viewHolder.lockIcon2.setVisibility(View.VISIBLE);
				}else{
					viewHolder.lockIcon2.setVisibility(View.INVISIBLE);
				}
				if (netKind == 5) {
					viewHolder.netIcon
					.setImageResource(R.drawable.new_local_line);
				} else if (netKind == 6) {
					viewHolder.netIcon
					.setImageResource(R.drawable.new_remote_line);
				} else {
					viewHolder.netIcon
					.setImageResource(R.drawable.new_off_line);
				}
				break;
			case 7:
			case 33:
				viewHolder.kindButton.setImageResource(R.drawable.sock_icon);
				if(lock == 1){
					viewHolder.lockIcon.setVisibility(View.VISIBLE);
				}else{
					viewHolder.lockIcon.setVisibility(View.INVISIBLE);
				}
				if(hasTimerOff){
					viewHolder.lockIcon2.setVisibility(View.VISIBLE);
				}else{
					viewHolder.lockIcon2.setVisibility(View.INVISIBLE);
				}
				if (netKind == 5) {
					viewHolder.netIcon
					.setImageResource(R.drawable.new_local_line);
				} else if (netKind == 6) {
					viewHolder.netIcon
					.setImageResource(R.drawable.new_remote_line);
				} else {
					viewHolder.netIcon
					.setImageResource(R.drawable.new_off_line);
				}
				break;
			case 16:
				viewHolder.kindButton.setImageResource(R.drawable.curtain_kind);
				if(lock == 1){
					viewHolder.lockIcon.setVisibility(View.VISIBLE);
				}else{
					viewHolder.lockIcon.setVisibility(View.INVISIBLE);
				}
				if(hasTimerOff){
					viewHolder.lockIcon2.setVisibility(View.VISIBLE);
				}else{
					viewHolder.lockIcon2.setVisibility(View.INVISIBLE);
				}
				if (netKind == 5) {
					viewHolder.netIcon
					.setImageResource(R.drawable.new_local_line);
				} else if (netKind == 6) {
					viewHolder.netIcon
					.setImageResource(R.drawable.new_remote_line);
				} else {
					viewHolder.netIcon
					.setImageResource(R.drawable.new_off_line);
				}
				break;
			case 8:
				viewHolder.kindButton.setImageResource(R.drawable.curtain_kind);
				if(lock == 1){
					viewHolder.lockIcon.setVisibility(View.VISIBLE);
				}else{
					viewHolder.lockIcon.setVisibility(View.INVISIBLE);
				}
				if(hasTimerOff){
					viewHolder.lockIcon2.setVisibility(View.VISIBLE);
				}else{
					viewHolder.lockIcon2.setVisibility(View.INVISIBLE);
				}
				if (netKind == 5) {
					viewHolder.netIcon
					.setImageResource(R.drawable.new_local_line);
				} else if (netKind == 6) {
					viewHolder.netIcon
					.setImageResource(R.drawable.new_remote_line);
				} else {
					viewHolder.netIcon
					.setImageResource(R.drawable.new_off_line);
				}
				break;
			// Camera rows hide both status icons and leave their net icon unset.
			case 12:
				viewHolder.kindButton.setImageResource(R.drawable.ip_icon);
				viewHolder.lockIcon.setVisibility(View.INVISIBLE);
				viewHolder.lockIcon2.setVisibility(View.INVISIBLE);
				break;
			case 14:
				viewHolder.kindButton.setImageResource(R.drawable.sock_icon);
				if(lock == 1){
					viewHolder.lockIcon.setVisibility(View.VISIBLE);
				}else{
					viewHolder.lockIcon.setVisibility(View.INVISIBLE);
				}
				if(hasTimerOff){
					viewHolder.lockIcon2.setVisibility(View.VISIBLE);
				}else{
					viewHolder.lockIcon2.setVisibility(View.INVISIBLE);
				}
				if (netKind == 5) {
					viewHolder.netIcon
					.setImageResource(R.drawable.new_local_line);
				} else if (netKind == 6) {
					viewHolder.netIcon
					.setImageResource(R.drawable.new_remote_line);
				} else {
					viewHolder.netIcon
					.setImageResource(R.drawable.new_off_line);
				}
				break;
            case 11:
                viewHolder.kindButton
                        .setImageResource(R.drawable.heatpic);
                if(lock == 1){
                    viewHolder.lockIcon.setVisibility(View.VISIBLE);
                }else{
                    viewHolder.lockIcon.setVisibility(View.INVISIBLE);
                }
                if(hasTimerOff){
                    viewHolder.lockIcon2.setVisibility(View.VISIBLE);
                }else{
                    viewHolder.lockIcon2.setVisibility(View.INVISIBLE);
                }
                if (netKind == 5) {
                    viewHolder.netIcon
                            .setImageResource(R.drawable.new_local_line);
                } else if (netKind == 6) {
                    viewHolder.netIcon
                            .setImageResource(R.drawable.new_remote_line);
                } else {
                    viewHolder.netIcon
                            .setImageResource(R.drawable.new_off_line);
                }
                break;
            case 13:
                viewHolder.kindButton
                        .setImageResource(R.drawable.pwd_icon);
                if(lock == 1){
                    viewHolder.lockIcon.setVisibility(View.VISIBLE);
                }else{
                    viewHolder.lockIcon.setVisibility(View.INVISIBLE);
                }
                if(hasTimerOff){
                    viewHolder.lockIcon2.setVisibility(View.VISIBLE);
                }else{
                    viewHolder.lockIcon2.setVisibility(View.INVISIBLE);
                }
                if (netKind == 5) {
                    viewHolder.netIcon
                            .setImageResource(R.drawable.new_local_line);
                } else if (netKind == 6) {
                    viewHolder.netIcon
                            .setImageResource(R.drawable.new_remote_line);
                } else {
                    viewHolder.netIcon
                            .setImageResource(R.drawable.new_off_line);
                }
                break;
            // Folder rows only set the kind icon.
            case 10:
                viewHolder.kindButton
                        .setImageResource(R.drawable.room_icon);
                break;
			default:
				break;
			}

           //加载路径
            boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);//判断sd卡是否存在
            // A stored picture AMYPIC/<id>.jpg replaces the kind icon for any kind, provided
            // external storage is mounted.
            File file = new File(Environment.getExternalStorageDirectory() + "/AMYPIC", mac + ".jpg");
            if (sdCardExist && file.exists()) {
                Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath());
				viewHolder.kindButton.setImageBitmap(bm);
            }
			viewHolder.kindButton.setTag(position);
			// A tap opens the kind's sheet and a long press switches the device as a whole; drag
			// mode disables both.
			viewHolder.kindButton
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!UiState.dragMode) {
								int position = (Integer) v.getTag();
								handleItemSelect(position);
							}
						}
					});
			viewHolder.kindButton
					.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							if (!UiState.dragMode) {
								int position = (Integer) v.getTag();
								handleItemAction(position);
							}
							return true;
						}
					});

			LinearLayout linearLayout = (LinearLayout) view
					.findViewById(R.id.device_item_all_linearlayout);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) linearLayout
					.getLayoutParams();
			params.topMargin = 1;
			params.bottomMargin = 1;
			params.leftMargin = 5;
			params.rightMargin = 5;
			linearLayout.setLayoutParams(params);
			view.setTag(position);
			return view;
		}
	}

	private int currentPosition = 0;
	String currentName;


	/**
	 * Camera login off the UI thread. A mode-0 thread reports success as arg2 256 with the login
	 * parameters; a syncTime thread sets the device clock and reports success itself on the UI
	 * thread. Every failure reaches controller with arg1 16.
	 */
	class LoginThread extends Thread {
		// 登录线程
		DeviceInfo deviceInfo = null;
		/**
		 * Set by the first constructor; run() does not branch on it.
		 */
		int mode = 0;
		/**
		 * True only from the second constructor, used by connectDevice.
		 */
		boolean syncTime = false;

		public LoginThread(DeviceInfo deviceInfo, int mode) {
			this.deviceInfo = deviceInfo;
			this.mode = mode;
		}

		public LoginThread(DeviceInfo deviceInfo, boolean syncTime) {
			this.syncTime = syncTime;
			this.deviceInfo = deviceInfo;
		}

		@Override
		public void run() {
			LoginHandle deviceParam = LoginHelperEX.getDeviceParamEX(
					deviceInfo, 0);
			// 256 is the success code, the same value MessageHandler expects in arg2.
			if (deviceParam != null
					&& (deviceParam.getnResult() == 256)) {
				if (syncTime) {
					String currentDateTime = CommonUtils.getCurrentDateTime();
					String timezoneName = CommonUtils.getTimeZoneName();
					boolean isGMTSupport = false;
					int reTimeZone = 8;
					// The offset is taken from characters 3 and 4 of the time zone name when it
					// contains "GMT" and CommonUtils.isDigits accepts them; otherwise 8 is kept
					// and isGMTSupport stays false.
					if (timezoneName != null) {
						if (timezoneName.contains("GMT")) {
							try {
								String reChar = timezoneName.substring(3, 5);
								boolean digits = CommonUtils.isDigits(reChar);
								if (digits) {
									reTimeZone = Integer.parseInt(reChar);
									isGMTSupport = true;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					DateTimeInfo dtiDateTimeInfo = DeviceDateTimeSettingEX
							.setDateTime(deviceInfo, currentDateTime, 1,
									isGMTSupport, reTimeZone, deviceParam);
					if (dtiDateTimeInfo != null) {
						if (dtiDateTimeInfo.getnResult() == 256) {
							// On success no message is posted, so the loading dialog is dismissed
							// here.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.getInstance(
											ListDeviceActivity.this).dismiss();
									Toast.makeText(
											ListDeviceActivity.this,
											getResources().getString(
													R.string.operationsuccessful),
											Toast.LENGTH_SHORT).show();
								}
							});
						} else {
							Message msg = controller.obtainMessage();
							msg.arg1 = 16;
							msg.arg2 = -257;
							controller.sendMessage(msg);
						}
					} else {
						Message msg = controller.obtainMessage();
						msg.arg1 = 16;
						msg.arg2 = -257;
						controller.sendMessage(msg);
					}
				} else {

					// Without time sync, the parameters and camera name travel in the message
					// Bundle for the new fragment.
					Message msg = controller.obtainMessage();
					msg.arg1 = 16;
					msg.arg2 = 256;
					Bundle b = new Bundle();
					b.putParcelable("device_param", deviceParam);
					b.putString("name", deviceInfo.getStrName());
					msg.setData(b);
					controller.sendMessage(msg);
				}
			} else if (deviceParam == null) {
				Message msg = controller.obtainMessage();
				msg.arg1 = 16;
				msg.arg2 = -257;
				controller.sendMessage(msg);
			} else {
				Message msg = controller.obtainMessage();
				msg.arg1 = 16;
				msg.arg2 = deviceParam.getnResult();
				controller.sendMessage(msg);
			}
		}
	}

	/**
	 * Static, reaching the activity through a WeakReference, so queued messages do not keep a
	 * finished activity alive; messages for a collected activity are dropped.
	 */
	static class MessageHandler extends Handler {
		// 最简单的弱引用控制器类
		WeakReference<ListDeviceActivity> activityRef;

		public MessageHandler(ListDeviceActivity activity) {
			this.activityRef = new WeakReference<ListDeviceActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final ListDeviceActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}
			// 登录结果
			if (msg.arg1 == 16) {
				// Login results: the loading dialog is dismissed first. 256 replaces the overlay's
				// content with a new PlayVideoFragment, and each known failure code shows a dialog
				// whose confirm closes the video view.
				LoadingDialog.getInstance(activity).dismiss();
				switch (msg.arg2) {
				case 256: {
					Bundle data = msg.getData();
					LoginHandle lh = data.getParcelable("device_param");
					Log.d("PlayVideoService",
							"DeviceListFragment camType = " + lh.getCamType());
					// The close listener lets the fragment ask the activity to close the video
					// view.
					activity.videoFragment = PlayVideoFragment.newInstance(
							data, new PlayVideoFragment.CloseListener() {
						@Override
						public void onClose() {
								activity.closeVideoView();
							}
						});
					activity.emptyTipView.setVisibility(View.GONE);
					

					activity.fragmentManager = activity.getFragmentManager();
					activity.fragmentTransaction = activity.fragmentManager
							.beginTransaction();
					
					activity.fragmentTransaction.replace(R.id.frameLayout1,
							activity.videoFragment);
					activity.fragmentTransaction.commit();

					break;
				}
				case -257: {
					activity.showConfirmDialog(
							activity.getString(R.string.alert_title_login_failed),
							activity.getString(R.string.alert_connect_tips));
					Log.d("PlayVideoService", "login_falied");
					break;
				}
				case -261: {
					activity.showConfirmDialog(
							activity.getString(R.string.alert_title_login_failed),
							activity.getString(R.string.notice_Result_PWDError));
					Log.d("PlayVideoService", "pwdeError");
					break;
				}
				case -262: {
					activity.showConfirmDialog(
							activity.getString(R.string.alert_title_login_failed),
							activity.getString(R.string.notice_Result_Old_Version));
					Log.d("PlayVideoService", "old_version");
					break;
				}
				case -259: {
					activity.showConfirmDialog(
							activity.getString(R.string.alert_title_login_failed),
							activity.getString(R.string.notice_Result_VerifyFailed));
					Log.d("PlayVideoService", "verify_failed");
					break;
				}
				case -260: {
					activity.showConfirmDialog(
							activity.getString(R.string.alert_title_login_failed),
							activity.getString(R.string.notice_Result_UserNoExist));
					Log.d("PlayVideoService", "user_not_exsit");
					break;
				}
				}
				return;
			}

			// Other messages are keyed by what: 3 carries a received packet, 6 and 60 are
			// timeouts, and the rest restart sends, refresh the grid or show results.
			switch (msg.what) {
			case 3: {
				Log.d("handler", "3");
				// A packet under "msgdata" must be at least 30 bytes long, or it is ignored.
				if (msg.arg1 > 0) {
					byte[] msgData = msg.getData().getByteArray("msgdata");
					if (msgData == null || msgData.length < 30) {
						break;
					}
					StringBuffer sr = new StringBuffer();
					for (int k = 0; k < 30; k++) {						
						sr.append(" " + msgData[k]);						
					}
					
					// An 0xaa frame whose byte 2 is 2 cancels the reply timeout.
					if (msgData[0] == (byte) 0xaa && msgData[2] == 0x02) {
						if (activity.connection != null) {
							activity.connection.cancelTimeoutTask6();
						}
					}

					// 0xcc frames with byte 14 equal to 10 carry the command at 15, the address at
					// 7 and the status fields at 22 to 25. 0xaa frames with byte 2 equal to 10
					// carry command and status 12 places earlier, with the address at 4.
					if (msgData[0] == (byte) 0xcc && msgData[14] == 10) {// 响应结果
						// A reply with byte 22 equal to 16 while input is pending ends the retries
						// and the reply wait, and skips the command switch.
						if (msgData[22] == (byte) 16 && activity.inputPending) {
							activity.retryTimer.cancel();
							activity.connection.cancelTimeoutTask6();
						} else {
							switch (msgData[15]) {

							// 23 falls into 24: lock replies end the wait, clear busy and update
							// the lock column.
							case 23: {
							}
							case 24: {
								if (activity.connection != null) {
									activity.connection.learningActive = false;
									activity.connection.cancelTimeoutTask6();
								}
								activity.resetBusy();
								if (activity.handleCommandReply(
										7,
										msgData, (byte) 6, msgData[15])) {
									activity.refreshList();
								}
								break;
							}
							// 26 to 28 fall into 29: these replies show the success toast, end the
							// wait and redraw.
							case 26:
							case 27: 
							case 28: {
							}
							case 29: {
								activity.showToast(R.string.operationsuccessful);
								if (activity.connection != null) {
									activity.connection.learningActive = false;
									activity.connection.cancelTimeoutTask6();
								}
								activity.resetBusy();
								activity.refreshList();
								break;
							}
							// Stores the port or IP the device reports. If byte 26 is 0, or bytes
							// 24 and 25 are not both 0, those two bytes form a port; otherwise
							// bytes 26 to 29 are an IPv4 address.
							case 41: {// 保存主控IP或端口
								byte[] macArr = new byte[6];
								for (int i = 0; i < 6; i++) {// 提取收到主控板MAC
									macArr[i] = msgData[i + 7];
								}
								if (msgData[26] == 0 || msgData[24] != 0
										|| msgData[25] != 0) {
									// Unsigned and high byte first: 0x1F and 0x40 give 31*256+64 =
									// 8000. A result of 0 is ignored.
									int thePort = CommonUtils
											.unsignedByte(msgData[24]) * 256
											+ CommonUtils
													.unsignedByte(msgData[25]);
									if (thePort <= 0 || thePort > 65535) {
									} else {
										String macValue = ListDeviceActivity.bytesToMacString(macArr);
										// An existing row only gets its port changed; a new row
										// starts with the default host.
										if (activity.deviceManager
												.hasSwitchIpPort(macValue)) {
											activity.deviceManager
													.updateSwitchPort(
															macValue,
															thePort);
										} else {
											activity.deviceManager
													.insertSwitchIpPort(
															macValue,
															AppConfig.defaultHost,
															thePort);
										}
									}
								} else {
									// An address that CommonUtils.isValidIp rejects is not stored,
									// but the wait still ends below.
									byte[] addrArr = new byte[4];
									for (int i = 0; i < 4; i++) {
										addrArr[i] = msgData[i + 26];
									}
									String ipAddress = CommonUtils
											.bytesToIp(addrArr);

									String macValue = ListDeviceActivity.bytesToMacString(macArr);
									if (CommonUtils.isValidIp(ipAddress)) {
										if (activity.deviceManager
												.hasSwitchIpPort(macValue)) {
											activity.deviceManager
													.updateSwitchIp(macValue,
															ipAddress);
										} else {
											activity.deviceManager.insertSwitchIpPort(
													macValue, ipAddress,
													AppConfig.defaultPort);
										}
									}
								}
								
								if (activity.connection != null) {
									activity.connection.learningActive = false;
									activity.connection.cancelTimeoutTask6();
								}
								activity.resetBusy();
								break;
							}
							case 36: {// 改变密码
								// A 36 reply is a password confirmation only when byte 22 is 0x0d,
								// the kind 13 that setPassword stores under; otherwise it falls
								// into default.
								if (msgData[22] == (byte) 0x0d) {
									activity.setPassword(msgData, true);
									break;
								}
							}
							default: {
								// Any other command whose byte 23 is not 0xd6 is a status report:
								// the wait ends, busy clears, the report is stored with net kind
								// 6, and the grid redraws.
								if (msgData[23] != (byte) 0xd6) {
									if (activity.connection != null) {
										activity.connection.learningActive = false;
										activity.connection.cancelTimeoutTask6();
									}
									activity.resetBusy();
									activity
											.handleStatusReport(
													7,
													msgData, msgData[23],
													msgData[25],
													(byte) 6,
													msgData[22], msgData[24]);
									activity.refreshList();
								}
								break;
							}
							}
						}
					} else if (msgData[0] == (byte) 0xaa && msgData[2] == 10) {
						// Byte 10 here plays the role of byte 22 in 0xcc frames.
						if (msgData[10] == (byte) 16 && activity.inputPending) {
							activity.retryTimer.cancel();
							activity.connection.cancelTimeoutTask6();
						} else {
							// Same dispatch as the 0xcc branch with fields 12 places earlier, the
							// address at 4, and net kind 5 for status reports.
							switch (msgData[3]) {

							case 23: {
							}
							case 24: {
								if (activity.connection != null) {
									activity.connection.learningActive = false;
									activity.connection.cancelTimeoutTask6();
								}
								activity.resetBusy();
								if (activity.handleCommandReply(
										4,
										msgData, (byte) 5, msgData[3])) {
									activity.refreshList();
								}
								break;
							}
							case 26:
							case 27: 
							case 28: {
							}
							case 29: {
								activity.showToast(R.string.operationsuccessful);
								if (activity.connection != null) {
									activity.connection.learningActive = false;
									activity.connection.cancelTimeoutTask6();
								}
								activity.resetBusy();
								activity.refreshList();
								break;
							}
							case 41: {// 保存主控IP或端口
								Log.d("recccc:", "ddd:"+Arrays.toString(msgData));
								byte[] macArr = new byte[6];
								for (int i = 0; i < 6; i++) {// 提取收到主控板MAC
									macArr[i] = msgData[i + 4];
								}
								if (msgData[14] == 0 || msgData[12] != 0
										|| msgData[13] != 0) {
									int thePort = CommonUtils
											.unsignedByte(msgData[12]) * 256
											+ CommonUtils
													.unsignedByte(msgData[13]);
									if (thePort <= 0 || thePort > 65535) {
									} else {
										String macValue = ListDeviceActivity.bytesToMacString(macArr);
										if (activity.deviceManager
												.hasSwitchIpPort(macValue)) {
											activity.deviceManager
													.updateSwitchPort(
															macValue,
															thePort);
										} else {
											activity.deviceManager
													.insertSwitchIpPort(
															macValue,
															AppConfig.defaultHost,
															thePort);
										}
									}
								} else {
									byte[] addrArr = new byte[4];
									for (int i = 0; i < 4; i++) {
										addrArr[i] = msgData[i + 14];
									}
									String ipAddress = CommonUtils
											.bytesToIp(addrArr);
									String macValue = ListDeviceActivity.bytesToMacString(macArr);
									if (CommonUtils.isValidIp(ipAddress)) {
										if (activity.deviceManager
												.hasSwitchIpPort(macValue)) {
											activity.deviceManager
													.updateSwitchIp(macValue,
															ipAddress);
										} else {
											activity.deviceManager.insertSwitchIpPort(
													macValue, ipAddress,
													AppConfig.defaultPort);
										}
									}
								}
								if (activity.connection != null) {
									activity.connection.learningActive = false;
									activity.connection.cancelTimeoutTask6();
								}
								activity.resetBusy();
								break;
							}
							case 36: {// 改变密码
								if (msgData[10] == (byte) 0x0d) {
									activity.setPassword(msgData, false);
									break;
								}
							}
							default: {
								if (msgData[10] != (byte) 0xd6) {
									if (activity.connection != null) {
										activity.connection.learningActive = false;
										activity.connection.cancelTimeoutTask6();
									}
									activity.resetBusy();
									activity
											.handleStatusReport(
													4,
													msgData, msgData[11],
													msgData[13],
													(byte) 5,
													msgData[10], msgData[12]);
									activity.refreshList();
								}
								break;
							}
							}
						}
					}
				}
				break;
			}

			// Send timeout: if a wave is active and its timeout task could be cancelled, the grid
			// redraws; busy clears and the timeout toast shows in every case.
			case 6: {// 命令发送超时
				Log.d("handler", "6");
				if (activity.connection != null
						&& activity.connection.waveActive
						&& activity.connection.cancelTimeoutTask6()) {
					activity.refreshList();
				}
				activity.resetBusy();
				activity.showToast(R.string.dotimeout);
				break;
			}
			// Cancels the 60-type timeout task and shows the timeout toast.
			case 60: {
				Log.d("handler", "60");
				activity.connection.cancelTimeoutTask60();
				activity.showToast(R.string.dotimeout);
				break;
			}
			case 20: {
				Log.d("handler", "20");
				if (activity.connection != null) {
					activity.connection.cancelTimeoutTask6();
				}
				activity.refreshList();
				break;
			}
			// Cancels the 7-type timeout task and starts a data sync.
			case 7: {
				Log.d("handler", "7");
				if (activity.connection != null) {
					activity.connection.cancelTimeoutTask7();
					activity.connection.startDataSync();// 同步数据
				}
				activity.logIf(true,
						"xxxxx");
				break;
			}
			// Messages 9 and 11 start offline sends with arguments 0 and 1.
			case 9: {
				Log.d("handler", "9");
				if (activity.connection != null) {
					activity.connection.startOfflineSend(0);
				}
				break;
			}
			case 82: {
				Log.d("handler", "82");
				break;
			}
			case 83: {
				Log.d("handler", "83");
				Toast.makeText(activity, R.string.dropcable, Toast.LENGTH_LONG)
						.show();
				break;
			}
			case 80: {
				Log.d("handler", "80");
				break;
			}
			case 11: {
				Log.d("handler", "11");
				if (activity.connection != null) {
					activity.connection.startOfflineSend(1);
				}
				break;
			}
			// Resets the saved count and sets mode 22, then clears busy and redraws.
			case 12: {
				Log.d("handler", "12");
				if (activity.connection != null) {
					activity.connection.savedCount = 0;
					activity.connection.mode = 22;
				}
				activity.resetBusy();
				activity.refreshList();
				break;
			}
			// Posted by run() after it clears the top status bit.
			case 13: {
				Log.d("handler", "13");
				activity.refreshList();
				break;
			}
			// Password change results clear busy and show success or failure.
			case 85: {
				Log.d("handler", "85");
				activity.resetBusy();
				Toast.makeText(activity, R.string.changepwdsuccesssful,
						Toast.LENGTH_LONG).show();
				break;
			}
			case 86: {
				Log.d("handler", "86");
				activity.resetBusy();
				Toast.makeText(activity, R.string.changepwdfail,
						Toast.LENGTH_LONG).show();
				break;
			}
			// Clears isConnecting and shows the wificonnected toast.
			case 81: {
				Log.d("handler", "81");
				activity.isConnecting = false;
				Toast.makeText(activity, R.string.wificonnected,
						Toast.LENGTH_LONG).show();
				break;
			}
			case 14: {
				Log.d("handler", "14");
				activity.resetBusy();
				activity.refreshList();
				break;
			}
			}
		}
	}
	
}
