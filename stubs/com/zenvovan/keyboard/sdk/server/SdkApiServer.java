/*
 * Stand-in for the keyboard SDK's own API server (ApiClient: /api/v2/config, keyboard_setting_point,
 * login_point, lottery_point). It listens on 127.0.0.1 at a port chosen at start; point the app at it
 * with the system property keyboard.sdk.api.url = getBaseUrl().
 * Requests are AES/CBC/PKCS5 bodies of a JSON object ({s, t, v, u, n, et}) encrypted with the key and
 * IV the SDK is given (InitializeParameter keys); replies are MessagePack encrypted the same way.
 * State: the config entries it serves, and per user the activation (points once), the login bonus
 * (points once per period) and the lottery draws (counted down per period). A reply with nothing to
 * give is 204 with an empty body; an undecryptable or incomplete request is 400.
 */
package com.zenvovan.keyboard.sdk.server;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.msgpack.core.MessageBufferPacker;
import org.msgpack.core.MessagePack;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class SdkApiServer {
    /** Config entries served by /api/v2/config, in order (all values are strings). */
    public final Map<String, String> config = new LinkedHashMap<>();
    public int activationPoints = 100;
    public int loginPoints = 10;
    public int lotteryPoints = 5;
    public int lotteryDraws = 3;
    public long periodMillis = 24L * 60 * 60 * 1000;

    private final String key;
    private final String iv;
    private final Set<String> activatedUsers = new HashSet<>();
    private final Map<String, Long> loginPeriods = new HashMap<>();
    private final Map<String, Long> lotteryPeriods = new HashMap<>();
    private final Map<String, Integer> drawsLeft = new HashMap<>();
    private HttpServer server;

    public SdkApiServer(String key, String iv) {
        this.key = key;
        this.iv = iv;
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/v2/", this::handle);
        server.start();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            Map<?, ?> request;
            try {
                String json = new String(crypt(Cipher.DECRYPT_MODE, exchange.getRequestBody().readAllBytes()),
                        StandardCharsets.UTF_8);
                request = new ObjectMapper().readValue(json, Map.class);
            } catch (Exception e) {
                reply(exchange, 400, null);
                return;
            }
            String user = request.get("u") == null ? null : String.valueOf(request.get("u"));
            if (isEmpty(request.get("s")) || isEmpty(request.get("t"))) {
                reply(exchange, 400, null);
                return;
            }
            String path = exchange.getRequestURI().getPath();
            long period = System.currentTimeMillis() / periodMillis;
            if (path.equals("/api/v2/config")) {
                MessageBufferPacker packer = MessagePack.newDefaultBufferPacker();
                packer.packArrayHeader(config.size());
                for (Map.Entry<String, String> entry : config.entrySet()) {
                    packer.packMapHeader(2);
                    packer.packString("k").packString(entry.getKey());
                    packer.packString("v").packString(entry.getValue());
                }
                reply(exchange, 200, packer.toByteArray());
            } else if (isEmpty(user)) {
                reply(exchange, 400, null);
            } else if (path.equals("/api/v2/keyboard_setting_point")) {
                replyPoints(exchange, activatedUsers.add(user) ? activationPoints : 0);
            } else if (path.equals("/api/v2/login_point")) {
                Long last = loginPeriods.put(user, period);
                replyPoints(exchange, last == null || last != period ? loginPoints : 0);
            } else if (path.equals("/api/v2/lottery_point")) {
                Long last = lotteryPeriods.put(user, period);
                int left = last == null || last != period ? lotteryDraws : drawsLeft.get(user);
                drawsLeft.put(user, Math.max(left - 1, 0));
                replyPoints(exchange, left > 0 ? lotteryPoints : 0);
            } else {
                reply(exchange, 404, null);
            }
        } finally {
            exchange.close();
        }
    }

    private void replyPoints(HttpExchange exchange, int points) throws IOException {
        if (points == 0) {
            reply(exchange, 204, null);
            return;
        }
        MessageBufferPacker packer = MessagePack.newDefaultBufferPacker();
        packer.packMapHeader(1).packString("get_point").packInt(points);
        reply(exchange, 200, packer.toByteArray());
    }

    private void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        if (body == null) {
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        byte[] encrypted;
        try {
            encrypted = crypt(Cipher.ENCRYPT_MODE, body);
        } catch (Exception e) {
            throw new IOException(e);
        }
        exchange.sendResponseHeaders(status, encrypted.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(encrypted);
        }
    }

    private byte[] crypt(int mode, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        return cipher.doFinal(data);
    }


    private static boolean isEmpty(Object value) {
        return value == null || String.valueOf(value).isEmpty();
    }
}
