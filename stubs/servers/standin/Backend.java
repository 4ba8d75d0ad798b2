package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the charging backend that the app talks to (REST + JSON under AppConfig.API_URL).
 * It runs on 127.0.0.1 and answers from what it holds in memory: the users it was sent, and what
 * each area's routes keep. Each area of the app registers its routes in its own class.
 */
public class Backend {

    /** One route: answers a request with an object that is sent back as JSON. */
    public interface Route {
        Object answer(Request request) throws Exception;
    }

    /** What a route gets of the request. user is the signed-in user named by the bearer token, or null. */
    public static class Request {
        public String method;
        public String path;
        public final Map<String, String> query = new HashMap<>();
        public JsonObject body;
        public JsonObject user;

        public String query(String name) {
            return query.get(name);
        }

        public int queryInt(String name) {
            return Integer.parseInt(query.get(name));
        }
    }

    public static final String PATH = "/api/v2/";
    public static final Gson GSON = new Gson();

    private static Backend instance;

    private final HttpServer server;
    private final Map<String, Route> routes = new HashMap<>();

    /** The users, in the JSON shape the app reads as UserResponse.User, plus their password. */
    public final List<JsonObject> users = new ArrayList<>();
    private int nextId = 1;

    /** The one backend of this class loader, started on first use. */
    public static synchronized Backend get() throws IOException {
        if (instance == null) {
            instance = new Backend();
        }
        return instance;
    }

    private Backend() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(PATH, this::handle);
        server.start();
        areas();
    }

    /** Each area of the app: a class that keeps its own data and registers its routes here. */
    private void areas() {
        route("GET", "accountBalance", r -> ok("data", r.user.getAsJsonObject("account")));
        new Places(this);
        new Profile(this);
        new Wallet(this);
        new Accounts(this);
        new Rfid(this);
        new Stations(this);
        new Charging(this);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    /** Registers a route for a method and a path below PATH, such as ("POST", "auth/login"). */
    public void route(String method, String path, Route route) {
        routes.put(method + " " + path, route);
    }

    /** Forgets all that was sent to it, and puts the payment gateway back to declining. */
    public synchronized void reset() throws IOException {
        PaymentGateway.get().approve = false;
        users.clear();
        nextId = 1;
        routes.clear();
        areas();
    }

    public synchronized int nextId() {
        return nextId++;
    }

    public synchronized JsonObject userById(int userId) {
        for (JsonObject user : users) {
            if (user.get("userId").getAsInt() == userId) {
                return user;
            }
        }
        return null;
    }

    public synchronized JsonObject userByEmail(String email) {
        for (JsonObject user : users) {
            if (user.get("email").getAsString().equalsIgnoreCase(email)) {
                return user;
            }
        }
        return null;
    }

    /**
     * Holds a new user: an active, enabled driver with an empty address, no additional info, a zero
     * balance and no card on file. The password and the cards are kept beside what the app reads.
     */
    public synchronized JsonObject newUser(String email, String password) {
        JsonObject user = new JsonObject();
        int id = nextId();
        user.addProperty("userId", id);
        user.addProperty("email", email);
        user.addProperty("password", password);
        user.addProperty("firstName", "");
        user.addProperty("enabled", true);
        user.add("role", JsonParser.parseString("{\"name\":\"Driver\"}"));
        user.add("profile", JsonParser.parseString("{\"status\":\"ACTIVE\",\"language\":\"es\"}"));
        user.add("address", JsonParser.parseString("{\"addressId\":" + id + "}"));
        user.add("account", JsonParser.parseString("{\"id\":" + id + ",\"accountBalance\":0.0,\"blackList\":false}"));
        user.add("cards", new JsonArray());
        users.add(user);
        return user;
    }

    /** The user as the app reads it: without password and cards. */
    public static JsonObject publicUser(JsonObject user) {
        JsonObject copy = user.deepCopy();
        copy.remove("password");
        copy.remove("cards");
        return copy;
    }

    /** Signs a user in: gives them a new token. */
    public synchronized String newToken(JsonObject user) {
        String token = UUID.randomUUID().toString();
        user.addProperty("token", token);
        return token;
    }

    /** The envelope every answer has. */
    public static JsonObject status(int status, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        answer.addProperty("message", message);
        return answer;
    }

    public static JsonObject ok(String key, Object data) {
        JsonObject answer = status(200, "success");
        answer.add(key, GSON.toJsonTree(data));
        return answer;
    }

    /** A data file of the stand-ins, under stubs/data. */
    public static JsonElement data(String name) throws IOException {
        return JsonParser.parseString(Files.readString(Paths.get("stubs/data", name)));
    }

    private void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        Object answer;
        try {
            Request request = new Request();
            request.method = exchange.getRequestMethod();
            request.path = exchange.getRequestURI().getPath().substring(PATH.length());
            String rawQuery = exchange.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    String[] kv = pair.split("=", 2);
                    request.query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                            kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
                }
            }
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (body.startsWith("{")) {
                request.body = JsonParser.parseString(body).getAsJsonObject();
            }
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            synchronized (this) {
                for (JsonObject user : users) {
                    if (auth != null && user.has("token") && auth.equals("Bearer " + user.get("token").getAsString())) {
                        request.user = user;
                    }
                }
            }
            Route route = routes.get(request.method + " " + request.path);
            if (route == null) {
                code = 404;
                answer = status(404, "Not Found");
            } else if (auth != null && request.user == null) {
                code = 401;
                answer = status(401, "Unauthorized Access");
            } else {
                synchronized (this) {
                    answer = route.answer(request);
                }
            }
        } catch (Exception e) {
            code = 500;
            answer = status(500, String.valueOf(e));
        }
        byte[] bytes = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
