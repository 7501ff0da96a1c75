// Stand-in for AndroidX core's androidx.core.util.Consumer: takes one value.
package androidx.core.util;

public interface Consumer<T> {
    void accept(T value);
}
