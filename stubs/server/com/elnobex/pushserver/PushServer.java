/*
 * Stand-in for the app's push server (Configuration.json's gcmServer), which is the app maker's and
 * can't be had here: an HTTP server on this machine that keeps the GCM registration ids of each
 * application id. The tests and the start example start it.
 */
package com.elnobex.pushserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps GCM registration ids per application id in memory behind a local HTTP server: the
 * constructor binds to the gcmServer URL's host, port and path and starts it, register and
 * unregister requests add or remove ids, and registrationIds reads them.
 */
public class PushServer {

    private final HttpServer server;
    private final Map<String, Set<String>> registrationIds = new ConcurrentHashMap<>();

    /** Listens at gcmServer's host and port: POST {path}/register and {path}/unregister. */
    public PushServer(String gcmServer) throws IOException {
        URI uri = URI.create(gcmServer);
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext(uri.getPath() + "/register", exchange -> handle(exchange, true));
        server.createContext(uri.getPath() + "/unregister", exchange -> handle(exchange, false));
        server.start();
    }

    /** The registration ids held for an application id. */
    public Set<String> registrationIds(String idApplication) {
        return registrationIds.getOrDefault(idApplication, Set.of());
    }

    public void stop() {
        server.stop(0);
    }

    /** Form fields regId and idapplication; a request without either is refused with 400. */
    private void handle(HttpExchange exchange, boolean register) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] field = pair.split("=", 2);
            if (field.length == 2)
                form.put(field[0], URLDecoder.decode(field[1], StandardCharsets.UTF_8));
        }
        String regId = form.get("regId");
        String idApplication = form.get("idapplication");
        int status = 400;
        if (regId != null && !regId.isEmpty() && idApplication != null) {
            Set<String> ids = registrationIds.computeIfAbsent(idApplication, id -> ConcurrentHashMap.newKeySet());
            if (register)
                ids.add(regId);
            else
                ids.remove(regId);
            status = 200;
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }
}
