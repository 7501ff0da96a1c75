package app.zenbenex;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import kotlin.jvm.functions.Function0;

/**
 * One HTTP answer: its status, headers, open body and the source it came from ({@code message},
 * also its {@code host} key). {@code onRead} aborts a read in progress, {@code onClose} releases
 * the connection; close() closes the body and runs onClose once.
 */
public final class HttpResponse implements Closeable {
    public final int statusCode;
    public final Map<String, String> headers;
    public final InputStream body;
    public final String message;
    public final String host;
    public final Function0 onRead;
    public final Function0 onClose;
    private final AtomicBoolean closed = new AtomicBoolean();

    public HttpResponse(int statusCode, Map headers, InputStream body, String message, Function0 onRead, Function0 onClose) {
        this.statusCode = statusCode;
        this.headers = headers;
        this.body = body;
        this.message = message;
        this.host = message;
        this.onRead = onRead;
        this.onClose = onClose;
    }

    /** The value of the header with this name, whatever its case, or null. */
    public String getHeader(String name) {
        for (Object o : headers.entrySet()) {
            Map.Entry e = (Map.Entry) o;
            if (e.getKey() != null && ((String) e.getKey()).equalsIgnoreCase(name)) {
                return e.getValue() == null ? null : String.valueOf(e.getValue());
            }
        }
        return null;
    }

    @Override
    public void close() {
        if (!closed.compareAndSet(false, true)) {
            return;
        }
        try {
            body.close();
        } catch (IOException ignored) {
        }
        if (onClose != null) {
            onClose.invoke();
        }
    }
}
