/*
 * Scans the local network for cameras, lists what it finds, and opens
 * SearchCameraOkSetPassActivity for a chosen camera that is not yet stored. The scan runs on its
 * own thread and hands the result to the main thread through runOnUiThread, which builds the list
 * and dismisses the loading dialog. An optional "folder_name" extra is read on start and forwarded
 * to the next screen.
 */
package com.oblator.camera;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oblator.seekbar.LoadingDialog;
import com.oblator.swit.smartswitch.BaseActivity;
import com.oblator.swit.smartswitch.R;
import com.oblator.swit.smartswitch.SwitchDatabase;
import com.velmevan.demo.MYApplication;
import com.macrovideo.sdk.custom.DeviceInfo;
import com.macrovideo.sdk.tools.DeviceScanner;

import java.util.ArrayList;
import java.util.Timer;

/**
 * 搜索摄像头
 */
public class SearchCameraShowActivity extends BaseActivity
    implements DeviceAdapter.OnDeviceSelectListener {
    /**
     * toolbarLayout：工具栏布局
     * rightButton：右上角的布局
     * devices：查找到的设备list
     * deviceList：recycleview
     * deviceAdapter：设配器
     * titleText：标题
     * scanTimer：扫描计时器
     * scanIndex:搜索次数
     */
    private LinearLayout toolbarLayout;
    private TextView rightButton, titleText;
    /**
     * Null until the scan returns. A null or empty result leaves the list without an adapter.
     */
    private ArrayList<DeviceInfo> devices;
    private RecyclerView deviceList;
    private DeviceAdapter deviceAdapter;
    private Timer scanTimer;
    private int scanIndex;
    private String folderName = null;

    private SwitchDatabase deviceManager = SwitchDatabase.getInstance();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_camera_show_layout);

        toolbarLayout = (LinearLayout) findViewById(R.id.night_mode_toorbar);
        titleText = (TextView) findViewById(R.id.night_mode_title_text);
        rightButton = (TextView) findViewById(R.id.right_btn);
        deviceList = (RecyclerView) findViewById(R.id.search_camera_show_recycleview);
        rightButton.setVisibility(View.INVISIBLE);
        //关闭按键
        toolbarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleText.setText("Search result");
        folderName = getIntent().getStringExtra("folder_name");
        MYApplication app = (MYApplication) MYApplication.getAppContext().getApplicationContext();
        // SearchCameraOkSetPassActivity calls finishActivities on this same application object
        // after a save.
        app.addActivity(this);
        //设置搜索次数
        scanIndex = 0;
        // Starts the LAN scan on a background thread. showSearchResult dismisses the loading
        // dialog shown next once the scan returns.
        startLanSearch();
        LoadingDialog.getInstance(this).show();

    }

    private void startLanSearch() {
        // The scan blocks, so it runs here. devices is written on this thread and read only inside
        // the runOnUiThread task that showSearchResult posts.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //从局域网获取摄像头的列表
                devices = DeviceScanner.getDeviceListFromLan();
                showSearchResult();
            }
        }).start();
    }

    private void showSearchResult() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With no devices, the list is left without an adapter and shows nothing, but the
                // dialog is still dismissed.
                if (devices != null && devices.size() > 0) {
                    showDeviceList();
                }
                LoadingDialog.getInstance(SearchCameraShowActivity.this).dismiss();
            }
        });
    }

    private void showDeviceList() {
        // The activity serves as both the context and the selection listener, so taps arrive in
        // onDeviceSelected.
        deviceAdapter = new DeviceAdapter(devices, this, this);
        deviceList.setAdapter(deviceAdapter);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        deviceList.setHasFixedSize(true);
        deviceList.setItemAnimator(new DefaultItemAnimator());
        deviceList.setLayoutManager(linearLayoutManager);
    }

    @Override
    public void onDeviceSelected(final DeviceInfo device) {
        //先找数据库里面是否存在该设备
        String mac = device.getStrName();
        boolean isExist = deviceManager.existsControlByMac(mac);
        if (isExist) {
            Toast.makeText(SearchCameraShowActivity.this,
                getResources().getString(R.string.deviceexist), Toast.LENGTH_SHORT).show();
            return;
        }
        //如果不存在,就新建立一个摄像头
        Intent intent = new Intent(SearchCameraShowActivity.this, SearchCameraOkSetPassActivity.class);
        // Only info and, when non-empty, folder_name are sent. configure_new is not sent, so the
        // next screen reads false and takes its direct-save path.
        intent.putExtra("info", device);
        //有文件夹名时一并传递
        if (folderName != null && !TextUtils.isEmpty(folderName))
            intent.putExtra("folder_name", folderName);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        if (scanTimer != null) {
            scanTimer.cancel();
        }
        super.onDestroy();
    }
}
