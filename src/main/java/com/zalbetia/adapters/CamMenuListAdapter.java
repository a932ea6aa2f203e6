/*
 * Fills a RecyclerView with one text row per string in values, painting the row at
 * selectedPosition amber and every other row white, and passes taps to an optional listener with
 * the tapped adapter position. The caller owns selectedPosition and type. After changing
 * selectedPosition it must ask for a rebind, for example with notifyDataSetChanged, or the colours
 * stay where they were. swap replaces the whole list and rebinds every row.
 */
package com.zalbetia.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalbetia.laserlevelpro.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per value of a camera menu (white balance, focus, scene or color effect); the selected
 * value stands out.
 */
public class CamMenuListAdapter extends RecyclerView.Adapter<CamMenuListAdapter.ViewHolder> {

    public interface OnRecyclerViewCamListener {
        void itemCamMenuClicked(View view, int position);
    }

    private static final int COLOR_SELECTED = Color.rgb(255, 193, 7);
    private static final int COLOR_NORMAL = Color.WHITE;

    /** One of CameraMenuController's MENU_* constants. */
    public int type;
    /**
     * -1 matches no row, so nothing is highlighted until a caller sets a position between 0 and
     * getItemCount() - 1.
     */
    public int selectedPosition = -1;
    private final LayoutInflater inflater;
    private List<String> values;
    private OnRecyclerViewCamListener clickListener;

    public CamMenuListAdapter(Context context, List<String> values, int type) {
        this.inflater = LayoutInflater.from(context);
        this.values = values;
        this.type = type;
    }

    public void setClickListener(OnRecyclerViewCamListener clickListener) {
        this.clickListener = clickListener;
    }

    public void swap(List<String> values) {
        // A null list becomes an empty one, so onBindViewHolder never reads through null after a
        // swap.
        this.values = values != null ? values : new ArrayList<String>();
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_cam_menu, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.tvValue.setText(values.get(position));
        holder.tvValue.setTextColor(position == selectedPosition ? COLOR_SELECTED : COLOR_NORMAL);
    }

    @Override
    public int getItemCount() {
        return values == null ? 0 : values.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView tvValue;

        ViewHolder(View itemView) {
            super(itemView);
            // The cast requires the root of item_cam_menu to be a TextView; any other root throws
            // ClassCastException here.
            tvValue = (TextView) itemView;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition() is NO_POSITION while the row is being removed or the data
            // changed before the next layout, so such taps are dropped rather than reported with a
            // stale index.
            if (clickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                clickListener.itemCamMenuClicked(v, getAdapterPosition());
            }
        }
    }
}
