/*
 * Shows a two-page delay editor for the device whose MAC arrives in the intent, with a segmented
 * tab control kept in step with the pager. Page 0 is the operation page and page 1 the time page;
 * the save button, incoming status and resume queries all go to whichever of the two is visible.
 * Replies from the shared connection reach ReceiveHandler, which matches them by MAC before
 * passing them on. Turning the page stops the hidden page's timers and schedules a query on the
 * shown one.
 */
package com.oblator.seekbar;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.oblator.swit.smartswitch.ListDeviceActivity;
import com.oblator.swit.smartswitch.R;
import com.oblator.swit.smartswitch.SmartSwitchThread;
import info.hoang8f.android.segmented.SegmentedGroup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DelayMainActivity extends FragmentActivity implements
		OnCheckedChangeListener {

	private ViewPager viewPager;
	private List<Fragment> fragments;
	private MyViewPagerAdapter pagerAdapter;
	private Button backButton, saveButton;

	/**
	 * This is static and shared by all instances. onPause closes and clears it, and onResume opens
	 * a new one and queries the visible page again. Because onCreate already created it, the first onResume reuses it rather than
	 * opening a second socket.
	 */
	public static SmartSwitchThread connection;
	private SegmentedGroup segmentedGroup;
	private RadioButton operationTabButton, timeTabButton;

	private String deviceMac;
	private int deviceKind;

	private DelayOperationFragment operationFragment;
	private DelayTimeFragment timeFragment;

	private void setFullScreen() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow()
				.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	private void logMessage(String msg) {
		Log.d("IRSWITCH", msg);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The pages are built again below and kept for sending to, so the fragment manager gets no
		// saved state: its own copies of the pages could not be re-created.
		super.onCreate(null);
		setFullScreen();

		Intent intent = getIntent();
		deviceMac = intent.getStringExtra("devicemac");
		// When the intent has no "devicekind" extra, kind 3 is used.
		deviceKind = intent.getIntExtra("devicekind", 3);

		setContentView(R.layout.delay_main);
		segmentedGroup = (SegmentedGroup) findViewById(R.id.delay_segmented);
		segmentedGroup.setOnCheckedChangeListener(this);
		segmentedGroup.setTintColor(Color.WHITE);

		operationTabButton = (RadioButton) findViewById(R.id.segment_button1);
		timeTabButton = (RadioButton) findViewById(R.id.segment_button2);

		backButton = (Button) findViewById(R.id.seekbar_back);
		saveButton = (Button) findViewById(R.id.seekbar_save);

		initViews();

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (viewPager.getCurrentItem() == 0) {
					operationFragment.applyDelay();
				} else {
					timeFragment.applyDelay();
				}
			}
		});

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// setCurrentItem fires onPageSelected, which checks the tab buttons again; a button that
		// is already checked does not raise this callback a second time, so the two listeners do
		// not loop.
		switch (checkedId) {
		case R.id.segment_button1:
			viewPager.setCurrentItem(0);
			break;
		case R.id.segment_button2:
			viewPager.setCurrentItem(1);
			break;
		default:
			break;
		}
	}

	private void initViews() {
		initConnection();

		viewPager = (ViewPager) findViewById(R.id.delay_viewPager);

		// The list order fixes the page indexes that the tab ids, save button, handler and
		// onResume all rely on.
		fragments = new ArrayList<Fragment>();
		operationFragment = new DelayOperationFragment(this, deviceMac,
				deviceKind);
		fragments.add(operationFragment);
		timeFragment = new DelayTimeFragment(this, deviceMac, deviceKind);
		fragments.add(timeFragment);

		pagerAdapter = new MyViewPagerAdapter(getSupportFragmentManager());

		viewPager.setAdapter(pagerAdapter);

		viewPager.setOnPageChangeListener(pageChangeListener);
	}

	/**
	 * Holds the activity only through a weak reference, so a queued message does not keep a
	 * finished activity in memory.
	 */
	static class ReceiveHandler extends Handler {

		WeakReference<DelayMainActivity> activityRef;

		public ReceiveHandler(DelayMainActivity activity) {
			activityRef = new WeakReference<DelayMainActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			DelayMainActivity activity = activityRef.get();
			// Only messages with what 3 are handled; they carry the raw packet under "msgdata".
			if (msg.what == 3) {
				Bundle bundle = msg.getData();
				byte[] msgdata = bundle.getByteArray("msgdata");
				// Bytes 4 to 9 are read as the MAC, so at least 10 bytes are needed.
				if (msgdata == null || msgdata.length < 10) {
					return;
				}
				// packets starting with 0xCC carry their payload 12 bytes further on; shift it forward
				if (msgdata[0] == (byte) 0xcc) {
					// The loop writes indexes 1 to 32 from indexes 13 to 44, so 45 bytes are
					// needed; index 0 keeps its 0xCC.
					if (msgdata.length < 32 + 12 + 1) {
						return;
					}
					int count = 0;
					while (count < 32) {
						count += 1;
						msgdata[count] = msgdata[count + 12];
					}
				}
				// Each byte becomes two hex digits even when negative, so a byte of 0xAB gives
				// "ab" and then "AB". deviceMac must use this form: twelve uppercase digits with
				// no separators.
				String mac = String.format(Locale.US, "%02x%02x%02x%02x%02x%02x",msgdata[4],msgdata[5],msgdata[6],msgdata[7],msgdata[8],msgdata[9])
						.toUpperCase();
				if (activity.deviceMac.equals(mac)) {
					// Only the visible page gets the status; the hidden page is not told.
					if (activity.viewPager.getCurrentItem() == 0) {
						activity.operationFragment.onStatusReceived(msgdata);
					} else {
						activity.timeFragment.onStatusReceived(msgdata);
					}
				} else
					return;
			}

		}
	}

	private OnPageChangeListener pageChangeListener = new OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			logMessage("onPageSelected " + position);
			// Stopping the hidden page's timers first leaves only the shown page polling the
			// device.
			if (position == 0) {
				operationTabButton.setChecked(true);
				timeTabButton.setChecked(false);
				timeFragment.stopTimers();
				operationFragment.scheduleQuery();
			} else {
				timeTabButton.setChecked(true);
				operationTabButton.setChecked(false);
				operationFragment.stopTimers();
				timeFragment.scheduleQuery();
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
	};

	public class MyViewPagerAdapter extends FragmentPagerAdapter {
		public MyViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the instances built in initViews, so the pages the pager shows are the same
			// objects the activity calls.
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}

	/**
	 * Field initialisers run before onCreate, so the handler exists when initConnection passes it
	 * on.
	 */
	private ReceiveHandler handler = new ReceiveHandler(this);

	public void initConnection() {
		if (connection == null) {
			// The device type and address come from static fields of ListDeviceActivity, and the
			// socket is opened on port 8866.
			connection = new SmartSwitchThread(this, handler,
					(byte) ListDeviceActivity.deviceType,
					22,
					ListDeviceActivity.deviceAddr);
			connection.openSocket(8866);
		}
	}

	@Override
	protected void onPause() {
		// The null check makes a second pause without a resume do nothing.
		if (connection != null) {
			connection.stopReceiving();
			connection = null;
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (connection == null) {
			connection = new SmartSwitchThread(this, handler,
					(byte) ListDeviceActivity.deviceType,
					22,
					ListDeviceActivity.deviceAddr);
			connection.openSocket(8866);
			// Only the visible page is asked to query again; the other page's timers were already
			// stopped by the page listener.
			if (viewPager.getCurrentItem() == 0)
				operationFragment.scheduleQuery();
			else
				timeFragment.scheduleQuery();
		}
		super.onResume();
	}
}
