/*
 * Hosts an IR remote's scene pages in a ViewPager, one page per row of the item table named after
 * the remote's MAC. onCreate reads the MAC from the launching intent, loadScenes fills parallel
 * name and type arrays, createFragments turns each type into a page fragment, and the page
 * listener keeps the title on the current page's name. loadScenes has to run before
 * createFragments, since sceneCount and sceneTypes drive it.
 */
package com.oblator.irswitch.scene;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.oblator.irswitch.IrPageFragmentAdapter;
import com.oblator.swit.smartswitch.R;
import com.oblator.swit.smartswitch.SmartSwitchThread;
import com.oblator.swit.smartswitch.SwitchDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class IrSceneActivity extends FragmentActivity {
	public static SmartSwitchThread remoteDevice;
	private String irMac = null;
	private String irTableName = null;
	/**
	 * Room for 15 rows; sceneCount says how many are filled.
	 */
	private String[] sceneNames = new String[15];
	private int[] sceneTypes = new int[15];
	private int sceneCount = 0;
	TextView titleText;
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private IrPageFragmentAdapter pageAdapter;
	private SwitchDatabase database = SwitchDatabase.getInstance();
	public ViewPager viewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The pages are built again below and kept for sending to, so the fragment manager gets no
		// saved state: its own copies of the pages could not be re-created.
		super.onCreate(null);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.ir_main_layout);
		Intent intent = getIntent();
		irMac = intent.getStringExtra("irmac");
		irTableName = irMac + "ir";

		titleText = (TextView) findViewById(R.id.ir_title);
		ImageButton pageBackButton = (ImageButton) findViewById(R.id.ir_morepage);
		pageBackButton
				.setImageDrawable(getResources().getDrawable(R.drawable.reply_btn_normal));
		pageBackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		loadScenes();
		titleText.setText(sceneNames[0]);
		createFragments();

		pageAdapter = new IrPageFragmentAdapter(
				getSupportFragmentManager(), fragments);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setAdapter(pageAdapter);
		// Keeps up to four pages on each side of the current one alive instead of destroying them.
		viewPager.setOffscreenPageLimit(4);
		viewPager.setOnPageChangeListener(pageChangeListener);
		
	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int arg0) {
			// The page position is used directly as the index into sceneNames.
			titleText.setText(sceneNames[arg0]);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
		
		@Override
		public void onPageScrollStateChanged(int state) {}

	};

	/**
	 * Maps each row's type to a page: 0 air conditioner, 1 TV, 2 DVB, 3 music, 4
	 * ZidingyiSceneFragment; rows of any other type get no page.
	 */
	private void createFragments() {
		for (int i = 0; i < sceneCount; i++) {
			switch (sceneTypes[i]) {
			case 0: {
				AirSceneFragment airSceneFragment = new AirSceneFragment(this,
						irMac, sceneNames[i], 23);// 23 代表默认室温
				fragments.add(airSceneFragment);
				break;
			}
			case 1: {
				TVSceneFragment tvSceneFragment = new TVSceneFragment(this,
						irMac, sceneNames[i]);
				fragments.add(tvSceneFragment);
				break;
			}
			case 2: {
				DVBSceneFragment dvbSceneFragment = new DVBSceneFragment(this,
						irMac, sceneNames[i]);
				fragments.add(dvbSceneFragment);
				break;
			}
			case 3: {
				MusicSceneFragment musicSceneFragment = new MusicSceneFragment(
						this, irMac, sceneNames[i]);
				fragments.add(musicSceneFragment);
				break;
			}
			case 4: {
				ZidingyiSceneFragment zidingyiSceneFragment = new ZidingyiSceneFragment(
						this, irMac, sceneNames[i]);
				fragments.add(zidingyiSceneFragment);
				break;
			}
			default:
				break;
			}
		}
	}

	/**
	 * Reads every row of the item table named by the MAC, taking column 0 as the name and column 2
	 * as the type. A sixteenth row throws past the arrays' end, and the catch ends the read with
	 * the first 15 kept.
	 */
	public void loadScenes() {
		database.createItemTable(irMac);
		try {
			String sql = "select * from '%s'";
			sql = String.format(Locale.US, sql, irMac);
			database.cursor = database.database.rawQuery(sql, null);

			while (database.cursor.moveToNext()) {
				String name = database.cursor.getString(0);
				int sceneType = database.cursor.getInt(2);
				sceneNames[sceneCount] = name;
				sceneTypes[sceneCount] = sceneType;
				sceneCount++;
				Log.d("IRSWITCH", "scene" + sceneNames[sceneCount - 1]
						+ sceneTypes[sceneCount - 1]);
			}
		} catch (Exception e) {
			e.getMessage();
		}
		database.closeDatabase();
	}
}
