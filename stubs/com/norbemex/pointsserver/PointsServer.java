/*
 * Stand-in for the Poikey points API (PoikeyHTTPClient: /keyboard_startup, /events/{id}/get/anypoint,
 * /events/{id}/gachapoint). It listens on 127.0.0.1 at a port chosen at start; point the app at it with the
 * system property poikey.api.url = baseUrl(). It holds one event (set through the public fields): the
 * keyboard startup answers it to any request with a bearer token; its any-point is given once per
 * Device-Id (a second claim is refused with 409), its gacha answers the result images. A request
 * without a bearer token is 401; an unknown event is 404.
 */
package com.norbemex.pointsserver;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class PointsServer {
    public int eventId = 1;
    /** EventType value: 1 any-point, 2 gacha, 3 form, 5 banner only. */
    public int eventType = 1;
    public String bannerImageUrl = "";
    public String bannerTransitionUrl = "";
    public String modalImageUrl = "";
    public String gachaResultImageUrls = "";

    private final Set<String> claimedDevices = new HashSet<>();
    private HttpServer server;

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            if (authorization == null || !authorization.startsWith("Bearer ") || authorization.length() == 7) {
                reply(exchange, 401, null);
                return;
            }
            String path = exchange.getRequestURI().getPath();
            Map<String, Object> body = new LinkedHashMap<>();
            if (path.equals("/api/keyboard_startup")) {
                body.put("event_id", eventId);
                body.put("event_type", eventType);
                body.put("banner_title", "");
                body.put("banner_description", "");
                body.put("banner_image_url", bannerImageUrl);
                body.put("banner_transition_url", bannerTransitionUrl);
                body.put("app_version", "");
                body.put("key_version", "");
                reply(exchange, 200, body);
            } else if (path.equals("/api/events/" + eventId + "/get/anypoint")) {
                String device = exchange.getRequestHeaders().getFirst("Device-Id");
                if (device == null || !claimedDevices.add(device)) {
                    reply(exchange, 409, null);
                    return;
                }
                body.put("event_id", eventId);
                body.put("modals_button_ng", "");
                body.put("modals_button_ok", "OK");
                body.put("modals_description", "");
                body.put("modals_image_url", modalImageUrl);
                body.put("modals_title", "");
                body.put("modals_transition_url", "");
                reply(exchange, 200, body);
            } else if (path.equals("/api/events/" + eventId + "/gachapoint")) {
                body.put("result_image_urls", gachaResultImageUrls);
                reply(exchange, 200, body);
            } else {
                reply(exchange, 404, null);
            }
        } finally {
            exchange.close();
        }
    }

    private static void reply(HttpExchange exchange, int status, Object body) throws IOException {
        if (body == null) {
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        byte[] bytes = new ObjectMapper().writeValueAsBytes(body);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
