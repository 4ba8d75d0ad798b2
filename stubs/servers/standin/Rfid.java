/*
 * Every handler reads and writes lists inside the user's JSON, which list makes on first use. A
 * card request is refused, checked in this order, for a blacklisted account, a negative balance,
 * an order still In Progress, five Activated cards or too little balance. The price is the cards
 * at their config price plus one shipping cost, so 2 RFID and 1 FOB cost 2×5000+5000+3000 = 18000.
 * An address with addressId 0 is saved as new, and each card gets an eight-digit hex id from
 * nextId.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Stand-in backend area: the app settings (info/config/setting) and, per user, the vehicles
 * (first taken from stubs/data/vehicles.json), the shipping addresses, the RFID cards and fobs and
 * the card orders, kept in the user's JSON under "evs", "addresses", "gridkeys" and "orders". An
 * order is paid, cards plus shipping, from account.accountBalance; its cards wait as "Not Activated".
 * Each order keeps its count of cards and its time (UTC), which gridkeyHistoryList lists.
 */
public class Rfid {
    private static final String NAME = "[\\p{L}\\p{N} .-]{1,30}";
    private final JsonObject config = JsonParser.parseString("{\"rfidprice\":5000,\"fobprice\":5000,\"rfidShippingCost\":3000,"
            + "\"rfidlimitPerOrder\":10,\"payAsYouGoProcessingFee\":1,\"payAsYouGoPreAuthorizationAmount\":40}").getAsJsonObject();

    Rfid(Backend backend) {
        backend.route("GET", "info/config/setting", r -> Backend.ok("data", config));
        backend.route("GET", "evList", r -> Backend.ok("items", list(r.user, "evs")));
        backend.route("PUT", "ev", r -> {
            JsonObject ev = find(list(r.user, "evs"), "evId", r.body.get("vehicleId").getAsInt());
            if (ev == null) return Backend.status(404, "Record Not Found");
            for (String key : new String[]{"make", "model"}) {
                if (!r.body.get(key).getAsString().matches(NAME)) return Backend.status(400, "Invalid parameter " + key);
            }
            for (String key : new String[]{"year", "make", "model", "connectorType", "vehicleType"}) ev.add(key, r.body.get(key));
            return Backend.status(200, "success");
        });
        backend.route("GET", "gridkeyList", r -> {
            JsonArray items = new JsonArray();
            int skip = r.queryInt("start");
            for (JsonElement card : list(r.user, "gridkeys")) {
                if (card.getAsJsonObject().get("status").getAsString().equals(r.query("status")) && skip-- <= 0 && items.size() < r.queryInt("limit")) items.add(card);
            }
            return Backend.ok("items", items);
        });
        backend.route("GET", "gridkeyHistoryList", r -> Backend.ok("items", list(r.user, "orders")));
        backend.route("GET", "addressList", r -> Backend.ok("items", list(r.user, "addresses")));
        backend.route("DELETE", "shippingAddress", r -> {
            JsonArray addresses = list(r.user, "addresses");
            return addresses.remove(find(addresses, "addressId", r.queryInt("addressId"))) ? Backend.status(200, "success") : Backend.status(404, "Record Not Found");
        });
        backend.route("POST", "requestRFIDFOBCard", r -> {
            JsonObject account = r.user.getAsJsonObject("account");
            double balance = account.get("accountBalance").getAsDouble();
            int rfid = r.body.get("noOfRFIDCards").getAsInt(), fob = r.body.get("noOfFOBCards").getAsInt();
            double price = rfid * config.get("rfidprice").getAsDouble() + fob * config.get("fobprice").getAsDouble() + config.get("rfidShippingCost").getAsDouble();
            if (account.get("blackList").getAsBoolean()) return Backend.status(400, "BlackListed");
            if (balance < 0) return Backend.status(400, "Negative Balance");
            if (find(list(r.user, "orders"), "status", "In Progress") != null) return Backend.status(400, "RFID request is in progress");
            int activated = 0;
            for (JsonElement card : list(r.user, "gridkeys")) {
                if (card.getAsJsonObject().get("status").getAsString().equals("Activated")) activated++;
            }
            if (activated >= 5) return Backend.status(400, "Activated 5 RFID Cards exists");
            if (balance < price) return Backend.status(400, "Insufficient Balance");
            account.addProperty("accountBalance", balance - price);
            JsonObject address = r.body.getAsJsonObject("address");
            if (address.get("addressId").getAsInt() == 0) {
                address.addProperty("addressId", backend.nextId());
                list(r.user, "addresses").add(address);
            }
            for (int i = 0; i < rfid + fob; i++) {
                list(r.user, "gridkeys").add(JsonParser.parseString(String.format("{\"rfidHex\":\"%08X\",\"cardType\":\"%s\",\"status\":\"Not Activated\"}",
                        backend.nextId(), i < rfid ? "RFID" : "FOB")));
            }
            JsonObject order = JsonParser.parseString("{\"status\":\"In Progress\"}").getAsJsonObject();
            order.addProperty("orderId", "RF" + backend.nextId());
            order.addProperty("count", rfid + fob);
            order.addProperty("dateTime", ChargePointGateway.now());
            list(r.user, "orders").add(order);
            return Backend.ok("data", order);
        });
    }

    /** The user's list under key, made on first use. */
    public static JsonArray list(JsonObject user, String key) throws Exception {
        if (!user.has(key)) user.add(key, key.equals("evs") ? Backend.data("vehicles.json") : new JsonArray());
        return user.getAsJsonArray(key);
    }

    static JsonObject find(JsonArray list, String key, Object value) {
        for (JsonElement e : list) {
            if (e.getAsJsonObject().get(key).getAsString().equals(String.valueOf(value))) return e.getAsJsonObject();
        }
        return null;
    }
}
