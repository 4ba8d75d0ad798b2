package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

/**
 * Stand-in backend area: charging history (chargingActivity: a page of a date range's sessions and
 * the range's graph items), reservations, station reviews, active transactions and the guest card
 * pre-authorisation. The sessions are those ChargePointGateway records, seeded at each reset with
 * the past and running sessions of stubs/data/charging.json, which also holds the stations and
 * reservations. Billing: a pre-authorisation is declined unless a test sets approvePreAuthorization.
 */
public class Charging {
    /** Only tests set it; each reset declines again. */
    public static boolean approvePreAuthorization;

    private final JsonObject data;
    private final ChargePointGateway gateway;
    private final LocalDateTime now = LocalDateTime.now(ZoneOffset.UTC);
    private final List<JsonObject> reviews = new ArrayList<>();
    private final List<JsonObject> preAuthorizations = new ArrayList<>();

    Charging(Backend backend) {
        try {
            data = Backend.data("charging.json").getAsJsonObject();
            gateway = ChargePointGateway.get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        approvePreAuthorization = false;
        gateway.sessions.clear();
        for (JsonElement e : data.getAsJsonArray("sessions")) {
            JsonObject session = e.getAsJsonObject().deepCopy();
            LocalDateTime start = now.minusHours(session.get("hoursAgo").getAsLong());
            session.addProperty("start", start.format(ChargePointGateway.TIME));
            if (session.has("minutes")) {
                session.addProperty("end", start.plusMinutes(session.get("minutes").getAsLong()).format(ChargePointGateway.TIME));
            }
            gateway.add(session);
        }
        backend.route("GET", "chargingActivity", r -> {
            String from = r.query("startDate"), to = r.query("endDate");
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject session : gateway.sessions) {
                String start = session.get("start").getAsString();
                if (session.has("end") && owner(session, r.user) && start.compareTo(from) >= 0 && start.compareTo(to) <= 0) {
                    items.add(item(session));
                }
            }
            items.sort(Comparator.comparing((JsonObject item) -> item.get("startDate").getAsString()).reversed());
            int limit = r.queryInt("limit"), first = r.queryInt("start") * limit;
            JsonObject list = new JsonObject();
            list.addProperty("total", items.size());
            list.addProperty("limit", limit);
            list.add("items", Backend.GSON.toJsonTree(items.subList(Math.min(first, items.size()), Math.min(first + limit, items.size()))));
            JsonObject answer = new JsonObject();
            answer.add("list", list);
            answer.add("graphItems", graph(items, LocalDateTime.parse(from, ChargePointGateway.TIME), LocalDateTime.parse(to, ChargePointGateway.TIME)));
            return Backend.ok("data", answer);
        });
        backend.route("GET", "reservation", r -> {
            JsonArray items = new JsonArray();
            for (JsonElement e : data.getAsJsonArray("reservations")) {
                JsonObject reservation = e.getAsJsonObject();
                if (reservation.get("email").getAsString().equalsIgnoreCase(r.user.get("email").getAsString())) {
                    JsonObject station = station("stationId", reservation.get("stationId").getAsString());
                    JsonObject item = new JsonObject();
                    item.addProperty("reservationId", "R" + (items.size() + 1));
                    item.add("idTag", reservation.get("idTag"));
                    item.addProperty("endTime", now.plusHours(reservation.get("hours").getAsLong()).format(ChargePointGateway.TIME));
                    item.add("portId", reservation.get("connectorId"));
                    item.add("portName", port(station, reservation.get("connectorId").getAsInt()).get("name"));
                    item.add("station", station);
                    items.add(item);
                }
            }
            return Backend.ok("items", items);
        });
        backend.route("POST", "review", r -> {
            for (JsonObject review : reviews) {
                if (review.get("stationId").equals(r.body.get("stationId")) && review.get("userId").equals(r.user.get("userId"))) {
                    return Backend.status(409, "Review Already Exists");
                }
            }
            JsonObject review = new JsonObject();
            review.addProperty("id", reviews.size() + 1);
            review.add("userId", r.user.get("userId"));
            review.add("stationId", r.body.get("stationId"));
            review.addProperty("date", ChargePointGateway.now());
            review.add("rating", r.body.get("rating"));
            review.add("review", r.body.get("review"));
            reviews.add(review);
            return Backend.ok("data", review);
        });
        backend.route("GET", "activeTransactions", r -> active(r.query("stationId"), session -> owner(session, r.user)));
        backend.route("GET", "guest/activeTransactions", r -> active(r.query("stationId"), session -> {
            for (JsonObject preAuthorization : preAuthorizations) {
                if (preAuthorization.get("deviceToken").getAsString().equals(r.query("deviceToken")) && preAuthorization.get("phone").equals(session.get("idTag"))) {
                    return true;
                }
            }
            return false;
        }));
        backend.route("POST", "guest/preAuthorizationAmount", r -> {
            JsonObject station = station("stationId", r.body.get("stationId").getAsString());
            int portId = r.body.get("portId").getAsInt();
            if (station == null || port(station, portId) == null) {
                return Backend.status(400, "Invalid Station Id");
            } else if (gateway.running(station.get("referNo").getAsString(), portId) != null) {
                return Backend.status(400, "Station Already In Use");
            }
            for (JsonElement e : data.getAsJsonArray("reservations")) {
                if (e.getAsJsonObject().get("stationId").equals(station.get("stationId")) && e.getAsJsonObject().get("connectorId").getAsInt() == portId) {
                    return Backend.status(400, "Port Reserved");
                }
            }
            for (JsonObject user : backend.users) {
                if (r.body.get("phone").equals(user.getAsJsonObject("address").get("phone"))) {
                    return Backend.status(400, "Phone Number Already Registered");
                }
            }
            if (!approvePreAuthorization) {
                return Backend.status(402, "Preauthorization Failed");
            }
            preAuthorizations.add(r.body);
            return Backend.status(200, "success");
        });
    }

