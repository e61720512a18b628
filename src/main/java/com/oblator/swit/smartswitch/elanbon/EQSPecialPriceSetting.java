/*
 * Edits a special-hour price for the switch named by the "mac" extra, starting from the
 * ElecSwitchPriceInfo passed as "info", which may be null. Two wheel pickers pick start and end
 * hours from 00 to 23; onItemSelected stores them in startTime and endTime and keeps the summary
 * label current. A row toggles enabled, which shows or hides the pickers. Save sends either the
 * checked price with start and end values built as today's yyyyMMdd plus the hour, or "0" for all
 * three when disabled. A successful save (116) finishes with RESULT_OK, and EQPriceSetting then
 * queries again.
 */
package com.oblator.swit.smartswitch.elanbon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aigestudio.wheelpicker.WheelPicker;
import com.oblator.request.ElecSwitchApi;
import com.oblator.swit.smartswitch.R;
import com.velmevan.demo.CommonUtils;
import com.velmevan.demo.MYApplication;
import com.zcw.togglebutton.ToggleButton;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class EQSPecialPriceSetting extends Activity implements WheelPicker.OnItemSelectedListener{
	private ImageButton backButton;
	private TextView titleText,rightButton,timeText;
	private EditText priceEdit;
	private WheelPicker leftWheel,rightWheel;
	private LinearLayout pickLayout,enableLayout,timeValueLayout;
	/**
	 * Taken from priceInfo at start, flipped by the enable row, and it selects which save branch
	 * runs.
	 */
	private boolean enabled = false;
	private ToggleButton enableToggle;
	private MYApplication app;
	private ElecSwitchPriceInfo priceInfo;
	/**
	 * startTime and endTime hold two-digit hour strings; currentDate holds the yyyyMMdd prefix
	 * that initCurrentDate builds.
	 */
	private String mac,startTime,endTime,currentDate;
	private int maxPriceLength = 20;
	/**
	 * Each item's index equals its hour, so Integer.valueOf(startTime) can be used directly as a
	 * picker position.
	 */
	private String[] hours = {"00","01","02","03","04","05","06","07","08","09","10","11","12",
			"13","14","15","16","17","18","19","20","21","22","23"};
	private final String tag = "EQSPecialPriceSetting";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.show_eq_sptime_layout);
		mac = getIntent().getStringExtra("mac");
		// Null when EQPriceSetting opens this screen before its query returns; onCreate then uses
		// default values.
		priceInfo = (ElecSwitchPriceInfo) getIntent().getSerializableExtra("info");
		Log.d(tag,"get_sp_datas:"+(priceInfo==null?"null":priceInfo.getSprice()));
		backButton = (ImageButton) findViewById(R.id.show_eq_back);
		titleText = (TextView) findViewById(R.id.night_mode_title_text);
		rightButton = (TextView) findViewById(R.id.right_btn);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText("Save");
		app = (MYApplication) MYApplication.getAppContext().getApplicationContext();
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(enabled){
					// Hours are compared as numbers and equal hours pass; start "05" with end "03"
					// is rejected.
					if(Integer.parseInt(endTime)<Integer.parseInt(startTime)){
						Toast.makeText(EQSPecialPriceSetting.this, "Start time cannot be greater than end time",Toast.LENGTH_SHORT).show();
						return;
					}
					String editable = priceEdit.getText().toString();
					// The first dot is removed so the decimal text can be digit-checked and read
					// as an integer.
					String str = editable.replaceFirst("\\.", "");
		            if (!CommonUtils.isDigits(str)){
		            	Toast.makeText(EQSPecialPriceSetting.this, "Incorrect price format",Toast.LENGTH_SHORT).show();
		            	return;
		            }
		            // The sign is checked on the digits with the dot removed: "0.00" becomes
		            // "000", whose signum is 0, and is rejected, while "0.5" becomes "05" and
		            // passes. BigInteger also handles strings too long for an int.
		            if (new BigInteger(str).signum()<=0){
		            	Toast.makeText(EQSPecialPriceSetting.this, "price should be greater than 0",Toast.LENGTH_SHORT).show();
		            	return;
		            }
		            String price = CommonUtils.formatFloat(Float.parseFloat(editable));
		            // Appending the two-digit hour to the eight-digit date gives a ten-digit
		            // yyyyMMddHH value.
		            String startDate = (currentDate+startTime).trim();
		            String endDate = (currentDate+endTime).trim();
		            if(!CommonUtils.isDigits(startDate)&&!CommonUtils.isDigits(endDate)){
		            	Toast.makeText(EQSPecialPriceSetting.this, "something went wrong,please re-open this page and try again",Toast.LENGTH_SHORT).show();
		            	return;
		            }
		            LoadingDialog.show(EQSPecialPriceSetting.this, getResources().getString(R.string.waiting)).show();
		            // Unlike EQPriceSetting, null is passed in place of app.label.
		            ElecSwitchApi.getInstance(EQSPecialPriceSetting.this).setElecSpPrice(EQSPecialPriceSetting.this, null, mac, price ,startDate,endDate,handler);
				}else{
					LoadingDialog.show(EQSPecialPriceSetting.this, getResources().getString(R.string.waiting)).show();
					// Zeros are what the load path reads as disabled: a start or end of 0 sets
					// enabled to false.
					ElecSwitchApi.getInstance(EQSPecialPriceSetting.this).setElecSpPrice(EQSPecialPriceSetting.this, null, mac, "0" ,"0","0",handler);
				}
			}
		});
		titleText.setText("Price Setting");
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EQSPecialPriceSetting.this.finish();
			}
		});
		leftWheel = (WheelPicker) findViewById(R.id.main_wheel_left);
        rightWheel = (WheelPicker) findViewById(R.id.main_wheel_right);
        leftWheel.setOnItemSelectedListener(this);
        rightWheel.setOnItemSelectedListener(this);
        pickLayout = (LinearLayout) findViewById(R.id.pick_layout);
        enableToggle = (ToggleButton) findViewById(R.id.enable_btn);
        timeText = (TextView) findViewById(R.id.show_eq_sp_time);
        priceEdit = (EditText) findViewById(R.id.show_eq_sp_price);
        timeValueLayout = (LinearLayout) findViewById(R.id.show_eq_time_value_layout);
        // Works the same way as the watcher in EQPriceSetting: a leading dot is cleared, a digit
        // typed after a leading zero gives "0", and a dot at index 19 is dropped. The text is then
        // stripped and capped at maxPriceLength characters, with the cursor kept at the end.
        priceEdit.addTextChangedListener(new TextWatcher() {
			private int changedLength = 0;
			private int selectionEnd = 0;
			@Override
			public void onTextChanged(CharSequence s, int i, int i1, int i2) {
				Log.d("EqPrice","on:i:"+i+",i1:"+i1+",i2:"+i2);
				changedLength = i1+i2;
				String editable =priceEdit.getText().toString();
				if(editable.startsWith(".")){
					priceEdit.setText("");
					editable = "";
				}
				if(i==1&&editable.startsWith("0")){
					if(i!=1||!editable.endsWith(".")){
						priceEdit.setText("0");
						editable = "0";
					}
				}else if(i==19&&editable.endsWith(".")){
					editable= new StringBuilder(editable).replace(editable.length()-1, editable.length(), "").toString();
					priceEdit.setText(editable);
				}
				Log.d("EqPrice","content:"+s.toString());
				Log.d("EqPrice","editable:"+editable);
				if(s.toString().endsWith(".")&&CommonUtils.hasMultipleDots(s.toString())){
					editable = new StringBuilder(editable).replace(editable.length()-1, editable.length(), "").toString();
					priceEdit.setText(editable);
				}
				String str = CommonUtils.stripInvalidChars(priceEdit.getText().toString());
				if(!editable.equals(str)){
					priceEdit.setText(str);
				}
				priceEdit.setSelection(priceEdit.length());
				changedLength = priceEdit.length();
			}
			@Override
			public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
				Log.d("EqPrice","before:i:"+i+",i1:"+i1+",i2:"+i2);
			}
			@Override
            public void afterTextChanged(Editable s) {
                // Cut off input beyond the maximum length
                if(changedLength>maxPriceLength){
					selectionEnd = priceEdit.getSelectionEnd();
                    s.delete(maxPriceLength,selectionEnd);
                }
            }
		});
        // Both wheels show the same 24 hour strings, so a selected item's data is the hour text
        // itself.
        List<String> list = new ArrayList<String>();
        for(String s : hours){
        	list.add(s);
        }
        leftWheel.setData(list);
        rightWheel.setData(list);
        // Fixed once per screen opening, so both saved values carry the date this screen was
        // opened.
        initCurrentDate();
        if(priceInfo==null){
        	startTime = "00";
        	endTime = "00";
        	priceEdit.setText("0");
        	enabled = false;
        }else{
        	long start = priceInfo.getStartTime(),end = priceInfo.getEndTime();
        	// A zero start or end means no special period, matching the zeros the disabled save
        	// sends.
        	if(start==0||end==0){
        		enabled = false;
        	}else{
        		enabled = true;
        	}
        	priceEdit.setText(""+priceInfo.getSprice());
        	// The remainder modulo 100 keeps the last two digits, which is the hour part of a
        	// yyyyMMddHH value; a stored value ending in 17 gives hour 17, formatted by
        	// CommonUtils.formatTwoDigits.
        	startTime = CommonUtils.formatTwoDigits(priceInfo.getStartTime()%100);
        	endTime = CommonUtils.formatTwoDigits(priceInfo.getEndTime()%100);
        	// If either formatted hour is not all digits, both hours fall back to "00" so the
        	// picker positions below stay valid.
        	if(!(CommonUtils.isDigits(startTime)&&CommonUtils.isDigits(endTime))){
        		startTime = "00";
        		endTime = "00";
        	}else{
        		// Values from 23 to 99 are clamped to 23, keeping the position inside the 24 items
        		// (0 to 23).
        		if(Integer.parseInt(startTime)>=23)startTime="23";
        		if(Integer.parseInt(endTime)>=23)endTime="23";
        	}
        }
        leftWheel.setSelectedItemPosition(Integer.valueOf(startTime));
        rightWheel.setSelectedItemPosition(Integer.valueOf(endTime));
        // Shows the period as start hour and end hour, for example "08:00~17:00".
        timeText.setText(startTime+":00~"+endTime+":00");
		enableLayout = (LinearLayout)findViewById(R.id.enable_layout);
		// The toggle itself is made unclickable below, so this row is the only way to switch the
		// special price on or off, and it keeps the layouts, the toggle and enabled in step.
		enableLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(enabled){
					timeValueLayout.setVisibility(View.INVISIBLE);
					enableToggle.setToggleOff();
					enabled = false;
					pickLayout.setVisibility(View.INVISIBLE);
				}else{
					timeValueLayout.setVisibility(View.VISIBLE);
					enableToggle.setToggleOn();
					enabled = true;
					pickLayout.setVisibility(View.VISIBLE);
				}
			}
		});
		enableToggle.setClickable(false);
		// Sets the initial visibility from the value of enabled that was derived from priceInfo.
		if(enabled){
    		timeValueLayout.setVisibility(View.VISIBLE);
			enableToggle.setToggleOn();
			pickLayout.setVisibility(View.VISIBLE);
        }else{
        	timeValueLayout.setVisibility(View.INVISIBLE);
        	enableToggle.setToggleOff();
        	pickLayout.setVisibility(View.INVISIBLE);
        }
		super.onCreate(savedInstanceState);
	}
	/**
	 * Builds the eight-digit yyyyMMdd date from the device clock; the month gets 1 added because
	 * Calendar.MONTH counts from 0, and the month and day are padded to two digits.
	 */
	private void initCurrentDate(){
		Calendar c = Calendar.getInstance();
		int month = c.get(Calendar.MONTH)+1;
		int date = c.get(Calendar.DATE);
		String monthStr = month<10?"0"+String.valueOf(month):String.valueOf(month);
		String dateStr = date<10?"0"+String.valueOf(date):String.valueOf(date);
		currentDate = String.valueOf(c.get(Calendar.YEAR))+monthStr+dateStr;
		Log.d(tag,"current_date:"+currentDate);
	}
	@Override
	public void onItemSelected(WheelPicker picker, Object data, int position) {
		 switch (picker.getId()) {
		 case R.id.main_wheel_left:
		     startTime = String.valueOf(data);
           break;
		 case R.id.main_wheel_right:
			 endTime = String.valueOf(data);
          break;
        default:
            break;
		}
		 timeText.setText(startTime+":00~"+endTime+":00");
	}
	
	/**
	 * Only save results are handled here: 116 succeeded, 117 failed and 153 means the server was
	 * not reached; other codes are ignored.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 117:
				LoadingDialog.dismiss();
				Toast.makeText(EQSPecialPriceSetting.this, "Set failed!",Toast.LENGTH_SHORT).show();
				break;
			case 116:
				LoadingDialog.dismiss();
				Toast.makeText(EQSPecialPriceSetting.this, "Set success!",Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				// The caller checks this RESULT_OK before it runs its price query again.
				setResult(RESULT_OK, intent);
				EQSPecialPriceSetting.this.finish();
				break;
			case 153:
				LoadingDialog.dismiss();
				Toast.makeText(EQSPecialPriceSetting.this, "cannot connect the server",Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onDestroy() {
		if(handler!=null){
			// Drops queued results so none runs against this activity after it is destroyed.
			handler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}
}
