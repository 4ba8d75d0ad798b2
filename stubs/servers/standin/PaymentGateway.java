package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the card-payment gateway (billing): XML over HTTP on 127.0.0.1, where
 * PaymentConfig.WorldPay.API_URL() is pointed. It reads the request the app sends (root element,
 * PaymentAccountID, TransactionAmount, TransactionID) and answers "<root>Response" in the gateway's
 * reply shape, with no whitespace between tags. A transaction setup takes no money and is always
 * answered, with its TransactionSetupID; the hosted card page it is for is not served, and
 * hostedPage plays it. Payments, and payment accounts made from a payment it approved, are declined
 * unless a test sets approve; what it approved is kept, with its amount, until the backend stand-in settles it.
 */
public class PaymentGateway {
    private static PaymentGateway instance;

    /** Set only by tests: approve payments instead of declining them. */
    public volatile boolean approve;
    private final Map<String, Double> approved = new ConcurrentHashMap<>();
    private final Map<String, Double> setups = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(1);
    private final HttpServer server;

    public static synchronized PaymentGateway get() throws IOException {
        if (instance == null) {
            instance = new PaymentGateway();
        }
        return instance;
    }

    private PaymentGateway() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The amount of a transaction that this gateway approved, once; null for any other. */
    public Double settle(String transactionId) {
        return transactionId == null ? null : approved.remove(transactionId);
    }

    /**
     * Plays the hosted card page at pageUrl (opened with "?TransactionSetupID="): the card typed there
     * is paid for the setup (a setup of 0 only checks it), approved only while approve is set. Gives
     * the outcome that the page adds to its return URL.
     */
    public String hostedPage(String pageUrl) {
        String setup = pageUrl.replaceAll(".*TransactionSetupID=", "");
        String id = String.valueOf(nextId.getAndIncrement());
        Double amount = setups.remove(setup);
        boolean ok = approve && amount != null;
        if (ok) {
            approved.put(id, amount);
        }
        return "HostedPaymentStatus=Complete&TransactionSetupID=" + setup + "&TransactionID=" + id
                + "&ExpressResponseCode=" + (ok ? "0" : "20") + "&ExpressResponseMessage=" + (ok ? "Approved" : "Declined");
    }

    private static String value(String xml, String tag) {
        Matcher matcher = Pattern.compile("<" + tag + ">([^<]+)</" + tag + ">").matcher(xml);
        return matcher.find() ? matcher.group(1) : null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String xml = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String root = xml.replaceAll("(?s)^\\s*<(\\w+).*", "$1");
        String id = String.valueOf(nextId.getAndIncrement());
        String more = "";
        String amount = value(xml, "TransactionAmount");
        boolean ok;
        if (root.equals("TransactionSetup")) {
            ok = amount != null;
            if (ok) {
                setups.put(id, Double.parseDouble(amount));
            }
            more = "<TransactionSetup><TransactionSetupID>" + id + "</TransactionSetupID></TransactionSetup>";
        } else {
            if (root.equals("PaymentAccountCreateWithTransID")) {
                ok = approve && approved.containsKey(value(xml, "TransactionID"));
                amount = "0";
                more = "<PaymentAccount><PaymentAccountID>" + id + "</PaymentAccountID></PaymentAccount>";
            } else {
                ok = approve && value(xml, "PaymentAccountID") != null && amount != null;
            }
            if (ok) {
                approved.put(id, Double.parseDouble(amount));
            }
        }
        root += "Response";
        String status = ok ? "Approved" : "Declined";
        byte[] bytes = ("<" + root + "><Response><ExpressResponseCode>" + (ok ? "0" : "20") + "</ExpressResponseCode>"
                + "<ExpressResponseMessage>" + status + "</ExpressResponseMessage><Transaction><TransactionID>" + id
                + "</TransactionID><TransactionStatus>" + status + "</TransactionStatus><NetworkTransactionID>N" + id
                + "</NetworkTransactionID></Transaction>" + (ok ? more : "") + "</Response></" + root + ">").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
