/*
 * Shows a device's custom infrared keys as buttons, teaches new codes to the hardware and replays
 * learned ones. loadItems reads the device's rows from the shared SwitchDatabase into parallel
 * arrays and the items list that CustomCellAdapter draws. Tapping an unlearned button or the add
 * button sends a learn command; onDataReceived then asks for a name, stores the record under
 * clickedPosition and reloads the list. Tapping a learned button sends its code, and a timer
 * resends it until a reply or the retry limit calls stopWaiting.
 */
package com.oblator.irswitch;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.oblator.swit.smartswitch.ListDeviceActivity;
import com.oblator.swit.smartswitch.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("ValidFragment") 
public class ZidingyiFragment extends Fragment implements PickerView.PickerListener{

    /**
     * Index of the code being replayed, kept for the handler's resends; the byte given to
     * startRepeatSending is widened here and cast back to a byte on each send.
     */
    int codeIndex;
    
    private Context context;
    private ProgressDialog progressDialog;
    
    private ImageButton addButton;
    private ListView listView;
    
    private List<CustomItem> items;
    private CustomCellAdapter adapter;

    /**
     * The delete action reads codes at this position when its button is pressed, not when the
     * dialog was built.
     */
    private int longClickedPosition;

    private int deviceType;
    private int transmitMode;

    private int replyCode;

    private String deviceName = null;
    private String deviceId = null;
    private String tableName = null;
    
    /**
     * Parallel per-row arrays indexed by list position. loadItems fills entries 0 to itemCount-1,
     * so they always line up with the entries of items. They hold every row of the table's 100
     * slots.
     */
    private int[] rowIds = new int[100];
    private int[] flags = new int[100];
    private String[] keys = new String[100];
    private int[] codes = new int[100];
    private String[] labels = new String[100];
    private int[] orders = new int[100];
    private int itemCount = 0;
    
    //记录点击的位置
    private int clickedPosition = 0;
    /**
     * Number of timer resends done for the current replay; startRepeatSending resets it to 0.
     */
    private int retryCount;
    /**
     * stopWaiting cancels and clears both the timer and its task, which ends the resend loop.
     */
    private Timer timer;
    private TimerTask timerTask;
    
    private com.oblator.swit.smartswitch.SwitchDatabase controller = com.oblator.swit.smartswitch.SwitchDatabase.getInstance();
    
