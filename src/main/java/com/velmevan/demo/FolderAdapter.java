/*
 * Lists backup folder entries in a ListView, with an optional delete mode that shows a delete icon
 * on each row. A single static instance is shared, so the list, context and listener passed on the
 * first getInstance call stay in use afterwards. Tapping a delete icon removes the backup from
 * SwitchDatabase by file name and then calls DeleteListener.onDelete, which is left to refresh the
 * list.
 */
package com.velmevan.demo;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblator.swit.smartswitch.R;
import com.oblator.swit.smartswitch.SwitchDatabase;

import java.util.ArrayList;

public class FolderAdapter extends BaseAdapter {

    private ArrayList<BackupFileEntry> folders = null;
    private Context context;
    public static FolderAdapter instance;
    private boolean deleteMode = false;

    private DeleteListener listener;

    /**
     * Arguments are ignored once an instance exists, so later callers get the first caller's list,
     * context and listener.
     */
    public static FolderAdapter getInstance(ArrayList folders, Context context, DeleteListener listener) {
        if (instance == null) {
            instance = new FolderAdapter(folders, context, listener);
            return instance;
        } else
            return instance;
    }

    public boolean isDeleteMode() {
        return deleteMode;
    }

    /**
     * This only changes the flag. The rows change after the adapter is redrawn, for example
     * through notifyDataSetChanged.
     */
    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
    }

    public ArrayList<BackupFileEntry> getFolders() {
        return folders;
    }

    private FolderAdapter(ArrayList folders, Context context, DeleteListener listener) {
        this.folders = folders;
        // A null list becomes an empty one, so getCount and getFolders never see null.
        if (this.folders == null) {
            this.folders = new ArrayList<>();
        }
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    @Override
    public Object getItem(int position) {
        return folders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the ID, so IDs are not stable across deletions.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final BackupFileEntry entry = folders.get(position);

        FolderViewHolder holder;

        // New views are inflated once and keep their holder in the view tag, and recycled views
        // reuse that holder instead of calling findViewById again.
        if (convertView == null) {

            holder = new FolderViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.folder_chooser_item, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.file_icon);
            holder.nameView = (TextView) convertView.findViewById(R.id.file_name);
            holder.dateView = (TextView) convertView.findViewById(R.id.file_date);
            holder.deleteIcon = (ImageView) convertView.findViewById(R.id.delete_file);
            convertView.setTag(holder);
        } else {

            holder = (FolderViewHolder) convertView.getTag();

        }
        holder.icon.setImageResource(R.drawable.type_folder);
        holder.nameView.setText(entry.getFileName().toString().trim());
        holder.dateView.setText(entry.getDate().toString().trim());
        holder.deleteIcon.setImageResource(R.drawable.delete_m);
        if (deleteMode) {
            Log.d("适配器发生改变","=======");
            holder.deleteIcon.setVisibility(View.VISIBLE);
            holder.deleteIcon.setFocusable(true);
            // The listener captures this row's entry, so each rebind replaces it with the current
            // entry for the recycled view.
            holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the database record is deleted here, and the folders list is not
                    // changed. onDelete is expected to reload or update it.
                    Log.d("删除没","" + SwitchDatabase.getInstance().deleteBackupFile(entry.getFileName()));
                    Log.d("适配器中删除的fileName","" + entry.getFileName());

                    listener.onDelete();

                }
            });

        } else {
            Log.d("适配器没发生改变","========");
        }

        return convertView;
    }

    class FolderViewHolder {
        ImageView icon;
        TextView nameView;
        TextView dateView;
        ImageView deleteIcon;

    }

    public interface DeleteListener {
        void onDelete();
    }
}
