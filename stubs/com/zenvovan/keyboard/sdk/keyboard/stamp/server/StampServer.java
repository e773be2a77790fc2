/*
 * Stand-in for the stamp server of the keyboard's stamp panel (stamp ApiClient): the stamp list, the
 * recommendations, the stamp detail, the images, and the ads (/api/v3/ads). It listens on 127.0.0.1 at a port
 * chosen at start. The list, recommendation and detail URLs reach the app through the SDK config
 * (StampListURL = listUrl(), StampRecommendsURL = recommendsUrl(), StampGetURL = getUrl()); the ads host
 * through the system property stamp.ads.url = baseUrl().
 * It holds stampCount stamps ("s1".. , each a small PNG of its own colour; the list gives thumbnails, the
 * detail the image and copyright), served 20 a page; two recommendations of the first stamps; two image ads
 * with impression and click URLs. Ads requests are AES/CBC/PKCS5 JSON bodies with the SDK keys, answered
 * with an encrypted MessagePack array of ad maps; one it cannot decrypt, or without s and t, is 400.
 */
package com.zenvovan.keyboard.sdk.keyboard.stamp.server;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.norbemex.adserver.AdServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.msgpack.core.MessageBufferPacker;
import org.msgpack.core.MessagePack;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class StampServer {
    public static final int PAGE_SIZE = 20;

    /** Every request, as "METHOD path?query", in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private final int stampCount;
    private final String key;
    private final String iv;
    private HttpServer server;

    public StampServer(int stampCount, String key, String iv) {
        this.stampCount = stampCount;
        this.key = key;
        this.iv = iv;
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String listUrl() {
        return baseUrl() + "/stamps";
    }

    public String recommendsUrl() {
        return baseUrl() + "/recommends";
    }

    public String getUrl() {
        return baseUrl() + "/stamp/";
    }

    private Map<String, Object> stamp(int n, boolean detail) {
        Map<String, Object> stamp = new LinkedHashMap<>();
        stamp.put("id", "s" + n);
        stamp.put("name", "stamp " + n);
        stamp.put("thumbnail", baseUrl() + "/images/s" + n + ".png");
        Map<String, Object> creator = new LinkedHashMap<>();
        creator.put("copyright", "(c) stamp maker " + n);
        stamp.put("creator", creator);
        if (detail) {
            stamp.put("image", baseUrl() + "/images/s" + n + ".png");
        }
        return stamp;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getQuery();
            byte[] body = exchange.getRequestBody().readAllBytes();
            requests.add(exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query));
            Map<String, Object> reply = new LinkedHashMap<>();
            if (path.equals("/stamps")) {
                int page = 1;
                if (query != null && query.matches(".*\\bpage=\\d+.*")) {
                    page = Integer.parseInt(query.replaceAll(".*\\bpage=(\\d+).*", "$1"));
                }
                int pageCount = (stampCount + PAGE_SIZE - 1) / PAGE_SIZE;
                List<Object> stamps = new ArrayList<>();
                for (int n = (page - 1) * PAGE_SIZE + 1; n <= Math.min(page * PAGE_SIZE, stampCount); n++) {
                    stamps.add(stamp(n, false));
                }
                reply.put("result", result(page, pageCount));
                reply.put("stamps", stamps);
                json(exchange, reply);
            } else if (path.equals("/recommends")) {
                List<Object> recommends = new ArrayList<>();
                for (int r = 1; r <= 2; r++) {
                    Map<String, Object> recommend = new LinkedHashMap<>();
                    recommend.put("id", "r" + r);
                    recommend.put("name", "pick " + r);
                    recommend.put("thumbnail", baseUrl() + "/images/s" + r + ".png");
                    List<Object> stamps = new ArrayList<>();
                    for (int n = r; n <= Math.min(r + 3, stampCount); n++) {
                        stamps.add(Collections.singletonMap("stamp", stamp(n, false)));
                    }
                    recommend.put("recommend_stamps", stamps);
                    recommends.add(recommend);
                }
                reply.put("result", result(1, 1));
                reply.put("recommends", recommends);
                json(exchange, reply);
            } else if (path.matches("/stamp/s\\d+\\.json")) {
                int n = Integer.parseInt(path.replaceAll("\\D", ""));
                if (n < 1 || n > stampCount) {
                    send(exchange, 404, null, null);
                    return;
                }
                reply.put("stamp", stamp(n, true));
                json(exchange, reply);
            } else if (path.matches("/images/(s|ad)\\d+\\.png")) {
                int n = Integer.parseInt(path.replaceAll("\\D", ""));
                send(exchange, 200, "image/png",
                        AdServer.picture("png", path.startsWith("/images/ad") ? 0xFFD54F : color(n)));
            } else if (path.startsWith("/imp/") || path.startsWith("/click/")) {
                send(exchange, 200, "text/html", "<html></html>".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/api/v3/ads")) {
                Map<?, ?> request;
                try {
                    request = new ObjectMapper().readValue(crypt(Cipher.DECRYPT_MODE, body), Map.class);
                } catch (Exception e) {
                    send(exchange, 400, null, null);
                    return;
                }
                if (isEmpty(request.get("s")) || isEmpty(request.get("t"))) {
                    send(exchange, 400, null, null);
                    return;
                }
                MessageBufferPacker packer = MessagePack.newDefaultBufferPacker();
                packer.packArrayHeader(2);
                for (int a = 1; a <= 2; a++) {
                    packer.packMapHeader(6);
                    packer.packString("icon_url").packString(baseUrl() + "/images/ad" + a + ".png");
                    packer.packString("banner_url").packString(baseUrl() + "/images/ad" + a + ".png");
                    packer.packString("title").packString("ad " + a);
                    packer.packString("desc").packString("an ad for " + request.get("a"));
                    packer.packString("imp_urls").packArrayHeader(1).packString(baseUrl() + "/imp/" + a);
                    packer.packString("click_url").packString(baseUrl() + "/click/" + a);
                }
                try {
                    send(exchange, 200, null, crypt(Cipher.ENCRYPT_MODE, packer.toByteArray()));
                } catch (Exception e) {
                    throw new IOException(e);
                }
            } else {
                send(exchange, 404, null, null);
            }
        } finally {
            exchange.close();
        }
    }

    private static Map<String, Object> result(int pageNow, int pageCount) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("page_now", pageNow);
        result.put("page_count", pageCount);
        return result;
    }

    private static int color(int n) {
        float[] hues = {0f, 60f, 120f, 180f, 240f, 300f};
        float h = hues[n % hues.length] / 60f;
        int x = (int) (255 * (1 - Math.abs(h % 2 - 1)));
        int[][] rgb = {{255, x, 0}, {x, 255, 0}, {0, 255, x}, {0, x, 255}, {x, 0, 255}, {255, 0, x}};
        int[] c = rgb[(int) h % 6];
        return (c[0] << 16) | (c[1] << 8) | c[2];
    }

    private void json(HttpExchange exchange, Object body) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", new ObjectMapper().writeValueAsBytes(body));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        if (body == null) {
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        if (type != null) {
            exchange.getResponseHeaders().set("Content-Type", type);
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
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
