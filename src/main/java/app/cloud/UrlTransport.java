/*
 * Sends one HTTP request described by an EventBuilder and returns its status, headers and whole
 * body. fetch takes the URL, method and header map from the event, and takes the body from its
 * byte array or else reads a whole file. It writes the body after connecting, reads the answer and
 * disconnects in every case.
 */
package app.cloud;

import app.zenbenex.EventBuilder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The plain HTTP transport: one request as the pipeline built it (method, URL, headers, and a body
 * from bytes or a file), answered whole. Redirects are not followed; connect is bounded by the
 * 5 s connect watchdog.
 */
public final class UrlTransport implements ConfigFetcher {
    @Override
    public HttpResponse fetch(EventBuilder event) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL((String) event.secondary).openConnection();
            try {
                connection.setInstanceFollowRedirects(false);
                connection.setReadTimeout(30_000);
                connection.setRequestMethod((String) event.transportName);
                for (Map.Entry<?, ?> header : ((Map<?, ?>) event.encodedPayload).entrySet()) {
                    connection.setRequestProperty((String) header.getKey(), (String) header.getValue());
                }
                // A byte-array body wins over a file; when there is neither, no body is sent.
                byte[] body = event.timestamps instanceof byte[] ? (byte[]) event.timestamps
                        : event.uptime instanceof File ? Files.readAllBytes(((File) event.uptime).toPath()) : null;
                // The body is buffered, not streamed, so a 401 answer to a POST keeps its error body.
                if (body != null) {
                    // This must happen before the connect below, because URLConnection rejects
                    // setDoOutput once connected.
                    connection.setDoOutput(true);
                }
                ReportCodec.connectWithTimeout(connection);
                if (body != null) {
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body);
                    }
                }
                int status = connection.getResponseCode();
                LinkedHashMap<String, String> headers = new LinkedHashMap<>();
                // The null key (the status line) and empty value lists are skipped, and only the
                // first value of a header is kept. Names are lowercased, so "Content-Type" and
                // "content-type" land on one key, and the later one wins.
                for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                    if (header.getKey() != null && !header.getValue().isEmpty()) {
                        headers.put(header.getKey().toLowerCase(java.util.Locale.ROOT), header.getValue().get(0));
                    }
                }
                // Statuses of 400 and above read the error stream, which can be null; that case
                // yields an empty body.
                InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
                byte[] answer = in == null ? new byte[0] : in.readAllBytes();
                return new HttpResponse(status, headers, answer);
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            // The checked IOException escapes unwrapped, even though fetch declares no checked
            // exceptions.
            throw sneakyThrow(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
