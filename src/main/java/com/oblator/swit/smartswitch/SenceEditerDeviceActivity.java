/*
 * An Android screen for choosing which devices take part in a named scene and what value each one
 * is given. onCreate reads the scene name from the intent and calls loadScene, which copies the
 * scene's saved rows into the loaded* arrays. setupViews then fills the parallel arrays names,
 * kinds, macs, values, checks and macStrings from the control table, first with ungrouped devices
 * and then group by group, taking the saved value and ticking the box for any device whose MAC is
 * already in the scene. The grid adapter draws each row from those arrays by kind, and taps change
 * values[] through onValueAction or cycleValue before refreshList redraws the grid. Save writes
 * every row through saveDeviceCommands; save, back and the back key all clear SceneManager.scenes
 * and finish.
 */
package com.oblator.swit.smartswitch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.oblator.irswitch.scene.IrSceneActivity;
import com.oblator.irswitch.scene.SceneConfig;
import com.oblator.irswitch.scene.SceneManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * All per-row state lives in the parallel fixed-size arrays below, indexed by grid position, and
 * itemCount marks how many slots are filled.
 */
public class SenceEditerDeviceActivity extends Activity{

	private String logTag = "EHOME";
	private boolean debugEnabled = true;
	
	/**
	 * Scene name from the "sencename" extra; it is used as the scene's table name, as the title
	 * text and as the key when saving.
	 */
	private String sceneName;
	
	/**
	 * Shared database helper; each load method puts its cursor in database.cursor and closes the
	 * database in its finally block.
	 */
	private SwitchDatabase database = SwitchDatabase.getInstance();
	/**
	 * Backing list for the adapter: it holds one map per row and sets how many rows the grid
	 * shows, while getView reads the parallel arrays by position.
	 */
	private ArrayList<HashMap<String, Object>> itemList = new ArrayList<HashMap<String, Object>>();
	private SceneDeviceAdapter adapter = null;
	
	
	private ImageButton saveButton;
	private ImageButton backButton;
	private TextView titleView;

	/**
	 * Order matters here: loadScene must fill loadedMacs and loadedCount before setupViews,
	 * because loadControls uses indexOfMac to match each device against the saved scene.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires the title feature to be removed before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window myWindow = SenceEditerDeviceActivity.this.getWindow();
		myWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		Intent intent = getIntent();
		sceneName = intent.getStringExtra("sencename");
		
		setContentView(R.layout.sence_editer);
		initTitle(sceneName);
		
		loadScene(loadedKinds, loadedMacs, loadedValues);
		
		setupViews();
	}
	
	
	/**
	 * Returns the 1-based slot of the scene row whose MAC string equals mac, or 0 when none match,
	 * so 0 can mean "not in scene". With three loaded rows and a match on the second, the result
	 * is 2, and the caller reads loadedValues[1]. Only the first loadedCount slots are searched.
	 */
	private int indexOfMac(String mac) {
		int i;
		for(i = 0; i < loadedCount; i++) {
			if(ListDeviceActivity.bytesToMacString(loadedMacs[i]).equals(mac)) {
				return i + 1;
			}
		}
		return 0;
	}
	
	/**
	 * Adapter that ignores the SimpleAdapter from/to mapping and builds every cell by hand from
	 * the activity's parallel arrays. The dimmerId argument is not passed on.
	 */
	private class SceneDeviceAdapter extends SimpleAdapter{
		public SceneDeviceAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				int dimmerId,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}
		
		/**
		 * Views of one cell. Which fields get filled depends on the kind branch in getView, so any
		 * field may be null for a given row.
		 */
		private class CellHolder {
			ImageButton kindButton;
			ImageButton button1;
			ImageButton button2;
			ImageButton button3;
			TextView text1;
			TextView text2;
			TextView text3;
			LinearLayout layout1;
			LinearLayout layout2;
			LinearLayout layout3;
			SeekBar seekBar;
			LinearLayout rightLayout;
			CheckBox checkBox;
		}
		
