/*
 * Shows one reservation per Station row: the reservation id, the station's reference number, name
 * and address, the reserved port and the end time. Every field is set again on each bind, so a
 * recycled row never keeps text from the station it showed before.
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
import com.teltelio.Utils.Utils;

import java.util.ArrayList;

/**
 * Reservation rows. Each Station carries one reservation: its id, port and end time beside the
 * station's id, name and address.
 */
public class ReservationAdapter extends RecyclerView.Adapter<ReservationAdapter.ReservationViewHolder> {

    /**
     * The caller's list of stations. Each one carries its own reservation fields.
     */
    private ArrayList<Station> list;
    private Context context;

    public ReservationAdapter(Context context, ArrayList<Station> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public ReservationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated from the constructor's context with attachToRoot false.
        return new ReservationViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_reservation, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ReservationViewHolder holder, int position) {
        Station station = list.get(position);

        holder.textViewReservationId.setText(station.reservationId);
        // The station's referNo is what fills the field laid out as the station id.
        holder.textViewStationId.setText(station.referNo);
        holder.textViewStationName.setText(station.stationName);
        holder.textViewStationAddress.setText(station.stationAddress);
        // reservedPortName is shown as text exactly as it is stored.
        holder.textViewPort.setText(station.reservedPortName);
        // The end time goes through Utils.localDate before it is shown.
        holder.textViewEndTime.setText(Utils.localDate(station.reservationEndTime));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ReservationViewHolder extends RecyclerView.ViewHolder {

        private TextView textViewReservationId;
        private TextView textViewStationId;
        private TextView textViewStationName;
        private TextView textViewStationAddress;
        private TextView textViewPort;
        private TextView textViewEndTime;

        /**
         * All six views are looked up once, when the holder is created, and reused on every bind.
         */
        public ReservationViewHolder(@NonNull View itemView) {
            super(itemView);
            textViewReservationId = itemView.findViewById(R.id.textViewReservationId);
            textViewStationId = itemView.findViewById(R.id.textViewStationId);
            textViewStationName = itemView.findViewById(R.id.textViewStationName);
            textViewStationAddress = itemView.findViewById(R.id.textViewStationAddress);
            textViewPort = itemView.findViewById(R.id.textViewPort);
            textViewEndTime = itemView.findViewById(R.id.textViewEndTime);
        }
    }
}
