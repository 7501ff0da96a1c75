// Stand-in for media3's androidx.media3.common.util.Consumer, under the name its callers use.
package y1;

public interface c_2 {
    void accept(Object value);
}
