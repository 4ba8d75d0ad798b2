/*
 * Fills one row per RFIDListResponse.Item with the card's hex id and its card type.
 * onBindViewHolder reads both values from the entry at the row's position, and the holder finds
 * its two text views once, when it is created.
 */
package com.teltelio.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.teltelio.API.RFIDListResponse;
import com.teltelio.R;

import java.util.ArrayList;

/**
 * RFID cards of one status: card id and card type.
 */
public class RFIDCardAdapter extends RecyclerView.Adapter<RFIDCardAdapter.RFIDCardViewHolder> {

    /**
     * This is the caller's list, held by reference. Changes to it appear only after the caller
     * notifies the adapter.
     */
    private ArrayList<RFIDListResponse.Item> list;
    private Context context;

    public RFIDCardAdapter(Context context, ArrayList<RFIDListResponse.Item> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public RFIDCardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated from the constructor's context and is not attached to the parent,
        // since RecyclerView attaches it.
        return new RFIDCardViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_rfid_card, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RFIDCardViewHolder holder, int position) {
        // Both text views read the same list entry, one for the hex id and one for the card type.
        holder.textViewCardID.setText(list.get(position).getRfidHex());
        holder.textViewCardName.setText(list.get(position).getCardType());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class RFIDCardViewHolder extends RecyclerView.ViewHolder {

        private TextView textViewCardID;
        private TextView textViewCardName;

        public RFIDCardViewHolder(@NonNull View itemView) {
            super(itemView);
            textViewCardID = itemView.findViewById(R.id.textViewCardID);
            textViewCardName = itemView.findViewById(R.id.textViewCardName);
        }
    }
}
