/*
 * Shows a list of DeviceInfo entries in a RecyclerView, one row per device with its username and
 * device ID, and reports a tapped row to an OnDeviceSelectListener. Each bound row stores its list
 * position as the root layout's tag. The row's click handler reads that tag back, fetches the
 * device from the same list and hands it to selectDevice, which forwards it to the listener.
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
import com.macrovideo.sdk.custom.DeviceInfo;

import java.util.ArrayList;

public class DeviceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnDeviceSelectListener {
        void onDeviceSelected(DeviceInfo deviceInfo);
    }

    private Context context;
    private ArrayList<DeviceInfo> devices;
    private OnDeviceSelectListener listener;

    public DeviceAdapter(ArrayList<DeviceInfo> devices, Context context, OnDeviceSelectListener l) {
        this.context = context;
        // The caller's list is kept by reference rather than copied, so the adapter always reads
        // the caller's current contents.
        this.devices = devices;
        this.listener = l;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.search_camera_list_item, parent, false);
        return new DeviceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        final DeviceInfo deviceInfo = devices.get(pos);
        // Binding stores pos as the row tag and fills both text views; appending "" turns the ID
        // into a string and a null username into the text "null".
        if (holder instanceof DeviceViewHolder) {
            ((DeviceViewHolder) holder).rootLayout.setTag(pos);
            ((DeviceViewHolder) holder).usernameText.setText(deviceInfo.getStrUsername() + "");
            ((DeviceViewHolder) holder).deviceIdText.setText(deviceInfo.getnDevID() + "");
            ((DeviceViewHolder) holder).rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position comes from the tag written at bind time, so a recycled row
                    // reports the device it was most recently bound to.
                    int pos = (int) v.getTag();
                    selectDevice(devices.get(pos));
                }
            });
        }
    }

    private void selectDevice(DeviceInfo d) {
        // A null entry in the list is ignored, and nothing happens when no listener was given.
        if (d == null)
            return;
        if (listener != null) {
            listener.onDeviceSelected(d);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows.
        if (devices != null) {
            return devices.size();
        } else {
            return 0;
        }
    }

    class DeviceViewHolder extends RecyclerView.ViewHolder {
        TextView usernameText;
        TextView deviceIdText;
        LinearLayout rootLayout;

        public DeviceViewHolder(View itemView) {
            super(itemView);

            usernameText = (TextView) itemView.findViewById(R.id.search_camera_username);
            deviceIdText = (TextView) itemView.findViewById(R.id.search_camera_id);
            rootLayout = (LinearLayout) itemView.findViewById(R.id.search_camera_root_layout);
        }
    }
}
