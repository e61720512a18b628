/*
 * Lists a device's custom infrared keys as buttons and lets the user pick one as a scene entry in
 * SceneManager. loadScenes fills parallel arrays and the items list in query order. The adapter
 * draws each row's button from labels and learnedFlags and paints row selectedIndex green. The
 * shared click listener moves the selection between rows, removing the old row's scene and adding
 * the new one, or clears it when the selected row is tapped again. selectedIndex, selectedId and
 * selectedButton carry the selection across clicks and redraws.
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import com.oblator.irswitch.CustomItem;
import com.oblator.irswitch.PickerView;
import com.oblator.swit.smartswitch.R;
import com.oblator.swit.smartswitch.SwitchDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Suppresses the lint check on this fragment's constructor with arguments.
 */
@SuppressLint("ValidFragment")
public class ZidingyiSceneFragment extends Fragment implements PickerView.PickerListener {
	private ListView listView;
	private List<CustomItem> items;
	private SceneAdapter adapter;
	private ImageButton addButton;
	private Context context;
	private String deviceName = null;
	private String remoteId = null;
	private String tableName = null;

	/**
	 * Up to 100 rows, the table's slots, are stored in query order, not by position column. Index
	 * i is therefore list row i and items.get(i).
	 */
	private int[] sceneIds = new int[100];
	private int[] learnedFlags = new int[100];
	private String[] codes = new String[100];
	private int[] positions = new int[100];
	private String[] labels = new String[100];
	private int[] flags = new int[100];

	/**
	 * Rows loaded so far, which is also the next free slot while loadScenes runs.
	 */
	private int sceneCount = 0;
	int selectedId;
	/**
	 * Compared with the tapped row's tag to tell a repeat tap from a new pick.
	 */
	private int selectedIndex = 0;

	private SwitchDatabase database = SwitchDatabase.getInstance();
	SceneConfig currentScene;

	/**
	 * Button currently painted green, set both by getView for a preselected row and by the click
	 * listener.
	 */
	Button selectedButton;

	/**
	 * irId tags scene entries and names the key table (irId plus "ir"); devName filters rows by
	 * their devicename column.
	 */
	public ZidingyiSceneFragment(Context context, String irId, String devName) {
		this.context = context;
		this.remoteId = irId;
		this.tableName = irId + "ir";
		this.deviceName = devName;
	}

	public void log(String message) {
		Log.d("IRSWITCH", message);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ir_zidingyi_layout, container,
				false);
		// 100 means no row is selected
		selectedIndex = 100;
		// Must exist before loadScenes, which appends one item per row; the adapter then wraps
		// this same list.
		items = new ArrayList<CustomItem>();
		loadScenes(tableName);
		listView = (ListView) view.findViewById(R.id.ir_zidingyi_listview);
		adapter = new SceneAdapter(context, items);
		listView.setAdapter(adapter);