		/**
		 * Inflates a fresh cell on every call, without reusing convertView, and adds a right-hand
		 * panel chosen by kinds[position]. Kinds 0x04 and 0x10 get a dimmer slider, 0x0a a folder
		 * label, 0x0b a three-button heat panel, and all others a three-button panel. It then sets
		 * the left kind icon, lets a photo override that icon, and sets the margins. Each listener
		 * gets the row index, through the view's tag or a captured final, and writes back into
		 * values[] or checks[].
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			CellHolder cellHolder = new CellHolder();
			convertView = LayoutInflater.from(SenceEditerDeviceActivity.this).inflate(R.layout.device_left_cell, null);
        	convertView.setTag(cellHolder);
        	cellHolder.rightLayout = (LinearLayout)convertView.findViewById(R.id.device_right_linearlayout);
        	
        	cellHolder.kindButton = (ImageButton) convertView.findViewById(R.id.device_kind);
        	// The row's MAC string, reused below as the heat row's name lookup key and as the
        	// photo file name.
        	String temp = macStrings[position];
        	
        	// Slider branch: the bar runs from 0 to 100 and starts at values[position].
        	if(kinds[position] == 0x04 || kinds[position] == 0x10){
        		
        		View view = LayoutInflater.from(SenceEditerDeviceActivity.this).inflate(R.layout.scene_dimmer_cell, null);
        		cellHolder.text1 = (TextView) view.findViewById(R.id.device_dimmer_name);
        		cellHolder.seekBar = (SeekBar)view.findViewById(R.id.device_dimmer_seekbar);
        		cellHolder.checkBox = (CheckBox)view.findViewById(R.id.sence_light_checkBox);
        		
        		cellHolder.rightLayout.addView(view);
        		
        		cellHolder.text1.setText(names[position][0]);
        		cellHolder.seekBar.setMax(100);
        		cellHolder.seekBar.setProgress(values[position]);
        		cellHolder.seekBar.setTag(position);
        		// User drags only update the shared seekValue; the value reaches values[] when the
        		// touch ends, so a programmatic setProgress never changes the scene.
        		cellHolder.seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						int pos = (Integer)seekBar.getTag();
						// Commits the last user-set progress to the row stored in the bar's tag,
						// for example 75 after a drag to 75.
						values[pos] = (byte)seekValue;
					}
					
					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						logDebug(" seekar start ");
					}
					
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						if(fromUser){
							seekValue = (byte)progress;
						}
						
						
					}
				});
        		
        		
        		// The checkbox marks whether this device is included when the scene is saved; its
        		// tag carries the row index into the shared listener logic.
        		cellHolder.checkBox.setChecked(checks[position]);
        		cellHolder.checkBox.setTag(position);
        		cellHolder.checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						int pos = (Integer)buttonView.getTag();
						checks[pos] = isChecked;
						logDebug("check[" + pos + "] = " + isChecked);
					}
				});
        		
        		
        	}else if(kinds[position] == 0x0a){
				// Group header rows, as created by addDevice, show only their name.
				View view = LayoutInflater.from(SenceEditerDeviceActivity.this).inflate(R.layout.scene_right_folder, null);
        		cellHolder.text1 = (TextView) view.findViewById(R.id.device_light_item_textview1);
        		cellHolder.rightLayout.addView(view);
        		
        		cellHolder.text1.setText(names[position][0]);
        		
        	}else if(kinds[position] == 0x0b){
        		// Heat rows show the name from database.getName3 and the raw value as a number,
        		// and send their three image taps to onValueAction with ops 0, 1 and 2.
        		View view = LayoutInflater.from(SenceEditerDeviceActivity.this).inflate(R.layout.scene_heat_cell, null);
        		cellHolder.text1 = (TextView) view.findViewById(R.id.device_light_item_textview1);
        		cellHolder.text2 = (TextView) view.findViewById(R.id.device_light_item_textview2);
        		cellHolder.checkBox = (CheckBox) view.findViewById(R.id.sence_light_checkBox);
        		
        		cellHolder.rightLayout.addView(view);
        		
        		cellHolder.text1.setText(database.getName3(temp));
        		cellHolder.text2.setText(values[position] + "");
        		// Each listener captures position and its own op, so tapping the first, middle and
        		// last image gives op 0, 1 and 2.
        		for (final int op : new int[]{0, 1, 2}) {
        			view.findViewById(op == 0 ? R.id.device_light_item_imageview1 : op == 1 ? R.id.device_light_item_imageview2 : R.id.device_light_item_imageview3).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							onValueAction(position, op);
						}
					});
        		}
        		
        		cellHolder.checkBox.setChecked(checks[position]);
        		cellHolder.checkBox.setTag(position);
        		cellHolder.checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						int pos = (Integer)buttonView.getTag();
						checks[pos] = isChecked;
						logDebug("check[" + pos + "] = " + isChecked);
					}
				});
        		
        	}else{
        		// General panel with three slots (layout1..3, button1..3, text1..3); the switch
        		// below hides unused slots and picks images from the value bits.
        		View view = LayoutInflater.from(SenceEditerDeviceActivity.this).inflate(R.layout.scene_right_cell, null);
        		cellHolder.text1 = (TextView) view.findViewById(R.id.device_light_item_textview1);
        		cellHolder.text2 = (TextView) view.findViewById(R.id.device_light_item_textview2);
        		cellHolder.text3 = (TextView) view.findViewById(R.id.device_light_item_textview3);
        		
        		cellHolder.button1 = (ImageButton) view.findViewById(R.id.device_light_item_imageview1);
        		cellHolder.button2 = (ImageButton) view.findViewById(R.id.device_light_item_imageview2);
        		cellHolder.button3 = (ImageButton) view.findViewById(R.id.device_light_item_imageview3);
        		
        		cellHolder.layout1 = (LinearLayout) view.findViewById(R.id.device_light_item_linearlayout1);
        		cellHolder.layout2 = (LinearLayout) view.findViewById(R.id.device_light_item_linearlayout2);
        		cellHolder.layout3 = (LinearLayout) view.findViewById(R.id.device_light_item_linearlayout3);
        		cellHolder.checkBox = (CheckBox)view.findViewById(R.id.sence_light_checkBox);
        		
        		
        		cellHolder.rightLayout.addView(view);
        		
        		// values[] is a signed byte, so the >= tests in the fan case see anything above
        		// 127 as negative.
        		byte v = values[position];
        		byte k = kinds[position];
        		switch(k){
    			// Single switch: only the middle slot is shown, and bit 0x01 selects the on or off
    			// image.
    			case 1:
    				cellHolder.layout1.setVisibility(View.INVISIBLE);
    				cellHolder.layout3.setVisibility(View.INVISIBLE);
    				if((v & 0x01) != 0){
    					cellHolder.button2.setImageResource(R.drawable.new_item_light_on);
    				}else{
    					cellHolder.button2.setImageResource(R.drawable.new_item_light_off);
    				}
    				break;
    			// Two-way switch: the middle slot is hidden, bit 0x01 drives the left button and
    			// bit 0x02 the right one, matching ops 0 and 2 in onValueAction.
    			case 2:
    				cellHolder.layout2.setVisibility(View.INVISIBLE);
    				if((v & 0x01) != 0){
    					cellHolder.button1.setImageResource(R.drawable.new_item_light_on);
    				}else{
    					cellHolder.button1.setImageResource(R.drawable.new_item_light_off);
    				}
    				if((v & 0x02) != 0){
    					cellHolder.button3.setImageResource(R.drawable.new_item_light_on);
    				}else{
    					cellHolder.button3.setImageResource(R.drawable.new_item_light_off);
    				}
    				break;
    				
    			// Three-way switch: bits 0x01, 0x02 and 0x04 drive the left, middle and right
    			// buttons.
    			case 3:
    				if((v & 0x01) != 0){
    					cellHolder.button1.setImageResource(R.drawable.new_item_light_on);
    				}else{
    					cellHolder.button1.setImageResource(R.drawable.new_item_light_off);
    				}
    				if((v & 0x02) != 0){
    					cellHolder.button2.setImageResource(R.drawable.new_item_light_on);
    				}else{
    					cellHolder.button2.setImageResource(R.drawable.new_item_light_off);
    				}
    				if((v & 0x04) != 0){
    					cellHolder.button3.setImageResource(R.drawable.new_item_light_on);
    				}else{
    					cellHolder.button3.setImageResource(R.drawable.new_item_light_off);
    				}
    				break;
    				
    			// Kind 6 rows show a fixed icon; their middle tap opens IrSceneActivity rather
    			// than changing a bit.
    			case 6:
    				cellHolder.layout1.setVisibility(View.INVISIBLE);
    				cellHolder.layout3.setVisibility(View.INVISIBLE);
    				
    				cellHolder.button2.setImageResource(R.drawable.iricon);
    				break;
    				
    			// Kinds 31, 0x07 and 33 use bit 0x01 for a single on/off image in the middle slot.
    			case 31:
    				cellHolder.layout1.setVisibility(View.INVISIBLE);
    				cellHolder.layout3.setVisibility(View.INVISIBLE);
    				if((v & 0x01) != 0){
    					cellHolder.button2.setImageResource(R.drawable.pentou_on);
    				}else{
    					cellHolder.button2.setImageResource(R.drawable.pentou_off);
    				}
    				break;
    			case 0x07:
    			case 33:
    				cellHolder.layout1.setVisibility(View.INVISIBLE);
    				cellHolder.layout3.setVisibility(View.INVISIBLE);
    				if((v & 0x01) != 0){
    					cellHolder.button2.setImageResource(R.drawable.socke_open);
    				}else{
    					cellHolder.button2.setImageResource(R.drawable.socke_close);
    				}
    				break;
    				
    			// Fan speeds are thresholds on the value: 100 or more lights the third image, 60
    			// to 99 the second, 30 to 59 the first, and below 30 none. For example 60, as set
    			// by op 1, shows the second one.
    			case 0x05://风
					if(v >= 100){
						cellHolder.button1.setImageResource(R.drawable.feng_one);
						cellHolder.button2.setImageResource(R.drawable.feng_two);
						cellHolder.button3.setImageResource(R.drawable.feng_three_open);
					}else if(v >= 60){
						cellHolder.button1.setImageResource(R.drawable.feng_one);
						cellHolder.button2.setImageResource(R.drawable.feng_two_open);
						cellHolder.button3.setImageResource(R.drawable.feng_three);
						
					}else if(v >= 30){
						cellHolder.button1.setImageResource(R.drawable.feng_one_open);
						cellHolder.button2.setImageResource(R.drawable.feng_two);
						cellHolder.button3.setImageResource(R.drawable.feng_three);
						
					}else{
						cellHolder.button1.setImageResource(R.drawable.feng_one);
						cellHolder.button2.setImageResource(R.drawable.feng_two);
						cellHolder.button3.setImageResource(R.drawable.feng_three);
					}
					break;
    			// Kind 0x0e uses bit 0x01 like the other single sockets, but with different
    			// images.
    			case 0x0e:
    				cellHolder.layout1.setVisibility(View.INVISIBLE);
    				cellHolder.layout3.setVisibility(View.INVISIBLE);
    				if((v & 0x01) != 0){
    					cellHolder.button2.setImageResource(R.drawable.newsocketopen);
    				}else{
    					cellHolder.button2.setImageResource(R.drawable.newsocketclose);
    				}
    				break;
    				
    			// Bit 0x01 shows the out-alarm image, else bit 0x02 the home-alarm image, else the
    			// no-alarm one. Bit 0x10 sets the middle image, though its slot is hidden, and bit
    			// 0x80 sets the lock image on the right.
    			case 0x09:
    				if((v & 0x01) != 0){
    					cellHolder.button1.setImageResource(R.drawable.out_alarm);
    				}else if((v & 0x2) != 0){
    					cellHolder.button1.setImageResource(R.drawable.home_alarm);
    				}else{
    					cellHolder.button1.setImageResource(R.drawable.no_alarm);
    				}
    				cellHolder.layout2.setVisibility(View.INVISIBLE);
    				if((v & 0x10) != 0){
    					cellHolder.button2.setImageResource(R.drawable.heat_open);
    				}else{
    					cellHolder.button2.setImageResource(R.drawable.heat_close);
    				}
    				
    				if((v & 0x80) != 0){
    					cellHolder.button3.setImageResource(R.drawable.locker_open);
    				}else{
    					cellHolder.button3.setImageResource(R.drawable.locker_close);
    				}
    				break;
    				
    			// Curtain value 1 highlights open and 2 highlights stop. Any other value,
    			// including the 4 that op 2 writes and 0, highlights close.
    			case 0x08:
    				if((v & 0x01) != 0){
    					cellHolder.button1.setImageResource(R.drawable.curtain_open_open);
    					cellHolder.button2.setImageResource(R.drawable.curtain_stop);
    					cellHolder.button3.setImageResource(R.drawable.curtain_close);
    				}else if((v & 0x02) != 0){
    					cellHolder.button1.setImageResource(R.drawable.curtain_open);
    					cellHolder.button2.setImageResource(R.drawable.curtain_open_stop);
    					cellHolder.button3.setImageResource(R.drawable.curtain_close);
    				}else{
    					cellHolder.button1.setImageResource(R.drawable.curtain_open);
    					cellHolder.button2.setImageResource(R.drawable.curtain_stop);
    					cellHolder.button3.setImageResource(R.drawable.curtain_open_close);
    				}
    				break;
    				
    			case 12:
    				cellHolder.layout1.setVisibility(View.INVISIBLE);
    				cellHolder.layout3.setVisibility(View.INVISIBLE);
    				cellHolder.button2.setImageResource(R.drawable.ipicon);
    				break;
    				
    			case 13:
    				cellHolder.layout1.setVisibility(View.INVISIBLE);
    				cellHolder.layout3.setVisibility(View.INVISIBLE);
    				break;
    				
    			case 0x0a:
    				cellHolder.layout1.setVisibility(View.INVISIBLE);
    				cellHolder.layout3.setVisibility(View.INVISIBLE);
    				cellHolder.button2.setImageResource(R.drawable.roomicon);
    				break;
        		}
        		
        		// Three name columns from the control row; group header rows carry the same name
        		// in all three.
        		cellHolder.text1.setText(names[position][0]);
        		cellHolder.text2.setText(names[position][1]);
        		cellHolder.text3.setText(names[position][2]);
        		
        		cellHolder.button1.setTag(position);
        		cellHolder.button2.setTag(position);
        		cellHolder.button3.setTag(position);
        		
        		// Left, middle and right buttons map to ops 0, 1 and 2; onValueAction decides per
        		// kind whether an op does anything.
        		cellHolder.button1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						int pos = (Integer)v.getTag();
						onValueAction(pos, 0);
					}
				});
        		
        		cellHolder.button2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						int pos = (Integer)v.getTag();
						onValueAction(pos, 1);
					}
				});
        		
        		cellHolder.button3.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						int pos = (Integer)v.getTag();
						onValueAction(pos, 2);
					}
				});
        		
        		// Same inclusion checkbox handling as the other branches.
        		cellHolder.checkBox.setChecked(checks[position]);
        		cellHolder.checkBox.setTag(position);
        		cellHolder.checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						int pos = (Integer)buttonView.getTag();
						checks[pos] = isChecked;
						logDebug("check[" + pos + "] = " + isChecked);
					}
				});
        	}
        	
        	// Left icon by kind; kinds missing from this switch keep the layout's default image.
        	switch(kinds[position]){
        	case 0x01:
        		cellHolder.kindButton.setImageResource(R.drawable.light);
        		break;
        	case 0x02:
        		cellHolder.kindButton.setImageResource(R.drawable.light);
        		break;
        	case 0x03:
        		cellHolder.kindButton.setImageResource(R.drawable.light);
        		break;
        	case 0x04:
        		cellHolder.kindButton.setImageResource(R.drawable.dimmer_icon);
        		break;
        	case 0x05:
        		cellHolder.kindButton.setImageResource(R.drawable.feng_icon);
        		break;
        	case 0x06:
        		cellHolder.kindButton.setImageResource(R.drawable.ir_icon);
        		break;
        		
        	case 0x07:
        		cellHolder.kindButton.setImageResource(R.drawable.sock_icon);
        		break;
        		
        	case 0x08:
        		cellHolder.kindButton.setImageResource(R.drawable.curtain_kind);
        		break;
        		
        	case 0x09:
        		cellHolder.kindButton.setImageResource(R.drawable.shineiji_icon);
        		break;
        	case 10:
        		cellHolder.kindButton.setImageResource(R.drawable.room_icon);
        		break;
        		
        	case 11:
        		cellHolder.kindButton.setImageResource(R.drawable.heatpic);
        		break;
        		
        	case 12:
        		cellHolder.kindButton.setImageResource(R.drawable.ip_icon);
        		break;
        		
        	case 13:
        		cellHolder.kindButton.setImageResource(R.drawable.pwd_icon);
        		break;
    			
        	case 31:
        		cellHolder.kindButton.setImageResource(R.drawable.light);
        		break;
        	case 33:
        		cellHolder.kindButton.setImageResource(R.drawable.sock_icon);
        		break;
        	case 14:
        		cellHolder.kindButton.setImageResource(R.drawable.sock_icon);
        		break;
        		
        	case 16:
        		cellHolder.kindButton.setImageResource(R.drawable.curtain_kind);
        		break;
        	}
        	
            String state = Environment.getExternalStorageState();
            
            // A JPEG named after the row's MAC string under AMYPIC on external storage replaces
            // the kind icon, but only while storage is mounted.
            File file=new File(Environment.getExternalStorageDirectory()+"/AMYPIC",temp + ".jpg");
            if(state.equals(Environment.MEDIA_MOUNTED) && file.exists()){
				Bitmap headBmp = BitmapFactory.decodeFile(file.getAbsolutePath());
				cellHolder.kindButton.setImageBitmap(headBmp);
            }
        	
        	
        	// Tapping the kind icon toggles the whole device through cycleValue rather than a
        	// single channel.
        	cellHolder.kindButton.setTag(position);
        	cellHolder.kindButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int pos = (Integer)v.getTag();
					cycleValue(pos);
				}
			});
        	
            // Narrow margins of 1 above and below and 5 left and right are set on the row
            // container every time the cell is built.
            LinearLayout linearLayout=(LinearLayout)convertView.findViewById(R.id.device_item_all_linearlayout);
            LinearLayout.LayoutParams tempParam=(LayoutParams)linearLayout.getLayoutParams();
            
            tempParam.topMargin = 1;
            tempParam.bottomMargin = 1;
            tempParam.leftMargin = 5;
            tempParam.rightMargin = 5;
            
            
            linearLayout.setLayoutParams(tempParam);
        	
    		// Replaces the CellHolder tag set earlier with the row position.
    		convertView.setTag(position);
    		
			return convertView;
		}
	}
	
	
	
	    /**
	     * Parallel per-row arrays for the grid, capped at 100 rows; row i's name columns, kind,
	     * 6-byte MAC, value, inclusion flag and MAC string share index i.
	     */
	    private String[][] names=new String[100][3];
	    private byte kinds[] = new byte[100];
	    private byte macs[][] = new byte[100][6];
	    private byte values[] = new byte[100];
	    private boolean[] checks= new boolean[100];
	    private String[] macStrings = new String[100];
	    
