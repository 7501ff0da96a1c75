/*
 * Implements the loader interface over plain HttpURLConnection: load opens the connection, applies
 * the timeouts and the caller's headers, waits for the status, then hands the connection over to
 * the returned HttpResponse. While load is blocked, the optional cancel registry holds a
 * disconnector, and its subscription is closed in finally so it never outlives the call. After
 * load returns, only the response's callbacks can disconnect.
 */
package app.zenbenex;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The transport model files are loaded with: one HttpURLConnection per request, no redirects
 * followed, header names lowercased, the body wrapped so a dropped connection reads as an
 * IOException. A cancel while connecting, or the answer's onRead/onClose, disconnect it.
 */
public final class HttpTransport implements TaskLoader {
    public final int connectTimeoutMs;
    public final int readTimeoutMs;

    public HttpTransport(int connectTimeoutMs, int readTimeoutMs) {
        this.connectTimeoutMs = connectTimeoutMs;
        this.readTimeoutMs = readTimeoutMs;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public boolean supportsParallel() {
        return true;
    }

    @Override
    public HttpResponse load(String url, HashMap headers, ListenerRegistry cancel) throws IOException {
        URL target = new URL(url);
        HttpURLConnection connection = (HttpURLConnection) target.openConnection();
        connection.setInstanceFollowRedirects(false);
        connection.setConnectTimeout(connectTimeoutMs);
        connection.setReadTimeout(readTimeoutMs);
        for (Object o : headers.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            connection.setRequestProperty((String) entry.getKey(), (String) entry.getValue());
        }
        // Registered before getResponseCode, which blocks until the connection is made and the
        // headers arrive, so a cancel during that wait reaches the connection.
        Subscription subscription = cancel != null ? cancel.addListener(new ConnectionDisconnector(connection, 2)) : null;
        try {
            int status = connection.getResponseCode();
            Map answerHeaders = new LinkedHashMap();
            for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
                if (field.getKey() != null) {
                    // Repeated fields are joined with commas, e.g. two Set-Cookie values become
                    // one string under "set-cookie".
                    answerHeaders.put(field.getKey().toLowerCase(java.util.Locale.ROOT), String.join(",", field.getValue()));
                }
            }
            // For statuses of 400 and up, getInputStream throws, so the error stream is read; it
            // can be null when there is no body, hence the empty fallback.
            InputStream raw = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            InputStream body = new ConnectionInputStream(raw != null ? raw : new ByteArrayInputStream(new byte[0]));
            return new HttpResponse(status, answerHeaders, body, target.getHost(), new ConnectionDisconnector(connection, 0),
                    new ConnectionDisconnector(connection, 1));
        } catch (IOException | RuntimeException e) {
            // With no response to own it, the connection is dropped here before rethrowing.
            connection.disconnect();
            throw e;
        } finally {
            if (subscription != null) {
                subscription.close();
            }
        }
    }
}
