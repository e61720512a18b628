/*
 * Shows a fixed ten-button music remote for one infrared device and lets the user pick one learned
 * key as a scene entry in the shared SceneManager list. onCreateView loads the device's key rows
 * into ten slot arrays, indexed by each row's position column. It then gives each view a tag equal
 * to its slot and draws every button through updateButtonStates. Tapping a learned button
 * highlights it and swaps which key id is registered with SceneManager. Tapping the highlighted
 * button again clears the selection and removes its entry. selectedView, selectedId and
 * selectedPosition carry the selection between clicks.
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
 * Device data comes in through a constructor with arguments, which the ValidFragment lint check
 * flags; the annotation suppresses that check.
 */
@SuppressLint("ValidFragment")
public class MusicSceneFragment extends Fragment {

	/**
	 * The ten key views; the tag each gets in onCreateView is its slot index, 0 to 9, into the
	 * arrays below.
	 */
	ImageButton voiceButton;
	MenuViewItem centerLeftItem;
	MenuViewItem centerUpItem;
	MenuViewItem centerRightItem;
	MenuViewItem centerDownItem;
	MenuViewItem centerCenterItem;
	ImageButton onOffButton;
	Button channelButton;
	Button settingButton;
	Button customizeButton;
	
	/**
	 * Current selection: the highlighted view, its key's database id, and its slot;
	 * selectedPosition chooses the drawable to restore on deselect.
	 */
	View selectedView;
	int selectedId;
	int selectedPosition;
	
	/**
	 * Slot of the tapped or preselected key; 100 stands for none, and only values below 10 are
	 * highlighted.
	 */
	private int currentIndex;

	/**
	 * Per-slot copies of the key rows; a slot with no row keeps 0 or null, so its learned flag
	 * reads 0 and it draws unlearned.
	 */
	private int[] sceneIds = new int[10];
	private int[] learnedFlags = new int[10];
	private String[] codes = new String[10];
	private int[] positions = new int[10];
	private String[] labels = new String[10];
	private int[] flags = new int[10];

	private SwitchDatabase database = SwitchDatabase.getInstance();
	/**
	 * Result of the findScene call in loadScenes; null when no loaded row's id was in the scene
	 * list.
	 */
	SceneConfig currentScene;

	private String deviceName;
	private String remoteId;
	private String tableName;
	private Context context;

	
	/**
	 * remoteId tags scene entries and names the key table (remoteId plus "ir"); name filters rows
	 * by their devicename column.
	 */
	public MusicSceneFragment(Context c, String deviceId, String name) {
		this.context = c;
		this.remoteId = deviceId;
		this.tableName = deviceId + "ir";
		this.deviceName = name;
	}
	
	public void log(String message) {
		Log.d("IRSWITCH", message);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 100 means no button is selected
		currentIndex = 100;
		// Runs after the reset to 100, so a key already in the scene list can replace it with its
		// slot before drawing.
		loadScenes(tableName);
		
		View view = inflater.inflate(R.layout.ir_new_music_layout, container, false);
		voiceButton = (ImageButton) view.findViewById(R.id.music_voice_button);
		voiceButton.setOnClickListener(clickListener);
		// The tag, 0 to 9, must match the slot order used by updateButtonStates and the listener's
		// switch statements.
		voiceButton.setTag(0);
		
		onOffButton = (ImageButton) view.findViewById(R.id.music_onoff_button);
		onOffButton.setOnClickListener(clickListener);
		onOffButton.setTag(1);
		
		centerLeftItem = (MenuViewItem) view.findViewById(R.id.music_center_left);
		centerLeftItem.setOnClickListener(clickListener);
		centerLeftItem.setTag(2);
		
		centerUpItem = (MenuViewItem) view.findViewById(R.id.music_center_up);
		centerUpItem.setOnClickListener(clickListener);
		centerUpItem.setTag(3);
		
		centerRightItem = (MenuViewItem) view.findViewById(R.id.music_center_right);
	    centerRightItem.setOnClickListener(clickListener);
		centerRightItem.setTag(4);
		
		centerDownItem = (MenuViewItem) view.findViewById(R.id.music_center_down);
		centerDownItem.setOnClickListener(clickListener);
		centerDownItem.setTag(5);
		
		
		centerCenterItem = (MenuViewItem) view.findViewById(R.id.music_center_center);
		centerCenterItem.setOnClickListener(clickListener);
		centerCenterItem.setTag(6);
		
		channelButton = (Button) view.findViewById(R.id.music_voice_channel);
		channelButton.setOnClickListener(clickListener);
		channelButton.setTag(7);
		
		settingButton = (Button) view.findViewById(R.id.music_setting);
		settingButton.setOnClickListener(clickListener);
		settingButton.setTag(8);
		
		customizeButton = (Button) view.findViewById(R.id.music_coutmize1);
		customizeButton.setOnClickListener(clickListener);
		customizeButton.setTag(9);
		
		// Dereferences all ten views, so it must run after every view above is found.
		updateButtonStates();
		
		return view;
	}
	
