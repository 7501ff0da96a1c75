// Stand-in for androidx.window's androidx.window.core.Version, under the name its callers use.
package b5;

public class h_2 {
    public final int major;
    public final int minor;
    public final int patch;
    public final String description;

    public h_2(int major, int minor, int patch, String description) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
        this.description = description;
    }
}
