// Stands for the SDK's cloud API endpoints (config, register, attest, events, issues) on the loopback stand-in server.
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds a config it signs with its own Ed25519 key, hands out challenges and tokens, and keeps the
 * events and issues it accepts under dataDir/events and dataDir/issues. A test steers it through
 * {@link #answer} (a fixed status and error code for a path) and {@link #hold} (429 with Retry-After).
 */
public final class CloudRoutes {
    private static final Map<ApiServer, CloudRoutes> ALL = new ConcurrentHashMap<>();

    private final ApiServer server;
    private final KeyPair keys;
    private volatile byte[] config;
    private final Map<String, String> challenges = new ConcurrentHashMap<>();
    private final Map<String, Long> tokens = new ConcurrentHashMap<>();
    private final Map<String, int[]> answers = new ConcurrentHashMap<>();
    private final Map<String, String> codes = new ConcurrentHashMap<>();

    private CloudRoutes(ApiServer server) throws IOException {
        this.server = server;
        try {
            this.keys = KeyPairGenerator.getInstance("Ed25519").generateKeyPair();
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    static void install(ApiServer server) throws IOException {
        CloudRoutes routes = new CloudRoutes(server);
        ALL.put(server, routes);
        server.route("/v1/config", routes::config);
        server.route("/v1/register", ex -> routes.accept(ex, "register", 200, "{\"ok\":true}"));
        server.route("/v1/attest/challenge", routes::challenge);
        server.route("/v1/attest", routes::attest);
        server.route("/v1/events", ex -> routes.accept(ex, "events", 202, "{\"ok\":true}"));
        server.route("/v1/issues", ex -> routes.accept(ex, "issues", 202, "{\"ok\":true}"));
    }

    public static CloudRoutes of(ApiServer server) {
        return ALL.get(server);
    }

    /** The raw 32-byte public key the client is set to trust. */
    public byte[] publicKey() {
        byte[] x509 = keys.getPublic().getEncoded();
        return Arrays.copyOfRange(x509, x509.length - 32, x509.length);
    }

    /** The config body served from now on (signed as it is served). */
    public void setConfig(String json) {
        config = json.getBytes(StandardCharsets.UTF_8);
    }

    /** Answers every request under path with status and {"error": code} until cleared (status 0). */
    public void answer(String path, int status, String code) {
        if (status == 0) {
            answers.remove(path);
        } else {
            answers.put(path, new int[]{status, 0});
            codes.put(path, code);
        }
    }

    /** Answers requests under path with 429 and Retry-After: seconds. */
    public void hold(String path, int seconds) {
        answers.put(path, new int[]{429, seconds});
        codes.put(path, "rate_limited");
    }

    /** Forgets every token handed out, so the next bearer call is answered 401 invalid_token. */
    public void revokeTokens() {
        tokens.clear();
    }

    public String sign(byte[] body) throws Exception {
        Signature s = Signature.getInstance("Ed25519");
        s.initSign(keys.getPrivate());
        s.update(body);
        return "ed25519=" + Base64.getUrlEncoder().withoutPadding().encodeToString(s.sign());
    }

    public String keyId() throws Exception {
        return hex(Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(publicKey()), 8));
    }

    /** The bodies received under dataDir/received for a path, oldest first. */
    public File[] received(String path) {
        File[] files = new File(new File(server.dataDir, "received"), path.replaceAll("[^A-Za-z0-9._-]+", "_")).listFiles();
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files);
        return files;
    }

    private boolean steered(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int[] a = answers.get(path);
        if (a == null) {
            return false;
        }
        if (a[1] > 0) {
            ex.getResponseHeaders().set("retry-after", String.valueOf(a[1]));
        }
        ApiServer.error(ex, a[0], codes.get(path));
        return true;
    }

    private boolean authorized(HttpExchange ex, String header) throws IOException {
        String value = ex.getRequestHeaders().getFirst(header);
        boolean bearer = header.equals("authorization");
        if (value == null || value.isEmpty() || (bearer && !tokens.containsKey(value.replaceFirst("^Bearer ", "")))) {
            ApiServer.error(ex, 401, bearer ? "invalid_token" : "unauthorized");
            return false;
        }
        return true;
    }

    private void config(HttpExchange ex) throws IOException {
        if (steered(ex) || !authorized(ex, "authorization")) {
            return;
        }
        byte[] body = config;
        if (body == null) {
            ApiServer.error(ex, 404, "no_config");
            return;
        }
        try {
            String etag = "\"" + hex(Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(body), 8)) + "\"";
            ex.getResponseHeaders().set("etag", etag);
            if (etag.equals(ex.getRequestHeaders().getFirst("if-none-match"))) {
                ApiServer.send(ex, 304, null, null);
                return;
            }
            ex.getResponseHeaders().set("x-qlab-signature", sign(body));
            ex.getResponseHeaders().set("x-qlab-key-id", keyId());
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
        ApiServer.send(ex, 200, body, "application/json");
    }

    private void challenge(HttpExchange ex) throws IOException {
        if (steered(ex) || !authorized(ex, "x-qlab-key")) {
            return;
        }
        String challenge = UUID.randomUUID().toString();
        challenges.put(challenge, challenge);
        ApiServer.send(ex, 200, "{\"challenge\":\"" + challenge + "\"}");
    }

    private void attest(HttpExchange ex) throws IOException {
        if (steered(ex) || !authorized(ex, "x-qlab-key")) {
            return;
        }
        String body = new String(ApiServer.body(ex), StandardCharsets.UTF_8);
        if (body.contains("\"integrity_token\"")) {
            // A challenge is good once; no integrity verdict can be checked here, as Play Integrity
            // answers unavailable.
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"challenge\"\\s*:\\s*\"([^\"]*)\"").matcher(body);
            ApiServer.error(ex, 401, m.find() && challenges.remove(m.group(1)) != null ? "attestation_failed" : "challenge_invalid");
            return;
        }
        long exp = System.currentTimeMillis() / 1000 + 86400;
        String claims = "{\"exp\":" + exp + ",\"att\":false,\"via\":\"key\"}";
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String token = b64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(claims.getBytes(StandardCharsets.UTF_8)) + "." + UUID.randomUUID();
        tokens.put(token, exp);
        ApiServer.send(ex, 200, "{\"token\":\"" + token + "\",\"expires_in\":86400,\"attested\":false}");
    }

    private void accept(HttpExchange ex, String kind, int status, String reply) throws IOException {
        if (steered(ex) || !authorized(ex, "authorization")) {
            return;
        }
        byte[] body = ApiServer.body(ex);
        File dir = new File(server.dataDir, kind);
        dir.mkdirs();
        Files.write(new File(dir, System.nanoTime() + ".json").toPath(), body);
        ApiServer.send(ex, status, reply);
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }
}
