// Stand-in for the Flutter embedding's io.flutter.plugin.common.JSONMessageCodec: one message as UTF-8 JSON;
// maps and lists come back as Map and List.
package io.flutter.plugin.common;

import java.nio.ByteBuffer;
import java.util.List;

import org.json.JSONArray;

public final class JSONMessageCodec implements MessageCodec<Object> {
    public static final JSONMessageCodec INSTANCE = new JSONMessageCodec();

    @Override
    public ByteBuffer encodeMessage(Object message) {
        if (message == null) {
            return null;
        }
        // Written as a one-element array, then the brackets dropped, so a plain string is quoted JSON.
        String text = new JSONArray().put(org.json.JSONObject.wrap(message)).toString();
        return JSONMethodCodec.encode(text.substring(1, text.length() - 1));
    }

    @Override
    public Object decodeMessage(ByteBuffer message) {
        Object list = JSONMethodCodec.decode(message);
        return list == null ? null : ((List<?>) list).get(0);
    }
}
