/*
 * Stand-in for the asset host of the tutorial's promotion banner (TutorialOptInFragment loads
 * https://assets.example/banner.png through Glide). It listens on 127.0.0.1 at a port chosen at start
 * and serves the files it is given, by path; any other path is 404. Point the app at it with the system
 * property keyboard.sdk.banner.url = url("/banner.png").
 */
package com.zenvovan.keyboard.sdk.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class BannerServer {
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private HttpServer server;

    public void put(String path, byte[] content) {
        files.put(path, content);
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = files.get(exchange.getRequestURI().getPath());
            if (body == null || !"GET".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }
}
