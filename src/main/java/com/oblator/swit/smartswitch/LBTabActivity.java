/*
 * Hosts three child screens, each started through a LocalActivityManager, as the pages of a
 * ViewPager whose swiping can be locked, with a bottom bar of three tabs that highlights the
 * selected page. A page change, from a tab tap or from the pager, runs switchTab, which pauses the
 * child shown before and resumes the new one through their own methods. The host's onPause and
 * onResume do the same for the current tab. Permission and activity results with request code 6
 * belong to the host's location flow, and all other codes are forwarded to the current tab's
 * child. On API 27 and above it also asks for fine location at start and checks the network
 * location provider.
 */
package com.oblator.swit.smartswitch;

import android.Manifest.permission;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velmevan.demo.MYApplication;
import com.velmevan.demo.SmartConfigActivityDemo;

import java.util.ArrayList;
import java.util.List;

public class LBTabActivity extends Activity implements OnClickListener {
    /**
     * Static, so it holds the resume state of the latest host instance: true between onResume and
     * onPause, false otherwise.
     */
    public static boolean resumed = false;
    private NoScrollViewpager viewPager;
    /**
     * Holds the decor views of the three children in tab order. The adapter serves pages straight
     * from this list, so its order must match activityNames.
     */
    private List<View> pageViews = new ArrayList<View>();
    private PagerAdapter pagerAdapter;
    private LinearLayout deviceTab;
    private LinearLayout sceneTab;
    private LinearLayout configTab;
    private MoveToBackReceiver receiver;
    private ImageButton deviceImg;
    private ImageButton sceneImg;
    private ImageButton configImg;
    private TextView deviceText;
    private TextView sceneText;
    private TextView configText;
    /**
     * Index of the selected tab, 0 to 2. Tab taps and page changes update it, and it decides which
     * child gets pause, resume and forwarded results.
     */
    private int currentTab;
    private LinearLayout bottomLayout;
    private LinearLayout mainLayout;
    private List<Activity> activityList = new ArrayList<Activity>();
    Activity activityHolder = null;
    /**
     * The child switchTab last switched to. It is null until the first switchTab(0) in initPages
     * sets it.
     */
    Activity currentActivity;
    /**
     * Keys given to LocalActivityManager when the children start. Index i names the child on page
     * i, and switchTab, onTabPause, onTabResume and the result forwarding all look children up by
     * this index.
     */
    private String[] activityNames = {"ListDeviceActivity", "SenceActivity", "SmartConfigActivityDemo"};
    Context context = null;

    public void log(String content) {
        Log.d("IRSWITCH", content);
    }

    /**
     * Created in onCreate in single mode, which keeps at most one child resumed. It must get
     * dispatchCreate before any child starts and dispatchDestroy when the host ends.
     */
    private LocalActivityManager localActivityManager = null;


