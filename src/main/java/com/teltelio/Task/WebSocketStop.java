/*
 * Asks the server over a WebSocket to stop the charging session on one station connector, then
 * refreshes the port status and the user's active transaction, or shows an alert. start() shows a
 * progress dialog, arms a timeout and opens the socket. onOpen sends the stop request, and
 * onMessage or onFailure settle the outcome. The replyHandled flag is shared by those callbacks
 * and the timeout, so once an outcome is settled the timeout skips its fallback refresh.
 */
package com.teltelio.Task;

import android.app.Activity;
import android.content.Context;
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

public class WebSocketStop extends WebSocketListener {
    private Activity activity;
    private int stationId = 0, connectorId = 0, userId = 0;
    private String mobile = "", stationRefNo = "";
    /**
     * replyHandled is never reset, so each instance supports one start() call.
     */
    private Boolean guest = false, replyHandled = false;
    private Context context;

    public WebSocketStop(Activity activity, int stationId, String stationRefNo, int connectorId, int userId, String mobile, Boolean guest) {
        this.activity = activity;
        this.context = activity;
        this.stationId = stationId;
        this.stationRefNo = stationRefNo;
        this.connectorId = connectorId;
        this.userId = userId;
        this.mobile = mobile;
        this.guest = guest;
    }

    /**
     * Call this on a thread with a Looper, such as the UI thread, because new Handler() binds to
     * the caller's looper and showProgress builds a dialog.
     */
    public void start() {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(AppConfig.WS_URL)
                .build();
        Alert.showProgress(context);
        new Handler().postDelayed(new Runnable() { // if no reply arrived before the timeout, refresh port status and active transaction
            @Override
            public void run() {
                Alert.hideProgress();
                // Any parsed call result or a failure sets this flag, so after a Rejected reply or
                // a failed connection the timeout sends no refresh either.
                if (!replyHandled) {
                    AutoRefresh.sendPortStatus(stationRefNo, connectorId, AppConfig.REMOVED);
                    AutoRefresh.ocppActiveTransaction(stationId, stationRefNo, userId, true);
                }
            }
        }, AppConfig.WEBSOCKET_CONNECTION_TIMEOUT);
        client.newWebSocket(request, this);
        // Shutting down the dispatcher's executor after the socket call is queued lets its threads
        // end once this connection finishes; this client cannot take new calls.
        client.dispatcher().executorService().shutdown();
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        super.onOpen(webSocket, response);
        // Builds the frame by string concatenation: the leading 1005, a message id of the user's
        // timestamp plus ":RSTP", the action name, and a payload whose fields are all quoted
        // strings, numbers included; connectorId 2 becomes "connectorId":"2".
        String request = "[1005,"
                + "\"" + AppConfig.timestamp(userId) + ":RSTP\","
                + "\"RemoteStopTransaction\","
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
        Log.d("WebSocketStop Req:", request);
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        super.onMessage(webSocket, text);
        Log.d("WebSocketStop ResTxt:", text);
        // Any text frame hides the progress dialog, even one that is not a call result; such
        // frames leave replyHandled false, so the timeout still refreshes.
        Alert.hideProgress();
        try {
            JSONArray result = new JSONArray(text);
            // ex: [3,"...",{"status":"Accepted"}]
            if (Integer.valueOf(result.get(0).toString()) == 3) {
                JSONObject jsonObject = result.getJSONObject(2);
                final String status = jsonObject.getString("status");
                replyHandled = true;
                webSocket.close(1000, null);
                // On Accepted the refresh matches the timeout's: the port is marked REMOVED and
                // the active transaction is reloaded.
                if (status.equalsIgnoreCase(AppConfig.ACCEPTED)) {
                    AutoRefresh.sendPortStatus(stationRefNo, connectorId, AppConfig.REMOVED);
                    AutoRefresh.ocppActiveTransaction(stationId, stationRefNo, userId, true);
                } else {
                    // OkHttp callbacks run off the UI thread, so the dialogs are posted to it; a
                    // status that is neither Rejected nor station-disconnected gets the
                    // maintenance message.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (status.equalsIgnoreCase(AppConfig.REJECTED)) {
                                Alert.alertOkButton(activity, null, context.getString(R.string.charging_session_already_stopped));
                            } else if (status.equalsIgnoreCase(AppConfig.STATION_DISCONNECTED)) {
                                Alert.alertOkButton(activity, null, context.getString(R.string.station_not_connected_to_server));
                            } else {
                                Alert.alertOkButton(activity, null, context.getString(R.string.server_under_maintenance_try_later));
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
        Log.d("WebSocketStop ResByt:", String.valueOf(bytes));
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        super.onClosing(webSocket, code, reason);
        Log.d("WebSocketStop ResClsg:", reason);
        // Answers the server's close with code 1000 so the closing handshake completes and
        // onClosed follows.
        webSocket.close(1000, null);
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        super.onClosed(webSocket, code, reason);
        Log.d("WebSocketStop ResClsd:", reason);
        Alert.hideProgress();
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        super.onFailure(webSocket, t, response);
        Log.d("WebSocketStop ResFail:", String.valueOf(response));
        Alert.hideProgress();
        replyHandled = true;
        // Unlike the Accepted and timeout paths, a failure reports the port as CHARGING.
        AutoRefresh.sendPortStatus(stationRefNo, connectorId, AppConfig.CHARGING);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Alert.alertOkButton(activity, null, context.getString(R.string.connection_failure));
            }
        });

    }
}
