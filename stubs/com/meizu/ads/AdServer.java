/*
 * Stand-in for the ad server, which can't be had here: a small HTTP server on 127.0.0.1 at a free
 * port. GET /config?type=T answers the response set for type T (HTTP 404 while none is set);
 * GET /report?adType=T&eventCode=C is recorded as "T:C".
 */
package com.meizu.ads;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class AdServer {
    private final HttpServer server;
    private final Map<Integer, String> responses = new ConcurrentHashMap<>();
    private final Map<Integer, AtomicInteger> configRequests = new ConcurrentHashMap<>();
    private final List<String> reports = new CopyOnWriteArrayList<>();

    private AdServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/config", exchange -> {
            int type = Integer.parseInt(query(exchange).get("type"));
            configRequests.computeIfAbsent(type, t -> new AtomicInteger()).incrementAndGet();
            String body = responses.get(type);
            answer(exchange, body == null ? 404 : 200, body == null ? "" : body);
        });
        server.createContext("/report", exchange -> {
            Map<String, String> query = query(exchange);
            reports.add(query.get("adType") + ":" + query.get("eventCode"));
            answer(exchange, 200, "{\"code\":100}");
        });
        server.start();
    }

    public static AdServer start() throws IOException {
        return new AdServer();
    }

    /**
     * The base address to give AdConstants.serverAddress.
     */
    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * What a config request for the type gets from now on; dataJson is a JSON object or null.
     */
    public void setResponse(int type, int code, String message, String dataJson) {
        responses.put(type, "{\"code\":" + code + ",\"message\":\"" + message + "\",\"data\":" + dataJson + "}");
    }

    public int configRequests(int type) {
        AtomicInteger count = configRequests.get(type);
        return count == null ? 0 : count.get();
    }

    public List<String> reports() {
        return reports;
    }

    public void stop() {
        server.stop(0);
    }

    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> map = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String part : query.split("&")) {
                int eq = part.indexOf('=');
                map.put(part.substring(0, eq), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
