// Stand-in for the model file host (the CDN the SDK downloads model builds from): serves one
// build, a signed manifest.json and its files, with sizes, SHA-256, an Ed25519 signature made by
// its own key, strong ETags and Range / If-Range answers (200, 206, 416). Registered on ApiServer
// with route(prefix, handler).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public final class ModelBuildHandler implements HttpHandler {
    /** One file of the build as the manifest lists it. */
    public static final class Entry {
        public final String path;
        public final byte[] data;
        public final String sha256;
        public final String context;
        public final String role;
        public final String need;

        Entry(String path, byte[] data, String context, String role, String need) {
            this.path = path;
            this.data = data;
            this.sha256 = sha256Hex(data);
            this.context = context;
            this.role = role;
            this.need = need;
        }
    }

    public final String prefix;
    public final KeyPair keys;
    public final Map<String, Entry> entries = new TreeMap<>();
    /** Served bytes per path (the entry's, unless a test replaced them). */
    public final Map<String, byte[]> served = new ConcurrentHashMap<>();
    /** Next answer for a path ends after this many body bytes (a cut connection), once. */
    public final Map<String, Long> cutAfter = new ConcurrentHashMap<>();
    /** Every request seen: "path range-header". */
    public final List<String> requests = new ArrayList<>();
    /** While set, every request is answered 503 (a host that is down). */
    public volatile boolean down;
    public String modelId = "tajweed-test";
    public String revision = "r1";
    public String version = "1.0.0";
    public byte[] manifest;
    public String manifestSha256;

    private static final Map<ApiServer, ModelBuildHandler> BY_SERVER = new ConcurrentHashMap<>();

    /** Routes a build handler at /models/ on the server (one per server). */
    public static void install(ApiServer server) {
        ModelBuildHandler h = new ModelBuildHandler("/models/");
        BY_SERVER.put(server, h);
        server.route(h.prefix, h);
    }

    /** The build handler installed on this server. */
    public static ModelBuildHandler of(ApiServer server) {
        return BY_SERVER.get(server);
    }

    public ModelBuildHandler(String prefix) {
        this.prefix = prefix;
        try {
            this.keys = KeyPairGenerator.getInstance("Ed25519").generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public ModelBuildHandler file(String path, byte[] data, String context, String role, String need) {
        Entry e = new Entry(path, data, context, role, need);
        entries.put(path, e);
        served.put(path, data);
        return this;
    }

    /** The raw 32-byte Ed25519 public key (the tail of its X.509 encoding). */
    public byte[] publicKeyRaw() {
        byte[] x509 = keys.getPublic().getEncoded();
        return Arrays.copyOfRange(x509, x509.length - 32, x509.length);
    }

    /** The text the manifest signature covers (no golden sections). */
    public String canonicalText(String context) {
        StringBuilder b = new StringBuilder("quaroren-model-manifest 3\n");
        b.append("model_id ").append(modelId).append("\nfamily v4\nrevision ").append(revision).append('\n');
        b.append("version ").append(version).append('\n');
        b.append("min_sdk_version 4.0.0\n");
        b.append("engine_format 3\ncoreml_format 1\ntokens v4_tokens.txt\n");
        b.append("tokens_sha256 ").append(tokensSha()).append("\ndefault_context ").append(context).append('\n');
        b.append("contexts ").append(context).append('\n');
        for (Entry e : entries.values()) {
            b.append("file ").append(e.sha256).append(' ').append(e.data.length).append(' ').append(e.path)
                    .append(" * any ").append(e.context).append(' ').append(e.role).append(' ').append(e.need)
                    .append(" identity - - -\n");
        }
        return b.toString();
    }

    private String tokensSha() {
        Entry t = entries.get("v4_tokens.txt");
        return t != null ? t.sha256 : sha256Hex(new byte[0]);
    }

    /** Builds and signs manifest.json from the files added; {@code signed} false leaves the signature out. */
    public ModelBuildHandler publish(String context, boolean signed) {
        try {
            StringBuilder j = new StringBuilder("{\"format\":3,\"model_id\":\"").append(modelId)
                    .append("\",\"family\":\"v4\",\"revision\":\"").append(revision)
                    .append("\",\"version\":\"").append(version)
                    .append("\",\"min_sdk_version\":\"4.0.0\",\"engine_format\":3,\"coreml_format\":1")
                    .append(",\"tokens\":\"v4_tokens.txt\",\"tokens_sha256\":\"").append(tokensSha())
                    .append("\",\"default_context\":\"").append(context)
                    .append("\",\"contexts\":[\"").append(context).append("\"],\"files\":[");
            boolean first = true;
            for (Entry e : entries.values()) {
                j.append(first ? "" : ",").append("{\"path\":\"").append(e.path).append("\",\"size\":")
                        .append(e.data.length).append(",\"sha256\":\"").append(e.sha256)
                        .append("\",\"platforms\":\"*\",\"soc\":\"any\",\"context\":\"").append(e.context)
                        .append("\",\"role\":\"").append(e.role).append("\",\"need\":\"").append(e.need)
                        .append("\",\"encoding\":\"identity\"}");
                first = false;
            }
            j.append(']');
            if (signed) {
                Signature s = Signature.getInstance("Ed25519");
                s.initSign(keys.getPrivate());
                s.update(canonicalText(context).getBytes(StandardCharsets.UTF_8));
                j.append(",\"signature\":\"").append(Base64.getEncoder().encodeToString(s.sign())).append('"');
            }
            j.append('}');
            manifest = j.toString().getBytes(StandardCharsets.UTF_8);
            manifestSha256 = sha256Hex(manifest);
            served.put("manifest.json", manifest);
            return this;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            path = path.startsWith(prefix) ? path.substring(prefix.length()) : path;
            String range = ex.getRequestHeaders().getFirst("Range");
            synchronized (requests) {
                requests.add(path + " " + range);
            }
            if (down) {
                send(ex, 503, new byte[0], null);
                return;
            }
            byte[] data = served.get(path);
            if (data == null) {
                send(ex, 404, "{\"error\":\"not_found\"}".getBytes(StandardCharsets.UTF_8), null);
                return;
            }
            String etag = "\"" + sha256Hex(data).substring(0, 16) + "\"";
            ex.getResponseHeaders().set("ETag", etag);
            ex.getResponseHeaders().set("Accept-Ranges", "bytes");
            String ifRange = ex.getRequestHeaders().getFirst("If-Range");
            long size = data.length;
            if (range != null && range.startsWith("bytes=") && (ifRange == null || ifRange.equals(etag))) {
                String[] ab = range.substring(6).split("-", -1);
                long start = Long.parseLong(ab[0].trim());
                long end = ab.length > 1 && !ab[1].trim().isEmpty() ? Math.min(Long.parseLong(ab[1].trim()), size - 1) : size - 1;
                if (start >= size || start > end) {
                    ex.getResponseHeaders().set("Content-Range", "bytes */" + size);
                    send(ex, 416, new byte[0], null);
                    return;
                }
                ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + size);
                send(ex, 206, Arrays.copyOfRange(data, (int) start, (int) end + 1), path);
                return;
            }
            send(ex, 200, data, path);
        } finally {
            ex.close();
        }
    }

    private void send(HttpExchange ex, int status, byte[] body, String path) throws IOException {
        Long cut = path == null ? null : cutAfter.remove(path);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length == 0) {
            return;
        }
        OutputStream out = ex.getResponseBody();
        if (cut != null && cut < body.length) {
            // A cut connection: part of the body, then the socket closes under the client.
            out.write(body, 0, (int) (long) cut);
            out.flush();
            throw new IOException("cut");
        }
        out.write(body);
        out.close();
    }

    public static String sha256Hex(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(data)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
