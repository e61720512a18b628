/*
 * Lists recording entries as rows of start time, duration, size and file name, and tracks one
 * selected row. Size is bytes divided by 1048576 with two decimals plus "M", so 3145728 bytes
 * shows "3.00M". A row tap or setSelectedPosition stores the index in selectedPosition, passes the
 * matching RecordFileInfo to the RecordSelectListener and redraws the list, after which
 * onBindViewHolder paints only the selected row grey.
 */
package com.oblator.camera;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblator.swit.smartswitch.R;
import com.macrovideo.sdk.custom.RecordFileInfo;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class RecordFileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface RecordSelectListener {
        void onRecordSelected(RecordFileInfo recordFileInfo);
    }

    private DecimalFormat sizeFormat;
    private RecordSelectListener listener;
    private Context context;
    private ArrayList<RecordFileInfo> records;
    /**
     * -1 means no row is selected, so no row is highlighted until one is chosen.
     */
    private int selectedPosition = -1;

    public RecordFileAdapter(Context context, ArrayList<RecordFileInfo> records, RecordSelectListener l) {
        this.context = context;
        this.records = records;
        this.listener = l;
        sizeFormat = new DecimalFormat("0.00");
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        // Out-of-range positions, including every position on an empty list, are ignored and leave
        // the selection unchanged.
        if (position < 0 || position >= getItemCount()) {
            return;
        }
        selectedPosition = position;
        if (listener != null) {
            listener.onRecordSelected(records.get(position));
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.ipcamera_record_file_item_layout, parent, false);
        return new RecordViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        RecordFileInfo recordFileInfo = records.get(pos);
        if (holder instanceof RecordViewHolder) {
            ((RecordViewHolder) holder).rootLayout.setTag(pos);
            String startSzie;
            String startMin;
            String startSec;
            int uStartHour = recordFileInfo.getuStartHour();
            int uStartMin = recordFileInfo.getuStartMin();
            int uStartSec = recordFileInfo.getuStartSec();
            // Each part below 10 gets a leading zero, so hour 9, minute 5 and second 30 become
            // "09:05:30".
            if (uStartHour < 10) {
                startSzie = "0";
            } else {
                startSzie = "";
            }
            if (uStartMin < 10) {
                startMin = ":0";
            } else {
                startMin = ":";
            }
            if (uStartSec < 10) {
                startSec = ":0";
            } else {
                startSec = ":";
            }
            String durationStr;
            // A minute or more shows whole minutes with the remainder dropped, so 150 s gives
            // "2min"; shorter lengths show seconds, so 45 s gives m = 0.75 and "45sec".
            float m = (float) recordFileInfo.getuFileTimeLen() / (float) 60;
            durationStr = (recordFileInfo.getuFileTimeLen() / 60) + "min";
            if (m < (float) 1) {
                durationStr = (int) (m * 60) + "sec";
            }
            ((RecordViewHolder) holder).startTimeText.setText(startSzie + recordFileInfo.getuStartHour() + startMin + recordFileInfo.getuStartMin() + startSec + recordFileInfo.getuStartSec());
            ((RecordViewHolder) holder).durationText.setText(durationStr);
            ((RecordViewHolder) holder).sizeText.setText(sizeFormat.format((float) recordFileInfo.getnFileSize() / (float) 1048576) + "M");
            ((RecordViewHolder) holder).fileNameText.setText(recordFileInfo.getStrFileName());

            ((RecordViewHolder) holder).rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position comes from the row tag; the full redraw repaints the previously
                    // selected row white and this one grey.
                    int pos = (int) v.getTag();
                    selectedPosition = pos;
                    if (listener != null) {
                        listener.onRecordSelected(records.get(pos));
                    }
                    notifyDataSetChanged();
                }
            });

            // The background is set on every bind because holders are recycled; without the else
            // branch a reused row would keep the grey of the row it last showed.
            if (pos == selectedPosition) {
                ((RecordViewHolder) holder).rootLayout.setBackgroundResource(R.color.white_gray);
            } else {
                ((RecordViewHolder) holder).rootLayout.setBackgroundResource(R.color.color_white);
            }
        }
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    class RecordViewHolder extends RecyclerView.ViewHolder {
        TextView startTimeText;
        TextView durationText;
        TextView sizeText;
        TextView fileNameText;
        LinearLayout rootLayout;

        public RecordViewHolder(View itemView) {
            super(itemView);

            startTimeText = (TextView) itemView.findViewById(R.id.camera_record_list_starttime);
            durationText = (TextView) itemView.findViewById(R.id.camera_record_duration);
            sizeText = (TextView) itemView.findViewById(R.id.camera_record_list_size);
            fileNameText = (TextView) itemView.findViewById(R.id.camera_record_list_filename);
            rootLayout = (LinearLayout) itemView.findViewById(R.id.camera_record_list_root_layout);
        }
    }
}
