// Stand-in for media3's androidx.media3.common.ParserException, under the name its callers use:
// create = createForMalformedContainer.
package media;

public class CacheEntry extends Exception {
    public CacheEntry(String message) {
        super(message);
    }

    public static CacheEntry create(String message) {
        return new CacheEntry(message);
    }
}
