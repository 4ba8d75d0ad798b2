/*
 * Serves autocomplete rows from resultList instead of ArrayAdapter's own storage, because getCount
 * and getItem both read resultList. The filter fills a fresh list from geocoder results, and
 * publishResults swaps it in and notifies the view. Each query replaces the earlier suggestions
 * rather than merging with them.
 */
package com.teltelio.Adapter;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Place suggestions for the typed text, one address line per match, found by the platform
 * Geocoder. The row layout's root must be a TextView.
 */
public class GooglePlacesAutocompleteAdapter extends ArrayAdapter<String> implements Filterable {

    /**
     * Starts empty, so getCount returns 0 before the first query completes.
     */
    private ArrayList<String> resultList = new ArrayList<>();
    private Geocoder geocoder;

    public GooglePlacesAutocompleteAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        geocoder = new Geocoder(context);
    }

    @Override
    public int getCount() {
        return resultList.size();
    }

    @Override
    public String getItem(int index) {
        return resultList.get(index);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            // Runs on a worker thread, so the blocking Geocoder call is safe here.
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                ArrayList<String> list = new ArrayList<>();
                if (constraint != null) {
                    try {
                        // At most 5 matches are requested, and each one contributes only its first
                        // address line.
                        for (Address address : geocoder.getFromLocationName(constraint.toString(), 5)) {
                            list.add(address.getAddressLine(0));
                        }
                    } catch (IOException e) {
                    }
                }
                // A null constraint or an IOException leaves the list empty, so getCount returns 0
                // and no suggestions appear.
                FilterResults filterResults = new FilterResults();
                filterResults.values = list;
                filterResults.count = list.size();
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The cast relies on performFiltering always storing an ArrayList<String> in
                // values.
                resultList = (ArrayList<String>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
