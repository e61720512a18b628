/*
 * Shows one camera's saved pictures grouped by day through PicAdapter, with an edit mode for
 * selecting and deleting them. Day keys come from listPhotoDays, which scans the app's picture
 * folder for names made of 14 digits followed by "(cameraId)". The static selectedPaths list is
 * the selection shared with the adapters: select-all fills it, and leaving edit mode or deleting
 * empties it. Each change of mode or selection is followed by notifyDataSetChanged so the nested
 * grids are rebuilt. The list is built in onCreate and rebuilt or refreshed in onStoragePermitted.
 */
package com.oblator.camera;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblator.camera.config.AppConfig;
import com.oblator.swit.smartswitch.BaseActivity;
import com.oblator.swit.smartswitch.R;
import com.velmevan.demo.CommonUtils;
import com.macrovideo.sdk.tools.Functions;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 相机照片
 */
public class ShowPicActivity extends BaseActivity {
    /**
     * selectedPaths:选择路径
     * toolbarLayout：头部布局
     * rightButton：右上角
     * deleteButton
     * selectAllButton
     * picList：显示图片列表的布局
     * picAdapter:图片适配器
     * cameraId：摄像头的id
     * bottomBar:底部栏
     * editMode:编辑方式
     */
    public static ArrayList<String> selectedPaths = new ArrayList<>();
    private LinearLayout toolbarLayout;
    private TextView rightButton, titleText;
    private TextView deleteButton, selectAllButton;
    private RecyclerView picList;
    private PicAdapter picAdapter;
    private String cameraId;
    private RelativeLayout bottomBar;

