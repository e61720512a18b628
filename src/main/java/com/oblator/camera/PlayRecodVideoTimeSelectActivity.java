/*
 * Lets the user pick a record type, a date and a start and end time of day, then searches a camera
 * for recordings in that window and opens playback with the results. onCreate fills the form with
 * defaults: all videos, today's date, and 00:00 to 23:59. The shared click listener opens the type
 * list, the wheel date picker or the hour and minute picker, and each picker writes its choice
 * back into a TextView. The search button reads only those TextViews, so their text format is the
 * state that pickers and search share. A worker thread logs in and calls
 * RecordFileHelper.getRecordFiles, and results come back through one handler, which stores the
 * file list from one message and starts PlayRecodVideoActivity on another.
 */
package com.oblator.camera;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.itheima.wheelpicker.widgets.WheelDatePicker;
import com.oblator.camera.view.MessageDialog;
import com.oblator.camera.view.NumberPickerView;
import com.oblator.seekbar.LoadingDialog;
import com.oblator.swit.smartswitch.BaseActivity;
import com.oblator.swit.smartswitch.R;
import com.oblator.swit.smartswitch.SwitchDatabase;
import com.velmevan.demo.CommonUtils;
import com.macrovideo.sdk.custom.DeviceInfo;
import com.macrovideo.sdk.custom.RecordFileInfo;
import com.macrovideo.sdk.media.LoginHandle;
import com.macrovideo.sdk.media.LoginHelperEX;
import com.macrovideo.sdk.media.RecordFileHelper;

import java.util.ArrayList;
import java.util.Calendar;

public class PlayRecodVideoTimeSelectActivity extends BaseActivity {
    private LinearLayout toolbarLayout;
    private TextView titleText;
    private TextView rightButton;
    /**
     * Set by the search worker thread after getDeviceParamEX returns and read by the handler when
     * it launches playback; null until the first search runs.
     */
    private LoginHandle loginHandle;

    private String logTag = "PlayRecodVideoTimeSelectActivity";

