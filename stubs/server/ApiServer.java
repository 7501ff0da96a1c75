// Stands for the SDK's cloud API host (and the licence server): a small HTTP server on loopback for runs and tests.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

/** Every request body is kept as dataDir/received/&lt;path&gt;/&lt;seq&gt;.body before its handler runs. */
public final class ApiServer {
    public final File dataDir;
    private final HttpServer http;
    private final AtomicInteger seq = new AtomicInteger();

    private ApiServer(File dataDir, HttpServer http) {
        this.dataDir = dataDir;
        this.http = http;
    }

    public static ApiServer start(File dataDir) throws IOException {
        dataDir.mkdirs();
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        ApiServer server = new ApiServer(dataDir, http);
        // The licence server: it grants no lease to anyone.
        server.route("/v1/model-key", ex -> send(ex, 403, "{\"error\":\"license_refused\"}"));
        CloudRoutes.install(server);
        ModelBuildHandler.install(server);
        UploadRoutes.install(server);
        http.start();
        return server;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void route(String pathPrefix, HttpHandler handler) {
        http.createContext(pathPrefix, ex -> {
            try {
                byte[] body = ex.getRequestBody().readAllBytes();
                File dir = new File(new File(dataDir, "received"), ex.getRequestURI().getPath().replaceAll("[^A-Za-z0-9._-]+", "_"));
                dir.mkdirs();
                Files.write(new File(dir, String.format("%05d.body", seq.incrementAndGet())).toPath(), body);
                ex.setStreams(new ByteArrayInputStream(body), null);
                handler.handle(ex);
            } finally {
                ex.close();
            }
        });
    }

    public void stop() {
        http.stop(0);
    }

    public static byte[] body(HttpExchange ex) throws IOException {
        return ex.getRequestBody().readAllBytes();
    }

    public static void send(HttpExchange ex, int status, String json) throws IOException {
        send(ex, status, json == null ? null : json.getBytes(StandardCharsets.UTF_8), "application/json");
    }

    public static void send(HttpExchange ex, int status, byte[] body, String contentType) throws IOException {
        if (contentType != null) {
            ex.getResponseHeaders().set("content-type", contentType);
        }
        boolean empty = body == null || body.length == 0 || status == 304 || status == 204;
        ex.sendResponseHeaders(status, empty ? -1 : body.length);
        if (!empty) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    public static void error(HttpExchange ex, int status, String code) throws IOException {
        send(ex, status, "{\"error\":\"" + code + "\"}");
    }
}
