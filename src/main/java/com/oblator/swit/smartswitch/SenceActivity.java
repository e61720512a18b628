/*
 * Shows a grid of scenes and runs them. Scene names come from the sencetable table, and each scene
 * has its own device table. Tapping a scene loads that table's rows into parallel arrays and
 * starts run() on a new thread. run() sends each row through SmartSwitchThread, then polls the
 * stored device values and resends up to five times. Dialogs add, rename, delete and re-picture
 * scenes, and each picture is a JPEG named after its scene under AMYPIC. Status frames from the
 * sender reach MessageHandler, which may raise an alarm. onResumePlayback creates the sender and
 * onPausePlayback drops it, and scene taps do nothing while it is null.
 */
package com.oblator.swit.smartswitch;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.format.Time;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SenceActivity extends BaseActivity implements Runnable{

    private String logTag = "EHOME";
    private boolean debugEnabled = true;
    private SenceAdapter adapter ;
    private ImageView  addSenceView;
    private SwitchDatabase database = SwitchDatabase.getInstance();
    ProgressDialog progressDialog;
    private EditText inputEdit;
    private String selectedSence;
    private Button editButton;
    private AlertDialog dialog;
    /**
     * One map per grid cell, in display order, which dragging changes. Every map holds
     * "sencename". Maps made by addSenceItem also hold "senceid" and "sencenum".
     */
    private List<HashMap<String, Object>> sceneList = new ArrayList<HashMap<String,Object>>();
    /**
     * Set by openEditor and cleared by the next onResumePlayback, so names are refreshed once
     * after the editor returns.
     */
    private boolean returningFromEditor=false;
    /**
     * Created in onResumePlayback and nulled in onPausePlayback. The click handlers return before
     * loading anything while it is null.
     */
    private SmartSwitchThread sender = null;
    /**
     * Pause in milliseconds before each verification pass in run(). run() resets it to 1000 every
     * time it starts.
     */
    private int waitInterval=1000;
    /**
     * Indexed by the "result" extra from the picture chooser in handleResult. A result equal to
     * the length (12) is treated as no picture chosen.
     */
    private int pictureRawIds[]={R.raw.scenepic0,R.raw.scenepic1,R.raw.scenepic2,R.raw.scenepic3,R.raw.scenepic4,R.raw.scenepic5,R.raw.scenepic6,R.raw.scenepic7,R.raw.scenepic8,R.raw.scenepic9,R.raw.scenepic10,R.raw.scenepic11};
    /**
     * Scene names indexed by grid position. It starts with 40 slots, ensureSceneNamesCapacity only
     * ever grows it, and getView rewrites each drawn position.
     */
    private String sceneNames[] = new String[40];
    /**
     * Position of the scene being renamed. It is set by a long click on a title and read by
     * renameListener.
     */
    private int editIndex = 0;
    /**
     * Position of the scene whose icon was last long-clicked. The options, picture, delete and
     * editor actions all act on it.
     */
    private int selectedIndex = 0;
    /**
     * Written by run() on its worker thread. It is true when at least one device's stored value
     * differed from its target during the current pass.
     */
    private boolean anyMismatch = false;
    /**
     * Number of rows loadSceneFromDb copied into the four arrays below. Those arrays have 100
     * slots, so loading stops at 100 rows when the exception is caught.
     */
    private int deviceCount = 0;
    /**
     * commandTypes, values, kinds and macs are parallel: index i describes the same device row.
     * run() reads them off the UI thread.
     */
    private byte commandTypes[] = new byte[100];
    private byte values[] = new byte[100];
    private byte kinds[] = new byte[100];
    private byte macs[][] = new byte[100][6];
    final int iconIds[]={R.drawable.scene_imagin,R.drawable.scene_party,R.drawable.scene_dinner,R.drawable.scene_allon,R.drawable.scene_sleep,
            R.drawable.scene_photo,R.drawable.scene_meetting,R.drawable.scene_alloff,R.drawable.scene_study,R.drawable.homemoving,R.drawable.getup,R.drawable.gohome};
    /**
     * Chosen per device in run(): kind 5 gives mode 5 with value 8866, and any other kind gives
     * mode 6 with value 80.
     */
    private byte timeoutMode;
    private int timeoutValue;
    /**
     * Scratch buffer that currentTimeString fills with year-within-century, month, day, hour,
     * minute and second.
     */
    private byte timeBytes[] = new byte[6];
    private MediaPlayer player = null;
    /**
     * Stops playAlarmSound from creating a second player while one is active. stopAlarm and the
     * completion listener reset it.
     */
    private boolean playing = false;
    /**
     * Handed to SmartSwitchThread in onResumePlayback, so status frames come back on this
     * activity's main thread.
     */
    public MessageHandler messageHandler = new MessageHandler(this);

    /**
     * Holds the activity through a WeakReference, so a queued message does not keep a finished
     * activity in memory, and drops messages once it is gone. Only messages with what 3 and a
     * positive arg1 are decoded, using the "msgdata" byte array.
     */
    static class MessageHandler extends Handler {
        WeakReference<SenceActivity> activityRef;

        public MessageHandler(SenceActivity activity) {
            activityRef = new WeakReference<SenceActivity>(activity);
        }

        public void handleMessage(final Message msg) {
            SenceActivity instance = activityRef.get();
            if (instance == null) {
                return;
            }
            if ((msg.what == 3) && (msg.arg1 > 0)) {
                Bundle bundle = msg.getData();
                byte[] msgData = bundle.getByteArray("msgdata");
                instance.handleStatusBytes(msgData);
            }
        }
    }

    /**
     * The no-title feature is requested before setContentView, as Android requires. initAddButton
     * wires the two buttons, then loadGridView reads the names and attaches the adapter.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.sence_list_item_layout);
        initAddButton();
        loadGridView();
    }

    /**
     * Accepts two frame layouts. In 0xCC frames the fields sit 12 bytes later than in 0xAA frames
     * (2→14, 10→22, 11→23, 12→24), and the MAC starts at byte 7 instead of 4. Example: an 0xAA
     * frame with byte 2 = 10, byte 10 = 9 and byte 11 = 0x0C has bit 0x08 set. It then raises an
     * alarm for the MAC in bytes 4..9 with zone mask byte 12.
     */
    private void handleStatusBytes(byte[] msgData) {
        if (msgData == null || msgData.length == 0) {
            return;
        }
        if (msgData[0] == (byte) 0xAA) {
            // The length test guarantees byte 12, the last one read, exists.
            if (msgData.length > 12 && msgData[2] == (byte) 10) {
                if (msgData[10] == (byte) 9) {
                    if ((msgData[11] & 0x08) != 0) {
                        byte[] macBytes = new byte[6];
                        for (int i = 0; i < 6; i++) {
                            macBytes[i] = msgData[i + 4];
                        }
                        String mac = ListDeviceActivity.bytesToMacString(macBytes);
                        showAlarm(R.string.alarm, mac,msgData[12]);
                    }
                }
            }
        } else if (msgData[0] == (byte) 0xCC) {
            // Length above 24 guarantees that byte 24, the zone mask in this layout, is readable.
            if (msgData.length > 24 && msgData[14] == (byte) 10) {
                if (msgData[22] == (byte) 9) {
                    if ((msgData[23] & 0x08) != 0) {
                        byte[] macBytes = new byte[6];
                        for (int i = 0; i < 6; i++) {
                            macBytes[i] = msgData[i + 7];
                        }
                        String mac = ListDeviceActivity.bytesToMacString(macBytes);
                        showAlarm( R.string.alarm, mac,msgData[24]);

                    }
                }
            }
        }
    }

    /**
     * Acts only while the database alarm flag for this MAC is 0. The flag is set to 1 before
     * anything is shown, so repeated frames for the same MAC do not stack dialogs. selectedSence
     * keeps the MAC for openSenceListener. The zone name is names[firstSetBitIndex(value) - 1];
     * for example value 0x04 gives 3, so names[2].
     */
    public void showAlarm(final int titleId, final String mac,final byte value) {
        if( database.getAlarm(mac)==0) {
            database.updateAlarm(mac, (byte) 1);
            selectedSence = mac;
            LayoutInflater layoutInflater = LayoutInflater.from(SenceActivity.this);
            View layout = layoutInflater.inflate(R.layout.alarm_info, null);
            TextView alarminfo1 = (TextView) layout.findViewById(R.id.alarm_info1);
            TextView alarminfo2 = (TextView) layout.findViewById(R.id.alarm_info2);
            String names[]=database.getShineijiNames(mac);
            String name1=database.getName1(mac);
            alarminfo1.setText(getString(R.string.alarmshineiji) + name1);
            alarminfo2.setText(getString(R.string.alarmzone) + names[firstSetBitIndex(value) - 1]);
            playAlarmSound();
            Notifier.vibrate(this, new long[]{10, 100, 1000, 100}, true);
            updateAlarmRecord(mac, value);
            AlertDialog.Builder builder = new AlertDialog.Builder(SenceActivity.this);
            builder.setTitle(titleId);
            builder.setIcon(R.drawable.alarm_pic).setView(layout);
            builder.setPositiveButton(getString(R.string.look), openSenceListener);
            builder.setCancelable(true);
            // Cancelling stops sound and vibration. The positive button reaches the same stopAlarm
            // through openSenceListener.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    stopAlarm();
                }
            });
            builder.show();

        }
    }

    /**
     * MediaPlayer.create returns a player that is already prepared. Calling stop() therefore means
     * prepare() must run again before start(). Looping is on, so the completion listener does not
     * normally fire, and stopAlarm is what resets playing. Any exception from prepare or start is
     * swallowed and leaves playing true.
     */
    private void playAlarmSound() {
        if (playing) {
            return;
        }
        playing = true;
        player = MediaPlayer.create(SenceActivity.this, R.raw.mldn);
        if (player != null) {
            player.stop();
        }
        player.setLooping(true);
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playing = false;
                player.release();
            }
        });
        try {
            player.prepare();
            player.start();
        } catch (Exception e) {
        }

    }
    /**
     * Keeps only the year modulo 2000 and puts "20" in front. No part is zero-padded, so month 3
     * and minute 7 print as "3" and "7".
     */
    private String currentTimeString() {
        Time today = new Time();
        today.setToNow();
        timeBytes[0] = (byte) (today.year % 2000);
        timeBytes[1] = (byte) (today.month + 1);
        timeBytes[2] = (byte) (today.monthDay);
        timeBytes[3] = (byte) (today.hour);
        timeBytes[4] = (byte) (today.minute);
        timeBytes[5] = (byte) (today.second);

        return "20" + timeBytes[0] + "-" + timeBytes[1] + "-" + timeBytes[2]
                + " " + timeBytes[3] + ":" + timeBytes[4] + ":" + timeBytes[5];
    }

    /**
     * Resolves the zone name the same way as showAlarm: the first set bit of zoneCode, made
     * zero-based. It stores the name with the MAC and the current time.
     */
    private void updateAlarmRecord(String mac,final byte zoneCode) {
        String names[]=database.getShineijiNames(mac);
        database.insertAlarm(mac, currentTimeString(), names[firstSetBitIndex(zoneCode)-1]);
    }

    /**
     * Chooses the screen from the alarmed MAC's group kind: 0 opens ListDeviceActivity, and 1
     * opens Group1FolderActivity with the group name under "group1". Both finish this activity.
     * Any other kind only stops the alarm and stays here.
     */
    private DialogInterface.OnClickListener openSenceListener = new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Intent intent;
            byte kind=database.getGroupKindValue(selectedSence);
            String groupfoldername=database.getGroupName(selectedSence);
            stopAlarm();
            if(kind==0) {
                intent = new Intent(SenceActivity.this, ListDeviceActivity.class);
                SenceActivity.this.startActivity(intent);
                SenceActivity.this.finish();
            }else if (kind==1){
                intent = new Intent(SenceActivity.this, Group1FolderActivity.class);
                intent.putExtra("group1",groupfoldername);
                SenceActivity.this.startActivity(intent);
                SenceActivity.this.finish();
            }

        }
    };

    /**
     * Names are loaded into sceneList before the adapter is attached, so the first layout already
     * shows them. from/to are null because getView builds every cell itself.
     */
    private void loadGridView() {
        DragGridView mGridView = (DragGridView) findViewById(R.id.sence_gridview);
        loadSenceNames();
        adapter = new SenceAdapter(this,sceneList,R.layout.new_sence_item_layout1,null,null);
        mGridView.setAdapter(adapter);
        mGridView.setOnChangeListener(new DragGridView.OnChangeListener() {
            @Override
            public void onItemMoved(int itemIndex, int targetIndex) {
                // Bubbles the dragged map one step at a time, so the items in between keep their
                // order. Moving index 0 to 2 in [A,B,C] gives [B,C,A]. sceneNames catches up when
                // getView redraws after notifyDataSetChanged.
                HashMap<String, Object> moveItem = sceneList.get(itemIndex);
                if (itemIndex < targetIndex) {
                    while (itemIndex < targetIndex) {
                        Collections.swap(sceneList, itemIndex, ++itemIndex);
                    }
                } else if (itemIndex > targetIndex) {
                    while (itemIndex > targetIndex) {
                        Collections.swap(sceneList, itemIndex, --itemIndex);
                    }
                }
                sceneList.set(targetIndex, moveItem);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Grows sceneNames to the new list size, because getView writes the name at the new position.
     */
    private void addSenceItem(String name, int senceImageId, int senceNum) {
        HashMap<String, Object> sence = new HashMap<String, Object>();
        sence.put("senceid", senceImageId);
        sence.put("sencename", name);
        sence.put("sencenum", senceNum);
        sceneList.add(sence);
        ensureSceneNamesCapacity(sceneList.size());
        adapter.notifyDataSetChanged();
    }

    private void ensureSceneNamesCapacity(int size) {
        if (sceneNames.length < size) {
            sceneNames = Arrays.copyOf(sceneNames, size);
        }
    }

    /** Stops the alarm's vibration and sound and releases the player. */
    private void stopAlarm() {
        Notifier.cancel();
        if (player != null) {
            player.stop();
            player.release();
            player = null;
            playing = false;
        }
    }

    /**
     * Closes the stream and ignores IOException, so cleanup in a finally block cannot throw.
     */
    private void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.getMessage();
            }
        }
    }

    /**
     * Only sceneList shrinks here. The entries after index in sceneNames are rewritten when
     * getView redraws the shifted positions.
     */
    private void removeSenceItem(int index) {
        if (sceneList.size() > 0) {
            sceneList.remove(index);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Expects this column order in the device table: 0 command type, 1–6 the MAC bytes, 7 target
     * value, 8 kind. deviceCount is reset before reading, so a failed query leaves zero rows. The
     * database is closed in finally whether or not the query succeeds.
     */
    private void loadSceneFromDb(String tableName, byte commandTypes[],byte macs[][], byte values[],byte kinds[]) {
        String sql;
        database.createDeviceTable(tableName);
        try {
            // quotes in the table name are doubled so the name stays one quoted token
            sql = String.format(Locale.US, "select * from '%s'", tableName.replace("'", "''"));
            database.cursor = database.database.rawQuery(sql, null);
            deviceCount = 0;
            while (database.cursor.moveToNext()) {
                commandTypes[deviceCount]=(byte)database.cursor.getInt(0);
                macs[deviceCount][0] = (byte)database.cursor.getInt(1);
                macs[deviceCount][1] = (byte)database.cursor.getInt(2);
                macs[deviceCount][2] = (byte)database.cursor.getInt(3);
                macs[deviceCount][3] = (byte)database.cursor.getInt(4);
                macs[deviceCount][4] = (byte)database.cursor.getInt(5);
                macs[deviceCount][5] = (byte)database.cursor.getInt(6);
                values[deviceCount]=(byte)database.cursor.getInt(7);
                kinds[deviceCount]=(byte)database.cursor.getInt(8);
                deviceCount++;
            }
            logDebug("intSenceLength = " + deviceCount);
        } catch (Exception e) {
            e.getMessage();
        }finally {
            database.closeDatabase();
        }

    }

    /**
     * Each call replaces the progressDialog field. dismissWaitDialog dismisses whichever dialog
     * was stored last.
     */
    private void showWaitDialog() {
        progressDialog = ProgressDialog.show(SenceActivity.this, null, getString(R.string.waiting));
        new Thread() {
            public void run() {
            }
        }.start();
        progressDialog.show();
    }

    private void dismissWaitDialog() {
        progressDialog.dismiss();
    }

    /**
     * The add icon opens the name dialog with a 20-character limit and an empty field.
     */
    private void initAddButton() {
        addSenceView = (ImageView) findViewById(R.id.add_sence_linerlayout);
        addSenceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInputDialog(20, R.string.sence_input_name, (String) null);

            }
        });

        editButton = (Button) findViewById(R.id.editer_sence_button);
        // The edit button toggles drag mode (UiState.dragMode).
        editButton.setVisibility(View.VISIBLE);
        editButton.setEnabled(true);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(UiState.dragMode)
                {
                    logDebug("drag false");
                    editButton.setText(R.string.editer);
                    UiState.dragMode=false;
                    // On leaving drag mode, each scene row is moved to the end of sencetable in its
                    // current grid order, which loadSenceNames reads back.
                    for (int i=0;i<sceneList.size();i++){
                        logDebug(i+"-->"+sceneNames[i]);
                        database.createSenceTable();
                        // The insert copies the row to a new highest rowid, and the delete removes
                        // the lowest-rowid copy. Example with table A,B and grid B,A: after B the
                        // table is A,B; after A it is B,A.
                        database.database.execSQL("insert into sencetable select * from sencetable where sencename = ?", new Object[]{sceneNames[i]});
                        database.database.execSQL("delete from sencetable where rowid = (select min(rowid) from sencetable where sencename = ?)", new Object[]{sceneNames[i]});
                        database.closeDatabase();
                    }
                }else{
                    logDebug("drag true");
                    editButton.setText(R.string.finish);
                    UiState.dragMode=true;
                }

            }
        });
    }

    /**
     * show() runs before the window's content view is set, so the custom layout replaces the
     * default dialog content. The three buttons open the device editor, picture options and delete
     * confirmation for selectedIndex.
     */
    private void showSenceOptionsDialog() {
        dialog=new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        window.setContentView(R.layout.scenedialog);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.AnimTop);
        Button scene_btn1;
        Button scene_btn2;
        Button scene_btn3;
        scene_btn1 = (Button) window.findViewById(R.id.scene_btn1);
        scene_btn2 = (Button) window.findViewById(R.id.scene_btn2);
        scene_btn3 = (Button) window.findViewById(R.id.scene_btn3);

        scene_btn1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.cancel();
                openEditor();
            }
        });
        scene_btn2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.cancel();
                showPictureOptionsDialog();
            }
        });

        scene_btn3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.cancel();
                showDeleteDialog();
            }
        });

        Button cancel_button = (Button) window.findViewById(R.id.scene_cancel);
        cancel_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }

    /**
     * Buttons 1 and 2 pass false and true to choosePicture. Button 3 asks for storage permission,
     * which leads to onStoragePermitted. Button 4 deletes the scene's JPEG. The scene name is read
     * when the button is clicked.
     */
    private void showPictureOptionsDialog() {
        dialog=new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        window.setContentView(R.layout.scenepicturedialog);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.AnimBottom);
        Button picture_btn1;
        Button picture_btn2;
        Button picture_btn3;
        Button picture_btn4;
        picture_btn1 = (Button) window.findViewById(R.id.picture_btn1);
        picture_btn2 = (Button) window.findViewById(R.id.picture_btn2);
        picture_btn3 = (Button) window.findViewById(R.id.picture_btn3);
        picture_btn4 = (Button) window.findViewById(R.id.picture_btn4);
        picture_btn1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.cancel();
                choosePicture(false,sceneNames[selectedIndex],getParent());
            }
        });
        picture_btn2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.cancel();
                choosePicture(true,sceneNames[selectedIndex],getParent());
            }
        });
        picture_btn3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.cancel();
                requestStoragePermission(sceneNames[selectedIndex],getParent());
            }
        });
        picture_btn4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.cancel();
                String sdcardState = Environment.getExternalStorageState();
                // A picture is tied to its scene by file name, which is why rename and delete also
                // move or remove this file.
                File DirFile = new File(Environment.getExternalStorageDirectory()+"/AMYPIC",sceneNames[selectedIndex]+".jpg");
                if(sdcardState.equals(Environment.MEDIA_MOUNTED)){
                    if(DirFile.exists()){
                        DirFile.delete();
                        refreshAdapter();
                    }
                }
            }
        });
        Button cancel_button = (Button) window.findViewById(R.id.picture_cancel);
        cancel_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.cancel();
            }
        });
    }

    /**
     * Starts the picture chooser from getParent() with request code 13, so its result is delivered
     * to the parent activity. handleResult then handles code 13.
     */
    @Override
    public void onStoragePermitted() {
        super.onStoragePermitted();
         Intent intent=new Intent();
        intent.setClass(this,ChangeScenePicTivity.class);
        Bundle bundle=new Bundle();
        bundle.putBoolean("true", true);
        intent.putExtras(bundle);
        getParent().startActivityForResult(intent, 13);
    }

    @Override
    public void onImageCropped(Intent returnedIntent) {
        if (returnedIntent != null) {
            refreshAdapter();
        }
    }

    public void handlePermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Acts only on RESULT_OK with request code 13. An index of 0..11 copies pictureRawIds[index]
     * over the selected scene's JPEG and redraws; an index of 12 (the array length) leaves the
     * picture unchanged.
     */
    public void handleResult(int requestCode, int resultCode, Intent data) {
        logDebug("resultCode = " + resultCode);
        if (resultCode == RESULT_OK) {
            logDebug("requestCode = " + requestCode);
            if (requestCode == 13) {
                Bundle bundle=data.getExtras();
                int index=bundle.getInt("result");
                logDebug("IRSWITCH"+index);
                if(index!=pictureRawIds.length){
                copyRawToFile("AMYPIC", sceneNames[selectedIndex] + ".jpg", index);
                refreshAdapter();
                 }
             }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Creates the target directory with a single mkdir, replaces any existing file and copies in 8
     * KB blocks. Failures are swallowed, and the finally block closes both streams when an
     * exception skipped the explicit closes.
     */
    private void copyRawToFile(String path, String filename, int index) {
        String destDirPath = Environment.getExternalStorageDirectory() + "/" + path;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            String destFilePath = destDirPath + "/" + filename;
            File destDir = new File(destDirPath);
            File destFile = new File(destFilePath);
            if (!destDir.exists()) {
                destDir.mkdir();
            }
            if (destFile.exists()) {
                destFile.delete();
            }
            is = getResources().openRawResource(pictureRawIds[index]);
            fos = new FileOutputStream(destFilePath);
            byte buf[] = new byte[1024*8];
            int lenRead;
            // read() returns -1 at end of stream, which ends the loop.
            while ((lenRead = is.read(buf)) > 0) {
                fos.write(buf, 0, lenRead);
            }
            fos.close();
            is.close();
        } catch (Exception e) {
            e.getMessage();
        } finally {
            closeQuietly(fos);
            closeQuietly(is);
        }
    }

    /**
     * On confirm, the device table is dropped, then the sencetable row is deleted, then the cell
     * is removed, then the picture is removed. If either database step fails, the grid is left
     * unchanged.
     */
    private void showDeleteDialog() {
        dialog=new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        window.setContentView(R.layout.deletedialog);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.AnimTop);
        Button messageButton = (Button) window.findViewById(R.id.delete_message);
        messageButton.setText(R.string.suredelectlabel);
        Button cancel_button = (Button) window.findViewById(R.id.delete_cancel);
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.cancel();

            }
        });
        Button ok_button = (Button) window.findViewById(R.id.delete_ok);
        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.cancel();
                if(!database.dropTable(sceneNames[selectedIndex])){
                    return;
                }
                if(!database.deleteSence(sceneNames[selectedIndex])){
                    return;
                };
                removeSenceItem(selectedIndex);
                String sdcardState = Environment.getExternalStorageState();
                File DirFile = new File(Environment.getExternalStorageDirectory()+"/AMYPIC",sceneNames[selectedIndex]+".jpg");
                if(sdcardState.equals(Environment.MEDIA_MOUNTED)){
                    if(DirFile.exists()){
                        DirFile.delete();
                    }
                }

            }
        });
    }

    /**
     * maxLength below 30 gives a single line, numeric only when it is exactly 6. 30 or more gives
     * multi-line URI input. The counter reads "max / typed". The default text is set before the
     * watcher is attached, so the counter shows 0 until the first edit.
     */
    public void showInputDialog(int maxLength, int titleId, String defaultValue) {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View layout = layoutInflater.inflate(R.layout.input_dialog_layout, null);

        inputEdit = (EditText)layout.findViewById(R.id.input_editText);
        if (defaultValue != null) {
            inputEdit.setText(defaultValue);
        }

        String itext = String.format(Locale.US, "%d / %d", maxLength, 0);

        final TextView numText = (TextView)layout.findViewById(R.id.input_char_num_textView);
        numText.setText(itext);

        if (maxLength < 30) {
            inputEdit.setSingleLine(true);
            if (maxLength == 6) {
                inputEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
            } else {
                inputEdit.setInputType(InputType.TYPE_CLASS_TEXT);
            }
        } else {
            inputEdit.setSingleLine(false);
            inputEdit.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
        }

        InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(maxLength);
        inputEdit.setFilters(new InputFilter[]{lengthFilter});

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                String itext = String.format(Locale.US, "%d / %d", maxLength, inputEdit.getText().toString().length());
                if (itext != null) {
                    numText.setText(itext);
                }
            }
        };
        inputEdit.addTextChangedListener(textWatcher);

        // With a default value, the cursor is placed after its last character.
        if (defaultValue != null) {
            inputEdit.requestFocus();
            inputEdit.setSelection(defaultValue.length());
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(SenceActivity.this);
        builder.setTitle(getString(titleId));
        builder.setIcon(R.drawable.room_icon)
                .setView(layout).setNegativeButton(getString(R.string.softkey_cancel), cancelListener);
        builder.setPositiveButton(getString(R.string.softkey_ok), addSceneListener);
        builder.setCancelable(true);
        builder.show();
    }

    /**
     * Empty names are ignored and existing names get a toast. The grid cell is added only after
     * insertSence and createDeviceTable both report success.
     */
    private DialogInterface.OnClickListener addSceneListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {

            String inputName = inputEdit.getText().toString();
            hideKeyboard();
            if (inputName.length() > 0) {
                if(database.hasSence(inputName)){
                    showToast(R.string.nameexist);
                    return;
                }
                if(!database.insertSence(0, inputName,(byte)0)) {
                    return;
                }
                if (!database.createDeviceTable(inputName)) {
                    return;
                }
                addSenceItem(inputName, 0, 0);
            }
        }
    };

    /**
     * Renames the sencetable row, then the device table, then the picture file if storage is
     * mounted. It finally stores the new name at editIndex and pushes sceneNames into the maps. A
     * failed database step stops everything after it.
     */
    private DialogInterface.OnClickListener renameListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            String newName;
            newName = inputEdit.getText().toString();
            if (newName.length() > 0) {
                if(database.hasSence(newName)){
                    showToast(R.string.nameexist);
                    return;
                }
                if(!database.renameSence(sceneNames[editIndex], newName)){
                    return;
                }
                if(!database.renameTable(sceneNames[editIndex], newName)){
                    return;
                }
                String sdcardState = Environment.getExternalStorageState();
                File origfileName=new File(Environment.getExternalStorageDirectory()+"/AMYPIC",sceneNames[editIndex]+".jpg");
                File newfileName=new File(Environment.getExternalStorageDirectory()+"/AMYPIC",newName+".jpg");
                if(sdcardState.equals(Environment.MEDIA_MOUNTED)){
                    if(origfileName.exists()){
                        origfileName.renameTo(newfileName);
                    }
                }
                sceneNames[editIndex] = newName;
                refreshAdapter();
            }
        }
    };

    /**
     * Same input setup as showInputDialog, but OK goes to renameListener. Both dialogs share the
     * inputEdit field, so each listener reads the dialog opened last.
     */
    public void showRenameInputDialog(int maxLength, int titleId, String defaultValue) {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View layout = layoutInflater.inflate(R.layout.input_dialog_layout, null);
        inputEdit = (EditText)layout.findViewById(R.id.input_editText);
        if (defaultValue != null) {
            inputEdit.setText(defaultValue);
        }

        String itext = String.format(Locale.US, "%d / %d", maxLength, 0);

        final TextView numText = (TextView)layout.findViewById(R.id.input_char_num_textView);
        numText.setText(itext);

        if (maxLength < 30) {
            inputEdit.setSingleLine(true);
            if (maxLength == 6) {
                inputEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
            } else {
                inputEdit.setInputType(InputType.TYPE_CLASS_TEXT);
            }
        } else {
            inputEdit.setSingleLine(false);
            inputEdit.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
        }

        InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(maxLength);
        inputEdit.setFilters(new InputFilter[]{lengthFilter});

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                String itext = String.format(Locale.US, "%d / %d", maxLength, inputEdit.getText().toString().length());
                if (itext != null) {
                    numText.setText(itext);
                }
            }
        };
        inputEdit.addTextChangedListener(textWatcher);

        if (defaultValue != null) {
            inputEdit.requestFocus();
            inputEdit.setSelection(defaultValue.length());
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(SenceActivity.this);
        builder.setTitle(getString(titleId));
        builder.setIcon(R.drawable.room_icon)
                .setView(layout).setNegativeButton(getString(R.string.softkey_cancel), cancelListener);

        builder.setPositiveButton(getString(R.string.softkey_ok), renameListener);
        builder.setCancelable(true);
        builder.show();
    }

    private DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            hideKeyboard();
        }
    };

    /**
     * Uses inputEdit's window token, so one of the input dialogs must have set inputEdit before
     * this is called.
     */
    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
    }

    private void showToast(int stringId) {
        Toast toast = Toast.makeText(SenceActivity.this, stringId, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Remembers the return so onResumePlayback refreshes names. The scene is passed under
     * "sencename" with request code 0.
     */
    private void openEditor() {
        Intent intent;

        returningFromEditor = true;
        stopAlarm();
        intent = new Intent(this, SenceEditerDeviceActivity.class);
        intent.putExtra("sencename", sceneNames[selectedIndex]);
        this.startActivityForResult(intent, 0);

    }

    /**
     * Reads column 1 of sencetable as the name. All rows are loaded.
     */
    private void loadSenceNames() {
        List<String> names = new ArrayList<String>();
        int count = 0;

        database.createSenceTable();
        try {
            database.cursor = database.database.rawQuery("select * from sencetable", null);
            count = 0;
            while (database.cursor.moveToNext()) {
                // Column 1 holds the name, and rows come back in table order, which the
                // drag-reorder code relies on.
                names.add(database.cursor.getString(1));
                count++;
            }
        } catch (Exception e) {
            e.getMessage();
        }finally {
            database.closeDatabase();
        }

        // Rows read before any exception are still added, because count grows with each row read.
        // Maps made here hold only "sencename".
        ensureSceneNamesCapacity(count);
        for (int i = 0; i < count; i++) {
            HashMap<String, Object> sence = new HashMap<String, Object>();
            sceneNames[i] = names.get(i);
            sence.put("sencename", names.get(i));
            sceneList.add(sence);
        }

    }

    /**
     * Copies sceneNames into the maps by position. getView copies the other way, list into array.
     */
    private void refreshAdapter() {
        for (int i=0; i<sceneList.size(); i++) {
            sceneList.get(i).put("sencename", sceneNames[i]);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * getView inflates a new cell every time instead of reusing convertView. linearLayout
     * remembers the last highlighted cell so its background can be reset.
     */
    private class SenceAdapter extends SimpleAdapter {

        LinearLayout linearLayout = null;
        public SenceAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = new ViewHolder();
            convertView = LayoutInflater.from(SenceActivity.this).inflate(
                    R.layout.sence_layout, null);
            holder.title = (TextView ) convertView.findViewById(R.id.sence_name);
            holder.icon = (ImageView)convertView.findViewById(R.id.sence_kind);
            convertView.setTag(holder);

                String sencetext = (String) sceneList.get(position).get("sencename");

            // Keeps sceneNames aligned with sceneList after drags and removals, since every drawn
            // position rewrites its slot.
            sceneNames[position] = sencetext;
            holder.title.setText(sencetext);
            // The position is stored in the tag so the listeners read the cell's index when
            // clicked.
            holder.title.setTag(position);
            holder.title.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View arg0) {
                    if (!UiState.dragMode) {
                        int index = (Integer) arg0.getTag();
                         editIndex = index;
                       showRenameInputDialog(20, R.string.sence_input_new_name, SenceActivity.this.sceneNames[index]);
                    }
                    return true;
                }
            });
            holder.title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Runs the scene. Each kind loaded from the table is replaced by the network
                    // kind the database holds for that MAC. With no rows it shows a toast and
                    // sends nothing. Otherwise run() starts on a new thread before the wait dialog
                    // appears.
                    int index = (Integer) arg0.getTag();
                    if (!UiState.dragMode) {
                        ListDeviceActivity.connectionReady=true;
                        if(sender==null)return;
                        loadSceneFromDb(SenceActivity.this.sceneNames[index], commandTypes,macs,values,kinds);
                        for (int i=0;i<deviceCount;i++){
                            kinds[i]=database.getNetKind(ListDeviceActivity.bytesToMacString(macs[i]));
                        }
                        if (deviceCount == 0) {
                            showToast(R.string.nodevice);
                            return;
                        }
                        new Thread(SenceActivity.this).start();
                        showWaitDialog();
                        refreshAdapter();
                    }
                }
            });
            holder.icon.setTag(position);
            String sdcardState = Environment.getExternalStorageState();
            // Without a mounted card or an existing file, the icon keeps the layout's default
            // image.
            File DirFile=new File(Environment.getExternalStorageDirectory()+"/AMYPIC",sencetext+".jpg");
            if(sdcardState.equals(Environment.MEDIA_MOUNTED)){
                if(DirFile.exists()){
                    Bitmap bmp=BitmapFactory.decodeFile(DirFile.getAbsolutePath());
                    holder.icon.setImageBitmap(bmp);
                }
            }

            holder.icon.setOnLongClickListener(new View.OnLongClickListener()
            {

                @Override
                public boolean onLongClick(View v)
                {
                    // Moves the highlight: the previous cell goes back to grayback and this one
                    // gets scenebackgroup. This happens even in drag mode, where the options
                    // dialog is skipped.
                    LinearLayout tempLayout=(LinearLayout)v.getParent();
                    if(linearLayout!=null){
                        if(linearLayout!=tempLayout) {
                            linearLayout.setBackgroundResource(R.drawable.grayback);
                        }
                    }
                    tempLayout.setBackgroundResource(R.drawable.scenebackgroup);
                    SenceAdapter.this.linearLayout=tempLayout;
                    if (!UiState.dragMode) {
                        int index = (Integer) v.getTag();
                        selectedIndex = index;
                        showSenceOptionsDialog();
                    }
                    return true;
                }
            });
            holder.icon.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {   LinearLayout tempLayout=(LinearLayout)v.getParent();
                    if(linearLayout!=null){
                        if(linearLayout!=tempLayout) {
                            linearLayout.setBackgroundResource(R.drawable.grayback);
                        }
                    }
                    tempLayout.setBackgroundResource(R.drawable.scenebackgroup);
                    SenceAdapter.this.linearLayout=tempLayout;
                    if (!UiState.dragMode) {
                        int index = (Integer) v.getTag();
                        ListDeviceActivity.connectionReady = true;
                        if (sender == null) return;
                        loadSceneFromDb(SenceActivity.this.sceneNames[index], commandTypes, macs, values,kinds);

                    for (int i=0;i<deviceCount;i++){
                        Log.d("开始循环","对的");
                        kinds[i]=database.getNetKind(ListDeviceActivity.bytesToMacString(macs[i]));
                    }
                    if (deviceCount == 0) {
                        showToast(R.string.nodevice);
                        return;
                    }
                    new Thread(SenceActivity.this).start();
                    showWaitDialog();
                    refreshAdapter();
                }
                }
            });
            LinearLayout linearlayout=(LinearLayout)convertView.findViewById(R.id.new_list_item_sence_linearlayout);
            // LayoutParams margins are in pixels, so each cell gets a 1 px gap on every side.
            LinearLayout.LayoutParams ll=(LinearLayout.LayoutParams)linearlayout.getLayoutParams();
            ll.topMargin=1;
            ll.bottomMargin=1;
            ll.leftMargin=1;
            ll.rightMargin=1;
            linearlayout.setLayoutParams(ll);
            // Replaces the holder tag set earlier, so the cell's final tag is its position.
            convertView.setTag(position);
            return convertView;
        }
        private class ViewHolder {
            TextView title;
            ImageView icon;
        }
    }

    private void logDebug(String msg) {
        if (debugEnabled) {
            Log.d(logTag, "" + msg);
        }
    }

    /**
     * Back press timing. A press 2000 ms or more after the last recorded one shows a toast and
     * records its time. A press sooner finishes the activity; for example, presses at 0 and 1500
     * exit, while 0 and 2500 show the toast twice.
     */
    long exitIntervalMs=2000;
    long lastBackTime=0;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (event.getAction() == KeyEvent.ACTION_DOWN)
        {
            if (KeyEvent.KEYCODE_BACK == keyCode)
            {
                long nowTime=System.currentTimeMillis();
                if (nowTime-lastBackTime>= exitIntervalMs)
                {
                    Toast.makeText(this, R.string.clickagainexit, Toast.LENGTH_SHORT).show();
                    lastBackTime=nowTime;
                }
                else
                {
                    this.finish();
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * First sends every row. Type 6 rows use sendIrCommand with a 1000 ms pause and are counted;
     * other rows use sendTimedCommand with a 100 ms pause. Then it runs up to five passes that
     * wait waitInterval, compare database.getValue with each target and resend mismatched
     * non-type-6 rows. It stops early once everything matches.
     */
    @Override
    public void run() {
        waitInterval=1000;
        int count=0;
        for (int i=0;i<deviceCount;i++){
            if (kinds[i] == 5) {
                timeoutValue = 8866;
                timeoutMode=5;
            } else {
                timeoutValue = 80;
                timeoutMode=6;
            }
            // The field is copied once per row because onPausePlayback can null it on the UI
            // thread while this loop runs.
            SmartSwitchThread currentSender = sender;
            if(commandTypes[i]==6){
                if (currentSender != null) {
                    currentSender.sendIrCommand(macs[i],values[i],(byte)0,timeoutMode,ListDeviceActivity.deviceAddr);
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                count++;
            }else{
                if (currentSender != null) {
                    currentSender.sendTimedCommand(macs[i],timeoutValue,commandTypes[i], values[i], ListDeviceActivity.deviceAddr, timeoutMode);
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();

                }
            }
        }

        // When every row is type 6, for example 3 of 3, no verification is done because those rows
        // are never resent.
        if(count==deviceCount){
            dismissWaitDialog();
            return;
        }
        for (int n=0;n<5;n++) {
            try {
                Thread.sleep(waitInterval);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            anyMismatch = false;
            for (int i = 0; i < deviceCount; i++) {
                // Type 6 rows are compared too. Their mismatch keeps anyMismatch true, but they
                // are not resent.
                if (database.getValue(macs[i]) != values[i]) {
                    anyMismatch = true;

                    if (kinds[i] == 5) {
                        timeoutValue = 8866;
                        timeoutMode=5;
                    } else {
                        timeoutValue = 80;
                        timeoutMode=6;
                    }
                    if(commandTypes[i]!=6) {
                        if (sender != null) {
                            sender.sendTimedCommand(macs[i], timeoutValue, commandTypes[i], values[i], ListDeviceActivity.deviceAddr, timeoutMode);
                        }
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();

                    }
                }
            }
            if (!anyMismatch) {
                break;
            }
        }
        if(sender!=null)sender.cancelTimeoutTask6();
        dismissWaitDialog();
    }

    /**
     * Stops the sender's receiving and drops it, so the next onResumePlayback builds a new one.
     */
    public void onPausePlayback() {
        Log.d("IRSWITCH", "myOnPause - 1");
        if (sender != null) {
            sender.stopReceiving();
            sender = null;
        }
    }

    /**
     * Refreshes names once after returning from the editor. It creates the sender only when none
     * exists, giving it messageHandler and opening its socket on 8866.
     */
    public void onResumePlayback() {
        Log.d("IRSWITCH", "myOnResume - 1");
        if (returningFromEditor) {
            returningFromEditor = false;
            refreshAdapter();
        }

        if (sender == null) {
            sender = new SmartSwitchThread(SenceActivity.this, messageHandler,(byte)ListDeviceActivity.deviceType, 23,ListDeviceActivity.deviceAddr );
            sender.openSocket(8866);
        }
    }

    /**
     * Returns the 1-based position of the lowest set bit: 0x0C gives 3 and 0x80 gives 8. Zero also
     * returns 1, so callers that subtract one always get an index from 0 to 7.
     */
    private int firstSetBitIndex(final byte value) {
        if ((value & 0x01) != 0) { return 1; }
        if ((value & 0x02) != 0) { return 2; }
        if ((value & 0x04) != 0) { return 3; }
        if ((value & 0x08) != 0) { return 4; }
        if ((value & 0x10) != 0) { return 5; }
        if ((value & 0x20) != 0) { return 6; }
        if ((value & 0x40) != 0) { return 7; }
        if ((value & 0x80) != 0) { return 8; }

        return 1;
    }
}
