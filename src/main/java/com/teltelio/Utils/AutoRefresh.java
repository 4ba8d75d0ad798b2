package com.teltelio.Utils;

import android.content.Context;
import android.content.Intent;

import com.teltelio.API.AccountBalanceResponse;
import com.teltelio.API.ApiClient;
import com.teltelio.API.ApiInterface;
import com.teltelio.API.OCPPActiveTransactionResponse;
import com.teltelio.Class.User;
import com.teltelio.GuestFormActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Refreshes that screens learn about through broadcasts. Port statuses go to GuestFormActivity,
 * profile changes go out under their own action (AppConfig.USER_INFO) so that screens which close
 * on any broadcast to their class name are not closed by them.
 * sendPortStatus and ocppActiveTransaction are called from socket threads without a Context and use
 * AppConfig.CURRENT_CONTEXT; before any screen has set it, or once that screen is destroyed, they
 * send nothing.
 */
public class AutoRefresh {
    /**
     * Extras: action PORT_STATUS_UPDATE, referNo, portId and status.
     */
    public static void sendPortStatus(String stationRefNo, int connectorId, String status) {
        if (AppConfig.CURRENT_CONTEXT != null)
            AppConfig.CURRENT_CONTEXT.getApplicationContext().sendBroadcast(new Intent(GuestFormActivity.class.getName()).putExtra("action", AppConfig.PORT_STATUS_UPDATE)
                    .putExtra("referNo", stationRefNo).putExtra("portId", connectorId).putExtra("status", status));
    }

    /**
     * Asks the server for the station's active transactions (the guest ones when userId is 0) and,
     * with notify, sends each connector's status through sendPortStatus.
     */
    public static void ocppActiveTransaction(int stationId, final String stationRefNo, int userId, final boolean notify) {
        Call<OCPPActiveTransactionResponse> call = userId == 0
                ? ApiClient.getClient().create(ApiInterface.class).guestOcppActiveTransaction(stationId, AppConfig.DEVICE_TOKEN, AppConfig.ORG_ID, AppConfig.timestamp())
                : ApiClient.getAuthClient().create(ApiInterface.class).ocppActiveTransaction(stationId, userId, AppConfig.ORG_ID, AppConfig.timestamp());
        call.enqueue(new Callback<OCPPActiveTransactionResponse>() {
            @Override
            public void onResponse(Call<OCPPActiveTransactionResponse> call, Response<OCPPActiveTransactionResponse> response) {
                if (response.isSuccessful() && response.body().getStatus() == 200) {
                    Utils.printResponseTime(response);
                    if (notify) {
                        for (OCPPActiveTransactionResponse.Data transaction : response.body().getData())
                            sendPortStatus(stationRefNo, transaction.getConnectorId(), transaction.getStatus());
                    }
                }
            }

            @Override
            public void onFailure(Call<OCPPActiveTransactionResponse> call, Throwable t) {
            }
        });
    }

    /**
     * Reloads User.accountBalance and User.blackList.
     */
    public static void accountBalance(Context context, final boolean notify) {
        ApiClient.getAuthClient().create(ApiInterface.class).accountBalance(User.userId, AppConfig.timestamp()).enqueue(new Callback<AccountBalanceResponse>() {
            @Override
            public void onResponse(Call<AccountBalanceResponse> call, Response<AccountBalanceResponse> response) {
                if (response.isSuccessful() && response.body().getStatus() == 200) {
                    Utils.printResponseTime(response);
                    User.accountBalance = response.body().getData().getAccountBalance();
                    User.blackList = (response.body().getData().getBlackList() == null) ? false : response.body().getData().getBlackList();
                }
            }

            @Override
            public void onFailure(Call<AccountBalanceResponse> call, Throwable t) {
            }
        });
    }

    // Broadcasts AppConfig.USER_INFO after the User fields were changed.
    public static void profileUpdate(Context context) {
        context.sendBroadcast(new Intent(AppConfig.USER_INFO));
    }
}