    private static boolean owner(JsonObject session, JsonObject user) {
        return session.has("email") ? session.get("email").getAsString().equalsIgnoreCase(user.get("email").getAsString())
                : session.get("userId").getAsInt() == user.get("userId").getAsInt();
    }

    private JsonObject station(String key, String value) {
        for (JsonElement e : data.getAsJsonArray("stations")) {
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject port(JsonObject station, int id) {
        for (JsonElement e : station.getAsJsonArray("ports")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    /** A session as an item of the history: energy from the port's power, cost from its price, plus fee and VAT. */
    private JsonObject item(JsonObject session) {
        JsonObject station = station("referNo", session.get("referNo").getAsString());
        JsonObject port = port(station, session.get("connectorId").getAsInt());
        long seconds = Duration.between(LocalDateTime.parse(session.get("start").getAsString(), ChargePointGateway.TIME),
                LocalDateTime.parse(session.get("end").getAsString(), ChargePointGateway.TIME)).getSeconds();
        double kWh = round(port.get("kW").getAsDouble() * seconds / 3600), cost = round(kWh * port.get("price").getAsDouble());
        double fee = station.get("transactionFee").getAsDouble(), vat = round((cost + fee) * data.get("vatRate").getAsDouble());
        JsonObject item = new JsonObject();
        item.add("referNo", station.get("referNo"));
        item.add("stationName", station.get("stationName"));
        item.add("stationAddress", station.get("address"));
        item.add("portName", port.get("name"));
        item.add("level", port.get("level"));
        item.add("sessionId", session.get("sessionId"));
        item.addProperty("kWhUsed", kWh);
        item.add("startDate", session.get("start"));
        item.add("endDate", session.get("end"));
        item.addProperty("duration", seconds);
        item.add("portPrice", port.get("price"));
        item.add("portPriceUnit", port.get("unit"));
        item.addProperty("cost", cost);
        item.add("transactionFee", station.get("transactionFee"));
        item.addProperty("VAT", vat);
        item.addProperty("totalAmount", round(cost + fee + vat));
        item.addProperty("currencyCode", "CRC");
        item.addProperty("currencySymbol", "&#8353;");
        return item;
    }

    /**
     * One bar per day of a range up to 7 days, per week up to 31 days, per month up to a year, else
     * per year: the amount spent and the energy of the items that started in it.
     */
    private static JsonArray graph(List<JsonObject> items, LocalDateTime from, LocalDateTime to) {
        long days = Duration.between(from, to).toDays() + 1;
        int unit = days <= 7 ? 0 : days <= 31 ? 1 : days <= 366 ? 2 : 3;
        int size = new int[]{1, 7, 30, 365}[unit];
        JsonArray graph = new JsonArray();
        for (LocalDateTime start = from; start.isBefore(to); start = start.plusDays(size)) {
            String begin = start.format(ChargePointGateway.TIME), end = start.plusDays(size).format(ChargePointGateway.TIME);
            double spent = 0, kWh = 0;
            for (JsonObject item : items) {
                String date = item.get("startDate").getAsString();
                if (date.compareTo(begin) >= 0 && date.compareTo(end) < 0) {
                    spent += item.get("totalAmount").getAsDouble();
                    kWh += item.get("kWhUsed").getAsDouble();
                }
            }
            JsonObject bar = new JsonObject();
            bar.addProperty("caption", new String[]{"Day", "Week", "Month", "Year"}[unit] + " " + (graph.size() + 1));
            bar.addProperty("spent", round(spent));
            bar.addProperty("kWhUsed", round(kWh));
            graph.add(bar);
        }
        return graph;
    }

    private JsonObject active(String stationId, Predicate<JsonObject> whose) {
        JsonArray items = new JsonArray();
        for (JsonObject session : gateway.sessions) {
            if (!session.has("end") && session.get("referNo").equals(station("stationId", stationId).get("referNo")) && whose.test(session)) {
                JsonObject transaction = new JsonObject();
                transaction.add("connectorId", session.get("connectorId"));
                transaction.addProperty("status", "Charging");
                items.add(transaction);
            }
        }
        return Backend.ok("data", items);
    }
}
