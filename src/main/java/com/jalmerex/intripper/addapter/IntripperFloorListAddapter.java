/*
 * Draws one row per floor in a floor picker list. Each row shows the floor name in blue for the
 * user's floor and in orange otherwise, and its inner container is 45dp square for the selected
 * floor and 40dp otherwise. Inflated rows are reused, and their child views are cached in a
 * ViewHolder stored as the view tag. The list, selected floor and user floor are fixed at
 * construction. Only the five-argument constructor sets them.
 */
package com.jalmerex.intripper.addapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalmerex.intripper.R;
import com.jalmerex.intripper.common.Utils;
import com.jalmerex.intripper.model.FloorInfo;

import java.util.ArrayList;

public class IntripperFloorListAddapter extends ArrayAdapter<FloorInfo> {
    /**
     * getCount, getItem and getView read this field rather than the superclass's storage.
     */
    private ArrayList<FloorInfo> data;
    /**
     * Both values are compared with FloorInfo.getFloorNumber(), not with list positions.
     */
    private int selectedFloor;
    private int userFloor;
    private Context context;

    public IntripperFloorListAddapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    public IntripperFloorListAddapter(Context context, int textViewResourceId, ArrayList<FloorInfo> objects, int selectedfloor, int UserFloor) {
        super(context, textViewResourceId, objects);
        this.data = objects;
        this.selectedFloor = selectedfloor;
        this.userFloor = UserFloor;
        this.context = context;
    }

    /**
     * Caches the child views found on first inflation, so recycled rows skip findViewById;
     * viewData records the floor number last bound to the row.
     */
    static public class ViewHolder {
        public TextView floorNumber;
        public RelativeLayout floorNumberContainer;
        public RelativeLayout innerFloorContainer;
        public View separator;
        public int viewData;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public FloorInfo getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // ArrayAdapter's implementation returns the position itself.
        return super.getItemId(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View itemView = convertView;
        // A new row is inflated only when the list offers no recycled view.
        if (itemView == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            itemView = vi.inflate(R.layout.intripper_floor_list_item_layout, null);
            holder = new ViewHolder();
            holder.floorNumber = (TextView) itemView

                    .findViewById(R.id.floorNumber);
            holder.floorNumberContainer = (RelativeLayout) itemView.findViewById(R.id.floorNumberContainer);
            holder.innerFloorContainer = (RelativeLayout) itemView.findViewById(R.id.innerFloorContainer);
            holder.separator = itemView.findViewById(R.id.separator);
            itemView.setTag(holder);
        } else {
            // A recycled row carries the holder attached by setTag when it was first inflated.
            holder = (ViewHolder) itemView.getTag();
        }


        String floorLabel = data.get(position).getName();

        // The colour check and the size check below are independent, so a row can be both the
        // user's floor and the selected floor.
        if (data.get(position).getFloorNumber() == userFloor) {
            holder.floorNumber.setText(floorLabel);
            holder.floorNumber.setTextColor(this.getContext().getResources().getColor(R.color.intripper_blue_color));
        } else {

            holder.floorNumber.setText(floorLabel);
            holder.floorNumber.setTextColor(this.getContext().getResources().getColor(R.color.intripper_orange_text_color));
        }
        if (data.get(position).getFloorNumber() == selectedFloor) {
            // Layout params are replaced on every bind, so a recycled row never keeps the size it
            // had for a previous floor.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(Utils.dpToPx(context, 45), Utils.dpToPx(context, 45));
            holder.innerFloorContainer.setLayoutParams(lp);
        } else {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(Utils.dpToPx(context, 40), Utils.dpToPx(context, 40));
            holder.innerFloorContainer.setLayoutParams(lp);
        }
        // Each bind overwrites this, so it always matches the floor currently shown.
        holder.viewData = data.get(position).getFloorNumber();
        return itemView;
    }


}
