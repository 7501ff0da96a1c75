// Stand-in for a Flutter embedding platform-view helper that ActionTask kind 15 calls (d(false)), under the name
// its callers use: d = set whether it is active.
package io.flutter.plugin.platform;

public class j_2 {
    public volatile boolean active;

    public void d(boolean active) {
        this.active = active;
    }
}