	    /**
	     * Next free slot in the arrays; it equals itemList.size() after loading because every
	     * array write is paired with one itemList.add.
	     */
	    private int itemCount = 0;
	    
	    private ImageView alarmHomeIcon;
	    private ImageView alarmOutIcon;
	    private ImageView alarmNoIcon;
	    
	    
	    /**
	     * The alarm dialog currently open; the OK and cancel buttons close it.
	     */
	    private AlertDialog alarmDialog;
	  
	    /**
	     * Reads every row of the scene's own table into the given arrays and sets loadedCount.
	     * Column 0 is the kind, columns 1 to 6 the MAC bytes and column 7 the value. Any
	     * exception, including more than 100 rows overflowing the arrays, ends the load early
	     * without notice, and the database is closed either way.
	     */
	    private void loadScene(byte[] kindArray, byte[][] macsArray, byte[] valueArray) {
			database.createDeviceTable(sceneName);
			
			String condition;
			try{
				// The scene name is used as a quoted table name, so each single quote is doubled;
				// a name like Bob's becomes 'Bob''s'.
				condition = String.format(Locale.US, "select * from '%s'", sceneName.replace("'", "''"));
				database.cursor = database.database.rawQuery(condition, null);
				
				loadedCount = 0;
				
				String groupName = null;
				
				while(database.cursor.moveToNext()){
					kindArray[loadedCount] = (byte)database.cursor.getInt(0);
					for(int i=0;i<6;i++)
					{
						macsArray[loadedCount][i]=(byte)database.cursor.getInt(i+1);
					}
					valueArray[loadedCount]=(byte)database.cursor.getInt(1+6);
					
					// Each kind 6 row is also registered with SceneManager as a SceneConfig whose
					// id is the row's value.
					if(kindArray[loadedCount] == 6){
						String mString = ListDeviceActivity.bytesToMacString(macsArray[loadedCount]);
						
						SceneConfig scene = new SceneConfig();
						scene.type = 6;
						scene.deviceName = mString;
						scene.mode=1;
						scene.id=valueArray[loadedCount];
						SceneManager.getInstance().addScene(scene);
						
						// groupName remembers the previous kind 6 MAC. On the first row of a new
						// one loadedCount goes up an extra time, so that row takes two slots; for
						// rows A, A, B the used slots are 0, 2, 3 and 5.
						if(!mString.equals(groupName)){
							groupName = mString;
							loadedCount++;
						}	
					}
					loadedCount++;
				}
				
			
			}
			
			
			catch(Exception e){
				e.getMessage();
			}
			finally{
				database.closeDatabase();
			}
		}
	
