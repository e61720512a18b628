/*
 * Shows a table of meter readings in a RecyclerView, with a fixed header row followed by one row
 * per ElecSwitch. The constructor puts a placeholder at index 0 of the list it is given, and
 * onBindViewHolder treats position 0 as the header. The mode set by setMode picks which slice of
 * each reading's elecTime fills the time column. formatPower shortens the kWh, power and price
 * values before they are shown.
 */
package com.oblator.swit.smartswitch.elanbon;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblator.swit.smartswitch.R;

import java.util.ArrayList;

public class ElecSwitchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * This is the caller's own list, not a copy. After construction its index 0 holds the header
     * placeholder, so real readings start at index 1.
     */
    private ArrayList<ElecSwitch> switches;
    private Context context;
    private int mode;

    public ElecSwitchAdapter(ArrayList<ElecSwitch> switches, Context context) {
        this.switches = switches;
        // The empty ElecSwitch only reserves position 0 for the header. onBindViewHolder never
        // reads its fields.
        this.switches.add(0,new ElecSwitch());
        this.context = context;
    }

    public ArrayList<ElecSwitch> getSwitches() {
        return switches;
    }

    /**
     * The new mode is read only when rows are next bound, so already visible rows keep their old
     * time format until the adapter is refreshed.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Every row, the header included, uses the same layout and ValueViewHolder, so
        // getItemViewType is not needed.
        View view = LayoutInflater.from(context).inflate(R.layout.show_eq_value_item_layout,parent,false);
        RecyclerView.ViewHolder viewHolder = new ValueViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // At position 0 this is the placeholder, and it is fetched but not used.
        ElecSwitch tempSwitch = switches.get(position);
        if (holder instanceof ValueViewHolder){
            // Text and colour are set in both branches because a recycled holder can move between
            // the header and data rows and would otherwise keep the other style.
            if (position == 0){
                ((ValueViewHolder)holder).timeView.setText("Date/Time");
                ((ValueViewHolder)holder).kwhView.setText("Quantity(Kwh)");
                ((ValueViewHolder)holder).powerView.setText("Power(W)");
                ((ValueViewHolder)holder).priceView.setText("Price");
                ((ValueViewHolder)holder).timeView.setTextColor(ContextCompat.getColor(context, R.color.bg_color_new));
                ((ValueViewHolder)holder).kwhView.setTextColor(ContextCompat.getColor(context, R.color.bg_color_new));
                ((ValueViewHolder)holder).powerView.setTextColor(ContextCompat.getColor(context, R.color.bg_color_new));
                ((ValueViewHolder)holder).priceView.setTextColor(ContextCompat.getColor(context, R.color.bg_color_new));
            }else {
                // The time is handled as a digit string. With "12345678", mode 0 gives "78", mode
                // 2 gives "56", mode 1 gives "1234/56/78" and any other mode gives "1234/56".
                // Modes 1 and above need at least 8 and 6 digits, otherwise substring throws.
                String temp = String.valueOf(tempSwitch.getElecTime());
                if(mode==0){
                    ((ValueViewHolder)holder).timeView.setText(temp.substring(temp.length()-2,temp.length()));
                }
                else if(mode==2){
                    ((ValueViewHolder)holder).timeView.setText(temp.substring(temp.length()-4,temp.length()-2));
                }
                else if(mode==1){
                    ((ValueViewHolder)holder).timeView.setText(temp.substring(0,4)+"/"+temp.substring(4,6)+"/"+temp.substring(6,8));
                }
                else {
                    ((ValueViewHolder)holder).timeView.setText(temp.substring(0,4)+"/"+temp.substring(4,6));
                }
                ((ValueViewHolder)holder).kwhView.setText(formatPower(tempSwitch.getElecKwh()));
                ((ValueViewHolder)holder).powerView.setText(formatPower(tempSwitch.getElecW()));
                ((ValueViewHolder)holder).priceView.setText(formatPower(tempSwitch.getElecPrice()));
                ((ValueViewHolder)holder).timeView.setTextColor(ContextCompat.getColor(context, R.color.dark_gray));
                ((ValueViewHolder)holder).kwhView.setTextColor(ContextCompat.getColor(context, R.color.dark_gray));
                ((ValueViewHolder)holder).powerView.setTextColor(ContextCompat.getColor(context, R.color.dark_gray));
                ((ValueViewHolder)holder).priceView.setTextColor(ContextCompat.getColor(context, R.color.dark_gray));
            }
        }

    }

    /**
     * Values of 1000 or more are divided by 1000 and given a "k" suffix, so 1500 becomes "1.5000k"
     * and 12.3 becomes "12.3000". String.format uses the default locale's decimal separator.
     */
    private String formatPower(float value) {

        if (value >= 1000) {
            value = value / 1000;
            return String.format("%.4f", value) + "k";
        } else
            return String.format("%.4f", value);
    }


    @Override
    public int getItemCount() {
        // This count includes the header row, so an adapter with no readings still reports one
        // item.
        return switches.size();
    }
    /**
     * Holds the root and the four column views of one row, so they are looked up once per inflated
     * view.
     */
    class ValueViewHolder extends RecyclerView.ViewHolder{

        LinearLayout rootLayout;
        TextView timeView;
        TextView kwhView;
        TextView powerView;
        TextView priceView;

        public ValueViewHolder(View itemView) {
            super(itemView);
            rootLayout = (LinearLayout)itemView.findViewById(R.id.show_eq_value_item_root);
            timeView = (TextView)itemView.findViewById(R.id.show_eq_value_time);
            kwhView = (TextView)itemView.findViewById(R.id.show_eq_value_kwh);
            powerView = (TextView)itemView.findViewById(R.id.show_eq_value_w);
            priceView = (TextView)itemView.findViewById(R.id.show_eq_value_price);
        }
    }
}
