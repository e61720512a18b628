/*
 * Plays back recorded files from a device on a screen that combines a file list with an
 * NVPanoPlayer fisheye view. onCreate reads the file list and a LoginHandle from the intent
 * extras, builds and registers the player, and fills a RecyclerView; selecting a row stores
 * fileInfo, loads its start time and length, and starts playback. The player reports time text,
 * which is turned into a 0–100 seek bar position, and loading messages, which toggle a spinner and
 * reveal the video. Buttons pause or resume, move the list selection, and switch between a
 * half-height portrait layout and a fullscreen landscape one. A background PtzThread sends
 * pan/tilt commands until onDestroy bumps the session counter and releases the player.
 */
package com.oblator.camera;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.oblator.camera.config.AppConfig;
import com.oblator.camera.view.DividerItemDecoration;
import com.oblator.swit.smartswitch.BaseActivity;
import com.oblator.swit.smartswitch.R;
import com.macrovideo.sdk.custom.RecordFileInfo;
import com.macrovideo.sdk.media.ITimeTextCallback;
import com.macrovideo.sdk.media.LibContext;
import com.macrovideo.sdk.media.LoginHandle;
import com.macrovideo.sdk.media.NVPanoPlayer;
import com.macrovideo.sdk.media.Player;

import java.util.ArrayList;

/**
 * Gets row clicks from RecordFileAdapter through onRecordSelected; apart from the PTZ flags and
 * session counter read by PtzThread, state is touched from UI callbacks.
 */
public class PlayRecodVideoActivity extends BaseActivity implements RecordFileAdapter.RecordSelectListener{