    /**
     * Must run before setContentView, because the window rejects requestWindowFeature once content
     * is set.
     */
    private void setFullscreen() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

    }
    /**
     * Static flag that starts true and is cleared on every onCreate.
     */
    public static boolean initialized = true;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullscreen();
        setContentView(R.layout.oblator_tab);
        initialized = false;
        context = LBTabActivity.this;
        // The manager must exist and receive the saved state before initPages starts the children
        // through it.
        localActivityManager = new LocalActivityManager(LBTabActivity.this, true);
        localActivityManager.dispatchCreate(savedInstanceState);
        findViews();
        initPages();
        setListeners();
        registerBackReceiver();
        // The bar is reset, then page 0's icon and text are highlighted by hand, so the first page
        // matches its tab at start.
        viewPager.setCurrentItem(0);//直接设置ViewPager为当前显示页
        resetTabs();
        deviceImg.setImageResource(R.drawable.device_on);
        deviceText.setTextColor(Color.rgb(19, 147, 255));

        // The location service is checked now only when no permission request was needed.
        // Otherwise the check waits for onRequestPermissionsResult with code 6.
        if(requestLocationPermission(this)){
            checkLocationService(this);
        }

    }

    /**
     * Returns true when no request is needed, which includes every API below 27. It returns false
     * after asking for fine location with request code 6, which both onRequestPermissionsResult
     * and onActivityResult treat as this host's own code.
     */
    private boolean requestLocationPermission(Activity mActivity){
        if (Build.VERSION.SDK_INT >= 27){
            int hasPermission = android.support.v4.content.ContextCompat.checkSelfPermission(mActivity,  permission.ACCESS_FINE_LOCATION);
            if (hasPermission != PackageManager.PERMISSION_GRANTED) {//没有权限
                ActivityCompat.requestPermissions(mActivity,
                        new String[]{permission.ACCESS_FINE_LOCATION},
                        6);
                return false;
            }
        }
        return true;
    }

    /**
     * Checks only the network provider, and only on API 27 and above. A disabled provider opens
     * the dialog that offers the system location settings.
     */
    private void checkLocationService(Activity mActivity){
        if(mActivity==null) return;

        if (Build.VERSION.SDK_INT >= 27) {
            LocationManager locationManager = (LocationManager)mActivity.getSystemService(Context.LOCATION_SERVICE);
            boolean ok = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if (!ok) {// 引导用户到设置中去进行设置
                showLocationDialog("Please open the location service,otherwise you may not get WIFI SSID for Switch configure");
            }
        }
    }

    /**
     * Reuses the shared dialog field and dismisses any dialog still showing, so only one reminder
     * is up at a time. The layout is set after show() so it replaces the content the AlertDialog
     * installs when first shown.
     */
    private void showLocationDialog(String msg){
        if(dialog!=null&& dialog.isShowing()){
            dialog.dismiss();
        }
        dialog = new AlertDialog.Builder(LBTabActivity.this)
                .create();
        dialog.show();
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        window.setContentView(R.layout.changeareawarningdialog);
        window.setLayout(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        // 设置显示动画
        window.setWindowAnimations(R.style.AnimBottom);
        Button titleText = (Button)window.findViewById(R.id.changearea_title);
        Button messageText = (Button)window.findViewById(R.id.changearea_message);

        messageText.setText(msg);
        titleText.setText("Reminder");

        Button cancelBtn = (Button)window.findViewById(R.id.changearea_cancel);
        cancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        Button okBtn = (Button)window.findViewById(R.id.changearea_ok);
        okBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the dialog first, then opens the location settings through the stored
                // context, which is this activity. A failed launch is only logged.
                dialog.cancel();
                try {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Makes the same check as requestLocationPermission without asking. Below API 27 it always
     * returns true.
     */
    private boolean hasLocationPermission(Activity mActivity){
        if (Build.VERSION.SDK_INT >= 27){
            int hasPermission = android.support.v4.content.ContextCompat.checkSelfPermission(mActivity,  permission.ACCESS_FINE_LOCATION);
            if (hasPermission != PackageManager.PERMISSION_GRANTED) {//没有权限
                return false;
            }else{
                return true;
            }
        }
        return true;
    }

    /**
     * Any broadcast with the action "back" sends the whole task to the background without
     * finishing this activity. The receiver is unregistered in onDestroy.
     */
    private void registerBackReceiver() {
        receiver = new MoveToBackReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("back");
        registerReceiver(receiver, filter);
    }

    private class MoveToBackReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LBTabActivity.this.moveTaskToBack(true);
        }
    }

    private void setListeners() {
        deviceTab.setOnClickListener(this);
        sceneTab.setOnClickListener(this);
        configTab.setOnClickListener(this);
        // Fires when the pager lands on a new page, including after setCurrentItem from a tab tap.
        // It repaints the bar and runs switchTab for the new index.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                currentTab = viewPager.getCurrentItem();//当前页面
                switch (currentTab) {
                    case 0:
                        resetTabs();
                        deviceImg.setImageResource(R.drawable.device_on);
                        deviceText.setTextColor(Color.rgb(19, 147, 255));
                        break;
                    case 1:
                        resetTabs();
                        sceneImg.setImageResource(R.drawable.scene_on);
                        sceneText.setTextColor(Color.rgb(19, 147, 255));
                        break;
                    case 2:
                        resetTabs();
                        configImg.setImageResource(R.drawable.config_on);
                        configText.setTextColor(Color.rgb(19, 147, 255));
                        break;

                }
                switchTab(currentTab);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    /**
     * Starts a child under the given key and returns its window's decor view, which becomes a
     * pager page.
     */
    private View startTabActivity(String key, Intent intent) {

        return localActivityManager.startActivity(key, intent).getDecorView();
    }

    private void findViews() {
        Log.d("\u521d\u59cb\u5316TB", "----");
        viewPager = (NoScrollViewpager) findViewById(R.id.id_viewpage);
        deviceTab = (LinearLayout) findViewById(R.id.id_tab_weixin);
        sceneTab = (LinearLayout) findViewById(R.id.id_tab_address);
        configTab = (LinearLayout) findViewById(R.id.id_tab_frd);
        deviceImg = (ImageButton) findViewById(R.id.id_tab_weixin_img);
        sceneImg = (ImageButton) findViewById(R.id.id_tab_address_img);
        configImg = (ImageButton) findViewById(R.id.id_tab_frd_img);
        deviceText = (TextView) findViewById(R.id.oblator_tab_device);
        sceneText = (TextView) findViewById(R.id.oblator_tab_scene);
        configText = (TextView) findViewById(R.id.oblator_tab_config);
        bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
        mainLayout = (LinearLayout) findViewById(R.id.main_lab_layout);
        Log.d("bottomTab1", "--" + bottomLayout);
        Log.d("mainTab", "--" + mainLayout);

    }

    /**
     * Starts all three children up front, so each one lives as long as the host. The first
     * switchTab(0) runs with currentActivity null, so it only resumes ListDeviceActivity and
     * records it.
     */
    private void initPages() {
        View view1 = startTabActivity("ListDeviceActivity", new Intent(context, ListDeviceActivity.class));
        View view2 = startTabActivity("SenceActivity", new Intent(context, SenceActivity.class));
        View view3 = startTabActivity("SmartConfigActivityDemo", new Intent(context, SmartConfigActivityDemo.class));
        pageViews.add(view1);
        pageViews.add(view2);
        pageViews.add(view3);
        switchTab(0);
        pagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return pageViews.size();
            }

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                // The page objects are the views themselves, since instantiateItem returns the
                // view it adds.
                return arg0 == arg1;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {

                // Only detaches the view. The child and its entry in pageViews stay, so
                // instantiateItem can add the same view again.
                container.removeView(pageViews.get(position));
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = pageViews.get(position);
                container.addView(view);
                return view;
            }
        };

        viewPager.setAdapter(pagerAdapter);
        // With three pages, every page is within a limit of 3 of every other, so the pager keeps
        // all of them attached.
        viewPager.setOffscreenPageLimit(3);

    }

    /**
     * Pauses the child switched to last, resumes the child at index, then records the looked-up
     * child as currentActivity. For example, going from tab 0 to tab 2 calls myOnPause on
     * ListDeviceActivity, then resumeDevice on SmartConfigActivityDemo. If the lookup finds no
     * child of the expected type, nothing is paused or resumed, but currentActivity is still set
     * to the result of the lookup.
     */
    private void switchTab(int index) {

        Activity activity = localActivityManager.getActivity(activityNames[index]);
        switch (index) {
            case 0:
                if (activity != null && activity instanceof ListDeviceActivity) {
                    Log.d("\u5f53\u524d\u6d3b\u52a8", "ListDeviceActivity");
                    if (currentActivity instanceof SmartConfigActivityDemo) {
                        ((SmartConfigActivityDemo) currentActivity).pauseDevice();
                    } else if (currentActivity instanceof SenceActivity) {
                        ((SenceActivity) currentActivity).onPausePlayback();
                    }
                    ((ListDeviceActivity) activity).myOnResume();
                }
                break;
            case 1:
                if (activity != null && activity instanceof SenceActivity) {
                    Log.d("\u5f53\u524d\u6d3b\u52a8", "SenceActivity");
                    if (currentActivity instanceof ListDeviceActivity) {
                        ((ListDeviceActivity) currentActivity).myOnPause();
                    } else {
                        ((SmartConfigActivityDemo) currentActivity).pauseDevice();
                    }
                    ((SenceActivity) activity).onResumePlayback();
                }
                break;
            case 2:
                if (activity != null && activity instanceof SmartConfigActivityDemo) {
                    Log.d("\u5f53\u524d\u6d3b\u52a8", "SmartConfigActivityDemo");
                    if (currentActivity instanceof ListDeviceActivity) {
                        ((ListDeviceActivity) currentActivity).myOnPause();
                    } else if (currentActivity instanceof SenceActivity) {
                        ((SenceActivity) currentActivity).onPausePlayback();
                    }
                    ((SmartConfigActivityDemo) activity).resumeDevice();
                }
                break;

        }
        currentActivity = activity;
    }

    /**
     * Shared by both reminder dialogs, so opening one dismisses the other if it is showing.
     */
    private Dialog dialog;

    /**
     * Uses the same layout as showLocationDialog, but OK opens this app's details page in system
     * settings with request code 6. The return then lands in the permission branch of
     * onActivityResult.
     */
    private void showPermissionDialog(String msg){
        if(dialog!=null && dialog.isShowing()){
            dialog.dismiss();
        }
        dialog = new AlertDialog.Builder(this)
                .create();
        dialog.show();
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        window.setContentView(R.layout.changeareawarningdialog);
        window.setLayout(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        // 设置显示动画
        window.setWindowAnimations(R.style.AnimBottom);
        Button titleText = (Button)window.findViewById(R.id.changearea_title);
        Button messageText = (Button)window.findViewById(R.id.changearea_message);

        messageText.setText(msg);
        titleText.setText("Reminder");

        Button cancelBtn = (Button)window.findViewById(R.id.changearea_cancel);
        cancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        Button okBtn = (Button)window.findViewById(R.id.changearea_ok);
        okBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                try {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivityForResult(intent, 6);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 6 is the fine-location request. A grant leads to the location service check. A
        // refusal, or empty results from an interrupted request, leads to the settings reminder.
        if(requestCode == 6){//请求定位权限
            if(grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
                checkLocationService(this);
            }else{
                showPermissionDialog("please manually allow App to get location permission in Application Manager Center, if refuse, it may can't work");
            }
        }else{
            // Any other code is passed to the child of the current tab. For example, currentTab 1
            // sends it to SenceActivity.handlePermissionResult.
            if (currentTab == 0) {
                ((ListDeviceActivity) localActivityManager.getActivity(activityNames[currentTab])).onPermissionsResult(requestCode, permissions, grantResults);
            } else if (currentTab == 1) {
                ((SenceActivity) localActivityManager.getActivity(activityNames[currentTab])).handlePermissionResult(requestCode, permissions, grantResults);
            } else {
                ((SmartConfigActivityDemo) localActivityManager.getActivity(activityNames[currentTab])).handlePermissionResult(requestCode, permissions, grantResults);
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("TABabActivity", "mainActivity");
        // This is the return from the app-details page: it only shows a toast if the permission is
        // still missing, and super is not called for this code.
        if(requestCode==6){
            if(!hasLocationPermission(this)){
                Toast.makeText(LBTabActivity.this,"you rejected location permissions and you may not be able to get the current WiFi SSID.",Toast.LENGTH_SHORT).show();
            }
        }else {
            // Results for other codes go to the current tab's child, picked the same way as for
            // permission results, and then to super.
            if (currentTab == 0) {
                ((ListDeviceActivity) localActivityManager.getActivity(activityNames[currentTab])).handleDeviceResult(requestCode, resultCode, data);
            } else if (currentTab == 1) {
                ((SenceActivity) localActivityManager.getActivity(activityNames[currentTab])).handleResult(requestCode, resultCode, data);
            } else {
                ((SmartConfigActivityDemo) localActivityManager.getActivity(activityNames[currentTab])).handleActivityResult(requestCode, resultCode, data);
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onPause() {
        log("LBTabActivity -- onPause");
        // The flag is cleared and the visible child is paused before super.onPause runs.
        resumed = false;
        onTabPause(currentTab);
        super.onPause();

    }

    @Override
    protected void onResume() {
        log("LBTabActivity -- onResume");
        resumed = true;
        onTabResume(currentTab);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        log("LBTabActivity --- onDestroy");
        // The receiver is null only if onCreate did not reach registerBackReceiver.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        ((MYApplication) getApplication()).setFlagC(false);
        // The children started through localActivityManager end with the host.
        localActivityManager.dispatchDestroy(isFinishing());
        super.onDestroy();
    }

    /**
     * Pauses only the child of the given tab, through the same methods switchTab uses. Any child
     * that is not ListDeviceActivity or SenceActivity is cast to SmartConfigActivityDemo.
     */
    public void onTabPause(int currentTab) {
        Activity activity = localActivityManager.getActivity(activityNames[currentTab]);
        if (activity instanceof ListDeviceActivity) {
            ((ListDeviceActivity) activity).myOnPause();
        } else if (activity instanceof SenceActivity) {
            ((SenceActivity) activity).onPausePlayback();
        } else {
            ((SmartConfigActivityDemo) activity).pauseDevice();
        }
    }

    /**
     * Mirrors onTabPause. onResume calls it so the visible child restarts its work whenever the
     * host comes back.
     */
    public void onTabResume(int currentTab) {
        Activity activity = localActivityManager.getActivity(activityNames[currentTab]);
        if (activity instanceof ListDeviceActivity) {
            ((ListDeviceActivity) activity).myOnResume();
        } else if (activity instanceof SenceActivity) {
            ((SenceActivity) activity).onResumePlayback();
        } else {
            ((SmartConfigActivityDemo) activity).resumeDevice();
        }
    }

    /**
     * type is passed unchanged to ListDeviceActivity.changeLayout. onConfigurationChanged passes 1
     * for landscape and 2 otherwise.
     */
    public void updateListLayout(int type) {
        Activity activity = localActivityManager.getActivity("ListDeviceActivity");
        if (activity instanceof ListDeviceActivity) {
            ((ListDeviceActivity) activity).changeLayout(type);
        }
    }

    @Override
    public void onClick(View v) {

        // Each tap moves the pager without animation and repaints the bar. The pager's
        // onPageSelected listener then runs switchTab only when the page actually changes, so
        // tapping the current tab does not run it again.
        switch (v.getId()) {
            case R.id.id_tab_weixin:
                viewPager.setCurrentItem(0);
                resetTabs();
                deviceImg.setImageResource(R.drawable.device_on);
                deviceText.setTextColor(Color.rgb(19, 147, 255));
                currentTab = 0; //更新当前tab指示符
                break;
            case R.id.id_tab_address:
                viewPager.setCurrentItem(1);
                resetTabs();
                sceneImg.setImageResource(R.drawable.scene_on);
                sceneText.setTextColor(Color.rgb(19, 147, 255));
                currentTab = 1;
                break;
            case R.id.id_tab_frd:
                viewPager.setCurrentItem(2);
                resetTabs();
                configImg.setImageResource(R.drawable.config_on);
                configText.setTextColor(Color.rgb(19, 147, 255));
                currentTab = 2;
                break;
        }
    }


    /**
     * Greys out all three tabs and sets their off icons. Callers then highlight one tab in blue.
     */
    private void resetTabs() {
        deviceImg.setImageResource(R.drawable.device_off);
        sceneImg.setImageResource(R.drawable.scene_off);
        configImg.setImageResource(R.drawable.config_off);
        deviceText.setTextColor(Color.rgb(153, 153, 153));
        sceneText.setTextColor(Color.rgb(153, 153, 153));
        configText.setTextColor(Color.rgb(153, 153, 153));

    }

    /**
     * Runs only for configuration changes that the manifest declares this activity handles.
     * Landscape hides the bottom bar and sets list layout mode 1; any other orientation shows the
     * bar and uses mode 2.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int mode = 2;
        int orientation = getResources().getConfiguration().orientation;

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.d("bottomTab", "--" + bottomLayout);
            bottomLayout.setVisibility(View.GONE);
            mode = 1;
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
        }
        updateListLayout(mode);
        Log.d("hhhhon", "====");
    }


}
