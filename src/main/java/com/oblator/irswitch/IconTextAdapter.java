/*
 * Supplies list rows that each show an icon and a caption from the IconTextItem list given at
 * construction. getView inflates a row layout or reuses a recycled one, keeps its two views in an
 * IconTextHolder stored as the view's tag, and fills them from the item at that position.
 */
package com.oblator.irswitch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblator.swit.smartswitch.R;

import java.util.List;

public class IconTextAdapter extends BaseAdapter {
    
    private Context context;
    private List<IconTextItem> items;
           
    public IconTextAdapter(Context context, List<IconTextItem> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * A null list counts as empty, so the list asks for no rows.
     */
    public int getCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    public Object getItem(int position) {
        if (items != null) {
            return items.get(position);
        }
        return null;
    }

    /**
     * Every row reports id 0.
     */
    public long getItemId(int position) {
        return 0;
    }
    
    static class IconTextHolder {
        public ImageView icon;
        public TextView label;
    }
    
    public View getView(int position, View view, ViewGroup viewGroup) {
        
        IconTextHolder holder;
        
        // A recycled row already carries its holder in its tag, so only new rows inflate the
        // layout; both kinds look their views up again below.
        if (view == null) {
            holder = new IconTextHolder();
            view = LayoutInflater.from(context).inflate(R.layout.ir_left_listcell, null);
            view.setTag(holder);
        } else {
           holder = (IconTextHolder) view.getTag();
        }
        
        holder.icon = (ImageView)view.findViewById(R.id.ir_leftcell_image);
        holder.label = (TextView)view.findViewById(R.id.ir_leftcell_textview);
        
        holder.icon.setImageResource(items.get(position).getImageRes());
        holder.label.setText(items.get(position).getText());

        return view;
    }

}
