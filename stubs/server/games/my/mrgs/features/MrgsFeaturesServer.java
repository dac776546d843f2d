// Stand-in for the servers behind the MRGS features (MyGames account and auth, GDPR compliance,
// support HTTP API and its Centrifugo websocket). It is NOT the real MyGames/MRGS/support back end:
// a small HTTPS server on 127.0.0.1 that answers from what it receives and keeps its state in memory.
package games.my.mrgs.features;

import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.SSLContext;

import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/**
 * Serves, on one port over TLS (certificate for 127.0.0.1, trusted through {@link #clientSslContext()}):
 * <ul>
 * <li>MRGS back end parts: {@code /<app>/myGamesAuth/checkConfirm/}, {@code /<app>/subscriptions/get/},
 * a path containing {@code complianceInfo}, and the transfer-manager action {@code my_games_support_auth}
 * on {@code /<app>/api/};</li>
 * <li>the MyGames account pages a browser opens: {@code /pub/mygamesHub.php} (a request carrying
 * {@code session_token} and the user's {@code login} signs the user in) and {@code /subscription/}
 * (with {@code confirm=1} subscribes the signed-in user);</li>
 * <li>support: {@code /api/auth}, {@code /api/unread}, {@code /centrifuge/subscribe} and the websocket
 * {@code /ws/connection/websocket} (Centrifugo-style JSON commands).</li>
 * </ul>
 * A support agent's reply ({@link #agentReply}) counts as unread and is pushed to the user's channel.
 */
public final class MrgsFeaturesServer implements Closeable {

    private static final String WS_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";
    private static final int CODE_TOKEN_EXPIRED = 109;
    private static final int CODE_PERMISSION_DENIED = 103;
    private static final Set<String> GDPR_COUNTRIES = new HashSet<>(Arrays.asList(
            "AT", "BE", "BG", "CY", "CZ", "DE", "DK", "EE", "ES", "FI", "FR", "GB", "GR", "HR", "HU", "IE",
            "IS", "IT", "LI", "LT", "LU", "LV", "MT", "NL", "NO", "PL", "PT", "RO", "SE", "SI", "SK"));

    private final HeldCertificate certificate = new HeldCertificate.Builder()
            .addSubjectAlternativeName("127.0.0.1")
            .addSubjectAlternativeName("localhost")
            .build();
    private final ServerSocket serverSocket;
    private final String secret;
    private final Thread acceptThread;
    private volatile boolean closed;

    // MyGames accounts
    private final Map<String, Account> accountsByLogin = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> profiles = new ConcurrentHashMap<>();
    private final Map<String, Account> accountsByAccessToken = new ConcurrentHashMap<>();
    private final Map<String, Account> confirmedSessions = new ConcurrentHashMap<>();
    private final Set<String> usedSessions = ConcurrentHashMap.newKeySet();
    private final List<String> seen = new CopyOnWriteArrayList<>();

    // GDPR
    private volatile String country = "DE";
    private volatile int agreementVersion = 3;
    private volatile long agreementDate = 1700000000L;
    private volatile String publisher = "";

    // Support
    private final Map<String, SupportUser> supportByCentrifugeToken = new ConcurrentHashMap<>();
    private final Map<String, SupportUser> supportByRequestToken = new ConcurrentHashMap<>();
    private final Map<String, SupportUser> supportByCode = new ConcurrentHashMap<>();
    private final Map<String, SupportUser> supportUsers = new ConcurrentHashMap<>();
    private final Map<String, String> channelTokens = new ConcurrentHashMap<>();
    private final List<WsConnection> connections = new CopyOnWriteArrayList<>();
    private final List<String> pongs = new CopyOnWriteArrayList<>();

    private static final class Account {
        final String userId;
        final String login;
        final String accessToken = UUID.randomUUID().toString();
        final String refreshToken = UUID.randomUUID().toString();
        volatile boolean subscribed;

        Account(String userId, String login) {
            this.userId = userId;
            this.login = login;
        }
    }

    private static final class SupportUser {
        final String projectId;
        final String userId;
        final String channel;
        volatile String code;
        volatile String centrifugeToken;
        volatile String requestToken;
        volatile boolean tokensExpired;
        volatile int unread;

        SupportUser(String projectId, String userId) {
            this.projectId = projectId;
            this.userId = userId;
            this.channel = "support:user#" + projectId + "_" + userId;
        }
    }