    /**
     * Toggled only by rightButton; applyEditMode passes it to the adapter.
     */
    private boolean editMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ipcamera_pic_show_layout);

        toolbarLayout = (LinearLayout) findViewById(R.id.night_mode_toorbar);
        titleText = (TextView) findViewById(R.id.night_mode_title_text);
        rightButton = (TextView) findViewById(R.id.right_btn);
        picList = (RecyclerView) findViewById(R.id.camera_pic_show_recycleview);
        bottomBar = (RelativeLayout) findViewById(R.id.ipcamera_pic_bottom_layout);
        deleteButton = (TextView) findViewById(R.id.ipcamera_pic_bottom_edit_delete);
        selectAllButton = (TextView) findViewById(R.id.ipcamera_pic_bottom_edit_selectall);

        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(getResources().getString(R.string.editer));
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Entering edit mode shows the bottom bar, and leaving it drops every selection.
                // In both cases applyEditMode passes the new mode to the adapter and rebinds.
                if (editMode == false){
                    rightButton.setText(getResources().getString(R.string.finish));
                    editMode = true;
                    bottomBar.setVisibility(View.VISIBLE);
                } else {
                    if (picAdapter != null)
                        picAdapter.setAllSelected(false);
                    rightButton.setText(getResources().getString(R.string.editer));
                    editMode = false;
                    bottomBar.setVisibility(View.GONE);
                    selectedPaths.clear();
                }
                applyEditMode();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // deleteSelectedPics deletes the selected files.
                deleteSelectedPics();
            }
        });

        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (picAdapter != null) {
                    if (picAdapter.isAllSelected()) {
                        picAdapter.setAllSelected(false);
                    } else {
                        picAdapter.setAllSelected(true);
                    }
                    // setAllSelected changes only the flag and selectedPaths, so this rebind is
                    // what makes the grids show the new state.
                    picAdapter.notifyDataSetChanged();
                }
            }
        });

        //关闭
        toolbarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        cameraId = getIntent().getStringExtra("camera_id");
        requestStoragePermission(null, this);
        // Runs without waiting for the permission result; onStoragePermitted then refreshes the
        // items of the adapter created here.
        initPicList(cameraId);
        titleText.setText("" + cameraId);
    }

    @Override
    public void onStoragePermitted() {
        // Builds the list only if no adapter exists. Otherwise it refills the existing item list
        // in place, or installs a new list when setItems left it null, and then rebinds.
        if (picAdapter == null) {
            initPicList(cameraId);
        } else {
            if (picAdapter.getItems() != null) {
                picAdapter.getItems().clear();
                picAdapter.getItems().addAll(listPhotoDays(cameraId));
            } else {
                picAdapter.setItems(listPhotoDays(cameraId));
            }
            picAdapter.notifyDataSetChanged();
        }
    }
    public void deleteSelectedPics() {
        // Also returns early on null, since select-all sets selectedPaths to null when the picture
        // folder is missing.
        if (selectedPaths == null || selectedPaths.size() == 0){
            return;
        }

        // Copied so the background loop iterates its own list while the main thread may clear or
        // replace the shared static one.
        final ArrayList<String> pathsToDelete = new ArrayList<>(selectedPaths);
        AsyncTask<Void, Void, Void> clear = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                for (String path : pathsToDelete) {
                    try {
                        File image = new File(path);
                        if (image.exists()) {
                            // The boolean returned by delete is ignored. A file that fails to
                            // delete stays on disk and appears again after the reload below.
                            image.delete();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Runs on the main thread after every path has been tried, so the rescan sees the
                // files as they are now. Days left with no pictures drop out of the list.
                selectedPaths.clear();

                if (picAdapter != null) {
                    picAdapter.setAllSelected(false);
                    picAdapter.getItems().clear();
                    picAdapter.getItems().addAll(listPhotoDays(cameraId));
                    picAdapter.notifyDataSetChanged();
                }
                super.onPostExecute(aVoid);
            }
        };

        clear.execute();
    }
    private void applyEditMode() {
        if (picAdapter != null) {
            picAdapter.setSelectMode(editMode);
            picAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A new PicAdapter starts with selectMode and allSelected both false.
     */
    private void initPicList(String cameraId) {
        picAdapter = new PicAdapter(listPhotoDays(cameraId), this, cameraId);
        picList.setAdapter(picAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        picList.setHasFixedSize(true);
        picList.setItemAnimator(new DefaultItemAnimator());
        picList.setLayoutManager(linearLayoutManager);
    }

    public ArrayList<String> listPhotoDays(String cameraId) {
        //存放日期的列表
        ArrayList<String> list = new ArrayList<>();
        //找到访问的路径
        File dir = new File(Functions.GetSDPath() + File.separator + AppConfig.appName);
        // A missing folder is created and an empty list is returned. An empty folder or a null
        // listing also gives an empty list.
        if (!dir.exists()) {
            dir.mkdirs();
        } else {
            File[] subFiles = dir.listFiles();
            if (subFiles != null && subFiles.length > 0) {
                for (File file : subFiles) {
                    //获取文件名
                    String str = file.getName();
                    //判断是不是本摄像头(设备号一致)的图片
                    if (str.contains("("+cameraId+")")) {
                        String[] splitStr = str.split("\\(" + cameraId + "\\)");
                        if (splitStr != null && splitStr.length > 0) {
                            // 如果是以 日期 这种格式命名的
                            if (splitStr[0].length() == 14 && CommonUtils.isDigits(splitStr[0])) {
                                // The first 8 characters of a matching name become the day key.
                                // For example, "11112233445566(cam).jpg" gives "11112233", and
                                // later files with the same key are not added again.
                                String timeStr = str.substring(0, 8);
                                if (!list.contains(timeStr))
                                    list.add(timeStr);
                            } else {
                                Log.d("orderCamera", "timeStr0" + splitStr[0]);
                            }
                        } else {
                            Log.d("orderCamera", "null0");
                        }
                    }

                }
                // Sorts in descending order, so the largest key becomes the first row.
                Collections.sort(list, new Comparator<String>() {
                    @Override
                    public int compare(String o1, String o2) {
                        return o2.compareTo(o1);
                    }
                });
            } else {
                return new ArrayList<>();
            }
            return list;
        }
        return list;
    }

}
