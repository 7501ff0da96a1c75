// Stand-in for media3's Assertions, under the name its callers use: check = checkState.
package checks;

public final class Assertions {
    private Assertions() {
    }

    public static void check(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }
}