		addButton = (ImageButton) view.findViewById(R.id.ir_zidingyi_add);
		addButton.setVisibility(View.INVISIBLE);
		return view;
	}

	/**
	 * Reads the device's rows in query order. A 101st row throws at the array write, the catch
	 * logs it, and earlier rows stay; an item is added only after its row's arrays are filled.
	 */
	public void loadScenes(String name) {
		sceneCount = 0;
		database.createIrDeviceTable(name);

		try {
			String sql = String.format(Locale.US, "select * from '%s' where devicename = ?",
					tableName);
			database.cursor = database.database.rawQuery(sql, new String[] {String.valueOf(this.deviceName)});
			boolean first = false;
			while (database.cursor.moveToNext()) {
				int id = database.cursor.getInt(0);
				int learn = database.cursor.getInt(1);
				String code = database.cursor.getString(2);
				int position = database.cursor.getInt(3);
				String label = database.cursor.getString(4);
				int flag = database.cursor.getInt(5);

				this.sceneIds[sceneCount] = id;
				this.learnedFlags[sceneCount] = learn;
				this.codes[sceneCount] = code;
				this.positions[sceneCount] = position;
				this.labels[sceneCount] = label;
				this.flags[sceneCount] = flag;

				// the first row already in the scene list becomes the selected one
				if (!first) {
					currentScene = SceneManager.getInstance().findScene(id,
							remoteId);
					if (currentScene != null && currentScene.deviceName.equals(remoteId)) {
						first = true;
						// Only the first row found in the scene list is preselected.
						selectedIndex = sceneCount;
					}
				}
				sceneCount++;
				items.add(new CustomItem(label, ""));

			}
		} catch (Exception e) {
			Log.e("IRSWITCH", "loadScene failed", e);
		}

		database.closeDatabase();
	}

	/**
	 * Counts rows from items but takes text and colour from the fragment's arrays by row index, so
	 * both must keep the same order.
	 */
	public class SceneAdapter extends BaseAdapter {
		private Context context;
		private List<CustomItem> items;
		ViewHolder holder;

		public SceneAdapter(Context c, List<CustomItem> items) {
			this.context = c;
			this.items = items;
		}

		@Override
		public int getCount() {
			if (items != null) {
				return items.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			if (items != null) {
				return items.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Rebinds the button on every call, since a recycled cell's button may still carry another
		 * row's tag and colour. Example: with selectedIndex 3, drawing row 3 paints it green and
		 * stores it as selectedButton, which the next tap on another row restores.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.ir_zidingyi_cell, null);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.button = (Button) convertView
					.findViewById(R.id.customize_button);
			holder.button.setOnClickListener(clickListener);
			holder.button.setTag(position);
			holder.button.setText(labels[position]);
			log("learning :" + learnedFlags[position]);
			// Light grey for unlearned rows, dark grey for learned ones; the green below overrides
			// either.
			if (learnedFlags[position] == 0) {
				holder.button.setTextColor(0xffcccccc);
			} else {
				holder.button.setTextColor(0xff555555);
			}
			if (position == selectedIndex) {
				holder.button.setTextColor(0xff00ff00);
				selectedButton = holder.button;
				selectedId = sceneIds[selectedIndex];

			}
			return convertView;
		}

	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// again is taken before selectedIndex is overwritten. Example: tapping row 2 with
			// nothing selected adds a scene for sceneIds[2]. Tapping row 5 then restores row 2's
			// colour from learnedFlags[2], removes sceneIds[2] and adds sceneIds[5]. Tapping row 5
			// again paints it dark grey, removes sceneIds[5] and resets selectedIndex to 100.
			int index = (Integer) v.getTag();
			boolean again = index == selectedIndex;
			selectedIndex = index;
			Button b = (Button) v;
			// Selecting another row restores the old button's colour and drops its scene, so at most
			// one scene from this list is held.
			if (selectedButton != null && !again) {
				int shown = (Integer) selectedButton.getTag();
				selectedButton.setTextColor(learnedFlags[shown] == 0 ? 0xffcccccc : 0xff555555);
				SceneManager.getInstance().removeScene(selectedId, remoteId);
			}
			if (again) { // 再次点击
				// Uses the learned colour whatever the row's flag.
				b.setTextColor(0xff555555);
				SceneManager.getInstance().removeScene(sceneIds[selectedIndex],
						remoteId);
				selectedButton = null;
				selectedId = 0;
				selectedIndex = 100;
			} else {
				b.setTextColor(0xff00ff00);
				selectedButton = b;
				selectedId = sceneIds[selectedIndex];

				SceneConfig scene = new SceneConfig();
				scene.type = 6;
				scene.deviceName = remoteId;
				scene.mode = 1;
				scene.id = sceneIds[selectedIndex];
				SceneManager.getInstance().addScene(scene);
			}
		}
	};

	/**
	 * Required by PickerListener; a picked name has no effect here.
	 */
	@Override
	public void onSelect(String name) {
	}

	/**
	 * Holds a cell's button so a recycled cell carries it through its tag.
	 */
	static class ViewHolder {
		public Button button;
	}
}
