/*
 * Shows image files as thumbnails, each captioned with a capture time cut from the file name, and
 * lets the user open a picture or, in edit mode, tick pictures. Selection lives in the static
 * ShowPicActivity.selectedPaths list: the check box listener adds to and removes from it, and
 * binding reads it back to restore each box. A thumbnail tap toggles the box in edit mode, which
 * runs that same listener; outside edit mode it starts PicBrowseActivity.
 */
package com.oblator.camera;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.oblator.swit.smartswitch.R;

import java.io.File;
import java.util.ArrayList;

public class PlayPicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<String> imagePaths;
    private String logTag = "PlayPicItemAdapter";
    private boolean editMode = false;
    private boolean allChecked = false;

    private String folder;

    public PlayPicAdapter(Context context, ArrayList<String> imagePaths, String folderName, boolean editMode,
                          boolean isAllChecked) {
        this.context = context;
        this.imagePaths = imagePaths;
        this.folder = folderName;
        this.editMode = editMode;
        this.allChecked = isAllChecked;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.new_ipcamera_pic_view_item_image, null);
        return new PicViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder vh, int i) {
        String imgPath = imagePaths.get(i);
        Log.d(logTag, "imgPath:" + imgPath);
        // The file name after "SmartLiving/" holds the capture time as HHmmss at offset 8
        String[] strs = imgPath.split("SmartLiving/");
        // The path must contain "SmartLiving/" with at least 14 characters after it; for a name
        // part "ABCDEFGH123045.jpg" the slice is "123045", shown below as "12:30:45".
        String namestr = strs[1].substring(8, 14);
        String hour = namestr.substring(0, 2);
        String min = namestr.substring(2, 4);
        String sec = namestr.substring(4, 6);
        if (vh instanceof PicViewHolder) {
            // INVISIBLE keeps the box's space in the layout, so captions stay put whether or not
            // edit mode is on. The box's tag is set to the position before setChecked below, so a
            // checked-change listener left on a recycled holder from an earlier bind already reads
            // the new position.
            if (editMode) {
                ((PicViewHolder) vh).checkBox.setVisibility(View.VISIBLE);
            } else {
                ((PicViewHolder) vh).checkBox.setVisibility(View.INVISIBLE);
            }
            ((PicViewHolder) vh).checkBox.setTag(i);
            // On every bind, allChecked overrides the box state, including boxes the user cleared;
            // otherwise the box shows whether the path is in selectedPaths.
            if (allChecked) {
                ((PicViewHolder) vh).checkBox.setChecked(true);
            } else {
                ((PicViewHolder) vh).checkBox.setChecked(ShowPicActivity.selectedPaths.contains(imgPath));
            }

            ((PicViewHolder) vh).thumbnail.setTag(null);
            // Glide loads the file through its file URI, cropped to fill the view and without a
            // transition animation.
            File imgFile = new File(imgPath);
            Glide.with(context)
                    .load(Uri.fromFile(imgFile))
                    .centerCrop()
                    .skipMemoryCache(false)
                    .dontAnimate()
                    .into(((PicViewHolder) vh).thumbnail);
            ((PicViewHolder) vh).thumbnail.setTag(i);
            ((PicViewHolder) vh).background.setTag(i);
            ((PicViewHolder) vh).timeText.setTag(i);
            ((PicViewHolder) vh).timeText.setText(hour + ":" + min + ":" + sec);

            ((PicViewHolder) vh).thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggling the box here fires its checked-change listener, so selectedPaths is
                    // updated just as for a direct tap on the box.
                    if (editMode) {
                        if (((PicViewHolder) vh).checkBox.isChecked())
                            ((PicViewHolder) vh).checkBox.setChecked(false);
                        else ((PicViewHolder) vh).checkBox.setChecked(true);
                    } else {
                        // The position comes from the thumbnail's tag; the browser receives every
                        // path plus the index of the tapped one.
                        int position = (int) v.getTag();
                        Intent intent = new Intent(context, PicBrowseActivity.class);
                        intent.putExtra("pos", position);
                        intent.putStringArrayListExtra("data", imagePaths);
                        context.startActivity(intent);
                    }
                }
            });

            ((PicViewHolder) vh).checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    Log.d(logTag, "onchekChanged");
                    // The contains checks keep selectedPaths free of duplicates and make repeated
                    // events for the same state harmless.
                    int pos = (int) buttonView.getTag();
                    String path = imagePaths.get(pos);
                    if (isChecked) {
                        if (!ShowPicActivity.selectedPaths.contains(path)) {
                            ShowPicActivity.selectedPaths.add(path);
                        }
                    } else {
                        if (ShowPicActivity.selectedPaths.contains(path)) {
                            ShowPicActivity.selectedPaths.remove(path);
                        }
                    }

                }
            });

        }
    }

    @Override
    public int getItemCount() {
        return imagePaths.size();
    }

    class PicViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbnail;
        CheckBox checkBox;
        RelativeLayout background;
        TextView timeText;

        public PicViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.adapter_camera_item_img);
            checkBox = (CheckBox) itemView.findViewById(R.id.adapter_camrera_check);
            background = (RelativeLayout) itemView.findViewById(R.id.adapter_camera_item_bg);
            timeText = (TextView) itemView.findViewById(R.id.adapter_camera_time);
        }
    }
}