	/**
	 * Draws each button with its learned drawable when its flag is non-zero and its other variant
	 * when it is zero, then overlays the highlight on slot currentIndex. Example: currentIndex 4
	 * paints centerRightItem with center_r_g, sets selectedId to sceneIds[4] and selectedPosition
	 * to 4; at 100 nothing is highlighted and the selection fields keep their values.
	 */
	public void updateButtonStates() {
		if (learnedFlags[0] == 0) {
			voiceButton.setBackgroundResource(R.drawable.voice_silience_b);
		} else {
			voiceButton.setBackgroundResource(R.drawable.voice_silience);
		}
		
		if (learnedFlags[1] == 0) {
			onOffButton.setBackgroundResource(R.drawable.onoff_b);
		} else {
			onOffButton.setBackgroundResource(R.drawable.onoff);
		}
		
		if (learnedFlags[2] == 0) {
			centerLeftItem.setBackgroundResource(R.drawable.center_l_b);
		} else {
			centerLeftItem.setBackgroundResource(R.drawable.center_l);
		}
		
		if (learnedFlags[3] == 0) {
			centerUpItem.setBackgroundResource(R.drawable.center_u_b);
		} else {
			centerUpItem.setBackgroundResource(R.drawable.center_u);
		}
		
		if (learnedFlags[4] == 0) {
			centerRightItem.setBackgroundResource(R.drawable.center_r_b);
		} else {
			centerRightItem.setBackgroundResource(R.drawable.center_r);
		}
		
		if (learnedFlags[5] == 0) {
			centerDownItem.setBackgroundResource(R.drawable.center_d_b);
		} else {
			centerDownItem.setBackgroundResource(R.drawable.center_d);
		}
		
		
		if (learnedFlags[6] == 0) {
			centerCenterItem.setBackgroundResource(R.drawable.center_c_b);
		} else {
			centerCenterItem.setBackgroundResource(R.drawable.center_c);
		} 
		
		if (learnedFlags[7] == 0) {
			channelButton.setBackgroundResource(R.drawable.circle_channel_n);
		} else {
			channelButton.setBackgroundResource(R.drawable.circle_channel);
		}
		
		if (learnedFlags[8] == 0) {
			settingButton.setBackgroundResource(R.drawable.circle_setting_n);
		} else {
			settingButton.setBackgroundResource(R.drawable.circle_setting);
		} 
		
		if (learnedFlags[9] == 0) {
			customizeButton.setBackgroundResource(R.drawable.circle_custmize_n);
		} else {
			customizeButton.setBackgroundResource(R.drawable.circle_custmize);
		}
		
		if (currentIndex < 10) {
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
				centerCenterItem.setBackgroundResource(R.drawable.center_c_g);
				selectedView = centerCenterItem;
				break;
			case 7:
				channelButton.setBackgroundResource(R.drawable.circle_channel_g);
				selectedView = channelButton;
				break;
			case 8:
				settingButton.setBackgroundResource(R.drawable.circle_setting_g);
				selectedView = settingButton;
				break;
			case 9:
				customizeButton.setBackgroundResource(R.drawable.circle_custmize_g);
				selectedView = customizeButton;
				break;
			default:
				break;
			}
			// Recorded so a later tap on another button can restore this one and remove its scene.
			selectedId = sceneIds[currentIndex];
			selectedPosition = currentIndex;
		}
	}
	
	
	/**
	 * Creates the key table if needed, then copies each row whose devicename equals deviceName
	 * into the slot named by its position column; a later row with the same position overwrites an
	 * earlier one. A position outside 0 to 9 throws, the catch logs it, and the rows read before
	 * it stay loaded.
	 */
	public void loadScenes(String name) {
	    database.createIrDeviceTable(name);
	    
	    try {
	      String sql = String.format(Locale.US, "select * from '%s' where devicename = ?", tableName);
	      // deviceName is passed as a bound argument; only the table name is formatted into the
	      // SQL text.
	      database.cursor = database.database.rawQuery(sql, new String[] {String.valueOf(deviceName)});
	      boolean first = false;
	      while (database.cursor.moveToNext()) {
	        // Columns are read by index: 0 id, 1 learned flag, 2 code, 3 position, 4 label, 5
	        // flag, so the table's column order must match.
	        int id = database.cursor.getInt(0);
	        int learn = database.cursor.getInt(1);
	        String code = database.cursor.getString(2);
	        int position = database.cursor.getInt(3);
	        String label = database.cursor.getString(4);
	        int flag = database.cursor.getInt(5);
	        
	        sceneIds[position] = id;
	        learnedFlags[position] = learn;
	        codes[position] = code;
	        positions[position] = position;
	        labels[position] = label;
	        flags[position] = flag;
	        
	        // the first key already in the scene list becomes the selected one
	        if (!first) {
	          currentScene = SceneManager.getInstance().findScene(id, remoteId);
	          if (currentScene != null && currentScene.deviceName.equals(remoteId)) {
	            first = true;
	            // Only the first matching row sets currentIndex; later rows are still loaded but
	            // no longer looked up.
	            currentIndex = position;
	          }
	        }
	      }
	    } catch (Exception e) {
	      Log.e("IRSWITCH", "loadScene failed", e);
	    }

	    // Also runs after the catch, so the database is closed even when an Exception ended the
	    // read.
	    database.closeDatabase();
	  }
		
	/**
	 * Shared by all ten views. Example: with slot 2 selected, tapping slot 3 restores center_l on
	 * view 2, removes sceneIds[2], paints center_u_g and adds a scene for sceneIds[3]. Tapping
	 * slot 3 again restores center_u, removes sceneIds[3] and sets selectedPosition to 100.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Assigned before the learned check, so currentIndex holds the tapped slot even when
			// the tap is ignored.
			currentIndex = (Integer) v.getTag();
			log("currentIndex: " + currentIndex);
			if (learnedFlags[currentIndex] == 0) { // 没有信号不相应
				return;
			}
			// Restores by selectedPosition, because here the old view's slot differs from
			// currentIndex.
			if (selectedView != null && selectedView != v) {
				switch (selectedPosition) {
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
					selectedView.setBackgroundResource(R.drawable.circle_channel);
					break;
				case 8:
					selectedView.setBackgroundResource(R.drawable.circle_setting);
					break;
				case 9:
					selectedView.setBackgroundResource(R.drawable.circle_custmize);
					break;
				default:
					break;
				}
				// Drops the previous key's entry; removeScene matches both id and remoteId.
				SceneManager.getInstance().removeScene(selectedId, remoteId);
			}
			if (selectedView == v) { //再次点击
				
				switch (selectedPosition) {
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
					selectedView.setBackgroundResource(R.drawable.circle_channel);
					break;
				case 8:
					selectedView.setBackgroundResource(R.drawable.circle_setting);
					break;
				case 9:
					selectedView.setBackgroundResource(R.drawable.circle_custmize);
					break;
				default:
					break;
				}
				
				// Back to the no-selection values; 100 matches none of the switch cases.
				selectedView = null;
				selectedId = 0;
				selectedPosition = 100;
				// currentIndex equals selectedPosition here, since v is the selected view, so this
				// removes that same key's scene.
				SceneManager.getInstance().removeScene(sceneIds[currentIndex], remoteId);
			} else {
				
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
					v.setBackgroundResource(R.drawable.circle_channel_g);
					break;
				case 8:
					v.setBackgroundResource(R.drawable.circle_setting_g);
					break;
				case 9:
					v.setBackgroundResource(R.drawable.circle_custmize_g);
					break;
				default:
					break;
				}
				selectedView = v;
				selectedId = sceneIds[currentIndex]; 
				selectedPosition = currentIndex;
				// The entry is keyed by key id plus remoteId; addScene ignores it if an equal pair
				// is already listed.
				SceneConfig scene = new SceneConfig();
				scene.type = 6;
				scene.deviceName = remoteId;
				scene.mode = 1;
				scene.id = sceneIds[currentIndex];
				SceneManager.getInstance().addScene(scene);
			}
		}
	};
}
