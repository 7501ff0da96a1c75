// Stand-in for the Flutter embedding's io.flutter.plugin.common.JSONMethodCodec: calls and envelopes as UTF-8
// JSON ({"method", "args"}, [result], [code, message, details]); maps and lists become JSON and come back as
// Map and List, and a double stays a double (1.0 is written as Dart writes it).
package io.flutter.plugin.common;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class JSONMethodCodec implements MethodCodec {
    public static final JSONMethodCodec INSTANCE = new JSONMethodCodec();

    public static ByteBuffer encode(Object json) {
        if (json == null) {
            return null;
        }
        byte[] bytes;
        try {
            bytes = (json instanceof String ? (String) json : text(json)).getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IllegalArgumentException("Invalid JSON", e);
        }
        ByteBuffer buffer = ByteBuffer.allocateDirect(bytes.length);
        buffer.put(bytes);
        buffer.rewind();
        return buffer;
    }

    /** JSON text as Dart writes it: a whole-valued double keeps its ".0", so that it is read back as a double. */
    static String text(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            StringJoiner out = new StringJoiner(",", "{", "}");
            for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
                String key = keys.next();
                out.add(JSONObject.quote(key) + ":" + text(((JSONObject) value).get(key)));
            }
            return out.toString();
        }
        if (value instanceof JSONArray) {
            StringJoiner out = new StringJoiner(",", "[", "]");
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                out.add(text(((JSONArray) value).get(i)));
            }
            return out.toString();
        }
        if ((value instanceof Double || value instanceof Float) && ((Number) value).doubleValue() % 1 == 0) {
            return Double.toString(((Number) value).doubleValue());
        }
        String one = new JSONArray().put(value).toString();
        return one.substring(1, one.length() - 1);
    }

    public static Object decode(ByteBuffer message) {
        if (message == null) {
            return null;
        }
        byte[] bytes = new byte[message.remaining()];
        message.get(bytes);
        try {
            return toJava(new JSONTokener("[" + new String(bytes, StandardCharsets.UTF_8) + "]").nextValue());
        } catch (JSONException e) {
            throw new IllegalArgumentException("Invalid JSON", e);
        }
    }

    /** JSON values to plain Java: objects to maps, arrays to lists, null to null. */
    static Object toJava(Object value) throws JSONException {
        if (value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toJava(object.get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toJava(array.get(i)));
            }
            return list;
        }
        return value;
    }

    private static Object wrap(Object value) {
        if (value instanceof byte[]) {
            JSONArray array = new JSONArray();
            for (byte b : (byte[]) value) {
                array.put(b & 0xff);
            }
            return array;
        }
        return JSONObject.wrap(value);
    }

    @Override
    public ByteBuffer encodeMethodCall(MethodCall call) {
        try {
            JSONObject map = new JSONObject();
            map.put("method", call.method);
            map.put("args", wrap(call.arguments));
            return encode(map);
        } catch (JSONException e) {
            throw new IllegalArgumentException("Invalid JSON", e);
        }
    }

    @Override
    public MethodCall decodeMethodCall(ByteBuffer message) {
        Object json = ((List<?>) decode(message)).get(0);
        if (json instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) json;
            return new MethodCall((String) map.get("method"), map.get("args"));
        }
        throw new IllegalArgumentException("Invalid method call: " + json);
    }

    @Override
    public ByteBuffer encodeSuccessEnvelope(Object result) {
        return encode(new JSONArray().put(wrap(result)));
    }

    @Override
    public ByteBuffer encodeErrorEnvelope(String code, String message, Object details) {
        return encode(new JSONArray().put(code).put(wrap(message)).put(wrap(details)));
    }

    @Override
    public Object decodeEnvelope(ByteBuffer envelope) {
        List<?> list = (List<?>) ((List<?>) decode(envelope)).get(0);
        if (list.size() == 1) {
            return list.get(0);
        }
        throw new FlutterException((String) list.get(0), (String) list.get(1), list.get(2));
    }
}
