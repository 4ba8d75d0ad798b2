/*
 * Every load goes through loadPage. It checks connectivity, then makes one request for cards of
 * the argument's status, passing 0 and AppConfig.LIST_LIMIT. The reply refills cardList, the list
 * object the RecyclerView adapter holds, so notifyDataSetChanged shows the new rows. state
 * switches the progress bar, error panel and list together, and error fills the panel before
 * calling state. Both onResume and Try Again start a load, and both rely on onCreateView having
 * bound the views first. The activated tab also broadcasts a "block" flag to RFIDListActivity
 * after each load.
 */
package com.teltelio.Fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltelio.API.ApiClient;
import com.teltelio.API.ApiInterface;
import com.teltelio.API.RFIDListResponse;
import com.teltelio.Adapter.RFIDCardAdapter;
import com.teltelio.Class.User;
import com.teltelio.R;
import com.teltelio.RFIDListActivity;
import com.teltelio.Utils.Alert;
import com.teltelio.Utils.AppConfig;
import com.teltelio.Utils.Utils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * RFID cards of the signed-in account that have the status given in the "status" argument. The
 * list is loaded on every resume. Each status tab of RFIDListActivity is a subclass.
 */
public class FragmentRFIDList extends Fragment {

    private ProgressBar progressBar;
    private ConstraintLayout constraintLayoutError;
    private ImageView imageViewError;
    private TextView textViewErrorTitle, textViewErrorDescription;
    private Button buttonTryAgain;
    private RecyclerView recyclerView;

    /**
     * Handed to RFIDCardAdapter in onCreateView and only cleared and refilled in place, so the
     * adapter always reads the current rows.
     */
    private ArrayList<RFIDListResponse.Item> cardList = new ArrayList<>();

    /**
     * The status goes into the arguments so that it survives the fragment being re-created.
     */
    static Fragment newInstance(Fragment fragment, String status) {
        Bundle bundle = new Bundle();
        bundle.putString("status", status);
        // loadPage reads "status" back through getArguments, so each instance must be made through
        // this method before it is shown.
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_list, container, false);
        progressBar = view.findViewById(R.id.progressBar);
        constraintLayoutError = view.findViewById(R.id.constraintLayoutError);
        imageViewError = view.findViewById(R.id.imageViewError);
        textViewErrorTitle = view.findViewById(R.id.textViewErrorTitle);
        textViewErrorDescription = view.findViewById(R.id.textViewErrorDescription);
        buttonTryAgain = view.findViewById(R.id.buttonTryAgain);
        recyclerView = view.findViewById(R.id.recyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // The adapter gets cardList itself. If the view is re-created, the new adapter starts with
        // the rows already held.
        recyclerView.setAdapter(new RFIDCardAdapter(getContext(), cardList));

        buttonTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Try Again reruns the same request with the same status.
                loadPage();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on each resume, after onCreateView has bound the views that loadPage changes.
        loadPage();
    }

    /**
     * Shows exactly one of progress, list and error panel, as the list screens of the app do.
     */
    private void loadPage() {
        // Kept for the callbacks, which may run after this fragment is detached.
        final Context context = requireActivity();
        // The status is passed unchanged to the server and compared with AppConfig.ACTIVATED
        // below.
        final String status = getArguments().getString("status");
        if (Utils.isOnline(context)) {
            // Only the progress bar shows while the request runs. Try Again is made visible again
            // because the empty-result branch hides it.
            state(View.VISIBLE, View.GONE, View.GONE);
            buttonTryAgain.setVisibility(View.VISIBLE);
            ApiClient.getAuthClient().create(ApiInterface.class).rfidList(User.accountId, AppConfig.ORG_ID, status, 0, AppConfig.LIST_LIMIT, AppConfig.timestamp()).enqueue(new Callback<RFIDListResponse>() {
                @Override
                public void onResponse(Call<RFIDListResponse> call, Response<RFIDListResponse> response) {
                    if (response.isSuccessful()) {
                        Utils.printResponseTime(response);
                        // Old rows are dropped on every HTTP success, before the body status is
                        // checked.
                        cardList.clear();
                        // HTTP success is not enough: the body carries its own status, and only
                        // 200 means the items are valid.
                        if (response.body().getStatus() == 200) {
                            cardList.addAll(response.body().getItems());
                            recyclerView.getAdapter().notifyDataSetChanged();
                            // The server takes no order while 5 cards are activated.
                            if (AppConfig.ACTIVATED.equals(status))
                                context.sendBroadcast(new Intent(RFIDListActivity.class.getName()).putExtra("block", cardList.size() >= 5));
                            // For example, 3 cards shows the list, while 0 cards shows the
                            // not-found panel without Try Again, since an empty list is a normal
                            // answer.
                            if (cardList.size() > 0) {
                                state(View.GONE, View.GONE, View.VISIBLE);
                            } else {
                                error(context, R.drawable.ic_item_not_found, R.string.record_not_found, context.getString(R.string.item_not_found_in_manage_rfid_info));
                                buttonTryAgain.setVisibility(View.GONE);
                            }
                        } else if (response.body().getMessage().equalsIgnoreCase("Account Id Not Exist")) {
                            User.clear(context);
                            Alert.alertOkButtonWithFinishActivity(context, null, context.getString(R.string.account_not_exist));
                        } else {
                            error(context, R.drawable.ic_server_maintenance, R.string.somthing_went_wrong, context.getString(R.string.somthing_went_wrong_info));
                        }
                    } else if (response.code() == 401) {
                        User.clear(context);
                        Alert.alertOkButtonWithFinishActivity(context, null, context.getString(R.string.session_expired));
                    } else {
                        error(context, R.drawable.ic_server_maintenance, R.string.server_failed, context.getString(R.string.somthing_went_wrong_info));
                    }
                }

                @Override
                public void onFailure(Call<RFIDListResponse> call, Throwable t) {
                    // The throwable's message becomes the panel description.
                    error(context, R.drawable.ic_server_maintenance, R.string.server_failed, t.getMessage());
                }
            });
        } else {
            // Offline: no request is made and the network panel shows at once.
            error(context, R.drawable.ic_network_error, R.string.no_internet_connection, context.getString(R.string.no_internet_connection_info));
        }
    }

    private void error(Context context, int image, int title, String description) {
        imageViewError.setImageResource(image);
        textViewErrorTitle.setText(context.getString(title));
        textViewErrorDescription.setText(description);
        state(View.GONE, View.VISIBLE, View.GONE);
    }

    /**
     * Takes View visibility constants for the progress bar, error panel and list, in that order.
     * Each caller passes VISIBLE for exactly one of them.
     */
    private void state(int progress, int error, int list) {
        progressBar.setVisibility(progress);
        constraintLayoutError.setVisibility(error);
        recyclerView.setVisibility(list);
    }
}
