// PRIVATE local stand-in (validation tree only)
package util;
import java.io.Serializable; import java.util.*; import org.json.*;
public final class Helpers {
    public static Serializable parseJson(String text) {
        try { return (Serializable) plain(new JSONTokener(text).nextValue()); } catch (JSONException e) { throw new IllegalArgumentException(e); }
    }
    private static Object plain(Object v) throws JSONException {
        if (v instanceof JSONObject) { JSONObject o = (JSONObject) v; LinkedHashMap<String, Object> m = new LinkedHashMap<>(); Iterator<String> it = o.keys(); while (it.hasNext()) { String k = it.next(); m.put(k, plain(o.get(k))); } return m; }
        if (v instanceof JSONArray) { JSONArray a = (JSONArray) v; ArrayList<Object> l = new ArrayList<>(); for (int i = 0; i < a.length(); i++) l.add(plain(a.get(i))); return l; }
        if (v == JSONObject.NULL) return null;
        if (v instanceof Number) return ((Number) v).doubleValue();
        return v;
    }
    public static String toJson(Object value) {
        if (value instanceof Map) { StringBuilder b = new StringBuilder("{"); boolean f = true; for (Object o : ((Map) value).entrySet()) { Map.Entry e = (Map.Entry) o; if (!f) b.append(','); f = false; b.append(JSONObject.quote(String.valueOf(e.getKey()))).append(':').append(toJson(e.getValue())); } return b.append('}').toString(); }
        if (value instanceof Iterable) { StringBuilder b = new StringBuilder("["); boolean f = true; for (Object o : (Iterable) value) { if (!f) b.append(','); f = false; b.append(toJson(o)); } return b.append(']').toString(); }
        if (value instanceof String) return JSONObject.quote((String) value);
        return String.valueOf(value);
    }
}
