// Stand-in for a media3 constant DispatchTask kind 12 reads (library role not identified), under the name its
// callers use: level.
package checks;

public final class Empty {
    public static int level;

    private Empty() {
    }
}