		/**
		 * Scene contents read by loadScene; indexOfMac searches loadedMacs and loadControls copies
		 * loadedValues over control-table defaults.
		 */
		private byte[] loadedKinds = new byte[100];
		private byte[] loadedValues = new byte[100];
		private byte[][] loadedMacs = new byte[100][6];
		private int loadedCount = 0;
		
		
		/**
		 * Group names and their group kinds from loadGroups, capped at 20 entries.
		 */
		private String[] groupNames = new String[20];
	    private int[] groupKinds = new int[20];
		private int groupCount;
		/**
		 * Collects control rows of kind 10 with groupkind 0 as groups, taking the name from column
		 * 3 and the group kind from column 27. A 21st row would overflow and be absorbed by the
		 * catch below.
		 */
		private void loadGroups()
		{
			while(database.createControlTable() == false);
			String condition;
			
			groupCount = 0;
			try{
				condition = "select * from control where kind = 10 and groupkind = 0";
				database.cursor = database.database.rawQuery(condition, null);
				
				while(database.cursor.moveToNext()){
					groupNames[groupCount] = database.cursor.getString(3);
					groupKinds[groupCount] = database.cursor.getInt(27);
					groupCount++;
				}
				
			}
			catch(Exception e){
				e.getMessage();
				
				logIf(debugEnabled, "");
			}
			finally{
				database.closeDatabase();
			}
		}
	    
