// Stands for the SDK's contribution upload API and the object store behind its presigned URLs
// (/v1/uploads..., /v1/contributions/...): it keeps every recording it receives under dataDir/uploads/<id>/.
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * POST /v1/uploads (header x-qlab-id, body session.json) opens an upload and answers {id, urls};
 * POST /v1/uploads/{id}/urls?from=N hands out more presigned URLs; PUT on such a URL stores the
 * segment as seg-NNNNN; POST /v1/uploads/{id}/takes stores takes.json. POST /v1/contributions/challenge
 * gives a one-time nonce and /v1/contributions/delete (signed, with that nonce) deletes every upload
 * of the contributor; the signature must verify under the contributor key its uploads carried.
 */
public final class UploadRoutes {
    private static final Pattern URLS = Pattern.compile("^/v1/uploads/([0-9a-f]{32})/urls$");
    private static final Pattern TAKES = Pattern.compile("^/v1/uploads/([0-9a-f]{32})/takes$");
    private static final Pattern SEGMENT = Pattern.compile("^/v1/uploads/([0-9a-f]{32})/segments/(\\d+)$");
    /** URLs handed out per request. */
    private static final int BATCH = 8;

    private final ApiServer server;
    private final File root;
    private final SecureRandom random = new SecureRandom();
    /** "id/n" -> signature of the URL handed out for it. */
    private final Map<String, String> signatures = new ConcurrentHashMap<>();
    private final Set<String> nonces = ConcurrentHashMap.newKeySet();
    /** Set by a test to make the next upload call answer this status and error code. */
    private volatile int refuseStatus;
    private volatile String refuseCode;

    private UploadRoutes(ApiServer server) {
        this.server = server;
        this.root = new File(server.dataDir, "uploads");
    }

    public static UploadRoutes install(ApiServer server) {
        UploadRoutes routes = new UploadRoutes(server);
        server.route("/v1/uploads", routes::uploads);
        server.route("/v1/contributions", routes::contributions);
        INSTANCES.put(server, routes);
        return routes;
    }

    private static final Map<ApiServer, UploadRoutes> INSTANCES = new ConcurrentHashMap<>();

    public static UploadRoutes of(ApiServer server) {
        return INSTANCES.get(server);
    }

    /** The next call to an upload endpoint is answered with this status and {"error": code}. */
    public void refuseNext(int status, String code) {
        refuseCode = code;
        refuseStatus = status;
    }

    /** The folder where the upload id's files are kept. */
    public File folder(String id) {
        return new File(root, id);
    }

    private void uploads(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        byte[] body = ApiServer.body(ex);
        Matcher segment = SEGMENT.matcher(path);
        if (method.equals("PUT") && segment.matches()) {
            putSegment(ex, segment.group(1), Integer.parseInt(segment.group(2)), body);
            return;
        }
        if (!method.equals("POST")) {
            ApiServer.error(ex, 405, "method_not_allowed");
            return;
        }
        if (refused(ex)) {
            return;
        }
        String auth = ex.getRequestHeaders().getFirst("authorization");
        if (auth == null || !auth.startsWith("Bearer ") || auth.length() <= 7) {
            ApiServer.error(ex, 401, "attestation_required");
            return;
        }
        if (path.equals("/v1/uploads")) {
            String id = ex.getRequestHeaders().getFirst("x-qlab-id");
            if (id == null || !id.matches("[0-9a-f]{32}")) {
                ApiServer.error(ex, 400, "bad_id");
                return;
            }
            File dir = folder(id);
            dir.mkdirs();
            Files.write(new File(dir, "session.json").toPath(), body);
            ApiServer.send(ex, 200, urls(id, 1));
            return;
        }
        Matcher urls = URLS.matcher(path);
        if (urls.matches()) {
            String id = urls.group(1);
            if (!new File(folder(id), "session.json").exists()) {
                ApiServer.error(ex, 404, "unknown_upload");
                return;
            }
            String query = ex.getRequestURI().getQuery();
            int from = 1;
            if (query != null && query.startsWith("from=")) {
                from = Math.max(1, Integer.parseInt(query.substring(5)));
            }
            ApiServer.send(ex, 200, urls(id, from));
            return;
        }
        Matcher takes = TAKES.matcher(path);
        if (takes.matches()) {
            File dir = folder(takes.group(1));
            if (!new File(dir, "session.json").exists()) {
                ApiServer.error(ex, 404, "unknown_upload");
                return;
            }
            Files.write(new File(dir, "takes.json").toPath(), body);
            ApiServer.send(ex, 200, "{\"ok\":true}");
            return;
        }
        ApiServer.error(ex, 404, "not_found");
    }

    private boolean refused(HttpExchange ex) throws IOException {
        int status = refuseStatus;
        if (status == 0) {
            return false;
        }
        refuseStatus = 0;
        ApiServer.error(ex, status, refuseCode);
        return true;
    }

