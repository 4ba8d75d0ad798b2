/*
 * Loads the tree once at construction. Cantons match provinceId, and districts come from the first
 * province holding cantonId. Unknown ids give an empty list, and each answer keeps only id and
 * name.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Stand-in backend area: the home country's provinces, cantons and districts, from
 * stubs/data/divisions.json (provinces hold their cantons, cantons their districts).
 */
public class Places {
    private final JsonArray provinces;

    Places(Backend backend) {
        try {
            provinces = Backend.data("divisions.json").getAsJsonArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        backend.route("GET", "ice/auth/province", r -> items(provinces));
        backend.route("GET", "ice/auth/canton", r -> items(children(provinces, r.queryInt("provinceId"))));
        backend.route("GET", "ice/auth/district", r -> {
            for (JsonElement province : provinces) {
                JsonArray districts = children(province.getAsJsonObject().getAsJsonArray("items"), r.queryInt("cantonId"));
                if (districts.size() > 0) {
                    return items(districts);
                }
            }
            return items(new JsonArray());
        });
    }

    private static JsonArray children(JsonArray list, int id) {
        for (JsonElement e : list) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject().getAsJsonArray("items");
            }
        }
        return new JsonArray();
    }

    /** The list without the children of each entry. */
    private static JsonObject items(JsonArray list) {
        JsonArray plain = new JsonArray();
        for (JsonElement e : list) {
            JsonObject entry = new JsonObject();
            entry.add("id", e.getAsJsonObject().get("id"));
            entry.add("name", e.getAsJsonObject().get("name"));
            plain.add(entry);
        }
        return Backend.ok("items", plain);
    }
}
