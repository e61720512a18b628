/*
 * Presents the 12 raw scene pictures in a full-screen grid, lets the user highlight one, and
 * returns its index to the caller in the "result" extra. initData builds the grid data,
 * SceneAdapter draws each cell and turns taps into selectScene calls, and selectScene keeps
 * exactly one flag in sceneStates set before refreshing the grid. The save button returns fixPos;
 * the back button and the back key return sceneIds.length, 12, which fixPos also holds until a
 * picture is tapped.
 */
package com.oblator.swit.smartswitch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChangeScenePicTivity extends Activity {
	Intent intent;
	Bundle extras;
	/**
	 * One map per scene picture holding its "picstate" flag; its size fixes how many cells the
	 * grid shows.
	 */
	private ArrayList<HashMap<String, Object>> cellData = new ArrayList<HashMap<String, Object>>();

	private int sceneIds[] = {R.raw.scenepic0, R.raw.scenepic1,
			R.raw.scenepic2, R.raw.scenepic3, R.raw.scenepic4, R.raw.scenepic5,
			R.raw.scenepic6, R.raw.scenepic7, R.raw.scenepic8, R.raw.scenepic9,
			R.raw.scenepic10, R.raw.scenepic11 };

	private boolean[] sceneStates = new boolean[sceneIds.length];

	/**
	 * Starts one past the last index, at 12, so an unchanged selection is reported the same way as
	 * backing out.
	 */
	private int fixPos = sceneIds.length;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since window features cannot be requested once content
		// is set.
		setFullScreen();
		intent = getIntent();
		extras = intent.getExtras();
		// This flag is read only for the log line and has no effect on the screen.
		boolean result = extras.getBoolean("true");
		Log.d("EHONE", "SearchAcTivity--------- getBundeData:" + result);
		setContentView(R.layout.pinpai_list);

		initGrid();
		initButtons();
	}

	/*****************************************
	 * 设置全屏显示
	 ****************************************/
	private void setFullScreen()
	{
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow()
				.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/*****************************************
	 * 选择场景图片
	 ****************************************/
	private void selectScene( int position)
	{
		// Sets only sceneStates[position] and clears the rest, copying each flag into its cell
		// map, then stores position for the save button.
		SceneAdapter rAdapter = (SceneAdapter) ((GridView) findViewById(R.id.pinpai_gridview))
				.getAdapter();
		fixPos = position;
		for (int i = 0; i < cellData.size(); i++) {
			if (i == position) {
				sceneStates[i] = true;
			} else {
				sceneStates[i] = false;
			}
			cellData.get(i).put("picstate", sceneStates[i]);
		}
		// Refreshing the adapter redraws the visible cells, so the highlight moves to the tapped
		// picture.
		rAdapter.notifyDataSetChanged();

	}

	/*****************************************
	 * 初始化表格
	 ****************************************/
	private void initGrid()
	{
		GridView gridView = (GridView) findViewById(R.id.pinpai_gridview);
		// initData has to fill cellData before the adapter reads its size; it appends, so it runs
		// once.
		initData();

		// Null from and to arrays leave all binding to the overridden getView.
		gridView.setAdapter(new SceneAdapter(this, cellData,
				R.layout.selete_ac_cell, null, null));

	}

	/*****************************************
	 * 初始化按钮
	 ****************************************/
	private void initButtons()
	{
		TextView text = (TextView) findViewById(R.id.pinpai_title);
		text.setText(R.string.sence_view);

		ImageButton back_btn = (ImageButton) findViewById(R.id.pinpai_back);
		back_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Backing out reports 12, outside the valid range 0 to 11.
				intent.putExtra("result", sceneIds.length);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		ImageButton save_btn = (ImageButton) findViewById(R.id.pinpai_save);
		save_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				logAction("save");
				// Sends the tapped index, for example 0 for the first picture, or 12 if none was
				// tapped.
				intent.putExtra("result", fixPos);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

	}

	private void logAction(String s)
	{
		if(UiState.logEnabled)
		Log.d(UiState.logTag, "" + s);

	}

	/*****************************************
	 * 初始化数据
	 ****************************************/
	private void initData()
	{

		for (int i = 0; i < sceneStates.length; i++) {
			sceneStates[i] = false;
			HashMap<String, Object> cellMap = new HashMap<String, Object>();
			cellMap.put("picstate", sceneStates[i]);
			cellData.add(cellMap);
		}

	}

	@SuppressWarnings("unchecked")
	private class SceneAdapter extends SimpleAdapter {

		@SuppressWarnings("deprecation")
		public SceneAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
				int[] to) {
			super(context, data, resource, from, to);
		}

		// 重写getview方法，自定义图片
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			holder = new ViewHolder();
			// A fresh cell is inflated for each position, so no earlier highlight carries over and
			// only the selected cell receives the background.
			convertView = LayoutInflater.from(ChangeScenePicTivity.this).inflate(R.layout.selete_ac_cell, null);
			holder.lay_panApp = (LinearLayout) convertView.findViewById(R.id.pic_select_relatilayout);
			holder.img_panapp_ico = (ImageView) convertView.findViewById(R.id.pic_select_state);
			convertView.setTag(holder);

			@SuppressWarnings("unused")
			boolean mPicState = (Boolean) cellData.get(position).get("picstate");

			holder.img_panapp_ico.setTag(position);
			// The click listener reads this position tag back to select the matching picture.
			holder.lay_panApp.setTag(position);

			holder.img_panapp_ico.setImageResource(sceneIds[position]); // 设置图片
			if (sceneStates[position]) {
				holder.lay_panApp.setBackgroundResource(R.drawable.pic_circle_selected); // 设置背景
			}
			holder.lay_panApp.setTag(position);
			holder.lay_panApp.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					int pos = (Integer) v.getTag();

					sceneStates[pos] = true;

					selectScene(pos); // 选中场景图片

				}
			});

			LinearLayout lay_conut = (LinearLayout) convertView.findViewById(R.id.pic_select_relatilayout);
			LinearLayout.LayoutParams lay = (LinearLayout.LayoutParams) lay_conut.getLayoutParams();
			// The first cell gets a 20 px top margin and every other cell 10 px, all with a 1 px
			// bottom margin.
			if (position == 0) {
				lay.topMargin = 20;
			} else {
				lay.topMargin = 10;
			}
			lay.bottomMargin = 1;

			lay_conut.setLayoutParams(lay);

			// Overwrites the holder tag with the position on the returned view.
			convertView.setTag(position);
			return convertView;
		}

		private class ViewHolder {
			ImageView img_panapp_ico;
			LinearLayout lay_panApp;

		}

	}

	/*****************************************
	 * 监听返回按钮 *
	 ****************************************/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (event.getAction() == KeyEvent.ACTION_DOWN)
		{
			if (KeyEvent.KEYCODE_BACK == keyCode)
			{
				// The back key behaves like the back button and returns 12.
				intent.putExtra("result", sceneIds.length);
				setResult(RESULT_OK, intent);
				finish();
			}
		}

		return super.onKeyDown(keyCode, event);
	}
}