    /** {id, urls:[{n, url, expires_at}]} for segments from .. from+BATCH-1, valid one hour. */
    private String urls(String id, int from) {
        long expires = System.currentTimeMillis() / 1000 + 3600;
        StringBuilder out = new StringBuilder("{\"id\":\"").append(id).append("\",\"urls\":[");
        for (int n = from; n < from + BATCH; n++) {
            byte[] sig = new byte[16];
            random.nextBytes(sig);
            StringBuilder hex = new StringBuilder();
            for (byte b : sig) {
                hex.append(String.format("%02x", b & 0xff));
            }
            signatures.put(id + "/" + n, hex.toString());
            if (n > from) {
                out.append(',');
            }
            out.append("{\"n\":").append(n).append(",\"url\":\"").append(server.baseUrl()).append("/v1/uploads/")
                    .append(id).append("/segments/").append(n).append("?sig=").append(hex)
                    .append("\",\"expires_at\":").append(expires).append('}');
        }
        return out.append("]}").toString();
    }

    private void putSegment(HttpExchange ex, String id, int n, byte[] body) throws IOException {
        String query = ex.getRequestURI().getQuery();
        String expected = signatures.get(id + "/" + n);
        if (expected == null || query == null || !query.equals("sig=" + expected)) {
            ApiServer.error(ex, 403, "bad_signature");
            return;
        }
        String type = ex.getRequestHeaders().getFirst("content-type");
        if (type == null || !type.startsWith("audio/ogg")) {
            ApiServer.error(ex, 415, "not_ogg");
            return;
        }
        Files.write(new File(folder(id), String.format("seg-%05d", n)).toPath(), body);
        ApiServer.send(ex, 200, (byte[]) null, null);
    }

    private void contributions(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = new String(ApiServer.body(ex), StandardCharsets.UTF_8);
        if (path.equals("/v1/contributions/challenge")) {
            byte[] raw = new byte[16];
            random.nextBytes(raw);
            StringBuilder nonce = new StringBuilder();
            for (byte b : raw) {
                nonce.append(String.format("%02x", b & 0xff));
            }
            nonces.add(nonce.toString());
            ApiServer.send(ex, 200, "{\"nonce\":\"" + nonce + "\"}");
            return;
        }
        if (path.equals("/v1/contributions/delete")) {
            String contributor = field(body, "contributor");
            String nonce = field(body, "nonce");
            if (contributor == null || field(body, "signature") == null || !"delete-all".equals(field(body, "action"))) {
                ApiServer.error(ex, 400, "bad_request");
                return;
            }
            if (nonce == null || !nonces.remove(nonce)) {
                ApiServer.error(ex, 409, "nonce_used");
                return;
            }
            // The signature is checked with the contributor key its uploads carried, over the
            // timestamp, app, contributor and nonce, one a line (signing.SignedRequests).
            File[] dirs = root.listFiles();
            String key = null;
            for (File dir : dirs == null ? new File[0] : dirs) {
                File session = new File(dir, "session.json");
                String json = session.exists() ? new String(Files.readAllBytes(session.toPath()), StandardCharsets.UTF_8) : "";
                if (contributor.equals(field(json, "contributor")) && field(json, "contributor_key") != null) {
                    key = field(json, "contributor_key");
                }
            }
            Matcher timestamp = Pattern.compile("\"timestamp\"\\s*:\\s*(\\d+)").matcher(body);
            String signed = (timestamp.find() ? timestamp.group(1) : "") + "\n" + field(body, "app") + "\n" + contributor + "\n" + nonce;
            if (key != null && !verifies(key, signed, field(body, "signature"))) {
                ApiServer.error(ex, 403, "bad_signature");
                return;
            }
            int deleted = 0;
            for (File dir : dirs == null ? new File[0] : dirs) {
                File session = new File(dir, "session.json");
                String owner = session.exists() ? field(new String(Files.readAllBytes(session.toPath()), StandardCharsets.UTF_8), "contributor") : null;
                if (contributor.equals(owner)) {
                    File[] files = dir.listFiles();
                    for (File f : files == null ? new File[0] : files) {
                        f.delete();
                    }
                    dir.delete();
                    deleted++;
                }
            }
            ApiServer.send(ex, 200, "{\"deleted\":" + deleted + "}");
            return;
        }
        ApiServer.error(ex, 404, "not_found");
    }

    /** SHA256withECDSA of text under the P-256 point (04 || X || Y, base64url). */
    private static boolean verifies(String point, String text, String signature) {
        try {
            byte[] raw = java.util.Base64.getUrlDecoder().decode(point);
            java.security.AlgorithmParameters params = java.security.AlgorithmParameters.getInstance("EC");
            params.init(new java.security.spec.ECGenParameterSpec("secp256r1"));
            java.security.spec.ECParameterSpec spec = params.getParameterSpec(java.security.spec.ECParameterSpec.class);
            java.security.spec.ECPoint w = new java.security.spec.ECPoint(new java.math.BigInteger(1, java.util.Arrays.copyOfRange(raw, 1, 33)),
                    new java.math.BigInteger(1, java.util.Arrays.copyOfRange(raw, 33, 65)));
            java.security.PublicKey key = java.security.KeyFactory.getInstance("EC").generatePublic(new java.security.spec.ECPublicKeySpec(w, spec));
            java.security.Signature check = java.security.Signature.getInstance("SHA256withECDSA");
            check.initVerify(key);
            check.update(text.getBytes(StandardCharsets.UTF_8));
            return check.verify(java.util.Base64.getUrlDecoder().decode(signature));
        } catch (Exception e) {
            return false;
        }
    }

    /** The string value of a top-level "name" in a flat JSON object, or null. */
    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + Pattern.quote(name) + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : null;
    }
}
