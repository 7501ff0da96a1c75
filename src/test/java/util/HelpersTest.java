/*
 * Checks that the Helpers JSON writer and parser agree, the parser's error on trailing text,
 * contributor-code normalisation and status detail texts.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import app.zenbenex.IllegalInputException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import org.junit.Test;

public class HelpersTest {
    @Test
    public void jsonWriterAndReaderAgree() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("a", 3.0);
        map.put("b", Double.NaN);
        map.put("c", "q\"\n");
        map.put("d", Arrays.asList(1, true, null));
        map.put("e", 1e10);
        String json = Helpers.toJson(map);
        // Whole doubles keep their .0, NaN is written bare, and 1e10 is written in full rather
        // than in exponent form.
        assertEquals("{\"a\":3.0,\"b\":NaN,\"c\":\"q\\\"\\n\",\"d\":[1,true,null],\"e\":10000000000.0}", json);
        // The parser reads every number as a double, so the integer 1 comes back as 1.0 and the
        // rest is unchanged.
        assertEquals(json.replace("[1,", "[1.0,"), Helpers.toJson(Helpers.parseJson(json)));
        try {
            Helpers.parseJson(" 1 2");
            fail("trailing text accepted");
        } catch (IllegalInputException e) {
            // In " 1 2", index 3 is where the second value starts, after the first value and its
            // space.
            assertEquals("trailing characters at offset 3", e.getMessage());
        }
    }

    @Test
    public void contributorCodesAndStatusTexts() {
        // Letters are uppercased, and hyphens and spaces are dropped.
        assertEquals("01ARZ3NDEKTSV4RRFFQ69G5FAV", Helpers.normalizeCode("01arz3ndek-tsv4 rrffq69g5fav"));
        // The letter o reads as 0, and i and l both read as 1.
        assertEquals("011ARZ3NDEKTSV4RRFFQ69G5FA", Helpers.normalizeCode("oilARZ3NDEKTSV4RRFFQ69G5FA"));
        // A code that differs from a valid one only in its last character is rejected with null.
        assertNull(Helpers.normalizeCode("01ARZ3NDEKTSV4RRFFQ69G5FAU"));
        assertEquals("lease_no_accel", Helpers.statusDetail(-6, 33));
        assertEquals("accel_firmware", Helpers.statusDetail(-8, 7));
        // A status with no detail text gives null.
        assertNull(Helpers.statusDetail(-3, 1));
    }
}
