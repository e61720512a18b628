/*
 * Shows a TV remote layout of 19 buttons and lets the user pick at most one of them as the scene
 * for an IR remote. onCreateView first calls loadScene. loadScene reads this device's rows from
 * the per-remote table into arrays indexed by slot 0-18, and sets currentIndex to the slot whose
 * scene SceneManager already holds. onCreateView then binds each button with its slot as its tag
 * and calls refreshButtonStates to draw each button as grayed, normal or highlighted. The click
 * listener uses the tag as the slot and ignores slots whose state is 0. It keeps selectedView,
 * selectedIndex and selectedSceneId in step with the highlight while removing and adding scenes
 * through SceneManager.
 */
package com.oblator.irswitch.scene;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.oblator.irswitch.MenuViewItem;
import com.oblator.swit.smartswitch.R;
import com.oblator.swit.smartswitch.SwitchDatabase;

import java.util.Locale;

/**
 * Lint check suppressed because the fragment is built through a constructor that takes arguments
 * instead of a no-argument one.
 */
@SuppressLint("ValidFragment")
public class TVSceneFragment extends Fragment {

	/**
	 * Each view field is looked up in onCreateView and tagged with its slot number, which indexes
	 * the scene arrays: voice 0, on/off 1, center left/up/right/down/center 2-6, left volume 7-8,
	 * AV/TV 9, back 10, menu 11, main 12, right volume 13-14, channel 15, setting 16, and the two
	 * custom buttons 17-18.
	 */
	ImageButton voiceButton;
	
	ImageButton onOffButton;
	MenuViewItem centerLeftItem;
	MenuViewItem centerUpItem;
	MenuViewItem centerRightItem;
	MenuViewItem centerDownItem;
	MenuViewItem centerItem;
	ImageButton leftVoiceUpButton;
	ImageButton leftVoiceDownButton;
	Button avtvButton;
	Button backButton;
	Button menuButton;
	Button mainButton;
	/*指向上次选中的按钮view*/
	View selectedView;
	/*指向上次选中场景的索引*/
	int selectedIndex;
	/*上次选中的场景id*/
	int selectedSceneId;
	/*遥控器的device name*/
	private String remoteId;
	/*各按钮位置对应的场景id*/
	private int[] sceneIds = new int[19];
	/*场景状态记录  0=没有设置图案*/
	private int[] sceneStates = new int[19];
	/*场景名称*/
	private String[] sceneNames = new String[19];
	/*场景位置标识 0-18 按顺序 3=上*/
	private int[] sceneSlots = new int[19];
	/*场景码*/
	private String[] sceneCodes = new String[19];
	/**
	 * Per-slot value of column 5 of each row, filled by loadScene.
	 */
	private int[] sceneFlags = new int[19];
	/*点击的按钮的索引0-18 按顺序 3=上*/
	int currentIndex;
	
	/*当前的场景配置信息*/
	SceneConfig currentScene;
	/**
	 * Matched against the devicename column in loadScene, so only this device's rows fill the slot
	 * arrays.
	 */
	private String deviceName;
	/**
	 * remoteId with "ir" appended; loadScene creates and queries this table.
	 */
	private String tableName;
	Button channelButton;
	Button settingButton;
	Button customize1Button;
	Button customize2Button;
	private Context context;
	/**
	 * Shared singleton; loadScene works through its database and cursor fields and closes the
	 * database when done.
	 */
	private SwitchDatabase dbManager = SwitchDatabase.getInstance();

	ImageButton rightVoiceUpButton;
	ImageButton rightVoiceDownButton;
	/**
	 * Only stores values; nothing is read from the database until onCreateView calls loadScene.
	 * The table name is derived here, so a remote id of "A1" gives the table "A1ir".
	 */
	public TVSceneFragment(Context context, String sn,String deviceName) {
		super();
		this.context =context;
		this.remoteId = sn;
		this.tableName = sn + "ir";
		this.deviceName = deviceName;
	}
	