	    /**
	     * Builds the grid contents in order: groups first so their names are known, then ungrouped
	     * devices, then one header plus members per group. Setting the adapter last means the grid
	     * shows the complete list on first draw.
	     */
	    private void setupViews() {
	    	loadGroups();
	    	
	    	GridView gridView = (GridView)findViewById(R.id.sence_editer_list_main_menu_gridview);
			adapter = new SceneDeviceAdapter(SenceEditerDeviceActivity.this, itemList, R.layout.sence_light_item_layout, R.layout.sence_dimmer_item_layout, null, null);
			itemCount = 0;
			// itemCount was just reset, so ungrouped devices take slots from 0 upward and group
			// sections follow.
			loadControls(null, 0, 0);
			for(int i = 0; i < groupCount; i++)
			{
				loadControls(groupNames[i], 1, groupKinds[i]);
			}
			gridView.setAdapter(adapter);
	    }
	    
		/**
		 * Applies a tap on button op (0 left, 1 middle, 2 right) to row position by kind, usually
		 * toggling one bit of values[position] and redrawing. Kinds not listed, such as the
		 * dimmers, are left unchanged.
		 */
		private void onValueAction(int position, int op) {
			byte k = kinds[position];
			byte v = values[position];
			
			switch(k){
			// A single switch toggles bit 0x01 whichever button was tapped.
			case 1:
				if((v & 0x01) > 0){
					v = (byte)(v & 0xFE);
				}else{
					v = (byte)(v | 0x01);
				}
				values[position] = v;
				refreshList();
				break;
			// A two-way switch ignores op 1, since its middle slot is hidden.
			case 2:
				if(op == 0){
					if((v & 0x01) > 0){
						v = (byte)(v & 0xFE);
					}else{
						v = (byte)(v | 0x01);
					}
					values[position] = v;
					refreshList();
				}else if(op == 2){
					if((v & 0x02) > 0){
						v = (byte)(v & 0xFD);
					}else{
						v = (byte)(v | 0x02);
					}
					values[position] = v;
					refreshList();
				}
				
				break;
				
			case 3:
				if(op == 0){
					if((v & 0x01) > 0){
						v = (byte)(v & 0xFE);
					}else{
						v = (byte)(v | 0x01);
					}
					values[position] = v;
					refreshList();
				}else if(op == 1){
					if((v & 0x02) > 0){
						v = (byte)(v & 0xFD);
					}else{
						v = (byte)(v | 0x02);
					}
					values[position] = v;
					refreshList();
				}else if(op == 2){
					if((v & 0x04) > 0){
						v = (byte)(v & 0xFB);
					}else{
						v = (byte)(v | 0x04);
					}
					values[position] = v;
					refreshList();
				}
				break;
				
			// Opens IrSceneActivity for this device's MAC with request code 0 and leaves the value
			// unchanged.
			case 6:
				Intent intent = new Intent(this, IrSceneActivity.class);
				intent.putExtra("irmac", macStrings[position]);
				startActivityForResult(intent, 0);
				break;
				
			case 7:
			case 14:
				if((v & 0x01) > 0){
					v = (byte)(v & 0xFE);
				}else{
					v = (byte)(v | 0x01);
				}
				values[position] = v;
				refreshList();
				break;
				
			// Curtain values are written outright instead of toggled: 1 for open, 2 for stop, 4
			// for close, and 0 for any other op.
			case 8:          //窗帘
				if(op == 0){     //开
					v = 1;
				}else if(op == 1){  // 停
					v = 2;
				}else if(op == 2){  //关
					v = 4;
				}else{            //其他
					v = 0;
				}
				values[position] = v;
				refreshList();
				break;
				
			// Op 0 remembers the row in currentIndex for the OK handler and opens the alarm
			// dialog; op 2 toggles the lock bit 0x80; op 1 does nothing.
			case 9:
				switch (op) {
				case 0:
					int pos0 = position;
					currentIndex = pos0;
					showAlarmDialog(pos0);
					break;
				case 1:
					break;
				case 2:
					if((v & 0x80) != 0){
    					v = (byte)(v & 0x7F);
    				}else{
    					v = (byte)(v | 0x80);
    				}
					values[position] = v;
					refreshList();
					break;
				default:
					break;
				}
				
				break;
			case 31:
				if((v & 0x01) > 0){
					v = (byte) (v & 0xFE);
				} else {
					v = (byte) (v | 0x01);
				}
				values[position] = v;
				refreshList();
				break;

			case 33:
				if((v & 0x01) > 0){
					v = (byte) (v & 0xFE);
				} else {
					v = (byte) (v | 0x01);
				}
				values[position] = v;
				refreshList();
				break;
			// Fan speed is set directly to 30, 60 or 100 for ops 0, 1 and 2, matching the
			// thresholds getView uses.
			case 5:
				int vp = 0x00;

				if(op == 0){
					vp = 30;
				}else if(op == 1){
					vp = 60;
				}else if(op == 2){
					vp = 100;
				}else{
					vp = 0;
				}
				values[position] = (byte) vp;
				refreshList();
				break;
			// Bit 0x80 works as an on flag and the low seven bits as a number; minus and plus only
			// work while the flag is set.
			case 11:
				if(op == 0){
					if((values[position] & 0x80) != 0){
						// Decrease stops at 0. For 0x85, tp goes from 5 to 4 and the stored value
						// becomes 0x84.
						int tp = (v & 0x7F);
						if(tp >= 1){
							tp--;
							v = (byte)tp;
						}
						
						values[position] = (byte)(v | 0x80);
						logDebug("jian value: " + values[position]);
						refreshList();
					}
				}else if(op == 2){
					if((values[position] & 0x80) != 0){
						int tp = (byte)(v & 0x7F);
						// Increase stops once the number reaches 99, since it only steps while it
						// is 98 or less.
						if(tp <= 0x62){
							tp++;
							v = (byte)tp;
						}
						
						values[position] = (byte)(v | 0x80);
						logDebug("add value: " + values[position]);
						refreshList();
					}
				}else if(op == 1){
					// The middle button flips only the 0x80 flag and keeps the number.
					if((values[position] & 0x80) != 0){
						values[position] &= 0x7F;
					}else{
						values[position] |= 0x80;
					}
					refreshList();
				}
				break;
			}
		}