    private TextView  selectTypeText;
    /**
     * Replaced by the handler from a 262 message bundle and handed to playback; onResume clears it
     * so a new search does not reuse old entries.
     */
    private ArrayList<RecordFileInfo> recordFiles = new ArrayList<>();
    private TextView selectDateText,startTimeText,endTimeText;
    private Button searchButton;
    private MessageDialog messageDialog;
    /**
     * Value passed to getRecordFiles, set by the radio group listener: 0 for all videos, 1 for
     * auto record, 3 for alarm video.
     */
    private int recordType = 0;
    private RadioGroup videoTypeGroup;
    private RelativeLayout selectTypeLayout,selectDateLayout,startTimeLayout,endTimeLayout;
    private SwitchDatabase deviceConfig = SwitchDatabase.getInstance();
    private String deviceId;
    /**
     * Snapshots of both time texts, taken when the time picker opens; the save handler validates
     * against these, not against the live TextViews.
     */
    private String startTime, endTime;
    /**
     * Holds whichever picker dialog is open; both pickers reuse this field and their buttons close
     * the dialog through it.
     */
    private AlertDialog dialog2;
    private LinearLayout recordTypeLayout;
    private ImageView typeArrow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.ipcamera_play_record_time_selcect_layout);
        toolbarLayout=(LinearLayout)findViewById(R.id.night_mode_toorbar);
        titleText = (TextView)findViewById(R.id.night_mode_title_text);
        rightButton = (TextView)findViewById(R.id.right_btn);
        selectTypeText = (TextView)findViewById(R.id.ipcamera_select_type_text);
        selectDateText = (TextView)findViewById(R.id.select_date_text);
        startTimeText =(TextView)findViewById(R.id.select_starttime_text);
        endTimeText =(TextView)findViewById(R.id.select_endtime_text);
        selectTypeLayout = (RelativeLayout)findViewById(R.id.ipcamera_recode_selecttype_layout);
        selectDateLayout = (RelativeLayout)findViewById(R.id.ipcamera_recode_selectdate_layout);
        startTimeLayout=(RelativeLayout)findViewById(R.id.ipcamera_recode_starttime_layout);
        endTimeLayout=(RelativeLayout)findViewById(R.id.ipcamera_recode_endtime_layout);
        videoTypeGroup = (RadioGroup)findViewById(R.id.select_video_group);
        recordTypeLayout = (LinearLayout)findViewById(R.id.ipcamera_recordtype_layout);
        typeArrow = (ImageView)findViewById(R.id.ipcamera_recodevideo_type_arrow);
        searchButton = (Button)findViewById(R.id.ipcamera_recodevideo_searchbtn);
        selectTypeLayout.setOnClickListener(clickListener);
        selectDateLayout.setOnClickListener(clickListener);
        startTimeLayout.setOnClickListener(clickListener);
        endTimeLayout.setOnClickListener(clickListener);
        searchButton.setOnClickListener(clickListener);
        rightButton.setVisibility(View.INVISIBLE);
        // The id from the launching Intent is the key for every SwitchDatabase lookup, and it is
        // parsed as an integer at search time, so it must be numeric.
        deviceId = getIntent().getStringExtra("id");
        titleText.setText(deviceId+"");

        // Any tap on the toolbar row finishes the activity, acting as the back action while the
        // right button stays hidden.
        toolbarLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });


        // The default window covers the whole day; the search splits these strings on ':' and
        // parses both parts, so the HH:mm shape must be kept.
        startTimeText.setText("00:00");
        endTimeText.setText("23:59");
        Calendar calendar = Calendar.getInstance();
        // The checked-change listener is attached later, so this call does not fire it; recordType
        // keeps its field default of 0 and the type label keeps its layout text.
        RadioButton  radioButton = (RadioButton)findViewById(R.id.selct_type_allvideo); //默认选中全部视频
        radioButton.setChecked(true); //默认选中全部视频

        String monthStr,dayStr;
        int month,day;

        // Calendar.MONTH is zero-based, hence the +1 for display; the search path subtracts 1
        // again before sending.
        month = calendar.get(calendar.MONTH)+1; //获取月份
        day  = calendar.get(calendar.DATE); //获取日期
        monthStr=String.valueOf(month);
        dayStr=String.valueOf(day);

        // Pad to two digits so the text reads year-MM-dd, e.g. month 3 and day 7 become 03 and 07.
        if(month < 10)
            monthStr = "0"+month;
        if(day < 10)
            dayStr = "0"+day;

        selectDateText.setText(calendar.get(calendar.YEAR)+"-"+monthStr+"-"+dayStr); //获取年份
        Log.d(logTag, "--"+calendar.get(calendar.MONTH));

        // Keeps the label and recordType in step with the chosen radio button; an unknown id
        // leaves both unchanged.
        videoTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch(checkedId) {
                    case R.id.selct_type_allvideo:
                        selectTypeText.setText("All videos");
                        recordType = 0;
                        break;
                    case R.id.selct_type_autorecord:
                        selectTypeText.setText("Auto record");
                        recordType = 1;
                        break;
                    case R.id.selct_type_alarmvideo:
                        selectTypeText.setText("Alarm video");
                        recordType = 3;
                        break;
                    default:
                        break;
                }
            }
        });

    }

    /**
     * One listener for all form rows and the search button, choosing its action by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() { 
        public void onClick(View view) {
            switch(view.getId()){
                case R.id.ipcamera_recode_selecttype_layout:

                    // Toggles the type list and turns the arrow to match: 180 degrees while the
                    // list is open, back to 0 when it is hidden.
                    if (recordTypeLayout.getVisibility() == View.VISIBLE) {
                        typeArrow.animate().rotation(0);
                        recordTypeLayout.setVisibility(View.GONE);
                    } else {
                        typeArrow.animate().rotation(180);
                        recordTypeLayout.setVisibility(View.VISIBLE);
                    }

                    break;
                case R.id.ipcamera_recode_selectdate_layout:

                    showDatePicker();
                    break;
                case R.id.ipcamera_recode_starttime_layout:

                    showTimePicker(0);
                    break;
                case R.id.ipcamera_recode_endtime_layout:
                    showTimePicker(1);
                    break;
                case R.id.ipcamera_recodevideo_searchbtn:

                    // The loading dialog stays up until the handler dismisses it or the confirm
                    // button of an alert does.
                    LoadingDialog.getInstance(PlayRecodVideoTimeSelectActivity.this).show();

                    // The form is parsed on the UI thread before the worker starts, and the final
                    // arrays are captured by the thread.
                    final String startTimeStr[] =startTimeText.getText().toString().trim().split(":");
                    final String endTimeStr[]= endTimeText.getText().toString().trim().split(":");
                    final String selectDate[] = selectDateText.getText().toString().trim().split("-");
                    // Converts the displayed month to zero-based form before it reaches
                    // search_month, e.g. "03" becomes "2".
                    selectDate[1] = String.valueOf(Integer.parseInt(selectDate[1])-1);

                    // Login and search run off the UI thread; every outcome reaches the handler as
                    // a Message whose arg1 carries a result code or a count.
                    new Thread() {
                        @Override
                        public void run() {
                            DeviceInfo devInfo = new DeviceInfo();
                            devInfo.setnDevID(Integer.valueOf(deviceId));
                            devInfo.setStrUsername(deviceConfig.getName2(deviceId));
                            String ipMac[] = new String[2];
                            // The stored address must be two parts joined by '-', the first used
                            // as the IP and the second as the MAC; any other shape, such as three
                            // parts, leaves both unset.
                            String tempAdress = deviceConfig.getName1(deviceId);
                            if (tempAdress != null && tempAdress.contains("-")) {
                                String[] strings = tempAdress.split("-");
                                if (strings != null && strings.length == 2) {
                                    ipMac[0] = strings[0];
                                    ipMac[1] = strings[1];
                                }
                            }
                            // When no IP was parsed, a fixed default address is used, while the
                            // MAC may still be null.
                            if (ipMac[0] == null || TextUtils.isEmpty(ipMac[0])) {
                                ipMac[0] = "192.168.1.1";
                            }
                            Log.d(logTag, "ipStr:" + ipMac[0]);
                            devInfo.setStrMac(ipMac[1]);
                            devInfo.setStrIP(ipMac[0]);
                            String pwdStr = deviceConfig.getName3(deviceId);
                            devInfo.setStrPassword(pwdStr);
                            // Port, save type from SwitchDatabase, and a domain built from the
                            // device id complete the login parameters.
                            devInfo.setnPort(8800);
                            devInfo.setnSaveType(deviceConfig.getNetKindOrDefault(deviceId));
                            devInfo.setStrDomain(deviceId + ".nvdvr.net");
                            devInfo.setStrName(deviceId);
                            // A null handle is reported as -257, which the handler shows as a
                            // login-failed alert with the connection tip.
                            loginHandle = LoginHelperEX.getDeviceParamEX(devInfo,0);
                            if (loginHandle == null)
                            {
                                Message msg = handler.obtainMessage();
                                msg.arg1 = -257;
                                handler.sendMessage(msg);
                                return;
                            }
                            // Any result other than 256 is forwarded unchanged so the handler can
                            // pick the matching alert or its generic toast, and the search is
                            // skipped.
                            if (loginHandle.getnResult() != 256)
                            {
                                Message msg = handler.obtainMessage();
                                msg.arg1 = loginHandle.getnResult();
                                handler.sendMessage(msg);
                                return;
                            }
                            Log.d(logTag, "deviceParam_ok-1" + loginHandle.getnDeviceID());
                            Log.d(logTag, "deviceParam_result:" + loginHandle.getnResult());
                            Log.d(logTag, "deviceParam_ok-2" + loginHandle.isMRMode());

                            //get time and parameter and get file info from device
                            short search_year, search_month, search_day, search_start_hour, search_start_minute,search_start_sencond,search_end_hour,search_end_minute,search_end_second;

                            // Date and time strings become shorts, with both seconds fixed at 0,
                            // e.g. an end of 23:59 is sent as 23, 59, 0.
                            search_year = Short.parseShort(selectDate[0]);
                            search_month = Short.parseShort(selectDate[1]);
                            search_day = Short.parseShort(selectDate[2]);
                            search_start_hour= Short.parseShort(startTimeStr[0]);
                            search_start_minute= Short.parseShort(startTimeStr[1]);
                            search_start_sencond=0;
                            search_end_hour = Short.parseShort(endTimeStr[0]);
                            search_end_minute = Short.parseShort(endTimeStr[1]);
                            search_end_second =0;
                            Log.d(logTag,"search_time:year;"+search_year+" month:"+search_month+" day:"+search_day+" startHou:"+search_start_hour
                                    +" startMin:"+search_start_minute+" endHour:"+search_end_hour+" endMin:"+search_end_minute);

                            // The handler is passed in as well; it has cases for 262 and -102 that
                            // carry a file bundle or a count in arg2, separate from this call's
                            // return value.
                            int nFileCount = RecordFileHelper.getRecordFiles(loginHandle, handler, 0,
                                    recordType, search_year, search_month, search_day, search_start_hour, search_start_minute, search_start_sencond, search_end_hour, search_end_minute, search_end_second, devInfo.getnDevID());

                            // The return value is sent as arg1 and goes through the same switch as
                            // the login result codes.
                            Message msg = handler.obtainMessage();
                            msg.arg1 = nFileCount;
                            handler.sendMessage(msg);
                        }
                    }.start();
                    break;
                default:break;
            }
        }
    };

    /**
     * Builds a new MessageDialog each call; its confirm button also dismisses the loading dialog,
     * so one tap clears both if loading is still showing.
     */
    private void showAlert(String title, String message) {
        messageDialog = new MessageDialog(this,8);
        messageDialog.setTitleText(title).setContentText(message)
                .setConfirmText(getResources().getString(R.string.dialog_ok))
                .setConfirmClickListener(new MessageDialog.DialogClickListener() {
                    @Override
                    public void onClick(MessageDialog dialog) {
                        LoadingDialog.getInstance(PlayRecodVideoTimeSelectActivity.this).dismiss();
                        messageDialog.dismiss();
                    }
                }).show();
    }




    /**
     * type 0 edits the start time and any other value edits the end time; the same two wheels
     * serve both.
     */
    @SuppressWarnings("deprecation")
    private void showTimePicker(final int type){ //根据点击起始时间或者结束时间传进的
        // Both times are captured now, because the save handler checks the new value against the
        // other end as it read when the dialog opened.
        endTime = endTimeText.getText().toString().trim();
        startTime = startTimeText.getText().toString().trim();  //拿到时间

        // The dialog is shown first, then its window gets the picker layout at full width,
        // anchored to the bottom with a slide animation.
        dialog2 = new AlertDialog.Builder(this).create();
        dialog2.show();
        dialog2.setCancelable(true);
        Window window = dialog2.getWindow();
        window.setContentView(R.layout.pentou_start_time_select);
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.AnimBottom);
        window.setGravity(Gravity.BOTTOM);

        // The wheels show these string arrays, while setValue below receives the parsed hour and
        // minute, e.g. "08:30" gives 8 and 30.
        String ends[] = getResources().getStringArray(R.array.clockadd_mins_array);
        String hours[] = getResources().getStringArray(R.array.clockadd_hour_array);

        String hour="", min="";

        if(type==0){ //如果是起始时间

            String temp[] = startTime.split(":");  //将区别开的时间分为两个数组

            // Falls back to the full-day bounds when the text is not two digit groups split by
            // ':'.
            if (temp!=null && temp.length==2 && CommonUtils.isDigits(temp[0]) && CommonUtils.isDigits(temp[1])) {
                hour = temp[0];
                min = temp[1];
            }else{
                hour  ="00"; //默认是00
                min = "00";
            }

        }else{
            String temp[] = endTime.split(":");
            if (temp!=null && temp.length==2 && CommonUtils.isDigits(temp[0]) && CommonUtils.isDigits(temp[1])) {
                hour = temp[0];
                min = temp[1];
            }else{
                hour  ="23";  //结束时间默认则是23
                min = "59";
            }

        }

        // These two wheels are used for both start and end time, whatever their ids suggest.
        final NumberPickerView endHourNp = (NumberPickerView) window
                .findViewById(R.id.select_end_hour);
        final NumberPickerView endMinNp = (NumberPickerView) window
                .findViewById(R.id.select_end_min);
        TextView saveBtn = (TextView) window.findViewById(R.id.select_devie_save_btn);
        TextView cancelBtn = (TextView) window.findViewById(R.id.timer_cancel_btn);

        endHourNp.setDisplayedValues(hours);
        endMinNp.setDisplayedValues(ends);
        endHourNp.setNormalTextColor(getResources().getColor(R.color.color_grey));
        endHourNp.setSelectedTextColor(getResources().getColor(R.color.bg_color_new));
        endHourNp.setDividerColor(getResources().getColor(R.color.bg_color_new));
        endMinNp.setNormalTextColor(getResources().getColor(R.color.color_grey));
        endMinNp.setSelectedTextColor(getResources().getColor(R.color.bg_color_new));
        endMinNp.setDividerColor(getResources().getColor(R.color.bg_color_new));

        endHourNp.setValue(Integer.valueOf(hour));  //这里赋值的
        endMinNp.setValue(Integer.valueOf(min));

        saveBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog closes before validation, so a rejected choice shows a toast and
                // leaves the text unchanged, and the user must reopen the picker.
                dialog2.cancel();
                if(type==0){  //这里类似根据各种情况来规范数据，修改UI

                    int getStartHour =endHourNp.getValue(); //获取小时
                    int getStartMin = endMinNp.getValue();  //获取分钟
                    int compareEndHour = Integer.valueOf(endTime.split(":")[0]);  //获取用户点击或者默认的结束时间的小时
                    int compareEndMin = Integer.valueOf(endTime.split(":")[1]);
                    // A start later than the saved end is rejected; equal times pass, e.g. start
                    // 10:30 against end 10:30 is kept.
                    if(getStartHour> compareEndHour){
                        Toast.makeText(PlayRecodVideoTimeSelectActivity.this, "Start time cannot be greater than End time",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }else if(getStartHour == compareEndHour && getStartMin>compareEndMin){
                        Toast.makeText(PlayRecodVideoTimeSelectActivity.this, "Start time cannot be greater than End time",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Zero-pads each part to keep HH:mm, e.g. hour 9 and minute 5 give 09:05; the
                    // search splits on ':' and parses these parts.
                    if(getStartHour<10 && getStartMin<10){
                        startTimeText.setText("0"+getStartHour+":0"+getStartMin);
                    }else if(getStartHour<10){
                        startTimeText.setText("0"+getStartHour+":"+getStartMin);
                    }else if(getStartMin<10){
                        startTimeText.setText(getStartHour+":0"+getStartMin);
                    }else{
                        startTimeText.setText(getStartHour+":"+getStartMin);
                    }


                }else{
                    int getStartHour =endHourNp.getValue();
                    int getStartMin = endMinNp.getValue();
                    int compareEndHour = Integer.valueOf(startTime.split(":")[0]);
                    int compareEndMin = Integer.valueOf(startTime.split(":")[1]);
                    // Mirror check for the end time: it may not come before the saved start, and
                    // equal times are allowed.
                    if(compareEndHour> getStartHour){
                        Toast.makeText(PlayRecodVideoTimeSelectActivity.this, "End time cannot be less than Start time",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }else if(compareEndHour == getStartHour && compareEndMin>getStartMin){
                        Toast.makeText(PlayRecodVideoTimeSelectActivity.this, "End time cannot be less than Start time",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Same padding as the start branch, e.g. hour 23 and minute 7 give 23:07.
                    if(getStartHour<10 && getStartMin<10){
                        endTimeText.setText("0"+getStartHour+":0"+getStartMin);
                    }else if(getStartHour<10){
                        endTimeText.setText("0"+getStartHour+":"+getStartMin);
                    }else if(getStartMin<10){
                        endTimeText.setText(getStartHour+":0"+getStartMin);
                    }else{
                        endTimeText.setText(getStartHour+":"+getStartMin);
                    }
                }
            }
        });

        // Cancel discards the wheel values, and the TextView keeps its current text.
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog2.cancel();

            }
        });
    }

    private void showDatePicker() {
        // Reuses the shared dialog field; touching outside closes it without saving.
        dialog2 = new AlertDialog.Builder(this,R.style.MyDialogStyle).create();
        dialog2.setCanceledOnTouchOutside(true);
        dialog2.show();
        Window window = dialog2.getWindow();
        window.setContentView(R.layout.date_pic_dialog_layout);
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        final WheelDatePicker datePicker = (WheelDatePicker)window.findViewById(R.id.date_pic_view);
        ImageView cancelBtn = (ImageView) window.findViewById(R.id.date_pic_cancel);
        ImageView saveBtn = (ImageView) window.findViewById(R.id.date_pic_save);
        final String selectedDate[] = selectDateText.getText().toString().trim().split("-");       //根据-分开日期

        // Only a three-part numeric date preselects the wheels; otherwise the picker keeps its own
        // initial date.
        boolean hasInitDate = (selectedDate!=null && selectedDate.length==3 && CommonUtils.isDigits(selectedDate[0])
                && CommonUtils.isDigits(selectedDate[1]) && CommonUtils.isDigits(selectedDate[2]));

        datePicker.setVisibleItemCount(5);
        datePicker.setAtmospheric(true);
        datePicker.setCyclic(true);
        datePicker.setIndicator(true);
        datePicker.setIndicatorColor(getResources().getColor(R.color.bg_color_new));
        datePicker.setSelectedItemTextColor(getResources().getColor(R.color.bg_color_new));

        if(hasInitDate) {
            datePicker.setSelectedYear(Integer.valueOf(selectedDate[0]));  //将数组的第0位传给年
            // The month is passed as displayed, and getCurrentMonth is written back the same way
            // below, so the text stays 1-based, unlike the value the search sends.
            datePicker.setSelectedMonth(Integer.valueOf(selectedDate[1])); //月
            datePicker.setSelectedDay(Integer.valueOf(selectedDate[2]));   //日
        }

        saveBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog2.cancel();
                // Pads month and day to two digits so the text matches what onCreate wrote and
                // what the search splits on '-'.
                String getCurrentMonth=datePicker.getCurrentMonth()<10?"0"+datePicker.getCurrentMonth() : ""+datePicker.getCurrentMonth();  //修改UI
                String getCurrentDay = datePicker.getCurrentDay()<10?"0"+datePicker.getCurrentDay() : ""+datePicker.getCurrentDay();
                selectDateText.setText(datePicker.getCurrentYear()+"-"+getCurrentMonth+"-"+getCurrentDay);
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog2.cancel();

            }
        });

    }




    /**
     * Receives the worker's messages, and any posted through the handler given to
     * RecordFileHelper, on the UI thread; arg1 picks the case.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d(logTag, "fileList0:" + msg.arg1);
            Log.d(logTag, "fileList1:" + msg.arg2);

            // For 262 and -102 the loading dialog stays up, and those cases dismiss it themselves
            // only when arg2 is 0.
            if(msg.arg1!=262 && msg.arg1!=-102) {
                LoadingDialog.getInstance(PlayRecodVideoTimeSelectActivity.this).dismiss();
            }
            switch (msg.arg1) {
                // Each negative login code maps to a login-failed alert with its own message; -257
                // is the code the worker sends for a null handle.
                case -257:
                    showAlert(getString(R.string.alert_title_login_failed),getString(R.string.alert_connect_tips));
                    Log.d("PlayVideoService", "login_falied");
                    break;
                case -262:{
                    showAlert(getString(R.string.alert_title_login_failed),getString(R.string.notice_Result_Old_Version));
                    Log.d("PlayVideoService", "old_version");}
                    break;
                case -261:{
                    showAlert(getString(R.string.alert_title_login_failed),getString(R.string.notice_Result_PWDError));
                    Log.d("PlayVideoService", "pwdeError");}
                    break;
                case -260:
                    showAlert(getString(R.string.alert_title_login_failed),getString(R.string.notice_Result_UserNoExist)); 
                    Log.d("PlayVideoService", "user_not_exsit");
                    break;
                case -259:
                    showAlert(getString(R.string.alert_title_login_failed),getString(R.string.notice_Result_VerifyFailed));
                    Log.d("PlayVideoService", "verify_failed");
                    break;
                case -102:
                    // An arg2 of 0 ends the wait with a no-files toast, and other values change
                    // nothing here.
                    if(msg.arg2==0) {
                        LoadingDialog.getInstance(PlayRecodVideoTimeSelectActivity.this).dismiss();
                        Toast.makeText(PlayRecodVideoTimeSelectActivity.this,
                                getResources().getString(R.string.noticRecOKNOFiles), Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Starts playback with the login handle set by the worker and whatever list the
                // 262 case stored; without a 262 message, it is the list onResume cleared.
                case 256:
                    Intent intent = new Intent(PlayRecodVideoTimeSelectActivity.this, PlayRecodVideoActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("device_param", loginHandle);
                    bundle.putParcelableArrayList("file_info", recordFiles);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                case 262:
                    if(msg.arg2==0) {
                        LoadingDialog.getInstance(PlayRecodVideoTimeSelectActivity.this).dismiss();
                        Toast.makeText(PlayRecodVideoTimeSelectActivity.this,
                                getResources().getString(R.string.noticRecOKNOFiles), Toast.LENGTH_SHORT).show();
                    }else{
                        Bundle recordFileList = msg.getData();
                        // Replaces the field with the list stored under the key "device_param";
                        // getParcelableArrayList returns null when that key is absent, which
                        // onResume checks for.
                        recordFiles = recordFileList.getParcelableArrayList("device_param");
                    }
                    break;
                default:
                    // Any other arg1, including a file count not matched above, shows the generic
                    // connection toast.
                    Toast.makeText(PlayRecodVideoTimeSelectActivity.this,
                            getResources().getString(R.string.alert_connect_tips), Toast.LENGTH_SHORT).show();
                    break;
            }
            super.handleMessage(msg);
        }
    };
    @Override
    protected void onResume() {
        super.onResume();
        // Clears the previous search's list when the screen comes back, e.g. after returning from
        // playback, so old files are not handed on again.
        if(recordFiles != null){
            recordFiles.clear();
        }
    }

}
