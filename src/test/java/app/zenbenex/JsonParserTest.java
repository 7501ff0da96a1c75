/*
 * Checks the JSON reader on its own: nested objects and arrays, escapes, numbers read as doubles,
 * -Infinity, and a repeated key. Malformed inputs must fail with an IllegalInputException whose
 * message names the offset. The parse helper only skips leading whitespace before readValue(0), so
 * trailing input is left unread.
 */
package app.zenbenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import org.junit.Test;

public class JsonParserTest {
    private static Object parse(String text) {
        JsonParser parser = new JsonParser(text);
        parser.skipWhitespace();
        return parser.readValue(0);
    }

    @Test
    public void readsNestedValuesAndKeepsLastPositionOfRepeatedKey() {
        // The repeated key "a" ends up after "b" in key order and holds the later value null, so a
        // duplicate is moved to its last position rather than kept where it first appeared.
        LinkedHashMap map = (LinkedHashMap) parse("{\"a\": [1, 2.5e1, \"x\\u0041\\n\"], \"b\": true, \"a\": null, \"c\": -Infinity}");
        assertEquals(Arrays.asList("b", "a", "c"), Arrays.asList(map.keySet().toArray()));
        assertEquals(null, map.get("a"));
        assertEquals(Boolean.TRUE, map.get("b"));
        assertEquals(Double.NEGATIVE_INFINITY, map.get("c"));
        List list = (List) parse("[1, 2.5e1, \"xA\\n\"]");
        assertEquals(Arrays.asList(1.0, 25.0, "xA\n"), list);
    }

    @Test
    public void rejectsMalformedInputWithOffset() {
        // Trailing commas in object and array, a fraction point with no digits, a raw tab inside a
        // string, and a missing colon.
        for (String bad : new String[]{"{\"a\":1,}", "[1,]", "1.", "\"tab\there\"", "{\"a\" 1}"}) {
            try {
                parse(bad);
                fail("accepted " + bad);
            } catch (IllegalInputException e) {
                assertTrue(e.getMessage(), e.getMessage().contains(" at offset "));
            }
        }
        // "01" reads as 0.0 and stops at pos 1, leaving the second digit for the caller instead of
        // reading 1.
        JsonParser leadingZero = new JsonParser("01");
        assertEquals(0.0, leadingZero.readValue(0));
        assertEquals(1, leadingZero.pos);
    }
}
