// Stand-in for the mode constant of a library task queue (its real class is not known), under the name its
// callers use.
package channels;

public final class ChannelMode {
    public static final ChannelMode mode = new ChannelMode();

    private ChannelMode() {
    }
}
