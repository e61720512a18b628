/*
 * Shows a grid of device cells for one group and updates it from device reports that arrive over
 * the network. On creation it reads the group kind and folder name from the launching intent and
 * loads MAC strings from the control table into items, which CollectAdapter binds to the grid.
 * When the network type maps to a non-zero kind, it also starts a SmartSwitchThread on port 8866
 * that posts to CollectHandler. The handler checks each received frame and passes its MAC and
 * control value to handleDeviceReport, which writes to SwitchDatabase and, on the isConflict
 * branch, appends a grid row and records the MAC in UiState. Each cell is rebuilt from database
 * lookups keyed by its MAC, so the database is the state shared between the receiving path and the
 * drawing path.
 */
package com.oblator.swit.smartswitch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The activity is built on the main thread, and CollectHandler is created during that construction
 * with the no-argument Handler constructor, so it is bound to the main looper. Device reports, and
 * the grid rows they add, are therefore handled on the same thread that draws the grid. The stop
 * button, the back key and onDestroy each call stopReceiving on the sender.
 */
public class CollectActivity extends Activity {
    /**
     * Created in initGridView. addMacItem calls notifyDataSetChanged on it, so no report may be
     * handled before initGridView has run; onCreate keeps this order by building the sender only
     * afterwards.
     */
    private CollectAdapter adapter;
    /**
     * Holds up to 50 MACs. getView writes slot `position` for each row it draws, and rows at
     * position 50 or above are not recorded.
     */
    private String[] macList = new String[50];
    /**
     * Comes from the "groupkind" extra and defaults to 0. A value of 0 loads rows whose groupkind
     * is 0. Any other value loads rows with groupkind 1 and a groupname equal to folderName. The
     * same value selects which UiState array handleDeviceReport fills.
     */
    private int groupKind = 0;

    /**
     * A shared SwitchDatabase instance. Its cursor and database fields are used directly by
     * loadItems, and its lookup methods are used by getView.
     */
    private SwitchDatabase database = SwitchDatabase.getInstance();
    /**
     * Comes from the "foldername" extra, so it is null when the intent carries no such extra. It
     * is bound as the groupname query argument and passed to the group updates in
     * handleDeviceReport.
     */
    private String folderName;
    private TextView titleView;
    private Button stopButton;
    /**
     * handleDeviceReport has a parameter with the same name that shadows this field, so reports
     * are parsed from the array that the handler passes in.
     */
    public byte[] receiveBuffer = new byte[100];
    /**
     * These are compile-time constants, because they are final and have constant initializers.
     * That lets getView use them as case labels when it switches on the control kind byte read
     * from the database, alongside literal kinds such as 9, 12, 13, 16, 31 and 33.
     */
    public final int code1 = 0x01;
    public final int code2 = 0x02;
    public final int code3 = 0x03;
    public final int code4 = 0x04;
    public final int code5 = 0x05;
    public final int code6 = 0x06;
    public final int code7 = 0x07;
    public final int code8 = 0x08;
    public final int code10 = 0x0a;
    public final int code14 = 0x0e;

    /**
     * The list backing the adapter. Each entry is a map with the single key "StringMac". loadItems
     * fills it once, addMacItem appends to it, and getView reads entries by position.
     */
    private ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
    private String logTag = "EHOME";
    /**
     * Gates every logIf call in this class.
     */
    private boolean debugEnabled = true;

    /**
     * The result of toKind. Zero means no sender is created, so the grid only shows what loadItems
     * read. Otherwise the value is passed to the sender as a byte.
     */
    private int networkType = 0;
    /**
     * Stays null when networkType is 0. Every use checks it for null first. onDestroy clears it
     * after stopping it.
     */
    private SmartSwitchThread sender = null;
    /**
     * Created during field initialization and given this activity, which it keeps only through a
     * WeakReference.
     */
    public CollectHandler handler = new CollectHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this call
        // must stay ahead of the layout inflation below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Intent intent = getIntent();
        folderName = intent.getStringExtra("foldername");
        groupKind = intent.getIntExtra("groupkind", 0);

        setContentView(R.layout.collect_list_device_item);
        // getNetworkType returns a byte, which toKind maps to 0, 1 or 2 before the sender decision
        // below.
        networkType = toKind(ListDeviceActivity.getNetworkType(this));
        ListDeviceActivity.loadMacAddress(this);
        // Looks up the stop button and title view, so it needs the content view set above.
        initTitle(R.string.title_content);
        // Must run before the sender is created, because incoming reports reach addMacItem, which
        // uses the adapter built here.
        initGridView();

