/*
 * Routes edit the request's user JSON in place. Notification settings live in a map keyed by
 * userId, start all true on first read and take the profile language as langId on each read.
 * Updates copy only the listed keys, creating additionalInfo if it is absent.
 */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in backend area: the signed-in user's profile (details, billing and ID data, other info),
 * notification settings (kept per user) and language.
 */
public class Profile {
    private final Map<Integer, JsonObject> settings = new HashMap<>();

    Profile(Backend backend) {
        backend.route("GET", "userDetails", r -> Backend.ok("data", Backend.publicUser(r.user)));
        backend.route("PUT", "ice/userDetails", r -> {
            r.user.add("firstName", r.body.getAsJsonObject("userInfo").get("firstName"));
            JsonObject address = r.user.getAsJsonObject("address");
            for (String key : new String[]{"addressLine1", "district", "city", "state", "country", "zipCode"}) {
                address.add(key, r.body.getAsJsonObject("address").get(key));
            }
            return update(r.user, r.body, "cardType", "cardNumber", "invoiceEmail", "niseNumber", "distributionCompany", "requiredDigitalInvoice");
        });
        backend.route("PUT", "ice/userAdditionalInfo", r -> update(r.user, r.body, "maritalStatus", "profession"));
        backend.route("GET", "settings", r -> Backend.ok("data", settings(r.user)));
        backend.route("POST", "settings", r -> {
            for (String key : new String[]{"stationAvailability", "sessionEnds", "rfidStatus"}) {
                settings(r.user).add(key, r.body.get(key));
            }
            return Backend.status(200, "success");
        });
        backend.route("POST", "languageSettings", r -> {
            r.user.getAsJsonObject("profile").add("language", r.body.get("langId"));
            return Backend.status(200, "success");
        });
    }

    /** Copies the named keys of the sent additional info into the user's. */
    private static JsonObject update(JsonObject user, JsonObject body, String... keys) {
        if (!user.has("additionalInfo")) {
            user.add("additionalInfo", new JsonObject());
        }
        for (String key : keys) {
            user.getAsJsonObject("additionalInfo").add(key, body.getAsJsonObject("additionalInfo").get(key));
        }
        return Backend.status(200, "success");
    }

    /** The user's notification settings, all on until changed, with the language of the profile. */
    private JsonObject settings(JsonObject user) {
        JsonObject held = settings.computeIfAbsent(user.get("userId").getAsInt(),
                id -> JsonParser.parseString("{\"stationAvailability\":true,\"sessionEnds\":true,\"rfidStatus\":true}").getAsJsonObject());
        held.add("langId", user.getAsJsonObject("profile").get("language"));
        return held;
    }
}
