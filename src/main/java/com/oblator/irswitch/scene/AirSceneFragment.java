/*
 * Shows one air-conditioner scene page with twenty selectable slots (on, off, fifteen temperatures
 * from 16 to 30, mode, wind and speed) and keeps one of them selected as the scene for the IR
 * device. onCreateView first calls loadScenes, which reads each slot's id and enabled flag from
 * the device's IR table and picks up a scene already registered in SceneManager, then builds the
 * views and lets refreshButtonColors paint them. Button taps arrive through clickListener and
 * seek-bar picks through onIndexSelected; both end in selectItem, which moves the highlight and
 * adds or removes a SceneConfig. The slot index is shared by the per-slot arrays, the view tags
 * and every switch, so these must stay in step.
 */
package com.oblator.irswitch.scene;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.oblator.irswitch.CircleSeekBar;
import com.oblator.irswitch.IndexCallback;
import com.oblator.swit.smartswitch.R;
import com.oblator.swit.smartswitch.SwitchDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("ValidFragment") public class AirSceneFragment extends Fragment implements IndexCallback {

	private CircleSeekBar circleSeekBar;
	private TextView centerText;
	Timer timer;
	/**
	 * Selection state: the highlighted view, its slot index and its scene id; selectItem compares
	 * against these to decide between switching and deselecting.
	 */
	View selectedView;
	int selectedIndex;
	int selectedSceneId;
	Button acOnButton;
	TextView sixteenView;
	TextView seventeenView;
	TextView eighteenView;
	TextView nineteenView;
	TextView twentyView;
	TextView twentyOneView;
	TextView twentyTwoView;
	TextView twentyThreeView;
	TextView twentyFourView;
	TextView twentyFiveView;
	TextView twentySixView;
	TextView twentySevenView;
	TextView twentyEightView;
	TextView twentyNineView;
	TextView thirtyView;
	Button acOffButton;
	Button modeButton;
	Button windButton;
	Button speedButton;
	/**
	 * Slot being handled; 100 means none, and only values below 20 are ever highlighted.
	 */
	private int currentIndex;
	private int temperature;

	int progress;
	private Context context;
	private String irTableName;
	private String irMac;
	private String deviceName;
	/**
	 * Per-slot arrays indexed by slot (0 on, 1 off, 2 to 16 for 16 to 30 degrees, 17 mode, 18
	 * wind, 19 speed), filled by loadScenes at the row's order value.
	 */
	private int[] sceneIds = new int[20];
	private int[] sceneEnabled = new int[20];
	private String[] sceneNames = new String[20];
	private int[] sceneOrders = new int[20];
	private String[] sceneKeys = new String[20];
	private int[] sceneFlags = new int[20];
	SceneConfig currentScene;

	private SwitchDatabase database = SwitchDatabase.getInstance();
	List<View> temperatureViews = new ArrayList<View>();

	/**
	 * Stores everything onCreateView needs; the IR table name is the MAC with "ir" appended, and
	 * temp is clamped only later, when it becomes seek-bar progress.
	 */
	public AirSceneFragment(Context aContext, String aMac, String name, int temp) {
		context = aContext;
		irMac = aMac;
		irTableName = irMac + "ir";
		deviceName = name;
		temperature = temp;
	}

	/**
	 * Bound to the thread that constructs the fragment, so the timer's message is handled there;
	 * message 1 pushes the stored progress into the seek bar.
	 */
	@SuppressLint("HandlerLeak") Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				logMessage("------------更新");

				circleSeekBar.setProgress(progress);
			}
			super.handleMessage(msg);
		}
	};

	public void logMessage(String msg) {
		Log.d("IRSWITCH", msg);
	}

	// 获取屏幕参数
	private float getScreenDensity(int[] xyValues) {

			// With a null array only the screen width in pixels is returned; otherwise width and
			// height are written into the array and the density is returned.
			DisplayMetrics metric = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay()
					.getMetrics(metric);
			if (xyValues == null) {
				return metric.widthPixels;
			} else {
				xyValues[0] = metric.widthPixels;
				xyValues[1] = metric.heightPixels;
				return metric.density;
			}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reset before loadScenes so that a scene found there can replace it; if none is found,
		// refreshButtonColors highlights nothing.
		currentIndex = 100;
		loadScenes(irTableName);
		View view = inflater.inflate(R.layout.ir_new_ac_layout, container,
				false);

		acOnButton = (Button) view.findViewById(R.id.ac_on_button);
		acOnButton.setOnClickListener(clickListener);
		acOnButton.setTag(0);
		acOffButton = (Button) view.findViewById(R.id.ac_off_button);
		acOffButton.setOnClickListener(clickListener);
		acOffButton.setTag(1);

		int[] sizes = { 0, 0 };
		float screenDensity = getScreenDensity(sizes);
		int barWidth;
		// Ring width follows density: 1 gives 15, 2 gives 30 and any other value, such as 1.5 or
		// 3, gives 40.
		if( screenDensity == 1) {
			barWidth = 15;
		} else if ( screenDensity == 2) {
			barWidth = 30;
		} else {
			barWidth = 40;
		}
		// Progress counts degrees above 16 and is clamped to the bar's 0 to 14 range, e.g. 23
		// gives 7, 12 gives 0 and 35 gives 14.
		progress = temperature - 16;
		if( progress < 0) {
			progress = 0;
		} else if( progress > 14) {
			progress = 14;
		}

		circleSeekBar = (CircleSeekBar) view.findViewById(R.id.ac_circle);
		circleSeekBar.setMaxProgress(14);
		circleSeekBar.setProgress( progress);
		circleSeekBar.setBarWidth(barWidth);
		circleSeekBar.setBackGroundColor(0xFFE7E7E7);
		circleSeekBar.setRingBackgroundColor(0xFF73BBE8);
		circleSeekBar.setProgressColor(0xFFFFFFFF);
		circleSeekBar.setCircleSeekBarClickListener(this);

		// Sets the progress a second time 100 ms after creation, through the handler rather than
		// from the timer thread, and the task cancels its own timer so it fires once.
		timer = new Timer();
		final Timer oneShotTimer = timer;
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
				oneShotTimer.cancel();
			}
		}, 100);

		Typeface typeFace = Typeface.createFromAsset(context.getAssets(),
				"fonts/DS-DIGIB.ttf");

		centerText = (TextView) view.findViewById(R.id.center_txt1);
		centerText.setText(String.valueOf( temperature));
		centerText.setTypeface(typeFace);

		TextView centerText3 = (TextView) view.findViewById(R.id.center_txt3);
		centerText3.setTypeface(typeFace);

		TextView centerText4 = (TextView) view.findViewById(R.id.center_txt4);
		centerText4.setText("RT:" + temperature + "℃");

		sixteenView = (TextView) view.findViewById(R.id.ac_sixteen);
		seventeenView = (TextView) view.findViewById(R.id.ac_seventeen);
		eighteenView = (TextView) view.findViewById(R.id.ac_eighteen);
		nineteenView = (TextView) view.findViewById(R.id.ac_nighteen);
		twentyView = (TextView) view.findViewById(R.id.ac_twenty);
		twentyOneView = (TextView) view.findViewById(R.id.ac_twentyone);
		twentyTwoView = (TextView) view.findViewById(R.id.ac_twentytwo);
		twentyThreeView = (TextView) view.findViewById(R.id.ac_twentythree);
		twentyFourView = (TextView) view.findViewById(R.id.ac_twentyforth);
		twentyFiveView = (TextView) view.findViewById(R.id.ac_twentyfive);
		twentySixView = (TextView) view.findViewById(R.id.ac_twentysix);
		twentySevenView = (TextView) view.findViewById(R.id.ac_twentyseven);
		twentyEightView = (TextView) view.findViewById(R.id.ac_twentyegiht);
		twentyNineView = (TextView) view.findViewById(R.id.ac_twentynight);
		thirtyView = (TextView) view.findViewById(R.id.ac_thirty);
		// onCreateView can run again when the view is rebuilt, so the list is emptied first;
		// onIndexSelected reads it by position, 0 for 16 degrees through 14 for 30.
		temperatureViews.clear();
		temperatureViews.add(sixteenView);
		temperatureViews.add(seventeenView);
		temperatureViews.add(eighteenView);
		temperatureViews.add(nineteenView);
		temperatureViews.add(twentyView);
		temperatureViews.add(twentyOneView);
		temperatureViews.add(twentyTwoView);
		temperatureViews.add(twentyThreeView);
		temperatureViews.add(twentyFourView);
		temperatureViews.add(twentyFiveView);
		temperatureViews.add(twentySixView);
		temperatureViews.add(twentySevenView);
		temperatureViews.add(twentyEightView);
		temperatureViews.add(twentyNineView);
		temperatureViews.add(thirtyView);

		modeButton = (Button) view.findViewById(R.id.ac_mode);
		modeButton.setOnClickListener(clickListener);
		// Tags carry the slot index that clickListener hands to selectItem; the on and off buttons
		// use 0 and 1 above.
		modeButton.setTag(17);
		windButton = (Button) view.findViewById(R.id.ac_wind);
		windButton.setOnClickListener(clickListener);
		windButton.setTag(18);
		speedButton = (Button) view.findViewById(R.id.ac_speed);
		speedButton.setOnClickListener(clickListener);
		speedButton.setTag(19);
		refreshButtonColors();
		return view;
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// The tag is an Integer slot index set in onCreateView; a view without a tag would
			// fail this cast.
			currentIndex = (Integer) view.getTag();
			selectItem(currentIndex, view);
		}
	};

	/**
	 * Toggles slot index: picking the selected view again deselects it and removes its scene,
	 * while picking another view restores the old one's colour, removes its scene and registers
	 * the new one. The index must be below 20, as it indexes the per-slot arrays.
	 */
	public void selectItem(int index, View view) {
		currentIndex = index;
		logMessage("currentIndex: " + currentIndex);
		// Slots whose row is disabled, or that no row filled, do nothing and leave the selection
		// as it is.
		if (sceneEnabled[currentIndex] == 0) {
			return;
		}
		// Only when a different view was selected: its normal look is restored (red for off, grey
		// for the rest, plain images for the round buttons) before the new one is highlighted.
		if (selectedView != null && selectedView != view) {
			switch (selectedIndex) {
			case 0:
				acOnButton.setTextColor(0xFF555555);
				break;
			case 1:
				acOffButton.setTextColor(0xFFFF0000);
				break;
			case 2:
				sixteenView.setTextColor(0xFF555555);
				break;
			case 3:
				seventeenView.setTextColor(0xFF555555);
				break;
			case 4:
				eighteenView.setTextColor(0xFF555555);
				break;
			case 5:
				nineteenView.setTextColor(0xFF555555);
				break;
			case 6:
				twentyView.setTextColor(0xFF555555);
				break;
			case 7:
				twentyOneView.setTextColor(0xFF555555);
				break;
			case 8:
				twentyTwoView.setTextColor(0xFF555555);
				break;
			case 9:
				twentyThreeView.setTextColor(0xFF555555);
				break;
			case 10:
				twentyFourView.setTextColor(0xFF555555);
				break;
			case 11:
				twentyFiveView.setTextColor(0xFF555555);
				break;
			case 12:
				twentySixView.setTextColor(0xFF555555);
				break;
			case 13:
				twentySevenView.setTextColor(0xFF555555);
				break;
			case 14:
				twentyEightView.setTextColor(0xFF555555);
				break;
			case 15:
				twentyNineView.setTextColor(0xFF555555);
				break;
			case 16:
				thirtyView.setTextColor(0xFF555555);
				break;
			case 17:
				modeButton.setBackgroundResource(R.drawable.circle_mode);
				break;
			case 18:
				windButton.setBackgroundResource(R.drawable.circle_baifeng);
				break;
			case 19:
				speedButton.setBackgroundResource(R.drawable.circle_speed);
				break;
			default:
				break;
			}
			SceneManager.getInstance().removeScene(selectedSceneId, irMac);
		}
		// Picking the selected view again clears the selection; 100 marks no slot, as in
		// onCreateView.
		if (selectedView == view) {
			switch (selectedIndex) {
			case 0:
				acOnButton.setTextColor(0xFF555555);
				break;
			case 1:
				acOffButton.setTextColor(0xFFFF0000);
				break;
			case 2:
				sixteenView.setTextColor(0xFF555555);
				break;
			case 3:
				seventeenView.setTextColor(0xFF555555);
				break;
			case 4:
				eighteenView.setTextColor(0xFF555555);
				break;
			case 5:
				nineteenView.setTextColor(0xFF555555);
				break;
			case 6:
				twentyView.setTextColor(0xFF555555);
				break;
			case 7:
				twentyOneView.setTextColor(0xFF555555);
				break;
			case 8:
				twentyTwoView.setTextColor(0xFF555555);
				break;
			case 9:
				twentyThreeView.setTextColor(0xFF555555);
				break;
			case 10:
				twentyFourView.setTextColor(0xFF555555);
				break;
			case 11:
				twentyFiveView.setTextColor(0xFF555555);
				break;
			case 12:
				twentySixView.setTextColor(0xFF555555);
				break;
			case 13:
				twentySevenView.setTextColor(0xFF555555);
				break;
			case 14:
				twentyEightView.setTextColor(0xFF555555);
				break;
			case 15:
				twentyNineView.setTextColor(0xFF555555);
				break;
			case 16:
				thirtyView.setTextColor(0xFF555555);
				break;
			case 17:
				modeButton.setBackgroundResource(R.drawable.circle_mode);
				break;
			case 18:
				windButton.setBackgroundResource(R.drawable.circle_baifeng);
				break;
			case 19:
				speedButton.setBackgroundResource(R.drawable.circle_speed);
				break;
			default:
				break;
			}
			selectedView = null;
			selectedSceneId = 0;
			selectedIndex = 100;
			SceneManager.getInstance().removeScene(sceneIds[currentIndex],
					irMac);
		} else {
			// A new slot turns green, or uses the highlighted image for mode, wind and speed, and
			// is remembered so the next call can undo it.
			switch (currentIndex) {
			case 0:
				acOnButton.setTextColor(0xFF00FF00);
				selectedView = acOnButton;
				break;
			case 1:
				acOffButton.setTextColor(0xFF00FF00);
				selectedView = acOffButton;
				break;
			case 2:
				sixteenView.setTextColor(0xFF00FF00);
				selectedView = sixteenView;
				break;
			case 3:
				seventeenView.setTextColor(0xFF00FF00);
				selectedView = seventeenView;
				break;
			case 4:
				eighteenView.setTextColor(0xFF00FF00);
				selectedView = eighteenView;
				break;
			case 5:
				nineteenView.setTextColor(0xFF00FF00);
				selectedView = nineteenView;
				break;
			case 6:
				twentyView.setTextColor(0xFF00FF00);
				selectedView = twentyView;
				break;
			case 7:
				twentyOneView.setTextColor(0xFF00FF00);
				selectedView = twentyOneView;
				break;
			case 8:
				twentyTwoView.setTextColor(0xFF00FF00);
				selectedView = twentyTwoView;
				break;
			case 9:
				twentyThreeView.setTextColor(0xFF00FF00);
				selectedView = twentyThreeView;
				break;
			case 10:
				twentyFourView.setTextColor(0xFF00FF00);
				selectedView = twentyFourView;
				break;
			case 11:
				twentyFiveView.setTextColor(0xFF00FF00);
				selectedView = twentyFiveView;
				break;
			case 12:
				twentySixView.setTextColor(0xFF00FF00);
				selectedView = twentySixView;
				break;
			case 13:
				twentySevenView.setTextColor(0xFF00FF00);
				selectedView = twentySevenView;
				break;
			case 14:
				twentyEightView.setTextColor(0xFF00FF00);
				selectedView = twentyEightView;
				break;
			case 15:
				twentyNineView.setTextColor(0xFF00FF00);
				selectedView = twentyNineView;
				break;
			case 16:
				thirtyView.setTextColor(0xFF00FF00);
				selectedView = thirtyView;
				break;
			case 17:
				modeButton.setBackgroundResource(R.drawable.circle_mode_g);
				selectedView = modeButton;
				break;
			case 18:
				windButton.setBackgroundResource(R.drawable.circle_baifeng_g);
				selectedView = windButton;
				break;
			case 19:
				speedButton.setBackgroundResource(R.drawable.circle_speed_g);
				selectedView = speedButton;
				break;
			default:
				break;
			}
			selectedSceneId = sceneIds[currentIndex];
			selectedIndex = currentIndex;
			// Registers the chosen slot as a scene of type 6 and mode 1 for this MAC, keyed by the
			// slot's id from the table.
			SceneConfig scene = new SceneConfig();
			scene.type = 6;
			scene.deviceName = irMac;
			scene.mode = 1;
			scene.id = sceneIds[currentIndex];
			SceneManager.getInstance().addScene(scene);
		}
	}

	@Override
	public void onIndexSelected(int index) {
		// Seek-bar positions map to temperature and slot, e.g. 7 gives 23 degrees, slot 9 and
		// twentyThreeView; the centre text changes even when that slot is disabled.
		temperature = index + 16;
		centerText.setText(String.valueOf(temperature));
		selectItem(index + 2, temperatureViews.get(index));
	}

	/**
	 * Paints every slot from its enabled flag (light grey when disabled) and then highlights
	 * currentIndex, if below 20, as the selection without registering any scene, since loadScenes
	 * found it already registered.
	 */
	public void refreshButtonColors() {
		if (sceneEnabled[0] == 0) {
			acOnButton.setTextColor(0xFFCCCCCC);
		} else
			acOnButton.setTextColor(0xFF555555);

		if (sceneEnabled[1] == 0) {
			acOffButton.setTextColor(0xFFCCCCCC);
		} else
			acOffButton.setTextColor(0xFFFF0000);

		if (sceneEnabled[2] == 0) {
			sixteenView.setTextColor(0xFFCCCCCC);
		} else
			sixteenView.setTextColor(0xFF555555);

		if (sceneEnabled[3] == 0) {
			seventeenView.setTextColor(0xFFCCCCCC);
		} else
			seventeenView.setTextColor(0xFF555555);

		if (sceneEnabled[4] == 0) {
			eighteenView.setTextColor(0xFFCCCCCC);
		} else
			eighteenView.setTextColor(0xFF555555);

		if (sceneEnabled[5] == 0) {
			nineteenView.setTextColor(0xFFCCCCCC);
		} else
			nineteenView.setTextColor(0xFF555555);

		if (sceneEnabled[6] == 0) {
			twentyView.setTextColor(0xFFCCCCCC);
		} else
			twentyView.setTextColor(0xFF555555);

		if (sceneEnabled[7] == 0) {
			twentyOneView.setTextColor(0xFFCCCCCC);
		} else
			twentyOneView.setTextColor(0xFF555555);

		if (sceneEnabled[8] == 0) {
			twentyTwoView.setTextColor(0xFFCCCCCC);
		} else
			twentyTwoView.setTextColor(0xFF555555);

		if (sceneEnabled[9] == 0) {
			twentyThreeView.setTextColor(0xFFCCCCCC);
		} else
			twentyThreeView.setTextColor(0xFF555555);

		if (sceneEnabled[10] == 0) {
			twentyFourView.setTextColor(0xFFCCCCCC);
		} else
			twentyFourView.setTextColor(0xFF555555);

		if (sceneEnabled[9] == 0) {
			twentyThreeView.setTextColor(0xFFCCCCCC);
		} else
			twentyThreeView.setTextColor(0xFF555555);

		if (sceneEnabled[10] == 0) {
			twentyFourView.setTextColor(0xFFCCCCCC);
		} else
			twentyFourView.setTextColor(0xFF555555);

		if (sceneEnabled[11] == 0) {
			twentyFiveView.setTextColor(0xFFCCCCCC);
		} else
			twentyFiveView.setTextColor(0xFF555555);

		if (sceneEnabled[12] == 0) {
			twentySixView.setTextColor(0xFFCCCCCC);
		} else
			twentySixView.setTextColor(0xFF555555);

		if (sceneEnabled[13] == 0) {
			twentySevenView.setTextColor(0xFFCCCCCC);
		} else
			twentySevenView.setTextColor(0xFF555555);

		if (sceneEnabled[14] == 0) {
			twentyEightView.setTextColor(0xFFCCCCCC);
		} else
			twentyEightView.setTextColor(0xFF555555);

		if (sceneEnabled[15] == 0) {
			twentyNineView.setTextColor(0xFFCCCCCC);
		} else
			twentyNineView.setTextColor(0xFF555555);

		if (sceneEnabled[16] == 0) {
			thirtyView.setTextColor(0xFFCCCCCC);
		} else
			thirtyView.setTextColor(0xFF555555);

		if (sceneEnabled[17] == 0) {
			modeButton.setBackgroundResource(R.drawable.circle_mode_n);
		} else
			modeButton.setBackgroundResource(R.drawable.circle_mode);

		if (sceneEnabled[18] == 0) {
			windButton.setBackgroundResource(R.drawable.circle_baifeng_n);
		} else
			windButton.setBackgroundResource(R.drawable.circle_baifeng);

		if (sceneEnabled[19] == 0) {
			speedButton.setBackgroundResource(R.drawable.circle_speed_n);
		} else
			speedButton.setBackgroundResource(R.drawable.circle_speed);

		// Sets the selection fields as selectItem does, so a later tap on this slot deselects it.
		if (currentIndex < 20) {
			switch (currentIndex) {
			case 0:
				acOnButton.setTextColor(0xFF00FF00);
				selectedView = acOnButton;
				break;
			case 1:
				acOffButton.setTextColor(0xFF00FF00);
				selectedView = acOffButton;
				break;
			case 2:
				sixteenView.setTextColor(0xFF00FF00);
				selectedView = sixteenView;
				break;
			case 3:
				seventeenView.setTextColor(0xFF00FF00);
				selectedView = seventeenView;
				break;
			case 4:
				eighteenView.setTextColor(0xFF00FF00);
				selectedView = eighteenView;
				break;
			case 5:
				nineteenView.setTextColor(0xFF00FF00);
				selectedView = nineteenView;
				break;
			case 6:
				twentyView.setTextColor(0xFF00FF00);
				selectedView = twentyView;
				break;
			case 7:
				twentyOneView.setTextColor(0xFF00FF00);
				selectedView = twentyOneView;
				break;
			case 8:
				twentyTwoView.setTextColor(0xFF00FF00);
				selectedView = twentyTwoView;
				break;
			case 9:
				twentyThreeView.setTextColor(0xFF00FF00);
				selectedView = twentyThreeView;
				break;
			case 10:
				twentyFourView.setTextColor(0xFF00FF00);
				selectedView = twentyFourView;
				break;
			case 11:
				twentyFiveView.setTextColor(0xFF00FF00);
				selectedView = twentyFiveView;
				break;
			case 12:
				twentySixView.setTextColor(0xFF00FF00);
				selectedView = twentySixView;
				break;
			case 13:
				twentySevenView.setTextColor(0xFF00FF00);
				selectedView = twentySevenView;
				break;
			case 14:
				twentyEightView.setTextColor(0xFF00FF00);
				selectedView = twentyEightView;
				break;
			case 15:
				twentyNineView.setTextColor(0xFF00FF00);
				selectedView = twentyNineView;
				break;
			case 16:
				thirtyView.setTextColor(0xFF00FF00);
				selectedView = thirtyView;
				break;
			case 17:
				modeButton.setBackgroundResource(R.drawable.circle_mode_g);
				selectedView = modeButton;
				break;
			case 18:
				windButton.setBackgroundResource(R.drawable.circle_baifeng_g);
				selectedView = windButton;
				break;
			case 19:
				speedButton.setBackgroundResource(R.drawable.circle_speed_g);
				selectedView = speedButton;
				break;
			default:
				break;
			}
			selectedSceneId = sceneIds[currentIndex];
			selectedIndex = currentIndex;
		}
	}

	/**
	 * Loads the rows for this page's device name from the IR table into the per-slot arrays, each
	 * at its order column, and stops at the first row whose id is already a scene for this MAC.
	 */
	public void loadScenes(String irtableName) {
		// Creating the table first means the query still runs on a fresh device.
		database.createIrDeviceTable(irtableName);
		int counts = 0;
		try {
			String selectionString = "select * from '%s' where devicename = ?";
			String sql = null;
			// The table name comes from the MAC and is quoted into the SQL, while the device name
			// is bound as a parameter.
			sql = String.format(Locale.US, selectionString, irTableName);
			database.cursor = database.database.rawQuery(sql,
					new String[] { deviceName });
			while (database.cursor.moveToNext()) {
				int id = database.cursor.getInt(0);
				int enabled = database.cursor.getInt(1);
				String name = database.cursor.getString(2);
				int order = database.cursor.getInt(3);
				String key = database.cursor.getString(4);
				int flags = database.cursor.getInt(5);
				// Columns are read by position: 0 id, 1 enabled, 2 name, 3 order, 4 key, 5 flags.
				// An order outside 0 to 19 throws here and the catch ends the loop, so later rows
				// are not read.
				sceneIds[order] = id;
				sceneEnabled[order] = enabled;
				sceneNames[order] = name;
				sceneOrders[order] = order;
				sceneKeys[order] = key;
				sceneFlags[order] = flags;
				// Only the first matching scene sets currentIndex; counts then stops further
				// lookups.
				if (counts == 0) {
					currentScene = SceneManager.getInstance().findScene(id,
							irMac);
					if (currentScene != null
							&& currentScene.deviceName.equals(irMac)) {
						currentIndex = (int) order;
						counts = 1;
					}
				}
			}
		} catch (Exception e) {
			Log.e("IRSWITCH", "loadScenes failed", e);
		}
		// Runs after both success and a caught failure.
		database.closeDatabase();
	}
}