        // The `sender == null` guard prevents a second receiver from being created if this code is
        // reached again while one already exists.
        if (networkType != 0 && sender == null) {
            sender = new SmartSwitchThread(this, handler,
                    (byte) networkType, 24,
                    ListDeviceActivity.deviceAddr);
            // If openSocket returns false, only the log line is skipped. The sender stays assigned
            // and is still stopped later by the usual paths.
            if (sender.openSocket(8866)) {
                logIf(debugEnabled, "udp server start working to recever data");
            }
        }
    }

    private void initGridView() {
        GridView gridView = (GridView) findViewById(R.id.collect_list_main_menu_gridview);
        loadItems(groupKind, folderName);

        adapter = new CollectAdapter(this, items, R.layout.new_light_list_item_layout, R.layout.new_dimmer_list_item_layout, null, null);
        gridView.setAdapter(adapter);
    }

    /**
     * Copies the 6 bytes starting at offset into a MAC array. CollectHandler calls this with
     * offset 4, so frame bytes 4 through 9 form the MAC, and it passes frame byte 11 as the
     * control value. The MAC string produced by bytesToMacString is the key used for every later
     * database lookup and for the new grid row.
     */
    private void handleDeviceReport(int offset, byte[] receiveBuffer, byte controlValue, byte controlKind) {
        byte[] macBytes = new byte[6];

        for (int i = 0; i < 6; i++) {
            macBytes[i] = receiveBuffer[i + offset];
        }

        String mainControlR;

        // When isConflict returns false, only the stored control value is updated and the grid is
        // not changed. Otherwise the group membership, control value and group are written, in
        // that order, and then the MAC is appended to the grid and to one of the UiState lists.
        if (!database.isConflict(macBytes, groupKind, folderName)) {
            logIf(debugEnabled, "hehe");
            mainControlR = ListDeviceActivity.bytesToMacString(macBytes);
            database.setControlValue(mainControlR, controlValue);
        } else {
            logIf(debugEnabled, "hehe");
            database.updateGroupMembers(macBytes, groupKind, folderName);
            database.setControlValue(ListDeviceActivity.bytesToMacString(macBytes), controlValue);
            database.updateGroup(macBytes, folderName, groupKind);

            mainControlR = ListDeviceActivity.bytesToMacString(macBytes);
            // Appends a row even if the MAC is already in items. Each report that takes this
            // branch adds one more cell.
            addMacItem(mainControlR);

            // groupKind 0 writes to the groupZero list and any other kind writes to the groupOne
            // list. The bounds check stops at the array length, so once a list is full, further
            // MACs are left out of UiState but still get a grid row.
            if (groupKind == 0) {
                if (UiState.groupZeroCount >= 0 && UiState.groupZeroCount < UiState.groupZeroMacs.length) {
                    UiState.groupZeroMacs[UiState.groupZeroCount] = mainControlR;
                    UiState.groupZeroCount++;
                }
            } else {
                if (UiState.groupOneCount >= 0 && UiState.groupOneCount < UiState.groupOneMacs.length) {
                    UiState.groupOneMacs[UiState.groupOneCount] = mainControlR;
                    UiState.groupOneCount++;
                }
            }
        }
    }

    private void initTitle(int titleResId) {
        stopButton = (Button) findViewById(R.id.stop_collect_button);
        titleView = (TextView) findViewById(R.id.collect_title_textview);
        titleView.setTextSize(18);
        titleView.setText(titleResId);
        stopButton.setBackgroundResource(R.drawable.selection_focus_btn);

        // Stops the receiver before finishing. sender is not cleared here, so onDestroy calls
        // stopReceiving on the same object again.
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sender != null) {
                    sender.stopReceiving();
                }
                finish();
            }
        });
    }

    /**
     * Builds items from the control table. Rows read before any exception are still turned into
     * grid entries, because the conversion loop runs after the try block whether the query fails
     * or not.
     */
    private void loadItems(int groupKindValue, String folderNameValue) {
        String propertyValue;

        // Calls createControlTable until it returns true. The method does not continue until that
        // call succeeds.
        while (!database.createControlTable()) {
        }

        List<String> macValues = new ArrayList<String>();

        try {
            String sql;

            // Group kind 0 filters on groupkind alone. Any other value queries groupkind 1 with
            // the folder name bound through the ? placeholder. For example, groupKindValue 2 with
            // folder "A" still runs "groupkind = 1 and groupname = ?" with "A".
            if (groupKindValue == 0) {
                sql = String.format(Locale.US, "select * from control where groupkind = %d", groupKindValue);
                database.cursor = database.database.rawQuery(sql, null);
                while (database.cursor.moveToNext()) {
                    // Cursor columns are zero-based, so this reads the 39th column of the row. Its
                    // string becomes the item's "StringMac" value, the key that getView uses for
                    // every lookup.
                    propertyValue = database.cursor.getString(38);
                    macValues.add(propertyValue);
                }
            } else {
                sql = String.format(Locale.US, "select * from control where groupkind = %d and groupname = ?", 1);
                database.cursor = database.database.rawQuery(sql, new String[]{folderNameValue});
                while (database.cursor.moveToNext()) {
                    propertyValue = database.cursor.getString(38);
                    macValues.add(propertyValue);
                }
            }
        } catch (Exception exception) {
            exception.getMessage();
            logIf(debugEnabled, "xxxx");
        } finally {
            // Closes the database on both the success and the failure path, before the items are
            // built from the collected strings.
            database.closeDatabase();
        }

        for (int i = 0; i < macValues.size(); i++) {
            HashMap<String, Object> itemData = new HashMap<String, Object>();
            itemData.put("StringMac", macValues.get(i));
            items.add(itemData);
        }
    }

    /**
     * Appends one row and notifies the adapter. SimpleAdapter reports the size of the list it was
     * given, so the new entry becomes the last grid cell on the next layout pass.
     */
    private void addMacItem(String macValue) {
        HashMap<String, Object> itemData = new HashMap<String, Object>();
        itemData.put("StringMac", macValue);
        items.add(itemData);
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles only the key-down action of the back key. Returning true consumes the event, so
        // the default back handling does not also run. Any other key or action goes to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (sender != null && sender != null) {
                sender.stopReceiving();
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Clearing sender after stopping it keeps a later null check from reaching a stopped
        // receiver.
        if (sender != null) {
            sender.stopReceiving();
            sender = null;
        }
        super.onDestroy();
    }

    /**
     * The empty-string concatenation turns a null value into the text "null", so Log.d always
     * receives a non-null message.
     */
    private void logIf(boolean condition, String value) {
        if (condition) {
            Log.d(logTag, "" + value);
        }
    }

    /**
     * Maps 0 to 0, both 1 and 3 to 1, 2 to 2, and any other byte to 0. For example, 3 gives 1,
     * while 4 or -1 gives 0. A result of 0 stops onCreate from building a sender.
     */
    public static int toKind(byte value) {
        if (value == 0) {
            return 0;
        }
        if (value == 1 || value == 3) {
            return 1;
        }
        if (value == 2) {
            return 2;
        }
        return 0;
    }

    /**
     * A static nested class that holds the activity only weakly, so messages still queued after
     * the activity has gone do not keep it in memory.
     */
    static class CollectHandler extends Handler {
        WeakReference<CollectActivity> activityRef;

        public CollectHandler(CollectActivity activity) {
            activityRef = new WeakReference<CollectActivity>(activity);
        }

        @Override
        public void handleMessage(Message message) {
            // Can be null once the activity has been collected. The null check below then drops
            // the message.
            CollectActivity activity = activityRef.get();
            // Only messages with what equal to 3 and a positive arg1 are examined. Every other
            // message is ignored.
            if (message.what == 3 && message.arg1 > 0) {
                Bundle bundle = message.getData();
                // Reads the frame stored under the key "msgdata". A message without that key
                // yields null, which the next check rejects.
                byte[] receivedData = bundle.getByteArray("msgdata");

                // The length check (more than 11 bytes) guarantees that index 11 can be read. The
                // frame must also hold the signed byte -86 at index 0 and 0x0a at index 2. A
                // 12-byte frame that passes these checks has its bytes 4 to 9 read as the MAC,
                // byte 10 as the kind and byte 11 as the value.
                if (activity != null && receivedData != null && receivedData.length > 11
                        && receivedData[0] == -86 && receivedData[2] == 0x0a) {
                    activity.handleDeviceReport(4, receivedData, receivedData[11], receivedData[10]);
                }
            }
        }
    }

    /**
     * getView is fully overridden, so each row is built by the code below. SimpleAdapter still
     * supplies the row count from the items list given to it.
     */
    private class CollectAdapter extends SimpleAdapter {
        public CollectAdapter(Context context, List<? extends Map<String, ?>> data, int layoutResId, int collapsedLayoutResId, String[] from, int[] to) {
            super(context, data, layoutResId, from, to);
        }

        /**
         * Inflates a fresh left cell on every call, ignoring convertView, so nothing from a
         * recycled row carries over. The right-hand content is then chosen by the control kind
         * stored for the row's MAC: kind 16 gets the new-curtain cell, code4 gets the dimmer cell,
         * and every other kind gets the three-slot cell.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(CollectActivity.this);
            convertView = inflater.inflate(R.layout.device_left_cell, null);
            // This tag is replaced by the position just before the view is returned.
            convertView.setTag(viewHolder);

            final HashMap<String, Object> itemData = (HashMap<String, Object>) items.get(position);
            viewHolder.contentLayout = (LinearLayout) convertView.findViewById(R.id.device_right_linearlayout);
            viewHolder.kindButton = (ImageButton) convertView.findViewById(R.id.device_kind);

            String macText = (String) itemData.get("StringMac");
            if (position >= 0 && position < macList.length) {
                macList[position] = macText;
            }

            // Both values are bytes taken from the database for this MAC. They drive the layout
            // choice, the slot icons and the kind icon below.
            final byte controlValue = database.getValue(macText);
            final byte controlKind = database.getKind(macText);

            // Kinds other than code4 and 16 use the three-slot cell. Its three name labels and
            // buttons are all filled after the switch below, so any slot hidden by that switch
            // still has its text set.
            if (controlKind != code4 && controlKind != 16) {
                inflater = LayoutInflater.from(CollectActivity.this);
                View cellView = inflater.inflate(R.layout.device_right_cell, null);

                viewHolder.firstName = (TextView) cellView.findViewById(R.id.device_light_item_textview1);
                viewHolder.secondName = (TextView) cellView.findViewById(R.id.device_light_item_textview2);
                viewHolder.thirdName = (TextView) cellView.findViewById(R.id.device_light_item_textview3);
                viewHolder.firstButton = (ImageButton) cellView.findViewById(R.id.device_light_item_imageview1);
                viewHolder.secondButton = (ImageButton) cellView.findViewById(R.id.device_light_item_imageview2);
                viewHolder.thirdButton = (ImageButton) cellView.findViewById(R.id.device_light_item_imageview3);
                viewHolder.firstLayout = (LinearLayout) cellView.findViewById(R.id.device_light_item_linearlayout1);
                viewHolder.secondLayout = (LinearLayout) cellView.findViewById(R.id.device_light_item_linearlayout2);
                viewHolder.thirdLayout = (LinearLayout) cellView.findViewById(R.id.device_light_item_linearlayout3);
                viewHolder.netImage = (ImageView) cellView.findViewById(R.id.device_light_item_net);
                viewHolder.lockImage = (ImageView) cellView.findViewById(R.id.device_light_item_lock);
                viewHolder.timeImage = (ImageView) cellView.findViewById(R.id.device_light_item_time);
                viewHolder.contentLayout.addView(cellView);

                // The icon chosen for each slot comes from bits of controlValue, and for some
                // kinds from thresholds on it. A kind with no case here keeps the images from the
                // layout.
                switch (controlKind) {
                    // The thresholds are checked from the highest down, so exactly one of the
                    // three icons shows as open. For example, 80 opens the second icon and 30
                    // opens the first. Since controlValue is a signed byte, stored values above
                    // 127 are negative and fall to the all-closed branch.
                    case code5:
                        if (controlValue >= 100) {
                            viewHolder.firstButton.setImageResource(R.drawable.feng_one);
                            viewHolder.secondButton.setImageResource(R.drawable.feng_two);
                            viewHolder.thirdButton.setImageResource(R.drawable.feng_three_open);
                        } else if (controlValue >= 60) {
                            viewHolder.firstButton.setImageResource(R.drawable.feng_one);
                            viewHolder.secondButton.setImageResource(R.drawable.feng_two_open);
                            viewHolder.thirdButton.setImageResource(R.drawable.feng_three);
                        } else if (controlValue >= 30) {
                            viewHolder.firstButton.setImageResource(R.drawable.feng_one_open);
                            viewHolder.secondButton.setImageResource(R.drawable.feng_two);
                            viewHolder.thirdButton.setImageResource(R.drawable.feng_three);
                        } else {
                            viewHolder.firstButton.setImageResource(R.drawable.feng_one);
                            viewHolder.secondButton.setImageResource(R.drawable.feng_two);
                            viewHolder.thirdButton.setImageResource(R.drawable.feng_three);
                        }
                        break;
                    // Only the middle slot stays visible, and bit 0 sets its icon.
                    case code1:
                        viewHolder.firstLayout.setVisibility(View.INVISIBLE);
                        viewHolder.thirdLayout.setVisibility(View.INVISIBLE);

                        if ((controlValue & 1) != 0) {
                            viewHolder.secondButton.setImageResource(R.drawable.new_item_light_on);
                        } else {
                            viewHolder.secondButton.setImageResource(R.drawable.new_item_light_off);
                        }

                        break;
                    // The middle slot is hidden. Bit 0 drives the first icon and bit 1 drives the
                    // third, so a value of 2 shows the first off and the third on.
                    case code2:
                        viewHolder.secondLayout.setVisibility(View.INVISIBLE);

                        if ((controlValue & 1) != 0) {
                            viewHolder.firstButton.setImageResource(R.drawable.new_item_light_on);
                        } else {
                            viewHolder.firstButton.setImageResource(R.drawable.new_item_light_off);
                        }

                        if ((controlValue & 2) != 0) {
                            viewHolder.thirdButton.setImageResource(R.drawable.new_item_light_on);
                        } else {
                            viewHolder.thirdButton.setImageResource(R.drawable.new_item_light_off);
                        }

                        break;
                    // Bits 0, 1 and 2 drive the three slots in order. For example, a value of 5
                    // shows the first and third on and the second off.
                    case code3:
                        if ((controlValue & 1) != 0) {
                            viewHolder.firstButton.setImageResource(R.drawable.new_item_light_on);
                        } else {
                            viewHolder.firstButton.setImageResource(R.drawable.new_item_light_off);
                        }

                        if ((controlValue & 2) != 0) {
                            viewHolder.secondButton.setImageResource(R.drawable.new_item_light_on);
                        } else {
                            viewHolder.secondButton.setImageResource(R.drawable.new_item_light_off);
                        }

                        if ((controlValue & 4) != 0) {
                            viewHolder.thirdButton.setImageResource(R.drawable.new_item_light_on);
                        } else {
                            viewHolder.thirdButton.setImageResource(R.drawable.new_item_light_off);
                        }

                        break;
                    // Kinds code7 and 33 share one single-slot socket display driven by bit 0.
                    case code7:
                    case 33:
                        viewHolder.firstLayout.setVisibility(View.INVISIBLE);
                        viewHolder.thirdLayout.setVisibility(View.INVISIBLE);

                        if ((controlValue & 1) != 0) {
                            viewHolder.secondButton.setImageResource(R.drawable.socke_open);
                        } else {
                            viewHolder.secondButton.setImageResource(R.drawable.socke_close);
                        }

                        break;
                    case code10:
                        viewHolder.firstLayout.setVisibility(View.INVISIBLE);
                        viewHolder.thirdLayout.setVisibility(View.INVISIBLE);
                        viewHolder.secondButton.setImageResource(R.drawable.roomicon);
                        break;
                    case code6:
                        viewHolder.firstLayout.setVisibility(View.INVISIBLE);
                        viewHolder.thirdLayout.setVisibility(View.INVISIBLE);
                        viewHolder.secondButton.setImageResource(R.drawable.iricon);
                        break;
                    // Kind 13 hides the outer slots and sets no icon, so the middle button keeps
                    // the image from the layout.
                    case 13:
                        viewHolder.firstLayout.setVisibility(View.INVISIBLE);
                        viewHolder.thirdLayout.setVisibility(View.INVISIBLE);
                        break;
                    case 12:
                        viewHolder.firstLayout.setVisibility(View.INVISIBLE);
                        viewHolder.thirdLayout.setVisibility(View.INVISIBLE);
                        viewHolder.secondButton.setImageResource(R.drawable.ipicon);
                        break;
                    case code14:
                        viewHolder.firstLayout.setVisibility(View.INVISIBLE);
                        viewHolder.thirdLayout.setVisibility(View.INVISIBLE);

                        if ((controlValue & 1) != 0) {
                            viewHolder.secondButton.setImageResource(R.drawable.newsocketopen);
                        } else {
                            viewHolder.secondButton.setImageResource(R.drawable.newsocketclose);
                        }

                        break;

                    case 31:
                        viewHolder.firstLayout.setVisibility(View.INVISIBLE);
                        viewHolder.thirdLayout.setVisibility(View.INVISIBLE);
                        if ((controlValue & 1) != 0) {
                            viewHolder.secondButton.setImageResource(R.drawable.pentou_on);
                        } else {
                            viewHolder.secondButton.setImageResource(R.drawable.pentou_off);
                        }

                        break;

                    // Bit 0 is tested before bit 1, so a value of 3 shows the first branch. The
                    // third branch applies only when both bits are clear.
                    case code8:
                        if ((controlValue & 1) != 0) {
                            viewHolder.firstButton.setImageResource(R.drawable.curtain_open_open);
                            viewHolder.secondButton.setImageResource(R.drawable.curtain_stop);
                            viewHolder.thirdButton.setImageResource(R.drawable.curtain_close);
                        } else if ((controlValue & 2) != 0) {
                            viewHolder.firstButton.setImageResource(R.drawable.curtain_open);
                            viewHolder.secondButton.setImageResource(R.drawable.curtain_open_stop);
                            viewHolder.thirdButton.setImageResource(R.drawable.curtain_close);
                        } else {
                            viewHolder.firstButton.setImageResource(R.drawable.curtain_open);
                            viewHolder.secondButton.setImageResource(R.drawable.curtain_stop);
                            viewHolder.thirdButton.setImageResource(R.drawable.curtain_open_close);
                        }
                        break;
                    // The first slot reflects bit 0, or bit 1 when bit 0 is clear. The second slot
                    // reflects bit 4 (16) and the third reflects bit 7 (128). The byte keeps its
                    // sign when widened, so bit 7 is set exactly when controlValue is negative.
                    case 9:
                        if ((controlValue & 1) != 0) {
                            viewHolder.firstButton.setImageResource(R.drawable.out_alarm);
                        } else if ((controlValue & 2) != 0) {
                            viewHolder.firstButton.setImageResource(R.drawable.home_alarm);
                        } else {
                            viewHolder.firstButton.setImageResource(R.drawable.no_alarm);
                        }
                        if ((controlValue & 16) != 0) {
                            viewHolder.secondButton.setImageResource(R.drawable.heat_open);
                        } else {
                            viewHolder.secondButton.setImageResource(R.drawable.heat_close);
                        }
                        if ((controlValue & 128) != 0) {
                            viewHolder.thirdButton.setImageResource(R.drawable.locker_open);
                        } else {
                            viewHolder.thirdButton.setImageResource(R.drawable.locker_close);
                        }
                        break;
                    default:
                        break;
                }

                viewHolder.firstName.setText(database.getName1(macText));
                viewHolder.secondName.setText(database.getName2(macText));
                viewHolder.thirdName.setText(database.getName3(macText));
                // The position tag lets later code tied to a button find its row in items.
                viewHolder.firstButton.setTag(position);
                viewHolder.secondButton.setTag(position);
                viewHolder.thirdButton.setTag(position);
            } else {
                // Kind 16 shows a seek bar from 0 to 100 at controlValue, with only the first name
                // set.
                if (controlKind == 16) {
                    inflater = LayoutInflater.from(CollectActivity.this);
                    View cellView = inflater.inflate(R.layout.device_new_curtain_cell, null);
                    viewHolder.firstName = (TextView) cellView.findViewById(R.id.device_newcurtain_name);
                    viewHolder.seekBar = (SeekBar) cellView.findViewById(R.id.device_newcurtain_seekbar);
                    viewHolder.netImage = (ImageView) cellView.findViewById(R.id.device_newcurtain_net);
                    viewHolder.lockImage = (ImageView) cellView.findViewById(R.id.device_newcurtain_lock);
                    viewHolder.timeImage = (ImageView) cellView.findViewById(R.id.device_newcurtain_time);

                    viewHolder.contentLayout.addView(cellView);
                    viewHolder.firstName.setText(database.getName1(macText));
                    viewHolder.seekBar.setMax(100);
                    viewHolder.seekBar.setProgress(controlValue);
                } else {
                    inflater = LayoutInflater.from(CollectActivity.this);
                    View cellView = inflater.inflate(R.layout.device_dimmer_cell, null);

                    viewHolder.firstName = (TextView) cellView.findViewById(R.id.device_dimmer_name);
                    viewHolder.seekBar = (SeekBar) cellView.findViewById(R.id.device_dimmer_seekbar);
                    viewHolder.netImage = (ImageView) cellView.findViewById(R.id.device_dimmer_net);
                    viewHolder.lockImage = (ImageView) cellView.findViewById(R.id.device_dimmer_lock);
                    viewHolder.timeImage = (ImageView) cellView.findViewById(R.id.device_dimmer_time);

                    viewHolder.contentLayout.addView(cellView);
                    viewHolder.firstName.setText(database.getName1(macText));
                    viewHolder.seekBar.setMax(100);
                    viewHolder.seekBar.setProgress(controlValue);
                }
            }

            // These status lookups are keyed by the same MAC as the layout choice. They decide the
            // net icon, the lock mark and the time mark in the switch below.
            byte netKind = database.getNetKindOrDefault(macText);
            byte lockValue = database.getLock(macText);
            boolean hasGroup = database.hasScheduleFlag(macText);

            // For most kinds this sets the kind icon, then shows the lock mark only when lockValue
            // equals 1, shows the time mark when hasScheduleFlag is true, and picks the net icon
            // for netKind 5, 6 or 7. Any other netKind leaves the layout's net icon. Kinds with no
            // case here, 16 among them, keep the layout's kind icon and marks.
            switch (controlKind) {
                // Kind 31 shares the light icon and status handling with code1, although its slot
                // icon above differs.
                case 31:
                case code1:
                    viewHolder.kindButton.setImageResource(R.drawable.light);

                    if (lockValue != 1) {
                        viewHolder.lockImage.setVisibility(View.INVISIBLE);
                    } else {
                        viewHolder.lockImage.setVisibility(View.VISIBLE);
                    }

                    if (hasGroup) {
                        viewHolder.timeImage.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.timeImage.setVisibility(View.INVISIBLE);
                    }

                    switch (netKind) {
                        case 5:
                            viewHolder.netImage.setImageResource(R.drawable.new_local_line);
                            break;
                        case 6:
                            viewHolder.netImage.setImageResource(R.drawable.new_remote_line);
                            break;
                        case 7:
                            viewHolder.netImage.setImageResource(R.drawable.new_off_line);
                            break;
                        default:
                            break;
                    }

                    break;
                case code2:
                    viewHolder.kindButton.setImageResource(R.drawable.light);

                    if (lockValue != 1) {
                        viewHolder.lockImage.setVisibility(View.INVISIBLE);
                    } else {
                        viewHolder.lockImage.setVisibility(View.VISIBLE);
                    }

                    if (hasGroup) {
                        viewHolder.timeImage.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.timeImage.setVisibility(View.INVISIBLE);
                    }

                    switch (netKind) {
                        case 5:
                            viewHolder.netImage.setImageResource(R.drawable.new_local_line);
                            break;
                        case 6:
                            viewHolder.netImage.setImageResource(R.drawable.new_remote_line);
                            break;
                        case 7:
                            viewHolder.netImage.setImageResource(R.drawable.new_off_line);
                            break;
                        default:
                            break;
                    }

                    break;
                case code3:
                    viewHolder.kindButton.setImageResource(R.drawable.light);

                    if (lockValue != 1) {
                        viewHolder.lockImage.setVisibility(View.INVISIBLE);
                    } else {
                        viewHolder.lockImage.setVisibility(View.VISIBLE);
                    }

                    if (hasGroup) {
                        viewHolder.timeImage.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.timeImage.setVisibility(View.INVISIBLE);
                    }

                    switch (netKind) {
                        case 5:
                            viewHolder.netImage.setImageResource(R.drawable.new_local_line);
                            break;
                        case 6:
                            viewHolder.netImage.setImageResource(R.drawable.new_remote_line);
                            break;
                        case 7:
                            viewHolder.netImage.setImageResource(R.drawable.new_off_line);
                            break;
                        default:
                            break;
                    }

                    break;
                // The lock, time and net views used here come from the dimmer cell, because code4
                // is routed to that layout.
                case code4:
                    viewHolder.kindButton.setImageResource(R.drawable.dimmer_icon);

                    if (lockValue != 1) {
                        viewHolder.lockImage.setVisibility(View.INVISIBLE);
                    } else {
                        viewHolder.lockImage.setVisibility(View.VISIBLE);
                    }

                    if (hasGroup) {
                        viewHolder.timeImage.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.timeImage.setVisibility(View.INVISIBLE);
                    }

                    switch (netKind) {
                        case 5:
                            viewHolder.netImage.setImageResource(R.drawable.new_local_line);
                            break;
                        case 6:
                            viewHolder.netImage.setImageResource(R.drawable.new_remote_line);
                            break;
                        case 7:
                            viewHolder.netImage.setImageResource(R.drawable.new_off_line);
                            break;
                        default:
                            break;
                    }

                    break;
                case code5:
                    viewHolder.kindButton.setImageResource(R.drawable.feng_icon);

                    if (lockValue != 1) {
                        viewHolder.lockImage.setVisibility(View.INVISIBLE);
                    } else {
                        viewHolder.lockImage.setVisibility(View.VISIBLE);
                    }

                    if (hasGroup) {
                        viewHolder.timeImage.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.timeImage.setVisibility(View.INVISIBLE);
                    }

                    switch (netKind) {
                        case 5:
                            viewHolder.netImage.setImageResource(R.drawable.new_local_line);
                            break;
                        case 6:
                            viewHolder.netImage.setImageResource(R.drawable.new_remote_line);
                            break;
                        case 7:
                            viewHolder.netImage.setImageResource(R.drawable.new_off_line);
                            break;
                        default:
                            break;
                    }

                    break;
                case code8:
                    viewHolder.kindButton.setImageResource(R.drawable.curtain_kind);

                    if (lockValue != 1) {
                        viewHolder.lockImage.setVisibility(View.INVISIBLE);
                    } else {
                        viewHolder.lockImage.setVisibility(View.VISIBLE);
                    }

                    if (hasGroup) {
                        viewHolder.timeImage.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.timeImage.setVisibility(View.INVISIBLE);
                    }

                    switch (netKind) {
                        case 5:
                            viewHolder.netImage.setImageResource(R.drawable.new_local_line);
                            break;
                        case 6:
                            viewHolder.netImage.setImageResource(R.drawable.new_remote_line);
                            break;
                        case 7:
                            viewHolder.netImage.setImageResource(R.drawable.new_off_line);
                            break;
                        default:
                            break;
                    }

                    break;
                case 9:
                    viewHolder.kindButton.setImageResource(R.drawable.shineiji_icon);

                    if (lockValue != 1) {
                        viewHolder.lockImage.setVisibility(View.INVISIBLE);
                    } else {
                        viewHolder.lockImage.setVisibility(View.VISIBLE);
                    }

                    if (hasGroup) {
                        viewHolder.timeImage.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.timeImage.setVisibility(View.INVISIBLE);
                    }

                    switch (netKind) {
                        case 5:
                            viewHolder.netImage.setImageResource(R.drawable.new_local_line);
                            break;
                        case 6:
                            viewHolder.netImage.setImageResource(R.drawable.new_remote_line);
                            break;
                        case 7:
                            viewHolder.netImage.setImageResource(R.drawable.new_off_line);
                            break;
                        default:
                            break;
                    }

                    break;
                // code10 always hides the lock and time marks and leaves the net icon as inflated,
                // whatever the database holds.
                case code10:
                    viewHolder.kindButton.setImageResource(R.drawable.room_icon);
                    viewHolder.lockImage.setVisibility(View.INVISIBLE);
                    viewHolder.timeImage.setVisibility(View.INVISIBLE);
                    break;
                case code6:
                    viewHolder.kindButton.setImageResource(R.drawable.ir_icon);

                    if (lockValue != 1) {
                        viewHolder.lockImage.setVisibility(View.INVISIBLE);
                    } else {
                        viewHolder.lockImage.setVisibility(View.VISIBLE);
                    }

                    if (hasGroup) {
                        viewHolder.timeImage.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.timeImage.setVisibility(View.INVISIBLE);
                    }

                    switch (netKind) {
                        case 5:
                            viewHolder.netImage.setImageResource(R.drawable.new_local_line);
                            break;
                        case 6:
                            viewHolder.netImage.setImageResource(R.drawable.new_remote_line);
                            break;
                        case 7:
                            viewHolder.netImage.setImageResource(R.drawable.new_off_line);
                            break;
                        default:
                            break;
                    }

                    break;
                case 13:
                    viewHolder.kindButton.setImageResource(R.drawable.pwd_icon);

                    if (lockValue != 1) {
                        viewHolder.lockImage.setVisibility(View.INVISIBLE);
                    } else {
                        viewHolder.lockImage.setVisibility(View.VISIBLE);
                    }

                    if (hasGroup) {
                        viewHolder.timeImage.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.timeImage.setVisibility(View.INVISIBLE);
                    }

                    switch (netKind) {
                        case 5:
                            viewHolder.netImage.setImageResource(R.drawable.new_local_line);
                            break;
                        case 6:
                            viewHolder.netImage.setImageResource(R.drawable.new_remote_line);
                            break;
                        case 7:
                            viewHolder.netImage.setImageResource(R.drawable.new_off_line);
                            break;
                        default:
                            break;
                    }

                    break;
                // Like code10, kind 12 always hides both marks and does not touch the net icon.
                case 12:
                    viewHolder.kindButton.setImageResource(R.drawable.ip_icon);
                    viewHolder.lockImage.setVisibility(View.INVISIBLE);
                    viewHolder.timeImage.setVisibility(View.INVISIBLE);
                    break;
                case code14:
                    viewHolder.kindButton.setImageResource(R.drawable.sock_icon);

                    if (lockValue != 1) {
                        viewHolder.lockImage.setVisibility(View.INVISIBLE);
                    } else {
                        viewHolder.lockImage.setVisibility(View.VISIBLE);
                    }

                    if (hasGroup) {
                        viewHolder.timeImage.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.timeImage.setVisibility(View.INVISIBLE);
                    }

                    switch (netKind) {
                        case 5:
                            viewHolder.netImage.setImageResource(R.drawable.new_local_line);
                            break;
                        case 6:
                            viewHolder.netImage.setImageResource(R.drawable.new_remote_line);
                            break;
                        case 7:
                            viewHolder.netImage.setImageResource(R.drawable.new_off_line);
                            break;
                        default:
                            break;
                    }

                    break;
                case code7:
                case 33:
                    viewHolder.kindButton.setImageResource(R.drawable.sock_icon);

                    if (lockValue != 1) {
                        viewHolder.lockImage.setVisibility(View.INVISIBLE);
                    } else {
                        viewHolder.lockImage.setVisibility(View.VISIBLE);
                    }

                    if (hasGroup) {
                        viewHolder.timeImage.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.timeImage.setVisibility(View.INVISIBLE);
                    }

                    switch (netKind) {
                        case 5:
                            viewHolder.netImage.setImageResource(R.drawable.new_local_line);
                            break;
                        case 6:
                            viewHolder.netImage.setImageResource(R.drawable.new_remote_line);
                            break;
                        case 7:
                            viewHolder.netImage.setImageResource(R.drawable.new_off_line);
                            break;
                        default:
                            break;
                    }

                    break;
                default:
                    break;
            }

            // This runs after the kind switch, so a stored photo always takes the place of the
            // kind icon chosen above. The file is looked up as AMYPIC/<mac>.jpg under external
            // storage, and only when that storage is mounted.
            String sdCardState = Environment.getExternalStorageState();
            File imageFile = new File(Environment.getExternalStorageDirectory() + "/AMYPIC", macText + ".jpg");

            if (sdCardState.equals(Environment.MEDIA_MOUNTED) && imageFile.exists()) {
                String path = imageFile.getAbsolutePath();
                // decodeFile returns null for a file it cannot decode, and passing null clears the
                // kind button's image.
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                viewHolder.kindButton.setImageBitmap(bitmap);
            }

            // Sets the row margins on every call: 1 pixel at top and bottom and 5 pixels at the
            // sides. Layout-parameter margins are in pixels, not density-independent units.
            LinearLayout allLayout = (LinearLayout) convertView.findViewById(R.id.device_item_all_linearlayout);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) allLayout.getLayoutParams();
            layoutParams.topMargin = 1;
            layoutParams.bottomMargin = 1;
            layoutParams.leftMargin = 5;
            layoutParams.rightMargin = 5;
            allLayout.setLayoutParams(layoutParams);

            // Tags the row with its position, replacing the holder set earlier, so code that reads
            // this tag gets an Integer.
            convertView.setTag(position);
            return convertView;
        }

        /**
         * The holder is filled according to the layout chosen. The three buttons, names and slot
         * layouts exist only for the three-slot cell. seekBar exists only for the kind 16 and
         * code4 cells. The net, lock and time images and contentLayout are filled for every cell.
         */
        private class ViewHolder {
            ImageButton kindButton;
            ImageButton firstButton;
            ImageButton secondButton;
            ImageButton thirdButton;

            ImageView netImage;
            ImageView lockImage;
            ImageView timeImage;

            TextView firstName;
            TextView secondName;
            TextView thirdName;

            LinearLayout firstLayout;
            LinearLayout secondLayout;
            LinearLayout thirdLayout;
            LinearLayout contentLayout;

            SeekBar seekBar;
        }
    }
}