		/**
		 * Toggles a whole device from its kind icon: it turns everything off if any relevant bit
		 * or level is set, and otherwise turns everything on. Other kinds, including 6, 9 and 11,
		 * are ignored.
		 */
		private void cycleValue(int pos) {
			int tp;
			byte k = kinds[pos];
			byte v = values[pos];
			switch(k){
			// Any bit in the low nibble counts as on; a value of 0x02 therefore toggles to 0.
			case 0x01:
				if((byte)(v & 0x0F) != 0){
					v = 0x00;
				}else{
					v = 0x01;
				}
				values[pos] = v;
				refreshList();
				break;
			case 31:
				if((byte)(v & 0x0F) != 0){
					v = 0x00;
				}else{
					v = 0x01;
				}
				values[pos] = v;
				refreshList();
				break;
			// All channels on means 0x03 for two-way and 0x07 for three-way switches.
			case 0x02:
				if((byte)(v & 0x0F) == 0){
					v = 0x03;
				}else{
					v = 0x00;
				}
				
				values[pos] = v;
				refreshList();
				break;
			case 0x03:
				if((byte)(v & 0x0F) == 0){
					v = 0x07;
				}else{
					v = 0x00;
				}
				
				values[pos] = v;
				refreshList();
				break;
				
			// Dimmers at 9 or below, which includes any negative byte, jump to 100; everything
			// else drops to 0.
			case 0x04:
				if(v <= 0x09){
					tp = 0x64;
				}else{
					tp = 0x00;
				}
				values[pos] = (byte)tp;
				refreshList();
				break;
				
			case 0x10:
				if(v <= 0x09){
					tp = 0x64;
				}else{
					tp = 0x00;
				}
				values[pos] = (byte)tp;
				refreshList();
				break;
			// Fans below 29 go to full speed 100; 30, 60 or 100 go to 0.
			case 0x05:
				if(v < 0x1D){  
					v = 0x64;  //100
				}else{
					v = 0x00;
				}
				values[pos] = v;
				refreshList();
				break;
			case 33:
				if(v > 0){
					v = 0x00;
				}else{
					v = 0x01;
				}
				values[pos] = v;
				refreshList();
				break;
				
			case 0x07:
			case 0x0e:
				if(v > 0){
					v = 0x00;
				}else{
					v = 0x01;
				}
				values[pos] = v;
				refreshList();
				break;
				
			// Any curtain state other than open (1) or 0 becomes open; open or 0 becomes close
			// (4). So 2 gives 1 and 1 gives 4.
			case 0x08:
				if(v > 0x01){   //非开
					v = 0x01;
				}else{
					v = 0x04;
				}
				
				values[pos] = v;
				refreshList();
				break;
			}
		}



