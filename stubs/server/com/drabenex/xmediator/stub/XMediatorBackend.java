// Stand-in for the ad-mediation (XMediator) back end, for tests and the start command on this
// machine. It is not the real server: it answers from backend.json beside this file and from the
// request (placement id, ad type), and keeps every request it received for tests to read.
package com.drabenex.xmediator.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public final class XMediatorBackend {

    /** System property naming another config file; default: backend.json beside this file. */
    public static final String CONFIG_PROPERTY = "xmediator.stub.config";
    static final String DEFAULT_CONFIG = "stubs/server/com/drabenex/xmediator/stub/backend.json";

    /** One request as it arrived: header names are lower case. */
    public static final class Received {
        public final String method;
        public final String path;
        public final Map<String, String> headers;
        public final String body;

        Received(String method, String path, Map<String, String> headers, String body) {
            this.method = method;
            this.path = path;
            this.headers = headers;
            this.body = body;
        }

        public JsonObject json() {
            return JsonParser.parseString(body).getAsJsonObject();
        }
    }

    private final JsonObject config;
    private final HttpServer server;
    private final List<Received> received = new ArrayList<>();
    private final Map<String, Integer> failures = new HashMap<>();
    private final Map<String, JsonObject> waterfalls = new HashMap<>();

    private XMediatorBackend(JsonObject config) throws IOException {
        this.config = config;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on 127.0.0.1 on a free port with the config file. */
    public static XMediatorBackend start() throws IOException {
        Path path = Paths.get(System.getProperty(CONFIG_PROPERTY, DEFAULT_CONFIG));
        String text = new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
        return new XMediatorBackend(JsonParser.parseString(text).getAsJsonObject());
    }

    /** Base URL with the trailing slash Retrofit needs, e.g. for the xmediator.host property. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Requests received so far, in order. */
    public synchronized List<Received> received() {
        return new ArrayList<>(received);
    }

    public synchronized List<Received> received(String path) {
        List<Received> out = new ArrayList<>();
        for (Received r : received) {
            if (r.path.equals(path)) out.add(r);
        }
        return out;
    }

    /** For tests only: sets a field of the init answer (a JSON value), e.g. other toggles. */
    public synchronized void putInit(String key, String json) {
        config.getAsJsonObject("init").add(key, JsonParser.parseString(json));
    }

    /** For tests only: the next request to path is answered with this HTTP status and no body. */
    public synchronized void failNext(String path, int status) {
        failures.put(path, status);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/")) path = path.substring(1);
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Map<String, String> headers = new HashMap<>();
        exchange.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(Locale.ROOT), String.join(",", v)));
        Received request = new Received(exchange.getRequestMethod(), path, headers, body);
        Integer failure;
        synchronized (this) {
            received.add(request);
            failure = failures.remove(path);
        }
        int status = 200;
        JsonElement answer;
        try {
            if (failure != null) {
                status = failure;
                answer = null;
            } else {
                answer = answer(request);
                if (answer == null) status = 404;
            }
        } catch (RuntimeException e) {
            status = 400;
            answer = error(e.getMessage());
        }
        byte[] bytes = answer == null ? new byte[0] : answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonElement answer(Received request) {
        switch (request.path) {
            case "xmediator/init":
                return init(request.json());
            case "xmediator/settings":
                return settings();
            case "xmediator/waterfall":
                return waterfall(request);
            case "xmediator/waterfall/next":
                return nextWaterfall(request);
            case "xmediator/ping":
                JsonObject pong = new JsonObject();
                pong.addProperty("x3m-response", "pong");
                return pong;
            case "general-config/debugging-suite/init":
                request.json();
                return debuggingSuite();
            case "xmediator/events":
            case "xmediator/errors":
                request.json();
                return new JsonObject();
            default:
                return null;
        }
    }

    private JsonObject init(JsonObject request) {
        if (!request.has("app") || !request.has("sdk")) throw new IllegalArgumentException("app and sdk are required");
        JsonObject init = config.getAsJsonObject("init").deepCopy();
        init.addProperty("session_id", UUID.randomUUID().toString());
        JsonArray partners = new JsonArray();
        for (JsonElement p : config.getAsJsonArray("partners")) {
            JsonObject partner = p.getAsJsonObject().deepCopy();
            // Adapters are told whether the app runs in test or verbose mode.
            JsonObject params = partner.getAsJsonObject("params");
            params.addProperty("test", String.valueOf(request.has("test") && request.get("test").getAsBoolean()));
            params.addProperty("verbose", String.valueOf(request.has("verbose") && request.get("verbose").getAsBoolean()));
            partners.add(partner);
        }
        init.add("partners", partners);
        return init;
    }

    private JsonObject settings() {
        JsonObject init = config.getAsJsonObject("init");
        JsonObject settings = new JsonObject();
        settings.add("toggles", init.get("toggles").deepCopy());
        if (init.has("loggers")) settings.add("loggers", init.get("loggers").deepCopy());
        return settings;
    }

    private JsonObject placement(Received request) {
        String placementId = request.headers.get("x3m-placement-id");
        String adType = request.headers.get("x3m-adtype");
        JsonObject body = request.json();
        if (placementId == null || !placementId.equals(string(body, "placement_id"))) {
            throw new IllegalArgumentException("placement id header and body differ");
        }
        for (JsonElement e : config.getAsJsonArray("placements")) {
            JsonObject placement = e.getAsJsonObject();
            if (placementId.equals(string(placement, "id"))) {
                String type = string(placement, "type");
                if (!type.equals(adType) || !type.equals(string(body, "type"))) {
                    throw new IllegalArgumentException("placement " + placementId + " is a " + type + " placement");
                }
                return placement;
            }
        }
        return null;
    }

    private JsonObject waterfall(Received request) {
        JsonObject placement = placement(request);
        if (placement == null) return null;
        JsonObject waterfall = new JsonObject();
        String waterfallId = UUID.randomUUID().toString();
        waterfall.addProperty("waterfall_id", waterfallId);
        if (placement.has("auto_refresh")) waterfall.add("auto_refresh", placement.get("auto_refresh"));
        waterfall.add("instances", instances(placement.getAsJsonArray("instances"), waterfallId, request.json().getAsJsonArray("prebids")));
        JsonObject notify = new JsonObject();
        notify.addProperty("waterfall_id", waterfallId);
        waterfall.add("notify_params", notify);
        if (placement.has("postbid")) {
            JsonObject phase = new JsonObject();
            phase.addProperty("name", "postbid");
            waterfall.add("next_phase", phase);
        }
        synchronized (this) {
            waterfalls.put(waterfallId, placement);
        }
        return waterfall;
    }

    private JsonObject nextWaterfall(Received request) {
        JsonObject body = request.json();
        String waterfallId = string(body, "waterfall_id");
        JsonObject placement;
        synchronized (this) {
            placement = waterfalls.get(waterfallId);
        }
        if (placement == null || placement != placement(request)) {
            throw new IllegalArgumentException("unknown waterfall " + waterfallId + " for this placement");
        }
        JsonObject phase = body.getAsJsonObject("next_phase");
        JsonArray source = phase != null && placement.has(string(phase, "name"))
                ? placement.getAsJsonArray(string(phase, "name")) : new JsonArray();
        JsonObject waterfall = new JsonObject();
        waterfall.addProperty("waterfall_id", waterfallId);
        waterfall.add("instances", instances(source, waterfallId, null));
        return waterfall;
    }

    /**
     * The placement's instances in the wire form, with their partner's network and class, highest
     * eCPM first. With the request's prebids a bidding instance is priced by its network's bid for
     * it and left out when there is none; without (a later phase) it keeps its configured eCPM.
     */
    private JsonArray instances(JsonArray configured, String waterfallId, JsonArray prebids) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : configured) {
            JsonObject instance = e.getAsJsonObject();
            JsonObject partner = partner(string(instance, "partner_id"));
            JsonElement ecpm = instance.get("ecpm");
            if (prebids != null && instance.has("bidding") && instance.get("bidding").getAsBoolean()) {
                ecpm = bid(prebids, string(partner, "name"), string(instance, "id"));
                if (ecpm == null) continue;
            }
            JsonObject dto = new JsonObject();
            dto.addProperty("id", string(instance, "id"));
            dto.addProperty("network_id", string(partner, "id"));
            dto.addProperty("network", string(partner, "name"));
            dto.addProperty("class_name", string(partner, "classname"));
            dto.add("ecpm", ecpm);
            dto.addProperty("bidding", instance.has("bidding") && instance.get("bidding").getAsBoolean());
            // An instance carries its network's init params too: the SDK checks the network with them.
            JsonObject params = partner.getAsJsonObject("params").deepCopy();
            for (Map.Entry<String, JsonElement> p : instance.getAsJsonObject("params").entrySet()) params.add(p.getKey(), p.getValue());
            dto.add("params", params);
            if (partner.has("mode")) dto.add("partner_mode", partner.get("mode"));
            JsonObject notify = new JsonObject();
            notify.addProperty("instance_id", string(instance, "id"));
            notify.addProperty("waterfall_id", waterfallId);
            dto.add("notify_params", notify);
            out.add(dto);
        }
        out.sort((a, b) -> Double.compare(b.get("ecpm").getAsDouble(), a.get("ecpm").getAsDouble()));
        JsonArray ordered = new JsonArray();
        for (JsonObject dto : out) {
            dto.addProperty("priority", ordered.size());
            ordered.add(dto);
        }
        return ordered;
    }

    /** The eCPM the network bid for the instance (its params name the instance), or null. */
    private static JsonElement bid(JsonArray prebids, String network, String instanceId) {
        for (JsonElement e : prebids) {
            JsonObject prebid = e.getAsJsonObject();
            JsonObject params = prebid.getAsJsonObject("params");
            if (network.equals(string(prebid, "network")) && params != null && instanceId.equals(string(params, "instance_id"))
                    && prebid.has("ecpm") && !prebid.get("ecpm").isJsonNull()) {
                return prebid.get("ecpm");
            }
        }
        return null;
    }

    private JsonObject partner(String id) {
        for (JsonElement e : config.getAsJsonArray("partners")) {
            if (id.equals(string(e.getAsJsonObject(), "id"))) return e.getAsJsonObject();
        }
        throw new IllegalStateException("backend.json: no partner " + id);
    }

    /** The suite's networks and mediators: one of each per partner, with the partner's adapter class. */
    private JsonObject debuggingSuite() {
        JsonArray networks = new JsonArray();
        JsonArray mediations = new JsonArray();
        for (JsonElement e : config.getAsJsonArray("partners")) {
            JsonObject partner = e.getAsJsonObject();
            JsonObject n = new JsonObject();
            n.addProperty("id", string(partner, "id"));
            n.addProperty("name", string(partner, "name"));
            networks.add(n);
            JsonObject m = n.deepCopy();
            m.addProperty("adapter_classname", string(partner, "classname"));
            m.add("networks", new JsonArray());
            mediations.add(m);
        }
        JsonObject out = new JsonObject();
        out.add("networks", networks);
        out.add("mediations", mediations);
        return out;
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return o;
    }
}