    private TextView rightButton;
    private RecyclerView recyclerView;
    private RelativeLayout rootContainer;
    private TextView titleText;
    /**
     * Touch-down position, compared on touch-up to tell a tap from a drag on the fisheye view.
     */
    private float downX = 0;
    private float downY = 0;
    private String logTag = PlayRecodVideoActivity.class.getSimpleName();
    /**
     * Fisheye mode used for a new view and in portrait; the landscape path uses mode 12 instead.
     */
    private int fisheyeMode = 0;
    /**
     * Screen size is read once in onCreate; applyScreenOrientation compares the two values to pick
     * a layout.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;
    private int itemHeight = 0;


    private RelativeLayout videoToolbar;
    private ImageView orientationButton;
    private ImageView cancelButton;

    private ActionBar actionBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ipcamera_recode_video_layout);
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();

        nightModeToolbar = (LinearLayout) findViewById(R.id.night_mode_toorbar);
        titleText = (TextView) findViewById(R.id.night_mode_title_text);
        rightButton = (TextView) findViewById(R.id.right_btn);
        recyclerView = (RecyclerView) findViewById(R.id.ipcamera_recode_video_recycleview);
        videoContainer = (LinearLayout) findViewById(R.id.ipcamera_recode_video__container);
        rootContainer = (RelativeLayout) findViewById(R.id.ipcamera_recode_video_containerroot);

        timeText = (TextView) findViewById(R.id.ipccamera_recode_video_time);
        backButton = (ImageView) findViewById(R.id.ipcamera_recode_video_back);
        nextButton = (ImageView) findViewById(R.id.ipcamera_recode_video_next);
        stopButton = (ImageView) findViewById(R.id.ipcamera_recode_video_stop);
        orientationButton = (ImageView) findViewById(R.id.ipcamera_recode_video_xuanzhuan);
        cancelButton = (ImageView) findViewById(R.id.ipcamera_recode_video_cancel);
        seekBar = (SeekBar) findViewById(R.id.ipcamera_recode_video_seekbar);
        bottomLayout = (RelativeLayout) findViewById(R.id.ipcamera_recode_video_bottom_layout);
        videoToolbar = (RelativeLayout) findViewById(R.id.ipcamera_recode_video_toorbar);

        backButton.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
        stopButton.setOnClickListener(clickListener);
        orientationButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);

        // With a maximum of 100 the progress value is a percentage, the same scale seekTo and the
        // time callback (playProgress * 100) use.
        seekBar.setMax(100);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are stored, so the time callback's setProgress calls do not
                // overwrite the seek target.
                if (fromUser) {
                    seekProgress = progress;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The seek is sent once, when the finger lifts, not on every drag step.
                seekTo(seekProgress);
            }
        });

        rightButton.setVisibility(View.INVISIBLE);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        nightModeToolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Both detectors must exist before touches reach the fisheye view, whose listener feeds
        // them every event.
        gestureDetector = new GestureDetector(this,new GestureListener(this));
        scaleDetector = new ScaleGestureDetector(this,new ScaleListener());
        // Order matters here. The player is created before its view is added, its handler is
        // registered and LibContext is given it. applyScreenOrientation also needs the player.
        bindProgressBar();
        initPlayer();
        addPlayerView();
        registerProgressHandler();
        LibContext.SetContext(player, null, null, null);
        Player.SelectWindow(0);
        applyScreenOrientation();
        player.setHWDecodeStatus(false, false);

        Bundle extras = getIntent().getExtras();
        if(extras != null){
            fileList = extras.getParcelableArrayList("file_info");
            deviceHandle = extras.getParcelable("device_param");
        }
        // Titles the screen with the device ID number from the login handle.
        titleText.setText(deviceHandle.getnDeviceID()+"");
        setupFileList();

        // The thread keeps the session value current now and stops once onDestroy increments
        // ptzSessionId.
        if(deviceHandle!=null&& deviceHandle.isbPTZ()){
            new PtzThread(ptzSessionId).start();
        }

    }

    /**
     * Hides the status bar; the landscape-to-portrait paths clear this flag again.
     */
    public void enterFullscreen() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private SeekBar seekBar;
    private ImageView backButton;
    private ImageView nextButton;
    private ImageView stopButton;
    private TextView timeText;
    private RelativeLayout bottomLayout;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In landscape, Back returns to the portrait layout and is consumed instead of closing the
        // activity; a height of 0 with weight 0.5 gives the player half of the parent
        // LinearLayout.
        if(keyCode == KeyEvent.KEYCODE_BACK&&getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if(actionBar!=null)actionBar.show();
            videoToolbar.setVisibility(View.VISIBLE);
            orientationButton.setImageResource(R.drawable.camera_fangda);
            cancelButton.setVisibility(View.VISIBLE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            rootContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.5f));
            return true;
        }

        return super.onKeyDown(keyCode,event);
    }

    // 文件列表相关
    private ArrayList<RecordFileInfo> fileList = new ArrayList<>();

    /**
     * 初始化文件列表
     */
    private void setupFileList() {
        // fileList is null when the extras lacked "file_info", so an empty list keeps the adapter
        // usable.
        if (fileList == null) {
            fileList = new ArrayList<>();
        }
        adapter = new RecordFileAdapter(this, fileList,this);
        recyclerView.setAdapter(adapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 1, 1, getResources().getColor(R.color.dark_gray)));
        recyclerView.setLayoutManager(layoutManager);
    }

    private boolean isPlaying = false;

    /**
     * 开始播放
     */
    public void startPlayback(){
        if (player != null) {
            // Plays the file in fileInfo, so a row must have been selected first; onRecordSelected
            // and the stop button both see to that.
            player.StartPlayBack(0, deviceHandle, fileInfo, true);
            this.isPlaying = true;
            player.SetAudioParam(true);
            player.playAudio();
            player.setReverse(false);
            player.EnableRender();
            stopButton.setImageResource(R.drawable.camera_stop);
        }

    }

    /**
     * 暂停播放
     */
    public void pausePlayback(){
        if(player!=null){
            // Pausing stops playback outright, so resuming restarts the file and seeks back to the
            // saved percentage.
            player.StopPlayBack();
            this.isPlaying = false;
            stopButton.setImageResource(R.drawable.camera_start);
        }
    }

    public void seekTo(int i){
        if(player!=null){
            // i is a percentage (0–100) from the seek bar or playProgress; the spinner shown here
            // stays until progressHandler reports loading has ended.
            player.SetPlayIndex(i);
            Player.ShowProgressBar(0,  true);
        }
    }

    public void applyScreenOrientation() {
        synchronized (this) {
            // Width greater than height is treated as landscape and gets fisheye mode 12;
            // otherwise the portrait branch applies fisheyeMode.
            if (screenHeight < screenWidth) {
                setDefaultFisheyeMode();
            } else {
                float scale = getResources().getDisplayMetrics().density;
                // Converts 75 dp to pixels with rounding: at density 3, 75 * 3 + 0.5 = 225.5, cast
                // to 225.
                itemHeight = (int) (75 * scale + 0.5f);
                int nWidth = screenWidth;
                AppConfig.getStatusBarHeight(this);
                int nHeight = screenHeight;
                Log.d(logTag, "nHeght:" + nHeight);
                Log.d(logTag, "nWidth:" + nWidth);

                Log.d(logTag, "scale:" + scale);


                if (player != null) {
                    player.onOreintationChange(1);
                    player.getGLFisheyeView().setMode(fisheyeMode);
                }
                float scalex = getResources().getDisplayMetrics().density;


            }
        }
    }

    /**
     * Mode 12 matches the fixedMode field's value.
     */
    private void setDefaultFisheyeMode() {
        if (player != null) {
            player.onOreintationChange(2);
            player.getGLFisheyeView().setMode(12);
        }
    }

    public void registerProgressHandler() {
        if (player != null && progressHandler != null) {
            // Gives the player progressHandler so its loading messages reach the spinner logic;
            // both must already exist.
            player.GetHandler(progressHandler);
        }
    }

    /**
     * Hands the spinner to Player as window 0, the index that ShowProgressBar(0, ...) later
     * toggles.
     */
    public void bindProgressBar() {
        // Get progress bar.
        Player.GetProgressBars((ProgressBar) findViewById(R.id.spinner_0), 0);
    }

    private LinearLayout videoContainer;




    public void addPlayerView() {
        // Needs initPlayer to have run, since the player's fisheye view is what gets added.
        if (videoContainer != null) {
            // Add player view.
            videoContainer.addView(player.getGLFisheyeView());
        }
    }

    private NVPanoPlayer player;
    private int fixType;



    public void initPlayer() {
        // The null guard makes repeat calls do nothing, keeping one player and one fisheye view.
        if (player == null) {
            player = new NVPanoPlayer(this, false);

            // fixType 1 maps to setFixType(1) and 2 to setFixType(0); any other value leaves the
            // player's default.
            if(fixType == 1)
            {
                player.setFixType(1);
            }
            else if(fixType == 2)
            {
                player.setFixType(0);
            }

            //视频时间
            player.setTvTimeOSD(new ITimeTextCallback() {
                @Override
                public void setTimeText(String text) {

                    // Posts to the UI thread so the views are updated there whatever thread the
                    // player calls from.
                    PlayRecodVideoActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            timeText.setText(text);
                            // Takes the second space-separated token as HH:MM:SS; text without a
                            // space or with fewer than three fields throws here.
                            final String[] split = text.split(" ")[1].split(":");
                            int uHour = Integer.parseInt(split[0]);
                            int uMinute = Integer.parseInt(split[1]);
                            int uSecond = Integer.parseInt(split[2]);
                            // Elapsed seconds since the file's start: start 10:15:30 and shown
                            // time 10:17:00 give 0*3600 + 2*60 + (0 - 30) = 90; with fileDuration
                            // 300, playProgress is 0.3 and the bar shows 30.
                            int duration = (Math.abs(uHour - startHour)) * 60 * 60
                                    + ((uMinute-startMin))*60
                                +(uSecond-startSec);
                            try {
                                // The division is done in float, so a fileDuration of 0 yields
                                // Infinity or NaN rather than an exception.
                                playProgress = (float) duration / (float) (fileDuration);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Values above 1, Infinity and NaN all fail this test, leaving the bar
                            // where it was.
                            if (playProgress <= 1) seekBar.setProgress((int) (playProgress * 100));
                        }
                    });
                }
            });
            final com.example.hyfisheyepano.FisheyeView glFishView = new com.example.hyfisheyepano.FisheyeView(getApplicationContext());
            glFishView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Both detectors see every event before the tap logic below runs.
                    scaleDetector.onTouchEvent(event);
                    gestureDetector.onTouchEvent(event);
                    //输出不同的Action值

                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            Log.d(logTag, "onTouch:down");
                            downX = event.getX();
                            downY = event.getY();
                            break;
                        case MotionEvent.ACTION_UP:
                            Log.d(logTag, "onTouch:up");
                            // A touch counts as a tap when it moved under 10 pixels on both axes
                            // between down and up; a tap toggles the bottom control bar.
                            boolean b = Math.abs(event.getY() - downY) < 10 && Math.abs(event.getX() - downX) < 10;
                            if(b) {
                                Log.d(logTag, "onTouch;onclick");
                                if (bottomLayout.getVisibility() == View.VISIBLE) {
                                    bottomLayout.setVisibility(View.GONE);
                                } else {
                                    bottomLayout.setVisibility(View.VISIBLE);
                                }
                            }
                            break;
                        case MotionEvent.ACTION_MOVE:
                            Log.d(logTag, "onTouch:move");
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            Log.d(logTag, "onTouch:cancel");
                            break;
                    }

                    // Returning false leaves the event to the view's own onTouchEvent as well.
                    return false;
                }
            });
            glFishView.setMode(fisheyeMode);
            player.setGlFishView(glFishView);
        }

    }

    private Handler fileListHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d(logTag, "fileList0:" + msg.arg1);
            Log.d(logTag, "fileList1:" + msg.arg2);
            // Only messages with arg1 262 carry a list, read from the "device_param" key and
            // appended to fileList.
            if (msg.arg1 == 262) {
                Bundle data = msg.getData();
                ArrayList<RecordFileInfo> dataList = data.getParcelableArrayList("device_param");
                if(dataList!=null){
                    fileList.addAll(dataList);
                }
                if (fileList != null && fileList.size() > 0) {
                    Log.d(logTag, "fileList:" + fileList.get(0).getStrFileName());
                } else {
                    Log.d(logTag, "fileList:null");
                }

            }
            super.handleMessage(msg);
        }
    };

    /**
     * Sends PTZ moves from the four direction flags for as long as its token equals ptzSessionId.
     */
    class PtzThread extends Thread {

        int token = 0;

        public PtzThread(int session) {
            this.token = session;
        }

        @Override
        public void run() {
            // ptzSessionId is volatile, so the increment made in onDestroy is seen here and ends
            // the loop.
            while (token == ptzSessionId) {

                // Copies the flags so one pass works on a single consistent set even if the UI
                // changes them mid-pass.
                boolean left = ptzLeft;
                boolean right = ptzRight;
                boolean up = ptzUp;
                boolean down = ptzDown;
                // Opposite directions held together cancel out, e.g. left and right both true
                // sends no horizontal move.
                if(left&&right){left = false;right = false;}
                if(up&&down){up = false;down = false;}
                if (left||right||up||down) {
                    // While a direction is held the command is resent every 200 ms; when idle the
                    // flags are polled every 50 ms.
                    player.SendPTZAction(left, right, up,
                            down, 0);
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Direction flags read by PtzThread on its own thread.
     */
    private boolean ptzLeft = false;
    private boolean ptzRight = false;
    private boolean ptzUp = false;
    private boolean ptzDown = false;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ipcamera_recode_video_cancel:{
                    // Stops playback and hides the whole player area; a new row selection shows it
                    // again.
                    pausePlayback();
                    rootContainer.setVisibility(View.GONE);

                    break;
                }
                case R.id.ipcamera_recode_video_xuanzhuan:{
                    // Toggles between portrait, where the player takes half the height, and
                    // fullscreen landscape with the toolbar and cancel button hidden.
                    if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        enterFullscreen();
                        if(actionBar!=null)actionBar.hide();
                        videoToolbar.setVisibility(View.GONE);
                        orientationButton.setImageResource(R.drawable.camera_suoxiao);
                        cancelButton.setVisibility(View.INVISIBLE);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        rootContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    }else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        if(actionBar!=null)actionBar.show();
                        videoToolbar.setVisibility(View.VISIBLE);
                        orientationButton.setImageResource(R.drawable.camera_fangda);
                        cancelButton.setVisibility(View.VISIBLE);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        rootContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.5f));
                    }

                    break;
                }
                case R.id.ipcamera_recode_video_back: {

                    if(adapter != null){
                        // Moves the selection one row up or down; what happens past the ends is up
                        // to the adapter.
                        int i = adapter.getSelectedPosition()-1;
                        adapter.setSelectedPosition(i);
                    }
                    break;
                }

                case R.id.ipcamera_recode_video_next: {
                    if(adapter != null){
                        int i = adapter.getSelectedPosition()+1;
                        adapter.setSelectedPosition(i);
                    }
                    break;
                }
                case R.id.ipcamera_recode_video_stop: {
                    // When paused, playback restarts and then seeks to the last shown percentage.
                    if(isPlaying){
                        pausePlayback();
                    }else{
                        Log.d(logTag, "playIndexdot:" + playProgress);
                        if(fileInfo != null) startPlayback();
                        // The seek is sent even when no file has been selected and startPlayback
                        // was skipped.
                        seekTo((int) (playProgress *100));
                    }

                    break;
                }
            }
        }
    };

    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    /**
     * 点击事件的监听
     */
    class GestureListener extends GestureDetector.SimpleOnGestureListener {
        GestureListener(Context context) {

        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            Log.d(logTag, "Gestrue");

            return false;
        }


    }

    /**
     * 缩放事件的监听
     */
    class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {
        /**
         * Tracks zoomScale between 0.2 and 1 and passes it to the player for both axes.
         */
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            Log.d(logTag, "onScale");
            // Spreading fingers lowers zoomScale by 0.008 and pinching raises it by 0.05; from
            // 0.205 a spread gives 0.197, which is clamped to 0.2 without calling player.scale for
            // that event.
            if (detector.getScaleFactor() > 1f) {
                zoomScale = zoomScale - 0.008f;
                if (zoomScale < 0.2) {
                    zoomScale = 0.2f;
                } else {
                    player.scale(zoomScale, zoomScale);
                }
            } else if (detector.getScaleFactor() < 1f) {
                zoomScale = zoomScale + 0.05f;
                if (zoomScale > 1f) {
                    zoomScale = 1f;
                } else {
                    player.scale(zoomScale, zoomScale);
                }

            }
            lastScaleTime = System.currentTimeMillis();
            return false;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Returning true is what lets the detector go on to deliver onScale events.
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {

        }
    }

    // 进度条相关
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // arg2 names the window, and only window 0 is used; arg1 1 means loading started,
            // anything else means it ended.
            final int channels = msg.arg2;
            if (channels == 0) {
                if (msg.arg1 == 1) {
                    // Start to load resource.
                    Player.ShowProgressBar(0, true);
                } else {
                    // Stop to load resource.
                    Player.ShowProgressBar(0, false);
                    // onRecordSelected hides the video while loading; it is shown again only here.
                    videoContainer.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    // 预览参数
    private LoginHandle deviceHandle;
    /**
     * Same value as the literal 12 used by setDefaultFisheyeMode.
     */
    private final int fixedMode = 12;

    private LinearLayout nightModeToolbar;

    // 激活ptz控制相关
    private volatile int ptzSessionId = 0;

    /**
     * File currently played; startPlayback and loadFileTimes read it.
     */
    private RecordFileInfo fileInfo;
    /**
     * Start time of fileInfo, subtracted from the player's time text to get elapsed seconds.
     */
    private int startHour;
    private int startMin;
    private int startSec;
    private int fileDuration;
    /**
     * Last computed fraction of the file played, normally 0–1; the stop button resumes at this
     * fraction times 100.
     */
    private float playProgress;
    /**
     * Last percentage dragged to on the seek bar.
     */
    private int seekProgress;

    /**
     * Zoom passed to player.scale, kept between 0.2 and 1 by ScaleListener.
     */
    private float zoomScale = 1f;
    private long lastScaleTime = 0L;
    private RecordFileAdapter adapter;

    /**
     * 点击文件列表的监听
     * @param recordFileInfo 文件
     */
    @Override
    public void onRecordSelected(RecordFileInfo recordFileInfo) {
        // A null selection is ignored, keeping the current file and playback.
        if(recordFileInfo == null){
            return;
        }
        this.fileInfo = recordFileInfo;

        // Times are loaded before playback starts, so the first time callback measures against the
        // new file's start.
        loadFileTimes();
        rootContainer.setVisibility(View.VISIBLE);
        // The video stays invisible, with the space kept, until progressHandler reports loading
        // has ended.
        videoContainer.setVisibility(View.INVISIBLE);
        startPlayback();

    }

    /**
     * 加载文件的时间
     */
    public void loadFileTimes() {
        if(fileInfo !=null){
            startHour = fileInfo.getuStartHour();
            startMin = fileInfo.getuStartMin();
            startSec = fileInfo.getuStartSec();
            // fileDuration is the divisor for the elapsed seconds in the time callback.
            fileDuration= fileInfo.getuFileTimeLen();

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Changing the session value ends any running PtzThread.
        ptzSessionId++;
        LibContext.stopAll();
        LibContext.ClearContext();
        if (player != null) {
            player.releaseAEC();
            player.FinishPlayback();
            // Clearing the field turns later calls on the player-guarded methods into no-ops.
            player = null;
        }
    }
}
