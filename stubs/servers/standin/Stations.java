package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;

/**
 * Stand-in backend area: station search. The stations of stubs/data/stations.json whose refer
 * number, name or address holds the query text (any case) are answered one row per port, the
 * rows of a station next to each other.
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
    }
}
