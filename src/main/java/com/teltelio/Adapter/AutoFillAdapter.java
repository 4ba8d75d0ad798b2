/*
 * Shows a list of strings that narrows as the user types and reports the tapped string to a
 * listener. The full list is kept in list, while rows are drawn from listFiltered. listFiltered
 * starts empty, so nothing appears until getFilter().filter(...) has run once. Filtering does a
 * case-insensitive substring match and hands the result to publishResults, which swaps
 * listFiltered and redraws.
 */
package com.teltelio.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.teltelio.R;

import java.util.ArrayList;
import java.util.List;

public class AutoFillAdapter extends RecyclerView.Adapter<AutoFillAdapter.FilterViewHolder> implements Filterable {

    private ArrayList<String> list = new ArrayList<>();
    /**
     * Backing list for the visible rows. After an empty query it is the same object as list, not a
     * copy.
     */
    private List<String> listFiltered = new ArrayList<>();

    private Context context;
    private FilterAdapterListener listener;

    public AutoFillAdapter(Context context, ArrayList<String> list, FilterAdapterListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
    }

    @NonNull
    @Override
    public FilterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FilterViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_station_id, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final FilterViewHolder holder, final int position) {
        holder.textView.setText(listFiltered.get(position));

        holder.constraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads listFiltered at the bound position, so the reported string is the one
                // shown when the row was last bound.
                listener.onFilterSelected(listFiltered.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return listFiltered.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Android runs performFiltering off the main thread, so the result is built in a
                // local and listFiltered is only assigned in publishResults, on the main thread.
                String charString = charSequence.toString();
                List<String> result;
                if (charString.isEmpty()) {
                    result = list;
                } else {
                    List<String> filteredList = new ArrayList<>();
                    for (String item : list) {

                        // Both sides are lowercased, so typing "ab" matches "xABy". The result
                        // keeps the order of list.
                        if (item.toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(item);
                        }
                    }

                    result = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The cast holds because both branches produce an ArrayList: either list itself or
                // filteredList.
                listFiltered = (ArrayList<String>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Implemented by the host to receive the chosen string.
     */
    public interface FilterAdapterListener {
        void onFilterSelected(String item);
    }

    public class FilterViewHolder extends RecyclerView.ViewHolder {

        private ConstraintLayout constraintLayout;
        private TextView textView;

        public FilterViewHolder(@NonNull View itemView) {
            super(itemView);
            constraintLayout = itemView.findViewById(R.id.constraintLayout);
            textView = itemView.findViewById(R.id.textView);
        }
    }
}
