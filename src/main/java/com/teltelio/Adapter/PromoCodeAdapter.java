/*
 * Binds each PromoCode in the caller's list to one row, showing its code, its amount in the app
 * currency and its date. The adapter holds the caller's list itself, not a copy, so the rows
 * change only after the caller notifies the adapter.
 */
package com.teltelio.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.teltelio.Class.PromoCode;
import com.teltelio.R;
import com.teltelio.Utils.AppConfig;
import com.teltelio.Utils.Utils;

import java.util.ArrayList;

/**
 * Redeemed promo codes: code, amount in the app currency and date.
 */
public class PromoCodeAdapter extends RecyclerView.Adapter<PromoCodeAdapter.PromoCodeViewHolder> {

    /**
     * The caller's list. Each bind reads the entry at the row's position, and its size is the row
     * count.
     */
    private ArrayList<PromoCode> list;
    private Context context;

    public PromoCodeAdapter(Context context, ArrayList<PromoCode> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public PromoCodeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Rows are inflated from the constructor's context with attachToRoot false, because
        // RecyclerView adds each row to the parent itself.
        return new PromoCodeViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_promocode, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PromoCodeViewHolder holder, int position) {
        PromoCode promoCode = list.get(position);

        holder.textViewCode.setText(promoCode.code);
        // The symbol is joined straight onto the formatted number, with no space. For example, a
        // symbol "$" and a formatted amount "10.00" show as "$10.00".
        holder.textViewAmount.setText(AppConfig.currencySymbol() + Utils.currencyFormat(promoCode.amount));
        holder.textViewDate.setText(Utils.localDate(promoCode.dateTime));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class PromoCodeViewHolder extends RecyclerView.ViewHolder {

        private TextView textViewCode;
        private TextView textViewAmount;
        private TextView textViewDate;

        /**
         * Each view is found once, when the holder is created, so every later bind only sets text.
         */
        public PromoCodeViewHolder(@NonNull View itemView) {
            super(itemView);
            textViewCode = itemView.findViewById(R.id.textViewCode);
            textViewAmount = itemView.findViewById(R.id.textViewAmount);
            textViewDate = itemView.findViewById(R.id.textViewDate);
        }
    }
}
