/*
 * Hosts the pages of one device, named by the "irmac" extra, with one fragment per stored remote
 * in a view pager and a drawer listing the same remotes. On create, rows from the database fill
 * the parallel name and type arrays. Those arrays then drive both the drawer items and the
 * fragments, so all three stay aligned by index. A static connection is open while the activity is
 * resumed, and its replies come back through a handler that forwards them to whichever page is
 * showing. Pages are added from the add screen's result and removed from a long-press dialog.
 */
package com.oblator.irswitch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblator.swit.smartswitch.ListDeviceActivity;
import com.oblator.swit.smartswitch.NoScrollViewpager;
import com.oblator.swit.smartswitch.R;
import com.oblator.swit.smartswitch.SmartSwitchThread;
import com.oblator.swit.smartswitch.SwitchDatabase;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class IrMainActivity extends FragmentActivity {
	public NoScrollViewpager viewPager;
	TextView titleView;
	private DrawerLayout drawerLayout;
	private RelativeLayout leftMenuLayout;
	private List<IconTextItem> deviceItems;
	private IconTextAdapter menuAdapter;

	private IrPageFragmentAdapter pagerAdapter;
	private String deviceMac = null;
	private String irTableName = null;

	private AlertDialog longClickDialog;
	private int longClickPosition;

	/**
	 * Parallel arrays indexed by page position, with pageCount giving how many leading entries are
	 * valid. Their capacity of 15 caps the number of pages.
	 */
	private String[] pageNames = new String[15];
	private int[] pageTypes = new int[15];
	private int pageCount = 0;
	int remoteType;
	private List<Fragment> pageFragments = new ArrayList<Fragment>();

	private SwitchDatabase dbHelper = SwitchDatabase.getInstance();
	/**
	 * Created with the activity so the connection opened in connectDevice or onResume can post
	 * replies to it.
	 */
	private MessageHandler messageHandler = new MessageHandler(this);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The pages are built again below and kept for sending to, so the fragment manager gets no
		// saved state: its own copies of the pages could not be re-created.
		super.onCreate(null);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.ir_main_layout);
		deviceMac = getIntent().getStringExtra("irmac");
		// The slot table name is the MAC with "ir" appended, so "AA11" gives "AA11ir".
		irTableName = deviceMac + "ir";
		titleView = (TextView) findViewById(R.id.ir_title);
		// A negative stored value is shifted up by 128, so -1 becomes 127 and -128 becomes 0.
		// Values of 0 or more are kept as they are.
		remoteType=dbHelper.getAlarm(deviceMac);
		if(remoteType<0)
			remoteType+=128;
		// This must run before restoreDeviceItems and createFragments, which both read pageCount,
		// pageNames and pageTypes.
		loadPagesFromDb();
		dbHelper.initIrDeviceSlots(irTableName);
		// With no stored pages this shows pageNames[0], which is still null.
		titleView.setText(pageNames[0]);
		ImageButton showMenuBtn = (ImageButton) findViewById(R.id.ir_morepage);
		// drawerLayout is assigned a few lines below, which is in time because the listener only
		// reads it on a click.
		showMenuBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (drawerLayout.isDrawerOpen(leftMenuLayout))
					drawerLayout.closeDrawer(leftMenuLayout);
				else
					drawerLayout.openDrawer(leftMenuLayout);
			}
		});
		drawerLayout = (DrawerLayout) findViewById(R.id.drawerlayout);
		leftMenuLayout = (RelativeLayout) findViewById(R.id.ir_main_left);
		ListView listView = (ListView) leftMenuLayout
				.findViewById(R.id.left_listview);

		deviceItems = new ArrayList<IconTextItem>();
		restoreDeviceItems();
		menuAdapter = new IconTextAdapter(this, deviceItems);
		listView.setAdapter(menuAdapter);
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnItemLongClickListener(itemLongClickListener);

		View addLayout = (View) findViewById(R.id.ir_add_layout);
		addLayout.setOnClickListener(addClickListener);
		// Besides building the pages, this also opens the connection through connectDevice.
		createFragments();
		// The adapter keeps this same list, so later adds and removals on pageFragments show up
		// after notifyDataSetChanged.
		pagerAdapter = new IrPageFragmentAdapter(getSupportFragmentManager(),
				pageFragments);
		viewPager = (NoScrollViewpager) findViewById(R.id.viewPager);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(pageChangeListener);
		// Keeps up to four pages on each side of the current one alive in the pager.
		viewPager.setOffscreenPageLimit(4);
		// With no stored remotes, the add screen opens at once.
		if (pageCount == 0)
			openAddActivity();
	}
	/**
	 * Being static, one connection is shared by every instance of this activity. It is created in
	 * connectDevice or onResume and dropped in onPause.
	 */
	public static SmartSwitchThread connection;
	/**
	 * Creates and opens a connection only when none exists. Calling it from onCreate before
	 * onResume therefore opens one socket, not two.
	 */
	public void connectDevice() {
		if (connection == null) {
			connection = new SmartSwitchThread(this, messageHandler,
					(byte) ListDeviceActivity.deviceType, 22, ListDeviceActivity.deviceAddr);
			connection.openSocket(8866);
		}
	}

	@Override
	protected void onResume() {
		if (connection == null) {
			connection = new SmartSwitchThread(this, messageHandler,
					(byte) ListDeviceActivity.deviceType, 22, ListDeviceActivity.deviceAddr);
			connection.openSocket(8866);
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Stopping and clearing the connection here means the next onResume builds a fresh one.
		if (connection != null) {
			connection.stopReceiving();
			connection = null;
		}
		super.onPause();
	}

	/**
	 * Holds the activity only weakly, so queued messages do not keep it reachable.
	 */
	static class MessageHandler extends Handler {
		WeakReference<IrMainActivity> activityRef;
		public MessageHandler(IrMainActivity activity) {
			activityRef = new WeakReference<IrMainActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			IrMainActivity outerActivity = activityRef.get();
			switch (msg.what) {
			// Message 3 carries a reply packet under "msgdata". A packet shorter than 11 bytes is
			// dropped, because byte 10 is read below.
			case 3: {
				byte[] data = msg.getData().getByteArray("msgdata");
				if (data == null || data.length < 11)
					break;
				// packets starting with 0xCC carry a 13-byte prefix that is stripped here
				if (data[0] == (byte) 0xCC) {
					// Byte 0 is kept and bytes 13..25 move down to 1..13, so after the shift byte
					// 10 holds what was byte 22. At least 26 bytes are needed to read byte 25.
					if (data.length < 26)
						break;
					for (int i = 0; i < 13; i++) {
						data[i + 1] = data[i + 13];
					}
				}
				// Only replies whose byte 10 is 0x06 are passed on, and only to the page now
				// showing. getClass().equals matches exact classes, so a subclass of these pages
				// would get nothing.
				if (data[10] == 0x06) {
					int currentPageIndex = outerActivity.viewPager
							.getCurrentItem();
					Fragment currentFragment = outerActivity.pageFragments
							.get(currentPageIndex);
					if (currentFragment.getClass().equals(NewAcFragment.class)) {
						NewAcFragment acFragment = (NewAcFragment) currentFragment;
						acFragment.handleLearnResult(data);
					}
					else if (currentFragment.getClass().equals(NewTVFragment.class)) {
						NewTVFragment tvFragment = (NewTVFragment) currentFragment;
						tvFragment.onResponse(data);
					}
					else if (currentFragment.getClass().equals(NewDvbFragment.class)) {
						NewDvbFragment dvbFragment = (NewDvbFragment) currentFragment;
						dvbFragment.onResponse(data);
					}
					else if (currentFragment.getClass().equals(
							NewMusicFragment.class)) {
						NewMusicFragment musicFragment = (NewMusicFragment) currentFragment;
						musicFragment.handleResponse(data);
					} else if (currentFragment.getClass().equals(
							ZidingyiFragment.class)) {
						ZidingyiFragment zdyFragment = (ZidingyiFragment) currentFragment;
						zdyFragment.onDataReceived(data);
					}
				}
				break;
			}
			}
		}
	}

	View.OnClickListener addClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			drawerLayout.closeDrawers();
			openAddActivity();
		}
	};

	/**
	 * The result comes back through onActivityResult with request code 0.
	 */
	public void openAddActivity() {
		Intent intent = new Intent(this, IrAddActivity.class);
		intent.putExtra("irmac", deviceMac);
		startActivityForResult(intent, 0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result is read. Its extras must hold devicename, devicetype and imagename.
		if (resultCode == Activity.RESULT_OK) {
			Bundle b = data.getExtras();
			String name = b.getString("devicename");
			int type = b.getInt("devicetype");
			int imagename = b.getInt("imagename");
			addPage(name, imagename, type);
		}
	}

	/**
	 * Appends a page. pageFragments and deviceItems hold pageCount entries beforehand, so index
	 * pageCount is the new page; it is named, selected and titled before pageCount is incremented.
	 * Once 15 pages exist, further calls do nothing.
	 */
	public void addPage(String name, int image, int type) {
		if (pageCount == pageNames.length)
			return;
		// Types 0 to 4 choose the drawer icon and the fragment class, and only the type-0 page
		// also receives remoteType.
		switch (type) {
		case 0: {
			deviceItems.add(new IconTextItem(R.drawable.ir_air, name));
			NewAcFragment fragment = new NewAcFragment(this, deviceMac, name,remoteType);
			pageFragments.add(fragment);
			break;
		}
		case 1: {
			deviceItems.add(new IconTextItem(R.drawable.ir_tv, name));
			NewTVFragment fragment = new NewTVFragment(this, deviceMac, name);
			pageFragments.add(fragment);
			break;
		}
		case 2: {
			deviceItems.add(new IconTextItem(R.drawable.ir_dvb, name));
			NewDvbFragment fragment = new NewDvbFragment(this, deviceMac, name);
			pageFragments.add(fragment);
			break;
		}
		case 3: {
			deviceItems.add(new IconTextItem(R.drawable.ir_music, name));
			NewMusicFragment fragment = new NewMusicFragment(this, deviceMac, name);
			pageFragments.add(fragment);
			break;
		}
		case 4: {
			deviceItems.add(new IconTextItem(R.drawable.ir_zidingyi, name));
			ZidingyiFragment fragment = new ZidingyiFragment(this, deviceMac,
					name);
			pageFragments.add(fragment);
			break;
		}
		}
		pageNames[pageCount] = name;
		pagerAdapter.notifyDataSetChanged();
		menuAdapter.notifyDataSetChanged();
		viewPager.setCurrentItem(pageCount);
		// The new page is also stored as a database row under the device's MAC.
		dbHelper.insertItem(deviceMac, name, "air",
				type);
		titleView.setText(name);
		pageCount++;
	}

	/**
	 * Adds one drawer item per loaded page in index order, with the icon chosen by type. A type
	 * outside 0..4 adds no item.
	 */
	private void restoreDeviceItems() {
		for (int i = 0; i < pageCount; i++) {
			switch (pageTypes[i]) {
			case 0:
				deviceItems.add(new IconTextItem(R.drawable.ir_air, pageNames[i]));
				break;
			case 1:
				deviceItems.add(new IconTextItem(R.drawable.ir_tv, pageNames[i]));
				break;
			case 2:
				deviceItems.add(new IconTextItem(R.drawable.ir_dvb, pageNames[i]));
				break;
			case 3:
				deviceItems.add(new IconTextItem(R.drawable.ir_music, pageNames[i]));
				break;
			case 4:
				deviceItems.add(new IconTextItem(R.drawable.ir_zidingyi, pageNames[i]));
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Uses the same type-to-class mapping and the same order as restoreDeviceItems, so drawer
	 * position i and pager position i refer to the same page.
	 */
	private void createFragments() {
		connectDevice();
		for (int i = 0; i < pageCount; i++) {
			switch (pageTypes[i]) {
			case 0:
				NewAcFragment fragment = new NewAcFragment(this, deviceMac, pageNames[i],remoteType);
				pageFragments.add(fragment);
				break;
			case 1:
				NewTVFragment tvFragment = new NewTVFragment(this, deviceMac,
						pageNames[i]);
				pageFragments.add(tvFragment);
				break;
			case 2:
				NewDvbFragment dvbFragment = new NewDvbFragment(this, deviceMac, pageNames[i]);
				pageFragments.add(dvbFragment);
				break;
			case 3:
				NewMusicFragment musicFragment = new NewMusicFragment(this, deviceMac, pageNames[i]);
				pageFragments.add(musicFragment);
				break;
			case 4:
				ZidingyiFragment zdyFragment = new ZidingyiFragment(this,
						deviceMac, pageNames[i]);
				pageFragments.add(zdyFragment);
				break;
			}
		}
	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			// Keeps the title in step with the page shown, whether it was reached by a drawer tap
			// or by setCurrentItem.
			titleView.setText(pageNames[position]);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int position) {
		}
	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			drawerLayout.closeDrawers();
			// The drawer position is used directly as the pager position, because both lists are
			// built in the same order.
			viewPager.setCurrentItem(arg2);
		}
	};

	private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
		private View.OnClickListener actionListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.ir_edit: {
					longClickDialog.cancel();
					break;
				}
				case R.id.ir_delete: {
					// The database row is matched by page name, and in-memory state changes only
					// if that delete succeeds.
					String pageName = pageNames[longClickPosition];
					if (dbHelper.deleteItem(deviceMac, pageName)) {
						longClickDialog.cancel();
						// Removing the fragment from the shared list makes getItemPosition return
						// POSITION_NONE for it, so the pager drops it on notifyDataSetChanged.
						pageFragments.remove(longClickPosition);
						pagerAdapter.notifyDataSetChanged();
						deviceItems.remove(longClickPosition);
						menuAdapter.notifyDataSetChanged();
						// keep the page name/type arrays aligned with the remaining pages
						System.arraycopy(pageNames, longClickPosition + 1, pageNames, longClickPosition, pageCount - longClickPosition - 1);
						System.arraycopy(pageTypes, longClickPosition + 1, pageTypes, longClickPosition, pageCount - longClickPosition - 1);
						// With 3 pages and position 0, two entries shift down to slots 0 and 1 and
						// the count drops to 2.
						pageCount--;
						// When no pages are left, the title is cleared.
						titleView.setText(pageCount > 0 ? pageNames[viewPager.getCurrentItem()] : null);
						drawerLayout.closeDrawers();
					}
				}
				}
			}
		};

		public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// The position is stored for the delete action, which runs later from the dialog's
			// button.
			longClickPosition = arg2;
			longClickDialog = new AlertDialog.Builder(IrMainActivity.this)
					.create();
			longClickDialog.show();
			longClickDialog.setCancelable(true);
			Window window = longClickDialog.getWindow();
			// The layout is set on the window after show(), so it replaces the content the dialog
			// installs when shown.
			window.setContentView(R.layout.ir_left_longclick);
			window.setLayout(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			window.setWindowAnimations(R.style.AnimBottom);
			Button editBtn = (Button) window.findViewById(R.id.ir_edit);
			Button deleteBtn = (Button) window.findViewById(R.id.ir_delete);
			Button cancelBtn = (Button) window
					.findViewById(R.id.ir_delete_cancel);

			editBtn.setOnClickListener(actionListener);
			deleteBtn.setOnClickListener(actionListener);
			cancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					longClickDialog.cancel();
				}
			});
			// Returning true consumes the long press, so the item click listener does not also
			// fire.
			return true;
		}
	};

	/**
	 * Reads every row of the table named by the MAC, taking column 0 as the page name and column 2
	 * as the page type, appended in row order. Quotes in the MAC are doubled so it stays inside
	 * the quoted name, e.g. a'b is written as 'a''b'.
	 */
	public void loadPagesFromDb() {
		dbHelper.createItemTable(deviceMac);
		try {
			String sql = String.format(Locale.US, "select * from '%s'",
					String.valueOf(deviceMac).replace("'", "''"));
			dbHelper.cursor = dbHelper.database.rawQuery(sql, null);
			while (dbHelper.cursor.moveToNext()) {
				pageNames[pageCount] = dbHelper.cursor.getString(0);
				pageTypes[pageCount] = dbHelper.cursor.getInt(2);
				pageCount++;
			}
		} catch (Exception error) {
			error.getMessage();
		}
		dbHelper.closeDatabase();
	}
}
