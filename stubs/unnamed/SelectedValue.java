// Stand-in for wakelock_plus's pigeon codec (WakelockPlusMessagesPigeonCodec, kind 0), under the name its callers
// use. Messages go as UTF-8 JSON (as the other channels of the Flutter stand-in): a ToggleMessage or
// IsEnabledMessage as its field list [enabled], as pigeon's toList writes it.
package unnamed;

import io.flutter.plugin.common.JSONMethodCodec;
import io.flutter.plugin.common.MessageCodec;

import java.nio.ByteBuffer;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SelectedValue implements MessageCodec<Object> {
    public final int kind;

    public SelectedValue(int kind) {
        this.kind = kind;
    }

    @Override
    public ByteBuffer encodeMessage(Object message) {
        if (message == null) {
            return null;
        }
        String text = new JSONArray().put(wrap(message)).toString();
        return JSONMethodCodec.encode(text.substring(1, text.length() - 1));
    }

    private static Object wrap(Object value) {
        if (value instanceof ToggleMessage) {
            return new JSONArray().put(JSONObject.wrap(((ToggleMessage) value).enabled));
        }
        if (value instanceof IsEnabledMessage) {
            return new JSONArray().put(JSONObject.wrap(((IsEnabledMessage) value).enabled));
        }
        if (value instanceof List) {
            JSONArray array = new JSONArray();
            for (Object item : (List<?>) value) {
                array.put(wrap(item));
            }
            return array;
        }
        return JSONObject.wrap(value);
    }

    @Override
    public Object decodeMessage(ByteBuffer message) {
        return message == null ? null : ((List<?>) JSONMethodCodec.decode(message)).get(0);
    }
}
