package app.cloud;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * One API answer held whole: status, headers and body. errorText names where it came from ("api"),
 * retryable is set when more than one host was tried, and retryAfterSeconds is the route's longest
 * retry delay when no host answered for good.
 */
public final class HttpResponse {
    public final int statusCode;
    public final Map<String, String> headers;
    public final byte[] body;
    public String errorText;
    public boolean retryable;
    public boolean usedFallback;
    public Integer retryAfterSeconds;

    public HttpResponse(int statusCode, Map<String, String> headers, byte[] body) {
        this.statusCode = statusCode;
        this.headers = headers;
        this.body = body == null ? new byte[0] : body;
    }

    /** The value of the header with this name, whatever its case, or null. */
    public String header(String name) {
        for (Map.Entry<String, String> e : headers.entrySet()) {
            if (e.getKey() != null && e.getKey().equalsIgnoreCase(name)) {
                return e.getValue();
            }
        }
        return null;
    }

    public boolean isSuccess() {
        return statusCode >= 200 && statusCode < 300;
    }

    public String bodyText() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** Retry-After as whole seconds, or null when absent or not a non-negative number. */
    public Integer parseRetryAfter() {
        String value = header("retry-after");
        if (value != null) {
            try {
                int seconds = Integer.parseInt(value.trim());
                return seconds >= 0 ? seconds : null;
            } catch (NumberFormatException ignored) {
            }
        }
        return retryAfterSeconds;
    }

    /** The body as a JSON object (numbers as Double), or null when it is not one. */
    public Map<String, Object> parseJsonBody() {
        try {
            Object value = new JSONTokener(bodyText()).nextValue();
            return value instanceof JSONObject ? (Map<String, Object>) plain(value) : null;
        } catch (Exception e) {
            return null;
        }
    }

    public Map<String, Object> jsonBody() {
        return parseJsonBody();
    }

    public Map<String, Object> bodyAsMap() {
        return parseJsonBody();
    }

    public Map<String, Object> json() {
        return parseJsonBody();
    }

    public int getStatus() {
        return statusCode;
    }

    /** The error this answer carries: its JSON "error" code (else http_&lt;status&gt;), detail and hint. */
    public ApiError toApiException() {
        Map<String, Object> json = parseJsonBody();
        Object code = json == null ? null : json.get("error");
        Object detail = json == null ? null : json.get("detail");
        Object hint = json == null ? null : json.get("hint");
        return new ApiError(statusCode, code instanceof String ? (String) code : "http_" + statusCode,
                detail instanceof String ? (String) detail : null, hint instanceof String ? (String) hint : null, parseRetryAfter());
    }

    public ApiError error() {
        return toApiException();
    }

    private static Object plain(Object value) throws Exception {
        if (value instanceof JSONObject) {
            JSONObject o = (JSONObject) value;
            LinkedHashMap<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, plain(o.get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray a = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < a.length(); i++) {
                list.add(plain(a.get(i)));
            }
            return list;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        return value == JSONObject.NULL ? null : value;
    }
}
