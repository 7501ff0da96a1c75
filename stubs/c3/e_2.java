// Stand-in for media3's androidx.media3.common.Player, under the name its callers use.
package c3;

public interface e_2 {
}
