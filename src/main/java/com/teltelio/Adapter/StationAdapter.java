/*
 * Binds Station rows with the reference number, name and address, plus an optional distance line
 * and an optional port-count line. The two flags given to the constructor apply to every row. Rows
 * are inflated from the parent's context, but their strings are read from the constructor's
 * context.
 */
package com.teltelio.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.teltelio.Class.Station;
import com.teltelio.R;

import java.util.ArrayList;

/**
 * Station rows: id, name and address, plus the distance and the port count when asked for. Rows
 * are inflated from the parent's context, since callers may pass a base context.
 */
public class StationAdapter extends RecyclerView.Adapter<StationAdapter.StationViewHolder> {

    private ArrayList<Station> list;
    private Context context;
    /**
     * These are fixed at construction. To change them, a new adapter is needed.
     */
    private boolean showDistance, showPorts;

    public StationAdapter(Context context, ArrayList<Station> list, boolean showDistance, boolean showPorts) {
        this.context = context;
        this.list = list;
        this.showDistance = showDistance;
        this.showPorts = showPorts;
    }

    @NonNull
    @Override
    public StationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Here parent.getContext() is used rather than the constructor's context.
        return new StationViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_station, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull StationViewHolder holder, int position) {
        Station station = list.get(position);

        holder.textViewStationId.setText(station.referNo);
        holder.textViewStationName.setText(station.stationName);
        holder.textViewStationAddress.setText(station.stationAddress);
        // Visibility is set on every bind in both directions. The distance text below is filled
        // even when the view is GONE.
        holder.textViewDistance.setVisibility(showDistance ? View.VISIBLE : View.GONE);
        // The s_miles resource is used as a String.format pattern, with station.distance as its
        // only argument.
        holder.textViewDistance.setText(String.format(context.getString(R.string.s_miles), station.distance));
        holder.textViewPorts.setVisibility(showPorts ? View.VISIBLE : View.GONE);
        // For example, a portQuantity of 4 shows as "4 " followed by the ports string.
        holder.textViewPorts.setText(station.portQuantity + " " + context.getString(R.string.ports));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class StationViewHolder extends RecyclerView.ViewHolder {

        private TextView textViewStationId;
        private TextView textViewStationName;
        private TextView textViewStationAddress;
        private TextView textViewDistance;
        private TextView textViewPorts;

        /**
         * All five views are found once per holder, so both optional views always exist, whether
         * or not they are shown.
         */
        public StationViewHolder(@NonNull View itemView) {
            super(itemView);
            textViewStationId = itemView.findViewById(R.id.textViewStationId);
            textViewStationName = itemView.findViewById(R.id.textViewStationName);
            textViewStationAddress = itemView.findViewById(R.id.textViewStationAddress);
            textViewDistance = itemView.findViewById(R.id.textViewDistance);
            textViewPorts = itemView.findViewById(R.id.textViewPorts);
        }
    }
}
