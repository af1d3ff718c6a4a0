package com.seldato.iview.host;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Stand-in for the site that WebUtil scrapes (WebUtil.BASE_URL), which can't be reached here: serves
 * the small copy of it in stubs/site on a loopback port, and points the JVM's HTTP proxy at that
 * port, so that Jsoup, OkHttp and Picasso reach it with BASE_URL left as written.
 */
public class SiteServer {
    private static final Path SITE = Paths.get("stubs", "site").toAbsolutePath();
    private final HttpServer mServer;

    public SiteServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            Path file = SITE.resolve(path.substring(1) + (path.endsWith("/") ? "index.html" : "")).normalize();
            if (!file.startsWith(SITE) || !Files.isRegularFile(file)) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            byte[] body = Files.readAllBytes(file);
            String name = file.getFileName().toString();
            exchange.getResponseHeaders().set("Content-Type", name.endsWith(".html") ? "text/html; charset=utf-8"
                    : name.endsWith(".gif") ? "image/gif" : "image/jpeg");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        mServer.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(mServer.getAddress().getPort()));
    }

    /**
     * Stops serving; requests then fail as they would with the site out of reach.
     */
    public void stop() {
        mServer.stop(0);
    }
}
