/*
 * Stand-in for the MRGS back end. It is NOT the real server: a small HTTP server on 127.0.0.1 (a
 * free port) that takes what the MRGS core sends (transfer-manager actions on
 * "/<appId>/api/?action=..", cross-promo actions on "/<appId>/crossPromo/", and "/<appId>/email/add/"),
 * answers from what it receives, and keeps every request for tests to read.
 * The app finds it through the system property "mrgs.host" (see publishHost()).
 */
package games.my.mrgs.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

public final class MRGSStubServer {

    public static final String HOST_PROPERTY = "mrgs.host";

    /** One request as it arrived. */
    public static final class Received {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, List<String>> headers;
        public final String body;

        Received(String method, String path, Map<String, String> query, Map<String, List<String>> headers, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        public String action() {
            return query.get("action");
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                if (entry.getKey().equalsIgnoreCase(name) && !entry.getValue().isEmpty()) return entry.getValue().get(0);
            }
            return null;
        }

        public JSONObject json() {
            try {
                return new JSONObject(body);
            } catch (JSONException e) {
                throw new IllegalStateException("not JSON: " + body, e);
            }
        }

        @Override
        public String toString() {
            return method + " " + path + " " + query + " " + body;
        }
    }

    private final String secret;
    private final HttpServer server;
    private final List<Received> received = new ArrayList<>();
    private final Set<String> validatedTransactions = new HashSet<>();
    private final Map<String, boolean[]> approvedOrders = new HashMap<>();
    private final JSONObject config = new JSONObject();
    private int failCount;
    private int failCode;
    private int dropCount;

    /**
     * @param secret the app secret; requests with a wrong "mrgs-sign" get 403 (null: not checked)
     */
    public MRGSStubServer(String secret) throws IOException {
        this.secret = secret;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
    }

    public MRGSStubServer start() {
        server.start();
        return this;
    }

    /** Stops after the exchanges in progress have been answered (at most a second). */
    public void stop() {
        server.stop(1);
    }

    /** Base URL, e.g. "http://127.0.0.1:40123". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Points the app at this server (system property "mrgs.host"). */
    public MRGSStubServer publishHost() {
        System.setProperty(HOST_PROPERTY, url());
        return this;
    }

    /** A value of the config sent in the reply to the "online" action. */
    public synchronized void setConfig(String key, Object value) {
        try {
            config.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Tests only: the check of this order id answers paid, with its test and server-to-server flags. */
    public synchronized void approve(String orderId, boolean testPurchase, boolean serverToServer) {
        approvedOrders.put(orderId, new boolean[]{testPurchase, serverToServer});
    }

    /** The next count requests are answered with this HTTP code. */
    public synchronized void failNext(int count, int code) {
        failCount = count;
        failCode = code;
    }

    /** The next count requests are dropped without an answer (the client sees an I/O error). */
    public synchronized void dropNext(int count) {
        dropCount = count;
    }

    public synchronized List<Received> received() {
        return new ArrayList<>(received);
    }

    /** Waits for a request with this action (or, for paths, ending with it). */
    public Received await(String actionOrPath, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        synchronized (this) {
            while (true) {
                for (Received r : received) {
                    if (actionOrPath.equals(r.action()) || r.path.endsWith(actionOrPath)) return r;
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) throw new AssertionError("no " + actionOrPath + " request; got " + received);
                wait(left);
            }
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = read(exchange.getRequestBody());
        Received request = new Received(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                parseQuery(exchange.getRequestURI().getRawQuery()), new LinkedHashMap<>(exchange.getRequestHeaders()), body);
        int code;
        String answer;
        synchronized (this) {
            received.add(request);
            notifyAll();
            if (dropCount > 0) {
                dropCount--;
                exchange.close();
                return;
            }
            if (failCount > 0) {
                failCount--;
                code = failCode;
                answer = "{\"status\":" + failCode + ",\"error\":\"stand-in failure\"}";
            } else {
                try {
                    code = 200;
                    answer = answer(request);
                } catch (Exception e) {
                    code = 400;
                    answer = "{\"status\":400,\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
                }
            }
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String answer(Received request) throws Exception {
        if (request.path.endsWith("/email/add/")) {
            JSONObject json = request.json();
            if (json.optString("email").isEmpty()) throw new IllegalArgumentException("email is required");
            return new JSONObject().put("status", 200).put("response", new JSONObject().put("email", json.getString("email"))).toString();
        }
        String action = request.action();
        if (action == null) throw new IllegalArgumentException("no action");
        if (secret != null && !md5(request.body + secret).equals(request.header("mrgs-sign"))) {
            return new JSONObject().put("status", 403).put("error", "bad signature").toString();
        }
        JSONObject response;
        switch (action) {
            case "online":
                response = new JSONObject().put("config", new JSONObject(config.toString()));
                break;
            case "payments_android_add":
                response = paymentCheck(request.json());
                break;
            default:
                response = new JSONObject().put("received", request.json());
                break;
        }
        return new JSONObject().put("status", 200).put("action", action).put("response", response).toString();
    }

    /**
     * The check of a Google purchase, made from the SkuDetails and purchase JSON it carries: failed
     * unless a test approved its order id. The client reports an approved order that is not
     * server-to-server, and a refused subscription (as unsuccessful).
     */
    private JSONObject paymentCheck(JSONObject post) throws JSONException {
        JSONObject sku = new JSONObject(post.getString("skuDetails"));
        JSONObject purchase = new JSONObject(post.getString("purchaseData"));
        String transactionId = purchase.getString("orderId");
        boolean first = validatedTransactions.add(transactionId);
        boolean subscription = "subs".equals(sku.optString("type"));
        boolean[] approved = approvedOrders.get(transactionId);
        JSONObject product = new JSONObject()
                .put("productId", purchase.optString("productId", sku.optString("productId")))
                .put("currency", sku.optString("price_currency_code"))
                .put("quantity", purchase.optInt("quantity", 1))
                .put("price", sku.optLong("price_amount_micros") / 1_000_000D);
        return new JSONObject()
                .put("transactionId", transactionId)
                .put("paymentStatus", approved != null ? "ok" : "failed")
                .put("subscription", subscription)
                .put("trialPeriod", subscription && !sku.optString("freeTrialPeriod").isEmpty())
                .put("testPurchase", approved != null && approved[0])
                .put("sendToAppsflyer", approved != null ? !approved[1] : subscription)
                .put("firstClientValidation", first)
                .put("products", new JSONArray().put(product));
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return query;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) bytes.write(buffer, 0, n);
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private static String md5(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) hex.append(String.format("%02x", b & 0xff));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
