package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Stand-in backend area: log in, password reset and change, sign up (preRegister, register) and
 * the follow-ups of the hosted card page, answered from the users the backend holds and the cards
 * each has on file, from which what a user owes (a negative balance, a blacklisting) is settled. A
 * user whose profile status is "UNVERIFIED" has not verified their email.
 */
public class Accounts {
    private final Backend backend;

    Accounts(Backend backend) {
        this.backend = backend;
        backend.route("POST", "auth/login", r -> {
            JsonObject user = user(r.body.get("email").getAsString());
            if (user == null) {
                return Backend.status(404, "Email Id Not Exist");
            }
            if (!user.get("password").getAsString().equals(r.body.get("password").getAsString())) {
                return Backend.status(401, "Invaild Password");
            }
            if (user.getAsJsonObject("profile").get("status").getAsString().equals("UNVERIFIED")) {
                return Backend.status(401, "Email Not Verified");
            }
            backend.newToken(user);
            return Backend.ok("data", Backend.publicUser(user));
        });
        backend.route("POST", "auth/resetPassword", r -> user(r.body.get("email").getAsString()) == null
                ? Backend.status(404, "Email Id Not Exist") : Backend.status(200, "success"));
        backend.route("POST", "changePassword", r -> {
            if (!r.user.get("password").getAsString().equals(r.body.get("oldPassword").getAsString())) {
                return Backend.status(400, "Invalid parameter oldPassword");
            }
            r.user.add("password", r.body.get("newPassword"));
            return Backend.status(200, "success");
        });
        backend.route("POST", "ice/auth/preRegister", r -> check(r.body));
        backend.route("POST", "ice/auth/register", r -> {
            JsonObject answer = check(r.body);
            if (answer.get("status").getAsInt() != 200) {
                return answer;
            }
            JsonObject info = r.body.getAsJsonObject("userInfo");
            JsonObject user = backend.newUser(info.get("email").getAsString(), info.get("password").getAsString());
            user.add("firstName", info.get("firstName"));
            user.add("lastName", info.get("lastName"));
            JsonObject address = r.body.getAsJsonObject("address");
            address.add("addressId", user.getAsJsonObject("address").get("addressId"));
            address.add("phone", address.remove("mobile"));
            user.add("address", address);
            user.add("additionalInfo", r.body.get("additionalInfo"));
            return answer;
        });
        backend.route("GET", "ice/auth/addCard", r -> {
            for (JsonObject user : backend.users) {
                if (user.has("additionalInfo") && r.query("identification").equals(user.getAsJsonObject("additionalInfo").get("cardNumber").getAsString())) {
                    return cards(user);
                }
            }
            return Backend.status(404, "Account Id Not Exist");
        });
        backend.route("GET", "ice/addCard", r -> {
            JsonObject user = backend.userById(r.queryInt("userId"));
            return user == null ? Backend.status(404, "Account Id Not Exist") : cards(user);
        });
        backend.route("GET", "ice/clearLastPayment", r -> {
            JsonObject user = backend.userById(r.queryInt("userId"));
            if (user == null) {
                return Backend.status(404, "Account Id Not Exist");
            }
            JsonObject account = user.getAsJsonObject("account");
            if (!account.get("blackList").getAsBoolean() && account.get("accountBalance").getAsDouble() >= 0) {
                return Backend.status(404, "No Data");
            }
            JsonObject answer = cards(user);
            if (answer.get("status").getAsInt() == 200) {
                account.addProperty("accountBalance", Math.max(0, account.get("accountBalance").getAsDouble()));
            }
            return answer;
        });
    }

    /** The held user whose email (in any case) or phone is the name typed, or null. */
    private JsonObject user(String name) {
        for (JsonObject user : backend.users) {
            if (name.equalsIgnoreCase(user.get("email").getAsString()) || name.equals(phone(user))) {
                return user;
            }
        }
        return null;
    }

    private static String phone(JsonObject user) {
        JsonElement phone = user.getAsJsonObject("address").get("phone");
        return phone == null ? null : phone.getAsString();
    }

    /** Refuses an email or a phone number that a held user already has. */
    private JsonObject check(JsonObject body) {
        if (backend.userByEmail(body.getAsJsonObject("userInfo").get("email").getAsString()) != null) {
            return Backend.status(409, "Email Already Exists");
        }
        for (JsonObject user : backend.users) {
            if (body.getAsJsonObject("address").get("mobile").getAsString().equals(phone(user))) {
                return Backend.status(409, "Phone Number Already Exists");
            }
        }
        return Backend.status(200, "success");
    }

    /** The card page's outcome: the cards on file, which clear the due payment; none is a failed payment. */
    private static JsonObject cards(JsonObject user) {
        if (user.getAsJsonArray("cards").size() == 0) {
            return Backend.status(402, "Payment Failed");
        }
        user.getAsJsonObject("account").addProperty("blackList", false);
        return Backend.ok("items", user.getAsJsonArray("cards"));
    }
}