    //添加按钮的点击监听事件
    private View.OnClickListener addClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // A new entry takes a key number past the largest in use. showNameInputDialog later
            // stores clickedPosition with the learned record.
            clickedPosition = 0;
            // Example: with key numbers 0, 3 and 1 in codes, clickedPosition ends at 4; with no
            // entries it stays 0.
            for (int i = 0; i < itemCount; i++)
                clickedPosition = Math.max(clickedPosition, codes[i] + 1);
            // The hardware receives the free slot from findFreeIrSlot, cast to a byte, while the
            // key number waits in clickedPosition for the name dialog.
            int r = controller.findFreeIrSlot(tableName);
            //将码值返回给单片机
            showLearningDialog();
            sendCode((byte)r);
        }
    };
 
    /**
     * Example: id "A1" gives table name "A1ir". The name filters rows in loadItems, and the
     * context is used for dialogs and inflation.
     */
    public ZidingyiFragment(Context context, String id, String name) {
        super();
        this.context = context;
        deviceId = id;
        tableName = id + "ir";
        deviceName = name;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ir_zidingyi_layout, container, false);
        //先加载item
        items = new ArrayList<CustomItem>();
        // loadItems appends to items without clearing it, so a fresh empty list is made just
        // before.
        loadItems(tableName);

        listView = (ListView)view.findViewById(R.id.ir_zidingyi_listview);
        adapter = new CustomCellAdapter(context, items);
        listView.setAdapter(adapter);

        addButton = (ImageButton)view.findViewById(R.id.ir_zidingyi_add);
        addButton.setOnClickListener(addClickListener);

        return view;
    }
    
    /**
     * Handles a reply frame, which must hold at least four bytes; byte 3 picks the case. A learn
     * confirmation opens the name dialog, a send confirmation does nothing more, and any other
     * frame saves a net kind for the device. Every path ends in stopWaiting, closing the dialog
     * and stopping resends.
     */
    public void onDataReceived(byte[] b) {
        
        if (b[3] == (byte)0x21) {
            // 学习成功
            showNameInputDialog();
        } else if (b[3] == (byte)0x25) {
            // 发射成功
        } else {
            if (b[0] == (byte)0xcc) {
                replyCode = 6;
            } else {
                replyCode = 5;
            }
            controller.updateNetKind(deviceId, (byte)replyCode);
        }

        this.stopWaiting();
    }

    /**
     * 学习对话框
     */
    public void showLearningDialog() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(getResources().getString(R.string.learning));
        progressDialog.setButton(getResources().getString(R.string.exit), new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                progressDialog.dismiss();
            }
        });
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }
    
    /**
     * 等待对话框
     */
    public void showWaitingDialog() {
        // Unlike the learning dialog it has no button; stopWaiting closes it after a reply or the
        // fourth resend.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(getResources().getString(R.string.waiting));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }
    
    /**
     * 停止Loading对话框
     */
    public void stopWaiting() {
        // Each part is nulled after release, so a second call, as from both the handler and
        // onDataReceived, does nothing further.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }
    
    /** 单片机发送命令 */
    public void sendCode(byte codeIndex) {
       
        // When the mapped network status is 2 the device's stored net kind is the mode, otherwise
        // mode 6; startRepeatSending uses the same rule.
        deviceType = ListDeviceActivity.mapStatusCode(ListDeviceActivity.getNetworkType(context));
        
        if (deviceType == 2) {
            transmitMode = controller.getNetKindOrDefault(deviceId);
        } else {
            transmitMode = 6;
        }
        
        IrMainActivity.connection.sendLearnCommand(controller.getMacBytes(deviceId), codeIndex, (byte) 0, transmitMode, ListDeviceActivity.deviceAddr);
    }
    
    public void startRepeatSending(byte codeIndex) {
        
        deviceType = ListDeviceActivity.mapStatusCode(ListDeviceActivity.getNetworkType(context));
        
        if (deviceType == 2) {
            transmitMode = controller.getNetKindOrDefault(deviceId);
        } else {
            transmitMode = 6;
        }
        
        this.codeIndex = codeIndex;
        retryCount = 0;
        // An earlier timer is cancelled first, which drops its scheduled task, so only one resend
        // loop runs.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        };
        
        // 直接发送命令.
        IrMainActivity.connection.sendIrCommand(controller.getMacBytes(deviceId), (byte)this.codeIndex, (byte) 0, transmitMode, ListDeviceActivity.deviceAddr);
        // The first resend comes 3 seconds after this direct send, then one every 3 seconds.
        timer.schedule(timerTask, 3000, 3000);
    }
    
    /**
     * Built without a looper argument, it handles messages on the looper of the thread that
     * constructs the fragment. With no reply, ticks at 3, 6, 9 and 12 seconds resend with
     * retryCount 0, 1, 2 and 3; the third and fourth use mode 6, and the fourth raises retryCount
     * to 4 and calls stopWaiting, so at most five commands go out.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 1) {
                
                if (retryCount > 1) {
                    // after two attempts, switch to mode 6
                    transmitMode = 6;
                }
                
                if (IrMainActivity.connection != null) {
                    IrMainActivity.connection.sendIrCommand(controller.getMacBytes(deviceId), (byte)codeIndex, (byte) 0, transmitMode, ListDeviceActivity.deviceAddr);
                }
               
                retryCount++;
                
                if (retryCount >= 4) {
                    stopWaiting();
                }
            }
            super.handleMessage(msg);
        };
    };
    
    /**
     * Columns are read by position as row id, flag, key, key number, label and order, one
     * CustomItem appended per row, so callers must empty items first. A failure is swallowed,
     * keeping the rows read before it, and the database is closed either way. A null deviceName is
     * matched as the text "null".
     */
    public void loadItems(String tableName) {
        
        // Resetting the count makes a reload overwrite the arrays from index 0.
        itemCount = 0;
        controller.createIrDeviceTable(tableName);
        
        try {
            String sqlString = String.format(Locale.US, "select * from '%s' where devicename = ?", this.tableName);
            controller.cursor = controller.database.rawQuery(sqlString, new String[] { String.valueOf(deviceName) });
            while (controller.cursor.moveToNext()) {  
                int index = 0;
                int rowId = controller.cursor.getInt(index++);
                int flag = controller.cursor.getInt(index++);
                String key = controller.cursor.getString(index++);
                int code = controller.cursor.getInt(index++);
                String label = controller.cursor.getString(index++);
                int order = controller.cursor.getInt(index++);
                
                rowIds[itemCount] = rowId;
                flags[itemCount] = flag;
                keys[itemCount] = key;
                codes[itemCount] = code;
                labels[itemCount] = label;
                orders[itemCount] = order;
                itemCount++;
                
                items.add(new CustomItem(label, ""));
            }
            
        } catch(Exception ex) {
            String errString = ex.getMessage();
        }
        controller.closeDatabase();
    }
    
    /**
     * Draws one button per entry; label and colour come from the fragment's labels and flags
     * arrays, and the button's tag carries its position for both click listeners.
     */
    public class CustomCellAdapter extends BaseAdapter {

        private Context context;
        private List<CustomItem> items;
        ButtonHolder holder;

        public CustomCellAdapter(Context context, List<CustomItem> items) {
            this.context = context;
            this.items = items;
        }

        public int getCount() {
            if (items!=null) {
                return items.size();
            }
            return 0;
        }

        public Object getItem(int position) {
            if (items != null) {
                return items.get(position);
            }
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(final int position, View view, ViewGroup viewGroup) {
            if (view == null) {
                holder = new ButtonHolder();
                view = LayoutInflater.from(context).inflate(R.layout.ir_zidingyi_cell, null);
                view.setTag(holder);
            } else {
               holder = (ButtonHolder) view.getTag();
            }
           
            holder.button = (Button)view.findViewById(R.id.customize_button);

            holder.button.setOnClickListener(itemClickListener);
            holder.button.setOnLongClickListener(itemLongClickListener);
            // Both click listeners read this tag to find the entry, so it is rewritten on every
            // bind of a recycled row.
            holder.button.setTag(Integer.valueOf(position));
            holder.button.setText(labels[position]);
            
            // Flag 0 rows draw light gray and all others dark gray; showNameInputDialog saves
            // learned records with flag 1.
            if (flags[position] == 0) {
               holder.button.setTextColor(Color.LTGRAY);
           } else {
               holder.button.setTextColor(0xFF555555);
           }
            
            return view;
        }
    }
    
    //自定义项的点击监听事件
    View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Here clickedPosition is a list position; the unlearned branch turns it into a key
            // number. Example: tapping row 2 with codes[2] equal to 7 leaves clickedPosition at 7
            // for the name dialog.
            clickedPosition = ((Integer)v.getTag()).intValue();

            // Learned state comes from the database by key number, not from the flags array used
            // for colouring.
            int flag = controller.getIrLearning(deviceName, codes[clickedPosition], tableName);
            
            if (flag == 0) {
                //没学习
                // showNameInputDialog stores the learned record under this entry's key number.
                clickedPosition = codes[clickedPosition];
                int r = controller.findFreeIrSlot(tableName);
                //将码值返回给单片机
                showLearningDialog();
                sendCode((byte)r);
            } else {
                showWaitingDialog();
                // The stored IR number for this key, cast to a byte, is what gets resent until
                // stopWaiting ends the loop.
                int codeIndex = controller.findIrNum(deviceName, codes[clickedPosition], tableName);
                startRepeatSending((byte)codeIndex);
            }
        }
    };
    
    View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            longClickedPosition = ((Integer)v.getTag()).intValue();
            
            // The cancel label sits on the positive button and does nothing; the delete label sits
            // on the negative button and runs the deletion.
            new AlertDialog.Builder(context) 
            .setTitle(getResources().getString(R.string.alarm))
            .setMessage(getResources().getString(R.string.areyousuretodeletethisrecord))
            .setPositiveButton(getResources().getString(R.string.cancel),
                    new android.content.DialogInterface.OnClickListener() {                    
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            })    
            .setNegativeButton(getResources().getString(R.string.delete),
                    new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Deletes by the entry's key number; on success the list is emptied and
                    // reloaded so arrays and items line up again.
                    boolean success = controller.clearIrDevice(tableName, deviceName, codes[longClickedPosition]);
                    
                    if (success) {
                        //清空
                        items.removeAll(items);
                        //重新加载、刷新
                        loadItems(tableName);
                        adapter.notifyDataSetChanged();
                    }
                }
            }).show();
            return true;
        }             
    };

    /**
     * 显示名字输入框
     */
    private void showNameInputDialog() {
        // The OK label is on the negative button, which saves the name; the cancel label is on the
        // positive one and does nothing.
        final EditText editText = new EditText(context);
        editText.setFocusable(true); 
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getString(R.string.alarm))
                .setIcon(R.drawable.room_icon)
                .setView(editText)
                .setNegativeButton(getString(R.string.softkey_ok),
                        new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                
                                // Input is saved as typed, even when empty.
                                String input = editText.getText().toString();
                                
                                // Saved with flag 1 under clickedPosition, which the add button or
                                // the tapped unlearned entry must have set before the learn reply
                                // arrived.
                                boolean success = controller.updateIrDevice(
                                        tableName,
                                        (byte)1, 
                                        deviceName, 
                                        clickedPosition, 
                                        input, 0);
                                
                                if (success) {
                                    //清空
                                    items.removeAll(items);
                                    //重新加载、刷新
                                    loadItems(tableName);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });

        builder.setPositiveButton(getString(R.string.softkey_cancel),
                new android.content.DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                       
                    }
                });

        builder.show();
    }
    
    /**
     * Left empty, so a picker selection changes nothing here.
     */
    @Override
    public void onSelect(String newSelectedValue) {
      
    }
    
    /**
     * Holds the button of a cell, kept in that cell's tag for reuse.
     */
    static class ButtonHolder {
        public Button button;
    }
}
