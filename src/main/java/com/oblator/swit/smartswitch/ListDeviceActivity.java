package com.oblator.swit.smartswitch;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.oblator.camera.PlayVideoFragment;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity itself implements Runnable, so the same instance can also be handed to a thread or
 * a handler as a task.
 */
public class ListDeviceActivity extends BaseActivity implements Runnable {
    /**
     * Static fields are shared by every instance of this activity and keep their values when the
     * activity is recreated, for as long as the process lives.
     */
    private static String curBssid;
    private static int baseCount = 100;
    public static int deviceType;
    public static boolean isWifiadapterReady;
    /**
     * Six bytes, the length of a MAC address; every byte is zero until it is filled in.
     */
    public static byte[] phoneMac = new byte[6];
    /**
     * Read once, when the class is loaded. The trailing "/" lets a file name be appended directly.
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
    /**
     * Stays null until it is created, so any use before that must check for null.
     */
    private SmartSwitchThread udpSenderReceiver = null;
    private String brandName = "EHOME";
    private boolean schedulePoll = true;
    /**
     * Field initializers run when the activity object is constructed, before onCreate, so this
     * instance is fetched at that point.
     */
    private SwitchDatabase myDatabaseHelper = SwitchDatabase.getInstance();
    /**
     * Eight slots, each null until assigned.
     */
    private String[] mac_addr = new String[8];
    private boolean inputOn = true;
    private int selectedPos = 0;
    private int ringCount = 0;
    private int rst = 0;
    private int currentColor = 0;
    private byte pendingTag = 0;
    private boolean showWmBox = false;
    private boolean is_item_change = false;
    /**
     * Starts empty rather than null, so it can be iterated before any device is loaded.
     */
    private List<HashMap<String, Object>> deviceList = new ArrayList<>();
    private boolean detect = true;
    private String[][] deviceTable;
    private int deviceTotal;
    private MediaPlayer mp;
    private boolean readMac;
    private boolean phoneMacready;
    private boolean showDim;
    private String inputText;
    private int wmLeft;
    private int[] itemIds;
    private int[] itemStates;
    private boolean is_camera_added;
    private boolean is_sensorAdd;
    public DeviceHelper helper;
    private Handler uiHandler;
    String message;
    private DialogInterface.OnClickListener alarmListener;
    private DialogInterface.OnClickListener btn_disable;
    private DialogInterface.OnClickListener rm_device;
    private DialogInterface.OnClickListener at_off;
    private DialogInterface.OnClickListener okListener;
    private DialogInterface.OnClickListener cancelListener;
    private DialogInterface.OnClickListener confirmListener;
    private View.OnClickListener menuClickListener;
    private View.OnClickListener addClickListener;
    private View.OnClickListener bottomClickListener;
    private View.OnClickListener centerClickListener;
    Handler handler;
    private DialogInterface.OnClickListener saveListener;
    private Handler progressHandler;
    private long lastClickTime;
    private long lastBackTime;
    long pressTime;
    private DialogInterface.OnClickListener deleteListener;
    private DialogInterface.OnClickListener renameListener;
    private DialogInterface.OnClickListener retryListener;
    private DialogInterface.OnClickListener exitListener;
}