	/**
	 * Debug messages under the IRSWITCH tag, the same tag loadScene uses for its warnings and
	 * errors.
	 */
	public void log(String msg) {
		Log.d("IRSWITCH", msg);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// 100 marks no selection. It must be set before loadScene, which replaces it only when a
		// stored scene matches, and any value of 30 or more makes refreshButtonStates skip the
		// highlight.
		currentIndex = 100;
		// Runs before the views exist because it only fills arrays; refreshButtonStates reads them
		// afterwards.
		loadScene(tableName);
		View view = inflater
				.inflate(R.layout.ir_new_tv_layout, container, false);
		voiceButton = (ImageButton) view.findViewById(R.id.tv_voice_button);
		voiceButton.setOnClickListener(clickListener);
		voiceButton.setTag(0);
		
		onOffButton = (ImageButton) view.findViewById(R.id.tv_onoff_button);
		onOffButton.setOnClickListener(clickListener);
		onOffButton.setTag(1);
		
		centerLeftItem = (MenuViewItem) view.findViewById(R.id.center_left);
		centerLeftItem.setOnClickListener(clickListener);
		centerLeftItem.setTag(2);
		
		centerUpItem = (MenuViewItem) view.findViewById(R.id.center_up);
		centerUpItem.setOnClickListener(clickListener);
		centerUpItem.setTag(3);
		
		centerRightItem = (MenuViewItem) view.findViewById(R.id.center_right);
		centerRightItem.setOnClickListener(clickListener);
		centerRightItem.setTag(4);
		
		centerDownItem = (MenuViewItem) view.findViewById(R.id.center_down);
		centerDownItem.setOnClickListener(clickListener);
		centerDownItem.setTag(5);

		centerItem = (MenuViewItem) view.findViewById(R.id.center_center);
		centerItem.setOnClickListener(clickListener);
		centerItem.setTag(6);

		leftVoiceUpButton = (ImageButton) view.findViewById(R.id.tvleft_voice_up);
		leftVoiceUpButton.setOnClickListener(clickListener);
		leftVoiceUpButton.setTag(7);
		
		leftVoiceDownButton = (ImageButton) view.findViewById(R.id.tvleft_voice_down);
		leftVoiceDownButton.setOnClickListener(clickListener);
		leftVoiceDownButton.setTag(8);
		
		avtvButton = (Button) view.findViewById(R.id.tv_avtv);
		avtvButton.setOnClickListener(clickListener);
		avtvButton.setTag(9);
		
		backButton = (Button) view.findViewById(R.id.tv_back);
		backButton.setOnClickListener(clickListener);
		backButton.setTag(10);
		
		menuButton = (Button) view.findViewById(R.id.tv_menu);
		menuButton.setOnClickListener(clickListener);
		menuButton.setTag(11);
		
		mainButton = (Button) view.findViewById(R.id.tv_main);
		mainButton.setOnClickListener(clickListener);
		mainButton.setTag(12);

		rightVoiceUpButton = (ImageButton) view.findViewById(R.id.tvright_voice_up);
		rightVoiceUpButton.setOnClickListener(clickListener);
		rightVoiceUpButton.setTag(13);
		
		rightVoiceDownButton = (ImageButton) view.findViewById(R.id.tvright_voice_down);
		rightVoiceDownButton.setOnClickListener(clickListener);
		rightVoiceDownButton.setTag(14);
		
		channelButton = (Button) view.findViewById(R.id.dvb_voice_channel);
		channelButton.setOnClickListener(clickListener);
		channelButton.setTag(15);
		settingButton  = (Button) view.findViewById(R.id.dvb_setting);
		settingButton.setOnClickListener(clickListener);
		settingButton.setTag(16);
		customize1Button = (Button) view.findViewById(R.id.dvb_coutmize1);
		customize1Button.setOnClickListener(clickListener);
		customize1Button.setTag(17);
		customize2Button = (Button) view.findViewById(R.id.dvb_coutmize2);
		customize2Button.setOnClickListener(clickListener);
		customize2Button.setTag(18);
		// The four extra buttons are hidden but are still tagged and still styled by
		// refreshButtonStates.
		channelButton.setVisibility(View.INVISIBLE);
		settingButton.setVisibility(View.INVISIBLE);
		customize1Button.setVisibility(View.INVISIBLE);
		customize2Button.setVisibility(View.INVISIBLE);
		// Must come after every view field is bound, because refreshButtonStates calls methods on
		// each of them.
		refreshButtonStates();

		return view;
	}
	
