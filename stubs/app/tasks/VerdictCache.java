// Stand-in for background_downloader's static callback-channel holder (DispatchTask kind 5), under the name its
// callers use: channel = the callbacks channel of the background engine, snapshot = its last state.
package app.tasks;

public final class VerdictCache {
    public static volatile channel.DeviceInfo channel;
    public static volatile state.StateSnapshot snapshot;

    private VerdictCache() {
    }
}
