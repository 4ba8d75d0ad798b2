/*
 * Binds a list of EV objects to rows inflated from layout_ev. Each EVViewHolder looks up its three
 * text views once, and onBindViewHolder fills them from the vehicle at that position. The
 * constructor stores the caller's list reference, so later changes to it show only after the
 * caller notifies the adapter.
 */
package com.teltelio.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.teltelio.Class.EV;
import com.teltelio.EditEVActivity;
import com.teltelio.R;

import java.util.ArrayList;

/**
 * The account's vehicles: year, make and model. A tap opens EditEVActivity with the vehicle as
 * JSON under "ev".
 */
public class EVAdapter extends RecyclerView.Adapter<EVAdapter.EVViewHolder> {

    private ArrayList<EV> list;
    private Context context;

    public EVAdapter(Context context, ArrayList<EV> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public EVViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is still
        // passed so that layout params from the row XML apply.
        return new EVViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_ev, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull EVViewHolder holder, int position) {
        // Declared final so the click listener below can capture this vehicle.
        final EV ev = list.get(position);

        holder.textViewYear.setText(ev.year);
        holder.textViewMake.setText(ev.make);
        holder.textViewModel.setText(ev.model);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new Gson serializes the vehicle at tap time, so the extra reflects the EV's
                // fields at that moment rather than at bind time.
                context.startActivity(new Intent(context, EditEVActivity.class).putExtra("ev", new Gson().toJson(ev)));
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class EVViewHolder extends RecyclerView.ViewHolder {

        private TextView textViewYear;
        private TextView textViewMake;
        private TextView textViewModel;

        public EVViewHolder(@NonNull View itemView) {
            super(itemView);
            textViewYear = itemView.findViewById(R.id.textViewYear);
            textViewMake = itemView.findViewById(R.id.textViewMake);
            textViewModel = itemView.findViewById(R.id.textViewModel);
        }
    }
}
