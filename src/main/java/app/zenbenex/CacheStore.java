/*
 * Declares a cache keyed by an int and a byte array, supporting lookup, insertion, clearing,
 * closing and string metadata.
 */
package app.zenbenex;

import java.util.Map;

public interface CacheStore {
    ZenbenexError get(int paramInt, byte[] paramArrayOfbyte);

    boolean contains(int paramInt, byte[] paramArrayOfbyte);

    void put(int paramInt, byte[] paramArrayOfbyte);

    void clear();

    void close();

    Map<String, String> getMetadata(String paramString);
}
