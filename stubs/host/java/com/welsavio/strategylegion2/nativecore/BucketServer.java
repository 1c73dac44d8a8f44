// Stand-in for the OSS bucket (Aliyun's object store, not reachable here) and for any file that
// the game fetches: a small HTTP object store on 127.0.0.1. PUT keeps the body under its path,
// GET returns it or 404.
package com.welsavio.strategylegion2.nativecore;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Serves in-memory objects over HTTP on a free loopback port; put and PUT store them.
 */
public class BucketServer implements AutoCloseable {
    private final HttpServer server;
    private final Map<String, byte[]> objects = new ConcurrentHashMap<String, byte[]>();

    public BucketServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void put(String path, byte[] body) {
        objects.put(path, body);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        byte[] reply = new byte[0];
        int status = 200;
        if ("PUT".equals(method)) {
            objects.put(path, readAll(exchange.getRequestBody()));
            // The ETag hashes the path, not the body, unlike OSS, where a simple upload's ETag is
            // the content's MD5.
            exchange.getResponseHeaders().add("ETag", "\"" + Integer.toHexString(path.hashCode()) + "\"");
        } else if ("GET".equals(method) || "HEAD".equals(method)) {
            byte[] body = objects.get(path);
            if (body == null) {
                status = 404;
            } else {
                reply = body;
            }
        } else {
            status = 405;
        }
        exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        in.transferTo(buffer);
        return buffer.toByteArray();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
