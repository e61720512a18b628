/*
 * Pushes the Wi-Fi name and password from the intent to nearby cameras by smart-link while
 * scanning the local network for devices, then lists what was found for selection. onCreate starts
 * two background threads that share the volatile counters configCount and searchCount. The first
 * repeats StartSmartConnection up to five times, two seconds apart, and then calls
 * StopSmartConnection. The second polls DeviceScanner up to ten times. finishSearch and onDestroy
 * end both loops by raising the counters to their limits, and finishSearch also shows the list on
 * the UI thread. Selecting a device that is not already stored opens SearchCameraOkSetPassActivity
 * with it.
 */
package com.oblator.camera;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oblator.camera.DeviceAdapter;
import com.oblator.seekbar.LoadingDialog;
import com.oblator.swit.smartswitch.BaseActivity;
import com.oblator.swit.smartswitch.R;
import com.oblator.swit.smartswitch.SwitchDatabase;
import com.velmevan.demo.MYApplication;
import com.macrovideo.sdk.custom.DeviceInfo;
import com.macrovideo.sdk.smartlink.SmarkLinkTool;
import com.macrovideo.sdk.tools.DeviceScanner;

import java.util.ArrayList;

public class ConfigureAnimationActivity extends BaseActivity implements DeviceAdapter.OnDeviceSelectListener {

    private LinearLayout toolbar;
    private TextView titleText;
    private TextView rightButton;
    private DeviceAdapter adapter;
    private String wifiName, wifiPwd;
    private RecyclerView recyclerView;
    /**
     * Bound of the scan loop; writing 10 from finishSearch or onDestroy ends that loop after its
     * current round.
     */
    private volatile int searchCount = 0;
    /**
     * Bound of the smart-link loop; every write is made while holding the activity's lock, and
     * writing 5 ends the loop.
     */
    private volatile int configCount = 0;
    private String logTag = "ConfiguraAnimationActivity";
    /**
     * Replaced by each scan on the worker thread and read on the UI thread in finishSearch.
     */
    private ArrayList<DeviceInfo> deviceList;
    private String folderName = null;
    private SwitchDatabase deviceManager = SwitchDatabase.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_configuration_layout);
        toolbar = (LinearLayout) findViewById(R.id.night_mode_toorbar);
        titleText = (TextView) findViewById(R.id.night_mode_title_text);
        rightButton = (TextView) findViewById(R.id.right_btn);
        recyclerView = (RecyclerView) findViewById(R.id.search_camera_show_recycleview);
        rightButton.setVisibility(View.INVISIBLE);
        titleText.setText("Quick configuration");
        wifiName = getIntent().getStringExtra("wifi_name");
        wifiPwd = getIntent().getStringExtra("wifi_pwd");
        folderName = getIntent().getStringExtra("folder_name");
        searchCount = 0;
        MYApplication m = (MYApplication)MYApplication.getAppContext().getApplicationContext();
        m.addActivity(this);
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        Log.d(logTag, "wifi_name:"+wifiName);
        // Removes surrounding double quotes from the network name. For example, "\"Home\"" becomes
        // Home. replace drops every quote character, including any inside the name.
        if (wifiName.startsWith("\"") && wifiName.endsWith("\"")) {
            wifiName = wifiName.replace("\"", "");
        }
        Log.d(logTag, "wifi_name:"+wifiName);
        configCount = 0;
        LoadingDialog.getInstance(this).show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each round runs a smart-link pass and then sleeps two seconds.
                // StopSmartConnection runs whether the loop ends by count or because another
                // thread set configCount to 5.
                while (configCount < 5) {
                    Log.d(logTag, "configStart:"+configCount);
                    SmarkLinkTool.StartSmartConnection(5, wifiName, wifiPwd);
                    Log.d(logTag, "configEnd:"+configCount);
                    synchronized (ConfigureAnimationActivity.this) {
                        configCount ++;
                    }
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                SmarkLinkTool.StopSmartConnection();
            }
        }).start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (searchCount < 10) {
                    Log.d(logTag, "searchStart:"+searchCount);
                    // Each call returns a new list, or null, which replaces the previous one.
                    deviceList = DeviceScanner.getDeviceListFromLan(5);
                    Log.d(logTag, "searchEnd:"+searchCount);
                    searchCount ++;
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (deviceList != null && deviceList.size() > 0) {
                        finishSearch();
                    }
                }
                finishSearch();
            }
        }).start();
    }

    private void showDeviceList() {
        // A new adapter is built on every call from the current deviceList, with this activity as
        // the selection listener.
        adapter = new DeviceAdapter(deviceList, this, this);
        recyclerView.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(ConfigureAnimationActivity.this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Stops both background loops and then, on the UI thread, shows the devices if any were found
     * and always dismisses the loading dialog.
     */
    private void finishSearch() {
        synchronized (this) {
            configCount = 5;
        }
        searchCount = 10;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (deviceList != null && deviceList.size() > 0) {
                    showDeviceList();
                }
                LoadingDialog.getInstance(ConfigureAnimationActivity.this).dismiss();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Only ends the loops after their current step; a smart-link pass or scan already in
        // progress still runs to completion.
        synchronized (this) {
            configCount = 5;
        }
        searchCount = 10;
        super.onDestroy();
    }

    @Override
    public void onDeviceSelected(DeviceInfo deviceInfo) {
        // When deviceManager already reports this device's name, only a toast is shown and no
        // configuration screen opens.
        if (deviceManager.existsControlByMac(deviceInfo.getStrName())){
            Toast.makeText(this, getResources().getString(R.string.deviceexist), Toast.LENGTH_SHORT).show();
        }else {
            Intent intent = new Intent(ConfigureAnimationActivity.this, SearchCameraOkSetPassActivity.class);
            intent.putExtra("configure_new", true);
            intent.putExtra("info", deviceInfo);
            // The folder name is forwarded only when it is non-empty; otherwise the extra is left
            // out.
            if (folderName != null && ! TextUtils.isEmpty(folderName)) {
                intent.putExtra("folder_name", folderName);
            }
            startActivity(intent);
        }
    }
}
