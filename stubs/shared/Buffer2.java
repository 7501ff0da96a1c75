// Stand-in for the codec output buffer type media.codec.OutputBufferInfo carries (its real library class is
// not known); callers only hold a reference to it.
package shared;

public class Buffer2 {
}