    private MrgsFeaturesServer(String secret) throws IOException {
        this.secret = secret;
        HandshakeCertificates server = new HandshakeCertificates.Builder().heldCertificate(certificate).build();
        serverSocket = server.sslContext().getServerSocketFactory().createServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        acceptThread = new Thread(this::acceptLoop, "mrgs-features-server");
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    /** @param secret the app secret that signs transfer-manager actions ("mrgs-sign") */
    public static MrgsFeaturesServer start(String secret) throws IOException {
        return new MrgsFeaturesServer(secret);
    }

    /** "127.0.0.1:port", for settings that take a bare host. */
    public String hostAndPort() {
        return "127.0.0.1:" + serverSocket.getLocalPort();
    }

    /** "https://127.0.0.1:port", for settings that take a base URL. */
    public String url() {
        return "https://" + hostAndPort();
    }

    /** A TLS context that trusts this server's certificate (and the platform's). */
    public SSLContext clientSslContext() {
        return new HandshakeCertificates.Builder()
                .addTrustedCertificate(certificate.certificate())
                .addPlatformTrustedCertificates()
                .build()
                .sslContext();
    }

    /** Request lines received ("METHOD path"), in order. */
    public List<String> requests() {
        return new ArrayList<>(seen);
    }

    /** The country the compliance answer is for (as if found from the client's address). */
    public void setCountry(String country) {
        this.country = country;
    }

    /** The current agreement; a non-empty publisher marks a publisher change. */
    public void setAgreement(int version, long date, String publisher) {
        this.agreementVersion = version;
        this.agreementDate = date;
        this.publisher = publisher;
    }

    /** The profile fields (first_name, last_name, gender, birthday) held for the user with this login. */
    public void setProfile(String login, JSONObject fields) {
        profiles.put(login, fields);
    }

    /** A support agent answers the user: one more unread message, pushed to the user's channel. */
    public void agentReply(String projectId, String userId, String text) {
        SupportUser user = supportUser(projectId, userId);
        int unread;
        synchronized (user) {
            unread = ++user.unread;
        }
        JSONObject push = json("result", json(
                "channel", user.channel,
                "data", json("data", json(
                        "event", "new_message",
                        "payload", json("text", text, "unread", unread)))));
        for (WsConnection connection : connections) {
            if (connection.channels.contains(user.channel)) connection.sendText(push.toString());
        }
    }

    /** Pings the user's websocket connections with this payload. */
    public void ping(String projectId, String userId, String payload) {
        SupportUser user = supportUser(projectId, userId);
        for (WsConnection connection : connections) {
            if (connection.user == user) connection.sendFrame(9, payload.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Payloads of the pongs received, in order. */
    public List<String> pongs() {
        return new ArrayList<>(pongs);
    }

    /** Whether a websocket client has joined the channel. */
    public boolean hasSubscriber(String channel) {
        for (WsConnection connection : connections) {
            if (connection.channels.contains(channel)) return true;
        }
        return false;
    }

    /** The user's Centrifugo token stops being accepted (as when it runs out). */
    public void expireSupportTokens(String projectId, String userId) {
        supportUser(projectId, userId).tokensExpired = true;
    }

    /** Closes the user's websocket connections with code 3005 (token expired). */
    public void closeExpired(String projectId, String userId) {
        SupportUser user = supportUser(projectId, userId);
        for (WsConnection connection : connections) {
            if (connection.user == user) connection.close(3005, "token expired");
        }
    }

    @Override
    public void close() {
        closed = true;
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        for (WsConnection connection : connections) connection.close(1001, "server stop");
    }

    // ---- HTTP

    private void acceptLoop() {
        while (!closed) {
            try {
                Socket socket = serverSocket.accept();
                Thread thread = new Thread(() -> serve(socket), "mrgs-features-conn");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                if (!closed) e.printStackTrace();
            }
        }
    }

    private static final class HttpExchange {
        String method;
        Uri uri;
        final Map<String, String> headers = new HashMap<>();
        byte[] body = new byte[0];

        String param(String name) {
            String value = uri.getQueryParameter(name);
            if (value != null) return value;
            return form().get(name);
        }

        Map<String, String> form() {
            Map<String, String> result = new HashMap<>();
            String type = headers.getOrDefault("content-type", "");
            String text = new String(body, StandardCharsets.UTF_8);
            try {
                if (type.contains("json")) {
                    JSONObject json = new JSONObject(text);
                    for (java.util.Iterator<String> it = json.keys(); it.hasNext(); ) {
                        String key = it.next();
                        result.put(key, String.valueOf(json.get(key)));
                    }
                } else if (!text.isEmpty()) {
                    for (String pair : text.split("&")) {
                        int eq = pair.indexOf('=');
                        if (eq > 0) result.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    }
                }
            } catch (Exception ignored) {
            }
            return result;
        }

        JSONObject json() {
            try {
                return new JSONObject(new String(body, StandardCharsets.UTF_8));
            } catch (Exception e) {
                return new JSONObject();
            }
        }
    }

    private void serve(Socket socket) {
        try {
            InputStream in = socket.getInputStream();
            HttpExchange exchange = new HttpExchange();
            String[] requestLine = readLine(in).split(" ");
            if (requestLine.length < 2) {
                socket.close();
                return;
            }
            exchange.method = requestLine[0];
            exchange.uri = Uri.parse("https://" + hostAndPort() + requestLine[1]);
            String line;
            while (!(line = readLine(in)).isEmpty()) {
                int colon = line.indexOf(':');
                if (colon > 0) exchange.headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
            // Only a body sized by Content-Length is read. A body sent with Transfer-Encoding:
            // chunked is not decoded, unlike an HTTP/1.1 server, which must accept chunked bodies.
            // Each connection carries one request, since every reply closes the socket.
            int length = Integer.parseInt(exchange.headers.getOrDefault("content-length", "0"));
            exchange.body = new byte[length];
            new DataInputStream(in).readFully(exchange.body);
            seen.add(exchange.method + " " + requestLine[1]);

            if ("websocket".equalsIgnoreCase(exchange.headers.get("upgrade"))
                    && "/ws/connection/websocket".equals(exchange.uri.getPath())) {
                upgrade(socket, exchange);
                return;
            }
            Reply reply;
            try {
                reply = route(exchange);
            } catch (Exception e) {
                reply = Reply.json(500, json("error", String.valueOf(e)));
            }
            OutputStream out = socket.getOutputStream();
            byte[] body = reply.body.getBytes(StandardCharsets.UTF_8);
            String head = "HTTP/1.1 " + reply.code + " " + reason(reply.code) + "\r\n"
                    + "Content-Type: " + reply.type + "\r\n"
                    + "Content-Length: " + body.length + "\r\n"
                    + "Connection: close\r\n\r\n";
            out.write(head.getBytes(StandardCharsets.ISO_8859_1));
            out.write(body);
            out.flush();
            socket.close();
        } catch (IOException e) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static final class Reply {
        final int code;
        final String type;
        final String body;

        Reply(int code, String type, String body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        static Reply json(int code, JSONObject body) {
            return new Reply(code, "application/json; charset=utf-8", body.toString());
        }

        static Reply html(String body) {
            return new Reply(200, "text/html; charset=utf-8", "<!DOCTYPE html><html><body>" + body + "</body></html>");
        }
    }

    private Reply route(HttpExchange ex) throws Exception {
        String path = ex.uri.getPath();
        List<String> segments = ex.uri.getPathSegments();
        if (path.endsWith("/myGamesAuth/checkConfirm/") && "POST".equals(ex.method)) return checkConfirm(ex.json());
        if (path.endsWith("/subscriptions/get/")) return subscriptionStatus(ex.param("userId"));
        if (path.contains("complianceInfo")) return complianceInfo(segments.get(0), ex.param("gdprHash"));
        if (segments.size() == 2 && "api".equals(segments.get(1)) && "POST".equals(ex.method)) {
            String body = new String(ex.body, StandardCharsets.UTF_8);
            if (!hash(body + secret).equals(ex.headers.get("mrgs-sign"))) return Reply.json(403, json("status", 403, "error", "bad signature"));
            return action(segments.get(0), ex.param("action"), ex.json());
        }
        switch (path) {
            case "/pub/mygamesHub.php":
                return hubPage(ex);
            case "/subscription/":
                return subscriptionPage(ex);
            case "/api/auth":
                return supportPage(ex.param("code"));
            case "/api/unread":
                return unread(ex.param("project_id"), ex.param("user_id"));
            case "/centrifuge/subscribe":
                return centrifugeSubscribe(ex.form());
            default:
                return Reply.json(404, json("error", "Not found: " + path));
        }
    }

    // ---- MyGames

    private Reply checkConfirm(JSONObject body) throws Exception {
        String sessionToken = body.optString("sessionToken");
        if (usedSessions.contains(sessionToken)) return Reply.json(410, json("error", "Session token already used"));
        Account account = confirmedSessions.remove(sessionToken);
        if (account == null) return Reply.json(404, json("error", "Session is not confirmed"));
        usedSessions.add(sessionToken);
        accountsByAccessToken.put(account.accessToken, account);
        JSONObject profile = new JSONObject(profiles.getOrDefault(account.login, json()).toString()).put("nickname", account.login);
        JSONObject userData = json("user_id", account.userId, "expires_in", 3600, "profile_fields", profile);
        return Reply.json(200, json("response", json(
                "accessToken", account.accessToken,
                "refreshToken", account.refreshToken,
                "userData", userData)));
    }

    private Reply subscriptionStatus(String userId) {
        for (Account account : accountsByLogin.values()) {
            if (account.userId.equals(userId)) {
                return Reply.json(200, json("response", json("exist_profile", account.subscribed)));
            }
        }
        return Reply.json(404, json("error", "Unknown user " + userId));
    }

    private Reply hubPage(HttpExchange ex) {
        String accessToken = ex.param("access_token");
        Account account = accessToken != null ? accountsByAccessToken.get(accessToken) : null;
        String sessionToken = ex.param("session_token");
        String login = ex.param("login");
        if (account == null && sessionToken != null && login != null && !login.isEmpty()) {
            account = accountsByLogin.computeIfAbsent(login, key -> new Account(String.valueOf(100000 + accountsByLogin.size()), key));
            confirmedSessions.put(sessionToken, account);
        }
        String content = ex.param("content");
        if (account == null) {
            return Reply.html("<form method=\"get\"><input type=\"hidden\" name=\"session_token\" value=\""
                    + sessionToken + "\"><input name=\"login\"><button>Sign in</button></form>");
        }
        String redirect = ex.param("redirect_uri");
        return Reply.html("<p>Hub of " + account.login + (content != null ? ": " + content : "") + "</p>"
                + (redirect != null ? "<a href=\"" + redirect + "\">Back to the game</a>" : ""));
    }

    private Reply subscriptionPage(HttpExchange ex) {
        Account account = accountsByAccessToken.get(String.valueOf(ex.param("access_token")));
        if (account == null) return Reply.html("<p>Sign in first</p>");
        if ("1".equals(ex.param("confirm"))) account.subscribed = true;
        return Reply.html("<p>Subscription of " + account.login + ": " + (account.subscribed ? "active" : "none") + "</p>");
    }

    // ---- GDPR

    private Reply complianceInfo(String projectId, String gdprHash) {
        String current = country;
        String acceptedHash = hash(projectId + ":" + agreementVersion);
        boolean updated = gdprHash != null && !gdprHash.isEmpty() && !gdprHash.equals(acceptedHash);
        JSONObject response = json(
                "country", current,
                "city", "",
                "showGDPR", GDPR_COUNTRIES.contains(current) ? 1 : 0,
                "showPIPA", "KR".equals(current) ? 1 : 0,
                "showCCPA", "US".equals(current) ? 1 : 0,
                "showCOPPA", 0,
                "gdprVersion", agreementVersion,
                "gdprDate", agreementDate,
                "newPublisher", publisher,
                "changingGdprVersion", updated || !publisher.isEmpty() ? agreementVersion : 0);
        return Reply.json(200, json("response", response, "serverTimeUnix", System.currentTimeMillis() / 1000));
    }

    // ---- Support

    private SupportUser supportUser(String projectId, String userId) {
        return supportUsers.computeIfAbsent(projectId + "/" + userId, key -> new SupportUser(projectId, userId));
    }

    private Reply action(String appId, String action, JSONObject post) {
        if (!"my_games_support_auth".equals(action)) return Reply.json(404, json("error", "Unknown action " + action));
        String projectId = post.optString("project_id");
        String userId = post.optString("user_id");
        if (projectId.isEmpty() || userId.isEmpty()) return Reply.json(400, json("error", "project_id and user_id are required"));
        SupportUser user = supportUser(projectId, userId);
        if (user.code != null) supportByCode.remove(user.code);
        if (user.centrifugeToken != null) supportByCentrifugeToken.remove(user.centrifugeToken);
        if (user.requestToken != null) supportByRequestToken.remove(user.requestToken);
        user.code = UUID.randomUUID().toString();
        user.centrifugeToken = UUID.randomUUID().toString();
        user.requestToken = UUID.randomUUID().toString();
        user.tokensExpired = false;
        supportByCode.put(user.code, user);
        supportByCentrifugeToken.put(user.centrifugeToken, user);
        supportByRequestToken.put(user.requestToken, user);
        return Reply.json(200, json("status", 200, "response", json(
                "code", user.code,
                "expires", System.currentTimeMillis() / 1000 + 3600,
                "tokens", json("centrifuge", user.centrifugeToken, "request", user.requestToken))));
    }

    private Reply supportPage(String code) {
        SupportUser user = code != null ? supportByCode.get(code) : null;
        if (user == null) return Reply.html("<p>Session expired</p>");
        return Reply.html("<p>Support chat of user " + user.userId + "</p>");
    }

    private Reply unread(String projectId, String userId) {
        if (projectId == null || userId == null) return Reply.json(400, json("error", "project_id and user_id are required"));
        SupportUser user = supportUsers.get(projectId + "/" + userId);
        return Reply.json(200, json("unread", user != null ? user.unread : 0, "has_user", user != null && user.code != null ? 1 : 0));
    }

    private Reply centrifugeSubscribe(Map<String, String> form) throws Exception {
        SupportUser user = supportByRequestToken.get(String.valueOf(form.get("token")));
        if (user == null) return Reply.json(401, json("error", "Bad request token"));
        String client = form.get("client");
        boolean connected = false;
        for (WsConnection connection : connections) {
            if (connection.user == user && connection.clientId.equals(client)) connected = true;
        }
        if (!connected) return Reply.json(403, json("error", "Unknown client " + client));
        JSONArray requested = new JSONArray(String.valueOf(form.get("channels")));
        JSONArray granted = new JSONArray();
        for (int i = 0; i < requested.length(); i++) {
            String channel = requested.getString(i);
            if (!channel.equals(user.channel)) continue;
            String token = UUID.randomUUID().toString();
            channelTokens.put(client + "|" + channel, token);
            granted.put(json("channel", channel, "token", token));
        }
        return Reply.json(200, json("channels", granted));
    }

    // ---- WebSocket (RFC 6455, server side: reads masked frames, writes unmasked ones)

    private final class WsConnection {
        final Socket socket;
        final String clientId = UUID.randomUUID().toString();
        final Set<String> channels = ConcurrentHashMap.newKeySet();
        volatile SupportUser user;

        WsConnection(Socket socket) {
            this.socket = socket;
        }

        synchronized void sendFrame(int opcode, byte[] payload) {
            try {
                OutputStream out = socket.getOutputStream();
                ByteArrayOutputStream frame = new ByteArrayOutputStream();
                frame.write(0x80 | opcode);
                if (payload.length <= 125) {
                    frame.write(payload.length);
                } else if (payload.length <= 0xFFFF) {
                    frame.write(126);
                    frame.write(payload.length >> 8);
                    frame.write(payload.length & 0xFF);
                } else {
                    frame.write(127);
                    for (int i = 7; i >= 0; i--) frame.write((int) (((long) payload.length) >> (8 * i)) & 0xFF);
                }
                frame.write(payload);
                out.write(frame.toByteArray());
                out.flush();
            } catch (IOException ignored) {
            }
        }

        void sendText(String text) {
            sendFrame(1, text.getBytes(StandardCharsets.UTF_8));
        }

        void close(int code, String reason) {
            byte[] text = reason.getBytes(StandardCharsets.UTF_8);
            byte[] payload = new byte[2 + text.length];
            payload[0] = (byte) (code >> 8);
            payload[1] = (byte) code;
            System.arraycopy(text, 0, payload, 2, text.length);
            sendFrame(8, payload);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            connections.remove(this);
        }
    }

    private void upgrade(Socket socket, HttpExchange ex) throws IOException {
        String key = ex.headers.get("sec-websocket-key");
        String accept;
        try {
            accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                    .digest((key + WS_GUID).getBytes(StandardCharsets.ISO_8859_1)));
        } catch (Exception e) {
            throw new IOException(e);
        }
        // The handshake is answered without checking Sec-WebSocket-Version, unlike an RFC 6455
        // server, which must refuse a version it does not support (for example with 426 Upgrade
        // Required).
        OutputStream out = socket.getOutputStream();
        out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
        WsConnection connection = new WsConnection(socket);
        connections.add(connection);
        DataInputStream in = new DataInputStream(socket.getInputStream());
        try {
            while (!closed) {
                int b0 = in.readUnsignedByte();
                int b1 = in.readUnsignedByte();
                // The FIN and reserved bits are never read, so a fragmented message is not put
                // back together. Its continuation frames (opcode 0) match none of the branches
                // below and are dropped, whereas RFC 6455 requires the fragments to be joined into
                // one message.
                int opcode = b0 & 0x0F;
                if ((b1 & 0x80) == 0) {
                    connection.close(1002, "unmasked client frame");
                    return;
                }
                long length = b1 & 0x7F;
                if (length == 126) length = in.readUnsignedShort();
                else if (length == 127) length = in.readLong();
                byte[] mask = new byte[4];
                in.readFully(mask);
                byte[] payload = new byte[(int) length];
                in.readFully(payload);
                for (int i = 0; i < payload.length; i++) payload[i] ^= mask[i % 4];
                // Incoming control frames are accepted at any length here, while RFC 6455 limits
                // ping, pong and close payloads to 125 bytes and forbids fragmenting them.
                if (opcode == 9) {
                    connection.sendFrame(10, payload);
                } else if (opcode == 10) {
                    pongs.add(new String(payload, StandardCharsets.UTF_8));
                } else if (opcode == 8) {
                    connection.close(1000, "bye");
                    return;
                } else if (opcode == 1) {
                    onCommand(connection, new JSONObject(new String(payload, StandardCharsets.UTF_8)));
                }
            }
        } catch (EOFException e) {
            // client went away
        } catch (Exception e) {
            connection.close(1011, String.valueOf(e.getMessage()));
        } finally {
            connections.remove(connection);
            socket.close();
        }
    }

    private void onCommand(WsConnection connection, JSONObject command) {
        int id = command.optInt("id");
        int method = command.optInt("method", 0);
        JSONObject params = command.optJSONObject("params");
        if (params == null) params = new JSONObject();
        if (method == 0) {
            SupportUser user = supportByCentrifugeToken.get(params.optString("token"));
            if (user == null || user.tokensExpired) {
                connection.sendText(json("id", id, "error", json("code", CODE_TOKEN_EXPIRED, "message", "token expired")).toString());
                return;
            }
            connection.user = user;
            connection.sendText(json("id", id, "result", json("client", connection.clientId, "version", "stand-in")).toString());
        } else if (method == 1) {
            String channel = params.optString("channel");
            String token = channelTokens.get(connection.clientId + "|" + channel);
            if (connection.user == null || token == null || !token.equals(params.optString("token"))) {
                connection.sendText(json("id", id, "error", json("code", CODE_PERMISSION_DENIED, "message", "permission denied")).toString());
                return;
            }
            connection.channels.add(channel);
            connection.sendText(json("id", id, "result", new JSONObject()).toString());
        } else {
            connection.sendText(json("id", id, "error", json("code", 104, "message", "method not found")).toString());
        }
    }

    // ---- helpers

    private static JSONObject json(Object... keyValues) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < keyValues.length; i += 2) json.put((String) keyValues[i], keyValues[i + 1]);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        return json;
    }

    /** The hash a client keeps for the accepted agreement of a project and version. */
    public static String hash(String value) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(value.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format(Locale.ROOT, "%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String reason(int code) {
        switch (code) {
            case 200: return "OK";
            case 400: return "Bad Request";
            case 401: return "Unauthorized";
            case 403: return "Forbidden";
            case 404: return "Not Found";
            case 410: return "Gone";
            default: return "Error";
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            if (b != '\r') line.append((char) b);
        }
        if (b == -1 && line.length() == 0) throw new EOFException();
        return line.toString();
    }
}