		/**
		 * Opens the alarm mode picker for row position, preselects its mode from the value bits,
		 * and tracks the choice in alarmState. Only OK writes the choice back, into the row stored
		 * in currentIndex.
		 */
		private void showAlarmDialog(int position) {
			alarmDialog = new AlertDialog.Builder(SenceEditerDeviceActivity.this).create();
	        alarmDialog.show();
	        alarmDialog.setCancelable(true);                                        // 可以用"返回键"取消
	        Window window = alarmDialog.getWindow();
	        // The content is set on the dialog's window after show(), replacing the empty
	        // AlertDialog body with the custom layout.
	        window.setContentView(R.layout.shineiji_scene_dialog);                             // 设置对话框显示的内容
	        window.setLayout(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);  // 尺寸
	        window.setWindowAnimations(R.style.AnimTop);                            // 动画
	        
	        alarmHomeIcon = (ImageView) window.findViewById(R.id.enable_home_alarm);
	        alarmOutIcon = (ImageView) window.findViewById(R.id.enable_out_alarm);
	        alarmNoIcon = (ImageView) window.findViewById(R.id.enable_no_alarm);
	        
	        RelativeLayout homeLayout = (RelativeLayout) window.findViewById(R.id.alarm_at_home);
	        RelativeLayout outLayout = (RelativeLayout) window.findViewById(R.id.alarm_out_alarm);
	        RelativeLayout noLayout = (RelativeLayout) window.findViewById(R.id.alarm_no_alarm);
	        
	        // Same bit priority as the cell images: 0x01 means out (state 1), else 0x02 means home
	        // (state 0), else none (state 2).
	        byte v = values[position];
	        if((v & 0x01) > 0){
		        alarmHomeIcon.setVisibility(View.INVISIBLE);
		        alarmOutIcon.setVisibility(View.VISIBLE);
		        alarmNoIcon.setVisibility(View.INVISIBLE);
	        	alarmState = 1;
	        }else if((v & 0x02) > 0){
	        	alarmHomeIcon.setVisibility(View.VISIBLE);
		        alarmOutIcon.setVisibility(View.INVISIBLE);
		        alarmNoIcon.setVisibility(View.INVISIBLE);
	        	alarmState = 0;
	        }else{
	        	alarmHomeIcon.setVisibility(View.INVISIBLE);
		        alarmOutIcon.setVisibility(View.INVISIBLE);
		        alarmNoIcon.setVisibility(View.VISIBLE);
	        	alarmState = 2;
	        }
	        
	        
	        // The three options act as a radio group: each click shows only its own tick and
	        // records its state.
	        homeLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					alarmHomeIcon.setVisibility(View.VISIBLE);
			        alarmOutIcon.setVisibility(View.INVISIBLE);
			        alarmNoIcon.setVisibility(View.INVISIBLE);
			        
			        alarmState = 0;
				}
			});
	        
	        outLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					alarmHomeIcon.setVisibility(View.INVISIBLE);
			        alarmOutIcon.setVisibility(View.VISIBLE);
			        alarmNoIcon.setVisibility(View.INVISIBLE);
			        
			        alarmState = 1;
				}
			});
	        
	        noLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					alarmHomeIcon.setVisibility(View.INVISIBLE);
			        alarmOutIcon.setVisibility(View.INVISIBLE);
			        alarmNoIcon.setVisibility(View.VISIBLE);
			        
			        alarmState = 2;
				}
			});
	        
	        Button buttonCancel = (Button) window.findViewById(R.id.alarm_cancel);
            buttonCancel.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                	alarmDialog.cancel();
                }
            });	    
            
            Button buttonOK = (Button) window.findViewById(R.id.alarm_ok);
            buttonOK.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                	alarmDialog.cancel();
                	// Keeps only the lock bit and replaces the rest with the chosen mode. For 0x91
                	// and a choice of home, 0x80 remains and 0x02 is added, giving 0x82; the 0x10
                	// bit is dropped.
                	values[currentIndex] &= 0x80;
		        	values[currentIndex] |= alarmBits(alarmState);
		        	refreshList();
                }
            });        
	        
		}

		/**
		 * Maps a dialog state to a value bit: home (0) gives 0x02, out (1) gives 0x01, none (2)
		 * gives 0x04, and any other state gives 0. A 0x04 value has neither 0x01 nor 0x02 set, so
		 * the cell shows no alarm.
		 */
		private byte alarmBits(int alarmState){
			byte v = 0x00;
			switch (alarmState) {
			case 0:
				v = 0x02;
				break;
			case 1:
				v = 0x01;
				break;
			case 2:
				v = 0x04;
				break;

			default:
				break;
			}
			
			return v;
		}
		
		/**
		 * Dialog and slider state shared by all rows: alarmState and currentIndex last from one
		 * showAlarmDialog to its OK press, and seekValue holds the latest user slider value until
		 * the touch ends.
		 */
		private int alarmState;
		private int currentIndex = 0;
		private byte seekValue = 0;

		/**
		 * Adds a group header row: kind 10, value 0, unchecked, all-zero MAC, and the group name
		 * used as every name column and as the MAC string.
		 */
		private void addDevice(String name){
			byte[] mac = new byte[]{0, 0, 0, 0, 0, 0};
			names[itemCount][0] = name;
			names[itemCount][1] = name;
			names[itemCount][2] = name;
			macStrings[itemCount] = name;
			kinds[itemCount] = 10;
			values[itemCount] = 0;
			checks[itemCount] = false;
			for(int j = 0; j < 6; j++) {
				macs[itemCount][j] = mac[j];
			}
			
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("dStringMac", macStrings[itemCount]);
			itemList.add(map);
			itemCount++;
		}
		
		// 从数据库中添加设备
		private void loadControls(String groupName, int mode, int groupKind){
			// Groups whose group kind is 0 are left out completely, with no header row either.
			if(mode != 0 && groupKind == 0){
				return;
			}

			if(mode == 0){
				while(database.createControlTable() == false);
				String condition;
				try{
					// The count rises one row at a time, so slots past 100 overflow the arrays and
					// the catch ends loading.
					condition = String.format(Locale.US, "select * from control where groupkind = %d", 0);
					database.cursor = database.database.rawQuery(condition, null);
					while(database.cursor.moveToNext()){
						byte kind = (byte)database.cursor.getInt(0);
						// Kinds 0x0c, 0x0d, 0x0a and 0x12 are skipped here, so group entries
						// themselves never appear as devices.
						if(kind == 0x0c || kind == 0x0d || kind == 0x0a || kind == 0x12){
							continue;
						}
						
						names[itemCount][0] = database.cursor.getString(3);
						names[itemCount][1] = database.cursor.getString(4);
						names[itemCount][2] = database.cursor.getString(5);
						kinds[itemCount] = kind;
						macs[itemCount][0] = (byte)database.cursor.getInt(6);
						macs[itemCount][1] = (byte)database.cursor.getInt(7);
						macs[itemCount][2] = (byte)database.cursor.getInt(8);
						macs[itemCount][3] = (byte)database.cursor.getInt(9);
						macs[itemCount][4] = (byte)database.cursor.getInt(10);
						macs[itemCount][5] = (byte)database.cursor.getInt(11);
						values[itemCount] = (byte)database.cursor.getInt(10+2);
						
						// indexOfMac returns a 1-based slot, so idx - 1 is the index into
						// loadedValues.
						int idx = indexOfMac(ListDeviceActivity.bytesToMacString(macs[itemCount]));
						if(idx != 0){
							values[itemCount] = loadedValues[idx-1];
							checks[itemCount] = true;
						}else{
							checks[itemCount] = false;
						}
						
						macStrings[itemCount] = database.cursor.getString(38);
						
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("dStringMac", macStrings[itemCount]);
						itemList.add(map);
						itemCount++;
					}
					
				}
				catch(Exception e){
					e.getMessage();
					
					logIf(debugEnabled, "");
				}
				finally{
					database.closeDatabase();
				}
			}
			else{
				// The header row goes in first so the group's members follow it directly in the
				// grid.
				this.addDevice(groupName);
				
				while(database.createControlTable() == false);
				String condition;
				
				try{
					// The group name is bound as a query argument, so no quote escaping is needed
					// here.
					condition = "select * from control where groupkind = 1 and groupname = ?";
					database.cursor = database.database.rawQuery(condition, new String[]{groupName});
					while(database.cursor.moveToNext()){
						byte kind = (byte)database.cursor.getInt(0);
						// Unlike the ungrouped query, kind 0x12 is not skipped inside groups.
						if(kind == 0x0c || kind == 0x0d || kind == 0x0a){
							continue;
						}
						names[itemCount][0] = database.cursor.getString(3);
						names[itemCount][1] = database.cursor.getString(4);
						names[itemCount][2] = database.cursor.getString(5);
						kinds[itemCount] = kind;
						macs[itemCount][0] = (byte)database.cursor.getInt(6);
						macs[itemCount][1] = (byte)database.cursor.getInt(7);
						macs[itemCount][2] = (byte)database.cursor.getInt(8);
						macs[itemCount][3] = (byte)database.cursor.getInt(9);
						macs[itemCount][4] = (byte)database.cursor.getInt(10);
						macs[itemCount][5] = (byte)database.cursor.getInt(11);
						values[itemCount] = (byte)database.cursor.getInt(10+2);
						
						int idx = indexOfMac(ListDeviceActivity.bytesToMacString(macs[itemCount]));
						if(idx != 0){
							values[itemCount] = loadedValues[idx-1];
							checks[itemCount] = true;
						}
						else{
							checks[itemCount] = false;
						}
						macStrings[itemCount] = database.cursor.getString(38);
						
						
						
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("dStringMac", macStrings[itemCount]);
						itemList.add(map);
						itemCount++;
					}
					
				}
				catch(Exception e){
					e.getMessage();
					
					logIf(debugEnabled, "");
				}
				finally{
					database.closeDatabase();
				}

			}

		}

		/**
		 * Copies each row's array state into its map in itemList and tells the grid to redraw;
		 * getView still reads the arrays directly, so the redraw is what shows the change.
		 */
		private void refreshList() {
			for(int i = 0; i < itemList.size(); i++){
				itemList.get(i).put("dStringMac", macStrings[i]);
				itemList.get(i).put("dKind", kinds[i]);
				itemList.get(i).put("dMac", macs[i]);
				itemList.get(i).put("dValue", values[i]);
				itemList.get(i).put("dCheck", checks[i]);
			}
			
			adapter.notifyDataSetChanged();
		}
		
	    
	    /**
	     * 该文件的调试信息输出到控制台
	     * @param debug
	     * @param conString 要输出的调试信息
	     */
	    private void logIf(boolean debug,String conString) {
			if (debug) {
				Log.d(logTag, "" + conString);
			}
		}
	    
	    /**
	     * Writes log through Log.d under logTag when debugEnabled is set; concatenating with an
	     * empty string turns a null message into "null".
	     */
	    private void logDebug(String log){
	    	if(debugEnabled){
	    		Log.d(logTag, "" + log);
	    	}
	    }

	    /**
	     * Wires the title bar: it shows the scene name and installs the save and back handlers.
	     */
	    private void initTitle(String sName) {
			saveButton = (ImageButton) findViewById(R.id.sence_title_save);
			backButton = (ImageButton) findViewById(R.id.sence_title_back);
			titleView = (TextView) findViewById(R.id.sence_editer_title_textview);
			titleView.setTextSize(18);
			String temp = String.format(Locale.US, "%s", sName);
			titleView.setText(temp);
		
			saveButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int count = 0;
					// Passes all itemCount rows with their checks, and the scene's stored device
					// count is set to the number the save returns.
					count = database.saveDeviceCommands(sceneName, kinds, macs, values, checks, itemCount);
					
					if(database.updateSenceNum(sceneName, count)){
						logIf(debugEnabled,"");
					}
					
					// Clears the shared list that loadScene filled with kind 6 entries, so the
					// next editor session starts empty.
					if(SceneManager.scenes != null) {
						SceneManager.scenes.clear();
					}
					SenceEditerDeviceActivity.this.finish();
				}
			});
			
			// Back leaves without saving, and still clears the shared scene list.
			backButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(SceneManager.scenes != null) {
						SceneManager.scenes.clear();
					}
					SenceEditerDeviceActivity.this.finish();
				}
			});
		}

		/**
		 * The hardware back key behaves like the title back button: no save, scene list cleared,
		 * activity finished. Other keys go to the default handling.
		 */
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK 
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				
				if(SceneManager.scenes != null) {
					SceneManager.scenes.clear();
				}
				
				SenceEditerDeviceActivity.this.finish();
				return true;
			}
			
			return super.onKeyDown(keyCode, event);
		}
}
