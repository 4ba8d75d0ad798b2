/*
 * Starts a charging session on one connector by sending a single request over a WebSocket to
 * AppConfig.WS_URL. start() shows progress, arms a timeout on a Handler and opens the socket.
 * onOpen sends the call, and the first call-result frame in onMessage decides the outcome, cancels
 * the timeout and closes the socket. The handler is the state that the callbacks share with
 * start(), so start() must run before any callback. Alerts go through runOnUiThread because the
 * callbacks arrive on OkHttp's threads.
 */
package com.teltelio.Task;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.teltelio.R;
import com.teltelio.Utils.Alert;
import com.teltelio.Utils.AppConfig;
import com.teltelio.Utils.AutoRefresh;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends one RemoteStartTransaction call over a fresh socket for a single connector, framed as in
 * WebSocketStop. An accepted start is reported as a Preparing port status and the station's active
 * transactions are refreshed; other replies and failures are alerts.
 */
public class WebSocketStart extends WebSocketListener {
    private Activity activity;
    /**
     * stationId selects the server's active-transaction query, while stationRefNo names the
     * station in the call and in the port-status broadcasts.
     */
    private int stationId = 0, connectorId = 0, userId = 0;
    private String mobile = "", stationRefNo = "";
    /**
     * Created in start() before the socket is opened, so that onMessage and onFailure can cancel
     * the pending timeout.
     */
    private Handler handler;

    /**
     * mobile becomes the idTag of the call. A userId of 0 makes each later active-transaction
     * refresh use the guest query.
     */
    public WebSocketStart(Activity activity, int stationId, String stationRefNo, int connectorId, int userId, String mobile, Boolean guest) {
        this.activity = activity;
        this.stationId = stationId;
        this.stationRefNo = stationRefNo;
        this.connectorId = connectorId;
        this.userId = userId;
        this.mobile = mobile;
    }

    /**
     * Must be called on a thread with a Looper, because the timeout Handler binds to the calling
     * thread's looper.
     */
    public void start() {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(AppConfig.WS_URL)
                .build();
        Alert.showProgress(activity);
        handler = new Handler();
        // A call result with a status or a failure cancels this. Without either, the server's
        // active transactions tell whether the start happened.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Alert.hideProgress();
                AutoRefresh.ocppActiveTransaction(stationId, stationRefNo, userId, true);
            }
        }, AppConfig.WEBSOCKET_CONNECTION_TIMEOUT);
        // Passing this object as the listener makes OkHttp call the methods below on its own
        // threads, not on the thread that called start().
        client.newWebSocket(request, this);
        // The socket was already enqueued, so shutdown() still lets it run. It only stops the
        // executor from accepting new work, which lets its threads end afterwards.
        client.dispatcher().executorService().shutdown();
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        super.onOpen(webSocket, response);
        // The frame is a JSON array of a leading number, an id made from the timestamp plus
        // ":RSTR", the action name and a payload object. Every payload value, numbers included, is
        // quoted, so connectorId 2 is sent as "2".
        String request = "[1005,"
                + "\"" + AppConfig.timestamp(userId) + ":RSTR\","
                + "\"RemoteStartTransaction\","
                + "{"
                + "\"connectorId\":\"" + connectorId + "\""
                + ",\"idTag\":\"" + mobile + "\""
                + ",\"StationID\":\"" + stationRefNo + "\""
                + ",\"userId\":\"" + userId + "\""
                + ",\"orgId\":\"" + AppConfig.ORG_ID + "\""
                + ",\"version\":\"" + "v2" + "\""
                + "}"
                + "]";
        webSocket.send(request);
        Log.d("WebSocketStart Req:", request);
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        super.onMessage(webSocket, text);
        Log.d("WebSocketStart ResTxt:", text);
        Alert.hideProgress();
        try {
            JSONArray result = new JSONArray(text);
            // ex: [3,"...",{"status":"Accepted"}]
            if (Integer.valueOf(result.get(0).toString()) == 3) {
                JSONObject jsonObject = result.getJSONObject(2);
                final String status = jsonObject.getString("status");
                // Cancelling the timeout first means that an accepted start triggers one refresh,
                // not a second one from the timeout.
                handler.removeCallbacksAndMessages(null);
                webSocket.close(1000, null);
                if (status.equalsIgnoreCase(AppConfig.ACCEPTED)) {
                    // Preparing is broadcast at once, and the refresh that follows then sends the
                    // server's own status for each connector.
                    AutoRefresh.sendPortStatus(stationRefNo, connectorId, AppConfig.PREPARING);
                    AutoRefresh.ocppActiveTransaction(stationId, stationRefNo, userId, true);
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Statuses are compared without regard to case. Any status other than
                            // rejected or station-disconnected shows the maintenance message.
                            if (status.equalsIgnoreCase(AppConfig.REJECTED)) {
                                Alert.alertOkButton(activity, null, activity.getString(R.string.charger_rejected));
                            } else if (status.equalsIgnoreCase(AppConfig.STATION_DISCONNECTED)) {
                                Alert.alertOkButton(activity, null, activity.getString(R.string.station_not_connected_to_server));
                            } else {
                                Alert.alertOkButton(activity, null, activity.getString(R.string.server_under_maintenance_try_later));
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {
        super.onMessage(webSocket, bytes);
        Log.d("WebSocketStart ResByt:", String.valueOf(bytes));
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        super.onClosing(webSocket, code, reason);
        Log.d("WebSocketStart ResClsg:", reason);
        // Answers the server's close with a normal close (1000), so the socket finishes and
        // onClosed runs.
        webSocket.close(1000, null);
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        super.onClosed(webSocket, code, reason);
        Log.d("WebSocketStart ResClsd:", reason);
        // Progress is hidden here as well, for a socket that closes without a result frame.
        Alert.hideProgress();
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        super.onFailure(webSocket, t, response);
        // response is null when the failure happens before any HTTP reply, and String.valueOf logs
        // it as "null".
        Log.d("WebSocketStart ResFail:", String.valueOf(response));
        Alert.hideProgress();
        // Removing the timeout keeps a failed start from also triggering the active-transaction
        // refresh.
        handler.removeCallbacksAndMessages(null);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Alert.alertOkButton(activity, null, activity.getString(R.string.connection_failure));
            }
        });
    }
}
