package com.teltelio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.teltelio.API.ApiClient;
import com.teltelio.API.ApiInterface;
import com.teltelio.API.EVListResponse;
import com.teltelio.Class.EV;
import com.teltelio.Class.User;
import com.teltelio.Utils.AppConfig;
import com.teltelio.Utils.LocaleHelper;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The account's vehicles. A tap opens EditEVActivity with the vehicle as JSON under "ev"; the list
 * is loaded again when that screen reports a saved change.
 */
public class EVListActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private ArrayList<EV> evList = new ArrayList<>();

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evlist);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_ev, parent, false)) {};
            }

            @Override
            public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
                EV ev = evList.get(position);
                ((TextView) holder.itemView.findViewById(R.id.textViewYear)).setText(ev.year);
                ((TextView) holder.itemView.findViewById(R.id.textViewMake)).setText(ev.make);
                ((TextView) holder.itemView.findViewById(R.id.textViewModel)).setText(ev.model);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivityForResult(new Intent(EVListActivity.this, EditEVActivity.class)
                                .putExtra("ev", new Gson().toJson(evList.get(holder.getAdapterPosition()))), 1);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return evList.size();
            }
        });
        loadPage();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK)
            loadPage();
    }

    private void loadPage() {
        ApiClient.getAuthClient().create(ApiInterface.class).evList(User.accountId, AppConfig.timestamp()).enqueue(new Callback<EVListResponse>() {
            @Override
            public void onResponse(Call<EVListResponse> call, Response<EVListResponse> response) {
                if (response.isSuccessful() && response.body().getStatus() == 200) {
                    evList.clear();
                    evList.addAll(response.body().getItems());
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<EVListResponse> call, Throwable t) {
            }
        });
    }
}
