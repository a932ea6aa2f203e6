/*
 * Binds each Measure of a list to an item_measure row of five text views and reports taps by
 * adapter position. The list reference given to the constructor is used as it is, so the caller
 * changes that list in place and then notifies the adapter. The context supplies the localized
 * labels that are built into the angle and location lines.
 */
package com.zalbetia.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalbetia.data.Measure;
import com.zalbetia.laserlevelpro.R;

import java.util.List;

/**
 * One row per stored measure: its title, date, angles, address (or coordinates) and note.
 */
public class MeasureListAdapter extends RecyclerView.Adapter<MeasureListAdapter.ViewHolder> {

    public interface OnRecyclerViewMeasureClickListener {
        void itemMeasureClicked(View view, int position);
    }

    /**
     * Kept beside the inflater because onBindViewHolder reads string resources for every row it
     * binds.
     */
    private final Context context;
    private final LayoutInflater inflater;
    private final List<Measure> measures;
    private OnRecyclerViewMeasureClickListener clickListener;

    /**
     * @param type the list type of MeasureListActivity's "data" extra; only 0, the photo-angle
     *             records, exists, and its rows are all this adapter shows
     */
    public MeasureListAdapter(Context context, List<Measure> measures, int type) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.measures = measures;
    }

    public void setClickListener(OnRecyclerViewMeasureClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_measure, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Measure m = measures.get(position);
        holder.tvTitle.setText(m.getTitle());
        holder.tvDate.setText(m.getFormattedDate());
        // Numbers are appended with Java's double formatting. With anglePhoto 12.5, azimuth 270
        // and bearing "W", the line reads the angle label, ": 12.5°, ", then the azimuth label, ":
        // 270.0° W, ", and so on through roll.
        holder.tvAngles.setText(context.getString(R.string.angle) + ": " + m.getAnglePhoto() + "°, "
                + context.getString(R.string.azimuth) + ": " + m.getAngleAzimuth() + "° " + m.getBearing() + ", "
                + context.getString(R.string.pitch) + ": " + m.getAnglePitch() + "°, "
                + context.getString(R.string.roll) + ": " + m.getAngleRoll() + "°");
        // A null or empty address falls back to the raw coordinates, so a measure saved without an
        // address still shows where it was taken.
        if (m.getAddress() != null && !m.getAddress().isEmpty()) {
            holder.tvLocation.setText(m.getAddress());
        } else {
            holder.tvLocation.setText(context.getString(R.string.latitude) + ": " + m.getLatitude() + "°, "
                    + context.getString(R.string.longitude) + ": " + m.getLongitude() + "°, "
                    + context.getString(R.string.altitude) + ": " + m.getAltitude() + "m");
        }
        holder.tvNote.setText(m.getNote());
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty instead of throwing.
        return measures == null ? 0 : measures.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView tvTitle, tvDate, tvAngles, tvLocation, tvNote;

        ViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvItemTitle);
            tvDate = itemView.findViewById(R.id.tvItemDate);
            tvAngles = itemView.findViewById(R.id.tvItemAngles);
            tvLocation = itemView.findViewById(R.id.tvItemLocation);
            tvNote = itemView.findViewById(R.id.tvItemNote);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A row that is leaving, or whose data changed before the next layout, reports
            // NO_POSITION, and its tap is ignored.
            if (clickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                clickListener.itemMeasureClicked(v, getAdapterPosition());
            }
        }
    }
}