	/**
	 * Draws each of the 19 slots from sceneStates: 0 picks the grayed drawable and any other value
	 * picks the normal one; the AV/TV button changes its text colour instead of its background.
	 * Afterwards the slot in currentIndex, if any, is drawn highlighted and recorded as the
	 * selection.
	 */
	public void refreshButtonStates() {
		if (sceneStates[0] == 0) {
			voiceButton.setBackgroundResource(R.drawable.voice_silience_b);
			
		} else {
			voiceButton.setBackgroundResource(R.drawable.voice_silience);
		}
		if (sceneStates[1] == 0) {
			onOffButton.setBackgroundResource(R.drawable.onoff_b);
			
		} else {
			onOffButton.setBackgroundResource(R.drawable.onoff);
		}
		if (sceneStates[2] == 0) {
			centerLeftItem.setBackgroundResource(R.drawable.center_l_b);
			
		} else {
			centerLeftItem.setBackgroundResource(R.drawable.center_l);
		}
		if (sceneStates[3] == 0) {
			centerUpItem.setBackgroundResource(R.drawable.center_u_b);
			
		} else {
			centerUpItem.setBackgroundResource(R.drawable.center_u);
		}
		if (sceneStates[4] == 0) {
			centerRightItem.setBackgroundResource(R.drawable.center_r_b);
			
		} else {
			centerRightItem.setBackgroundResource(R.drawable.center_r);
		}
		if (sceneStates[5] == 0) {
			centerDownItem.setBackgroundResource(R.drawable.center_d_b);
			
		} else {
			centerDownItem.setBackgroundResource(R.drawable.center_d);
		}
		if (sceneStates[6] == 0) {
			centerItem.setBackgroundResource(R.drawable.center_c_b);
			
		} else {
			centerItem.setBackgroundResource(R.drawable.center_c);
		}
		if (sceneStates[7] == 0) {
			leftVoiceUpButton.setBackgroundResource(R.drawable.voice_up_b);
			
		} else {
			leftVoiceUpButton.setBackgroundResource(R.drawable.voice_up);
		}
		if (sceneStates[8] == 0) {
			leftVoiceDownButton.setBackgroundResource(R.drawable.voice_down_b);
			
		} else {
			leftVoiceDownButton.setBackgroundResource(R.drawable.voice_down);
		}
		if (sceneStates[9] == 0) {
			// Opaque ARGB colours: the first for an unset slot, the second for a set one. The
			// click listener restores the second when it deselects slot 9.
			avtvButton.setTextColor(0xFFCCCCCC);
			
		} else {
			avtvButton.setTextColor(0xFF555555);
		}
		if (sceneStates[10] == 0) {
			backButton.setBackgroundResource(R.drawable.circle_back_n);
			
		} else {
			backButton.setBackgroundResource(R.drawable.circle_back);
		}
		if (sceneStates[11] == 0) {
			menuButton.setBackgroundResource(R.drawable.circle_menu_n);
			
		} else {
			menuButton.setBackgroundResource(R.drawable.circle_menu);
		}
		if (sceneStates[12] == 0) {
			mainButton.setBackgroundResource(R.drawable.circle_main_n);
			
		} else {
			mainButton.setBackgroundResource(R.drawable.circle_main);
		}
		if (sceneStates[13] == 0) {
			rightVoiceUpButton.setBackgroundResource(R.drawable.voice_up_b);
			
		} else {
			rightVoiceUpButton.setBackgroundResource(R.drawable.voice_up);
		}
		if (sceneStates[14] == 0) {
			rightVoiceDownButton.setBackgroundResource(R.drawable.voice_down_b);
			
		} else {
			rightVoiceDownButton.setBackgroundResource(R.drawable.voice_down);
		}
		if (sceneStates[15] == 0) {
			channelButton.setBackgroundResource(R.drawable.circle_channel_n);
			
		} else {
			channelButton.setBackgroundResource(R.drawable.circle_channel);
		}
		if (sceneStates[16] == 0) {
			settingButton.setBackgroundResource(R.drawable.circle_setting_n);
			
		} else {
			settingButton.setBackgroundResource(R.drawable.circle_setting);
		}
		
		if (sceneStates[17] == 0) {
			customize1Button.setBackgroundResource(R.drawable.circle_custmize_n);
			
		} else {
			customize1Button.setBackgroundResource(R.drawable.circle_custmize);
		}
		if (sceneStates[18] == 0) {
			customize2Button.setBackgroundResource(R.drawable.circle_custmize_n);
			
		} else {
			customize2Button.setBackgroundResource(R.drawable.circle_custmize);
		}
		
		// With the 100 sentinel nothing is highlighted, and the selection fields keep their
		// values.
		if (currentIndex < 30) {
			
			switch (currentIndex) {
			case 0:
				voiceButton.setBackgroundResource(R.drawable.voice_slience_g);
				selectedView = voiceButton;
				break;
			case 1:
				onOffButton.setBackgroundResource(R.drawable.onoff_g);
				selectedView = onOffButton;
				break;
			case 2:
				centerLeftItem.setBackgroundResource(R.drawable.center_l_g);
				selectedView = centerLeftItem;
				break;
			case 3:
				centerUpItem.setBackgroundResource(R.drawable.center_u_g);
				selectedView = centerUpItem;
				break;
			case 4:
				centerRightItem.setBackgroundResource(R.drawable.center_r_g);
				selectedView = centerRightItem;
				break;
			case 5:
				centerDownItem.setBackgroundResource(R.drawable.center_d_g);
				selectedView = centerDownItem;
				break;
			case 6:
				centerItem.setBackgroundResource(R.drawable.center_c_g);
				selectedView = centerItem;
				break;
			case 7:
				leftVoiceUpButton.setBackgroundResource(R.drawable.voice_up_g);
				selectedView = leftVoiceUpButton;
				break;
			case 8:
				leftVoiceDownButton.setBackgroundResource(R.drawable.voice_down_g);
				selectedView = leftVoiceDownButton;
				break;
			case 9:
				avtvButton.setTextColor(0xFF00FF00);
				selectedView = avtvButton;
				break;
			case 10:
				backButton.setBackgroundResource(R.drawable.circle_back_g);
				selectedView = backButton;
				break;
			case 11:
				menuButton.setBackgroundResource(R.drawable.circle_menu_g);
				selectedView = menuButton;
				break;
			case 12:
				mainButton.setBackgroundResource(R.drawable.circle_main_g);
				selectedView = mainButton;
				break;
			case 13:
				rightVoiceUpButton.setBackgroundResource(R.drawable.voice_up_g);
				selectedView = rightVoiceUpButton;
				break;
			case 14:
				rightVoiceDownButton.setBackgroundResource(R.drawable.voice_down_g);
				selectedView = rightVoiceDownButton;
				break;
			case 15:
				channelButton.setBackgroundResource(R.drawable.circle_channel_g);
				selectedView = channelButton;
				break;
			case 16:		
				settingButton.setBackgroundResource(R.drawable.circle_setting_g);
				selectedView = settingButton;
				break;
			case 17:		
				customize1Button.setBackgroundResource(R.drawable.circle_custmize_g);
				selectedView = customize1Button;
				break;
			case 18:		
				customize2Button.setBackgroundResource(R.drawable.circle_custmize_g);
				selectedView = customize2Button;
				break;
			default:
				break;
			}
			// Recording the slot and its scene id lets the click listener restore this view and
			// remove its scene when another button is chosen. For example, a stored scene found at
			// slot 3 highlights the center-up item and sets selectedIndex to 3.
			selectedSceneId = sceneIds[currentIndex];
			selectedIndex = currentIndex;
		}
	}
	
	
	/**
	 * Single handler for all 19 views. It toggles a one-button selection so that SceneManager
	 * holds only the scene of the highlighted slot.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// setTag(int) stored a boxed Integer, so the cast yields the slot 0-18. currentIndex
			// is updated before the state check below.
			currentIndex = (Integer) v.getTag();
			log("currentIndex: " + currentIndex);
			//如果点击颜色为灰色的键则无操作，否则更改颜色
			if (sceneStates[currentIndex] == 0) {
				return;
			}
			
			//选中一个新的，取消上一个选中的
			if (selectedView != null && selectedView != v) {
				// Switching to a different button: restore the previous view's normal drawable by
				// its slot, then drop its scene. The normal drawable is used because clicks on
				// slots with state 0 return above and never become the selection.
				switch (selectedIndex) {
				case 0:
					selectedView.setBackgroundResource(R.drawable.voice_silience);
					break;
				case 1:
					selectedView.setBackgroundResource(R.drawable.onoff);
					break;
				case 2:
					selectedView.setBackgroundResource(R.drawable.center_l);
					break;
				case 3:
					selectedView.setBackgroundResource(R.drawable.center_u);
					break;
				case 4:
					selectedView.setBackgroundResource(R.drawable.center_r);
					break;
				case 5:
					selectedView.setBackgroundResource(R.drawable.center_d);
					break;
				case 6:
					selectedView.setBackgroundResource(R.drawable.center_c);
					break;
				case 7:
					selectedView.setBackgroundResource(R.drawable.voice_up);
					break;
				case 8:
					selectedView.setBackgroundResource(R.drawable.voice_down);
					break;
				case 9:
					((Button) selectedView).setTextColor(0xFF555555);
					break;
				case 10:
					selectedView.setBackgroundResource(R.drawable.circle_back);
					break;
				case 11:
					selectedView.setBackgroundResource(R.drawable.circle_menu);
					break;
				case 12:
					selectedView.setBackgroundResource(R.drawable.circle_main);
					break;
				case 13:
					selectedView.setBackgroundResource(R.drawable.voice_up);
					break;
				case 14:
					selectedView.setBackgroundResource(R.drawable.voice_down);
					break;
				case 15:
					selectedView.setBackgroundResource(R.drawable.circle_channel);
					break;
				case 16:	
					selectedView.setBackgroundResource(R.drawable.circle_setting);
					break;
				case 17:	
					selectedView.setBackgroundResource(R.drawable.circle_custmize);
					break;
				case 18:
					selectedView.setBackgroundResource(R.drawable.circle_custmize);
					break;
				default:
					break;
				}
				
				// Uses the scene id saved with the selection, not sceneIds[currentIndex], which
				// now belongs to the newly clicked slot.
				SceneManager.getInstance().removeScene(selectedSceneId, remoteId);
			}
			
			//再次点击同一个键则取消选中
			if (selectedView == v) {
				// Second tap on the selected button: restore its normal look and clear the
				// selection.
				switch (selectedIndex) {
				case 0:
					selectedView.setBackgroundResource(R.drawable.voice_silience);
					break;
				case 1:
					selectedView.setBackgroundResource(R.drawable.onoff);
					break;
				case 2:
					selectedView.setBackgroundResource(R.drawable.center_l);
					break;
				case 3:
					selectedView.setBackgroundResource(R.drawable.center_u);
					break;
				case 4:
					selectedView.setBackgroundResource(R.drawable.center_r);
					break;
				case 5:
					selectedView.setBackgroundResource(R.drawable.center_d);
					break;
				case 6:
					selectedView.setBackgroundResource(R.drawable.center_c);
					break;
				case 7:
					selectedView.setBackgroundResource(R.drawable.voice_up);
					break;
				case 8:
					selectedView.setBackgroundResource(R.drawable.voice_down);
					break;
				case 9:
					((Button) selectedView).setTextColor(0xFF555555);
					break;
				case 10:
					selectedView.setBackgroundResource(R.drawable.circle_back);
					break;
				case 11:
					selectedView.setBackgroundResource(R.drawable.circle_menu);
					break;
				case 12:
					selectedView.setBackgroundResource(R.drawable.circle_main);
					break;
				case 13:
					selectedView.setBackgroundResource(R.drawable.voice_up);
					break;
				case 14:
					selectedView.setBackgroundResource(R.drawable.voice_down);
					break;
				case 15:
					selectedView.setBackgroundResource(R.drawable.circle_channel);
					break;
				case 16:
					selectedView.setBackgroundResource(R.drawable.circle_setting);
					break;
				case 17:
					selectedView.setBackgroundResource(R.drawable.circle_custmize);
					break;
				case 18:
					selectedView.setBackgroundResource(R.drawable.circle_custmize);
					break;
				default:
					break;
				}
				
				// null, 0 and 100 mark no selection, so the next click takes the else path below
				// and no earlier view is restored.
				selectedView =null;
				selectedSceneId = 0;
				selectedIndex = 100;
				// Here currentIndex equals the deselected slot, so this removes the same scene the
				// selection held.
				SceneManager.getInstance().removeScene(sceneIds[currentIndex], remoteId);
			} else {
				// New selection: draw the clicked view with its slot's highlight drawable, or the
				// highlight text colour for AV/TV.
				switch (currentIndex) {
				case 0:
					v.setBackgroundResource(R.drawable.voice_slience_g);
					break;
				case 1:
					v.setBackgroundResource(R.drawable.onoff_g);
					break;
				case 2:
					v.setBackgroundResource(R.drawable.center_l_g);
					break;
				case 3:
					v.setBackgroundResource(R.drawable.center_u_g);
					break;
				case 4:
					v.setBackgroundResource(R.drawable.center_r_g);
					break;
				case 5:
					v.setBackgroundResource(R.drawable.center_d_g);
					break;
				case 6:
					v.setBackgroundResource(R.drawable.center_c_g);
					break;
				case 7:
					v.setBackgroundResource(R.drawable.voice_up_g);
					break;
				case 8:
					v.setBackgroundResource(R.drawable.voice_down_g);
					break;
				case 9:
					((Button) v).setTextColor(0xFF00FF00);
					break;
				case 10:
					v.setBackgroundResource(R.drawable.circle_back_g);
					break;
				case 11:
					v.setBackgroundResource(R.drawable.circle_menu_g);
					break;
				case 12:
					v.setBackgroundResource(R.drawable.circle_main_g);
					break;
				case 13:
					v.setBackgroundResource(R.drawable.voice_up_g);
					break;
				case 14:
					v.setBackgroundResource(R.drawable.voice_down_g);
					break;
				case 15:
					v.setBackgroundResource(R.drawable.circle_channel_g);
					break;
				case 16:
					v.setBackgroundResource(R.drawable.circle_setting_g);
					break;
				case 17:
					v.setBackgroundResource(R.drawable.circle_custmize_g);
					break;
				case 18:
					v.setBackgroundResource(R.drawable.circle_custmize_g);
					break;
				default:
					break;
				}
				// These three fields must be set together; the next click relies on them to undo
				// this highlight and remove this scene.
				selectedView = v;
				selectedSceneId = sceneIds[currentIndex];
				selectedIndex = currentIndex;
				
				// The scene is keyed by remoteId and the slot's id from sceneIds, the same pair
				// loadScene passes to findScene, so reopening the fragment highlights this slot
				// again. Example: tapping center-up (tag 3) while on/off (tag 1) is selected
				// restores on/off, removes its scene, highlights center-up and adds a scene with
				// sceneIds[3].
				SceneConfig scene = new SceneConfig();
				scene.type = 6;
				scene.deviceName = remoteId;
				scene.mode = 1;
				scene.id = sceneIds[currentIndex];
				SceneManager.getInstance().addScene(scene);
				
			} 
			
		}
	};

	/**
	 * Fills the slot arrays from this device's rows and picks the initially selected slot.
	 * createIrDeviceTable is called with the argument, while the query text uses the tableName
	 * field; onCreateView passes the field, so both name the same table.
	 */
	public void loadScene(String tableName)
	{
		dbManager.createIrDeviceTable(tableName);
		try
		{
			// The table name goes into the SQL text through String.format, while the device name
			// is bound as a parameter; String.valueOf turns a null deviceName into the text
			// "null".
			String irswitchsql = String.format(Locale.US, "select * from '%s' where devicename = ?", this.tableName);
			dbManager.cursor = dbManager.database.rawQuery(irswitchsql, new String[]{String.valueOf(this.deviceName)});
			// Becomes true at the first row whose scene SceneManager holds for this remote. Later
			// rows are not checked, so the first match in cursor order wins.
			boolean index = false;
			while (dbManager.cursor.moveToNext()){
				// Column positions are fixed: 0 id, 1 state, 2 name, 3 slot, 4 code, 5 flag.
				int id = dbManager.cursor.getInt(0);
				int state = dbManager.cursor.getInt(1);
				String name = dbManager.cursor.getString(2);
				int slot = dbManager.cursor.getInt(3);
				String code = dbManager.cursor.getString(4);
				int flag = dbManager.cursor.getInt(5);
				// The slot column is used directly as the array index. A row with a slot outside
				// 0-18 is logged and skipped, and the other rows are still read.
				if (slot < 0 || slot >= sceneIds.length) {
					Log.w("IRSWITCH", "loadScene: slot out of range: " + slot);
					continue;
				}
				// Rows that share a slot overwrite each other, so the last such row in cursor
				// order is kept.
				sceneIds[slot] = id;
				sceneStates[slot] = state;
				sceneNames[slot] = name;
				sceneSlots[slot] = slot;
				sceneCodes[slot] = code;
				sceneFlags[slot] = flag;
				if (index == false)
				{
					// currentScene keeps the result of the last lookup, which may be null or the
					// matching scene.
					currentScene = SceneManager.getInstance().findScene(id, remoteId);
					// The device name check requires the stored scene to belong to this remote;
					// the click listener sets it to remoteId when it adds a scene.
					if (currentScene != null && currentScene.deviceName.equals(remoteId)) {
						currentIndex = slot;
						index = true;
					}
				}
			}
		}
		catch (Exception e)
		{
			// Any failure is logged, and the arrays keep whatever was read up to that point. The
			// database is still closed below.
			Log.e("IRSWITCH", "loadScene failed", e);
		}
		dbManager.closeDatabase();
	}

}
