/*
 * Renders the account menu as a list of icon-and-title rows and turns a tap on a row into a screen
 * launch. Each row's Menu entry supplies the drawable, tinted white through
 * Utils.getFilteredDrawable, and the title. The click handler then picks the target activity by
 * comparing that title with localized string resources, so routing depends on menu titles matching
 * those strings exactly. A title that matches none of the branches does nothing when tapped.
 */
package com.teltelio.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.teltelio.ArkkSoftWebViewActivity;
import com.teltelio.ChangePasswordActivity;
import com.teltelio.Class.Menu;
import com.teltelio.Class.User;
import com.teltelio.EVListActivity;
import com.teltelio.MyProfileActivity;
import com.teltelio.PromoCodeActivity;
import com.teltelio.PromoCodeHistoryActivity;
import com.teltelio.R;
import com.teltelio.RFIDListActivity;
import com.teltelio.RFIDRequestListActivity;
import com.teltelio.Utils.Utils;

import java.util.ArrayList;

public class AccountAdapter extends RecyclerView.Adapter<AccountAdapter.AccountViewHolder> {

    /**
     * Replaced by the constructor's list, which the adapter uses by reference rather than copying,
     * so changes made to it elsewhere need a notify call before they show.
     */
    private ArrayList<Menu> list = new ArrayList<>();
    private Context context;

    public AccountAdapter(Context context, ArrayList<Menu> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public AccountViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AccountViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_account, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull AccountViewHolder holder, int position) {
        holder.imageView.setImageDrawable(Utils.getFilteredDrawable(context, list.get(position).image, R.color.colorWhite));
        holder.textView.setText(list.get(position).title);

        // A fresh listener is set on every bind, replacing the one left from the row's previous
        // position when the holder is recycled.
        holder.constraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routing is by displayed text. For example, a row titled with R.string.promocode
                // opens PromoCodeActivity, so renaming a string resource or a menu title without
                // the other breaks the link.
                if (list.get(position).title.equals(context.getString(R.string.my_profile))) {
                    context.startActivity(new Intent(context, MyProfileActivity.class));
                } else if (list.get(position).title.equals(context.getString(R.string.my_ev))) {
                    context.startActivity(new Intent(context, EVListActivity.class));
                } else if (list.get(position).title.equals(context.getString(R.string.manage_card))) {
                    // The card screen is a web view launched with the user's stored card number as
                    // "identification" and the action "manage_card". It reads User.additionalInfo,
                    // which must already be populated.
                    context.startActivity(new Intent(context, ArkkSoftWebViewActivity.class).putExtra("identification", User.additionalInfo.cardNumber).putExtra("action", "manage_card"));
                } else if (list.get(position).title.equals(context.getString(R.string.manage_rfid_cards))) {
                    context.startActivity(new Intent(context, RFIDListActivity.class));
                } else if (list.get(position).title.equals(context.getString(R.string.rfid_requests))) {
                    context.startActivity(new Intent(context, RFIDRequestListActivity.class));
                } else if (list.get(position).title.equals(context.getString(R.string.promocode))) {
                    context.startActivity(new Intent(context, PromoCodeActivity.class));
                } else if (list.get(position).title.equals(context.getString(R.string.promocode_history))) {
                    context.startActivity(new Intent(context, PromoCodeHistoryActivity.class));
                } else if (list.get(position).title.equals(context.getString(R.string.change_password))) {
                    context.startActivity(new Intent(context, ChangePasswordActivity.class));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holds the row container, icon and title views, looked up once from layout_account.
     */
    public class AccountViewHolder extends RecyclerView.ViewHolder {

        private ConstraintLayout constraintLayout;
        private ImageView imageView;
        private TextView textView;

        public AccountViewHolder(@NonNull View itemView) {
            super(itemView);
            constraintLayout = itemView.findViewById(R.id.constraintLayout);
            imageView = itemView.findViewById(R.id.imageView);
            textView = itemView.findViewById(R.id.textView);
        }
    }
}
