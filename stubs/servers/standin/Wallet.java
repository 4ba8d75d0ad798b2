package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in backend area: the wallet. Saved cards are the user's cards on file, removable by their
 * payment account; the currency rates
 * (units per US dollar) and the promo codes come from stubs/data/wallet.json. A top-up credits
 * account.accountBalance, in colones, with the amount of a payment the card-payment gateway stand-in
 * approved (a wallet token is charged there too, so only while it approves), and a new card is saved only with a
 * payment account that the gateway made. Each promo code is redeemable once per
 * user, adding its amount to the balance and to the user's history.
 */
public class Wallet {
    private final JsonObject data;
    private final Map<Integer, JsonArray> history = new HashMap<>();

    Wallet(Backend backend) {
        try {
            data = Backend.data("wallet.json").getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        backend.route("GET", "worldpay/card", r -> Backend.ok("items", r.user.get("cards")));
        backend.route("DELETE", "worldpay/card", r -> r.user.getAsJsonArray("cards").remove(Rfid.find(r.user.getAsJsonArray("cards"), "paymentAccountId", r.query("paymentId")))
                ? Backend.status(200, "success") : Backend.status(404, "Record Not Found"));
        backend.route("GET", "info/currencyConvert", r -> {
            JsonObject rates = data.getAsJsonObject("rates");
            if (!rates.has(r.query("currencyFrom")) || !rates.has(r.query("currencyTo"))) {
                return Backend.status(400, "Currency Not Supported");
            }
            JsonObject converted = new JsonObject();
            converted.addProperty("currencyValueTo", convert(Double.parseDouble(r.query("amount")), r.query("currencyFrom"), r.query("currencyTo")));
            return Backend.ok("data", converted);
        });
        backend.route("POST", "worldpay/addAmountWithExistingCard", r -> topUp(r, false));
        backend.route("POST", "worldpay/addAmountWithoutSavingCard", r -> topUp(r, false));
        backend.route("POST", "worldpay/addAmountWithSavingCard", r -> topUp(r, true));
        backend.route("POST", "worldpay/card", r -> {
            if (PaymentGateway.get().settle(r.body.get("paymentAccountId").getAsString()) == null) {
                return Backend.status(200, "Payment Failed");
            }
            saveCard(r);
            return Backend.status(200, "success");
        });
        backend.route("POST", "stripe/googlePay", r -> {
            if (!PaymentGateway.get().approve) {
                return Backend.status(400, "Payment Failed");
            }
            credit(r.user, local(r.body.get("amount").getAsLong() / 100.0));
            return Backend.status(200, "success");
        });
        backend.route("POST", "addPromoCode", r -> {
            String code = r.body.get("code").getAsString();
            JsonElement amount = data.getAsJsonObject("promoCodes").get(code);
            if (amount == null) {
                return Backend.status(400, "Invalid PromoCode");
            }
            JsonArray used = history(r.user);
            for (JsonElement item : used) {
                if (item.getAsJsonObject().get("promoCode").getAsString().equals(code)) {
                    return Backend.status(400, "Promocode Already Used");
                }
            }
            JsonObject item = new JsonObject();
            item.add("amount", amount);
            item.addProperty("promoCode", code);
            item.addProperty("date", LocalDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
            used.add(item);
            credit(r.user, amount.getAsDouble());
            return Backend.ok("data", item);
        });
        backend.route("GET", "promoCodeHistory", r -> Backend.ok("items", history(r.user)));
    }

    private JsonArray history(JsonObject user) {
        return history.computeIfAbsent(user.get("userId").getAsInt(), id -> new JsonArray());
    }

    /**
     * Credits the amount of a sale the gateway approved and, with save, saves its card if the gateway
     * made its payment account.
     */
    private JsonObject topUp(Backend.Request r, boolean save) throws Exception {
        boolean success = r.body.get("transactionStatus").getAsString().equalsIgnoreCase("success");
        Double paid;
        if (success && (!save || PaymentGateway.get().settle(r.body.get("paymentAccountId").getAsString()) != null)
                && (paid = PaymentGateway.get().settle(r.body.get("transactionId").getAsString())) != null) {
            credit(r.user, local(paid));
            if (save) {
                saveCard(r);
            }
            return Backend.status(200, "success");
        }
        return Backend.status(200, success ? "Payment Failed" : r.body.get("transactionStatus").getAsString());
    }

    /** Keeps the card that was sent as a card on file, in the shape the card lists read. */
    private static void saveCard(Backend.Request r) {
        String[] names = {"brand", "cardType", "lastDigits", "cardNo", "expirationMonth", "expiryMonth", "expirationYear", "expiryYear",
                "paymentAccountId", "paymentAccountId", "networkTransactionId", "networkTransactionId", "billingAddress1", "billingAddress1",
                "billingZipcode", "billingZipcode"};
        JsonObject card = new JsonObject();
        for (int i = 0; i < names.length; i += 2) {
            card.add(names[i], r.body.get(names[i + 1]));
        }
        r.user.getAsJsonArray("cards").add(card);
    }

    /** The amount in the other currency, to the cent, at the rates of wallet.json. */
    private double convert(double amount, String from, String to) {
        JsonObject rates = data.getAsJsonObject("rates");
        return Math.round(amount / rates.get(from).getAsDouble() * rates.get(to).getAsDouble() * 100) / 100.0;
    }

    /** An amount paid in USD, in the wallet's currency (CRC). */
    private double local(double usd) {
        return convert(usd, "USD", "CRC");
    }

    private static void credit(JsonObject user, double amount) {
        JsonObject account = user.getAsJsonObject("account");
        account.addProperty("accountBalance", account.get("accountBalance").getAsDouble() + amount);
    }
}
