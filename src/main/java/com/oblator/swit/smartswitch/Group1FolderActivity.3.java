package com.oblator.swit.smartswitch;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.oblator.camera.NewAddNetworkDevice;
import com.oblator.camera.NewCameraConfigurationActivity;
import com.oblator.camera.PlayVideoFragment;
import com.velmevan.demo.CommonUtils;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class Group1FolderActivity extends BaseActivity implements Runnable {
    private DeviceAdapter listAdapter;
    private String[] devicesMacStringArray;
    private int deviceCount;
    private AlertDialog menuDialog;
    private EditText inputDialogEditText;
    private int port;
    private byte connectionType;
    private int imageSlot;
    private PlayVideoFragment playVideoFragment;
    private FrameLayout cameraLayout;
    private int selectedPosition;
    ProgressDialog waitDialogProgress;
    private ImageButton secondMenuTitleBackButton;
    private Button secondMenuTitleMoreButton;
    private TextView secondMenuTitleTextView;
    private String folderName;
    private ImageView titleImageView;
    private String DEBUG_TAG = "EHOME";
    private boolean flag = true;
    private SwitchDatabase devicesManger = SwitchDatabase.getInstance();
    public final int msgTimeupDeviceOnOff;
    public final int msgTimeupDeviceStatus;
    public final int msgError;
    public final int defaultTimeout;
    public final int errorMessage;
    public final int irType;
    public final int ackCode;
    private ArrayList<HashMap<String, Object>> listShowItem;
    private int currentPosition;
    private boolean isCollecting;
    private int networkType;
    private SmartSwitchThread deviceSender;
    private boolean isopen;
    private String[][] alarmData;
    private int alarmCount;
    private MediaPlayer mediaPlayer;
    private boolean isPlaying;
    private int[] iconIds;
    public MessageHandler messageHandler;
    private DialogInterface.OnClickListener alertDialogOnClickListener2;
    private View.OnClickListener irButtonListener;
    Handler uiHandler;

    private void loadAlarms(String s) {
        alarmCount = 0;
        devicesManger.open();
        try {
            devicesManger.cursor = devicesManger.database.rawQuery("select * from alarm where macalarm=?",
                    new String[]{s});
            do {
                if (!devicesManger.cursor.moveToNext()) {
                    return;
                }
                alarmData[alarmCount][0] = devicesManger.cursor.getString(2);
                alarmData[alarmCount][1] = devicesManger.cursor.getString(1);
                alarmCount++;
            } while (alarmCount <= 99);
        } catch (Exception e1) {
            e1.getMessage();
            logmessage(flag, "");
        } finally {
            devicesManger.close();
        }
    }

    private void loadDevices() {
        listShowItem.clear();
        devicesMacStringArray = new String[100];
        String[] ss = new String[50];
        // Wait until the database can be opened
        while (!devicesManger.tryOpen()) {}
        int i;
        int i1;
        try {
            i = 0;
            i1 = 0;
            try {
                devicesManger.cursor = devicesManger.database.rawQuery(
                        "select * from control where groupname = ? and groupkind = 1", new String[]{folderName});
                i1 = 0;
                while (devicesManger.cursor.moveToNext()) {
                    byte b1 = (byte) devicesManger.cursor.getInt(0);
                    if (b1 < 1 && b1 == 12) {
                        continue;
                    }
                    ss[i1] = devicesManger.cursor.getString(38);
                    i1++;
                }
            } catch (Exception e1) {
                e1.getMessage();
            }
        } finally {
            devicesManger.close();
        }
        setTitleText(folderName, i1);
        for (; i < i1; i++) {
            HashMap<String, Object> map = new HashMap<>();
            devicesMacStringArray[i] = ss[i];
            map.put("StringMac", devicesMacStringArray[i]);
            listShowItem.add(map);
        }
    }

    private void setTitleText(String s, int i) {
        String s1 = i > 0 ? String.format(Locale.US, "", s, Integer.valueOf(i)) : s;
        secondMenuTitleTextView.setText(s1);
    }

    private void sendControl(int i, byte b1, int i1) {
        startTimer(60, -1);
        networkType = ListDeviceActivity.getNetworkType(ListDeviceActivity.getActiveNetwork(this));
        if (deviceSender != null && networkType != 0) {
            // Kind 5 devices are reached on port 8866 when the network type is 2
            if (networkType != 2) {
                port = 80;
                connectionType = 6;
            } else if (i1 == 5) {
                port = 8866;
                connectionType = 5;
            } else {
                port = 80;
                connectionType = 6;
            }
            showWaitDialog(false);
            byte deviceId = devicesManger.getDeviceId(devicesMacStringArray[i]);
            deviceSender.sendTimedCommand(devicesManger.getIpAddress(devicesMacStringArray[i]), port, deviceId, b1,
                    ListDeviceActivity.ipString, connectionType);
            return;
        }
        CommonUtils.showToast(getResources().getString(com.oblator.swit.smartswitch.R.string.connectnetandcheck), this);
    }

    private void sendControlConfirmed(int i, byte b1, int i1) {
        if (deviceSender == null) {
            return;
        }
        if (i1 == 5) {
            port = 8866;
            connectionType = 5;
        } else {
            port = 80;
            connectionType = 6;
        }
        showWaitDialog(false);
        byte deviceId = devicesManger.getDeviceId(devicesMacStringArray[i]);
        deviceSender.sendCommandWithFlag(Boolean.valueOf(true), devicesManger.getIpAddress(devicesMacStringArray[i]), port,
                deviceId, b1, ListDeviceActivity.ipString, connectionType);
    }

    private void showWaitDialog(boolean z) {
        isopen = z;
        waitDialogProgress = ProgressDialog.show(this, null, getString(com.oblator.swit.smartswitch.R.string.waiting));
        new Thread() {
            @Override
            public void run() {}
        }.start();
        waitDialogProgress.show();
    }

    private void dismissProgress() {
        waitDialogProgress.dismiss();
    }

    private void initTitleBar(String s) {
        this.secondMenuTitleBackButton = (ImageButton) findViewById(com.oblator.swit.smartswitch.R.id.folder_title_back_buton);
        secondMenuTitleMoreButton = (Button) findViewById(com.oblator.swit.smartswitch.R.id.folder_title_more_button);
        secondMenuTitleTextView = (TextView) findViewById(com.oblator.swit.smartswitch.R.id.folder_title_textview);
        this.secondMenuTitleBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Notifier.cancel();
                if (Group1FolderActivity.this.mediaPlayer != null) {
                    Group1FolderActivity.this.mediaPlayer.stop();
                    Group1FolderActivity.this.isPlaying = false;
                }
                Group1FolderActivity.this.cleanUp();
                Group1FolderActivity.this.finish();
            }
        });
        secondMenuTitleMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!UiState.dragMode) {
                    Group1FolderActivity.this.showMoreDialog();
                } else {
                    // Leave sort mode and rewrite the group's controls in the current order
                    int i = 0;
                    UiState.dragMode = false;
                    Group1FolderActivity.this.secondMenuTitleMoreButton.setText(com.oblator.swit.smartswitch.R.string.more);
                    Group1FolderActivity.this.logmessage(Group1FolderActivity.this.flag,
                            "");
                    Group1FolderActivity.this.deviceCount = Group1FolderActivity.this.listShowItem.size();
                    int[] is = {Group1FolderActivity.this.deviceCount, 22};
                    byte[][] bs = (byte[][]) Array.newInstance(byte.class, is);
                    int[] is1 = {Group1FolderActivity.this.deviceCount, 17};
                    String[][] ss = (String[][]) Array.newInstance(String.class, is1);
                    for (int i2 = 0; i2 < Group1FolderActivity.this.listShowItem.size(); i2++) {
                        Group1FolderActivity.this.readControl(Group1FolderActivity.this.devicesMacStringArray[i2], bs[i2], ss[i2]);
                    }
                    Group1FolderActivity.this.devicesManger.deleteGroup(Group1FolderActivity.this.folderName);
                    for (; i < Group1FolderActivity.this.deviceCount; i++) {
                        Group1FolderActivity.this.devicesManger.insertControl(bs[i], ss[i]);
                    }
                }
            }
        });
    }

    public void readControl(String s, byte[] bs, String[] ss) {
        while (!devicesManger.tryOpen()) {}
        try {
            devicesManger.cursor = devicesManger.database.rawQuery("select * from control where macstring = ?",
                    new String[]{s});
            while (devicesManger.cursor.moveToNext()) {
                bs[0] = (byte) devicesManger.cursor.getInt(0);
                bs[1] = (byte) devicesManger.cursor.getInt(1);
                ss[0] = devicesManger.cursor.getString(2);
                ss[1] = devicesManger.cursor.getString(3);
                ss[2] = devicesManger.cursor.getString(4);
                ss[3] = devicesManger.cursor.getString(5);
                bs[2] = (byte) devicesManger.cursor.getInt(6);
                bs[3] = (byte) devicesManger.cursor.getInt(7);
                bs[4] = (byte) devicesManger.cursor.getInt(8);
                bs[5] = (byte) devicesManger.cursor.getInt(9);
                bs[6] = (byte) devicesManger.cursor.getInt(10);
                bs[7] = (byte) devicesManger.cursor.getInt(11);
                bs[8] = (byte) devicesManger.cursor.getInt(12);
                bs[9] = (byte) devicesManger.cursor.getInt(25);
                bs[10] = (byte) devicesManger.cursor.getInt(26);
                bs[11] = (byte) devicesManger.cursor.getInt(27);
                bs[12] = (byte) devicesManger.cursor.getInt(28);
                bs[13] = (byte) devicesManger.cursor.getInt(29);
                bs[14] = (byte) devicesManger.cursor.getInt(30);
                bs[15] = (byte) devicesManger.cursor.getInt(31);
                bs[16] = (byte) devicesManger.cursor.getInt(32);
                bs[17] = (byte) devicesManger.cursor.getInt(33);
                bs[18] = (byte) devicesManger.cursor.getInt(34);
                bs[19] = (byte) devicesManger.cursor.getInt(35);
                bs[20] = (byte) devicesManger.cursor.getInt(36);
                bs[21] = (byte) devicesManger.cursor.getInt(37);
                ss[4] = devicesManger.cursor.getString(38);
                ss[5] = devicesManger.cursor.getString(39);
                ss[6] = devicesManger.cursor.getString(40);
                ss[7] = devicesManger.cursor.getString(41);
                ss[8] = devicesManger.cursor.getString(42);
                ss[9] = devicesManger.cursor.getString(43);
                ss[10] = devicesManger.cursor.getString(44);
                ss[11] = devicesManger.cursor.getString(45);
                ss[12] = devicesManger.cursor.getString(46);
                ss[13] = devicesManger.cursor.getString(47);
                ss[14] = devicesManger.cursor.getString(48);
                ss[15] = devicesManger.cursor.getString(49);
                ss[16] = devicesManger.cursor.getString(50);
            }
        } catch (Exception e1) {
            e1.getMessage();
            logmessage(flag, "");
        } finally {
            devicesManger.close();
        }
    }

    @Override
    public void onRequestPermissionsResult(int i, String[] ss, int[] is) {
        super.onRequestPermissionsResult(i, ss, is);
    }

    @Override
    protected void onActivityResult(int i, int i1, Intent intent) {
        if (i1 == -1 && i == 13) {
            int i2 = intent.getExtras().getInt("result");
            if (i2 != iconIds.length) {
                SwitchDatabase database = devicesManger;
                String s = devicesMacStringArray[selectedPosition];
                i2++;
                database.updateIcon(s, i2, imageSlot);
                paraRefresh();
            }
        }
        super.onActivityResult(i, i1, intent);
    }

    @Override
    public void onImageCropped(Intent intent) {
        paraRefresh();
    }

    public void showInputDialog(int maxLength, int i1, String s) {
        View view = LayoutInflater.from(this).inflate(com.oblator.swit.smartswitch.R.layout.input_dialog_layout, null);
        inputDialogEditText = (EditText) view.findViewById(com.oblator.swit.smartswitch.R.id.input_editText);
        if (s != null) {
            inputDialogEditText.setText(s);
        }
        String s1 = String.format(Locale.US, "", Integer.valueOf(maxLength), Integer.valueOf(0));
        TextView charCountView = (TextView) view.findViewById(com.oblator.swit.smartswitch.R.id.input_char_num_textView);
        charCountView.setText(s1);
        if (maxLength < 30) {
            inputDialogEditText.setSingleLine(true);
            if (maxLength == 6) {
                inputDialogEditText.setInputType(2);
            } else {
                inputDialogEditText.setInputType(1);
            }
        } else {
            inputDialogEditText.setSingleLine(false);
            inputDialogEditText.setInputType(16);
        }
        inputDialogEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        inputDialogEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                String s2 = String.format(Locale.US, "", Integer.valueOf(maxLength),
                        Integer.valueOf(Group1FolderActivity.this.inputDialogEditText.getText().toString().length()));
                if (s2 != null) {
                    charCountView.setText(s2);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence sequence, int i, int i1, int i2) {}
        });
        if (s != null) {
            inputDialogEditText.requestFocus();
            inputDialogEditText.setSelection(s.length());
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(i1)).setIcon(com.oblator.swit.smartswitch.R.drawable.room_icon).setView(view)
                .setNegativeButton(getString(com.oblator.swit.smartswitch.R.string.softkey_cancel), null);
        builder.setPositiveButton(getString(com.oblator.swit.smartswitch.R.string.softkey_ok), alertDialogOnClickListener2);
        builder.setCancelable(true);
        builder.show();
    }

    private void hideKeyboard() {
        ((InputMethodManager) getSystemService("input_method")).hideSoftInputFromWindow(inputDialogEditText.getWindowToken(), 0);
    }

    private void showToast(int i) {
        Toast toast = Toast.makeText(this, i, 0);
        toast.setGravity(17, 0, 0);
        toast.show();
    }

    private void paraRefresh() {
        for (int i = 0; i < listShowItem.size(); i++) {
            listShowItem.get(i).put("StringMac", devicesMacStringArray[i]);
        }
        listAdapter.notifyDataSetChanged();
    }

    private void logmessage(boolean z, String s) {
        Log.d(DEBUG_TAG, "" + s);
    }

    private void sendHandlerMessage(int what) {
        Message message = new Message();
        message.what = what;
        messageHandler.sendMessage(message);
    }

    private void openCollect() {
        Notifier.cancel();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            isPlaying = false;
        }
        if (networkType != 2) {
            showToast(com.oblator.swit.smartswitch.R.string.connectnet);
            return;
        }
        isCollecting = true;
        Intent intent = new Intent(this, CollectActivity.class);
        intent.putExtra("foldername", folderName);
        intent.putExtra("groupkind", 1);
        startActivityForResult(intent, 1);
    }

    private void showMoreDialog() {
        menuDialog = new AlertDialog.Builder(this).create();
        menuDialog.show();
        menuDialog.setCancelable(true);
        Window window = menuDialog.getWindow();
        window.setContentView(com.oblator.swit.smartswitch.R.layout.secondalldialog);
        window.setLayout(-1, -2);
        window.setWindowAnimations(com.oblator.swit.smartswitch.R.style.AnimBottom);
        ((Button) window.findViewById(com.oblator.swit.smartswitch.R.id.all_btn))
                .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Group1FolderActivity.this.menuDialog.cancel();
                Group1FolderActivity.this.openCollect();
            }
        });
        Button button = (Button) window.findViewById(com.oblator.swit.smartswitch.R.id.sort_btn);
        button.setEnabled(false);
        button.setVisibility(8);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Group1FolderActivity.this.menuDialog.cancel();
                Group1FolderActivity.this.secondMenuTitleMoreButton.setText(com.oblator.swit.smartswitch.R.string.finish);
                UiState.dragMode = true;
            }
        });
        Button button1 = (Button) window.findViewById(com.oblator.swit.smartswitch.R.id.addipcamera_btn);
        button1.setVisibility(8);
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Group1FolderActivity.this.menuDialog.cancel();
                if (Group1FolderActivity.this.playVideoFragment == null && Group1FolderActivity.this.cameraLayout.getVisibility() != 0) {
                    new AlertView(Group1FolderActivity.this.getResources()
                            .getString(com.oblator.swit.smartswitch.R.string.addcamera), null,
                            Group1FolderActivity.this.getResources()
                            .getString(com.oblator.swit.smartswitch.R.string.cancel), null,
                            new String[]{"New device configuration", "Add networked device"}, Group1FolderActivity.this,
                            AlertView.Style.ActionSheet, new OnItemClickListener() {
                        @Override
                        public void onItemClick(Object o, int i) {
                            switch (i) {
                                case 0:
                                    {
                                        Intent intent = new Intent(Group1FolderActivity.this,
                                                NewCameraConfigurationActivity.class);
                                        intent.putExtra("folder_name", Group1FolderActivity.this.folderName);
                                        Group1FolderActivity.this.startActivityForResult(intent, 666);
                                        break;
                                    }
                                case 1:
                                    {
                                        Intent intent = new Intent(Group1FolderActivity.this, NewAddNetworkDevice.class);
                                        intent.putExtra("folder_name", Group1FolderActivity.this.folderName);
                                        Group1FolderActivity.this.startActivityForResult(intent, 665);
                                        break;
                                    }
                                default:
                                    break;
                            }
                        }
                    }).setCancelable(true).show();
                    return;
                }
                Group1FolderActivity.this.hideCamera();
            }
        });
        ((Button) window.findViewById(com.oblator.swit.smartswitch.R.id.all_cancel))
                .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Group1FolderActivity.this.menuDialog.cancel();
            }
        });
    }

    private void showIrDialog() {
        menuDialog = new AlertDialog.Builder(this).create();
        menuDialog.show();
        menuDialog.setCancelable(true);
        Window window = menuDialog.getWindow();
        window.setContentView(com.oblator.swit.smartswitch.R.layout.irdialog);
        window.setLayout(-1, -2);
        window.setWindowAnimations(com.oblator.swit.smartswitch.R.style.AnimTop);
        Button button = (Button) window.findViewById(com.oblator.swit.smartswitch.R.id.ir_btn1);
        Button button1 = (Button) window.findViewById(com.oblator.swit.smartswitch.R.id.ir_btn2);
        Button button2 = (Button) window.findViewById(com.oblator.swit.smartswitch.R.id.ir_btn3);
        Button button3 = (Button) window.findViewById(com.oblator.swit.smartswitch.R.id.ir_btn4);
        if (devicesManger.getLockStatus(devicesMacStringArray[currentPosition]) == 1) {
            button.setText(com.oblator.swit.smartswitch.R.string.unlocklabel);
        } else {
            button.setText(com.oblator.swit.smartswitch.R.string.addlocklabel);
        }
        button.setOnClickListener(irButtonListener);
        button1.setOnClickListener(irButtonListener);
        button2.setOnClickListener(irButtonListener);
        button3.setOnClickListener(irButtonListener);
        ((Button) window.findViewById(com.oblator.swit.smartswitch.R.id.ir_cancel))
                .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Group1FolderActivity.this.menuDialog.cancel();
            }
        });
    }
}
