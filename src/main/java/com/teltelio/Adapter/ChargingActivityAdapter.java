/*
 * Shows charging sessions in a paged list with an optional loading row at the end. The loading row
 * is a blank ChargingActivity appended to the same list, and isLoadingAdded tells getItemViewType
 * to treat the last position as that footer. addLoadingFooter and removeLoadingFooter must be
 * called in pairs so the flag and the list agree. Tapping a session row opens its details screen
 * with the session passed as JSON, and setItem replaces a session in place by sessionId.
 */
package com.teltelio.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.teltelio.ChargingActivityInfoActivity;
import com.teltelio.Class.ChargingActivity;
import com.teltelio.R;
import com.teltelio.Utils.Utils;

import java.util.ArrayList;

public class ChargingActivityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int ITEM = 0;
    private static final int LOADING = 1;
    private ArrayList<ChargingActivity> activityList = new ArrayList<>();
    private Context context;
    /**
     * True while the last list entry is the placeholder footer rather than a real session.
     */
    private boolean isLoadingAdded = false;

    public ChargingActivityAdapter(Context context, ArrayList<ChargingActivity> activityList) {
        this.context = context;
        this.activityList = activityList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Stays null for any view type other than ITEM or LOADING.
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case ITEM:
                viewHolder = getViewHolder(parent, layoutInflater);
                break;
            case LOADING:
                viewHolder = new LoadingViewHolder(layoutInflater.inflate(R.layout.layout_progress, parent, false));
                break;
        }
        return viewHolder;
    }

    private RecyclerView.ViewHolder getViewHolder(ViewGroup parent, LayoutInflater layoutInflater) {
        return new ActivityViewHolder(layoutInflater.inflate(R.layout.layout_charging_activity, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The entry is read before the type switch, so for the footer it is the blank placeholder
        // and goes unused.
        final ChargingActivity chargingActivity = activityList.get(position);
        switch (getItemViewType(position)) {
            case ITEM:
                ActivityViewHolder activityViewHolder = (ActivityViewHolder) holder;
                activityViewHolder.textViewStationId.setText(chargingActivity.referNo);
                activityViewHolder.textViewDate.setText(Utils.localDate(chargingActivity.startTime));
                activityViewHolder.textViewDuration.setText(Utils.hHMMSS(chargingActivity.duration));
                // The price is the symbol Utils.currencySymbol chooses from the code and symbol,
                // followed by the formatted total.
                activityViewHolder.textViewPrice.setText(Utils.currencySymbol(chargingActivity.currencyCode, chargingActivity.currencySymbol) + Utils.currencyFormat(chargingActivity.total));

                activityViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ChargingActivityInfoActivity.class);
                        // The whole session is serialized with Gson so the next screen can rebuild
                        // it from the "chargingActivity" extra.
                        intent.putExtra("chargingActivity", new Gson().toJson(chargingActivity));
                        context.startActivity(intent);
                    }
                });
                break;

            case LOADING:
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // For example, with 11 entries and the footer added, position 10 is LOADING and positions
        // 0 to 9 are ITEM.
        return (position == activityList.size() - 1 && isLoadingAdded) ? LOADING : ITEM;
    }

    @Override
    public int getItemCount() {
        return activityList.size();
    }

    /**
     * Replaces the first entry whose sessionId equals the given one and redraws; if none matches,
     * nothing changes.
     */
    public void setItem(ChargingActivity activity) {
        for (int i = 0; i < activityList.size(); i++) {
            if (activityList.get(i).sessionId.equals(activity.sessionId)) {
                activityList.set(i, activity);
                notifyDataSetChanged();
                break;
            }
        }
    }

    public void addLoadingFooter() {
        isLoadingAdded = true;
        // The placeholder is a default ChargingActivity, so it adds one to getItemCount while it
        // is present.
        activityList.add(new ChargingActivity());
        notifyItemInserted(activityList.size() - 1);
    }

    public void removeLoadingFooter() {
        isLoadingAdded = false;
        // Assumes the last entry is the footer added by addLoadingFooter and removes it by
        // position, so the list must not be empty.
        int position = activityList.size() - 1;
        ChargingActivity result = activityList.get(position);
        if (result != null) {
            activityList.remove(position);
            notifyItemRemoved(position);
        }
    }

    protected class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class ActivityViewHolder extends RecyclerView.ViewHolder {

        private CardView cardView;
        private TextView textViewStationId;
        private TextView textViewDate;
        private TextView textViewDuration;
        private TextView textViewPrice;

        public ActivityViewHolder(@NonNull View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.cardView);
            textViewStationId = itemView.findViewById(R.id.textViewStationId);
            textViewDate = itemView.findViewById(R.id.textViewDate);
            textViewDuration = itemView.findViewById(R.id.textViewDuration);
            textViewPrice = itemView.findViewById(R.id.textViewPrice);
        }
    }
}
