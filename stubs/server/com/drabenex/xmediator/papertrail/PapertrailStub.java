// Stand-in for the Papertrail log collection endpoint (loggers.remote.server.bulk_endpoint), for
// tests and the start command on this machine. It is not the real service: it accepts any POST,
// answers 200, and keeps each body with its Authorization header for tests to read.
package com.drabenex.xmediator.papertrail;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class PapertrailStub {

    /** One bulk post: its token and its lines (one log line each). */
    public static final class Batch {
        public final String authorization;
        public final List<String> lines;

        Batch(String authorization, List<String> lines) {
            this.authorization = authorization;
            this.lines = lines;
        }
    }

    private final HttpServer server;
    private final List<Batch> batches = new ArrayList<>();

    private PapertrailStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on 127.0.0.1 on a free port. */
    public static PapertrailStub start() throws IOException {
        return new PapertrailStub();
    }

    /** The bulk endpoint to put in a loggers configuration. */
    public String bulkEndpoint() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/bulk";
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized List<Batch> batches() {
        return new ArrayList<>(batches);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        int status = "POST".equals(exchange.getRequestMethod()) ? 200 : 405;
        if (status == 200) {
            List<String> lines = new ArrayList<>();
            for (String line : body.split("\n")) {
                if (!line.isEmpty()) lines.add(line);
            }
            synchronized (this) {
                batches.add(new Batch(exchange.getRequestHeaders().getFirst("Authorization"), lines));
            }
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }
}
