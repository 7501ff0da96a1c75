/*
 * Checks values taken from a parsed manifest map and converts them to Java types, throwing
 * IllegalInputException on any mismatch, with a message built from the key or the caller's label.
 * The require methods read one key from the given map; the parse methods turn a wire name into its
 * enum constant by comparing it with each constant's wireName.
 */
package app.zenbenex;

import java.util.List;
import java.util.Map;

/** Typed reads of manifest.json values; each failure names what was read. */
public final class ManifestJson {
    private ManifestJson() {
    }

    public static Map asObject(Object value, String what) {
        if (!(value instanceof Map)) {
            throw new IllegalInputException(what + " is not an object");
        }
        return (Map) value;
    }

    /** A whole number (JSON numbers arrive as Double). */
    public static int requireInt(String key, Map map) {
        Object value = map.get(key);
        // A missing key reads as null and fails the Number test; fractions and magnitudes beyond
        // Integer.MAX_VALUE are rejected so intValue cannot truncate, e.g. 3.0 gives 3 while 3.5
        // and 3e10 throw.
        if (!(value instanceof Number) || ((Number) value).doubleValue() != Math.floor(((Number) value).doubleValue())
                || Math.abs(((Number) value).doubleValue()) > Integer.MAX_VALUE) {
            throw new IllegalInputException(key + " is missing or not a whole number");
        }
        return ((Number) value).intValue();
    }

    public static List requireList(String key, Map map) {
        Object value = map.get(key);
        if (!(value instanceof List)) {
            throw new IllegalInputException(key + " is missing or not a list");
        }
        return (List) value;
    }

    public static String requireString(String key, String what, Map map) {
        Object value = map.get(key);
        if (!(value instanceof String)) {
            throw new IllegalInputException(what + " is missing or not a string");
        }
        return (String) value;
    }

    /** The "size" value: a whole number of bytes, not negative. */
    public static long requireSize(String what, Map map) {
        Object value = map.get("size");
        if (!(value instanceof Number)) {
            throw new IllegalInputException(what + " is missing or not a number");
        }
        double size = ((Number) value).doubleValue();
        // The upper bound is 2^53, the largest value below which a double holds every whole number
        // exactly, so the long cast loses nothing.
        if (size < 0 || size != Math.floor(size) || size > 9.007199254740992E15) {
            throw new IllegalInputException(what + " is not a size in bytes");
        }
        return (long) size;
    }

    public static FileEncoding parseEncoding(String name) {
        for (FileEncoding encoding : FileEncoding.values()) {
            if (encoding.wireName.equals(name)) {
                return encoding;
            }
        }
        // Matching is exact and case-sensitive, so "GZIP" or a null name throws.
        throw new IllegalInputException("encoding " + name + " is not identity, gzip or qle1");
    }

    public static FileRequirement parseNeed(String name) {
        for (FileRequirement need : FileRequirement.values()) {
            if (need.wireName.equals(name)) {
                return need;
            }
        }
        throw new IllegalInputException("need " + name + " is not required or optional");
    }
}
