/*
 * Lets the user view and change the electricity price of the switch named by the "mac" intent
 * extra. onCreate wires the views and then starts a price query; every ElecSwitchApi result comes
 * back through the handler by message code, which either fills the field or, after a successful
 * save, finishes with RESULT_OK. The special-time link opens EQSPecialPriceSetting with request
 * code 2 and the last fetched priceInfo, and when that screen returns RESULT_OK the query runs
 * again. A TextWatcher rewrites the field on each edit, so malformed price text is corrected while
 * it is typed.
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
import android.widget.TextView;
import android.widget.Toast;

import com.oblator.request.ElecSwitchApi;
import com.oblator.swit.smartswitch.R;
import com.velmevan.demo.CommonUtils;
import com.velmevan.demo.MYApplication;

public class EQPriceSetting extends Activity{
	private ImageButton backButton;
	private TextView titleText,rightButton,specialPriceButton;
	private EditText priceEdit;
	/**
	 * Stays null until the first code-103 message arrives (and is null again if that message
	 * carries none), so tapping the special-time link earlier passes a null "info" extra.
	 */
	private ElecSwitchPriceInfo priceInfo;
	private String lastPrice = "",mac;
	private MYApplication app;
	/**
	 * Limit on field length; afterTextChanged deletes everything past this index.
	 */
	private int maxPriceLength = 20;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eq_price_set_layout);
		// Used in every ElecSwitchApi call and forwarded to the special-price screen.
		mac = getIntent().getStringExtra("mac");
		priceEdit = (EditText) findViewById(R.id.show_eq_price_edit);
		backButton = (ImageButton) findViewById(R.id.show_eq_back);
		titleText = (TextView) findViewById(R.id.night_mode_title_text);
		specialPriceButton = (TextView) findViewById(R.id.show_eq_special_time_price_url);
		specialPriceButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EQPriceSetting.this,EQSPecialPriceSetting.class);
				intent.putExtra("mac", mac);
				intent.putExtra("info", priceInfo);
				// Request code 2 is the one onActivityResult checks before querying again.
				startActivityForResult(intent, 2);
			}
		});
		rightButton = (TextView) findViewById(R.id.right_btn);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText("Save");
		app = (MYApplication) MYApplication.getAppContext().getApplicationContext();
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String editable = priceEdit.getText().toString().trim();
				// The first dot is removed before the digit check so decimals pass: "1.25" is
				// checked as "125".
				String str = editable.replaceFirst("\\.", "");
	            if (!CommonUtils.isDigits(str)){
	            	Toast.makeText(EQPriceSetting.this, "Incorrect price format",Toast.LENGTH_SHORT).show();
	            	return;
	            }
	            // Only the trimmed text reaches the parse, so " 1.5 " is accepted and formatted by
	            // CommonUtils.formatFloat before it is sent.
	            String price = CommonUtils.formatFloat(Float.parseFloat(editable));
				// The dialog stays up until the handler gets 116 or 117 and dismisses it.
				LoadingDialog.show(EQPriceSetting.this, getResources().getString(R.string.waiting)).show();
	            ElecSwitchApi.getInstance(EQPriceSetting.this).setElecPrice(EQPriceSetting.this, app.label, mac, price , handler);
			}
		});
		titleText.setText("Price Setting");
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EQPriceSetting.this.finish();
			}
		});
		// Each setText below fires this watcher again, so one keystroke can run several passes;
		// each pass ends with the cursor at the end of the text.
		priceEdit.addTextChangedListener(new TextWatcher() {
			private int changedLength = 0;
			private int selectionEnd = 0;
			@Override
			public void onTextChanged(CharSequence s, int i, int i1, int i2) {
				Log.d("EqPrice","on:i:"+i+",i1:"+i1+",i2:"+i2);
				// This value is overwritten with the total text length at the end of the method,
				// and that total is what afterTextChanged compares against maxPriceLength.
				changedLength = i1+i2;
				String editable =priceEdit.getText().toString();
				// A leading dot empties the field, so a price can never begin with ".".
				if(editable.startsWith(".")){
					priceEdit.setText("");
					editable = "";
				}
				// A change starting at index 1 after a leading zero resets the field to "0" unless
				// the text ends with a dot: "0" then "5" gives "05", which becomes "0", while "0"
				// then "." keeps "0.".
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
				// When the raw text ends with a dot and CommonUtils.hasMultipleDots accepts it,
				// that last character is dropped from the field.
				if(s.toString().endsWith(".")&&CommonUtils.hasMultipleDots(s.toString())){
					editable = new StringBuilder(editable).replace(editable.length()-1, editable.length(), "").toString();
					priceEdit.setText(editable);
				}
				// The text is passed through CommonUtils.stripInvalidChars and replaced only when
				// the result differs, which avoids an extra watcher pass.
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
					// The cursor was moved to the end in onTextChanged, so for 22 characters this
					// deletes indexes 20 to 22 and leaves 20.
					selectionEnd = priceEdit.getSelectionEnd();
                    s.delete(maxPriceLength,selectionEnd);
                
                }
            }
		});
		// The first query runs as soon as the screen is built; the field shows the price once code
		// 103 arrives.
		LoadingDialog.show(this, getResources().getString(R.string.waiting)).show();
		ElecSwitchApi.getInstance(this).getElecPriceInfos(this, app.label, mac, handler);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other request code or result leaves the shown price unchanged.
		if(requestCode==2&&resultCode==RESULT_OK){
			LoadingDialog.show(this, getResources().getString(R.string.waiting)).show();
			app = (MYApplication) MYApplication.getAppContext().getApplicationContext();
			ElecSwitchApi.getInstance(this).getElecPriceInfos(this, app.label, mac, handler);
		}
	}

	/**
	 * Results of ElecSwitchApi calls arrive by message code. 103 is a query result with the info
	 * in obj; a null obj is shown as failure and the field is set to "0". 104 means the query
	 * failed (153: no server), 116 the save succeeded and 117 the save failed.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 103:
				LoadingDialog.dismiss();
				priceInfo = (ElecSwitchPriceInfo)msg.obj;
				if(priceInfo==null){
					Toast.makeText(EQPriceSetting.this, "query failed",Toast.LENGTH_SHORT).show();
					priceEdit.setText("0");
				}else{
					// A float such as 1.5 is shown as "1.5"; this setText also goes through the
					// TextWatcher.
					priceEdit.setText(""+priceInfo.getPrice());
				}
				break;
			case 153:
			case 104:
				LoadingDialog.dismiss();
				Toast.makeText(EQPriceSetting.this, "query failed",Toast.LENGTH_SHORT).show();
				break;
			case 117:
				LoadingDialog.dismiss();
				Toast.makeText(EQPriceSetting.this, "Set failed!",Toast.LENGTH_SHORT).show();
				break;
			case 116:
				LoadingDialog.dismiss();
				Toast.makeText(EQPriceSetting.this, "Set success!",Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				// A RESULT_OK with an empty intent tells the caller the save succeeded.
				setResult(RESULT_OK, intent);
				EQPriceSetting.this.finish();
				break;
			default:
				break;
			}
		};
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(handler!=null){
			// Drops queued results so none runs against this activity after it is destroyed.
			handler.removeCallbacksAndMessages(null);
		}
	}
}
