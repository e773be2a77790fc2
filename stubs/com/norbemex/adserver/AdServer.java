// Stand-in for the ad/suggest server of com.norbemex.sdk (https://a.adserver.example, staging
// http://stg.adserver.example), which cannot be reached here. A small HTTP server on 127.0.0.1 (port chosen at start)
// that answers the endpoints the SDK posts to, from the data in a JSON file (ad-server-data.json next to this file):
// each request body is AES/CBC/PKCS5-decrypted with the configured key and IV and parsed as JSON, its "s"/"t" must
// name the app the data holds, and each reply is MessagePack, encrypted with the same key and IV, with a
// Content-Length (chunked while `chunked` is set). A body it cannot decrypt or parse gets 400, an unknown app
// 403, an unknown path 404.
// The data names pictures and links by path; at start they are resolved against this server's own address, and it
// serves them itself: a plain picture of one colour per PNG or GIF path (drawn at start, each path its own hue),
// and an empty 200 for the impression and click links. Those requests are recorded in `requests`.
// Point the SDK at it with -Dnorbemex.api.url=<getBaseUrl()> (and norbemex.api.staging.url for debug setups).
// Run alone: java ... com.norbemex.adserver.AdServer <data.json> <key> <iv> [port]
package com.norbemex.adserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.msgpack.core.MessageBufferPacker;
import org.msgpack.core.MessagePack;
import org.msgpack.core.MessagePacker;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public final class AdServer {
    /** Largest page of keyword, suggest keyword or animation rows in one reply, as the SDK pages by 1000. */
    private static final int PAGE_SIZE = 1000;

    private final String dataText;
    private JsonNode data;
    /** What it serves by path besides the API: the pictures, and an empty body for each link. */
    private final Map<String, byte[]> assets = new HashMap<>();
    /** "METHOD path" of every picture, impression and click request, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final String key;
    private final String iv;
    private final ObjectMapper mapper = new ObjectMapper();
    private final List<String> log = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;
    /** Replies with a body go out in chunked encoding, with no Content-Length. */
    public volatile boolean chunked;

    public AdServer(File dataFile, String key, String iv) throws IOException {
        this.dataText = new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8);
        this.key = key;
        this.iv = iv;
    }

    public int start() throws IOException {
        return start(0);
    }

    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        data = mapper.readTree(dataText.replace("\"/", "\"" + getBaseUrl() + "/"));
        Matcher paths = Pattern.compile("(?<=\")/[^\"\\\\]+").matcher(dataText);
        for (int n = 0; paths.find(); n++) {
            String type = paths.group().replaceAll(".*\\.", "");
            assets.put(paths.group(), type.equals("png") || type.equals("gif")
                    ? picture(type, Color.HSBtoRGB(n * 0.618f % 1, 0.6f, 0.9f)) : new byte[0]);
        }
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** "path request-json" of every request it could read, in order (the action and window logs land here). */
    public List<String> getLog() {
        return new ArrayList<>(log);
    }

    /** A 32x32 picture of one colour, in the format ImageIO names type ("png", "gif"). */
    public static byte[] picture(String type, int rgb) throws IOException {
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[32 * 32];
        Arrays.fill(pixels, rgb);
        image.setRGB(0, 0, 32, 32, pixels, 0, 32);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, type, out);
        return out.toByteArray();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String asset = exchange.getRequestURI().getPath();
        if (!asset.startsWith("/api/")) {
            requests.add(exchange.getRequestMethod() + " " + asset);
            byte[] body = assets.get(asset);
            if (body == null || body.length == 0) {
                exchange.sendResponseHeaders(body == null ? 404 : 200, -1);
            } else {
                exchange.getResponseHeaders().set("Content-Type", "image/" + asset.replaceAll(".*\\.", ""));
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream os = exchange.getResponseBody()) {
                    os.write(body);
                }
            }
            exchange.close();
            return;
        }
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            JsonNode request;
            try {
                String json = new String(crypt(Cipher.DECRYPT_MODE, body), StandardCharsets.UTF_8);
                request = mapper.readTree(json);
            } catch (Exception e) {
                reply(exchange, 400, null);
                return;
            }
            String path = exchange.getRequestURI().getPath();
            log.add(path + " " + request);
            if (!data.path("symbol").asText().equals(request.path("s").asText())
                    || !data.path("token").asText().equals(request.path("t").asText())) {
                reply(exchange, 403, null);
                return;
            }
            byte[] answer;
            switch (path) {
                case "/api/v2/config": answer = pack(data.path("config")); break;
                case "/api/v3/ads": answer = ad(request); break;
                case "/api/v3/suggest_ad": answer = suggestAds(request); break;
                case "/api/v2/keywords": answer = keywords(request); break;
                case "/api/suggest_keywords": answer = page(data.path("suggest_keywords"), request, false); break;
                case "/api/animation": answer = page(data.path("animations"), request, false); break;
                case "/api/custom_theme": answer = pack(data.path("custom_themes")); break;
                case "/api/v2/idfv_log":
                case "/api/v3/action_log": answer = new byte[0]; break;
                default: reply(exchange, 404, null); return;
            }
            reply(exchange, 200, answer);
        } catch (Exception e) {
            reply(exchange, 500, null);
        }
    }

    private void reply(HttpExchange exchange, int status, byte[] plain) throws IOException {
        byte[] out = plain == null || plain.length == 0 ? new byte[0] : crypt(Cipher.ENCRYPT_MODE, plain);
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : chunked ? 0 : out.length);
        if (out.length > 0) {
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        }
        exchange.close();
    }

    private byte[] crypt(int mode, byte[] input) throws IOException {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
            return cipher.doFinal(input);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static Set<Long> ids(JsonNode array) {
        Set<Long> ids = new HashSet<>();
        for (JsonNode id : array) {
            ids.add(id.asLong());
        }
        return ids;
    }

    /** The first ad whose keyword ids meet the typed ("ks") ones, else the previous ("ps") ones; none gives an empty reply. */
    private byte[] ad(JsonNode request) throws IOException {
        for (String wanted : new String[] {"ks", "ps"}) {
            for (JsonNode entry : data.path("ads")) {
                if (!Collections.disjoint(ids(entry.path("keyword_ids")), ids(request.path(wanted)))) {
                    return packString(mapper.writeValueAsString(entry.path("ad")));
                }
            }
        }
        return new byte[0];
    }

    /** Suggest ads for the keyword ids ("ks"); with none, every ad. One msgpack string holding a JSON array. */
    private byte[] suggestAds(JsonNode request) throws IOException {
        Set<Long> wanted = ids(request.path("ks"));
        List<JsonNode> found = new ArrayList<>();
        for (JsonNode entry : data.path("suggest_ads")) {
            if (wanted.isEmpty() || !Collections.disjoint(ids(entry.path("keyword_ids")), wanted)) {
                found.add(entry.path("ad"));
            }
        }
        return found.isEmpty() ? new byte[0] : packString(mapper.writeValueAsString(found));
    }

    /** Keyword rows as {"k": id, "v": SHA-256(hash salt + word)}. */
    private byte[] keywords(JsonNode request) throws IOException {
        return page(data.path("keywords"), request, true);
    }

    /** {"d": [deleted ids], "k": [rows with id above "m", at most one page]}. */
    private byte[] page(JsonNode rows, JsonNode request, boolean hashWords) throws IOException {
        long maxId = request.path("m").asLong();
        MessageBufferPacker packer = MessagePack.newDefaultBufferPacker();
        List<JsonNode> items = new ArrayList<>();
        for (JsonNode row : rows) {
            if (row.path("k").asLong() > maxId && items.size() < PAGE_SIZE) {
                items.add(row);
            }
        }
        packer.packMapHeader(2);
        packer.packString("d");
        pack(packer, rows == data.path("keywords") ? data.path("deleted_keywords") : mapper.createArrayNode());
        packer.packString("k");
        packer.packArrayHeader(items.size());
        for (JsonNode row : items) {
            if (hashWords) {
                packer.packMapHeader(2);
                packer.packString("k");
                packer.packLong(row.path("k").asLong());
                packer.packString("v");
                byte[] hash = sha256(data.path("hash").asText() + row.path("word").asText());
                packer.packBinaryHeader(hash.length);
                packer.writePayload(hash);
            } else {
                pack(packer, row);
            }
        }
        packer.close();
        return packer.toByteArray();
    }

    private static byte[] sha256(String text) throws IOException {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static byte[] packString(String text) throws IOException {
        MessageBufferPacker packer = MessagePack.newDefaultBufferPacker();
        packer.packString(text);
        packer.close();
        return packer.toByteArray();
    }

    private static byte[] pack(JsonNode node) throws IOException {
        MessageBufferPacker packer = MessagePack.newDefaultBufferPacker();
        pack(packer, node);
        packer.close();
        return packer.toByteArray();
    }

    private static void pack(MessagePacker packer, JsonNode node) throws IOException {
        if (node.isObject()) {
            packer.packMapHeader(node.size());
            for (Iterator<Map.Entry<String, JsonNode>> it = node.fields(); it.hasNext(); ) {
                Map.Entry<String, JsonNode> field = it.next();
                packer.packString(field.getKey());
                pack(packer, field.getValue());
            }
        } else if (node.isArray()) {
            packer.packArrayHeader(node.size());
            for (JsonNode item : node) {
                pack(packer, item);
            }
        } else if (node.isIntegralNumber()) {
            packer.packLong(node.asLong());
        } else if (node.isNumber()) {
            packer.packDouble(node.asDouble());
        } else if (node.isBoolean()) {
            packer.packBoolean(node.asBoolean());
        } else if (node.isNull() || node.isMissingNode()) {
            packer.packNil();
        } else {
            packer.packString(node.asText());
        }
    }

    public static void main(String[] args) throws Exception {
        AdServer server = new AdServer(new File(args[0]), args[1], args[2]);
        server.start(args.length > 3 ? Integer.parseInt(args[3]) : 0);
        System.out.println(server.getBaseUrl());
    }
}
