/*
 * Lists the days on which a camera saved pictures, one row per day, each row holding a
 * three-column grid of that day's pictures. Rows are keyed by the day strings the adapter is
 * given. For each key, listPhotosByTime scans the app's picture folder for files of cameraId whose
 * names start with that key. Each bind hands those files to a fresh PlayPicAdapter, together with
 * the current selectMode and allSelected flags. Select-all writes the shared
 * ShowPicActivity.selectedPaths, so the caller must call notifyDataSetChanged after changing
 * either flag for the grids to be rebuilt.
 */
package com.oblator.camera;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblator.camera.config.AppConfig;
import com.oblator.swit.smartswitch.R;
import com.velmevan.demo.CommonUtils;
import com.macrovideo.sdk.tools.Functions;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Day keys, each at least 8 characters long. The constructor swaps null for an empty list, but
     * setItems stores whatever it is given, and getItemCount calls size() on it.
     */
    private ArrayList<String> items;
    private Context context;
    private String logTag = "PlayPicAdapter";
    private String cameraId;
    /**
     * Both flags are read only in onBindViewHolder, so a change shows up only after the rows are
     * rebound.
     */
    private boolean selectMode = false;
    private boolean allSelected = false;

    /**
     * items：存放时间的列表
     * context：上下文
     * cameraId：摄像头的ID
     * @param items
     * @param context
     * @param cameraId
     */
    public PicAdapter(ArrayList<String> items, Context context, String cameraId) {
        this.items = items;
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        this.context = context;
        this.cameraId = cameraId;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }
    /**
     * Selecting all replaces ShowPicActivity.selectedPaths with the photos of the listed days, or
     * null when the folder is missing. Clearing empties the list in place.
     */
    public void setAllSelected(boolean allSelected) {
        this.allSelected = allSelected;
        if (allSelected) {
            ArrayList<String> paths = listPhotos(cameraId);
            if (paths != null) {
                // Only the list object from listPhotos is kept. Its entries, which are every file
                // of the camera, are dropped and refilled day by day, so the selection covers
                // exactly the days currently in items.
                paths.clear();
                for (String timeStr : items) {
                    ArrayList<String> day = listPhotosByTime(cameraId, timeStr);
                    if (day != null)
                        paths.addAll(day);
                }
            }
            ShowPicActivity.selectedPaths = paths;
        } else {
            if (ShowPicActivity.selectedPaths != null)
                ShowPicActivity.selectedPaths.clear();
        }
    }
    public boolean isAllSelected() {
        return allSelected;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View adapterView = LayoutInflater.from(context).
                inflate(R.layout.new_ipcamera_pic_view_item, parent, false);
        return new PicViewHolder(adapterView);
    }
    public ArrayList<String> getItems() {
        return items;
    }
    public void setItems(ArrayList<String> items) {
        this.items = items;
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        //查找到的第position的日期
        String timeStr = items.get(position);
        // Each item needs at least 8 characters, and keys from listPhotoDays always have
        // them. For example, "12345678" is shown as "1234/56/78".
        String yearStr = timeStr.substring(0, 4);
        String monthStr = timeStr.substring(4, 6);
        String dayStr = timeStr.substring(6, 8);
        //找到这个摄像头在这个日期的所有图片的路径
        ArrayList<String> list = listPhotosByTime(cameraId, timeStr);
        if (holder instanceof PicViewHolder) {
            PicViewHolder picHolder = (PicViewHolder)holder;
            //将这天的日期设置itemTitl显示里面
            picHolder.dateText.setText(yearStr + "/" + monthStr + "/" + dayStr);
            //实例化一个适配器
            PlayPicAdapter picAdapter = new PlayPicAdapter(context, list, cameraId, selectMode, allSelected);
            //对picGrid进行操作
            picHolder.picGrid.setAdapter(picAdapter);
            picHolder.picGrid.setHasFixedSize(true);
            picHolder.picGrid.setItemAnimator(null);
            //grid大小为3列
            picHolder.picGrid.setLayoutManager(new GridLayoutManager(context, 3));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
    /**
     * 找到基于相同时间的图片路径
     * @param cameraId:相机的设备号
     * @param timeStr：时间字符串
     */
    public ArrayList<String> listPhotosByTime(String cameraId, String timeStr) {
        // Uses the same 14-digit-prefix rule as ShowPicActivity.listPhotoDays, limited to
        // names starting with timeStr, and sorts newest first. Returns null when the folder is
        // missing.
        Log.d(logTag, "time:" + timeStr);
        ArrayList<String> photoPath = new ArrayList<>();
        File dir = new File(Functions.GetSDPath() + File.separator + AppConfig.appName);
        if (!dir.exists()) {
            return null;
        }
        File[] subFiles = dir.listFiles();
        for (File file : subFiles) {
            //获得所有图片的名字
            String str = file.getName();
            //将属于这个项目的图片加入列表中
            if (str.contains("(" + cameraId + ")") && str.startsWith(timeStr)) {
                Log.d(logTag, "file_path:" + file.getAbsolutePath());
                // Splitting on the "(cameraId)" marker leaves the part of the name before it in
                // splitStr[0], and only a 14-digit prefix counts. For example,
                // "11112233445566(cam).jpg" is listed for timeStr "11112233", while "abc(cam).jpg"
                // is not.
                String[] splitStr = str.split("\\(" + cameraId + "\\)");
                if (splitStr != null && splitStr.length > 0) {
                    if (splitStr[0].length() == 14 && CommonUtils.isDigits(splitStr[0])) {
                        photoPath.add(file.getAbsolutePath());
                    }
                }
            }
        }
        // Sorts in descending string order. With fixed-width digit prefixes, this puts the largest
        // prefix first.
        Collections.sort(photoPath, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o2.compareTo(o1);
            }
        });
        return photoPath;
    }
    /**
     * Collects the absolute path of every file whose name contains "(cameraId)", with no 14-digit
     * check and no sorting. Returns null when the folder is missing.
     */
    public ArrayList<String> listPhotos(String cameraId) {
        ArrayList<String> photoPath = new ArrayList<>();
        File dir = new File(Functions.GetSDPath() + File.separator + AppConfig.appName);
        if (!dir.exists()) {
            return null;
        }
        File[] subFiles = dir.listFiles();
        for (File file : subFiles) {
            String str = file.getName();
            if (str.contains("(" + cameraId + ")")) {
                Log.d(logTag, "file_path:" + file.getAbsolutePath());
                photoPath.add(file.getAbsolutePath());
            }
        }
        return photoPath;
    }

    /**
     * Holds the day label and the nested grid inflated from new_ipcamera_pic_view_item.
     */
    class PicViewHolder extends RecyclerView.ViewHolder {
        TextView dateText;
        RecyclerView picGrid;
        public PicViewHolder(View itemView) {
            super(itemView);
            dateText = (TextView)itemView.findViewById(R.id.adapter_picview_time);
            picGrid = (RecyclerView) itemView.findViewById(R.id.adapter_picview_recycleview);
        }
    }
}
