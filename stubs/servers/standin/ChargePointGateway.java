package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.InetAddress;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the charge-point gateway (it commands the stations): a WebSocket server on 127.0.0.1
 * at AppConfig.WS_URL's path. Each call frame the app sends, [1005, id, action, {connectorId,
 * idTag, StationID, userId, ...}], gets [3, id, {"status": ...}] and a close: RemoteStartTransaction
 * is Accepted for a connector with no running session, RemoteStopTransaction for one with a running
 * session, Rejected otherwise; a station of stubs/data/charging.json is connected, any other is
 * StationDisconnected. It records the sessions, which the backend stand-in (Charging) reads.
 */
public class ChargePointGateway extends WebSocketListener {
    public static final String PATH = "/ocpp/Android";
    public static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private static ChargePointGateway instance;

    private final MockWebServer server = new MockWebServer();
    private final Set<String> stations = new HashSet<>();
    /** Each: sessionId, referNo, connectorId, idTag and userId (or email), start and, once ended, end (UTC text). */
    public final List<JsonObject> sessions = new CopyOnWriteArrayList<>();

    public static synchronized ChargePointGateway get() throws IOException {
        if (instance == null) {
            instance = new ChargePointGateway();
        }
        return instance;
    }

    private ChargePointGateway() throws IOException {
        for (JsonElement station : Backend.data("charging.json").getAsJsonObject().getAsJsonArray("stations")) {
            stations.add(station.getAsJsonObject().get("referNo").getAsString());
        }
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return PATH.equals(request.getPath()) ? new MockResponse().withWebSocketUpgrade(ChargePointGateway.this) : new MockResponse().setResponseCode(404);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    public String url() {
        return "ws://127.0.0.1:" + server.getPort() + PATH;
    }

    public static String now() {
        return LocalDateTime.now(ZoneOffset.UTC).format(TIME);
    }

    /** Adds a session, giving it the next sessionId. */
    public synchronized void add(JsonObject session) {
        session.addProperty("sessionId", "S" + (sessions.size() + 1));
        sessions.add(session);
    }

    public JsonObject running(String referNo, int connectorId) {
        for (JsonObject session : sessions) {
            if (!session.has("end") && session.get("referNo").getAsString().equals(referNo) && session.get("connectorId").getAsInt() == connectorId) {
                return session;
            }
        }
        return null;
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        JsonArray call = JsonParser.parseString(text).getAsJsonArray();
        webSocket.send("[3," + call.get(1) + ",{\"status\":\"" + answer(call.get(2).getAsString(), call.get(3).getAsJsonObject()) + "\"}]");
        webSocket.close(1000, null);
    }

    private synchronized String answer(String action, JsonObject call) {
        String referNo = call.get("StationID").getAsString();
        JsonObject running = running(referNo, call.get("connectorId").getAsInt());
        if (!stations.contains(referNo)) {
            return "StationDisconnected";
        } else if (action.equals("RemoteStartTransaction") && running == null) {
            JsonObject session = new JsonObject();
            for (String key : new String[]{"connectorId", "idTag", "userId"}) {
                session.add(key, call.get(key));
            }
            session.addProperty("referNo", referNo);
            session.addProperty("start", now());
            add(session);
            return "Accepted";
        } else if (action.equals("RemoteStopTransaction") && running != null) {
            running.addProperty("end", now());
            return "Accepted";
        }
        return "Rejected";
    }
}
