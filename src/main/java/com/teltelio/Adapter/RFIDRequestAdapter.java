/*
 * Shows one row per RFIDRequest, with its order id, card count and request date. onBindViewHolder
 * takes the entry at the row's position and writes three text views, which the holder looked up
 * once when it was created.
 */
package com.teltelio.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.teltelio.Class.RFIDRequest;
import com.teltelio.R;
import com.teltelio.Utils.Utils;

import java.util.ArrayList;

/**
 * RFID card orders: order id, number of cards and the date of the request.
 */
public class RFIDRequestAdapter extends RecyclerView.Adapter<RFIDRequestAdapter.RFIDRequestViewHolder> {

    /**
     * This is the caller's list, not a copy. getItemCount reports its current size.
     */
    private ArrayList<RFIDRequest> list;
    private Context context;

    public RFIDRequestAdapter(Context context, ArrayList<RFIDRequest> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public RFIDRequestViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row layout is inflated from the constructor's context and is not attached to the
        // parent. RecyclerView attaches it.
        return new RFIDRequestViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_rfid_request, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RFIDRequestViewHolder holder, int position) {
        RFIDRequest rfidRequest = list.get(position);

        holder.textViewOrderId.setText(rfidRequest.orderId);
        // String.valueOf turns the count into text. TextView.setText given an int would treat it
        // as a string resource id instead.
        holder.textViewCount.setText(String.valueOf(rfidRequest.count));
        // The stored request time is shown through Utils.localDate, the same formatting the other
        // lists use for their dates.
        holder.textViewDate.setText(Utils.localDate(rfidRequest.dateTime));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class RFIDRequestViewHolder extends RecyclerView.ViewHolder {

        private TextView textViewOrderId;
        private TextView textViewCount;
        private TextView textViewDate;

        /**
         * The three views are found once here, so recycled holders keep their references and each
         * bind only replaces the text.
         */
        public RFIDRequestViewHolder(@NonNull View itemView) {
            super(itemView);
            textViewOrderId = itemView.findViewById(R.id.textViewOrderId);
            textViewCount = itemView.findViewById(R.id.textViewCount);
            textViewDate = itemView.findViewById(R.id.textViewDate);
        }
    }
}
