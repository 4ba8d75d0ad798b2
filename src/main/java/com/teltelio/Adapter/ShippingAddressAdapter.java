/*
 * Lists saved shipping addresses as a single-choice list and lets the user delete one after
 * confirming. The selected row is kept as an index in lastSelectedPosition, which onBindViewHolder
 * reads to check one radio button. Both a selection and a successful server-side removal are sent
 * as a broadcast whose action is the hosting context's class name. The extras say which event
 * happened and at which position. The list itself is never changed here: the receiver must remove
 * the entry, and lastSelectedPosition has already been shifted to match that removal.
 */
package com.teltelio.Adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.teltelio.API.ApiClient;
import com.teltelio.API.ApiInterface;
import com.teltelio.API.StatusResponse;
import com.teltelio.Class.ShippingAddress;
import com.teltelio.Class.User;
import com.teltelio.R;
import com.teltelio.Utils.Alert;
import com.teltelio.Utils.AppConfig;
import com.teltelio.Utils.Utils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Single-choice list of saved shipping addresses. A selection is broadcast to the hosting screen
 * with action AppConfig.SELECT, a removal on the server with AppConfig.DELETE; both carry
 * "position". The hosting screen removes the row from the list itself.
 */
public class ShippingAddressAdapter extends RecyclerView.Adapter<ShippingAddressAdapter.ShippingAddressViewHolder> {

    /**
     * -1 means no row is selected. It is set only by the select listener and by remove, and it is
     * an index into list, not an address id.
     */
    private int lastSelectedPosition = -1;
    private ArrayList<ShippingAddress> list;
    private Context context;

    public ShippingAddressAdapter(Context context, ArrayList<ShippingAddress> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public ShippingAddressViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ShippingAddressViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_shipping_address, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ShippingAddressViewHolder holder, int position) {
        // Builds one comma-separated line from the address fields, in a fixed order from the first
        // address line to the country.
        ShippingAddress address = list.get(position);

        StringBuilder text = new StringBuilder();
        // Null and empty parts are skipped, so there are no doubled commas. For example, "1 Main
        // St", null, "", "Springfield" gives "1 Main St, Springfield".
        for (String part : new String[]{address.addressLine1, address.addressLine2, address.district, address.city, address.state, address.zipCode, address.country}) {
            if (part != null && part.length() > 0) {
                // A separator is added only when text already holds a part, so the line never
                // starts with ", ".
                text.append(text.length() > 0 ? ", " : "").append(part);
            }
        }
        holder.textViewAddress.setText(text);
        // The checked state is set both ways on each bind, because a recycled holder may still
        // show the check from another row.
        holder.radioButton.setChecked(lastSelectedPosition == position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ShippingAddressViewHolder extends RecyclerView.ViewHolder {

        private RadioButton radioButton;
        private TextView textViewAddress;
        private ImageButton imageButtonDelete;

        public ShippingAddressViewHolder(@NonNull View itemView) {
            super(itemView);
            radioButton = itemView.findViewById(R.id.radioButton);
            textViewAddress = itemView.findViewById(R.id.textViewAddress);
            imageButtonDelete = itemView.findViewById(R.id.imageButtonDelete);

            // The row and its radio button share this listener, so tapping anywhere on the row
            // selects it.
            View.OnClickListener select = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition returns RecyclerView.NO_POSITION, which is -1, when the
                    // row has no current adapter position. That value would then be stored and
                    // broadcast.
                    lastSelectedPosition = getAdapterPosition();
                    // Rebinding every row unchecks the row that was selected before, since only
                    // the new index matches in onBindViewHolder.
                    notifyDataSetChanged();
                    // The action is the hosting context's class name, so a receiver filtering on
                    // its own class name gets it. The extras carry SELECT and the chosen index.
                    context.sendBroadcast(new Intent(context.getClass().getName()).putExtra("action", AppConfig.SELECT).putExtra("position", lastSelectedPosition));
                }
            };
            radioButton.setOnClickListener(select);
            itemView.setOnClickListener(select);

            imageButtonDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The position is read when delete is tapped and passed on unchanged after the
                    // dialog is confirmed.
                    final int position = getAdapterPosition();
                    new AlertDialog.Builder(context, R.style.AlertDialogStyle)
                            .setMessage(context.getString(R.string.do_you_want_to_remove_shipping_address))
                            .setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The dialog is dismissed before the request starts, so only
                                    // the progress indicator is left showing.
                                    dialog.cancel();
                                    remove(v, position);
                                }
                            })
                            .setNegativeButton(context.getString(R.string.cancel), null).show();
                }
            });
        }
    }

    /**
     * Removes the address at position on the server, then tells the hosting screen to drop it.
     */
    private void remove(final View v, final int position) {
        // When offline, no request is made and a snackbar on the tapped view reports it.
        if (Utils.isOnline(context)) {
            Alert.showProgress(context);
            // The server call uses the address id of the entry at the captured position, plus a
            // timestamp from AppConfig.
            ApiClient.getAuthClient().create(ApiInterface.class).removeShippingAddress(list.get(position).addressId, AppConfig.timestamp()).enqueue(new Callback<StatusResponse>() {
                @Override
                public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                    Alert.hideProgress();
                    if (response.isSuccessful()) {
                        Utils.printResponseTime(response);
                        // An HTTP success still needs status 200 in the body. Any other status
                        // shows a generic error and leaves the selection unchanged.
                        if (response.body().getStatus() == 200) {
                            // The selection follows its address across the removal.
                            if (lastSelectedPosition == position) {
                                lastSelectedPosition = -1;
                            } else if (lastSelectedPosition > position) {
                                // Rows after the removed one move up by one once the host drops
                                // it. For example, with row 3 selected and row 1 removed, the
                                // selection becomes row 2.
                                lastSelectedPosition--;
                            }
                            Toast.makeText(context, context.getString(R.string.shipping_address_removed_successfully), Toast.LENGTH_SHORT).show();
                            // The position sent is the one removed. The hosting screen deletes
                            // that entry and refreshes the list.
                            context.sendBroadcast(new Intent(context.getClass().getName()).putExtra("action", AppConfig.DELETE).putExtra("position", position));
                        } else {
                            Alert.alertOkButton(context, null, context.getString(R.string.somthing_went_wrong));
                        }
                    } else if (response.code() == 401) {
                        // An HTTP 401 clears the stored user and shows a session-expired alert
                        // that finishes the screen.
                        User.clear(context);
                        Alert.alertOkButtonWithFinishActivity(context, null, context.getString(R.string.session_expired));
                    } else {
                        Alert.snackbarOk(v, context.getString(R.string.server_failed));
                    }
                }

                @Override
                public void onFailure(Call<StatusResponse> call, Throwable t) {
                    // A network or parsing failure only hides the progress indicator and reports
                    // the server failure on the tapped view.
                    Alert.hideProgress();
                    Alert.snackbarOk(v, context.getString(R.string.server_failed));
                }
            });
        } else {
            Alert.snackbarOk(v, context.getString(R.string.no_internet_connection));
        }
    }
}
