/*
 * Lists saved payment cards and lets the user delete one after confirming. Binding shows the brand
 * icon, a masked number built from AppConfig.CARD_MASK plus the last digits, and the expiry. The
 * delete button opens a dialog; on Yes, remove() checks connectivity, shows a progress indicator
 * and calls deleteWorldPayCard with the card's payment account id. Only a body status of 200
 * removes the row locally; every other outcome leaves the list as is and shows a message.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.teltelio.API.ApiClient;
import com.teltelio.API.ApiInterface;
import com.teltelio.API.ArkkCard;
import com.teltelio.API.StatusResponse;
import com.teltelio.Class.User;
import com.teltelio.R;
import com.teltelio.Utils.Alert;
import com.teltelio.Utils.AppConfig;
import com.teltelio.Utils.Utils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CardAdapter extends RecyclerView.Adapter<CardAdapter.CardViewHolder> {

    /**
     * Shared with the caller by reference, so a successful delete removes the entry from this same
     * list.
     */
    private ArrayList<ArkkCard> list = new ArrayList<>();
    private Context context;

    public CardAdapter(Context context, ArrayList<ArkkCard> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public CardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CardViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_card, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CardViewHolder holder, int position) {
        final ArkkCard card = list.get(position);

        holder.imageView.setImageResource(Utils.cardResource(context,card.getBrand()));
        // For example, a card ending 4242 shows as CARD_MASK followed by 4242.
        holder.textViewCardNo.setText(AppConfig.CARD_MASK + card.getLastDigits());
        holder.textViewExpiry.setText(card.getExpirationMonth() + "/" + card.getExpirationYear());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class CardViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private TextView textViewCardNo;
        private TextView textViewExpiry;
        private ImageButton imageButtonDelete;

        public CardViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
            textViewCardNo = itemView.findViewById(R.id.textViewCardNo);
            textViewExpiry = itemView.findViewById(R.id.textViewExpiry);
            imageButtonDelete = itemView.findViewById(R.id.imageButtonDelete);

            imageButtonDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Taken when the delete button is tapped, before the dialog opens, and reused
                    // for both the id lookup and the later removal.
                    final int position = getAdapterPosition();
                    new AlertDialog.Builder(context, R.style.AlertDialogStyle)
                            .setMessage(context.getString(R.string.do_you_want_to_remove_card))
                            .setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    remove(v, position, list.get(position).getPaymentAccountId());
                                }
                            })
                            .setNegativeButton(context.getString(R.string.cancel), null).show();
                }
            });
        }
    }

    private void remove(View v, final int position, String cardId) {
        if (Utils.isOnline(context)) {
            Alert.showProgress(context);
            Call<StatusResponse> call = ApiClient.getAuthClient().create(ApiInterface.class).deleteWorldPayCard(cardId);
            call.enqueue(new Callback<StatusResponse>() {
                @Override
                public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                    Alert.hideProgress();
                    if (response.isSuccessful()) {
                        Utils.printResponseTime(response);
                        // Success is read from the body status, not the HTTP code, because a 2xx
                        // response can still carry a non-200 status and a message.
                        if (response.body().getStatus() == 200) {
                            list.remove(position);
                            notifyDataSetChanged();
                            // When the last card is gone, a broadcast whose action string is the
                            // hosting context's class name carries "DELETE" for a receiver
                            // registered under that name.
                            if (list.size() == 0) {
                                context.sendBroadcast(new Intent(context.getClass().getName()).putExtra("action", "DELETE"));
                            }
                            Toast.makeText(context, context.getString(R.string.card_removed_successfully), Toast.LENGTH_SHORT).show();
                        } else if (response.body().getMessage().equalsIgnoreCase("Record Not Found")) {
                            Alert.alertOkButton(context, null, context.getString(R.string.record_not_found));
                        } else if (response.body().getMessage().equalsIgnoreCase("Card Exists In AutoReload")) {
                            Alert.alertOkButton(context, null, context.getString(R.string.card_exists_in_autorelad));
                        } else {
                            Alert.alertOkButton(context, null, context.getString(R.string.somthing_went_wrong));
                        }
                    } else {
                        // On HTTP 401, stored user data is cleared through User.clear before the
                        // session-expired alert is shown.
                        if (response.code() == 401) {
                            User.clear(context);
                            Alert.alertOkButtonWithFinishActivity(context, null, context.getString(R.string.session_expired));
                        } else {
                            Alert.snackbarOk(v, context.getString(R.string.somthing_went_wrong));
                        }
                    }
                }

                // Network errors and unreadable responses end here. The progress indicator is
                // hidden on this path as well as in onResponse.
                @Override
                public void onFailure(Call<StatusResponse> call, Throwable t) {
                    Alert.hideProgress();
                    Alert.snackbarOk(v, context.getString(R.string.server_failed));
                }
            });
        } else {
            // When offline, no request is made and only a snackbar is shown.
            Alert.snackbarOk(v, context.getString(R.string.no_internet_connection));
        }
    }
}
