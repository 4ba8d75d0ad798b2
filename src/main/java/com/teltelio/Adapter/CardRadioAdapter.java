/*
 * Lists cards with a radio button on each so that one can be chosen. The single choice lives in
 * lastSelectedPosition, and every bind checks a button only when its position equals that value. A
 * tap on the button or anywhere on the row updates the choice, redraws all rows to clear the old
 * check, and broadcasts the new position.
 */
package com.teltelio.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.teltelio.Class.Card;
import com.teltelio.R;
import com.teltelio.Utils.AppConfig;
import com.teltelio.Utils.Utils;

import java.util.ArrayList;

public class CardRadioAdapter extends RecyclerView.Adapter<CardRadioAdapter.CardViewHolder> {
    /**
     * -1 means no card is chosen, so no row is checked until the first tap.
     */
    private int lastSelectedPosition = -1;
    private ArrayList<Card> list;
    private Context context;

    public CardRadioAdapter(Context context, ArrayList<Card> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public CardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CardViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_card_radio, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final CardViewHolder holder, final int position) {
        Card card = list.get(position);

        holder.imageView.setImageResource(Utils.cardResource(context, card.cardType));
        // Shows the mask followed by whatever Card.cardNo holds.
        holder.textViewCardNo.setText(AppConfig.CARD_MASK + card.cardNo);
        holder.textViewExpiry.setText(card.expiryMonth + "/" + card.expiryYear);
        // The check state is set on every bind because recycled holders would otherwise keep a
        // stale check.
        holder.radioButton.setChecked(lastSelectedPosition == position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class CardViewHolder extends RecyclerView.ViewHolder {

        private ConstraintLayout constraintLayout;
        private ImageView imageView;
        private TextView textViewCardNo;
        private TextView textViewExpiry;
        private RadioButton radioButton;

        public CardViewHolder(@NonNull View itemView) {
            super(itemView);
            constraintLayout = itemView.findViewById(R.id.constraintLayout);
            imageView = itemView.findViewById(R.id.imageView);
            textViewCardNo = itemView.findViewById(R.id.textViewCardNo);
            textViewExpiry = itemView.findViewById(R.id.textViewExpiry);
            radioButton = itemView.findViewById(R.id.radioButton);

            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    lastSelectedPosition = getAdapterPosition();
                    notifyDataSetChanged();
                    // The broadcast's action string is the hosting context's class name, with the
                    // extra action "CARD_SELECTION" and the chosen position, for example 2 for the
                    // third row.
                    context.sendBroadcast(new Intent(context.getClass().getName()).putExtra("action", "CARD_SELECTION").putExtra("position", lastSelectedPosition));
                }
            });

            constraintLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Row taps mirror the radio button and are followed by the same position
                    // update, redraw and broadcast.
                    radioButton.setChecked(true);
                    lastSelectedPosition = getAdapterPosition();
                    notifyDataSetChanged();
                    context.sendBroadcast(new Intent(context.getClass().getName()).putExtra("action", "CARD_SELECTION").putExtra("position", lastSelectedPosition));
                }
            });
        }
    }
}
