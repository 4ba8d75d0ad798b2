package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in backend area: station search. The stations of stubs/data/stations.json whose refer
 * number, name or address holds the query text (any case) are answered one row per port, the
 * rows of a station next to each other. Stations near a point are answered one row per station,
 * nearest first, with their great-circle distance in miles.
 */
public class Stations {

    Stations(Backend backend) {
        backend.route("GET", "searchStation", r -> {
            String query = r.query("query").toLowerCase(Locale.ROOT);
            JsonArray rows = new JsonArray();
            for (JsonElement e : Backend.data("stations.json").getAsJsonArray()) {
                JsonObject station = e.getAsJsonObject();
                if ((station.get("referNo").getAsString() + " " + station.get("stationName").getAsString() + " "
                        + station.get("stationAddress").getAsString()).toLowerCase(Locale.ROOT).contains(query)) {
                    for (JsonElement port : station.getAsJsonArray("ports")) {
                        JsonObject row = station.deepCopy();
                        row.remove("ports");
                        row.addProperty("portQuantity", station.getAsJsonArray("ports").size());
                        port.getAsJsonObject().entrySet().forEach(p -> row.add(p.getKey(), p.getValue()));
                        rows.add(row);
                    }
                }
            }
            return Backend.ok("data", rows);
        });
        backend.route("GET", "getStationsBasedOnLatLong", r -> {
            double lat = Math.toRadians(Double.parseDouble(r.query("lat"))), lng = Math.toRadians(Double.parseDouble(r.query("lng")));
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : Backend.data("stations.json").getAsJsonArray()) {
                JsonObject row = e.getAsJsonObject().deepCopy();
                row.addProperty("portQuantity", row.remove("ports").getAsJsonArray().size());
                double stationLat = Math.toRadians(row.get("latitude").getAsDouble()), stationLng = Math.toRadians(row.get("longitude").getAsDouble());
                double a = Math.pow(Math.sin((stationLat - lat) / 2), 2) + Math.cos(lat) * Math.cos(stationLat) * Math.pow(Math.sin((stationLng - lng) / 2), 2);
                row.addProperty("distance", Math.round(2 * 3958.8 * Math.asin(Math.sqrt(a)) * 100) / 100.0);
                rows.add(row);
            }
            rows.sort(Comparator.comparingDouble(row -> row.get("distance").getAsDouble()));
            return Backend.ok("data", rows);
        });
    }
}
