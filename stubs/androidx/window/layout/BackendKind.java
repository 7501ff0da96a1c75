// Stand-in for androidx.window's folding-feature Type and State value classes (HardwareFoldingFeature.Type,
// FoldingFeature.State), under the name its callers use: a named constant.
package androidx.window.layout;

public final class BackendKind {
    public static final BackendKind FOLD = new BackendKind("FOLD");
    public static final BackendKind HINGE = new BackendKind("HINGE");
    public static final BackendKind FLAT = new BackendKind("FLAT");
    public static final BackendKind HALF_OPENED = new BackendKind("HALF_OPENED");

    private final String description;

    private BackendKind(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return description;
    }
}
